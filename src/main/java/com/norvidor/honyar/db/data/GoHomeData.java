/*
 * ORMLite row of "goHomeTable" holding one scene id to run on arriving home, kept through
 * GoHomeDataDao.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scene run when the phone comes home (LocationService).
 */
@DatabaseTable(tableName = "goHomeTable", daoClass = GoHomeDataDao.class)
public class GoHomeData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this id when the row is created. Nothing in this class stops the same
     * scene from being listed twice.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Refers to a scene by its id; no foreign key is declared here.
     */
    @DatabaseField
    private long sceneId;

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
}
