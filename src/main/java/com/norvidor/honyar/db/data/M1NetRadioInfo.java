/*
 * Maps one radio channel record to the M1NetRadioInfo table through ORMLite, and the same object
 * can also move through Java serialization. Every column except id has a plain getter and setter
 * with no checks, so whatever numbers or strings a caller sets are stored exactly as given.
 */
package com.norvidor.honyar.db.data;

import com.norvidor.honyar.db.dao.M1NetRadioInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="M1NetRadioInfo",daoClass=M1NetRadioInfoDao.class)
public class M1NetRadioInfo implements Serializable {
    
    private static final long serialVersionUID = -4008599014416250148L;

    /**
     * This database-generated row key is separate from ChannelID and has no accessor here. Two
     * stored rows can therefore be told apart by this key only inside the DAO, not through this
     * class.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * This is an ordinary column with no unique constraint, so nothing in this class stops two
     * rows from carrying the same ChannelID.
     */
    @DatabaseField
    private long ChannelID;

    @DatabaseField
    private long ChannelHeat;

    @DatabaseField
    private String ChannelEnName;

    @DatabaseField
    private String ChannelAddress;

    @DatabaseField
    private String ChannelName;

    @DatabaseField
    private String ChannelEnAreas;
    @DatabaseField
    private String FMChannelName;
    @DatabaseField
    private String ChannelType;
    /**
     * Kept as a String rather than a boolean. Any text the caller sets is stored unchanged, and
     * reading meaning from it is left to the code that uses it.
     */
    @DatabaseField
    private String ChannelAvailable;
    @DatabaseField
    private String ChannelNative;
    public long getChannelID() {
        return ChannelID;
    }

    public void setChannelID(long channelID) {
        ChannelID = channelID;
    }

    public long getChannelHeat() {
        return ChannelHeat;
    }

    public void setChannelHeat(long channelHeat) {
        ChannelHeat = channelHeat;
    }

    public String getChannelEnName() {
        return ChannelEnName;
    }

    public void setChannelEnName(String channelEnName) {
        ChannelEnName = channelEnName;
    }

    public String getChannelAddress() {
        return ChannelAddress;
    }

    public void setChannelAddress(String channelAddress) {
        ChannelAddress = channelAddress;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getChannelEnAreas() {
        return ChannelEnAreas;
    }

    public void setChannelEnAreas(String channelEnAreas) {
        ChannelEnAreas = channelEnAreas;
    }

    public String getFMChannelName() {
        return FMChannelName;
    }

    public void setFMChannelName(String fMChannelName) {
        FMChannelName = fMChannelName;
    }

    public String getChannelType() {
        return ChannelType;
    }

    public void setChannelType(String channelType) {
        ChannelType = channelType;
    }

    public String getChannelAvailable() {
        return ChannelAvailable;
    }

    public void setChannelAvailable(String channelAvailable) {
        ChannelAvailable = channelAvailable;
    }

    public String getChannelNative() {
        return ChannelNative;
    }

    public void setChannelNative(String channelNative) {
        ChannelNative = channelNative;
    }
    
    
}
