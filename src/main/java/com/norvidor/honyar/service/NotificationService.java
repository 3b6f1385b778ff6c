/*
 * Background service that polls every MS3 device in the app's device list about every ten seconds
 * and posts or cancels a per-device USB over-current notification. onStart creates or re-arms a
 * PushNotificationRunable and runs it on a new thread. That loop only sends empty messages to a
 * Handler created on the main thread, and the Handler starts the device queries there. Each online
 * MS3 is sent a refresh packet, and the parsed reply decides between notify and cancel, keyed by
 * the device MAC. The runnable's interrupt flag and the service-wide exitAllThreads flag both end
 * the loop, and onDestroy sets both.
 */
package com.norvidor.honyar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.Ms3ControlActivity;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.udp.OrderUnit;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;

public class NotificationService extends Service {
    /**
     * Assigned in onStartCommand and used by the poll callbacks, the end of the loop and
     * onDestroy, so a start command must come before any of them.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * Replaced by an empty list on each start command and refilled on every poll.
     */
    private ArrayList<ManageDevice> mMs3list = null;
    NewModuleNetUnit mNewModuleNetUnit = new NewModuleNetUnit();
    BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
    final BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
    /**
     * The refresh request is built once when the service object is constructed and reused for
     * every device query.
     */
    byte[] mRefreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
    /**
     * Volatile because onDestroy writes it on the main thread while the poll loop reads it on its
     * own thread.
     */
    private volatile boolean exitAllThreads = false;
    private PushNotificationRunable mNotificationRunable = null;
    private Handler mHandler = null;
    private Context mContext = this;

