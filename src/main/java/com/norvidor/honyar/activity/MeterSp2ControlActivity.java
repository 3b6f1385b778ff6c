/*
 * Shows a metering plug's switch state, live voltage, current, power and energy readings, and a
 * countdown to its next scheduled on or off action, and lets the user toggle the plug. Device
 * commands are built by the parsers, wrapped for mControlDevice by BLNetworkParser.setData and
 * sent through the application's shared NetUnit. Replies are unwrapped with getByteResult, and a
 * code of 0 counts as success. onResume registers with EventBus and starts two timers: a 3 s state
 * poll followed by the schedule check, and a 5 s live-reading poll. onPause cancels both timers
 * and unregisters. Today's energy comes from an HTTP POST started in onCreate, whose stored reply
 * onEvent parses.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MeterInfoReslut;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.EventMessage;
import com.norvidor.honyar.data.JsonSet;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.http.OKhttpMethod;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Control screen for the device held in RmtApplaction.mControlDevice. BaseTitleActivity supplies
 * the title bar, the setting-button hook, getHelper and the mApplication whose NetUnit every
 * command here goes through.
 */
public class MeterSp2ControlActivity extends BaseTitleActivity {

    /**
     * Kept as a field so the anonymous callbacks and background runnables can pass it to toasts,
     * network checks and SettingUnit without qualifying the outer class.
     */
    private Context mContext = this;
    // device state
    private ManageDevice    mControlDevice;
    /**
     * Target state chosen by switchControl before sending. It is copied into mControlDevice only
     * when the reply reports code 0, so a failed command leaves the device's state unchanged.
     */
    private int             mSwitchState         = 0;
    /**
     * True from the send callback's onPreExecute until its onPostExecute. While it is set, the
     * switch button's click handler does nothing, so at most one switch command is in flight at a
     * time.
     */
    private boolean         mInSwitchControl     = false;

    // define view
    private RelativeLayout  mBtnControl;
    /**
     * Tapping it opens the energy history screen for the current device.
     */
    private ImageView       mBtnMeter;
    /**
     * Shows the countdown built by checkDelayTime, or the err_time text when no scheduled action
     * is found. Tapping it opens the timer list.
     */
    private TextView        mTimerTask;
    private TextView        mParamVoltage;
    private TextView        mParamCurrent;
    private TextView        mParamRealTimePower;
    private TextView        mParamMeterToday;
    private TextView        mParamMeterTotal;
    /**
     * Last live power in watts, decoded by getMeterSp2RealTimeStatus from the reply's fourth field
     * group.
     */
    private Float           mRealTimePower       = 0.00f;
    /**
     * Last live voltage in volts, decoded from two digit pairs of the live-reading reply.
     */
    private Float           mVoltage             = 0.00f;
    /**
     * Last live current in amperes, decoded from three digit pairs of the live-reading reply.
     */
    private Float           mCurrent             = 0.00f;
    /**
     * Today's usage in kWh. onEvent writes it on the main thread, and queryMeterInfo1 writes it on
     * its own worker thread.
     */
    private Float           powerToday           = 0.00f;
    /**
     * Cumulative meter total in kWh, decoded from the first four digit pairs of the live-reading
     * reply.
     */
    private Float           powerTotal           = 0.00f;
    /**
     * Replaced by MeterInfoReslut.parseResult after each accepted sample. queryMeterInfo1 adds up
     * its entries to get today's total.
     */
    private ArrayList<Float> energyPointList     = new ArrayList<>();
    /**
     * Cumulative meter readings in kWh (raw value × 0.01), index-aligned with dataList. onEvent
     * takes the spread between its largest and smallest entries as today's usage.
     */
    private ArrayList<Float> tempEnergyList      = new ArrayList<>();
    /**
     * Sample times as minutes since midnight (hour × 60 + minute), one per entry of tempEnergyList
     * at the same index.
     */
    private ArrayList<Object> dataList           = new ArrayList<>();

    // Period timer
    private Timer           mCheckDelayTimer;
    /**
     * Set during the UI step of checkDelayTime when the chosen action time equals the current
     * minute, which triggers a switch-view refresh.
     */
    private boolean         shouldRefreshState;
    /**
     * With showColseTime, records whether the chosen event in showHour:showMin is an on action or
     * an off action. The countdown text is picked from these two flags.
     */
    private boolean         showOpenTime;
    private boolean         showColseTime;
    /**
     * Hour of the chosen next action in phone-local time. It can reach 24 to 47 when the action
     * falls tomorrow; for example 07:00 tomorrow is stored as 31.
     */
    private int             showHour;
    private int             showMin;
    /**
     * Sentinel for "no action chosen yet" in showHour and showMin. 100 × 60 + 100 = 6100 can never
     * equal a minute-of-day value, which is at most 1439.
     */
    private int             ERR_TIME             = 100;

    /**
     * Fires every 5 s while resumed to request live meter readings.
     */
    private Timer           mCheckCurrentPower;

    /**
     * Builds the POST body for the daily energy request. mOKhttpMethod sends it and keeps the
     * reply, which onEvent reads through getUpdataData.
     */
    private JsonSet         mJsonSet;
    private OKhttpMethod    mOKhttpMethod;
    private LinearLayout mRealTimePowerLayout;

    // state data
    private BLNetworkDataParse mBlNetworkDataParse;
    /**
     * Used only to build the live-reading query in getMeterSp2RealTimeStatus.
     */
    private BLHonyarDataParse mBlHonyarDataParse;

