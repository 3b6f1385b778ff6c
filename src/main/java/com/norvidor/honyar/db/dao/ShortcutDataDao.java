/*
 * Reads, creates and deletes ShortcutData rows through ORMLite; each row ties a device id or MAC
 * to an action, and also carries a folder, a type and a name. The creation methods first look for
 * a matching row. They then give the new row an id one above the highest stored id and save it
 * with createOrUpdate. The MAC-based ones also copy device type, MAC and name from the
 * ManageDevice row whose id is that MAC. Deletes run as single DELETE statements on one or two
 * columns, except clearTable, which removes rows one at a time inside a transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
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

public class ShortcutDataDao extends BaseDaoImpl<ShortcutData, Long> {

    /**
     * Set only by the helper constructor; the four-argument createShortcut and forceCreateShortcut
     * use it to open a ManageDeviceDao, so call those only on an instance built with the helper
     * constructor.
     */
    DatabaseHelper mHelper;

    public ShortcutDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), ShortcutData.class);
        mHelper = helper;
    }

    /**
     * Leaves mHelper unset; SubIRTableDataDao builds this DAO this way when it only needs to
     * delete shortcuts.
     */
    public ShortcutDataDao(ConnectionSource connectionSource, Class<ShortcutData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Matches on deviceId and action; returns true only when no such row existed and a new one was
     * saved, and false leaves the table unchanged. The new row gets no MAC, type or name here.
     */
    public boolean createShortcut(long deviceId, long action) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();
        where.eq("deviceId", deviceId);
        where.and();
        where.eq("action", action);
        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        if (shortcutDatas.isEmpty()) {
            List<ShortcutData> allShortcutDatas = new ArrayList<ShortcutData>();
            // Reads every row in ascending id order, only to find the highest id.
            allShortcutDatas.addAll(queryBuilder().orderBy("id", true).query());
            ShortcutData shortcutData = new ShortcutData();
            shortcutData.setDeviceId(deviceId);
            shortcutData.setAction(action);

            if (allShortcutDatas.isEmpty()) {
                // An empty table starts ids at 1.
                shortcutData.setId(1L);
            } else {
                // The next id is the last row's id plus one, with rows read in ascending id
                // order, so the result is the highest id plus one. For example, ids 1, 2, 5
                // give 6.
                shortcutData.setId(allShortcutDatas.get(allShortcutDatas.size() - 1).getId() + 1L);
            }
            // The id is one above every stored id, so this inserts a new row rather than updating
            // an existing one.
            createOrUpdate(shortcutData);

            return true;
        }
        return false;
    }

    /**
     * Only checks and creates nothing: true means no row has this MAC and action, which is the
     * case where the four-argument createShortcut would add one.
     */
    public boolean createShortcutExist(long deviceId, long action, String mac, String name) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();

        where.eq("deviceMac", mac);
        where.and();
        where.eq("action", action);

        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        return shortcutDatas.isEmpty();
    }

    /**
     * Same flow as the two-argument overload, but the duplicate check is on MAC and action, not
     * deviceId; for example, two rows with deviceId 3 and action 1 can both exist if their MACs
     * differ.
     */
    public boolean createShortcut(long deviceId, long action, String mac, String name) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();

        where.eq("deviceMac", mac);
        where.and();
        where.eq("action", action);

        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        if (shortcutDatas.isEmpty()) {
            List<ShortcutData> allShortcutDatas = new ArrayList<ShortcutData>();
            allShortcutDatas.addAll(queryBuilder().orderBy("id", true).query());
            ShortcutData shortcutData = new ShortcutData();
            shortcutData.setDeviceId(deviceId);
            shortcutData.setAction(action);
            shortcutData.setDeviceMac(mac);

            if (allShortcutDatas.isEmpty()) {
                shortcutData.setId(1L);
            } else {
                shortcutData.setId(allShortcutDatas.get(allShortcutDatas.size() - 1).getId() + 1L);
            }

            // ManageDevice rows are looked up by MAC as their id; when none is found the shortcut
            // keeps the given MAC and gets no device type.
            ManageDeviceDao manageDataDao = new ManageDeviceDao(mHelper);
            ManageDevice manageData = manageDataDao.queryForId(mac);
            if (null != manageData) {
                shortcutData.setDeviceType(manageData.getDeviceType());
                shortcutData.setDeviceMac(manageData.getDeviceMac());
            }
            // An explicit name wins; with null, the found device's name is used, and if no device
            // was found the name stays unset.
            if (null == name) {
                if (null != manageData) {
                    shortcutData.setName(manageData.getDeviceName());
                }
            } else {
                shortcutData.setName(name);
            }
            createOrUpdate(shortcutData);
            return true;
        }
        return false;
    }

    /**
     * Inverse of createShortcutExist: true when a row with this MAC and action already exists.
     */
    public boolean shortcutExist(long deviceId, long action, String mac) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();

        where.eq("deviceMac", mac);
        where.and();
        where.eq("action", action);

        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        return !shortcutDatas.isEmpty();
    }

    public List<ShortcutData> queryShortByFolderId(long folderId) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();
        where.eq("folderId", folderId);

        return query(queryBuilder.prepare());
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public ShortcutData queryById(long id) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();
        where.eq("id", id);
        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        return shortcutDatas.isEmpty() ? null : shortcutDatas.get(0);
    }

    /**
     * MAC, deviceId and action must all match; returns the first such row or null.
     */
    public ShortcutData queryByMac(String mac, long deviceId, long action) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();
        where.eq("deviceId", deviceId);
        where.and();
        where.eq("action", action);
        where.and();
        where.eq("deviceMac", mac);
        List<ShortcutData> shortcutDatas = query(queryBuilder.prepare());

        return shortcutDatas.isEmpty() ? null : shortcutDatas.get(0);
    }

    /**
     * Removes every row with this deviceId and action; SubIRTableDataDao calls it with a managed
     * device's id and a sub-IR id as the action.
     */
    public void deleteShortcut(long deviceId, long action) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("deviceId", deviceId);
        where.and();
        where.eq("action", action);

        delete(deleteBuilder.prepare());

    }

    public void deleteShortcutById(long id) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("id", id);

        delete(deleteBuilder.prepare());

    }

    public void deleteShortcutByMac(String mac, long action) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("deviceMac", mac);
        where.and();
        where.eq("action", action);

        delete(deleteBuilder.prepare());
    }

    /**
     * folderData must be non-null; its id selects every shortcut in that folder.
     */
    public void deleteShortcutByFolderId(FolderData folderData) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("folderId", folderData.getId());

        delete(deleteBuilder.prepare());

    }

    /**
     * Overloads are chosen by argument count: deleteShortcut(5) removes every shortcut whose
     * deviceType is 5, while deleteShortcut(5, 2) removes those with deviceId 5 and action 2.
     */
    public void deleteShortcut(long deviceType) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("deviceType", deviceType);

        delete(deleteBuilder.prepare());

    }

    /**
     * Narrows the type-wide delete to rows with one deviceId.
     */
    public void deleteShortcut_allSubDevs(long deviceType,long dId) throws SQLException {

        DeleteBuilder<ShortcutData, Long> deleteBuilder = deleteBuilder();
        Where<ShortcutData, Long> where = deleteBuilder.where();
        where.eq("deviceType", deviceType);
        where.and();
        where.eq("deviceId", dId);

        delete(deleteBuilder.prepare());

    }

    /**
     * Deletes each row by id inside one transaction, so a failing delete rolls back the deletes
     * before it and leaves the table as it was.
     */
    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ShortcutData data : queryForAll()) {
                    deleteShortcutById(data.getId());
                }
                return null;
            }
        });
    }

    /**
     * Like the four-argument createShortcut but without the duplicate check: it always saves a new
     * row with the next id, so repeated calls give several rows with the same MAC and action.
     */
    public void forceCreateShortcut(long deviceId, long action, String mac, String name) throws SQLException {
        QueryBuilder<ShortcutData, Long> queryBuilder = queryBuilder();
        Where<ShortcutData, Long> where = queryBuilder.where();

        where.eq("deviceMac", mac);
        where.and();
        where.eq("action", action);

        List<ShortcutData> allShortcutDatas = new ArrayList<ShortcutData>();
        allShortcutDatas.addAll(queryBuilder().orderBy("id", true).query());
        ShortcutData shortcutData = new ShortcutData();
        shortcutData.setDeviceId(deviceId);
        shortcutData.setAction(action);
        shortcutData.setDeviceMac(mac);

        if (allShortcutDatas.isEmpty()) {
            shortcutData.setId(1L);
        } else {
            shortcutData.setId(allShortcutDatas.get(allShortcutDatas.size() - 1).getId() + 1L);
        }

        ManageDeviceDao manageDataDao = new ManageDeviceDao(mHelper);
        ManageDevice manageData = manageDataDao.queryForId(mac);
        if (null != manageData) {
            shortcutData.setDeviceType(manageData.getDeviceType());
            shortcutData.setDeviceMac(manageData.getDeviceMac());
        }
        if (null == name) {
            if (null != manageData) {
                shortcutData.setName(manageData.getDeviceName());
            }
        } else {
            shortcutData.setName(name);
        }
        createOrUpdate(shortcutData);
    }
}
