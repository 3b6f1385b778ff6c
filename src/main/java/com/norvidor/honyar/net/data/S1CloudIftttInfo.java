/*
 * Describes one automation task with these parts: a name; a time window and a keep duration, each
 * split into hours and minutes and switched by its own enable flag; a seven-entry weekday mask;
 * trigger sensors; and the device and scene commands it runs. It is Serializable. The list and
 * command members start non-null, so a new task can be filled in place.
 */
package com.norvidor.honyar.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class S1CloudIftttInfo implements Serializable {
    private static final long serialVersionUID = -7527067793968248021L;

    /** 任务名字 **/
    private String iftttName;

    /** 定时开关 **/
    private int timerEnable;

    /** 定时开始时间小时数 **/
    private int startTimerHour;

    /** 定时开始时间分钟数 **/
    private int startTimerMin;

    /** 定时结束时间小时数 **/
    private int endTimerHour;

    /** 定时结束时间分钟数 **/
    private int endTimerMin;

    /** 保持时间小时数 **/
    private int keepHour;

    /** 保持时间分钟数 **/
    private int keepMin;

    /** 保持时间开关 **/
    private int keepEnable;

    /** 每周开关 **/
    private int[] week = { 1, 1, 1, 1, 1, 1, 1 };

    /** 传感器列表 **/
    private List<S1IftttSensorInfo> sensorList = new ArrayList<S1IftttSensorInfo>();

    /** 设备开关信息 **/
    private S1CommandInfo commandInfo = new S1CommandInfo();

    /**
     * No default is given, so a new task reads 0 here until setIftttEnable runs.
     */
    private int iftttEnable;

    public String getIftttName() {
        return iftttName;
    }

    public void setIftttName(String iftttName) {
        this.iftttName = iftttName;
    }

    public int getTimerEnable() {
        return timerEnable;
    }

    public void setTimerEnable(int timerEnable) {
        this.timerEnable = timerEnable;
    }

    public int getStartTimerHour() {
        return startTimerHour;
    }

    /**
     * A start of 07:30 is stored as startTimerHour 7 and startTimerMin 30. Nothing here keeps
     * hours within 0 to 23 or minutes within 0 to 59.
     */
    public void setStartTimerHour(int startTimerHour) {
        this.startTimerHour = startTimerHour;
    }

    public int getStartTimerMin() {
        return startTimerMin;
    }

    public void setStartTimerMin(int startTimerMin) {
        this.startTimerMin = startTimerMin;
    }

    public int getEndTimerHour() {
        return endTimerHour;
    }

    public void setEndTimerHour(int endTimerHour) {
        this.endTimerHour = endTimerHour;
    }

    public int getEndTimerMin() {
        return endTimerMin;
    }

    public void setEndTimerMin(int endTimerMin) {
        this.endTimerMin = endTimerMin;
    }

    public int getKeepHour() {
        return keepHour;
    }

    public void setKeepHour(int keepHour) {
        this.keepHour = keepHour;
    }

    public int getKeepMin() {
        return keepMin;
    }

    public void setKeepMin(int keepMin) {
        this.keepMin = keepMin;
    }

    public int getKeepEnable() {
        return keepEnable;
    }

    public void setKeepEnable(int keepEnable) {
        this.keepEnable = keepEnable;
    }

    /**
     * Returns the array itself, not a copy, so changing an entry through the result changes this
     * task. By default all seven entries are 1.
     */
    public int[] getWeek() {
        return week;
    }

    /**
     * Stores the given array by reference with no length check, so an array of any length is
     * accepted.
     */
    public void setWeek(int[] week) {
        this.week = week;
    }

    public List<S1IftttSensorInfo> getSensorList() {
        return sensorList;
    }

    public void setSensorList(List<S1IftttSensorInfo> sensorList) {
        this.sensorList = sensorList;
    }

    /**
     * commandInfo and sensorList start as empty objects, so on a new task they read as non-null
     * unless a setter was given null.
     */
    public S1CommandInfo getCommandInfo() {
        return commandInfo;
    }

    public void setCommandInfo(S1CommandInfo commandInfo) {
        this.commandInfo = commandInfo;
    }

    public int getIftttEnable() {
        return iftttEnable;
    }

    public void setIftttEnable(int iftttEnable) {
        this.iftttEnable = iftttEnable;
    }

}
