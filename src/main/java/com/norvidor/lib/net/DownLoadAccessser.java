package com.norvidor.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET of a file (call it off the UI thread). The body goes to the temp file and is
 * moved to the save file when complete. Progress is reported at most once per interval.
 */
public class DownLoadAccessser {

    public interface OnProgressListener {
        void onProgress(long current, long length);
    }

    protected Context mContext;
    /** Posts to the UI thread (subclasses show their messages through it). */
    protected Handler mHandler;
    private OnProgressListener mOnProgressListener;
    private int mProgressInterval;

    public DownLoadAccessser(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnProgressListener(OnProgressListener onProgressListener, int intervalMs) {
        mOnProgressListener = onProgressListener;
        mProgressInterval = intervalMs;
    }

    /** True when the file was saved, false on any failure (given to {@link #onException}). */
    public Boolean execute(String url, DownloadParameter parameter) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            long length = conn.getContentLength();
            File temp = new File(parameter.getTempFilePath());
            temp.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (mOnProgressListener != null && now - lastReport >= mProgressInterval) {
                        lastReport = now;
                        mOnProgressListener.onProgress(current, length);
                    }
                }
            } finally {
                conn.disconnect();
            }
            File save = new File(parameter.getSaveFilePath());
            save.getParentFile().mkdirs();
            save.delete();
            return temp.renameTo(save);
        } catch (Exception e) {
            onException(e);
            return false;
        }
    }

    protected void onException(Exception ex) {
        Log.e("DownLoadAccessser", "download failed", ex);
    }
}
