/* Stand-in for the device SDK's BLRFTC1SwitchLearningCode: a new RF identity for a TC1 wall switch, its pairing
   frame and the key codes of its six buttons (see README, stubs/). */
package cn.com.broadlink.broadlinkrfswitch;

public class BLRFTC1SwitchLearningCode {
    public byte[] RFFrame;
    public byte[] firstON, firstOFF, secondON, secondOFF, allON, allOFF;
}
