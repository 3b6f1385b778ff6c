/*
 * Sends raw bytes to a device through the BLNetwork SDK's passthrough request and maps the SDK's
 * JSON reply to a ResultDataInfo. sendByteData builds the request object from the fixed api id,
 * command and format values, plus the device MAC and the data string from CommonUnit.parseData.
 * The private helpers frame a byte array with a two-byte, low-byte-first length prefix and read
 * that prefix back. The prefix is built through hex-string conversions.
 */
package com.norvidor.honyar.common;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.norvidor.honyar.data.ResultDataInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import android.util.Log;

public class SDKDataPassthroughUnit {
    public static String VALUE_FORMAT = "string";

    public static String VALUE_COMMAND_PASSTHROUGH = "passthrough";

    /**
     * Sent as the api_id field of each request that sendByteData builds.
     */
    public static int VALUE_API_ID_PASSTHROUGH = 9000;

    private final String KEY_API_ID = "api_id";

    private final String KEY_COMMAND = "command";

    private final String KEY_FORMAT = "format";

    private final String KEY_MAC = "mac";

    private static final int RESULT_SUCCESS = 0;

    private static final String TAG = "SDKDataPassthroughUnit";

    private BLNetwork mBlNetwork;

    private Gson mGson;

    public SDKDataPassthroughUnit(BLNetwork blNetwork) {
        mBlNetwork = blNetwork;
        mGson = new Gson();
    }

    public ResultDataInfo sendByteData(String mac, short deviceType, byte[] data) {
        JsonObject in = new JsonObject();
        in.addProperty(KEY_API_ID, VALUE_API_ID_PASSTHROUGH);
        in.addProperty(KEY_COMMAND, VALUE_COMMAND_PASSTHROUGH);
        in.addProperty(KEY_MAC, mac);
        in.addProperty(KEY_FORMAT, VALUE_FORMAT);
        in.addProperty("data", CommonUnit.parseData(data));
        Log.d(TAG, "send data3: " + CommonUnit.parseData(data));
        Log.d(TAG, "request data: " + in.toString());
        String json = mBlNetwork.requestDispatch(in.toString());
        Log.d(TAG, "result:" + json);
        // A null reply from requestDispatch returns null instead of being handed to Gson.
        return json == null ? null : mGson.fromJson(json, ResultDataInfo.class);
    }

    /**
     * 解析data
     */
    private byte[] parseV2Data(byte data[]) {

        // 判断长度
        int length = (data[1] & 0xFF) * 0x100 + (data[0] & 0xFF);
        // The length is stored low byte first, so the bytes 0x05, 0x00 give 5. That many bytes
        // after the two-byte prefix are then copied out.
        byte[] newData = new byte[length];
        System.arraycopy(data, 2, newData, 0, length);
        return newData;
    }

    private byte[] packageV2Data(byte[] data) {
        byte[] newData = null;
        if (data == null) {
            return newData;
        }
        newData = new byte[data.length + 2];
        // For a 300-byte array, toHexString gives "12c", which is padded to "012c" and
        // byte-swapped to "2c01", so the prefix is 0x2C, 0x01. For 5 bytes, "05" is padded to
        // "0500", which gives 0x05, 0x00.
        byte[] lenghtdata = parseStringToByte(sendToSize(tenTo16_2(data.length), 2));
        System.arraycopy(lenghtdata, 0, newData, 0, 2);
        System.arraycopy(data, 0, newData, 2, data.length);

        return newData;
    }

    private byte[] parseStringToByte(String dataString) {
        int byteLenght = dataString.length() / 2;
        int subPosition = 0;
        byte[] result = new byte[byteLenght];
        for (int i = 0; i < byteLenght; i++) {
            result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2),
                    16);
            subPosition += 2;
        }
        return result;
    }

    /**
     * Left-pads an odd-length hex string with one '0', then right-pads with '0' up to i bytes.
     * Padding on the right keeps the low byte first for values already in little-endian order.
     */
    private String sendToSize(String str, int i) {
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        int cha_leng = i * 2 - str.length();
        for (int j = 0; j < cha_leng; j++) {
            str += "0";
        }
        return str.toString();
    }

    /**
     * 将十进制数转成2个字节的十六进制
     */
    private String tenTo16_2(int i) {
        String re = Integer.toHexString(i);
        if (re.length() % 2 != 0) {
            re = "0" + re;
        }
        return Hexbackrow(re);
    }
    /**
     * Reverses the order of two-character hex pairs, turning a big-endian hex string into
     * little-endian order. An odd leading digit is moved to the end as its own zero-padded pair,
     * so "12c" becomes "2c01".
     */
    private String Hexbackrow(String b){
        String c = "";
        String d = "";
        int b_len = b.length();
        int b_len_t=b_len/2;
        if(b_len%2!=0){
            d = "0" +b.substring(0, 1);
        }
        for (int i = 0; i < b_len_t; i++) {
            c+=b.substring(b_len-2,b_len);
            b_len-=2;
        }
        return c + d;
    }

    /**
     * Gives exactly two hex digits: a single digit is padded with '0', and longer strings keep
     * only their last two digits, so 0x1FF gives "ff".
     */
    private String to16(int b) {
        String s = Integer.toHexString(b);
        int lenth = s.length();
        if (lenth == 1) {
            s = "0" + s;
        }
        if (lenth > 2) {
            s = s.substring(lenth - 2, lenth);
        }

        return s.toString();
    }

}
