package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

/**
 * A kind of appliance; tid 7 is the air conditioner, 2 the TV.
 */
public class DeviceType {
    @Expose
    private int tid;
    @Expose
    private String name;

    public int getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }
}
