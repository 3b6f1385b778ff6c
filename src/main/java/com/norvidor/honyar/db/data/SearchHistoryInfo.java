/*
 * Maps one search text to searchHistoryTable through ORMLite, with SearchHistoryInfoDao as its
 * DAO, keyed by the text itself.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.SearchHistoryInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One search text of the radio search, with the time it was last searched.
 */
@DatabaseTable(tableName = "searchHistoryTable", daoClass = SearchHistoryInfoDao.class)
public class SearchHistoryInfo {

    /**
     * The text is the primary key, so saving the same text again targets the same row, and only
     * searchTime changes on an update.
     */
    @DatabaseField(id = true)
    private String searchKey;

    @DatabaseField
    private long searchTime;

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
