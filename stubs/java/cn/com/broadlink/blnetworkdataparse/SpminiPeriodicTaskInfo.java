/* Stand-in for the device SDK's SpminiPeriodicTaskInfo: one weekly on/off task of an SPmini (with seconds) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class SpminiPeriodicTaskInfo implements Serializable {
    public int enable, mask, onHour, onMin, onSec, offHour, offMin, offSec, onTimeDone, offTimeDone;
    public int[] weeks = new int[7];
}
