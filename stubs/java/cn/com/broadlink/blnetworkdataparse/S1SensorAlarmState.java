/* Stand-in for the device SDK's S1SensorAlarmState: the alarm state of one S1 sensor (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorAlarmState implements Serializable {
    long index;
    int status;
    public long getIndex() { return index; }
    public int getStatus() { return status; }
}
