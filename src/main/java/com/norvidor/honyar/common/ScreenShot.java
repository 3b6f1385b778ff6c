/*
 * Draws the activity window's decor view into an ARGB_8888 bitmap, saves it as PNG through
 * FileUtils, then recycles the bitmap.
 */
package com.norvidor.honyar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Saves what an activity shows as a PNG file.
 */
public class ScreenShot {

    public static void shoot(Context context, String path) {
        // The context must be an Activity, or this cast throws ClassCastException.
        View view = ((Activity) context).getWindow().getDecorView();
        // A view not yet laid out has zero size, and createBitmap rejects a zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileUtils.saveBitmapToFile(bitmap, path);
        bitmap.recycle();
    }
}
