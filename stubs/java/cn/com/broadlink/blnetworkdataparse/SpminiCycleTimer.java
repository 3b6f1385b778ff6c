/* Stand-in for the device SDK's SpminiCycleTimer: the cycle timer of an SPmini (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class SpminiCycleTimer implements Serializable {
    public int enable, startHour, startMinute, startSecond, endHour, endMinute, endSecond, on_level, off_level;
    public int[] weeks = new int[7];
}
