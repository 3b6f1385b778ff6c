/*
 * ORMLite row of "buttonTable" holding one button's name, type, position values, background file
 * and gallery values, linked by subIRId to its remote. The learned codes a button sends live in
 * CodeData rows whose buttonId points at this id. ButtonDataDao is the DAO class registered for
 * this table.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One button of a remote (SubIRTableData). Callers choose the id (last id + 1); background is a file name under IR_DATA_PATH/<mac without colons>/.
 */
@DatabaseTable(tableName = "buttonTable", daoClass = ButtonDataDao.class)
public class ButtonData implements Serializable {

    /**
     * Fixed value so that serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key is not generated, so each new row needs a free id set before it is saved;
     * saving a second row with an id already in use clashes with the first.
     */
    @DatabaseField(id = true)
    private long id;

    /**
     * Id of the owning remote row. Rows holding the same value are the buttons of one remote.
     */
    @DatabaseField
    private long subIRId;

    @DatabaseField
    private int index;

    @DatabaseField
    private int order;

    @DatabaseField
    private String name;

    @DatabaseField
    private int type;

    /**
     * Only the file name is stored; the folder is derived from the device's MAC address as the
     * class comment describes.
     */
    @DatabaseField
    private String background;

    @DatabaseField
    private float x;

    @DatabaseField
    private float y;

    @DatabaseField
    private String galleryDrawableName;

    @DatabaseField
    private int gallerySkinId;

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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getGalleryDrawableName() {
        return galleryDrawableName;
    }

    public void setGalleryDrawableName(String galleryDrawableName) {
        this.galleryDrawableName = galleryDrawableName;
    }

    public int getGallerySkinId() {
        return gallerySkinId;
    }

    public void setGallerySkinId(int gallerySkinId) {
        this.gallerySkinId = gallerySkinId;
    }
}
