package com.calvirio.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A progress dialog that worker threads open and close: sendMessage(1) shows it, sendMessage(0)
 * hides it. The work is done on the main thread.
 */
public class ProgressDialogUtils {
    private ProgressDialog dialog;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public ProgressDialogUtils(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }
}
