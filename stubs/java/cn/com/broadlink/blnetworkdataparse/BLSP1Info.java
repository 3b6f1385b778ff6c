/* Stand-in for the device SDK's BLSP1Info: the state an SP1 plug reports when authenticated (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP1Info implements Serializable {
    public int switchState, deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP1PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP1PeriodicTaskInfo>();
}
