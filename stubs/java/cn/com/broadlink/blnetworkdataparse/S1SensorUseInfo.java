/* Stand-in for the device SDK's S1SensorUseInfo: the use/place setting of one S1 sensor (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class S1SensorUseInfo implements Serializable {
    int index;
    int use;
    int apply;
    public void setIndex(int index) { this.index = index; }
    public void setUse(int use) { this.use = use; }
    public void setApply(int apply) { this.apply = apply; }
}
