/*
 * Lists the sources the device has bindings for and lets the user pick one for the alarm. On
 * create it builds a map from source keys to display labels, choosing the label array by the
 * device's locally stored version. It then copies the bound-source list from the application's
 * controlled device and reads the current selection from the intent. The adapter shows each
 * entry's label, its bound name and a check icon on the selected source. Tapping a row records the
 * choice, opens M1AlarmSetActivity with that source and closes this screen.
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
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M1AlarmSourceActivity extends TitleActivity {
	private ListView mSuorceListView;
	private TextView mPageName;
	private String mBoudSouceUrl;
	private SourceAdapter mSourceAdapter;
	/**
	 * Rows in display order; the click listener and getView both index this list by adapter
	 * position, so it must not be reordered while shown.
	 */
	private List<BindSoureInfo> mBindSoureList = new ArrayList<BindSoureInfo>();
	/**
	 * Keys come from M1Constat.SOURCE_ARRAY and values are localized labels. getView upper-cases
	 * each entry's source before the lookup, so a key is only found if it equals the upper-cased
	 * source.
	 */
	private HashMap<String, String> mSoureMap = new HashMap<String, String>();
	private SettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.ring, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mSettingUnit = new SettingUnit(this);

		// Must run after mSettingUnit is created, because initData reads the stored version
		// through it.
		initData();

		// addAll copies the entries into this activity's own list, so later changes to the
		// device's list do not shift the rows on screen.
		mBindSoureList.addAll(RmtApplaction.mControlDevice.getM1Info().getM1BindSourceResult().getMap());
		// The initial selection comes from the "INTENT_TYPE" extra; getView compares every row
		// against it with equals.
		mBoudSouceUrl = getIntent().getStringExtra("INTENT_TYPE");

		findView();
		setListener();
		mSourceAdapter = new SourceAdapter();
		mSuorceListView.setAdapter(mSourceAdapter);
		mPageName.setText(R.string.m1_select_source_alarm);
	}

	private void initData() {
		// At version 71 or later every key in SOURCE_ARRAY gets a label from the v71 array, which
		// therefore needs at least as many entries. Below 71 only the first six keys get labels,
		// and rows for any other source find no label in the map.
		if (mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac()) >= 71) {
			String[] sources = getResources().getStringArray(R.array.m1_source_v71_array);
			for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
				mSoureMap.put(M1Constat.SOURCE_ARRAY[i], sources[i]);
			}
		} else {
			String[] sources = getResources().getStringArray(R.array.m1_source_array);
			for (int i = 0; i < 6; i++) {
				mSoureMap.put(M1Constat.SOURCE_ARRAY[i], sources[i]);
			}
		}
	}

	private void findView() {
		mSuorceListView = (ListView) findViewById(R.id.source_listview);
		mPageName = (TextView) findViewById(R.id.page_name);
	}

	private void setListener() {
		mSuorceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The selection is updated and the list redrawn before leaving; the same list
				// position supplies the source passed on as "INTENT_ACTION".
				mBoudSouceUrl = mBindSoureList.get(position).getSource();
				mSourceAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClass(M1AlarmSourceActivity.this, M1AlarmSetActivity.class);
				intent.putExtra("INTENT_ACTION", mBindSoureList.get(position).getSource());
				startActivity(intent);
				finish();
			}
		});
	}

	private class SourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBindSoureList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBindSoureList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_alarm_bind_source_item_layout, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
				viewHolder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
				viewHolder.lineView = convertView.findViewById(R.id.line_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(mSoureMap.get(mBindSoureList.get(position).getSource().toUpperCase()));
			viewHolder.bindName.setText(mBindSoureList.get(position).getName());

			// Marks only the row whose source equals the current selection; INVISIBLE keeps the
			// icon's space so the rows stay aligned.
			if (mBoudSouceUrl.equals(mBindSoureList.get(position).getSource())) {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectIcon.setVisibility(View.INVISIBLE);
			}

			// The divider is hidden under the last row only, e.g. with 4 rows position 3 gets
			// GONE.
			if (position == (getCount() - 1)) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView bindName;
			ImageView selectIcon;
			View lineView;
		}

	}
}
