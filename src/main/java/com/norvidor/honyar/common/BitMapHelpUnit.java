package com.norvidor.honyar.common;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * One image loader for the whole app, so its memory cache is shared.
 */
public class BitMapHelpUnit {
    private static BitmapUtils mBitmapUtils;

    public static BitmapUtils getBitmapUtils(Context context) {
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return mBitmapUtils;
    }
}
