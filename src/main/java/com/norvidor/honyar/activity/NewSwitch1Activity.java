/*
 * Shows and controls a one-channel wall switch, polling it every three seconds while the screen is
 * visible. onCreate picks the device from the launching intent or the application, then onResume
 * starts a Timer whose tick runs on the UI thread. Each tick asks for the relay state, the
 * delay-task state and the timer list, then turns the stored answers into a countdown to the next
 * on/off event. The network replies arrive through AsyncTaskCallBack and are kept in mContrDevice,
 * honyarInfo and mPeriodList, so each countdown uses whatever the callbacks have stored so far.
 * Tapping the power icon toggles the relay, and tapping the name opens a rename dialog whose text
 * is saved per device MAC.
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
 * Screen for the single-channel switch; it reads and writes the shared mApplication.mControlDevice
 * so the settings and timer screens see the same device object.
 */
public class NewSwitch1Activity extends BaseTitleActivity {

    private Context mContext = this;
    private BLHonyarDataParse mBlHonyarDataParse;

    private ManageDevice mContrDevice;

    private ImageView mPower;

    private ModuleTimerParse mModuleTimerParse;

    /**
     * Latest timer list from the device, replaced as a whole by getPeriodList's callback and read
     * by getPeriodListAsNeed on the next tick.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();

    /**
     * Non-null only between onResume and onPause; onResume checks for null so it never starts a
     * second poller.
     */
    private Timer mCheckDelayTimer;

    private TextView mName;

    /**
     * Delay-task state parsed by getDelayTimeInfo's callback; it stays null until the first good
     * reply, which getDelayTimeStatus checks for.
     */
    private HonyarMs4SwitchDelayState honyarInfo;

    /**
     * Stores user-given switch names under the device MAC followed by the channel number, e.g. MAC
     * + "1".
     */
    private SharedPreferences mMS4NameSharedPreferences;

    private ImageView mTimeTask;
    private TextView mTime;

    /**
     * Static, so it is shared by all instances of this screen; the name click sets it to 1 before
     * the dialog is shown, and the positive button reads it.
     */
    private static int mWhichSClick = 1;

    /**
     * This array and the ones below hold one slot per channel, indexed from 0; this device has
     * only one channel, so only slot 0 is used.
     */
    private boolean[] showPeriodStatus = new boolean[1];

    private boolean[] showDelayTime = new boolean[1];
    private boolean[] showDelayStatus = new boolean[1];
    private boolean[] showOpenTime = new boolean[1];
    private boolean[] shouldRefreshState = new boolean[1];
    /**
     * -1 marks "no time chosen yet" in showHour and showMin throughout checkPeriodTime.
     */
    private int ERR_TIME = -1;
    /**
     * Target time of the next event for each channel. The hour can go past 23 (adding 24 marks a
     * time tomorrow), and the minute can go past 59 for delay tasks; ERR_TIME means no target has
     * been found yet.
     */
    private int[] showHour = new int[1];
    private int[] showMin = new int[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_switch1_layout);
        setBackVisible();

