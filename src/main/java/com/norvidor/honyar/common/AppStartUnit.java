package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Remembers whether the app has been started before (LoadingActivity shows the device scan on
 * the first start only).
 */
public class AppStartUnit {
    private static final String LOAD_FIRST = "load_first";

    private SharedPreferences mAppStart;

    public AppStartUnit(Context context) {
        mAppStart = context.getSharedPreferences("appStart", 0);
    }

    /** True until putLoadFirst has been called once. */
    public boolean loadFirst() {
        return mAppStart.getBoolean(LOAD_FIRST, true);
    }

    public void putLoadFirst() {
        Editor editor = mAppStart.edit();
        editor.putBoolean(LOAD_FIRST, false);
        editor.commit();
    }
}
