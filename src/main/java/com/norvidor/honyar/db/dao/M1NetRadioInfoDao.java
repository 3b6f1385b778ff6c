/*
 * ORMLite DAO for M1NetRadioInfo radio entries. It supports exact lookups on ChannelEnAreas or
 * ChannelType and a substring search across three name and address columns. It also empties the
 * table and saves a list, each in its own transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.M1NetRadioInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class M1NetRadioInfoDao extends BaseDaoImpl<M1NetRadioInfo, Long> {

	public M1NetRadioInfoDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), M1NetRadioInfo.class);
	}

	public M1NetRadioInfoDao(ConnectionSource connectionSource,
			Class<M1NetRadioInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Query Radio By ChannelName
	 * 
	 * @param channelName
	 * @return List<M1NetRadioInfo>
	 * @throws SQLException
	 */
	public List<M1NetRadioInfo> queryRadioByChannelName(String channelName)
			throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> radioBuilder = queryBuilder();
		// An exact match on ChannelEnAreas, even though the parameter is called channelName.
		radioBuilder.where().eq("ChannelEnAreas", channelName);
		return query(radioBuilder.prepare());
	}

	/**
	 * Query Radio By ClassifyId
	 * 
	 * @param classifyId
	 * @return List<M1NetRadioInfo>
	 * @throws SQLException
	 */
	public List<M1NetRadioInfo> queryRadioByClassifyId(String classifyId)
			throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> radioBuilder = queryBuilder();
		// An exact match on ChannelType using the classifyId string.
		radioBuilder.where().eq("ChannelType", classifyId);
		return query(radioBuilder.prepare());
	}

	/**
	 * Query Radio Like with key
	 * 
	 * @param key
	 * @return List<M1NetRadioInfo>
	 * @throws SQLException
	 */
	public List<M1NetRadioInfo> queryRadioLike(String key) throws SQLException {
		QueryBuilder<M1NetRadioInfo, Long> radioBuilder = queryBuilder();
		Where<M1NetRadioInfo, Long> where = radioBuilder.where();
		where.like("ChannelName", "%" + key + "%");
		where.or();
		where.like("ChannelAddress", "%" + key + "%");
		where.or();
		where.like("ChannelEnName", "%" + key + "%");
		return query(radioBuilder.prepare());
	}

	/**
	 * Clear M1 Radio table
	 * 
	 * @throws SQLException
	 */
	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(this.connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// All rows are read, then deleted one by one inside the transaction, so a
						// failure leaves the table unchanged.
						for (M1NetRadioInfo data : queryForAll()) {
							delete(data);
						}
						return null;
					}
				});
	}

	/**
	 * M1 InsertData
	 * 
	 * @param list
	 * @throws SQLException
	 */
	public void insertData(final List<M1NetRadioInfo> list) throws SQLException {
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					public Void call() throws Exception {
						for (int i = 0; i < list.size(); i++) {
							// Inserts new rows and updates rows with existing ids, and the
							// transaction rolls everything back if one of them fails.
							createOrUpdate(list.get(i));
						}
						return null;
					}
				});
	}
}
