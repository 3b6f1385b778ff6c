/* Stand-in for the device SDK's BLRM2Info: the state an RM2 remote reports on refresh (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Info implements Serializable {
    public int deviceLock;
    public byte[] deviceName;
    public float temp;
}
