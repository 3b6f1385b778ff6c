package com.norvidor.ms3jni;

/**
 * Outlet states of an MS3 strip (1 on, 0 off) as the reply to a switch command reports them;
 * usbOverCurState 1 means the USB port was cut for over-current.
 */
public class HonyarMs3SwitchState {
    public int k1State;
    public int k2State;
    public int k3State;
    public int usbState;
    public int usbOverCurState;
}
