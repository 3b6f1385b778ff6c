/*
 * Holds one device's record. ORMLite stores the fields marked as database columns in the table
 * named in the class annotation, keyed by the MAC string. All other fields are in-memory only:
 * per-channel switch states, delay times, timer and periodic task lists, and light settings that
 * the app fills at runtime. subDevice, together with deviceType, picks a channel's label and the
 * default channel for the timer and periodic list getters. Those getters pass this whole object to
 * Ms3TimerListParser or Ms3PeriadicListParser. Every light accessor named HonyarSl reads or writes
 * one shared HonyarSlconfig instance.
 */
package com.norvidor.honyar.db.data;

import android.text.TextUtils;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;

import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.eair.IFTTT;
import com.norvidor.honyar.common.Ms3PeriadicListParser;
import com.norvidor.honyar.common.Ms3TimerListParser;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.net.data.M1Info;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.example.bljnitest.BLSP2PeriodicTaskInfo;
import com.example.bljnitest.BLSP2TimerTaskInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The persisted columns are deviceLock, news, longitude, latitude, terminalId, subDevice,
 * deviceMac, deviceName, devicePassword, deviceType, id and publicKey; every other field is lost
 * when a row is read back.
 */
@DatabaseTable(daoClass = ManageDeviceDao.class,
        tableName = "deviceTable")
public class ManageDevice implements Serializable {

    /**
     * Fixed value for Java serialization; changing it makes previously serialized instances fail
     * to deserialize into this class.
     */
    private static final long serialVersionUID = 7577009373733439188L;

    /**
     * Starts as null and stays null until setS1SensorInfoList is called, so callers of the getter
     * must handle null.
     */
    private ArrayList<S1SensorInfo> s1SensorInfoList;
    /**
     * Public field and not a database column; it is a different list from mNewLightAList, which
     * getNewLightAList returns.
     */
    public List<LightSceneData> sceneLight;
    @DatabaseField
    private int deviceLock;
    /**
     * A newly constructed device starts as true; when a row is loaded, the stored column value
     * replaces this default.
     */
    @DatabaseField
    private boolean news = true;
    /**
     * Cleared and refilled by setSpminiInfo, which adds at most one entry. It starts as an empty
     * list, so the getter returns null only if a caller sets null.
     */
    private ArrayList<SpminiCycleTimer> spMiniCycleTaskList = new ArrayList<SpminiCycleTimer>();
    /**
     * Same life cycle as spMiniCycleTaskList: emptied and refilled by setSpminiInfo with at most
     * one entry.
     */
    private ArrayList<AntiTheftTimeInfo> spMiniAntiTheftTimeList = new ArrayList<AntiTheftTimeInfo>();
    /**
     * Read through getMs4PeriodicTaskList and getMs4Period and replaced by setMs4PeriodicTaskList,
     * even though the field's own name does not mention MS4.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
    private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();
    private List<SceneLightAData> mSceneLightAList = new ArrayList<SceneLightAData>();
    private List<SceneLightBData> mSceneLightBList = new ArrayList<SceneLightBData>();
    private List<SceneLightYuzhuData> mSceneLightYuzhuList = new ArrayList<SceneLightYuzhuData>();
    private BLeAir1Info bLeAir1Info;
    private M1Info m1Info;
    /**
     * Uses the com.example.bljnitest task type, whereas sp2PeriodicTaskList uses the
     * cn.com.broadlink type of the same simple name; the two types are not interchangeable.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> hwPeri1odicTaskList;
    private ArrayList<IFTTT> iftttList;
    private ArrayList<BLSP2TimerTaskInfo> hwTimerTaskInfoList;
    private ArrayList<BLRM2TimerTaskInfo> rm2TimerTaskInfoList;
    /**
     * Stored as a double column; a device whose position was never set reads back as 0.0.
     */
    @DatabaseField
    private double longitude;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private int terminalId;

    /**
     * Not persisted; setSpminiInfo derives both SPmini lists from it, so it is the source those
     * lists are built from.
     */
    private SpminiInfo spminiInfo;
    /**
     * Persisted channel index. getSubDevName maps it to a label, and the _ms3 list getters pass it
     * as the channel.
     */
    @DatabaseField
    private int subDevice;

    /**
     * Returned whole by getNewLightPeriodTaskList and indexed by getNewLightA.
     */
    private ArrayList<PeriodInfo> newLightPeriodTaskList = new ArrayList<PeriodInfo>();

