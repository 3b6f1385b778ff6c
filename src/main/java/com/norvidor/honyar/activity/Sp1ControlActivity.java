/*
 * Screen that controls one smart plug: it reads the device from the application's mControlDevice,
 * shows its on/off and local/remote state, and lets the user toggle it, rename its label and open
 * its settings and timer list. Pulling down runs an auth exchange that reloads the switch state,
 * timer list, name and lock, and saves the name and lock to the database when they change. While
 * the activity is resumed and the countdown setting is on, a background thread calls
 * checkDelayTime every 3 seconds. That method finds the nearest upcoming on or off timer event,
 * posts the countdown text to the UI thread, and removes one-shot timers that have fully run by
 * committing a shortened list. onPause stops that thread, and onResume starts a new one.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.EditSp1TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.OldModuleAuthUnit;
import com.norvidor.honyar.udp.OldModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The UI thread and RefreshTimerThread share the show* fields and mContrDevice, which
 * checkDelayTime writes on the background thread and its posted Runnable reads on the UI thread.
 */
public class Sp1ControlActivity extends TitleActivity{
    /**
     * Reassigned from mApplication.mControlDevice in both onCreate and onResume. Callbacks update
     * its switch state and timer list in place, and the refresh thread reads them.
     */
    private ManageDevice mContrDevice;
    private Button mSwitchControlButton;
    /**
     * Backed by the "sp1name" preferences file, which maps each device's MAC, as a string, to the
     * user's display label.
     */
    private SharedPreferences mMS4NameSharedPreferences;
    private TextView mName;
    private TextView mStatus;
    private TextView mDelayTime;
    private ImageView mSpTimerListButton;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Set in the command's onPreExecute and cleared in onPostExecute, so taps on the switch button
     * are ignored while a toggle is in flight.
     */
    private boolean mInSwitchControl = false;
    private Animation mSwitchOffAnim;
    private Animation mSwitchOnAnim;
    private Animation mBigInAnim;
    private BLNetworkDataParse mBlNetworkDataParse;
    private SettingUnit mSettingUnit;

    /**
     * Hour and minute of the chosen next event, in local device-converted time. The hour goes up
     * to 47 when the event falls tomorrow (onHour+24), and ERR_TIME means no event was found.
     */
    private int showHour;
    private int showMin;
    /**
     * Loop condition for RefreshTimerThread. onResume sets it before starting the thread, and
     * onPause clears it.
     */
    private boolean mRefreshThreadTag = true;
    /**
     * Tells whether showHour/showMin is an on event or an off event. The display prefers "close"
     * text when showColseTime is set.
     */
    private boolean showOpenTime;
    private boolean showColseTime;
    /**
     * Becomes true when the current minute equals the chosen event minute, so the UI redraws the
     * switch at the moment a timer fires.
     */
    private boolean shouldRefreshState;
    /**
     * Lets only one timer-list edit run at a time. It is cleared only in the success path of the
     * edit callback.
     */
    private boolean mTimerCommitting;

