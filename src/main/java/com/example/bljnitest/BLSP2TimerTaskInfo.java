package com.example.bljnitest;

import java.io.Serializable;

/**
 * One dated on/off task of a HoneyWell switch (times as year, month, day, hour, minute).
 */
public class BLSP2TimerTaskInfo implements Serializable {
    public int onEnable, offEnable;
    public int[] onTime = new int[5];
    public int[] offTime = new int[5];
}
