/*
 * Lets the user create or edit a scheduled switch task for the device held in
 * RmtApplaction.mControlDevice, either as a weekly period or as a dated on/off timer. onCreate
 * reads the intent extras and then builds the screen in a fixed order: views, listeners, wheels,
 * initial values, parsers. Text labels hold the working state: the wheel pickers write into them,
 * and the save path reads back from them. Times are shown in phone time, which is the device time
 * minus RmtApplaction.mTimeDiff, and mTimeDiff is added back when saving. On completion,
 * setPeriodTimeTask builds a switch command, packs it into a PeriodInfo and sends an add or edit
 * request, then finishes on success. onResume counts the stored periods on a background thread,
 * and the complete button refuses to save once that count reaches 16.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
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
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Ms4TimerEditActivity extends TitleActivity {

    /**
     * Starts from the INTENT_EDIT_TYPE extra. The tab animation later overwrites it with its
     * target tab number, where 1 selects the period tab and 2 the timer tab in its switch. The
     * complete button compares this field with Ms4TimerListActivity.TASK_PERIOD.
     */
    private int mEditTaskType;

    /**
     * mMoveArrow is the marker that slides between the two tabs. mPeriodArrow and mTimerArrow are
     * the fixed markers under each tab, hidden while the slide runs.
     */
    private View mMoveArrow, mPeriodArrow, mTimerArrow;

    /**
     * From INTENT_ADD_TIME_NEW, default true. Switching tabs only works while adding a task. At
     * save time this flag chooses addPeriodTask or editPeriodTask and decides whether a slot index
     * must be set.
     */
    private boolean mAddNewTask;

    private ImageButton mComplete, mMoreSetting;

    private LinearLayout mButtonPeriodLayout, mButtonTimeLayout;

    private Button mTimerButton, mSaveButton;
    private ImageView mPeriodButton, mTimeOnTimeEnableView, mTimeOffTimeEnableView, mPeriodOnTimeEnableView,
            mPeriodOffTimeEnableView, mSunButton, mMonButton, mTueButton, mWedButton, mThuButton, mFriButton,
            mSatButton;
    private WheelView mTimerMonthView, mTimerYearView, mTimerDayView, mTimerHoursView, mTimerMinsView, mPeriodHourView,
            mPeriodMinView;
    private LinearLayout mWeeksLayout, mSelectWeekLayout, mSelectPeriodTimeLayout, mSelectTimerTimeLayout,
            mSelectTimerYearLayout;
    private LinearLayout mTimerTaskLayout, mPeriodTaskLayout, mTimerOnTimeLayout, mTimerOffTimeLayout,
            mPeriodOnTimeLayout, mPeriodOffTimeLayout;
    private TextView mTimerOnTimeView, mTimerOffTimeView, mTimerOnTimeYearView, mTimerOffTimeYearView,
            mPeriodOnTimeView, mPeriodOffTimeView, mPeriodWeeksText, mMonText, mTueText, mWedText, mThuText, mFriText,
            mSatText, mSunText, mPeriodStatusText;
    private int mYear, mMonth, mDay, mHourTime, mMinTime;

    private ModuleTimerParse mModuleTimerParse;
    private BLHonyarDataParse mBlHonyarDataParse;

    /**
     * Month numbers as strings, split into months with 31 days and months with 30 days. Each check
     * compares against String.valueOf of a 1-based month, so February matches neither list and
     * goes to the leap-year test.
     */
    private String[] monthsBig = new String[]{"1", "3", "5", "7", "8", "10", "12"};
    private String[] monthsLittle = new String[]{"4", "6", "9", "11"};

    private final List<String> mMonthBigList = Arrays.asList(monthsBig);
    private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);

    /**
     * First year on the year wheel, set in initWeelView. Wheel index 0 is this year and index 1 is
     * next year, so every year conversion adds or subtracts this value.
     */
    private int mCurrentYear;

    private ManageDevice mControldDevice;

    /**
     * mPeriodOnTimeEnable chooses between the switch-on and switch-off command when a period is
     * saved. The two timer flags only drive icons and row backgrounds on this screen.
     */
    private boolean mPeriodOnTimeEnable = true, mPeriodOffTimeEnable = true, mTimerOnTimeEnable = true, mTimerOffTimeEnable =
            true;

    /**
     * Chooses which date label the year, month and day wheels write into: true for the on-time
     * label, false for the off-time label. Set by clicking one of the two date labels.
     */
    private boolean mInSelectOnTimeYear;

    /**
     * Chooses whether the timer hour and minute wheels write into the on-time label or the
     * off-time label.
     */
    private boolean mInSelectTimerOnTime;

    /**
     * mPeriodOnInfo is the record that setPeriodTimeTask fills and serializes. initData creates
     * it, so initData has to run before any save.
     */
    private PeriodInfo mPeriodOnInfo, mPeriodOffInfo;

    private TimerInfo mTimerOnInfo, mTimerOffInfo;

    /**
     * From the isweeksperiod extra. When it is false, initView clears the loaded weekday flags, so
     * the task shows as a one-time run.
     */
    private boolean isweeksPeriod = true;
    /**
     * Refilled by getPeriodNumber from the module's full timer list. Its size becomes
     * mPeriodNumber.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
    /**
     * Seven weekday flags, where 1 means selected. Index 0 is Sunday through index 6 Saturday,
     * matching the button mapping. All zeros means run once, as getweeks and isOneTimeTask treat
     * it. The array is passed as-is to PeriodInfo.setWeek.
     */
    private int[] mWeeks = {0, 0, 0, 0, 0, 0, 0};
    /**
     * mEditPostion is the position in the device's stored period or timer list. mEditIndex is the
     * module slot from the periodindex extra and defaults to -1.
     */
    private int mEditPostion, mEditIndex;
    private boolean isEditTask = false, isPeriod = false;
    private int modeValue, humidityValue, windValue;

    /**
     * Answers the night-status question for the device MAC, which picks the command format for
     * some socket types in setPeriodTimeTask.
     */
    private SettingUnit mSettingUnit;
    private boolean mNightStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.light_timer_edit_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setTitle(R.string.edit_period_task);
        // The period wheels start out writing into the on-time label until the off-time label is
        // clicked.
        mInSelectPeriodOnTime = true;

        mControldDevice = RmtApplaction.mControlDevice;
        mSettingUnit = new SettingUnit(this);
        // Without a controlled device the screen cannot load or save anything, so it returns to
        // the tab screen. Every later step dereferences mControldDevice.
        if (mControldDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        } else {
            // Converts the 0-based sub-device number to the 1-based channel that getCmdTypeValue
            // and the command builders take. For example, sub-device 0 gives mIndex 1, which
            // becomes command value 0 (on) or 1 (off).
            mIndex = mControldDevice.getSubDevice() + 1;
            mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", Ms4TimerListActivity.TASK_PERIOD);
            mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
            mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
            isweeksPeriod = getIntent().getBooleanExtra("isweeksperiod", true);
            mEditIndex = getIntent().getIntExtra("periodindex", -1);
            // The order matters. Views must be found before listeners are attached. The wheels
            // need adapters and mCurrentYear before initView sets their items and formats date
            // labels. initData creates the parsers that saving needs.
            findView();
            setListener();
            initWeelView();
            initView();
            initData();
        }

    }

    /**
     * Binds every widget field from the layout. Every later setup method dereferences these
     * fields, so this runs first.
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
     * Makes every wheel wrap around, labels each unit, and sets numeric ranges. Month, day, hour
     * and minute show two digits.
     */
    @SuppressWarnings("deprecation")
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
        // The year wheel has exactly two entries, this year and next, so dated timers can only be
        // picked within that span.
        mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear + 1));
        mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // Calendar.MONTH is 0-based, so it is shifted by one before the lookup. For example, MONTH
        // 1 becomes "2", which is in neither list, so the day range depends on the leap-year test.
        if (mMonthBigList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (mMonthLittleList.contains(String.valueOf(month + 1))) {
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // Gregorian leap rule: a year is a leap year if it is divisible by 4 and not by 100,
            // or if it is divisible by 400. A century year not divisible by 400 therefore gets a
            // 28-day February.
            if ((mCurrentYear % 4 == 0 && mCurrentYear % 100 != 0) || mCurrentYear % 400 == 0) {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            } else {
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
            }
        }
        mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    }

    /**
     * Slides the moving arrow from the centre of one half-screen tab to the centre of another,
     * then marks the target tab as selected. Tab positions are 1-based. For example, with P_WIDTH
     * 1080 and a 40-pixel arrow, going from tab 1 to tab 2 runs from 0+270-20=250 to
     * 540+270-20=790.
     */
    private void moveArrowUpAnmin(final int lastPosition, final int toMoveTag) {
        int moveWidth = Settings.P_WIDTH / 2, mStartPosition =
                moveWidth * (lastPosition - 1) + moveWidth / 2 - mPeriodArrow.getWidth() / 2, mEndPosition =
                moveWidth * (toMoveTag - 1) + moveWidth / 2 - mMoveArrow.getWidth() / 2;
        TranslateAnimation translateAnimation =
                new TranslateAnimation(mStartPosition, mEndPosition, 0.0f, 0.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // At the start the moving arrow appears and the fixed arrow of the tab being left
                // is hidden, so only one marker shows while sliding.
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
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The task type changes only when the 300 ms slide ends. Until then, the complete
                // button still sees the previous tab's type.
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
                    default:
                        break;
                }
            }
        });
        mMoveArrow.startAnimation(translateAnimation);
    }

    private boolean mInSelectPeriodOnTime;

    /**
     * Fills the screen for a new task, or from the device's stored entry when editing. Any
     * exception while loading a period falls back to the new-task defaults.
     */
    private void initView() {
        if (mAddNewTask) {
            initAddView();
        } else {
            if (mEditTaskType == Ms4TimerListActivity.TASK_PERIOD) {
                mButtonTimeLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);
                try {
                    // getMs4Period returns null when nothing is stored at this position. In that
                    // case nothing is filled and the labels keep their layout text.
                    PeriodInfo blSP2ModulePeriodTaskInfo = mControldDevice.getMs4Period(mEditPostion);
                    if (blSP2ModulePeriodTaskInfo != null) {
                        // Cloned so that toggling weekday buttons edits a private copy, not the
                        // array inside the stored period.
                        mWeeks = blSP2ModulePeriodTaskInfo.getWeek().clone();
                        // A stored hour outside 0–23 or minute outside 59 shows the error text and
                        // marks the task disabled. The time wheels are then not moved.
                        if ((blSP2ModulePeriodTaskInfo.getHour() < 0 || blSP2ModulePeriodTaskInfo.getHour() >= 24)
                                || (blSP2ModulePeriodTaskInfo.getMinute() < 0 || blSP2ModulePeriodTaskInfo.getMinute() >= 60)) {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                            mPeriodOnTimeEnable = false;
                        } else {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                            // Converts the device's hour and minute to milliseconds and subtracts
                            // mTimeDiff to get phone time. setPeriodTimeTask adds mTimeDiff back
                            // when saving.
                            long periodTimeM =
                                    CommonUnit.changeDataToMill(blSP2ModulePeriodTaskInfo.getHour(),
                                            blSP2ModulePeriodTaskInfo.getMinute())
                                            - RmtApplaction.mTimeDiff;
                            mPeriodOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(periodTimeM),
                                    CommonUnit.getMinByMill(periodTimeM)));
                            try {
                                // The wheels are positioned by parsing the label just written. If
                                // the label cannot be split into two integers, the wheels reset to
                                // 00:00.
                                String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                                mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                                mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                            } catch (Exception e) {
                                mPeriodHourView.setCurrentItem(0);
                                mPeriodMinView.setCurrentItem(0);
                            }
                        }
                        // On/off is coded by parity: an even value means switch on and an odd
                        // value means switch off. This matches getCmdTypeValue, which returns the
                        // even value of each pair for the enabled state. The icon and status text
                        // follow the flag, as the toggle expects.
                        if ((blSP2ModulePeriodTaskInfo.getOnOrOff() % 2) == 0) {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                            mPeriodStatusText.setText(R.string.switch_on);
                        } else {
                            mPeriodOnTimeEnable = false;
                            mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                            mPeriodStatusText.setText(R.string.switch_off);
                        }
                        // The off row is filled from the same stored hour and minute as the on
                        // row, because a stored period carries a single time.
                        if ((blSP2ModulePeriodTaskInfo.getHour() < 0 || blSP2ModulePeriodTaskInfo.getHour() >= 24)
                                || (blSP2ModulePeriodTaskInfo.getMinute() < 0 || blSP2ModulePeriodTaskInfo.getMinute() >= 60)) {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                        } else {

                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                            long periodTimeM =
                                    CommonUnit.changeDataToMill(blSP2ModulePeriodTaskInfo.getHour(),
                                            blSP2ModulePeriodTaskInfo.getMinute())
                                            - RmtApplaction.mTimeDiff;
                            mPeriodOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(periodTimeM),
                                    CommonUnit.getMinByMill(periodTimeM)));
                        }
                        // For a non-weekly period, all seven flags are cleared before display, so
                        // the summary shows the run-once text and no button is checked.
                        if (!isweeksPeriod) {
                            for (int i = 0; i < 7; i++) {
                                mWeeks[i] = 0;
                            }
                        }
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                        // Only selected days get the checked icon. Unselected buttons keep the
                        // image from the layout.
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

            } else if (mEditTaskType == Ms4TimerListActivity.TASK_TIMER) {

                // Timer editing hides the period tab and its layout, so the task type cannot be
                // switched here.
                mButtonPeriodLayout.setVisibility(View.GONE);
                mTimerTaskLayout.setVisibility(View.VISIBLE);
                mPeriodTaskLayout.setVisibility(View.GONE);

                // mEditPostion must be a valid index into the device's timer list.
                BLSP2TimerTaskInfo blSP2TimerTaskInfo =
                        mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);

                // Converts the stored dated on-time to milliseconds and shifts it into phone time
                // in the same way as the period path.
                long onTime =
                        CommonUnit.changeDataToMill(blSP2TimerTaskInfo.onTime.year, blSP2TimerTaskInfo.onTime.month,
                                blSP2TimerTaskInfo.onTime.day, blSP2TimerTaskInfo.onTime.hour,
                                blSP2TimerTaskInfo.onTime.minute)
                                - RmtApplaction.mTimeDiff;
                mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
                        CommonUnit.getMinByMill(onTime)));
                // formatYear takes a 0-based month and day, so one is subtracted here and
                // formatYear adds it back. For example, month 3 day 9 becomes formatYear(y, 2, 8),
                // which gives "y-03-09".
                mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(onTime),
                        CommonUnit.getMonthByMill(onTime) - 1, CommonUnit.getDayByMill(onTime) - 1));

                long offTime =
                        CommonUnit.changeDataToMill(blSP2TimerTaskInfo.offTime.year, blSP2TimerTaskInfo.offTime.month,
                                blSP2TimerTaskInfo.offTime.day, blSP2TimerTaskInfo.offTime.hour,
                                blSP2TimerTaskInfo.offTime.minute)
                                - RmtApplaction.mTimeDiff;
                mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime),
                        CommonUnit.getMinByMill(offTime)));
                mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(offTime),
                        CommonUnit.getMonthByMill(offTime) - 1, CommonUnit.getDayByMill(offTime) - 1));
                // onEnable is a bitmask with one bit per sub-device. For example, onEnable 5
                // (binary 101) with sub-device 2 gives 5>>2=1, so the timer is enabled; with
                // sub-device 1 it gives 2&1=0, so it is disabled.
                if (((blSP2TimerTaskInfo.onEnable >> mControldDevice.getSubDevice()) & 1) == 0) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
                }
                if (((blSP2TimerTaskInfo.offEnable >> mControldDevice.getSubDevice()) & 1) == 0) {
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
        // The period off-time row is hidden in every case, whichever branch ran above.
        mPeriodOffTimeLayout.setVisibility(View.GONE);
    }

    /**
     * Default times for a new task: switch on two minutes from now and off five minutes after
     * that, both shown as today's date.
     */
    private void initAddView() {
        int curentHours = CommonUnit.getPhoneHour();
        // When the minute overflows, it is set to 2 and one hour is carried, and hour 24 wraps to
        // 0. For example, 23:59 gives an on-time of 00:02 and an off-time of 00:07.
        int curentMin = CommonUnit.getPhoneMin() + 2;
        if (curentMin >= 60) {
            curentMin = 2;
            curentHours = curentHours + 1;
        }
        if (curentHours > 23) {
            curentHours = 0;
        }
        int OffHours = curentHours;
        int OffMin = curentMin + 5;
        if (OffMin >= 60) {
            OffMin = 7;
            OffHours = OffHours + 1;
        }
        if (OffHours > 23) {
            OffHours = 0;
        }
        mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
        try {
            String[] time = splitHour(mPeriodOnTimeView.getText().toString());
            mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
            mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
        } catch (Exception e) {
            mPeriodHourView.setCurrentItem(0);
            mPeriodMinView.setCurrentItem(0);
        }
        mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));
        mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
        mTimerOffTimeView.setText(formatTime(OffHours, OffMin));
        // Calendar.MONTH is already 0-based, and DAY_OF_MONTH is lowered by one, to fit
        // formatYear's 0-based arguments.
        Calendar calendar = Calendar.getInstance();
        mTimerOnTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
        mTimerOffTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) - 1));
    }

    /**
     * Builds a four-slot switch state with a single 1 at the sub-device's position when
     * switchState is 1. Any sub-device above 2 uses the fourth slot. For any other switchState,
     * the object is returned as constructed.
     */
    private HonyarMs4SwitchState getHonyarMs4SState(int subdevice, int switchState) {
        HonyarMs4SwitchState honyarPowerOnInfo = new HonyarMs4SwitchState();
        if (switchState == 1) {
            if (subdevice == 0) {
                honyarPowerOnInfo.setState(1, 0, 0, 0);
            } else if (subdevice == 1) {
                honyarPowerOnInfo.setState(0, 1, 0, 0);
            } else if (subdevice == 2) {
                honyarPowerOnInfo.setState(0, 0, 1, 0);
            } else
                honyarPowerOnInfo.setState(0, 0, 0, 1);
        }
        return honyarPowerOnInfo;

    }

    /**
     * The 1-based channel number set in onCreate. It is static, so it is shared by every instance
     * of this screen.
     */
    private static int mIndex;

    /**
     * Attaches every click and wheel listener. The wheel listeners depend on the selection flags
     * that the label clicks set.
     */
    private void setListener() {
        mComplete.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // Only a period task can be sent to the module; the timer tab's dated times have
                // no task record, so completing there sends nothing.
                if (mEditTaskType != Ms4TimerListActivity.TASK_PERIOD) {
                    return;
                }
                // The enable flag fixes both the on/off state and the CRC text. That text is used
                // only when the raw night-mode frame is built in setPeriodTimeTask.
                if (mPeriodOnTimeEnable) {
                    switchState = 1;
                    CRC = "b5c0";
                } else {
                    CRC = "b4c0";
                    switchState = 0;
                }
                // mPeriodNumber comes from the background query started in onResume. With 16 or
                // more stored periods, a toast is shown and nothing is sent. Before that query
                // finishes, it holds whatever value an earlier run stored.
                if (mPeriodNumber >= 16) {
                	CommonUnit.toastShow(Ms4TimerEditActivity.this, R.string._tips_when_enable_too_much_period);

                } else {
                    setPeriodTimeTask(mIndex, switchState);
                }
            }
        });
        mMoreSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog opens with the current enable state. When it reports true on save,
                // the period becomes a switch-off task; when it reports false, a switch-on task.
                Sp2TimerDialog.showAlert(Ms4TimerEditActivity.this, new Sp2TimerDialog.BtnOnClick() {

                    @Override
                    public void onClick(int whichButton, boolean switchState) {
                        switch (whichButton) {
                            case R.id.btn_selected_save:
                                if (switchState == true) {
                                    mPeriodOnTimeEnable = false;
                                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                                    mPeriodStatusText.setText(R.string.switch_off);
                                } else {
                                    mPeriodOnTimeEnable = true;
                                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                                    mPeriodStatusText.setText(R.string.switch_on);
                                }
                            default:
                                break;
                        }

                    }
                }, mPeriodOnTimeEnable);

            }
        });
        // The timer tab only opens while adding a task and when it is not already shown. The slide
        // starts from the current tab, and the period pickers are hidden.
        mTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mAddNewTask && mEditTaskType != Ms4TimerListActivity.TASK_TIMER) {
                    setTitle(R.string.edit_timer);
                    moveArrowUpAnmin(mEditTaskType, 2);
                    mTimerTaskLayout.setVisibility(View.VISIBLE);
                    mPeriodTaskLayout.setVisibility(View.GONE);
                    mSelectPeriodTimeLayout.setVisibility(View.GONE);
                    mSelectWeekLayout.setVisibility(View.GONE);
                }
            }
        });

        // Opens the weekday picker and closes both time pickers, so only one picker panel shows at
        // a time.
        mWeeksLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
            }
        });

        // Mirrors the timer tab: it only acts while adding, slides to tab 1 and hides the timer
        // time and date pickers.
        mPeriodButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mAddNewTask && mEditTaskType != Ms4TimerListActivity.TASK_PERIOD) {
                    setTitle(R.string.edit_period_task);
                    moveArrowUpAnmin(mEditTaskType, 1);
                    mTimerTaskLayout.setVisibility(View.GONE);
                    mPeriodTaskLayout.setVisibility(View.VISIBLE);
                    mSelectTimerTimeLayout.setVisibility(View.GONE);
                    mSelectTimerYearLayout.setVisibility(View.GONE);
                }
            }
        });

        mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Routes period wheel changes to the on-time label, then moves the wheels to that
                // label's current value.
                mInSelectPeriodOnTime = true;

                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // Routes period wheel changes to the off-time label. The wheels are synced from
                // that label, and a label that does not parse resets them to 00:00.
                mInSelectPeriodOnTime = false;

                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mPeriodOffTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });

        mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // Routes timer hour and minute changes to the on-time label and hides the date
                // picker.
                mInSelectTimerOnTime = true;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOnTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Routes timer hour and minute changes to the off-time label.
                mInSelectTimerOnTime = false;
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try {
                    String[] time = splitHour(mTimerOffTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });

        mTimerYearView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel value is an index, so the current year is added to get the real year.
                // The day range is recomputed because February's length depends on it.
                int year_num = newValue + mCurrentYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (mMonthBigList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (mMonthLittleList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))) {
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
                // After the day range is updated, the selected date is written to whichever date
                // label was last clicked.
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });

        mTimerMonthView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Months are 0-based wheel indexes. The leap test uses the year currently selected
                // on the year wheel.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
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
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });

        mTimerDayView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A day change only rewrites the active date label. The month and year listeners
                // keep the day range valid.
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
            }
        });

        // Both wheels share one listener, which always reads both current items. Turning either
        // wheel therefore rewrites the full hh:mm label.
        mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
        mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);

        mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
        mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);

        // Each weekday button flips its own flag in mWeeks, swaps the icon and rebuilds the
        // summary text. Sunday is index 0.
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

        // Timer enable toggles only change the flag, icon and row background. Nothing is sent to
        // the device here.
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
        // The period toggle sets the flag that chooses the on or off command and CRC when saving,
        // and updates the status text to match.
        mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mPeriodOnTimeEnable) {
                    mPeriodOnTimeEnable = false;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mPeriodStatusText.setText(R.string.switch_off);
                } else {
                    mPeriodOnTimeEnable = true;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mPeriodStatusText.setText(R.string.switch_on);
                }
            }
        });
        // The off-time toggle only changes its flag and icon. Its row is hidden after initView.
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

        // Parses the "year-MM-dd" label back into wheel indexes. For example, "Y-03-09" gives year
        // index Y minus mCurrentYear, month index 2 and day index 8, because parseInt reads "03"
        // as 3.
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
     * Writes the timer hour and minute wheels into whichever timer label mInSelectTimerOnTime
     * selects.
     */
    OnWheelChangedListener mTimerTaskTimeViewListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mInSelectTimerOnTime) {
                mTimerOnTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(), mTimerMinsView.getCurrentItem()));
            } else {
                mTimerOffTimeView
                        .setText(formatTime(mTimerHoursView.getCurrentItem(), mTimerMinsView.getCurrentItem()));
            }

        }
    };

    /**
     * Writes the period wheels into the on or off label. The on label is the one setPeriodTimeTask
     * parses.
     */
    OnWheelChangedListener mPeriodTimerTimeViewListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mInSelectPeriodOnTime) {
                mPeriodOnTimeView
                        .setText(formatTime(mPeriodHourView.getCurrentItem(), mPeriodMinView.getCurrentItem()));
            } else {
                mPeriodOffTimeView
                        .setText(formatTime(mPeriodHourView.getCurrentItem(), mPeriodMinView.getCurrentItem()));
            }
        }
    };

    /**
     * Takes a 0-based month and day and prints them 1-based with two digits. For example,
     * formatYear(y, 0, 0) returns "y-01-01".
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d-%02d-%02d", year, month + 1, day + 1);
    }

    /**
     * Zero-pads both fields. For example, (7, 5) becomes "07:05", which splitHour and parseInt
     * turn back into 7 and 5.
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Joins the names of the selected days from R.array.week_array, each preceded by two spaces,
     * so the array order must follow mWeeks. For example, {0,1,0,1,0,0,0} gives two spaces, entry
     * 1, two spaces, entry 3. No selection gives the run-once text.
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
     * Splits a date label on dashes into year, month and day strings.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits an hh:mm label into two strings. Callers parse the parts with Integer.parseInt.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * Static and shared by every instance. initData and onResume set it, onStop clears it, and the
     * send callback only shows or dismisses its progress dialog while it is true.
     */
    private static boolean isActive = true;

    /**
     * Captures the current date and time, creates the timer and command parsers and fresh info
     * records, and reads optional edit extras with fallbacks. The parsers must exist before
     * setPeriodTimeTask runs.
     */
    public void initData() {
        isActive = true;
        Calendar c = Calendar.getInstance();
        this.mYear = c.get(Calendar.YEAR);
        this.mMonth = c.get(Calendar.MONTH);
        this.mDay = c.get(Calendar.DATE);
        this.mHourTime = c.get(Calendar.HOUR_OF_DAY);
        this.mMinTime = c.get(Calendar.MINUTE);
        mModuleTimerParse = ModuleTimerParse.getInstance();
        mBlHonyarDataParse = new BLHonyarDataParse();

        mPeriodOnInfo = new PeriodInfo();
        mPeriodOffInfo = new PeriodInfo();
        mTimerOnInfo = new TimerInfo();
        mTimerOffInfo = new TimerInfo();

        isEditTask = this.getIntent().getBooleanExtra("edittask", false);
        if (isEditTask) {
            mHourTime = this.getIntent().getIntExtra("hourValue", c.get(Calendar.HOUR_OF_DAY));
            mMinTime = this.getIntent().getIntExtra("minValue", c.get(Calendar.MINUTE));
            modeValue = this.getIntent().getIntExtra("modeValue", 3);
            humidityValue = this.getIntent().getIntExtra("HumidityValue", 55);
            windValue = this.getIntent().getIntExtra("windValue", 1);
            isPeriod = this.getIntent().getBooleanExtra("period", false);
            if (isPeriod) {

            }
        }
    }

    /**
     * Set to 1 or 0 by the complete button just before setPeriodTimeTask, according to
     * mPeriodOnTimeEnable.
     */
    private static int switchState;
    /**
     * Number of periods stored on the module, written by the onResume background thread and read
     * by the complete button.
     */
    private static int mPeriodNumber = 0;

    /**
     * Builds the switch command for the device type, converts the on-time label to device time,
     * fills mPeriodOnInfo and sends it as an add or edit request. The screen finishes only when
     * the device answers with code 0.
     */
    public void setPeriodTimeTask(int index, int switch_status) {
        byte[] mPowerOncmd;

        // Touch switches and meters use setHonyarSwitchControlState with the channel and state.
        if (mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1 || mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
                || mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER || mControldDevice.getDeviceType() == DeviceType.MS4_METER) {
            mPowerOncmd = mBlHonyarDataParse.setHonyarSwitchControlState(index, switch_status);

        } else if (mControldDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A || mControldDevice.getDeviceType() == DeviceType.SP16A_IR
                || mControldDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
            // For these socket types the night status stored for the device MAC picks the format.
            // When it is off, the parser builds the command. When it is on, a fixed hex prefix,
            // the CRC text chosen at completion and switch_status as the last digit are
            // concatenated and turned into bytes.
            if (!mSettingUnit.getNightStatus(mControldDevice.getDeviceMac())) {

                mPowerOncmd = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
            } else {
                mPowerOncmd =
                        CommonUnit.parseStringToByte("a5a55a5a" + CRC + "0200030001010" + switch_status);
            }
        } else {
            mPowerOncmd = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
        }

        // These values lie outside 0–23 and 0–59. They stay in place when the label contains a
        // dash or fails to parse, so initView would show the saved period as an error time.
        int onHour = 30, onMin = 62;
        if (!(mPeriodOnTimeView.getText().toString().contains("-"))) {
            try {
                String onTimeArray[] = splitHour(mPeriodOnTimeView.getText().toString());
                onHour = Integer.parseInt(onTimeArray[0]);
                onMin = Integer.parseInt(onTimeArray[1]);
                // Adds mTimeDiff to go from the phone time shown in the label to the device time
                // stored in the task. This is the reverse of the subtraction in initView.
                long time = CommonUnit.changeDataToMill(onHour, onMin);
                time = time + RmtApplaction.mTimeDiff;
                onHour = CommonUnit.getHourByMill(time);
                onMin = CommonUnit.getMinByMill(time);
            } catch (Exception e) {

            }
        }
        if (mPowerOncmd != null) {
            // 定时关闭开关
            if (!(mPeriodOffTimeView.getText().toString().contains("-"))) {
                try {
                    String offTimeArray[] = splitHour(mPeriodOffTimeView.getText().toString());
                    int offHour = Integer.parseInt(offTimeArray[0]);
                    int offMin = Integer.parseInt(offTimeArray[1]);
                    long time = CommonUnit.changeDataToMill(offHour, offMin);
                    time = time + RmtApplaction.mTimeDiff;
                    CommonUnit.getHourByMill(time);
                    CommonUnit.getMinByMill(time);
                } catch (Exception e) {

                }
            } else {
                mTimerOnInfo.setEnable(0);
            }
            // The record carries the command bytes, enable 1, the parity-coded on/off value, the
            // device-time hour and minute, and the mWeeks array.
            mPeriodOnInfo.setCmd(mPowerOncmd);
            // 是否启用
            mPeriodOnInfo.setEnable(1);
            // For example, channel 2 with the task enabled gives 2, and with it disabled gives 3.
            mPeriodOnInfo.setOnOrOff(getCmdTypeValue(index, mPeriodOnTimeEnable));

            mPeriodOnInfo.setHour(onHour);
            mPeriodOnInfo.setMinute(onMin);
            // SetWeek 如果无效。显示的为一次
            mPeriodOnInfo.setWeek(mWeeks);

            Log.i("TimeEditActivity",
                    "mPeriodOnInfo_message: Cmd = " + CommonUnit.byteToStr(mPeriodOnInfo.getCmd()) + "setEnable="
                            + mPeriodOnInfo.getEnable() + "setOnOrOff=" + mPeriodOnInfo.getOnOrOff() + "setHour="
                            + mPeriodOnInfo.getHour() + "setMinute=" + mPeriodOnInfo.getMinute() + "setWeek="
                            + mPeriodOnInfo.getWeek());
            // When editing, a periodindex extra of 0 or above (a module slot) wins. The default -1
            // falls back to the index of the stored period at mEditPostion; with neither, the task
            // cannot be addressed and nothing is sent.
            if (!mAddNewTask) {
                if (mEditIndex >= 0) {
                    mPeriodOnInfo.setIndex(mEditIndex);
                } else if (mControldDevice.getMs4Period(mEditPostion) != null) {
                    mPeriodOnInfo.setIndex(mControldDevice.getMs4Period(mEditPostion).getIndex());
                } else {
                    CommonUnit.toastShow(this, R.string.err_not_exist);
                    return;
                }
            }
        }
        String sendDataPowerOn;
        // New tasks are serialized with addPeriodTask. Edits use editPeriodTask, relying on the
        // slot index set above. setTimeData wraps either payload for the controlled device.
        if (mAddNewTask) {
            Log.i("TimeEditActivity",
                    "addPeriodTask = " + CommonUnit.byteToStr(mModuleTimerParse.addPeriodTask(mPeriodOnInfo)));
            sendDataPowerOn =
                    BLNetworkParser.setTimeData(RmtApplaction.mControlDevice,
                            mModuleTimerParse.addPeriodTask(mPeriodOnInfo));
        } else {
            Log.i("TimeEditActivity",
                    "editPeriodTask = " + CommonUnit.byteToStr(mModuleTimerParse.editPeriodTask(mPeriodOnInfo)));
            sendDataPowerOn =
                    BLNetworkParser.setTimeData(RmtApplaction.mControlDevice,
                            mModuleTimerParse.editPeriodTask(mPeriodOnInfo));
        }

        Log.i("TimeEditActivity", "sendDataPowerOn = " + sendDataPowerOn);
        // 发包
        RmtApplaction.mNetUnit.sendData(sendDataPowerOn, new AsyncTaskCallBack() {
            // Created in onPreExecute, shown only while the screen is active, and dismissed in
            // onPostExecute under the same condition.
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
            	mMyProgressDialog = MyProgressDialog.createDialog(Ms4TimerEditActivity.this);
                mMyProgressDialog.setMessage(R.string.settting);
                if (isActive) {
                    mMyProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(String returnMSG) {
                if (isActive) {
                    if (mMyProgressDialog.isShowing()) {
                        mMyProgressDialog.dismiss();
                    }
                }
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                if (result == null) {
                	CommonUnit.toastShow(Ms4TimerEditActivity.this, R.string.err_network);
                } else {
                    if (result.getCode() != 0) {
                    	CommonUnit.toastShow(Ms4TimerEditActivity.this, ErrCodeParseUnit.parser(Ms4TimerEditActivity.this, result.getCode()));
                    } else {
                    	CommonUnit.toastShow(Ms4TimerEditActivity.this, "保存成功");
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Prints each byte as two lowercase hex digits followed by a comma. Negative bytes sign-extend
     * to eight hex digits, and only the last two are kept. For example, 10 becomes "0a," and -1
     * becomes "ffffffff", so "ff,".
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
     * The CRC text placed in the raw night-mode frame. The complete button sets it from the enable
     * flag before every save.
     */
    private static String CRC;

    /**
     * True when at least one of the seven weekday flags is 1.
     */
    private boolean isWeeks(int[] weeks) {
        return weeks[0] == 1 || weeks[1] == 1 || weeks[2] == 1 || weeks[3] == 1 || weeks[4] == 1 || weeks[5] == 1
                || weeks[6] == 1;
    }

    /**
     * True when there are no weekday flags or none is 1. This is the same condition under which
     * getweeks shows the run-once text.
     */
    public boolean isOneTimeTask() {
        return mWeeks == null || (mWeeks[0] != 1 && mWeeks[1] != 1 && mWeeks[2] != 1 && mWeeks[3] != 1
                && mWeeks[4] != 1 && mWeeks[5] != 1 && mWeeks[6] != 1);
    }

    /**
     * Sends a delete request for the given task type and slot. It shows a toast only on a network
     * failure or a nonzero device code, and shows no progress dialog.
     */
    public void deleteTimeTask(int type, int index) {

        String sendData =
                BLNetworkParser.setTimeData(RmtApplaction.mControlDevice,
                        mModuleTimerParse.deleteTimerTask(type, index, 1));
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                if (result == null) {
                	CommonUnit.toastShow(Ms4TimerEditActivity.this, R.string.err_network);
                } else {
                    if (result.getCode() != 0) {
                    	CommonUnit.toastShow(Ms4TimerEditActivity.this, ErrCodeParseUnit.parser(Ms4TimerEditActivity.this, result.getCode()));
                    }
                }
            }
        });
    }

    /**
     * Maps a 1-based channel to a pair of codes: 2(n-1) when enabled and 2(n-1)+1 when disabled.
     * For example, channel 3 disabled gives 5. Any channel outside 1–4 uses 8 and 9. initView
     * reads the parity back as on or off.
     */
    public int getCmdTypeValue(int index, boolean state) {
        int cmdValue;
        if (index == 1) {
            if (!state) {
                cmdValue = 1;

            } else {
                cmdValue = 0;

            }
        } else if (index == 2) {
            if (!state) {
                cmdValue = 3;

            } else {
                cmdValue = 2;

            }
        } else if (index == 3) {
            if (!state) {
                cmdValue = 5;

            } else {
                cmdValue = 4;

            }
        } else if (index == 4) {
            if (!state) {
                cmdValue = 7;

            } else {
                cmdValue = 6;

            }
        } else {
            if (!state) {
                cmdValue = 9;
            } else {
                cmdValue = 8;
            }
        }

        return cmdValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Marks the screen active again, so later send callbacks may show their dialogs.
        isActive = true;
        // The count needs a blocking network request, so it runs off the main thread. Its result
        // reaches the complete button only through the static mPeriodNumber.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mPeriodNumber = getPeriodNumber();
            }
        }).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this the send callback no longer shows or dismisses its dialog, though its toasts
        // and finish still run.
        isActive = false;
    }

    /**
     * Sends a blocking query for the whole timer list and counts its periods. Any missing or
     * nonzero-code reply, or a null parse, returns 0 and leaves mPeriodList as it was. A
     * successful reply replaces the list's contents.
     */
    public int getPeriodNumber() {
        int number = 0;
        String sendData =
                BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.queryAllTimerList());
        String result = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
        ByteResult resultData = BLNetworkParser.getByteResult(mControldDevice, result);
        if (resultData != null && resultData.getCode() == 0) {
            AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(resultData.getData(), 12);
            if (allTimerListResult != null) {
                mPeriodList.clear();
                mPeriodList.addAll(allTimerListResult.getPeriodList());
                number = mPeriodList.size();
            }
        }
        return number;
    }

}
