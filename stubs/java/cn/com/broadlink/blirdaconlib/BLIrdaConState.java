/* Stand-in for the device SDK's BLIrdaConState: the air-conditioner state to encode as an IR code (see README, stubs/). */
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConState {
    public int status, temperature, hour, minute, mode, wind_speed;
}
