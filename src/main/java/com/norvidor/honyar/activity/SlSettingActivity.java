/*
 * Runs a settings screen for the device held in mApplication.mControlDevice. The screen has a lock
 * switch and a show-state switch, a shortcut row, and rows that open device editing, the timer
 * list and firmware update. A lock change is confirmed through BLAlert and then handled by
 * deviceLock, which builds a request that depends on the device type and sends it with mNetUnit.
 * When the reply code is zero, deviceLock saves the device row with ManageDeviceDao and redraws
 * through initView. initView reads the lock from the database row found by MAC and the show-state
 * flag from SettingUnit. It runs on every resume and when EditDeviceActivity returns result code
 * 1.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class SlSettingActivity extends TitleActivity {
	
	/**
	 * Holds the same reference as mApplication.mControlDevice, so changing its lock here also
	 * changes the application's object.
	 */
	private ManageDevice mControlDevice ;
	
	private ImageView mShowStateEnable ;
	private ImageView mDeviceLockEnable ;
	
	private RelativeLayout mCreatShortcutLayout ;
	private RelativeLayout mDeviceInfoLayout ;
	private RelativeLayout mSetAutoSaveLayout ;
	private RelativeLayout mSetElectricityLayout ;
	private RelativeLayout mPushMessageLayout ;
	private RelativeLayout mFirmwareUpdateLayout ;
	private RelativeLayout mTimerTaskLayout;
	
	private TextView mHintElectricityText ;
	
	private SettingUnit mSettingUnit ;
	
	/**
	 * The last row initView read from the database by MAC. The lock icon is drawn from this row,
	 * not from mControlDevice.
	 */
	private ManageDevice manageDevice ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_setting_layout);
		
		setBackVisible();
		setTitle(R.string.setting);
		
		mControlDevice = mApplication.mControlDevice ;
		mSettingUnit = new SettingUnit(this) ; 
		
		findView();
		setListener();
		
		// These rows of the shared layout get no listeners on this screen and stay hidden.
		mSetAutoSaveLayout.setVisibility(View.GONE);
		mSetElectricityLayout.setVisibility(View.GONE);
		mPushMessageLayout.setVisibility(View.GONE);
		mHintElectricityText.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Redraws on every resume so both switches match the stored lock and the stored
		// preference.
		initView();
		
		// The version check runs on every resume, and only when the device type equals 0x4ED3.
		if ((mControlDevice.getDeviceType() == 0x4ED3) ){
			checkFirewareVersion();
		}
	}

	private void findView(){
		mCreatShortcutLayout = (RelativeLayout) findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
		mPushMessageLayout = (RelativeLayout) findViewById(R.id.push_message_layout);
		
		mTimerTaskLayout = (RelativeLayout) findViewById(R.id.timer_task_layout) ;
		
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable) ;
		
		mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);
		
		mHintElectricityText = (TextView) findViewById(R.id.hint_electricity_text);
	}
	
	private void setListener(){
		mShowStateEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Flips the stored preference and sets the icon here directly, without going
				// through initView.
				if (mSettingUnit.getSlShowState()){
					mSettingUnit.putSlShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				}else{
					mSettingUnit.putSlShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
		});
		
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The prompt is chosen from the lock value in memory: 1 means locked, so the alert
				// offers to unlock, and any other value offers to lock.
				final int deviceLockMessage = (mControlDevice.getDeviceLock() == 1) ? R.string.unlock_notice:R.string.lock_notice ;
				BLAlert.showAlert(SlSettingActivity.this, deviceLockMessage, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 starts the lock request. Any other index does
						// nothing here.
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
				Intent intent= new Intent();
				intent.setClass(SlSettingActivity.this, EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// onActivityResult ignores this request code and redraws only when the result code
				// is 1.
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
		
		mTimerTaskLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent= new Intent();
				intent.setClass(SlSettingActivity.this, SlTimerListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				CommonUnit.toActivity(SlSettingActivity.this, FirmwareUpdateActivity.class);
			}
		});
	}
	
	private void deviceLock(){
		// The four SL types use the BroadLink V2 device-info payload, and NEW_LIGHT_A uses a
		// separate update request. Any other type sends nothing.
		if (mControlDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || mControlDevice.getDeviceType() == DeviceType.SL_MAIN_D480 
				|| mControlDevice.getDeviceType() == DeviceType.SL_SCENE_A || mControlDevice.getDeviceType() == DeviceType.SL_SCENE_B){

			BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
			BLDeviceInfo blDeviceInfo = new BLDeviceInfo();

			// The payload carries the opposite lock value: a stored 1 sends 0, and any other value
			// sends 1. mControlDevice keeps its old value until the reply reports success.
			if (mControlDevice.getDeviceLock() == 1){
				blDeviceInfo.deviceLock = 0;
			}else{
				blDeviceInfo.deviceLock = 1;
			}

			try {
				// The name goes in the same payload as the lock, encoded as UTF-8. Every Java
				// platform must support UTF-8, so the catch is not reached in practice.
				blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");  
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
			String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendData); 

			// onPreExecute shows a progress dialog before the send. onPostExecute closes the
			// dialog and then handles the reply.
			mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

				MyProgressDialog myProgressDialog ;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(SlSettingActivity.this);
					myProgressDialog.setMessage(R.string.saving);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {
					myProgressDialog.dismiss();
					// A null result means there was no usable reply. A non-null result with a
					// non-zero code is a device error, turned into text by ErrCodeParseUnit.
					ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
					if (result != null && result.getCode() == 0) {
						// Only on success is the new lock copied into the device and saved.
						// initView then reads it back from the database.
						mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
						try {
							ManageDeviceDao dao = new ManageDeviceDao(getHelper());
							dao.createOrUpdate(mControlDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						initView();
					} else if (result != null) {
						CommonUnit.toastShow(SlSettingActivity.this, ErrCodeParseUnit.parser(SlSettingActivity.this, result.getCode()));
					} else {
						CommonUnit.toastShow(SlSettingActivity.this, R.string.err_network);
					}
				}
			});
		} else if (mControlDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {

			// device is the same object as mControlDevice. The toggle below changes mControlDevice
			// before the request is sent, and is undone if the reply is missing or reports an error.
			final ManageDevice device = mControlDevice;
			// Example: a stored lock of 0 is set to 1 before sending, and an error reply or a
			// missing reply puts oldLock, which is 0, back.
			final int oldLock = mControlDevice.getDeviceLock();

			if (mControlDevice.getDeviceLock() == 1){
				device.setDeviceLock(0);
			}else{
				device.setDeviceLock(1);
			}

			// The lock passed here is the value after the toggle, so the request carries the new
			// state together with the MAC and the name.
			String sendDataString = BLNetworkParser.updateDevice(device.getDeviceMac(), device.getDeviceName(), device.getDeviceLock());
			mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog ;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(SlSettingActivity.this);
					myProgressDialog.setMessage(R.string.saving);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {
					myProgressDialog.dismiss();
					ByteResult result = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
					// The toggled value is already in mControlDevice, so success only has to save
					// and redraw.
					if (result != null && result.getCode() == 0) {
						try {
							ManageDeviceDao dao = new ManageDeviceDao(getHelper());
							dao.createOrUpdate(mControlDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						initView();
					} else if (result != null) {
						mControlDevice.setDeviceLock(oldLock);
						CommonUnit.toastShow(SlSettingActivity.this, ErrCodeParseUnit.parser(SlSettingActivity.this, result.getCode()));
					} else {
						mControlDevice.setDeviceLock(oldLock);
						CommonUnit.toastShow(SlSettingActivity.this, R.string.err_network);
					}
				}
			});
		}
	}
	
	private void createShort(){
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			// The second argument is always 0L. A false return is reported with the is_exist
			// message, and a SQLException is only printed, with no toast.
			if (shortcutDataDao.createShortcut(mControlDevice.getId(), 0L, mControlDevice.getDeviceMac(),
					mControlDevice.getDeviceName())) {
				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the stored row by the control device's MAC, draws the lock icon from that row, then
	 * draws the show-state icon from the SettingUnit preference.
	 */
	private void initView(){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (manageDevice.getDeviceLock() == 1){
			mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		}

		if (mSettingUnit.getSlShowState()){
			mShowStateEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any activity that returns result 1
		// causes a redraw.
		switch (resultCode) {
		case 1:
			initView();
			break;
		default:
			break;
		}
	}
	/**
	 * Calls haveNewFireware on a new background thread, then on the UI thread logs the local
	 * version, server version and update path from mApplication.mVersionUpdateInfo when that is
	 * non-null. It changes nothing on screen.
	 */
	public void checkFirewareVersion() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				CommonUnit.haveNewFireware(SlSettingActivity.this, mControlDevice);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mApplication.mVersionUpdateInfo != null) {

							Log.e("qwer", "local= " + mApplication.mVersionUpdateInfo.getWifi_version_now());
							Log.e("qwer", "serve= " + mApplication.mVersionUpdateInfo.getServerVersion());
							Log.e("qwer", "url= " + mApplication.mVersionUpdateInfo.getUpdatePath());
						}
					}
				});
			}

		}).start();

	}
}
