/*
 * Lists the music sources a device can bind and shows, for each one, either the bound item's name
 * or an unbound label. The labels come from one of two string arrays, chosen by the locally stored
 * version for the controlled device's MAC. The source keys come from M1Constat.SOURCE_ARRAY, and
 * labels and keys are matched by position. The bound entries are copied from the controlled
 * device's info each time the screen resumes. That way, changes made in M1BindSoureListActivity,
 * which opens when a row is tapped and receives that row's key, appear on return.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;

import java.util.ArrayList;
import java.util.List;

public class M1SetSoureListActivity extends TitleActivity {

	private ListView					mSoureListView;
	private SoureBindAdapter			mSoureBindAdapter;

	private SettingUnit					mSettingUnit;
	/**
	 * Snapshot of the bound sources. It is refilled in place in onResume, and the adapter iterates
	 * this same list object.
	 */
	private List<BindSoureInfo>			mBindSoureList		= new ArrayList<BindSoureInfo>();
	/**
	 * Source keys, indexed by the same position as mSourceNames; must be at least as long as
	 * whichever label array onCreate picks.
	 */
	private String[]					mSources			= M1Constat.SOURCE_ARRAY;
	private String[]					mSourceNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);

		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.set_music, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mSettingUnit = new SettingUnit(this);

		int local = mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac());
		// A stored version of 71 or above selects the v71 label array; for example, 70 uses the
		// older array.
		if (local >= 71) {
			mSourceNames = getResources().getStringArray(R.array.m1_source_v71_array);
		}else {
			mSourceNames = getResources().getStringArray(R.array.m1_source_array);
		}

		findView();
		setListener();

		mSoureBindAdapter = new SoureBindAdapter();
		mSoureListView.setAdapter(mSoureBindAdapter);
	}

	private void findView() {
		mSoureListView = (ListView) findViewById(R.id.source_listview);
	}

	private void setListener() {
		mSoureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(M1SetSoureListActivity.this, M1BindSoureListActivity.class);
				intent.putExtra("INTENT_ACTION", mSources[position]);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The contents are replaced rather than the reference, because bindSoureName loops over
		// this exact list.
		mBindSoureList.clear();
		// onResume runs after onCreate, so the adapter already exists when it is notified here.
		mBindSoureList.addAll(RmtApplaction.mControlDevice.getM1Info().getM1BindSourceResult().getMap());
		mSoureBindAdapter.notifyDataSetChanged();
	}

	class SoureBindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSourceNames.length;
		}

		@Override
		public String getItem(int position) {
			return mSourceNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_bind_soure_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
				viewHolder.bindIcon = (TextView) convertView.findViewById(R.id.source_icon);
				viewHolder.lineView = convertView.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.name.setText(mSourceNames[position]);
			// The badge shows a 1-based position, so row 0 shows "1".
			viewHolder.bindIcon.setText(String.valueOf(position+1));
			
			// A null return means no bound entry has this row's source key, so the row is drawn in
			// the unbound style.
			String bindNameString = bindSoureName(mSources[position]);
			if (bindNameString == null) {
				viewHolder.bindName.setText(R.string.unbind_music);
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_2);
				viewHolder.bindIcon.setTextColor(Color.BLACK);
			}else {
				// The same lookup runs a second time here, giving the same name as bindNameString.
				viewHolder.bindName.setText(bindSoureName(mSources[position]));
				viewHolder.bindIcon.setBackgroundResource(R.drawable.m1_souse_1);
				viewHolder.bindIcon.setTextColor(Color.WHITE);
			}
			
			// The divider is hidden only on the last row; other rows are set back to VISIBLE
			// because a recycled last-row view could still have it hidden.
			if (position == getCount() -1) {
				viewHolder.lineView.setVisibility(View.GONE);
			}else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		/**
		 * Scans the list in order and returns the name of the first entry whose source equals the
		 * key, or null if none matches; with duplicate keys, the earliest entry wins.
		 */
		private String bindSoureName(String source){
			String value = null;
			for (BindSoureInfo binInfo : mBindSoureList) {
				if (binInfo.getSource().equals(source)) {
					value = binInfo.getName();
					break;
				}
			}
			return value;
		}

		class ViewHolder {
			TextView	name;
			TextView	bindName;
			TextView	bindIcon;
			View		lineView;
		}
	}
}