    @Override
    public void onCreate() {
        super.onCreate();

        if (mHandler == null) {
            // Created in onCreate on the main thread, so messages are handled there; any message,
            // whatever its content, triggers one poll.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (mNotificationRunable != null) {
                        mNotificationRunable.queryMs3UsbOverCurState();
                    }
                }
            };
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mMs3list = new ArrayList<ManageDevice>();

        // The base onStartCommand calls onStart, so the manager and the list are set before the
        // poll thread starts there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (mNotificationRunable != null) {
                        mNotificationRunable.queryMs3UsbOverCurState();
                    }
                }
            };
        }

        // The first start builds the runnable with device type MS3 and notification id 0. A repeat
        // start raises the flag and sleeps one second, which is two of msleep's 500 ms steps, so
        // the old loop can see it. The flag is then cleared and a new thread runs the same
        // runnable.
        if (mNotificationRunable == null) {
            mNotificationRunable = new PushNotificationRunable(DeviceType.MS3, 0);
        } else {
            mNotificationRunable.interrupt(true);
            SystemClock.sleep(1000);
            mNotificationRunable.interrupt(false);
        }

        new Thread(mNotificationRunable).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the loop at its next check and clears every notification this service's manager
        // has posted.
        if (mNotificationRunable != null) {
            mNotificationRunable.interrupt(true);
        }

        exitAllThreads = true;
        mNotificationManager.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String getServerMessage() {
        return getString(R.string.ms3_usb_overflowing);
    }

    private class PushNotificationRunable implements Runnable {
        private volatile boolean interrupt = false;
        private Notification mNotification = null;
        private int mNotificationID = 0;
        private Intent mMessageIntent = null;
        private PendingIntent mMessagePendingIntent = null;
        /**
         * The over-current text is resolved once, when the runnable is constructed.
         */
        private String serverMessage = getServerMessage();

        public PushNotificationRunable(int deviceType, int notificationId) {
            // Packs both values into one id, so notificationId 2 with deviceType 7 gives 2 * 1000
            // + 7 = 2007.
            mNotificationID = notificationId * 1000 + deviceType;
            mNotification = new Notification();

            mNotification.icon = R.drawable.icon;
            // Default sound, vibration and lights, with both the auto-cancel and ongoing-event
            // flags added.
            mNotification.defaults = Notification.DEFAULT_ALL;
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        public void interrupt(boolean isInterrupt) {
            interrupt = isInterrupt;
        }

        @Override
        public void run() {
            // Each pass asks the Handler for one poll, then waits about ten seconds.
            while (!interrupt && !exitAllThreads) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }

                msleep(10 * 1000);
            }

            // On exit every notification of the manager is cancelled, not just those for MS3
            // devices.
            mNotificationManager.cancelAll();
        }

        /**
         * Sleeps in 500 ms steps so an interrupt is seen within half a second. The step count
         * truncates, so 10000 ms gives 20 steps and anything under 500 ms gives none. Only the
         * interrupt flag is checked between steps.
         */
        private void msleep(long ms) {
            for (int i = 0; i < ms / 500; i++) {
                if (interrupt) {
                    break;
                }

                SystemClock.sleep(500);
            }
        }

        /**
         * The state comes from the shared network unit, looked up by MAC. Only the offline and
         * not-initialised states count as offline; local, remote and any other state count as
         * online.
         */
        private boolean isDeviceOffline(ManageDevice manageDevice) {
            String message = "";
            int netState = 0;
            netState = RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
            switch (netState) {
                case OrderUnit.MODULE_NOT_INIT:
                    message = mContext.getString(R.string.initing);
                    break;
                case OrderUnit.MODULE_LOCAL:
                    message = mContext.getString(R.string.new_off_local);
                    break;
                case OrderUnit.MODULE_OFFLINE:
                    message = mContext.getString(R.string.new_off_line);
                    break;
                default:
                    message = mContext.getString(R.string.new_off_remote);
                    break;
            }
            if (netState == OrderUnit.MODULE_OFFLINE || netState == OrderUnit.MODULE_NOT_INIT) {
                return true;
            } else {
                return false;
            }
        }

        private void queryMs3UsbOverCurState() {
            // Cleared first so devices don't pile up across polls, then refilled with only the MS3
            // entries of the app's device list.
            mMs3list.clear();
            for (ManageDevice device : RmtApplaction.getInstance().allDeviceList) {
                if (device.getDeviceType() == DeviceType.MS3) {
                    mMs3list.add(device);
                }
            }
            if (mMs3list != null) {
                for (final ManageDevice manageDevice : mMs3list) {
                    try {
                        // Skipped devices keep whatever notification they last had, because
                        // nothing is cancelled for them.
                        if (isDeviceOffline(manageDevice)) {
                            continue;
                        }

                        // The reply arrives later through the callback, so this loop does not wait
                        // for one device before querying the next.
                        mNewModuleNetUnit.sendData(manageDevice, mRefreshData, new AsyncTaskCallBack() {

                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onPostExecute(SendDataResultInfo resultData) {
                                // Only replies with result code 0 are parsed; a failed or missing
                                // reply leaves the notification unchanged.
                                if (resultData != null && resultData.resultCode == 0) {
                                    HonyarMs3ResultInfo honyarMs3Info = mBlHonyarDataParse.honyarMs3_refresh_result_parse(resultData.data);
                                    // A notification is posted only when the USB is on and
                                    // over-current is reported. Each device's notice and its intent are
                                    // keyed by its MAC, so only its own normal reply cancels it.
                                    if (honyarMs3Info.usbState == 1 && honyarMs3Info.usbOverCurState ==1) {
                                        mMessageIntent = new Intent(NotificationService.this, Ms3ControlActivity.class);
                                        mMessageIntent.putExtra("INTENT_HONYAR_MS3", manageDevice);
                                        // The request code is the MAC's hash, so each device gets
                                        // its own PendingIntent carrying its own ManageDevice
                                        // extra. The single Notification object is reconfigured
                                        // for each device before notify.
                                        mMessagePendingIntent = PendingIntent.getActivity(NotificationService.this, manageDevice.getDeviceMac().hashCode(), mMessageIntent, 0);

                                        mNotification.tickerText = serverMessage;
                                        mNotification.setLatestEventInfo(NotificationService.this, NotificationService.this.getString(R.string._honyar_notification), serverMessage, mMessagePendingIntent);
                                        mNotificationManager.notify(manageDevice.getDeviceMac(), mNotificationID, mNotification);
                                    }else {
                                        // Cancels with the same MAC tag and id used by notify.
                                        mNotificationManager.cancel(manageDevice.getDeviceMac(), mNotificationID);

                                    }

                                }
                            }

                        });
                    } catch (Exception e) {
                        // A failure for one device is logged and the loop goes on to the next
                        // device.
                        Log.e("EchoJ", "Ms3 refresh query failed", e);
                    }
                }
            } else {
                Log.e("EchoJ", "排插USB过流通知,没有排查设备");
            }
        }

        /**
         * Logs an MS3 in through LoginUnit, using the app's ORMLite database helper; the success
         * callback is empty.
         */
        private void loginMs3(ManageDevice mContrDevice) {
            LoginUnit mBLLoginUnit = new LoginUnit(NotificationService.this, OpenHelperManager.getHelper(NotificationService.this, DatabaseHelper.class));
            mBLLoginUnit.ms3Login(mContrDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {

                }
            });
        }
    }
}
