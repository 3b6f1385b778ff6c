/* Stand-in for the device SDK's BLSP2PeriodicTaskInfo: one weekly on/off task of an SP2-family device (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2PeriodicTaskInfo implements Serializable {
    public int enable, onHour, onMin, offHour, offMin, onTimeDone, offTimeDone;
    public int[] weeks = new int[7];
}
