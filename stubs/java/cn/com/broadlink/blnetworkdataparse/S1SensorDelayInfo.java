/* Stand-in for the device SDK's S1SensorDelayInfo: the alarm delays of one S1 sensor (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorDelayInfo implements Serializable {
    int[] delays;
    public int[] getDelays() { return delays; }
}