    //<editor-fold desc="honyar slconfig">
    private HonyarSlconfig mHonyarSlconfig = new HonyarSlconfig();
    //</editor-fold>

    public SpminiInfo getSpminiInfo() {
        return spminiInfo;
    }

    /**
     * Stores the info, then empties both SPmini lists and adds each sub-structure only when at
     * least one of its fields is nonzero, so an all-zero slot counts as no task. For example, a
     * cycle timer with only on_level 1 gives a list of size one. The lists hold the same objects
     * as spminiInfo, not copies. A null argument throws after the field is already assigned, and
     * the lists stay untouched. Clearing acts on whatever list objects the setters last installed.
     */
    public void setSpminiInfo(SpminiInfo spminiInfo) {
        this.spminiInfo = spminiInfo;
        spMiniCycleTaskList.clear();
        spMiniAntiTheftTimeList.clear();

        // The cycle timer counts as configured if enable, either time or either level is nonzero.
        if (spminiInfo.cycleTimerInfo.enable != 0 ||
                spminiInfo.cycleTimerInfo.startHour != 0 ||
                spminiInfo.cycleTimerInfo.startMinute != 0 ||
                spminiInfo.cycleTimerInfo.startSecond != 0 ||
                spminiInfo.cycleTimerInfo.endHour != 0 ||
                spminiInfo.cycleTimerInfo.endMinute != 0 ||
                spminiInfo.cycleTimerInfo.endSecond != 0 ||
                spminiInfo.cycleTimerInfo.on_level != 0 ||
                spminiInfo.cycleTimerInfo.off_level != 0) {
            spMiniCycleTaskList.add(spminiInfo.cycleTimerInfo);
        }
        // Checked the same way over the anti-theft fields, including endtMin and runTime.
        if (spminiInfo.antiTheftTimeInfo.enable != 0 ||
                spminiInfo.antiTheftTimeInfo.startHour != 0 ||
                spminiInfo.antiTheftTimeInfo.startMin != 0 ||
                spminiInfo.antiTheftTimeInfo.endHour != 0 ||
                spminiInfo.antiTheftTimeInfo.endtMin != 0 ||
                spminiInfo.antiTheftTimeInfo.runTime != 0) {
            spMiniAntiTheftTimeList.add(spminiInfo.antiTheftTimeInfo);
        }
    }

    /**
     * Returns the live object, so changes made through it and through the HonyarSl accessors below
     * are seen by both.
     */
    public HonyarSlconfig getHonyarSlconfig() {
        return mHonyarSlconfig;
    }

    /**
     * The HonyarSl getters and setters dereference this object, so it must not be set to null
     * before they are called.
     */
    public void setHonyarSlconfig(HonyarSlconfig mHonyarSlconfig) {
        this.mHonyarSlconfig = mHonyarSlconfig;
    }

    //honyarMs3
    private int honyarMs3State_k1;
    private int honyarMs3State_k2;
    private int honyarMs3State_k3;
    private int honyarMs3State_usb;
    private int honyarMs3State_usbOverCur;

    private int twoSwitchState;


