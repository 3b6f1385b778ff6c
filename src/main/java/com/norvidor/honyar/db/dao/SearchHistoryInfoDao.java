/*
 * Stores the search history entries, keyed by a String. It lists them newest first and clears them
 * one row at a time inside a transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.SearchHistoryInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchHistoryInfoDao extends BaseDaoImpl<SearchHistoryInfo, String> {

    public SearchHistoryInfoDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), SearchHistoryInfo.class);
    }

    public SearchHistoryInfoDao(ConnectionSource connectionSource, Class<SearchHistoryInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<SearchHistoryInfo> queryAllByTime() throws SQLException {
        QueryBuilder<SearchHistoryInfo, String> builder = queryBuilder();
        // Passing false sorts descending, so the row with the largest searchTime comes first.
        builder.orderBy("searchTime", false);
        return query(builder.prepare());
    }

    /**
     * clear table
     *
     * @throws SQLException
     */
    public void clearTable() throws SQLException {

        // Deletes the rows one at a time in one transaction, so if any delete throws, the earlier
        // deletes roll back and the exception reaches the caller.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (SearchHistoryInfo searchHistoryInfo : queryForAll()) {
                    delete(searchHistoryInfo);
                }
                return null;
            }

        });

    }
}
