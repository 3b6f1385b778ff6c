package com.norvidor.eair;

import java.io.Serializable;

/**
 * One linkage rule of an e-Air sensor: enabled, time-limited or not, the target device's MAC
 * and the command bytes to send to it.
 */
public class IFTTT implements Serializable {
    public int enable;
    public int timeEnable;
    public String mac;
    public byte[] data;
}
