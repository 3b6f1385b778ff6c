/* Stand-in for the Baidu location SDK's options: only the scan span is used here (see README, stubs/). */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void disableCache(boolean disable) {
    }

    public void setServiceName(String name) {
    }

    public void setPriority(int priority) {
    }
}
