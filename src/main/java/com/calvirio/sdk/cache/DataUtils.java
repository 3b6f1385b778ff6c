package com.calvirio.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps server JSON replies on the phone, one string per key.
 */
public class DataUtils {
    private SharedPreferences preferences;

    public DataUtils(Context context) {
        preferences = context.getSharedPreferences("ykan_data", Context.MODE_PRIVATE);
    }

    public void setKeyValue(String key, String json) {
        preferences.edit().putString(key, json).commit();
    }
}
