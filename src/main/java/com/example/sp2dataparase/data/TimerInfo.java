/*
 * Holds one timer entry as a plain serializable bean: the raw bytes it was built from, a sort
 * position, and separate power-on and power-off schedules. Each schedule has an enable flag plus
 * year, month, day, hour, minute and second. Every field is read and written only through its own
 * accessor, with no checks, so ranges and consistency are left to the code that fills it.
 */
package com.example.sp2dataparase.data;

import java.io.Serializable;

/**
 * Serializable, so a whole entry, raw byte array included, can be stored or passed on as one
 * object.
 */
public class TimerInfo implements Serializable {
    /**
     * A fixed version id lets serialized entries be read back after rebuilds as long as the fields
     * stay compatible; an incompatible field change needs a new value.
     */
    private static final long serialVersionUID = -8736698722170711901L;
    /***
     * 原始数据
     */
    private byte[] cmd;
    /***
     * 排序位
     */
    private int index;
    /***
     * 执行给电定时启用：1启用，0禁用
     */
    private int onEnable;
    /***
     * 执行给电时间 年
     */
    private int onYear;
    /***
     * 执行给电时间 月
     */
    private int onMonth;
    /***
     * 执行给电时间 日
     */
    private int onDay;
    /***
     * 执行给电时间 时
     */
    private int onHour;
    /***
     * 执行给电时间 分
     */
    private int onMinute;
    /***
     * 执行给电时间 秒
     */
    private int onSsecond;
    /***
     * 执行断电定时启用：1启用，0禁用
     */
    private int offEnable;
    /***
     * 执行断电时间 年
     */
    private int offYear;
    /***
     * 执行断电时间 月
     */
    private int offMonth;
    /***
     * 执行断电时间 日
     */
    private int offDay;
    /***
     * 执行断电时间 时
     */
    private int offHour;
    /**
     * 执行断电时间 分
     */
    private int offMinue;
    /***
     * 执行断电时间 秒
     */
    private int offSecond;

    /**
     * The sort position is stored exactly as given; nothing here keeps it unique across entries.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOnEnable() {
        return onEnable;
    }

    /**
     * Any int is accepted, not only the 1 or 0 the field comment describes; the off flag setter
     * behaves the same way.
     */
    public void setOnEnable(int onEnable) {
        this.onEnable = onEnable;
    }

    public int getOnYear() {
        return onYear;
    }

    public void setOnYear(int onYear) {
        this.onYear = onYear;
    }

    public int getOnMonth() {
        return onMonth;
    }

    public void setOnMonth(int onMonth) {
        this.onMonth = onMonth;
    }

    public int getOnDay() {
        return onDay;
    }

    public void setOnDay(int onDay) {
        this.onDay = onDay;
    }

    public int getOnHour() {
        return onHour;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public int getOnMinute() {
        return onMinute;
    }

    public void setOnMinute(int onMinute) {
        this.onMinute = onMinute;
    }

    public int getOnSsecond() {
        return onSsecond;
    }

    public void setOnSsecond(int onSsecond) {
        this.onSsecond = onSsecond;
    }

    public int getOffEnable() {
        return offEnable;
    }

    public void setOffEnable(int offEnable) {
        this.offEnable = offEnable;
    }

    public int getOffYear() {
        return offYear;
    }

    public void setOffYear(int offYear) {
        this.offYear = offYear;
    }

    public int getOffMonth() {
        return offMonth;
    }

    public void setOffMonth(int offMonth) {
        this.offMonth = offMonth;
    }

    public int getOffDay() {
        return offDay;
    }

    public void setOffDay(int offDay) {
        this.offDay = offDay;
    }

    public int getOffHour() {
        return offHour;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public int getOffMinue() {
        return offMinue;
    }

    public void setOffMinue(int offMinue) {
        this.offMinue = offMinue;
    }

    public int getOffSecond() {
        return offSecond;
    }

    public void setOffSecond(int offSecond) {
        this.offSecond = offSecond;
    }

    /**
     * Returns the stored array itself, so writing into it changes this entry's raw data.
     */
    public byte[] getCmd() {
        return cmd;
    }

    /**
     * Keeps the caller's array reference rather than a copy, and accepts null.
     */
    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

}
