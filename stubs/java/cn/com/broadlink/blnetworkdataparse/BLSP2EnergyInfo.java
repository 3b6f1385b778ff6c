/* Stand-in for the device SDK's BLSP2EnergyInfo: one day or month of SP2 energy statistics (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2EnergyInfo implements Serializable {
    public float lowEnergy, peakEnergy, stanbyEnergy;
    public int onTime;
}
