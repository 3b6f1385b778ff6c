/*
 * onCreate publishes the instance and a main-thread Handler. start() then fills the paths in
 * Settings and launches the service, and initBLNetWork() creates the two SDK objects. After that,
 * startRefreshDevice() probes the LAN on a timer thread, pairs and stores unknown devices,
 * registers them with an SDK, and posts additions to allDeviceList back to the main thread. The
 * state is shared through static fields, and finish() stops the refresh and drops the new SDK.
 * initBLNetWork must run before the refresh, or newly stored devices are not registered.
 */
package com.norvidor.honyar;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.networkapi.NetworkAPI;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.common.AppStartUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.VersionAndUpdateInfo;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.receiver.LocationService;
import com.norvidor.honyar.udp.ApkAccessor;
import com.norvidor.lib.net.DownloadParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: app-wide state shared by all screens (the device being controlled, the device
 * list, both device SDKs), the storage paths of common.Settings, the LAN device refresh and the
 * start of LocationService.
 */
public class RmtApplaction extends Application {

    /**
     * Log tag for refresh failures.
     */
    private static final String TAG = "RmtApplaction";

    public static final boolean DEBUG = false;
    public static final boolean INFO = false;
    public static final boolean IS_SURPORT_NOTIFICATION = true;

    /** Seconds between two LAN probes of startRefreshDevice. */
    private static final int REFRESH_PERIOD = 30;

    /**
     * Device types that are registered with the new SDK (BLNetwork); all others use BLNetworkUnit.
     * The types whose net state the device lists ask from net.BlNetworkUnit.
     */
    public static final Set<String> newSdkDevices = new HashSet<String>(Arrays.asList(
            "10002", "10009", "10010", "10011", "10012", "10015", "10018", "10019", "10020",
            "10021", "10022", "10023", "10024", "10027", "10028", "10104", "10105", "10112",
            "10113", "20149", "20179", "20186", "20198", "20206", "20207", "20214", "20215",
            "20248", "20249", "20251", "20279", "20280", "20281", "20282", "20314", "20433",
            "31001", "31002"));

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static RmtApplaction mInstance;

    public static ManageDevice mControlDevice;
    public static NetUnit mNetUnit;
    /** Device clock minus phone clock in ms (CheckSerDataUnit). */
    public static long mTimeDiff;
    /**
     * Created by initBLNetWork and set back to null by finish().
     */
    public static BLNetwork mBlNetworkSdk;
    /**
     * Created by initBLNetWork; finish() leaves it in place.
     */
    public static BLNetworkUnit mBlNetworkUnit;
    /**
     * The refresh appends to this list only through mHandler, so it is changed on the main thread
     * only.
     */
    public static ArrayList<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
    public static VersionAndUpdateInfo mVersionUpdateInfo = new VersionAndUpdateInfo();
    /** MACs (without colons) registered for S1 push; null until DevicePushUnit fills it. */
    public static List<String> mDeviceMacList;
    public static ArrayList<PeriodInfo> newLightTask;
    public static SettingUnit mSettingUnit;
    /**
     * finish() resets this to false.
     */
    public static boolean mApplactionStart;
    /**
     * Copied, together with mLongitude, into each device that refreshDevice stores.
     */
    public static double mLatitude;
    public static double mLongitude;

    public AppStartUnit mAppStartUnit;

    /**
     * Created on the first refresh and reused by every later one on the same timer thread.
     */
    private NetworkAPI mNetworkAPI;
    /**
     * Non-null while the periodic refresh is scheduled; finish() clears it so the refresh can be
     * started again.
     */
    private Timer mRefreshTimer;
    /**
     * Bound to the main looper so the timer and download threads can hand UI and list work to the
     * main thread.
     */
    private Handler mHandler;

    public static RmtApplaction getInstance() {
        return mInstance;
    }

    /** Net state of a device of the new SDK: 0 not added, 1 LAN, 2 remote, 3 offline. */
    public static int getStatus(String mac) {
        return BlNetworkUnit.getDeviceNetState(mac);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Created before anything else can post to it from a worker thread.
        mHandler = new Handler(Looper.getMainLooper());
        mSettingUnit = new SettingUnit(this);
        mAppStartUnit = new AppStartUnit(this);
    }

