/*
 * Maps one home-page shortcut row of shortcutTable through ORMLite, with ShortcutDataDao as its
 * DAO. Stored columns name the device by id and mac, the action, the device type, a label, an
 * image path and a folder. The public switchState field is runtime-only and carries no
 * @DatabaseField, so it is never saved and starts at -1 on every load.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A shortcut on the home page: a device (deviceId/deviceMac) and an action (0 or a sub id). Callers choose the id.
 */
@DatabaseTable(tableName = "shortcutTable", daoClass = ShortcutDataDao.class)
public class ShortcutData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A caller-assigned primary key; ORMLite does not generate it, so the caller picks a value not
     * yet used.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long deviceId;

    @DatabaseField
    private long action;

    @DatabaseField
    private String deviceMac;

    /**
     * The column is declared with default 10019 in the table, but a new Java object still holds 0
     * here until setDeviceType is called.
     */
    @DatabaseField(defaultValue = "10019")
    private short deviceType;

    /**
     * ORMLite declares the column with width 50. SQLite itself does not cut longer text, so any
     * limit is up to the caller.
     */
    @DatabaseField(width = 50)
    private String name;

    /**
     * Declared width 200, with the same caveat as name: SQLite stores longer paths unchanged.
     */
    @DatabaseField(width = 200)
    private String imgPath;

    /**
     * Groups the shortcut with others that share this value; an unset field holds 0.
     */
    @DatabaseField
    private long folderId;

    /** Switch state read at run time, -1 while unknown; not stored. */
    public int switchState = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getAction() {
        return action;
    }

    public void setAction(long action) {
        this.action = action;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
