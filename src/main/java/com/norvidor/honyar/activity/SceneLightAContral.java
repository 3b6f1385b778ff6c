/*
 * Activity screen that controls one smart light through scene presets. It combines seven built-in
 * presets with custom scenes loaded from a local database, shows them eight per page in a
 * ViewPager, and sends the tapped scene's colour temperature, brightness, scene code and on/off
 * flag to the light. While the screen is resumed, a 3-second timer asks the light for its timer
 * list and current state, works out the countdown to the next timer, and redraws the switch
 * button. The shared device object held in RmtApplaction.mControlDevice carries the light state
 * that the replies write and the views read. Users can also add scenes from a dialog, delete
 * scenes by long press, and open the timer and settings screens.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.LightSceneDataDao;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.fragment.SceenListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.SceneLightAddDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.data.NewLightA;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneLightAContral extends FragmentActivity {
    /* 场景按键 */
    private Button btnSwitchContral;
    /**
     * Opens the dialog for building and saving a new custom scene.
     */
    private ImageButton btnAdd;
    /* 页面数据 */
    private String[] sceneArray;
    private ViewPager sceenView;
    /**
     * One SceenListFragment per page; cleared and refilled on every initData call.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private SceneFragmentAdapter mAdapter;
    /**
     * Index into mLightSceneData of the last tapped scene, or -1 when nothing is selected. It is
     * static, so it outlives this activity instance; the back button, the back key and switching
     * off reset it.
     */
    private static int mPressedPosition = 0;
    /**
     * Pager page last selected by the user. Static, and used to put the pager back after initData
     * replaces the adapter.
     */
    private static int mCurrentPage = 0;
    /**
     * Page indicator dots; initData sets their count to pageNum.
     */
    private FlowIndicator flowPoint;
    /**
     * Holds the seven presets once getDefaultLightA has filled it.
     */
    private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();
    // 当前所有的场景
    private List<LightSceneData> mLightSceneData = new ArrayList<LightSceneData>();
    private TextView title;
    private TextView mTimeTextView, mPeriodTextView;

    /**
     * Builds the light's command payloads (turnOnOffLight, getNewLightA) and parses its state
     * reply.
     */
    private BLHonyarDataParse mBLHonyarDataParse;
    /**
     * Same object as RmtApplaction.mControlDevice, so state written here is what the poll reads
     * and overwrites.
     */
    private ManageDevice mControlDevice;
    private Gson mGson;
    private ImageButton backBtn;
    private ImageButton menuBtn;
    /**
     * Drop-down menu; dispatchTouchEvent hides it when the user touches outside it.
     */
    private LinearLayout menuView;
    private Button btnTime, btnSet;
    /**
     * Page count, the scene count divided by 8 and rounded up.
     */
    private int pageNum;

    // 数据库操作handler
    private DatabaseHelper mHelper;

    private ImageView mTimeImageView;

    /**
     * colorTemp and bright start from the device, follow the last tapped scene, and change with
     * the add dialog's seek bars. createLightScene saves whatever values they hold at that point.
     */
    private int colorTemp;      //色温
    private int bright;         //亮度
    private int switchCode;     //开关
    // 定时
    private ArrayList<PeriodInfo> mNewLightPreiodTask = new ArrayList<PeriodInfo>();
    /**
     * Singleton that builds the timer-list query and parses the reply into periods.
     */
    private ModuleTimerParse mModuleTimerParse;

    /**
     * DAO for the custom scenes kept in the local database.
     */
    private LightSceneDataDao dao;
    /**
     * Page number from the delete callback; pages are numbered from 1 there, so the pager index is
     * this minus one.
     */
    private int mCurrentPageIndex = 0;
    /**
     * Sender used for the on-demand timer query behind the progress dialog.
     */
    private DataSendUtils mDataSendUtils;
    private Context mContext = this;
    protected RmtApplaction mApplication;
    /**
     * Non-null only between onResume and onPause.
     */
    private Timer mCheckDelayTimer;

    /**
     * 返回数据库帮助类，首次调用将会创建一个新的数据库帮助类
     *
     * @return the helper
     */
    public DatabaseHelper getHelper() {
        // OpenHelperManager counts each getHelper call, so the helper is fetched once and balanced
        // by the single releaseHelper in onDestroy.
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenclight_a);
        // Must be loaded before getDefaultLightA runs below, because that method reads the preset
        // names from it.
        sceneArray = getResources().getStringArray(R.array.honyar_new_light_scene);
        // Fills sceneDbList and the dao before the scene list is assembled.
        getDataBase();
        // 获取上次的设备
        mControlDevice = RmtApplaction.mControlDevice;
        // The seed values for a new custom scene come from the light's last known state.
        colorTemp = mControlDevice.getHonyarNewLight_colorTemp();
        bright = mControlDevice.getHonyarNewLight_bright();
        switchCode = mControlDevice.getHonyarNewLight_switchCode();
        mControlDevice.getHonyarNewLight_sceenMode();
        // Shared singleton; every timer query and reply parse on this screen goes through it.
        mModuleTimerParse = ModuleTimerParse.getInstance();
        mContext = this;
        mGson = new Gson();
        mBLHonyarDataParse = new BLHonyarDataParse();
        mDataSendUtils = new DataSendUtils();
        // On a fresh instance this list is still empty, so the presets always come first at
        // indexes 0 to 6. Database scenes follow from index 7.
        if (mNewLightAList.size() == 0) {
            // 获取默认值
            mNewLightAList = getDefaultLightA();
            mLightSceneData.addAll(mNewLightAList);
        }
        // 追加数据库中保存的自定义场景
        mLightSceneData.addAll(sceneDbList);
        // Hands the combined list to the device object.
        mControlDevice.setNewLightAList(mLightSceneData);

        // Views must be bound first; initView, setListener and initData all read the fields that
        // findView sets.
        findView();
        initView();
        setListener();
        initData(mLightSceneData);

    }


    // 提前查出数据库中的场景
    private List<LightSceneData> sceneDbList = new ArrayList<LightSceneData>();

    public void getDataBase() {
        try {
            // If the query throws, the stack trace is printed and sceneDbList keeps its empty
            // initial value.
            dao = new LightSceneDataDao(getHelper());
            sceneDbList = dao.queryForAll();
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The null check keeps a repeated onResume from starting a second timer.
        if (mCheckDelayTimer == null) {
            mCheckDelayTimer = new Timer();
            // First run is immediate, then every 3000 ms. The work is posted to the UI thread
            // because initView touches views.
            mCheckDelayTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Both requests are asynchronous, so initView here shows the switch
                            // state from the previous poll's reply, not this one.
                            getTimeList();
                            toNewLightControl(RmtApplaction.mControlDevice);
                            initView();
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
        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
        // onResume builds a fresh one.
        if (mCheckDelayTimer != null) {
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // Balances the single getHelper acquisition.
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

    public void getTimeList() {

        // Asks the light for its whole timer list. The shared NetUnit is created here if no one
        // has created it yet.
        String sendData = BLNetworkParser.setTimeData(RmtApplaction.mControlDevice, mModuleTimerParse.queryAllTimerList());
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            private PeriodInfo spTimerInfo;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // A failed or non-zero reply is ignored, so the countdown text keeps its last
                // value until a later poll succeeds.
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);

                if (result != null && result.getCode() == 0) {
                    AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
                    if (allTimerListResult != null) {
                        // The contents are cleared and refilled in place, so the same list object
                        // goes to the device and to getLastPeriod.
                        mNewLightPreiodTask.clear();
                        mNewLightPreiodTask.addAll(allTimerListResult.getPeriodList());
                        mControlDevice.setNewLightPeriodTaskList(mNewLightPreiodTask);

                        getLastPeriod(mNewLightPreiodTask);
                    }
                }

            }
        });

    }

    /**
     * Hour and minute of the timer chosen as next. The hour can run above 23 when the timer fires
     * tomorrow.
     */
    private int showHour = -1;
    private int showMin = -1;
    private int ERR_TIME = -1;
    /**
     * True when the chosen timer's on/off value is even, which selects the closing text.
     */
    private boolean showPeriodStatus = false;
    /**
     * Whether any timer has been chosen during the current pass.
     */
    private boolean showOpenTime = false;

    /**
     * Scans the timers for the soonest enabled one that fires later today or tomorrow. Today's
     * candidates must not have passed yet; tomorrow's are kept only when their time of day is
     * before now. The result goes into the show fields, and a posted UI task turns it into the
     * countdown text.
     */
    public void getLastPeriod(final ArrayList<PeriodInfo> mPreiodTask) {
        int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();
        // For a null or empty list no UI task is posted, so the text view keeps what it last
        // showed.
        if (mPreiodTask == null || mPreiodTask.size() == 0) {
            showHour = ERR_TIME;
            showMin = ERR_TIME;
        } else {
            for (PeriodInfo mPeriodicInfo : mPreiodTask) {
                int[] weeks = mPeriodicInfo.getWeek();
                // A timer qualifies if it is enabled and is either one-shot (no weekday set) or
                // set for today or tomorrow.
                if (mPeriodicInfo.getEnable() == 1
                        && (checkTimerNever(weeks) || weeks[currentWeek] == 1
                        || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
                    // The timer's hour and minute are turned into milliseconds, shifted by
                    // RmtApplaction.mTimeDiff, and split back into an hour and minute.
                    long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
                            - RmtApplaction.mTimeDiff;
                    int onHour = CommonUnit.getHourByMill(time_on);
                    int onMin = CommonUnit.getMinByMill(time_on);
                    // Minutes since midnight; 07:15 gives 435.
                    int onTime = onHour * 60 + onMin;
                    // The range check uses the raw hour and minute. An out-of-range timer is never
                    // a today candidate, but the tomorrow check further down still runs for it.
                    if (mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0 && mPeriodicInfo.getMinute() < 60) {
                        if (checkTimerNever(weeks) || weeks[currentWeek] == 1) {

                            // An equal minute counts as upcoming, so a timer at exactly 09:10 when
                            // it is 09:10 is chosen with a zero delay.
                            if (onTime >= curentHours * 60 + curentMin) {
                                if (showHour == ERR_TIME) {
                                    showHour = onHour;
                                    showMin = onMin;
                                    showOpenTime = true;
                                    showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                                } else {
                                    // With >=, a later timer in the list at the same time replaces
                                    // the earlier one, so its on/off value decides the text.
                                    if ((showHour * 60 + showMin) >= (onHour * 60 + onMin)) {
                                        showHour = onHour;
                                        showMin = onMin;
                                        showOpenTime = true;
                                        showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                                    }
                                }
                            } else {
                                // A timer already passed today changes nothing, apart from keeping
                                // showOpenTime true if something was chosen before.
                                showOpenTime = showHour != ERR_TIME;
                            }
                        } else {
                            showOpenTime = showHour != ERR_TIME;
                        }
                    } else {
                        showOpenTime = showHour != ERR_TIME;
                    }

                    // A tomorrow timer whose time of day is earlier than now gets 24 added to its
                    // hour, so the countdown runs past midnight. With the time now 22:30 and a
                    // timer at 07:15, showHour becomes 31 and the delay is (31-22)*60+15-30 = 525
                    // minutes, shown as "08:45". It replaces an earlier choice from the loop
                    // only when it is not later than that choice.
                    if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1) {
                        if (onTime < curentHours * 60 + curentMin && (showHour == ERR_TIME
                                || (showHour * 60 + showMin) >= (onHour + 24) * 60 + onMin)) {
                            showHour = onHour + 24;
                            showMin = onMin;
                            showOpenTime = true;
                            showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());
                        }
                    }

                }
            }
            // 刷新定时显示
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (showHour != ERR_TIME && showOpenTime) {
                        // With the time now 09:10 and a timer chosen for 09:40, the delay is
                        // (9-9)*60+40-10 = 30 minutes, shown as "00:30".
                        int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                        String showString;
                        // An even on/off value gives the closing text; an odd one gives the
                        // opening text.
                        if (showPeriodStatus) {
                            showString = getString(R.string.format_close_ms3,
                                    formatDelayTime(delayTime));

                        } else {
                            showString = getString(R.string.format_open_ms3,
                                    formatDelayTime(delayTime));

                        }
                        mTimeTextView.setVisibility(View.VISIBLE);
                        mTimeTextView.setText(showString);
                    } else {
                        // Visibility is left as it is; only the text changes to the no-timer
                        // message.
                        mTimeTextView.setText(R.string.err_time);
                    }
                    // ERR_TIME (-1) means no timer has been chosen yet. Both fields are reset after
                    // each display, so the next 3-second poll starts its search from scratch.
                    showHour = ERR_TIME;
                    showMin = ERR_TIME;
                }
            });
        }

    }

    /**
     * 状态值为偶数时返回true
     */
    public boolean getPeriodStatus(int status) {
        // Any value with no remainder counts as even, negative ones included: -4 gives true and -3
        // gives false.
        if (status % 2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * 格式化延时时间
     */
    private String formatDelayTime(int delayTime) {
        // Splits the minutes into hours and minutes, each padded to two digits: 90 gives "01:30".
        // Hours are not capped, so more than 24 hours prints past "24".
        String timerString = String.format("%02d", delayTime / 60) + ":"
                + String.format("%02d", delayTime % 60);

        return timerString;
    }

    /**
     * 定时文件是否为只执行一次
     */
    private boolean checkTimerNever(int[] weeks) {
        // Returns true when no day is set, including for an empty array; the timer is then treated
        // as one-shot.
        for (int date : weeks) {
            if (date == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取选中的星期
     */
    private String getweeks(int[] weeks) {
        // Each set day adds two spaces and the name at the same index in week_array, so that array
        // must be at least as long as weeks.
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(
                R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek = selectWeek + "  " + weeksStrings[i];
            }
        }

        // With no day set, the run-once text is used instead.
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }

    private String formatDelayTime(int hour, int min) {
        String formatDelayTime = "";
        // Each part is padded to two digits: 7 and 5 give "07:05".
        formatDelayTime = String.format("%02d", hour) + ":"
                + String.format("%02d", min);
        return formatDelayTime;
    }

    public void initData(final List<LightSceneData> list) {

        // Ceiling division: 7 scenes give 1 page, 8 give 1, 9 give 2, and an empty list gives 0
        // pages.
        if (list.size() % 8 == 0) {
            pageNum = list.size() / 8;
        } else {
            pageNum = list.size() / 8 + 1;
        }

        fragmentList.clear();
        for (int i = 1; i <= pageNum; i++) {
            // Each fragment gets its page number (from 1), the whole list and the page count.
            SceenListFragment sceneFragment = new SceenListFragment(mControlDevice, i, list, pageNum);
            sceneFragment.setOnViewClickListener(new SceenListFragment.MyOnItemLongClick() {

                @Override
                public void doOnItemLongClick(int position, int pageIndex) {
                    // Only positions above 6 lead to the delete prompt, so the seven preset
                    // positions cannot be deleted this way.
                    if (position > 6) {
                        checkDelete(position, pageIndex);
                    }
                }
            });
            sceneFragment.setonMyItemCliclListener(new SceenListFragment.MyOnItemclick() {

                @Override
                public void doInItemClick(int position, int pageIndex) {

                    // The position is used as an index straight into mLightSceneData.
                    mPressedPosition = position;
                    for (int m = 0; m < list.size(); m++) {
                        mLightSceneData.get(m).setSceneStatus(0);
                    }
                    // The scene is sent with the switch on. The device's switch code is set to 1
                    // before any reply, so initView draws the button as on straight away.
                    setNewLight(mLightSceneData.get(position), 1);
                    mControlDevice.setHonyarNewLight_switchCode(1);
                    initView();
                    // Only the tapped scene is left marked selected, because every status was
                    // cleared just above.
                    mLightSceneData.get(position).setSceneStatus(1);// 选中的位为1
                    // Adopting the scene's values makes the add dialog open with them.
                    colorTemp = mLightSceneData.get(position).getColorTemp();
                    bright = mLightSceneData.get(position).getBright();
                }
            });
            fragmentList.add(sceneFragment);
        }
        // A new adapter puts the pager back on its first page, which is why callers set the
        // current item afterwards.
        mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(),
                fragmentList);
        sceenView.setAdapter(mAdapter);
        flowPoint.setCount(pageNum);
    }

    private void initView() {
        // 判断开关
        if (null != mControlDevice) {
            title.setText(mControlDevice.getDeviceName());
        }

        // The switch state is read from the device, which the poll and setNewLight keep up to
        // date.
        switchCode = mControlDevice.getHonyarNewLight_switchCode();

        if (switchCode == 1) {
            btnSwitchContral.setBackgroundResource(R.drawable.new_switch_on);
        } else {
            btnSwitchContral.setBackgroundResource(R.drawable.new_switch_off);
        }
    }

    private void findView() {
        // All lookups assume the activity_scenclight_a layout; a missing id leaves its field null.
        btnSwitchContral = (Button) findViewById(R.id.btn_scenelight_contral);
        btnAdd = (ImageButton) findViewById(R.id.btn_arrow_up);
        sceenView = (ViewPager) findViewById(R.id.as_viewpager);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        menuBtn = (ImageButton) findViewById(R.id.btn_more);
        menuView = (LinearLayout) findViewById(R.id.menu_more);
        btnTime = (Button) findViewById(R.id.scene_light_timing);
        btnSet = (Button) findViewById(R.id.scene_light_set);
        flowPoint = (FlowIndicator) findViewById(R.id.icon_point_view);
        title = (TextView) findViewById(R.id.text_title);
        mTimeTextView = (TextView) findViewById(R.id.new_sl_timer);
        mPeriodTextView = (TextView) findViewById(R.id.new_sl_time_week);
        mTimeImageView = (ImageView) findViewById(R.id.time_list_activity);

    }

    private void setListener() {
        sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int arg0) {
                // 设置小圆点改变的监听

                flowPoint.setSeletion(arg0);
                // Remembered so that the rebuilds after a swipe or a switch-off can return to this
                // page.
                mCurrentPage = arg0;

            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1,
                                       final int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
                // Once a swipe settles, all highlights are cleared and the pages are rebuilt. The
                // pressed scene is re-marked and the pager is put back on mCurrentPage, because
                // initData resets the adapter. When mPressedPosition is -1, nothing is rebuilt and
                // every scene stays unmarked.
                if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
                    for (int i = 0; i < mLightSceneData.size(); i++) {
                        mLightSceneData.get(i).setSceneStatus(0);
                    }
                    // 防止没有该页面而导致的越界
                    if (mPressedPosition >= 0
                            && mPressedPosition < mLightSceneData.size()) {
                        initData(mLightSceneData);
                        // 设置选中的位置
                        mLightSceneData.get(mPressedPosition).setSceneStatus(1);
                        flowPoint.setSeletion(mCurrentPage);
                        sceenView.setCurrentItem(mCurrentPage);
                    }

                }

            }

        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before finishing because the static field would otherwise carry the
                // selection into the next visit.
                mPressedPosition = -1;
                SceneLightAContral.this.finish();
            }
        });
        mTimeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer query runs only when a network is available; otherwise a toast is
                // shown.
                if (CommonUnit.checkNetwork(mContext)) {
                    queryNewLightPeriodTask();
                } else {
                    Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // OnSingleClickListener is used so that quick repeated taps don't open the settings screen
        // twice.
        menuBtn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SlSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        btnTime.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Hides the menu before querying, since the query opens the timer list screen on
                // success.
                menuView.setVisibility(View.GONE);
                queryNewLightPeriodTask();
            }
        });
        btnSet.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                menuView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(mContext, SlSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);

            }
        });
        btnSwitchContral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initSwitchBtn();

            }

            private void initSwitchBtn() {
                // Reads the switch state from the device rather than the field, so a value updated
                // by the poll is respected.
                switchCode = mControlDevice.getHonyarNewLight_switchCode();
                if (switchCode == 1) {
                    btnSwitchContral
                            .setBackgroundResource(R.drawable.new_switch_off);
                    mControlDevice.setHonyarNewLight_switchCode(0);
                    // Switching off clears every highlight and the stored selection, rebuilds the
                    // pages, and returns to the current page.
                    for (int m = 0; m < mLightSceneData.size(); m++) {
                        mLightSceneData.get(m).setSceneStatus(0);
                    }
                    initData(mLightSceneData);
                    flowPoint.setSeletion(mCurrentPage);
                    sceenView.setCurrentItem(mCurrentPage);

                    mPressedPosition = -1;
                } else {
                    btnSwitchContral
                            .setBackgroundResource(R.drawable.new_switch_on);
                    mControlDevice.setHonyarNewLight_switchCode(1);
                }
                // The command reuses the light's last known colour temperature, brightness and
                // scene code, with only the switch code changed.
                LightSceneData mNewLightA = new LightSceneData();
                mNewLightA.setColorTemp(mControlDevice.getHonyarNewLight_colorTemp());
                mNewLightA.setBright(mControlDevice.getHonyarNewLight_bright());
                mNewLightA.setSwitchCode(mControlDevice.getHonyarNewLight_switchCode());
                mNewLightA.setSceneCode(mControlDevice.getHonyarNewLight_sceenMode());
                // If the send fails, a toast is shown and the device keeps the toggled code until
                // the next poll reply overwrites it.
                setNewLight(mNewLightA, mControlDevice.getHonyarNewLight_switchCode());
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens with the current colorTemp and bright values.
                SceneLightAddDialog.showAlert(mContext,
                        new SceneLightAddDialog.MyBtnOnClick() {

                            @Override
                            public void onClick(int btnId) {
                                switch (btnId) {
                                    // Only the save button does anything; other button ids are
                                    // ignored.
                                    case R.id.btn_save_scene:
                                        createLightScene();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new SceneLightAddDialog.MySeekBarSelect() {

                            @Override
                            public void moveControlSeekBar(int seekBarId,
                                                           SeekBar seekBar, int progress, boolean fromUser) {
                                switch (seekBarId) {
                                    case 0:
                                        // Scales a 0-100 progress to the light's range: 100 gives
                                        // 999, and 50 gives 499 once the cast drops the fraction.
                                        // The fields change while the bar moves, before any save.
                                        bright = (int) (progress * 9.99);
                                        break;
                                    case 1:
                                        colorTemp = (int) (progress * 9.99);
                                        break;
                                    default:
                                        break;

                                }

                            }

                        }, colorTemp, bright).show();
            }
        });

    }


    /**
     * Asks for a name, then saves a scene built from the current bright and colorTemp and shows
     * the last page, where the new scene sits.
     */
    private void createLightScene() {
        BLAlert.showEditAlert(mContext, "自定义", new BLAlert.OnAlertClick() {

            @Override
            public void onClick(String value) {
                try {
                    LightSceneData data = new LightSceneData();
                    data.setBright(bright);
                    data.setColorTemp(colorTemp);
                    data.setName(value);
                    // Custom scenes use code 8, one above the presets' codes 1 to 7.
                    data.setSceneCode(8);
                    // If the save throws, the following lines are skipped and the scene is not
                    // added to the list.
                    dao.createOrUpdate(data);
                    mLightSceneData.add(data);
                    initData(mLightSceneData);
                    // The new scene sits at the end of the list: with 7 presets plus 1 custom, a
                    // new save makes 9 scenes, so pageNum is 2 and page index 1 is shown.
                    flowPoint.setSeletion(pageNum - 1);
                    sceenView.setCurrentItem(pageNum - 1);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void toActivity(Class T) {
        // Starts the given activity with no extras.
        Intent intent = new Intent();
        intent.setClass(mContext, T);
        startActivity(intent);
    }

    public void checkDelete(final int position, final int pageIndex) {
        BLListAlert.showAlert(
                mContext,
                getResources().getString(R.string.delete_confirm),
                getResources().getStringArray(R.array.delete_selector),
                null,
                new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Option 0 confirms. The database row is removed by its id first;
                                // the list entry is removed even if that throws.
                                try {
                                    // 先从数据库删除
                                    dao.deleteLightScene(mLightSceneData.get(position).getId());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                mLightSceneData.remove(position);
                                // The device gets the shortened list so that it matches what is
                                // shown.
                                mControlDevice.setNewLightAList(mLightSceneData);
                                mCurrentPageIndex = pageIndex;
                                initData(mLightSceneData);

                                // The pager returns to the page the long press came from;
                                // pageIndex counts from 1, so one is subtracted.
                                flowPoint.setSeletion(mCurrentPageIndex - 1);
                                sceenView.setCurrentItem(mCurrentPageIndex - 1);
                                break;
                            default:
                                break;
                        }
                    }
                }, null).show();

    }

    private void queryNewLightPeriodTask() {
        // 查询定时器队列
        String sendData = BLNetworkParser.setTimeData(mControlDevice,
                mModuleTimerParse.queryAllTimerList());
        // The dialog is shown in onPreExecute and dismissed after any reply, success or not.
        final MyProgressDialog myProgressDialog = MyProgressDialog.createDialog(mContext);
        mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {

            @Override
            public void onPreExecute() {
                initProgress(myProgressDialog, getResources().getString(R.string.logining));
            }

            @Override
            public void onPostExecute(String resultData) {
                // On success the period list is stored on the device and in
                // RmtApplaction.newLightTask, where the timer list screen can read it, and then
                // that screen opens. A null reply only closes the dialog.
                if (null != resultData) {
                    ByteResult result = BLNetworkParser.getByteResult(
                            mControlDevice, resultData);
                    if (result != null && result.getCode() == 0) {
                        // 成功返回

                        AllTimerListResult allTimerListResult = mModuleTimerParse
                                .parseAllTimerList(result.getData(), 10);
                        if (allTimerListResult != null) {
                            mControlDevice.setNewLightPeriodTaskList(allTimerListResult.getPeriodList());
                            RmtApplaction.newLightTask = allTimerListResult.getPeriodList();
                            toActivity(HonyarNewLightATimerList.class);
                        }
                    }

                }
                myProgressDialog.dismiss();
            }
        });
    }

    /**
     * 手动控制灯
     */
    private void setNewLight(final LightSceneData mNewLightA, final int switchCode) {
        // One command carries all four values: colour temperature, brightness, scene code and
        // switch code.
        String sendData = BLNetworkParser.setData(mControlDevice, mBLHonyarDataParse.turnOnOffLight(
                mNewLightA.getColorTemp(), mNewLightA.getBright(),
                mNewLightA.getSceneCode(), switchCode));
        // Uses the shared RmtApplaction.mNetUnit, which getTimeList creates on the first poll if
        // it is still null.
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(mContext);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The dialog is dismissed before the reply is looked at, so it closes on every
                // outcome.
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                // Only a zero code stores the sent values on the device. A non-zero code shows its
                // parsed error, and an unparsable reply shows a network error.
                if (result != null && result.getCode() == 0) {
                    mControlDevice.setHonyarNewLight_bright(mNewLightA.getBright());
                    mControlDevice.setHonyarNewLight_colorTemp(mNewLightA.getColorTemp());
                    mControlDevice.setHonyarNewLight_sceenMode(mNewLightA.getSceneCode());

                    // 1开0关
                    mControlDevice.setHonyarNewLight_switchCode(switchCode);

                } else if (result != null) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
                            mContext, result.getCode()));
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }

            }
        });
    }

    private void initProgress(MyProgressDialog myProgressDialog, String message) {
        // Message first, then show, so the dialog never appears with a blank message.
        myProgressDialog.setMessage(message);
        myProgressDialog.show();
    }

    public List<LightSceneData> getDefaultLightA() {
        // Builds the seven presets with scene codes 1 to 7 and names from sceneArray. Brightness
        // and colour temperature stay within 100 to 999, the same scale as the add dialog's bars.
        for (int i = 0; i < 7; i++) {
            LightSceneData mNewLightA = new LightSceneData();
            if (i == 0) {
                mNewLightA.setBright(500);
                mNewLightA.setColorTemp(500);
            } else if (i == 1) {
                mNewLightA.setBright(900);
                mNewLightA.setColorTemp(400);
            } else if (i == 2) {
                mNewLightA.setBright(999);
                mNewLightA.setColorTemp(999);
            } else if (i == 3) {
                mNewLightA.setBright(300);
                mNewLightA.setColorTemp(150);
            } else if (i == 4) {
                mNewLightA.setBright(500);
                mNewLightA.setColorTemp(400);
            } else if (i == 5) {
                mNewLightA.setBright(950);
                mNewLightA.setColorTemp(550);
            } else if (i == 6) {
                mNewLightA.setBright(999);
                mNewLightA.setColorTemp(100);
            }
            mNewLightA.setSceneCode(i + 1);
            mNewLightA.setName(sceneArray[i]);
            // Appends to the field and returns that same list, so each call adds seven more
            // entries.
            mNewLightAList.add(mNewLightA);
        }
        return mNewLightAList;

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While the menu is open, a touch outside it only closes the menu; returning true keeps
        // that touch from reaching the views underneath.
        if (menuView.getVisibility() == View.VISIBLE) {
            if (!inRangeOfView(menuView, ev)) {
                menuView.setVisibility(View.GONE);
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断手指是否在view范围内
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // The edges count as inside. A view at (100, 200) that is 300 by 150 accepts x from 100 to
        // 400 and y from 200 to 350.
        return !((ev.getX() < x) || (ev.getX() > (x + view.getWidth()))
                || (ev.getY() < y) || (ev.getY() > (y + view.getHeight())));
    }

    // 查询灯的当前状态
    private void toNewLightControl(final ManageDevice manageDevice) {
        // A new sender is made on every poll, separate from the field mDataSendUtils.
        DataSendUtils mDataSendUtils = new DataSendUtils();
        String sendData = BLNetworkParser.setData(manageDevice, mBLHonyarDataParse.getNewLightA());
        mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String resultData) {
                if (null != resultData) {
                    ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, resultData);
                    // On a zero code the light's reported state is written to the device passed
                    // in. The poll passes RmtApplaction.mControlDevice, which initView reads on
                    // the next run.
                    if (result != null && result.getCode() == 0) {
                        NewLightA newLightStatue = mBLHonyarDataParse.paraseNewLightA(CommonUnit.packageV2Data(result.getData()));
                        manageDevice.setHonyarNewLight_colorTemp(newLightStatue.tempColor);
                        manageDevice.setHonyarNewLight_bright(newLightStatue.bright);
                        manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
                        manageDevice.setHonyarNewLight_sceenMode(newLightStatue.sceenMode);
                    }

                }

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key clears the static selection just as the back button does, then falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPressedPosition = -1;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void checkFirewareVersion() {

        // The firmware check runs on a worker thread, and the alert is shown from the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                final boolean mVersion = CommonUnit.haveNewFireware(SceneLightAContral.this, mControlDevice);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The prompt appears only when newer firmware is reported and the device's
                        // network state is 1. Option 0 opens the firmware update screen.
                        if (mVersion && BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) == 1) {
                            BLAlert.showAlert(mContext, R.string.firmware_new,
                                    new BLAlert.OnAlertSelectId() {

                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case 0:
                                                    CommonUnit
                                                            .toActivity(
                                                                    mContext,
                                                                    NewDeviceFirmwareUpdateActivity.class);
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
