/* Stand-in for the device SDK's BLRM1Info: the state an RM1 remote reports when authenticated (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM1Info implements Serializable {
    public int deviceLock;
    public byte[] deviceName;
    public float temp;
}
