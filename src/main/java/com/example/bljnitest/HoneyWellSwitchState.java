package com.example.bljnitest;

/**
 * Line states of a HoneyWell wall switch (1 on, 0 off).
 */
public class HoneyWellSwitchState {
    public int lineOneState;
    public int lineTwoState;
}
