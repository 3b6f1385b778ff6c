/*
 * Shows and changes settings for the device held in RmtApplaction.mControlDevice: its lock flag,
 * whether this phone gets push messages, and links to the edit and firmware screens. onCreate
 * wires the click handlers and, for RM_PRO and RM2 devices, starts GetPushTask to read the current
 * push state. onResume reloads the stored record and redraws the lock icon. A lock change is first
 * confirmed in an alert, then sent to the device and saved to the database only when the device
 * reports success. Push changes go through SetPushTask, which updates mPush and its icon only
 * after a successful reply.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.OldModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class RmSettingActivity extends TitleActivity {
    /**
     * Push flags passed as the last argument of updateTerminalInfo: 0 turns push off, 1 turns it
     * on.
     */
    private static final int UN_PUSH = 0;
    private static final int PUSH = 1;
    /**
     * Same object as RmtApplaction.mControlDevice, so lock changes made here are seen by any other
     * code that holds that reference.
     */
    private ManageDevice mControlDevice;
    private RelativeLayout mSetDeviceInfoLayout;
    private RelativeLayout mFirmwareUpdateLayout;
    private RelativeLayout mPushLayout;
    private ImageView mLockView;
    private ImageView mPushView;
    /**
     * Copy of the device loaded from the database by MAC in initView.
     */
    private ManageDevice manageDevice;
    /**
     * Push state as shown on screen; it starts true until GetPushTask reports, and it decides
     * which value the push toggle sends.
     */
    private boolean mPush = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_setting_layout);
        setBackVisible();
        setTitle(R.string.setting);
        mControlDevice = RmtApplaction.mControlDevice;
        findView();
        setListener();
        // Only these two types query push state; for other types mPush keeps its default of true.
        if (mControlDevice.getDeviceType() == DeviceType.RM_PRO || mControlDevice.getDeviceType() == DeviceType.RM2) {
            new GetPushTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // find view by ID
    private void findView() {
        mSetDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
        mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
        mPushLayout = (RelativeLayout) findViewById(R.id.push_message_layout);
        mLockView = (ImageView) findViewById(R.id.btn_device_lock_enable);
        mPushView = (ImageView) findViewById(R.id.btn_push_enable);
    }

    // set on Click Listener
    private void setListener() {
        mPushView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mPush) {
                    // Sends the opposite of the current state; mPush itself changes only in
                    // SetPushTask.onPostExecute after the device accepts the change.
                    new SetPushTask().execute(UN_PUSH);
                } else {
                    new SetPushTask().execute(PUSH);
                }

            }
        });
        mSetDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RmSettingActivity.this, EditDeviceActivity.class);
                // Request code 1 is passed here, but onActivityResult tests the result code, not
                // this request code.
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        mLockView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                int resId;
                // A lock value of 1 means locked, so the alert asks to unlock; any other value
                // asks to lock.
                if (mControlDevice.getDeviceLock() == 1) {
                    resId = R.string.unlock_notice;
                } else {
                    resId = R.string.lock_notice;
                }
                BLAlert.showAlert(RmSettingActivity.this, resId,
                        new BLAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Button index 0 confirms the change; every other index closes the
                                // alert with no action.
                                switch (whichButton) {
                                    case 0:
                                        newDeviceLock();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });
        mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RmSettingActivity.this, FirmwareUpdateActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so changes saved by the edit or firmware screens show up when the
        // user returns.
        initView();
    }

    private void initView() {
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            // If the query throws, manageDevice keeps its value from the previous call.
            manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice.getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (manageDevice.getDeviceType() == DeviceType.RM_PRO || mControlDevice.getDeviceType() == DeviceType.RM2) {
            mPushLayout.setVisibility(View.GONE);
        } else {
            mPushLayout.setVisibility(View.GONE);
        }

        // The icon follows the in-memory mControlDevice, not the freshly loaded manageDevice.
        if (mControlDevice.getDeviceLock() == 1) {
            mLockView.setImageResource(R.drawable.btn_enable);
        } else {
            mLockView.setImageResource(R.drawable.btn_unenable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen that sets result code 1 triggers a reload, whichever request
        // started it.
        switch (resultCode) {
            case 1:
                initView();
                break;

            default:
                break;
        }
    }

    private void newDeviceLock() {
        // The flag is flipped before sending because updateDevice reads the new value from
        // mControlDevice; for example, a stored 1 becomes 0 and 0 is sent.
        if (mControlDevice.getDeviceLock() == 1) {
            mControlDevice.setDeviceLock(0);
        } else {
            mControlDevice.setDeviceLock(1);
        }
        String sendDataString = BLNetworkParser.updateDevice(mControlDevice.getDeviceMac(), mControlDevice.getDeviceName(), mControlDevice.getDeviceLock());
        RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(RmSettingActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                ByteResult byteResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                // Code 0 means the device accepted the change, so the flipped value is saved with
                // createOrUpdate and the view is redrawn.
                if (byteResult != null && byteResult.getCode() == 0) {
                    try {
                        ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
                        deviceDao.createOrUpdate(mControlDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    initView();
                } else if (byteResult != null) {
                    // The device rejected the change, so the flip is undone to match the device
                    // again, and the error code is turned into a readable message.
                    mControlDevice.setDeviceLock(mControlDevice.getDeviceLock() == 1 ? 0 : 1);
                    CommonUnit.toastShow(RmSettingActivity.this, ErrCodeParseUnit.parser(RmSettingActivity.this, byteResult.getCode()));
                } else {
                    // No reply could be parsed; the flip is undone the same way and a network
                    // error is shown.
                    mControlDevice.setDeviceLock(mControlDevice.getDeviceLock() == 1 ? 0 : 1);
                    CommonUnit.toastShow(RmSettingActivity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * Alternative lock path that puts the toggled value in a BLDeviceInfo and leaves
     * mControlDevice unchanged until the device confirms.
     */
    private void oldDeviceLock() {
        BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
        OldModuleNetUnit netUnit = new OldModuleNetUnit();
        final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        if (mControlDevice.getDeviceLock() == 1) {
            blDeviceInfo.deviceLock = 0;
        } else {
            blDeviceInfo.deviceLock = 1;
        }
        try {
            // The name is sent as GB2312 bytes; if that encoding is unavailable, deviceName stays
            // unset.
            blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("gb2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] sendData = blNetworkDataParse.BLSetV1DeviceInfoBytes(blDeviceInfo);
        netUnit.sendData(mControlDevice, (short) 8, sendData, new com.norvidor.honyar.udp.AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(RmSettingActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // On success the toggled value is copied into mControlDevice, saved and redrawn;
                // no rollback is needed on failure because nothing was changed beforehand.
                if (resultData != null && resultData.resultCode == 0) {
                    mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
                    try {
                        ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
                        deviceDao.createOrUpdate(mControlDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    initView();
                } else if (resultData != null) {
                    CommonUnit.toastShow(RmSettingActivity.this, ErrCodeParseUnit.parser(RmSettingActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(RmSettingActivity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * Brand and model are joined with no separator; for example, brand "Acme" and model "X1" give
     * "AcmeX1", which is sent as this terminal's name.
     */
    private String getPhoneName() {
        return Build.BRAND + Build.MODEL;
    }

    /**
     * Takes one Integer, UN_PUSH or PUSH, and returns the status code from updateTerminalInfo,
     * where 0 means success.
     */
    class SetPushTask extends AsyncTask<Integer, Void, Integer> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(RmSettingActivity.this);
            myProgressDialog.setMessage(R.string.settting);
            myProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A blocking network call, so it runs on the background thread; params[0] is the
            // single flag passed to execute.
            return RmtApplaction.mBlNetworkUnit.updateTerminalInfo(mControlDevice.getDeviceMac(), mControlDevice.getTerminalId(), getPhoneName(), params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // On failure mPush and the icon stay as they were.
            if (result != 0) {
                CommonUnit.toastShow(RmSettingActivity.this, R.string.set_failed);
            } else {
                CommonUnit.toastShow(RmSettingActivity.this, R.string.set_success);
                // The state is flipped rather than read back from the sent flag; this matches
                // because the click handler always sends the opposite of mPush.
                if (mPush) {
                    mPush = false;
                    mPushView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPush = true;
                    mPushView.setImageResource(R.drawable.btn_enable);
                }
            }
        }
    }

    /**
     * Finds this phone's entry in the device's terminal list by terminal id and returns its
     * push_enable value.
     */
    class GetPushTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            TerminalInfoList infoList = RmtApplaction.mBlNetworkUnit.getTerminalList(mControlDevice.getDeviceMac());
            // A null list returns 1, which onPostExecute displays as push enabled.
            if (infoList == null) {
                return 1;
            } else {
                if (infoList.terminalList != null) {
                    for (TerminalInfo terminalInfo : infoList.terminalList) {
                        if (terminalInfo.terminal_id == mControlDevice.getTerminalId()) {
                            return terminalInfo.push_enable;
                        }
                    }
                }
            }
            // An empty list or no matching terminal id returns 0, so push is shown as disabled.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 1 counts as enabled; any other push_enable value turns the icon off.
            if (result == 1) {
                mPush = true;
                mPushView.setImageResource(R.drawable.btn_enable);
            } else {
                mPush = false;
                mPushView.setImageResource(R.drawable.btn_unenable);
            }
        }

    }

}
