package com.norvidor.honyar.sdk;

/** A device found by the SDK's LAN probe (read with Gson); id and key are set once it is paired. */
public class DeviceInfo {
    private String mac;
    private String name;
    private int type;
    private int subdevice;
    private int password;
    private String lanaddr;
    private int id;
    private String key;

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSubdevice() {
        return subdevice;
    }

    public int getPassword() {
        return password;
    }

    public String getLanaddr() {
        return lanaddr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
