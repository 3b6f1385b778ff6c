/*
 * Edits when the rule passed under INTENT_ACTION may run and hands the same object back under that
 * key with RESULT_OK when Save is tapped. initView turns the stored device-time start and end into
 * phone time by subtracting RmtApplaction.mTimeDiff. It also shifts the week mask by the day
 * difference this causes, then fills the pickers and seven week checkboxes. saveTime runs the
 * opposite conversion and writes everything into mIfttt before the result intent is built.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Sets when a rule (INTENT_ACTION) may run: on/off, start and end time, week days, and how long
 * its trigger must last (keep time). The screen shows phone time; the rule keeps device time
 * (phone time + RmtApplaction.mTimeDiff), as S1AddIFTTTActivity reads it.
 */
public class S1SelectTimeActivity extends TitleActivity {

	private S1CloudIftttInfo mIfttt;
	private CheckBox mTimerEnableView;
	private CheckBox mKeepEnableView;
	private TimePicker mStartPicker;
	private TimePicker mEndPicker;
	private TimePicker mKeepPicker;
	/**
	 * Filled in initView; index i matches entry i of week_array and element i of the week mask in
	 * both directions.
	 */
	private CheckBox[] mWeekViews = new CheckBox[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_time_layout);
		setTitle(R.string.set_time, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		// initView reads this object without a null check, so the caller must put the rule in the
		// intent.
		mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mTimerEnableView = (CheckBox) findViewById(R.id.timer_enable);
		mKeepEnableView = (CheckBox) findViewById(R.id.keep_enable);
		mStartPicker = (TimePicker) findViewById(R.id.start_time_picker);
		mEndPicker = (TimePicker) findViewById(R.id.end_time_picker);
		mKeepPicker = (TimePicker) findViewById(R.id.keep_time_picker);
		// Runs after the findViewById calls because it writes into those pickers and checkboxes.
		initView();

		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Writes the picker values into mIfttt first, so the object put into the result
				// already carries the edits.
				saveTime();
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				setResult(RESULT_OK, intent);
				back();
			}
		});
	}

	private void initView() {
		long start = CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin());
		// For example, with an mTimeDiff of one hour, a stored start of 08:30 is shown as 07:30.
		long phoneStart = start - RmtApplaction.mTimeDiff;
		long phoneEnd = CommonUnit.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt.getEndTimerMin()) - RmtApplaction.mTimeDiff;
		setTime(mStartPicker, CommonUnit.getHourByMill2(phoneStart), CommonUnit.getMinByMill2(phoneStart));
		setTime(mEndPicker, CommonUnit.getHourByMill2(phoneEnd), CommonUnit.getMinByMill2(phoneEnd));
		setTime(mKeepPicker, mIfttt.getKeepHour(), mIfttt.getKeepMin());
		mTimerEnableView.setChecked(mIfttt.getTimerEnable() == 1);
		mKeepEnableView.setChecked(mIfttt.getKeepEnable() == 1);

		// Only the start time decides the day shift; if the conversion crosses midnight, the
		// device's week days move by that many days before they are shown.
		int[] weeks = CommonUnit.getNewWeeksFromDeviceToPhone(mIfttt.getWeek(), CommonUnit.getDiffDay(start, phoneStart));
		String[] weekNames = getResources().getStringArray(R.array.week_array);
		LinearLayout weekLayout = (LinearLayout) findViewById(R.id.week_layout);
		// The checkboxes are built in code, one per day, so week_array must have at least seven
		// names.
		for (int i = 0; i < mWeekViews.length; i++) {
			mWeekViews[i] = new CheckBox(this);
			mWeekViews[i].setText(weekNames[i]);
			mWeekViews[i].setChecked(weeks[i] == 1);
			weekLayout.addView(mWeekViews[i]);
		}
	}

	private void setTime(TimePicker timePicker, int hour, int min) {
		// The 24-hour mode is set before the values so the hour is shown in 0 to 23 form.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
	}

	private void saveTime() {
		long phoneStart = CommonUnit.changeDataToMill(mStartPicker.getCurrentHour(), mStartPicker.getCurrentMinute());
		// Adds the offset back, the reverse of initView, so a start that is opened and saved
		// unchanged comes back unchanged.
		long start = phoneStart + RmtApplaction.mTimeDiff;
		long end = CommonUnit.changeDataToMill(mEndPicker.getCurrentHour(), mEndPicker.getCurrentMinute()) + RmtApplaction.mTimeDiff;
		mIfttt.setTimerEnable(mTimerEnableView.isChecked() ? 1 : 0);
		mIfttt.setStartTimerHour(CommonUnit.getHourByMill2(start));
		mIfttt.setStartTimerMin(CommonUnit.getMinByMill2(start));
		mIfttt.setEndTimerHour(CommonUnit.getHourByMill2(end));
		mIfttt.setEndTimerMin(CommonUnit.getMinByMill2(end));
		int[] weeks = new int[mWeekViews.length];
		for (int i = 0; i < weeks.length; i++) {
			weeks[i] = mWeekViews[i].isChecked() ? 1 : 0;
		}
		// Uses the same start-based day shift as initView, so a week mask that is not edited
		// survives the round trip.
		mIfttt.setWeek(CommonUnit.getNewWeeksFromPhoneToDevice(weeks, CommonUnit.getDiffDay(start, phoneStart)));
		mIfttt.setKeepEnable(mKeepEnableView.isChecked() ? 1 : 0);
		// The keep time is a duration and is stored as entered, with no offset applied.
		mIfttt.setKeepHour(mKeepPicker.getCurrentHour());
		mIfttt.setKeepMin(mKeepPicker.getCurrentMinute());
	}

}
