package com.norvidor.datapassthroughtimerparse;

import java.io.Serializable;

/**
 * One weekly task kept by a Wi-Fi module's timers: at hour:minute on the flagged week days
 * (week[i] == 1) the module sends cmd to its device. onOrOff tells the screens what the command
 * does (per device family), enable switches the task on or off, index is the module's slot.
 */
public class PeriodInfo implements Serializable {
    private int index;
    private int enable;
    private int onOrOff;
    private int hour;
    private int minute;
    private int[] week = new int[7];
    private byte[] cmd = new byte[0];

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getOnOrOff() {
        return onOrOff;
    }

    public void setOnOrOff(int onOrOff) {
        this.onOrOff = onOrOff;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int[] getWeek() {
        return week;
    }

    public void setWeek(int[] week) {
        this.week = week;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }
}
