/*
 * Reads and deletes SubIRTableData rows through ORMLite, looking them up in id order, by deviceId,
 * or by deviceId and MAC. Removing a sub-device also clears its two image files and its button,
 * shortcut and cloud-code rows, with the row deletes run in one database transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CloudCodeData;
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

public class SubIRTableDataDao extends BaseDaoImpl<SubIRTableData, Long> {

    public SubIRTableDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), SubIRTableData.class);
    }

    public SubIRTableDataDao(ConnectionSource connectionSource, Class<SubIRTableData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns every row in ascending id order.
     */
    public List<SubIRTableData> queryAllorderById() throws SQLException {
        QueryBuilder<SubIRTableData, Long> queryBuilder = queryBuilder();

        queryBuilder.orderBy("id", true);
        return query(queryBuilder.prepare());
    }

    /**
     * Returns rows for one deviceId that also carry this MAC; the single-argument overload drops
     * the MAC condition.
     */
    public List<SubIRTableData> queryRmSubDeviceByDeviceId(long deviceId, String dMac) throws SQLException {
        QueryBuilder<SubIRTableData, Long> queryBuilder = queryBuilder();
        Where<SubIRTableData, Long> where = queryBuilder.where();
        where.eq("deviceId", deviceId);
        where.and().eq("deviceMac", dMac);
        return query(queryBuilder.prepare());
    }

    public List<SubIRTableData> queryRmSubDeviceByDeviceId(long deviceId) throws SQLException {
        QueryBuilder<SubIRTableData, Long> queryBuilder = queryBuilder();
        Where<SubIRTableData, Long> where = queryBuilder.where();
        where.eq("deviceId", deviceId);
        return query(queryBuilder.prepare());
    }

    /**
     * manageDevice is the parent device: its MAC names the image folder and selects button rows,
     * and its id is the deviceId matched on shortcuts.
     */
    public void deleteRmSubDevice(final ManageDevice manageDevice, final SubIRTableData subIRTableData) throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The file deletes that follow are not part of the database transaction, so a
                // later failure rolls back the row deletes but not the removed files.
                deleteById(subIRTableData.getId());
                // Two files go: one named after the sub id with a .png suffix, and the one named
                // by getIcon, both in a folder under IR_DATA_PATH named from the device MAC after
                // CommonUnit.removeColon.
                FileUtils.deleteFile(new File(Settings.IR_DATA_PATH + File.separator +
                        CommonUnit.removeColon(manageDevice.getDeviceMac()) + File.separator + subIRTableData.getId() + ".png"));
                FileUtils.deleteFile(new File(Settings.IR_DATA_PATH + File.separator +
                        CommonUnit.removeColon(manageDevice.getDeviceMac()) + File.separator + subIRTableData.getIcon()));
                // These DAOs are built on the same connection source, so their deletes run inside
                // this transaction.
                ButtonDataDao buttonDataDao = new ButtonDataDao(connectionSource, ButtonData.class);
                buttonDataDao.deleteButtonBysubId(manageDevice.getDeviceMac(), subIRTableData.getId());
                ShortcutDataDao shortcutDataDao = new ShortcutDataDao(connectionSource, ShortcutData.class);
                // Matches shortcuts whose deviceId is the parent's id and whose action is the sub
                // id.
                shortcutDataDao.deleteShortcut(manageDevice.getId(), subIRTableData.getId());

                CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(connectionSource, CloudCodeData.class);
                cloudCodeDataDao.deleteCloudCodeBySubIrId(subIRTableData.getId());

                return null;
            }
        });
    }
}
