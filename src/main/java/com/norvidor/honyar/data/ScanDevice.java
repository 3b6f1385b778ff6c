/*
 * Plain holder for the values of one device. It has one getter and one setter per field, and none
 * of them checks or converts a value.
 */
package com.norvidor.honyar.data;

/**
 * A stored device as it is registered with the new device SDK (BLNetworkParser.addDevice).
 */
public class ScanDevice {
    private String name;
    private String type;
    private int id;
    private int lock;
    private String mac;
    private int password;
    /**
     * The array itself is stored and returned, not a copy, so a caller that changes it changes
     * this object.
     */
    private byte[] key;
    private int subdevice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPassword() {
        return password;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public int getSubdevice() {
        return subdevice;
    }

    public void setSubdevice(int subdevice) {
        this.subdevice = subdevice;
    }
}
