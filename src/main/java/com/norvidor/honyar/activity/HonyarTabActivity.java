/*
 * Runs the app's three-tab main screen. A TabHost holds the home, device-list and settings child
 * activities, and a bottom RadioGroup picks which one is shown. Each check change first resets all
 * three radio icons to their unpressed drawables. It then switches the tab by its string tag and
 * paints the chosen button with its selected drawable. When the saved setting allows it, onCreate
 * also starts a background task that downloads update info as JSON and may offer an upgrade
 * dialog. Resume and pause are reported to the analytics agent.
 */
package com.norvidor.honyar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.UpdateInfo;
import com.norvidor.honyar.view.BLAlert;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HonyarTabActivity extends TabActivity {
	protected RmtApplaction mApplaction;
	private int currentView = 0;
	private TabHost tabHost ;
	private RadioButton mHomePage;
	private RadioButton mDevice;
	private RadioButton mSettings;
	
	/**
	 * Selected-state icons, shown only on the button of the current tab.
	 */
	private Drawable mHomePageDrawable;
	private Drawable mDeviceDrawable;
	private Drawable mSettingsDrawable;
	
	/**
	 * Unpressed icons, which setAllTabUnPress puts back on all three buttons before every switch.
	 */
	private Drawable mHomePageDrawableUnPress;
	private Drawable mDeviceDrawableUnPress;
	private Drawable mSettingsDrawableUnPress;
	/**
	 * Read once in onCreate to decide whether the update check runs.
	 */
	private SettingUnit mSettingUnit;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honyar_tab_activity_layout);
		mSettingUnit = new SettingUnit(this);
		mApplaction = (RmtApplaction) this.getApplication();
		tabHost = getTabHost();
		    //所有Tab并未采用图片，若需要图片自行添加 
		Intent ShortcutIntent = new Intent().setClass(this,ShortcutActivity.class);
		// The tag and the indicator text both come from the same string resource. The listener
		// below switches tabs with setCurrentTabByTag using that resource again, so the tag given
		// here must stay the one used there.
		TabSpec ShortcutspecTabHost = tabHost.newTabSpec(getString(R.string.tab_home_page)).setIndicator(getString(R.string.tab_home_page)).setContent(ShortcutIntent);
		tabHost.addTab(ShortcutspecTabHost);

		Intent DeviceListIntent = new Intent().setClass(this,DeviceListActivity.class);
		TabSpec deviceListspecTabHost = tabHost.newTabSpec(getString(R.string.tab_device)).setIndicator(getString(R.string.tab_device)).setContent(DeviceListIntent);
		tabHost.addTab(deviceListspecTabHost);
		
		Intent settingsIntent = new Intent().setClass(this,RightMoreActivity.class);
		TabSpec settingsspecTabHost = tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(getString(R.string.tab_settings)).setContent(settingsIntent);
		tabHost.addTab(settingsspecTabHost);
		
		// The ids main_tab_addExam, main_tab_myExam and main_tab_message are wired to the home,
		// device and settings buttons in that order, and the switch in the listener relies on this
		// pairing.
		mHomePage = (RadioButton)findViewById(R.id.main_tab_addExam);
		mDevice = (RadioButton)findViewById(R.id.main_tab_myExam);
		mSettings = (RadioButton)findViewById(R.id.main_tab_message);
		
		mHomePageDrawable = getResources().getDrawable(R.drawable.tab_home_page_icon_select);
		mDeviceDrawable = getResources().getDrawable(R.drawable.tab_device_list_icon_select);
		mSettingsDrawable = getResources().getDrawable(R.drawable.tab_settings_icon_select);
		
		mHomePageDrawableUnPress = getResources().getDrawable(R.drawable.tab_home_page_icon);
		mDeviceDrawableUnPress = getResources().getDrawable(R.drawable.tab_device_list_icon);
		mSettingsDrawableUnPress = getResources().getDrawable(R.drawable.tab_settings_icon);
		
		
		// setCompoundDrawables only draws a drawable that already has bounds. So each icon gets
		// bounds equal to its minimum size here, once, before any button uses it.
		mHomePageDrawable.setBounds(0, 0, mHomePageDrawable.getMinimumWidth(),mHomePageDrawable.getMinimumHeight());
		mDeviceDrawable.setBounds(0, 0, mDeviceDrawable.getMinimumWidth(),mDeviceDrawable.getMinimumHeight());
		mSettingsDrawable.setBounds(0, 0, mSettingsDrawable.getMinimumWidth(),mSettingsDrawable.getMinimumHeight());
		
		mHomePageDrawableUnPress.setBounds(0, 0, mHomePageDrawableUnPress.getMinimumWidth(),mHomePageDrawableUnPress.getMinimumHeight());
		mDeviceDrawableUnPress.setBounds(0, 0, mDeviceDrawableUnPress.getMinimumWidth(),mDeviceDrawableUnPress.getMinimumHeight());
		mSettingsDrawableUnPress.setBounds(0, 0, mSettingsDrawableUnPress.getMinimumWidth(),mSettingsDrawableUnPress.getMinimumHeight());
		// Only the home button gets its selected icon up front, because the home tab is added
		// first and so is the one shown initially.
		mHomePage.setCompoundDrawables(null, mHomePageDrawable, null, null); //设置显示drawable的外边位置
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);//将底部按钮的单击事件放置在此，当按下某一个切换title及相应的界面
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing all three icons first means at most one button shows a selected
				// drawable after any change. An unrecognised id leaves all three unpressed and the
				// current tab unchanged.
				setAllTabUnPress();
				switch (checkedId) {
				case R.id.main_tab_addExam:
					tabHost.setCurrentTabByTag(getString(R.string.tab_home_page));
					mHomePage.setCompoundDrawables(null, mHomePageDrawable, null, null); //设置显示drawable的外边位置
					break;
				case R.id.main_tab_myExam:
					tabHost.setCurrentTabByTag(getString(R.string.tab_device));
					mDevice.setCompoundDrawables(null, mDeviceDrawable, null, null); //设置显示drawable的外边位置
					break;
				case R.id.main_tab_message:
					tabHost.setCurrentTabByTag(getString(R.string.tab_settings));
					mSettings.setCompoundDrawables(null, mSettingsDrawable, null, null); //设置显示drawable的外边位置
					break;
				default:
					break;
				}
			}
		});
		// When getUpdateStatus is false, no network request is made at all.
		if (mSettingUnit.getUpdateStatus()) {
			new CheckUpdateTask().execute();
		}
	}
	public void onResume() {
		super.onResume();
		//友盟测试 in/out 1
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		//友盟测试 in/out 2
		MobclickAgent.onPause(this);
	}
	
	public void setAllTabUnPress() {
		mHomePage.setCompoundDrawables(null, mHomePageDrawableUnPress, null, null); //设置显示drawable的外边位置
		mDevice.setCompoundDrawables(null, mDeviceDrawableUnPress, null, null); //设置显示drawable的外边位置
		mSettings.setCompoundDrawables(null, mSettingsDrawableUnPress, null, null); //设置显示drawable的外边位置
	}
	/**
	 * Fetches update metadata off the UI thread. It returns null on a non-200 status or on any
	 * exception, so onPostExecute only has to test for null.
	 */
	private class  CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			try {
				outputStream = new ByteArrayOutputStream();
				URL url = new URL("https://update.example/update_SmartCtrl.js");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The 4000 ms limit applies to opening the connection.
				conn.setConnectTimeout(4000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = conn.getInputStream();
					// Reads 1 KB at a time until read returns -1. For example, a 2500-byte body is
					// appended as 1024, 1024 and then 452 bytes.
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					// The bytes are decoded with the platform default charset and then mapped onto
					// UpdateInfo by Gson. A parse error is caught below and ends in null.
					String json = new String(outputStream.toByteArray());

					Gson gson = new Gson();
					return gson.fromJson(json, UpdateInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These streams are closed whether the method returned a result, failed, or got a
				// non-OK status. A failure while closing is only logged.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			// The dialog appears only for a parsed result, only while the activity is not
			// finishing, and only when the server version is strictly greater than the installed
			// version code. For example, installed 12 against server 13 prompts, but 13 against 13
			// does not.
			if (result != null && !isFinishing()
					&& CommonUnit.getVersionCode(HonyarTabActivity.this) < result.getVersion()) {
				BLAlert.OnAlertSelectId updateListener = new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Button index 0 hands the download URL to the application's updateApk.
						// Any other index does nothing here.
						switch (whichButton) {
						case 0:
							mApplaction.updateApk(result.getUrl());
							break;
						default:
							break;
						}
					}
				};
				// Making the dialog not cancelable stops back presses and outside taps from
				// closing it, so the user must press one of its buttons.
				BLAlert.showAlert(HonyarTabActivity.this, result.getUpdates(),updateListener).setCancelable(false);
			}
		}
	}
}
