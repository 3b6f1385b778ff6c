/*
 * Decodes images from local file paths at a requested size and keeps the results in an in-memory
 * LRU cache whose budget is one eighth of the VM's maximum heap, counted in kilobytes. The file
 * name plus the requested size forms the cache key, which is also set as the target view's tag.
 * Loading runs on the calling thread: a cache hit or a fresh decode goes straight to the listener,
 * and a missing file gives the listener null.
 */
package com.norvidor.honyar.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;

import java.io.File;

public class LocalImageLoader {
    public LocalImageLoader() {

        // maxMemory() is in bytes, so dividing by 1024 gives kilobytes before taking an eighth;
        // for example, a 256 MB heap gives 262144 KB / 8 = 32768 KB of cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        Log.i("-----------max memory------------", "" + maxMemory);

        mMemoryCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports each bitmap's size in kilobytes so it matches the cache budget's unit;
                // integer division makes a bitmap under 1 KB count as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public interface OnLoadListener {
        void onLoad(Bitmap bitmap, View targetView);
    }

    private LruCache<String, Bitmap> mMemoryCache;

    public void loadImage(String imagePath, View targetView, int reqWidth, int reqHeight, OnLoadListener onLoadListener) {

        // A null or empty path does nothing: no tag is set and the listener is never called.
        if (imagePath != null && imagePath.length() > 0) {

            String name = FileUtils.getFileNameByPath(imagePath);
            String key = getKey(name, reqWidth, reqHeight);
            targetView.setTag(key);

            Bitmap bitmap = getBitmapFromMemCache(key);

            if (bitmap != null) {
                if (onLoadListener != null) {
                    onLoadListener.onLoad(bitmap, targetView);
                }
            } else {
                File file = new File(imagePath);
                if (file.exists()) {
                    bitmap = BitmapUtil.getBitmapFromFile(file, reqWidth, reqHeight);
                    mMemoryCache.put(key, bitmap);
                    if (onLoadListener != null) {
                        onLoadListener.onLoad(bitmap, targetView);
                    }
                } else {

                    if (onLoadListener != null) {
                        onLoadListener.onLoad(null, targetView);
                    }

                }
            }
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    private String getKey(String name, int reqWidth, int reqHeight) {
        // A zero width or height keys by the bare file name, e.g. "a.jpg"; otherwise the two sizes
        // are appended with no separator between them, so 200 by 100 gives "a.jpg_200100".
        if (reqWidth == 0 || reqHeight == 0) {
            return name;
        }
        return name + "_" + reqWidth + "" + reqHeight;

    }

    public void loadImage(String imageUrl, View iconImage, OnLoadListener onLoadListener) {
        // Passing 0 for both sizes makes the key the bare file name.
        loadImage(imageUrl, iconImage, 0, 0, onLoadListener);

    }

}
