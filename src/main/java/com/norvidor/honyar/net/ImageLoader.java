/*
 * Each loadImage call runs its own AsyncTask. The background step names a cache file after the
 * URL, downloads only when that file is absent, then decodes whatever is on disk. The result step
 * picks one of the two listener methods, and the view only travels through to it.
 */
package com.norvidor.honyar.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.norvidor.honyar.common.FileUtils;
import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;

import java.io.File;

/**
 * Loads images from URLs: a file already in the cache folder is used, otherwise the URL is
 * downloaded (through the temp folder) into it. The listener is called on the UI thread.
 */
public class ImageLoader {

    /**
     * For each completed load, exactly one of these is called, with the view passed to loadImage.
     */
    public interface OnLoadListener {
        void onLoad(Bitmap bitmap, View targetView);

        void loadFail(View targetView);
    }

    private Context mContext;
    private String mTempPath;
    private String mCachePath;

    public ImageLoader(Context context, String tempPath, String cachePath) {
        mContext = context;
        mTempPath = tempPath;
        mCachePath = cachePath;
    }

    public void loadImage(final String url, final View targetView, final OnLoadListener onLoadListener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String name = FileUtils.getFileNameByUrl(url);
                // The cache key is only the name from getFileNameByUrl, so URLs that give the same
                // name share this file.
                File file = new File(mCachePath, name);
                if (!file.exists()) {
                    DownloadParameter parameter = new DownloadParameter();
                    parameter.setTempFilePath(mTempPath + File.separator + name);
                    parameter.setSaveFilePath(file.getPath());
                    // The download's result is ignored, and success is judged only by whether the
                    // saved file decodes below.
                    new DownLoadAccessser(mContext).execute(url, parameter);
                }
                // decodeFile returns null for a missing or undecodable file, which leads to
                // loadFail.
                return BitmapFactory.decodeFile(file.getPath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    onLoadListener.onLoad(bitmap, targetView);
                } else {
                    onLoadListener.loadFail(targetView);
                }
            }
        }.execute();
    }
}
