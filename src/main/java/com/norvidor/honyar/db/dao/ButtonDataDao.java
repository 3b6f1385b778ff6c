/*
 * ORMLite DAO for ButtonData rows, which it looks up mainly by the subIRId column and the index or
 * order columns. The two delete methods also remove each button's CodeData rows, through a
 * CodeDataDao built on the same connection source. They then delete the button's background file
 * from a per-device folder under Settings.IR_DATA_PATH. Lookups for a single button return the
 * first match or null, and list queries return whatever the ORM finds. insertData writes a whole
 * list in one transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ButtonDataDao extends BaseDaoImpl<ButtonData, Long> {

	public ButtonDataDao(DatabaseHelper helper) throws SQLException {
		super(helper.getConnectionSource(), ButtonData.class);
	}

	public ButtonDataDao(ConnectionSource connectionSource,
			Class<ButtonData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Delete buttons, their codes and background files by sub ir id
	 * 
	 * @param deviceMac
	 * @param subId
	 * @throws SQLException
	 */
	public void deleteButtonBysubId(String deviceMac, long subId)
			throws SQLException {
		// Copies the query result into a fresh list so the loop below works on a snapshot while
		// rows are being deleted.
		List<ButtonData> buttons = new ArrayList<ButtonData>();
		buttons.addAll(queryButtonBySubId(subId));
		CodeDataDao codeDataDao = new CodeDataDao(connectionSource,
				CodeData.class);
		// No transaction wraps these steps, so an exception part way through leaves the earlier
		// buttons, codes and files already removed.
		for (int i = 0; i < buttons.size(); i++) {
			// The button row goes first and its codes second, and both use the same id.
			this.deleteById(buttons.get(i).getId());
			codeDataDao.deleteCodeByButtonId(buttons.get(i).getId());
			// A null or empty background means the button has no file, so only the database rows
			// are removed.
			if (buttons.get(i).getBackground() != null
					&& buttons.get(i).getBackground().length() > 0) {
				// Builds the path as IR_DATA_PATH, then the device MAC passed through
				// CommonUnit.removeColon, then the background name, each joined with the platform
				// separator.
				FileUtils.deleteFile(new File(Settings.IR_DATA_PATH
						+ File.separator + CommonUnit.removeColon(deviceMac)
						+ File.separator + buttons.get(i).getBackground()));

			}
		}
	}

	/**
	 * Single-button version of deleteButtonBysubId. It uses the id and background of the object
	 * passed in and does not reload the row first.
	 */
	public void deleteButtonById(String deviceMac, ButtonData buttonData)
			throws SQLException {
		deleteById(buttonData.getId());
		CodeDataDao codeDataDao = new CodeDataDao(connectionSource,
				CodeData.class);
		codeDataDao.deleteCodeByButtonId(buttonData.getId());
		if (buttonData.getBackground() != null
				&& buttonData.getBackground().length() > 0) {
			FileUtils.deleteFile(new File(Settings.IR_DATA_PATH
					+ File.separator + CommonUnit.removeColon(deviceMac)
					+ File.separator + buttonData.getBackground()));
		}
	}

	public List<ButtonData> queryButtonBySubId(long subId) throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId);
		// Returns every button of the sub device, in no defined order.
		return query(buttonDataQuery.prepare());
	}

	public List<ButtonData> queryCoustomButtonBySubId(long subId)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId);
		// Sorts ascending by the "order" column, unlike queryButtonBySubId, which leaves the order
		// unspecified.
		buttonDataQuery.orderBy("order", true);
		return query(buttonDataQuery.prepare());
	}

	/**
	 * check in a sub device if a button already exist
	 * 
	 * @param subId
	 * @param index
	 * @return
	 * @throws SQLException
	 */
	public ButtonData checkButtonExist(long subId, int index)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId).and().eq("index", index);

		// More than one row can match the same subIRId and index, and only the first one returned
		// is used.
		List<ButtonData> lists = query(buttonDataQuery.prepare());
		if (null != lists && !lists.isEmpty()) {
			return lists.get(0);
		}
		return null;
	}

	/**
	 * Same filter as checkButtonExist but takes a long index. It also returns the first match, or
	 * null when there is none.
	 */
	public ButtonData queryButtonBySubId(long subId, long index)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId).and().eq("index", index);
		PreparedQuery<ButtonData> query = buttonDataQuery.prepare();
		List<ButtonData> buttons = new ArrayList<ButtonData>();
		buttons.addAll(query(query));
		if (buttons.isEmpty()) {
			return null;
		}
		return buttons.get(0);
	}

	public List<ButtonData> queryTvCustomButton(long subId, int index)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId).and().gt("index", index);
		return query(buttonDataQuery.prepare());
	}

	public List<ButtonData> queryCoustomButtonBySubIdOrderByIndex(long subId)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subId);
		// Ascending by "index", where queryCoustomButtonBySubId sorts by "order".
		buttonDataQuery.orderBy("index", true);
		return query(buttonDataQuery.prepare());
	}

	public List<ButtonData> queryButtonByAcCustom(long subIRId, int startIndex)
			throws SQLException {
		QueryBuilder<ButtonData, Long> buttonDataQuery = queryBuilder();
		Where<ButtonData, Long> where = buttonDataQuery.where();
		where.eq("subIRId", subIRId).and().ge("index", startIndex);
		return query(buttonDataQuery.prepare());
	}

	public void insertData(final List<ButtonData> list) throws SQLException {
		// callInTransaction rolls back every write if any createOrUpdate throws, so the list is
		// stored whole or not at all.
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					public Void call() throws Exception {
						for (int i = 0; i < list.size(); i++) {
							// createOrUpdate inserts a row when its id is not found and updates it
							// otherwise, so running this twice with the same list does not create
							// duplicates.
							createOrUpdate(list.get(i));
						}
						return null;
					}
				});
	}

}
