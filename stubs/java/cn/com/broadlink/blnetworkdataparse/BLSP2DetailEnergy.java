/* Stand-in for the device SDK's BLSP2DetailEnergy: today's energy samples of an SP2 (288 five-minute values) (see README, stubs/). */
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2DetailEnergy implements Serializable {
    public int[] energy = new int[288];
    public float power;
}
