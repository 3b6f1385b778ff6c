/*
 * Drives a screen for a two-gang touch switch: it takes the device from the intent or the
 * application, switches either gang or both through controlSwitch2 and controlEair, and lets the
 * user rename each gang, with the names kept in SharedPreferences. While the screen is resumed, a
 * Timer posts a poll to the UI thread every 3 seconds. Each poll queries switch state, countdown
 * state and the timer list, then works out each gang's nearest upcoming action in checkPeriodTime.
 * The query callbacks write into mContrDevice, honyarInfo and mPeriodList, and each poll's
 * calculations read whatever those hold at that moment. Arrays such as showHour use index 0 for
 * the first gang and 1 for the second.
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
 * Implements click and long-click itself, so every row view goes through one onClick and one
 * onLongClick that dispatch on the view id.
 */
public class TouchSwitch2Activity extends BaseTitleActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Device being controlled; it is shared with mApplication.mControlDevice and changed both by
     * clicks (sub-device, optimistic k1/k2 states) and by query replies.
     */
    private ManageDevice mContrDevice;
    private BLHonyarDataParse mBlHonyarDataParse;
    /**
     * Latest countdown state from getDelayTimeInfo; it stays null until a usable reply arrives,
     * and getDelayTimeStatus treats null as no countdown.
     */
    private HonyarMs4SwitchDelayState honyarInfo;
    private ModuleTimerParse mModuleTimerParse;

    /**
     * Guard checked in onClick; clicks are ignored while it is true.
     */
    private boolean mInSwitchControl = false;

    private Context mContext = this;

    private ImageView mTimeTaskL1;
    private ImageView mTimeTaskL2;
    private ImageView mPowerL1;
    private ImageView mPowerL2;
    private ImageView mPowerAll;

    private TextView mNameL1;
    private TextView mNameL2;

    private SharedPreferences mMS4NameSharedPreferences;

    private TextView mTime1;
    private TextView mTime2;

    /**
     * Which name row (1 or 2) the rename dialog writes to; it is set just before the dialog is
     * shown and read by the positive button.
     */
    private static int mWhichSClick = 1;
    /**
     * 每隔几秒检查一次时间
     */
    private Timer mCheckDelayTimer;
    /**
     * Timer entries from the latest successful getPeriodList reply; the list is replaced as a
     * whole, never merged.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
    /**
     * 展示 的周期定时时间是否有开的
     */
    private boolean[] showPeriodStatus = new boolean[2];
    /**
     * Per gang, whether getDelayTime found an active countdown, and whether that countdown turns
     * the gang on (true) or off.
     */
    private boolean[] showDelayTime = new boolean[2];
    private boolean[] showDelayStatus = new boolean[2];
    /**
     * 是否有要展示的定时时间
     */
    private boolean[] showOpenTime = new boolean[2];
    /**
     * 每次refresh时间与倒计时时间重叠时 ，要去刷新 界面中 开关状态；
     */
    private boolean[] shouldRefreshState = new boolean[2];

    /**
     * Sentinel for "no time chosen"; checkPeriodTime tests against it before comparing times.
     */
    private int ERR_TIME = -1;

    /**
     * 要展示的时间
     */
    private int[] showHour = new int[2];
    /**
     * Chosen next action time per gang, as phone-local hours and minutes; the hour can exceed 23
     * because carried-over entries add 24, and the minute can exceed 59 when a countdown is added
     * to the current minute.
     */
    private int[] showMin = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_switch2_layout);
        setBackVisible();
        // The intent extra comes first and the application's device is the fallback; with neither,
        // the screen goes back to the tab activity and stops before any views are bound.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
        if (mContrDevice == null) {
            mContrDevice = mApplication.mControlDevice;
            if (mContrDevice == null) {
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        } else {
            // Publishes the passed device so that other screens, and the fallback above, see the
            // same object.
            mApplication.mControlDevice = mContrDevice;
        }
        initTitleView();

        mBlHonyarDataParse = new BLHonyarDataParse();
        // ModuleTimerParse builds the timer-list query and the delete command, and parses the
        // timer-list reply.
        mModuleTimerParse = ModuleTimerParse.getInstance();

        // Gang names are stored here under keys made of the device MAC followed by the gang
        // number.
        mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);

        findView();
        setListener();
    }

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
        // The settings button hands the same device object to the settings screen.
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TouchSwitch2Activity.this, Ms4SettingActivity.class);
                if (mContrDevice != null) {
                    intent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
                }
                startActivity(intent);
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

        // Only the power buttons take long presses; see onLongClick for how those are handled.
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
     * Redraws the three power buttons from the cached k1/k2 state alone, with no network call, so
     * callers must update mContrDevice first.
     */
    private void refreshSwitchButton() {
        if (mContrDevice != null) {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the cached state and the saved names at once, so the screen is filled before the
        // first poll reply arrives.
        refreshSwitchButton();
        setNewSwitchName();

        // The Timer is started only when absent, and onPause cancels and clears it, so each resume
        // runs exactly one poll with no initial delay and a 3000 ms period.
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            mCheckDelayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so the work is posted to the
                    // UI thread; this lets checkPeriodTime touch views directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // QuerySwitchStatus goes first because it creates
                            // mApplication.mNetUnit when it is missing, and the two queries after
                            // it use that unit without checking.
                            QuerySwitchStatus();
                            getDelayTimeInfo();
                            getPeriodList();
                            // getDelayTime takes the 1-based gang number while checkPeriodTime
                            // takes the 0-based array index, hence i and i - 1.
                            for (int i = 1; i < 3; i++) {
                                getDelayTime(i);
                                checkPeriodTime(i - 1);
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
        // 清除 mCheckDelayTimer 定时器
        if (mCheckDelayTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared to let
            // onResume create a new one.
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while a control is in progress or when there is no device; without a
        // network only a toast is shown.
        if (!mInSwitchControl && mContrDevice != null) {
            if (CommonUnit.checkNetwork(mContext)) {
                //时间定时
                switch (v.getId()) {
                    case R.id.view_time_line1:
                        // Sub-device 0 or 1 tells the timer list screen which gang it works on.
                        mContrDevice.setSubDevice(0);
                        gotoTimerListActivity(mContrDevice);
                        break;
                    case R.id.view_time_line2:
                        mContrDevice.setSubDevice(1);
                        gotoTimerListActivity(mContrDevice);
                        break;
                }
                //控制开关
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
                        // Toggle for all gangs: when the device isn't reported all on, sub-device
                        // 4 turns every gang on; otherwise sub-device 5 turns them all off.
                        if (!mContrDevice.isSwitch2AllOn()) {
                            mContrDevice.setSubDevice(4);
                            controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                        } else {
                            mContrDevice.setSubDevice(5);
                            controlSwitch2(mContrDevice, mContrDevice.getSubDevice());
                        }
                        break;
                }
                //修改开关名称
                final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
                final EditText editText = mDialog.getEditText();
                mDialog.setOnPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A blank or whitespace-only name is rejected with a toast and the dialog
                        // stays open; otherwise the untrimmed text is shown and saved for the row
                        // held in mWhichSClick.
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

                switch (v.getId()) {
                    case R.id.switch_name_line1:
                        mWhichSClick = 1;
                        // Prefills the field with the saved name, or S1/S2 when none is saved, and
                        // moves the cursor to the end.
                        editText.setText(getPerferenceName(mWhichSClick));
                        editText.setSelection(editText.getText().length());//选中光标至最后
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

    }

    @Override
    public boolean onLongClick(View v) {
        // Long press only picks the gang, except the all button, which opens the timer list with
        // sub-device 5 and consumes the event. For the gang buttons, returning false leaves the
        // event unconsumed, so the click handler also runs on release.
        switch (v.getId()) {
            case R.id.btn_power_line1:
                mContrDevice.setSubDevice(0);
                break;
            case R.id.btn_power_line2:
                mContrDevice.setSubDevice(1);
                break;
            case R.id.btn_power_all:
                mContrDevice.setSubDevice(5);
                gotoTimerListActivity(mContrDevice);
                return true;
        }
        return false;
    }

    /**
     * The timer list screen reads the device from the application, so it is stored there with the
     * sub-device the caller already set.
     */
    private void gotoTimerListActivity(ManageDevice manageDevice) {
        mApplication.mControlDevice = manageDevice;
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);
        startActivity(mIntent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Maps the UI sub-device to a command index and status, updates the cached state and redraws
     * before sending, so the button flips at once. For example, gang 2 while k2 is 1 gives index 2
     * and status 0, and sets k2 to 0. Any other typeId keeps index 1 and status 0 and sends that
     * without touching the cache.
     */
    private void controlSwitch2(ManageDevice manageDevice, int typeId) {
        int index = 1;// 对应 发给控管的index 1:index1 2:Index2 5:全部
        int status = 0;//  对应 发给控管的status 0 关，1 开
        switch (typeId) {
            case 0:
                index = 1;
                if (manageDevice.getHonyarMs4State_k1() == 1) {
                    status = 0;
                    manageDevice.setHonyarMs4State_k1(0);
                } else {
                    status = 1;
                    manageDevice.setHonyarMs4State_k1(1);
                }
                break;
            case 1:
                index = 2;
                if (manageDevice.getHonyarMs4State_k2() == 1) {
                    status = 0;
                    manageDevice.setHonyarMs4State_k2(0);
                } else {
                    status = 1;
                    manageDevice.setHonyarMs4State_k2(1);
                }
                break;
            case 4:
                status = 1;
                index = 5;
                manageDevice.setHonyarMs4AllOn();
                break;
            case 5:
                status = 0;
                index = 5;
                manageDevice.setHonyarMs4AllOff();
                break;
        }
        refreshSwitchButton();
        controlEair(index, status);
    }

    /**
     * Ms3控管
     *
     * @param index
     * @param switch_status
     */
    public void controlEair(int index, final int switch_status) {
        // Builds the raw switch command, wraps it for this device with BLNetworkParser.setData,
        // and sends it through the application's NetUnit.
        byte[] sendDate = mBlHonyarDataParse.setHonyarSwitchControlState(index, switch_status);
        Log.e("qwer", "sendData = " + CommonUnit.toHexString(sendDate));
        String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
            private MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                // A progress dialog covers the round trip, and onPostExecute dismisses it first
                // whatever the outcome.
                mMyProgressDialog = MyProgressDialog.createDialog(TouchSwitch2Activity.this);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                Log.e("qwer", "returnMSG = " + returnMSG);
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // On code 0 the reply carries the device's real gang states, which overwrite the
                // optimistic ones; nothing here calls refreshSwitchButton, so the next poll
                // redraws from them. A non-zero code is turned into a message by ErrCodeParseUnit,
                // and a null result shows a generic network error.
                if (result != null && result.getCode() == 0) {

                    HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(result.getData());
                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
                    mContrDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);

                } else if (result != null){
                    CommonUnit.toastShow(TouchSwitch2Activity.this, ErrCodeParseUnit.parser(TouchSwitch2Activity.this, result.getCode()));
                }else {
                    CommonUnit.toastShow(TouchSwitch2Activity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * 每次 给控管 发 查询 一次 控管状态指令
     */
    public void QuerySwitchStatus() {
        // Sent on every poll; a code 0 reply overwrites k1/k2 and redraws, while other outcomes
        // are dropped silently and the next poll simply asks again.
        byte[] sendData = mBlHonyarDataParse.getHonyarNewSwitchStatusBytes();
        String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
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
                    honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(result.getData());

                    mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
                    mContrDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);

                    // The redraw goes through runOnUiThread so the views are touched on the UI
                    // thread, whichever thread delivers the reply.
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
     * 每次 给控管 发 查询 一次 控管倒计时状态指令
     */
    public void getDelayTimeInfo() {
        // Countdown state query; honyarInfo is replaced only by a successful reply whose payload
        // length is not 14, and otherwise the previous state stays.
        String sendData = BLNetworkParser.setData(mContrDevice, mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes());
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    if (result.getData().length != 14) {
                        //数据校验
                        honyarInfo = mBlHonyarDataParse.getHonyarNewSwitchDelayStatus(result.getData());
                    }
                }
            }
        });
    }

    /**
     * 每次 给控管 发 查询 一次 控管定时时间列表
     */
    public void getPeriodList() {
        // The timer list query is wrapped with setTimeData rather than setData.
        String sendData = BLNetworkParser.setTimeData(mContrDevice, mModuleTimerParse.queryAllTimerList());

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {

                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    // mPeriodList is replaced only when parsing yields a non-null period list, so
                    // a bad reply keeps the previous list instead of clearing it.
                    AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
                    if (allTimerListResult != null && allTimerListResult.getPeriodList() != null) {
                        mPeriodList.clear();
                        mPeriodList.addAll(allTimerListResult.getPeriodList());
                    }
                }
            }
        });
    }

    /**
     * Returns the countdown for a 1-based gang in the units getDelaySecond1/2 give
     * (checkPeriodTime treats them as seconds). It records in showDelayTime and showDelayStatus
     * whether a countdown exists and whether it switches the gang on. SEnabel 1 or 3 reads the
     * first slot, any other value the second; with no countdown it returns 0.
     */
    public int getDelayTime(int index) {
        int time;
        if (!getDelayTimeStatus(index)) {
            showDelayTime[index - 1] = false;
            showDelayStatus[index - 1] = false;
            time = 0;
        } else if (honyarInfo.getSEnabel(index) == 1 || honyarInfo.getSEnabel(index) == 3) {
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

    //判断是否有定时时间 0 没时间
    public boolean getDelayTimeStatus(int index) {
        // True only when honyarInfo exists, at least one DelayStart value is 0 and SEnabel is
        // positive; a null honyarInfo stops the check before any getter is called.
        return honyarInfo != null && ((honyarInfo.getDelayStart1(index) == 0) || (honyarInfo.getDelayStart2(index) == 0)) && honyarInfo.getSEnabel(index) > 0;
    }

    //判断打开定时或关闭定时
    public boolean getDelayStatus(int num) {
        // Control value 1 means the countdown switches the gang on; every other value counts as
        // off.
        if (num == 1) {
            return true;
        }
        return false;
    }

    /**
     * Finds the nearest upcoming action for the 0-based gang among today's, tomorrow's and
     * one-shot timer entries and the running countdown, then writes it to that gang's time text
     * and icon. It is called from the poll already running on the UI thread, so the final
     * runOnUiThread executes its runnable immediately.
     */
    public void checkPeriodTime(final int index) {
        int currentWeek = CommonUnit.getWeekByDate();
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin();

        // The flags for both gangs are reset on every call, and each call then fills in only its
        // own index.
        Arrays.fill(shouldRefreshState, false);
        Arrays.fill(showOpenTime, false);
        Arrays.fill(showPeriodStatus, true);
        if (mContrDevice == null) {
            return;
        }
        ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);

        // ERR_TIME (-1) stands for "nothing chosen yet" in the checks below.
        showHour[index] = ERR_TIME;
        showMin[index] = ERR_TIME;

        for (PeriodInfo mPeriodicInfo : periodicInfoList) {
            int[] weeks = mPeriodicInfo.getWeek();
            if (mPeriodicInfo.getEnable() == 1) {
                // Only enabled entries are considered, and only when they are one-shot or flagged
                // for today or tomorrow; weeks is indexed by the day numbers CommonUnit returns.
                if (checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1) {
                    int onHour;//0-23
                    int onMin;//0-59
                    int onTime;//分钟数
                    // The entry's hour and minute are turned into millis, shifted by
                    // mApplication.mTimeDiff and read back as hour and minute, which gives the
                    // phone-local time compared below.
                    long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute()) - mApplication.mTimeDiff;
                    onHour = CommonUnit.getHourByMill(time_on);
                    onMin = CommonUnit.getMinByMill(time_on);
                    // onTime is minutes since midnight, so it compares directly with curentHours *
                    // 60 + curentMin.
                    onTime = onHour * 60 + onMin;

                    // Today's candidate is a valid device time on a one-shot entry or on today's
                    // weekday that has not passed yet. The earliest wins, and on a tie the later
                    // entry in the list replaces the earlier one because of >=.
                    if (mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0 && mPeriodicInfo.getMinute() < 60 && (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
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
                    // 今天的时间已过，从不重复的定时顺延到明天
                    if (checkTimerNever(weeks) && (onTime < curentHours * 60 + curentMin)) {
                        Log.e("EchoJ", "4444444444444444444");
                        // For example, a one-shot 07:00 seen at 09:00 is stored as 31:00, which
                        // sorts after every time still due today.
                        if (showHour[index] == ERR_TIME) {
                            showHour[index] = onHour + 24;
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        } else if (showHour[index] * 60 + showMin[index] >= ((onHour + 24) * 60 + onMin)) {
                            showHour[index] = onHour + 24;
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        }
                        showOpenTime[index] = true;

                    }
                    // A weekly entry flagged for tomorrow whose clock time has already passed
                    // today is carried over as hour + 24. For example, at 23:50 an entry at 07:15
                    // becomes 31:15, and the display later shows (31-23)*60+15-50 = 445 minutes,
                    // that is 07:25.
                    if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && (onTime < curentHours * 60 + curentMin)) {
                        Log.e("EchoJ", "5555555555555555");
                        if (showHour[index] == ERR_TIME) {
                            showHour[index] = (onHour + 24);
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        } else if (((onHour + 24) * 60 + onMin) < (showHour[index] * 60 + showMin[index])) {
                            showHour[index] = (onHour + 24);
                            showMin[index] = onMin;
                            showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        }
                        showOpenTime[index] = true;
                    }

                }
            }
        }
        // A running countdown wins when it ends sooner, in whole minutes from now, than the chosen
        // time. For example, 5400 at 22:45 stores 23:75, which the display turns into
        // (23-22)*60+75-45 = 90 minutes, shown as 01:30.
        if (getDelayTime(index + 1) != 0) {
            int delayTimeInfo = getDelayTime(index + 1);
            if (showHour[index] == ERR_TIME) {
                showHour[index] = ((delayTimeInfo) / 3600 + curentHours);
                showMin[index] = ((delayTimeInfo) / 60 % 60 + curentMin);
                showPeriodStatus[index] = showDelayStatus[index];
                showOpenTime[index] = true;
            } else {
                if ((delayTimeInfo) / 60 < (showHour[index] - curentHours) * 60 + showMin[index] - curentMin) {
                    showHour[index] = ((delayTimeInfo) / 3600 + curentHours);
                    showMin[index] = ((delayTimeInfo) / 60 % 60 + curentMin);
                    showPeriodStatus[index] = showDelayStatus[index];
                    showOpenTime[index] = true;
                }
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] showString = new String[2];
                // Remaining minutes are worked out from the stored hour and minute relative to
                // now, so values such as 31:15 or 23:75 still come out right; with no time, the
                // sentinel is restored and the err_time text is shown.
                if (showHour[index] != ERR_TIME && showOpenTime[index]) {
                    int delayTime = (showHour[index] - curentHours) * 60 + showMin[index] - curentMin;
                    if (showPeriodStatus[index]) {
                        showString[index] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                    } else {
                        showString[index] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                    }
                } else {
                    showHour[index] = ERR_TIME;
                    showMin[index] = ERR_TIME;
                    showString[index] = getString(R.string.err_time);
                }
                //当下个时间是当前时间时，要主动去刷新页面上的open/close
                if (curentHours * 60 + curentMin == (showHour[index] * 60 + showMin[index])) {
                    shouldRefreshState[index] = true;
                }
                setDelayText(index, showString[index], showPeriodStatus[index]);
            }
        });
    }

    /**
     * 根据index  获取相对应周期定时列表时间
     *
     * @param index
     * @return
     */
    public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
        // Collects one gang's entries: the onOrOff pairs 0/1, 2/3, 4/5 and 6/7 belong to index 0
        // to 3, and the pair 8/9 is added for every index. Parity gives the action; see
        // getPeriodStatus.
        ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
        // 清空列表数据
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
                //此周期定时不是循环定时，且不再执行，则删除此条定时任务
                if (checkTimerNever(mPeriodList.get(i).getWeek()) && mPeriodList.get(i).getEnable() == 0) {
                    deleteTimeTask(mPeriodList.get(i).getIndex());
                }
            }
        }

        return mPeriodListArray;
    }

    /**
     * An entry counts as one-shot when no weekday flag equals 1, and an empty weeks array also
     * counts as one-shot.
     */
    private boolean checkTimerNever(int[] weeks) {
        boolean neverRepeat = true;
        for (int week : weeks) {
            if (week == 1) {
                neverRepeat = false;
                break;
            }
        }
        return neverRepeat;
    }

    /**
     * 删除定时任务
     *
     * @param index
     */
    public void deleteTimeTask(int index) {
        // Deletes by the entry's timer index through the application's device, and the reply is
        // ignored.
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
     * 判断定时是open还是close：偶数为open，奇数为close
     *
     * @param num
     * @return
     */
    public boolean getPeriodStatus(int num) {
        // So 0, 2, 4, 6 and 8 mean open, and odd values mean close.
        if (num % 2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * 将分钟数格式化为 时:分，如 70 即60+10，显示为 01:10；
     *
     * @param delayTime
     * @return
     */
    private String formatDelayTime(int delayTime) {
        // Hours are not wrapped at 24, so 1500 minutes gives 25:00.
        String hour = String.format("%02d", delayTime / 60);
        String min = String.format("%02d", delayTime % 60);
        return hour + ":" + min;
    }

    /**
     * @param index  0/1 ：（控管index为 1/2） 设置控管index1/2 时间
     * @param time
     * @param onOrOff
     */
    public void setDelayText(int index, String time, boolean onOrOff) {
        // An index other than 0 or 1 changes nothing.
        if (index == 0) {
            mTime1.setText(time);
            showSwitchPic(onOrOff, mTimeTaskL1, time);
        } else if (index == 1) {
            mTime2.setText(time);
            showSwitchPic(onOrOff, mTimeTaskL2, time);
        }
    }

    private void showSwitchPic(boolean onOrOff, ImageView TimeView, String time) {
        // The no-timer icon is chosen only when the text is exactly "--:--"; any other text picks
        // the on or off icon from onOrOff.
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
        // The key is the MAC string followed by the gang number, and commit writes synchronously
        // before returning.
        editor.putString(mContrDevice.getDeviceMac() + index, name);
        editor.commit();
    }

    public String getPerferenceName(int index) {
        // Falls back to S1 for index 1 and to S2 for any other index.
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, getDefaultName(index));
    }

    public String getPerferenceName(int index, String defalutName) {
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, defalutName);
    }

    public String getDefaultName(int index) {
        return (index == 1) ? "S1" : "S2";
    }

    private void setNewSwitchName() {
        // Uses the same defaults as getDefaultName, passed here as literals.
        mNameL1.setText(getPerferenceName(1, "S1"));
        mNameL2.setText(getPerferenceName(2, "S2"));

    }

    public void checkFirewareVersion() {
        // The firmware check runs on a new thread and its result is applied on the UI thread. That
        // sets the update button's icon and, when new firmware exists and getDeviceNetState
        // returns 1, offers to open the firmware update screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean mVersion = CommonUnit.haveNewFireware(TouchSwitch2Activity.this, mContrDevice);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUpdateButtonIcon(mVersion);
                        if (mVersion && BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac()) == 1) {
                            BLAlert.showAlert(mContext, R.string.firmware_new, new BLAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // Only button 0 opens the update screen; any other choice does
                                    // nothing here.
                                    switch (whichButton) {
                                        case 0:
                                            CommonUnit.toActivity(mContext, NewDeviceFirmwareUpdateActivity.class);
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
