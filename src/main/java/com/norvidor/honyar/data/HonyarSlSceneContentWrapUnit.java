/*
 * Packs device settings into one long bit field and unpacks them. put and get are inverses for
 * HonyarSlconfig: 1-bit flags sit at bits 0-2, then four 9-bit fields start at bits 3, 12, 21 and
 * 30. The air-action pairs use 4-bit fields, and their getters return a decimal string key instead
 * of an object. Fields are added, not OR-ed, so an oversized value carries into the next field.
 */
package com.norvidor.honyar.data;

import com.norvidor.ms3jni.HonyarSlconfig;

public class HonyarSlSceneContentWrapUnit {

    public static long put(HonyarSlconfig mSlconfig) {
        // Flags are expected to be 0 or 1 and the 9-bit values 0-511; for example powerState 1 and
        // light 100 give 1 + (100 << 3) = 801.
        long action = 0x00;
        action += mSlconfig.powerState;// 0 开关总灯
        action += (long) mSlconfig.tinyLampState << 1;// 1 壁灯
        action += (long) mSlconfig.colorLampState << 2;// 2 情调灯

        action += (long) mSlconfig.light << 3;// 3 亮度 3-11 9bit
        action += (long) mSlconfig.tem << 12;// 12-20 9bit
        action += (long) mSlconfig.color << 21;// 21-29 9bit
        // The long cast matters most here: saturation spans bits 30-38, past the 32 bits an int
        // shift would keep.
        action += (long) mSlconfig.saturation << 30;// 30-38 9bit

        return action;
    }

    public static HonyarSlconfig get(long action) {
        HonyarSlconfig mSlconfig = new HonyarSlconfig();

        // Each field is shifted down and masked to its width, so 801 yields powerState 801 & 1 = 1
        // and light (801 >> 3) & 0x1ff = 100; bits above 38 are ignored.
        mSlconfig.powerState = (int) (action & (0x01));// 0 开关总灯
        mSlconfig.tinyLampState = (int) ((action >> 1) & (0x01));// 1 壁灯
        mSlconfig.colorLampState = (int) ((action >> 2) & (0x01));// 2 情调灯

        mSlconfig.light = (int) ((action >> 3) & (0x1ff)); // 3 9bit
        mSlconfig.tem = (int) ((action >> 12) & (0x1ff)); // 12 9bit
        mSlconfig.color = (int) ((action >> 21) & (0x1ff)); // 21 9bit
        mSlconfig.saturation = (int) ((action >> 30) & (0x1ff));// 30 9bit

        return mSlconfig;
    }

    /**********
     * 16进制加法 开关、模式、风速、风向各占4位，温度从第16位起
     * *******
     */
    public static long putSuperAirAction(int airSwitch, int mode, int wind, int direction, int tem) {
        // Switch, mode, wind and direction take one nibble each and tem starts at bit 16: 1, 1, 2,
        // 0 and 26 give 1 + 16 + 512 + (26 << 16) = 1704465.
        long action = 0x00;
        action += airSwitch;// 0 开关
        action += (long) mode << 4;// 4 模式
        action += (long) wind << 8;// 8 风速
        action += (long) direction << 12;
        action += (long) tem << 16;

        return action;
    }

    public static String getSuperAirAction(long value) {
        int airSwitch = (int) (value & (0x0F)); // 0 开关
        int mode = (int) ((value >> 4) & (0x0F)); // 4 模式
        int wind = (int) ((value >> 8) & (0x0F)); // 8 风速
        int direction = (int) ((value >> 12) & (0x0F));//12 风向
        int tem = (int) ((value >> 16) & (0xFF)); // 16-23 温度
        // Decimal values are appended with no separator, so 1704465 becomes the key "112026".
        StringBuffer controlCodeKey = new StringBuffer();
        controlCodeKey.append(airSwitch);        
        controlCodeKey.append(mode);         
        controlCodeKey.append(wind);        
        controlCodeKey.append(direction);        
        controlCodeKey.append(tem);
        
        return controlCodeKey.toString();
    }
 
    /********** * 16进制加法，每项占4位 *******/
    public static long putSuperEairAction( int onOff,
                                           int mode,
                                           int control,
                                           int windSpeed,
                                           int highWW,
                                           int templsValue,
                                           int faultCode,
                                           int key1,
                                           int key2
    ) {

        // Nine 4-bit fields fill bits 0-35; key2 sits above bit 31, which is why each shift is
        // done on a long.
        long action = 0x00;
        action += onOff;
        action += (long) mode << 4;
        action += (long) control << 8;
        action += (long) windSpeed << 12;
        action += (long) highWW << 16;
        action += (long) templsValue << 20;
        action += (long) faultCode << 24;
        action += (long) key1 << 28;
        action += (long) key2 << 32;
        return action;
    }

    /**
     * 解预览action
     * @param value
     * @return
     */
    public static String getSuperEairAction(long value) {

        int onOff = (int) value & (0x0F);
        int mode = (int) (value >> 4) & (0x0F);
        int control = (int) (value >> 8) & (0x0F);
        int windSpeed = (int) (value >> 12) & (0x0F);
        int highWW = (int) (value >> 16) & (0x0F);
        int templsValue = (int) ((value >> 20) & (0x0F));
        int faultCode = (int) ((value >> 24) & (0x0F));
        int key1 = (int) ((value >> 28) & (0x0F));
        int key2 = (int) ((value >> 32) & (0x0F));

        // The same separator-free concatenation applies; all fields zero except onOff 1 and mode 2
        // give "120000000".
        StringBuffer controlCodeKey = new StringBuffer();
        controlCodeKey.append(onOff);        
        controlCodeKey.append(mode);         
        controlCodeKey.append(control);        
        controlCodeKey.append(windSpeed);        
        controlCodeKey.append(highWW);        
        controlCodeKey.append(templsValue);        
        controlCodeKey.append(faultCode);        
        controlCodeKey.append(key1);        
        controlCodeKey.append(key2);
        
        return controlCodeKey.toString();
    }
}
