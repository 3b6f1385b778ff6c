/*
 * ORMLite SQLite helper for the "rmt.db" database, whose entity classes map to tables. onCreate
 * creates every entity table that is absent. onUpgrade applies column migrations for old versions
 * below 8 and 9, then reruns table creation so tables added in later versions appear.
 * deleteDatabase drops every entity table. Each migration runs raw ALTER statements in a
 * transaction. When one fails, it drops the affected table so the following creation rebuilds it
 * empty, and it falls back to DataCleanManager.cleanDatabases if even the drop fails. Column
 * checks are a text match against the table's CREATE statement stored in sqlite_master.
 */
package com.norvidor.honyar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.DataCleanManager;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.DeviceRadiusData;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.LastKey;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.M1ChannelAreaInfo;
import com.norvidor.honyar.db.data.M1NetRadioClassify;
import com.norvidor.honyar.db.data.M1NetRadioInfo;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.PeriodicTaskInfo;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneLightAData;
import com.norvidor.honyar.db.data.SceneLightBData;
import com.norvidor.honyar.db.data.SceneLightYuzhuData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.db.data.SearchHistoryInfo;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Context mContext;
	
	public DatabaseHelper(Context context) {
		// Schema version 11; raising it makes Android call onUpgrade for databases stored under an
		// older number.
		super(context, "rmt.db", null, 11);
		mContext = context;
	}

	/**
	 * createTableIfNotExists leaves existing tables untouched, which lets onUpgrade call this
	 * again. A SQLException stops at the failing table, so the tables listed after it are not
	 * created, and the error is only printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "****************************************");
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "database version ==" + database.getVersion());
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "****************************************");
		
		
		try {
			Log.e(DatabaseHelper.class.getSimpleName(), "初始化数据库");
			
			TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
			TableUtils.createTableIfNotExists(connectionSource, ButtonData.class);
			TableUtils.createTableIfNotExists(connectionSource, CloudCodeData.class);
			TableUtils.createTableIfNotExists(connectionSource, CodeData.class);
			TableUtils.createTableIfNotExists(connectionSource, FolderData.class);
			TableUtils.createTableIfNotExists(connectionSource, GoHomeData.class);
			TableUtils.createTableIfNotExists(connectionSource, OutHomeData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneContentData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneData.class);
			TableUtils.createTableIfNotExists(connectionSource, ShortcutData.class);
			TableUtils.createTableIfNotExists(connectionSource, SubIRTableData.class);
			TableUtils.createTableIfNotExists(connectionSource, LastKey.class);
			TableUtils.createTableIfNotExists(connectionSource, DeviceRadiusData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneTimerData.class);
			TableUtils.createTableIfNotExists(connectionSource, PeriodicTaskInfo.class);
			
			//灯联动数据表
			TableUtils.createTableIfNotExists(connectionSource, LightSceneData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneLightAData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneLightBData.class);
			TableUtils.createTableIfNotExists(connectionSource, SceneLightYuzhuData.class);

			//M1网络收音机
			TableUtils.createTableIfNotExists(connectionSource, M1NetRadioInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, M1NetRadioClassify.class);
			TableUtils.createTableIfNotExists(connectionSource, M1ChannelAreaInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, SearchHistoryInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First deletes a separate database file named "deviceTable", then drops each entity table
	 * with errors ignored. Tables are not recreated here. If a drop still throws, the remaining
	 * drops are skipped and DataCleanManager.cleanDatabases clears the databases instead.
	 */
	public void deleteDatabase(Context context) {
		context.deleteDatabase("deviceTable");
		try {
			TableUtils.dropTable(connectionSource, ShortcutData.class, true);
			TableUtils.dropTable(connectionSource, ManageDevice.class, true);
			TableUtils.dropTable(connectionSource, ButtonData.class, true);
			TableUtils.dropTable(connectionSource, CloudCodeData.class, true);
			TableUtils.dropTable(connectionSource, CodeData.class, true);
			TableUtils.dropTable(connectionSource, DeviceRadiusData.class, true);
			TableUtils.dropTable(connectionSource, FolderData.class, true);
			TableUtils.dropTable(connectionSource, GoHomeData.class, true);
			TableUtils.dropTable(connectionSource, LastKey.class, true);
			TableUtils.dropTable(connectionSource, LightSceneData.class, true);
			TableUtils.dropTable(connectionSource, OutHomeData.class, true);
			TableUtils.dropTable(connectionSource, PeriodicTaskInfo.class, true);
			TableUtils.dropTable(connectionSource, SceneContentData.class, true);
			TableUtils.dropTable(connectionSource, SceneData.class, true);
			TableUtils.dropTable(connectionSource, SceneLightAData.class, true);
			TableUtils.dropTable(connectionSource, SceneLightBData.class, true);
			TableUtils.dropTable(connectionSource, SceneLightYuzhuData.class, true);
			TableUtils.dropTable(connectionSource, SceneTimerData.class, true);
			TableUtils.dropTable(connectionSource, SubIRTableData.class, true);
			TableUtils.dropTable(connectionSource, M1NetRadioInfo.class, true);
			TableUtils.dropTable(connectionSource, M1NetRadioClassify.class, true);
			TableUtils.dropTable(connectionSource, M1ChannelAreaInfo.class, true);
			TableUtils.dropTable(connectionSource, SearchHistoryInfo.class, true);
		} catch (SQLException e) {
			DataCleanManager.cleanDatabases(mContext);
			e.printStackTrace();
		}
	}
	
	/**
	 * The two version checks are independent: from 5 or 7 both migrations run, from 8 only the v9
	 * one, from 9 or 10 neither. Version 0 skips migrations entirely. The single-argument
	 * onCreate, which ORMLite routes to the override above, then adds any missing tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "****************************************");
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "Upgrading database from version " + oldVersion + " to " + newVersion);
		if (RmtApplaction.DEBUG) Log.e("EchoJ", "****************************************");
		
		// 有版本号可升级
		if (oldVersion > 0) {
			// 由低版本升级到v8版本
			if (oldVersion < 8) {
				upgradeDatabaseToVersion_v8(database);
			}
			
			// 由低版本升级到v9版本
			if (oldVersion < 9) {
				upgradeDatabaseToVersion_v9(database);
			}
		}
		
		onCreate(database);
	}
	
	/**
	 * 由低版本升级到v8版本
	 * @param sqliteDatabase
	 */
	private void upgradeDatabaseToVersion_v8(SQLiteDatabase sqliteDatabase) {
		// The transaction makes the ALTERs all-or-nothing: setTransactionSuccessful is reached
		// only if every step succeeds, otherwise endTransaction rolls them back.
		sqliteDatabase.beginTransaction();
		try {
			
			if (!checkColumnExist(sqliteDatabase, "shortcutTable", "deviceType")) {
				// SQLite needs a non-null default to add a NOT NULL column, so existing rows all
				// receive 10019.
				sqliteDatabase.execSQL("ALTER TABLE shortcutTable ADD COLUMN deviceType LONG NOT NULL DEFAULT 10019");
			}
			
			if (!checkColumnExist(sqliteDatabase, "shortcutTable", "name")) {
				sqliteDatabase.execSQL("ALTER TABLE shortcutTable ADD COLUMN name CHAR(50)");
			}
			
			if (!checkColumnExist(sqliteDatabase, "shortcutTable", "imgPath")) {
				sqliteDatabase.execSQL("ALTER TABLE shortcutTable ADD COLUMN imgPath CHAR(200)");
			}
			
			sqliteDatabase.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			if (RmtApplaction.DEBUG) Log.e(DatabaseHelper.class.getName(), e.getMessage(), e);
			try {
				TableUtils.dropTable(connectionSource, ShortcutData.class, true);
			} catch (SQLException e1) {
				DataCleanManager.cleanDatabases(mContext);
				e1.printStackTrace();
			}
		} finally {
			sqliteDatabase.endTransaction();
		}
	}
	
	/**
	 * 由低版本升级到v9版本
	 * @param sqliteDatabase
	 */
	private void upgradeDatabaseToVersion_v9(SQLiteDatabase sqliteDatabase) {
		// Same pattern as the v8 step for sceneContentTable: existing rows get light 50, tem 10,
		// color 100 and saturation 0.
		sqliteDatabase.beginTransaction();
		try {
			if (!checkColumnExist(sqliteDatabase, "sceneContentTable", "honyar_sl_param_light")) {
				sqliteDatabase.execSQL("ALTER TABLE sceneContentTable ADD COLUMN honyar_sl_param_light INT NOT NULL DEFAULT 50");
			}
			
			if (!checkColumnExist(sqliteDatabase, "sceneContentTable", "honyar_sl_param_tem")) {
				sqliteDatabase.execSQL("ALTER TABLE sceneContentTable ADD COLUMN honyar_sl_param_tem INT NOT NULL DEFAULT 10");
			}
			
			if (!checkColumnExist(sqliteDatabase, "sceneContentTable", "honyar_sl_param_color")) {
				sqliteDatabase.execSQL("ALTER TABLE sceneContentTable ADD COLUMN honyar_sl_param_color INT NOT NULL DEFAULT 100");
			}
			
			if (!checkColumnExist(sqliteDatabase, "sceneContentTable", "honyar_sl_param_saturation")) {
				sqliteDatabase.execSQL("ALTER TABLE sceneContentTable ADD COLUMN honyar_sl_param_saturation INT NOT NULL DEFAULT 0");
			}
			
			sqliteDatabase.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			if (RmtApplaction.DEBUG) Log.e(DatabaseHelper.class.getName(), e.getMessage(), e);
			try {
				TableUtils.dropTable(connectionSource, SceneContentData.class, true);
			} catch (SQLException e1) {
				DataCleanManager.cleanDatabases(mContext);
				e1.printStackTrace();
			}
		} finally {
			sqliteDatabase.endTransaction();
		}
	}
	
	/**
	 * 本地数据库表中是否存在列
	 * @param db
	 * @param tableName	必填
	 * @param columnName 必填
	 * @return 如果存在则返回true 如果不存在则返回false
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
				new String[] { tableName, "%" + columnName + "%" });
			
			// Any row means the column is treated as present. A query error is swallowed and
			// reported as false, so the caller would then attempt the ALTER.
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
	
}
