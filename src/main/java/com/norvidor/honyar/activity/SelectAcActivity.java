/*
 * Shows the infrared cloud code record stored for one sub-device as an air conditioner panel, with
 * power, mode and temperature pickers, and sends the chosen state when Save is pressed. onCreate
 * reads the device and sub-RM table row from the intent, loads the CloudCodeData row for that
 * row's id, then asks BLIrdaConLib which modes, power states and temperature range the code file
 * supports to fill the galleries. Listeners write each change straight into mCloudCodeData, which
 * is the single shared state. sendCode copies it into a BLIrdaConState and hands it to the library
 * together with the code file path.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConProduct;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.TimeAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.TypeValue;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 空调界面.
 */

public class SelectAcActivity extends TitleActivity {

	/** 云码  */
	private CloudCodeData       mCloudCodeData;

	private boolean             mFromEair;

	private CloudCodeDataDao    mCloudCodeDataDao;
	private BLIrdaConLib         mBLIrdaConLib;
	private BLIrdaConProduct     mBLIrdaConProduct;

	/** 子设备对象  */
	private ManageDevice        mControlDevice;

	/** 云码数据  */
	private SubIRTableData      mSubIRTableData;

	private Gallery             mModeGallery; //模式
	private Gallery             mTemGallery;  //温度
	private Button              mOnButton;
	private Button              mOffButton;
	private Button              mSaveButton;

	private final int           SWITCH = 0;

	/** 模式选项集合  */
	private ArrayList<TypeValue> mModeIconList = new ArrayList<TypeValue>();

