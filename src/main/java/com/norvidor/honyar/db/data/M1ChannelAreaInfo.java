/*
 * Holds one row of the M1ChannelAreaInfo table through ORMLite: three string columns
 * (ChannelAreas, ChannelEnAreas and ChannelNative) plus a generated id. The class is also
 * Serializable.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.M1ChannelAreaInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="M1ChannelAreaInfo",daoClass=M1ChannelAreaInfoDao.class)
public class M1ChannelAreaInfo implements Serializable {

    private static final long serialVersionUID = -3414669448668365170L;
    /**
     * The database generates this key on insert. It has no getter or setter in this class, so
     * callers cannot read it or set it through this type.
     */
    @DatabaseField(generatedId = true)
    private long id;
    
    @DatabaseField
    private String ChannelAreas;
    @DatabaseField
    private String ChannelEnAreas;

    @DatabaseField
    private String ChannelNative;
    
    public String getChannelAreas() {
        return ChannelAreas;
    }

    public void setChannelAreas(String channelAreas) {
        ChannelAreas = channelAreas;
    }

    public String getChannelEnAreas() {
        return ChannelEnAreas;
    }

    public void setChannelEnAreas(String channelEnAreas) {
        ChannelEnAreas = channelEnAreas;
    }

    public String getChannelNative() {
        return ChannelNative;
    }

    public void setChannelNative(String channelNative) {
        ChannelNative = channelNative;
    }
    
}
