/* Stand-in for the device SDK's S1SubSensorInfo: one value channel of an S1 sensor (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SubSensorInfo implements Serializable {
    int alarm;
    int alarm_tread;
    int alarm_value;
    int delay;
    int len;
    int master;
    int offset;
    int value;
    public void setAlarm(int alarm) { this.alarm = alarm; }
    public void setAlarm_tread(int alarm_tread) { this.alarm_tread = alarm_tread; }
    public void setAlarm_value(int alarm_value) { this.alarm_value = alarm_value; }
    public void setDelay(int delay) { this.delay = delay; }
    public void setLen(int len) { this.len = len; }
    public int getMaster() { return master; }
    public void setMaster(int master) { this.master = master; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getValue() { return value; }
}