    /** Sets the storage folders and screen sizes of common.Settings and creates the folders. */
    public void start() {
        // getExternalFilesDir gives null when external storage is unavailable; the internal files
        // folder is then used, so BASE_PATH is always set.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        Settings.BASE_PATH = root.getAbsolutePath() + File.separator + "magicbox";
        Settings.SHARED_PATH = Settings.BASE_PATH + File.separator + "SharedData";
        Settings.CACHE_PATH = Settings.BASE_PATH + File.separator + "cache";
        Settings.TEMP_PATH = Settings.BASE_PATH + File.separator + "temp";
        Settings.SHARE_RM_PATH = Settings.BASE_PATH + File.separator + "shareRm";
        Settings.S1_PATH = Settings.BASE_PATH + File.separator + "s1";
        Settings.M1_PATA = Settings.BASE_PATH + File.separator + "m1";
        // everything the data share (datashare.*) carries lives under SharedData
        Settings.DEVICE_ICON_PATH = Settings.SHARED_PATH + File.separator + "deviceIcon";
        Settings.IR_DATA_PATH = Settings.SHARED_PATH + File.separator + "irData";
        Settings.CON_CODE = Settings.SHARED_PATH + File.separator + "conCode";
        Settings.FOLDER_ICON_PATH = Settings.SHARED_PATH + File.separator + "folderIcon";
        Settings.SCENE_ICON_PATH = Settings.SHARED_PATH + File.separator + "sceneIcon";
        // BASE_PATH is not in the list, but mkdirs on its children creates it too.
        String[] paths = {Settings.SHARED_PATH, Settings.CACHE_PATH, Settings.TEMP_PATH,
                Settings.SHARE_RM_PATH, Settings.S1_PATH, Settings.M1_PATA, Settings.DEVICE_ICON_PATH,
                Settings.IR_DATA_PATH, Settings.CON_CODE, Settings.FOLDER_ICON_PATH, Settings.SCENE_ICON_PATH};
        for (String path : paths) {
            // mkdirs returns false for folders that already exist; the result is ignored, so
            // repeated starts are harmless.
            new File(path).mkdirs();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Settings.P_WIDTH = dm.widthPixels;
        Settings.P_HEIGHT = dm.heightPixels;
        // getIdentifier returns 0 when the system has no such dimension, and STATUS_HEIGHT then
        // becomes 0.
        int statusId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        Settings.STATUS_HEIGHT = statusId > 0 ? getResources().getDimensionPixelSize(statusId) : 0;

        // runs the scene timers and the arrive/leave-home scenes while the app is installed
        startService(new Intent(this, LocationService.class));
    }

    /** Creates both device SDKs: the new one (JSON requests) and the old one (byte payloads). */
    public void initBLNetWork() {
        mBlNetworkSdk = new BLNetwork();
        mBlNetworkUnit = BLNetworkUnit.getInstanceBlNetworkUnit(this);
    }

    /**
     * Probes the LAN now and every REFRESH_PERIOD seconds. Each device found that is not stored
     * yet is paired, stored as a ManageDevice row, registered with its SDK and added to
     * allDeviceList.
     */
    public void startRefreshDevice() {
        // A second call while the refresh runs does nothing, so only one timer probes at a time.
        if (mRefreshTimer != null) {
            return;
        }
        // A daemon timer with one thread, so refreshes never overlap; a long probe only delays the
        // next one.
        mRefreshTimer = new Timer(true);
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshDevice();
            }
        }, 0, REFRESH_PERIOD * 1000L);
    }

    private void refreshDevice() {
        if (mNetworkAPI == null) {
            mNetworkAPI = new NetworkAPI();
        }
        JsonObject probeIn = new JsonObject();
        probeIn.addProperty("scantime", 3000);
        probeIn.addProperty("interval", 1000);
        String probeOut = mNetworkAPI.deviceProbe(probeIn.toString());
        // A null reply ends this round; the next round probes again.
        if (probeOut == null) {
            return;
        }
        JsonObject out = new JsonParser().parse(probeOut).getAsJsonObject();
        // Only code 0 with a "list" array goes on to pairing.
        if (out.get("code").getAsInt() != 0 || out.get("list") == null) {
            return;
        }
        // Every getHelper here is matched by the releaseHelper in finally, even when one device
        // throws.
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            ManageDeviceDao dao = new ManageDeviceDao(helper);
            JsonArray list = out.get("list").getAsJsonArray();
            for (JsonElement item : list) {
                JsonObject info = item.getAsJsonObject();
                String mac = info.get("mac").getAsString();
                // The MAC is the table's id, so each MAC is paired and stored once and later
                // rounds skip it.
                if (dao.queryForId(mac) != null) {
                    continue;
                }
                JsonObject pairIn = new JsonObject();
                pairIn.addProperty("mac", mac);
                pairIn.addProperty("type", info.get("type").getAsInt());
                pairIn.addProperty("subdevice", info.get("subdevice").getAsInt());
                pairIn.addProperty("password", info.get("password").getAsInt());
                pairIn.addProperty("lanaddr", info.get("lanaddr").getAsString());
                String pairOut = mNetworkAPI.devicePair(pairIn.toString(), 1);
                if (pairOut == null) {
                    continue;
                }
                JsonObject pair = new JsonParser().parse(pairOut).getAsJsonObject();
                // A failed pairing is not stored, so the device is tried again next round.
                if (pair.get("code").getAsInt() != 0) {
                    continue;
                }
                // The new id is the highest stored id plus one: ids 1, 2 and 5 give 6, and an
                // empty table gives 1.
                long maxId = 0;
                for (ManageDevice stored : dao.queryForAll()) {
                    maxId = Math.max(maxId, stored.getId());
                }
                final ManageDevice device = new ManageDevice();
                device.setId(maxId + 1);
                device.setDeviceMac(mac);
                device.setDeviceName(info.get("name").getAsString());
                device.setDeviceType((short) info.get("type").getAsInt());
                device.setSubDevice(info.get("subdevice").getAsInt());
                device.setDevicePassword(info.get("password").getAsInt());
                device.setDeviceLock(info.get("lock").getAsInt());
                device.setTerminalId(pair.get("id").getAsInt());
                // The pairing reply's key string is turned into the byte form that both SDKs take.
                device.setPublicKey(CommonUnit.parseStringToByte(pair.get("key").getAsString()));
                device.setLatitude(mLatitude);
                device.setLongitude(mLongitude);
                dao.createOrUpdate(device);
                // Registered right after the row is written; if the SDK it needs is still null,
                // registerDevice does nothing for it.
                registerDevice(device);
                // The list is changed on the main thread. The MAC check keeps one entry per device
                // even if a screen added it in the meantime.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ManageDevice known : allDeviceList) {
                            if (known.getDeviceMac().equals(device.getDeviceMac())) {
                                return;
                            }
                        }
                        allDeviceList.add(device);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure ends this round's loop; the devices left unhandled are probed again in
            // the next round.
            Log.e(TAG, "device refresh", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Registers a stored device with the SDK that serves its type (as LoadingActivity does). */
    private void registerDevice(ManageDevice device) {
        // The short type is turned into a string for the set lookup: 10011 becomes "10011", which
        // is in the set, so the new SDK is used.
        if (!newSdkDevices.contains(device.getDeviceType() + "")) {
            // With mBlNetworkUnit still null, the device is not registered here.
            if (mBlNetworkUnit != null) {
                ScanDevice scanDevice = new ScanDevice();
                scanDevice.deviceName = device.getDeviceName();
                scanDevice.deviceType = device.getDeviceType();
                scanDevice.id = device.getTerminalId();
                scanDevice.lock = device.getDeviceLock();
                scanDevice.mac = device.getDeviceMac();
                scanDevice.password = device.getDevicePassword();
                scanDevice.publicKey = device.getPublicKey();
                scanDevice.subDevice = (short) device.getSubDevice();
                mBlNetworkUnit.addDevice(scanDevice);
            }
        } else if (mBlNetworkSdk != null) {
            // The app's own ScanDevice takes the type as a string. BLNetworkParser.addDevice turns
            // it into the new SDK's request.
            com.norvidor.honyar.data.ScanDevice scanDevice = new com.norvidor.honyar.data.ScanDevice();
            scanDevice.setName(device.getDeviceName());
            scanDevice.setType(String.valueOf(device.getDeviceType()));
            scanDevice.setId(device.getTerminalId());
            scanDevice.setLock(device.getDeviceLock());
            scanDevice.setMac(device.getDeviceMac());
            scanDevice.setPassword(device.getDevicePassword());
            scanDevice.setKey(device.getPublicKey());
            scanDevice.setSubdevice(device.getSubDevice());
            mBlNetworkSdk.requestDispatch(BLNetworkParser.addDevice(scanDevice));
        }
    }

    /** One-off data move for users coming from 1.0.9. This build keeps no 1.0.9 data, so there is nothing to move. */
    public void upgradev109_to_v1010() {
    }

    /** Downloads the APK at url into TEMP_PATH and hands it to the package installer. */
    public void updateApk(final String url) {
        CommonUnit.toastShow(this, R.string.update_downloading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fixed name, so each download replaces the last one. TEMP_PATH is only set
                // after start() has run.
                final File apk = new File(Settings.TEMP_PATH, "update.apk");
                DownloadParameter parameter = new DownloadParameter();
                parameter.setSaveFilePath(apk.getAbsolutePath());
                parameter.setTempFilePath(apk.getAbsolutePath() + ".tmp");
                // Runs the download on this worker thread. A null or false result ends the thread
                // without any install step.
                Boolean done = new ApkAccessor(RmtApplaction.this).execute(url, parameter);
                if (done != null && done) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // Needed because the activity is started from the Application context
                            // rather than from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /** The end of an emulated process: the refresh stops with it. */
    @Override
    public void onTerminate() {
        // Stops the timer before the framework's own teardown.
        finish();
        super.onTerminate();
    }

    /**
     * Ends the app's session: the LAN refresh stops and the new SDK is dropped, so the next start
     * (LoadingActivity) creates both SDKs again.
     */
    public void finish() {
        // Cancelling stops any further runs, and the null lets startRefreshDevice schedule a new
        // timer.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        mBlNetworkSdk = null;
        mApplactionStart = false;
    }
}
