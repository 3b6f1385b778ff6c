/*
 * Settings screen for the device held in the application as the one being controlled. It shows
 * toggle images for display state, device lock and push messages, and opens other screens that
 * receive the device as the INTENT_DEVICE extra. The lock toggle sends a device-info packet
 * through the application's network unit. On success it stores the new lock value in the local
 * device table and redraws. Push state is fetched once by GetPushTask and flipped by SetPushTask,
 * and both share the mPush flag with the push click handler.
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
import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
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

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchSettingActivity extends TitleActivity {
	
	private RelativeLayout mCreatShortcutLayout;
	private RelativeLayout mDeviceInfoLayout;
	private RelativeLayout mSetAutoSaveLayout;
	private RelativeLayout mSetElectricityLayout;
	private RelativeLayout mFirmwareUpdateLayout;
	
	private ImageView  mShowStateEnable;
	private ImageView  mDeviceLockEnable;
	private ImageView  mPushMessageEnable;
	
	/**
	 * Static so that the static querywifiversionnow can read the device's MAC; every onCreate
	 * overwrites it from the application, so the most recently created instance's device is the
	 * one used.
	 */
	private static ManageDevice mControlDevice;
	/**
	 * Reloaded from the database in initView; only its lock value is read, to pick the lock image.
	 */
	private ManageDevice manageDevice;
	
	
	private SettingUnit mSettingUnit;
	
	/**
	 * Starts true and is replaced by GetPushTask's result; it decides which value the push toggle
	 * sends next.
	 */
	private boolean mPush = true;
	
	/**
	 * Push values passed to updateTerminalInfo; GetPushTask treats 1 as enabled and any other
	 * value as disabled.
	 */
	private final static int UN_PUSH = 0;
	private final static int  PUSH =1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_setting_layout);
		setBackVisible();
		setTitle(R.string.setting);
		mControlDevice = mApplication.mControlDevice;
		mSettingUnit = new SettingUnit(SwitchSettingActivity.this);
		findView();
		setListener();
		
		// Until this task finishes, mPush stays true, so a tap on the push toggle before then
		// sends UN_PUSH.
		new GetPushTask().execute();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every resume so changes made in screens opened from here show on return.
		initView();
	}
	
	
	private void findView() {
		mCreatShortcutLayout = (RelativeLayout) findViewById(R.id.creat_shortcut_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
		mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		
		mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mPushMessageEnable = (ImageView) findViewById(R.id.btn_push_enable);
		mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);
	}
	
	
	private void setListener() {
		mShowStateEnable.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				// The image is set from the newly stored preference value, not read back from the
				// view.
				if(mSettingUnit.sp2ShowState()){
					mSettingUnit.putSp2ShowState(false);
					mShowStateEnable.setImageResource(R.drawable.btn_unenable);
				}else{
					mSettingUnit.putSp2ShowState(true);
					mShowStateEnable.setImageResource(R.drawable.btn_enable);
				}
			}
			
		});
		mDeviceLockEnable.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				int resId = 0;
				// A lock value of 1 means the device is locked now, so the prompt asks about
				// unlocking.
				if(mControlDevice.getDeviceLock() == 1)
					resId = R.string.unlock_notice;
				else 
					resId = R.string.lock_notice;
				BLAlert.showAlert(SwitchSettingActivity.this, resId, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// Only button index 0 carries out the change; any other choice just closes
						// the alert.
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
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SwitchSettingActivity.this, EditDeviceActivity.class);
				intent.putExtra("INTENT_DEVICE", mControlDevice);
				// onActivityResult switches on the result code only, refreshing when the edit
				// screen returns result code 1.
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
			if(mPush){
				// Sends the opposite of mPush; mPush itself flips only after SetPushTask reports
				// success.
				new SetPushTask().execute(SwitchSettingActivity.UN_PUSH);
			}else{
			
				new SetPushTask().execute(SwitchSettingActivity.PUSH);
			}
		}
	});
	  
	  mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			toActivity(FirmwareUpdateActivity.class);
		}
	});
	}
	
	
	/**
	 * Each target gets the same device extra and roll transition as the device-info screen, but no
	 * result is awaited.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(SwitchSettingActivity.this, clazz);
		intent.putExtra("INTENT_DEVICE", mControlDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	private void deviceLock(){
		BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
		 final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		 // The packet carries the inverted lock value, so a stored 1 sends 0; mControlDevice is
		 // left unchanged until the device confirms.
		 if (mControlDevice.getDeviceLock() == 1) {
			 blDeviceInfo.deviceLock = 0;
		} else {
			blDeviceInfo.deviceLock = 1;
		}
		 try {
			// The device name is encoded as UTF-8 and sent in the same packet as the lock flag; if
			// encoding throws, the name field stays unset.
			blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
		 } catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		byte[] sendData = blNetworkDataParse
				.BLSetV2DeviceInfoBytes(blDeviceInfo);

		// Wraps the raw packet for the controlled device before it is handed to the network unit.
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendData);

		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog
						.createDialog(SwitchSettingActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();

				ByteResult byteResult = BLNetworkParser.getByteResult(
						mApplication.mControlDevice, returnMSG);
				// Code 0 is success; a non-zero code becomes a message through ErrCodeParseUnit,
				// and a null result shows a network error.
				if (byteResult != null && byteResult.getCode() == 0) {
					// The value must be saved because initView reads the lock from the stored row,
					// not from mControlDevice; a SQL failure is only logged, and the image then
					// keeps the old state.
					mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao deviceDao = new ManageDeviceDao(
								getHelper());
						deviceDao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				} else if (byteResult != null) {
					CommonUnit.toastShow(
							SwitchSettingActivity.this,
							ErrCodeParseUnit.parser(
									SwitchSettingActivity.this,
									byteResult.getCode()));
				} else {
					CommonUnit.toastShow(SwitchSettingActivity.this,
							R.string.err_network);
				}

			}
		});

	}
	
	private  void createShort(){
		try {
			ShortcutDataDao dao = new ShortcutDataDao(getHelper());
			// A false return is reported with the is_exist message instead of create_success.
			if (dao.createShortcut(mControlDevice.getId(), 0L, mControlDevice.getDeviceMac(), mControlDevice.getDeviceName())) {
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
			// The lookup is by MAC, so the lock image reflects the database row for that address.
			manageDevice = manageDeviceDao.getDeviceByMac(mControlDevice.getDeviceMac());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(manageDevice.getDeviceLock() == 1)
		mDeviceLockEnable.setImageResource(R.drawable.btn_enable);
		else 
		mDeviceLockEnable.setImageResource(R.drawable.btn_unenable);
		
		if(mSettingUnit.sp2ShowState()){
		mShowStateEnable.setImageResource(R.drawable.btn_enable);
		}else{
		mShowStateEnable.setImageResource(R.drawable.btn_unenable);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			initView();
			break;
		default:
			break;
		}
				
	}
	
	/**
	 * Joins brand and model with no separator, so "Brand" and "M1" give "BrandM1"; SetPushTask
	 * sends this as the terminal name.
	 */
	private  String getPhoneName() {  
	    return Build.BRAND + Build.MODEL;  
	} 
	
	/**
	 * On a plain thread, reads the device's current firmware version, then fetches the server's
	 * version listing with up to five tries. It stores both versions and the update path on the
	 * application's version info.
	 */
	private void checkversionfromserver(){
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String returnMSG = querywifiversionnow();
				String resulttemp = null;

				if(BLNetworkParser.getStringParam("version", returnMSG)!=null){
					int hardwareversion = Integer.parseInt(BLNetworkParser.getStringParam("version", returnMSG));
					// The number is split at four decimal digits, so 20035 gives high 2 and low
					// 35; only the low part is stored.
					int versionLow=hardwareversion%10000;
					int versionHigh=hardwareversion/10000;
					mApplication.mVersionUpdateInfo.setWifi_version_now(versionLow);
				}
				
				String updateurl = "https://firmware-cloud.example:4000/version/meter_ms4";
				JSONAccessor jsonAccessor = new JSONAccessor(SwitchSettingActivity.this, 2);
				jsonAccessor.enableJsonLog(true);
				jsonAccessor.setReturnString(true);
				Boolean getversioncuccess = false;
				// up to five attempts; an exception stops retrying
				try {
				for(int i=0;i<5 &&
						getversioncuccess ==false;i++)
				{
				// A null response leads to another try; a non-null one is parsed, and the first
				// element of its list array is taken as the version record.
				String resultoriginaltemp = jsonAccessor.execute(updateurl,null,null);
				if(resultoriginaltemp != null)
				{
					JSONObject jList = new JSONObject(resultoriginaltemp);
					
					resulttemp = jList.getJSONArray("list").getString(0);
					getversioncuccess = true;
					break;
				}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				new JsonObject();
				if(resulttemp!= null)
				{
					try {
						JSONObject jResult = new JSONObject(resulttemp);
						// The first character is skipped before parsing. The value is then split
						// like the device version, so 10025 stores 25 along with the path.
						int hardwareversion = Integer.parseInt(jResult.getString("version").substring(1));
						int versionHigh=hardwareversion/10000;
						int versionLow=hardwareversion%10000;
						mApplication.mVersionUpdateInfo.setServerVersion(versionLow);
						mApplication.mVersionUpdateInfo.setUpdatePath(jResult.getString("path"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}).start();
	}
	
	/**
	 * Blocking call that builds a firmware-version query from the static device's MAC and returns
	 * the SDK's raw reply string.
	 */
	public static String querywifiversionnow(){
		String sendData = BLNetworkParser.getFirmwareVersion(mControlDevice.getDeviceMac());
		return RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
	}
	
	class SetPushTask extends AsyncTask<Integer, Void, Integer>{

		/**
		 * Each task instance creates its own dialog in onPreExecute and dismisses it in
		 * onPostExecute.
		 */
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(SwitchSettingActivity.this);
			myProgressDialog.setMessage(R.string.settting);
			myProgressDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs off the UI thread; onPostExecute treats a returned 0 as success.
			return  mApplication.mBlNetworkUnit.updateTerminalInfo(mControlDevice.getDeviceMac(),
					mControlDevice.getTerminalId(),getPhoneName(),params[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// mPush and the image flip only on success, so they stay in step with what the device
			// accepted.
			if(result == 0){
				CommonUnit.toastShow(SwitchSettingActivity.this, R.string.set_success);
				if(mPush){
					mPush = false;
					mPushMessageEnable.setImageResource(R.drawable.btn_unenable);
				}else{
					mPush = true;
					mPushMessageEnable.setImageResource(R.drawable.btn_enable);
				}
			}else{
				CommonUnit.toastShow(SwitchSettingActivity.this, R.string.set_failed);
			}
		}
		
	}
	
	class GetPushTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			Log.i("--------------------->", "GetPushTask");
			// Looks for this phone's entry by terminal id and returns its push_enable value.
			TerminalInfoList terminalInfoList = mApplication.mBlNetworkUnit.getTerminalList(mControlDevice.getDeviceMac());
			// no terminal list at all is treated as push enabled
			if(terminalInfoList == null){
				 return 1;
			}else{
				if (terminalInfoList.terminalList != null) {
					for (TerminalInfo tinfo : terminalInfoList.terminalList) {
						if(tinfo.terminal_id == mControlDevice.getTerminalId()){
							return tinfo.push_enable;
						}
					}
				}
			}
			// A null terminalList, or a list with no entry for this terminal id, counts as push
			// disabled.
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only 1 counts as enabled; any other value turns the toggle off.
			if (result == 1) {
				mPush = true;
				mPushMessageEnable.setImageResource(R.drawable.btn_enable);
			}else{
				mPush = false;
				mPushMessageEnable.setImageResource(R.drawable.btn_unenable);
			}
		}
		
	}
}
