/*
 * ORMLite DAO for M1ChannelAreaInfo rows. It supports filtering by the ChannelNative column,
 * emptying the table, and saving a list in a transaction. clearTable and insertData can be used
 * together to replace the stored areas.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.M1ChannelAreaInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class M1ChannelAreaInfoDao extends BaseDaoImpl<M1ChannelAreaInfo, Long> {

	public M1ChannelAreaInfoDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), M1ChannelAreaInfo.class);
	}

	public M1ChannelAreaInfoDao(ConnectionSource connectionSource,
			Class<M1ChannelAreaInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Query Channel Area
	 * @param type
	 * @return List<M1ChannelAreaInfo>
	 * @throws SQLException
	 */
	public List<M1ChannelAreaInfo> queryAreaList(String type)
			throws SQLException {
		QueryBuilder<M1ChannelAreaInfo, Long> areaBuilder = queryBuilder();
		// Exact match on ChannelNative, so the type string must equal the stored value exactly.
		areaBuilder.where().eq("ChannelNative", type);
		return query(areaBuilder.prepare());
	}

	/**
	 * clear table
	 * @throws SQLException
	 */
	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(this.connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// Every row is deleted one at a time inside the transaction, so a failure
						// restores the table.
						for (M1ChannelAreaInfo data : queryForAll()) {
							delete(data);
						}
						return null;
					}
				});
	}

	/**
	 * M1 InsertData
	 * @param list
	 * @throws SQLException
	 */
	public void insertData(final List<M1ChannelAreaInfo> list)
			throws SQLException {
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					public Void call() throws Exception {
						for (int i = 0; i < list.size(); i++) {
							// createOrUpdate updates rows whose id already exists, so reloading
							// the same list does not add duplicates.
							createOrUpdate(list.get(i));
						}
						return null;
					}
				});
	}

}
