/*
 * Lets the user create or edit one periodic (weekly) task or one one-off timer task for the
 * application's current device, then sends the whole task set to that device. onCreate reads the
 * task type, add-or-edit mode and list position from the intent, binds the views, wires the
 * listeners and builds the wheel pickers. It then fills the on and off fields, either from the
 * stored task or from defaults near the phone's clock. Tapping a time or date field opens a wheel
 * picker whose change listeners write back into that field, with boolean flags choosing the on or
 * off field. On save the shown text is parsed back, shifted by the application's time difference
 * and placed into copies of the device's two task lists before sending; the device's own lists are
 * replaced only when the reply code is 0.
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
 * Screen state lives in fields shared by the listeners: the mInSelect flags route wheel changes to
 * a text view, and the enable flags and mWeeks hold the values that saveTimeTask reads back.
 */
public class Ms3TimerEditActivity extends BaseTitleActivity {

	private Button mTimerButton;
	private Button mPeriodButton;

	private WheelView mTimerYearView;
	private WheelView mTimerMonthView;
	private WheelView mTimerDayView;
	private WheelView mTimerHoursView;
	private WheelView mTimerMinsView;
	private WheelView mPeriodHourView;
	private WheelView mPeriodMinView;

	private TextView mSunText;
	private TextView mMonText;
	private TextView mTueText;
	private TextView mWedText;
	private TextView mThuText;
	private TextView mFriText;
	private TextView mSatText;

	private View mMoveArrow;
	private View mPeriodArrow;
	private View mTimerArrow;

	private LinearLayout mWeeksLayout;
	private LinearLayout mPeriodTaskLayout;
	private LinearLayout mPeriodOnTimeLayout;
	private LinearLayout mPeriodOffTimeLayout;
	private LinearLayout mTimerTaskLayout;
	private LinearLayout mTimerOnTimeLayout;
	private LinearLayout mTimerOffTimeLayout;

	private LinearLayout mSelectWeekLayout;
	private LinearLayout mSelectPeriodTimeLayout;
	private LinearLayout mSelectTimerTimeLayout;
	private LinearLayout mSelectTimerYearLayout;
	private LinearLayout mButtonPeriodLayout;
	private LinearLayout mButtonTimeLayout;

	private TextView mTimerOnTimeYearView;
	private TextView mTimerOffTimeYearView;
	private TextView mTimerOnTimeView;
	private TextView mTimerOffTimeView;
	private TextView mPeriodWeeksText;
	private TextView mPeriodOnTimeView;
	private TextView mPeriodOffTimeView;

	private Button mSaveButton;

	private ImageView mTimeOnTimeEnableView;
	private ImageView mTimeOffTimeEnableView;
	private ImageView mPeriodOnTimeEnableView;
	private ImageView mPeriodOffTimeEnableView;

	private ManageDevice mControldDevice;

