/*
 * Maps one row of cloudCodeTable through ORMLite. The row holds a codeName and the integer values
 * status, mode, tem, windIrect, windSpeed and windSweeper, alongside a subIRId value. Reads and
 * writes go through the DAO class named in the annotation. Each field is a plain column with a
 * matching getter and setter, so nothing here checks, converts or limits a value before it is
 * stored.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cloudCodeTable", daoClass = CloudCodeDataDao.class)
public class CloudCodeData {
    /**
     * The database assigns this key on insert. On a new object it stays 0 until ORMLite creates
     * the row and writes the generated value back into the field.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * This is an ordinary column, not a foreign key, so the schema does not tie it to a row in any
     * other table and does not stop it from repeating.
     */
    @DatabaseField
    private long subIRId;
    @DatabaseField
    private int status;
    @DatabaseField
    private int mode;
    @DatabaseField
    private int tem;
    @DatabaseField
    private int windIrect;
    @DatabaseField
    private int windSpeed;
    @DatabaseField
    private int windSweeper;
    @DatabaseField
    private String codeName;
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getSubIRId() {
        return subIRId;
    }
    public void setSubIRId(long subIRId) {
        this.subIRId = subIRId;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getTem() {
        return tem;
    }
    public void setTem(int tem) {
        this.tem = tem;
    }
    public int getWindIrect() {
        return windIrect;
    }
    public void setWindIrect(int windIrect) {
        this.windIrect = windIrect;
    }
    public int getWindSpeed() {
        return windSpeed;
    }
    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }
    public int getWindSweeper() {
        return windSweeper;
    }
    public void setWindSweeper(int windSweeper) {
        this.windSweeper = windSweeper;
    }
    public String getCodeName() {
        return codeName;
    }
    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }
    
    
}
