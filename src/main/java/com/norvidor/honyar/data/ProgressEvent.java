package com.norvidor.honyar.data;

/**
 * EventBus event with the progress of a running job in percent (0-100).
 */
public class ProgressEvent {
    private int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
