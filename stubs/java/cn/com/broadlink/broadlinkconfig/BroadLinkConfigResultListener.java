/* Stand-in for the device SDK's BroadLinkConfigResultListener (see README, stubs/). */
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkConfigResultListener {
    /** 0 success, 1 failure. */
    void configResultCallBack(int result);
}
