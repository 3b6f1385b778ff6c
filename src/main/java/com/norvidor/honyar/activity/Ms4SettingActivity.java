/*
 * Shows the settings screen for one socket device and keeps its switches in step with the local
 * database, shared preferences and the device itself. onCreate takes the device from the intent or
 * the application, binds views and listeners, then hides the sections that do not apply. Each
 * onResume redraws the switches from the stored record and starts a background firmware version
 * check. The lock switch follows a confirm, send, then persist path, and it reverts the in-memory
 * flag when the device rejects the change. The device is held in a static field so that the static
 * version query can read it.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ms4SettingActivity extends TitleActivity {


	/**
	 * Static so that querywifiversionnow, which is static and runs on a worker thread, can read
	 * the same device; each new instance of the screen overwrites it.
	 */
	private static ManageDevice mControlDevice;

	private RelativeLayout mDeviceInfoLayout;

	private RelativeLayout mSetAutoSaveLayout;

	private RelativeLayout mSetElectricityLayout;

	private RelativeLayout mPushMessageLayout;

	private RelativeLayout mCreatShortcutLayout;

	private RelativeLayout mFirmwareUpdateLayout;

	private RelativeLayout mNightLayout;

	private RelativeLayout mPowerWasteLayout;
	private RelativeLayout mMeterClearLayout;

	private ImageView mDeviceLockEnable;

	private ImageView mShowStateEnable;

	private TextView mHintElectricityText;

	/**
	 * Copy reloaded from the database by initView; the lock icon is drawn from this record rather
	 * than from mControlDevice.
	 */
	private ManageDevice manageDevice;

	private ImageView mNightEnable;

	private SettingUnit mSettingUnit;

	/**
	 * Set per device type in findView; it stays null for any type other than the listed MS4
	 * variants.
	 */
	private String Wifi_VERSION_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_setting_layout);
		setBackVisible();
		setTitle(R.string.setting);

		// The intent extra takes precedence and the application's current device is the fallback;
		// with neither, the screen closes before any view is bound.
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
		if (null == mControlDevice) {
			mControlDevice = mApplication.mControlDevice;
			if (null == mControlDevice) {
				finish();
				return;
			}
		}
		mSettingUnit = new SettingUnit(this);

		findView();
		setListener();

		// These sections are hidden for every device shown here; only the metering types then show
		// power waste, and they lose firmware update.
		mSetAutoSaveLayout.setVisibility(View.GONE);
		mSetElectricityLayout.setVisibility(View.GONE);
		mPushMessageLayout.setVisibility(View.GONE);
		mHintElectricityText.setVisibility(View.GONE);
		mCreatShortcutLayout.setVisibility(View.VISIBLE);
		if((mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) || (mControlDevice.getDeviceType() == DeviceType.MS4_METER) || (mControlDevice.getDeviceType() == DeviceType.GDT_MS4_METER)){
			mPowerWasteLayout.setVisibility(View.VISIBLE);
			mFirmwareUpdateLayout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  
		initView();
		// Runs on every resume, so returning from another screen repeats the version query.
		checkversionfromserver();
	}


	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);  

	}

	private void findView() {
		mCreatShortcutLayout = (RelativeLayout)findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout)findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout)findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout)findViewById(R.id.set_electricity_layout);
		mPushMessageLayout = (RelativeLayout)findViewById(R.id.push_message_layout);
		mFirmwareUpdateLayout = (RelativeLayout)findViewById(R.id.set_firmware_update_layout);
		mNightLayout = (RelativeLayout)findViewById(R.id.set_light_layout);
		mMeterClearLayout = (RelativeLayout)findViewById(R.id.set_meter_clear_layout);
		mPowerWasteLayout = (RelativeLayout)findViewById(R.id.set_power_waste_layout);

		mDeviceLockEnable = (ImageView)findViewById(R.id.btn_device_lock_enable);
		mShowStateEnable = (ImageView)findViewById(R.id.btn_show_state);
		mNightEnable = (ImageView)findViewById(R.id.btn_device_night);
		
		mHintElectricityText = (TextView) findViewById(R.id.hint_electricity_text);
		if(mControlDevice != null)
		{
			// MS4_METER and GDT_MS4_METER share one endpoint; every other type, MS3USB_METER
			// included, takes the default branch.
			switch(mControlDevice.getDeviceType())
			{
			case DeviceType.MS4:
				Wifi_VERSION_URL = "https://cloud.example:4000/version/ms4";
				break;
			case DeviceType.GDT_MS4_METER:
			case DeviceType.MS4_METER:
				Wifi_VERSION_URL = "https://cloud.example:4000/version/meter_ms4";
				break;
			default:
				Wifi_VERSION_URL = null;
				break;
			}
		}
	}

	private void setListener() {
		//  指示灯
		mShowStateEnable.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The indicator setting lives only in SettingUnit and nothing is sent to the
				// device; the icon is updated here directly rather than through initView.
				if (mSettingUnit.getMs3ShowState()) {
					mSettingUnit.putMs3ShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				}else{
					mSettingUnit.putMs3ShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
		});

		//设备锁定
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				int resId = R.string.lock_notice;
				// The dialog text describes the action about to happen, so a currently locked
				// device shows the unlock notice.
				if(mControlDevice.getDeviceLock() == 1){
					resId = R.string.unlock_notice;
				}
				BLAlert.showAlert(Ms4SettingActivity.this, resId, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// Button index 0 confirms; any other index dismisses without change.
						case 0:
							deviceLock();
							break;
						default:
							break;
						}
					}
				});
			}
		});


		// 编辑设备
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Ms4SettingActivity.this, EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// Request code 1 is sent, but onActivityResult switches on the result code, so
				// EditDeviceActivity must return result 1 for the screen to refresh.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mCreatShortcutLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				createShort();
			}
		});


		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				CommonUnit.toActivity(Ms4SettingActivity.this, NewDeviceFirmwareUpdateActivity.class);
			}
		});

		
			mPowerWasteLayout.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					CommonUnit.toActivity(Ms4SettingActivity.this, MeterPowerWasteActivity.class);
				}
			});

	}
	
	/**
	 * Flips the lock flag on the in-memory device before sending, because updateDevice reads the
	 * new value from it, and every failure path flips it back so memory matches the device.
	 * Example: lock 0 becomes 1 and is sent; on a non-zero code it returns to 0 and the error text
	 * is shown as a toast.
	 */
	private void deviceLock(){
		if(mControlDevice.getDeviceLock() == 1){
			mControlDevice.setDeviceLock(0);
		}else{
			mControlDevice.setDeviceLock(1);
		}
		final String sendDataString = BLNetworkParser.updateDevice(mControlDevice.getDeviceMac(),
				mControlDevice.getDeviceName(), mControlDevice.getDeviceLock());
		mApplication.mNetUnit.sendData(sendDataString,
				new AsyncTaskCallBack() {
			
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Ms4SettingActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();

			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();

				// The reply is parsed against the application's current device. Code 0 means
				// success, a non-null result with another code is a device error, and null means
				// no usable reply.
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (null != byteResult && 0 == byteResult.getCode()) {
					try {
						ManageDeviceDao md = new ManageDeviceDao(getHelper());
						// Only a confirmed change is stored; initView then reloads the record by
						// MAC, so the icon shows the saved value.
						md.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				} else if (null != byteResult) {
					mControlDevice.setDeviceLock(mControlDevice.getDeviceLock() == 1 ? 0 : 1);
					CommonUnit.toastShow(Ms4SettingActivity.this, ErrCodeParseUnit.parser(Ms4SettingActivity.this, byteResult.getCode()));
				} else {
					mControlDevice.setDeviceLock(mControlDevice.getDeviceLock() == 1 ? 0 : 1);
					CommonUnit.toastShow(Ms4SettingActivity.this, R.string.err_network);
				}
			}
		});
	}


	/**
	 * createShortcut returns false when the shortcut already exists, which shows the is_exist
	 * toast instead of success; a database error is only logged.
	 */
	private void createShort() {
		// 添加快捷方式
		try {
			ShortcutDataDao shortcutDao = new ShortcutDataDao(getHelper());
			boolean flag = shortcutDao.createShortcut(mControlDevice.getId(), 
					7L,mControlDevice.getDeviceMac(),mControlDevice.getDeviceName());
			if(flag) {
				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Reads the lock state from the stored record rather than from mControlDevice, so it shows
	 * what was last persisted; the indicator icon comes from SettingUnit.
	 */
	private void initView() {
		try {
			ManageDeviceDao aDao = new ManageDeviceDao(this.getHelper());
			manageDevice = aDao.getDeviceByMac(mControlDevice.getDeviceMac());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if (manageDevice.getDeviceLock() == 1) {
			mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		}
		if (mSettingUnit.getMs3ShowState()) {
			mShowStateEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than 1 leaves the screen as it was drawn.
		switch (resultCode) {
		case 1:
			initView();
			break;

		default:
			break;
		}
	}

	/**
	 * 查询设备当前固件版本及服务器上的最新版本
	 */
	private void checkversionfromserver(){
		// The device query and the HTTP request both block, so they run off the UI thread; results
		// go only into the shared RmtApplaction.mVersionUpdateInfo, and no view is touched here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONAccessor accessor = null;
				Boolean isSuccess = false;
				int times = 5;
				JSONObject jObject;
				JsonObject jsonObject;
				String resultoriginaltemp = null;
				JSONArray list;
				String resulttemp = null;
				int hardwareversion = 0;
				int versionHigh,versionLow;
					String returnMSG = querywifiversionnow();
					if((BLNetworkParser.getStringParam("version", returnMSG)) != null)
					{
						// The device reports one integer, and only the remainder after dividing by
						// 10000 is stored; for example, 30012 gives a high part of 3 and a stored
						// version of 12.
						hardwareversion = Integer.parseInt((BLNetworkParser.getStringParam("version", returnMSG)));
						versionHigh = hardwareversion / 10000;
						versionLow = hardwareversion % 10000;
							RmtApplaction.mVersionUpdateInfo.setWifi_version_now(versionLow);
					}
				accessor = new JSONAccessor(Ms4SettingActivity.this, 2);
				accessor.enableJsonLog(true);
				accessor.setReturnString(true);
				// Makes up to five attempts while the reply is null; any exception, including a
				// reply without a list array, stops retrying at once.
				while (times-- > 0 && !isSuccess) {
						try {
							resultoriginaltemp = accessor.execute(Wifi_VERSION_URL, null, null);
							if (resultoriginaltemp != null) {
								JSONObject jList = new JSONObject(resultoriginaltemp);
								list = jList.getJSONArray("list");
								// Only the first list entry is used as the latest release.
								resulttemp = list.getString(0);
								isSuccess = true;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
				}
				jsonObject = new JsonObject();
				if(resulttemp != null)
				{
					try
					{
						jObject = new JSONObject(resulttemp);
						// The first character of the version string is dropped before parsing,
						// then the same split applies: a string x20035 yields 20035 and a server
						// version of 35.
						hardwareversion = Integer.parseInt((jObject.getString("version")).substring(1));
						versionHigh = hardwareversion / 10000;
						versionLow = hardwareversion % 10000;
						RmtApplaction.mVersionUpdateInfo.setServerVersion(versionLow);
						// A JSONException on the version stops before either value is set; a
						// missing path leaves only the server version updated.
						RmtApplaction.mVersionUpdateInfo.setUpdatePath(jObject.getString("path"));
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static String querywifiversionnow()
	{
		// Sends a firmware version request for the static device and returns the raw reply, which
		// the caller searches for a version parameter; mControlDevice must be set first.
		String sendData = BLNetworkParser.getFirmwareVersion(mControlDevice.getDeviceMac());
		return RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
	}

}
