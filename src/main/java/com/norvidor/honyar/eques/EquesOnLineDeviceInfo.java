package com.norvidor.honyar.eques;

import java.io.Serializable;

/**
 * A doorbell's online state (onlines entry): its id, the uid a video call goes to, status 1 =
 * online.
 */
public class EquesOnLineDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bid;
    private String uid;
    private int status;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
