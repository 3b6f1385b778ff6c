/* Stand-in for the device SDK's BLIrdaConMatchClass: code files the cloud service matched to a learned code (see README, stubs/). */
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConMatchClass {
    public int count;
    public String[] name;
    public String[] url;
}
