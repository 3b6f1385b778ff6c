/*
 * ORMLite DAO for LastKey that adds no methods of its own and relies on the inherited create,
 * query, update and delete operations.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.LastKey;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LastKeyDao extends BaseDaoImpl<LastKey, Long> {

    public LastKeyDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), LastKey.class);
    }

    public LastKeyDao(ConnectionSource connectionSource, Class<LastKey> dataClass) throws SQLException {

        super(connectionSource, dataClass);
    }

}
