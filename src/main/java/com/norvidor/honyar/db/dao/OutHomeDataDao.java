/*
 * Stores the rows that link scenes to the out-home case, looked up and removed by their sceneId
 * column. Deleting by scene is a single DELETE with a WHERE clause, while clearing the table
 * deletes row by row inside one transaction.
 */
package com.norvidor.honyar.db.dao;

import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.OutHomeData;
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

public class OutHomeDataDao extends BaseDaoImpl<OutHomeData, Long> {

	public OutHomeDataDao(DatabaseHelper database) throws SQLException {
		super(database.getConnectionSource(), OutHomeData.class);
	}

	public OutHomeDataDao(ConnectionSource connectionSource, Class<OutHomeData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Deletes every row whose sceneId matches, in one statement. If no row matches, nothing is
	 * deleted and no error is raised.
	 */
	public void deleteBySceneId(long sceneId) throws SQLException {
		DeleteBuilder<OutHomeData, Long> builder = deleteBuilder();
		Where<OutHomeData, Long> where = builder.where();
		where.eq("sceneId", sceneId);
		delete(builder.prepare());
	}
	
    public boolean sceneExist(long id) throws SQLException{
        QueryBuilder<OutHomeData, Long> builder = queryBuilder();
        Where<OutHomeData, Long> where = builder.where();
        where.eq("sceneId", id);
        // The results are copied into a fresh list, so the null check below is always false and
        // only the size decides the answer.
        List<OutHomeData> list = new ArrayList<OutHomeData>();
        list.addAll(query(builder.prepare()));
        // Returns true if at least one row refers to the scene, whether there is one such row or
        // more.
        if(list!=null&&list.size()>0){
            return true;
        }
        return false;
    }
    
    /**
     * clear table
     * @throws SQLException
     */
    public void clearTable() throws SQLException {
        
        // Deletes the rows one at a time inside one transaction, so a failure on any row rolls
        // back the rows already deleted.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            
            @Override
            public Void call() throws Exception {
                for(OutHomeData outHomeData : queryForAll()) {
                    delete(outHomeData);
                }
                return null;
            }
            
        });
        
    }
}
