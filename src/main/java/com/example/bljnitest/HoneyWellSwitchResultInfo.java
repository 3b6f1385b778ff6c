package com.example.bljnitest;

import java.util.ArrayList;

/**
 * What a HoneyWell wall switch reports on refresh: line states, name (UTF-8), lock and timers.
 */
public class HoneyWellSwitchResultInfo extends HoneyWellSwitchState {
    public int deviceLock;
    public byte[] deviceName;
    public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
    public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