    private Context mContext = this;
    /**
     * Sentinel that no real value reaches: event hours stay below 48 and minutes below 60.
     */
    private int ERR_TIME =100;
    /**
     * Non-null only while a refresh thread is running, so onResume never starts a second one.
     */
    private Thread mReflshTimeThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlackBackVisible();
        setContentView(R.layout.switch_control_layout);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setBodyBackGround(R.drawable.switch_contrl_bg);
        mSettingUnit = new SettingUnit(this);
        mContrDevice = mApplication.mControlDevice;
        if(mContrDevice == null){
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        }else{
            // Shared parser singleton. loginSp1 uses it to decode refresh results.
            mBlNetworkDataParse = BLNetworkDataParse.getInstance();
            mMS4NameSharedPreferences = getSharedPreferences("sp1name", Context.MODE_PRIVATE);
            findView();
            setListener();
            loadAnim();
        }
    }

    /**
     * Fills the title, switch drawable, status text and name label. onResume calls it, and so does
     * the countdown when an event minute arrives.
     */
    private void initView(){
        if(mContrDevice != null){
            setTitle(mContrDevice.getDeviceName());
            initSwitchButton();
        }
        // Falls back to "SP1" when no label is stored for this device's MAC.
        mName.setText(getPerferenceName("SP1"));
    }

    /**
     * Switch state 1 shows the on drawable and any other value shows off. This also replaces the
     * loading drawable set while a toggle is in flight.
     */
    private void initSwitchButton(){
        if(mContrDevice.getSwitchState() == 1){
            mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_on);
        }else{
            mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_off);
        }
        // getDeviceStatus returning 1 is shown as local access; every other value is shown as
        // remote.
        if(getDeviceStatus(mContrDevice) == 1){
            mStatus.setText(R.string.sp_status_local);
        }else{
            mStatus.setText(R.string.sp_status_remote);
        }
    }


    private void findView(){
        mSwitchControlButton = (Button)findViewById(R.id.switch_control);
        mSpTimerListButton = (ImageView)findViewById(R.id.btn_switch_timer);
        mName = (TextView)findViewById(R.id.device_name);
        mStatus = (TextView)findViewById(R.id.device_status);
        mDelayTime = (TextView)findViewById(R.id.delay_time_text);
        mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);

        // The pull-down gesture starts loginSp1, and its callback ends the refresh animation
        // whatever the outcome.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loginSp1();
            }
        });
    }

    /**
     * Loads three animations and attaches listeners to the switch animations that perform no
     * action.
     */
    private void loadAnim(){
        mBigInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        mSwitchOnAnim = AnimationUtils.loadAnimation(Sp1ControlActivity.this, R.anim.switch_on_anim);
        mSwitchOffAnim = AnimationUtils.loadAnimation(Sp1ControlActivity.this, R.anim.switch_off_anim);
        mSwitchOffAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        mSwitchOnAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Wires the settings button, the switch toggle, the rename dialog on the name label and the
     * timer-list button.
     */
    private void setListener(){
        setSettingButtonOnclick(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                Intent intent  = new Intent();
                intent.setClass(Sp1ControlActivity.this, Sp1SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        mSwitchControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps while a previous toggle has not reported back.
                if(!mInSwitchControl){
                    sp1SwitchControl();
                }
            }
        });
        // A single rename dialog is built once and shown again on each tap of the name label.
        final BLEditTextAlert dialog = new BLEditTextAlert(mContext);
        final EditText editText = dialog.getEditText();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is rejected with a toast. Other input is shown and stored
                // untrimmed under this device's MAC.
                if(editText.getText().toString().trim().equals("")){
                    CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
                }else{
                    mName.setText(editText.getText().toString());
                    savePerferenceValue(editText.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // Opens the timer list with the same roll-up transition as the settings screen.
        mSpTimerListButton.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                Intent intent  = new Intent();
                intent.setClass(Sp1ControlActivity.this, Sp1TimerListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    /**
     * Runs the auth exchange and parses the reply into switch state, periodic task list, raw name
     * bytes and lock flag. These are copied onto mContrDevice before the switch UI is redrawn.
     */
    private void loginSp1(){
        OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
        oldModuleUnit.startModunleAuth(mContrDevice, new AsyncTaskCallBack(){

            @Override
            public void onPreExecute() {}

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Stops the pull-to-refresh spinner first, so it ends on success, error code and
                // network failure alike.
                mPullToRefreshScrollView.onRefreshComplete();
                if(resultData != null){
                    if(resultData.resultCode == 0){
                        // The parser may return null. In that case nothing on the device or the
                        // screen changes.
                        BLSP1Info getSPStatus = mBlNetworkDataParse.BLSP1RefreshResultParse(resultData.data);
                        if(getSPStatus != null){
                            mContrDevice.setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
                            mContrDevice.setSwitchState(getSPStatus.switchState);
                            String deviceName = null;
							try {
								// The device reports its name as bytes in the GB2312 charset.
								deviceName = new String(getSPStatus.deviceName, "gb2312");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}

                            // Writes to the database only when the name or lock differs from what
                            // is stored, so an unchanged refresh leaves the database alone.
                            if(!deviceName.equals(mContrDevice.getDeviceName())
                                    || getSPStatus.deviceLock != mContrDevice.getDeviceLock()){
                                try {
                                    mContrDevice.setDeviceName(deviceName);
                                    mContrDevice.setDeviceLock(getSPStatus.deviceLock);
                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                                    manageDeviceDao.createOrUpdate(mContrDevice);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            initSwitchButton();
                        }
                    }else{
                        // A nonzero result code is turned into a user message by ErrCodeParseUnit.
                        CommonUnit.toastShow(Sp1ControlActivity.this, ErrCodeParseUnit.parser(Sp1ControlActivity.this, resultData.getResultCode()));
                    }
                }else{
                    CommonUnit.toastShow(Sp1ControlActivity.this, R.string.err_network);
                }
            }

        });
    }
    /**
     * Sends the opposite of the current state. State 1 sends 0 and any other value sends 1, so an
     * unknown state turns the plug on.
     */
    private void sp1SwitchControl(){
        OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
        BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse.getInstance();
        byte[] sendData;
        final int newSwitchState;
        if(mContrDevice.getSwitchState() == 1){
            newSwitchState = 0;
            sendData = broadLinkNetworkData.BLSP1SwitchControlBytes(0);
        }else{
            newSwitchState = 1;
            sendData = broadLinkNetworkData.BLSP1SwitchControlBytes(1);
        }
        // Command 0x66 carries the switch payload. The callback runs its pre and post steps around
        // the network exchange.
        oldModuleNetUnit.sendData(mContrDevice, (short)0x66, sendData, new AsyncTaskCallBack(){
            @Override
            public void onPreExecute() {
                mInSwitchControl = true;
                mSwitchControlButton.setBackgroundResource(R.drawable.switch_loading);
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Cleared before the result is checked, so a failed or empty reply still allows a
                // new tap.
                mInSwitchControl = false;
                if(resultData != null){
                    if(resultData.getResultCode() == 0){ //success
                        // The stored state changes only when the device confirms. On failure the
                        // button goes back to the old state.
                        mContrDevice.setSwitchState(newSwitchState);
                    }else{ //fail
                        CommonUnit.toastShow(Sp1ControlActivity.this, ErrCodeParseUnit.parser(Sp1ControlActivity.this, resultData.getResultCode()));
                    }
                }else{ //network error
                    CommonUnit.toastShow(Sp1ControlActivity.this, R.string.err_network);
                }
                // Runs in every branch to swap the loading drawable for the drawable of the
                // current state.
                initSwitchButton();
            }

        });
    }


    /**
     * Runs on the refresh thread. It scans enabled tasks that apply today, or that are one-shot
     * (no weekday set). Each task time is shifted by RmtApplaction.mTimeDiff and turned into
     * minutes of the day, and the earliest on or off event at or after now wins. Events that can
     * only happen tomorrow get 24 added to the hour.
     */
    private void checkDelayTime(){
        int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();
        shouldRefreshState = false;
        showOpenTime = false;
        showColseTime = false;
        showHour = ERR_TIME;
        showMin = ERR_TIME;
        // Returns before posting any UI update, so the countdown text keeps its previous value.
        if(mContrDevice == null || mContrDevice.getSp1PeriodicTaskList() == null){
            return;
        }
        ArrayList<BLSP1PeriodicTaskInfo> periodicInfoList = mContrDevice.getSp1PeriodicTaskList();
        for (BLSP1PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
            int[] weeks = mPeriodicInfo.weeks;
            // Only tasks with enable equal to 1 count.
            if(mPeriodicInfo.enable != 1){
                continue;
            }
            // Keeps one-shot tasks and tasks whose weekday flag for today is set. Weeks is indexed
            // by CommonUnit.getWeekByDate.
            if(!(checkTimerNever(weeks) || weeks[currentWeek]==1)){
                continue;
            }
            // The task's stored hour and minute are moved into phone-local time by subtracting the
            // stored time difference. For example, 07:30 becomes onTime 450 minutes.
            long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.onHour, mPeriodicInfo.onMin)-RmtApplaction.mTimeDiff;
            long time_off = CommonUnit.changeDataToMill(mPeriodicInfo.offHour, mPeriodicInfo.offMin)-RmtApplaction.mTimeDiff;
            int onHour = CommonUnit.getHourByMill(time_on);
            int onMin = CommonUnit.getMinByMill(time_on);
            int onTime = onHour * 60 + onMin;
            int offHour = CommonUnit.getHourByMill(time_off);
            int offMin = CommonUnit.getMinByMill(time_off);
            int offTime = offHour * 60 + offMin;
            // On before off within the day, such as on at 08:00 (480) and off at 22:00 (1320). The
            // else branch covers overnight tasks where off is at or before on.
            if(onTime<offTime){

                // 检查开
                if(!((mPeriodicInfo.onHour < 0 || mPeriodicInfo.onHour >= 24) ||
                        (mPeriodicInfo.onMin < 0 || mPeriodicInfo.onMin >= 60) ||
                        !((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek]==1))){
                    // Reached only when the raw on hour and minute are in range and the task is
                    // either a one-shot with on not done or flagged for today. At 07:00 (420) with
                    // on at 480, showHour becomes 8 and showMin 0.
                    if(onTime >= (curentHours*60+curentMin)){
                        if(showHour == ERR_TIME){
                            showHour = onHour;
                            showMin = onMin;
                            showOpenTime = true;
                        }else if((showHour*60+showMin) >= (onHour*60+onMin)){
                            showHour = onHour;
                            showMin = onMin;
                            showOpenTime = true;
                        }
                    }else if(showHour == ERR_TIME){
                        showOpenTime = false;
                    }
                }else{
                    showOpenTime = false;
                }


                // 检查关
                if(!((mPeriodicInfo.offHour < 0 ||  mPeriodicInfo.offHour >= 24) ||
                        (mPeriodicInfo.offMin < 0 || mPeriodicInfo.offMin >= 60) ||
                        !((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0)|| weeks[currentWeek]==1))
                        && !(showOpenTime && showHour == onHour && showMin == onMin)){
                    // The off event is considered only under the same range and day rules, and
                    // only when the candidate is not already this task's on time.
                    if(offTime>=(curentHours*60+curentMin)){
                        if(showHour == ERR_TIME){
                            showHour = offHour;
                            showMin = offMin;
                            showColseTime = true;
                        }else if((showHour*60+showMin) >= (offHour*60+offMin)){
                            showHour = offHour;
                            showMin = offMin;
                            showColseTime = true;
                        }
                    }else if(showHour == ERR_TIME){
                        showColseTime = false;
                    }
                }else{
                    showColseTime = false;
                }

                // A one-shot task with neither step done and its off time past runs again
                // tomorrow. Its on event becomes hour onHour+24, so 08:00 becomes 32:00, and the
                // later checks for this task are skipped.
                if(checkTimerNever(weeks) && offTime < (curentHours * 60 + curentMin)
                        && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0){
                    Log.e("EchoJ","4444444444444444444");
                    if(showHour == ERR_TIME || (showHour*60+showMin) >= ((onHour+24)*60+onMin)){
                        showHour = onHour+24;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }
                    continue;
                }
                // A one-shot task whose off has run but whose on is still pending and already past
                // is also shown as tomorrow's on.
                if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 1
                        && onTime < (curentHours * 60 + curentMin)){
                    Log.e("EchoJ","6666666666666666666");
                    if(showHour == ERR_TIME || (showHour*60+showMin) >= ((onHour+24)*60+onMin)){
                        showHour = onHour+24;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }
                    continue;
                }
                // 检查定时器一次性
                if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1){
                    Log.e("EchoJ","ffffffffffffffffff");
                    ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                    spTimerInfos.addAll(periodicInfoList);
                    // indexOf finds the first element equal to this task, and that position is
                    // removed from the copy.
                    spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                    commitTimerTaskChange(mContrDevice,spTimerInfos);
                    showOpenTime = false;
                    showColseTime = false;
                    continue;
                }
                // For a task also flagged for tomorrow whose on time is behind now: a pending off
                // event today wins if it is earliest, otherwise tomorrow's on at onHour+24 is
                // used.
                if(weeks[CommonUnit.getWeekByDate_tomorrow()]==1 && onTime < (curentHours*60+curentMin)){
                    if(onTime >= (curentHours*60+curentMin)){
                        showHour = onHour;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }else if(offTime >= (curentHours*60+curentMin)){
                        if(showHour == ERR_TIME || (showHour*60+showMin) >= (offHour*60+offMin)){
                            showHour = offHour;
                            showMin = offMin;
                            showColseTime = true;
                            showOpenTime = false;
                        }
                    }else if(showHour == ERR_TIME || (showHour*60+showMin) >= ((onHour+24)*60+onMin)){
                        showHour = onHour+24;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }
                }
            }else{

                // 检查关
                if(!((mPeriodicInfo.offHour < 0 ||  mPeriodicInfo.offHour >= 24) ||
                        (mPeriodicInfo.offMin < 0 || mPeriodicInfo.offMin >= 60) ||
                        !((checkTimerNever(weeks) && mPeriodicInfo.offTimeDone == 0)|| weeks[currentWeek]==1
                                || weeks[CommonUnit.getWeekByDate_tomorrow()]==1))){
                    // For overnight tasks the off step is checked first, and a tomorrow flag also
                    // admits it. With on at 22:00 and off at 06:00, the off time belongs to the
                    // night that started earlier.
                    if(offTime>=(curentHours*60+curentMin)){
                        if(showHour == ERR_TIME){
                            showHour = offHour;
                            showMin = offMin;
                            showColseTime = true;
                        }else if((showHour*60+showMin) >= (offHour*60+offMin)){
                            showHour = offHour;
                            showMin = offMin;
                            showColseTime = true;
                        }
                    }else{
                        showColseTime = false;
                    }
                }else{
                    showColseTime = false;
                }

                // 检查开
                if(!((mPeriodicInfo.onHour < 0 || mPeriodicInfo.onHour >= 24) ||
                        (mPeriodicInfo.onMin < 0 || mPeriodicInfo.onMin >= 60) ||
                        !((checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0) || weeks[currentWeek]==1))
                        && !showColseTime){

                    // The on step is considered only when no close event has been chosen yet.
                    if(onTime >= (curentHours*60+curentMin)){
                        if(showHour == ERR_TIME){
                            showHour = onHour;
                            showMin = onMin;
                            showOpenTime = true;
                        }else if((showHour*60+showMin) >= (onHour*60+onMin)){
                            showHour = onHour;
                            showMin = onMin;
                            showOpenTime = true;
                        }
                    }else{
                        showOpenTime = false;
                    }
                }else{
                    showOpenTime = false;
                }

                // A one-shot overnight task whose on time has passed and that has not run at all
                // shows its off event tomorrow, replacing any candidate without comparing. At
                // 23:00 with off at 06:00, showHour becomes 30, and the display later reads
                // (30-23)*60 = 420 minutes.
                if(checkTimerNever(weeks) && onTime < (curentHours * 60 + curentMin)
                        && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0){
                    Log.e("EchoJ","11111111111111");
                    showHour = offHour+24;
                    showMin = offMin;
                    showColseTime = true;
                    showOpenTime = false;
                    continue;
                }

                // 开执行过关未执行过
                if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 0
                        && offTime < (curentHours * 60 + curentMin)){
                    // On has run, the off step is still pending, and its clock time is past today,
                    // so the off event is moved to tomorrow.
                    Log.e("EchoJ","33333333333333333333");
                    showHour = offHour+24;
                    showMin = offMin;
                    showColseTime = true;
                    showOpenTime = false;
                    continue;
                }

                // A fully run one-shot overnight task is removed in the same way as in the
                // same-day branch.
                if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1){
                    Log.e("EchoJ","kkkkkkkkkkkkkkkkkkk");
                    ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                    spTimerInfos.addAll(periodicInfoList);
                    spTimerInfos.remove(periodicInfoList.indexOf(mPeriodicInfo));
                    commitTimerTaskChange(mContrDevice,spTimerInfos);
                    showOpenTime = false;
                    showColseTime = false;
                    continue;
                }

                // For a task flagged for tomorrow whose off time has passed: an on time still
                // ahead today is shown, otherwise tomorrow's on at onHour+24.
                if(weeks[CommonUnit.getWeekByDate_tomorrow()]==1 && offTime < (curentHours*60+curentMin)){
                    if(onTime >= (curentHours*60+curentMin)){
                        showHour = onHour;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }else if(offTime >= (curentHours*60+curentMin)){
                        showHour = offHour;
                        showMin = offMin;
                        showColseTime = true;
                        showOpenTime = false;
                    }else{
                        showHour = onHour+24;
                        showMin = onMin;
                        showColseTime = false;
                        showOpenTime = true;
                    }
                }
            }
        }
        // UI work is posted because this method runs on the refresh thread. Only showString[0]
        // reaches the label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] showString = new String[4];
                for(int i=0;i<4;i++){
                    // When no event was chosen, the sentinel is restored and the error text is
                    // shown instead of a countdown.
                    if(showHour == ERR_TIME || (!showOpenTime && !showColseTime)){ //没有定时器或定时器设置错误
                        showHour = ERR_TIME;
                        showMin = ERR_TIME;
                        showString[i] = getString(R.string.err_time);
                    }else if(showColseTime){//显示关
                        // Minutes until the event. For example, now 23:00 with showHour 30 and
                        // showMin 0 gives 420, formatted as "07:00".
                        int delayTime = (showHour-curentHours)*60 + showMin-curentMin;
                        showString[i] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
                    }else{ //显示开
                        int delayTime = (showHour-curentHours)*60 + showMin-curentMin;
                        showString[i] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
                    }
                    // The event minute has arrived, so the screen is redrawn from the device state
                    // at the end of the loop.
                    if((curentHours*60+curentMin)==(showHour*60+ showMin)){
                        shouldRefreshState = true;
                    }
                }
                if(shouldRefreshState){
                    initView();
                }
                mDelayTime.setText(showString[0]);
            }
        });
    }

    /**
     * Can be called from the refresh thread, so the work is posted to the UI thread. The flag
     * drops repeat calls, which checkDelayTime can make every 3 seconds while a finished one-shot
     * task is still in the list.
     */
    private void commitTimerTaskChange(final ManageDevice mDevice, final ArrayList<BLSP1PeriodicTaskInfo> sp1PeriodicTaskList){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mTimerCommitting){
                    return;
                }
                mTimerCommitting = true;
                EditSp1TimerUnit editTimerUnit = new EditSp1TimerUnit(mContext);
                // Sends the new list for mContrDevice and shows a progress dialog while the edit
                // runs.
                editTimerUnit.editTimer(mContrDevice, sp1PeriodicTaskList, new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;
                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(mContext);
                        myProgressDialog.setMessage(R.string.settting);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        if(resultData != null && resultData.resultCode==0){ //修改 定时器表
                            // The device's task list is replaced only after the device accepts the
                            // change, and only then can another commit start.
                            mContrDevice.setSp1PeriodicTaskList(sp1PeriodicTaskList);
                            mTimerCommitting = false;
                        }else{
                            if (resultData != null) {
                                // A nonzero result code is shown as a parsed message, and a null
                                // result as a network error.
                                CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.resultCode));
                            } else {
                                CommonUnit.toastShow(mContext, R.string.err_network);
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Re-reads the device on every resume, so a device changed on another screen is picked up.
        mContrDevice = mApplication.mControlDevice;
        if(mContrDevice == null){
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        }else{
            initView();
            // The countdown label and its thread run only when the sp2ShowState setting is on;
            // otherwise the label is hidden and no thread starts.
            if(mSettingUnit.sp2ShowState()){
                mDelayTime.setVisibility(View.VISIBLE);
                if(mReflshTimeThread == null){
                    mRefreshThreadTag = true;
                    mReflshTimeThread = new RefreshTimerThread();
                    mReflshTimeThread.start();
                }
            }else{
                mDelayTime.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the flag and interrupting the thread wakes it from its sleep so it exits.
        // Nulling the field lets the next onResume start a fresh thread.
        if(mReflshTimeThread != null){
            mRefreshThreadTag = false;
            mReflshTimeThread.interrupt();
            mReflshTimeThread = null;
        }
    }

    /**
     *
     * @param delayTime
     * @return "**:**"
     */
    private String formatDelayTime(int delayTime){
        // Splits minutes into hours and minutes, each padded to two digits. 125 gives "02:05" and
        // 1500 gives "25:00", since hours are not capped.
        return String.format("%02d", delayTime/60)+":"+String.format("%02d", delayTime%60);
    }

    /**
     *
     * @param weeks
     * @return 是否单次执行
     */
    private boolean checkTimerNever(int[] weeks){
        // A task counts as one-shot when no weekday flag equals 1. An empty weeks array also
        // counts as one-shot.
        for (int i : weeks) {
            if(i == 1){
                return false;
            }
        }
        return true;
    }
    /**
     * 保存显示名称
     * @param value
     */
    public void savePerferenceValue(String value){
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // The key is the MAC turned into a string, matching the key used by getPerferenceName.
        // commit writes synchronously.
        editor.putString(""+mContrDevice.getDeviceMac(), value);
        editor.commit();
    }

    /**
     * 获得显示名称
     * @param deFaultvalue
     */
    public String getPerferenceName(String deFaultvalue){
        // Returns the given default when no label was saved for this MAC.
        return mMS4NameSharedPreferences.getString(""+mContrDevice.getDeviceMac(), deFaultvalue);
    }
    public int getDeviceStatus(ManageDevice mContrDevice){
        // The result is compared against 1 by initSwitchButton to choose between local and remote
        // text.
        return BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac());
    }

    /**
     * Loops while mRefreshThreadTag is set, recomputing the countdown and then sleeping 3 seconds.
     * An interrupt during the sleep ends the loop through the break.
     */
    class RefreshTimerThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mRefreshThreadTag) {
                checkDelayTime();
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
