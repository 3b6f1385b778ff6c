/*
 * A device record whose "rc_command" arrives as one raw string. getRemoteDetails returns the first
 * instance parsed from a list of these.
 */
package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteControl extends RcDevice{
    /**
     * The command data is stored as received, so any structure inside it has to be interpreted by
     * the caller.
     */
    @Expose
    @SerializedName("rc_command")
    private String rcCommand;


    public String getRcCommand() {
        return rcCommand;
    }


    public void setRcCommand(String rcCommand) {
        this.rcCommand = rcCommand;
    }

    @Override
    public String toString() {
        return "RemoteControl [rid=" + rid + ", name=" + name + ", tId="
                + tId + ", beRmodel=" + beRmodel + ", rmodel=" + rmodel
                + ", rdesc=" + rdesc + ", orderNo=" + orderNo + ", zip=" + zip
                + ", version=" + version + ", codeset=" + codeset + ", rcCommand="
                +rcCommand+ "]";
    }

}
