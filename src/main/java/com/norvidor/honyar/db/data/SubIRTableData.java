/*
 * Maps one remote kept on an RM device to subIRTable through ORMLite, with SubIRTableDataDao as
 * its DAO. The device is named twice, by deviceId and deviceMac, and type, icon and order describe
 * how the remote is shown.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A remote (TV, AC, custom ...) kept on an RM device, identified by the device id and mac. Callers choose the id.
 */
@DatabaseTable(tableName = "subIRTable", daoClass = SubIRTableDataDao.class)
public class SubIRTableData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A caller-assigned primary key; ORMLite does not generate it, so the caller must pick an
     * unused value.
     */
    @DatabaseField(id = true)
    private long id;

    /**
     * Together with deviceMac, ties this remote to its device; nothing here checks that the two
     * agree.
     */
    @DatabaseField
    private long deviceId;

    @DatabaseField
    private String deviceMac;

    @DatabaseField
    private String name;

    /**
     * The kind of remote, as an int code; the codes are defined by callers, not here.
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private String icon;

    /**
     * Sort position among a device's remotes. It is an int here, while SceneData keeps its order
     * as a long.
     */
    @DatabaseField
    private int order;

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

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
