/* Stand-in for the xUtils image loader: display() loads a file path, "assets/..." path, content:/file: URI or
 * http(s) URL in the background and shows it on the main thread (an ImageView gets it as its image, another view as
 * its background), or hands it to the callback, which then shows it itself. Loaded images stay in a memory cache
 * until cleared (see README, stubs/). */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Images are kept in memory only; unlike xUtils BitmapUtils, this stub has no disk cache.
 */
public class BitmapUtils {
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
    /** The latest request of each view (main thread only): an older load that ends later is not shown. */
    private final Map<View, Object> mLatest = new WeakHashMap<View, Object>();
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public BitmapUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Object request = new Object();
        mLatest.put(container, request);
        Bitmap cached = uri == null ? null : mCache.get(uri);
        if (cached != null) {
            show(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        LOADERS.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    mCache.put(uri, bitmap);
                }
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (mLatest.get(container) == request) {
                            show(container, uri, bitmap, callBack, BitmapLoadFrom.URI);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack,
            BitmapLoadFrom from) {
        mLatest.remove(container);
        if (callBack != null) {
            if (bitmap != null) {
                callBack.onLoadCompleted(container, uri, bitmap, mConfig, from);
            } else {
                callBack.onLoadFailed(container, uri, null);
            }
        } else if (bitmap != null) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        }
    }

    private Bitmap load(String uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                in = new URL(uri).openStream();
            } else if (uri.startsWith("assets/")) {
                in = mContext.getAssets().open(uri.substring("assets/".length()));
            } else if (uri.startsWith("content:") || uri.startsWith("file:")) {
                in = mContext.getContentResolver().openInputStream(Uri.parse(uri));
            } else {
                in = new FileInputStream(uri);
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * This empties only the memory cache; in xUtils, clearCache also clears the disk cache, which
     * this stub lacks.
     */
    public void clearCache() {
        mCache.evictAll();
    }

    /**
     * This removes the image for this uri from memory only; in xUtils, it is also removed from the
     * disk cache.
     */
    public void clearCache(String uri) {
        mCache.remove(uri);
    }

    public void clearMemoryCache() {
        mCache.evictAll();
    }

    public void clearMemoryCache(String uri) {
        mCache.remove(uri);
    }
}
