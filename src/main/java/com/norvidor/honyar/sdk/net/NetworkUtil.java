package com.norvidor.honyar.sdk.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/** The phone's Wi-Fi: scanning and the gateway address of the current network. */
public class NetworkUtil {
    private WifiManager mWifiManager;

    public NetworkUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public String getGatewayaddr() {
        return Formatter.formatIpAddress(mWifiManager.getDhcpInfo().gateway);
    }
}
