/*
 * Builds one M1AlarmInfo from three pickers, then saves it in two socket round trips. The alarm
 * starts enabled, on the first bound source slot. Repeat days come back through onActivityResult
 * with request code 1. The sound slot comes back through onNewIntent, because the source screen
 * restarts this screen instead of returning a result. Save first asks the device for its alarm
 * list, then sends that list back with the new alarm appended.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.fragment.M1AlarmListFragment;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1AlarmInfo;
import com.norvidor.honyar.net.data.M1QueryAlarmParam;
import com.norvidor.honyar.net.data.M1QueryAlarmResult;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds an alarm to the M1: time, repeat days (M1SelectWeekActivity) and the source slot it plays
 * (M1AlarmSourceActivity, which comes back here by startActivity with INTENT_ACTION = the slot;
 * the manifest gives this screen singleTask). Save reads the alarm list, adds the new one and
 * sends the whole list as alarm-setting.
 */
public class M1AlarmSetActivity extends TitleActivity {

	private TimePicker mTimePicker;
	private TextView mRepeatView;
	private TextView mRingView;
	/**
	 * Holds the alarm being edited across both return paths. It is only sent when the save
	 * succeeds.
	 */
	private M1AlarmInfo mAlarmInfo = new M1AlarmInfo();
	private JSONScoketAccessor mJsonScoketAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_alarm_set_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.m1_add_alarm, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mJsonScoketAccessor = new JSONScoketAccessor(this);
		// The M1's current source bindings. They choose the default slot here, and initView uses
		// them to turn the slot into a readable name.
		List<BindSoureInfo> bindList = RmtApplaction.mControlDevice.getM1Info().getM1BindSourceResult().getMap();
		mAlarmInfo.setEnable(1);
		// With nothing bound, the alarm falls back to the first entry of M1Constat.SOURCE_ARRAY,
		// so the URL is never left unset.
		mAlarmInfo.setUrl(bindList.isEmpty() ? M1Constat.SOURCE_ARRAY[0] : bindList.get(0).getSource());

		mTimePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
		mRepeatView = (TextView) findViewById(R.id.repeat_value);
		mRingView = (TextView) findViewById(R.id.ring_value);
		// 24-hour mode keeps getCurrentHour in 0..23, which is the value copied into the alarm on
		// save.
		mTimePicker.setIs24HourView(true);
		setListener();
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying INTENT_ACTION changes the slot. Any other new intent leaves the
		// alarm as it was.
		if (intent.getStringExtra("INTENT_ACTION") != null) {
			mAlarmInfo.setUrl(intent.getStringExtra("INTENT_ACTION"));
			initView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a different request code leaves the weeks unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int[] weeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mAlarmInfo.setWeeks(weeks);
			// The recycle flag is 1 as soon as any day is 1. For example, {0,1,0,0,0,0,0} gives 1
			// and all zeros give 0, which is a one-off alarm.
			mAlarmInfo.setRecycle(0);
			for (int week : weeks) {
				if (week == 1) {
					mAlarmInfo.setRecycle(1);
				}
			}
			initView();
		}
	}

	private void setListener() {
		findViewById(R.id.repeat_layout).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(M1AlarmSetActivity.this, M1SelectWeekActivity.class);
				// The picker gets a copy of the array, so its edits reach mAlarmInfo only through
				// a RESULT_OK reply.
				intent.putExtra("INTENT_ADD_TIMER", mAlarmInfo.getWeeks().clone());
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.ring_layout).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(M1AlarmSetActivity.this, M1AlarmSourceActivity.class);
				// The current slot is passed so the source screen can show it as selected.
				intent.putExtra("INTENT_TYPE", mAlarmInfo.getUrl());
				startActivity(intent);
			}
		});

		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mAlarmInfo.setHour(mTimePicker.getCurrentHour());
				mAlarmInfo.setMin(mTimePicker.getCurrentMinute());
				saveAlarm();
			}
		});
	}

	/**
	 * Refreshes both summary rows from mAlarmInfo. It runs after every change of days or slot.
	 */
	private void initView() {
		mRepeatView.setText(CommonUnit.getweeks(mAlarmInfo.getWeeks(), this));
		mRingView.setText(mAlarmInfo.getUrl());
		for (BindSoureInfo info : RmtApplaction.mControlDevice.getM1Info().getM1BindSourceResult().getMap()) {
			if (info.getSource().equals(mAlarmInfo.getUrl())) {
				// The ring row shows the raw slot unless a bound source has that slot, in which
				// case it shows that source's name. If several match, the last one wins.
				mRingView.setText(info.getName());
			}
		}
	}

	/**
	 * Reads the device's alarm list first, because alarm-setting replaces the whole list and would
	 * otherwise drop the existing alarms.
	 */
	private void saveAlarm() {
		mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
		mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, new M1QueryAlarmParam(), M1QueryAlarmResult.class,
				new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						M1QueryAlarmResult queryResult = (M1QueryAlarmResult) resultObject;
						if (queryResult == null) {
							// If the query fails, nothing is sent and no toast is shown. The
							// screen stays open so the user can press save again.
							return;
						}
						// The device keeps the list it is sent; "NONE" marks an empty place.
						List<String> map = new ArrayList<String>();
						for (String alarm : queryResult.getMap()) {
							if (!"NONE".equals(alarm)) {
								map.add(alarm);
							}
						}
						// The new alarm is encoded the same way the fragment encodes its list (its
						// setAlarm on a one-element list) and added at the end.
						map.add(M1AlarmListFragment.setAlarm(Collections.singletonList(mAlarmInfo)).getMap()[0]);
						M1QueryAlarmResult param = new M1QueryAlarmResult();
						param.setCommand("alarm-setting");
						param.setMap(map.toArray(new String[map.size()]));
						mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, param, HttpBaseResult.class,
								new JSONScoketAccessor.AccessListener() {

									@Override
									public <T> void complete(T result) {
										// Only code 200 counts as saved. A null reply or any other
										// code keeps the screen open with a failure toast.
										if (result != null && ((HttpBaseResult) result).getCode() == 200) {
											CommonUnit.toastShow(M1AlarmSetActivity.this, R.string.save_success);
											back();
										} else {
											CommonUnit.toastShow(M1AlarmSetActivity.this, R.string.save_fail);
										}
									}
								});
					}
				});
	}

}
