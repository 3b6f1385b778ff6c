package com.norvidor.honyar.eques;

import java.io.Serializable;

/**
 * A doorbell bound to the account (bdylist entry): its id, name and the nick the user gave it.
 */
public class EquesDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bid;
    private String name;
    private String nick;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

}
