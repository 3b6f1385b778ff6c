/* Stand-in for the device SDK's BLSP2EnergyList: a list of SP2 energy statistics (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2EnergyList implements Serializable {
    public ArrayList<BLSP2EnergyInfo> energyList = new ArrayList<BLSP2EnergyInfo>();
}
