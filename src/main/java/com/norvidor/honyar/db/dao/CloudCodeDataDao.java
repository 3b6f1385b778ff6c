/*
 * ORMLite DAO for CloudCodeData rows tied to a sub device through the subIRId column. It supports
 * reading the first row for a sub device, bulk deleting by sub device, and emptying the table
 * inside a transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CloudCodeDataDao extends BaseDaoImpl<CloudCodeData, Long> {
	public CloudCodeDataDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), CloudCodeData.class);
	}

	public CloudCodeDataDao(ConnectionSource connectionSource,
			Class<CloudCodeData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public CloudCodeData queryCloudCodeByTemId(long subIRId)
			throws SQLException {

		QueryBuilder<CloudCodeData, Long> cloudCodeDataBuilder = queryBuilder();
		Where<CloudCodeData, Long> where = cloudCodeDataBuilder.where();

		where.eq("subIRId", subIRId);

		List<CloudCodeData> lists = new ArrayList<CloudCodeData>();

		// The copy guards against a null query result before isEmpty is called.
		lists.addAll(query(cloudCodeDataBuilder.prepare()));

		// With several matches only the first one returned is used, and with none the caller gets
		// null.
		if (lists.isEmpty()) {
			return null;
		}
		return lists.get(0);
	}

	public int deleteCloudCodeBySubIrId(long subIrId) throws SQLException {

		DeleteBuilder<CloudCodeData, Long> builder = deleteBuilder();
		Where<CloudCodeData, Long> where = builder.where();
		where.eq("subIRId", subIrId);
		// Returns the number of rows removed, which is 0 when nothing matched.
		return delete(builder.prepare());
	}

	public void clearTable() throws SQLException {
		TransactionManager.callInTransaction(this.connectionSource,
				new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// Loads all rows and deletes them one by one inside a single transaction,
						// so either the table is emptied or nothing changes.
						for (CloudCodeData data : queryForAll()) {
							delete(data);
						}
						return null;
					}
				});
	}
}
