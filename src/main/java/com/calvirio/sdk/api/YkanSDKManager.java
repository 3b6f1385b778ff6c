package com.calvirio.sdk.api;

import android.content.Context;

import com.calvirio.sdk.utils.Logger;

/**
 * Holds the app id and device id of the IR cloud account. init() must run before a
 * YkanIRInterfaceImpl is built; getInstance() is null until then.
 */
public class YkanSDKManager {
    private static YkanSDKManager instance;
    private Context context;
    private String appId;
    private String deviceId;

    public static void init(Context ctx, String appId, String deviceId) {
        YkanSDKManager manager = new YkanSDKManager();
        manager.context = ctx.getApplicationContext();
        manager.appId = appId;
        manager.deviceId = deviceId;
        instance = manager;
    }

    public static YkanSDKManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Turns the Logger output on or off. */
    public void setLogger(boolean enable) {
        Logger.mLogGrade = enable;
    }
}
