/* Stand-in for the device SDK's ScanDevice: a device to register with BLNetworkUnit.addDevice (see README, stubs/). */
package cn.com.broadlink.blnetworkunit;

public class ScanDevice {
    public String deviceName;
    public short deviceType;
    public int id;
    public int lock;
    public String mac;
    public int password;
    public byte[] publicKey;
    public short subDevice;
}
