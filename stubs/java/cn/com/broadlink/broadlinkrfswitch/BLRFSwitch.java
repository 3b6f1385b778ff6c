/* Stand-in for the device SDK's BLRFSwitch: makes RF codes for RF wall switches, sent through an RM2 (see README,
   stubs/). RF code = [type (0xB2 433 MHz, 0xD7 315 MHz)][repeat][length 2 = 4][address 3][key]. */
package cn.com.broadlink.broadlinkrfswitch;

import java.util.Random;

public class BLRFSwitch {
    private static final Random RANDOM = new Random();

    private static byte[] code(int type, int repeat, int address, int key) {
        return new byte[] {(byte) type, (byte) repeat, 4, 0, (byte) address, (byte) (address >> 8),
                (byte) (address >> 16), (byte) key};
    }

    /** A new random address; the pairing frame is the address with key 0. Keys: 1/2 first on/off, 3/4 second, 5/6 all. */
    public BLRFTC1SwitchLearningCode getBLRFTC1SwtichLearningCode(int repeat) {
        int a = RANDOM.nextInt(0x1000000);
        BLRFTC1SwitchLearningCode c = new BLRFTC1SwitchLearningCode();
        c.RFFrame = code(0xB2, repeat, a, 0);
        c.firstON = code(0xB2, 1, a, 1);
        c.firstOFF = code(0xB2, 1, a, 2);
        c.secondON = code(0xB2, 1, a, 3);
        c.secondOFF = code(0xB2, 1, a, 4);
        c.allON = code(0xB2, 1, a, 5);
        c.allOFF = code(0xB2, 1, a, 6);
        return c;
    }

    public byte[] getBLRFTC1SwtichControlBytes(byte[] key, int repeat) {
        byte[] c = key.clone();
        c[1] = (byte) repeat;
        return c;
    }

    public BLRFCustomSwitchLearningCode getBLRFCustomSwtichLearningCode(int repeat, int frequency) {
        BLRFCustomSwitchLearningCode c = new BLRFCustomSwitchLearningCode();
        c.RFFrame = code(frequency == 315 ? 0xD7 : 0xB2, repeat, RANDOM.nextInt(0x1000000), 0);
        return c;
    }
}
