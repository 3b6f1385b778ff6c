/* Stand-in for the device SDK's BroadLinkConfig (Wi-Fi set-up of new devices): the simulated LAN's devices take
   the network at once (AP config: the device waiting for set-up joins the LAN, stubs.lan.Lan.setUp); results come
   on a worker thread, as from the real library (see README, stubs/). */
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;

import com.google.gson.JsonObject;

import stubs.lan.Lan;

public class BroadLinkConfig {
    private BroadLinkConfigResultListener configListener;
    private BroadLinkAPScanResultListener scanListener;

    public BroadLinkConfig(Context context) {
    }

    public void setSmartConfgiCallbackListener(BroadLinkConfigResultListener l) {
        configListener = l;
    }

    public void setAPScanResultListener(BroadLinkAPScanResultListener l) {
        scanListener = l;
    }

    public void BroadLinkSmartconfigV2(byte[] ssid, byte[] password, int timeout) {
        report(ssid);
    }

    public void CC3000SmartConfig(byte[] ssid, byte[] password, int timeout) {
        report(ssid);
    }

    /** Sends the network to a device in AP mode (security, DHCP flag, static ip/mask/gateway/dns, tries). */
    public void BroadLinkAPConfig(byte[] ssid, byte[] password, int security, int staticIp, String ip, String mask,
            String gateway, String dns1, String dns2, int retry, int timeout) {
        final java.nio.charset.Charset gb = java.nio.charset.Charset.forName("GB2312");
        final String net = new String(ssid, gb), pass = new String(password, gb);
        later(new Runnable() {
            public void run() {
                if (configListener != null) configListener.configResultCallBack(Lan.get().setUp(net, pass) ? 0 : 1);
            }
        });
    }

    /** Lists the networks of the settings file's "wlans". */
    public void getNearbyAPList(int timeout, int retry) {
        later(new Runnable() {
            public void run() {
                APScanResult r = new APScanResult();
                for (JsonObject o : Lan.get().wlans) {
                    WlanInfo w = new WlanInfo();
                    w.ssid = o.get("ssid").getAsString();
                    w.security = o.has("security") ? o.get("security").getAsInt() : 0;
                    w.rssi = o.has("rssi") ? o.get("rssi").getAsInt() : -50;
                    r.wlanList.add(w);
                }
                if (scanListener != null) scanListener.apScanResultCallback(r);
            }
        });
    }

    private void report(final byte[] ssid) {
        later(new Runnable() {
            public void run() {
                if (configListener != null) configListener.configResultCallBack(ssid != null && ssid.length > 0 ? 0 : 1);
            }
        });
    }

    private static void later(final Runnable r) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                r.run();
            }
        }).start();
    }
}
