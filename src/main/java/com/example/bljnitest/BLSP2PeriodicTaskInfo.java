package com.example.bljnitest;

import java.io.Serializable;

/**
 * One weekly on/off task of a HoneyWell switch (week[i] == 1 for the days it runs).
 */
public class BLSP2PeriodicTaskInfo implements Serializable {
    public int enable, onHour, onMin, offHour, offMin;
    public int[] weeks = new int[7];
}
