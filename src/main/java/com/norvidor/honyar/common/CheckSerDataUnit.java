package com.norvidor.honyar.common;

import android.content.Context;
import android.util.Log;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.net.data.ApiUrls;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Corrects the device time: the devices keep the cloud's clock, so RmtApplaction.mTimeDiff is
 * set to the cloud clock minus the phone clock, in whole minutes (timers are set to the minute).
 */
public class CheckSerDataUnit {
    private static final String TAG = "CheckSerDataUnit";

    public CheckSerDataUnit(Context context) {
    }

    /** Blocking: reads the Date header of a cloud reply. Nothing changes when there is no reply. */
    public void getSerDateDiff() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ApiUrls.BASE_URL).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            long serverTime = conn.getDate();
            conn.disconnect();
            if (serverTime != 0) {
                long diff = serverTime - System.currentTimeMillis();
                RmtApplaction.mTimeDiff = Math.round(diff / 60000.0) * 60000L;
            }
        } catch (Exception e) {
            Log.e(TAG, "server time", e);
        }
    }
}
