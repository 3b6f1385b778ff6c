package com.norvidor.honyar.net;

/**
 * A device reply read by {@link BLNetworkParser#getByteResult}: the SDK result code (0 ok, else the
 * codes of udp.ResultCode) and the payload bytes the device sent back (null when there are none).
 */
public class ByteResult {
    private int code;
    private byte[] data;

    public ByteResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
