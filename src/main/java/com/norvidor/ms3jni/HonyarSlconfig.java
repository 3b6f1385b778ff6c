package com.norvidor.ms3jni;

import java.io.Serializable;

/**
 * Full settings of an SL lamp; sent whole by honyarSlControl and read back from its reply.
 * tem is the device's raw colour-temperature value, light 0..400, color 1..252, saturation 0..17;
 * the lamp/beep fields are 1 on, 0 off.
 */
public class HonyarSlconfig implements Serializable {
    public int tem;
    public int light;
    public int color;
    public int saturation;
    public int tinyLampState;
    public int colorLampState;
    public int powerState;
    public int deviceType;
    public int beepState;
}
