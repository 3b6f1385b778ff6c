/* Stand-in for the device SDK's BroadLinkAPScanResultListener (see README, stubs/). */
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkAPScanResultListener {
    void apScanResultCallback(APScanResult result);
}
