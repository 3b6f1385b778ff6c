package com.norvidor.datapassthroughtimerparse;

/**
 * A one-shot task of a Wi-Fi module's timers; the screens only switch it off.
 */
public class TimerInfo {
    private int enable;

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