        // A device passed in the intent wins and is copied to the application; otherwise the
        // application's current device is used, and with neither the user is sent back to the tab
        // screen.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
        if (mContrDevice == null) {
            mContrDevice = mApplication.mControlDevice;
            if (mContrDevice == null) {
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        } else {
            mApplication.mControlDevice = mContrDevice;
        }

        initTitleView();

        mBlHonyarDataParse = new BLHonyarDataParse();
        mModuleTimerParse = ModuleTimerParse.getInstance();
        // Private preference file that holds the user-chosen switch names read by
        // getPerferenceName.
        mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);
        findView();
        setListener();
    }

    private void findView() {
        mTimeTask = (ImageView) findViewById(R.id.view_time);
        mPower = (ImageView) findViewById(R.id.btn_power);
        mName = (TextView) findViewById(R.id.switch_name);
        mTime = (TextView) findViewById(R.id.text_time);
    }

    private void initTitleView() {
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
        }
    }

    /**
     * Draws the power icon from the cached k1 state, where 1 means on; callers update that state
     * before calling this.
     */
    private void refreshSwitchButton() {
        if (mContrDevice != null) {
            if (mContrDevice.getHonyarMs4State_k1() == 1) {
                mPower.setImageResource(R.drawable.switch_on);
            } else {
                mPower.setImageResource(R.drawable.switch_off);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitchButton();
        setNewSwitchName();

        // Fires at once and then every 3000 ms. The timer thread only posts to the UI thread, so
        // all requests and view changes start there.
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NewSwitch1Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // QuerySwitchStatus goes first because it creates
                            // mApplication.mNetUnit when it is null, and the next two requests use
                            // it without checking.
                            QuerySwitchStatus();
                            getDelayTimeInfo();
                            getPeriodList();
                            // Runs once, for index 1. getDelayTime takes a 1-based channel and
                            // checkPeriodTime a 0-based one, so each gets its own form of the same
                            // channel.
                            for (int index = 1; index < 1 + 1; index++) {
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
        // The timer is cancelled and set to null so the next onResume makes a fresh one; a
        // cancelled Timer can't be scheduled again.
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
    }

    private void setListener() {
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewSwitch1Activity.this, Ms4SettingActivity.class);
                if (mContrDevice != null) {
                    intent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mTimeTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sub-device 0 is the only channel; it is set before leaving so the timer screen,
                // which reads mApplication.mControlDevice, knows which channel is meant.
                mContrDevice.setSubDevice(0);
                gotoTimerListActivity(mContrDevice);
            }
        });

        mPower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sub-device is set to 0 first because controlSwitch1 only acts when it is 0.
                mContrDevice.setSubDevice(0);
                controlSwitch1(mContrDevice, mContrDevice.getSubDevice());
            }
        });

        // One dialog is built and reused for every rename; its listeners use the final editText
        // taken from it.
        final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
        final EditText editText = mDialog.getEditText();
        mDialog.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are refused with a toast and the dialog stays
                // open. Otherwise the untrimmed text is shown and saved.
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

        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWhichSClick = 1;
                // Fills the field with the stored name, or "S1" if none is stored, and puts the
                // cursor at the end before the dialog is shown.
                editText.setText(getPerferenceName(mWhichSClick));
                editText.setSelection(editText.getText().length());
                mDialog.show();
            }
        });
    }

    private void gotoTimerListActivity(ManageDevice device) {
        // The timer-list screen gets the device through the application field, not the intent.
        mApplication.mControlDevice = device;
        Intent intent = new Intent();
        intent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Flips the cached state first and redraws, then sends the command, so the icon changes before
     * the device replies. For example, state 1 becomes 0 and the command sends 0. A good reply
     * later overwrites the cached state with what the device reports.
     */
    private void controlSwitch1(ManageDevice device, int subDevice) {

        int index = 1;
        int state = 0;

        if (subDevice == 0) {
            index = 1;
            if (device.getHonyarMs4State_k1() == 1) {
                state = 0;
                device.setHonyarMs4State_k1(0);
            } else {
                state = 1;
                device.setHonyarMs4State_k1(1);
            }
        }

        refreshSwitchButton();

        controlEair(index, state);
    }

    /**
     * 一路开关控制
     *
     * @param index 控制的第几路开关
     * @param switch_status 开关状态 0 关，1 开
     */
    public void controlEair(int index, int switch_status) {
        // Builds the raw control payload for channel index and state, then wraps it with
        // mApplication.mControlDevice; onCreate keeps that field equal to mContrDevice, which the
        // reply parser uses.
        byte[] sendDate = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
        String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendDate);
        Log.i("NewSwitch", "NewSwitch1" + CommonUnit.byteToStr(sendDate));
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            private MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(NewSwitch1Activity.this);
                mMyProgressDialog.show();

            }

            @Override
            public void onPostExecute(String returnMSG) {
                // A modal progress dialog covers the screen from onPreExecute until this reply,
                // blocking repeated taps while the command is sent.
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // Code 0 means success; the device's current state is parsed from the returned
                // data and stored. A nonzero code shows a message from ErrCodeParseUnit, and a
                // null result shows a network error. In both failure cases the cached state keeps
                // the flipped value until a poll replaces it.
                if (result != null && result.getCode() == 0) {
                    HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
                } else if (result != null) {
                    CommonUnit.toastShow(NewSwitch1Activity.this, ErrCodeParseUnit.parser(NewSwitch1Activity.this, result.getCode()));
                } else {
                    CommonUnit.toastShow(NewSwitch1Activity.this, R.string.err_network);
                }
            }
        });
    }

    // 查询开关状态
    private void QuerySwitchStatus() {
        // Polls the relay state silently, without a progress dialog or error toast, since it runs
        // every three seconds.
        byte[] sendDate = mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes();
        String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
                    // Stores the reported state before redrawing, so refreshSwitchButton reads the
                    // device's answer rather than the value controlSwitch1 set.
                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSwitchButton();
                        }
                    });
                }
            }
        });
    }

    // ////////////以下为延时相关函数

    public void getDelayTimeInfo() {
        // Asks the device for its delay-task state; the answer only replaces honyarInfo, and
        // getDelayTime reads it later.
        String sendData = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    // A data block of exactly 14 bytes is not parsed, so honyarInfo keeps its
                    // previous value.
                    if (result.getData().length != 14) {
                        honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(result.getData()));
                    }

                }

            }
        });

    }

    // 得到延时时间信息
    public int getDelayTime(final int index) {
        // Returns the remaining delay in seconds for a 1-based channel, or 0 when there is no
        // delay task, and records in the 0-based slot whether a delay exists and whether it will
        // switch on.
        int time = 0;
        if (!getDelayTimeStatus(index)) {
            time = 0;
            showDelayTime[index - 1] = false;
            showDelayStatus[index - 1] = false;
        } else {
            // An enable value of 1 or 3 selects the first delay group, and any other positive
            // value selects the second. getDelayTimeStatus has already made sure honyarInfo is not
            // null here.
            if ((honyarInfo.getSEnabel(index) == 1) || (honyarInfo.getSEnabel(index) == 3)) {
                // 使用第一组延时
                time = honyarInfo.getDelaySecond1(index);
                showDelayTime[index - 1] = true;
                showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl1(index));
            } else {
                // 使用第二组延时
                time = honyarInfo.getDelaySecond2(index);
                showDelayTime[index - 1] = true;
                showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl2(index));
            }
        }
        return time;
    }

    /**
     * @return 判断是否有延时任务
     */
    public boolean getDelayTimeStatus(int index) {
        // True only when the state has been received, at least one of the two delay-start fields
        // is 0, and the enable value for the channel is above 0.
        if ((honyarInfo != null) && ((honyarInfo.getDelayStart1(index) == 0) || (honyarInfo.getDelayStart2(index) == 0))
                && (honyarInfo.getSEnabel(index) > 0)) {
            return true;
        }
        return false;
    }

    /**
     * @return 延时开关的状态
     */
    public boolean getDelayStatus(int status) {
        // Only a control value of 1 counts as "on"; 0 and any other value count as "off".
        if (status == 1) {
            return true;
        } else {
            return false;
        }
    }

    ///////////////////////////////////// 以下为查询定时任务列表/////////////////////////

    public void getPeriodList() {
        // Requests every timer entry; a good reply with a non-null list replaces mPeriodList, and
        // a failed reply leaves the old list in place.
        String sendData = BLNetworkParser.setTimeData(mContrDevice, mModuleTimerParse.queryAllTimerList());
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    // The 10 passed here is given straight to parseAllTimerList.
                    AllTimerListResult timerResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
                    if (timerResult != null) {
                        if (timerResult.getPeriodList() != null) {
                            mPeriodList.clear();
                            mPeriodList.addAll(timerResult.getPeriodList());
                        }
                    }
                }

            }
        });
    }

    /**
     * Finds the earliest upcoming event for a 0-based channel among enabled timers and the running
     * delay task, then shows the countdown. Hours from 24 up mean tomorrow. Example: at 22:00 a
     * timer for 08:00 tomorrow becomes 32:00, so the countdown is (32−22)×60+0 = 600 minutes,
     * shown as "10:00".
     */
    public void checkPeriodTime(final int index) {

        int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();

        // Resets the per-tick flags: no refresh, nothing to show, and "on" as the default
        // direction.
        Arrays.fill(shouldRefreshState, false);
        Arrays.fill(showOpenTime, false);
        Arrays.fill(showPeriodStatus, true);
        // 根据查询的手机时间，判断距离手机时间最近的最近一个定时任务

        if (mContrDevice != null) {
            // Keeps only this channel's on/off codes plus codes 8 and 9; the call can also send
            // delete requests for disabled one-off timers.
            ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);

            // Resets the target so the first valid timer found is always taken and later ones only
            // replace it when earlier.
            showHour[index] = ERR_TIME;
            showMin[index] = ERR_TIME;
            for (PeriodInfo mPeriodicInfo : periodicInfoList) {
                int[] weeks = mPeriodicInfo.getWeek();
                // Only enabled timers are used, and only if they are one-off, run today, or run
                // tomorrow. The weekday numbers from CommonUnit index straight into the week
                // array.
                if (mPeriodicInfo.getEnable() == 1
                        && (checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {

                    // The timer's hour and minute become milliseconds, RmtApplaction.mTimeDiff is
                    // taken off, and the result becomes the hour and minute compared with the
                    // phone clock.
                    long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute()) - RmtApplaction.mTimeDiff;
                    int onHour = CommonUnit.getHourByMill(time_on);
                    int onMin = CommonUnit.getMinByMill(time_on);
                    // 用onTime计算和currentTime的时间差
                    int onTime = onHour * 60 + onMin;

                    // 如果服务器返回时间异常
                    if (!(mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0 && mPeriodicInfo.getMinute() < 60)) {
                        // This runs for a stored hour outside 0–23 or minute outside 0–59. The
                        // timer is skipped; it only turns the display off if nothing has been
                        // chosen yet.
                        if (showHour[index] == ERR_TIME) {
                            showOpenTime[index] = false;
                        }
                    } else if (checkTimerNever(weeks) || weeks[currentWeek] == 1) {
                        // 定时任务不重复或今天执行
                        if (onTime >= curentHours * 60 + curentMin) {
                            // 当前时间小于定时任务时间
                            if (showHour[index] == ERR_TIME) {
                                // 如果在这之前没有设置过时
                                showHour[index] = onHour;
                                // Example: at 10:00 a timer at 10:30 gives onTime 630 ≥ 600, so
                                // the target becomes 10:30 and the countdown is 30 minutes. With
                                // `>=`, a later entry at the same time replaces an earlier one.
                                showMin[index] = onMin;
                                showOpenTime[index] = true;
                                showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                            } else if (showHour[index] * 60 + showMin[index] >= onHour * 60 + onMin) {
                                // 取更早的时间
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
                    } else if (showHour[index] == ERR_TIME) {
                        showOpenTime[index] = false;
                    }
                    // 不重复的定时任务今天已过，顺延到第二天
                    if (checkTimerNever(weeks) && onTime < curentHours * 60 + curentMin) {
                        Log.e("EchoJ", "4444444444444444444");
                        // Example: at 22:00 a one-off timer for 21:00 has onTime 1260 < 1320, so
                        // it becomes 45:00, which is 23 hours away.
                        if (showHour[index] == ERR_TIME) {
                            // 如果在这之前没有设置过时
                            showHour[index] = onHour + 24;
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        } else if (showHour[index] * 60 + showMin[index] >= (onHour + 24) * 60 + onMin) {
                            // 取更早的时间
                            showHour[index] = onHour + 24;
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        }
                        // The display is turned on whether or not this timer replaced the target,
                        // because some target is always set at this point.
                        showOpenTime[index] = true;
                    }

                    // 明天执行的定时任务
                    if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
                        // This only runs when the timer's time of day has already passed today. It
                        // is then placed 24 hours ahead and, unlike the branch above, only
                        // replaces a strictly later target.
                        Log.e("EchoJ", "5555555555555555");
                        if (showHour[index] == ERR_TIME) {
                            // 如果在这之前没有设置过时间
                            showHour[index] = (onHour + 24);
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        } else if ((onHour + 24) * 60 + onMin < showHour[index] * 60 + showMin[index]) {
                            // 取更早的时间
                            showHour[index] = (onHour + 24);
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        }
                        showOpenTime[index] = true;
                    }
                }
            }
            // delaytime
            if (getDelayTime(index + 1) != 0) {
                // Delay times are added to the phone time by parts, so the minute can go past 59.
                // Example: 5400 s at 10:20 gives 11 and 30+20=50, and the countdown is
                // (11−10)×60+50−20 = 90 minutes, which equals 5400/60. The comparison below uses
                // the same minute difference.
                int delayTimeInfo = getDelayTime(index + 1);
                if (showHour[index] == ERR_TIME) {
                    // 如果在这之前没有设置过时
                    showHour[index] = delayTimeInfo / 3600 + curentHours;
                    showMin[index] = (delayTimeInfo / 60) % 60 + curentMin;
                    showPeriodStatus[index] = showDelayStatus[index];
                    showOpenTime[index] = true;
                } else if (delayTimeInfo / 60 < (showHour[index] - curentHours) * 60 + showMin[index] - curentMin) {
                    // 延时比定时更早
                    showHour[index] = delayTimeInfo / 3600 + curentHours;
                    showMin[index] = (delayTimeInfo / 60) % 60 + curentMin;
                    showPeriodStatus[index] = showDelayStatus[index];
                    showOpenTime[index] = true;
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String showString[] = new String[2];
                    // With no target or the display off, both fields go back to ERR_TIME and the
                    // err_time text is shown.
                    if (showHour[index] == ERR_TIME || showOpenTime[index] == false) {
                        showHour[index] = ERR_TIME;
                        showMin[index] = ERR_TIME;
                        showString[index] = getString(R.string.err_time);
                    } else {
                        // Minutes from now to the target; 24-hour offsets and minutes above 59
                        // just add up, e.g. 45:00 at 22:00 gives 1380.
                        int delayTime = (showHour[index] - curentHours) * 60 + showMin[index] - curentMin;
                        if (showPeriodStatus[index]) {
                            showString[index] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                        } else {
                            showString[index] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                        }
                    }
                    // When the target minute is reached, the flag is set for this channel; the
                    // next tick clears it again at the start of checkPeriodTime.
                    if ((curentHours * 60 + curentMin) == showHour[index] * 60 + showMin[index]) {
                        shouldRefreshState[index] = true;
                    }
                    setDelayText(index, showString[index], showPeriodStatus[index]);
                }
            });
        }
    }

    /**
     * Builds a new list for a 0-based channel: codes 0/1 for channel 0, 2/3 for 1, 4/5 for 2 and
     * 6/7 for 3, while codes 8 and 9 go to every channel. An empty or null mPeriodList gives an
     * empty list.
     */
    public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
        ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
        mPeriodListArray.clear();

        if (mPeriodList != null && mPeriodList.size() > 0) {
            for (int i = 0; i < mPeriodList.size(); i++) {

                if (index == 0) {
                    if (mPeriodList.get(i).getOnOrOff() == 0 || mPeriodList.get(i).getOnOrOff() == 1) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                } else if (index == 1) {
                    if (mPeriodList.get(i).getOnOrOff() == 2 || mPeriodList.get(i).getOnOrOff() == 3) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                } else if (index == 2) {
                    if (mPeriodList.get(i).getOnOrOff() == 4 || mPeriodList.get(i).getOnOrOff() == 5) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                } else if (index == 3) {
                    if (mPeriodList.get(i).getOnOrOff() == 6 || mPeriodList.get(i).getOnOrOff() == 7) {
                        mPeriodListArray.add(mPeriodList.get(i));
                    }
                }

                if (mPeriodList.get(i).getOnOrOff() == 8 || mPeriodList.get(i).getOnOrOff() == 9) {
                    mPeriodListArray.add(mPeriodList.get(i));
                }

                // 如果星期为从不，状态为关，则删除过期的定时任务
                if (checkTimerNever(mPeriodList.get(i).getWeek())) {
                    if (mPeriodList.get(i).getEnable() == 0) {
                        deleteTimeTask(mPeriodList.get(i).getIndex());
                    }
                }
            }
        }
        return mPeriodListArray;
    }

    /**
     * True when no element equals 1, meaning the timer does not repeat; an empty array also gives
     * true.
     */
    private boolean checkTimerNever(int[] weeks) {
        for (int i : weeks) {
            if (i == 1)
                return false;
        }
        return true;
    }

    // 删除定时器
    public void deleteTimeTask(final int index) {
        // The 2 and 1 passed here go to deleteTimerTask as they are, next to the timer index to
        // delete.
        String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.deleteTimerTask(2, index, 1));
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {
            }
        });
    }

    /**
     * 都定时任务控制的状态，true为开，false为关
     */
    public boolean getPeriodStatus(int status) {
        // Even codes mean "switch on" and odd ones "switch off", so 0 opens and 1 closes channel
        // 0, matching the pairs in getPeriodListAsNeed.
        if (status % 2 == 0)
            return true;
        else
            return false;
    }

    /**
     * Turns minutes into zero-padded hours and minutes, e.g. 90 becomes "01:30" and 1380 becomes
     * "23:00"; the hours are not limited to 24.
     */
    private String formatDelayTime(int delayTime) {
        return String.format("%02d", delayTime / 60) + ":" + String.format("%02d", delayTime % 60);
    }

    /*
     * 显示在画面上
     */
    public void setDelayText(int index, String time, boolean onOrOff) {
        // Only channel 0 has views on this layout; other indexes change nothing.
        if (index == 0) {
            mTime.setText(time);
            showSwitchPic(onOrOff, mTimeTask, time);
        }
    }

    private void showSwitchPic(boolean onOrOff, ImageView TimeView, String time) {
        // The exact text "--:--" shows the "not set" icon; any other text shows the on or off
        // timer icon depending on onOrOff.
        if (time.equals("--:--")) {
            TimeView.setImageResource(R.drawable.timer_no_set);
        } else {
            if (onOrOff) {
                TimeView.setImageResource(R.drawable.timer_set_on);
            } else {
                TimeView.setImageResource(R.drawable.timer_set_off);
            }
        }
    }

    ///////////////////////////////////// name/////////////////////////

    /*
     * 设置开关名称
     */
    public void setName(int index, String name) {
        // Only channel 1 has a name view here, so other indexes are ignored.
        switch (index) {
            case 1:
                mName.setText(name);
                break;
        }
    }

    public void savePerferenceValue(int index, String name) {
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // The name is saved under the device MAC followed by the channel number, so each device
        // keeps its own name; commit writes it at once.
        editor.putString(mContrDevice.getDeviceMac() + index, name);
        editor.commit();
    }

    public String getPerferenceName(int index) {
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, "S1");
    }

    public String getPerferenceName(int index, String defalutName) {
        // Returns the stored name for this device and channel, falling back to the literal "S1".
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, "S1");
    }

    /**
     * 显示开关名称
     */
    private void setNewSwitchName() {
        // Runs on every onResume, so a name changed in another screen shows when the user comes
        // back.
        mName.setText(getPerferenceName(1, "S1"));
    }

    public void checkFirewareVersion() {
        // The firmware check runs on a new thread, and the results go back to the UI thread for
        // the icon and the alert.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean mVersion = CommonUnit.haveNewFireware(NewSwitch1Activity.this, mContrDevice);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpdateButtonIcon(mVersion);
                        // The prompt only shows when newer firmware exists and the device's
                        // network state is 1; in the alert, button 0 opens the update screen and
                        // any other button just closes it.
                        if (mVersion && (BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac()) == 1)) {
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
                });
            }
        }).start();

    }


}
