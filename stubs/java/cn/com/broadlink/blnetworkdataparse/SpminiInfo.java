/* Stand-in for the device SDK's SpminiInfo: the state an SPmini reports on refresh (also its timer settings) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class SpminiInfo implements Serializable {
    public int switchState, deviceLock, mask;
    public byte[] deviceName;
    public ArrayList<SpminiPeriodicTaskInfo> periodicTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
    public SpminiCycleTimer cycleTimerInfo = new SpminiCycleTimer();
    public AntiTheftTimeInfo antiTheftTimeInfo = new AntiTheftTimeInfo();
}
