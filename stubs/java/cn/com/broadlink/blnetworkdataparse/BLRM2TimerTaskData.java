/* Stand-in for the device SDK's BLRM2TimerTaskData: a new RM2 timer task (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLRM2TimerTaskData implements Serializable {
    public int enable, hour, minute;
    public byte[] name;
    public int[] weeks = new int[7];
    public ArrayList<BLRM2IrdaTask> taskList = new ArrayList<BLRM2IrdaTask>();
}
