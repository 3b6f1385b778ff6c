/*
 * Runs a settings screen for the device in mApplication.mControlDevice, using the same
 * sp2_setting_layout as SlSettingActivity. The screen has lock and show-state switches, device
 * editing, shortcut creation and firmware update. A tap on the lock switch is confirmed through
 * BLAlert. deviceLock then sends a V1 device-info payload with the opposite lock value and the
 * name in GB2312. A zero reply code stores the new lock in mControlDevice and the database, and
 * initView redraws. initView runs on every resume and when EditDeviceActivity returns result code
 * 1. The show-state switch uses the sp2 show-state methods of SettingUnit.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class Sp1SettingActivity extends TitleActivity {
	
	/**
	 * The same reference as mApplication.mControlDevice. Its lock changes only after the device
	 * accepts the request.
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
	
	private TextView mHintElectricityText ;
	
	private SettingUnit mSettingUnit ;
	/**
	 * The last database row initView read for this device's MAC.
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
		
		// These rows of the shared layout have no listeners here and stay hidden.
		mSetAutoSaveLayout.setVisibility(View.GONE);
		mSetElectricityLayout.setVisibility(View.GONE);
		mPushMessageLayout.setVisibility(View.GONE);
		mHintElectricityText.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		initView();
	}

	private void findView(){
		mCreatShortcutLayout = (RelativeLayout) findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
		mPushMessageLayout = (RelativeLayout) findViewById(R.id.push_message_layout);
		
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable) ;
		
		mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);
		
		mHintElectricityText = (TextView) findViewById(R.id.hint_electricity_text);
	}
	
	private void setListener(){
		mShowStateEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Flips the sp2 show-state preference and draws the icon directly, without calling
				// initView.
				if (mSettingUnit.sp2ShowState()){
					mSettingUnit.putSp2ShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				}else{
					mSettingUnit.putSp2ShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
		});
		
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The lock value 1 means locked, so the alert offers to unlock. Any other value
				// offers to lock.
				final int deviceLockMessage = (mControlDevice.getDeviceLock() == 1) ? R.string.unlock_notice:R.string.lock_notice ;
				BLAlert.showAlert(Sp1SettingActivity.this, deviceLockMessage, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 sends the lock request.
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
				intent.setClass(Sp1SettingActivity.this, EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// Request code 1. The redraw in onActivityResult depends only on the result code.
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
				CommonUnit.toActivity(Sp1SettingActivity.this, FirmwareUpdateActivity.class);
			}
		});
	}
	
	private void deviceLock(){
		BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
		BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		
		// The opposite of the stored lock is sent: a stored 1 sends 0, and 0 or any other value
		// sends 1.
		if (mControlDevice.getDeviceLock() == 1){
			blDeviceInfo.deviceLock = 0;
		}else{
			blDeviceInfo.deviceLock = 1;
		}
		
		try {
			// Here the name is encoded as GB2312, where the SL screen uses UTF-8. If the charset
			// is missing, the exception is printed and deviceName is left unset.
			blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("gb2312");  
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// This is the V1 device-info format, where the SL screen uses V2.
		byte[] sendData = blNetworkDataParse.BLSetV1DeviceInfoBytes(blDeviceInfo);
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendData); 
		
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			
			MyProgressDialog myProgressDialog ;
			
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp1SettingActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				// A null result means there was no usable reply and shows the network error. A
				// non-zero code is turned into a message by ErrCodeParseUnit.
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (result != null && result.getCode() == 0){
					// The in-memory device and its database row change only on a zero code, and
					// initView then redraws from the saved row.
					mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				}else if (result != null){
					CommonUnit.toastShow(Sp1SettingActivity.this, ErrCodeParseUnit.parser(Sp1SettingActivity.this, result.getCode()));
				}else{
					CommonUnit.toastShow(Sp1SettingActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	private void createShort(){
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			// The second argument is always 0L. A false return shows is_exist, and a SQLException
			// is only printed.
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
	 * The lock icon follows the database row for this MAC, or mControlDevice when no row has been
	 * read. If the query throws, manageDevice keeps the last successfully read row.
	 */
	private void initView(){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Example: a row with lock 1 draws btn_enable. Any other value, including 0, draws
		// btn_unenable.
		if ((manageDevice != null ? manageDevice : mControlDevice).getDeviceLock() == 1){
			mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		}
		if (mSettingUnit.sp2ShowState()){
			mShowStateEnable.setImageResource(R.drawable.btn_enable);
		}else{
			mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode. Result 1 redraws both switches, and any other result is
		// ignored.
		switch (resultCode) {
		case 1:
			initView();
			break;
		default:
			break;
		}
	}
}