    /**
     * Supplies the per-MAC night-mode flag used by switchControl and the sp2ShowState gate checked
     * in onResume.
     */
    private SettingUnit     mSettingUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_sp2_control_layout);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setBlackBackVisible();
        // The device is taken from application-wide state, not from the intent. Without one there
        // is nothing to control, so the screen jumps to the tab activity and closes.
        mControlDevice = RmtApplaction.mControlDevice;
        if (mControlDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        } else {
            mOKhttpMethod = new OKhttpMethod();
            mJsonSet = new com.norvidor.honyar.data.JsonSet();
            mSettingUnit = new SettingUnit(mContext);

            // The network parser comes from getInstance, while the other parser is created for
            // this activity.
            mBlNetworkDataParse = BLNetworkDataParse.getInstance();
            mBlHonyarDataParse = new BLHonyarDataParse();
            if (mControlDevice.getDeviceName() != null) {
                setTitle(mControlDevice.getDeviceName());
            }
            findView();
            setListener();

            // The daily energy total is fetched once here. The polling that keeps the other
            // readings current starts in onResume.
            if (CommonUnit.checkNetwork(mContext)) {
                getMeterInfo();
            } else {
                Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the view fields. It must run before setListener and before any callback that touches
     * these views.
     */
    private void findView() {
        mBtnControl = (RelativeLayout) findViewById(R.id.btn_control_all);
        mBtnMeter = (ImageView) findViewById(R.id.btn_meter);
        mTimerTask = (TextView) findViewById(R.id.timer_view);
        mParamVoltage = (TextView) findViewById(R.id.param_voltage);
        mParamCurrent = (TextView) findViewById(R.id.param_current);
        mParamRealTimePower = (TextView) findViewById(R.id.view_real_time_power);
        mParamMeterToday = (TextView) findViewById(R.id.param_meter_today);
        mParamMeterTotal = (TextView) findViewById(R.id.param_meter_total);
        mRealTimePowerLayout = (LinearLayout) findViewById(R.id.layout_real_time_power);
    }

    /**
     * Wires the setting button, the switch button, the energy button and the timer text to their
     * actions.
     */
    private void setListener() {
        // Click Setting Button
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MeterSp2ControlActivity.this, Sp2SettingActivity.class);
                // The settings screen receives the device object and its switch state as it is at
                // the moment of the tap.
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                intent.putExtra("sp2status", mControlDevice.getSwitchState());
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        // control switch on or off
        mBtnControl.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Skips the tap while a previous switch command still awaits its reply.
                if (!mInSwitchControl) {
                    switchControl();
                }
            }
        });
        mBtnMeter.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The energy screen is opened only with a network connection; otherwise only a
                // toast appears.
                if (CommonUnit.checkNetwork(mContext)) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_DEVICE", mControlDevice);
                    intent.setClass(MeterSp2ControlActivity.this, MeterSp2EnergyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.roll_up, R.anim.roll);
                } else {
                    Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // click timer task
        mTimerTask.setOnClickListener(new OnSingleClickListener() {
            // Starts the timer list without any extras; it is not handed the current device here.
            public void doOnClick(View v) {
                if (CommonUnit.checkNetwork(mContext)) {
                    Intent intent = new Intent();
                    intent.setClass(MeterSp2ControlActivity.this, MeterSp2TimerListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // refresh switch state
    private void refreshSwitchView() {
        // Maps switch state to the button background and the power panel. States 1 and 3 show the
        // on image, and 0 and 2 the off image. The power panel is hidden only for state 0. Any
        // other value leaves the views as they were, though the title is still refreshed.
        if (mControlDevice != null) {
            setTitle(mControlDevice.getDeviceName());
            if (mControlDevice.getSwitchState() == 1) {
                mBtnControl.setBackgroundResource(R.drawable.meter_sp2_control_on);
                mRealTimePowerLayout.setVisibility(View.VISIBLE);
            } else if (mControlDevice.getSwitchState() == 0) {
                mBtnControl.setBackgroundResource(R.drawable.meter_sp2_control_off);
                mRealTimePowerLayout.setVisibility(View.GONE);
            } else if (mControlDevice.getSwitchState() == 3) {
                mBtnControl.setBackgroundResource(R.drawable.meter_sp2_control_on);
                mRealTimePowerLayout.setVisibility(View.VISIBLE);
            } else if (mControlDevice.getSwitchState() == 2) {
                mBtnControl.setBackgroundResource(R.drawable.meter_sp2_control_off);
                mRealTimePowerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Control Switch
    private void switchControl() {
        // Picks the target state from the current one and builds the command, whose second
        // argument is 2 in night mode and 1 otherwise. In night mode, states 1 and 3 go to 0 and
        // the others go to 1. Otherwise, 3 and 1 go to 0 and 2 and 0 go to 3; for example, state 2
        // sends 3.
        byte[] sendData = null;
        if (mSettingUnit.getNightStatus(mControlDevice.getDeviceMac())) {
            if (mControlDevice.getSwitchState() != 3 && mControlDevice.getSwitchState() != 1) {
                mSwitchState = 1;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
            } else {
                mSwitchState = 0;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
            }
        } else {
            if (mControlDevice.getSwitchState() == 3) {
                mSwitchState = 0;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
            } else if (mControlDevice.getSwitchState() == 2) {
                mSwitchState = 3;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
            } else if (mControlDevice.getSwitchState() == 1) {
                mSwitchState = 0;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
            } else if (mControlDevice.getSwitchState() == 0) {
                mSwitchState = 3;
                sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
            }
        }
        // set send order
        String sendDataString = BLNetworkParser.setData(mControlDevice, sendData);
        Log.e("bl_tag", "sendData= " + CommonUnit.byteToStr(sendData));
        // The shared NetUnit on the application is created on first use. Every sender in this
        // class repeats this check before sending.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(MeterSp2ControlActivity.this);
                mMyProgressDialog.show();
                // Set in onPreExecute, so the busy guard covers the whole request, from dialog
                // display to reply.
                mInSwitchControl = true;
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // Cleared before the reply is parsed, so the button becomes usable again even when
                // the command failed or the reply cannot be read.
                mInSwitchControl = false;
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                // The new state is stored only on a readable reply with code 0. The view is
                // refreshed either way, so after a failure it redraws the unchanged state.
                if (result != null && result.getCode() == 0) {
                    mControlDevice.setSwitchState(mSwitchState);
                }
                refreshSwitchView();
            }
        });
    }

    // query the device state
    private void queryMeterSp2State() {
        // create refresh order
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        Log.i("++val feitouchuan++++++", "queryPowerData1: " + CommonUnit.byteToStr(refreshData));
        String sendData = BLNetworkParser.setData(mControlDevice, refreshData);
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                // Needs a payload as well as code 0, because spminiRefreshInfo parses the payload.
                if (result != null && result.getData() != null && result.getCode() == 0) {
                    // Stored on the device object so checkDelayTime can read periodicTaskList on
                    // its next pass.
                    SpminiInfo spminiInfo = mBlNetworkDataParse.spminiRefreshInfo(result.getData());
                    mControlDevice.setSpminiInfo(spminiInfo);
                    mControlDevice.setSwitchState(spminiInfo.switchState);
                    try {
                        // The device reports its name as UTF-8 bytes; it is compared with the
                        // stored name to decide whether to save.
                        String deviceName = new String(spminiInfo.deviceName, "utf-8");
                        // update sql data
                        if (!deviceName.equals(mControlDevice.getDeviceName())
                                || spminiInfo.deviceLock != mControlDevice.getDeviceLock() || mControlDevice.isNews()) {
                            // The database is written only when the name or lock changed or the
                            // record is marked new. Clearing the new flag stops the next poll from
                            // saving again when nothing has changed.
                            mControlDevice.setNews(false);
                            mControlDevice.setDeviceName(deviceName);
                            mControlDevice.setDeviceLock(spminiInfo.deviceLock);
                            // save device data to database
                            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                            manageDeviceDao.createOrUpdate(mControlDevice);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs only after an accepted reply, so a failed poll leaves the switch view
                    // as it was.
                    refreshSwitchView();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Registration here is paired with unregistration in onPause, so onEvent receives messages
        // only while the screen is in front.
        super.onResume();
        // register EventBus
        EventBus.getDefault().register(this);

        if (CommonUnit.checkNetwork(mContext)) {
            // When sp2ShowState is false, the tab activity is opened instead of starting the
            // polls; this activity is not finished here.
            if (mSettingUnit.sp2ShowState()) {
                // The null checks keep a single timer of each kind. onPause sets both to null, so
                // each resume creates fresh timers.
                if (mCheckDelayTimer == null) {
                    mCheckDelayTimer = new Timer();
                    // First run is immediate, then every 3000 ms, on the Timer's background
                    // thread. checkDelayTime reads whatever SpminiInfo the previous poll stored,
                    // because the query started on this tick replies asynchronously.
                    mCheckDelayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            queryMeterSp2State();
                            checkDelayTime();
                        }
                    }, 0, 3000);
                }
                if (mCheckCurrentPower == null) {
                    mCheckCurrentPower = new Timer();
                    // Live readings start immediately and repeat every 5000 ms, independent of the
                    // state poll.
                    mCheckCurrentPower.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getMeterSp2RealTimeStatus();
                        }
                    }, 0, 5000);
                }
            } else {
                CommonUnit.toActivity(this, HonyarTabActivity.class);
            }
        } else {
            CommonUnit.toastShow(mContext, R.string.err_on_network);
        }
    }

    @Override
    protected void onPause() {
        // Cancels both timers and sets them to null so onResume can start new ones; a cancelled
        // Timer cannot be scheduled again.
        super.onPause();
        // unregister EventBus
        EventBus.getDefault().unregister(this);
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
        if (mCheckCurrentPower != null) {
            mCheckCurrentPower.cancel();
            mCheckCurrentPower = null;
        }
    }

    /**
     * Finds the earliest upcoming on or off action among enabled periodic tasks and shows its
     * countdown. Each task's on and off times are shifted to phone time by subtracting
     * RmtApplaction.mTimeDiff and compared with the phone's current minute of day. The choice is
     * held in showHour/showMin with showOpenTime or showColseTime. A one-time task whose on and
     * off are both done is removed from the device.
     */
    private void checkDelayTime() {
        Log.i("gointime1", "go in offtime");
        int currentWeek = CommonUnit.getWeekByDate();
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin();

        // Every pass starts from "nothing chosen", so an action that has passed does not linger
        // from the last tick.
        shouldRefreshState = false;
        showOpenTime = false;
        showColseTime = false;
        showHour = ERR_TIME;
        showMin = ERR_TIME;
        // Without a stored state reply, or without a task list, nothing is computed and the timer
        // text is not updated on this pass.
        if (mControlDevice != null && mControlDevice.getSpminiInfo() != null
                && mControlDevice.getSpminiInfo().periodicTaskList != null) {
            Log.i("goin time", "go in time");
            ArrayList<SpminiPeriodicTaskInfo> periodicInfoList = mControlDevice.getSpminiInfo().periodicTaskList;
            for (SpminiPeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
                int[] weeks = mPeriodicInfo.weeks;
                if (mPeriodicInfo.enable == 1) {
                    // A task counts when it has no weekday flags (a one-time task) or when today's
                    // weekday flag is 1.
                    if (checkTimerNever(weeks) ||
                    // judge current day in weeks
                            weeks[currentWeek] == 1) {

                        // Converts the device's hour:minute to milliseconds and subtracts the
                        // device-to-phone offset; getHourByMill and getMinByMill below turn the
                        // result back into phone-local hour and minute.
                        long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.onHour, mPeriodicInfo.onMin)
                                - RmtApplaction.mTimeDiff;
                        long time_off = CommonUnit.changeDataToMill(mPeriodicInfo.offHour, mPeriodicInfo.offMin)
                                - RmtApplaction.mTimeDiff;

                        int onHour = CommonUnit.getHourByMill(time_on);
                        int onMin = CommonUnit.getMinByMill(time_on);
                        // Minutes since midnight; for example 07:30 becomes 450, comparable with
                        // curentHours × 60 + curentMin.
                        int onTime = (onHour * 60) + onMin;
                        int offHour = CommonUnit.getHourByMill(time_off);
                        int offMin = CommonUnit.getMinByMill(time_off);
                        int offTime = (offHour * 60) + offMin;

                        // Branch for an on time earlier in the day than the off time, for example
                        // on 08:00 (480) and off 18:00 (1080). The else branch handles off at or
                        // before on, such as on 22:00 and off 06:00.
                        if (onTime < offTime) {
                            Log.i("gointime", "go in time");
                            boolean onUpcoming;
                            // The on action counts only when the raw device hour and minute are in
                            // range and the task is either a one-time task whose on has not yet
                            // run or a task scheduled for today.
                            if ((mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24)
                                    && (mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60)
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)) {

                                // Upcoming includes the current minute. At 08:00 (480), an on at
                                // 09:15 (555) qualifies.
                                if (onTime >= (curentHours * 60) + curentMin) {
                                    Log.i("goin ontime", "go in on time");
                                    onUpcoming = true;
                                    // The first candidate is taken outright. A later candidate
                                    // replaces it when earlier or equal, so on a tie the task met
                                    // later in the list wins.
                                    if (showHour == ERR_TIME) {
                                        showHour = onHour;
                                        showMin = onMin;
                                        showOpenTime = true;
                                    } else {
                                        if (((showHour * 60) + showMin) >= ((onHour * 60) + onMin)) {
                                            showHour = onHour;
                                            showMin = onMin;
                                            showOpenTime = true;
                                        }
                                    }
                                } else {
                                    onUpcoming = false;
                                }
                            } else {
                                onUpcoming = false;
                            }

                            // Because on precedes off within this task, the off is considered only
                            // when this task's on is not still ahead today.
                            if ((mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24)
                                    && (mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60)
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1)
                                    && !onUpcoming) {

                                if (offTime >= (curentHours * 60) + curentMin) {
                                    Log.i("goin offtime", "go in offtime");
                                    if (showHour == ERR_TIME) {
                                        showHour = offHour;
                                        showMin = offMin;
                                        showColseTime = true;
                                        // An off choice clears showOpenTime so the two flags never
                                        // both stay set after this step.
                                        showOpenTime = false;
                                        Log.i("goin offtime", "go in offtime2");
                                    } else {
                                        if (((showHour * 60) + showMin) >= ((offHour * 60) + offMin)) {
                                            showHour = offHour;
                                            showMin = offMin;
                                            showColseTime = true;
                                            showOpenTime = false;
                                        }
                                    }
                                }
                            }
                            // One-time task with on and off both passed today and neither done:
                            // the next action is its on tomorrow, stored as onHour + 24 so the
                            // countdown spans midnight. For example, on 07:00 at 22:30 gives
                            // showHour 31, and the countdown is 8 h 30 min.
                            if (checkTimerNever(weeks) && offTime < (curentHours * 60) + curentMin
                                    && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0
                                    && isNotLaterThanShown(onHour + 24, onMin)) {
                                showHour = onHour + 24;
                                showMin = onMin;
                                showColseTime = false;
                                showOpenTime = true;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0
                                    && mPeriodicInfo.offTimeDone == 1 && onTime < (curentHours * 60) + curentMin
                                    && isNotLaterThanShown(onHour + 24, onMin)) {
                                showHour = onHour + 24;
                                showMin = onMin;
                                showColseTime = false;
                                showOpenTime = true;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1
                                    && mPeriodicInfo.offTimeDone == 1) {
                                ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<>();
                                spTimerInfos.addAll(periodicInfoList);
                                // Removes by the task's index in the original list, which is also
                                // its index in the copy just made.
                                spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                                commitSpminiTimerTaskChange(mControlDevice, spTimerInfos);
                                showOpenTime = false;
                                showColseTime = false;
                            }
                            else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1
                                    && onTime < (curentHours * 60) + curentMin) {
                                if (onTime >= (curentHours * 60) + curentMin && isNotLaterThanShown(onHour, onMin)) {
                                    showHour = onHour;
                                    showMin = onMin;
                                    showColseTime = false;
                                    showOpenTime = true;
                                } else if (offTime >= (curentHours * 60) + curentMin && isNotLaterThanShown(offHour, offMin)) {
                                    showHour = offHour;
                                    showMin = offMin;
                                    showColseTime = true;
                                    showOpenTime = false;
                                } else if (isNotLaterThanShown(onHour + 24, onMin)) {
                                    showHour = onHour + 24;
                                    showMin = onMin;
                                    showColseTime = false;
                                    showOpenTime = true;
                                }

                            }
                        } else {
                            // Off at or before on: the off action counts when its fields are in
                            // range and the task is a one-time task with the off not done, or is
                            // scheduled today or tomorrow.
                            if ((mPeriodicInfo.offHour >= 0 && mPeriodicInfo.offHour < 24)
                                    && (mPeriodicInfo.offMin >= 0 && mPeriodicInfo.offMin < 60)
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0) || weeks[currentWeek] == 1 || weeks[CommonUnit
                                            .getWeekByDate_tomorrow()] == 1)) {

                                // An upcoming off replaces the choice when it is first or not
                                // later. Once the off has passed, showColseTime is cleared, which
                                // lets the on check below run.
                                if (offTime >= (curentHours * 60) + curentMin) {
                                    if (showHour == ERR_TIME) {
                                        showHour = offHour;
                                        showMin = offMin;
                                        showColseTime = true;
                                    } else {
                                        if (((showHour * 60) + showMin) >= ((offHour * 60) + offMin)) {
                                            showHour = offHour;
                                            showMin = offMin;
                                            showColseTime = true;
                                        }
                                    }
                                } else {
                                    showColseTime = false;
                                }
                            } else {
                                showColseTime = false;
                            }

                            // The on action is considered only when no close time was flagged by
                            // the step above.
                            if ((mPeriodicInfo.onHour >= 0 && mPeriodicInfo.onHour < 24)
                                    && (mPeriodicInfo.onMin >= 0 && mPeriodicInfo.onMin < 60)
                                    && ((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek] == 1)
                                    && !showColseTime) {

                                if (onTime >= (curentHours * 60) + curentMin) {
                                    if (showHour == ERR_TIME) {
                                        showHour = onHour;
                                        showMin = onMin;
                                        showOpenTime = true;
                                        showColseTime = false;
                                    } else {
                                        if (((showHour * 60) + showMin) >= ((onHour * 60) + onMin)) {
                                            showHour = onHour;
                                            showMin = onMin;
                                            showOpenTime = true;
                                            showColseTime = false;
                                        }
                                    }
                                } else {
                                    // An on time that has passed flags close. If showHour is still
                                    // ERR_TIME, the UI step shows the no-time text anyway, because
                                    // it checks showHour first.
                                    showOpenTime = false;
                                    showColseTime = true;
                                }
                            } else {
                                showOpenTime = false;
                                showColseTime = true;
                            }
                            // One-time task with on passed and neither action done: the next
                            // action is the off tomorrow at offHour + 24. This case replaces the
                            // choice without comparing against an earlier one.
                            if (checkTimerNever(weeks) && onTime < (curentHours * 60) + curentMin
                                    && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0) {
                                showHour = offHour + 24;
                                showMin = offMin;
                                showColseTime = true;
                                showOpenTime = false;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1
                                    && mPeriodicInfo.offTimeDone == 0 && offTime < (curentHours * 60) + curentMin) {
                                showHour = offHour + 24;
                                showMin = offMin;
                                showColseTime = true;
                                showOpenTime = false;
                            } else if (checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1
                                    && mPeriodicInfo.offTimeDone == 1) {
                                ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<>();
                                spTimerInfos.addAll(periodicInfoList);
                                spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                                commitSpminiTimerTaskChange(mControlDevice, spTimerInfos);
                                showOpenTime = false;
                                showColseTime = false;
                            }
                            else if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1
                                    && offTime < (curentHours * 60) + curentMin) {
                                if (onTime >= (curentHours * 60) + curentMin) {
                                    showHour = onHour;
                                    showMin = onMin;
                                    showColseTime = false;
                                    showOpenTime = true;
                                } else if (offTime >= (curentHours * 60) + curentMin) {
                                    showHour = offHour;
                                    showMin = offMin;
                                    showColseTime = true;
                                    showOpenTime = false;
                                } else {
                                    showHour = onHour + 24;
                                    showMin = onMin;
                                    showColseTime = false;
                                    showOpenTime = true;
                                }

                            }
                        }
                    }
                }
            }

            // View updates must run on the main thread, while this method runs on the Timer
            // thread. The runnable reads the show fields when it runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All four entries get the same text; only the first is shown.
                    String showString[] = new String[4];
                    for (int i = 0; i < 4; i++) {
                        if ((showHour != ERR_TIME) && (showOpenTime || showColseTime)) {
                            if (showOpenTime) {
                                Log.i("goin offtime", "go in offtime4");
                                // Minutes from now to the chosen time. At 22:30 with showHour 31
                                // and showMin 0: (31 − 22) × 60 + 0 − 30 = 510, formatted as
                                // 08:30.
                                int delayTime = ((showHour - curentHours) * 60) + showMin - curentMin;
                                showString[i] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                            } else {
                                Log.i("goin offtime", "go in offtime3");
                                int delayTime = ((showHour - curentHours) * 60) + showMin - curentMin;
                                showString[i] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                            }
                        } else {
                            // With no usable choice, both show fields are reset to ERR_TIME so the
                            // equality check below cannot match a real minute.
                            showHour = ERR_TIME;
                            showMin = ERR_TIME;
                            showString[i] = getString(R.string.err_time);
                        }
                        // When the chosen action time equals the current minute, the device should
                        // be switching now, so the switch view is redrawn from the stored state.
                        if (((curentHours * 60) + curentMin)
                                - ((showHour * 60) + showMin) == 0) {
                            shouldRefreshState = true;
                        }
                    }
                    if (shouldRefreshState) {
                        refreshSwitchView();
                    }
                    mTimerTask.setText(showString[0]);
                }
            });
        }
    }

    /**
     * Sends the whole timer configuration with the given periodic list. The device name and lock
     * are copied from mDevice, and so is its one-shot timer list. The cycle timer and anti-theft
     * sections are sent as newly constructed objects.
     */
    private void commitSpminiTimerTaskChange(ManageDevice mDevice,
            final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTaskList) {
        // Posted to the main thread because the caller runs on the Timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpminiInfo minfo = new SpminiInfo();
                minfo.deviceLock = mDevice.getDeviceLock();
                try {
                    // When UTF-8 encoding fails, the name bytes stay unset and the command is
                    // still sent.
                    minfo.deviceName = mDevice.getDeviceName().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                minfo.periodicTaskList = sp2PeriodicTaskList;
                minfo.cycleTimerInfo = new SpminiCycleTimer();
                minfo.timerTaskList = mDevice.getSpminiInfo().timerTaskList;
                minfo.antiTheftTimeInfo = new AntiTheftTimeInfo();
                // Encodes the full timer configuration into one command, which replaces the
                // device's timer settings as a whole.
                byte[] refreshData = mBlNetworkDataParse.spminiSetTimerInfo(minfo);
                String sendData = BLNetworkParser.setData(mControlDevice, refreshData);
                if (mApplication.mNetUnit == null) {
                    mApplication.mNetUnit = new NetUnit();
                }
                mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        ByteResult result = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                        if (result != null && result.getCode() == 0) {
                            // The local list is replaced by a copy only on success. Until then,
                            // later passes still see the removed task and may send the same change
                            // again.
                            mControlDevice.getSpminiInfo().periodicTaskList = new ArrayList<>(sp2PeriodicTaskList);
                        } else if (result != null) {
                            // A reply with a non-zero code is turned into a message by
                            // ErrCodeParseUnit. No reply at all shows the generic network error.
                            CommonUnit.toastShow(mContext,
                                    ErrCodeParseUnit.parser(mContext, result.getCode()));
                        } else {
                            CommonUnit.toastShow(mContext, R.string.err_network);
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders minutes as HH:MM with integer division; for example 510 becomes "08:30" and 125
     * becomes "02:05".
     */
    private String formatDelayTime(int delayTime) {

        return String.format("%02d", delayTime / 60) + ":" + String.format("%02d", (delayTime % 60));
    }

    /**
     * True when no time is chosen yet in this pass, or hour:min is not later than the chosen one.
     */
    private boolean isNotLaterThanShown(int hour, int min) {
        // For example, with 08:30 (510) chosen, 31:00 (1860) returns false and 07:00 (420) returns
        // true.
        return showHour == ERR_TIME || (hour * 60) + min <= (showHour * 60) + showMin;
    }

    /**
     * Returns true when no entry equals 1, meaning the task has no weekday set and runs once; an
     * empty array also returns true. For example, seven zeros return true and a single 1 anywhere
     * returns false.
     */
    private boolean checkTimerNever(int[] periodicInfoList) {
        boolean result = true;
        for (int week : periodicInfoList) {
            if (week == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Runs from the 5 s timer. It asks the device for live meter data and decodes the reply as
     * groups of two characters. Each group is read as a base-10 number from 0 to 99, least
     * significant group first.
     */
    public void getMeterSp2RealTimeStatus() {
        byte[] queryPowerData = mBlHonyarDataParse.getMeterSp2Info();
        // The query is first packaged by packageV2Data and then wrapped for the device like the
        // other commands.
        String sendData = BLNetworkParser.setData(mControlDevice, CommonUnit.packageV2Data(queryPowerData));
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                if (result != null && result.getData() != null && result.getCode() == 0) {

                    String resultString = CommonUnit.byteToStr(result.getData());
                    // Needs at least 50 characters in the reply string; a shorter one throws
                    // before any field is read.
                    String v = resultString.substring(0, 50);
                    Log.i("++val putong++++++", "ALL V: "+v);
                    String headString = resultString.substring(4, 10);
                    // Fields are decoded only when characters 4 to 9 match the expected header;
                    // any other reply is only logged.
                    if (headString.equals("fe0108")){
                        String kwh_v1 = resultString.substring(10, 12);
                        String kwh_v2 = resultString.substring(12, 14);
                        String kwh_v3 = resultString.substring(14, 16);
                        String kwh_v4 = resultString.substring(16, 18);

                        // Four groups give the total with two decimals. Groups 56, 34, 12, 00 (v1
                        // to v4) give 0 × 10000 + 12 × 100 + 34 + 56 × 0.01 = 1234.56 kWh.
                        powerTotal = (float) (Integer.parseInt(kwh_v4) * 10000 + Integer.parseInt(kwh_v3) * 100 + Integer.parseInt(kwh_v2) + Integer.parseInt(kwh_v1) * 0.01);
                        mParamMeterTotal.setText(String.valueOf(powerTotal) + " kWh");

                        String voltage_v1 = resultString.substring(18, 20);
                        String voltage_v2 = resultString.substring(20, 22);

                        // Groups 05 and 22 (v1, v2) give 22 × 10 + 5 × 0.1 = 220.5 V.
                        mVoltage = (float) (Integer.parseInt(voltage_v2) * 10 + Integer.parseInt(voltage_v1) * 0.1);
                        mParamVoltage.setText(String.valueOf(mVoltage) + " V");


                        String current_v1 = resultString.substring(26, 28);
                        String current_v2 = resultString.substring(28, 30);
                        String current_v3 = resultString.substring(30, 32);
                        // Groups 45, 23 and 01 (v1 to v3) give 1 + 23 × 0.01 + 45 × 0.0001 =
                        // 1.2345 A.
                        mCurrent = (float) (Integer.parseInt(current_v3) + Integer.parseInt(current_v2) * 0.01 + Integer.parseInt(current_v1) * 0.0001);
                        mParamCurrent.setText(String.valueOf(mCurrent) + " A");

                        String realTimePower_v1 = resultString.substring(42, 44);
                        String realTimePower_v2 = resultString.substring(44, 46);
                        String realTimePower_v3 = resultString.substring(46, 48);
                        // Groups 25, 50 and 01 (v1 to v3) give 1 × 100 + 50 + 25 × 0.01 = 150.25
                        // W. decimalFormat then formats it for display.
                        mRealTimePower = (float) (Integer.parseInt(realTimePower_v3)*100+Integer.parseInt(realTimePower_v2) +Integer.parseInt(realTimePower_v1)*0.01);
                        mParamRealTimePower.setText(CommonUnit.decimalFormat(mRealTimePower) + " W");
                    }else {
                        Log.i("youwenti", "");
                    }
                }
            }
        });
    }

    /**
     * Clears the sample lists and sends the day's energy request from a new thread. The reply is
     * handled later by onEvent, which reads it from mOKhttpMethod, so the lists must be empty
     * before that reply is parsed.
     */
    private void getMeterInfo() {
        dataList.clear();
        energyPointList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each date part calls System.currentTimeMillis separately, so a call exactly at
                // midnight could mix parts from two days.
                int year = CommonUnit.getYearByMill(System.currentTimeMillis());
                int month = CommonUnit.getMonthByMill(System.currentTimeMillis());
                int day = CommonUnit.getDayByMill(System.currentTimeMillis());
                // The device is identified by its MAC with the colons removed.
                String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());

                // yyyy-MM-dd_HH:mm:ss
                String startTime = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day)
                        + "_00:00:00";
                String endTime = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day)
                        + "_23:59:59";

                String baseUrl = "https://energy.example/dataservice/v2/device/status";
                String mSubIndex = "fw_hongyanelec_v1";
                // The body combines a fixed sub-index string with the device and time range, built
                // by JsonSet.
                mOKhttpMethod.post(baseUrl, mJsonSet.data_send(mSubIndex, mJsonSet.Devide(mac,startTime,endTime)));
            }
        }).start();
    }

    /**
     * Delivered on the main thread. Message 3 means a reply is ready in mOKhttpMethod, and 4 means
     * the request timed out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {

        int msg = event.getMessage();
        if (msg == 3) { // okhttp-post-request success

            Log.i("qwer", mOKhttpMethod.getUpdataData());

            try {
                JSONObject jsonObject = new JSONObject(mOKhttpMethod.getUpdataData());
                JSONArray table = jsonObject.getJSONArray("table");
                // Only the first table entry is read. Its total is the number of samples, and a
                // total of 0 shows zero usage without reading values.
                JSONObject jsonObj = table.getJSONObject(0);
                int total = jsonObj.getInt("total");

                if (total != 0){
                    // A total above 500 only shows a warning toast; the values are still
                    // processed.
                    if (total >500){
                        Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
                    }
                    JSONArray ListArray = jsonObj.getJSONArray("values");
                    for(int i=0;i < ListArray.length();i++){

                        JSONObject all_data = ListArray.getJSONObject(i);
                        // Samples with an elec value of 0 are skipped. The others are scaled by
                        // 0.01, so 12345 becomes 123.45 kWh.
                        int dvalInt = all_data.getInt("elec");
                        if (dvalInt!=0){
                            String dtvalString = all_data.getString("occurtime");
                            // Characters 11 to 12 and 14 to 15 of occurtime are read as hour and
                            // minute, matching a date-time layout with the time starting at index
                            // 11.
                            String hourString = dtvalString.substring(11,13);
                            String minString = dtvalString.substring(14,16);

                            int hour = Integer.parseInt(hourString);
                            int min = Integer.parseInt(minString);
                            int data = hour * 60 + min;
                            float meterVal = (float) (dvalInt * 0.01);

                            dataList.add(data);
                            tempEnergyList.add(meterVal);
                            // Recomputed after every accepted sample; only queryMeterInfo1 uses
                            // the result.
                            energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
                        }
                    }
                    // no non-zero values means no usage today
                    float powermax = tempEnergyList.isEmpty() ? 0.0f : Collections.max(tempEnergyList);
                    float powermin = tempEnergyList.isEmpty() ? 0.0f : Collections.min(tempEnergyList);
                    // Both lists are emptied so a later reply does not mix in this day's samples.
                    dataList.clear();
                    tempEnergyList.clear();
                    powerToday = powermax - powermin;
                    // Rounds to two decimals: 3.3549 × 100 = 335.49 rounds to 335, and 335 / 100
                    // as float gives 3.35.
                    powerToday = (float) Math.round(powerToday * 100) / 100;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mParamMeterToday.setText(String.valueOf(powerToday) + " kWh");
                        }
                    });
                }else {
                    // A total of 0 means the server has no samples for today, shown as 0.0 kWh.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mParamMeterToday.setText("0.0"+ " kWh");
                        }
                    });

                }
            } catch (JSONException e) {
                // A reply missing table, total, values or another expected key ends here and
                // leaves the displayed usage unchanged.
                e.printStackTrace();
            }

        } else if (msg == 4) { // okhttp-post-request timed out
            // On timeout the usage is shown as zero, after a toast.
            Toast.makeText(mContext, "获取今日用电量超时，请退出重试", Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParamMeterToday.setText("0.0"+ " kWh");
                }
            });
        }

    }

    // query today's usage history, first page
    private void queryMeterInfo() {
        dataList.clear();
        energyPointList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int year = CommonUnit.getYearByMill(System.currentTimeMillis());
                int month = CommonUnit.getMonthByMill(System.currentTimeMillis());
                int day = CommonUnit.getDayByMill(System.currentTimeMillis());
                String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());

                // Unlike getMeterInfo, the month is not zero-padded here and a space separates
                // date from time. queryMeterInfo1 reuses these exact strings.
                String startTime = year + "-" + month + "-" + String.format("%02d", day) + " 00:00:00";
                String endTime = year + "-" + month + "-" + String.format("%02d", day) + " 23:59:59";

                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("device_id", mac));
                params.add(new BasicNameValuePair("sub_index", "2"));
                params.add(new BasicNameValuePair("timestart", startTime));
                params.add(new BasicNameValuePair("timeend", endTime));
                // page_start 0 requests the first page; queryMeterInfo1 sends the same parameters
                // with page_start 1.
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("length", "0"));
                params.add(new BasicNameValuePair("page_start", "0"));
                params.add(new BasicNameValuePair("repetition", "0"));

                // Parameters are URL-encoded as UTF-8, so the space in the time strings is
                // escaped.
                String param = URLEncodedUtils.format(params, "UTF-8");

                // The device type only selects which of two history servers is queried. The
                // parsing that follows is identical in both branches.
                if (mControlDevice.getDeviceType() == DeviceType.SP2_METER_II_10A) {
                    String baseUrl = "http://stat-a.example:9090/history/status";
                    HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                    String url = getMethod.getURI().toString();
                    Log.i("+++++++++url", url);

                    try {
                        JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2ControlActivity.this, 2);
                        jsonAccessor.enableJsonLog(true);
                        jsonAccessor.setReturnString(true);

                        // The accessor returns the raw reply text, or null; a null reply skips all
                        // parsing.
                        String resultoriginaltemp = jsonAccessor.execute(url, null, null);

                        if (resultoriginaltemp != null) {
                            JSONObject jsonObject = new JSONObject(resultoriginaltemp);
                            // The code field arrives as a string and is parsed to an int. Only 200
                            // is accepted.
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                JSONArray ListArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < ListArray.length(); i++) {
                                    JSONObject jsonObj = ListArray.getJSONObject(i);
                                    String dvalString = jsonObj.getString("dval");
                                    // A record is used only when its Base64-decoded dval is 334
                                    // characters long and characters 310 to 317 match a fixed
                                    // marker.
                                    if (CommonUnit.getFromBase64(dvalString).length() == 334
                                            && CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")) {
                                        String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
                                        // Eight characters read as base 16 and scaled by 0.01:
                                        // "00003039" is 12345, which gives 123.45. Values of
                                        // 80000000 or more overflow int, throw, and end in the
                                        // catch below.
                                        int value = Integer.parseInt(valueString, 16);
                                        String dtvalString = jsonObj.getString("dtval");
                                        String hourString = dtvalString.substring(11, 13);
                                        String minString = dtvalString.substring(14, 16);

                                        int hour = Integer.parseInt(hourString);
                                        int min = Integer.parseInt(minString);
                                        int data = hour * 60 + min;
                                        float meterVal = (float) (value * 0.01);
                                        dataList.add(data);
                                        tempEnergyList.add(meterVal);
                                        energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
                                    }
                                }
                                // The second page is fetched only with a network connection.
                                // Without one, the screen shows a toast, returns to the tab
                                // activity and finishes.
                                if (CommonUnit.checkNetwork(mContext)) {
                                    queryMeterInfo1(mac, startTime, endTime);
                                } else {
                                    Toast.makeText(mContext, R.string.err_on_network,
                                            Toast.LENGTH_SHORT).show();
                                    CommonUnit.toActivity(MeterSp2ControlActivity.this,
                                            HonyarTabActivity.class);
                                    MeterSp2ControlActivity.this.finish();
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same request and parsing as the first branch, sent to the other history
                    // server.
                    String baseUrl = "http://stat-b.example:9090/history/status";
                    HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                    String url = getMethod.getURI().toString();

                    try {
                        JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2ControlActivity.this, 2);
                        jsonAccessor.enableJsonLog(true);
                        jsonAccessor.setReturnString(true);

                        String resultoriginaltemp = jsonAccessor.execute(url, null, null);

                        if (resultoriginaltemp != null) {
                            JSONObject jsonObject = new JSONObject(resultoriginaltemp);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                JSONArray ListArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < ListArray.length(); i++) {
                                    JSONObject jsonObj = ListArray.getJSONObject(i);
                                    String dvalString = jsonObj.getString("dval");
                                    // Same record filter and value decoding as the first branch:
                                    // 334 decoded characters, a fixed marker at 310 to 317, and
                                    // the value at 82 to 89 in hex.
                                    if (CommonUnit.getFromBase64(dvalString).length() == 334
                                            && CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")) {
                                        String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
                                        int value = Integer.parseInt(valueString, 16);
                                        String dtvalString = jsonObj.getString("dtval");
                                        String hourString = dtvalString.substring(11, 13);
                                        String minString = dtvalString.substring(14, 16);

                                        int hour = Integer.parseInt(hourString);
                                        int min = Integer.parseInt(minString);
                                        int data = hour * 60 + min;
                                        dataList.add(data);
                                        float meterVal = (float) (value * 0.01);
                                        tempEnergyList.add(meterVal);
                                        energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
                                    }
                                }
                                // As in the first branch, the second page is requested only when
                                // the network is still available.
                                if (CommonUnit.checkNetwork(mContext)) {
                                    queryMeterInfo1(mac, startTime, endTime);
                                } else {
                                    Toast.makeText(mContext, R.string.err_on_network,
                                            Toast.LENGTH_SHORT).show();
                                    CommonUnit.toActivity(MeterSp2ControlActivity.this,
                                            HonyarTabActivity.class);
                                    MeterSp2ControlActivity.this.finish();
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    // query today's usage history, second page, and show the total
    private void queryMeterInfo1(final String mac, final String startTime, final String endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("device_id", mac));
                params.add(new BasicNameValuePair("sub_index", "2"));
                params.add(new BasicNameValuePair("timestart", startTime));
                params.add(new BasicNameValuePair("timeend", endTime));
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("length", "0"));
                // Only page_start differs from the first request, so both pages cover the same
                // device and time range.
                params.add(new BasicNameValuePair("page_start", "1"));
                params.add(new BasicNameValuePair("repetition", "0"));

                String param = URLEncodedUtils.format(params, "UTF-8");
                // As in queryMeterInfo, the device type selects the server, and both branches
                // parse the reply the same way.
                if (mControlDevice.getDeviceType() == DeviceType.SP2_METER_II_10A) {
                    String baseUrl = "http://stat-a.example:9090/history/status";
                    HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                    String url = getMethod.getURI().toString();
                    Log.e("qwer", "url1--->" + url);

                    try {
                        JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2ControlActivity.this, 2);
                        jsonAccessor.enableJsonLog(true);
                        jsonAccessor.setReturnString(true);

                        String resultoriginaltemp = jsonAccessor.execute(url, null, null);

                        if (resultoriginaltemp != null) {
                            JSONObject jsonObject = new JSONObject(resultoriginaltemp);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                JSONArray ListArray = jsonObject.getJSONArray("list");

                                for (int i = 0; i < ListArray.length(); i++) {
                                    JSONObject jsonObj = ListArray.getJSONObject(i);
                                    String dvalString = jsonObj.getString("dval");
                                    // Accepts the same record shape as the first page: 334 decoded
                                    // characters with the marker at 310 to 317.
                                    if (CommonUnit.getFromBase64(dvalString).length() == 334
                                            && CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")) {
                                        String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);

                                        int value = Integer.parseInt(valueString, 16);
                                        float meterVal = (float) (value * 0.01);

                                        String dtvalString = jsonObj.getString("dtval");
                                        String hourString = dtvalString.substring(11, 13);
                                        String minString = dtvalString.substring(14, 16);

                                        int hour = Integer.parseInt(hourString);
                                        int min = Integer.parseInt(minString);
                                        int data = hour * 60 + min;
                                        dataList.add(data);
                                        tempEnergyList.add(meterVal);
                                        // Rebuilt from both pages' samples together, because
                                        // dataList and tempEnergyList still hold the first page's
                                        // entries.
                                        energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);

                                    }
                                }
                                // The total restarts at zero and is rebuilt from every entry, so
                                // repeated calls do not add up across calls.
                                powerToday = 0.00f;
                                for (int i = 0; i < energyPointList.size(); i++) {
                                    // Each addition goes through BigDecimal built from the float's
                                    // decimal string, so 0.1 plus 0.2 gives 0.3 rather than binary
                                    // rounding noise.
                                    BigDecimal b1 = new BigDecimal(Float.toString(powerToday));
                                    BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));
                                    powerToday = b2.add(b1).floatValue();
                                }
                                // Truncates to two decimals rather than rounding: 3.456 becomes
                                // 345, then 3 + 45 × 0.01 = 3.45.
                                int powerTemp = (int) (powerToday * 100);
                                powerToday = (float) (powerTemp / 100 + (powerTemp % 100) * 0.01);

                            }

                        }

                        // Posts the display update even when the reply was null or its code was
                        // not 200. In that case the previous powerToday is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mParamMeterToday.setText(String.valueOf(powerToday) + " kWh");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other-server branch; it mirrors the request, parsing, summing and display of
                    // the first branch.
                    String baseUrl = "http://stat-b.example:9090/history/status";
                    HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                    String url = getMethod.getURI().toString();
                    Log.e("qwer", "url2--->" + url);

                    try {
                        JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2ControlActivity.this, 2);
                        jsonAccessor.enableJsonLog(true);
                        jsonAccessor.setReturnString(true);

                        String resultoriginaltemp = jsonAccessor.execute(url, null, null);

                        if (resultoriginaltemp != null) {
                            JSONObject jsonObject = new JSONObject(resultoriginaltemp);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            if (code == 200) {
                                JSONArray ListArray = jsonObject.getJSONArray("list");

                                for (int i = 0; i < ListArray.length(); i++) {
                                    JSONObject jsonObj = ListArray.getJSONObject(i);
                                    String dvalString = jsonObj.getString("dval");
                                    // Same record filter and hex value decoding as the other
                                    // branch and the first page.
                                    if (CommonUnit.getFromBase64(dvalString).length() == 334
                                            && CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")) {
                                        String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);

                                        int value = Integer.parseInt(valueString, 16);
                                        float meterVal = (float) (value * 0.01);

                                        String dtvalString = jsonObj.getString("dtval");
                                        String hourString = dtvalString.substring(11, 13);
                                        String minString = dtvalString.substring(14, 16);

                                        int hour = Integer.parseInt(hourString);
                                        int min = Integer.parseInt(minString);
                                        int data = hour * 60 + min;
                                        dataList.add(data);
                                        tempEnergyList.add(meterVal);
                                        energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);

                                    }
                                }

                                // The total is rebuilt from zero over every entry of
                                // energyPointList, as in the first branch.
                                powerToday = 0.00f;
                                for (int i = 0; i < energyPointList.size(); i++) {
                                    BigDecimal b1 = new BigDecimal(Float.toString(powerToday));
                                    BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));
                                    powerToday = b2.add(b1).floatValue();
                                }
                                // Truncates to two decimals: 12.349 becomes 1234, then 12 + 34 ×
                                // 0.01 = 12.34.
                                int powerTemp = (int) (powerToday * 100);
                                powerToday = (float) (powerTemp / 100 + (powerTemp % 100) * 0.01);

                            }

                        }

                        // Runs whether or not the reply was accepted, so a rejected reply leaves
                        // the earlier value on screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mParamMeterToday.setText(String.valueOf(powerToday) + " kWh");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }
}
