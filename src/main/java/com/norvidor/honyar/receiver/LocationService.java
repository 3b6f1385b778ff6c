/*
 * Runs in the background to fire stored scenes on three triggers: arriving near a device's saved
 * location, leaving it, and a set clock time. Each start makes sure the database helper, the scene
 * sender and a static periodic location client exist. It then asks for a fix and runs one timer
 * check on a PollingThread. Each fix reruns the timer check and, when the fix is valid, the leave
 * and arrive checks. A fired scene registers its devices with the shared network unit, is sent
 * through ServiceSceneSendUnit and stays in an in-progress list until its end callback posts a
 * notification and may shut the unit down.
 */
package com.norvidor.honyar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.AutoUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.DeviceRadiusDao;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.norvidor.honyar.db.data.DeviceRadiusData;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.udp.ServiceSceneSendUnit;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class LocationService extends Service {

    /**
     * Single listener instance registered with the location client; its callbacks drive the timer,
     * leave and arrive checks.
     */
    public BDLocationListener mMyLocationListener       = new MyLocationListener();
    public static final String ACTION                   = "com.norvidor.service.PollingService";
    public DatabaseHelper      mHelper;
    /**
     * Static, so a repeat onStartCommand on a running service finds it set and does not register
     * the listener a second time.
     */
    public static LocationClient mLocationClient = null;
    /**
     * 30 000 ms: the location scan interval, and in checkSceneTimer its value in seconds (30)
     * bounds the part of each minute in which timers may run.
     */
    private static final int SCAN_TIME = 1000* 30;
    /**
     * Holds an auto state per scene id: 1 after an arrival scene has been handled or the phone is
     * known to be near, 2 after a departure scene or when known to be far; the checks compare
     * against it so each transition fires once.
     */
    public AutoUnit            mAutoUnit;
    /**
     * Every DAO below stays null until initDao runs; each caller of the checks runs initDao first.
     */
    private GoHomeDataDao      mGoHomeDataDao;
    private OutHomeDataDao     mOutHomeDataDao;
    private DeviceRadiusDao    mDeviceRadiusDao;
    private SceneDataDao       mSceneDataDao;
    private SceneContentDataDao mSceneContentDataDao;
    private ManageDeviceDao    mManageDeviceDao;
    /**
     * Created in onStartCommand and again on demand inside each check if it is null.
     */
    public ServiceSceneSendUnit    mSceneSendUnit;
    private SceneTimerDao mSceneTimerDao;
    /**
     * Scenes that have been sent but whose end callback has not run; a scene is skipped while its
     * id is in its list, and closeNetWork keeps the network unit while any of the three lists is
     * non-empty.
     */
    private List<SceneData> mAutoHomeInExecuteList = new ArrayList<SceneData>();
    private List<SceneData> mAutoAwayInExecuteList = new ArrayList<SceneData>();
    /**
     * Holds timer-fired scenes until their end callback; unlike the two lists above it is wrapped
     * as a synchronized list.
     */
    private List<SceneData> mTimerInExecuteList = Collections.synchronizedList(new ArrayList<SceneData>());
    /**
     * Phone-clock minute (local time / 60000) in which timers were last run, so each minute runs
     * them once.
     */
    private long mLastTimerMinute = -1;
    
    /**
     * The gap gives hysteresis: a distance from CommonUnit.getLocationDistance of 500 or less
     * counts as home, 1000 or more as away, and anything between, say 700, leaves every auto state
     * unchanged.
     */
    private static final int IN_HOME_DISTANSE = 500;
    private static final int OUT_HOME_DISTANSE = 1000;

    /**
     * Returning null means clients cannot bind; the service runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent flags) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Lazy creation keeps these objects across repeated start commands on the same instance.
        if (mAutoUnit == null) {
            mAutoUnit = new AutoUnit(this);
        }
        if (mHelper == null) {
            // Balanced by releaseHelper in onDestroy; the null check keeps it to one acquire per
            // instance.
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        // Must come before requestLocation below, which is skipped while the static client is
        // still null.
        startLoncationScan();
        if (mSceneSendUnit == null) {
            mSceneSendUnit = new ServiceSceneSendUnit(this, mHelper);
        }
        if (mLocationClient != null) {
            // Asks for a fix now instead of waiting up to a full scan interval for the first one.
            mLocationClient.requestLocation();
        }
        // A new thread is started on every start command, each running one timer check.
        new PollingThread().start();
        // START_STICKY has the system recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    /**
     * The client is static; it is created, configured and started once per service instance and
     * stopped in onDestroy.
     */
    private void startLoncationScan() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            // 设置 LocationClient 类的必要参数
            LocationClientOption option = new LocationClientOption();
            // 设置扫描间隔
            option.setScanSpan(SCAN_TIME);
            // Each fix is taken fresh instead of from the client's cache.
            option.disableCache(true);
            option.setServiceName("com.baidu.location.service_v2.9");
            option.setPriority(1);
            mLocationClient.setLocOption(option);
            mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
            // The listener is registered before start so the first fix reaches it.
            mLocationClient.registerLocationListener(mMyLocationListener);
            mLocationClient.start();
        }
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {

            // The DAOs must exist before checkSceneTimer and the queries below use them.
            initDao();

            // Runs on every fix, valid or not; with a 30 s scan span this gives about one timer
            // check per scan.
            checkSceneTimer();

            if (location != null) {
                // Published to the rest of the app before the range check, so a rejected fix is
                // still stored here.
                RmtApplaction.mLatitude = location.getLatitude();
                RmtApplaction.mLongitude = location.getLongitude();
                Log.e("=============Latitude=============", "" + location.getLatitude());
                Log.e("=============Longitude=============", "" + location.getLongitude());
                // Rejects Double.MIN_VALUE in either coordinate and anything outside latitude
                // [-90, 90] or longitude [-180, 180]; for example latitude 91 stops here, skipping
                // the device update and both checks.
                if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE && !(location.getLatitude() < -90) && !(location.getLatitude() > 90) && !(location.getLongitude() < -180) && !(location.getLongitude() > 180)) {
                    try {
                        // A device stored before the first accepted fix (no location yet) takes
                        // this one, in its row and in the app's list that screens save back; a
                        // location a row already has is kept.
                        for (ManageDevice device : mManageDeviceDao.queryForAll()) {
                            if (device.getLatitude() == 0 && device.getLongitude() == 0) {
                                device.setLatitude(location.getLatitude());
                                device.setLongitude(location.getLongitude());
                                mManageDeviceDao.update(device);
                                // The in-memory copy from DeviceUit is given the same coordinates;
                                // a device with no such copy is updated only in the database.
                                ManageDevice known = DeviceUit.getDeviceByMac(device.getDeviceMac());
                                if (known != null) {
                                    known.setLatitude(location.getLatitude());
                                    known.setLongitude(location.getLongitude());
                                }
                            }
                        }
                        // Each list is copied fresh; an empty one skips its check entirely.
                        List<OutHomeData> autoAwayList = new ArrayList<OutHomeData>();
                        List<GoHomeData> autoHomeList = new ArrayList<GoHomeData>();
                        autoAwayList.addAll(mOutHomeDataDao.queryForAll());
                        autoHomeList.addAll(mGoHomeDataDao.queryForAll());
                        // The leave check runs before the arrive check; both can fire on the same
                        // fix for different scenes.
                        if (!autoAwayList.isEmpty()) {
                            checkAutoAway(autoAwayList, location);
                        }
                        if(!autoHomeList.isEmpty()){
                            checkAutoHome(autoHomeList, location);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Fires each arrival scene once when the phone is near the scene's first device and rearms it
     * when far. That device supplies the reference location and, through its radius record, a
     * Wi-Fi MAC; being on that Wi-Fi counts as near at any distance. Synchronized on the service
     * with the other checks, so two fixes cannot run it at once.
     */
    private synchronized void checkAutoHome(final List<GoHomeData> autoHomeList,
            final BDLocation location) {

        try {
            for (final GoHomeData goHomeData : autoHomeList) {
                final SceneData sceneData = mSceneDataDao.queryForId(goHomeData.getSceneId());
                if (sceneData == null) {
                    continue;
                }
                // A scene whose previous send has not ended is skipped.
                if (!checkAutoHomeExecuteList(sceneData)) {
                    final List<SceneContentData> sceneContentList = mSceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
                    if (sceneContentList != null && !sceneContentList.isEmpty()) {
                        // The first content row's device gives the location that distance is
                        // measured from for the whole scene.
                        ManageDevice device = mManageDeviceDao.queryForId(sceneContentList.get(0).getDeviceMac());
                        if (device == null) {
                            // notify only once per state change, then skip the scene
                            if (mAutoUnit.autoState(sceneData.getId()) != 1) {
                                setNotificationDeviceNull(sceneData);
                                mAutoUnit.putAutoState(sceneData.getId(), 1);
                            }
                            continue;
                        }
                        double distance = CommonUnit.getLocationDistance(location.getLatitude(), location.getLongitude(), device.getLatitude(), device.getLongitude());
                        // The radius record is keyed by the device's id and supplies the Wi-Fi MAC
                        // compared below.
                        DeviceRadiusData deRadiusData = mDeviceRadiusDao.queryForId(device.getId());
                        String wifiMac = null;
                        boolean isLocalWifi = false;
                        if (deRadiusData != null) {
                            double radius = deRadiusData.getRadius();
                            wifiMac = deRadiusData.getWifiMac();
                        }
                        // No radius record or no connected BSSID leaves isLocalWifi false; each
                        // getWifiMac call queries WifiManager again.
                        if (wifiMac != null
                                && getWifiMac() != null
                                && wifiMac.equals(getWifiMac())) {
                            isLocalWifi = true;
                        }
                        Log.e("=============distance=============", "" + distance);
                        // Example: 300 fires unless the state is already 1, 700 matches neither
                        // branch, 1200 goes to the else branch.
                        if (distance <= IN_HOME_DISTANSE || isLocalWifi) {
                            // State 1 means this arrival was already handled, so one arrival fires
                            // once.
                            if (mAutoUnit.autoState(sceneData.getId()) == 1) {
                                continue;
                            }
                            if (mSceneSendUnit == null) {
                                mSceneSendUnit = new ServiceSceneSendUnit(this, mHelper);
                            }
                            // Every device of the scene is registered with the network unit before
                            // sending; initNetWork creates or restarts the unit for each device.
                            for (SceneContentData sceneContentData : sceneContentList) {

                                device = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                                if (device == null) {
                                    // A missing device notifies, marks the scene handled and stops
                                    // registering the remaining devices.
                                    setNotificationDeviceNull(sceneData);
                                    mAutoUnit.putAutoState(sceneData.getId(), 1);
                                    break;
                                } else {
                                    initNetWork();
                                    initDevice(device);
                                }
                            }
                            // Added before executeScene so a fix arriving during the send skips
                            // this scene.
                            mAutoHomeInExecuteList.add(sceneData);
                            mSceneSendUnit.executeScene(null, sceneData, sceneContentList, new ServiceSceneSendUnit.SceneSendCallBack() {

                                @Override
                                public void end(SceneTimerData tData, SceneData data, int errCode) {

                                    // Runs when the send ends, with errCode giving the outcome:
                                    // frees the scene for later checks, posts the result, sets
                                    // state 1 so later fixes near home skip it, then lets
                                    // closeNetWork shut the unit down if nothing else is sending.
                                    mAutoHomeInExecuteList.remove(data);
                                    Log.i("scene", data.getName()+":"+errCode);
                                    setNotification(data, true, errCode);
                                    mAutoUnit.putAutoState(data.getId(), 1);
                                    closeNetWork();
                                }

                             });
                        } else if (distance >= OUT_HOME_DISTANSE && !isLocalWifi) {
                            // Rearms the arrival with state 2, except for a scene also listed for
                            // departure, since state 2 would make checkAutoAway treat its
                            // departure as already handled.
                            if (!mOutHomeDataDao.sceneExist(sceneData.getId())) {
                                mAutoUnit.putAutoState(sceneData.getId(), 2);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of checkAutoHome for departure scenes: fires once at 1000 or more away when not
     * on the device's Wi-Fi, marks state 2, and rearms to 1 when near. Synchronized with the other
     * checks.
     */
    private synchronized void checkAutoAway(final List<OutHomeData> autoAwayList,
            final BDLocation location) {

        try {
            for (final OutHomeData outHomeData : autoAwayList) {
                final SceneData sceneData = mSceneDataDao.queryForId(outHomeData.getSceneId());
                if (sceneData == null) {
                    continue;
                }
                    if (!checkAutoAwayExecuteList(sceneData)) {
                        final List<SceneContentData> sceneContentList = mSceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
                        if (sceneContentList != null && !sceneContentList.isEmpty()) {
                            ManageDevice device = mManageDeviceDao.queryForId(sceneContentList.get(0).getDeviceMac());
                            if (device == null) {
                                // notify only once per state change, then skip the scene
                                if (mAutoUnit.autoState(sceneData.getId()) != 2) {
                                    setNotificationDeviceNull(sceneData);
                                    mAutoUnit.putAutoState(sceneData.getId(), 2);
                                }
                                continue;
                            }
                            double distance = CommonUnit.getLocationDistance(location.getLatitude(), location.getLongitude(), device.getLatitude(), device.getLongitude());
                            DeviceRadiusData deRadiusData = mDeviceRadiusDao.queryForId(device.getId());
                            String wifiMac = null;
                            boolean isLocalWifi = false;
                            if (deRadiusData != null) {
                                double radius = deRadiusData.getRadius();
                                wifiMac = deRadiusData.getWifiMac();
                            }
                            if (wifiMac != null
                                    && getWifiMac() != null
                                    && wifiMac.equals(getWifiMac())) {
                                isLocalWifi = true;
                            }
                            Log.e("=============distance=============", "" + distance);
                            // Example: 1200 with a different or no BSSID fires; 1200 while on the
                            // device's Wi-Fi counts as near and falls to the else branch.
                            if (distance >= OUT_HOME_DISTANSE && !isLocalWifi) {
                                // State 2 means this departure was already handled.
                                if (mAutoUnit.autoState(sceneData.getId()) == 2) {
                                    continue;
                                }
                                if (mSceneSendUnit == null) {
                                    mSceneSendUnit = new ServiceSceneSendUnit(this, mHelper);
                                }
                                for (SceneContentData sceneContentData : sceneContentList) {

                                    device = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                                    if (device == null) {
                                        setNotificationDeviceNull(sceneData);
                                        mAutoUnit.putAutoState(sceneData.getId(), 2);
                                        break;
                                    } else {
                                        initNetWork();
                                        initDevice(device);
                                    }
                                }
                                // Added before the send so overlapping fixes skip this scene until
                                // its callback runs.
                                mAutoAwayInExecuteList.add(sceneData);
                                mSceneSendUnit.executeScene(null, sceneData, sceneContentList, new ServiceSceneSendUnit.SceneSendCallBack() {

                                    @Override
                                    public void end(SceneTimerData tData, SceneData data, int errCode) {

                                        mAutoAwayInExecuteList.remove(data);
                                        Log.i("scene", data.getName()+":"+errCode);
                                        setNotification(data, false, errCode);
                                        // State 2 stops the departure from firing again until a
                                        // near fix rearms it.
                                        mAutoUnit.putAutoState(data.getId(), 2);
                                        closeNetWork();
                                    }
                                });
                            } else if (distance <= IN_HOME_DISTANSE  || isLocalWifi) {
                                // A scene also listed for arrival is left alone, since state 1
                                // would make checkAutoHome treat its arrival as already handled.
                                if (!mGoHomeDataDao.sceneExist(sceneData.getId())) {
                                    mAutoUnit.putAutoState(sceneData.getId(), 1);
                                }
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates each missing DAO on the shared helper; synchronized because the polling thread and
     * the location callback both call it. A SQLException leaves the failing DAO and every one
     * after it null.
     */
    private synchronized void initDao() {

        try {
            if (mGoHomeDataDao == null) {
                mGoHomeDataDao = new GoHomeDataDao(mHelper);
            }
            if (mOutHomeDataDao == null) {
                mOutHomeDataDao = new OutHomeDataDao(mHelper);
            }
            if (mSceneDataDao == null) {
                mSceneDataDao = new SceneDataDao(mHelper);
            }
            if (mSceneContentDataDao == null) {
                mSceneContentDataDao = new SceneContentDataDao(mHelper);
            }
            if (mManageDeviceDao == null) {
                mManageDeviceDao = new ManageDeviceDao(mHelper);
            }
            if (mDeviceRadiusDao == null) {
                mDeviceRadiusDao = new DeviceRadiusDao(mHelper);
            }
            if(mSceneTimerDao == null){
                mSceneTimerDao = new SceneTimerDao(mHelper);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each enabled timer whose day and hour:minute match the phone clock, at most once per
     * local minute and only early in that minute.
     */
    private synchronized void checkSceneTimer(){
        
        try {
            ArrayList<SceneTimerData> allTimer = new ArrayList<SceneTimerData>();
            allTimer.addAll(mSceneTimerDao.queryForAll());
            int sec = CommonUnit.getPhoneSeconds();
            long now = System.currentTimeMillis();
            // Local-time minute count: UTC millis plus the zone offset at that instant, over
            // 60000; with offset 0, 120 000 ms since the epoch gives minute 2.
            long minute = (now + TimeZone.getDefault().getOffset(now)) / 60000;
            // Only runs when getPhoneSeconds() is at most 30, the scan interval in seconds; for
            // example 12 gives -18 and runs, while 45 is skipped. Runs at most once per minute.
            if (sec - SCAN_TIME / 1000 <= 0 && minute != mLastTimerMinute) {
                // Set before running; the method is synchronized, so a second caller in the same
                // minute sees the new value and skips.
                mLastTimerMinute = minute;
                // scene timer task
                for (int i = 0; i < allTimer.size(); i++) {
                    final SceneTimerData sceneTimerData = allTimer.get(i);
                    // Enable 0 marks a disabled timer, including a one-time timer after
                    // updateSceneTimer.
                    if (sceneTimerData.getEnable() == 0) {
                        continue;
                    }
                     // Used as an index into the weeks array, so that array must be long enough
                     // for every value getWeekByDate returns.
                     int dayOfWeek = CommonUnit.getWeekByDate();
                     // An all-zero weeks array is a one-time timer that fires on any day at its
                     // time; otherwise the current day's byte must be 1.
                     if (checkRunOneTime(sceneTimerData.getWeeks()) ||
                     sceneTimerData.getWeeks()[dayOfWeek] == 1) {
                         if (CommonUnit.getPhoneHour() == sceneTimerData.getHour()
                                 && CommonUnit.getPhoneMin() == sceneTimerData.getMin()) {
                             final SceneData sceneData = mSceneDataDao.queryForId(sceneTimerData
                                     .getSceneId());
                             if (sceneData == null) {
                                 continue;
                             }
                             final List<SceneContentData> sceneContentList = mSceneContentDataDao
                                     .querySceneContentBySceneId(sceneData.getId());
                             if (sceneContentList != null && !sceneContentList.isEmpty()) {
                                 // On end: frees the scene, posts a notification titled with the
                                 // timer's name, lets the network unit close if idle, and disables
                                 // a one-time timer.
                                 final ServiceSceneSendUnit.SceneSendCallBack callBack = new ServiceSceneSendUnit.SceneSendCallBack() {

                                     @Override
                                     public void end(SceneTimerData tData, SceneData data, int errCode) {
                                         mTimerInExecuteList.remove(data);

                                         setNotificationTimer(tData, data, errCode);
                                         closeNetWork();
                                         updateSceneTimer(tData);
                                     }
                                 };
                                 if (mSceneSendUnit == null) {
                                     mSceneSendUnit = new ServiceSceneSendUnit(this, mHelper);
                                 }
                                 for (SceneContentData sceneContentData : sceneContentList) {
                                     ManageDevice device = mManageDeviceDao
                                             .queryForId(sceneContentData.getDeviceMac());
                                     if (device == null) {
                                         // A missing device notifies, disables a one-time timer at
                                         // once and stops registering the remaining devices.
                                         setNotificationDeviceNull(sceneData);
                                         updateSceneTimer(sceneTimerData);
                                         break;
                                     } else {
                                         initNetWork();
                                         initDevice(device);
                                     }
                                 }
                                 // Added before the send so closeNetWork keeps the unit while this
                                 // scene is running.
                                 mTimerInExecuteList.add(sceneData);
                                 mSceneSendUnit.executeScene(sceneTimerData, sceneData,
                                         sceneContentList, callBack);
                             }
                         }
                     }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The network unit is shared through RmtApplaction; an existing one is restarted instead of
     * recreated.
     */
    private void initNetWork() {

        if (RmtApplaction.mBlNetworkUnit == null) {
            RmtApplaction.mBlNetworkUnit = BLNetworkUnit.getInstanceBlNetworkUnit(this);
        } else {
            RmtApplaction.mBlNetworkUnit.networkRestart();
        }
    }

    private void closeNetWork() {

        // Destroys the unit only when no arrive, leave or timer scene is still sending and
        // RmtApplaction.mApplactionStart is false; otherwise it is kept.
        if (mAutoAwayInExecuteList.isEmpty() && mAutoHomeInExecuteList.isEmpty() && mTimerInExecuteList.isEmpty() && !RmtApplaction.mApplactionStart) {
            RmtApplaction.mBlNetworkUnit.networkDestory();
            RmtApplaction.mBlNetworkUnit = null;
        }
    }
    
    /**
     * Registers one device with the network layer that handles its type: types listed in
     * RmtApplaction.newSdkDevices go as a JSON request through mBlNetworkSdk, the rest as a
     * ScanDevice added to mBlNetworkUnit.
     */
    private void initDevice(ManageDevice device) {

        // The type is matched as its decimal string form.
        if (!RmtApplaction.newSdkDevices.contains("" + device.getDeviceType())) {
            ScanDevice sDevice = new ScanDevice();
            sDevice.deviceName = device.getDeviceName();
            sDevice.deviceType = device.getDeviceType();
            sDevice.id = device.getTerminalId();
            sDevice.lock = device.getDeviceLock();
            sDevice.mac = device.getDeviceMac();
            sDevice.password = device.getDevicePassword();
            sDevice.publicKey = device.getPublicKey();
            // The cast to short drops the upper bits of values above 32767.
            sDevice.subDevice = (short) device.getSubDevice();
            // A device with an empty name is not added to the unit.
            if (!TextUtils.isEmpty(sDevice.deviceName)) {
                RmtApplaction.mBlNetworkUnit.addDevice(sDevice);
            }
        } else {
            com.norvidor.honyar.data.ScanDevice sDevice = new com.norvidor.honyar.data.ScanDevice();
            sDevice.setName(device.getDeviceName());
            sDevice.setType("" + device.getDeviceType());
            sDevice.setId(device.getTerminalId());
            sDevice.setLock(device.getDeviceLock());
            sDevice.setMac(device.getDeviceMac());
            sDevice.setPassword(device.getDevicePassword());
            sDevice.setKey(device.getPublicKey());
            sDevice.setSubdevice(device.getSubDevice());
            String json = BLNetworkParser.addDevice(sDevice);
            // The reply replaces the request text and is only printed.
            json = RmtApplaction.mBlNetworkSdk.requestDispatch(json);
            System.out.println(json);
        }
    }

    /**
     * Disables a one-time timer after it has fired so it does not run again the next day;
     * repeating timers are untouched and errors are dropped.
     */
    private void updateSceneTimer(SceneTimerData data) {
        try {
            if (checkRunOneTime(data.getWeeks())) {
                data.setEnable(0);
                mSceneTimerDao.createOrUpdate(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when no byte equals 1, meaning no weekday is selected: {0,0,0,0,0,0,0} gives true,
     * {0,1,0,0,0,0,0} gives false, and an empty array gives true.
     */
    private boolean checkRunOneTime(byte[] weeks) {

        boolean result = true;
        for (byte b : weeks) {
            if (b == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * BSSID of the connected access point, compared with the Wi-Fi MAC saved in a device's radius
     * record.
     */
    private String getWifiMac() {

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getBSSID();
    }

    /**
     * Matches by id, so any SceneData instance with the same id counts as running.
     */
    private synchronized boolean checkAutoHomeExecuteList(SceneData data) {
        
        boolean result = false;
        for(int i=0; i<mAutoHomeInExecuteList.size(); i++){
            if(mAutoHomeInExecuteList.get(i).getId() == data.getId()){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same id match as checkAutoHomeExecuteList, over the departure list.
     */
    private synchronized boolean checkAutoAwayExecuteList(SceneData data) {
        
        boolean result = false;
        for(int i=0; i<mAutoAwayInExecuteList.size(); i++){
            if(mAutoAwayInExecuteList.get(i).getId() == data.getId()){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Releases this service's reference to the shared ORMLite helper and stops the static location
     * client, so the next start creates a new one.
     */
    @Override
    public void onDestroy() {
    
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    /**
     * Tells the user a scene could not run because one of its devices is missing. The notification
     * id is the scene id, so this and the result notifications of the same scene replace one
     * another.
     */
    private void setNotificationDeviceNull(SceneData data) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, null, when);
        notification.defaults = Notification.DEFAULT_SOUND;
        // Pattern in ms, alternating wait and vibrate: wait 0, vibrate 100, pause 200, vibrate
        // 300.
        long[] vibrates = { 0, 100, 200, 300 };
        notification.vibrate = vibrates;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        String title = getString(R.string.hint);
        String content = getString(R.string.format_scene_err_device, data.getName());
        notification.setLatestEventInfo(this, title, content, contentIntent);
        mNotificationManager.notify((int) data.getId(), notification);
    }

    /**
     * Result notification for a timer run; the text is chosen by errCode, and any code other than
     * SUCCESS, FAIL_DEVICE_RESET or FAIL_IR_CODE is shown as a general failure.
     */
    private void setNotificationTimer(SceneTimerData tData, SceneData data, int errCode) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, null, when);
        notification.defaults = Notification.DEFAULT_SOUND;
        long[] vibrates = { 0, 100, 200, 300 };
        notification.vibrate = vibrates;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        String title = getString(R.string.time_task) +":" +tData.getName();
        String content;
        if (errCode == ServiceSceneSendUnit.SUCCESS) {
            content = getString(R.string.format_scene_execute_success, data.getName());
        } else if (errCode == ServiceSceneSendUnit.FAIL_DEVICE_RESET) {
            content = getString(R.string.format_scene_execute_fail_by_device, data.getName());
        } else if (errCode == ServiceSceneSendUnit.FAIL_IR_CODE) {
            content = getString(R.string.format_scene_execute_fail_by_code, data.getName());
        } else {
            content = getString(R.string.format_scene_execute_fail, data.getName());
        }
        notification.setLatestEventInfo(this, title, content, contentIntent);
        mNotificationManager.notify((int) data.getId(), notification);
    }
    
    /**
     * Result notification for arrive and leave scenes, titled by goHome and worded by errCode the
     * same way as setNotificationTimer.
     */
    private void setNotification(SceneData data, boolean goHome, int errCode) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, null, when);
        notification.defaults = Notification.DEFAULT_SOUND;
        long[] vibrates = { 0, 100, 200, 300 };
        notification.vibrate = vibrates;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        String title = getString(R.string.auto_home);
        if (goHome) {
            title = getString(R.string.auto_home);
        } else {
            title = getString(R.string.auto_away);
        }
        String content;
        if (errCode == ServiceSceneSendUnit.SUCCESS) {
            content = getString(R.string.format_scene_execute_success, data.getName());
        } else if (errCode == ServiceSceneSendUnit.FAIL_DEVICE_RESET) {
            content = getString(R.string.format_scene_execute_fail_by_device, data.getName());
        } else if (errCode == ServiceSceneSendUnit.FAIL_IR_CODE) {
            content = getString(R.string.format_scene_execute_fail_by_code, data.getName());
        } else {
            content = getString(R.string.format_scene_execute_fail, data.getName());
        }
        notification.setLatestEventInfo(this, title, content, contentIntent);
        mNotificationManager.notify((int) data.getId(), notification);
    }
    
    /**
     * Runs one timer check off the main thread on each start command, before any fix has arrived.
     */
    class PollingThread extends Thread {
        
        @Override
        public void run() {

            initDao();
            
            checkSceneTimer();
        }
    }
}
