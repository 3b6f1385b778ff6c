/* Stand-in for the device SDK's AntiTheftTimeInfo: the anti-theft (random on/off) window of an SPmini (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class AntiTheftTimeInfo implements Serializable {
    public int enable, startHour, startMin, endHour, endtMin, runTime;
}
