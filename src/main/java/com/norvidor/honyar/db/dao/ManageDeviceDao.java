/*
 * Looks up and deletes the stored device records, keyed by their MAC address. Lookups by MAC, by
 * the separate numeric id column, or by type build a one-condition ORMLite query. Deleting a
 * device also removes its icon file and the rows that depend on it, and which rows those are
 * depends on the device type. For the IR-type devices that is their sub-device rows; for the
 * listed switch, socket, meter and scene-panel types it is nothing more; for all other types it is
 * their shortcut rows. The database steps of a delete run inside one transaction on the shared
 * connection source.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The String key is the device MAC, since deleteDevice passes getDeviceMac() to deleteById.
 */
public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

    public ManageDeviceDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), ManageDevice.class);
    }

    /**
     * Used when a caller already holds the connection source, as the sibling DAOs built inside
     * deleteDevice do here.
     */
    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Runs a query on the deviceMac column and keeps only the first row of the result. It returns
     * null when nothing matches, so callers must check for null before using the device.
     */
    public ManageDevice getDeviceByMac(String mac) throws SQLException {
        QueryBuilder<ManageDevice, String> builder = queryBuilder();
        Where<ManageDevice, String> where = builder.where();
        where.eq("deviceMac", mac);
        List<ManageDevice> list = query(builder.prepare());
        // When several rows share the MAC, the first one the database returns wins, and no order
        // is set.
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;

    }

    /**
     * This overloads the inherited queryForId(String), which looks up by MAC. A call with a long
     * argument comes here and filters on the numeric id column, while a call with a String still
     * goes to the primary-key lookup. It returns the first match, or null when there is none.
     */
    public ManageDevice queryForId(long id) throws SQLException {
        QueryBuilder<ManageDevice, String> builder = queryBuilder();
        Where<ManageDevice, String> where = builder.where();
        where.eq("id", id);
        List<ManageDevice> list = query(builder.prepare());
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns every device whose deviceType column equals the given code, or an empty list when
     * there is none.
     */
    public List<ManageDevice> getDeviceList(int deviceType) throws SQLException {
        QueryBuilder<ManageDevice, String> builder = queryBuilder();
        Where<ManageDevice, String> where = builder.where();
        where.eq("deviceType", deviceType);
        return query(builder.prepare());
    }

    /**
     * Removes the device row, its icon file and dependent rows in one transaction. If any database
     * step throws, TransactionManager rolls back the database changes and rethrows, but a file
     * that was already deleted stays deleted.
     */
    public void deleteDevice(final ManageDevice manageDevice) throws SQLException {

        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // The row is deleted first, but the later steps still read id, MAC and type from
                // the in-memory object, so they are unaffected.
                deleteById(manageDevice.getDeviceMac());
                // The icon file name is CommonUnit.removeColon applied to the MAC, plus ".png", in
                // the DEVICE_ICON_PATH folder.
                File file = new File(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png");
                FileUtils.deleteFile(file);

                if (manageDevice.getDeviceType() == DeviceType.RM_HOME || manageDevice.getDeviceType() == DeviceType.RM_PRO
                        || manageDevice.getDeviceType() == DeviceType.RM2 || manageDevice.getDeviceType() == DeviceType.NEW_IR) {

                    // Built on this DAO's connectionSource so its deletes join the enclosing
                    // transaction.
                    SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(connectionSource, SubIRTableData.class);
                    // The sub-device rows are found by both the device's numeric id and its MAC,
                    // and each one is then deleted through deleteRmSubDevice together with its
                    // parent device.
                    List<SubIRTableData> data = subIRTableDataDao.queryRmSubDeviceByDeviceId(manageDevice.getId(), manageDevice.getDeviceMac());

                    for (SubIRTableData subIRTableData : data) {
                        subIRTableDataDao.deleteRmSubDevice(manageDevice, subIRTableData);
                    }
                } else if (manageDevice.getDeviceType() == DeviceType.MS3 || manageDevice.getDeviceType() == DeviceType.MS4 || manageDevice.getDeviceType() == DeviceType.MS3USB_METER ||
                        manageDevice.getDeviceType() == DeviceType.MS4_METER || manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER || manageDevice.getDeviceType() == DeviceType.NEW_MS4
                        || manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
                        || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
                        || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                        || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
                        || manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A
                        || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                        || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                        || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                        || manageDevice.getDeviceType() == DeviceType.SP2_II_10A
                        || manageDevice.getDeviceType() == DeviceType.SP2_II_16A
                        || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                        || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                        || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                        || manageDevice.getDeviceType() == DeviceType.SP2_16A
                        || manageDevice.getDeviceType() == DeviceType.SP2_10A
                        || manageDevice.getDeviceType() == DeviceType.SWITCH1
                        || manageDevice.getDeviceType() == DeviceType.SWITCH2
                        || manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
                        || manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
                        || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
                        || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2
                        || manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3) {
                    // nothing more to delete for these device types
                } else {
                    // Any device type not named in the two branches above falls through to here.
                    // Its shortcut rows are removed by its numeric id, with 0L as the second
                    // argument.
                    ShortcutDataDao shortcutDataDao = new ShortcutDataDao(connectionSource, ShortcutData.class);
                    shortcutDataDao.deleteShortcut(manageDevice.getId(), 0L);
                }

                return null;
            }
        });
    }

    /**
     * clear table
     *
     * @throws SQLException
     */
    public void clearTable() throws SQLException {

        // Each row goes through deleteDevice rather than a bulk delete, so icon files and
        // dependent rows are cleaned up too. The outer transaction wraps every per-device
        // transaction.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (ManageDevice manageDevice : queryForAll()) {
                    deleteDevice(manageDevice);
                }
                return null;
            }

        });

    }
}
