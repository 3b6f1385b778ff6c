package com.norvidor.ms3jni.data;

/**
 * State of a "new light" (20179: scene light A or belt lamp) as its status reply reports it:
 * colour temperature, brightness, colour (sexiang) and saturation (baohedu), the on/off code and
 * the scene.
 */
public class NewLightA {
    public int tempColor;
    public int bright;
    public int switchCode;
    public int sceenMode;
    public int sexiang;
    public int baohedu;

    public int getTempColor() {
        return tempColor;
    }

    public int getbrightColor() {
        return bright;
    }

    public int getSceenMode() {
        return sceenMode;
    }
}
