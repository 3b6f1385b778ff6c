package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Candidate remotes for a brand; sm is their count.
 */
public class MatchRemoteControlResult {
    @Expose
    private int sm;
    @Expose
    private List<MatchRemoteControl> rs;

    public int getSm() {
        return sm;
    }

    public List<MatchRemoteControl> getRs() {
        return rs;
    }
}
