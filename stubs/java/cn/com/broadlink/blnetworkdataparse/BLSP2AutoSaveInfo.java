/* Stand-in for the device SDK's BLSP2AutoSaveInfo: the standby auto power-off setting of an SP2 (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2AutoSaveInfo implements Serializable {
    public int standbyEnable, standbyPower;
}
