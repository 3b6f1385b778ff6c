package com.norvidor.ms3jni;

import java.util.ArrayList;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

/**
 * What an MS3 strip reports on refresh: its outlet states, name (UTF-8), lock and timers.
 */
public class HonyarMs3ResultInfo extends HonyarMs3SwitchState {
    public int deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList;
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList;
}
