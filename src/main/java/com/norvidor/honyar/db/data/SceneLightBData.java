/*
 * Holds a light scene for the scenelightb table through ORMLite. The generated id, name, bright,
 * colorTemp, sexiang, baohedu and sceneCode are stored as columns; sceneStatus and switchCode are
 * kept only on the object. The class has the same fields as SceneLightAData but uses a separate
 * table, so data stored through one class is never read by the other.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SceneLightBDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "scenelightb", daoClass = SceneLightBDataDao.class)
public class SceneLightBData implements Serializable {
    
    /**
     * Changing this value makes instances serialized under the earlier value fail to deserialize.
     */
    private static final long serialVersionUID = -6356590818426133158L;
    private int                 sceneStatus;
    @DatabaseField
    private int                 sceneCode;
    private int                 switchCode;
    /**
     * Generated by the database on insert; it stays 0 on a new object until the row is created and
     * ORMLite fills it in.
     */
    @DatabaseField(generatedId = true)
    private long                id;
    @DatabaseField
    private String              name;
    @DatabaseField
    private int                 bright;
    @DatabaseField
    private int                 colorTemp;
    @DatabaseField
    private int                 sexiang;
    @DatabaseField
    private int                 baohedu;
    
    public int getSceneStatus() {
        return sceneStatus;
    }
    
    public void setSceneStatus(int sceneStatus) {
        this.sceneStatus = sceneStatus;
    }
    
    public int getSwitchCode() {
        return switchCode;
    }
    
    public void setSwitchCode(int switchCode) {
        this.switchCode = switchCode;
    }
    
    public int getSceneCode() {
        return sceneCode;
    }
    
    public void setSceneCode(int sceneCode) {
        this.sceneCode = sceneCode;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getBright() {
        return bright;
    }
    
    public void setBright(int bright) {
        this.bright = bright;
    }
    
    public int getColorTemp() {
        return colorTemp;
    }
    
    public void setColorTemp(int colorTemp) {
        this.colorTemp = colorTemp;
    }
    
    public int getSexiang() {
        return sexiang;
    }
    
    public void setSexiang(int sexiang) {
        this.sexiang = sexiang;
    }
    
    public int getBaohedu() {
        return baohedu;
    }
    
    public void setBaohedu(int baohedu) {
        this.baohedu = baohedu;
    }
    
}
