/*
 * ORMLite row of "deviceRadiusTable" holding one radius and one Wi-Fi BSSID per device, kept
 * through DeviceRadiusDao.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.DeviceRadiusDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Home radius of a device, keyed by the device id, with the BSSID of its home Wi-Fi.
 */
@DatabaseTable(tableName = "deviceRadiusTable", daoClass = DeviceRadiusDao.class)
public class DeviceRadiusData {

    /**
     * The device id is the primary key, so the table holds at most one radius row for each device.
     */
    @DatabaseField(id = true)
    private long deviceId;

    @DatabaseField
    private double radius;

    /**
     * Kept as the text value, with no format checked here.
     */
    @DatabaseField
    private String wifiMac;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }
}
