/* Stand-in for the device SDK's BLSP2TimerTaskInfo: one dated on/off task of an SP2-family device (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2TimerTaskInfo implements Serializable {
    public int onEnable, offEnable;
    public BLTime onTime = new BLTime();
    public BLTime offTime = new BLTime();
}
