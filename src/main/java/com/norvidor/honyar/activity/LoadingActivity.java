/*
 * Acts as the splash screen. onCreate starts the application, marks it as started, creates the
 * shared NetUnit and reloads saved devices into the network layer. It then schedules navigation
 * three seconds later, while a server time check and the notification service start alongside.
 * Each saved device is registered either with the older network unit or with the newer SDK,
 * depending on whether its type appears in newSdkDevices. Navigation then goes to the app lock
 * screen, the first-run scan screen or the tab screen, and the splash finishes itself.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.jpush.android.api.JPushInterface;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CheckSerDataUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.UserInfoUnit;
import com.norvidor.honyar.datashare.ZipUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.service.NotificationService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {
	private LinearLayout background;
	private UserInfoUnit mUserInfoUnit;
	/**
	 * Holds the delayed navigation. It is cancelled in onDestroy so that a splash destroyed early
	 * does not launch the next screen.
	 */
	private Timer mTimer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.start();
		setContentView(R.layout.loadling_layout);
		background = (LinearLayout) findViewById(R.id.welcome_background);
		RmtApplaction.mApplactionStart = true;
		RmtApplaction.mNetUnit = new NetUnit();
		mUserInfoUnit = new UserInfoUnit(this);
		// Devices are loaded synchronously before the timer is scheduled, so the three seconds
		// count from after the database load.
		querAllDevice();
		//三秒后结束引导页
		mTimer = new Timer();
		// A TimerTask runs on the Timer's own background thread, not on the UI thread.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				toActivity();
			}
		}, 3000);
		init();
		startNotificationService();
	}
	private void querAllDevice() {
		if(RmtApplaction.mBlNetworkSdk==null){
			mApplication.initBLNetWork();
		}//sdk被回收时候重新初始化
		else {
			RmtApplaction.mBlNetworkUnit.networkRestart();
		}
		//快速检测局域网内所有设备
		RmtApplaction.mBlNetworkUnit.probeRestart();
		mApplication.startRefreshDevice();
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			// The shared list is cleared before refilling so that entering the splash again does
			// not duplicate devices. If the query throws, the list stays empty and no device is
			// registered.
			RmtApplaction.allDeviceList.clear();
			RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());
			for (ManageDevice manageDevice: RmtApplaction.allDeviceList) {
				// newSdkDevices holds types as strings, so the int device type is turned into a
				// string before the lookup. Types found there take the else branch.
				if (!RmtApplaction.newSdkDevices.contains(manageDevice.getDeviceType()+"")) {//定义为旧SDK的设备，分开处理
					ScanDevice scanDevice = new ScanDevice();
					scanDevice.deviceName = manageDevice.getDeviceName();
					scanDevice.deviceType = manageDevice.getDeviceType();
					scanDevice.id = manageDevice.getTerminalId();
					scanDevice.lock = manageDevice.getDeviceLock();
					scanDevice.mac = manageDevice.getDeviceMac();
					scanDevice.password = manageDevice.getDevicePassword();
					scanDevice.publicKey = manageDevice.getPublicKey();
					// The older unit stores subDevice as a short, hence the narrowing cast.
					scanDevice.subDevice = (short)manageDevice.getSubDevice();
					// Unnamed devices are not added to the older unit but are still logged. The
					// new-SDK branch registers a device whatever its name.
					if (!TextUtils.isEmpty(scanDevice.deviceName)) {
						RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
					}
					Log.e(">>>>>>>>>>>>","mac:"+manageDevice.getDeviceMac()+"TerminalId:"+manageDevice.getTerminalId());
				}else {
					com.norvidor.honyar.data.ScanDevice scanDevice = new com.norvidor.honyar.data.ScanDevice();
					scanDevice.setName(manageDevice.getDeviceName());
					scanDevice.setType(String.valueOf(manageDevice.getDeviceType()));
					scanDevice.setId(manageDevice.getTerminalId());
					scanDevice.setLock(manageDevice.getDeviceLock());
					scanDevice.setMac(manageDevice.getDeviceMac());
					scanDevice.setPassword(manageDevice.getDevicePassword());
					scanDevice.setKey(manageDevice.getPublicKey());
					scanDevice.setSubdevice(manageDevice.getSubDevice());
					// New-SDK devices are registered by passing the request built by
					// BLNetworkParser.addDevice to requestDispatch. The returned string is only
					// printed.
					String result = RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.addDevice(scanDevice));
					System.out.println(result);
				}
			}
			// Runs inside the same try after every device is registered, so a SQLException from
			// the query skips it.
			RmtApplaction.getInstance().upgradev109_to_v1010();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * 启动通知栏信息
	 */
	private void startNotificationService() {
		if (RmtApplaction.IS_SURPORT_NOTIFICATION) {
			Intent intent = new Intent(this,NotificationService.class);
			startService(intent);
		}
	}
	
	/**
	 * The app lock is checked before the first-run flag. A locked app therefore neither reads nor
	 * consumes that flag here.
	 */
	private void toActivity(){
		Intent intent = new Intent();
		if (mUserInfoUnit.appLockEnable()) {
			intent.setClass(this, AppLockActivity.class);
		}else {
			if (mApplication.mAppStartUnit.loadFirst()) {
				intent.setClass(this, ScanDeviceActivity.class);
				mApplication.mAppStartUnit.putLoadFirst();
			}else {
				intent.setClass(this, HonyarTabActivity.class);
			}
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		this.finish();
	}
	@Override
	public void onBackPressed() {

	}
	/**
	 * 校正时间
	 */
	private void init() {
		// The server time check runs on its own thread and does not delay the splash timer.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(LoadingActivity.this);
				checkSerDataUnit.getSerDateDiff();
			}
		}).start();
	}
	//友盟测试
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this); 
		        
	}
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Attempts the copy at most once. The "first" flag is cleared after the attempt, even when
	 * zipping or unzipping throws.
	 */
	public void CopyUserData() {
		
			SharedPreferences mSharedPreferences = getSharedPreferences("copydata", Context.MODE_PRIVATE);
			boolean isFirstAuthorization = mSharedPreferences.getBoolean("first", true);
			if (isFirstAuthorization) {
				final String ZIP_PATH = Settings.CACHE_PATH+ File.separator + "temp.zip";
				final String UNZIP_PATH = Settings.CACHE_PATH+ File.separator + "wei";
				try {
					ZipUnit.ZipFolder(Settings.SHARED_PATH, ZIP_PATH);
					// The shared folder is deleted only after the zip has been written. If
					// ZipFolder throws, both the delete and the unzip are skipped.
					ZipUnit.deleteDirectory(Settings.SHARED_PATH);
					ZipUnit.upZipFile(ZIP_PATH,Settings.SHARED_PATH.replace("magicbox/SharedData", "magicbox"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("first", false);
				editor.commit();
			}
		
	}
	
	
	
	
}
