/*
 * The device type list reply, with the types in rs and rs null when absent.
 */
package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DeviceTypeResult {
    @Expose
    private List<DeviceType> rs;

    public List<DeviceType> getRs() {
        return rs;
    }
}
