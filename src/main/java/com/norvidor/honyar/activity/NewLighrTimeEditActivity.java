/*
 * Edits or creates a scheduled on/off task for one sub-device of the controlled light and saves it
 * as a weekly or one-time period task. onCreate reads intent extras, then calls findView,
 * setListener, initWeelView, initView and initData in that order. initWeelView sets mCurrentYear
 * and the wheel ranges that initView relies on, and initData creates the timer parser used on
 * save. Wheels write into text views, and those texts, mWeeks and the enable flags are what saving
 * parses back. Saving chains replies: an optional delete, a timer list query with a limit check, a
 * light settings query, then addPeriodTask in setPeriodTimeTask.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.datapassthroughtimerparse.TimerInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.Sp2TimerDialog;
import com.norvidor.honyar.view.WheelView;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.norvidor.ms3jni.data.NewLightA;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Activity shown for the device in RmtApplaction.mControlDevice. mApplication, used for the
 * network unit and the phone-to-device time offset, is inherited rather than declared here. The
 * Complete button always ends in setPeriodTimeTask, so it saves a period task even when the timer
 * tab is active.
 */
public class NewLighrTimeEditActivity extends TitleActivity {

    /**
     * Complete saves through the network chain built in setListener, and more-setting opens
     * Sp2TimerDialog to pick the on/off state. mTimerButton and mPeriodButton are the two tabs,
     * numbered 2 and 1 in mEditTaskType and moveArrowUpAnmin.
     */
    private ImageButton mComplete;
    private ImageButton mMoreSetting;
    private Button mSaveButton;
    private Button mTimerButton;
    private ImageView mPeriodButton;

    /**
     * mMoveArrow is visible only while the tab switch animation runs. mPeriodArrow and mTimerArrow
     * are the fixed markers under the selected tab, and they are swapped at the start and end of
     * the animation.
     */
    private View mMoveArrow;
    private View mPeriodArrow;
    private View mTimerArrow;
    private LinearLayout mWeeksLayout;

    /**
     * Panels for the two task types; initView and the tab handlers show one of them and hide the
     * other.
     */
    private LinearLayout mPeriodTaskLayout;
    private LinearLayout mPeriodOnTimeLayout;
    private LinearLayout mPeriodOffTimeLayout;
    private LinearLayout mTimerTaskLayout;
    private LinearLayout mTimerOnTimeLayout;
    private LinearLayout mTimerOffTimeLayout;
    /**
     * Picker panels. Each tap on a time, date or week field shows the matching panel and hides
     * some of the others.
     */
    private LinearLayout mSelectWeekLayout;
    private LinearLayout mSelectPeriodTimeLayout;
    private LinearLayout mSelectTimerTimeLayout;
    private LinearLayout mSelectTimerYearLayout;

    /**
     * Tab containers. In edit mode initView hides the tab of the other task type, so only the
     * edited type can be reached.
     */
    private LinearLayout mButtonPeriodLayout;
    private LinearLayout mButtonTimeLayout;

    /**
     * Display texts that also serve as stored values. Times are kept as "HH:mm" and dates as
     * "yyyy-MM-dd". splitHour parses times back when a picker opens and when saving, and splitYear
     * parses dates back when the date picker opens.
     */
    private TextView mTimerOnTimeYearView;
    private TextView mTimerOffTimeYearView;
    private TextView mTimerOnTimeView;
    private TextView mTimerOffTimeView;
    private TextView mPeriodWeeksText;
    private TextView mPeriodStatusText;
    private TextView mPeriodOnTimeView;
    private TextView mPeriodOffTimeView;

    /**
     * Hour wheels run 0–23 and minute wheels 0–59, so an item index equals the value it shows. The
     * timer pair serves both timer times and the period pair both period times;
     * mInSelectTimerOnTime and mInSelectPeriodOnTime decide which text each pair updates.
     */
    private WheelView mPeriodHourView;
    private WheelView mPeriodMinView;
    private WheelView mTimerHoursView;
    private WheelView mTimerMinsView;

    /**
     * Day toggles that map to indexes 0 to 6 of mWeeks. getweeks pairs index i of mWeeks with
     * entry i of the week_array resource.
     */
    private ImageView mSunButton;
    private ImageView mMonButton;
    private ImageView mTueButton;
    private ImageView mWedButton;
    private ImageView mThuButton;
    private ImageView mFriButton;
    private ImageView mSatButton;

    private TextView mSunText;
    private TextView mMonText;
    private TextView mTueText;
    private TextView mWedText;
    private TextView mThuText;
    private TextView mFriText;
    private TextView mSatText;
    /**
     * Enable toggles. Each image mirrors one of the four boolean enable fields below and is
     * changed together with it.
     */
    private ImageView mPeriodOnTimeEnableView;
    private ImageView mPeriodOffTimeEnableView;
    private ImageView mTimeOnTimeEnableView;
    private ImageView mTimeOffTimeEnableView;

