/*
 * Lets the user add or edit one scheduled task on the app's controlled device: either a weekly
 * periodic task (on and off hour:minute plus weekdays) or a timer task with a full on and off date
 * and time. onCreate reads the task type, the add flag and the list position from the intent, then
 * looks up views, wires listeners, sets up the wheel pickers and fills the fields, in that order.
 * The wheels and toggles write into TextViews and flag fields, and those texts are the state that
 * saveTimeTask parses back when Save is tapped. Times are shown with mApplication.mTimeDiff
 * subtracted and saved with it added back. Saving builds new copies of both device task lists,
 * sends them all in one request, and copies them into the device only when the reply code is 0.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One instance edits a single task, picked by mEditTaskType and addressed by mEditPostion in
 * either the periodic list or the timer list of mControldDevice.
 */
public class SlTimerEditActivity extends TitleActivity {

    private Button mTimerButton;
    private Button mPeriodButton;
    private Button mSaveButton;

    /**
     * Pickers for the timer task's date and time. The year item is an offset from mCurrentYear,
     * and the month and day items are one less than the values shown. Hour and minute items equal
     * their values because those adapters start at 0.
     */
    private WheelView mTimerYearView;
    private WheelView mTimerMonthView;
    private WheelView mTimerDayView;
    private WheelView mTimerHoursView;
    private WheelView mTimerMinsView;
    /**
     * Hour and minute pickers for the periodic task, shared by its on and off times;
     * mInSelectPeriodOnTime decides which text they write to.
     */
    private WheelView mPeriodHourView;
    private WheelView mPeriodMinView;

    /**
     * Weekday toggles. Their order, Sunday through Saturday, matches mWeeks indexes 0 to 6.
     */
    private TextView mSunText, mMonText, mTueText, mWedText, mThuText, mFriText, mSatText;
    /**
     * mMoveArrow is the arrow that slides during a tab switch. mPeriodArrow and mTimerArrow are
     * the fixed arrows shown under the active tab once the slide ends.
     */
    private View mMoveArrow;
    private View mPeriodArrow, mTimerArrow;

    private LinearLayout mWeeksLayout;
    private LinearLayout mPeriodTaskLayout;
    private LinearLayout mPeriodOnTimeLayout;
    private LinearLayout mPeriodOffTimeLayout;

    private LinearLayout mTimerTaskLayout;
    private LinearLayout mTimerOnTimeLayout;
    private LinearLayout mTimerOffTimeLayout;

    /**
     * Picker panels (weekdays, period time, timer hour/minute, timer date). The click handlers
     * show the one that is needed and hide the others.
     */
    private LinearLayout mSelectWeekLayout;
    private LinearLayout mSelectPeriodTimeLayout;
    private LinearLayout mSelectTimerTimeLayout;
    private LinearLayout mSelectTimerYearLayout;

    /**
     * Tab button rows. When editing an existing task, initView hides the row of the other type so
     * the type cannot change.
     */
    private LinearLayout mButtonPeriodLayout;
    private LinearLayout mButtonTimeLayout;

    /**
     * Device whose task lists are read to fill the fields, and whose lists are replaced after a
     * successful save.
     */
    private ManageDevice mControldDevice;

    /**
     * On and off dates of the timer task, in the form year-MM-dd. They are always set through
     * formatYear, and saveTimeTask parses them back.
     */
    private TextView mTimerOnTimeYearView;
    private TextView mTimerOffTimeYearView;

    /**
     * On and off times of the timer task as HH:mm, written by mTimerTaskTimeViewListener and
     * parsed at save.
     */
    private TextView mTimerOnTimeView;
    private TextView mTimerOffTimeView;

    /**
     * Label listing the chosen weekdays, plus the on and off HH:mm texts of the periodic task. A
     * text containing "-" is saved as a disabled time.
     */
    private TextView mPeriodWeeksText;
    private TextView mPeriodOnTimeView;
    private TextView mPeriodOffTimeView;

    /**
     * Enable toggle images. Each tap flips the matching boolean field, and saveTimeTask reads only
     * that boolean.
     */
    private ImageView mTimeOnTimeEnableView, mTimeOffTimeEnableView;
    private ImageView mPeriodOnTimeEnableView, mPeriodOffTimeEnableView;

