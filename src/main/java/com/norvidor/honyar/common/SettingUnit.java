/*
 * Keeps app-wide preferences in the private "rm_vibrate" SharedPreferences file (mode 0 is
 * MODE_PRIVATE). Each getter supplies a default when its key is absent, and each setter commits at
 * once. Most keys are fixed strings, but night status and both M1 version values build their keys
 * from a device mac, so there is one entry per device. The device order list is joined into a
 * comma string on write and split back on read. The ten type constants name the entries of that
 * default order.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class SettingUnit {
    /**
     * Backing store for every getter and setter; it is opened once in the constructor, so all
     * methods read and write the same file.
     */
    private SharedPreferences mSettingSharedPreference;

    public static final String SP1 = "SP1";

    public static final String SP2 = "SP2";

    public static final String MS3 = "MS3";

    public static final String SL = "SL";

    public static final String SWITCH = "SWITCH";

    public static final String RM1 = "RM1";

    public static final String RM2 = "RM2";

    public static final String S1 = "S1";

    public static final String M1 = "M1";

    public static final String UNACTIVE = "UNACTIVE";

    private static final String BAIDU_TOKEN = "m1BaiduToken";

    /**
     * In-memory copy of the stored token: loaded at construction, then kept equal to the stored
     * value by setM1BaiduToken and clearM1BaiduToken.
     */
    private String m1BaiduToken;

    public SettingUnit(Context context) {
        mSettingSharedPreference = context.getSharedPreferences("rm_vibrate", 0);
        m1BaiduToken = mSettingSharedPreference.getString(BAIDU_TOKEN, null);
    }

    public boolean sendCodeVibrate() {
        return mSettingSharedPreference.getBoolean("vibrate", true);
    }

    public void setSendCodeVibrate(boolean vibrate) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("vibrate", vibrate);
        // commit writes synchronously, so a getter called right after sees the new value.
        editor.commit();
    }

    /**
     * Each item is followed by a comma, so [SP1, RM1] is stored as "SP1,RM1,". An item that
     * contains a comma would come back split into several entries.
     */
    public void putDeviceOder(List<String> orders) {
        String order = "";
        for (String item : orders) {
            order += item + ",";
        }
        Editor editor = mSettingSharedPreference.edit();
        editor.putString("order", order);
        editor.commit();
    }

    public List<String> getDeviceOder() {
        List<String> orders = new ArrayList<String>();
        // The default lists the ten type constants in declaration order. String.split drops the
        // trailing empty piece, so "SP1,RM1," reads back as two items. An empty stored string,
        // written from an empty list, reads back as a list holding one empty string.
        String[] data = mSettingSharedPreference.getString("order", "SP1,SP2,MS3,SL,SWITCH,RM1,RM2,S1,M1,UNACTIVE,").split(",");
        for (String item : data) {
            orders.add(item);
        }
        return orders;
    }

    public void putSp2ShowState(boolean showState) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("showState", showState);
        editor.commit();
    }

    public boolean sp2ShowState() {
        return mSettingSharedPreference.getBoolean("showState", true);
    }

    public void putMs3ShowState(boolean showState) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("showState_ms3", showState);
        editor.commit();
    }

    public boolean getMs3ShowState() {
        return mSettingSharedPreference.getBoolean("showState_ms3", true);
    }

    public void putSlShowState(boolean showState) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("showState_sl", showState);
        editor.commit();
    }

    public boolean getSlShowState() {
        return mSettingSharedPreference.getBoolean("showState_sl", true);
    }

    public void putLowElectricityTime(String lowStartTime, String lowEndTime) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putString("lowStartTime", lowStartTime);
        editor.putString("lowEndTime", lowEndTime);
        editor.commit();
    }

    public String[] getLowElectricityTime() {
        // Returns start then end exactly as stored, defaulting to "22:00" and "06:00"; neither
        // write nor read checks the format.
        return new String[] { mSettingSharedPreference.getString("lowStartTime", "22:00"),
                mSettingSharedPreference.getString("lowEndTime", "06:00") };
    }

    public void putElectricity(float peak, float low) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putFloat("peak", peak);
        editor.putFloat("low", low);
        editor.commit();
    }

    public float getElectricityPeak() {
        return mSettingSharedPreference.getFloat("peak", (float) 0.6);
    }

    public float getElectricityLow() {
        return mSettingSharedPreference.getFloat("low", (float) 0.5);
    }

    public int getPowerWarnValue() {
        // Integer.MAX_VALUE is returned when no value has been stored.
        return mSettingSharedPreference.getInt("warnValue", Integer.MAX_VALUE);
    }

    public void putPowerWarnValue(int warnValue) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putInt("warnValue", warnValue);
        editor.commit();
    }

    public String getHomeBg() {
        return mSettingSharedPreference.getString("homeBackground", null);
    }

    public void putHomeBg(String homeBackgroundName) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putString("homeBackground", homeBackgroundName);
        editor.commit();
    }

    public void putNightStatus(boolean status, String mac) {
        Editor editor = mSettingSharedPreference.edit();
        // The raw mac is the key with no prefix, so each device gets its own flag, which is false
        // until set.
        editor.putBoolean(mac, status);
        editor.commit();
    }

    public boolean getNightStatus(String mac) {
        return mSettingSharedPreference.getBoolean(mac, false);
    }

    public void putUpdateStatus(boolean status) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("updatestatus", status);
        editor.commit();
    }

    public boolean getUpdateStatus() {
        return mSettingSharedPreference.getBoolean("updatestatus", true);
    }

    public int getM1UpdateVersion(String mac) {
        // Keyed by the raw mac alone, returning -1 when absent. The local version below appends
        // "localVersion" instead, so mac "AB" uses the key "ABlocalVersion".
        return mSettingSharedPreference.getInt(mac, -1);
    }

    public void putM1UpdateVersion(String mac, int version) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putInt(mac, version);
        editor.commit();
    }

    public int getM1LocalVersion(String mac) {
        return mSettingSharedPreference.getInt(mac + "localVersion", -1);
    }

    public void putM1LocalVersion(String mac, int version) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putInt(mac + "localVersion", version);
        editor.commit();
    }

    public void setIPCLoginState(boolean isLogin) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("ipc_login_state", isLogin);
        editor.commit();
    }

    public boolean getIPCLoginState() {
        return mSettingSharedPreference.getBoolean("ipc_login_state", false);
    }

    public void setM1BaiduToken(String m1BaiduToken) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putString(BAIDU_TOKEN, m1BaiduToken);
        editor.commit();
        // The field is updated only after the commit, so the cache follows the stored value.
        this.m1BaiduToken = m1BaiduToken;
    }

    public void clearM1BaiduToken() {
        Editor editor = mSettingSharedPreference.edit();
        // Putting null is equivalent to removing the key, so the constructor's getString then
        // yields its null default.
        editor.putString(BAIDU_TOKEN, null);
        editor.commit();
        this.m1BaiduToken = null;
    }

    public boolean getM1Login() {
        return mSettingSharedPreference.getBoolean("m1_first_login", false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false.
     */
    public void putM1Login() {
        Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("m1_first_login", true);
        editor.commit();
    }

    public void putM1NetRadioUpdateTime(String updateTime) {
        Editor editor = mSettingSharedPreference.edit();
        editor.putString("spk_net_radio_update_time", updateTime);
        editor.commit();
    }

    public String getM1NetRadioUpdateTime() {
        return mSettingSharedPreference.getString("spk_net_radio_update_time", null);
    }
}
