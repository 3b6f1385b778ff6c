/*
 * ORMLite row of "codeTable" holding one learned code of a button as raw bytes. It has a delay, an
 * order and a name, and its buttonId refers to ButtonData.id. CodeDataDao is the DAO class
 * registered for this table.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.CodeDataDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One learned IR/RF code of a button; a button sends its codes in "order", waiting "delay" ms between them.
 */
@DatabaseTable(tableName = "codeTable", daoClass = CodeDataDao.class)
public class CodeData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this id when the row is created, unlike ButtonData, whose ids the
     * callers choose.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Id of the owning ButtonData. Several rows share it when one button sends more than one code.
     */
    @DatabaseField
    private long buttonId;

    @DatabaseField
    private int order;

    @DatabaseField
    private int delay;

    /**
     * BYTE_ARRAY makes ORMLite store the bytes as they are, as one blob column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] irCode;

    @DatabaseField
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getButtonId() {
        return buttonId;
    }

    public void setButtonId(long buttonId) {
        this.buttonId = buttonId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public byte[] getIrCode() {
        return irCode;
    }

    public void setIrCode(byte[] irCode) {
        this.irCode = irCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
