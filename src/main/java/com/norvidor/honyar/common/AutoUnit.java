package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The arrive/leave state of each auto scene (LocationService): 0 unknown, 1 run on arrival,
 * 2 run on leaving. Kept per scene id in the preferences.
 */
public class AutoUnit {
    private SharedPreferences mAutoState;

    public AutoUnit(Context context) {
        mAutoState = context.getSharedPreferences("autoState", 0);
    }

    public int autoState(long sceneId) {
        return mAutoState.getInt(String.valueOf(sceneId), 0);
    }

    public void putAutoState(long sceneId, int state) {
        mAutoState.edit().putInt(String.valueOf(sceneId), state).commit();
    }
}
