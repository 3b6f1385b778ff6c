/*
 * ORMLite DAO for FolderData whose delete also removes the folder's icon file and the scenes and
 * shortcuts that belong to the folder. All of the database work runs in one transaction on this
 * DAO's connection source.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class FolderDataDao extends BaseDaoImpl<FolderData, Long> {

    public FolderDataDao(DatabaseHelper helper) throws SQLException {
        super(helper.getConnectionSource(), FolderData.class);
    }

    public FolderDataDao(ConnectionSource connectionSource, Class<FolderData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteFolderById(final FolderData folderData) throws SQLException {

        // The scene and shortcut DAOs below are built on the same connection source, so their
        // deletes share this transaction.
        TransactionManager.callInTransaction(this.connectionSource, new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                deleteById(folderData.getId());
                // The icon path is FOLDER_ICON_PATH joined with the background name. A file
                // deleted here stays deleted even if a later step rolls the transaction back.
                FileUtils.deleteFile(new File(Settings.FOLDER_ICON_PATH + File.separator + folderData.getBackground()));
                SceneDataDao sceneDataDao = new SceneDataDao(connectionSource, SceneData.class);
                // The same FolderData object is passed on, so the helper DAOs work from its fields
                // and do not reload the row.
                sceneDataDao.deleteSceneByFolderId(folderData);

                ShortcutDataDao shortcutDataDao = new ShortcutDataDao(connectionSource, ShortcutData.class);
                shortcutDataDao.deleteShortcutByFolderId(folderData);

                return null;
            }
        });
    }
}
