/*
 * Maps one row of sceneTable's timers through ORMLite, with SceneTimerDao as its DAO. Each row
 * points at a scene by sceneId and holds the time of day and a seven-entry day mask. A new object
 * starts enabled with no days flagged.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A timer that runs a scene at hour:min on the days flagged 1 in weeks (7 entries).
 */
@DatabaseTable(tableName = "sceneTimerTable", daoClass = SceneTimerDao.class)
public class SceneTimerData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key on create, and ORMLite writes it back into the field. Before
     * the first create it is 0.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * The id of the SceneData row this timer runs. Nothing here checks that the row exists.
     */
    @DatabaseField
    private long sceneId;

    @DatabaseField
    private String name;

    @DatabaseField
    private int hour;

    @DatabaseField
    private int min;

    /**
     * Stored as one blob column. The default of seven zero bytes means that no day is flagged.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] weeks = new byte[7];

    @DatabaseField
    /** 1 runs, 0 not (a new timer runs). */
    private int enable = 1;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this timer's days
     * directly.
     */
    public byte[] getWeeks() {
        return weeks;
    }

    /**
     * Keeps the reference it is given; the array's length is not checked against 7.
     */
    public void setWeeks(byte[] weeks) {
        this.weeks = weeks;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
