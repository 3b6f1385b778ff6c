/*
 * Manages the scene records, which are grouped into folders by folderId. Deleting a scene follows
 * a fixed path: log the id, delete the background image file, delete the scene row, then delete
 * the rows in four related tables that hold the same sceneId. Deleting a folder's scenes runs that
 * path for each scene in the folder. Only clearTable wraps the work in a transaction; the other
 * delete methods run each statement on its own.
 */
package com.norvidor.honyar.db.dao;

import android.util.Log;

import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SceneDataDao extends BaseDaoImpl<SceneData, Long> {

    public SceneDataDao(DatabaseHelper database) throws SQLException {
        super(database.getConnectionSource(), SceneData.class);
    }

    public SceneDataDao(ConnectionSource connectionSource, Class<SceneData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the scenes whose folderId matches, or an empty list.
     */
    public List<SceneData> querySceneByFolderId(long folderId) throws SQLException {

        QueryBuilder<SceneData, Long> builder = queryBuilder();
        Where<SceneData, Long> where = builder.where();
        where.eq("folderId", folderId);
        return query(builder.prepare());
    }

    /**
     * Deletes the scenes one after another, each through deleteSceneBySceneId. If one delete
     * throws, the scenes already handled stay deleted.
     */
    public void deleteSceneByFolderId(FolderData folderData) throws SQLException {
        for (SceneData sceneData : querySceneByFolderId(folderData.getId())) {
            deleteSceneBySceneId(sceneData);
        }
    }

    public void deleteSceneBySceneId(SceneData sceneData) throws SQLException {
        // Logs the id under the tag "sceneData_ID" at error level.
        Log.e("sceneData_ID",""+sceneData.getId());
        // The image path is SCENE_ICON_PATH, a separator, then the background value taken as a
        // file name.
        FileUtils.deleteFile(new File(Settings.SCENE_ICON_PATH + File.separator + sceneData.getBackground()));
        // The id is read again from the object for each later step, so deleting the row first does
        // not affect them.
        deleteById(sceneData.getId());
        
        // Each related DAO is built on this DAO's connectionSource, so inside clearTable its
        // deletes join the same transaction.
        SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(connectionSource, SceneContentData.class);
        sceneContentDataDao.deleteSceneContentBySceneId(sceneData.getId());
        
        SceneTimerDao sceneTimerDao = new SceneTimerDao(connectionSource, SceneTimerData.class);
        sceneTimerDao.deleteTimerBySceneId(sceneData.getId());

        OutHomeDataDao outHomeDataDao = new OutHomeDataDao(connectionSource, OutHomeData.class);
        outHomeDataDao.deleteBySceneId(sceneData.getId());

        GoHomeDataDao goHomeDataDao = new GoHomeDataDao(connectionSource, GoHomeData.class);
        goHomeDataDao.deleteBySceneId(sceneData.getId());
        
    }

    /**
     * clear table
     * @throws SQLException
     */
    public void clearTable() throws SQLException {
        
        // Each scene goes through the full delete path so its files and related rows go too. If
        // any delete throws, the database changes roll back, but image files already deleted are
        // not restored.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                for(SceneData sceneData : queryForAll()) {
                    deleteSceneBySceneId(sceneData);
                }
                return null;
            }
            
        });
        
    }

}
