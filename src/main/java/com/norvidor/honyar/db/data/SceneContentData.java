/*
 * Describes one step of a scene stored in sceneContentTable. A step names the device to act on
 * (deviceId, deviceMac, subDevId), an action value, its order, a delay, and two separate groups of
 * light parameters. It is an ORMLite row and also Serializable. The execution state lives only on
 * the object, so every step freshly read from the table starts at EXECUT_NONE. Callers move
 * execution through the EXECUT_ values while a run is simulated.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "sceneContentTable", daoClass = SceneContentDataDao.class)
public class SceneContentData implements Serializable {
    
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -771203624832327188L;
    
    // Z智能场景的模拟执行状态 均为静态常量
    // 未执行
    public static final int     EXECUT_NONE     = 0;
    // 执行中
    public static final int     EXECUT_ING      = 1;
    // 执行失败
    public static final int     EXECUT_FIAL     = 2;
    // 执行成功
    public static final int     EXECUT_SUCCESS  = 3;
    
    /**
     * Generated on insert. sceneId is only an ordinary column, so many step rows can share one
     * sceneId.
     */
    @DatabaseField(generatedId = true)
    private long                id;
    @DatabaseField
    private long                sceneId;
    @DatabaseField
    private long                deviceId;
    /**
     * A plain int column; nothing here keeps order values unique or contiguous within a scene, so
     * any sorting or gap handling is up to callers.
     */
    @DatabaseField
    private int                 order;
    @DatabaseField
    private long                action;
    @DatabaseField
    private String              deviceMac;
    @DatabaseField
    private int                 subDevId;
    /**
     * Starts as an empty string rather than null, so a step built in code without setName returns
     * "" from getName. A row read back holds whatever was stored.
     */
    @DatabaseField
    private String              name            = "";
    /**
     * The four honyar_sl_param_ columns and the three honyarNewLight_ columns below are
     * independent ints. Setting one group neither clears nor updates the other, and each keeps 0
     * until set.
     */
    @DatabaseField
    private int                 honyar_sl_param_light;
    @DatabaseField
    private int                 honyar_sl_param_tem;
    @DatabaseField
    private int                 honyar_sl_param_color;
    @DatabaseField
    private int                 honyar_sl_param_saturation;
    // 时延
    @DatabaseField
    private int                 delay           = 500;
    @DatabaseField
    private int                 honyarNewLight_bright;
    @DatabaseField
    private int                 honyarNewLight_colorTemp;
    @DatabaseField
    private int                 honyarNewLight_sceenMode;
    
    // 不存为数据库字段，仅用来辅助z-智能的模拟执行
    private int                 execution       = EXECUT_NONE;
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getSceneId() {
        return sceneId;
    }
    
    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }
    
    public long getDeviceId() {
        return deviceId;
    }
    
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getDelay() {
        return delay;
    }
    
    /**
     * Accepts any int, including 0 or a negative value, with no range check. The 500 default
     * applies only to objects created in code, not to rows whose stored delay differs.
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }
    
    public int getOrder() {
        return order;
    }
    
    public void setOrder(int order) {
        this.order = order;
    }
    
    public long getAction() {
        return action;
    }
    
    public void setAction(long action) {
        this.action = action;
    }
    
    /**
     * Returns the in-memory run state. setExecution accepts any int without checking, so the value
     * stays one of the EXECUT_ constants only if callers pass those.
     */
    public int getExecution() {
        return execution;
    }
    
    public void setExecution(int execution) {
        this.execution = execution;
    }
    
    public int getSubDevId() {
        return subDevId;
    }
    
    public void setSubDevId(int subDevId) {
        this.subDevId = subDevId;
    }
    
    public int getHonyar_sl_param_light() {
        return honyar_sl_param_light;
    }
    
    public void setHonyar_sl_param_light(int honyar_sl_param_light) {
        this.honyar_sl_param_light = honyar_sl_param_light;
    }
    
    public int getHonyar_sl_param_tem() {
        return honyar_sl_param_tem;
    }
    
    public void setHonyar_sl_param_tem(int honyar_sl_param_tem) {
        this.honyar_sl_param_tem = honyar_sl_param_tem;
    }
    
    public int getHonyar_sl_param_color() {
        return honyar_sl_param_color;
    }
    
    public void setHonyar_sl_param_color(int honyar_sl_param_color) {
        this.honyar_sl_param_color = honyar_sl_param_color;
    }
    
    public int getHonyar_sl_param_saturation() {
        return honyar_sl_param_saturation;
    }
    
    public void setHonyar_sl_param_saturation(int honyar_sl_param_saturation) {
        this.honyar_sl_param_saturation = honyar_sl_param_saturation;
    }
    
    public String getDeviceMac() {
        return deviceMac;
    }
    
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
    
    public int getHonyarNewLight_bright() {
        return honyarNewLight_bright;
    }
    
    public void setHonyarNewLight_bright(int honyarNewLight_bright) {
        this.honyarNewLight_bright = honyarNewLight_bright;
    }
    
    public int getHonyarNewLight_colorTemp() {
        return honyarNewLight_colorTemp;
    }
    
    public void setHonyarNewLight_colorTemp(int honyarNewLight_colorTemp) {
        this.honyarNewLight_colorTemp = honyarNewLight_colorTemp;
    }
    
    public int getHonyarNewLight_sceenMode() {
        return honyarNewLight_sceenMode;
    }
    
    public void setHonyarNewLight_sceenMode(int honyarNewLight_sceenMode) {
        this.honyarNewLight_sceenMode = honyarNewLight_sceenMode;
    }
    
}
