/*
 * A device record in which the JSON "rc_command" field is read as a map from key names to KeyCode
 * entries, whereas RemoteControl keeps the same field as one string. The lower-case getters return
 * fields inherited from RcDevice.
 */
package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MatchRemoteControl extends RcDevice {

  @Expose
  @SerializedName("rc_command")
  private HashMap<String, KeyCode> rcCommand;

  public HashMap<String, KeyCode> getRcCommand() {
    return rcCommand;
  }



  public void setRcCommand(HashMap<String, KeyCode> rcCommand) {
    this.rcCommand = rcCommand;
  }

  public String getrmodel() {

    return this.rmodel;
  }

  public String getbeRmodel() {
    return this.beRmodel;
  }

  public String getrid(){
    return this.rid;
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
