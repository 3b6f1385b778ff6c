/*
 * Extends the download accessor so a failed download can show a short toast, choosing a network or
 * a system message by exception type; setToastError turns the toast off.
 */
package com.norvidor.honyar.udp;

import android.content.Context;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.lib.net.DownLoadAccessser;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ApkAccessor extends DownLoadAccessser {
    private boolean mToastError = true;

    public ApkAccessor(Context context) {
        super(context);
    }

    @Override
    protected void onException(Exception ex) {
        super.onException(ex);

        if (mToastError) {
            int id;
            // Host lookup, socket and interrupted I/O failures, including socket timeouts (a
            // subclass of InterruptedIOException), count as network errors; anything else is a
            // system error.
            if (ex instanceof SocketException || ex instanceof InterruptedIOException
                    || ex instanceof UnknownHostException || ex instanceof UnknownServiceException) {
                id = R.string.err_network;
            } else {
                id = R.string.err_system;
            }

            final int err = id;
            // Posted through the inherited mHandler, so the toast is shown on that handler's
            // thread rather than the thread that reported the exception.
            mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean isToastError() {
        return mToastError;
    }

    public void setToastError(boolean toastError) {
        this.mToastError = toastError;
    }
}
