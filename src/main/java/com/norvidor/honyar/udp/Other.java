package com.norvidor.honyar.udp;

import java.nio.charset.Charset;

/** Hex helpers of the LAN protocols: multi-byte numbers are written low byte first. */
public class Other {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Reverses the order of two-character pairs, "0110" → "1001". With an odd length, the first
     * character moves to the end as "0" plus that character: "abc" → "bc0a".
     */
    public static String Hexbackrow(String b) {
        String c = "";
        String d = "";
        int b_len = b.length();
        int b_len_t = b_len / 2;
        if (b_len % 2 != 0) {
            d = "0" + b.substring(0, 1);
        }
        for (int i = 0; i < b_len_t; i++) {
            c += b.substring(b_len - 2, b_len);
            b_len -= 2;
        }
        return c + d;
    }

    /** Hex digits of i, padded to an even length: 14 → "0e", 3275 → "0ccb". */
    public static String tenTo16(int i) {
        String re = Integer.toHexString(i);
        return re.length() % 2 != 0 ? "0" + re : re;
    }

    /** Hex digits of i, padded to an even length, low byte first: 272 → "1001". */
    public static String tenTo16_2(long i) {
        String re = Long.toHexString(i);
        return Hexbackrow(re.length() % 2 != 0 ? "0" + re : re);
    }

    /**
     * Pads to an even length, then appends "0" until the string is i bytes wide (the low byte
     * comes first, so the appended zeros are high bytes). Longer strings are not cut.
     */
    public static String sendToSize(String str, int i) {
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        int cha_leng = i * 2 - str.length();
        for (int j = 0; j < cha_leng; j++) {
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
