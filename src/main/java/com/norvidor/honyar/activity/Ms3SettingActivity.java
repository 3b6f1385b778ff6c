/*
 * Settings screen for the device held in the application's mControlDevice. onCreate loads a shared
 * settings layout and hides the rows this device does not use, and onResume redraws the lock and
 * show-state toggles from stored data. The show-state toggle only flips a local setting through
 * SettingUnit. The lock toggle asks for confirmation, then sends a device-info packet with the
 * flipped lock flag and the UTF-8 name through the application's network unit. On a zero result
 * code it stores the new lock state in the database and redraws.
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
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class Ms3SettingActivity extends TitleActivity {

	/**
	 * Same object as mApplication.mControlDevice; deviceLock changes its lock value and persists
	 * it, so the change is shared with the application.
	 */
	private ManageDevice mControlDevice;
	
	private RelativeLayout mCreatShortcutLayout;
	
	private RelativeLayout mDeviceInfoLayout;

	/**
	 * Copy reread from the database by MAC in initView; used only to draw the lock image.
	 */
	private ManageDevice manageDevice;
	
	private ImageView mDeviceLockEnable;
	
	private ImageView mShowStateEnable;
	
	private TextView mHintElectricityText;
	
	/**
	 * The four rows are hidden in onCreate, so their listeners (only the firmware one is set)
	 * cannot fire while hidden.
	 */
	private RelativeLayout mSetAutoSaveLayout, mSetElectricityLayout, mPushMessageLayout, mFirmwareUpdateLayout; // 设置自动保存，电量超出提醒，推送消息，固件升级
	
	
	private SettingUnit mSettingUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_setting_layout);
		setBackVisible();
		setTitle(R.string.setting);
		mControlDevice = mApplication.mControlDevice;
		
		mSettingUnit = new SettingUnit(this);
		
		findView();
		setListener();
		
		// The layout is shared with another device type, so rows for features not offered here are
		// hidden; rows not touched keep their layout visibility.
		mSetAutoSaveLayout.setVisibility(View.GONE);
		mSetElectricityLayout.setVisibility(View.GONE);
		mPushMessageLayout.setVisibility(View.GONE);
		mHintElectricityText.setVisibility(View.GONE);
		mCreatShortcutLayout.setVisibility(View.VISIBLE);
		mFirmwareUpdateLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redrawing on every resume keeps the toggles in step with changes made on other screens.
		initView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findView(){
		mCreatShortcutLayout = (RelativeLayout) findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
		mPushMessageLayout = (RelativeLayout) findViewById(R.id.push_message_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);
		mHintElectricityText = (TextView) findViewById(R.id.hint_electricity_text);
	}
	
	private void setListener(){
		mShowStateEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Flips the stored flag and sets the image at once; nothing is sent to the device.
				if (mSettingUnit.getMs3ShowState()) {
					mSettingUnit.putMs3ShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				}else {
					mSettingUnit.putMs3ShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
		});
		
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				int resId ;
				// The notice matches the action about to happen: lock value 1 shows the unlock
				// notice, any other value shows the lock notice.
				if (mControlDevice.getDeviceLock() == 1){
					resId = R.string.unlock_notice;
				}else{
					resId = R.string.lock_notice;
				}
				BLAlert.showAlert(Ms3SettingActivity.this, resId, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// Only button index 0 sends the lock command; every other index just
						// closes the alert.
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
		
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Ms3SettingActivity.this, EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// Request code 1 is sent, but onActivityResult looks only at the result code.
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
				CommonUnit.toActivity(Ms3SettingActivity.this, FirmwareUpdateActivity.class);
			}
		});		
	}
	
	private void deviceLock() {
		BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
		new NewModuleNetUnit();
		final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		// The new flag is the inverse of the current one: 1 becomes 0, any other value becomes 1.
		if (mControlDevice.getDeviceLock() == 1) {
			blDeviceInfo.deviceLock = 0;//关闭锁
		}else {
			blDeviceInfo.deviceLock = 1;//开启锁
		}
		try {
			// The name is sent along with the lock flag in the same packet. UTF-8 is always
			// supported by Java, so the catch is not expected to run.
			blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Encodes the device info as a V2 set payload, which setData then wraps for the controlled
		// device into the string the network unit sends.
		byte[] data = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice, data);
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			
			// Kept in the callback so the dialog created in onPreExecute can be dismissed in
			// onPostExecute.
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Ms3SettingActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// Three outcomes: no parsed result gives the network error toast, a nonzero code
				// gives its parsed message, and only code 0 applies the change.
				if (byteResult != null && byteResult.getCode() == 0) {
					// The lock value is changed only after the device confirms it. It is saved
					// before initView, because initView rereads the database and would otherwise
					// draw the old state.
					mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
						manageDeviceDao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				}else if(byteResult != null){
					CommonUnit.toastShow(Ms3SettingActivity.this, ErrCodeParseUnit.parser(Ms3SettingActivity.this, byteResult.getCode()));
				}else{
					CommonUnit.toastShow(Ms3SettingActivity.this, R.string.err_network);
				}
				
			}
		});
	}
	
	private void createShort() {
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			// Returns true when a new shortcut is stored and false when one already exists; the
			// two toasts follow that result.
			if (shortcutDataDao.createShortcut(mControlDevice.getId(), 6, mControlDevice.getDeviceMac(), mControlDevice.getDeviceName())) {
				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			// Reading by MAC makes the lock image show the stored state, not the in-memory object.
			manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Value 1 draws the enabled image; any other value draws the disabled one.
		if (manageDevice.getDeviceLock() == 1) {
			mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		}else {
			mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		}
		
		if (mSettingUnit.getMs3ShowState()) {
			mShowStateEnable.setImageResource(R.drawable.btn_enable);
		}else {
			mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the edit screen triggers a redraw; other codes leave the toggles
		// as they are.
		switch (resultCode) {
		case 1:
			initView();
			break;
		}
	}
	
}
