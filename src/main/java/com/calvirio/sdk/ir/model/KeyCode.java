package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key of a remote: the IR data of the key as sent to the device.
 */
public class KeyCode {
    @Expose
    @SerializedName("src")
    private String srcCode;

    public String getSrcCode() {
        return srcCode;
    }
}
