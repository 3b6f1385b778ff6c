/*
 * Reads the stored periodic task rows that belong to one device, filtered by MAC and optionally by
 * sub-id. Sub-ids 4 and 5 are treated as one group, so asking for either one returns the rows of
 * both.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.PeriodicTaskInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class PeriodicTaskInfoDao extends BaseDaoImpl<PeriodicTaskInfo, Long> {

	public PeriodicTaskInfoDao(ConnectionSource connectionSource, Class<PeriodicTaskInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public PeriodicTaskInfoDao(DatabaseHelper database) throws SQLException {
		
		super(database.getConnectionSource(), PeriodicTaskInfo.class);

	}

	// 获取禁用的定时
	public List<PeriodicTaskInfo> getDisabledPeriodicTaskListByMacAndSubid(String mac,int subId) throws SQLException {

		// ORMLite groups the conditions in the order they are added, so the 4/5 branch becomes
		// ((subId = 4 OR subId = 5) AND deviceMac = mac). For example, subId 5 also returns the
		// rows stored with subId 4.
		QueryBuilder<PeriodicTaskInfo, Long> queryBuilder = queryBuilder();
		Where<PeriodicTaskInfo, Long> where = queryBuilder.where();

		if(subId==4||subId==5){
			where.eq("subId", 4).or().eq("subId", 5);
			where.and().eq("deviceMac", mac);
		}else{
			where.eq("subId", subId);
			where.and().eq("deviceMac", mac);
		}

		return query(queryBuilder.prepare());
	}

	// 获取禁用的定时
	public List<PeriodicTaskInfo> getDisabledPeriodicTaskListByMac(String mac) throws SQLException {

		// Returns every task row for the MAC, whatever its subId, or an empty list if there is
		// none.
		QueryBuilder<PeriodicTaskInfo, Long> queryBuilder = queryBuilder();
		Where<PeriodicTaskInfo, Long> where = queryBuilder.where();

        where.eq("deviceMac", mac);

		return query(queryBuilder.prepare());
	}
}
