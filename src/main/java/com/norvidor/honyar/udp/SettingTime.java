/*
 * Holds one clock reading as seven int fields, year through second plus the weekday, each filled
 * by its own setter. The shown code has no getters, and any field whose setter is never called
 * stays 0.
 */
package com.norvidor.honyar.udp;

/** A device clock reading (see ParseDataUnit.paserSerTime). */
public class SettingTime {
    private int year;
    private int month;
    private int day;
    private int weekday;
    private int hour;
    private int minute;
    private int second;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
