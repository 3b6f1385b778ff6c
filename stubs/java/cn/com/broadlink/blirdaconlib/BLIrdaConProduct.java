/* Stand-in for the device SDK's BLIrdaConProduct: what an air-conditioner code file offers (see README, stubs/). */
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConProduct {
    public String name;
    public int status_count, mode_count, windspeed_count, windirect_count, min_temperature, max_temperature;
    public int[] status, mode, windspeed;
}
