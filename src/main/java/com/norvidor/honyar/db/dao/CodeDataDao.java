/*
 * ORMLite DAO for CodeData rows that belong to a button through the buttonId column. It reads a
 * button's codes sorted by the "order" column, deletes them row by row, and saves a list in one
 * transaction. ButtonDataDao calls deleteCodeByButtonId when it removes buttons.
 */
package com.norvidor.honyar.db.dao;

import android.util.Log;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.CodeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CodeDataDao extends BaseDaoImpl<CodeData, Long> {

	public CodeDataDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), CodeData.class);
	}

	public CodeDataDao(ConnectionSource connectionSource,
			Class<CodeData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Delete code by buttonId
	 * 
	 * @param buttonId
	 * @throws SQLException
	 */
	public void deleteCodeByButtonId(long buttonId) throws SQLException {
		List<CodeData> codes = new ArrayList<CodeData>();
		// Takes a snapshot of the ids before deleting, so the loop does not read rows it is
		// removing.
		codes.addAll(queryCodeByButtonId(buttonId));
		for (int i = 0; i < codes.size(); i++) {
			deleteById(codes.get(i).getId());
			// Each delete is logged only when RmtApplaction.INFO is set.
			if (RmtApplaction.INFO)
				Log.i("------------------>delete code", "id:"
						+ codes.get(i).getId());
		}
	}

	/**
	 * Query code by buttonId
	 * 
	 * @param buttonId
	 * @return
	 * @throws SQLException
	 */
	public List<CodeData> queryCodeByButtonId(long buttonId)
			throws SQLException {
		QueryBuilder<CodeData, Long> codeDataBuilder = queryBuilder();
		Where<CodeData, Long> where = codeDataBuilder.where();
		where.eq("buttonId", buttonId);

		// Ascending "order" keeps the codes in their stored sequence, for example orders 1, 2, 3
		// come back in that order.
		codeDataBuilder.orderBy("order", true);

		return query(codeDataBuilder.prepare());
	}

	/**
	 * Insert codeData by each button
	 * 
	 * @param list
	 * @throws SQLException
	 */
	public void insertData(final List<CodeData> list) throws SQLException {
		// If any createOrUpdate fails, the whole list is rolled back.
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					public Void call() throws Exception {
						for (int i = 0; i < list.size(); i++) {
							createOrUpdate(list.get(i));
						}
						return null;
					}
				});
	}

}
