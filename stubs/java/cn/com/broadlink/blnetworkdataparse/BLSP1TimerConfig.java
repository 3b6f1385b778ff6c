/* Stand-in for the device SDK's BLSP1TimerConfig: the timer settings sent to an SP1 (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP1TimerConfig implements Serializable {
    public int deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP1PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP1PeriodicTaskInfo>();
}
