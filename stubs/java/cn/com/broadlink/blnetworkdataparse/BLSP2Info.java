/* Stand-in for the device SDK's BLSP2Info: the state an SP2-family device reports on refresh (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2Info implements Serializable {
    public int switchState, deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
