/*
 * Stores a periodic on/off task for one device in the disabledPeriodicTask table and converts it
 * to and from BLSP2PeriodicTaskInfo. The two-argument constructor copies the times, flags and
 * device identity from a ManageDevice and a BLSP2PeriodicTaskInfo. It turns the weeks int array
 * into one comma-separated string so it fits a single text column. getBlsp2PeriodicTaskInfo goes
 * the other way: it rebuilds the object with enable set to 0, recomputes both done flags from
 * whether each time is a valid clock time, and parses weeks back into an array.
 */
package com.norvidor.honyar.db.data;

import android.text.TextUtils;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.honyar.db.dao.PeriodicTaskInfoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="disabledPeriodicTask", daoClass=PeriodicTaskInfoDao.class)
public class PeriodicTaskInfo implements Serializable {

    private static final long serialVersionUID = -7864830077242430215L;
    
    @DatabaseField(generatedId = true)
    private long id;
    
    @DatabaseField
    private short deviceType;
    
    @DatabaseField
    private String deviceMac;
    
    @DatabaseField
    private int subId;
    
    @DatabaseField
    private int enable;

    @DatabaseField
    private int onHour;
    
    @DatabaseField
    private int onMin;
    
    @DatabaseField
    private int onTimeDone;
    
    @DatabaseField
    private int offHour;
    
    @DatabaseField
    private int offMin;
    
    @DatabaseField
    private int offTimeDone;
    
    @DatabaseField
    private String weeks;
    
    /**
     * Appends each element followed by a comma, so {1,3,5} becomes "1,3,5," and an empty array
     * becomes "". The trailing comma does no harm because String2IntArray uses String.split, which
     * drops trailing empty parts. array.length is read first, so the array passed in must not be
     * null.
     */
    private String intArray2String(int[] array) {
        String result = "";
        if(array.length == 0) {
            result = "";
        } else {
            StringBuffer sBuffer = new StringBuffer();
            for (int i : array) {
                sBuffer.append(i);
                sBuffer.append(',');
            }
            result = sBuffer.toString();
        }
        return result;
    }
    
    /**
     * Inverse of intArray2String: "1,3,5," splits into "1", "3" and "5" and yields {1,3,5}. It
     * returns null, not an empty array, when weeks is null, empty or made only of commas, since
     * "," splits to length 0. Any part that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int[] String2IntArray(String weeks) {
        int[] array = null;
        if(!TextUtils.isEmpty(weeks)) {
            String[] value = weeks.split(",");
            if(value.length != 0) {
                array = new int[value.length];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Integer.parseInt(value[i]);
                }
            }
        }
        return array;
    } 
    
    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public PeriodicTaskInfo () {
        
    }
    
    public PeriodicTaskInfo (ManageDevice manageDevice, BLSP2PeriodicTaskInfo info) {
        
        // If either argument is null, nothing is copied and every field keeps its default of 0 or
        // null, including weeks.
        if(manageDevice != null && info != null) {
            this.deviceType     = manageDevice.getDeviceType();
            this.deviceMac      = manageDevice.getDeviceMac();
            this.enable         = info.enable;
            this.subId          = manageDevice.getSubDevice();
            
            this.onHour         = info.onHour;
            this.onMin          = info.onMin;
            this.onTimeDone     = info.onTimeDone;
            
            this.offHour        = info.offHour;
            this.offMin         = info.offMin;
            this.offTimeDone    = info.offTimeDone;
            
            setWeeks(intArray2String(info.weeks));
        }
        
    }
    
    public BLSP2PeriodicTaskInfo getBlsp2PeriodicTaskInfo() {
        
        BLSP2PeriodicTaskInfo mBLSP2PeriodicTaskInfo = new BLSP2PeriodicTaskInfo();
        // The returned object always has enable 0, whatever enable value is stored in this row.
        mBLSP2PeriodicTaskInfo.enable = 0;
        mBLSP2PeriodicTaskInfo.onHour = this.onHour;
        mBLSP2PeriodicTaskInfo.onMin = this.onMin;
        
        // onTimeDone is derived, not copied from the stored field. It is 0 when onHour is 0 to 23
        // and onMin is 0 to 59, and 1 otherwise. For example, 7:30 gives 0, while onHour 25 or
        // onMin -1 gives 1.
        if(mBLSP2PeriodicTaskInfo.onHour >= 0 && mBLSP2PeriodicTaskInfo.onHour < 24
               && mBLSP2PeriodicTaskInfo.onMin >= 0 && mBLSP2PeriodicTaskInfo.onMin < 60) {
            mBLSP2PeriodicTaskInfo.onTimeDone = 0;
        }else{
            mBLSP2PeriodicTaskInfo.onTimeDone = 1;
        }
        
        mBLSP2PeriodicTaskInfo.offHour = offHour;
        mBLSP2PeriodicTaskInfo.offMin = offMin;
        
        // The off time follows the same rule: 22:00 gives offTimeDone 0, while offHour 24 gives 1.
        if(mBLSP2PeriodicTaskInfo.offHour >= 0 && mBLSP2PeriodicTaskInfo.offHour < 24
                && mBLSP2PeriodicTaskInfo.offMin >= 0 && mBLSP2PeriodicTaskInfo.offMin < 60) {
            mBLSP2PeriodicTaskInfo.offTimeDone = 0;
        }else{
            mBLSP2PeriodicTaskInfo.offTimeDone = 1;
        }
        
        // weeks on the result is null when the stored string is null, empty or only commas, so
        // callers must be ready for a null array.
        mBLSP2PeriodicTaskInfo.weeks = String2IntArray(getWeeks());
        
        return mBLSP2PeriodicTaskInfo;
    }
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getOnHour() {
        return onHour;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public int getOnMin() {
        return onMin;
    }

    public void setOnMin(int onMin) {
        this.onMin = onMin;
    }

    public int getOnTimeDone() {
        return onTimeDone;
    }

    public void setOnTimeDone(int onTimeDone) {
        this.onTimeDone = onTimeDone;
    }

    public int getOffHour() {
        return offHour;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public int getOffMin() {
        return offMin;
    }

    public void setOffMin(int offMin) {
        this.offMin = offMin;
    }

    public int getOffTimeDone() {
        return offTimeDone;
    }

    public void setOffTimeDone(int offTimeDone) {
        this.offTimeDone = offTimeDone;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

}
