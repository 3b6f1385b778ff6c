/* Stand-in for the device SDK's SendDataResultInfo: result code and reply payload of a send (see README, stubs/). */
package cn.com.broadlink.blnetworkunit;

public class SendDataResultInfo {
    /** 0 ok, else an error code of udp.ResultCode (-100 timeout, -101 device not added, ...). */
    public int resultCode;
    public byte[] data;
    public int msgType;

    public int getResultCode() {
        return resultCode;
    }
}
