/* Stand-in for the device SDK's APScanResult: the networks a device in AP mode can see (see README, stubs/). */
package cn.com.broadlink.broadlinkconfig;

import java.util.ArrayList;
import java.util.List;

public class APScanResult {
    public List<WlanInfo> wlanList = new ArrayList<WlanInfo>();
}
