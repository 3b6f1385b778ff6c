/*
 * Shows and drives a two-switch device screen: two power buttons, one all-switches button, an
 * editable name per switch, and a countdown to the next scheduled or delayed action for each
 * switch. Button clicks flip the device's stored switch state first, redraw the icons, then send a
 * control command whose reply overwrites that state. While the screen is resumed, a 3-second timer
 * polls switch state, delay status and the full timer list; each reply updates the shared fields
 * honyarInfo and mPeriodList. checkPeriodTime then reads those fields for each switch, picks the
 * nearest upcoming event and writes its countdown text and icon. Switch names are stored in the
 * "ms4name" preferences under the device MAC followed by 1 or 2.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles short and long clicks of all of its own views through the one onClick and onLongClick
 * methods below, and tells the views apart by their id.
 */
public class NewSwitch2Activity extends BaseTitleActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Device under control, shared with the application's mControlDevice field; its k1/k2 states
     * are what refreshSwitchButton draws and what controlSwitch2 flips.
     */
    private ManageDevice      mContrDevice;
    private ImageView         mPowerL1, mPowerL2, mPowerAll;

    private boolean           mInSwitchControl = false;
    private Context           mContext         = this;

    private TextView          mNameL1, mNameL2;
    private BLHonyarDataParse mBlHonyarDataParse;
    /**
     * Static, so every instance of this activity shares it; holds 1 or 2 for the name line whose
     * edit dialog was opened last, and the dialog's OK handler reads it when saving.
     */
    private static int        mWhichSClick     = 1;

    /**
     * Latest parsed delay status; stays null until the first successful delay reply, and
     * getDelayTimeStatus returns false while it is null.
     */
    private HonyarMs4SwitchDelayState honyarInfo;
    /**
     * Last timer list received; getPeriodList clears and refills it in place, so it keeps its old
     * contents when a reply fails.
     */
    private ArrayList<PeriodInfo>     mPeriodList = new ArrayList<PeriodInfo>();
    /**
     * All per-switch arrays below hold two entries: entry 0 for the first switch and entry 1 for
     * the second, matching checkPeriodTime's 0-based index.
     */
    private boolean[]             showPeriodStatus;
    private boolean[]             showDelayTime;
    private boolean[]             showDelayStatus;
    private boolean[]             showOpenTime;
    private boolean[]             shouldRefreshState;
    /**
     * Sentinel stored in showHour and showMin when no upcoming event has been found for a switch.
     */
    private int                   ERR_TIME = -1;
    /**
     * Target hour of the next event; it can exceed 23, because events that fall tomorrow are
     * stored as hour + 24.
     */
    private int[]                 showHour;
    private int[]                 showMin;
    private TextView              mTime1, mTime2;

    private SharedPreferences     mMS4NameSharedPreferences;
    private ModuleTimerParse      mModuleTimerParse;

    /**
     * Allocates every per-switch array with exactly two slots, one per switch.
     */
    public NewSwitch2Activity() {
        showPeriodStatus = new boolean[2];
        showDelayTime = new boolean[2];
        showDelayStatus = new boolean[2];
        showOpenTime = new boolean[2];
        shouldRefreshState = new boolean[2];
        showHour = new int[2];
        showMin = new int[2];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_switch2_layout);
        setBackVisible();

        // The device comes from the intent extra first, then from the application field; an extra
        // that is present also replaces the application field, so screens opened later see the
        // same device.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
        if (mContrDevice == null) {
            mContrDevice = ((RmtApplaction) getApplication()).mControlDevice;
            if (mContrDevice == null) {
                // With no device at all, the screen goes back to the tab activity; the return
                // stops the title, parsers and views from being set up for an activity that is
                // finishing.
                CommonUnit.toActivity(NewSwitch2Activity.this, HonyarTabActivity.class);
                finish();
                return;
            }
        } else {
            ((RmtApplaction) getApplication()).mControlDevice = mContrDevice;
        }

        initTitleView();

        mBlHonyarDataParse = new BLHonyarDataParse();
        mModuleTimerParse = ModuleTimerParse.getInstance();

        // Private preferences file that holds the user-chosen switch names, keyed per device MAC.
        mMS4NameSharedPreferences = this.getSharedPreferences("ms4name", Context.MODE_PRIVATE);

        findView();
        setListener();
    }

    private ImageView mTimeTaskL1, mTimeTaskL2;

    private void findView() {
        mTimeTaskL1 = (ImageView) findViewById(R.id.view_time_line1);
        mTimeTaskL2 = (ImageView) findViewById(R.id.view_time_line2);

        mPowerL1 = (ImageView) findViewById(R.id.btn_power_line1);
        mPowerL2 = (ImageView) findViewById(R.id.btn_power_line2);

        mNameL1 = (TextView) findViewById(R.id.switch_name_line1);
        mNameL2 = (TextView) findViewById(R.id.switch_name_line2);

        mTime1 = (TextView) findViewById(R.id.text_time_line1);
        mTime2 = (TextView) findViewById(R.id.text_time_line2);

        mPowerAll = (ImageView) findViewById(R.id.btn_power_all);
    }

    private void setListener() {
        // The settings screen gets the device both as an intent extra and, from onCreate, through
        // the application field.
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(NewSwitch2Activity.this, Ms4SettingActivity.class);
                if (mContrDevice != null) {
                    mIntent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
                }
                startActivity(mIntent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mTimeTaskL1.setOnClickListener(this);
        mTimeTaskL2.setOnClickListener(this);

        mPowerL1.setOnClickListener(this);
        mPowerL2.setOnClickListener(this);

        mNameL1.setOnClickListener(this);
        mNameL2.setOnClickListener(this);
        mPowerAll.setOnClickListener(this);

        // Only the three power buttons get long-click handling; the name and timer views react to
        // plain clicks alone.
        mPowerL1.setOnLongClickListener(this);
        mPowerL2.setOnLongClickListener(this);
        mPowerAll.setOnLongClickListener(this);
    }

    private void initTitleView() {
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
        }
    }

    /**
     * Redraws the three power icons from the device's stored state: a state value of 1 shows "on",
     * and any other value shows "off".
     */
    private void refreshSwitchButton() {
        if (mContrDevice == null) return;
        if (mContrDevice.getHonyarMs4State_k1() == 1) {
            mPowerL1.setImageResource(R.drawable.switch_on);
        } else {
            mPowerL1.setImageResource(R.drawable.switch_off);
        }

        if (mContrDevice.getHonyarMs4State_k2() == 1) {
            mPowerL2.setImageResource(R.drawable.switch_on);
        } else {
            mPowerL2.setImageResource(R.drawable.switch_off);
        }
        if (mContrDevice.isSwitch2OneOff()) {
            mPowerAll.setImageResource(R.drawable.switch_all_off);
        } else {
            mPowerAll.setImageResource(R.drawable.switch_all_on);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchButton();
        setNewSwitchName();
        // A timer is only created when none exists; onPause cancels it and sets it to null, so
        // each resume starts exactly one polling timer, whose first run starts at once.
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            // Poll switch state, delay info and timer list every 3 seconds
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            QuerySwitchStatus();
                            getDelayTimeInfo();
                            getPeriodList();
                            // getDelayTime takes the 1-based switch number and checkPeriodTime the
                            // 0-based slot, hence index and index - 1; both read whatever
                            // honyarInfo and mPeriodList hold at that moment, which the three
                            // queries above fill in from their callbacks.
                            for (int index = 1; index < 3; index++) {
                                getDelayTime(index);
                                checkPeriodTime(index - 1);
                            }
                        }
                    });
                }
            }, 0, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancelling stops further polling while the screen is hidden; setting the field to null
        // lets onResume create a new timer.
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while mInSwitchControl is set or when no device is known.
        if (mInSwitchControl || mContrDevice == null) {
            return;
        }

        if (CommonUnit.checkNetwork(mContext)) {
            // The timer views set the sub-device (0 or 1) before opening the timer list, so the
            // list screen knows which switch it is for.
            switch (v.getId()) {
                case R.id.view_time_line1:
                    mContrDevice.setSubDevice(0);
                    gotoTimerListActivity(mContrDevice);
                    break;
                case R.id.view_time_line2:
                    mContrDevice.setSubDevice(1);
                    gotoTimerListActivity(mContrDevice);
                    break;
            }

            // Sub-device 0 or 1 toggles one switch; the all button picks 4 (turn all on) unless
            // every switch is already on, in which case it picks 5 (turn all off).
            switch (v.getId()) {
                case R.id.btn_power_line1:
                    mContrDevice.setSubDevice(0);
                    controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                    break;
                case R.id.btn_power_line2:
                    mContrDevice.setSubDevice(1);
                    controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                    break;
                case R.id.btn_power_all:
                    if (!mContrDevice.isSwitch2AllOn()) {
                        mContrDevice.setSubDevice(4);
                        controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                    } else {
                        mContrDevice.setSubDevice(5);
                        controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                    }
                    break;
                default:
                    break;
            }

            /** 开关设置名称 . */

            final BLEditTextAlert mDialog = new BLEditTextAlert(this);
            // The name dialog is built on every click, but it is shown only by the name-label
            // cases at the end of this method, so clicks on other views just discard it.
            final EditText editText = mDialog.getEditText();
            mDialog.setOnPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Input made of blank characters only is rejected with a toast; otherwise the
                    // untrimmed text is both shown and saved for the line stored in mWhichSClick.
                    if (editText.getText().toString().trim().equals("")) {
                        CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
                    } else {
                        setName(mWhichSClick, editText.getText().toString());
                        savePerferenceValue(mWhichSClick, editText.getText().toString());
                        mDialog.dismiss();
                    }

                }
            });
            mDialog.setOnNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mDialog.dismiss();
                }
            });
            // The dialog opens filled with the saved name, or "S1"/"S2" when none is saved, and
            // the cursor is placed at the end of that text.
            switch (v.getId()) {
                case R.id.switch_name_line1:
                    mWhichSClick = 1;
                    editText.setText(getPerferenceName(mWhichSClick));
                    editText.setSelection(editText.getText().length());
                    mDialog.show();
                    break;
                case R.id.switch_name_line2:
                    mWhichSClick = 2;
                    editText.setText(getPerferenceName(mWhichSClick));
                    editText.setSelection(editText.getText().length());
                    mDialog.show();
                    break;
            }

        } else {
            Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Except for the all-switch button, returning false leaves the long press unconsumed, so the
     * ordinary click still follows on release and reaches onClick.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power_line1:
                mContrDevice.setSubDevice(0);
                break;
            case R.id.btn_power_line2:
                mContrDevice.setSubDevice(1);
                break;
            case R.id.btn_power_all:
                // A long press on the all button selects sub-device 5 and opens the timer list;
                // returning true consumes the press, so no all-on or all-off click follows.
                mContrDevice.setSubDevice(5);
                gotoTimerListActivity(mContrDevice);
                return true;
            default:
                break;
        }
        
        return false;
    }

    /**
     * Opens the timer list for the given device.
     * 
     * @param manageDevice
     *            the manage device
     */
    private void gotoTimerListActivity(ManageDevice manageDevice) {
        ((RmtApplaction) getApplication()).mControlDevice = manageDevice;
        // The device reaches the timer screen only through the application field, not as an intent
        // extra, so callers must set the sub-device before calling this.
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);

        startActivity(mIntent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);

    }

    /**
     * Control switch2.
     * 
     * @param manageDevice
     *            the manage device
     * @param typeId
     *            the type id
     */
    private void controlSwitch2(ManageDevice manageDevice, int typeId) {
        // Maps the sub-device to the command index and target state: 0 sends index 1, 1 sends
        // index 2, and 4 or 5 send index 5 with state 1 or 0. For example, if k2 is 1, typeId 1
        // stores 0 and sends (2, 0). Any other typeId sends (1, 0) without changing the stored
        // state.
        int index = 1;
        int state = 0;
        switch (typeId) {
            case 0:
                index = 1;
                if (manageDevice.getHonyarMs4State_k1() == 1) {
                    state = 0;
                    manageDevice.setHonyarMs4State_k1(0);
                } else {
                    state = 1;
                    manageDevice.setHonyarMs4State_k1(1);
                }
                break;
            case 1:
                index = 2;
                if (manageDevice.getHonyarMs4State_k2() == 1) {
                    state = 0;
                    manageDevice.setHonyarMs4State_k2(0);
                } else {
                    state = 1;
                    manageDevice.setHonyarMs4State_k2(1);
                }
                break;
            case 4:
                state = 1;
                index = 5;
                manageDevice.setHonyarMs4AllOn();
                break;
            case 5:
                state = 0;
                index = 5;
                manageDevice.setHonyarMs4AllOff();
                break;
            default:
                break;
        }
        // The icons are redrawn from the locally flipped state before the command is sent, so the
        // button changes at once; the reply or the next poll then replaces that state with the
        // device's report.
        refreshSwitchButton();
        controlEair(index, state);
    }

    /**
     * Control eair.
     * 
     * @param index
     *            the index
     * @param switch_status
     *            the switch_status
     */
    public void controlEair(int index, int switch_status) {
        // Builds the control payload, wraps it for the device with BLNetworkParser.setData and
        // sends it through the application's NetUnit, with a progress dialog shown from
        // onPreExecute until onPostExecute runs.
        byte[] sendDate = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
        Log.e("qwer", "sendData = " + CommonUnit.toHexString(sendDate));
        String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
        ((RmtApplaction) getApplication()).mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            private MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(NewSwitch2Activity.this);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                Log.e("qwer", "returnMSG = " + returnMSG);
                // The dialog is dismissed before the reply is parsed, so it closes on success, on
                // device error and on network failure alike.
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // A zero code means success: the reply carries the new k1/k2 states. A non-zero
                // code is turned into a message by ErrCodeParseUnit, and a null result shows the
                // generic network error. This path does not redraw the buttons; the next status
                // poll does that.
                if (result != null && result.getCode() == 0) {
                    HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
                    mContrDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
                } else if (result != null) {
                    CommonUnit.toastShow(NewSwitch2Activity.this, ErrCodeParseUnit.parser(NewSwitch2Activity.this, result
                            .getCode()));
                } else {
                    CommonUnit.toastShow(NewSwitch2Activity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * Query switch status.
     */
    public void QuerySwitchStatus() {
        byte[] sendData = mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes();
        String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
        // Creates the application's NetUnit when it is missing; the other senders in this screen
        // use mNetUnit without this check, and this query runs first in each poll.
        if (((RmtApplaction) getApplication()).mNetUnit == null) {
            ((RmtApplaction) getApplication()).mNetUnit = new NetUnit();
        }
        ((RmtApplaction) getApplication()).mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
                    mContrDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
                    // 在UI主线程中运行
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshSwitchButton();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取开关定时情况.
     */
    public void getDelayTimeInfo() {
        // Requests the delay status of both switches; a successful reply replaces honyarInfo,
        // which getDelayTime and getDelayTimeStatus read later.
        String mSendData = BLNetworkParser.setData(mContrDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
        ((RmtApplaction) getApplication()).mNetUnit.sendData(mSendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult mResult = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (mResult != null && mResult.getCode() == 0) {
                    byte[] mStatus = mResult.getData();
                    // A successful reply whose data is exactly 14 bytes long is ignored, so
                    // honyarInfo keeps its previous value.
                    if (mStatus.length == 14) return;
                    mStatus = CommonUnit.packageV2Data(mStatus);
                    honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(mStatus);

                }
            }
        });
    }

    /**
     * 获取所有按钮的定时任务列表
     */
    public void getPeriodList() {
        // Asks the device for every stored timer. The list is used by checkPeriodTime through
        // getPeriodListAsNeed.
        String mSendData = BLNetworkParser.setTimeData(mContrDevice, mModuleTimerParse.queryAllTimerList());
        ((RmtApplaction) getApplication()).mNetUnit.sendData(mSendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult mResult = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (mResult != null && mResult.getCode() == 0) {
                    AllTimerListResult mAllTimerListResult = mModuleTimerParse.parseAllTimerList(mResult.getData(),
                            10);
                    // The list is replaced only when parsing yields a non-null list, so a reply
                    // that cannot be parsed keeps the previous timers.
                    if (mAllTimerListResult != null && mAllTimerListResult.getPeriodList() != null) {
                        mPeriodList.clear();
                        mPeriodList.addAll(mAllTimerListResult.getPeriodList());
                    }
                }
            }
        });
    }

    /**
     * Returns the remaining delay seconds of the given switch and updates its delay flags.
     */
    public int getDelayTime(int index) {
        // Returns 0 and clears both delay flags when no delay is active. Otherwise it reads the
        // first delay slot when the enable value is 1 or 3 and the second slot for any other
        // positive value, and sets showDelayStatus from that slot's control value.
        int time = 0;
        if (!getDelayTimeStatus(index)) {
            showDelayTime[index - 1] = false;
            showDelayStatus[index - 1] = false;
            return time;
        }

        if (honyarInfo.getSEnabel(index) == 1 || honyarInfo.getSEnabel(index) == 3) {
            time = honyarInfo.getDelaySecond1(index);
            showDelayTime[index - 1] = true;
            showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl1(index));
        } else {
            time = honyarInfo.getDelaySecond2(index);
            showDelayTime[index - 1] = true;
            showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl2(index));
        }
        return time;
    }

    /**
     * 返回延迟是否有存在定时任务.
     */
    public boolean getDelayTimeStatus(int index) {
        // True only when delay info exists, either delay slot's start value is 0, and the switch's
        // enable value is positive; index is the 1-based switch number.
        return (honyarInfo != null && (honyarInfo.getDelayStart1(index) == 0 || honyarInfo.getDelayStart2(index) == 0)
                && honyarInfo.getSEnabel(index) > 0);
    }

    /**
     * Maps a delay control value to an on/off flag: only 1 means "on", and every other value means
     * "off".
     */
    public boolean getDelayStatus(int status) {
        boolean onOrOff = false;
        if (status == 1) {
            onOrOff = true;
        } else {
            onOrOff = false;
        }
        return onOrOff;
    }

    /**
     * Finds the nearest upcoming event for switch slot index (0 or 1) among its timers and its
     * active delay, then shows the countdown on the UI thread. The current weekday, hour and
     * minute are read once at the start, so every comparison in this call uses the same moment.
     */
    public void checkPeriodTime(int index) {
        int currentWeek = CommonUnit.getWeekByDate();
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin();

        // All flags are reset before the search: no refresh, no time shown, and status "on" by
        // default.
        Arrays.fill(shouldRefreshState, false);
        Arrays.fill(showOpenTime, false);
        Arrays.fill(showPeriodStatus, true);
        if (mContrDevice == null) return;
        // The candidate list holds this switch's timers plus the timers that apply to all
        // switches.
        ArrayList<PeriodInfo> mPeriodicInfoList = getPeriodListAsNeed(index);
        int[] weeks;
        // ERR_TIME (-1) means no candidate so far. Every comparison below treats showHour -1 as
        // unset.
        showHour[index] = ERR_TIME;
        showMin[index] = ERR_TIME;

        for (PeriodInfo mPeriodicInfo : mPeriodicInfoList) {
            weeks = mPeriodicInfo.getWeek();
            // A timer is skipped unless it is enabled and either has no weekday set or is set for
            // today or tomorrow.
            if (mPeriodicInfo.getEnable() != 1
                    || !((checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit
                            .getWeekByDate_tomorrow()] == 1))) {
                continue;
            }
            // The timer's hour and minute are turned into milliseconds, shifted by
            // RmtApplaction.mTimeDiff, and read back as an hour and minute; onTime is that result
            // in minutes since midnight.
            long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
                    - RmtApplaction.mTimeDiff;
            int onHour = CommonUnit.getHourByMill(time_on);
            int onMin = CommonUnit.getMinByMill(time_on);
            int onTime = onHour * 60 + onMin;

            // 如果当前定时器是每天的，或者是当天的，则显示
            if (mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0
                    && mPeriodicInfo.getMinute() < 60
                    && (checkTimerNever(mPeriodicInfo.getWeek()) || weeks[currentWeek] == 1)) {
                // A valid timer for today that is still ahead of now becomes the candidate if none
                // exists yet or if it is no later than the current one, so for equal times the
                // later list entry wins.
                if (onTime >= curentHours * 60 + curentMin) {
                    if (showHour[index] == ERR_TIME) {
                        showHour[index] = onHour;
                        showMin[index] = onMin;
                        showOpenTime[index] = true;
                        showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                    } else if (showHour[index] * 60 + showMin[index] >= onHour * 60 + onMin) {
                        showHour[index] = onHour;
                        showMin[index] = onMin;
                        showOpenTime[index] = true;
                        showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                    }
                } else {
                    if (showHour[index] == ERR_TIME) {
                        showOpenTime[index] = false;
                    }
                }
            } else {
                if (showHour[index] == ERR_TIME) {
                    showOpenTime[index] = false;
                } 
            }
            // A timer with no weekday set whose time has already passed today counts for tomorrow:
            // its hour is stored + 24. For example, at 23:00 a timer at 01:00 becomes 25:00, two
            // hours ahead.
            if (checkTimerNever(mPeriodicInfo.getWeek()) && onTime < curentHours * 60 + curentMin) {
                Log.e("EchoJ", "4444444444444444444");
                if (showHour[index] == ERR_TIME) {
                    showHour[index] = onHour + 24;
                    showMin[index] = onMin;
                    showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                } else if (showHour[index] * 60 + showMin[index] >= (onHour + 24) * 60 + onMin) {
                    showHour[index] = onHour + 24;
                    showMin[index] = onMin;
                    showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                }
                showOpenTime[index] = true;
            }
            // 隔天的定时小于当前的时间
            if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
                // A timer set for tomorrow's weekday whose time of day has already passed today is
                // likewise stored as tomorrow (hour + 24), and it replaces the current candidate
                // only when it is strictly earlier.
                Log.e("EchoJ", "5555555555555555");
                if (showHour[index] == ERR_TIME) {
                    showHour[index] = onHour + 24;
                    showMin[index] = onMin;
                    showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                } else if ((onHour + 24) * 60 + onMin < showHour[index] * 60 + showMin[index]) {
                    showHour[index] = onHour + 24;
                    showMin[index] = onMin;
                    showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                }
                showOpenTime[index] = true;
            }
        }

        // An active delay competes with the timers. Its seconds are added to the current time, and
        // it wins if none was found or if it is sooner in minutes. For example, 3720 s at 10:30
        // gives 11:32, shown as 01:02.
        if (getDelayTime(index + 1) != 0) {
            int delayTimeInfo = getDelayTime(index + 1);
            if (showHour[index] == ERR_TIME) {
                showHour[index] = delayTimeInfo / 3600 + curentHours;
                showMin[index] = (delayTimeInfo / 60) % 60 + curentMin;
                showPeriodStatus[index] = showDelayStatus[index];
                showOpenTime[index] = true;
            } else if (delayTimeInfo / 60 < (showHour[index] - curentHours) * 60 + showMin[index] - curentMin) {
                // Minutes are added without a carry, so showMin can pass 59; the countdown below
                // works in total minutes, so the difference still comes out right.
                showHour[index] = delayTimeInfo / 3600 + curentHours;
                showMin[index] = (delayTimeInfo / 60) % 60 + curentMin;
                showPeriodStatus[index] = showDelayStatus[index];
                showOpenTime[index] = true;
            }
        }

        // The text is built and set on the UI thread, reading the shared arrays at the moment this
        // runnable runs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String[] showString = new String[2];
                if (showHour[index] != ERR_TIME && showOpenTime[index]) {
                    // Countdown in minutes from now to the chosen target, which can be tomorrow's
                    // hour + 24; the format string picks the open or close text from
                    // showPeriodStatus.
                    int delayTime = (showHour[index] - curentHours) * 60 + showMin[index] - curentMin;
                    if (showPeriodStatus[index]) {
                        showString[index] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                    } else {
                        showString[index] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                    }
                } else {
                    // When no event was found, both time fields go back to ERR_TIME and the
                    // no-timer text is shown.
                    showHour[index] = ERR_TIME;
                    showMin[index] = ERR_TIME;
                    showString[index] = getString(R.string.err_time);
                }

                // shouldRefreshState is set when the target minute equals the current minute.
                if ((curentHours * 60 + curentMin) == (showHour[index] * 60 + showMin[index])) {
                    shouldRefreshState[index] = true;
                }
                setDelayText(index, showString[index], showPeriodStatus[index]);
            }
        });

    }

    /**
     * Selects timers by their onOrOff code: 0/1 for slot 0, 2/3 for slot 1, 4/5 for slot 2, 6/7
     * for slot 3. Codes 8/9 apply to every slot. An even code means "turn on" (see
     * getPeriodStatus).
     */
    public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
        ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
        mPeriodListArray.clear();
        if (mPeriodList != null && mPeriodList.size() > 0) {
            for (int i = 0; i < mPeriodList.size(); i++) {
                // 第一路的
                if (index == 0) {
                    if (mPeriodList.get(i).getOnOrOff() == 0 || mPeriodList.get(i).getOnOrOff() == 1) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                    // 第二路的
                } else if (index == 1) {
                    if (mPeriodList.get(i).getOnOrOff() == 2 || mPeriodList.get(i).getOnOrOff() == 3) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                } else if (index == 2) {
                    // 第三路的
                    if (mPeriodList.get(i).getOnOrOff() == 4 || mPeriodList.get(i).getOnOrOff() == 5) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                } else if (index == 3) {
                    // 第四路的
                    if (mPeriodList.get(i).getOnOrOff() == 6 || mPeriodList.get(i).getOnOrOff() == 7) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                }
                // 全部的
                if (mPeriodList.get(i).getOnOrOff() == 8 || mPeriodList.get(i).getOnOrOff() == 9) {
                    // Timers for all switches are added whatever the slot, so every switch shows
                    // them.
                    mPeriodListArray.add(mPeriodList.get(i));
                }
                // Any timer with no weekday set and enable 0 gets a delete request. Because this
                // runs on every poll, the request is repeated until the device's list no longer
                // contains that timer.
                if (checkTimerNever(mPeriodList.get(i).getWeek()) && mPeriodList.get(i).getEnable() == 0) {
                    deleteTimeTask(mPeriodList.get(i).getIndex());
                }
            }
        }
        return mPeriodListArray;
    }

    /**
     * True when no weekday entry equals 1, which includes an empty array; it stops at the first
     * day set to 1.
     */
    private boolean checkTimerNever(int[] weeks) {
        boolean never = true;
        for (int week : weeks) {
            if (week == 1) {
                // 有一天开启就表示并非从不
                never = false;
                break;
            }
        }
        return never;
    }

    public void deleteTimeTask(int index) {
        // Sends a delete for the timer with the given index, addressed to the application's
        // current device; the reply is not checked, and the list is updated by the next
        // getPeriodList poll.
        String mSendData = BLNetworkParser.setTimeData(((RmtApplaction) getApplication()).mControlDevice, mModuleTimerParse.deleteTimerTask(2, index, 1));
        ((RmtApplaction) getApplication()).mNetUnit.sendData(mSendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
            }
        });

    }

    /**
     * Even onOrOff codes mean "turn on" and odd codes mean "turn off"; for example, 3 (second
     * switch) gives false.
     */
    public boolean getPeriodStatus(int status) {
        boolean onOrOff = true;
        if (status % 2 == 0) {
            onOrOff = true;
        } else {
            onOrOff = false;
        }

        return onOrOff;
    }

    /**
     * 格式化延时时间
     * @param delayTime
     * @return
     */
    private String formatDelayTime(int delayTime) {
        // Splits a number of minutes into two-digit hours and minutes; for example, 125 gives
        // "02:05", and values of 100 hours or more print three digits.
        return String.format("%02d", delayTime / 60) + ":" + String.format("%02d", delayTime % 60);
    }

    /**
     * Polling timer created in onResume and cancelled and cleared in onPause.
     */
    private Timer mCheckDelayTimer;

    /**
      * set delay time left menu.
      * @param time
      */
    public void setDelayText(int index, String time, boolean onOrOff) {
        // Slot 0 writes the first line's text and icon and slot 1 the second; any other index
        // changes nothing.
        if (index == 0) {
            mTime1.setText(time);
            showSwitchPic(onOrOff, mTimeTaskL1, time);
        } else if (index == 1) {
            mTime2.setText(time);
            showSwitchPic(onOrOff, mTimeTaskL2, time);
        }
    }

    /**
      * show on or off pictures.
      * @param onOrOff
      * @param TimeView
      */
    private void showSwitchPic(boolean onOrOff, ImageView TimeView, String time) {
        // Only the literal text "--:--" selects the no-timer icon; any other text picks the on or
        // off timer icon from onOrOff.
        if (time.equals("--:--")) {
            TimeView.setImageResource(R.drawable.timer_no_set);
        } else if (onOrOff) {
            TimeView.setImageResource(R.drawable.timer_set_on);
        } else {
            TimeView.setImageResource(R.drawable.timer_set_off);
        }
    }

    public void setName(int index, String name) {
        if (index == 1) {
            mNameL1.setText(name);
        } else if (index == 2) {
            mNameL2.setText(name);
        }
    }

    public void savePerferenceValue(int index, String name) {
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // The key is the device MAC followed by the line number, so each device keeps its own two
        // names; commit writes synchronously before the dialog closes.
        editor.putString(mContrDevice.getDeviceMac() + index, name);
        editor.commit();
    }

    public String getPerferenceName(int index) {
        // Falls back to getDefaultName when no name is saved for this device and line.
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, getDefaultName(index));
    }

    public String getPerferenceName(int index, String defalutName) {
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, defalutName);
    }

    public String getDefaultName(int index) {
        // Any index other than 1 gets "S2".
        return (index == 1) ? "S1" : "S2";
    }

    /**
     * Called on every resume, so names saved from another screen show up when returning here.
     */
    private void setNewSwitchName() {
        mNameL1.setText(getPerferenceName(1, "S1"));
        mNameL2.setText(getPerferenceName(2, "S2"));

    }

    //添加固件升级检查是否需要
    public void checkFirewareVersion() {
        // The firmware check runs on a background thread; the icon change and the alert are posted
        // back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                final boolean mVersion = CommonUnit.haveNewFireware(mContext, mContrDevice);
                // 使用这句话可以在其线程中更新UI
                runOnUiThread(new Runnable() {
                    public void run() {
                        setUpdateButtonIcon(mVersion);
                        if (mVersion) {
                            // The update prompt is shown only when a newer firmware exists and
                            // BlNetworkUnit reports network state 1 for this MAC; choosing button
                            // 0 opens the update screen.
                            if (BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac()) == 1) {
                                BLAlert.showAlert(mContext, R.string.firmware_new, new BLAlert.OnAlertSelectId() {

                                    @Override
                                    public void onClick(int whichButton) {
                                        switch (whichButton) {
                                            case 0:
                                                CommonUnit.toActivity(mContext, NewDeviceFirmwareUpdateActivity.class);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }).start();
    }

}
