/*
 * Maps one row of sceneTable through ORMLite, with SceneDataDao as its DAO. The fields are plain
 * stored values behind getters and setters, and the class is Serializable so a scene can be passed
 * whole between components.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SceneDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A scene; background is its icon file under SCENE_ICON_PATH. Callers choose the id.
 */
@DatabaseTable(tableName = "sceneTable", daoClass = SceneDataDao.class)
public class SceneData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A caller-assigned primary key: ORMLite does not generate it, so the caller must pick a value
     * not already in the table before creating the row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String background;

    /**
     * Groups the scene with the others that share this value; an unset field holds 0.
     */
    @DatabaseField
    private long folderId;

    /**
     * Sort position of the scene. It is stored as given and never assigned automatically.
     */
    @DatabaseField
    private long order;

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

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
