/*
 * Lets the user choose the days of the week a timer repeats on by editing an int flag array that
 * arrives under "INTENT_ADD_TIMER" and is handed back under the same key. Each entry is 1 for a
 * chosen day and 0 otherwise, and both the list rows and the every-day check mark read this one
 * shared array. Tapping a row flips one entry and then re-checks the every-day mark. Tapping the
 * every-day row sets every entry to 1. The save button returns the array with RESULT_OK.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1SelectWeekActivity extends TitleActivity {
	
	private ListView				mWeekListView;
	
	private RelativeLayout			mEveryDayLayout;
	private ImageView				mEveryDaySelect;
	/**
	 * Per-day flags, where 1 means chosen and 0 means not; list positions index it directly, so it
	 * must have at least as many entries as mWeeksName.
	 */
	private int[]					mWeeks;
	private String[]				mWeeksName;
	private WeekAdapter				mWeekAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_select_week_layout);
		setTitle(R.string.repeat, R.color.black);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBodyBG(R.color.color_common_bg);
		
		// Read before the adapter is built and before initView, because both of them read mWeeks.
		mWeeks = getIntent().getIntArrayExtra("INTENT_ADD_TIMER");
		mWeeksName = getResources().getStringArray(R.array.m1_week_array);
		
		findView();
		setListener();
		
		mWeekAdapter = new WeekAdapter();
		mWeekListView.setAdapter(mWeekAdapter);
		
		initView();
	}
	
	private void findView(){
		mEveryDayLayout = (RelativeLayout) findViewById(R.id.every_day_layout);
		mEveryDaySelect = (ImageView) findViewById(R.id.every_day_select);
		mWeekListView = (ListView) findViewById(R.id.week_lsit);
	}
	
	/**
	 * The every-day mark shows only when checkAllSelect finds no 0; for example, flags
	 * {1,1,1,1,1,1,0} hide it.
	 */
	private void initView(){
		if (checkAllSelect()) {
			mEveryDaySelect.setVisibility(View.VISIBLE);
		}else{
			mEveryDaySelect.setVisibility(View.GONE);
		}
	}
	
	private void setListener(){
		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View arg0) {
				Intent intent = new Intent();
				// The edited array goes back under the same key it came in with.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				setResult(RESULT_OK, intent);
				back();
			}
		});
		mEveryDayLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View arg0) {
				// Every entry is set to 1 and the mark is shown straight away, since the all-ones
				// result is already known without calling initView.
				for (int i = 0; i < mWeeks.length; i++) {
					mWeeks[i] = 1;
				}
				mWeekAdapter.notifyDataSetChanged();
				mEveryDaySelect.setVisibility(View.VISIBLE);
			}
		});
		mWeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Toggle step: any value other than 1 becomes 1, so a stray 2 would turn into 1 on
				// the first tap.
				if (mWeeks[position] == 1) {
					mWeeks[position] = 0;
				}else {
					mWeeks[position] = 1;
				}
				mWeekAdapter.notifyDataSetChanged();
				// Re-checked after each toggle, so unticking one day hides the every-day mark and
				// ticking the last missing day shows it.
				initView();
			}
		});
	}
	
	/**
	 * Only a value of exactly 0 counts as unselected; an empty array returns true because no 0 is
	 * ever found.
	 */
	private boolean checkAllSelect(){
		boolean result = true;
		for (int i = 0; i < mWeeks.length; i++) {
			if (mWeeks[i] == 0) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	class WeekAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from the names resource, not from the flag array.
			return mWeeksName.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			// A fresh row stores its views in a ViewHolder tag, and recycled rows reuse that tag
			// instead of calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_weeks_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.week);
				viewHolder.selected = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.textView.setText(mWeeksName[position]);
			if (mWeeks[position] == 1) {
				viewHolder.selected.setVisibility(View.VISIBLE);
			}else {
				viewHolder.selected.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView textView;
			ImageView selected;
		}
	}
}
