/*
 * Shows the alarms stored on the controlled device and lets the user switch each one on or off. On
 * resume it queries the device through the socket accessor, parses each returned map string into
 * an M1AlarmInfo in the shared list, and refreshes the adapter. Toggling a switch rebuilds the
 * whole list with setAlarm and sends it back. The parser and setAlarm share the string layout
 * enable-hour:min-hexweek-url, so a change to one needs the same change in the other.
 */
package com.norvidor.honyar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.M1AlarmSetActivity;
import com.norvidor.honyar.net.data.M1AlarmInfo;
import com.norvidor.honyar.net.data.M1QueryAlarmParam;
import com.norvidor.honyar.net.data.M1QueryAlarmResult;
import com.norvidor.honyar.udp.JSONScoketAccessor;

import java.util.ArrayList;
import java.util.List;

public class M1AlarmListFragment extends BaseFragment {

	private ListView mAlarmListView;
	private AlarmAdapter mAlarmAdapter;
	private JSONScoketAccessor mJsonScoketAccessor;
	/**
	 * Shared by the parser, the adapter and setAlarm, and cleared and refilled on each non-null
	 * query result.
	 */
	private List<M1AlarmInfo> mM1AlarmInfoList = new ArrayList<M1AlarmInfo>();

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m1_alarm_list_layout, container,
				false);
		mJsonScoketAccessor = new JSONScoketAccessor(getActivity());
		findView(view);

		mAlarmAdapter = new AlarmAdapter();
		mAlarmListView.setAdapter(mAlarmAdapter);
		return view;
	}

	private void findView(View view) {
		mAlarmListView = (ListView) view.findViewById(R.id.list_alarm);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries each time the fragment resumes, so the list is reloaded after returning from
		// the activity that doing starts.
		queryAlarmList();
	}

	private void queryAlarmList() {
		M1QueryAlarmParam param = new M1QueryAlarmParam();
		mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, param,
				M1QueryAlarmResult.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {

						M1QueryAlarmResult m1QueryAlarmResult = (M1QueryAlarmResult) resultObject;
						// On a null result the old entries are kept, but the adapter is still
						// notified below.
						if (m1QueryAlarmResult != null) {
							mM1AlarmInfoList.clear();
							for (String s : m1QueryAlarmResult.getMap()) {
								// Entries equal to NONE are skipped, so empty slots never reach
								// the list.
								if (!"NONE".equals(s)) {
									M1AlarmInfo data = new M1AlarmInfo();
									// The limit of 4 keeps any dashes in the trailing url inside
									// the last piece; for example, 1-7:30-9f-a-b splits into 1,
									// 7:30, 9f and a-b.
									String[] splitString = s.split("-", 4);
									data.setEnable(Integer
											.parseInt(splitString[0]));
									String[] time = splitString[1].split(":");
									data.setHour(Integer.parseInt(time[0]));
									data.setMin(Integer.parseInt(time[1]));

									// bits 0-6: weekdays, bit 7: repeat flag
									int week = Integer.parseInt(
											splitString[2], 16);
									// For hex 9f, which is 159, bits 0 to 4 are set, giving weeks
									// {1,1,1,1,1,0,0}, and bit 7 is set, so recycle becomes 1.
									int[] weeks = { week & 0x01, (week >> 1) & 0x01,
											(week >> 2) & 0x01, (week >> 3) & 0x01,
											(week >> 4) & 0x01, (week >> 5) & 0x01,
											(week >> 6) & 0x01 };

									data.setWeeks(weeks);

									data.setRecycle((week >> 7) & 0x01);

									data.setUrl(splitString[3]);

									mM1AlarmInfoList.add(data);
								}
							}
						}

						mAlarmAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds the alarm-setting command from the list as the inverse of the parser in
	 * queryAlarmList; each entry becomes enable-hour:min-hexweek-url, with hour and minute not
	 * zero-padded. The week byte starts as recycle and is shifted left once per day while days 6
	 * down to 0 are added, so recycle ends up in bit 7 and day 0 in bit 0. For example, recycle 1
	 * with weeks {1,1,1,1,1,0,0} runs 1, 2, 4, 9, 19, 39, 79, 159, which is 9f. Each weeks array
	 * needs at least seven entries.
	 */
	public static M1QueryAlarmResult setAlarm(List<M1AlarmInfo> listAlarm) {
		M1QueryAlarmResult m1QueryAlarmResult = new M1QueryAlarmResult();

		m1QueryAlarmResult.setCommand("alarm-setting");

		String[] map = new String[listAlarm.size()];

		for (int i = 0; i < listAlarm.size(); i++) {

			M1AlarmInfo data = listAlarm.get(i);

			StringBuffer sb = new StringBuffer();
			sb.append(data.getEnable()).append("-");
			sb.append(data.getHour()).append(":").append(data.getMin())
					.append("-");
			int week = 0;

			week += data.getRecycle();
			for (int j = 6; j >= 0; j--) {
				week = week << 1;
				week += data.getWeeks()[j];
			}
			sb.append(Integer.toHexString(week)).append("-");

			sb.append(data.getUrl());
			map[i] = sb.toString();
		}
		m1QueryAlarmResult.setMap(map);
		return m1QueryAlarmResult;
	}



	@Override
	public void doing() {
		super.doing();
		// Opens the alarm set activity with no extras.
		Intent intent = new Intent();
		intent.setClass(getActivity(), M1AlarmSetActivity.class);
		startActivity(intent);

	}

	class AlarmAdapter extends BaseAdapter {

		/**
		 * Day names indexed like the week bits, so index i names bit i; the array resource needs
		 * an entry for every set day index.
		 */
		String[] weeks;

		public AlarmAdapter() {
			 weeks = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public int getCount() {
			return mM1AlarmInfoList.size();
		}

		@Override
		public Object getItem(int position) {

			return mM1AlarmInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.m1_alarm_item_layout, null);

				viewHolder = new ViewHolder();
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.sourceView = (TextView) convertView
						.findViewById(R.id.tv_source);
				viewHolder.weekView = (TextView) convertView
						.findViewById(R.id.tv_week);

				viewHolder.enableView = (ImageView) convertView
						.findViewById(R.id.btn_enable);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Final so the click listener below toggles this exact entry of the shared list.
			final M1AlarmInfo data = mM1AlarmInfoList.get(position);

			viewHolder.timeView.setText(String.format("%02d:%02d",
					data.getHour(), data.getMin()));

			viewHolder.sourceView.setText(data.getUrl());

			// Day names are shown only for repeating alarms, and one-shot alarms leave the week
			// text blank.
			if (data.getRecycle() == 1) {

				viewHolder.weekView.setText(getweeks(data.getWeeks()));
			} else {
				viewHolder.weekView.setText("");
			}

			if (data.getEnable() == 1) {
				viewHolder.enableView.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.enableView
						.setBackgroundResource(R.drawable.switch_off);
			}

			viewHolder.enableView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Flips enable in the shared list, sends the whole list to the device and
						// redraws. The reply is not handled, because savaAlarm passes no result
						// class and no listener.
						data.setEnable((data.getEnable()==1)?0:1);
						savaAlarm();
						mAlarmAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		private void savaAlarm() {
			mJsonScoketAccessor.execute(RmtApplaction.mControlDevice,
					setAlarm(mM1AlarmInfoList), null, null);
		}

		/**
		 * Joins the names of the set days with commas; for example, {1,0,1,0,0,0,0} gives name 0,
		 * a comma and name 2. If no day is set the result is the run-once text, and if all seven
		 * are set it is the every-day text.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(this.weeks[i]).append(",");
				} else {
					all = false;
				}
			}
			return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time)
					: all ? getString(R.string.every_day) : weekDay.toString()
							.substring(0, weekDay.toString().lastIndexOf(","));
		}

		private class ViewHolder {
			TextView timeView;
			TextView sourceView;
			TextView weekView;
			ImageView enableView;
		}
	}
}
