/*
 * Settings screen for the device held in RmtApplaction.mControlDevice, covering a lock flag, a
 * home-screen shortcut, per-device push registration and a receive-trigger flag in the device's
 * system config. Lock changes and the config read travel through mApplication.mNetUnit callbacks.
 * The config write and the push server calls run in inner AsyncTasks. Push state lives in
 * mSetPushDeviceMacList, mirrored into RmtApplaction.mDeviceMacList, and config state lives in
 * mS1ConfigArray; each is changed before its write task and restored when the write fails.
 * onCreate loads the push list once, while onResume re-reads the config and redraws the lock,
 * shortcut, name and icon every time.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.DevicePushUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.S1PushRegisterDeviceListResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class S1SettingActivity extends TitleActivity {
    
    private ImageView mDeviceLockEnable;
    private ImageView mCreateShortCutView;
    private ImageView mDeviceIconView;
    private TextView  mDeviceNameText;
    
    /**
     * Holds the same object as RmtApplaction.mControlDevice, so the lock value set in deviceLock
     * is seen through the shared reference as well as through this field.
     */
    private ManageDevice mControlDevice;
    private BitmapUtils  mBitmapUtils;
    
    private RelativeLayout mSetOutHomeWarningLayout;
    private RelativeLayout mSetAtHomeWarningLayout;
    private RelativeLayout mFirmwareUpdateLayout;
    private RelativeLayout mDeviceInfoLayout;
    private ImageView      mPushView;
    private ImageView      mReceiveTrigger;
    
    /**
     * MACs in the form returned by CommonUnit.removeColon for which push is registered; every add,
     * remove and contains check here uses that same form. RegisterTask sends the entire list, not
     * just this device's entry.
     */
    private List<String>   mSetPushDeviceMacList = new ArrayList<String>();
    private DevicePushUnit mDevicePushUnit;
    /**
     * Empty when XG push has no token yet; initXGPush refreshes it after a successful
     * registration.
     */
    private String         mToken;
    private BLNetworkDataParse mBlNetworkDataParse;
    
    /**
     * Becomes true after a successful list query, or at once when there is no token, and is never
     * reset.
     */
    private boolean isGetRegisteredDevicesSuccess = false;
    /**
     * Holds 32 zeros until a parsed config replaces the array reference; only index 9 is read or
     * changed here.
     */
    private int[] mS1ConfigArray = new int[32];
    /**
     * Set once the first parse succeeds and never cleared, so later failed reads still allow taps
     * on the last stored array.
     */
    private boolean isGetConfigSuccess = false;
    /**
     * Value of index 9 before the latest tap, written back by SetReceiveTriggerTask when the
     * device rejects the change or gives no reply.
     */
    private int mPrevReceiveTrigger;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.s1_set_layout);
        
        setTitle(R.string.common_setting, R.color.white);
        setBackVisible(R.drawable.back_white, R.color.white);
        setBodyBG(R.color.color_common_bg);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        
        mDevicePushUnit = new DevicePushUnit(S1SettingActivity.this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(S1SettingActivity.this);
        mControlDevice = RmtApplaction.mControlDevice;
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // May return an empty token when push has not registered, which sends the push switch down
        // the initXGPush path.
        mToken = XGPushConfig.getToken(this);
        
        findView();
        setListener();
        
        // The push list is queried once per creation, not on resume. With no token nothing is
        // registered yet, so the query is skipped and the push switch registers first (initXGPush).
        queryRegisteredPushDevice();
    }
    
    private void findView() {
        mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
        mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
        mSetOutHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_out_home_warning_layout);
        mSetAtHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_at_home_warning_layout);
        mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
        mCreateShortCutView = (ImageView) findViewById(R.id.create_shortcut);
        mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
        mPushView = (ImageView) findViewById(R.id.s1_push);
        mReceiveTrigger = (ImageView) findViewById(R.id.s1_receive_trigger);
        mDeviceNameText = (TextView) findViewById(R.id.device_name);
    }
    
    private void setListener() {
        mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                deviceLock();
            }
        });
        
        mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(EditDeviceActivity.class);
            }
        });
        
        mCreateShortCutView.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                createShort();
            }
        });
        
        mPushView.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The local list only reflects the server after QueryRegisteredPushDeviceListTask
                // has succeeded; before that it is empty. Toggling is therefore refused until the
                // query has filled it (with no token there is nothing to fill).
                if (isGetRegisteredDevicesSuccess) {
                    // With a token, the entry is flipped locally and in the global mirror, then
                    // the whole list is sent. Without one, initXGPush registers first and performs
                    // the same flip in its callback.
                    if (!TextUtils.isEmpty(mToken)) {
                        if (mSetPushDeviceMacList.contains(CommonUnit.removeColon(mControlDevice.getDeviceMac()))) {
                            mSetPushDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                            // The global mirror may be null; it is then skipped and only the local
                            // list changes.
                            if (RmtApplaction.mDeviceMacList != null) {
                                RmtApplaction.mDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                            }
                        } else {
                            mSetPushDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                            if (RmtApplaction.mDeviceMacList != null) {
                                RmtApplaction.mDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                            }
                        }
                        new RegisterTask().execute(mToken);
                    } else {
                        initXGPush();
                    }
                } else {
                    CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
                }
            }
        });
        
        mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(FirmwareUpdateActivity.class);
            }
        });
        
        mSetOutHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(S1SetOutHomeWarningActivity.class);
            }
        });
        
        mSetAtHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toActivity(S1SetAtHomeWarningActivity.class);
            }
        });
        
        mReceiveTrigger.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                if (!isGetConfigSuccess) {
                    CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
                    return;
                }
                if (mS1ConfigArray != null) {
                    // Index 9 alternates between 2 and 0, and initReceiveTriggerView draws 2 as
                    // off and anything else as on. The array is changed before the task runs, and
                    // the task sends the entire array, so a tap is refused until
                    // queryCautionConfigTask has stored a parsed result.
                    mPrevReceiveTrigger = mS1ConfigArray[9];
                    if (mS1ConfigArray[9] == 2) {
                        mS1ConfigArray[9] = 0;
                    } else {
                       mS1ConfigArray[9] = 2;
                    }
                }
                new SetReceiveTriggerTask().execute();
            }
        });
    }
    
    /**
     * Starts the target screen with a bare Intent that carries no extras, then applies the roll-up
     * transition.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(S1SettingActivity.this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    /**
     * Flips the lock value: 1 becomes 0, and any other value, e.g. 0, becomes 1. The device is
     * changed only after the reply confirms it.
     */
    private void deviceLock() {
        int lock = 0;
        if (mControlDevice.getDeviceLock() == 1) {
            lock = 0;
        } else {
            lock = 1;
        }
        
        // A final copy lets the callback apply the new value, which is not stored before the
        // device answers with code 0.
        final int newLock = lock;
        
        // The request carries the current MAC and name unchanged, so only the lock field differs
        // from the stored device.
        String  sendDataString = BLNetworkParser.updateDevice(mControlDevice.getDeviceMac(), mControlDevice.getDeviceName(), lock);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

            MyProgressDialog myProgressDialog;
            
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                
                ByteResult resultData = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                // Code 0 is success: the model is updated, saved, and the screen redrawn. A
                // SQLException is only printed, so the in-memory value and the switch still show
                // the new lock.
                if ((resultData != null) && (resultData.getCode() == 0)) {
                    mControlDevice.setDeviceLock(newLock);
                    try {
                        ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                        dao.createOrUpdate(mControlDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    initView();
                } else if (resultData != null) {
                    String msg = ErrCodeParseUnit.parser(S1SettingActivity.this, resultData.getCode());
                    CommonUnit.toastShow(S1SettingActivity.this, msg);
                } else {
                    CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
                }
            }
        });
    }
    
    /**
     * When createShortcut returns false, the shortcut for this id, type 0 and MAC is deleted. The
     * switch image then comes from a fresh shortcutExist query, not from isSuccess.
     */
    private void createShort() {
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            boolean isSuccess = shortcutDataDao.createShortcut(mControlDevice.getId(), 0, mControlDevice.getDeviceMac(), mControlDevice.getDeviceName());
            if (!isSuccess) {
                shortcutDataDao.deleteShortcutByMac(mControlDevice.getDeviceMac(), 0);
            }
            
            if (shortcutDataDao.shortcutExist(mControlDevice.getId(), 0, mControlDevice.getDeviceMac())) {
                mCreateShortCutView.setImageResource(R.drawable.switch_on_common);
            } else {
                mCreateShortCutView.setImageResource(R.drawable.switch_off_common);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The config is re-read on each resume, while the push list is not. The config reply arrives
     * later and redraws only the receive-trigger switch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryCautionConfigTask();
        initView();
    }
    
    /**
     * Redraws every switch except push and receive-trigger from mControlDevice and the shortcut
     * table; it is also called after a confirmed lock change.
     */
    private void initView() {
        if (mControlDevice.getDeviceLock() == 1) {
            mDeviceLockEnable.setImageResource(R.drawable.switch_on_common);
        } else {
            mDeviceLockEnable.setImageResource(R.drawable.switch_off_common);
        };
        
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            if (shortcutDataDao.shortcutExist(mControlDevice.getId(), 0, mControlDevice.getDeviceMac())) {
                mCreateShortCutView.setImageResource(R.drawable.switch_on_common);
            } else {
                mCreateShortCutView.setImageResource(R.drawable.switch_off_common);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        mDeviceNameText.setText(mControlDevice.getDeviceName());
        // The icon file is looked up under Settings.DEVICE_ICON_PATH, named by the colon-free MAC
        // plus ".png".
        mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator
                + CommonUnit.removeColon(mControlDevice.getDeviceMac()) + ".png",new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ((ImageView) container).setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                }
            });
    }
    
    /**
     * Called after a config read and after each write result, so the switch reflects the array,
     * including a value restored after a failed write.
     */
    private void initReceiveTriggerView() {
        if (mS1ConfigArray != null) {
            if (mS1ConfigArray[9] == 2) {
                mReceiveTrigger.setImageResource(R.drawable.switch_off_common);;
            } else {
                mReceiveTrigger.setImageResource(R.drawable.switch_on_common);
            }
        }
    }
    
    /**
     * No progress dialog is shown, because onPreExecute is empty. A null parse with code 0 keeps
     * the previous array and flag but still redraws from that array.
     */
    private void queryCautionConfigTask() {
        String sendDataString = BLNetworkParser.setData(mControlDevice, mBlNetworkDataParse.s1GetSystemConfig());
        
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult resultData = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                if (resultData != null) {
                    if (resultData.getCode() == 0) {
                        int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.getData());
                        if (s1ConfigArray != null) {
                            mS1ConfigArray = s1ConfigArray;
                            isGetConfigSuccess = true;
                        }
                        
                        initReceiveTriggerView();
                    } else {
                        String msg = ErrCodeParseUnit.parser(S1SettingActivity.this, resultData.getCode());
                        CommonUnit.toastShow(S1SettingActivity.this, msg);
                    }
                } else {
                    CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
                }
            }
        });
    }
    
    /**
     * The token is read fresh here rather than from mToken. Without one, the flag is set so a tap
     * on the push switch can start registration instead of showing a network error.
     */
    private void queryRegisteredPushDevice() {
        String token = XGPushConfig.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            new QueryRegisteredPushDeviceListTask().execute(token);
        } else {
            isGetRegisteredDevicesSuccess = true;
        }
    }
    
    /**
     * On when this device's colon-free MAC is in the list, off otherwise.
     */
    private void initPushButton() {
        if (mSetPushDeviceMacList.contains(CommonUnit.removeColon(mControlDevice.getDeviceMac()))) {
            mPushView.setImageResource(R.drawable.switch_on_common);
        } else {
            mPushView.setImageResource(R.drawable.switch_off_common);
        }
    }
    
    /**
     * Debug logging is enabled for XG before registering. On failure nothing changes: the list,
     * the mirror and the switch stay as they were.
     */
    private void initXGPush() {
        XGPushConfig.enableDebug(this, true);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                // The return value is discarded; only the token read on the next line is used.
                CacheManager.getRegisterInfo(getApplicationContext());
                mToken = XGPushConfig.getToken(S1SettingActivity.this);
                // A success that still yields no token does nothing, so the user has to tap again.
                if (!TextUtils.isEmpty(mToken)) {
                    if (mSetPushDeviceMacList.contains(CommonUnit.removeColon(mControlDevice.getDeviceMac()))) {
                        mSetPushDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                        if (RmtApplaction.mDeviceMacList != null) {
                            RmtApplaction.mDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                        }
                    } else {
                        mSetPushDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                        if (RmtApplaction.mDeviceMacList != null) {
                            RmtApplaction.mDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                        }
                    }
                    
                    new RegisterTask().execute(mToken);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }
    
    /**
     * Replaces the local list with the server's MACs on code 200 or 201. On any other result the
     * flag stays false, and push taps keep showing the network error.
     */
    private class QueryRegisteredPushDeviceListTask extends AsyncTask<String, Void, S1PushRegisterDeviceListResult> {
        
        MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.show();
        }
        
        protected S1PushRegisterDeviceListResult doInBackground(String... params) {
            return mDevicePushUnit.queryRegisteredPushDeviceList(params[0]);
        }
        
        protected void onPostExecute(S1PushRegisterDeviceListResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Only codes 200 and 201 count as success here, while RegisterTask accepts only 200.
            if (result != null && (result.getCode() == 200 || result.getCode() == 201)) {
                isGetRegisteredDevicesSuccess = true;
                mSetPushDeviceMacList.clear();
                mSetPushDeviceMacList.addAll(result.getMac());
                initPushButton();
            } else {
                CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
            }
        }
    }
    
    /**
     * Sends the token with the whole list. The click or initXGPush has already flipped this
     * device's entry, so on failure the same flip is applied again to undo it.
     */
    private class RegisterTask extends AsyncTask<String, Void, HttpBaseResult> {

        MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
            myProgressDialog.setMessage(R.string.setting);
            myProgressDialog.show();
        }
        
        protected HttpBaseResult doInBackground(String... params) {
            // Runs off the main thread over the list field itself, which the click handlers change
            // on the main thread.
            return mDevicePushUnit.registerXgPush(params[0], mSetPushDeviceMacList);
        }

        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // The switch image changes only here. A failed attempt never redraws it, because the
            // image was not changed before the task ran.
            if (result != null && result.getCode() == 200) {
                initPushButton();
            } else {
                // Example: the MAC was absent, so a tap added it. The server then fails, the entry
                // is found present and removed, and the list and mirror are back to their earlier
                // state.
                if (mSetPushDeviceMacList.contains(CommonUnit.removeColon(mControlDevice.getDeviceMac()))) {
                    mSetPushDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                    if (RmtApplaction.mDeviceMacList != null) {
                        RmtApplaction.mDeviceMacList.remove(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                    }
                } else {
                    mSetPushDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                    if (RmtApplaction.mDeviceMacList != null) {
                        RmtApplaction.mDeviceMacList.add(CommonUnit.removeColon(mControlDevice.getDeviceMac()));
                    }
                }
                CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
            }
        }
    }
    
    /**
     * Writes the whole config array, already changed by the click, through
     * RmtApplaction.mBlNetworkSdk on a background thread rather than through mNetUnit.
     */
    private class SetReceiveTriggerTask extends AsyncTask<Void, Void, ByteResult> {
        
        MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
            myProgressDialog.setMessage(R.string.setting);
            myProgressDialog.show();
        }
        
        protected ByteResult doInBackground(Void... params) {
            String requestJson = BLNetworkParser.setData(RmtApplaction.mControlDevice,
                    mBlNetworkDataParse.s1SetSystemConfig(mS1ConfigArray));

            // A blocking call on the worker thread; its reply is parsed with the same
            // getByteResult used by the other requests.
            String resultJson = RmtApplaction.mBlNetworkSdk.requestDispatch(requestJson);
            return BLNetworkParser.getByteResult(
                    RmtApplaction.mControlDevice, resultJson);
        }
        
        protected void onPostExecute(ByteResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Code 0 keeps the new value and redraws. A non-zero code restores index 9, redraws,
            // and shows the error text for that code.
            if (result != null) {
                if (result.getCode() == 0) {
                    initReceiveTriggerView();
                } else {
                    mS1ConfigArray[9] = mPrevReceiveTrigger;
                    initReceiveTriggerView();
                    String msg = ErrCodeParseUnit.parser(S1SettingActivity.this, result.getCode());
                    CommonUnit.toastShow(S1SettingActivity.this, msg);
                }
            } else {
                // With no parsable reply the previous value is also restored, so the switch
                // returns to its state before the tap.
                mS1ConfigArray[9] = mPrevReceiveTrigger;
                initReceiveTriggerView();
                CommonUnit.toastShow(S1SettingActivity.this, R.string.err_network);
            }
        }
    }
}
