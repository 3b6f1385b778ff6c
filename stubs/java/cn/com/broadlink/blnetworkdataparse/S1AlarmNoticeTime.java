/* Stand-in for the device SDK's S1AlarmNoticeTime: the alarm notice setting of an S1 host (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1AlarmNoticeTime implements Serializable {
    int disable;
    int period;
    public int getDisable() { return disable; }
    public void setDisable(int disable) { this.disable = disable; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
}
