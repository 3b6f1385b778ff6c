/*
 * Turns air-conditioner and TV key descriptions from JSON into four-hex-digit key codes, and
 * builds the hex frames for an infrared device as byte arrays. The json_add_key methods walk a
 * JSON object and compute a code for each entry through the getIr helpers. They write that code
 * back as "key" and collect {src, key} pairs in send_datav1, which just_array returns, so
 * just_array must be called after one of them. The air-conditioner helpers share the air_model,
 * air_tmp, onOff and wind fields: each call sets some of them, keeps the rest from earlier calls,
 * and then calculatev1 or calculatev3 folds them into one number. Every frame builder joins
 * header, checksum, command type, length, sub-command and payload in that order.
 */
package com.norvidor.honyar.data;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversion and frame methods overwrite instance fields, so their results depend on earlier
 * calls made on the same instance.
 */
public class IrData {
    public String TAG = "IrData";
    // 红外数据固定的帧头,两个字节的命令类型，还有两个字节的Data Length
    public String header = "5a5aa5a5";
    /**
     * Sits after the checksum in every frame, and its two bytes count in the checksum sum.
     */
    public String commd_type = "0005";
    /**
     * data_length, CRC and change_type are overwritten by each frame builder, so they describe the
     * last frame built.
     */
    public String data_length;
    public String CRC;
    public String main_data;
    // ==============================空调==============================
    public int air_model, air_tmp;
    /**
     * onOff is 1 for on and 2 for off; speed_wind runs 1 to 5, and ud_wind and lf_wind run 1 to 3.
     * A '*' setting picks the highest value. A field keeps its earlier value when no branch sets
     * it.
     */
    private int onOff, key, speed_wind, ud_wind, lf_wind;
    /**
     * Set by json_add_keytv to decide whether substitute exit and return entries are built from
     * the back key's src.
     */
    private boolean has_exit = false;
    private boolean has_return = false;
    private boolean has_back = false;
    private String back_src;
    /**
     * Rebuilt by each json_add_key call and handed out by just_array.
     */
    private JSONArray send_datav1;
    // ==================================================================

    // ==============================电视==============================
	
	/*
	 * 电 视 模 式
	 * 开 关 机：power
	 * 输 入 源：signal
	 * 菜     单：menu
	 * 信     息：info
	 * OK  键 ：ok
	 * 启 动 键：boot
	 * 返回前一频道：recall
	 * 静      音：mute
	 * 频 道+/-：ch-/ch+
	 * 音 量+/-：vol-/vol+
	 * 上 / 下/左/右 键：up/down/left/right
	 * 后      退：back
	 * 退    出：exit
	 * return
	 */
    public String change_type;

    // ==================================================================

    // ==============================取得设备状态==============================
	
	/*
	 * 下发取得设备状态的帧
	 * 帧头：0x5a 0x5a 0xA5 0xA5。
	 * 命令类型：2字节：0x00,0x05
	 * 后续的数据长度：2字节
	 * 数据部分: 一字节，0x07表示取得设备状态。
	 * CRC:帧头至数据部分按字节累加，再加上0xbeaf
	 */

    // ==================================================================

