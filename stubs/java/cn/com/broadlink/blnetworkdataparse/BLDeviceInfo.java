/* Stand-in for the device SDK's BLDeviceInfo: a device's name and lock flag for the set-info commands (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLDeviceInfo implements Serializable {
    public int deviceLock;
    public byte[] deviceName;
}