	private boolean mInSelectOnTimeYear;
	private boolean mInSelectTimerOnTime;
	private boolean mInSelectPeriodOnTime;
	/**
	 * Months with 31 days; any month in neither this list nor the next is February, whose length
	 * then depends on the leap-year test.
	 */
	private String[] monthsBig = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] monthsLittle = { "4", "6", "9", "11" };

	/**
	 * Lookups compare the 1-based month number as a string, so a zero-based wheel index must have
	 * 1 added before being checked.
	 */
	private final List<String> mMonthBigList = Arrays.asList(monthsBig);
	private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);

	/**
	 * Year wheel index 0 stands for this year and index 1 for the next, so wheel index plus
	 * mCurrentYear gives the real year.
	 */
	private int mCurrentYear;

	/**
	 * Which pane is active; it is reassigned at the end of the arrow animation, so clicks during
	 * the 300 ms animation still see the previous type.
	 */
	private int mEditTaskType;
	/**
	 * Index into the device's periodic or timer list of the task being edited; it is ignored when
	 * a new task is added.
	 */
	private int mEditPostion;
	private boolean mAddNewTask;

	/**
	 * Each on/off enable flag starts true; initView clears it for stored entries that are out of
	 * range or have their sub-device bit unset, and the toggle buttons flip it.
	 */
	private boolean mPeriodOnTimeEnable = true;
	private boolean mPeriodOffTimeEnable = true;
	private boolean mTimerOnTimeEnable = true;
	private boolean mTimerOffTimeEnable = true;

	/**
	 * Selected weekdays, one slot per day from Sunday at index 0 to Saturday at index 6; 1 means
	 * selected and 0 means not.
	 */
	private int[] mWeeks = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_timer_edit_layout);
		setBlackBackVisible();
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setTitle(R.string.edit_period_task);
		mControldDevice = mApplication.mControlDevice;
		// Defaults when the extras are absent: a periodic task, add mode, and position 0.
		mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", Ms3TimerListActivity.TASK_PERIOD);
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);

		// findView must run first because every later step uses the bound fields, and initWeelView
		// must precede initView because initAddView reads mCurrentYear, which initWeelView sets.
		findView();
		setListener();
		initWeelView();
		initView();
	}

	private void findView() {
		mTimerButton = (Button) findViewById(R.id.btn_timer);
		mPeriodButton = (Button) findViewById(R.id.btn_period);
		mSaveButton = (Button) findViewById(R.id.btn_save);
		mTimerYearView = (WheelView) this
				.findViewById(R.id.wheel_timer_year);
		mTimerMonthView = (WheelView) this
				.findViewById(R.id.wheel_timer_month);
		mTimerDayView = (WheelView) this
				.findViewById(R.id.wheel_timer_day);
		mTimerHoursView = (WheelView) this
				.findViewById(R.id.wheel_timer_hour);
		mTimerMinsView = (WheelView) this.findViewById(R.id.wheel_timer_min);
		mPeriodHourView = (WheelView) this
				.findViewById(R.id.wheel_period_hour);
		mPeriodMinView = (WheelView) this.findViewById(R.id.wheel_period_min);
		mSunText = (TextView) this.findViewById(R.id.week_sun);
		mMonText = (TextView) this.findViewById(R.id.week_mon);
		mTueText = (TextView) this.findViewById(R.id.week_tue);
		mWedText = (TextView) this.findViewById(R.id.week_wed);
		mThuText = (TextView) this.findViewById(R.id.week_thu);
		mFriText = (TextView) this.findViewById(R.id.week_fri);
		mSatText = (TextView) this.findViewById(R.id.week_sat);
		mMoveArrow = this.findViewById(R.id.move_arrow_up);
		mPeriodArrow = this.findViewById(R.id.period_arrow);
		mTimerArrow = this.findViewById(R.id.timer_arrow);
		mWeeksLayout = (LinearLayout) this
				.findViewById(R.id.week_layout);
		mPeriodTaskLayout = (LinearLayout) this
				.findViewById(R.id.period_task_layout);
		mPeriodOnTimeLayout = (LinearLayout) this
				.findViewById(R.id.period_on_time_layout);
		mPeriodOffTimeLayout = (LinearLayout) this
				.findViewById(R.id.period_off_time_layout);
		mTimerTaskLayout = (LinearLayout) this
				.findViewById(R.id.timer_task_layout);
		mTimerOnTimeLayout = (LinearLayout) this
				.findViewById(R.id.timer_on_time_layout);
		mTimerOffTimeLayout = (LinearLayout) this
				.findViewById(R.id.timer_off_time_layout);
		mSelectWeekLayout = (LinearLayout) this
				.findViewById(R.id.select_week_layout);
		mSelectPeriodTimeLayout = (LinearLayout) this
				.findViewById(R.id.select_period_layout);
		mSelectTimerTimeLayout = (LinearLayout) this
				.findViewById(R.id.select_timer_hour_layout);
		mSelectTimerYearLayout = (LinearLayout) this
				.findViewById(R.id.select_timer_layout);
		mButtonPeriodLayout = (LinearLayout) this
				.findViewById(R.id.btn_period_layout);
		mButtonTimeLayout = (LinearLayout) this
				.findViewById(R.id.btn_timer_layout);

		mTimerOnTimeYearView = (TextView) this
				.findViewById(R.id.timer_on_time_year);
		mTimerOffTimeYearView = (TextView) this
				.findViewById(R.id.timer_off_time_year);

		mTimerOnTimeView = (TextView) this
				.findViewById(R.id.timer_on_time_text);
		mTimerOffTimeView = (TextView) this
				.findViewById(R.id.timer_off_time_text);
		mPeriodWeeksText = (TextView) this
				.findViewById(R.id.period_weeks);
		mPeriodOnTimeView = (TextView) this
				.findViewById(R.id.period_on_time_text);
		mPeriodOffTimeView = (TextView) this
				.findViewById(R.id.period_off_time_text);

		mTimeOnTimeEnableView = (ImageView) this
				.findViewById(R.id.timer_on_time_enable_button);
		mTimeOffTimeEnableView = (ImageView) this
				.findViewById(R.id.timer_off_time_enable_button);
		mPeriodOnTimeEnableView = (ImageView) this
				.findViewById(R.id.period_on_time_enable_button);
		mPeriodOffTimeEnableView = (ImageView) this
				.findViewById(R.id.period_off_time_enable_button);

	}

	/**
	 * Makes every wheel cyclic, labels each one, and sets their ranges: the year wheel covers this
	 * year and the next, the day wheel matches the current month's length, and hours run 0–23 and
	 * minutes 0–59. Because those two ranges start at 0, an hour or minute value doubles as its
	 * wheel index.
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
		// Calendar.MONTH is zero-based, hence the +1 before the list lookups below.
		int month = calendar.get(Calendar.MONTH);
		mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear,
				mCurrentYear + 1));

		mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));

		if (mMonthBigList.contains(String.valueOf(month + 1))) {
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
		} else if (mMonthLittleList.contains(String.valueOf(month + 1))) {
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
		} else {
			// 闰年
			if ((mCurrentYear % 4 == 0 && mCurrentYear % 100 != 0)
					|| mCurrentYear % 400 == 0) {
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
	 * Slides the helper arrow from one button slot to another. Each slot is half the screen width,
	 * and the arrow is centred in its slot. With a 720 px screen, the base is 360: slot 1 gives
	 * 180 minus half the arrow width and slot 2 gives 540 minus half. The click handlers pass 1
	 * for period and 2 for timer. The start uses the period arrow's width and the end uses the
	 * moving arrow's width.
	 */
	private void moveArrowUpAnmin(final int lastPosition, final int toMoveTag) {
		int baseWidth = Settings.P_WIDTH / 2;
		final int mStartPosition = (lastPosition - 1) * baseWidth + baseWidth
				/ 2 - mPeriodArrow.getWidth() / 2;
		final int mEndPosition = (toMoveTag - 1) * baseWidth + baseWidth / 2
				- mMoveArrow.getWidth() / 2;
		TranslateAnimation translateAnimation = new TranslateAnimation(mStartPosition
				, mEndPosition, 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// While moving, only the travelling arrow is shown; the resting arrow under the
				// old slot is hidden.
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
				// The task type changes only here, after the animation ends, and the buttons and
				// resting arrow then show the new slot.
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

	/**
	 * Passing the same value twice plays a stationary animation that places the arrow under the
	 * current type. In edit mode the other type's button and pane are hidden, so the type cannot
	 * be switched.
	 */
	private void initView() {
		moveArrowUpAnmin(mEditTaskType, mEditTaskType);
		if (mAddNewTask) {
			initAddView();
		} else {
			if (mEditTaskType == Ms3TimerListActivity.TASK_PERIOD) {
				mButtonTimeLayout.setVisibility(View.GONE);
				mTimerTaskLayout.setVisibility(View.GONE);
				mPeriodTaskLayout.setVisibility(View.VISIBLE);
				// If the position is out of range, get throws and the catch below falls back to
				// the add-mode defaults.
				try {
					BLSP2PeriodicTaskInfo periodInfo = mControldDevice
							.getSp2PeriodicTaskList().get(mEditPostion);
					if (periodInfo != null) {
						// mWeeks is a copy of the stored task's days, so tapping a day changes
						// nothing in the device's list until a save succeeds.
						mWeeks = periodInfo.weeks.clone();
						// Hours outside 0–23 or minutes outside 0–59 mark an unused on-time: the
						// field shows the error text and its enable flag is cleared; saveTimeTask
						// writes out-of-range values for a disabled entry.
						if (periodInfo.onHour < 0 || periodInfo.onHour >= 24
								|| periodInfo.onMin < 0 || periodInfo.onMin >= 60) {
							mPeriodOnTimeView.setText(R.string.err_time);
							mPeriodOnTimeEnableView
									.setImageResource(R.drawable.btn_unenable);
							mPeriodOnTimeEnable = false;

						} else {
							mPeriodOnTimeEnable = true;
							mPeriodOnTimeEnableView
									.setImageResource(R.drawable.btn_enable);
							// Stored times are shifted by mApplication.mTimeDiff: display
							// subtracts it here and saveTimeTask adds it back, so an unedited task
							// round-trips to the same stored hour and minute.
							long mTime = CommonUnit.changeDataToMill(
									periodInfo.onHour, periodInfo.onMin)
									- mApplication.mTimeDiff;
							mPeriodOnTimeView.setText(CommonUnit.toTime(
									CommonUnit.getHourByMill(mTime),
									CommonUnit.getMinByMill(mTime)));
						}

						if (periodInfo.offHour < 0 || periodInfo.offHour >= 24
								|| periodInfo.offMin < 0
								|| periodInfo.offMin >= 60) {
							mPeriodOffTimeEnable = false;
							mPeriodOffTimeView.setText(R.string.err_time);
							mPeriodOffTimeEnableView
									.setImageResource(R.drawable.btn_unenable);
						} else {
							mPeriodOffTimeEnable = true;
							mPeriodOffTimeEnableView
									.setImageResource(R.drawable.btn_enable);
							long mTime = CommonUnit.changeDataToMill(
									periodInfo.offHour, periodInfo.offMin)
									- mApplication.mTimeDiff;
							mPeriodOffTimeView.setText(CommonUnit.toTime(
									CommonUnit.getHourByMill(mTime),
									CommonUnit.getMinByMill(mTime)));
						}

						// The label is built from the stored array; mWeeks holds the same values,
						// so the highlighting below matches it.
						mPeriodWeeksText.setText(getweeks(periodInfo.weeks));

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
					initAddView();
				}

			} else if (mEditTaskType == Ms3TimerListActivity.TASK_TIMER) {
				mButtonPeriodLayout.setVisibility(View.GONE);
				mTimerTaskLayout.setVisibility(View.VISIBLE);
				mPeriodTaskLayout.setVisibility(View.GONE);
				// Unlike the periodic branch, this branch has no try/catch, so a bad position
				// throws out of onCreate.
				BLSP2TimerTaskInfo info = mControldDevice
						.getSp2TimerTaskInfoList().get(mEditPostion);
				long mTime1 = CommonUnit.changeDataToMill(info.onTime.year,
						info.onTime.month, info.onTime.day, info.onTime.hour,
						info.onTime.minute)
						- mApplication.mTimeDiff;
				mTimerOnTimeView.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(mTime1),
						CommonUnit.getMinByMill(mTime1)));
				// formatYear adds one to month and day, so one is subtracted here to print the
				// values exactly as CommonUnit returns them.
				mTimerOnTimeYearView.setText(formatYear(
						CommonUnit.getYearByMill(mTime1),
						CommonUnit.getMonthByMill(mTime1) - 1,
						CommonUnit.getDayByMill(mTime1) - 1));
				long mTime2 = CommonUnit.changeDataToMill(info.offTime.year,
						info.offTime.month, info.offTime.day,
						info.offTime.hour, info.offTime.minute)
						- mApplication.mTimeDiff;
				mTimerOffTimeView.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(mTime2),
						CommonUnit.getMinByMill(mTime2)));
				mTimerOffTimeYearView.setText(formatYear(
						CommonUnit.getYearByMill(mTime2),
						CommonUnit.getMonthByMill(mTime2) - 1,
						CommonUnit.getDayByMill(mTime2) - 1));

				// Each bit of onEnable belongs to one sub-device; with onEnable 5 (binary 101),
				// sub-device 2 gives (5 >> 2) & 1 = 1, so enabled, and sub-device 1 gives 0, so
				// disabled.
				if ((info.onEnable >> mControldDevice.getSubDevice() & 1) == 0) {
					mTimerOnTimeEnable = false;
					mTimeOnTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
					mTimerOnTimeLayout
							.setBackgroundResource(R.drawable.red_aphe);
				} else {
					mTimerOnTimeEnable = true;
					mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
					mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
				}

				if ((info.offEnable >> mControldDevice.getSubDevice() & 1) == 0) {
					mTimerOffTimeEnable = false;
					mTimeOffTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
					mTimerOffTimeLayout
							.setBackgroundResource(R.drawable.red_aphe);
				} else {
					mTimerOffTimeEnable = true;
					mTimeOffTimeEnableView
							.setImageResource(R.drawable.btn_enable);
					mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
				}

			}
		}

	}

	/**
	 * Add-mode defaults: on is the phone time plus 2 minutes and off is 5 minutes after on. For
	 * 10:30 this gives on 10:32 and off 10:37. From 10:59 the minute reaches 61, so it becomes
	 * 11:02 with off 11:07. From 23:58 the minute reaches 60, so on becomes 00:02.
	 */
	private void initAddView() {
		int curentHours = CommonUnit.getPhoneHour();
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
		// Off wraps the same way: an on-time of 10:56 gives an off-time of 11:07.
		if (OffMin >= 60) {
			OffMin = 7;
			OffHours = OffHours + 1;
		}

		if (OffHours > 23) {
			OffHours = 0;
		}

		mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
		mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));
		mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
		mTimerOffTimeView.setText(formatTime(OffHours, OffMin));

		Calendar calendar = Calendar.getInstance();
		// Both date fields start at today; formatYear expects a zero-based month and day, so
		// DAY_OF_MONTH is reduced by one while MONTH is already zero-based.
		mTimerOnTimeYearView.setText(formatYear(mCurrentYear,
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH) - 1));
		mTimerOffTimeYearView.setText(formatYear(mCurrentYear,
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH) - 1));
	}

	private void setListener() {
		// Save, mode switching and enable toggles use OnSingleClickListener, while the weekday
		// toggles below use a plain OnClickListener.
		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveTimeTask();
			}
		});

		mTimerButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Switching type is allowed only when adding a new task and when the timer type is
				// not already active.
				if (mAddNewTask && mEditTaskType != Ms3TimerListActivity.TASK_TIMER) {
					setTitle(R.string.edit_timer);
					moveArrowUpAnmin(mEditTaskType, 2);
					mTimerTaskLayout.setVisibility(View.VISIBLE);
					mPeriodTaskLayout.setVisibility(View.GONE);
					mSelectPeriodTimeLayout.setVisibility(View.GONE);
					mSelectWeekLayout.setVisibility(View.GONE);
				}
			}
		});
		// Tapping the weekday row shows the weekday picker and hides both time pickers, so only
		// one picker is open at a time.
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
				if (mAddNewTask && mEditTaskType != Ms3TimerListActivity.TASK_PERIOD) {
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
				// The flag is set before the wheels are moved, so the period wheel listener writes
				// into the on-time field.
				mInSelectPeriodOnTime = true;
				mSelectWeekLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);

				try {
					// Loads the wheels from the shown "HH:MM"; since hours and minutes start at 0,
					// each number is its own wheel index. Text that does not parse, such as the
					// error string, resets both wheels to 0.
					String[] times = (splitHour(mPeriodOnTimeView.getText()
							.toString()));
					mPeriodHourView.setCurrentItem(Integer.parseInt(times[0]));
					mPeriodMinView.setCurrentItem(Integer.parseInt(times[1]));
				} catch (Exception e) {
					mPeriodHourView.setCurrentItem(0);
					mPeriodMinView.setCurrentItem(0);
				}
			}
		});

		mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mInSelectPeriodOnTime = false;
				mSelectWeekLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);

				try {
					String[] times = (splitHour(mPeriodOffTimeView.getText()
							.toString()));
					mPeriodHourView.setCurrentItem(Integer.parseInt(times[0]));
					mPeriodMinView.setCurrentItem(Integer.parseInt(times[1]));
				} catch (Exception e) {
					mPeriodHourView.setCurrentItem(0);
					mPeriodMinView.setCurrentItem(0);
				}
			}
		});

		mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Routes hour/minute wheel changes to the timer on-time text instead of the
				// off-time text.
				mInSelectTimerOnTime = true;
				mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);

				try {
					String[] times = (splitHour(mTimerOnTimeView.getText()
							.toString()));
					mTimerHoursView.setCurrentItem(Integer.parseInt(times[0]));
					mTimerMinsView.setCurrentItem(Integer.parseInt(times[1]));
				} catch (Exception e) {
					mTimerHoursView.setCurrentItem(0);
					mTimerMinsView.setCurrentItem(0);
				}
			}
		});

		mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mInSelectTimerOnTime = false;
				mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);

				try {
					String[] times = (splitHour(mTimerOffTimeView.getText()
							.toString()));
					mTimerHoursView.setCurrentItem(Integer.parseInt(times[0]));
					mTimerMinsView.setCurrentItem(Integer.parseInt(times[1]));
				} catch (Exception e) {
					mTimerHoursView.setCurrentItem(0);
					mTimerMinsView.setCurrentItem(0);
				}
			}
		});

		// After a year change the day wheel is rebuilt for the chosen month, because February's
		// length depends on the year. The selected field's date text is then rewritten from all
		// three wheels.
		mTimerYearView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new wheel index plus the base year gives the real year, for example index 1
				// gives next year.
				int year_num = newValue + mCurrentYear;
				if (mMonthBigList.contains(String.valueOf(mTimerMonthView
						.getCurrentItem() + 1))) {
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (mMonthLittleList.contains(String
						.valueOf(mTimerMonthView.getCurrentItem() + 1))) {
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}

				// mInSelectOnTimeYear, set when a date field is tapped, decides which of the two
				// date fields receives the new value.
				if (mInSelectOnTimeYear) {
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				} else {
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				}
			}
		});

		mTimerMonthView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is zero-based, so index 1 becomes month 2 and takes the February
				// branch.
				int month_num = newValue + 1;
				int year_num = mTimerYearView.getCurrentItem() + mCurrentYear;
				if (mMonthBigList.contains(String.valueOf(month_num))) {
					mTimerDayView
							.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} else if (mMonthLittleList.contains(String.valueOf(month_num))) {
					mTimerDayView
							.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0)) {
						mTimerDayView
								.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					} else {
						mTimerDayView.setAdapter(new NumericWheelAdapter(1,
								28, "%02d"));
					}
				}
				if (mInSelectOnTimeYear) {
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				} else {
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				}
			}
		});

		// A day change only rewrites the selected date text; month length is handled by the year
		// and month listeners.
		mTimerDayView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mInSelectOnTimeYear) {
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				} else {
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView
							.getCurrentItem() + mCurrentYear,
							mTimerMonthView.getCurrentItem(),
							mTimerDayView.getCurrentItem()));
				}
			}
		});

		// Hour and minute wheels share one listener, so either wheel moving rewrites the whole
		// "HH:MM" string of the selected field.
		mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
		mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);
		mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
		mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);

		// Each weekday toggle flips its mWeeks slot between 0 and 1, adds or clears the highlight,
		// and rebuilds the summary label from mWeeks.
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

		// The timer toggles also recolour the row, while the period toggles below change only the
		// icon.
		mTimeOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mTimerOnTimeEnable) {
					mTimerOnTimeEnable = false;
					mTimeOnTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
					mTimerOnTimeLayout
							.setBackgroundResource(R.drawable.red_aphe);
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
					mTimeOffTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
					mTimerOffTimeLayout
							.setBackgroundResource(R.drawable.red_aphe);
				} else {
					mTimerOffTimeEnable = true;
					mTimeOffTimeEnableView
							.setImageResource(R.drawable.btn_enable);
					mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
				}
			}
		});

		mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mPeriodOnTimeEnable) {
					mPeriodOnTimeEnable = false;
					mPeriodOnTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
				} else {
					mPeriodOnTimeEnable = true;
					mPeriodOnTimeEnableView
							.setImageResource(R.drawable.btn_enable);
				}
			}
		});

		mPeriodOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mPeriodOffTimeEnable) {
					mPeriodOffTimeEnable = false;
					mPeriodOffTimeEnableView
							.setImageResource(R.drawable.btn_unenable);
				} else {
					mPeriodOffTimeEnable = true;
					mPeriodOffTimeEnableView
							.setImageResource(R.drawable.btn_enable);
				}
			}
		});

		mTimerOnTimeYearView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Set before the wheels are moved so any change callback writes into the on-time
				// date field.
				mInSelectOnTimeYear = true;
				mSelectTimerYearLayout.setVisibility(View.VISIBLE);
				mSelectTimerTimeLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.GONE);
				mSelectWeekLayout.setVisibility(View.GONE);

				// Splits "year-MM-DD" and converts it back to wheel indexes: the year minus the
				// base year, and the month and day minus one.
				String[] years = (splitYear(mTimerOnTimeYearView.getText()
						.toString()));
				mTimerYearView.setCurrentItem(Integer.parseInt(years[0])
						- mCurrentYear);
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

				String[] years = (splitYear(mTimerOffTimeYearView.getText()
						.toString()));
				mTimerYearView.setCurrentItem(Integer.parseInt(years[0])
						- mCurrentYear);
				mTimerMonthView.setCurrentItem(Integer.parseInt(years[1]) - 1);
				mTimerDayView.setCurrentItem(Integer.parseInt(years[2]) - 1);
			}
		});

	}

	/**
	 * Shared by the timer hour and minute wheels; it formats both current indexes and writes them
	 * to the field chosen by mInSelectTimerOnTime.
	 */
	OnWheelChangedListener mTimerTaskTimeViewListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mInSelectTimerOnTime) {
				mTimerOnTimeView.setText(formatTime(
						mTimerHoursView.getCurrentItem(),
						mTimerMinsView.getCurrentItem()));
			} else {
				mTimerOffTimeView.setText(formatTime(
						mTimerHoursView.getCurrentItem(),
						mTimerMinsView.getCurrentItem()));
			}
		}
	};

	/**
	 * Same as the timer listener, but for the period wheels, routed by mInSelectPeriodOnTime.
	 */
	OnWheelChangedListener mPeriodTimerTimeViewListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (mInSelectPeriodOnTime) {
				mPeriodOnTimeView.setText(formatTime(
						mPeriodHourView.getCurrentItem(),
						mPeriodMinView.getCurrentItem()));
			} else {
				mPeriodOffTimeView.setText(formatTime(
						mPeriodHourView.getCurrentItem(),
						mPeriodMinView.getCurrentItem()));
			}
		}
	};

	/**
	 * Takes a real year with a zero-based month and day and prints them 1-based and zero-padded,
	 * so month 0 and day 4 come out as 01 and 05.
	 */
	private String formatYear(int year, int month, int day) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%d-%02d-%02d", year, (month + 1), day + 1));
		return sb.toString();
	}

	private String formatTime(int hour, int min) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%02d:%02d", hour, min));
		return sb.toString();
	}

	/**
	 * Joins the week_array names of the selected slots, each with two leading spaces;
	 * {0,1,0,1,0,0,0} gives entries 1 and 3. When no day is selected it returns the run-once text.
	 */
	private String getweeks(int[] array) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < array.length; i++) {
			if (array[i] == 1) {
				selectWeek += ("  " + weeksStrings[i]);
			}
		}

		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	/**
	 * Builds the periodic task from the screen and passes both task lists to saveTimerTask; only
	 * the periodic list is changed here, and the timer list is passed as copied.
	 */
	private void saveTimeTask() {
		ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		// addAll copies references, so an edited task is built as a new object below and the
		// device list's own object stays as it was until the send succeeds.
		sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

		if (mEditTaskType == Ms3TimerListActivity.TASK_PERIOD) {

			BLSP2PeriodicTaskInfo info;
			if (mAddNewTask) {
				// Adding is refused once the list already holds 8 periodic tasks.
				if (sp2PeriodicTasks.size() >= 8) {
					CommonUnit.toastShow(this, R.string.error_max_8_period_list);
					return;
				}
				info = new BLSP2PeriodicTaskInfo();
			} else {
				info = new BLSP2PeriodicTaskInfo();
			}
			// The done flags start at 0 and are set to 1 only for a side that is disabled, or
			// whose text contains a dash.
			info.onTimeDone = 0;
			info.offTimeDone = 0;
			// These defaults lie outside 0–23 and 0–59; they are kept for a disabled side, and
			// initView reads them back as a disabled entry.
			int onHourInt = 30;
			int onMinInt = 62;
			if (mPeriodOnTimeEnable
					&& !mPeriodOnTimeView.getText().toString().contains("-")) {
				try {
					String[] onTimes = splitHour(mPeriodOnTimeView.getText()
							.toString());
					onHourInt = Integer.parseInt(onTimes[0]);
					onMinInt = Integer.parseInt(onTimes[1]);
					// Undoes the display shift by adding mTimeDiff, so the device receives its own
					// hour and minute; a parse failure leaves whatever values were already
					// assigned.
					long mTime = CommonUnit.changeDataToMill(onHourInt,
							onMinInt) + mApplication.mTimeDiff;
					onHourInt = CommonUnit.getHourByMill(mTime);
					onMinInt = CommonUnit.getMinByMill(mTime);
				} catch (Exception e) {
				}
			} else {
				info.onTimeDone = 1;
			}
			info.onHour = onHourInt;
			info.onMin = onMinInt;

			int offHourInt = 30;
			int offMminInt = 62;
			if (mPeriodOffTimeEnable
					&& !mPeriodOffTimeView.getText().toString().contains("-")) {
				try {
					String[] offTimes = splitHour(mPeriodOffTimeView.getText()
							.toString());
					offHourInt = Integer.parseInt(offTimes[0]);
					offMminInt = Integer.parseInt(offTimes[1]);
					long mTime1 = CommonUnit.changeDataToMill(offHourInt,
							offMminInt) + mApplication.mTimeDiff;
					offHourInt = CommonUnit.getHourByMill(mTime1);
					offMminInt = CommonUnit.getMinByMill(mTime1);
				} catch (Exception e) {
				}
			} else {
				info.offTimeDone = 1;
			}

			info.offHour = offHourInt;
			info.offMin = offMminInt;
			info.weeks = mWeeks;

			if (mAddNewTask) {
				// A new task enables only this sub-device's bit, so sub-device 2 gives 1 << 2 = 4;
				// sub-devices 4 and 5 get 15, all four low bits.
				int Ms3Type = mControldDevice.getSubDevice();
				if (Ms3Type == 0 || Ms3Type == 1
						|| Ms3Type == 2 || Ms3Type == 3) {
					info.enable = 1 << Ms3Type;
				} else if (Ms3Type == 4 || Ms3Type == 5 ) {
					info.enable = 15;
				}
				sp2PeriodicTasks.add(info);
			} else {
				// Editing keeps the stored enable mask, so the other sub-devices' bits survive the
				// change.
				info.enable = sp2PeriodicTasks.get(mEditPostion).enable;
				sp2PeriodicTasks.set(mEditPostion, info);
			}
		}
		saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
	}

	private String[] splitYear(String year) {
		return year.split("-");
	}

	private String[] splitHour(String hour) {
		return hour.split(":");
	}

	/**
	 * Encodes both lists into one payload for the current device and sends it through the
	 * application's network unit, with a progress dialog while the request runs. On reply code 0
	 * the device's lists are replaced by the sent ones and the screen closes; any other code shows
	 * its parsed error text, and an unparsable reply shows the network error.
	 */
	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
			final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		String sendDataPowerOn = BLNetworkParser
				.setTimeData(mApplication.mControlDevice, editSp2TimerUnit
						.getPeriodTaskByte(mApplication.mControlDevice,
								sp2PeriodicTasks, spTimerInfos));
		mApplication.mNetUnit.sendData(sendDataPowerOn,
				new AsyncTaskCallBack() {
					MyProgressDialog mMyProgressDialog;

					@Override
					public void onPreExecute() {
						mMyProgressDialog = MyProgressDialog
								.createDialog(Ms3TimerEditActivity.this);
						mMyProgressDialog
								.setMessage(R.string.settting);
						mMyProgressDialog.show();
					}

					@Override
					public void onPostExecute(String returnMSG) {
						// The dialog is dismissed before the reply is parsed, so it closes on
						// every outcome.
						mMyProgressDialog.dismiss();
						ByteResult bResult = BLNetworkParser.getByteResult(
								mApplication.mControlDevice, returnMSG);

						if (bResult != null) {
							if (bResult.getCode() == 0) {
								// Clearing first is needed because the new lists already contain
								// the unchanged entries; they are separate ArrayLists, so clearing
								// the device's lists leaves them intact.
								mControldDevice.getSp2TimerTaskInfoList()
										.clear();
								mControldDevice.getSp2PeriodicTaskList()
										.clear();
								mControldDevice.getSp2PeriodicTaskList()
										.addAll(sp2PeriodicTasks);
								mControldDevice.getSp2TimerTaskInfoList()
										.addAll(spTimerInfos);
								back();
							} else {
								CommonUnit.toastShow(
										Ms3TimerEditActivity.this,
										ErrCodeParseUnit
												.parser(Ms3TimerEditActivity.this,
														bResult.getCode()));
							}
						} else {
							CommonUnit.toastShow(Ms3TimerEditActivity.this,
									R.string.err_network);
						}
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen's resume to the analytics agent, paired with the pause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