    // ==============================将Json数据转化成简单数据==============================
    public String json_add_keyv1(String from) {
        // Keys starting with "ar" or "ah" must carry a decimal temperature after those letters.
        // For example, "ar25" gives air_model 1, air_tmp 10 and onOff 1, so the code is 1 + 9*3 +
        // 0 = 28, or "001c". Other keys are coded by their first two letters only, and keys
        // shorter than two characters throw from substring.
        JSONObject newJson = new JSONObject();
        // Resetting here means just_array only returns pairs from the latest call.
        send_datav1 = null;
        send_datav1 = new JSONArray();
        long i = 0;
        JSONObject obj;
        try {
            obj = new JSONObject(from);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = obj.getString(key);
                String key_calue;
                String add_key = "";
                if (key.substring(0, 2).equals("ar") || key.substring(0, 2).equals("ah")) {
                    Log.i(TAG, "" + Integer.parseInt(key.substring(2)));
                    add_key = getIrAirConditionTempdata_v1(key.substring(0, 2), Integer.parseInt(key.substring(2)));
                } else {
                    add_key = getIrAirConditiondata_v1(key.substring(0, 2));
                }
                // Each value must be a JSON object with a "src" member. A missing "src" throws
                // JSONException, which ends the loop and keeps only the entries added so far.
                JSONObject jsonobject = new JSONObject(value);
                String src = jsonobject.getString("src");
                jsonobject = jsonobject.put("key", "" + add_key + "");
                key_calue = jsonobject.getString("key");
                String str = String.valueOf(jsonobject);
                // Backslashes are removed from the serialized entry before it is parsed again and
                // stored under its original key.
                String cleaned = str.replace("\\", "");
                JSONObject jsonobject1 = new JSONObject(cleaned);
                newJson.put(key, jsonobject1);
                JSONObject data_send = new JSONObject();
                try {
                    data_send.put("src", src);
                    data_send.put("key", key_calue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                send_datav1.put(data_send);
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Backslashes are stripped once more, so the returned text carries no escaped slashes.
        return String.valueOf(newJson).replace("\\", "");
    }

    public String json_add_keyv3(String from, String meth) {
        // meth and key length together choose the key layout. For meth "02", 16-character keys
        // hold mode at index 0, wind speed at 2-3, temperature at 5-6, up-down at 8-9 and
        // left-right at 11-12. 14-character keys have no temperature, so the swing fields move two
        // places left.
        JSONObject newJson = new JSONObject();
        send_datav1 = null;
        send_datav1 = new JSONArray();
        long i = 0;
        JSONObject obj;
        try {
            // 无法识别的键沿用上一个键的编码
            String add_key = "";
            obj = new JSONObject(from);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = obj.getString(key);
                String key_calue;
                String model = "", ws = "", tmp = "", ud = "", lf = "";
                if (key.length() == 16 && meth.equals("02")) {
                    model = key.substring(0, 1);
                    ws = key.substring(2, 4);
                    tmp = key.substring(5, 7);
                    ud = key.substring(8, 10);
                    lf = key.substring(11, 13);
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 14 && meth.equals("02")) {
                    model = key.substring(0, 1);
                    ws = key.substring(2, 4);
                    tmp = "*";
                    ud = key.substring(6, 8);
                    lf = key.substring(9, 11);
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 12 && meth.equals("03") && key.indexOf("l") != -1) {
                    model = "*";
                    ws = "*";
                    tmp = "*";
                    ud = "*";
                    lf = key.substring(8, 10);
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 12 && meth.equals("03") && key.indexOf("u") != -1) {
                    model = "*";
                    ws = "*";
                    tmp = "*";
                    lf = "*";
                    ud = key.substring(6, 8);
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 12 && meth.equals("03") && key.indexOf("s") != -1) {
                    model = key.substring(0, 1);
                    ws = key.substring(2, 4);
                    tmp = key.substring(5, 7);
                    lf = "*";
                    ud = "*";
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 2) {
                    model = "on";
                    ws = "*";
                    tmp = "*";
                    ud = "*";
                    lf = "*";
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else if (key.length() == 3) {
                    model = "off";
                    ws = "*";
                    tmp = "*";
                    ud = "*";
                    lf = "*";
                    add_key = getIrAirConditiondata_v3(model, ud, lf, tmp, ws);
                } else {
                    Log.i(TAG, "key.length():" + key.length() + "  cal:" + meth + "   data:" + key);
                }

                JSONObject jsonobject = new JSONObject(value);
                String src = jsonobject.getString("src");
                jsonobject = jsonobject.put("key", "" + add_key + "");
                key_calue = jsonobject.getString("key");
                String str = String.valueOf(jsonobject);
                String cleaned = str.replace("\\", "");
                JSONObject jsonobject1 = new JSONObject(cleaned);
                newJson.put(key, jsonobject1);
                JSONObject data_send = new JSONObject();
                try {
                    data_send.put("src", src);
                    data_send.put("key", key_calue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                send_datav1.put(data_send);
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(newJson).replace("\\", "");
    }

    public String json_add_keytv(String from) {
        // Each key is a TV button name coded by getIrTvdata. The substitute entries added after
        // the loop go only into send_datav1, not into the returned JSON.
        JSONObject newJson = new JSONObject();
        send_datav1 = null;
        send_datav1 = new JSONArray();
        long i = 0;
        JSONObject obj;
        try {
            has_exit = false;
            has_return = false;
            has_back = false;
            back_src = null;
            obj = new JSONObject(from);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();

                // These flags and back_src are fields, cleared above at the start of each call.
                if (key.equals("exit"))
                    has_exit = true;
                if (key.equals("return"))
                    has_return = true;

                String value = obj.getString(key);
                String add_key = getIrTvdata(key);
                String key_calue;
                JSONObject jsonobject = new JSONObject(value);
                String src = jsonobject.getString("src");
                // The back key's src is kept so it can be sent again under the exit and return
                // codes below.
                if (key.equals("back")) {
                    back_src = src;
                    has_back = true;
                }

                jsonobject = jsonobject.put("key", "" + add_key + "");
                key_calue = jsonobject.getString("key");
                String str = String.valueOf(jsonobject);
                String cleaned = str.replace("\\", "");
                JSONObject jsonobject1 = new JSONObject(cleaned);
                newJson.put(key, jsonobject1);
                JSONObject data_send = new JSONObject();
                try {
                    data_send.put("src", src);
                    data_send.put("key", key_calue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send_datav1.put(data_send);
                i++;
            }

            // 没有exit/return键时用back的数据补上
            if (!has_exit && has_back) {
                JSONObject data_send = new JSONObject();
                try {
                    data_send.put("src", back_src);
                    // 1019 is the code getIrTvdata gives exit, so the back signal is sent as exit.
                    data_send.put("key", "1019");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send_datav1.put(data_send);
            }

            if (!has_return && has_back) {
                JSONObject data_send = new JSONObject();
                try {
                    data_send.put("src", back_src);
                    // 1018 is the code getIrTvdata gives return.
                    data_send.put("key", "1018");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send_datav1.put(data_send);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(newJson).replace("\\", "");
    }

    public String getIrTvdata(String model) {
        // Names are matched exactly and case-sensitively. Exit maps to 1019 and return to 1018, in
        // reverse of their order in the chain, and any other name gives "0000".
        String Tv_key;
        if (model.equals("power"))
            Tv_key = "1001";
        else if (model.equals("signal"))
            Tv_key = "1002";
        else if (model.equals("menu"))
            Tv_key = "1003";
        else if (model.equals("info"))
            Tv_key = "1004";
        else if (model.equals("ok"))
            Tv_key = "1005";
        else if (model.equals("boot"))
            Tv_key = "1006";
        else if (model.equals("recall"))
            Tv_key = "1007";
        else if (model.equals("mute"))
            Tv_key = "1008";
        else if (model.equals("ch-"))
            Tv_key = "1009";
        else if (model.equals("ch+"))
            Tv_key = "1010";
        else if (model.equals("vol-"))
            Tv_key = "1011";
        else if (model.equals("vol+"))
            Tv_key = "1012";
        else if (model.equals("up"))
            Tv_key = "1013";
        else if (model.equals("down"))
            Tv_key = "1014";
        else if (model.equals("right"))
            Tv_key = "1015";
        else if (model.equals("left"))
            Tv_key = "1016";
        else if (model.equals("back"))
            Tv_key = "1017";
        else if (model.equals("exit"))
            Tv_key = "1019";
        else if (model.equals("return"))
            Tv_key = "1018";
        else
            Tv_key = "0000";

        return Tv_key;
    }


    // ==================================================================
    // ==============================红外==============================

    public String getIrAirConditiondata_v1(String model) {
        // "aw" gives mode 3, "ad"/"d" mode 4, "aa"/"a" mode 5, and "on" mode 6 with power on.
        // "of"/"off" give mode 6 with onOff 2. An unmatched model leaves air_model and onOff as
        // earlier calls left them.
        if (model.equals("aw")) {
            air_model = 3;
            onOff = 1;
        } else if (model.equals("ad") || model.equals("d")) {
            air_model = 4;
            onOff = 1;
        } else if (model.equals("aa") || model.equals("a")) {
            air_model = 5;
            onOff = 1;
        } else if (model.equals("on")) {
            onOff = 1;
            air_model = 6;
        } else {
            if (model.equals("of") || model.equals("off")) {
                onOff = 2;
                air_model = 6;
                Log.i(TAG, "model_v3:" + model + onOff);
            }
        }

        // Mode-only keys carry no temperature, so index 16 is used; for "aw" this gives 1 + 15*3 +
        // 2*48 = 142, or "008e".
        air_tmp = 16;
        return calculatev1(model);
    }

    public String getIrAirConditiondata_v3(String model, String isud, String islf, String tmp, String windspeed) {
        // "*" selects mode 6 with power on. r, h and w also read the temperature from tmp, which
        // must then be decimal, and any other model goes through getIrAirConditiondata_v1. The v1
        // helpers also compute and log a v1 code, which is discarded here.
        if (model.equals("*")) {
            onOff = 1;
            air_model = 6;
        } else if (model.equals("r") || model.equals("h") || model.equals("w")) {
            getIrAirConditionTempdata_v1(model, Integer.parseInt(tmp));
        } else {
            getIrAirConditiondata_v1(model);
        }
        if (tmp.equals("*")) {
            air_tmp = 16;
            onOff = 1;
        }
        // A wind speed other than "*" or s0 to s3 leaves speed_wind as an earlier call set it; the
        // swing settings below behave the same way.
        if (windspeed.equals("*")) {
            speed_wind = 5;
            onOff = 1;
        } else if (windspeed.equals("s0")) {
            speed_wind = 1;
        } else if (windspeed.equals("s1")) {
            speed_wind = 2;
        } else if (windspeed.equals("s2")) {
            speed_wind = 3;
        } else if (windspeed.equals("s3")) {
            speed_wind = 4;
        }
        if (isud.equals("*")) {
            onOff = 1;
            ud_wind = 3;
        } else if (isud.equals("u0")) {
            ud_wind = 1;
        } else if (isud.equals("u1")) {
            ud_wind = 2;
        }
        if (islf.equals("*")) {
            lf_wind = 3;
            onOff = 1;
        } else if (islf.equals("l0")) {
            lf_wind = 1;
        } else if (islf.equals("l1")) {
            lf_wind = 2;
        }
        // This check runs last because the "*" branches above set onOff back to 1. For "off",
        // getIrAirConditiondata_v1 sets 2, the wildcards reset it to 1, and this line restores 2.
        if (model.equals("off")) {
            onOff = 2;
        }
        return calculatev3();
    }

    public String getIrAirConditionTempdata_v1(String model, int tmp) {
        // Maps 16 to 30 degrees onto air_tmp 1 to 15, so 25 gives 10, and any other value gives
        // 16. An unmatched model keeps air_model from an earlier call, and power is always set on.
        if (model.equals("ar") || model.equals("r")) {
            air_model = 1;
        } else if (model.equals("ah") || model.equals("h")) {
            air_model = 2;
        } else if (model.equals("w")) {
            air_model = 3;
        }
        switch (tmp) {
            case 16:
                air_tmp = 1;
                break;
            case 17:
                air_tmp = 2;
                break;
            case 18:
                air_tmp = 3;
                break;
            case 19:
                air_tmp = 4;
                break;
            case 20:
                air_tmp = 5;
                break;
            case 21:
                air_tmp = 6;
                break;
            case 22:
                air_tmp = 7;
                break;
            case 23:
                air_tmp = 8;
                break;
            case 24:
                air_tmp = 9;
                break;
            case 25:
                air_tmp = 10;
                break;
            case 26:
                air_tmp = 11;
                break;
            case 27:
                air_tmp = 12;
                break;
            case 28:
                air_tmp = 13;
                break;
            case 29:
                air_tmp = 14;
                break;
            case 30:
                air_tmp = 15;
                break;
            default:
                air_tmp = 16;
                break;
        }
        onOff = 1;
        return calculatev1(model);
    }

    private String calculatev1(String model) {
        // A mixed-radix index: power is the lowest digit with 3 slots, then 16 temperatures, then
        // mode. For example, "ah18" gives 1 + 2*3 + 1*48 = 55, or "0037".
        key = onOff + (air_tmp - 1) * 3 + (air_model - 1) * 3 * 16;
        String re_data = change_2byte(key);
        Log.i(TAG, "cal1：" + model + "   " + onOff + " " + air_tmp + " " + air_model + " " + key);
        return re_data;
    }

    // 开关(3)、温度(16)、风速(5)、模式(6)、上下风(3)、左右风依次组合成一个序号
    private String calculatev3() {
        Log.i(TAG, "cal3：" + onOff + " " + speed_wind + " " + air_model + " " + ud_wind + " " + lf_wind);
        // With every setting at "*" (onOff 1, air_tmp 16, speed 5, mode 6, both swings 3) this is
        // 1 + 45 + 192 + 1200 + 2880 + 8640 = 12958, or "329e". The "off" key gives 12959, "329f",
        // the largest value these ranges allow.
        key = onOff + (air_tmp - 1) * 3 + (speed_wind - 1) * 3 * 16 + (air_model - 1) * 3 * 16 * 5 + (ud_wind - 1) * 3 * 16 * 5 * 6 + (lf_wind - 1) * 3 * 16 * 5 * 6 * 3;
        return change_2byte(key);
    }

    public String change_2byte(int num) {
        // Left-pads lowercase hex to four digits for 0 to 65535, so 28 gives "001c"; values from
        // 65536 upward come out longer.
        String re_key;
        if (num < 16)
            re_key = "000" + Integer.toHexString(num);
        else if (num < 256)
            re_key = "00" + Integer.toHexString(num);
        else if (num < 4096)
            re_key = "0" + Integer.toHexString(num);
        else
            re_key = Integer.toHexString(num);
        return re_key;
    }

    public String change_1byte(int num) {
        // Pads to two hex digits for values up to 255.
        String re_key;
        if (num < 16)
            re_key = "0" + Integer.toHexString(num);
        else
            re_key = Integer.toHexString(num);
        return re_key;
    }

    public byte[] get_IrState() {
        // Sub-command 07 has no payload, so the length is "0001". The sum
        // 5a+5a+a5+a5+00+05+00+01+07 = 523, plus 0xbeaf, gives 0xc0ba, and the frame is
        // 5a5aa5a5c0ba0005000107, 11 bytes.
        change_type = "07";
        data_length = checklength(change_type);
        CRC = makeChecksum(header + commd_type + data_length + change_type);
        // The checksum goes right after the header but is summed over the remaining parts only.
        String get_irstate = header + CRC + commd_type + data_length + change_type;
        return parseStringToByte(get_irstate);
    }

    public byte[] send_Irfinish() {
        // Same empty-payload layout as get_IrState, with sub-command 05.
        change_type = "05";
        data_length = checklength(change_type);
        CRC = makeChecksum(header + commd_type + data_length + change_type);
        String frame = header + CRC + commd_type + data_length + change_type;
        Log.i(TAG, "IrState:" + frame);
        return parseStringToByte(frame);
    }

    public byte[] delete_Ir(String num) {
        // num is appended unchanged, so it must be an even count of hex digits to be read as whole
        // bytes; an odd count makes makeChecksum throw.
        change_type = "06";
        data_length = checklength(change_type + num);
        CRC = makeChecksum(header + commd_type + data_length + change_type + num);
        String frame = header + CRC + commd_type + data_length + change_type + num;
        Log.i(TAG, "IrState:" + frame);
        return parseStringToByte(frame);
    }

    public byte[] send_IrTest(String zip, String TestData) {
        change_type = "02";

        // ziptype turns "1" or "2" into one byte and anything else into "00". The same byte
        // appears in the length, the checksum and the frame.
        data_length = checklength(change_type + ziptype(zip) + TestData);
        CRC = makeChecksum(header + commd_type + data_length + change_type + ziptype(zip) + TestData);
        String frame = header + CRC + commd_type + data_length + change_type + ziptype(zip) + TestData;
        Log.i(TAG, "IrState:" + frame);
        return parseStringToByte(frame);
    }

    public byte[] send_Irdata(String key1, String src_length1, String src1, String key2, String src_length2, String src2) {
        change_type = "04";

        // The six parts are joined in argument order without checks, so each must already be hex
        // text of whole bytes.
        data_length = checklength(change_type + key1 + src_length1 + src1 + key2 + src_length2 + src2);
        CRC = makeChecksum(header + commd_type + data_length + change_type + key1 + src_length1 + src1 + key2 + src_length2 + src2);
        String frame = header + CRC + commd_type + data_length + change_type + key1 + src_length1 + src1 + key2 + src_length2 + src2;
        Log.i(TAG, "IrState:" + frame);
        return parseStringToByte(frame);
    }

    public byte[] send_IrBeforeLearn(String model_num, String model_type, String model_ver, String model_cal, String zip, String key_num) {
        change_type = "03";
        // Unlike in send_IrTest, zip is inserted as given here, not through ziptype.
        data_length = checklength(change_type + model_num + model_type + model_ver + model_cal + zip + key_num);
        CRC = makeChecksum(header + commd_type + data_length + change_type + model_num + model_type + model_ver + model_cal + zip + key_num);
        return parseStringToByte(header + CRC + commd_type + data_length + change_type + model_num + model_type + model_ver + model_cal + zip + key_num);

    }

    // ==================================================================

    // 每两个十六进制字符按一字节累加，再加上0xbeaf，取低十六位
    public String makeChecksum(String data) {
        int total = 0;
        int len = data.length();
        int num = 0;
        // The input must have even length; with an odd length the last substring throws.
        while (num < len) {
            String s = data.substring(num, num + 2);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        // The mask keeps the low 16 bits, so sums past 0xffff wrap; a byte sum of 523 gives
        // 0xc0ba.
        String hex = change_2byte((total + Integer.parseInt("beaf", 16)) & 0xffff);

        // Returns the four digits unchanged, high byte first.
        return hex.substring(0, 2) + hex.substring(2, 4);
    }


    // 数据的字节数，补足为四位十六进制
    private String checklength(String data) {

        String last_len;
        int len = data.length();
        // Counts bytes as half the hex characters, with odd lengths rounding down, so "07" gives
        // "0001"; beyond 4095 bytes no padding is added.
        last_len = Integer.toHexString(len / 2);
        if (len / 2 <= 15)
            last_len = "000" + last_len;
        else if (len / 2 <= 255)
            last_len = "00" + last_len;
        else if (len / 2 <= 4095)
            last_len = "0" + last_len;
        return last_len;
    }

    public JSONArray just_array() {
        // Null until one of the json_add_key methods has run.
        return send_datav1;
    }

    public int find_not_exit(int[] data) {
        // Returns the number after the first gap between neighbours, else one past the last
        // element, counting from 2. An empty array gives 2, [2] gives 3, and any other single
        // value gives 2. [1,2,4] gives 3, [1,2,3] gives 4, and a first element above 2, as in
        // [5,6], gives 2. Only neighbouring pairs are compared, so the result is the lowest free
        // number only for ascending input.
        int re_data = 2;
        int i = 2;
        if (data.length <= 0)
            return 2;
        else if (data.length == 1) {
            if (data[0] != 2)
                re_data = 2;
            else
                re_data = data[0] + 1;
        } else {
            for (i = 0; i < data.length - 1; i++) {
                if (data[0] == 1 || data[0] - 1 <= 1) {
                    if (data[i + 1] - data[i] > 1)
                        return data[i] + 1;
                    else if (i + 1 == data.length - 1)
                        re_data = data[i + 1] + 1;
                } else
                    return 2;
            }
        }
        return re_data;
    }


    public String ziptype(String s) {
        String str = "";
        if (s.equals("1"))
            str = "01";
        else if (s.equals("2"))
            str = "02";
        else str = "00";
        return str;
    }

    public byte[] parseStringToByte(String dataString) {

        byte[] result = null;
        try {
            int subPosition = 0;
            // A trailing odd character is dropped, and pairs above 7f become negative bytes
            // through the cast.
            int byteLenght = dataString.length() / 2;
            result = new byte[byteLenght];
            for (int i = 0; i < byteLenght; i++) {
                result[i] = (byte) Integer.parseInt(dataString.substring(subPosition, subPosition + 2), 16);
                subPosition += 2;
            }

        } catch (Exception e) {
        }
        return result;
    }
}