    /**
     * Picks a label from deviceType first and then from subDevice. Index 4 and index 5 both give
     * "all". Any unlisted device type or out-of-range index returns the empty string, never null.
     * For example, MS3 with subDevice 3 gives "USB", MS4 with 3 gives "S4", and SL_MAIN_D800 with
     * 3 gives "".
     */
    public String getSubDevName() {
        String subDevName = "";
        // For the two ceiling light models the indices 0, 1 and 2 mean the main light, the night
        // light and the colour light.
        if (deviceType == DeviceType.SL_MAIN_D800 || deviceType == DeviceType.SL_MAIN_D480) {
            switch (subDevice) {
                case 0:
                    subDevName = "主灯";
                    break;
                case 1:
                    subDevName = "小夜灯";
                    break;
                case 2:
                    subDevName = "色彩灯";
                    break;
                default:
                    break;
            }
        } else if (deviceType == DeviceType.MS3) {
            switch (subDevice) {
                case 0:
                    subDevName = "K1";
                    break;
                case 1:
                    subDevName = "K2";
                    break;
                case 2:
                    subDevName = "K3";
                    break;
                case 3:
                    subDevName = "USB";
                    break;
                case 4:
                case 5:
                    subDevName = "全部";
                    break;
                default:
                    break;
            }
        } else if (deviceType == DeviceType.MS4 || deviceType == DeviceType.MS3USB_METER || deviceType == DeviceType.MS4_METER || deviceType == DeviceType.GDT_MS4_METER) {
            switch (subDevice) {
                case 0:
                    subDevName = "S1";
                    break;
                case 1:
                    subDevName = "S2";
                    break;
                case 2:
                    subDevName = "S3";
                    break;
                case 3:
                    subDevName = "S4";
                    break;
                case 4:
                case 5:
                    subDevName = "全部";
                    break;
                default:
                    break;
            }
        } else if (deviceType == DeviceType.TOUCH_SWITCH1 || deviceType == DeviceType.TOUCH_SWITCH2 || deviceType == DeviceType.NEW_SWITCH1 || deviceType == DeviceType.NEW_SWITCH2 || deviceType == DeviceType.NEW_SWITCH3) {
            switch (subDevice) {
                case 0:
                    subDevName = "S1";
                    break;
                case 1:
                    subDevName = "S2";
                    break;
                case 2:
                    subDevName = "S3";
                    break;
                case 3:
                    subDevName = "S4";
                    break;
                case 4:
                case 5:
                    subDevName = "全部";
                    break;
                default:
                    break;
            }
        } else if (deviceType == DeviceType.NEW_MS4) {
            switch (subDevice) {
                case 0:
                    subDevName = "K1";
                    break;
                case 1:
                    subDevName = "K2";
                    break;
                case 2:
                    subDevName = "K3";
                    break;
                case 3:
                    subDevName = "USB";
                    break;
                case 4:
                case 5:
                    subDevName = "全部";
                    break;
                default:
                    break;
            }
        }


        return subDevName;
    }

    public ArrayList<PeriodInfo> getNewLightPeriodTaskList() {
        return newLightPeriodTaskList;
    }

    /**
     * Indexes newLightPeriodTaskList, not mNewLightAList, and throws IndexOutOfBoundsException for
     * an index outside 0 to size-1.
     */
    public PeriodInfo getNewLightA(int index) {
        return newLightPeriodTaskList.get(index);
    }

    /**
     * Keeps the caller's list object itself, so later changes by either side are shared.
     */
    public void setNewLightPeriodTaskList(ArrayList<PeriodInfo> newLightPeriodTaskList) {
        this.newLightPeriodTaskList = newLightPeriodTaskList;
    }

    public int getHonyarNewLight_colorTemp() {
        return honyarNewLight_colorTemp;
    }

    public void setHonyarNewLight_colorTemp(int honyarNewLight_colorTemp) {
        this.honyarNewLight_colorTemp = honyarNewLight_colorTemp;
    }

    public int getHonyarNewLight_bright() {
        return honyarNewLight_bright;
    }

    public void setHonyarNewLight_bright(int honyarNewLight_bright) {
        this.honyarNewLight_bright = honyarNewLight_bright;
    }

    public int getHonyarNewLight_switchCode() {
        return honyarNewLight_switchCode;
    }

    public void setHonyarNewLight_switchCode(int honyarNewLight_switchCode) {
        this.honyarNewLight_switchCode = honyarNewLight_switchCode;
    }

    public int getHonyarNewLight_sexiang() {
        return honyarNewLight_sexiang;
    }

    public void setHonyarNewLight_sexiang(int honyarNewLight_sexiang) {
        this.honyarNewLight_sexiang = honyarNewLight_sexiang;
    }

    public int getHonyarNewLight_baohedu() {
        return honyarNewLight_baohedu;
    }

    public void setHonyarNewLight_baohedu(int honyarNewLight_baohedu) {
        this.honyarNewLight_baohedu = honyarNewLight_baohedu;
    }

    public int getHonyarNewLight_sceenMode() {
        return honyarNewLight_sceenMode;
    }

    public void setHonyarNewLight_sceenMode(int honyarNewLight_sceenMode) {
        this.honyarNewLight_sceenMode = honyarNewLight_sceenMode;
    }

    /**
     * In-memory light settings with no range checks; each setter stores its value exactly as
     * given.
     */
    private int honyarNewLight_colorTemp;
    private int honyarNewLight_bright;
    private int honyarNewLight_switchCode;
    private int honyarNewLight_sexiang;
    private int honyarNewLight_baohedu;
    private int honyarNewLight_sceenMode;

