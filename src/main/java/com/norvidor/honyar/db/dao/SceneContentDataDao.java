/*
 * Stores the content rows of scenes, each tied to a scene by sceneId and to a device by deviceId.
 * It offers lookup by scene and deletion by scene, by device or of every row, and each of these is
 * a single statement built with ORMLite.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.SceneContentData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneContentDataDao extends BaseDaoImpl<SceneContentData, Long> {

    public SceneContentDataDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), SceneContentData.class);
    }

    public SceneContentDataDao(ConnectionSource connectionSource, Class<SceneContentData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Removes every content row of every scene.
     */
    public void clearTable() throws SQLException {
        // A delete builder with no where clause matches every row, so this runs one DELETE of the
        // whole table with no per-row callbacks.
        delete(deleteBuilder().prepare());
    }

    /**
     * Removes every content row of one scene, and does nothing if none match.
     */
    public void deleteSceneContentBySceneId(long sceneId) throws SQLException {
        DeleteBuilder<SceneContentData, Long> builder = deleteBuilder();
        Where<SceneContentData, Long> where = builder.where();
        where.eq("sceneId", sceneId);
        delete(builder.prepare());
    }

    /**
     * Removes the content rows that point at a device, across all scenes.
     */
    public void deleteSceneContentByDeviceId(long deviceId) throws SQLException {
        DeleteBuilder<SceneContentData, Long> builder = deleteBuilder();
        Where<SceneContentData, Long> where = builder.where();
        where.eq("deviceId", deviceId);
        delete(builder.prepare());
    }

    /**
     * Returns the scene's content rows in no set order, or an empty list.
     */
    public List<SceneContentData> querySceneContentBySceneId(long sceneId) throws SQLException {

        QueryBuilder<SceneContentData, Long> builder = queryBuilder();
        Where<SceneContentData, Long> where = builder.where();
        where.eq("sceneId", sceneId);
        return query(builder.prepare());
    }

}
