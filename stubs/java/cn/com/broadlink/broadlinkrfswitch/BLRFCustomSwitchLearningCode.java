/* Stand-in for the device SDK's BLRFCustomSwitchLearningCode: an RF pairing frame for a custom RF switch (see README, stubs/). */
package cn.com.broadlink.broadlinkrfswitch;

public class BLRFCustomSwitchLearningCode {
    public byte[] RFFrame;
}
