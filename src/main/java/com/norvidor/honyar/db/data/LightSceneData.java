/*
 * Describes a light scene that is both an ORMLite row in the lightScene table and a Serializable
 * object. Only the fields marked @DatabaseField are written to the database: id, name, image,
 * bright, colorTemp, sexiang, baohedu and sceneCode. The other fields exist only in memory and in
 * Java serialization. Accessors copy values straight in and out with no checking.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.LightSceneDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "lightScene", daoClass = LightSceneDataDao.class)
public class LightSceneData implements Serializable {
    /**
     * Keeps serialized instances compatible across builds. Changing this value makes data
     * serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -245728200415024280L;
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;
    @DatabaseField
    private int bright;
    @DatabaseField
    private int colorTemp;
    @DatabaseField
    private int sexiang;
    @DatabaseField
    private int baohedu;
    
    private int sceneStatus;
    private int switchCode;
    @DatabaseField
    private int sceneCode;
    
    /**
     * The four Ir_ strings are unmapped in the same way, so they are null on any object loaded
     * from the table. They survive only when the object is passed whole, for example through
     * serialization.
     */
    private String Ir_model_type;
    private String Ir_meth;
    private String Ir_model_number;
    private String Ir_version;
    
    
    public String getIr_model_number() {
        return Ir_model_number;
    }

    public void setIr_model_number(String model_number) {
        Ir_model_number = model_number;
    }

    public String getIr_model_type() {
        return Ir_model_type;
    }

    public void setIr_model_type(String model_type) {
        Ir_model_type = model_type;
    }

    public String getIr_version() {
        return Ir_version;
    }

    public void setIr_version(String ir_version) {
        Ir_version = ir_version;
    }

    public String getIr_meth() {
        return Ir_meth;
    }

    public void setIr_meth(String ir_meth) {
        Ir_meth = ir_meth;
    }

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
    
    public String getimage() {
        return image;
    }
    
    public void setimage(String image) {
        this.image = image;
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
