/*
 * Wraps android.util.Log so that every level (error, info, warn, verbose, debug) is written only
 * while the static flag mLogGrade is true.
 */
package com.calvirio.sdk.utils;

import android.util.Log;

public class Logger {
    /**
     * Public, static and mutable, so any caller can switch off all SDK logging at runtime; it
     * starts as true.
     */
    public static boolean mLogGrade = true;

    public static void e(String TAG, String msg, Exception e) {
        if (mLogGrade) {
            // Concatenating with "" turns a null msg into the text "null", so Log always receives
            // a non-null string.
            Log.e(TAG,  "" + msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (mLogGrade) {
            Log.e(TAG,  "" + msg);
        }

    }

    public static void i(String TAG, String msg) {
        if (mLogGrade) {
            Log.i(TAG,  "" + msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (mLogGrade) {
            Log.w(TAG,  "" + msg);
        }
    }

    public static void w(String TAG, String msg, Exception e) {
        if (mLogGrade) {
            Log.w(TAG,  "" + msg);
        }
    }

    public static void w(String TAG, String msg, Throwable cause) {
        if (mLogGrade) {
            Log.w(TAG,  "" + msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (mLogGrade) {
            Log.v(TAG,  "" + msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (mLogGrade) {
            Log.d(TAG,  "" + msg);
        }
    }
}
