/*
 * Keeps one buttonIndex for each subIrId in last_key_table through ORMLite.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.LastKeyDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="last_key_table", daoClass=LastKeyDao.class)
public class LastKey {
    /**
     * The caller supplies this primary key; it is not generated, so the table can hold at most one
     * row for any given subIrId.
     */
    @DatabaseField(id = true)
    private long subIrId;
    @DatabaseField
    private int buttonIndex;

    public int getButtonIndex() {
        return buttonIndex;
    }

    public void setButtonIndex(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    public long getSubIrId() {
        return subIrId;
    }

    public void setSubIrId(long subIrId) {
        this.subIrId = subIrId;
    }
}
