package com.norvidor.honyar.common;

/**
 * IR codes of the Apple TV remote, in the same frame form as DishUnit: "3800", the pulse data
 * length (2 bytes, low byte first) and the pulses. A pulse is its length in units of 30.5 us as
 * one byte, or "00" and two bytes (high byte first) when it does not fit in one. Each code is one
 * NEC frame: lead, 32 bits (address 0xEE 0x87, key, remote id), end pulse.
 *
 * Button index: 0 menu, 1 play/pause, 2 select, 3 up, 4 down, 5 left, 6 right.
 */
public class AppleTvUnit {

    private static final double UNIT_US = 30.5;

    /** Address bits as sent, first bit first. */
    private static final String ADDRESS = "0111011111100001";

    /** Key bytes (as sent, first bit = highest bit) by button index. */
    private static final int[] KEYS = {0x40, 0x7A, 0x20, 0xD0, 0xB0, 0x10, 0xE0};

    private static final int REMOTE_ID = 0x00;

    public static String getSendCond(int index) {
        StringBuilder pulses = new StringBuilder();
        pulses.append(pulse(9000)).append(pulse(4500));
        String bits = ADDRESS + bits(KEYS[index]) + bits(REMOTE_ID);
        for (int i = 0; i < bits.length(); i++) {
            pulses.append(pulse(560)).append(pulse(bits.charAt(i) == '1' ? 1690 : 560));
        }
        pulses.append(pulse(560)).append(pulse(40000));
        int length = pulses.length() / 2;
        return "3800" + String.format("%02x%02x", length & 0xFF, (length >> 8) & 0xFF) + pulses;
    }

    private static String bits(int value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            sb.append((value >> i) & 1);
        }
        return sb.toString();
    }

    private static String pulse(int us) {
        int units = (int) (us / UNIT_US + 0.5);
        return units > 255 ? String.format("00%04x", units) : String.format("%02x", units);
    }
}
