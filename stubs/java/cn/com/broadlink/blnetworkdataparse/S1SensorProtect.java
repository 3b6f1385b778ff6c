/* Stand-in for the device SDK's S1SensorProtect: the guard attribute of one S1 sensor (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorProtect implements Serializable {
    int index;
    int attr;
    public void setIndex(int index) { this.index = index; }
    public int getAttr() { return attr; }
    public void setAttr(int attr) { this.attr = attr; }
}
