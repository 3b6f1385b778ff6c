/*
 * ORMLite DAO for LightSceneData with reads sorted by the "order" column and deletes by primary
 * key.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.LightSceneData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LightSceneDataDao extends BaseDaoImpl<LightSceneData, Long>{
	
	public LightSceneDataDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), LightSceneData.class);
	}

	public LightSceneDataDao(ConnectionSource connectionSource, Class<LightSceneData> dataclass)
			throws SQLException {
		super(connectionSource, dataclass);
	}
	
	public List<LightSceneData> querySceneById(long id) throws SQLException {
		QueryBuilder<LightSceneData, Long> builder = queryBuilder();
		Where<LightSceneData, Long> where = builder.where();
		where.eq("id", id);
		builder.orderBy("order", true);
		
		return query(builder.prepare());
	}
	
	public List<LightSceneData> queryScene() throws SQLException {
		QueryBuilder<LightSceneData, Long> builder = queryBuilder();
		// No filter is set, so every light scene comes back in ascending "order".
		builder.orderBy("order", true);
		return query(builder.prepare());
	}
	
	public void deleteLightScene(long id) throws SQLException {
		// Deletes by primary key, and an id with no row deletes nothing.
		deleteById(id);
	}

}
