/* Stand-in for the device SDK's S1AlarmState: the alarm states of an S1 host's sensors (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1AlarmState implements Serializable {
    ArrayList<S1SensorAlarmState> statusList = new ArrayList<S1SensorAlarmState>();
    public ArrayList<S1SensorAlarmState> getStatusList() { return statusList; }
}
