/* Stand-in for the device SDK's WlanInfo: one Wi-Fi network seen by a device in AP mode (see README, stubs/). */
package cn.com.broadlink.broadlinkconfig;

public class WlanInfo {
    public String ssid;
    public int security;
    public int rssi;
}
