/*
 * Edits one timer entry of a smart plug and sends the plug's whole timer table back to it.
 * onCreate reads from the intent whether to add or edit, the task type (weekly period task or
 * dated one-shot timer) and the list position, then wires the views, fills the wheels and shows
 * either the stored entry or defaults near the current time. Wheel pickers and tap handlers keep
 * the on and off text views and the mWeeks flags in step, and saveTimeTask later parses those
 * texts, not the wheels. saveTimeTask builds copies of the device's lists with the change applied,
 * and saveTimerTask encodes and sends them, replacing the device model's lists only after a zero
 * result code.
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

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Screen state is shared across handlers: mEditTaskType picks which branch of saveTimeTask runs,
 * the mInSelect flags route wheel changes to one text view, and the four enable flags decide which
 * times are written to the device.
 */
public class MeterSp2TimeEditActivity extends BaseTitleActivity {

    /**
     * True when the intent asks for a new entry. Only then can the tab buttons switch the task
     * type, and only then is the limit of eight entries checked on save.
     */
    private boolean                  mAddNewTask;
    private BLNetworkDataParse       mBlNetworkDataParse;
    /**
     * Index of the edited entry in the device's periodic or one-shot list, whichever mEditTaskType
     * picks; when adding it is read only to rebuild unused state.
     */
    private int                      mEditPostion;
    private int                      mEditTaskType;                                              // 1 period 2 timer;
    private WheelView                mPeriodHourView;
    private WheelView                mPeriodMinView;
    private WheelView                mTimerHoursView;
    private WheelView                mTimerMinsView;
    private WheelView                mTimerMonthView;
    private WheelView                mTimerDayView;
    private WheelView                mTimerYearView;
    private Button                   mSaveButton;
    private LinearLayout             mWeeksLayout;
    private SettingUnit              mSettingUnit;
    private int                      currentWeekDay;
    private TextView                 mSunText;
    private TextView                 mMonText;
    private TextView                 mTueText;
    private TextView                 mWedText;
    private TextView                 mThuText;
    private TextView                 mFriText;
    private TextView                 mSatText;
    private TextView                 mPeriodWeeksText;
    private Button                   mTimerButton;
    private Button                   mPeriodButton;
    private LinearLayout             mPeriodTaskLayout;
    private LinearLayout             mPeriodOnTimeLayout;
    private LinearLayout             mPeriodOffTimeLayout;
    private LinearLayout             mTimerTaskLayout;
    private LinearLayout             mTimerOnTimeLayout;
    private LinearLayout             mTimerOffTimeLayout;
    private LinearLayout             mSelectWeekLayout;
    private LinearLayout             mSelectPeriodTimeLayout;
    private LinearLayout             mSelectTimerTimeLayout;
    private LinearLayout             mSelectTimerYearLayout;
    private LinearLayout             mButtonPeriodLayout;
    private LinearLayout             mButtonTimeLayout;
    /**
     * mMoveArrow is the copy that slides between the tabs during the animation, while mPeriodArrow
     * and mTimerArrow are the fixed arrows shown under the active tab once it ends.
     */
    private View                     mMoveArrow;
    private View                     mTimerArrow;
    private View                     mPeriodArrow;
    private TextView                 mTimerOnTimeView;
    private TextView                 mTimerOffTimeView;
    private TextView                 mTimerOnTimeYearView;
    private TextView                 mTimerOffTimeYearView;
    private TextView                 mPeriodOnTimeView;
    private TextView                 mPeriodOffTimeView;
    private ImageView                mTimeOnTimeEnableView;
    private ImageView                mTimeOffTimeEnableView;
    private ImageView                mPeriodOnTimeEnableView;
    private ImageView                mPeriodOffTimeEnableView;
    private ManageDevice             mControldDevice;
    /**
     * The hour and minute wheels are shared by the on and off time. This flag is set by tapping a
     * time text and tells the wheel listener which text to rewrite; mInSelectPeriodOnTime and
     * mInSelectOnTimeYear do the same for the period wheels and the date wheels.
     */
    private boolean                  mInSelectTimerOnTime;
    private boolean                  mInSelectPeriodOnTime;
    private boolean                  mInSelectOnTimeYear;
    /**
     * Year shown by the first item of the year wheel. The item index plus this value gives the
     * chosen year, and the wheel spans only this year and the next.
     */
    private int                      mCurrentYear;
    /**
     * Months with 31 days and with 30 days, held as strings so a 1-based month number can be
     * looked up with String.valueOf. A month in neither list is treated as February.
     */
    private String[]                 monthsBig          = { "1", "3", "5", "7", "8", "10", "12" };
    private String[]                 monthsLittle       = { "4", "6", "9", "11" };
    private final List<String>       mMonthBigList      = Arrays.asList(monthsBig);
    private final List<String>       mMonthLittleList   = Arrays.asList(monthsLittle);