	/** 温度集合  */
	private ArrayList<String>    mTimeList  = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ac_layout);

		// Both extras are read before queryAcInfo, which needs mSubIRTableData's id to find the
		// cloud code.
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		mBLIrdaConLib = new BLIrdaConLib();
		findView();
		setOnlistener();
		// The order matters: queryAcInfo sets mCloudCodeData, initData builds the mode and
		// temperature lists from it, and initHasTemView can only pick gallery positions once those
		// lists exist.
		queryAcInfo();
		initData();
		initHasTemView();

	}

	/**
	 * 初始化控件.
	 */
	private void findView() {
		mModeGallery = (Gallery) findViewById(R.id.mode_gallery);
		mTemGallery = (Gallery) findViewById(R.id.tem_gallery);
		mOnButton = (Button) findViewById(R.id.btn_on);
		mOffButton = (Button) findViewById(R.id.btn_off);
		mSaveButton = (Button) findViewById(R.id.btn_save);
	}

	/**
	 * 设置空调的属性监听事件.
	 */
	private void setOnlistener() {

		mOnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts on a real change of status, so a repeated tap does not redraw; the
				// pressed drawable is swapped so that the "normal" image marks the active state.
				if (mCloudCodeData != null && mCloudCodeData.getStatus() != 1) {
					mCloudCodeData.setStatus(1);
					mOnButton.setBackgroundResource(R.drawable.btn_on_normal);
					mOffButton.setBackgroundResource(R.drawable.btn_off_press);
					mTemGallery.setVisibility(View.VISIBLE);
					mModeGallery.setVisibility(View.VISIBLE);
				}
			}
		});

		mOffButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCloudCodeData != null && mCloudCodeData.getStatus() != 0) {
					mCloudCodeData.setStatus(0);
					mOnButton.setBackgroundResource(R.drawable.btn_on_press);
					mOffButton.setBackgroundResource(R.drawable.btn_off_normal);
					// INVISIBLE rather than GONE keeps the layout space, so the buttons do not
					// shift when power is toggled.
					mTemGallery.setVisibility(View.INVISIBLE);
					mModeGallery.setVisibility(View.INVISIBLE);
				}
			}
		});

		//温度选择策略
		mTemGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gallery items look like "26°C"; removing the unit gives back the integer, so the
				// format string used in initData must produce only the number followed by "°C".
				mCloudCodeData.setTem(Integer.parseInt(mTimeList.get(position).replace("°C", "")));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//模式选择策略
		mModeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the library mode code kept in TypeValue, not the gallery position,
				// because the list only holds modes the code file reports.
				mCloudCodeData.setMode(mModeIconList.get(position).typeVale);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCloudCodeData != null) sendCode();
			}
		});
	}

	public void sendCode() {
		// The code file lives in Settings.CON_CODE under the name stored with the cloud code;
		// without it nothing is sent and a toast is shown instead.
		String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
		if (FileUtils.checkFileExist(codePath)) {
			BLIrdaConState blIrdaConState = new BLIrdaConState();

			blIrdaConState.status = mCloudCodeData.getStatus();
			blIrdaConState.temperature = mCloudCodeData.getTem();
			// Hour and minute come from the phone clock at the moment of sending, not from the
			// saved record.
			blIrdaConState.hour = CommonUnit.getPhoneHour();
			blIrdaConState.minute = CommonUnit.getPhoneMin();
			blIrdaConState.mode = mCloudCodeData.getMode();
			blIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();
			mBLIrdaConLib.irda_low_data_output(codePath, 0, 38, blIrdaConState);
			new Intent();
		} else {
			Toast.makeText(this, R.string.lose_cloud_code, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化界面上模式与温度的选项.
	 */
	private void initData() {
		if (mCloudCodeData != null) {
			String mCodePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();

			if (FileUtils.checkFileExist(mCodePath)) {
				BLIrdaConLib irdaConLib = new BLIrdaConLib();
				mBLIrdaConProduct = irdaConLib.irda_con_get_info(mCodePath);

				if ((mBLIrdaConProduct != null)) {
					// When the code file reports no modes, power states, wind directions or wind
					// speeds, both pickers are hidden and no lists are built.
					if (mBLIrdaConProduct.mode_count == 0 && mBLIrdaConProduct.status_count == 0 && mBLIrdaConProduct.windirect_count == 0 && mBLIrdaConProduct.windspeed_count == 0) {
						mModeGallery.setVisibility(View.INVISIBLE);
						mTemGallery.setVisibility(View.INVISIBLE);
					} else {
						mModeGallery.setVisibility(View.VISIBLE);
						mTemGallery.setVisibility(View.VISIBLE);

						ArrayList<Integer> status = new ArrayList<Integer>();

						// Counts the reported power states that are 0 or 1; for example
						// status_count 1 with status[0] = 1 gives size 1, so the Off button is
						// removed.
						for (int i = 0; i < mBLIrdaConProduct.status_count; i++) {
							switch (mBLIrdaConProduct.status[i]) {
								case 0:
									status.add(0);
									break;
								case 1:
									status.add(1);
									break;
							}
						}
						if (status.size() < 2) {
							mOffButton.setVisibility(View.GONE);
						}

						mModeIconList.clear();
						for (int i = 0; i < mBLIrdaConProduct.mode_count; i++) {
							TypeValue typeValue = new TypeValue();
							// Library mode codes 0 to 4 map to auto, cool, dry, fan and heat
							// labels; any other code still adds an entry whose fields the switch
							// leaves unset.
							switch (mBLIrdaConProduct.mode[i]) {
								case 0:
									typeValue.resId = R.string.ac_mode_auto;
									typeValue.typeVale = 0;
									break;
								case 1:
									typeValue.resId = R.string.ac_mode_cool;
									typeValue.typeVale = 1;
									break;
								case 2:
									typeValue.resId = R.string.ac_mode_arefaction;
									typeValue.typeVale = 2;
									break;
								case 3:
									typeValue.resId = R.string.ac_mode_ventilate;
									typeValue.typeVale = 3;
									break;
								case 4:
									typeValue.resId = R.string.ac_mode_hot;
									typeValue.typeVale = 4;
									break;
							}
							mModeIconList.add(typeValue);
						}

						// One entry per degree with both ends included: min 16 and max 30 gives 15
						// entries, "16°C" to "30°C" if the format adds that unit.
						for (int i = 0; i <= mBLIrdaConProduct.max_temperature - mBLIrdaConProduct.min_temperature; i++) {
							mTimeList.add(getString(R.string.format_tem_unit, mBLIrdaConProduct.min_temperature + i));
						}

						mModeGallery.setAdapter(new ModeAdapter());
						mTemGallery.setAdapter(new TimeAdapter(this, mTimeList));
					}
				}
			} else {
				CommonUnit.toastShow(SelectAcActivity.this, R.string.lose_cloud_code);
			}
		}
	}

	/**
	 * Creates the DAO on first use; if the query throws, mCloudCodeData stays null and every later
	 * step that checks it does nothing.
	 */
	private void queryAcInfo() {
		try {
			if (mCloudCodeDataDao == null) {
				mCloudCodeDataDao = new CloudCodeDataDao(getHelper());
			}
			mCloudCodeData = mCloudCodeDataDao.queryCloudCodeByTemId(mSubIRTableData.getId());
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 根据云码界面上模式与温度的选项.
	 */
	private void initHasTemView() {
		if (mCloudCodeData != null) {
			for (int i = 0; i < mModeIconList.size(); i++) {
				if (mModeIconList.get(i).typeVale == mCloudCodeData.getMode()) {
					mModeGallery.setSelection(i);
					break;
				}
			}
			for (int i = 0; i < mTimeList.size(); i++) {
				// Matches the stored temperature against each label's text and selects the first
				// label that contains it.
				if (mTimeList.get(i).contains(String.valueOf(mCloudCodeData.getTem()))) {
					mTemGallery.setSelection(i);
					break;
				}
			}

			// Status 1 means on: same drawables and gallery visibility as the On button handler,
			// so the screen opens in the saved state.
			if (mCloudCodeData.getStatus() == 1) {
				mOnButton.setBackgroundResource(R.drawable.btn_on_normal);
				mOffButton.setBackgroundResource(R.drawable.btn_off_press);
				mTemGallery.setVisibility(View.VISIBLE);
				mModeGallery.setVisibility(View.VISIBLE);
			} else {
				mOnButton.setBackgroundResource(R.drawable.btn_on_press);
				mOffButton.setBackgroundResource(R.drawable.btn_off_normal);
				mTemGallery.setVisibility(View.INVISIBLE);
				mModeGallery.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 模式选项适配器.
	 */
	class ModeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mModeIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return mModeIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the item layout once and caches its TextView in a ViewHolder tag, so
			// recycled views skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.galley_item_layout, null);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(mModeIconList.get(position).resId);
			return convertView;
		}

		class ViewHolder {

			TextView text;

		}
	}
}