    /**
     * True only when the four states add up to 4. With 0/1 states, 1,1,1,0 sums to 3 and gives
     * false.
     */
    public boolean isMs3AllOn() {
        return (this.honyarMs3State_k1 + this.honyarMs3State_k2 + this.honyarMs3State_k3 + this.honyarMs3State_usb) == 4;
    }

    /**
     * Sum of zero; with non-negative states this means every output is 0.
     */
    public boolean isMs3AllOff() {
        return (this.honyarMs3State_k1 + this.honyarMs3State_k2 + this.honyarMs3State_k3 + this.honyarMs3State_usb) == 0;
    }


    /**
     * Three-gang switches reuse the first three MS4 state fields. k4 is ignored here, so 1,1,1
     * counts as all on whatever k4 holds.
     */
    public boolean isSwitch3AllOn() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2 + this.honyarMs4State_k3) == 3;
    }

    public boolean isSwitch3AllOff() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2 + this.honyarMs4State_k3) == 0;
    }

    /**
     * Two-gang switches use only k1 and k2, so a sum of 2 means both are on when states are 0/1.
     */
    public boolean isSwitch2AllOn() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2) == 2;
    }

    public boolean isSwitch2AllOff() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2) == 0;
    }

    /**
     * Needs all four MS4 states to add up to 4, for example after setHonyarMs4AllOn.
     */
    public boolean isMs4AllOn() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2 + this.honyarMs4State_k3 + this.honyarMs4State_k4) == 4;
    }

    public boolean isMs4AllOff() {
        return (this.honyarMs4State_k1 + this.honyarMs4State_k2 + this.honyarMs4State_k3 + this.honyarMs4State_k4) == 0;
    }

    /**
     * True as soon as any one of the four channels is exactly 0. With 0/1 states this is the
     * opposite of isMs4AllOn.
     */
    public boolean isMs4OneOff() {
        return this.honyarMs4State_k1 == 0 ||
                this.honyarMs4State_k2 == 0 ||
                this.honyarMs4State_k3 == 0 ||
                this.honyarMs4State_k4 == 0;
    }

    /**
     * Same test limited to k1 to k3, matching isSwitch3AllOn.
     */
    public boolean isSwitch3OneOff() {
        return this.honyarMs4State_k1 == 0 ||
                this.honyarMs4State_k2 == 0 ||
                this.honyarMs4State_k3 == 0;
    }

    /**
     * Same test limited to k1 and k2, matching isSwitch2AllOn.
     */
    public boolean isSwitch2OneOff() {
        return this.honyarMs4State_k1 == 0 ||
                this.honyarMs4State_k2 == 0;
    }

    /**
     * Checks the four MS3 outputs, including USB; usbOverCur is not considered.
     */
    public boolean isMs3OneOff() {
        return this.honyarMs3State_k1 == 0 ||
                this.honyarMs3State_k2 == 0 ||
                this.honyarMs3State_k3 == 0 ||
                this.honyarMs3State_usb == 0;
    }

    /**
     * Primary key of the table, so two records with the same MAC address the same row.
     */
    @DatabaseField(id = true)
    private String deviceMac;

    /**
     * The setter strips NUL characters before storing, and the getter strips them again on read.
     */
    @DatabaseField
    private String deviceName;

    @DatabaseField
    private int devicePassword;

    /**
     * Compared with the DeviceType constants in getSubDevName; it is a short to match
     * getDeviceType and setDeviceType.
     */
    @DatabaseField
    private short deviceType;

    /**
     * Public and not persisted; it can be changed directly or through setSwitchState with the same
     * effect.
     */
    public int switchState;

    /**
     * Read and written by getHonyaSwitchNightState and setHonyaSwitchNightState, whose names
     * differ from the field.
     */
    public int switchNightState;
    /**
     * A persisted long column kept separately from the MAC primary key.
     */
    @DatabaseField
    private long id;

    /**
     * Stored as a byte-array column. The getter returns this array itself, so a caller that edits
     * it changes this object's key.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] publicKey;

    private float temp;

    private int honyarMs4State_k1;

    private int honyarMs4State_k2;

    private int honyarMs4State_k3;


    private int honyarMs4State_k4;

    /**
     * Two delay values for each of the channels S1 to S4, reached only through the methods that
     * take a channel number ch.
     */
    private int honyarMs4StateS1_delaytime1;
    private int honyarMs4StateS1_delaytime2;
    private int honyarMs4StateS2_delaytime1;
    private int honyarMs4StateS2_delaytime2;
    private int honyarMs4StateS3_delaytime1;
    private int honyarMs4StateS3_delaytime2;
    private int honyarMs4StateS4_delaytime1;
    private int honyarMs4StateS4_delaytime2;

    private ArrayList<BLSP1PeriodicTaskInfo> sp1PeriodicTaskList;
    /**
     * Written out in full because the com.example.bljnitest classes imported above have the same
     * simple names.
     */
    private ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> sp2TimerTaskInfoList;
    private ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;

    public ArrayList<BLSP1PeriodicTaskInfo> getSp1PeriodicTaskList() {
        return sp1PeriodicTaskList;
    }

    public void setSp1PeriodicTaskList(ArrayList<BLSP1PeriodicTaskInfo> sp1PeriodicTaskList) {
        this.sp1PeriodicTaskList = sp1PeriodicTaskList;
    }

    public int getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(int devicePassword) {
        this.devicePassword = devicePassword;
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

    /**
     * Cleans the name on read as well, so a value that reached the field without the setter still
     * comes back without NUL characters; null or empty gives null.
     */
    public String getDeviceName() {
        return parseName(deviceName);
    }

    /**
     * Stores the cleaned form, so an empty or null name is stored as null.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = parseName(deviceName);
    }

    public int getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(int deviceLock) {
        this.deviceLock = deviceLock;
    }

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(int subDevice) {
        this.subDevice = subDevice;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public int getHonyaSwitchNightState() {
        return switchNightState;
    }

    public void setHonyaSwitchNightState(int switchNightState) {
        this.switchNightState = switchNightState;
    }

    public int getTwoSwitchState() {
        return twoSwitchState;
    }

    public void setTwoSwitchState(int twoSwitchState) {
        this.twoSwitchState = twoSwitchState;
    }

    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> getSp2TimerTaskInfoList() {
        return sp2TimerTaskInfoList;
    }

    /**
     * Builds a new Ms3TimerListParser over this object on every call, so the result reflects
     * current state and nothing is cached between calls.
     */
    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> getSp2TimerTaskInfoList(int mod) {
        return new Ms3TimerListParser(this).getlist(mod);
    }

    /**
     * Same as the overload taking mod, with the persisted subDevice used as the channel.
     */
    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> getSp2TimerTaskInfoList_ms3() {
        return new Ms3TimerListParser(this).getlist(subDevice);
    }

    public void setSp2TimerTaskInfoList(ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo> sp2TimerTaskInfoList) {
        this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;
    }

    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> getSp2PeriodicTaskList() {
        return sp2PeriodicTaskList;
    }

    /**
     * Builds a new Ms3PeriadicListParser over this object on each call, with nothing cached.
     */
    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> getSp2PeriodicTaskList(int mod) {
        return new Ms3PeriadicListParser(this).getlist(mod);
    }

    /**
     * Uses subDevice as the channel, like getSp2TimerTaskInfoList_ms3.
     */
    public ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> getSp2PeriodicTaskList_ms3() {
        return new Ms3PeriadicListParser(this).getlist(subDevice);
    }


    /**
     * Returns mPeriodList itself, the same list getMs4Period indexes.
     */
    public ArrayList<PeriodInfo> getMs4PeriodicTaskList() {
        return mPeriodList;
    }

    public void setMs4PeriodicTaskList(ArrayList<PeriodInfo> ms4PeriodicTaskList) {
        this.mPeriodList = ms4PeriodicTaskList;
    }

    public List<LightSceneData> getNewLightAList() {
        return mNewLightAList;
    }

    public void setNewLightAList(List<LightSceneData> newLightAList) {
        this.mNewLightAList = newLightAList;
    }

    public List<SceneLightAData> getSceneLightAList() {
        return mSceneLightAList;
    }

    public void setSceneLightAList(List<SceneLightAData> sceneLightALIst) {
        this.mSceneLightAList = sceneLightALIst;
    }

    public List<SceneLightBData> getSceneLightBList() {
        return mSceneLightBList;
    }

    public void setSceneLightBList(List<SceneLightBData> sceneLightBList) {
        this.mSceneLightBList = sceneLightBList;
    }

    public List<SceneLightYuzhuData> getSceneLightYuzhuList() {
        return mSceneLightYuzhuList;
    }

    public void setSceneLightYuzhuList(List<SceneLightYuzhuData> sceneLightYuzhuList) {
        this.mSceneLightYuzhuList = sceneLightYuzhuList;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside the current size of mPeriodList.
     */
    public PeriodInfo getMs4Period(int position) {
        return mPeriodList.get(position);
    }

    public void setSp2PeriodicTaskList(ArrayList<cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
        this.sp2PeriodicTaskList = sp2PeriodicTaskList;
    }

    public ArrayList<BLRM2TimerTaskInfo> getRm2TimerTaskInfoList() {
        return rm2TimerTaskInfoList;
    }

    public void setRm2TimerTaskInfoList(ArrayList<BLRM2TimerTaskInfo> rm2TimerTaskInfoList) {
        this.rm2TimerTaskInfoList = rm2TimerTaskInfoList;
    }

    public BLeAir1Info getbLeAir1Info() {
        return bLeAir1Info;
    }

    public void setbLeAir1Info(BLeAir1Info bLeAir1Info) {
        this.bLeAir1Info = bLeAir1Info;
    }

    public ArrayList<IFTTT> getIftttList() {
        return iftttList;
    }

    public void setIftttList(ArrayList<IFTTT> iftttList) {
        this.iftttList = iftttList;
    }


    /**
     * ch from 1 to 4 selects that channel, and any other value, such as 0, 5 or a negative, falls
     * back to channel 1. For example, ch 7 returns S1's value.
     */
    public int gethonyarMs4State_delaytime1(int ch) {
        int v;
        if (ch == 1) {
            v = honyarMs4StateS1_delaytime1;
        } else if (ch == 2) {
            v = honyarMs4StateS2_delaytime1;
        } else if (ch == 3) {
            v = honyarMs4StateS3_delaytime1;
        } else if (ch == 4) {
            v = honyarMs4StateS4_delaytime1;
        } else {
            v = honyarMs4StateS1_delaytime1;
        }
        return v;
    }

    /**
     * Uses the same mapping as gethonyarMs4State_delaytime1, including the fallback to channel 1.
     */
    public int gethonyarMs4State_delaytime2(int ch) {
        int v;
        if (ch == 1) {
            v = honyarMs4StateS1_delaytime2;
        } else if (ch == 2) {
            v = honyarMs4StateS2_delaytime2;
        } else if (ch == 3) {
            v = honyarMs4StateS3_delaytime2;
        } else if (ch == 4) {
            v = honyarMs4StateS4_delaytime2;
        } else {
            v = honyarMs4StateS1_delaytime2;
        }
        return v;
    }

    /**
     * Writes both values to the same channel. An out-of-range ch overwrites channel 1's pair.
     */
    public void sethonyarMs4DelayTime(int ch, int v1, int v2) {
        sethonyarMs4State_delaytime1(ch, v1);
        sethonyarMs4State_delaytime2(ch, v2);
    }

    /**
     * Same channel mapping as the getters, so a bad ch silently replaces S1's first delay instead
     * of failing.
     */
    public void sethonyarMs4State_delaytime1(int ch, int honyarMs4State_delaytime) {
        if (ch == 1) {
            this.honyarMs4StateS1_delaytime1 = honyarMs4State_delaytime;
        } else if (ch == 2) {
            this.honyarMs4StateS2_delaytime1 = honyarMs4State_delaytime;
        } else if (ch == 3) {
            this.honyarMs4StateS3_delaytime1 = honyarMs4State_delaytime;
        } else if (ch == 4) {
            this.honyarMs4StateS4_delaytime1 = honyarMs4State_delaytime;
        } else {
            this.honyarMs4StateS1_delaytime1 = honyarMs4State_delaytime;
        }
    }

    /**
     * Second-delay counterpart, with the same fallback to S1.
     */
    public void sethonyarMs4State_delaytime2(int ch, int honyarMs4State_delaytime) {
        if (ch == 1) {
            this.honyarMs4StateS1_delaytime2 = honyarMs4State_delaytime;
        } else if (ch == 2) {
            this.honyarMs4StateS2_delaytime2 = honyarMs4State_delaytime;
        } else if (ch == 3) {
            this.honyarMs4StateS3_delaytime2 = honyarMs4State_delaytime;
        } else if (ch == 4) {
            this.honyarMs4StateS4_delaytime2 = honyarMs4State_delaytime;
        } else {
            this.honyarMs4StateS1_delaytime2 = honyarMs4State_delaytime;
        }
    }

    public int getHonyarMs4State_k2() {
        return honyarMs4State_k2;
    }

    public void setHonyarMs4State_k2(int honyarMs4State_k2) {
        this.honyarMs4State_k2 = honyarMs4State_k2;
    }

    public int getHonyarMs4State_k1() {
        return honyarMs4State_k1;
    }

    public void setHonyarMs4State_k1(int honyarMs4State_k1) {
        this.honyarMs4State_k1 = honyarMs4State_k1;
    }

    public int getHonyarMs4State_k3() {
        return honyarMs4State_k3;
    }

    public void setHonyarMs4State_k3(int honyarMs4State_k3) {
        this.honyarMs4State_k3 = honyarMs4State_k3;
    }

    public int getHonyarMs4State_k4() {
        return honyarMs4State_k4;
    }

    public void setHonyarMs4State_k4(int honyarMs4State_k4) {
        this.honyarMs4State_k4 = honyarMs4State_k4;
    }

    /**
     * Sets all four channels to 1, so isMs4AllOn, isSwitch3AllOn and isSwitch2AllOn all become
     * true.
     */
    public void setHonyarMs4AllOn() {
        this.honyarMs4State_k1 = 1;
        this.honyarMs4State_k2 = 1;
        this.honyarMs4State_k3 = 1;
        this.honyarMs4State_k4 = 1;
    }

    /**
     * Sets all four channels to 0, so every AllOff check on the MS4 fields becomes true.
     */
    public void setHonyarMs4AllOff() {
        this.honyarMs4State_k1 = 0;
        this.honyarMs4State_k2 = 0;
        this.honyarMs4State_k3 = 0;
        this.honyarMs4State_k4 = 0;
    }

    public int getHonyarMs3State_k2() {
        return honyarMs3State_k2;
    }

    public void setHonyarMs3State_k2(int honyarMs3State_k2) {
        this.honyarMs3State_k2 = honyarMs3State_k2;
    }

    public int getHonyarMs3State_k1() {
        return honyarMs3State_k1;
    }

    public void setHonyarMs3State_k1(int honyarMs3State_k1) {
        this.honyarMs3State_k1 = honyarMs3State_k1;
    }

    public int getHonyarMs3State_k3() {
        return honyarMs3State_k3;
    }

    public void setHonyarMs3State_k3(int honyarMs3State_k3) {
        this.honyarMs3State_k3 = honyarMs3State_k3;
    }

    public int getHonyarMs3State_usb() {
        return honyarMs3State_usb;
    }

    public void setHonyarMs3State_usb(int honyarMs3State_usb) {
        this.honyarMs3State_usb = honyarMs3State_usb;
    }

    public int getHonyarMs3State_usbOverCur() {
        return honyarMs3State_usbOverCur;
    }

    public void setHonyarMs3State_usbOverCur(int honyarMs3State_usbOverCur) {
        this.honyarMs3State_usbOverCur = honyarMs3State_usbOverCur;
    }

    public ArrayList<BLSP2PeriodicTaskInfo> getHwPeri1odicTaskList() {
        return hwPeri1odicTaskList;
    }

    public void setHwPeri1odicTaskList(ArrayList<BLSP2PeriodicTaskInfo> hwPeri1odicTaskList) {
        this.hwPeri1odicTaskList = hwPeri1odicTaskList;
    }

    public ArrayList<BLSP2TimerTaskInfo> getHwTimerTaskInfoList() {
        return hwTimerTaskInfoList;
    }

    public void setHwTimerTaskInfoList(ArrayList<BLSP2TimerTaskInfo> hwTimerTaskInfoList) {
        this.hwTimerTaskInfoList = hwTimerTaskInfoList;
    }

    /**
     * Reads from mHonyarSlconfig, so it throws if setHonyarSlconfig was given null.
     */
    public int getHonyarSlState_power() {
        return mHonyarSlconfig.powerState;
    }

    public void setHonyarSlState_power(int honyarSlState_power) {
        mHonyarSlconfig.powerState = (honyarSlState_power);
    }

    public int getHonyarSlState_tinyLamp() {
        return mHonyarSlconfig.tinyLampState;
    }

    public void setHonyarSlState_tinyLamp(int honyarSlState_tinyLamp) {
        mHonyarSlconfig.tinyLampState = (honyarSlState_tinyLamp);
    }

    public int getHonyarSlState_colorLamp() {
        return mHonyarSlconfig.colorLampState;
    }

    public void setHonyarSlState_colorLamp(int honyarSlState_colorLamp) {
        mHonyarSlconfig.colorLampState = (honyarSlState_colorLamp);
    }

    public int getHonyarSlParam_light() {
        return mHonyarSlconfig.light;
    }

    public void setHonyarSlParam_light(int honyarSlParam_light) {
        mHonyarSlconfig.light = (honyarSlParam_light);
    }

    /**
     * The stored value is mirrored about 202 and converted back on read. For example, a stored 150
     * gives 202-150 = 52.
     */
    public int getHonyarSlParam_tem() {
        return 202 - mHonyarSlconfig.tem;
    }

    /**
     * Mirrors before storing, so setting 52 stores 150 and getHonyarSlParam_tem returns 52 again.
     */
    public void setHonyarSlParam_tem(int honyarSlParam_tem) {
        mHonyarSlconfig.tem = (202 - honyarSlParam_tem);
    }

    /**
     * Stores the value as given, with no mirroring, so it must already be in the stored form.
     * Passing 150 makes getHonyarSlParam_tem return 52.
     */
    public void setHonyarSlParam_tem_when_login(int honyarSlParam_tem) {
        mHonyarSlconfig.tem = (honyarSlParam_tem);
    }

    public int getHonyarSlParam_color() {
        return mHonyarSlconfig.color;
    }

    public void setHonyarSlParam_color(int honyarSlParam_color) {
        mHonyarSlconfig.color = (honyarSlParam_color);
    }

    public int getHonyarSlParam_saturation() {
        return mHonyarSlconfig.saturation;
    }

    public void setHonyarSlParam_saturation(int honyarSlParam_saturation) {
        mHonyarSlconfig.saturation = (honyarSlParam_saturation);
    }

    public int getHonyarSlState_beep() {
        return mHonyarSlconfig.beepState;
    }

    public void setHonyarSlState_beep(int honyarSlState_beep) {
        mHonyarSlconfig.beepState = (honyarSlState_beep);
    }

    public int getHonyarSlParam_deviceType() {
        return mHonyarSlconfig.deviceType;
    }

    public void setHonyarSlParam_deviceType(int honyarSlParam_deviceType) {
        mHonyarSlconfig.deviceType = (honyarSlParam_deviceType);
    }

    /**
     * Returns null for null or empty input. Otherwise it removes every NUL character anywhere in
     * the string, not only trailing ones. "Lamp" followed by two NULs gives "Lamp", and a string
     * of only NULs gives "", not null.
     */
    private String parseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        char[] charArray = name.toCharArray();
        for (char c : charArray) {
            if (c != 0) {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * After setSpminiInfo this holds zero or one entry, unless the list was replaced through the
     * setter.
     */
    public ArrayList<SpminiCycleTimer> getSpMiniCycleTaskList() {
        return spMiniCycleTaskList;
    }

    /**
     * The list passed in is the one the next setSpminiInfo call will clear.
     */
    public void setSpMiniCycleTaskList(ArrayList<SpminiCycleTimer> spMiniCycleTaskList) {
        this.spMiniCycleTaskList = spMiniCycleTaskList;
    }

    /**
     * Same life cycle as the cycle-task list: at most one entry after setSpminiInfo.
     */
    public ArrayList<AntiTheftTimeInfo> getSpMiniAntiTheftTimeList() {
        return spMiniAntiTheftTimeList;
    }

    public void setSpMiniAntiTheftTimeList(ArrayList<AntiTheftTimeInfo> spMiniAntiTheftTimeList) {
        this.spMiniAntiTheftTimeList = spMiniAntiTheftTimeList;
    }

    /**
     * Returns null until setS1SensorInfoList has been called.
     */
    public ArrayList<S1SensorInfo> getS1SensorInfoList() {
        return s1SensorInfoList;
    }

    public void setS1SensorInfoList(ArrayList<S1SensorInfo> s1SensorInfoList) {
        this.s1SensorInfoList = s1SensorInfoList;
    }

    /**
     * Not persisted, and null until setM1Info is called.
     */
    public M1Info getM1Info() {
        return m1Info;
    }

    public void setM1Info(M1Info m1Info) {
        this.m1Info = m1Info;
    }
}
