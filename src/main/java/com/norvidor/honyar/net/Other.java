package com.norvidor.honyar.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Other {

    /** The image file at path, or null when there is none. */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
