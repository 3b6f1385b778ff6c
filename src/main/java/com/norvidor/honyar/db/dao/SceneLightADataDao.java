/*
 * Reads and deletes the stored light scene rows of type A. Results are sorted by their "order"
 * column.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.SceneLightAData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneLightADataDao extends BaseDaoImpl<SceneLightAData, Long> {


    public SceneLightADataDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), SceneLightAData.class);
    }

    public SceneLightADataDao(ConnectionSource connectionSource, Class<SceneLightAData> dataclass) throws SQLException {
        super(connectionSource, dataclass);
    }

    /**
     * Filters on the "id" column and sorts ascending by "order", so at most the rows sharing that
     * id come back, or an empty list.
     */
    public List<SceneLightAData> querySceneById(long id) throws SQLException {
        QueryBuilder<SceneLightAData, Long> builder = queryBuilder();
        Where<SceneLightAData, Long> where = builder.where();
        where.eq("id", id);
        builder.orderBy("order", true);
        return query(builder.prepare());
    }

    /**
     * Returns all rows with the smallest "order" value first, which gives the display order.
     */
    public List<SceneLightAData> queryScene() throws SQLException {
        QueryBuilder<SceneLightAData, Long> builder = queryBuilder();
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
