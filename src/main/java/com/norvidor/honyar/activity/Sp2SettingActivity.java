/*
 * Settings screen for the plug held in the application's current device: it shows or hides rows by
 * device type, toggles lock, display state, push messages and a night setting, and opens
 * sub-screens that each receive the device as INTENT_DEVICE. onCreate reads the intent's sp2status
 * and the saved night flag, wires the listeners, then starts a background firmware version check
 * and a push-state query. onResume, and every command that succeeds, calls initView, which rereads
 * the device from the database and redraws the toggles. Device commands go through
 * mApplication.mNetUnit behind a progress dialog, and only a result code of 0 changes stored
 * state.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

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
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Sp2SettingActivity extends TitleActivity {

	private RelativeLayout mCreatShortcutLayout;

	private RelativeLayout mDeviceInfoLayout;

	private RelativeLayout mSetAutoSaveLayout;

	private RelativeLayout mSetElectricityLayout;

	private RelativeLayout mNightLayout;

	private RelativeLayout mPowerWasteLayout;

	private ImageView mPushMessageEnable;

	private ImageView mDeviceLockEnable;

	private ImageView mShowStateEnable;

	private ImageView mNightEnable;

	private RelativeLayout mMeterClearLayout;

	/**
	 * Static so that the static querywifiversionnow can read it; onCreate fills it from
	 * mApplication before anything else uses it.
	 */
	private static ManageDevice mControlDevice;

	private static final int PUSH = 1;

	private static final int UN_PUSH = 0;

	/**
	 * Push flag as last read by GetPushTask or flipped by SetPushTask; a click sends the opposite
	 * of this value.
	 */
	private boolean mPush = true;

	private SettingUnit mSettingUnit;

	private ManageDevice manageDevice;

	/**
	 * Night value requested by honyarsp2SwitchControl; it is written to settings only after the
	 * device replies with code 0.
	 */
	private static boolean mNightStatus;

	/**
	 * Set by initView from what the toggle shows; both switch-control methods read it to decide
	 * whether to turn the setting on or off.
	 */
	private boolean night_state;

	private RelativeLayout mFirmwareUpdateLayout;
	/**
	 * Version-check address picked in findView by device type; null for types without one, and
	 * cleared by the check thread once its retry loop ends.
	 */
	private String Wifi_VERSION_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_setting_layout);

		setBackVisible();
		setTitle(R.string.setting);

		mControlDevice = mApplication.mControlDevice;

		mSettingUnit = new SettingUnit(this);

		// Seeds the night flag from the value saved for this device's MAC.
		mNightStatus = mSettingUnit.getNightStatus(mControlDevice.getDeviceMac());

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		// Defaults to 2 when the extra is missing; with 2, both switch-control methods return
		// without sending anything.
		mSp2Status = getIntent().getIntExtra("sp2status", 2);
		Log.i("SP2status", "SP2status" + mSp2Status);

		findView();
		setListener();
		// Must run after findView, because the thread it starts reads the Wifi_VERSION_URL that
		// findView chose.
		checkversionfromserver();

		new GetPushTask().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes from the database each time the screen returns, so changes made on sub-screens
		// show up.
		initView();
	}

	private void findView() {
		mCreatShortcutLayout = (RelativeLayout) findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mNightLayout = (RelativeLayout) findViewById(R.id.set_light_layout);
		mMeterClearLayout = (RelativeLayout) findViewById(R.id.set_meter_clear_layout);

		mPowerWasteLayout = (RelativeLayout) findViewById(R.id.set_power_waste_layout);
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mPushMessageEnable = (ImageView) findViewById(R.id.btn_push_enable);
		mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);
		mNightEnable = (ImageView) findViewById(R.id.btn_device_night);

		// Sets row visibility and the version URL per device type; a row that a case does not
		// touch keeps the visibility the layout gives it.
		if (mControlDevice != null) {
			switch (mControlDevice.getDeviceType()) {
			case DeviceType.SP2_10A:
				mNightLayout.setVisibility(View.GONE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = null;
				break;
			case DeviceType.SP2_16A:
				mNightLayout.setVisibility(View.GONE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = null;
				break;
			case DeviceType.GDT_SP2_METER_II_10A:
			case DeviceType.GDT_SP2_METER_II_16A:
				mPowerWasteLayout.setVisibility(View.VISIBLE);
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = null;
				break;
			// The two SP2_METER_II types are the only ones that show the firmware update row, and
			// each gets its own version URL.
			case DeviceType.SP2_METER_II_10A:
				mPowerWasteLayout.setVisibility(View.VISIBLE);
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.VISIBLE);
				Wifi_VERSION_URL = "https://firmware.example:4000/version/meter_sp10";
				break;
			case DeviceType.SP2_METER_II_16A:
				mPowerWasteLayout.setVisibility(View.VISIBLE);
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.VISIBLE);
				Wifi_VERSION_URL = "https://firmware.example:4000/version/meter_sp16";
				break;
			// These cases leave Wifi_VERSION_URL unassigned, so it keeps its field default of null
			// on a fresh screen.
			case DeviceType.SP2_METER_HONYAR_II_10A:
			case DeviceType.SP2_METER_HONYAR_II_16A:
				mPowerWasteLayout.setVisibility(View.VISIBLE);
				mNightLayout.setVisibility(View.GONE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				break;
			case DeviceType.SP2_HONYAR_II_10A:
			case DeviceType.SP2_HONYAR_II_16A:
			case DeviceType.SP16A_IR:
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = null;
				break;
			// The SP2_II types get a version URL but still hide the firmware update row, so the
			// check runs with no entry to open it.
			case DeviceType.SP2_II_10A:
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = "https://firmware.example:4000/version/sp_II_10";
				break;
			case DeviceType.SP2_II_16A:
				mNightLayout.setVisibility(View.VISIBLE);
				mFirmwareUpdateLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = "https://firmware.example:4000/version/sp_II_16";
				break;
			default:
				mPowerWasteLayout.setVisibility(View.GONE);
				mNightLayout.setVisibility(View.GONE);
				Wifi_VERSION_URL = null;
				break;
			}
		}
	}

	private void setListener() {
		mShowStateEnable.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Flips only the locally saved preference and redraws the icon at once; no command
				// is sent to the device.
				if (mSettingUnit.sp2ShowState()) {
					mSettingUnit.putSp2ShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				} else {
					mSettingUnit.putSp2ShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
		});

		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				int resId;
				// The prompt depends on the current lock: unlock text when the lock is 1, lock
				// text otherwise.
				if (mControlDevice.getDeviceLock() == 1) {
					resId = R.string.unlock_notice;
				} else {
					resId = R.string.lock_notice;
				}

				BLAlert.showAlert(Sp2SettingActivity.this, resId,
						new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Only button index 0 runs deviceLock; any other button leaves the
								// device unchanged.
								switch (whichButton) {
								case 0:
									deviceLock();
									break;
								}
							}
						});

			}
		});

		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Sp2SettingActivity.this,
						EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// Uses request code 1; onActivityResult refreshes only when the result code is 1.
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

		mNightEnable.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {

				// These three types toggle night mode with fixed command frames; every other type
				// goes through the parser library's switch-control bytes.
				if (mControlDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
						|| mControlDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
						|| mControlDevice.getDeviceType() == DeviceType.SP16A_IR) {
					honyarsp2SwitchControl(mSp2Status);
				} else {

					sp2SwitchControl(mSp2Status);
				}
			}
		});

		mSetAutoSaveLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(Sp2SetAutoSaveActivity.class);

			}
		});

		mSetElectricityLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				toActivity(Sp2SetPowerInfoActivity.class);

			}
		});

		mPushMessageEnable.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Sends the inverse of mPush; mPush and the icon flip only when SetPushTask gets
				// result 0.
				if (mPush) {
					new SetPushTask().execute(UN_PUSH);
				} else {
					new SetPushTask().execute(PUSH);
				}
			}
		});

		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				toActivity(NewDeviceFirmwareUpdateActivity.class);

			}
		});

		mMeterClearLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				toActivity(MeterClearActivity.class);

			}
		});

		mPowerWasteLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				toActivity(MeterPowerWasteActivity.class);

			}
		});

	}

	/**
	 * Opens a sub-screen with the current device attached as INTENT_DEVICE, using the same
	 * transition as the device info screen.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(Sp2SettingActivity.this, clazz);
		intent.putExtra("INTENT_DEVICE", mControlDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * 设备锁
	 */
	private void deviceLock() {
		// Two request formats: the listed types send an update built from MAC, name and the new
		// lock, and the rest send V2 device-info bytes wrapped for the device.
		if (mControlDevice.getDeviceType() == DeviceType.SP16A_IR
				|| mControlDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
				|| mControlDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
				|| mControlDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
				|| mControlDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
			final int deviceLock;
			// The new lock is the inverse of the current one: 1 becomes 0, and any other value
			// becomes 1.
			if (mControlDevice.getDeviceLock() == 1) {
				deviceLock = 0;
			} else {
				deviceLock = 1;
			}

			String sendData = BLNetworkParser.updateDevice(
					mControlDevice.getDeviceMac(),
					mControlDevice.getDeviceName(),
					deviceLock);

			mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog
							.createDialog(Sp2SettingActivity.this);
					myProgressDialog.setMessage(R.string.saving);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {
					myProgressDialog.dismiss();
					ByteResult result = BLNetworkParser.getByteResult(
							mApplication.mControlDevice, returnMSG);
					// Code 0 saves and redraws; a non-zero code shows the parsed error text; a
					// null result means no usable reply and shows a network error.
					if (null != result && result.getCode() == 0) {
						mControlDevice.setDeviceLock(deviceLock);
						try {
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
									getHelper());
							// Saved to the database because initView reads the lock from there,
							// not from mControlDevice.
							manageDeviceDao.createOrUpdate(mControlDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						initView();
					} else if (null != result) {
						CommonUnit.toastShow(Sp2SettingActivity.this,
								ErrCodeParseUnit.parser(
										Sp2SettingActivity.this,
										result.getCode()));
					} else {
						CommonUnit.toastShow(Sp2SettingActivity.this,
								R.string.err_network);
					}

				}
			});

		} else {

			BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse
					.getInstance();

			final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();

			if (mControlDevice.getDeviceLock() == 1) {
				blDeviceInfo.deviceLock = (byte) 0;
			} else {
				blDeviceInfo.deviceLock = (byte) 1;
			}

			try {
				// The name goes out as UTF-8 bytes; if the encoding call throws, deviceName stays
				// unset in the request.
				blDeviceInfo.deviceName = mControlDevice.getDeviceName()
						.getBytes("utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			byte[] sendData = blNetworkDataParse
					.BLSetV2DeviceInfoBytes(blDeviceInfo);
			String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice,
					sendData);
			mApplication.mNetUnit.sendData(sendDataString,
					new AsyncTaskCallBack() {
						MyProgressDialog myProgressDialog;

						@Override
						public void onPreExecute() {
							myProgressDialog = MyProgressDialog
									.createDialog(Sp2SettingActivity.this);
							myProgressDialog
									.setMessage(R.string.saving);
							myProgressDialog.show();
						}

						@Override
						public void onPostExecute(String returnMSG) {
							myProgressDialog.dismiss();
							ByteResult result = BLNetworkParser.getByteResult(
									mApplication.mControlDevice, returnMSG);
							if (null != result && result.getCode() == 0) {
								// The byte lock value widens to int when stored on the device.
								mControlDevice
										.setDeviceLock(blDeviceInfo.deviceLock);
								try {
									ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
											getHelper());
									manageDeviceDao
											.createOrUpdate(mControlDevice);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								initView();
							} else if (null != result) {
								CommonUnit.toastShow(
										Sp2SettingActivity.this,
										ErrCodeParseUnit.parser(
												Sp2SettingActivity.this, result
														.getCode()));
							} else {
								CommonUnit.toastShow(Sp2SettingActivity.this,
										R.string.err_network);
							}
						}
					});
		}
	}

	/**
	 * 创建快捷方式
	 */
	private void createShort() {
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			// A false return means a shortcut for this device already exists, which is reported
			// with the is_exist message.
			if (shortcutDataDao.createShortcut(mControlDevice.getId(), 0L,
					mControlDevice.getDeviceMac(), mControlDevice.getDeviceName())) {
				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新指示灯状态
	 */
	private void updateNightStatus() {
		// Flips the saved night flag for this MAC; sp2SwitchControl calls it after a successful
		// switch command.
		if (mSettingUnit.getNightStatus(mControlDevice.getDeviceMac())) {
			mSettingUnit.putNightStatus(false, mControlDevice.getDeviceMac());
			night_state = false;
		} else {
			mSettingUnit.putNightStatus(true, mControlDevice.getDeviceMac());
			night_state = true;
		}
		// initView recomputes night_state from the saved flag OR the switch state, so with switch
		// state 1 the toggle still shows enabled after the flag is cleared here.
		initView();

	}

	private void initView() {
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			// Looks up the stored copy by MAC, so the lock icon reflects the last value saved to
			// the database.
			manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice
					.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (manageDevice.getDeviceLock() == 1) {
			mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		} else {
			mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		}

		if (mSettingUnit.sp2ShowState()) {
			mShowStateEnable.setImageResource(R.drawable.btn_enable);
		} else {
			mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}

		// Enabled when either source says so: for example a saved flag of false with switch state
		// 1 still draws enabled and sets night_state to true.
		if ((mSettingUnit.getNightStatus(mControlDevice.getDeviceMac())) || (mControlDevice.getSwitchState()==1)) {
			mNightEnable.setImageResource(R.drawable.btn_enable);
			night_state = true;
		} else {
			mNightEnable.setImageResource(R.drawable.btn_unenable);
			night_state = false;
		}
	}

	/**
	 * 刷新指示灯状态
	 */
	public void refreshNightStatus() {
		// Draws the night icon from the mask field of spMiniInfo, where 1 means enabled.
		if (spMiniInfo.mask == 1) {
			mNightEnable.setImageResource(R.drawable.btn_enable);
		} else {
			mNightEnable.setImageResource(R.drawable.btn_unenable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: any child that returns result 1
		// triggers a refresh.
		switch (resultCode) {
		case 1:
			initView();
			break;

		default:
			break;
		}
	}

	private BLNetworkDataParse mBlNetworkDataParse;

	private SpminiInfo spMiniInfo;

	private int mSwitchState = 0;
	/**
	 * SP2 status passed in the intent
	 */
	private static int mSp2Status;

	private String getPhoneName() {
		// Brand and model joined with no separator, sent as the terminal name in the push update.
		return Build.BRAND + Build.MODEL;
	}

	/**
	 * Sends the requested push value (PUSH or UN_PUSH) for this device's terminal and, on result
	 * 0, flips mPush and its icon.
	 */
	class SetPushTask extends AsyncTask<Integer, Void, Integer> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(Sp2SettingActivity.this);
			myProgressDialog.setMessage(R.string.settting);
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Blocking call run off the UI thread; the returned integer is 0 on success, and any
			// other value is treated as failure.
			return mApplication.mBlNetworkUnit.updateTerminalInfo(
					mControlDevice.getDeviceMac(),
					mControlDevice.getTerminalId(), getPhoneName(), params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == 0) {
				CommonUnit.toastShow(Sp2SettingActivity.this, R.string.set_success);

				if (mPush) {
					mPush = false;
					mPushMessageEnable.setImageResource(R.drawable.btn_unenable);
				} else {
					mPush = true;
					mPushMessageEnable.setImageResource(R.drawable.btn_enable);
				}
			} else {
				CommonUnit.toastShow(Sp2SettingActivity.this, R.string.set_failed);
			}

		}

	}

	/**
	 * Reads this terminal's push setting from the device's terminal list and draws the push toggle
	 * from it.
	 */
	class GetPushTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Log.i("--------------------->", "GetPushTask");
			TerminalInfoList terminalInfoList = mApplication.mBlNetworkUnit
					.getTerminalList(mControlDevice.getDeviceMac());
			if (terminalInfoList == null) {
				return 1;
			} else if (terminalInfoList.terminalList != null) {
				for (TerminalInfo terminalInfo : terminalInfoList.terminalList) {
					// Matches the entry whose terminal id equals the one stored on the device.
					if (terminalInfo.terminal_id == mControlDevice
							.getTerminalId()) {
						return terminalInfo.push_enable;
					}
				}
			}
			// An empty list or no matching terminal gives 0, drawn as disabled; a null list
			// returns 1 earlier and is drawn as enabled.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Only 1 counts as enabled; any other value, including a push_enable other than 0 or
			// 1, shows disabled.
			if (result == 1) {
				mPush = true;
				mPushMessageEnable.setImageResource(R.drawable.btn_enable);
			} else {
				mPush = false;
				mPushMessageEnable.setImageResource(R.drawable.btn_unenable);
			}

		}

	}

	/**
	 * Chooses a fixed command frame from the field mSp2Status and the current night_state, then
	 * saves the requested night value once the device accepts it.
	 */
	private void honyarsp2SwitchControl(int status) {

		byte[] sendData = null;

		// Status 1 and status 0 each pick between two frames by night_state; when night_state is
		// false, the frame that sets the night flag to true is sent.
		if (mSp2Status == 1) {
			if (!night_state) {
				mNightStatus = true;
				sendData = CommonUnit.parseStringToByte("a5a55a5ab5c002000300010101");

			} else {
				mNightStatus = false;
				sendData = CommonUnit.parseStringToByte("a5a55a5ab4c002000300000101");
			}

		} else if (mSp2Status == 0) {
			if (!night_state) {
				mNightStatus = true;
				sendData = CommonUnit.parseStringToByte("a5a55a5ab4c002000300010100");

			} else {
				mNightStatus = false;
				sendData = CommonUnit.parseStringToByte("a5a55a5ab3c002000300000100");
			}
		} else {
			// Any other status, such as the default 2, sends nothing.
			return;
		}

		String sendDataStr = BLNetworkParser.setData(mControlDevice, sendData);
		Log.e("light", "ligt_message" + sendDataStr);
		// Creates the network unit if the application does not have one yet, so the send below has
		// a target.
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendDataStr, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(Sp2SettingActivity.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				// On failure or no reply, the dialog closes and the saved flag and icons stay as
				// they were.
				if (result != null && result.getCode() == 0) {

					mSettingUnit.putNightStatus(mNightStatus,
							mControlDevice.getDeviceMac());
					Log.e("light", "ligt_message" + mNightStatus);
					initView();

				}
			}
		});
	}

	/**
	 * Builds switch-control bytes from a switch state and a second argument that follows
	 * night_state (2 when off, 1 when on), then updates the switch state and night flag on
	 * success.
	 */
	private void sp2SwitchControl(int status) {

		byte[] sendData = null;

		// Statuses 3 and 1 behave the same: for example night_state false gives switch state 1
		// with argument 2, and night_state true gives 3 with argument 1.
		if (mSp2Status == 3) {
			if (!night_state) {
				mSwitchState = 1;
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
			} else {
				mSwitchState = 3;
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
			}
		} else if (mSp2Status == 1) {
			if (!night_state) {
				mSwitchState = 1;
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
			} else {
				mSwitchState = 3;
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
			}
		} else if (mSp2Status == 0) {
			// Status 0 always keeps switch state 0; only the second argument follows night_state.
			mSwitchState = 0;
			if (!night_state) {
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0, 2);
			} else {
				sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0, 1);
			}
		} else {
			return;
		}

		String sendDataStr = BLNetworkParser.setData(mControlDevice, sendData);
		Log.e("light", "ligt_message" + sendDataStr);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendDataStr, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(Sp2SettingActivity.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					// The switch state is set before updateNightStatus so that the initView it
					// triggers reads the new value.
					mControlDevice.setSwitchState(mSwitchState);
					updateNightStatus();
				}
			}
		});
	}

	/**
	 * 校验服务器是否有新版本
	 */
	private void checkversionfromserver() {

		// Runs on a worker thread because both the device query and the HTTP request block; it
		// writes only to RmtApplaction.mVersionUpdateInfo and touches no views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultoriginaltemp;

				String returnMSG = querywifiversionnow();

				String resulttemp = null;
				// The device version splits into two parts: for example 20025 gives 2 from
				// dividing by 10000 and 25 from the remainder, and only the 25 is stored as the
				// current wifi version.
				if (BLNetworkParser.getStringParam("version", returnMSG) != null) {
					int hardwareversion;
					hardwareversion = Integer.parseInt(BLNetworkParser.getStringParam("version", returnMSG));
					int hardwareversionmajor = hardwareversion / 10000;
					int wifiversion = hardwareversion % 10000;
					RmtApplaction.mVersionUpdateInfo.setWifi_version_now(wifiversion);
				}

				JSONAccessor jsonAccessor = new JSONAccessor(
						Sp2SettingActivity.this, 2);
				jsonAccessor.enableJsonLog(true);
				jsonAccessor.setReturnString(true);
				Boolean getversioncuccess = false;

				// up to 5 tries while the server returns nothing; any error stops the query
				int cnt = 0;
				try {
					while (cnt < 5 && getversioncuccess == false) {
						resultoriginaltemp = jsonAccessor.execute(
								Wifi_VERSION_URL, null, null);

						if (resultoriginaltemp == null) {
							cnt++;
							continue;
						}

						// The server reply must hold a "list" array; its first element is kept as
						// the version record.
						JSONObject jList = new JSONObject(resultoriginaltemp);

						resulttemp = jList.getJSONArray("list").getString(0);
						getversioncuccess = true;
					}

					// Reached only when the loop ends without an exception, so the URL is cleared
					// after one completed check.
					Wifi_VERSION_URL = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JsonObject jsonObject = new JsonObject();
				if (resulttemp != null) {

					JSONObject jResult;
					try {
						jResult = new JSONObject(resulttemp);

						// The first character of "version" is dropped before parsing: for example
						// a value like x10042 gives 10042, and the stored server version is 42.
						int hardwareversion = Integer
								.parseInt(jResult.getString("version").substring(1));
						int hardwareversionmajor = hardwareversion / 10000;
						int serverversion = hardwareversion % 10000;
						Log.e("banben", "fuwuqi1  " + serverversion);
						RmtApplaction.mVersionUpdateInfo.setServerVersion(serverversion);
						RmtApplaction.mVersionUpdateInfo.setUpdatePath(jResult
								.getString("path"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					// With no usable server record, the server version is stored as 0.
					int serverversion = 0;
					Log.e("banben", "fuwuqi1  " + serverversion);
					RmtApplaction.mVersionUpdateInfo.setServerVersion(serverversion);
				}

			}

		}).start();
	}

	/**
	 * 查询版本信息
	 */
	public static String querywifiversionnow() {
		// Static and synchronous: it relies on onCreate having set mControlDevice, and here it is
		// called from the worker thread.
		String sendData = BLNetworkParser.getFirmwareVersion(mControlDevice
				.getDeviceMac());
		return RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
	}

}
