/*
 * Carries an SL lamp's refresh reply: the inherited lamp settings plus lock, raw name bytes and
 * the periodic and one-shot timer lists, with a toString for logging.
 */
package com.norvidor.ms3jni;

import java.util.ArrayList;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

/**
 * What an SL lamp reports on refresh: its settings plus name (UTF-8), lock and timers.
 */
public class HonyarSlResultInfo extends HonyarSlconfig {
    public int deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList;
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList;

    @Override
    public String toString() {
        // The name is decoded as UTF-8 only when present, so a null name prints as null; the timer
        // lists are left out of the string.
        return "HonyarSlResultInfo [power=" + powerState + ", colorLamp=" + colorLampState + ", tinyLamp="
                + tinyLampState + ", beep=" + beepState + ", tem=" + tem + ", light=" + light + ", color=" + color
                + ", saturation=" + saturation + ", type=" + deviceType + ", lock=" + deviceLock + ", name="
                + (deviceName == null ? null : new String(deviceName, java.nio.charset.Charset.forName("UTF-8")))
                + "]";
    }
}
