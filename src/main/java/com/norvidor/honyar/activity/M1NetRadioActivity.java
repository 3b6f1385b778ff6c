/*
 * Shows the net radio stations stored in the local database for one category, or for one area when
 * no category id is given, and binds a tapped station to a source of the controlled device through
 * M1BoundUnit. onCreate reads the intent extras and attaches an adapter to the shared
 * mNetSourceList. Each onResume refills that same list from the database and then switches between
 * the empty hint and the list. Only the custom category gets an add button and a long-press menu
 * to edit or delete a station.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.M1NetSourceAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.M1NetRadioInfoDao;
import com.norvidor.honyar.db.data.M1NetRadioInfo;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class M1NetRadioActivity extends TitleActivity {
	private TextView mPageNameView;
	private TextView mAddRadioHintView;
	private ListView mSourceList;
	private LinearLayout mNoRadioHintLayout;
	private LinearLayout mRadioListLayout;
	
	/**
	 * The adapter keeps this exact list instance, so it is cleared and refilled in place rather
	 * than replaced; a new list would leave the adapter showing stale rows.
	 */
	private List<M1NetRadioInfo> mNetSourceList = new ArrayList<M1NetRadioInfo>();
	private M1NetSourceAdapter mM1NetSourceAdapter;
	private M1BoundUnit mM1BoundUnit;
	private String mRadioClassifyID;
	private String mBindSourceName;//绑定源
	private SettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_net_radio_list_layout);
		
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(getIntent().getStringExtra("INTENT_NAME"), R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		
		// If this id is empty or absent, initM1NetSource queries by the area name in INTENT_CONFIG
		// instead of by category.
		mRadioClassifyID = getIntent().getStringExtra("INTENT_INDEX");
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mM1BoundUnit = new M1BoundUnit(this);
		mSettingUnit = new SettingUnit(this);
		findView();
		setListener();
		// The list is still empty here; it is first filled in onResume, which runs after onCreate.
		mM1NetSourceAdapter = new M1NetSourceAdapter(this, mNetSourceList);
		mSourceList.setAdapter(mM1NetSourceAdapter);
	}

	private void findView() {
		mPageNameView = (TextView) findViewById(R.id.page_name);
		mAddRadioHintView = (TextView) findViewById(R.id.add_radio_view);
		mSourceList = (ListView) findViewById(R.id.source_listview);
		mNoRadioHintLayout = (LinearLayout) findViewById(R.id.no_radio_layout);
		mRadioListLayout = (LinearLayout) findViewById(R.id.radio_list_layout);
	}

	private void setListener() {
		mSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// The bound name follows the UI language: the Chinese channel name when isZh is
				// true, otherwise the English one.
				if (CommonUnit.isZh(M1NetRadioActivity.this)) {
					bindSoureInfo.setName(mNetSourceList.get(position).getChannelName());
				}else {
					bindSoureInfo.setName(mNetSourceList.get(position).getChannelEnName());
				}
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				
				// Wraps the channel address in a colon-separated URL, e.g. address "abc" becomes
				// "IR:abc:-:-".
				bindSoureInfo.setUrl(String.format("IR:%1$s:-:-", mNetSourceList.get(position).getChannelAddress()));
				// Binds to the device currently held in RmtApplaction.mControlDevice.
				mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
			
		});
		
		// Add and long-press editing exist only for the custom category; other categories are
		// read-only lists.
		if (mRadioClassifyID != null && mRadioClassifyID.equals(M1Constat.NetRadioId.CUSTOM)) {
			setRightButtonClick(R.drawable.m1_add, new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// A null station is put as the extra, so the edit screen opens with nothing to
					// edit.
					toEditRadioActivity(null);
				}
			});
			mSourceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {
					// Index 0 is edit and index 1 is delete; the switch below depends on this
					// order.
					String[] items = {getString(R.string.edit), getString(R.string.delete)};
					BLListAlert.showAlert(M1NetRadioActivity.this, getString(R.string.hint), items, new BLListAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								toEditRadioActivity(mNetSourceList.get(position));
								break;
							case 1:
								deleteAlert(mNetSourceList.get(position));// 删除
								break;
							default:
								break;
							}
						}
					});
					// Returning true consumes the long press so the item click does not also start
					// a bind.
					return true;
				}
			});
		}
	}
	
	/**
	 * 
	 * 删除电台
	 */
	private void deleteAlert(final M1NetRadioInfo radioInfo) {
		// Only whichButton 0 deletes; any other value closes the alert without changes.
		BLAlert.showAlert(this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {

				if (whichButton == 0) {
					try {
						M1NetRadioInfoDao dao = new M1NetRadioInfoDao(getHelper());
						dao.delete(radioInfo);
						// The row leaves the in-memory list only after the database delete
						// succeeds; on SQLException both stay and the error is just printed.
						mNetSourceList.remove(radioInfo);
						mM1NetSourceAdapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}
	
	/**
	 * The station, or null, travels under INTENT_ACTION; when the user returns, onResume reloads
	 * the list so edits appear.
	 */
	private void toEditRadioActivity(M1NetRadioInfo radioInfo) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", radioInfo);
		intent.setClass(M1NetRadioActivity.this, M1AddCustomRadioActivity.class);
		startActivity(intent);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading must come before initView, which decides the layout from whether the list is
		// empty.
		initM1NetSource();
		initView();
	}

	private void initView() {
		if (mNetSourceList.isEmpty()) {
			mNoRadioHintLayout.setVisibility(View.VISIBLE);
			mRadioListLayout.setVisibility(View.GONE);
			if (mRadioClassifyID != null && mRadioClassifyID.equals(M1Constat.NetRadioId.CUSTOM)) {
				mAddRadioHintView.setVisibility(View.VISIBLE);
			}else {
				mAddRadioHintView.setVisibility(View.GONE);
			}
		}else {
			mNoRadioHintLayout.setVisibility(View.GONE);
			mRadioListLayout.setVisibility(View.VISIBLE);
		}
		
		// The page title combines the music label with the display name of the bound source.
		mPageNameView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music),getSoureName(mBindSourceName)));
	}
	
	private String getSoureName(String soucre) {
		String[] soureNameArray;
		// The stored M1 version for this device's MAC picks the name array: 71 or above uses the
		// v71 array.
		if (mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac()) >= 71) {
			soureNameArray = getResources().getStringArray(R.array.m1_source_v71_array);
		}else {
			soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		}
		// Names are found by position in M1Constat.SOURCE_ARRAY; a source matching SOURCE_ARRAY[2]
		// returns soureNameArray[2], and an unmatched source falls back to index 0.
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private void initM1NetSource() {
		try {
			mNetSourceList.clear();
			M1NetRadioInfoDao m1NetRadioInfoDao = new M1NetRadioInfoDao(getHelper());
			if (TextUtils.isEmpty(mRadioClassifyID)) {
				// INTENT_CONFIG carries the English area name set by M1NetRadioAreaActivity.
				mNetSourceList.addAll(m1NetRadioInfoDao.queryRadioByChannelName(getIntent().getStringExtra("INTENT_CONFIG")));
			} else {
				mNetSourceList.addAll(m1NetRadioInfoDao.queryRadioByClassifyId(mRadioClassifyID));
			}
			mM1NetSourceAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
