/*
 * Stores the timer rows of scenes, keyed by a Long id and linked to a scene through sceneId. Scene
 * deletion uses deleteTimerBySceneId to remove a scene's timers.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SceneTimerDao extends BaseDaoImpl<SceneTimerData, Long> {

	public SceneTimerDao(DatabaseHelper database) throws SQLException {
		super(database.getConnectionSource(), SceneTimerData.class);
	}

	public SceneTimerDao(ConnectionSource connectionSource, Class<SceneTimerData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Removes every timer of the scene in one DELETE statement, and does nothing if none exist.
	 */
	public void deleteTimerBySceneId(long sceneId) throws SQLException {
		DeleteBuilder<SceneTimerData, Long> builder = deleteBuilder();
		Where<SceneTimerData, Long> where = builder.where();
		where.eq("sceneId", sceneId);
		delete(builder.prepare());
	}

	/**
	 * Returns the scene's timers in no set order, or an empty list.
	 */
	public List<SceneTimerData> queryTimerListBySceneId(long sceneId) throws SQLException {
		
		QueryBuilder<SceneTimerData, Long> builder = queryBuilder();
		Where<SceneTimerData, Long> where = builder.where();
		where.eq("sceneId", sceneId);
		
		return query(builder.prepare());
	}

}
