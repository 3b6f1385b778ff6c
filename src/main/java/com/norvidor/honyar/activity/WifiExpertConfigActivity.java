/*
 * Configures a device in access-point mode through the BroadLinkConfig library. When the phone is
 * on the device's provisioning Wi-Fi, scanConfigWifi asks the device for nearby networks and fills
 * mConfigWifiList through WifiAdapter. Tapping a network opens the popup password form built in
 * initMenu, whose confirm button fills mConfigWiFiInfo and calls startConfig, which saves the
 * password per SSID and sends SSID and password to the device. mInConfiging is shared by the scan
 * and config callbacks and the connectivity receiver, which rescans only while no request is
 * pending.
 */
package com.norvidor.honyar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.broadlinkconfig.APScanResult;
import cn.com.broadlink.broadlinkconfig.BroadLinkAPScanResultListener;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;
import cn.com.broadlink.broadlinkconfig.WlanInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.mavelconfigunit.ConfigWiFiInfo;
import com.norvidor.honyar.mavelconfigunit.WiFiUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiExpertConfigActivity extends TitleActivity {

	private WifiManager					mWifiManager;
	private ListView					mListView;
	private WifiAdapter					mWifiAdapter;
	/**
	 * Backing list shared with WifiAdapter; it is cleared and refilled in place, never reassigned,
	 * so the adapter always sees the current results.
	 */
	private List<WlanInfo>				mConfigWifiList				= new ArrayList<WlanInfo>();
	/**
	 * The network chosen in the list; it is set by the item click and cleared by Cancel, and the
	 * confirm handler dereferences it.
	 */
	private WlanInfo					mWlanInfo;
	private PopupWindow					popAlert;
	private ConfigWiFiInfo				mConfigWiFiInfo;
	private TextView					mConfigToText;
	private EditText					mPassWord;
	private WifiBroadcastReceiver		mWifiBroadcastReceiver;
	/**
	 * True from the start of a scan or config request until its callback runs; the connectivity
	 * receiver skips rescanning while it is set.
	 */
	private boolean						mInConfiging				= false;
	private WiFiUnit					mWiFiUnit;
	/**
	 * Maps each SSID to the last password sent to it, so reselecting a network prefills the field.
	 */
	private SharedPreferences			mWiFiHelperPreferences;
	private LinearLayout				mPasswordLayout;
	private MyProgressDialog			mMyProgressDialog;
	private BroadLinkConfig				mBroadLinkConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_expert_layout);
		setBackVisible();
		setTitle(R.string.ap_config);
		mWiFiHelperPreferences = getSharedPreferences("shared_wifi", Context.MODE_PRIVATE);

		mBroadLinkConfig = new BroadLinkConfig(this);
		mWiFiUnit = new WiFiUnit(this);
		mWifiManager = mWiFiUnit.getWifiManager();
		mMyProgressDialog = MyProgressDialog.createDialog(this);
		mMyProgressDialog.setMessage(getString(R.string.configing));
		findView();
		setListener();
		initMenu();
		mWifiAdapter = new WifiAdapter(mConfigWifiList);
		mListView.setAdapter(mWifiAdapter);
		scanConfigWifi();
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.wifi_list);

	}

	/**
	 * 密码输入界面.
	 */
	private void initMenu() {
		// Inflated once and reused by every popShow call, so the field keeps its text until an
		// item click overwrites it.
		View mAlertLayout = getLayoutInflater().inflate(R.layout.ap_config_dialog_layout, null);
		Button yesButton = (Button) mAlertLayout.findViewById(R.id.yes);
		Button cacelButton = (Button) mAlertLayout.findViewById(R.id.cancel);
		CheckBox passShow = (CheckBox) mAlertLayout.findViewById(R.id.pass_show);
		mConfigToText = (TextView) mAlertLayout.findViewById(R.id.config_to);
		mPassWord = (EditText) mAlertLayout.findViewById(R.id.pass);
		mPasswordLayout = (LinearLayout) mAlertLayout.findViewById(R.id.pass_layout);

		cacelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popAlert.dismiss();
				mWlanInfo = null;
			}
		});

		yesButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mConfigWiFiInfo = new ConfigWiFiInfo();
				mConfigWiFiInfo.setSSID(mWlanInfo.ssid);
				mConfigWiFiInfo.setEncryptionType(mWlanInfo.security);
				// A hidden password row means an open network, so an empty password is sent
				// whatever the field still holds.
				if (mPasswordLayout.getVisibility() == View.VISIBLE) {
					mConfigWiFiInfo.setPassword(mPassWord.getText().toString());
				} else {
					mConfigWiFiInfo.setPassword("");
				}
				popAlert.dismiss();
				startConfig();
			}
		});

		passShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					mPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Puts the cursor back at the end after each input-type change, so typing
					// continues after the existing text.
					mPassWord.setSelection(mPassWord.getText().length());
				} else {
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPassWord.setSelection(mPassWord.getText().length());
				}
			}
		});

		// Full-screen and focusable so the EditText can take keyboard input; touches outside the
		// content do not dismiss it.
		popAlert = new PopupWindow(mAlertLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popAlert.setFocusable(true);
		popAlert.setTouchable(true);
		popAlert.setOutsideTouchable(false);
		popAlert.setAnimationStyle(R.style.AnimationPreview);

	}

	private void setListener() {
		setRefreshButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				scanConfigWifi();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mWlanInfo = (WlanInfo) parent.getAdapter().getItem(position);
				mConfigToText.setText(getString(R.string.format_config_to, mWlanInfo.ssid));
				// getString returns null for an SSID never configured, which leaves the field
				// empty.
				mPassWord.setText(mWiFiHelperPreferences.getString(mWlanInfo.ssid, null));
				// Security 0 is treated as an open network; the confirm handler relies on this
				// visibility.
				if (mWlanInfo.security != 0) {
					mPasswordLayout.setVisibility(View.VISIBLE);
				} else {
					mPasswordLayout.setVisibility(View.GONE);
				}
				popShow();
			}

		});

	}

	private void popShow() {
		popAlert.showAtLocation((View) findViewById(R.id.ap_config_page), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 开始配置，返回结果.
	 */
	private void startConfig() {
		// The confirm handler, the only caller, always sets mConfigWiFiInfo before calling.
		if (mConfigWiFiInfo != null) {
			mMyProgressDialog.setMessage(getString(R.string.configing));
			mMyProgressDialog.show();
			SharedPreferences.Editor editor = mWiFiHelperPreferences.edit();
			// The password is stored before sending, so it is kept even if configuration fails;
			// commit writes synchronously.
			editor.putString(mConfigWiFiInfo.getSSID(), mConfigWiFiInfo.getPassword());
			editor.commit();
			mInConfiging = true;
			
			byte wlanPassBt[] = null;
			byte wlanSsidBt[] = null;
			
			try {
				// SSID and password are encoded as GB2312 bytes, so non-ASCII names reach the
				// device in that charset; if the charset is unsupported, the SSID array stays
				// null.
				wlanSsidBt = mConfigWiFiInfo.getSSID().getBytes("gb2312");
				wlanPassBt = mConfigWiFiInfo.getPassword().getBytes("gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The encryption type is passed through unchanged from WlanInfo.security; the
			// remaining numbers and nulls are fixed for every call.
			mBroadLinkConfig.BroadLinkAPConfig(wlanSsidBt, wlanPassBt, 
					mConfigWiFiInfo.getEncryptionType(), 0,
					null, null, null, null, null,
					2, 3);

			mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

				@Override
				public void configResultCallBack(int result) {
					mInConfiging = false;
					mMyProgressDialog.dismiss();
					// Result 0 opens the system Wi-Fi settings, reports success and finishes with
					// RESULT_OK; 1 shows a failure toast and keeps the list open for another try;
					// any other code only closes the dialog.
					switch (result) {
					case 0:
						// UI work is posted with runOnUiThread so it runs on the main thread
						// whatever thread delivers the callback.
						runOnUiThread(new Runnable() {
							public void run() {
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
								Toast.makeText(WifiExpertConfigActivity.this, R.string.configSuc, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK, new Intent());
								finish();
							}
						});
						break;
					case 1:
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(WifiExpertConfigActivity.this, R.string.config_fail, Toast.LENGTH_SHORT).show();
							}
						});
						break;
					default:
						break;
					}
				}
			});
		}
	}

	public void registerBroadcastReceiver() {
		if (mWifiBroadcastReceiver == null) {
			mWifiBroadcastReceiver = new WifiBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mWifiBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Called from onDestroy; does nothing if no receiver was created. The inner call resolves to
	 * Activity.unregisterReceiver(BroadcastReceiver), a different overload, not this method.
	 */
	public void unregisterReceiver() {
		if (mWifiBroadcastReceiver != null) {
			unregisterReceiver(mWifiBroadcastReceiver);
		}

	}

	/**
	 * 只有wifi链接着，才进行扫描.
	 */
	private void scanConfigWifi() {
		// Scans only when the network check passes and the connected SSID contains the
		// provisioning marker; otherwise an alert offers to open Wi-Fi settings or leave.
		if (CommonUnit.checkNetwork(this) && mWifiManager.getConnectionInfo().getSSID().contains("BroadlinkProv")) {
			Log.i(">>>>>>>>>>>>>>start_scan_aplist", "APScanResultListener");
			mMyProgressDialog.setMessage(getString(R.string.get_wifi_list));
			mMyProgressDialog.show();
			mInConfiging = true;
			mBroadLinkConfig.getNearbyAPList(10, 2);

			mBroadLinkConfig.setAPScanResultListener(new BroadLinkAPScanResultListener() {

				@Override
				public void apScanResultCallback(final APScanResult aPScanResult) {
					Log.i("<<<<<<<<<<<<<<<<<<<<APScanResultListener", "Callback");
					runOnUiThread(new Runnable() {
						public void run() {
							mMyProgressDialog.dismiss();
							// A null wlanList leaves the previous entries shown; only the dialog
							// is dismissed.
							if (aPScanResult.wlanList != null) {
								// Results from the previous scan are replaced by the new ones.
								mConfigWifiList.clear();
								mConfigWifiList.addAll(aPScanResult.wlanList);
								mWifiAdapter.notifyDataSetChanged();
							}
						}
					});

					mInConfiging = false;
				}
			});
		} else {
			BLAlert.showAlert(this, R.string.message_link_broadlink_wifi, new BLAlert.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					// Button 0 registers the connectivity receiver before opening Wi-Fi settings,
					// so joining the device network later triggers a scan; button 1 leaves the
					// screen.
					switch (whichButton) {
					case 0:
						registerBroadcastReceiver();
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						break;
					case 1:
						finish();
						break;
					default:
						break;
					}

				}
			});

		}

	}

	class WifiAdapter extends BaseAdapter {

		private List<WlanInfo>	wifiList;

		public WifiAdapter(List<WlanInfo> list) {
			wifiList = list;
		}

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public WlanInfo getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.wifi_item_layout, null);
				viewHolder.wifiName = (TextView) convertView.findViewById(R.id.wifi_name);
				viewHolder.wifiSecurityType = (TextView) convertView.findViewById(R.id.wifi_cecurity_type);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.wifiName.setText(wifiList.get(position).ssid);
			viewHolder.wifiSecurityType.setText(getString(R.string.format_security, mWiFiUnit.getSecurityName(wifiList.get(position).security)));
			// The negated RSSI is bucketed into three levels, 0 to 2, and mapped to an icon; for
			// example, a stored rssi of 60 becomes -60 dBm, which falls in level 1 and shows
			// connect_ap_2.
			viewHolder.icon.setBackgroundResource(getWifiSignalLevelIcon(WifiManager.calculateSignalLevel(-wifiList.get(position).rssi, 3)));

			return convertView;
		}

		/**
		 * Level 2 maps to the strongest icon and 1 to the middle one; anything else, including 0,
		 * gets the weakest.
		 */
		private int getWifiSignalLevelIcon(int level) {
			if (level == 2) {
				return R.drawable.connect_ap_3;
			}

			else if (level == 1) {
				return R.drawable.connect_ap_2;
			}

			return R.drawable.connect_ap_1;

		}

		class ViewHolder {
			TextView	wifiName;
			TextView	wifiSecurityType;
			ImageView	icon;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			Log.i("--------------mInConfiging--------------", "" + mInConfiging);
			Log.i("--------------LinkSSID------------------", "" + mWifiManager.getConnectionInfo().getSSID());

			// Ignores connectivity changes while a scan or configuration is pending, so
			// reconnecting mid-request does not start a second scan.
			if (!mInConfiging) {
				// Rescans only once Wi-Fi is connected to an SSID containing the provisioning
				// marker, such as after the user joins it from settings.
				if (wifiNetInfo.isConnected() && mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getSSID().contains("BroadlinkProv")) {
					scanConfigWifi();
				}
			}

		}

	}
}
