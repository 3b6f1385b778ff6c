/* Stand-in for the device SDK's S1SensorProtectMap: a guard-mode map (at home / away) of an S1 host (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1SensorProtectMap implements Serializable {
    int type;
    int delayMin;
    int delaySec;
    ArrayList<S1SensorProtect> map;
    public void setType(int type) { this.type = type; }
    public void setDelayMin(int delayMin) { this.delayMin = delayMin; }
    public void setDelaySec(int delaySec) { this.delaySec = delaySec; }
    public void setMap(ArrayList<S1SensorProtect> map) { this.map = map; }
}
