/*
 * Lists every trigger that can be chosen for a rule and lets the user toggle them. The alarm entry
 * is added at once; each sensor's states arrive later through S1SensorUnit.getS1CloudSensorInfo
 * callbacks, one batch per sensor. addTrigger keeps mTriggerList and mNameList aligned by index
 * and preselects entries that match the rule's current sensors. Save walks mTriggerList in display
 * order, so the returned sensor list and name list stay index-aligned.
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

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CloudSubSensorInfo;
import com.norvidor.honyar.net.data.S1IftttSensorInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the triggers of a rule (INTENT_ACTION = the rule): the host's alarm and every named
 * state of the host's sensors (from the cloud catalogue). Save gives the rule back with its new
 * sensor list, and the names of the triggers in INTENT_S1_IF_VALUE.
 */
public class S1SelectTriggerActivity extends TitleActivity {

	private S1CloudIftttInfo mIfttt;
	/**
	 * Row i of the list shows mNameList entry i for this trigger; both lists grow only in
	 * addTrigger.
	 */
	private List<S1IftttSensorInfo> mTriggerList = new ArrayList<S1IftttSensorInfo>();
	private ArrayList<String> mNameList = new ArrayList<String>();
	/**
	 * Holds the same instances that are in mTriggerList, so contains and remove find them even
	 * when they were built as copies of rule data.
	 */
	private List<S1IftttSensorInfo> mSelectedList = new ArrayList<S1IftttSensorInfo>();
	private TriggerAdapter mTriggerAdapter;
	private S1SensorUnit mS1SensorUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_accessories_place_be_used_layout);
		setTitle(R.string.s1_select_trigger, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mS1SensorUnit = new S1SensorUnit(this);
		((TextView) findViewById(R.id.hint_view)).setText(R.string.s1_select_trigger_hint);
		ListView listView = (ListView) findViewById(R.id.place_lsit);
		mTriggerAdapter = new TriggerAdapter();
		listView.setAdapter(mTriggerAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				S1IftttSensorInfo info = mTriggerList.get(position);
				// remove returns false when the entry was not selected, so one tap toggles it in
				// or out.
				if (!mSelectedList.remove(info)) {
					mSelectedList.add(info);
				}
				mTriggerAdapter.notifyDataSetChanged();
			}
		});

		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				List<S1IftttSensorInfo> sensorList = new ArrayList<S1IftttSensorInfo>();
				ArrayList<String> nameList = new ArrayList<String>();
				// The output follows row order, not the order of taps, and nameList index i names
				// sensorList index i.
				for (int i = 0; i < mTriggerList.size(); i++) {
					if (mSelectedList.contains(mTriggerList.get(i))) {
						sensorList.add(mTriggerList.get(i));
						nameList.add(mNameList.get(i));
					}
				}
				// The rule's old sensor list is replaced entirely; only entries that appear in
				// this screen's rows can be kept.
				mIfttt.setSensorList(sensorList);
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.putExtra("INTENT_S1_IF_VALUE", nameList);
				setResult(RESULT_OK, intent);
				back();
			}
		});

		// The alarm entry uses slot 0x40 with all other fields at their defaults and is added
		// first, so it is always row 0.
		S1IftttSensorInfo caution = new S1IftttSensorInfo();
		caution.setSensor(0x40);
		addTrigger(caution, getString(R.string.caution));
		// Each sensor's catalogue loads on its own, so the rows of each sensor appear in the order
		// the callbacks arrive.
		for (final S1SensorInfo sensorInfo : RmtApplaction.mControlDevice.getS1SensorInfoList()) {
			mS1SensorUnit.getS1CloudSensorInfo(sensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

				@Override
				public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
					addSensorTriggers(sensorInfo, s1CloudSensorInfo);
				}
			});
		}
	}

	/**
	 * One trigger per named value of each sub-sensor; the slot is (index - 1) * 4 + the
	 * sub-sensor's position, as S1SensorUnit.getSensorState reads it back.
	 */
	private void addSensorTriggers(S1SensorInfo sensorInfo, S1CloudSensorInfo s1CloudSensorInfo) {
		String sensorName = mS1SensorUnit.getSensroName(sensorInfo, RmtApplaction.mControlDevice.getS1SensorInfoList());
		for (int i = 0; i < s1CloudSensorInfo.getSensor().size(); i++) {
			S1CloudSubSensorInfo subSensorInfo = s1CloudSensorInfo.getSensor().get(i);
			// A sub-sensor with no named data adds no rows, but its position still counts in the
			// slot formula below.
			if (subSensorInfo.getData() == null) {
				continue;
			}
			for (S1CloudSubSensorInfo.DataInfo dataInfo : subSensorInfo.getData()) {
				// The value must be a decimal integer string, or parseInt throws; for example,
				// "25" becomes integer 2 and decimal 5.
				int value = Integer.parseInt(dataInfo.getValue());
				S1IftttSensorInfo info = new S1IftttSensorInfo();
				// For example, sensor index 2 and sub-sensor position 1 give slot (2 - 1) * 4 + 1
				// = 5.
				info.setSensor((int) ((sensorInfo.getIndex() - 1) * 4 + i));
				info.setDevice_id(sensorInfo.getDevice_id());
				info.setVendor_id(sensorInfo.getVendor_id());
				info.setProduct_id((int) sensorInfo.getProduct_id());
				info.setInteger(value / 10);
				info.setDecimal(value % 10);
				addTrigger(info, sensorName + " " + dataInfo.getName());
			}
		}
		// Redraws once per sensor after all its rows have been added.
		mTriggerAdapter.notifyDataSetChanged();
	}

	private void addTrigger(S1IftttSensorInfo info, String name) {
		mTriggerList.add(info);
		mNameList.add(name);
		// Matches on slot, device id, integer and decimal only; vendor and product ids are not
		// compared.
		for (S1IftttSensorInfo selected : mIfttt.getSensorList()) {
			if (selected.getSensor() == info.getSensor() && selected.getDevice_id() == info.getDevice_id()
					&& selected.getInteger() == info.getInteger() && selected.getDecimal() == info.getDecimal()) {
				mSelectedList.add(info);
			}
		}
	}

	/**
	 * Reads mTriggerList and mNameList by the same position, so both must always have the same
	 * length.
	 */
	class TriggerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTriggerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTriggerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.s1_use_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.item_name)).setText(mNameList.get(position));
			((ImageView) convertView.findViewById(R.id.select)).setVisibility(
					mSelectedList.contains(mTriggerList.get(position)) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

}
