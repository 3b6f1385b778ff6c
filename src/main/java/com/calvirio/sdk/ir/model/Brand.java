/*
 * A brand of one appliance type from the IR cloud, with its id and name.
 */
package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

public class Brand {
    @Expose
    private int bid;
    @Expose
    private String name;

    public int getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }
}