    /**
     * Date wheels for timer tasks. The year wheel has two items, mCurrentYear and the next year,
     * so its item index is an offset from mCurrentYear. Month and day indexes are the shown value
     * minus 1.
     */
    private WheelView mTimerMonthView;
    private WheelView mTimerYearView;
    private WheelView mTimerDayView;
    /**
     * One-based month numbers that have 31 days; monthsLittle lists those with 30. February is in
     * neither list, so every lookup for it falls through to the leap-year check.
     */
    private String[] monthsBig = { 
            "1", "3", "5", "7", "8", "10", "12"
    };
    private String[] monthsLittle = { 
            "4", "6", "9", "11"
    };
    /**
     * Lookups use String.valueOf of the month number. For example, month 9 becomes "9", is found
     * in mMonthLittleList, and gives 30 days.
     */
    private final List<String> mMonthBigList = Arrays.asList(monthsBig);
    private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);
    /**
     * Set from the phone clock in initWeelView and zero until then, so initAddView and the date
     * listeners depend on initWeelView having run first.
     */
    private int mCurrentYear;

    /**
     * True when the screen creates a task. Only then can the tabs switch task type, and only when
     * it is false does Complete first delete the task at mEditPostion.
     */
    private boolean mAddNewTask;
    // 1 = period task, 2 = timer task
    private int mEditTaskType;
    /**
     * Position of the edited task. It is used with getNewLightA for period tasks and with
     * getSp2TimerTaskInfoList for timer tasks.
     */
    private int mEditPostion;
    /**
     * mPeriodOnTimeEnable decides what is saved: it sets switchState and the on/off state written
     * into both the period entry and the light command. Within this class, the other three flags
     * only drive their toggle images and row backgrounds.
     */
    private boolean mPeriodOnTimeEnable = true;
    private boolean mPeriodOffTimeEnable = true;
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = true;
    /**
     * Targets for the shared wheels: true routes wheel changes to the on-time (or on-date) text,
     * false to the off one. mInSelectOnTimeYear starts false, so date wheel changes made before
     * any date label tap go to the off-date label.
     */
    private boolean mInSelectTimerOnTime;
    private boolean mInSelectPeriodOnTime;
    private boolean mInSelectOnTimeYear;

    /**
     * Copied from RmtApplaction.mControlDevice in onCreate, while the network calls pass
     * mApplication.mControlDevice directly.
     */
    private ManageDevice mControldDevice;
    private BLHonyarDataParse mBlHonyarDataParse;
    /**
     * Created fresh in initData. Of these, mPeriodOnInfo is the one that setPeriodTimeTask fills
     * and sends.
     */
    private TimerInfo mTimerOnInfo;
    private TimerInfo mTimerOffInfo;
    private PeriodInfo mPeriodOnInfo;
    private PeriodInfo mPeriodOffInfo;
    private ModuleTimerParse mModuleTimerParse;
    /**
     * Phone date and time captured in initData. When editing, the hour and minute are replaced by
     * intent extras.
     */
    private int mMinTime;
    private int mHourTime;
    private int mDay;
    private int mMonth;
    private int mYear;
    /**
     * Read from the isweeksperiod extra. When false, initView clears the loaded days and Complete
     * deletes the old task with type 0 instead of 2.
     */
    private boolean isweeksPeriod = true;
    /**
     * Seven day flags, 1 for selected and 0 for not, in week button order. When a period task is
     * loaded, this field is replaced by the array returned from periodicTask.getWeek(), so later
     * toggles write into that array. All zeros means a one-time task.
     */
    private int[] mWeeks = new int[7];
    /**
     * Holds the sub-device number after onCreate and the sub-device number plus one after
     * Complete. setPeriodTimeTask receives it and passes it to honyarMs4SwitchControlState.
     */
    private static int index;

    /**
     * Set by initData. When the edittask extra is true, initData also reads the mode, humidity,
     * wind and period extras into the fields below.
     */
    private boolean isEditTask = false;
    private int modeValue;
    private int humidityValue;
    private int windValue;
    private boolean isPeriod = false;
    /**
     * Rebuilds the active timer time text from the current items of both wheels rather than from
     * newValue, so turning either wheel yields a full "HH:mm". For example, hour item 7 and minute
     * item 5 give "07:05".
     */
    OnWheelChangedListener mTimerTaskTimeViewListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mInSelectTimerOnTime) {
                mTimerOnTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(),
                        mTimerMinsView.getCurrentItem()));
            } else {
                mTimerOffTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(),
                        mTimerMinsView.getCurrentItem()));
            }
        }
    };
    /**
     * Same as the timer listener, but for the period wheels and mInSelectPeriodOnTime. onCreate
     * sets that flag to true, so the on-time text is the first target.
     */
    OnWheelChangedListener mPeriodTimerTimeViewListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mInSelectPeriodOnTime) {
                mPeriodOnTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(),
                        mPeriodMinView.getCurrentItem()));
            } else {
                mPeriodOffTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(),
                        mPeriodMinView.getCurrentItem()));
            }
        }
    };

    /**
     * Static on/off state for the save. Each Complete tap sets it to 1 or 0 from
     * mPeriodOnTimeEnable, and it is read only when the light settings reply arrives.
     */
    private static int switchState;

    /**
     * Order matters here. findView must come before anything that touches views. initWeelView must
     * come before initView because it sets mCurrentYear and the adapters whose items initView
     * selects. initData runs last and creates the parsers the save path uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_timer_edit_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setTitle(R.string.edit_period_task);

        // If RmtApplaction.mControlDevice is null, the getSubDevice call below throws, so a device
        // must be set before this screen starts.
        mControldDevice = RmtApplaction.mControlDevice;
        mInSelectPeriodOnTime = true;
        // initData later assigns a new BLHonyarDataParse to this field, replacing this one.
        mBlHonyarDataParse = new BLHonyarDataParse();
        index = mControldDevice.getSubDevice();

        // Defaults when extras are missing: type 1, add mode, position 0 and isweeksPeriod true.
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        isweeksPeriod = getIntent().getBooleanExtra("isweeksperiod", true);
        findView();
        setListener();
        initWeelView();
        initView();
        initData();
    }

    /**
     * Binds every view field from light_timer_edit_layout. An id that is not in the layout leaves
     * its field null, which fails when the field is first used.
     */
    private void findView() {
        mTimerButton = (Button) findViewById(R.id.btn_timer);
        mPeriodButton = (ImageView) findViewById(R.id.btn_period);
        mSaveButton = (Button) findViewById(R.id.btn_save);

        mTimerYearView = (WheelView) findViewById(R.id.wheel_timer_year);
        mTimerMonthView = (WheelView) findViewById(R.id.wheel_timer_month);
        mTimerDayView = (WheelView) findViewById(R.id.wheel_timer_day);
        mTimerHoursView = (WheelView) findViewById(R.id.wheel_timer_hour);
        mTimerMinsView = (WheelView) findViewById(R.id.wheel_timer_min);
        mPeriodHourView = (WheelView) findViewById(R.id.wheel_period_hour);
        mPeriodMinView = (WheelView) findViewById(R.id.wheel_period_min);

        mSunText = (TextView) findViewById(R.id.week_sun);
        mMonText = (TextView) findViewById(R.id.week_mon);
        mTueText = (TextView) findViewById(R.id.week_tue);
        mWedText = (TextView) findViewById(R.id.week_wed);
        mThuText = (TextView) findViewById(R.id.week_thu);
        mFriText = (TextView) findViewById(R.id.week_fri);
        mSatText = (TextView) findViewById(R.id.week_sat);
        mPeriodStatusText = (TextView) findViewById(R.id.period_on_time_status_text);

        mMoveArrow = findViewById(R.id.move_arrow_up);
        mPeriodArrow = findViewById(R.id.period_arrow);
        mTimerArrow = findViewById(R.id.timer_arrow);
        mWeeksLayout = (LinearLayout) findViewById(R.id.week_layout);
        mPeriodTaskLayout = (LinearLayout) findViewById(R.id.period_task_layout);
        mPeriodOnTimeLayout = (LinearLayout) findViewById(R.id.period_on_time_layout);
        mPeriodOffTimeLayout = (LinearLayout) findViewById(R.id.period_off_time_layout);
        mTimerTaskLayout = (LinearLayout) findViewById(R.id.timer_task_layout);
        mTimerOnTimeLayout = (LinearLayout) findViewById(R.id.timer_on_time_layout);
        mTimerOffTimeLayout = (LinearLayout) findViewById(R.id.timer_off_time_layout);

        mSelectWeekLayout = (LinearLayout) findViewById(R.id.select_week_layout);
        mSelectPeriodTimeLayout = (LinearLayout) findViewById(R.id.select_period_layout);
        mSelectTimerTimeLayout = (LinearLayout) findViewById(R.id.select_timer_hour_layout);
        mSelectTimerYearLayout = (LinearLayout) findViewById(R.id.select_timer_layout);

        mButtonPeriodLayout = (LinearLayout) findViewById(R.id.btn_period_layout);
        mButtonTimeLayout = (LinearLayout) findViewById(R.id.btn_timer_layout);
        mTimerOnTimeYearView = (TextView) findViewById(R.id.timer_on_time_year);
        mTimerOffTimeYearView = (TextView) findViewById(R.id.timer_off_time_year);
        mTimerOnTimeView = (TextView) findViewById(R.id.timer_on_time_text);
        mTimerOffTimeView = (TextView) findViewById(R.id.timer_off_time_text);

        mPeriodWeeksText = (TextView) findViewById(R.id.period_weeks);
        mPeriodOnTimeView = (TextView) findViewById(R.id.period_on_time_text);
        mPeriodOffTimeView = (TextView) findViewById(R.id.period_off_time_text);

        mTimeOnTimeEnableView = (ImageView) findViewById(R.id.timer_on_time_enable_button);
        mTimeOffTimeEnableView = (ImageView) findViewById(R.id.timer_off_time_enable_button);
        mPeriodOnTimeEnableView = (ImageView) findViewById(R.id.period_on_time_enable_button);
        mPeriodOffTimeEnableView = (ImageView) findViewById(R.id.period_off_time_enable_button);

        mComplete = (ImageButton) findViewById(R.id.btn_complete);
        mMoreSetting = (ImageButton) findViewById(R.id.btn_more_setting);

        mSunButton = (ImageView) findViewById(R.id.btn_week_sun);
        mMonButton = (ImageView) findViewById(R.id.btn_week_mon);
        mTueButton = (ImageView) findViewById(R.id.btn_week_tue);
        mWedButton = (ImageView) findViewById(R.id.btn_week_wed);
        mThuButton = (ImageView) findViewById(R.id.btn_week_thu);
        mFriButton = (ImageView) findViewById(R.id.btn_week_fri);
        mSatButton = (ImageView) findViewById(R.id.btn_week_sat);
    }

    /**
     * Makes all wheels wrap around, labels them, and sets their adapters. The day wheel is sized
     * for the current month: Calendar.MONTH is zero-based, so month + 1 is looked up. February
     * uses the leap rule, so 2024 gives 29 days, 2100 gives 28 and 2000 gives 29.
     */
    private void initWeelView() {
        mTimerMonthView.setCyclic(true);
        mTimerDayView.setCyclic(true);
        mTimerHoursView.setCyclic(true);
        mTimerMinsView.setCyclic(true);
        mPeriodHourView.setCyclic(true);
        mPeriodMinView.setCyclic(true);
        mTimerYearView.setCyclic(true);

        mTimerYearView.setLabel(getString(R.string.year));
        mTimerMonthView.setLabel(getString(R.string.month));
        mTimerDayView.setLabel(getString(R.string.day));
        mTimerHoursView.setLabel(getString(R.string.hour));
        mTimerMinsView.setLabel(getString(R.string.min));
        mPeriodHourView.setLabel(getString(R.string.hour));
        mPeriodMinView.setLabel(getString(R.string.min));
        
        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // The year range covers this year and the next, so item 1 means mCurrentYear + 1.
        mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear + 1));
        mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        if (mMonthBigList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (mMonthLittleList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            if ((mCurrentYear % 4 == 0 && mCurrentYear % 100 != 0) || mCurrentYear % 400 == 0) {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            } else {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
            }
        }

        // Starting at 0 makes the item index equal to the hour or minute. The splitHour parsing in
        // the click handlers depends on this.
        mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    }

    /**
     * Slides mMoveArrow horizontally from the centre of tab lastPosition to the centre of tab
     * toMoveTag, with each tab taken as half the screen width. With Settings.P_WIDTH 1080 and a
     * 40-pixel arrow, baseWidth is 540, and moving from tab 1 to tab 2 runs from 540*0+270-20 =
     * 250 to 540*1+270-20 = 790.
     */
    private void moveArrowUpAnmin(final int lastPosition, final int toMoveTag) {
        int baseWidth = Settings.P_WIDTH / 2;
        int mStartPosition = (baseWidth * (lastPosition - 1)) + (baseWidth / 2)
                - mPeriodArrow.getWidth() / 2;
        int mEndPosition = (baseWidth * (toMoveTag - 1)) + (baseWidth / 2) - mMoveArrow.getWidth()
                / 2;
        TranslateAnimation translateAnimation = new TranslateAnimation(mStartPosition, mEndPosition,
                0, 0);
        // Lasts 300 ms; the task type change waits for onAnimationEnd.
        translateAnimation.setDuration(300);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the moving arrow and hides the fixed arrow of the tab being left, so only
                // one arrow is visible during the slide.
                mMoveArrow.setVisibility(View.VISIBLE);
                switch (lastPosition) {
                    case 1:
                        mPeriodArrow.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        mTimerArrow.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mEditTaskType changes only here, so until the animation ends the tab handlers
                // still compare against the previous type.
                mEditTaskType = toMoveTag;
                mMoveArrow.setVisibility(View.GONE);
                // The chosen tab gets its "1" drawable and the other tab its "2" drawable, then
                // the chosen tab's fixed arrow is shown.
                switch (toMoveTag) {
                    case 1:
                        mPeriodButton.setBackgroundResource(R.drawable.btn_period1);
                        mTimerButton.setBackgroundResource(R.drawable.btn_timer2);
                        mPeriodArrow.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mPeriodButton.setBackgroundResource(R.drawable.btn_period2);
                        mTimerButton.setBackgroundResource(R.drawable.btn_timer1);
                        mTimerArrow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
        });

        mMoveArrow.startAnimation(translateAnimation);
    }

    /**
     * Fills the views from one of three sources: add-mode defaults from initAddView, a stored
     * period task when mEditTaskType is 1, or a stored timer task when it is 2. Any other type in
     * edit mode loads nothing. Every path ends by hiding the period off-time layout.
     */
    private void initView() {
        if (mAddNewTask) {
            initAddView();
        } else {
            if (mEditTaskType == 1) {
                mButtonTimeLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);
                // Any exception inside this block, such as a failing getNewLightA lookup, falls
                // back to the add-mode defaults while mAddNewTask stays false.
                try {
                    PeriodInfo periodicTask = mControldDevice.getNewLightA(mEditPostion);
                    // A null task leaves the views with their layout defaults and the wheels at
                    // their initial items.
                    if (periodicTask != null) {
                        mWeeks = periodicTask.getWeek();
                        // The stored time is shown only when the hour is 0–23 and the minute is
                        // 0–59. Otherwise, for example with hour 24 or minute -1, the text becomes
                        // err_time and the on-time is disabled.
                        if (!(periodicTask.getHour() < 0 || periodicTask.getHour() >= 24 || periodicTask
                                .getMinute() < 0 || periodicTask
                                .getMinute() >= 60)) {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                            // device time -> phone time
                            long changeDataToMill = CommonUnit.changeDataToMill(
                                    periodicTask.getHour(), periodicTask.getMinute());
                            // Subtracting mApplication.mTimeDiff shifts the stored time to phone
                            // time; setPeriodTimeTask adds it back when saving.
                            long onTime = changeDataToMill - mApplication.mTimeDiff;
                            mPeriodOnTimeView.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(onTime),
                                    CommonUnit.getMinByMill(onTime)));
                            // Positions the period wheels on the shown time. If the text cannot be
                            // split into two numbers, the wheels fall back to 00:00.
                            try {
                                String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                                mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                                mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                            } catch (Exception ex) {
                                mPeriodHourView.setCurrentItem(0);
                                mPeriodMinView.setCurrentItem(0);
                            }
                        } else {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                            mPeriodOnTimeEnable = false;
                        }

                        // Uses the same getHour and getMinute as the on-time, so both texts show
                        // one time. The off layout is hidden at the end of initView.
                        if (!(periodicTask.getHour() < 0 || periodicTask.getHour() >= 24 || periodicTask
                                .getMinute() < 0 || periodicTask.getMinute() >= 60)) {
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                            long changeDataToMill = CommonUnit.changeDataToMill(
                                    periodicTask.getHour(), periodicTask.getMinute());
                            long offTime = changeDataToMill - mApplication.mTimeDiff;
                            mPeriodOffTimeView.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(offTime),
                                    CommonUnit.getMinByMill(offTime)));

                        } else {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                        }
                        // A non-weekly task shows no checked days even if the stored flags hold
                        // some. The summary text below is built from getWeek().
                        if (!isweeksPeriod) {
                            for (int i = 0; i < 7; i++) {
                                mWeeks[i] = 0;
                            }
                        }
                        mPeriodWeeksText.setText(getweeks(periodicTask.getWeek()));
                        // Only checked days are redrawn; unchecked buttons keep the image the
                        // layout gives them.
                        if (mWeeks[0] == 1) {
                            mSunButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[1] == 1) {
                            mMonButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[2] == 1) {
                            mTueButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[3] == 1) {
                            mWedButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[4] == 1) {
                            mThuButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[5] == 1) {
                            mFriButton.setImageResource(R.drawable.week_checked);
                        }
                        if (mWeeks[6] == 1) {
                            mSatButton.setImageResource(R.drawable.week_checked);
                        }
                    }
                } catch (Exception e) {
                    initAddView();
                }
            } else if (mEditTaskType == 2) {
                // Timer editing hides the period tab and panel. This branch has no try block, so
                // an mEditPostion outside the timer list throws from get().
                mButtonPeriodLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.VISIBLE);
                mPeriodTaskLayout.setVisibility(View.GONE);
                BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get(
                        mEditPostion);
                // device time -> phone time
                long changeDataToMill = CommonUnit.changeDataToMill(timerTask.onTime.year,
                        timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour,
                        timerTask.onTime.minute);
                // The same offset is removed as for period tasks, here from a full year-to-minute
                // value.
                long onTime = changeDataToMill - mApplication.mTimeDiff;
                mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
                        CommonUnit.getMinByMill(onTime)));
                // formatYear adds 1 to month and day, so 1 is subtracted first and the label shows
                // exactly the month and day that CommonUnit returns.
                mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(onTime),
                        CommonUnit.getMonthByMill(onTime) - 1, 
                        CommonUnit.getDayByMill(onTime) - 1));
                long changeDataToMill2 = CommonUnit.changeDataToMill(timerTask.offTime.year,
                        timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour,
                        timerTask.offTime.minute);
                long offTime = changeDataToMill2 - mApplication.mTimeDiff;
                mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime),
                        CommonUnit.getMinByMill(offTime)));
                mTimerOffTimeYearView.setText(formatYear(
                        CommonUnit.getYearByMill(offTime),
                        CommonUnit.getMonthByMill(offTime) - 1, 
                        CommonUnit.getDayByMill(offTime) - 1));

                // Enable bits are per sub-device, with bit n belonging to sub-device n. With
                // onEnable 5 (binary 101), sub-devices 0 and 2 read 1 and are enabled. Sub-device
                // 1 reads (5 >> 1) & 1 = 0, so it is disabled and its row turns red_aphe.
                if (((timerTask.onEnable >> mControldDevice.getSubDevice()) & 1) == 0) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
                }
                if (((timerTask.offEnable >> mControldDevice.getSubDevice()) & 1) == 0) {
                    mTimerOffTimeEnable = false;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOffTimeEnable = true;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
                }
            }
        }
        // Runs on every path, add mode included, and nothing else in this class makes the row
        // visible again.
        mPeriodOffTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Fills add-mode defaults. At 10:56 the on-time becomes 10:58 and the off-time 11:03; at 23:59
     * the on-time wraps to 00:01 and the off-time is 00:06. The period wheels are positioned on
     * the on-time, and both timer date labels show today.
     */
    private void initAddView() {
        // default on time is two minutes from now, off time five minutes later
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin() + 2;
        if (curentMin >= 60) {
            curentMin -= 60;
            curentHours++;
        }
        // Hours wrap to 0 after 23 without changing any date, and the date labels below still show
        // today.
        if (curentHours > 23) {
            curentHours = 0;
        }
        int OffHours = curentHours;
        int OffMin = curentMin + 5;
        if (OffMin >= 60) {
            OffMin -= 60;
            OffHours++;
        }
        if (OffHours > 23) {
            OffHours = 0;
        }
        mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
        try {
            String[] time = splitHour(mPeriodOnTimeView.getText().toString());
            mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
            mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
        } catch (Exception ex) {
            mPeriodHourView.setCurrentItem(0);
            mPeriodMinView.setCurrentItem(0);
        }
        mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));

        mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
        mTimerOffTimeView.setText(formatTime(OffHours, OffMin));
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is already zero-based, and DAY_OF_MONTH minus 1 matches formatYear, which
        // adds 1 to both. On 9 March, both labels read mCurrentYear-03-09.
        mTimerOnTimeYearView.setText(formatYear(
                mCurrentYear, calendar.get(Calendar.MONTH), 
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
        mTimerOffTimeYearView.setText(formatYear(
                mCurrentYear, calendar.get(Calendar.MONTH), 
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
    }

    /**
     * Builds the switch state with only the given sub device switched on.
     * 
     * @param subdevice
     * @param switchState
     * @return
     */
    private HonyarMs4SwitchState getHonyarMs4SState(int subdevice, int switchState) {
        HonyarMs4SwitchState honyarPowerOnInfo = new HonyarMs4SwitchState();
        // Any switchState other than 1 returns the object without calling setState. A subdevice
        // outside 0–2, including a negative one, selects the fourth position.
        if (switchState == 1) {
            if (subdevice == 0) {
                honyarPowerOnInfo.setState(1, 0, 0, 0);
            } else if (subdevice == 1) {
                honyarPowerOnInfo.setState(0, 1, 0, 0);
            } else if (subdevice == 2) {
                honyarPowerOnInfo.setState(0, 0, 1, 0);
            } else {
                honyarPowerOnInfo.setState(0, 0, 0, 1);
            }
        }
        return honyarPowerOnInfo;
    }

    /**
     * Wires every control: Complete and more-setting, the two tabs, the text fields that open
     * pickers, the wheel listeners that write back to those texts, the seven day toggles and the
     * four enable toggles.
     */
    private void setListener() {
        // Runs the save chain: an optional delete, a query of all timers, a limit check, a query
        // of the light's settings, then setPeriodTimeTask. Each step starts from the previous
        // reply, and a failed timer query stops the chain without a message.
        mComplete.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mPeriodOnTimeEnable) {
                    switchState = 1;
                } else {
                    switchState = 0;
                }
                // editing: remove the old task first
                if (!mAddNewTask) {
                    // The old task's index comes from the stored period entry. The type passed is
                    // 2 for weekly tasks and 0 otherwise. The delete is sent, and the timer query
                    // below follows without waiting for its reply.
                    if (isweeksPeriod) {
                        deleteTimeTask(2, mControldDevice.getNewLightA(mEditPostion).getIndex());
                    } else {
                        deleteTimeTask(0, mControldDevice.getNewLightA(mEditPostion).getIndex());
                    }
                }
                // index is static and is reset from the sub device in each onCreate, so it is
                // shared by every instance of this screen. Each tap on Complete sets it to the sub
                // device plus one before it is passed to setPeriodTimeTask.
                index = mControldDevice.getSubDevice() + 1;
                // Requests the full timer list so the number of period tasks can be checked before
                // one is added.
                String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice,
                        mModuleTimerParse.queryAllTimerList());
                mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        ByteResult result = BLNetworkParser.getByteResult(mControldDevice,
                                returnMSG);
                        // A missing reply or a non-zero code ends the save silently: no toast is
                        // shown and the screen stays open.
                        if (result == null || result.getCode() != 0) {
                            return;
                        }
                        // Parsed with the fixed argument 12. A null result also stops the chain
                        // without feedback.
                        AllTimerListResult allTimerListResult = mModuleTimerParse
                                .parseAllTimerList(result.getData(), 12);
                        ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
                        if (allTimerListResult != null) {
                            mPeriodList.clear();
                            mPeriodList.addAll(allTimerListResult.getPeriodList());
                            // With 16 or more stored period tasks, the save is refused with a
                            // toast; with 15 it goes ahead.
                            if (mPeriodList.size() >= 16) {
                                CommonUnit.toastShow(NewLighrTimeEditActivity.this,
                                        R.string._tips_when_enable_too_much_period);
                            } else {
                                // The light's current settings are read off the main thread;
                                // the task is built from the reply.
                                mApplication.mNetUnit.sendData(BLNetworkParser.setData(
                                        mApplication.mControlDevice, mBlHonyarDataParse.getNewLightA()),
                                        new AsyncTaskCallBack() {

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onPostExecute(String lightReply) {
                                        // index and switchState are read when this reply arrives,
                                        // not when Complete was tapped. The raw reply string is
                                        // handed on to getNewLightACmd.
                                        setPeriodTimeTask(index, switchState, lightReply);
                                    }
                                });
                            }
                        }

                    }
                });               
            }
        });
        // Opens the state dialog with the current mPeriodOnTimeEnable. On its save button, a true
        // switchState from the dialog disables the on-time and shows switch_on, and false enables
        // it and shows switch_off, the same as the period enable toggle. Other buttons change
        // nothing.
        mMoreSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sp2TimerDialog.showAlert(NewLighrTimeEditActivity.this, new Sp2TimerDialog.BtnOnClick() {
                    @Override
                    public void onClick(int whichButton, boolean switchState) {
                        switch (whichButton) {
                            case R.id.btn_selected_save:
                                if (switchState) {
                                    mPeriodOnTimeEnable = false;
                                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                                    mPeriodStatusText.setText(R.string.switch_on);
                                } else {
                                    mPeriodOnTimeEnable = true;
                                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                                    mPeriodStatusText.setText(R.string.switch_off);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, mPeriodOnTimeEnable);
            }
        });

        // Switches to the timer tab only in add mode and only when the timer tab is not already
        // selected. In edit mode the tab is hidden and taps do nothing.
        mTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mAddNewTask) {

                    if (!(mEditTaskType == 2)) {
                        setTitle(R.string.edit_timer);
                        moveArrowUpAnmin(mEditTaskType, 2);
                        mTimerTaskLayout.setVisibility(View.VISIBLE);
                        mPeriodTaskLayout.setVisibility(View.GONE);
                        mSelectPeriodTimeLayout.setVisibility(View.GONE);
                        mSelectWeekLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Opens the day picker and hides both time pickers; the date picker panel is left as it
        // is.
        mWeeksLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
            }
        });

        // Mirrors the timer tab: add mode only, switching to tab 1 and hiding the timer panels.
        mPeriodButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mAddNewTask) {
                    if (!(mEditTaskType == 1)) {
                        setTitle(R.string.edit_period_task);
                        moveArrowUpAnmin(mEditTaskType, 1);
                        mTimerTaskLayout.setVisibility(View.GONE);
                        mPeriodTaskLayout.setVisibility(View.VISIBLE);
                        mSelectTimerTimeLayout.setVisibility(View.GONE);
                        mSelectTimerYearLayout.setVisibility(View.GONE);

                    }
                }
            }
        });

        // Targets the on-time, then positions the period wheels from its text. Text that is not
        // "HH:mm", such as err_time, leaves the wheels at 00:00.
        mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectPeriodOnTime = true;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception ex) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        // Same as the on-time field, but with the off-time text as the target.
        mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectPeriodOnTime = false;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);

                try {
                    String[] time = splitHour(mPeriodOffTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception ex) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        // Targets the timer on-time and loads the timer hour and minute wheels from its text,
        // falling back to 00:00 when the text cannot be parsed.
        mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectTimerOnTime = true;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOnTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception ex) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        // Timer off-time counterpart; both timer texts share the same two wheels.
        mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectTimerOnTime = false;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOffTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception ex) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        // On a year change, the year is mCurrentYear plus the new item index, so with mCurrentYear
        // 2023, item 1 is 2024. The day range is rebuilt for the selected month in that year
        // (February 2024 gets 29 days), and the active date label is rewritten.
        mTimerYearView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + mCurrentYear;
                if (mMonthBigList.contains(String
                        .valueOf(mTimerMonthView.getCurrentItem() + 1))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (mMonthLittleList.contains(String.valueOf(mTimerMonthView
                        .getCurrentItem() + 1))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                // Writes to the label chosen by the last date label tap; formatYear adds 1 to the
                // month and day indexes.
                if(mInSelectOnTimeYear){
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }else{
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }
            }
        });

        // On a month change, newValue is zero-based, so item 3 means April, which is in
        // mMonthLittleList and gives 30 days. February follows the leap rule for the year selected
        // on the year wheel.
        mTimerMonthView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                if (mMonthBigList.contains(String.valueOf(month_num))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (mMonthLittleList.contains(String.valueOf(month_num))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    int year_num = mTimerYearView.getCurrentItem() + mCurrentYear;
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
                if(mInSelectOnTimeYear){
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }else{
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }
            }        
        });

        // A day change only rewrites the active date label; the day range is set by the year and
        // month listeners.
        mTimerDayView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(mInSelectOnTimeYear){
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }else{
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear, 
                            mTimerMonthView.getCurrentItem(), 
                            mTimerDayView.getCurrentItem()));
                }
            }
        });

        // Each shared listener is attached to both wheels of its pair, so either wheel updates the
        // full time text.
        mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
        mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);
        mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
        mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);

        // Each day toggle flips its mWeeks entry between 0 and 1, swaps the check image and
        // rebuilds the day summary. Clearing every day makes the summary read run_one_time.
        mSunButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mSunButton.setImageResource(R.drawable.week_checked);
                    mWeeks[0] = 1;
                } else {
                    mSunButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[0] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mMonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[1] == 0) {
                    mMonButton.setImageResource(R.drawable.week_checked);
                    mWeeks[1] = 1;
                } else {
                    mMonButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[1] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mTueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[2] == 0) {
                    mTueButton.setImageResource(R.drawable.week_checked);
                    mWeeks[2] = 1;
                } else {
                    mTueButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[2] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mWedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[3] == 0) {
                    mWedButton.setImageResource(R.drawable.week_checked);
                    mWeeks[3] = 1;
                } else {
                    mWedButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[3] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mThuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[4] == 0) {
                    mThuButton.setImageResource(R.drawable.week_checked);
                    mWeeks[4] = 1;
                } else {
                    mThuButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[4] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mFriButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[5] == 0) {
                    mFriButton.setImageResource(R.drawable.week_checked);
                    mWeeks[5] = 1;
                } else {
                    mFriButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[5] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mSatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[6] == 0) {
                    mSatButton.setImageResource(R.drawable.week_checked);
                    mWeeks[6] = 1;
                } else {
                    mSatButton.setImageResource(R.drawable.week_unchecked);
                    mWeeks[6] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        // Flips the timer on-time enable flag. Enabled uses btn_enable and a blue row; disabled
        // uses btn_unenable and a red_aphe row, matching what initView sets from the enable bits.
        mTimeOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mTimerOnTimeEnable) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);

                }
            }
        });

        // Off-time counterpart of the timer on-time toggle, with the same images and row
        // backgrounds.
        mTimeOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mTimerOffTimeEnable) {
                    mTimerOffTimeEnable = false;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOffTimeEnable = true;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);

                }
            }
        });
        // Flips mPeriodOnTimeEnable, which decides the on/off state sent on save. Disabling shows
        // switch_on and enabling shows switch_off, the same pairing as the state dialog.
        mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mPeriodOnTimeEnable) {
                    mPeriodOnTimeEnable = false;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mPeriodStatusText.setText(R.string.switch_on);
                } else {
                    mPeriodOnTimeEnable = true;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mPeriodStatusText.setText(R.string.switch_off);
                }
            }
        });

        // Changes only the flag and its image.
        mPeriodOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mPeriodOffTimeEnable) {
                    mPeriodOffTimeEnable = false;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPeriodOffTimeEnable = true;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);

                }
            }
        });

        // Targets the on-date and loads the date wheels from its "yyyy-MM-dd" text. With
        // mCurrentYear 2024, "2024-03-09" selects year item 0, month item 2 and day item 8. There
        // is no catch here, so non-numeric parts throw.
        mTimerOnTimeYearView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectOnTimeYear = true;
                mSelectTimerYearLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
                mSelectWeekLayout.setVisibility(View.GONE);
                String[] years = splitYear(mTimerOnTimeYearView.getText().toString());
                mTimerYearView.setCurrentItem(Integer.parseInt(years[0]) - mCurrentYear);
                mTimerMonthView.setCurrentItem(Integer.parseInt(years[1]) - 1);
                mTimerDayView.setCurrentItem(Integer.parseInt(years[2]) - 1);
            }
        });
        // Off-date counterpart. mInSelectOnTimeYear is cleared first so the date wheels write to
        // the off-date label.
        mTimerOffTimeYearView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mInSelectOnTimeYear = false;
                mSelectTimerYearLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
                mSelectWeekLayout.setVisibility(View.GONE);
                String[] years = splitYear(mTimerOffTimeYearView.getText().toString());
                mTimerYearView.setCurrentItem(Integer.parseInt(years[0]) - mCurrentYear);
                mTimerMonthView.setCurrentItem(Integer.parseInt(years[1]) - 1);
                mTimerDayView.setCurrentItem(Integer.parseInt(years[2]) - 1);
            }
        });
    }

    /**
     * Month and day are zero-based indexes, so (2024, 2, 8) gives "2024-03-09".
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d-%02d-%02d", year,  month + 1, day + 1);
    }
    
    /**
     * Zero-padded 24-hour text: (7, 5) gives "07:05", which splitHour turns back into "07" and
     * "05".
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Joins the week_array names for every flag equal to 1, each preceded by two spaces.
     * {0,1,0,1,0,0,0} gives two spaces, name 1, two spaces, name 3. Flags other than 1 are
     * skipped, and with no selected day the result is run_one_time.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek += "  " + weeksStrings[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }
    
    /**
     * Splits a "yyyy-MM-dd" label into three parts; other text yields a different number of parts.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits "HH:mm" into two parts. Text without a colon gives one part, so reading index 1
     * throws, which every caller catches.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * Captures the phone's current date and time, then creates the timer parser singleton, a new
     * light parser and empty period and timer entries. With the edittask extra set, hour and
     * minute come from extras with the current time as default, and mode, humidity, wind and
     * period come from extras defaulting to 3, 55, 1 and false.
     */
    public void initData() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHourTime = c.get(Calendar.HOUR_OF_DAY);
        mMinTime = c.get(Calendar.MINUTE);
        mModuleTimerParse = ModuleTimerParse.getInstance();
        mBlHonyarDataParse = new BLHonyarDataParse();
        mPeriodOnInfo = new PeriodInfo();
        mPeriodOffInfo = new PeriodInfo();
        mTimerOnInfo = new TimerInfo();
        mTimerOffInfo = new TimerInfo();
        isEditTask = getIntent().getBooleanExtra("edittask", false);
        if (isEditTask) {
            mHourTime = getIntent().getIntExtra("hourValue", c.get(Calendar.HOUR_OF_DAY));
            mMinTime = getIntent().getIntExtra("minValue", c.get(Calendar.MINUTE));
            modeValue = getIntent().getIntExtra("modeValue", 3);
            humidityValue = getIntent().getIntExtra("HumidityValue", 55);
            windValue = getIntent().getIntExtra("windValue", 1);
            isPeriod = getIntent().getBooleanExtra("period", false);
        }
    }

    /**
     * Builds and sends the period task. The index parameter hides the static field and is passed
     * with switch_status to honyarMs4SwitchControlState. A null result skips filling
     * mPeriodOnInfo, which is still sent. On success the activity finishes; a failure keeps it
     * open with a toast.
     */
    public void setPeriodTimeTask(int index, final int switch_status, String lightReply) {

        byte[] mPowerOncmd = mBlHonyarDataParse.honyarMs4SwitchControlState(
                index, switch_status);

        // phone time -> device time
        int onHour = 30;
        int onMin = 62;
        // Text containing "-" skips parsing and keeps the starting values 30 and 62. A parse
        // failure keeps whatever was assigned before the exception.
        if (!mPeriodOnTimeView.getText().toString().contains("-")) {
            try {
                String[] onTimeArray = splitHour(mPeriodOnTimeView
                        .getText().toString());
                onHour = Integer.parseInt(onTimeArray[0]);
                onMin = Integer.parseInt(onTimeArray[1]);
                long changeDataToMill = CommonUnit
                        .changeDataToMill(onHour, onMin);
                // Adds mApplication.mTimeDiff, the reverse of the subtraction in initView, before
                // reading the hour and minute back.
                long time = changeDataToMill + mApplication.mTimeDiff;
                onHour = CommonUnit.getHourByMill(time);
                onMin = CommonUnit.getMinByMill(time);
            } catch (Exception ex) {

            }
        }

        if (mPowerOncmd != null) {
            if (!mPeriodOffTimeView.getText().toString().contains("-")) {
                try {
                    String[] offTimeArray = splitHour(mPeriodOffTimeView
                            .getText().toString());
                    int offHour = Integer.parseInt(offTimeArray[0]);
                    int offMin = Integer.parseInt(offTimeArray[1]);
                    long changeDataToMill = CommonUnit.changeDataToMill(offHour,
                            offMin);
                    long time = changeDataToMill + mApplication.mTimeDiff;
                    offHour = CommonUnit.getHourByMill(time);
                    offMin = CommonUnit.getMinByMill(time);
                } catch (Exception ex) {

                }
            } else {
                mTimerOnInfo.setEnable(0);
            }

            // The enable field is always 1. The on/off state comes from mPeriodOnTimeEnable, both
            // here and in the light command built from lightReply.
            int state = (mPeriodOnTimeEnable ? 1 : 0);
            
            // lightReply is the reply to the light's settings query, sent before this call.
            mPeriodOnInfo.setCmd(getNewLightACmd(lightReply));
            mPeriodOnInfo.setEnable(1);
            mPeriodOnInfo.setOnOrOff(state);
            mPeriodOnInfo.setHour(onHour);
            mPeriodOnInfo.setMinute(onMin);
            // Saves the current mWeeks flags. All zeros makes a one-time task as far as getweeks
            // and isOneTimeTask are concerned.
            mPeriodOnInfo.setWeek(mWeeks);

        }

        // Sends addPeriodTask with mPeriodOnInfo. In edit mode, the old entry's delete was sent
        // earlier in the Complete chain.
        String sendDataPowerOn = BLNetworkParser.setTimeData(mApplication.mControlDevice,
                        mModuleTimerParse.addPeriodTask(mPeriodOnInfo));
        mApplication.mNetUnit.sendData(sendDataPowerOn, 
                new AsyncTaskCallBack() {
                    MyProgressDialog mMyProgressDialog;

                    @Override
                    public void onPreExecute() {
                        mMyProgressDialog = MyProgressDialog
                                .createDialog(NewLighrTimeEditActivity.this);
                        mMyProgressDialog.setMessage(R.string.settting);
                        mMyProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        // The progress dialog is dismissed before the result is checked, so it
                        // closes on every outcome. A null result means no usable reply, a non-zero
                        // code is mapped to a message by ErrCodeParseUnit, and code 0 shows a
                        // fixed success text and finishes the activity.
                        mMyProgressDialog.dismiss();
                        ByteResult result = BLNetworkParser.getByteResult(
                                mApplication.mControlDevice, returnMSG);
                        if (result == null) {
                            CommonUnit.toastShow(
                                    NewLighrTimeEditActivity.this, 
                                    R.string.err_network);
                        } else if (result.getCode() != 0) {
                            CommonUnit.toastShow(
                                    NewLighrTimeEditActivity.this,
                                    ErrCodeParseUnit.parser(
                                            NewLighrTimeEditActivity.this,
                                            result.getCode()));
                        } else {
                            CommonUnit.toastShow(
                                    NewLighrTimeEditActivity.this, "\u4fdd\u5b58\u6210\u529f");
                            NewLighrTimeEditActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Writes each byte as two hex digits followed by a comma, so the result ends with a trailing
     * comma. Integer.toHexString sign-extends negative bytes (for example, -128 becomes
     * "ffffff80"), and only the last two characters are kept. {5, -128} gives "05,80,", and an
     * empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i]);
            int l = s.length();
            if (l == 1) {
                sb.append("0").append(s);
            } else if (l > 2) {
                sb.append(s.substring(l - 2, l));
            } else {
                sb.append(s);
            }
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * True when at least one of the first seven flags is 1; an array shorter than seven throws.
     */
    private boolean isWeeks(int[] weeks) {
        return (weeks[0] == 1 || weeks[1] == 1 || weeks[2] == 1 || weeks[3] == 1 || weeks[4] == 1
                || weeks[5] == 1 || weeks[6] == 1);
    }

    /**
     * True for a null mWeeks or when none of the seven flags is 1, which is the opposite of
     * isWeeks on a non-null mWeeks.
     */
    public boolean isOneTimeTask() {
        if (mWeeks == null) {
            return true;
        }
        return !(mWeeks[0] == 1 || mWeeks[1] == 1 || mWeeks[2] == 1 || mWeeks[3] == 1
                || mWeeks[4] == 1 || mWeeks[5] == 1 || mWeeks[6] == 1);
    }

    /**
     * Sends a delete for the entry of the given type and index, with the fixed third argument 1.
     * Failures are reported by toast and success is silent; the Complete chain does not wait for
     * this reply.
     */
    public void deleteTimeTask(int type, int index) {
        String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice,
                        mModuleTimerParse.deleteTimerTask(type, index, 1));
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
                if (result == null) {
                    CommonUnit.toastShow(NewLighrTimeEditActivity.this, R.string.err_network);
                } else if (result.getCode() != 0) {
                    CommonUnit.toastShow(
                            NewLighrTimeEditActivity.this, 
                            ErrCodeParseUnit.parser(
                                    NewLighrTimeEditActivity.this, result.getCode()));
                }
            }
        });
    }

    /**
     * Rebuilds the light command so the light keeps its current colour temperature, brightness and
     * scene mode. Only the on/off state changes, and it comes from mPeriodOnTimeEnable.
     * returnMsg is the reply to the getNewLightA query.
     */
    public byte[] getNewLightACmd(String returnMsg) {
        // The reply is decoded with getByteResult, and its data is repacked with packageV2Data
        // before paraseNewLightA reads it. Only a non-null result with code 0 uses the stored
        // values.
        ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMsg);
        int state = (mPeriodOnTimeEnable ? 1 : 0);
        byte[] lightCmd;
        if (result != null && result.getCode() == 0) {
            NewLightA newLightStatue = mBlHonyarDataParse.paraseNewLightA(
                    CommonUnit.packageV2Data(result.getData()));
            // turnOnOffLight takes colour temperature, brightness, scene and state in that order;
            // the fallback branch passes 50, 50 and scene 1.
            lightCmd = mBlHonyarDataParse.turnOnOffLight(
                    newLightStatue.getTempColor(),
                    newLightStatue.getbrightColor(),
                    newLightStatue.getSceenMode(), state);
        } else {
            // light state unavailable: use default settings
            lightCmd = mBlHonyarDataParse.turnOnOffLight(50, 50, 1,
                    (state));
        }
        return lightCmd;
    }
    /**
     * Reports the page start to the Umeng analytics agent; onPause reports the matching end.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
