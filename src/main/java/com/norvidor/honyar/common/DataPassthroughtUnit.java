package com.norvidor.honyar.common;

/**
 * Framing of payloads passed through to a device.
 */
public class DataPassthroughtUnit {

    /** The data with its length in front (two bytes, low byte first); see CommonUnit.packageV2Data. */
    public static byte[] packageV2Data(byte[] data) {
        return CommonUnit.packageV2Data(data);
    }
}
