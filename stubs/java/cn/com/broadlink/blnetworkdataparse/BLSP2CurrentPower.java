/* Stand-in for the device SDK's BLSP2CurrentPower: the present power of a metering SP2 (mW) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2CurrentPower implements Serializable {
    public float power;
}
