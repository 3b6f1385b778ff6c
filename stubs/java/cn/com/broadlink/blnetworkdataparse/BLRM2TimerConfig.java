/* Stand-in for the device SDK's BLRM2TimerConfig: the timer list of an RM2 (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLRM2TimerConfig implements Serializable {
    public ArrayList<BLRM2TimerTaskInfo> timerList = new ArrayList<BLRM2TimerTaskInfo>();
}
