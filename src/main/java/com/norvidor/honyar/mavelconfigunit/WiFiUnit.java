/*
 * Holds the system WifiManager, fetched through the application context, and turns device security
 * codes into readable names.
 */
package com.norvidor.honyar.mavelconfigunit;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFiUnit {
    /** Names of the security codes a device reports for an access point (0 = open). */
    private static final String[] SECURITY_NAMES = {"NONE", "WEP", "WPA", "WPA2", "WPA/WPA2"};

    private WifiManager mWifiManager;

    public WiFiUnit(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public String getSecurityName(int security) {
        // Codes outside the table fall back to their number as text. Example: 3 gives "WPA2",
        // while 7 gives "7" and -1 gives "-1".
        return security >= 0 && security < SECURITY_NAMES.length ? SECURITY_NAMES[security] : String.valueOf(security);
    }
}