    // 月－大月

    private String[] monthsBig = {"1", "3", "5", "7", "8", "10", "12"};
    // 月－小月

    private String[] monthsLittle = {"4", "6", "9", "11"};

    /**
     * Months with 31 days and months with 30 days, matched by the 1-based month as a string.
     * February is in neither list, so it falls through to the leap-year test.
     */
    private final List<String> mMonthBigList = Arrays.asList(monthsBig);

    private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);

    /**
     * Year read in initWeelView. The year wheel covers this year and the next, so a year value is
     * always the wheel item plus this field.
     */
    private int mCurrentYear;

    /**
     * Task type in effect. A tab switch only sets it in onAnimationEnd, so it changes 300 ms after
     * the tap, not at the tap.
     */
    private int mEditTaskType;

    /**
     * True when adding; this is also the default when the intent has no extra. Adding unlocks the
     * tab buttons and turns on the 8-task limit in saveTimeTask.
     */
    private boolean mAddNewTask;

    /**
     * Index of the edited task in the device list of the current type. It is used when filling the
     * fields and again when the edited entry is replaced at save.
     */
    private int mEditPostion;

    /**
     * Set by whichever date text was tapped last. It decides whether the year, month and day
     * listeners write the on date or the off date.
     */
    private boolean mInSelectOnTimeYear;

    /**
     * Same role for the period hour and minute wheels. It starts false, so wheel changes go to the
     * off time until the on time is tapped.
     */
    private boolean mInSelectPeriodOnTime;

    /**
     * Same role for the timer hour and minute wheels. It also starts false, which selects the off
     * time.
     */
    private boolean mInSelectTimerOnTime;

    /**
     * The periodic on and off times start enabled. initView turns one off when the stored value is
     * out of range.
     */
    private boolean mPeriodOnTimeEnable = true, mPeriodOffTimeEnable = true;
    /**
     * Enable state of the timer on and off actions. On save each is turned into the sub-device bit
     * in onEnable or offEnable.
     */
    private boolean mTimerOnTimeEnable = true, mTimerOffTimeEnable = true;

    /**
     * Day flags: 1 marks a selected day, 0 an unselected one. Index 0 is Sunday. When adding, the
     * array starts all zero, which getweeks labels as run once. When editing, initView replaces it
     * with a copy of the stored weeks.
     */
    private int[] mWeeks = new int[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: findView fills the fields the others use, and initWeelView sets
        // mCurrentYear before initView formats any dates with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_edit_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setTitle(R.string.edit_period_task);
        mControldDevice = mApplication.mControlDevice;
        // The defaults are a periodic task, add mode and position 0 whenever the extras are
        // absent.
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", SlTimerListActivity.TASK_PERIOD);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        findView();
        setListener();
        initWeelView();
        initView();
    }

    /**
     * Pairs with onPause to report this screen's visible time to the Umeng analytics agent.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * findView
     */
    private void findView() {
        // Every view lookup lives here and must run before setListener, initWeelView and initView,
        // which use these fields directly.
        mTimerButton = (Button) findViewById(R.id.btn_timer);
        mPeriodButton = (Button) findViewById(R.id.btn_period);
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
    }

    /**
     * weelView
     */
    private void initWeelView() {
        // All wheels wrap around, so scrolling past the last item returns to the first, for
        // example minute 59 to 00.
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
        // Calendar.MONTH is zero-based, so month + 1 below gives the 1-based value used in the
        // month lists.
        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Two year items: index 0 is mCurrentYear and index 1 is the next year.
        mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear + 1));
        mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // The starting day range follows the current calendar month, not the month wheel. For
        // example, a current month of 3 gives 1 to 31, 4 gives 1 to 30, and 2 gives 28 or 29.
        if (mMonthBigList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (mMonthLittleList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
            if ((mCurrentYear % 4 == 0 && mCurrentYear % 100 != 0) || mCurrentYear % 400 == 0) {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            } else {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
            }
        }
        // Hour and minute adapters start at 0, so setCurrentItem(h) selects hour h directly.
        mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    }

    /**
     * Slides mMoveArrow from the middle of tab lastPosition to the middle of tab toMoveTag, where
     * 1 is the period tab and 2 the timer tab, then sets the button backgrounds and the fixed
     * arrow for the new tab. initView calls it with equal tags to set the starting state without
     * moving.
     */
    private void moveArrowUpAnmin(final int lastPosition, final int toMoveTag) {
        // Each tab is half the screen width. For example, with P_WIDTH 1080 the base is 540, and
        // moving from tab 1 to tab 2 runs from x = 270 to x = 810, each minus half an arrow width.
        int baseWidth = Settings.P_WIDTH / 2;
        int mStartPosition = (lastPosition - 1) * baseWidth + baseWidth / 2
                - mPeriodArrow.getWidth() / 2;
        int mEndPosition = (toMoveTag - 1) * baseWidth + baseWidth / 2 - mMoveArrow.getWidth() / 2;
        TranslateAnimation translateAnimation = new TranslateAnimation(mStartPosition,
                mEndPosition, 0, 0);

        // The switch takes 300 ms. mEditTaskType keeps its old value until onAnimationEnd.
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The sliding arrow takes the place of the old tab's fixed arrow while it moves.
                mMoveArrow.setVisibility(View.VISIBLE);
                switch (lastPosition) {
                    case 1:
                        mPeriodArrow.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        mTimerArrow.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only place the task type changes after onCreate. saveTimeTask and
                // both tab handlers read the value set here.
                mEditTaskType = toMoveTag;
                mMoveArrow.setVisibility(View.GONE);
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

                }
            }
        });
        // Starts the slide. The listener above does the state changes when it starts and ends.
        mMoveArrow.startAnimation(translateAnimation);
    }

    /**
     * init
     */
    private void initView() {
        // With equal start and end tags the arrow stays in place, and onAnimationEnd applies the
        // backgrounds and fixed arrow for the starting type.
        moveArrowUpAnmin(mEditTaskType, mEditTaskType);

        // A new task gets the default times from initAddView. Both the periodic and the timer
        // fields are filled, so either tab shows values.
        if (mAddNewTask) {
            initAddView();
        } else {
            // Editing a periodic task hides the timer button row and layout, so only the period
            // fields are reachable.
            if (mEditTaskType == SlTimerListActivity.TASK_PERIOD) {
                mButtonTimeLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);
                // Any exception while reading the stored task, such as a bad position, falls back
                // to the add defaults in initAddView.
                try {
                    BLSP2PeriodicTaskInfo periodicTask = mControldDevice.getSp2PeriodicTaskList()
                            .get(mEditPostion);
                    // A null entry leaves the fields as set in the layout, with mWeeks still all
                    // zero.
                    if (periodicTask != null) {
                        // A copy: the weekday toggles below must not reach the stored task until
                        // the device accepts the save.
                        mWeeks = periodicTask.weeks.clone();
                        // 开机时间
                        if (periodicTask.onHour >= 0 && periodicTask.onHour < 24
                                && periodicTask.onMin >= 0 && periodicTask.onMin < 60) {
                            // An hour in 0..23 with a minute in 0..59 counts as a set on time.
                            // Anything else shows err_time and disables the toggle, which is how
                            // the 30:62 that saveTimeTask writes for a disabled time reads back.
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                            // The stored hour and minute go to milliseconds, mTimeDiff is
                            // subtracted, and the result is split back into the hour and minute
                            // shown. saveTimeTask reverses this by adding mTimeDiff.
                            long onTime = CommonUnit.changeDataToMill(periodicTask.onHour,
                                    periodicTask.onMin) - mApplication.mTimeDiff;
                            mPeriodOnTimeView.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(onTime),
                                    CommonUnit.getMinByMill(onTime)));

                        } else {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                            mPeriodOnTimeEnable = false;
                        }
                        // 关机时间
                        if (periodicTask.offHour >= 0 && periodicTask.offHour < 24
                                && periodicTask.offMin >= 0 && periodicTask.offMin < 60) {
                            // Same range test and offset for the off time.
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                            long offTime = CommonUnit.changeDataToMill(periodicTask.offHour,
                                    periodicTask.offMin) - mApplication.mTimeDiff;
                            mPeriodOffTimeView.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(offTime),
                                    CommonUnit.getMinByMill(offTime)));
                        } else {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                        }
                        // The label is built from the stored weeks, while later toggles change
                        // only the copy in mWeeks and refresh the label from it.
                        mPeriodWeeksText.setText(getweeks(periodicTask.weeks));
                        // 选中星期
                        if (mWeeks[0] == 1) {
                            // Highlights each stored day flagged 1, using the same index-to-view
                            // order as the weekday click handlers.
                            mSunText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[1] == 1) {
                            mMonText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[2] == 1) {
                            mTueText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[3] == 1) {
                            mWedText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[4] == 1) {
                            mThuText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[5] == 1) {
                            mFriText.setBackgroundResource(R.color.blue);
                        }
                        if (mWeeks[6] == 1) {
                            mSatText.setBackgroundResource(R.color.blue);
                        }
                    }
                } catch (Exception ee) {
                    initAddView();
                }
            } else if (mEditTaskType == SlTimerListActivity.TASK_TIMER) {
                // Editing a timer task hides the period button row and layout.
                mButtonPeriodLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.VISIBLE);
                mPeriodTaskLayout.setVisibility(View.GONE);
                BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get(
                        mEditPostion);
                // The stored on date and time go to milliseconds less mTimeDiff and are split
                // again for display. The month and day get -1 here because formatYear adds 1 to
                // each.
                long onTime = CommonUnit.changeDataToMill(timerTask.onTime.year,
                        timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour,
                        timerTask.onTime.minute) - mApplication.mTimeDiff;
                mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
                        CommonUnit.getMinByMill(onTime)));
                mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(onTime),
                        CommonUnit.getMonthByMill(onTime) - 1, CommonUnit.getDayByMill(onTime) - 1));

                // Same conversion for the off date and time.
                long offTime = CommonUnit.changeDataToMill(timerTask.offTime.year,
                        timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour,
                        timerTask.offTime.minute) - mApplication.mTimeDiff;
                mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime),
                        CommonUnit.getMinByMill(offTime)));
                mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(offTime),
                        CommonUnit.getMonthByMill(offTime) - 1,
                        CommonUnit.getDayByMill(offTime) - 1));

                // onEnable holds one bit per sub-device, and the bit at getSubDevice() decides the
                // state. For example, with sub-device 1 an onEnable of 0b10 gives (2 >> 1) & 1 =
                // 1, which is enabled, while 0b01 gives 0, which is disabled.
                if (((timerTask.onEnable) >> mControldDevice.getSubDevice() & 0x01) == 0) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    // Timer rows also change background (red_aphe when disabled, blue when
                    // enabled), the same pair the timer toggle handlers use.
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
                }
                // Same bit test for the off action, using offEnable.
                if (((timerTask.offEnable) >> mControldDevice.getSubDevice() & 0x01) == 0) {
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
    }

    /**
     * 初始化时间
     */
    private void initAddView() {
        // The default on time is the phone's current time plus 2 minutes. Any minute sum of 60 or
        // more becomes 2 and the hour moves up by one.
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin() + 2;
        if (curentMin >= 60) {
            curentMin = 2;
            curentHours = curentHours + 1;
        }
        // Hour 24 wraps to 0. The date texts set below stay on today in every case.
        if (curentHours > 23) {
            curentHours = 0;
        }

        int OffHours = curentHours;
        // The default off time is 5 minutes after the on time. For example, an on time of 10:56
        // gives 61, which becomes 7 with the hour moved to 11, so the off time is 11:07.
        int OffMin = curentMin + 5;
        if (OffMin >= 60) {
            OffMin = 7;
            OffHours = OffHours + 1;
        }
        if (OffHours > 23) {
            OffHours = 0;
        }
        // The same on and off defaults go into both the periodic and the timer fields.
        mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
        mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));
        mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
        mTimerOffTimeView.setText(formatTime(OffHours, OffMin));
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is already zero-based and the day gets -1, to fit formatYear adding 1 to
        // each.
        mTimerOnTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
        mTimerOffTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
    }

    /**
     * set listener
     */
    private void setListener() {
        // Save passes all validation and sending to saveTimeTask. The screen closes only on a
        // successful reply.
        mSaveButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });

        // Switching tabs is allowed only in add mode, and only when the timer type is not already
        // in effect. Tag 2 is the timer tab in moveArrowUpAnmin.
        mTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mAddNewTask && mEditTaskType != SlTimerListActivity.TASK_TIMER) {
                    SlTimerEditActivity.this.setTitle(R.string.edit_timer);
                    moveArrowUpAnmin(mEditTaskType, 2);
                    mTimerTaskLayout.setVisibility(View.VISIBLE);
                    mPeriodTaskLayout.setVisibility(View.GONE);
                    // The period pickers are hidden so that no period panel stays open under the
                    // timer tab.
                    mSelectPeriodTimeLayout.setVisibility(View.GONE);
                    mSelectWeekLayout.setVisibility(View.GONE);
                }
            }
        });

        /** 选择星期更改 **/
        mWeeksLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Shows the weekday panel and hides both time pickers. Taps on the day views then
                // edit mWeeks.
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
            }
        });

        /** 周期任务 **/
        mPeriodButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Mirror of the timer tab: add mode only, tag 1 is the period tab, and the timer
                // pickers are hidden.
                if (mAddNewTask && mEditTaskType != SlTimerListActivity.TASK_PERIOD) {
                    SlTimerEditActivity.this.setTitle(R.string.edit_period_task);
                    moveArrowUpAnmin(mEditTaskType, 1);
                    mTimerTaskLayout.setVisibility(View.GONE);
                    mPeriodTaskLayout.setVisibility(View.VISIBLE);
                    mSelectTimerTimeLayout.setVisibility(View.GONE);
                    mSelectTimerYearLayout.setVisibility(View.GONE);
                }
            }
        });

        /** 周期任务时间 **/
        mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The flag is set before the wheels move, so the shared period wheel listener
                // writes into the on time text.
                mInSelectPeriodOnTime = true;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                // Places the wheels on the shown HH:mm, since the item index equals the value.
                // Text that does not parse, such as err_time, moves both wheels to 0 instead.
                try {
                    String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception eee) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Off-time version: the flag is cleared first, so wheel changes update the off
                // text.
                mInSelectPeriodOnTime = false;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mPeriodOffTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception eee) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }

            }
        });

        /** 定时任务时间 **/

        mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Selects the timer on time for the shared hour and minute listener, then shows
                // only the hour and minute panel.
                mInSelectTimerOnTime = true;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOnTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception eee) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Selects the timer off time for the same listener. Parse failures again fall back
                // to 00:00.
                mInSelectTimerOnTime = false;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOffTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception eee) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }

            }
        });

        // The year wheel's newValue is an offset, so the real year is newValue + mCurrentYear. The
        // day range is rebuilt for the month now on the month wheel, using that year for February.
        // The date text picked by mInSelectOnTimeYear is then rewritten.
        mTimerYearView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + mCurrentYear;
                // The month wheel item is zero-based, so +1 gives the month number held in the
                // lists.
                if (mMonthBigList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))) {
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

                // formatYear gets the raw wheel items: the year offset plus mCurrentYear, and the
                // zero-based month and day it adds 1 to.
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });
        // A month change resets the day range to that month's length, for example 30 for month 4,
        // or 28 or 29 for month 2 depending on the year wheel. It then rewrites the selected date
        // text.
        mTimerMonthView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 年份轮只存偏移量，需加上当前年份
                int year_num = mTimerYearView.getCurrentItem() + mCurrentYear;
                if (mMonthBigList.contains(String.valueOf(month_num))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                } else if (mMonthLittleList.contains(String.valueOf(month_num))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    } else {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                    }
                }
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });
        // A day change only needs the selected date text rewritten from all three wheels.
        mTimerDayView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(
                            mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });

        // Each pair of hour and minute wheels shares one listener. The listener writes both wheel
        // values whenever either one changes.
        mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
        mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);
        mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
        mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);

        // Each weekday tap flips its mWeeks flag between 0 and 1, switches the blue highlight on
        // or off to match, and rebuilds the label. The other six handlers do the same for indexes
        // 1 to 6.
        mSunText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mSunText.setBackgroundResource(R.color.blue);
                    mWeeks[0] = 1;
                } else {
                    // A null background removes the blue highlight, so the day shows as
                    // unselected.
                    mSunText.setBackgroundDrawable(null);
                    mWeeks[0] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mMonText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[1] == 0) {
                    mMonText.setBackgroundResource(R.color.blue);
                    mWeeks[1] = 1;
                } else {
                    mMonText.setBackgroundDrawable(null);
                    mWeeks[1] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));

            }
        });

        mTueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[2] == 0) {
                    mTueText.setBackgroundResource(R.color.blue);
                    mWeeks[2] = 1;
                } else {
                    mTueText.setBackgroundDrawable(null);
                    mWeeks[2] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mWedText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[3] == 0) {
                    mWedText.setBackgroundResource(R.color.blue);
                    mWeeks[3] = 1;
                } else {
                    mWedText.setBackgroundDrawable(null);
                    mWeeks[3] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mThuText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[4] == 0) {
                    mThuText.setBackgroundResource(R.color.blue);
                    mWeeks[4] = 1;
                } else {
                    mThuText.setBackgroundDrawable(null);
                    mWeeks[4] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mFriText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[5] == 0) {
                    mFriText.setBackgroundResource(R.color.blue);
                    mWeeks[5] = 1;
                } else {
                    mFriText.setBackgroundDrawable(null);
                    mWeeks[5] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        mSatText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWeeks[6] == 0) {
                    mSatText.setBackgroundResource(R.color.blue);
                    mWeeks[6] = 1;
                } else {
                    mSatText.setBackgroundDrawable(null);
                    mWeeks[6] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });

        /** 开定时任务 **/
        mTimeOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            // Flips the timer on flag along with its image and row background. saveTimeTask turns
            // the flag into the sub-device bit.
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
        /** 关定时任务 **/
        mTimeOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            // Same toggle for the timer off action.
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

        /** 开周期任务 **/
        mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Flips the periodic on flag. At save a false flag writes onTimeDone 1 and the
                // out-of-range 30:62.
                if (mPeriodOnTimeEnable) {
                    mPeriodOnTimeEnable = false;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPeriodOnTimeEnable = true;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        /** 关周期任务 **/
        mPeriodOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Same toggle for the periodic off time, used by offTimeDone, offHour and offMin
                // at save.
                if (mPeriodOffTimeEnable) {
                    mPeriodOffTimeEnable = false;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPeriodOffTimeEnable = true;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });

        /** 年－日选择 **/
        mTimerOnTimeYearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Places the date wheels on the shown on date. For example, "<year>-03-15" gives
                // year item <year> - mCurrentYear, month item 2 and day item 14. The text always
                // comes from formatYear, so it splits into three numbers.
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
        mTimerOffTimeYearView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Same for the off date, after pointing the date wheel listeners at the off text.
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
     * Writes the current timer hour and minute wheel values as HH:mm into the on or off text,
     * chosen by mInSelectTimerOnTime.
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
     * Writes the period wheel values as HH:mm into the on or off text, chosen by
     * mInSelectPeriodOnTime.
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
     * Takes a zero-based month and day and prints them 1-based, so formatYear(y, 0, 4) gives
     * "y-01-05". splitYear reverses this by splitting on "-".
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d-%02d-%02d", year, (month + 1), (day + 1));
    }

    /**
     * Two-digit hour and minute, for example formatTime(7, 5) gives "07:05", which splitHour
     * splits on ":".
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Adds, for each index flagged 1, two spaces and the matching week_array entry. For example,
     * {0,1,0,0,0,0,1} gives entries 1 and 6. With no day flagged, the result is the run-once
     * string.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek = selectWeek + "  " + weeksStrings[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }

    /**
     * Builds the complete task lists that should exist after the save and passes them to
     * saveTimerTask. An early return with a toast happens only when an add would exceed 8 tasks of
     * that type.
     */
    private void saveTimeTask() {
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();

        // These are new lists holding the device's task objects. An edited entry is replaced by a
        // new object, so the device's tasks change only on a success reply.
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

        // The type read here is the one set at the end of the last tab animation.
        if (mEditTaskType == SlTimerListActivity.TASK_TIMER) {

            BLSP2TimerTaskInfo blsp2TimerTaskInfo;
            if (mAddNewTask) {
                // Adding is refused once the timer list already holds 8 entries.
                if (sp2TimerInfos.size() >= 8) {
                    CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                    return;
                }
                blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
            } else {
                blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
            }
            /** 开关使能位 **/
            if (mTimerOnTimeEnable) {
                // Only this sub-device's bit is set, for example sub-device 2 gives 0x04. A
                // disabled action stores 0.
                blsp2TimerTaskInfo.onEnable = (0x01) << mControldDevice.getSubDevice();
            } else {
                blsp2TimerTaskInfo.onEnable = 0x00;
            }
            if (mTimerOffTimeEnable) {
                blsp2TimerTaskInfo.offEnable = (0x01) << mControldDevice.getSubDevice();
            } else {
                blsp2TimerTaskInfo.offEnable = 0x00;
            }
            /** 开定时任务 **/
            String[] onYears = splitYear(mTimerOnTimeYearView.getText().toString());
            String[] onMins = splitHour(mTimerOnTimeView.getText().toString());
            // The on date and time texts are parsed into numbers, then mTimeDiff is added back,
            // reversing the subtraction done for display. The sum is split into the stored fields.
            long onTime = CommonUnit.changeDataToMill(Integer.parseInt(onYears[0]),
                    Integer.parseInt(onYears[1]), Integer.parseInt(onYears[2]),
                    Integer.parseInt(onMins[0]), Integer.parseInt(onMins[1]))
                    + mApplication.mTimeDiff;
            blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill(onTime);
            blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill(onTime);
            blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill(onTime);
            blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill(onTime);
            blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill(onTime);

            /** 关定时任务 **/
            String[] offYears = splitYear(mTimerOffTimeYearView.getText().toString());
            String[] offMins = splitHour(mTimerOffTimeView.getText().toString());
            // Same parsing and conversion for the off date and time.
            long offTime = CommonUnit.changeDataToMill(Integer.parseInt(offYears[0]),
                    Integer.parseInt(offYears[1]), Integer.parseInt(offYears[2]),
                    Integer.parseInt(offMins[0]), Integer.parseInt(offMins[1]))
                    + mApplication.mTimeDiff;

            blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill(offTime);
            blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill(offTime);
            blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill(offTime);
            blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill(offTime);
            blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill(offTime);

            // An add appends at the end. An edit replaces the entry at mEditPostion in the copied
            // list.
            if (mAddNewTask) {
                sp2TimerInfos.add(blsp2TimerTaskInfo);
            } else {
                sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
            }
        } else {
            BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
            if (mAddNewTask) {
                // Adding is refused once the periodic list already holds 8 entries.
                if (sp2PeriodicTasks.size() >= 8) {

                    CommonUnit.toastShow(this, R.string.error_max_8_period_list);
                    return;
                }
                blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
            } else {
                blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
            }
            // Both done flags start at 0, and each becomes 1 only when its time is disabled below.
            blsp2TimerTaskInfo.onTimeDone = 0x00;
            blsp2TimerTaskInfo.offTimeDone = 0x00;
            /** 开周期任务 **/
            int onHour = 30;
            // 30 and 62 lie outside the hour and minute ranges. They are kept for a disabled on
            // time, and initView reads such values back as disabled. If parsing fails partway,
            // whatever was already assigned stays.
            int onMin = 62;
            // A disabled toggle, or a "-" in the text (which an HH:mm value never has), marks the
            // on time as done and leaves it at 30:62.
            if (!mPeriodOnTimeEnable || mPeriodOnTimeView.getText().toString().contains("-")) {
                blsp2TimerTaskInfo.onTimeDone = 0x01;
            } else {
                try {
                    String[] onTimeArray = splitHour(mPeriodOnTimeView.getText().toString());
                    onHour = Integer.parseInt(onTimeArray[0]);
                    onMin = Integer.parseInt(onTimeArray[1]);
                    // Adds mTimeDiff back to the entered hour and minute, then splits the result,
                    // reversing the subtraction done for display.
                    long time = CommonUnit.changeDataToMill(onHour, onMin) + mApplication.mTimeDiff;
                    onHour = CommonUnit.getHourByMill(time);
                    onMin = CommonUnit.getMinByMill(time);
                } catch (Exception mE) {
                }
            }
            blsp2TimerTaskInfo.onHour = onHour;
            blsp2TimerTaskInfo.onMin = onMin;
            /** 关周期任务 **/
            int offHour = 30;
            // Same out-of-range defaults and handling for the off time.
            int offMin = 62;
            if (!mPeriodOffTimeEnable || mPeriodOffTimeView.getText().toString().contains("-")) {
                blsp2TimerTaskInfo.offTimeDone = 0x01;
            } else {
                try {
                    String[] offTimeArray = splitHour(mPeriodOffTimeView.getText().toString());
                    offHour = Integer.parseInt(offTimeArray[0]);
                    offMin = Integer.parseInt(offTimeArray[1]);
                    long time1 = CommonUnit.changeDataToMill(offHour, offMin)
                            + mApplication.mTimeDiff;
                    offHour = CommonUnit.getHourByMill(time1);
                    offMin = CommonUnit.getMinByMill(time1);
                } catch (Exception mE) {
                }
            }
            blsp2TimerTaskInfo.offHour = offHour;
            blsp2TimerTaskInfo.offMin = offMin;
            // The task gets the mWeeks array itself: the clone made in initView when editing, or
            // the array this activity started with when adding.
            blsp2TimerTaskInfo.weeks = mWeeks;

            // A new task is enabled for this sub-device's bit only. An edited task keeps the
            // enable mask of the entry it replaces.
            if (mAddNewTask) {
                blsp2TimerTaskInfo.enable = (0x01) << mControldDevice.getSubDevice();
                sp2PeriodicTasks.add(blsp2TimerTaskInfo);
            } else {
                blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
                sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
            }
        }
        // Passes both full lists, including the unchanged ones, because the request sends every
        // task at once.
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }

    /**
     * Splits "year-MM-dd" into three strings for Integer.parseInt.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits "HH:mm" into two strings. For err_time text, parseInt then fails and callers fall
     * back.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
                               final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {

        // Encodes both lists into one payload for the device and wraps it as a request. The lists
        // are captured so the callback can store them after the reply.
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        // 设置设备时间
        String sendDataPowerOn = BLNetworkParser.setTimeData(mApplication.mControlDevice,
                editSp2TimerUnit.getPeriodTaskByte(mApplication.mControlDevice,
                        sp2PeriodicTasks, spTimerInfos));

        // The callback shows a progress dialog before the send, and on the reply decides between
        // storing the lists and showing an error.
        mApplication.mNetUnit.sendData(sendDataPowerOn, new AsyncTaskCallBack() {

            // Holds the dialog from onPreExecute until onPostExecute dismisses it.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                // 设置中
                myProgressDialog = MyProgressDialog.createDialog(SlTimerEditActivity.this);
                myProgressDialog.setMessage(R.string.settting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The dialog is dismissed first, so it closes on success, on an error code and on
                // a null result alike.
                myProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(
                        mApplication.mControlDevice, returnMSG);
                // Only reply code 0 counts as success. A non-zero code is shown through
                // ErrCodeParseUnit, and a null result as a network error.
                if (result != null && result.getCode() == 0) {
                    // Clearing and refilling replaces the contents of the device's own lists in
                    // place, so anything holding those lists sees the saved tasks.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    mApplication.mControlDevice = mControldDevice;
                    // The screen closes only after a successful save. On failure it stays open
                    // with the fields unchanged.
                    SlTimerEditActivity.this.back();
                } else if (result != null) {
                    // 返回码
                    CommonUnit.toastShow(SlTimerEditActivity.this,
                            ErrCodeParseUnit.parser(SlTimerEditActivity.this, result.getCode()));
                } else {
                    // 网络断开
                    CommonUnit.toastShow(SlTimerEditActivity.this, R.string.err_network);
                }
            }
        });

    }
}