    /**
     * Each flag chooses whether its time is written to the device. A disabled periodic time is
     * sent with its done flag set, and a disabled one-shot time is sent with its enable field 0.
     */
    private boolean                  mPeriodOnTimeEnable  = true;
    private boolean                  mPeriodOffTimeEnable = true;
    private boolean                  mTimerOnTimeEnable   = true;
    private boolean                  mTimerOffTimeEnable  = true;

    /**
     * One flag per weekday, with Sunday at index 0 through Saturday at 6, matching the order of
     * the seven day text views; 1 means selected. If no flag is set, the summary shows the
     * run-once text.
     */
    private int[]                    mWeeks             = new int[7];

    /**
     * Rewrites the one-shot on or off time text from the shared hour and minute wheels whenever
     * either wheel moves. For example, items 7 and 5 give 07:05.
     */
    OnWheelChangedListener           mTimerTaskTimeViewListener  = new OnWheelChangedListener() {
                                                                 @Override
                                                                 public void onChanged(WheelView wheel,
                                                                         int oldValue, int newValue) {
                                                                     if (mInSelectTimerOnTime) {
                                                                         mTimerOnTimeView
                                                                                 .setText(formatTime(
                                                                                         mTimerHoursView
                                                                                                 .getCurrentItem(),
                                                                                         mTimerMinsView
                                                                                                 .getCurrentItem()));
                                                                     } else {
                                                                         mTimerOffTimeView
                                                                                 .setText(formatTime(
                                                                                         mTimerHoursView
                                                                                                 .getCurrentItem(),
                                                                                         mTimerMinsView
                                                                                                 .getCurrentItem()));
                                                                     }

                                                                 }
                                                             };

    /**
     * Same as the one-shot listener, but for the period task's time texts and wheels.
     */
    OnWheelChangedListener           mPeriodTimerTimeViewListener  = new OnWheelChangedListener() {
                                                                @Override
                                                                public void onChanged(WheelView wheel,
                                                                        int oldValue, int newValue) {
                                                                    if (mInSelectPeriodOnTime) {
                                                                        mPeriodOnTimeView
                                                                                .setText(formatTime(
                                                                                        mPeriodHourView
                                                                                                .getCurrentItem(),
                                                                                        mPeriodMinView
                                                                                                .getCurrentItem()));
                                                                    } else {
                                                                        mPeriodOffTimeView
                                                                                .setText(formatTime(
                                                                                        mPeriodHourView
                                                                                                .getCurrentItem(),
                                                                                        mPeriodMinView
                                                                                                .getCurrentItem()));
                                                                    }

                                                                }
                                                            };

