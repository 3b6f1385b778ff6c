/*
 * Stores per-device list positions and one-time first-visit flags in the private "rm_position"
 * preferences file. Each flag reads true until its put method runs, and that method only ever
 * writes false. This lets a screen tell a first entry from later ones, and no method here resets a
 * flag.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedFileUnit {
    private SharedPreferences mRmPositionShared;

    public SharedFileUnit(Context context) {
        mRmPositionShared = context.getSharedPreferences("rm_position", 0);
    }

    public int getRmPosition(String mac) {
        // Positions are keyed by the raw mac and default to 0 for an unknown device.
        return mRmPositionShared.getInt(mac, 0);

    }

    public void putRmPostion(String mac, int positon) {
        Editor editor = mRmPositionShared.edit();
        editor.putInt(mac, positon);
        editor.commit();
    }

    public boolean getCustom2FisrtIn(long subId) {
        // The key is the decimal id, so subId 42 uses "42". The edit variant below uses "edit_42",
        // which keeps the two flags for one id independent.
        return mRmPositionShared.getBoolean(String.valueOf(subId), true);
    }

    /**
     * Takes no value; it can only mark the id as visited.
     */
    public void putCustom2FisrtIn(long subId) {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean(String.valueOf(subId), false);
        editor.commit();
    }

    public boolean getCustom2EditFisrtIn(long subId) {
        return mRmPositionShared.getBoolean("edit_" + subId, true);
    }

    public void putCustom2EditFisrtIn(long subId) {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("edit_" + subId, false);
        editor.commit();
    }

    public boolean getFirstInAddRmTemp() {
        return mRmPositionShared.getBoolean("add_Rm_temp", true);
    }

    public void putFirstInAddRmTemp() {
        Editor editor = mRmPositionShared.edit();
        // Fixed keys such as this one hold a single flag for the whole app rather than one per
        // device or id.
        editor.putBoolean("add_Rm_temp", false);
        editor.commit();
    }

    public boolean getTVFirstIn() {
        return mRmPositionShared.getBoolean("temp_tv", true);
    }

    public void putTvFirstIn() {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("temp_tv", false);
        editor.commit();
    }

    public boolean getCloudAcFirstIn() {
        return mRmPositionShared.getBoolean("cloud_ac", true);
    }

    public void putCloudAcFirstIn() {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("cloud_ac", false);
        editor.commit();
    }

    public boolean getHomeFisrtIn() {
        return mRmPositionShared.getBoolean("home", true);
    }

    public void putHomeFisrtIn() {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("home", false);
        editor.commit();
    }

    public boolean getDeviceListFisrtIn() {
        return mRmPositionShared.getBoolean("DeviceList", true);
    }

    public void putDeviceListFisrtIn() {
        Editor editor = mRmPositionShared.edit();
        editor.putBoolean("DeviceList", false);
        editor.commit();
    }

}
