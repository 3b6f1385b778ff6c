/* Stand-in for the device SDK's BLRM2TimerTaskInfo: one RM2 timer task as listed by the device (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2TimerTaskInfo implements Serializable {
    public int index, hour, minute;
    public byte[] name;
    public int[] weeks = new int[7];
}
