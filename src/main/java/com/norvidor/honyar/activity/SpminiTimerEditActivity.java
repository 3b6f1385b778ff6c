/*
 * Edits one schedule entry of a device: either a weekly periodic task with on and off times and
 * weekdays, or a one-shot timer task with a dated on time and off time. onCreate reads the task
 * type, the add flag and the list position from the intent. It then binds views, wires listeners,
 * builds the wheel pickers and fills the form, either from the device's stored SpminiInfo lists or
 * from defaults near the phone's time. Pickers and toggles write into text views and state fields,
 * and saveTimeTask parses these back into a new task placed in copies of both lists. saveTimerTask
 * sends the whole timer info through the shared NetUnit, and only a result code of 0 copies the
 * lists into the device object and closes the screen.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Most of the form's state lives in the text views: each picker writes its value as text, and
 * saving reads the same texts back. The HH:mm and year-MM-dd formats made by formatTime and
 * formatYear must therefore stay in step with splitHour and splitYear.
 */
public class SpminiTimerEditActivity extends TitleActivity 
{
	/**
	 * Device being edited, taken from RmtApplaction.mControlDevice in onCreate. Its SpminiInfo
	 * lists are read when the form is filled and are replaced in place only after a successful
	 * save.
	 */
	private ManageDevice mControldDevice;
	private LinearLayout mSelectTimerTimeLayout;
	private LinearLayout mSelectTimerYearLayout;
	private LinearLayout mSelectPeriodTimeLayout;
	private LinearLayout mSelectWeekLayout;
	private LinearLayout mPeriodTaskLayout;
	private LinearLayout mTimerTaskLayout;
	private LinearLayout mWeeksLayout;
	private LinearLayout mTimerOnTimeLayout;
	private LinearLayout mTimerOffTimeLayout;
	private LinearLayout mPeriodOnTimeLayout;
	private LinearLayout mPeriodOffTimeLayout;
	private LinearLayout mButtonPeriodLayout;
	private LinearLayout mButtonTimeLayout;
	/**
	 * The period and timer arrows are the static markers under each tab; mMoveArrow is visible
	 * only while an arrow slides between them.
	 */
	private View mPeriodArrow;
	private View mTimerArrow;
	private View mMoveArrow;
	private WheelView mTimerYearView;
	private WheelView mTimerMonthView;
	private WheelView mTimerDayView;
	private WheelView mTimerHoursView;
	private WheelView mTimerMinsView;
	private WheelView mPeriodHourView;
	private WheelView mPeriodMinView;
	private ImageView mTimeOnTimeEnableView;
	private ImageView mTimeOffTimeEnableView;
	private ImageView mPeriodOnTimeEnableView;
	private ImageView mPeriodOffTimeEnableView;
	private TextView mTimerOnTimeYearView;
	private TextView mTimerOffTimeYearView;
	private TextView mTimerOnTimeView;
	private TextView mTimerOffTimeView;
	private TextView mPeriodWeeksText;
	private TextView mPeriodOnTimeView;
	private TextView mPeriodOffTimeView;
	private TextView mSunText;
	private TextView mMonText;
	private TextView mTueText;
	private TextView mWedText;
	private TextView mThuText;
	private TextView mFriText;
	private TextView mSatText;
	private Button mTimerButton;
	private Button mPeriodButton;
	private Button mSaveButton;
	// 1 = periodic task, 2 = one-shot timer task
	private int mEditTaskType;
	/**
	 * True unless the caller passed false. When true, the tab buttons may switch the task type,
	 * and saving appends to the list instead of replacing an entry.
	 */
	private boolean mAddNewTask;
	/**
	 * Index into periodicTaskList or timerTaskList, chosen by mEditTaskType. It is not used when
	 * adding.
	 */
	private int mEditPostion;
	/**
	 * Shared encoder that turns an SpminiInfo into the byte payload sent by saveTimerTask.
	 */
	private BLNetworkDataParse mBlNetworkDataParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spmini_timer_edit);
		setBlackBackVisible();
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
	    setTitle(R.string.edit_period_task);
		mControldDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		// Missing extras default to adding a new periodic task at position 0.
		mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", SpminiTimerListActivity.TASK_PERIOD);
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
		// The order matters: views must be found before listeners and adapters are attached, and
		// initWeelView sets mCurrentYear, which initView needs for the default dates it builds
		// through initAddView.
		findView();
		setListener();
		initWeelView();
		initView();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.spmini_timer_edit, menu);
		return true;
	}
	
	/**
	 * Binds every view field. The later methods use these fields directly and never check them for
	 * null.
	 */
	private void findView() 
	{
		mTimerButton = (Button)findViewById(R.id.btn_timer);
		mPeriodButton = (Button)findViewById(R.id.btn_period);
		mSaveButton = (Button)findViewById(R.id.btn_save);
		mTimerYearView = (WheelView) findViewById(R.id.wheel_timer_year);
		mTimerMonthView = (WheelView) findViewById(R.id.wheel_timer_month);
		mTimerDayView = (WheelView)findViewById(R.id.wheel_timer_day);
		mTimerHoursView = (WheelView) findViewById(R.id.wheel_timer_hour);
		mTimerMinsView = (WheelView) findViewById(R.id.wheel_timer_min);
		mPeriodHourView = (WheelView) findViewById(R.id.wheel_period_hour);
		mPeriodMinView = (WheelView) findViewById(R.id.wheel_period_min);
		mSunText = (TextView)findViewById(R.id.week_sun);
		mMonText = (TextView)findViewById(R.id.week_mon);
		mTueText = (TextView)findViewById(R.id.week_tue);
		mWedText = (TextView)findViewById(R.id.week_wed);
		mThuText = (TextView)findViewById(R.id.week_thu);
		mFriText = (TextView)findViewById(R.id.week_fri);
		mSatText = (TextView)findViewById(R.id.week_sat);
		mMoveArrow = findViewById(R.id.move_arrow_up);
		mPeriodArrow = findViewById(R.id.period_arrow);
		mTimerArrow = findViewById(R.id.timer_arrow);
		mWeeksLayout = (LinearLayout)findViewById(R.id.week_layout);
		mPeriodTaskLayout = (LinearLayout)findViewById(R.id.period_task_layout);
		mPeriodOnTimeLayout = (LinearLayout)findViewById(R.id.period_on_time_layout);
		mPeriodOffTimeLayout = (LinearLayout)findViewById(R.id.period_off_time_layout);
		mTimerTaskLayout = (LinearLayout)findViewById(R.id.timer_task_layout);
		mTimerOnTimeLayout = (LinearLayout)findViewById(R.id.timer_on_time_layout);
		mTimerOffTimeLayout = (LinearLayout)findViewById(R.id.timer_off_time_layout);
		mSelectWeekLayout = (LinearLayout)findViewById(R.id.select_week_layout);
		mSelectPeriodTimeLayout = (LinearLayout)findViewById(R.id.select_period_layout);
		mSelectTimerTimeLayout = (LinearLayout)findViewById(R.id.select_timer_hour_layout);
		mSelectTimerYearLayout = (LinearLayout)findViewById(R.id.select_timer_layout);
		mButtonPeriodLayout = (LinearLayout)findViewById(R.id.btn_period_layout);
		mButtonTimeLayout = (LinearLayout)findViewById(R.id.btn_timer_layout);
		mTimerOnTimeYearView = (TextView)findViewById(R.id.timer_on_time_year);
		mTimerOffTimeYearView = (TextView)findViewById(R.id.timer_off_time_year);
		mTimerOnTimeView = (TextView)findViewById(R.id.timer_on_time_text);
		mTimerOffTimeView = (TextView)findViewById(R.id.timer_off_time_text);
		mPeriodWeeksText = (TextView)findViewById(R.id.period_weeks);
		mPeriodOnTimeView = (TextView)findViewById(R.id.period_on_time_text);
		mPeriodOffTimeView = (TextView)findViewById(R.id.period_off_time_text);
		mTimeOnTimeEnableView = (ImageView)findViewById(R.id.timer_on_time_enable_button);
		mTimeOffTimeEnableView = (ImageView)findViewById(R.id.timer_off_time_enable_button);
		mPeriodOnTimeEnableView = (ImageView)findViewById(R.id.period_on_time_enable_button);
		mPeriodOffTimeEnableView = (ImageView)findViewById(R.id.period_off_time_enable_button);
	}
	
	/**
	 * Year read when the wheels are built. The year wheel holds only this year and the next, so
	 * its item index is the offset from this value, 0 or 1.
	 */
	private int mCurrentYear;
	/**
	 * Months with 31 days and months with 30 days, kept as strings so a 1-based month number can
	 * be looked up through String.valueOf. February is the only month in neither list.
	 */
	private String monthsBig[] = {"1", "3", "5", "7", "8", "10", "12"};
	private String[] monthsLittle = { "4", "6", "9", "11" };
	private final List<String> mMonthBigList = Arrays.asList(monthsBig);
	private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);
	/**
	 * Makes every wheel cyclic and gives it a unit label and a numeric range. The day wheel's
	 * first range follows the phone's current month. For example, month index 3 becomes 4, which
	 * is in the short list, so days run from 1 to 30. February gets 29 days only in a leap year
	 * under the usual 4/100/400 rule.
	 */
	private void initWeelView() 
	{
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
		int curMonth = calendar.get(Calendar.MONTH);
		// Two entries only, this year and the next.
		mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear + 1));
		mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		if(mMonthBigList.contains(String.valueOf(curMonth + 1))){
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
		}
		else if(mMonthLittleList.contains(String.valueOf(curMonth + 1)))
		{
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
		}
		else if(((mCurrentYear % 4 == 0) && (mCurrentYear % 100 != 0))
				|| (mCurrentYear % 400 == 0)){
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
		}else{
			mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
		}
		mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
	}
	
	/**
	 * Slides the arrow from the centre of tab lastPosition to the centre of tab toMoveTag; each
	 * tab is half of Settings.P_WIDTH. With a P_WIDTH of 720 and a 40-pixel arrow, tab 1 gives 180
	 * - 20 = 160 and tab 2 gives 360 + 180 - 20 = 520. When initView calls it with equal values
	 * the slide has no distance, and only the start and end handlers matter.
	 */
	private void moveArrowUpAnmin(final int lastPosition , final int toMoveTag)
	{
		final int mPWidth = Settings.P_WIDTH / 2;
		// The task type changes at once, so a save during the 300 ms slide saves the shown tab.
		mEditTaskType = toMoveTag;
	    int mStartPosition = (lastPosition - 1 ) * mPWidth + mPWidth / 2 - mPeriodArrow.getWidth() / 2;
		int mEndPosition = (toMoveTag - 1 ) * mPWidth + mPWidth / 2 - mMoveArrow.getWidth() / 2;
		TranslateAnimation translateAnimation = new TranslateAnimation( mStartPosition, mEndPosition, 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				// The moving arrow stands in for the static arrow of the tab being left while it
				// slides.
				mMoveArrow.setVisibility(View.VISIBLE);
				switch (lastPosition) 
				{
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
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// The moving arrow hides, and the target tab's static arrow and the selected or
				// unselected button images take over. Values other than 1 or 2 only hide the
				// moving arrow.
				mMoveArrow.setVisibility(View.GONE);
				switch (toMoveTag)
				{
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
	 * Switch state for each on time and off time. All start true and are overwritten from the
	 * stored task when editing; saveTimeTask reads them to set the enable flags or the disabled
	 * marks.
	 */
	private boolean mPeriodOnTimeEnable = true;
	private boolean mPeriodOffTimeEnable = true;
	private boolean mTimerOnTimeEnable = true;
	private boolean mTimerOffTimeEnable = true;
	/**
	 * Weekday selection, from index 0 for Sunday to 6 for Saturday, as the mSunText to mSatText
	 * handlers use it, with 1 for selected and 0 for not. It is all zero for a new task, which
	 * getweeks shows as run_one_time.
	 */
	private int[] mWeeks = new int[7];
	/**
	 * Shows the tab for mEditTaskType, then fills the form with defaults for a new task or with
	 * the stored task at mEditPostion. When editing, the other tab's button layout is hidden, and
	 * the tab listeners also refuse to switch because they require mAddNewTask.
	 */
	private void initView()
	{
		moveArrowUpAnmin(mEditTaskType, mEditTaskType);
		if (mAddNewTask)
		{
			initAddView();
		}
		else if (mEditTaskType == SpminiTimerListActivity.TASK_PERIOD) 
		{
			Log.e("周期任务", "编辑周期任务");
			mButtonTimeLayout.setVisibility(View.GONE);
			mTimerTaskLayout.setVisibility(View.GONE);
			mPeriodTaskLayout.setVisibility(View.VISIBLE);
			try 
			{
				// Any failure in this block, such as a position past the end of the list or a
				// missing weeks array, falls back to the defaults of initAddView.
				SpminiPeriodicTaskInfo periodicTask = mControldDevice.getSpminiInfo().periodicTaskList.get(mEditPostion);
				if (periodicTask != null) 
				{
					// Keeps a copy of the task's weeks array, so the weekday taps below leave the
					// stored task as it is until the device accepts the save.
					mWeeks = periodicTask.weeks.clone();
					// A time outside 0-23 hours or 0-59 minutes shows err_time with its switch
					// off. saveTimeTask writes 30:62 for a disabled time, so such a task reopens
					// this way.
					if (periodicTask.onHour >= 0 && periodicTask.onHour < 24
							&& periodicTask.onMin >= 0 && periodicTask.onMin < 60)
					{
						mPeriodOnTimeEnable = true;
						mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
						// Stored times are shifted by RmtApplaction.mTimeDiff: the offset is
						// subtracted here for display and added back in saveTimeTask, so a time
						// left unedited goes back to the device unchanged.
						long onTime = CommonUnit.changeDataToMill(periodicTask.onHour, periodicTask.onMin) - RmtApplaction.mTimeDiff;
						mPeriodOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
					}
					else
					{
						mPeriodOnTimeView.setText(R.string.err_time);
						mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
						mPeriodOnTimeEnable = false;
					}
					
					if (periodicTask.offHour >= 0 && periodicTask.offHour < 24
							&& periodicTask.offMin >= 0 && periodicTask.offMin < 60)
					{
						mPeriodOffTimeEnable = true;
						mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
						long offTime = CommonUnit.changeDataToMill(periodicTask.offHour, periodicTask.offMin) - RmtApplaction.mTimeDiff;
						mPeriodOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
					}
					else
					{
						mPeriodOffTimeEnable = false;
						mPeriodOffTimeView.setText(R.string.err_time);
						mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
					}
					
					mPeriodWeeksText.setText(getweeks(periodicTask.weeks));
					
					// Only selected days get highlighted; the others keep the layout's own
					// background.
					if (mWeeks[0] == 1) 
					{
						mSunText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[1] == 1) 
					{
						mMonText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[2] == 1) 
					{
						mTueText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[3] == 1) 
					{
						mWedText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[4] == 1) 
					{
						mThuText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[5] == 1) 
					{
						mFriText.setBackgroundResource(R.color.blue);
					}
					if (mWeeks[6] == 1) 
					{
						mSatText.setBackgroundResource(R.color.blue);
					}
				}
			} 
			catch (Exception e) 
			{
				initAddView();
			}
		} 
		else if (mEditTaskType == SpminiTimerListActivity.TASK_TIMER) 
		{
			mButtonPeriodLayout.setVisibility(View.GONE);
			mTimerTaskLayout.setVisibility(View.VISIBLE);
			mPeriodTaskLayout.setVisibility(View.GONE);
			// Timer entries come from the SPmini info's one-shot list, the list saveTimeTask
			// writes. The position must be within that list; no catch surrounds this branch.
			BLSP2TimerTaskInfo timerTask = mControldDevice.getSpminiInfo().timerTaskList.get(mEditPostion);
			// Uses the same mTimeDiff shift as the periodic branch. The month and day read back
			// are lowered by one because formatYear adds one to each.
			long onTime = CommonUnit.changeDataToMill(timerTask.onTime.year, 
					timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute) - RmtApplaction.mTimeDiff;
			mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
					CommonUnit.getMinByMill(onTime)));
			mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(onTime),
					CommonUnit.getMonthByMill(onTime) - 1,
					CommonUnit.getDayByMill(onTime) - 1));
			long offTime = CommonUnit.changeDataToMill(timerTask.offTime.year, 
					timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute) - RmtApplaction.mTimeDiff;
			mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime),
					CommonUnit.getMinByMill(offTime)));
			mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(offTime),
					CommonUnit.getMonthByMill(offTime) - 1,
					CommonUnit.getDayByMill(offTime) - 1));
			// Zero means the time is off and any other value counts as on. The row background
			// shows the state as well as the switch image.
			if (timerTask.onEnable == 0)
			{
				mTimerOnTimeEnable = false;
				mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
				mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
			}
			else
			{
				mTimerOnTimeEnable = true;
				mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
				mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
			}
			
			if (timerTask.offEnable == 0)
			{
				mTimerOffTimeEnable = false;
				mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
				mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
			}
			else
			{
				mTimerOffTimeEnable = true;
				mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
				mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
			}
		}
	}
	
	
	/**
	 * Fills both tabs with default times: the on time is two minutes after the phone time and the
	 * off time five minutes after that. When minutes pass 59 they are set to fixed values rather
	 * than carried over. For example, 10:30 gives 10:32 and 10:37, 10:58 sums to 60 and gives
	 * 11:02 and 11:07, 10:54 gives 10:56 and then 61 for the off time, so 11:07, and 23:59 gives
	 * 00:02 and 00:07.
	 */
	private void initAddView() 
	{
		int curentHours = CommonUnit.getPhoneHour();
		int curentMin = CommonUnit.getPhoneMin() + 2;
		if (curentMin >= 60) 
		{
			curentMin = 2;
			curentHours++;
		}
		if (curentHours > 23) 
		{
			curentHours = 0;
		}
		int OffHours = curentHours;
		int OffMin = curentMin + 5;
		if (OffMin >= 60) 
		{
			OffMin = 7;
			OffHours++;
		}
		if (OffHours > 23) 
		{
			OffHours = 0;
		}
		mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
		mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));
		mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
		mTimerOffTimeView.setText(formatTime(OffHours, OffMin));
		Calendar calendar = Calendar.getInstance();
		// Both dates default to today. The 0-based month goes in unchanged and the day is lowered
		// by one, since formatYear adds one to each.
		mTimerOnTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
		mTimerOffTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
	}
	
	/**
	 * These flags pick which text the shared wheels write to: the timer hour and minute, the
	 * period hour and minute, and the timer date. Each flag is set by the tap that opens a picker,
	 * before the wheels are moved.
	 */
	private boolean mInSelectTimerOnTime;
	private boolean mInSelectPeriodOnTime;
	private boolean mInSelectOnTimeYear;
	/**
	 * Taps on a time or date text open its picker and load the wheels from that text. Wheel
	 * changes write back into the text chosen by the mInSelect flags, and the switches and weekday
	 * labels flip their state fields. Nothing is sent until the save button is tapped.
	 */
	private void setListener() 
	{
		mSaveButton.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				saveTimeTask();
			}
		});
		
		mTimerButton.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				// The type can change only while adding. The new type is set inside
				// moveArrowUpAnmin, and the other tab's panel and pickers are hidden.
				if(mAddNewTask && (mEditTaskType != SpminiTimerListActivity.TASK_TIMER))
				{
					setTitle(R.string.edit_timer);
					moveArrowUpAnmin(mEditTaskType, 2);
					mTimerTaskLayout.setVisibility(View.VISIBLE);
					mPeriodTaskLayout.setVisibility(View.GONE);
					mSelectPeriodTimeLayout.setVisibility(View.GONE);
					mSelectWeekLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mWeeksLayout.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				mSelectWeekLayout.setVisibility(View.VISIBLE);
				mSelectTimerTimeLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.GONE);
			}
		});
		
		mPeriodButton.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				if(mAddNewTask && (mEditTaskType != SpminiTimerListActivity.TASK_PERIOD))
				{
					setTitle(R.string.edit_period_task);
					moveArrowUpAnmin(mEditTaskType, 1);
					mTimerTaskLayout.setVisibility(View.GONE);
					mPeriodTaskLayout.setVisibility(View.VISIBLE);
					mSelectTimerTimeLayout.setVisibility(View.GONE);
					mSelectTimerYearLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				// The flag is set first so the wheel listener writes to the on text. A text that
				// is not HH:mm, such as err_time, fails to parse and the wheels reset to 00:00.
				mInSelectPeriodOnTime = true;
				mSelectWeekLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);
				try 
				{
					String[] time = splitHour(mPeriodOnTimeView.getText().toString());
					mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
					mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
				}
				catch (Exception e) 
				{
					mPeriodHourView.setCurrentItem(0);
					mPeriodMinView.setCurrentItem(0);
				}
			}
		});
		
		mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				// Works like the on-time tap, but points the wheels at the off text.
				mInSelectPeriodOnTime = false;
				mSelectWeekLayout.setVisibility(View.GONE);
				mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);
				try
				{
					String[] time = splitHour(mPeriodOffTimeView.getText().toString());
					mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
					mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
				}
				catch (Exception e) 
				{
					mPeriodHourView.setCurrentItem(0);
					mPeriodMinView.setCurrentItem(0);
				}
			}
		});
		
		mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v) 
			{
				// Points the timer hour and minute wheels at the on text before loading them from
				// it.
				mInSelectTimerOnTime = true;
				mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);
				try
				{
					String[] time = splitHour(mTimerOnTimeView.getText().toString());
					mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
					mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
				}
				catch (Exception e) 
				{
					mTimerHoursView.setCurrentItem(0);
					mTimerMinsView.setCurrentItem(0);
				}
			}
		});
		
		mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() 
		{
			@Override
			public void doOnClick(View v)
			{
				mInSelectTimerOnTime = false;
				mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
				mSelectTimerYearLayout.setVisibility(View.GONE);
				try 
				{
					String[] time = splitHour(mTimerOffTimeView.getText().toString());
					mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
					mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
				} 
				catch (Exception e) 
				{
					mTimerHoursView.setCurrentItem(0);
					mTimerMinsView.setCurrentItem(0);
				}
			}
		});
		
		mTimerYearView.addChangingListener(new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				
				// The day wheel's length follows the chosen month and year. For example, month
				// index 1 is February, which is in neither list, so a year divisible by 4 but not
				// by 100, or divisible by 400, gets 29 days and any other year gets 28.
				int year_num = newValue + mCurrentYear;
				if (mMonthBigList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1)))
				{
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31));
				} 
				else if (mMonthLittleList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))) 
				{
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30));
				} 
				else
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0)|| year_num % 400 == 0) 
					{
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29));
					
					} 
					else 
					{
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				// The shown date is rebuilt from all three wheels, whichever one moved, into the
				// text picked by mInSelectOnTimeYear.
				if (mInSelectOnTimeYear) 
				{
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				} 
				else 
				{
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				}
			}
		});
		
		mTimerMonthView.addChangingListener(new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				// Wheel index 0 is January, so index 1 becomes month 2 and matches neither list.
				int month_num = newValue + 1;
				// the year wheel holds an offset from the current year
				int year_num = mTimerYearView.getCurrentItem() + mCurrentYear;
				if (mMonthBigList.contains(String.valueOf(month_num))) 
				{
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				} 
				else if (mMonthLittleList.contains(String.valueOf(month_num))) 
				{
					mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
				} 
				else
				{
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
									|| (year_num % 400 == 0)) 
					{
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
					} 
					else 
					{
						mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
					}
				}
				if (mInSelectOnTimeYear) 
				{
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				} 
				else 
				{
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				}
			}
		});
		
		mTimerDayView.addChangingListener(new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				// Only the text is refreshed here; the day range depends on the month and year
				// alone.
				if (mInSelectOnTimeYear) 
				{
					mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				} 
				else 
				{
					mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()
									+ mCurrentYear, mTimerMonthView.getCurrentItem(),
									mTimerDayView.getCurrentItem()));
				}
			}
		});

		// One listener serves each hour and minute pair. It reads both wheels on any change, so
		// moving the hour also rewrites the minute part of the text.
		mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
		mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);
		mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
		mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);
		mSunText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each weekday label toggles its own slot: 0 becomes 1 with a blue background, and
				// 1 becomes 0 with no background. The summary text is then rebuilt from mWeeks.
				if (mWeeks[0] == 0) 
				{
					mSunText.setBackgroundResource(R.color.blue);
					mWeeks[0] = 1;
				}
				else 
				{
					mSunText.setBackgroundDrawable(null);
					mWeeks[0] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});
		
		mMonText.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				if (mWeeks[1] == 0)
				{
					mMonText.setBackgroundResource(R.color.blue);		
					mWeeks[1] = 1;
				} 
				else
				{
					mMonText.setBackgroundDrawable(null);
					mWeeks[1] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});

		mTueText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (mWeeks[2] == 0)
				{
					mTueText.setBackgroundResource(R.color.blue);		
					mWeeks[2] = 1;
				} 
				else 
				{
					mTueText.setBackgroundDrawable(null);
					mWeeks[2] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});

		mWedText.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				if (mWeeks[3] == 0) 
				{
					mWedText.setBackgroundResource(R.color.blue);
					mWeeks[3] = 1;
				} 
				else
				{
					mWedText.setBackgroundDrawable(null);
					mWeeks[3] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});
		
		mThuText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mWeeks[4] == 0) 
				{
					mThuText.setBackgroundResource(R.color.blue);			
					mWeeks[4] = 1;
				} 
				else 
				{
					mThuText.setBackgroundDrawable(null);
					mWeeks[4] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});
		
		mFriText.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if (mWeeks[5] == 0)
				{
					mFriText.setBackgroundResource(R.color.blue);		
					mWeeks[5] = 1;
				} 
				else
				{
					mFriText.setBackgroundDrawable(null);
					mWeeks[5] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});
		
		mSatText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if (mWeeks[6] == 0)
				{
					mSatText.setBackgroundResource(R.color.blue);			
					mWeeks[6] = 1;
				} 
				else
				{
					mSatText.setBackgroundDrawable(null);
					mWeeks[6] = 0;
				}
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		});
		
		mTimeOnTimeEnableView.setOnClickListener(new OnSingleClickListener()
		{	
			@Override
			public void doOnClick(View v) 
			{ 
				// Flips the timer on-time switch, and the row background changes with it. The
				// period switches below change only their image.
				if (mTimerOnTimeEnable)
				{
					mTimerOnTimeEnable = false;
					mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
					mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
				}
				else
				{
					mTimerOnTimeEnable = true;
					mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
					mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
				}
			}
		});
		
		mTimeOffTimeEnableView.setOnClickListener(new OnSingleClickListener() 
		{	
			@Override
			public void doOnClick(View v) 
			{
				if (mTimerOffTimeEnable)
				{
					mTimerOffTimeEnable = false;
					mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
					mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
				}
				else
				{
					mTimerOffTimeEnable = true;
					mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
					mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
				}
			}
		});
		
		mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() 
		{	
			@Override
			public void doOnClick(View v) 
			{
				// Period switches change only the image; saveTimeTask reads the flag to decide
				// whether the time is sent as disabled.
				if (mPeriodOnTimeEnable)
				{
					mPeriodOnTimeEnable = false;
					mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
				}
				else
				{
					mPeriodOnTimeEnable = true;
					mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
				}
			}
		});
		
		mPeriodOffTimeEnableView.setOnClickListener(new OnSingleClickListener() 
		{	
			@Override
			public void doOnClick(View v) 
			{
				if (mPeriodOffTimeEnable)
				{
					mPeriodOffTimeEnable = false;
					mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
				}
				else
				{
					mPeriodOffTimeEnable = true;
					mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
				}
			}
		});
		
		mTimerOnTimeYearView.setOnClickListener(new OnSingleClickListener()
		{	
			@Override
			public void doOnClick(View v) 
			{
				// Loads the date wheels from the year-MM-dd text. The year becomes an offset from
				// mCurrentYear, and the month and day drop to 0-based indexes, so a text ending in
				// -03-15 gives 2 and 14. No catch surrounds this, so the text must hold three
				// numbers separated by '-'.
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
		
		mTimerOffTimeYearView.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Works like the on-date tap, but points the date wheels at the off text.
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
	 * Takes a 0-based month and day and prints them 1-based with two digits, so a month of 0 and a
	 * day of 8 print as -01-09. splitYear and the date taps reverse this.
	 */
	private String formatYear(int year, int month, int day) 
	{
		return String.format("%d-%02d-%02d", year, month + 1, day + 1);
	}
	
	/**
	 * formatTime(7, 5) gives 07:05, the form that splitHour and saveTimeTask parse.
	 */
	private String formatTime(int hour, int min)
	{
		return String.format("%02d:%02d", hour, min);
	}
	
	/**
	 * Joins the names of the selected days from week_array in array order, each preceded by two
	 * spaces. For example, {0,1,0,1,0,0,0} gives entries 1 and 3. The array must hold at least as
	 * many names as weeks has slots. With no day selected the result is run_one_time.
	 */
	private String getweeks(int[] weeks)
	{
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) 
		{
			if (weeks[i] == 1)
			{
				selectWeek += "  " + weeksStrings[i];
			}
		}
		if (selectWeek.equals("")) 
		{
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}
	
	/**
	 * As a field initializer it exists before onCreate runs, so setListener can attach it.
	 */
	OnWheelChangedListener mTimerTaskTimeViewListener = new OnWheelChangedListener() 
	{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) 
		{
			if (mInSelectTimerOnTime)
			{
				mTimerOnTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(), 
								mTimerMinsView.getCurrentItem()));
			} 
			else 
			{
				mTimerOffTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(),
								mTimerMinsView.getCurrentItem()));
			}
		}
	};

	OnWheelChangedListener mPeriodTimerTimeViewListener = new OnWheelChangedListener() 
	{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			if (mInSelectPeriodOnTime)
			{
				mPeriodOnTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(), 
								mPeriodMinView.getCurrentItem()));
			} 
			else 
			{
				mPeriodOffTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(),
								mPeriodMinView.getCurrentItem()));
			}
		}
	};
	
	/**
	 * A text of three parts split by '-' yields three strings; with fewer parts, the index reads
	 * in the date taps throw.
	 */
	private String[] splitYear(String year) 
	{
		return year.split("-");
	}
	
	/**
	 * '07:05' gives {'07', '05'}. A text without ':' gives only one part, so reading index 1
	 * throws and the tap handlers fall back to 0.
	 */
	private String[] splitHour(String hour) 
	{
		return hour.split(":");
	}
	
	/**
	 * Works on copies of the device's periodic and one-shot lists, so the stored lists are only
	 * replaced after a successful send. The copies are shallow, so an edited task is built as a
	 * new object (a periodic one keeping the stored task's mask) instead of being changed in
	 * place. Adding is refused once eight tasks of that kind exist.
	 */
	private void saveTimeTask() 
	{
		Log.e("", "保存定时任务");
		final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
		sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
		final ArrayList<BLSP2TimerTaskInfo> sp2TimerTasks = new ArrayList<BLSP2TimerTaskInfo>();
		sp2TimerTasks.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		if (mEditTaskType == SpminiTimerListActivity.TASK_TIMER)
		{
			// The limit applies only when adding; replacing an entry keeps the count.
			if (mAddNewTask && sp2TimerTasks.size() >= 8)
			{
				CommonUnit.toastShow(SpminiTimerEditActivity.this, R.string.error_max_8_time_list);
				return;
			}
			// Built fresh: the enable flags come from the switches, and both times come from the
			// date and time texts through CommonUnit.setDeviceTime.
			BLSP2TimerTaskInfo timerTask = new BLSP2TimerTaskInfo();
			timerTask.onEnable = mTimerOnTimeEnable ? 1 : 0;
			timerTask.offEnable = mTimerOffTimeEnable ? 1 : 0;
			CommonUnit.setDeviceTime(timerTask.onTime, mTimerOnTimeYearView, mTimerOnTimeView);
			CommonUnit.setDeviceTime(timerTask.offTime, mTimerOffTimeYearView, mTimerOffTimeView);
			if (mAddNewTask)
			{
				sp2TimerTasks.add(timerTask);
			}
			else
			{
				// mEditPostion must be within the copied list, or set throws.
				sp2TimerTasks.set(mEditPostion, timerTask);
			}
			// The periodic list is passed on unchanged so the device keeps it.
			saveTimerTask(sp2PeriodicTasks, sp2TimerTasks);
			return;
		}
		SpminiPeriodicTaskInfo blsp2TimerTaskInfo;
		if (mAddNewTask) 
		{
			if (sp2PeriodicTasks.size() >= 8) 
			{
				CommonUnit.toastShow(SpminiTimerEditActivity.this, R.string.error_max_8_period_list);
				return;
			} 
			else 
			{
				blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
			}
		} 
		else
		{
			blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
			blsp2TimerTaskInfo.mask = sp2PeriodicTasks.get(mEditPostion).mask;
		}
			
	
				blsp2TimerTaskInfo.onTimeDone = 0;
				blsp2TimerTaskInfo.offTimeDone = 0;
				
				// out-of-range hour/minute values mark a disabled time
				int onHour = 30;
				int onMin = 62;
				// A switched-off time, or a shown text containing '-', is sent with onTimeDone set
				// to 1 and the 30:62 values. A parse failure is swallowed and values assigned
				// before it stay, so a parsed hour with a bad minute leaves onMin at 62.
				if (!mPeriodOnTimeEnable || mPeriodOnTimeView.getText().toString().contains("-"))
				{
					blsp2TimerTaskInfo.onTimeDone = 1;
				}
				else
				{	try 
					{
						String[] onTimeArray = splitHour(mPeriodOnTimeView.getText().toString());
						onHour = Integer.parseInt(onTimeArray[0]);
						onMin = Integer.parseInt(onTimeArray[1]);
						// Turns the shown time back into device time, reversing the subtraction in
						// initView.
						long time = CommonUnit.changeDataToMill(onHour, onMin) + RmtApplaction.mTimeDiff;
						onHour = CommonUnit.getHourByMill(time);
						onMin = CommonUnit.getMinByMill(time);
					} 
					catch (Exception e) 
					{
					}
				}
				blsp2TimerTaskInfo.onHour = onHour;
				blsp2TimerTaskInfo.onMin = onMin;
				blsp2TimerTaskInfo.onSec = 0;
				
				int offHour = 30;
				int offMin = 62;
				// The off time follows the same rules, with offTimeDone as its flag.
				if (!mPeriodOffTimeEnable || mPeriodOffTimeView.getText().toString().contains("-"))
				{
					blsp2TimerTaskInfo.offTimeDone = 1;
				}
				else
				{
					try 
					{
						String[] offTimeArray = splitHour(mPeriodOffTimeView.getText().toString());
						offHour = Integer.parseInt(offTimeArray[0]);
						offMin = Integer.parseInt(offTimeArray[1]);
						long time = CommonUnit.changeDataToMill(offHour, offMin) + RmtApplaction.mTimeDiff;
						offHour = CommonUnit.getHourByMill(time);
						offMin = CommonUnit.getMinByMill(time);
					} 
					catch (Exception e) 
					{
					}
				}
				blsp2TimerTaskInfo.offHour = offHour;
				blsp2TimerTaskInfo.offMin = offMin;
				blsp2TimerTaskInfo.offSec = 0;
				// The array is shared with mWeeks, which is this screen's own copy.
				blsp2TimerTaskInfo.weeks = mWeeks;
			
			// A new task starts enabled. An edited task keeps its stored enable flag, so editing
			// here never switches a task on or off.
			if (mAddNewTask) 
			{
				blsp2TimerTaskInfo.enable = 1;
				sp2PeriodicTasks.add(blsp2TimerTaskInfo);
			} 
			else 
			{
				blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
				sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
			}
			saveTimerTask(sp2PeriodicTasks, sp2TimerTasks);
	}
	
	/**
	 * Sends all periodic and one-shot tasks together, with the cycle timer and anti-theft info the
	 * device reported, so the parts not edited here are kept; the lock and name come from the
	 * device.
	 */
	private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
			final ArrayList<BLSP2TimerTaskInfo> sp2TimerTasks)
	{
		SpminiInfo minfo = new SpminiInfo();
		minfo.deviceLock = mControldDevice.getDeviceLock();
		try 
		{
			// Java guarantees UTF-8 support, so this catch does not run in practice; if it did,
			// deviceName would stay unset.
			minfo.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		minfo.periodicTaskList = sp2PeriodicTasks;
		minfo.cycleTimerInfo = mControldDevice.getSpminiInfo().cycleTimerInfo;
		minfo.timerTaskList = sp2TimerTasks;
		minfo.antiTheftTimeInfo = mControldDevice.getSpminiInfo().antiTheftTimeInfo;
		// The encoded timer info is wrapped for this device by BLNetworkParser.setData before it
		// is sent.
		byte[] refreshData = mBlNetworkDataParse.spminiSetTimerInfo(minfo);
		String sendData = BLNetworkParser.setData(mControldDevice, refreshData);
		// The shared network helper is created on first use and reused by later sends.
		if (RmtApplaction.mNetUnit == null) 
		{
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack()
		{
			@Override
			public void onPreExecute() 
			{
			}
			
			@Override
			public void onPostExecute(String returnMSG) 
			{
				// The reply is decoded against the same device; a null result means nothing usable
				// came back.
				ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
				// Code 0 means success: the device's lists are replaced with the sent ones and the
				// screen closes. A non-zero code shows its parsed message, and a missing result
				// shows the network error.
				if ((result != null) && (result.getCode() == 0)) 
				{
					// The lists are cleared and refilled in place rather than swapped, so any
					// holder of these list objects sees the new tasks.
					mControldDevice.getSpminiInfo().periodicTaskList.clear();
					mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
					mControldDevice.getSpminiInfo().timerTaskList.clear();
					mControldDevice.getSpminiInfo().timerTaskList.addAll(sp2TimerTasks);
					// Points the shared device reference at this object, whose lists were just
					// updated.
					RmtApplaction.mControlDevice = mControldDevice;
					back();
				} 
				else if (result != null)
					CommonUnit.toastShow(SpminiTimerEditActivity.this, 
							ErrCodeParseUnit.parser(SpminiTimerEditActivity.this, result.getCode()));
				else 
				{
					CommonUnit.toastShow(SpminiTimerEditActivity.this, R.string.err_network);
				}
			}
		});
	}
}
