package com.norvidor.honyar.udp;

import java.nio.charset.Charset;

/** Hex helpers of the LAN protocols: multi-byte numbers are written low byte first. */
public class Other {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Reverses the order of two-character pairs, "0110" → "1001". With an odd length, the first
     * character moves to the end as "0" plus that character: "abc" → "bc0a".
     */
    public static String Hexbackrow(String hex) {
        String reversed = "";
        String oddTail = "";
        int end = hex.length();
        int pairCount = end / 2;
        if (end % 2 != 0) {
            oddTail = "0" + hex.substring(0, 1);
        }
        for (int i = 0; i < pairCount; i++) {
            reversed += hex.substring(end - 2, end);
            end -= 2;
        }
        return reversed + oddTail;
    }

    /** Hex digits of i, padded to an even length: 14 → "0e", 3275 → "0ccb". */
    public static String tenTo16(int i) {
        String hex = Integer.toHexString(i);
        return hex.length() % 2 != 0 ? "0" + hex : hex;
    }

    /** Hex digits of i, padded to an even length, low byte first: 272 → "1001". */
    public static String tenTo16_2(long i) {
        String hex = Long.toHexString(i);
        return Hexbackrow(hex.length() % 2 != 0 ? "0" + hex : hex);
    }

    /**
     * Pads to an even length, then appends "0" until the string is i bytes wide (the low byte
     * comes first, so the appended zeros are high bytes). Longer strings are not cut.
     */
    public static String sendToSize(String str, int i) {
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        int padCount = i * 2 - str.length();
        for (int j = 0; j < padCount; j++) {
            str += "0";
        }
        return str;
    }

    public static long hexto10(String hex) {
        return Long.parseLong(hex, 16);
    }

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    /** The UTF-8 bytes of text as hex. */
    public static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(UTF8)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /** The text of hex UTF-8 bytes, without the zero bytes that pad it (see sendToSize). */
    public static String decode(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        int len = 0;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            if (bytes[i] != 0) {
                len = i + 1;
            }
        }
        return new String(bytes, 0, len, UTF8);
    }
}
