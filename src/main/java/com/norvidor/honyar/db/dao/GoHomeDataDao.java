/*
 * ORMLite DAO for GoHomeData rows keyed by a sceneId column. It deletes all rows of a scene,
 * reports whether a scene has any row, and empties the table in a transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.GoHomeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GoHomeDataDao extends BaseDaoImpl<GoHomeData, Long> {

    public GoHomeDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), GoHomeData.class);
    }

    public GoHomeDataDao(ConnectionSource connectionSource, Class<GoHomeData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteBySceneId(long sceneId) throws SQLException {
        DeleteBuilder<GoHomeData, Long> deleteBuilder = deleteBuilder();
        Where<GoHomeData, Long> where = deleteBuilder.where();
        where.eq("sceneId", sceneId);
        // The count of deleted rows is discarded, and a sceneId with no rows simply deletes
        // nothing.
        delete(deleteBuilder.prepare());
    }

    public boolean sceneExist(long sceneId) throws SQLException {

        QueryBuilder<GoHomeData, Long> builder = queryBuilder();
        Where<GoHomeData, Long> where = builder.where();
        where.eq("sceneId", sceneId);

        List<GoHomeData> list = new ArrayList<GoHomeData>();

        // Loads every matching row only to test for emptiness. One or more rows means the scene
        // exists.
        list.addAll(query(builder.prepare()));
        // Returns true even when the scene has several rows, not just one.
        return !list.isEmpty();
    }

    /**
     * clear table
     * 
     * @throws SQLException
     */
    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // The per-row deletes share one transaction, so the table is emptied completely or
                // left as it was.
                for (GoHomeData data : queryForAll()) {
                    delete(data);
                }
                return null;
            }
        });
    }
}