    /**
     * findView must run first because every later step dereferences its views. initWeelView must
     * run before initView because initAddView formats dates with mCurrentYear, which initWeelView
     * sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_edit_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));

        setTitle(R.string.edit_period_task);
        // The device being edited is the application's shared mControlDevice; its SpminiInfo lists
        // are read here and replaced after a confirmed save.
        mControldDevice = mApplication.mControlDevice;
        mSettingUnit = new SettingUnit(this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // Without extras the screen adds a new period task at position 0.
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", MeterSp2TimerListActivity.TASK_PERIOD);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        currentWeekDay = CommonUnit.getWeekByDate();

        findView();
        setListener();
        initWeelView();
        initView();
    }

    /**
     * Looks up every view once and caches it in the fields. All other methods assume these are
     * non-null.
     */
    private void findView() {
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
     * Sets labels, cyclic scrolling and ranges on all wheels. The day wheel's length follows the
     * current month: for February, a year such as 2024 (divisible by 4, not by 100) gets 29 days,
     * 1900 gets 28 and 2000 gets 29.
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

        // Two-item year wheel: index 0 is this year and index 1 the next.
        mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear + 1));
        mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));

        // Calendar.MONTH counts from 0, so 1 is added before the lookup.
        if (mMonthBigList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (mMonthLittleList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else if ((mCurrentYear % 4 == 0 && mCurrentYear % 100 != 0) || mCurrentYear % 400 == 0) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
        } else {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }

        // The hour and minute wheels start at 0, so an item index equals the value it shows. The
        // tap handlers rely on this when they pass parsed numbers straight to setCurrentItem.
        mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    }

    /**
     * Slides the arrow from under one tab to under the other and sets the tab backgrounds when it
     * ends; position 1 is period and 2 is timer. Each tab is half of Settings.P_WIDTH wide and the
     * arrow is centred under it. With P_WIDTH 1080 and a 40-pixel arrow, position 1 gives 270 - 20
     * = 250 and position 2 gives 540 + 270 - 20 = 790.
     */
    private void moveArrowUpAnmin(int lastPosition, final int toMoveTag) {
        // The task type changes at once, so a save during the 300 ms slide saves the shown tab.
        mEditTaskType = toMoveTag;
        int width = Settings.P_WIDTH / 2;
        int mStartPosition = (lastPosition - 1) * width + width / 2 - (mPeriodArrow.getWidth() / 2);
        int mEndPosition = (toMoveTag - 1) * width + width / 2 - (mMoveArrow.getWidth() / 2);
        TranslateAnimation translateAnimation = new TranslateAnimation(mStartPosition,
                mEndPosition, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mMoveArrow.setVisibility(View.VISIBLE);
                // The fixed arrow under the tab being left is hidden while the moving copy is
                // shown.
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
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The moving arrow is removed, and the target tab's fixed arrow and button
                // backgrounds take over. Values other than 1 or 2 change nothing.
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
                    default:
                        break;
                }
            }
        });
        mMoveArrow.startAnimation(translateAnimation);
    }

    /**
     * Called with the same start and end, the animation only applies the current type's tab look.
     * A new entry gets defaults; an edited entry is read from the device's list and shown in phone
     * time.
     */
    private void initView() {
        moveArrowUpAnmin(mEditTaskType, mEditTaskType);
        if (mAddNewTask) {
            initAddView();
        } else {
            if (mEditTaskType == MeterSp2TimerListActivity.TASK_PERIOD) {// period
                // Editing a period entry hides the timer tab button, so the task type stays fixed.
                mButtonTimeLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);

                try {
                    SpminiPeriodicTaskInfo task = mControldDevice.getSpminiInfo().periodicTaskList
                            .get(mEditPostion);
                    if (task != null) {
                        // mWeeks is a copy of the stored task's weeks, so the weekday toggles do
                        // not change that task's array before a save. The weekdays are the
                        // device's; below they are moved to the phone's days as the time is, the
                        // reverse of the conversion in saveTimeTask.
                        mWeeks = task.weeks.clone();

                        // A stored on time out of range is shown as an error text and marked
                        // disabled. A save then sends this side as done unless the user enables it
                        // again.
                        if (task.onHour < 0 || task.onHour >= 24 || task.onMin < 0
                                || task.onMin >= 60) {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                            mPeriodOnTimeEnable = false;
                        } else {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);

                            // The stored time is device time. Subtracting the application's
                            // mTimeDiff gives the phone time that is shown and edited, and
                            // saveTimeTask adds the same offset back.
                            long time = CommonUnit.changeDataToMill(task.onHour, task.onMin);

                            time = time - mApplication.mTimeDiff;
                            // A shift into the day before or after moves the weekdays the other way.
                            mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(task.weeks,
                                    -CommonUnit.getDiffDay(time, System.currentTimeMillis()));
                            mPeriodOnTimeView
                                    .setText(CommonUnit.toTime(CommonUnit.getHourByMill(time),
                                            CommonUnit.getMinByMill(time)));
                        }

                        if (task.offHour < 0 || task.offHour >= 24 || task.offMin < 0
                                || task.offMin >= 60) {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                        } else {
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                            long time = CommonUnit.changeDataToMill(task.offHour, task.offMin);

                            time = time - mApplication.mTimeDiff;
                            // As in saveTimeTask, the off time sets the weekdays only without an
                            // on time.
                            if (!mPeriodOnTimeEnable) {
                                mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(task.weeks,
                                        -CommonUnit.getDiffDay(time, System.currentTimeMillis()));
                            }
                            mPeriodOffTimeView
                                    .setText(CommonUnit.toTime(CommonUnit.getHourByMill(time),
                                            CommonUnit.getMinByMill(time)));
                        }

                        // Shows the selected day names and marks each selected day view blue;
                        // unselected views keep their layout background.
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                        if (mWeeks[0] == 1) {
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

                } catch (Exception e) {
                    // Any exception while reading the stored entry, such as a position outside the
                    // list, falls back to the defaults a new entry would get. The period layouts
                    // set above stay shown.
                    initAddView();
                }
            } else if (mEditTaskType == MeterSp2TimerListActivity.TASK_TIMER) {// timer
                // Editing a one-shot entry hides the period tab button, so the task type stays
                // fixed.
                mButtonPeriodLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.VISIBLE);
                mPeriodTaskLayout.setVisibility(View.GONE);
                // Unlike the period branch, this has no fallback. mEditPostion must be a valid
                // index into the device's one-shot list.
                BLSP2TimerTaskInfo task = mControldDevice.getSpminiInfo().timerTaskList.get(
                        mEditPostion);
                // Each stored date and time is turned into milliseconds and shifted to phone time.
                // The results of getMonthByMill and getDayByMill have 1 subtracted because
                // formatYear adds 1 back, so the text shows the values those calls return.
                long time = CommonUnit.changeDataToMill(task.onTime.year, task.onTime.month,
                        task.onTime.day, task.onTime.hour, task.onTime.minute);
                time = time - mApplication.mTimeDiff;

                mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(time),
                        CommonUnit.getMinByMill(time)));
                mTimerOnTimeYearView
                        .setText(formatYear(CommonUnit.getYearByMill(time),
                                CommonUnit.getMonthByMill(time) - 1,
                                CommonUnit.getDayByMill(time) - 1));
                time = CommonUnit.changeDataToMill(task.offTime.year, task.offTime.month,
                        task.offTime.day, task.offTime.hour, task.offTime.minute);
                time = time - mApplication.mTimeDiff;
                mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(time),
                        CommonUnit.getMinByMill(time)));
                mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(time),
                        CommonUnit.getMonthByMill(time) - 1, CommonUnit.getDayByMill(time) - 1));

                // An enable value of 0 marks that side off, and any other value counts as on. The
                // row turns blue or red_aphe to match, as the enable toggles do.
                if (task.onEnable == 0) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
                }
                if (task.offEnable == 0) {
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
     * Fills both task types' texts with defaults: the on time is two minutes after the phone's
     * time and the off time five minutes after that, both dated today. Minute overflow jumps to a
     * fixed minute: at 10:58 the on time is 11:02 and the off time 11:07, and at 10:50 they are
     * 10:52 and 10:57. An hour past 23 wraps to 0, and the date texts stay on today.
     */
    private void initAddView() {
        int h = CommonUnit.getPhoneHour();
        int m = CommonUnit.getPhoneMin() + 2;
        if (m >= 60) {
            m = 2;
            h += 1;
        }
        if (h > 23) {
            h = 0;
        }

        int hOff = h;
        int mOff = m + 5;
        if (mOff >= 60) {
            mOff = 7;
            hOff += 1;
        }
        if (hOff > 23) {
            hOff = 0;
        }
        mPeriodOnTimeView.setText(formatTime(h, m));
        mPeriodOffTimeView.setText(formatTime(hOff, mOff));

        mTimerOnTimeView.setText(formatTime(h, m));
        mTimerOffTimeView.setText(formatTime(hOff, mOff));

        // Calendar.MONTH is already 0-based and DAY_OF_MONTH is 1-based, so 1 is subtracted from
        // the day only, matching formatYear's 0-based arguments.
        Calendar calendar = Calendar.getInstance();
        mTimerOnTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
        mTimerOffTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));

    }

    /**
     * Wires every handler. Only the save button reaches the device; the rest change the fields and
     * texts that saveTimeTask reads.
     */
    private void setListener() {
        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });

        mTimerButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The type can be switched only for a new entry and only to the other type. The
                // period tab's pickers are hidden so they do not stay open over the timer tab.
                if (mAddNewTask && mEditTaskType != MeterSp2TimerListActivity.TASK_TIMER) {
                    setTitle(R.string.edit_timer);
                    moveArrowUpAnmin(mEditTaskType, 2);
                    mTimerTaskLayout.setVisibility(View.VISIBLE);
                    mPeriodTaskLayout.setVisibility(View.GONE);
                    mSelectPeriodTimeLayout.setVisibility(View.GONE);
                    mSelectWeekLayout.setVisibility(View.GONE);
                }
            }
        });

        // Shows the weekday picker in place of the time pickers.
        mWeeksLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
            }
        });

        mPeriodButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mAddNewTask && mEditTaskType != MeterSp2TimerListActivity.TASK_PERIOD) {
                    setTitle(R.string.edit_period_task);
                    moveArrowUpAnmin(mEditTaskType, 1);
                    mTimerTaskLayout.setVisibility(View.GONE);
                    mPeriodTaskLayout.setVisibility(View.VISIBLE);
                    mSelectTimerTimeLayout.setVisibility(View.GONE);
                    mSelectTimerYearLayout.setVisibility(View.GONE);
                }
            }
        });

        // Points the shared period wheels at the on time and loads them from its HH:mm text; for
        // example, 07:30 selects hour item 7 and minute item 30. If the text does not split into
        // two numbers, both wheels reset to 0.
        mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectPeriodOnTime = true;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] hours = splitHour(mPeriodOnTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(hours[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(hours[1]));
                } catch (Exception e) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        // Same as the on time handler, but aimed at the period off time text.
        mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectPeriodOnTime = false;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] hours = splitHour(mPeriodOffTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(hours[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(hours[1]));
                } catch (Exception e) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        // Points the shared one-shot hour and minute wheels at the on time, with the same parse
        // and fallback as the period texts.
        mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectTimerOnTime = true;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] hours = splitHour(mTimerOnTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(hours[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(hours[1]));
                } catch (Exception e) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }

            }
        });

        // Points the shared one-shot wheels at the off time, so later wheel moves rewrite the off
        // text.
        mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectTimerOnTime = false;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] hours = splitHour(mTimerOffTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(hours[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(hours[1]));
                } catch (Exception e) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        // Rebuilds the day wheel for the chosen month, where only February depends on the year.
        // For example, year item 1 with mCurrentYear 2023 gives 2024 and so 29 days. The on or off
        // date text is then rewritten from all three wheels.
        mTimerYearView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + mCurrentYear;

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
                // mInSelectOnTimeYear, set by tapping a date text, decides which date text follows
                // the wheels.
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

        // newValue is the 0-based item, so 1 is added to get the month number. After the day wheel
        // is resized, the selected date text is rewritten.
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

        // Rewrites the on or off date text, picked by mInSelectOnTimeYear, from the three date
        // wheels.
        mTimerDayView.addChangingListener(new OnWheelChangedListener() {

            @Override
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

        // One listener instance serves both wheels, so moving either one rewrites the whole HH:mm
        // text.
        mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
        mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);

        mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
        mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);

        // Each weekday view flips its flag in mWeeks and its blue background, then rebuilds the
        // summary text. Index 0 is Sunday through 6 for Saturday.
        mSunText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mSunText.setBackgroundResource(R.color.blue);
                    mWeeks[0] = 1;
                } else {
                    mSunText.setBackgroundDrawable(null);
                    mWeeks[0] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));

            }
        });
        mMonText.setOnClickListener(new View.OnClickListener() {
            @Override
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
            @Override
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
            @Override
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
            @Override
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
            @Override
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
            @Override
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

        // One-shot enable toggles also tint their row, blue when on and red_aphe when off, as
        // initView does for a stored entry.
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

        // Period enable toggles change only the icon and the flag that saveTimeTask reads.
        mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mPeriodOnTimeEnable) {
                    mPeriodOnTimeEnable = false;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {

                    mPeriodOnTimeEnable = true;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });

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

        // Loads the date wheels from the on date text. For example, 2025-03-09 with mCurrentYear
        // 2024 selects year item 1, month item 2 and day item 8.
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

        // Same as the on date handler, but routes later wheel changes to the off date text.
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
     * Takes a 0-based month and day and prints them 1-based with zero padding: (2024, 0, 4) gives
     * 2024-01-05.
     */
    private String formatYear(int year, int month, int day_Of_Month) {
        return String.format("%d-%02d-%02d", year, month + 1, day_Of_Month + 1);
    }

    /**
     * Zero-pads to the HH:mm form that splitHour parses back; (7, 5) gives 07:05.
     */
    private String formatTime(int hours, int mins) {
        return String.format("%02d:%02d", hours, mins);
    }

    /**
     * Joins the names of the selected days from R.array.week_array in array order, each after two
     * spaces. Flags for Monday and Wednesday give two spaces, the Monday name, two spaces, then
     * the Wednesday name. With no day selected, the run-once string is returned.
     */
    private String getweeks(int weeks[]) {
        String weekStr = "";
        String weekInfos[] = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekStr += "  " + weekInfos[i];
            }
        }
        if (weekStr.equals("")) {
            weekStr = getString(R.string.run_one_time);
        }
        return weekStr;
    }

    /**
     * Builds copies of the device's four timer lists with the edited entry applied and passes them
     * to saveTimerTask; the device model is not changed here. The periodic list is deep-copied
     * because its entries are changed in place. The other lists are copied shallowly since their
     * entries are only replaced or read.
     */
    @SuppressWarnings("unchecked")
    private void saveTimeTask() {
        SpminiPeriodicTaskInfo task = null;

        ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

        try {
            sp2PeriodicTasks = CommonUnit.deepCopy(mControldDevice.getSpminiInfo().periodicTaskList);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
        sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
        sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());

        if (mEditTaskType == MeterSp2TimerListActivity.TASK_TIMER) {
            // As for the periodic list, the limit is checked only when adding. Every field is set
            // below, so an edited entry is replaced by a new object and the stored one stays as it
            // is until the device confirms.
            if (mAddNewTask && sp2TimerInfos.size() >= 8) {
                CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                return;
            }
            // A fresh object is filled from the enable flags, and CommonUnit.setDeviceTime fills
            // its on and off time fields from the date and time texts.
            BLSP2TimerTaskInfo timerTask = new BLSP2TimerTaskInfo();
            timerTask.onEnable = mTimerOnTimeEnable ? 1 : 0;
            timerTask.offEnable = mTimerOffTimeEnable ? 1 : 0;

            CommonUnit.setDeviceTime(timerTask.onTime, mTimerOnTimeYearView, mTimerOnTimeView);
            CommonUnit.setDeviceTime(timerTask.offTime, mTimerOffTimeYearView, mTimerOffTimeView);

            // A new entry goes at the end, and an edit replaces the entry at mEditPostion.
            if (mAddNewTask) {
                sp2TimerInfos.add(timerTask);
            } else {
                sp2TimerInfos.set(mEditPostion, timerTask);
            }
            saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
            return;
        }

        // Only entries whose on and off hour, minute and second are all in range count toward the
        // limit of eight. For example, nine stored entries, two with out-of-range values, count as
        // seven, so one more may be added.
        if (mAddNewTask) {

            ArrayList<SpminiPeriodicTaskInfo> periodTaskList = new ArrayList<SpminiPeriodicTaskInfo>();

            for (SpminiPeriodicTaskInfo taskInfo : sp2PeriodicTasks) {
                if (taskInfo.onHour >= 0 && taskInfo.onHour < 24 && taskInfo.onMin >= 0
                        && taskInfo.onMin < 60 && taskInfo.onSec >= 0 && taskInfo.onSec < 60
                        && taskInfo.offHour >= 0 && taskInfo.offHour < 24 && taskInfo.offMin >= 0
                        && taskInfo.offMin < 60 && taskInfo.offSec >= 0 && taskInfo.offSec < 60) {
                    periodTaskList.add(taskInfo);
                }
            }
            if (periodTaskList.size() < 8) {
                task = new SpminiPeriodicTaskInfo();
            } else {
                CommonUnit.toastShow(this, R.string.error_max_8_period_list);
                return;
            }
        } else {
            // The entry is taken from the deep copy, so the stored task is untouched until the
            // device confirms.
            task = sp2PeriodicTasks.get(mEditPostion);
        }

        // Both done flags start cleared and are set only for a side that is disabled or whose text
        // holds a dash.
        task.onTimeDone = 0;
        task.offTimeDone = 0;

        // These starting values stay in place for a side that is disabled or whose text holds a
        // dash. If parsing fails partway, the values set so far remain.
        int hour = 30;
        int min = 62;
        int sec = 30;
        if (mPeriodOnTimeEnable && !mPeriodOnTimeView.getText().toString().contains("-")) {
            try {
                String[] hours = splitHour(mPeriodOnTimeView.getText().toString());
                hour = Integer.parseInt(hours[0]);
                min = Integer.parseInt(hours[1]);
                // The phone's HH:mm plus mTimeDiff is the device time. The weekday flags are
                // converted with the day difference getDiffDay reports between that time and now,
                // the reverse of the conversion in initView.
                long time = CommonUnit.changeDataToMill(hour, min, sec);

                time = time + mApplication.mTimeDiff;

                hour = CommonUnit.getHourByMill(time);
                min = CommonUnit.getMinByMill(time);
                sec = CommonUnit.getSecByMill(time);

                task.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit
                        .getDiffDay(time, System.currentTimeMillis()));

            } catch (Exception e) {
            }
        } else {
            // A side that is not written is marked done and keeps the starting hour, minute and
            // second.
            task.onTimeDone = 1;
        }
        task.onHour = hour;
        task.onMin = min;
        task.onSec = sec;

        hour = 30;
        min = 62;
        sec = 30;
        if (mPeriodOffTimeEnable && !mPeriodOffTimeView.getText().toString().contains("-")) {
            try {
                String[] hours = splitHour(mPeriodOffTimeView.getText().toString());
                hour = Integer.parseInt(hours[0]);
                min = Integer.parseInt(hours[1]);
                long time = CommonUnit.changeDataToMill(hour, min, sec);
                time = time + mApplication.mTimeDiff;

                hour = CommonUnit.getHourByMill(time);
                min = CommonUnit.getMinByMill(time);
                sec = CommonUnit.getSecByMill(time);
                // The off time decides the weekdays only when the on time is not used.
                if (!mPeriodOnTimeEnable || mPeriodOnTimeView.getText().toString().contains("-")) {
                    task.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit
                            .getDiffDay(time, System.currentTimeMillis()));
                }
            } catch (Exception e) {
            }
        } else {
            task.offTimeDone = 1;
        }
        task.offHour = hour;
        task.offMin = min;
        task.offSec = sec;

        // A new entry is enabled. It gets mask 2 when the night setting stored for this device's
        // MAC is on, and 0 otherwise.
        if (mAddNewTask) {
            task.enable = 1;
            if (mSettingUnit.getNightStatus(mControldDevice.getDeviceMac())) {
                task.mask = 2;
            } else {
                task.mask = 0;
            }

            // A new periodic entry goes at the end of the copied list.
            sp2PeriodicTasks.add(task);
        } else {
            task.enable = sp2PeriodicTasks.get(mEditPostion).enable;
            sp2PeriodicTasks.set(mEditPostion, task);
            ArrayList<SpminiPeriodicTaskInfo> peroidTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
            peroidTaskList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
            peroidTaskList.remove(mEditPostion);

        }
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);

    }

    /**
     * Splits a date text of the form formatYear writes into year, month and day strings.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits HH:mm into hour and minute strings. Text without a colon gives one element, and
     * reading the second then throws inside the callers' try blocks.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * Sends the whole timer state in one command: the device name as UTF-8 bytes and the lock from
     * the model, both task lists as given, and the first cycle and anti-theft entries, or empty
     * ones when a list is empty. Only a result code of 0 copies the four lists into the device
     * model and leaves the screen. Any other code, or an unreadable reply, shows a message and
     * keeps the screen open.
     */
    private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
            final ArrayList<BLSP2TimerTaskInfo> spTimerInfos,
            final ArrayList<SpminiCycleTimer> sp2CycleInfos,
            final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
        SpminiInfo info = new SpminiInfo();
        info.deviceLock = mControldDevice.getDeviceLock();
        try {
            info.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        info.periodicTaskList = sp2PeriodicTasks;
        info.timerTaskList = spTimerInfos;

        if (!sp2CycleInfos.isEmpty()) {
            info.cycleTimerInfo = sp2CycleInfos.get(0);
        } else {
            info.cycleTimerInfo = new SpminiCycleTimer();
        }

        if (!sp2RandomInfos.isEmpty()) {
            info.antiTheftTimeInfo = sp2RandomInfos.get(0);
        } else {
            info.antiTheftTimeInfo = new AntiTheftTimeInfo();
        }

        // spminiSetTimerInfo encodes the info into the plug's command bytes, and
        // BLNetworkParser.setData wraps them for this device before sending.
        byte[] command = mBlNetworkDataParse.spminiSetTimerInfo(info);
        String contrlData = BLNetworkParser.setData(mControldDevice, command);
        // The application keeps one NetUnit, created here on first use.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(contrlData, new AsyncTaskCallBack() {
            // Created in onPreExecute and dismissed when the reply arrives.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(MeterSp2TimeEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String str) {
                myProgressDialog.dismiss();
                // A null result means the reply could not be read, and it is reported as a network
                // error below.
                ByteResult returnRst = BLNetworkParser.getByteResult(mControldDevice, str);

                if (returnRst != null && returnRst.getCode() == 0) {
                    // Clearing and then adding replaces the contents in place, so any other holder
                    // of these same list objects sees the new entries.
                    mControldDevice.getSpminiInfo().timerTaskList.clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.clear();
                    mControldDevice.getSpMiniCycleTaskList().clear();
                    mControldDevice.getSpMiniAntiTheftTimeList().clear();
                    mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
                    mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
                    mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
                    mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
                    back();
                } else {
                    if (returnRst != null) {
                        CommonUnit.toastShow(MeterSp2TimeEditActivity.this,
                                ErrCodeParseUnit.parser(MeterSp2TimeEditActivity.this, returnRst.getCode()));
                    } else {
                        CommonUnit.toastShow(MeterSp2TimeEditActivity.this, R.string.err_network);
                    }
                }
            }

        });


    }
}
