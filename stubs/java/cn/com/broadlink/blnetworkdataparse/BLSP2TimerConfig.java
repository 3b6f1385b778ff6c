/* Stand-in for the device SDK's BLSP2TimerConfig: the timer settings sent to an SP2-family device (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2TimerConfig implements Serializable {
    public int deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
