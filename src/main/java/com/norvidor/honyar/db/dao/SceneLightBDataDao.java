/*
 * Reads and deletes the stored light scene rows of type B. Results are sorted by their "order"
 * column.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.SceneLightBData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneLightBDataDao extends BaseDaoImpl<SceneLightBData, Long> {


    public SceneLightBDataDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), SceneLightBData.class);
    }

    public SceneLightBDataDao(ConnectionSource connectionSource, Class<SceneLightBData> dataclass) throws SQLException {
        super(connectionSource, dataclass);
    }

    /**
     * Filters on the "id" column and sorts ascending by "order", so at most the rows sharing that
     * id come back, or an empty list.
     */
    public List<SceneLightBData> querySceneById(long id) throws SQLException {
        QueryBuilder<SceneLightBData, Long> builder = queryBuilder();
        Where<SceneLightBData, Long> where = builder.where();
        where.eq("id", id);
        builder.orderBy("order", true);
        return query(builder.prepare());
    }

    /**
     * Returns all rows with the smallest "order" value first, which gives the display order.
     */
    public List<SceneLightBData> queryScene() throws SQLException {
        QueryBuilder<SceneLightBData, Long> builder = queryBuilder();
        builder.orderBy("order", true);
        return query(builder.prepare());
    }


    /**
     * Deletes by primary key, and does nothing if that key is not present.
     */
    public void deleteLightScene(long id) throws SQLException {

        deleteById(id);
    }


}
