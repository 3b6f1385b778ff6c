/*
 * Keeps mAPList as the single copy of the M1's known Wi-Fi networks. It is filled from the reply
 * passed in or from a get-networkinfo query. Its order matches the rows of the single-choice list.
 * Tapping a row copies that network into the two fields. Save changes the entry whose SSID
 * matches, or appends a new one, then sends the whole list as set-networkinfo and closes the
 * screen when the device answers 200.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1APInfo;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1GetAPInfoReslut;
import com.norvidor.honyar.net.data.M1SaveSSOIDParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the M1 knows (INTENT_ACTION = the get-networkinfo reply, queried here when
 * absent), the connected one checked. A tap puts a network in the fields; save sets the network
 * typed there (new or changed password) and sends the list as set-networkinfo.
 */
public class M1SSIDListActivity extends TitleActivity {

	private List<M1APInfo> mAPList = new ArrayList<M1APInfo>();
	private ArrayAdapter<String> mSSIDAdapter;
	private ListView mSSIDListView;
	private EditText mSSIDView;
	private EditText mPasswordView;
	/**
	 * One accessor serves both the query and the save.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_ssid_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.wifi, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mJsonScoketAccessor = new JSONScoketAccessor(this);
		mSSIDListView = (ListView) findViewById(R.id.ssid_listview);
		mSSIDView = (EditText) findViewById(R.id.ssid_name_view);
		mPasswordView = (EditText) findViewById(R.id.ssid_password_view);
		mSSIDAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		mSSIDListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSSIDListView.setAdapter(mSSIDAdapter);
		setListener();

		// A reply handed over by the previous screen avoids a second query. Without one, the list
		// stays empty until the query answers, and stays empty if the query fails.
		M1GetAPInfoReslut apInfoResult = (M1GetAPInfoReslut) getIntent().getSerializableExtra("INTENT_ACTION");
		if (apInfoResult != null) {
			initView(apInfoResult);
		} else {
			M1BaseCommandParam param = new M1BaseCommandParam();
			param.setCommand("get-networkinfo");
			mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, param, M1GetAPInfoReslut.class, new JSONScoketAccessor.AccessListener() {

				@Override
				public <T> void complete(T result) {
					if (result != null) {
						initView((M1GetAPInfoReslut) result);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the list and the adapter in the same order, so adapter position i is mAPList index
	 * i.
	 */
	private void initView(M1GetAPInfoReslut apInfoResult) {
		mAPList.clear();
		mAPList.addAll(apInfoResult.getNetworkinfo());
		mSSIDAdapter.clear();
		for (int i = 0; i < mAPList.size(); i++) {
			mSSIDAdapter.add(mAPList.get(i).getSsid());
			// Rows whose constatus is 1 are checked. In single-choice mode only one row stays
			// checked, the last such row.
			mSSIDListView.setItemChecked(i, mAPList.get(i).getConstatus() == 1);
		}
	}

	private void setListener() {
		mSSIDListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSSIDView.setText(mAPList.get(position).getSsid());
				mPasswordView.setText(mAPList.get(position).getPassword());
			}
		});

		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				String ssid = mSSIDView.getText().toString();
				// An empty SSID is refused with the hint toast before the list is touched.
				if (TextUtils.isEmpty(ssid)) {
					CommonUnit.toastShow(M1SSIDListActivity.this, R.string.m1_ssid_hint);
					return;
				}
				M1APInfo apInfo = null;
				for (M1APInfo info : mAPList) {
					// If several entries share the SSID, the last one is the one changed.
					if (ssid.equals(info.getSsid())) {
						apInfo = info;
					}
				}
				if (apInfo == null) {
					apInfo = new M1APInfo();
					apInfo.setSsid(ssid);
					// A new network is added to mAPList but not to the adapter rows. After a
					// failed save it stays in mAPList, so a later save sends it again.
					mAPList.add(apInfo);
				}
				// The password field replaces the stored password as typed, including when it is
				// empty.
				apInfo.setPassword(mPasswordView.getText().toString());
				saveSSIDList();
			}
		});
	}

	private void saveSSIDList() {
		M1SaveSSOIDParam param = new M1SaveSSOIDParam();
		param.setCommand("set-networkinfo");
		param.setNetworkinfo(mAPList);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, param, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

			@Override
			public <T> void complete(T result) {
				// Only code 200 closes the screen. A null reply or any other code shows a failure
				// toast and keeps the fields.
				if (result != null && ((HttpBaseResult) result).getCode() == 200) {
					CommonUnit.toastShow(M1SSIDListActivity.this, R.string.set_success);
					back();
				} else {
					CommonUnit.toastShow(M1SSIDListActivity.this, R.string.set_failed);
				}
			}
		});
	}

}
