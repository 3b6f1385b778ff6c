/* Stand-in for the xUtils image loader's callback, called on the main thread; a callback shows the image itself
 * (see README, stubs/). */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    /** drawable: the image to show on failure; none is set up here, so it is null. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
