/*
 * ORMLite DAO for DeviceRadiusData whose only extra operation empties the table. Every row is read
 * and then deleted within a single transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.DeviceRadiusData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DeviceRadiusDao extends BaseDaoImpl<DeviceRadiusData, Long> {


	public DeviceRadiusDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), DeviceRadiusData.class);
	}

	public DeviceRadiusDao(ConnectionSource connectionSource,
			Class<DeviceRadiusData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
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
						// The deletes go one row at a time, and the transaction makes the whole
						// sweep succeed or fail together.
						for (DeviceRadiusData data : queryForAll()) {
							delete(data);
						}
						return null;
					}
				});
	}

}
