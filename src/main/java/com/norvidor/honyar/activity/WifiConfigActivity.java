/*
 * Collects a Wi-Fi name and password and asks the network SDK to provision a nearby device onto
 * that network. The blocking SDK call runs on a worker thread, which shows and hides a progress
 * dialog by posting messages to a main-thread Handler. The result then opens a success or failure
 * alert on the UI thread. onResume pre-fills the SSID from the current connection and the password
 * saved for it, and each attempt saves the typed password under its SSID in private preferences.
 * Further helpers drive an older smart-config library, and a probe-and-pair pass shares the
 * deviceArrayList cache.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;
import cn.com.broadlink.networkapi.NetworkAPI;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.sdk.DeviceInfo;
import com.norvidor.honyar.sdk.net.NetworkUtil;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 设备配置主界面(配置WiFi连接设备)
 */
public class WifiConfigActivity extends TitleActivity {

	private Button mSubmitButton;
	private Button mMoreButton;
	private EditText mSsidValue;
	private EditText mPassWord;
	private CheckBox mShowPassword;
	private LinearLayout mApConfigLayout;
	private LinearLayout mMoreLayout;
	private TextView mErrText;

	/**
	 * Overlay that shows the scan animation; visible only while mScanAnim runs or while config
	 * mode is active.
	 */
	private View mStartConfingAnimView;
	private TextView mConfigNewDeviceText;
	private View mConfigNewDeviceArrow;
	private TextView mConfigOlderDeviceText;
	private View mConfigOlderDeviceArrow;
	
	private MyProgressDialog mMyProgressDialog;

	private SharedPreferences mWifiSharedPreferences;// wifi密码保存

	private Animation mScanAnim;

	private BroadLinkConfig mBroadLinkConfig;
	
	/**
	 * Message codes for handler: DialogShow shows mMyProgressDialog, and DialogClosed dismisses it
	 * only if it is showing.
	 */
	private final static int DialogShow = 0;
	private final static int DialogClosed = 1;
	
	/**
	 * Keys read from every JSON reply the SDK returns; a reply missing either key makes
	 * JsonObject.get return null and the following call throw.
	 */
	private String CODE = "code";
	private String MSG = "msg";
	/**
	 * Devices from the last probe; probeList replaces its contents, and whehtheralreadypiared
	 * searches it for MAC and key pairs.
	 */
	private List<DeviceInfo> deviceArrayList = new ArrayList<DeviceInfo>();
	private NetworkAPI mBlNetwork;
	private String mSSID;

	/**
	 * True only between intoConfigMode and existConfigMode.
	 */
	private boolean mInConfig = false;
	/**
	 * Starts true to match the new-device tab, which is highlighted first; the two tab listeners
	 * flip it.
	 */
	private boolean mConfigNewDevice = true;
	/**
	 * Read once in initView and sent by easyConfig, so a later network change is not reflected
	 * here.
	 */
	private String gatewayipaddr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);
		setBackVisible();
		setTitle(R.string.add_new_device);
		mBroadLinkConfig = new BroadLinkConfig(this);
		mWifiSharedPreferences = getSharedPreferences("shared_wifi", Context.MODE_PRIVATE);

		// findView must run before initView, which attaches listeners to the views it fills;
		// loadAnim's listener reads mStartConfingAnimView only when the animation fires, so it may
		// come first.
		loadAnim();
		findView();
		initView();
	}

	private void findView() {
		mStartConfingAnimView = findViewById(R.id.confing_anim_view);
		mSsidValue = (EditText) findViewById(R.id.ssid_value);
		mPassWord = (EditText) findViewById(R.id.pass);
		mShowPassword = (CheckBox) findViewById(R.id.pass_show);
		mSubmitButton = (Button) findViewById(R.id.submit);
		mMoreButton = (Button) findViewById(R.id.btn_more);
		mConfigNewDeviceText = (TextView) findViewById(R.id.config_new_device);
		mConfigOlderDeviceText = (TextView) findViewById(R.id.config_old_device);
		mConfigNewDeviceArrow = findViewById(R.id.config_new_device_arrow);
		mConfigOlderDeviceArrow = findViewById(R.id.config_old_device_arrow);
		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
		mApConfigLayout = (LinearLayout) findViewById(R.id.layout_ap_config);
		mErrText = (TextView) findViewById(R.id.err_text);
		
		
		// Underlines the help-link text by replacing the paint flags.
		mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void loadAnim() {

		// The listener keeps the overlay visible while the animation runs or repeats and hides it
		// when it ends.
		mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mStartConfingAnimView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				mStartConfingAnimView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mStartConfingAnimView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Starts the scan animation and locks all inputs and tabs so the SSID, password and device
	 * type cannot change mid-attempt.
	 */
	private void intoConfigMode() {
		mInConfig = true;
		mStartConfingAnimView.startAnimation(mScanAnim);
		mStartConfingAnimView.setVisibility(View.VISIBLE);
		mSsidValue.setEnabled(false);
		mPassWord.setEnabled(false);
		mSubmitButton.setBackgroundResource(R.drawable.btn_config_press);
		mShowPassword.setClickable(false);
		mConfigNewDeviceText.setEnabled(false);
		mConfigOlderDeviceText.setEnabled(false);
	}

	/**
	 * Undoes every change intoConfigMode makes; clearAnimation stops the scan, and the overlay is
	 * hidden explicitly as well.
	 */
	private void existConfigMode() {
		mInConfig = false;
		mStartConfingAnimView.clearAnimation();
		mStartConfingAnimView.setVisibility(View.INVISIBLE);
		mSsidValue.setEnabled(true);
		mPassWord.setEnabled(true);
		mSubmitButton.setBackgroundResource(R.drawable.btn_config_normal);
		mShowPassword.setClickable(true);
		mConfigNewDeviceText.setEnabled(true);
		mConfigOlderDeviceText.setEnabled(true);
	}

	private void initView() {
		NetworkUtil mNetworkUtil = new NetworkUtil(this);
		mNetworkUtil.startScan();
		gatewayipaddr = mNetworkUtil.getGatewayaddr();

		// Built once and reused for every attempt; only the handler shows or dismisses it.
		mMyProgressDialog = MyProgressDialog.createDialog(this);
		mMyProgressDialog.setMessage(R.string.start_configing);
		mShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					mPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPassWord.setSelection(mPassWord.getText().length());// 让光标总在最后
				} else {
					// The password variation masks the characters.
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPassWord.setSelection(mPassWord.getText().length());
				}

			}
		});

		// Hides the keyboard and reads the SSID on the UI thread, then moves the SDK call to a new
		// thread, because newDeviceConfigWiFi waits for the SDK's reply.
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {

				closeInputMethod();
				 // mSSID is captured here, but newDeviceConfigWiFi reads the text fields again
				 // itself.
				 mSSID = mSsidValue.getText().toString();
				 Log.e("++++++++","新SDK开始……");
				 new Thread(new Runnable() {
					public void run() {
						newDeviceConfigWiFi(); //新SDK接口
					}
				}).start();
			}
		});

		mMoreButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Toggles the overflow menu; dispatchTouchEvent also hides it on any touch outside
				// it.
				if (mMoreLayout.getVisibility() == View.GONE) {
					mMoreLayout.setVisibility(View.VISIBLE);
				} else {
					mMoreLayout.setVisibility(View.GONE);
				}
			}
		});

		// Hides the menu before leaving so it is closed when the user comes back.
		mApConfigLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(WifiConfigActivity.this, WifiExpertConfigActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		// Selecting a tab sets mConfigNewDevice and swaps arrow visibility and text colour, so
		// exactly one tab looks active.
		mConfigNewDeviceText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mConfigNewDevice = true;
				mConfigNewDeviceArrow.setVisibility(View.VISIBLE);
				mConfigOlderDeviceArrow.setVisibility(View.INVISIBLE);
				mConfigNewDeviceText.setTextColor(Color.WHITE);
				mConfigOlderDeviceText.setTextColor(Color.GRAY);
			}
		});

		mConfigOlderDeviceText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mConfigNewDevice = false;
				mConfigNewDeviceArrow.setVisibility(View.INVISIBLE);
				mConfigOlderDeviceArrow.setVisibility(View.VISIBLE);
				mConfigNewDeviceText.setTextColor(Color.GRAY);
				mConfigOlderDeviceText.setTextColor(Color.WHITE);
			}
		});
		
		// Opens WebActivity on a help page whose language depends on CommonUnit.isZh.
		mErrText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WifiConfigActivity.this, WebActivity.class);
				if (CommonUnit.isZh(WifiConfigActivity.this)) {
					intent.putExtra("INTENT_URL","http://help.example/support.html");
				} else {
					intent.putExtra("INTENT_URL","help.example/support_en.html");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
			}
		});
	}

	/**
	 * Saves the password under the SSID, encodes both as GB2312 bytes, starts the V2 smart-config
	 * with a value of 60, and then registers the listener. If encoding throws, the trace is
	 * printed and null arrays are handed to the library.
	 */
	private void newDeviceConfigWiFi333() {
		SharedPreferences.Editor mEditor = mWifiSharedPreferences.edit();
		mEditor.putString(mSSID, mPassWord.getText().toString());
		mEditor.commit();

		 byte[] ssid_byte = null;
		 byte[] password_byte = null;
		try {
			ssid_byte = mSSID.getBytes("gb2312");
			password_byte = mPassWord.getText().toString().getBytes("gb2312");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		mBroadLinkConfig.BroadLinkSmartconfigV2(ssid_byte, password_byte, 60);

		// Only results 0 and 1 are handled, and both leave config mode and show the same alert;
		// views are touched only through runOnUiThread.
		mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

			@Override
			public void configResultCallBack(int result ) {
				switch (result) {
				case 0:

					runOnUiThread(new Runnable() {
						public void run() {
						
							existConfigMode();
							toHomePageActivity();

						}
					});
					break;

				case 1:

					runOnUiThread(new Runnable() {
						public void run() {

							existConfigMode();
							toHomePageActivity();

						}
					});

					break;
				}

			}

		});
	}

	/**
	 * Same flow as newDeviceConfigWiFi333 but uses CC3000SmartConfig; for result 1 the alert is
	 * shown before config mode is left.
	 */
	private void oldDeviceConfig() {
		SharedPreferences.Editor mEditor = mWifiSharedPreferences.edit();
		mEditor.putString(mSSID, mPassWord.getText().toString());
		mEditor.commit();

		 byte[] ssid_byte = null;
		 byte[] password_byte = null;
		try {
			ssid_byte = mSSID.getBytes("gb2312");
			password_byte = mPassWord.getText().toString().getBytes("gb2312");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		mBroadLinkConfig.CC3000SmartConfig(ssid_byte, password_byte, 60);

		mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

			@Override
			public void configResultCallBack(int result) {
				switch (result) {
				case 0:

					runOnUiThread(new Runnable() {
						public void run() {

							existConfigMode();
							toHomePageActivity();   
						}
					});
					break;

				case 1:

					runOnUiThread(new Runnable() {
						public void run() {

							toHomePageActivity();
							existConfigMode();
						}
					});

					break;
				}

			}

		});

	}

	/**
	 * Builds the request as JSON with ssid, a password only when it is non-blank after trimming, a
	 * timeout of 75 and the cached gateway. Example: "  " is omitted, while "ab " is sent
	 * untrimmed. A reply code of 0 runs probeList on the calling thread; any other code is only
	 * logged.
	 */
	public void easyConfig( String ssid,
			String password,  int easyConfigVersion) {
		JsonObject easyconfigin = new JsonObject();
		JsonObject easyconfigout = new JsonObject();
		
		easyconfigin.addProperty("ssid", ssid);

		if (!TextUtils.isEmpty(password.trim())) {
			easyconfigin.addProperty("password", password);
		}
		easyconfigin.addProperty("timeout", 75);
		easyconfigin.addProperty("gatewayaddr", gatewayipaddr);

		String easyconfigstring = easyconfigin.toString();

		String outString = mBlNetwork.deviceEasyConfig(easyconfigstring);

		JsonObject easyconfigOutObject = new JsonParser().parse(outString).getAsJsonObject();
		int code = easyconfigOutObject.get(CODE).getAsInt();
		String msg = easyconfigOutObject.get(MSG).getAsString();
		switch (code) {
		case 0:

			Log.e("++++++++++++++", "test_--------------------");
			runOnUiThread(new Runnable() {

				public void run() {

				}
			});
			this.probeList();
			break;
		default:
			runOnUiThread(new Runnable() {

				public void run() {

				}
			});
			Log.e("++++++++++++++", "test_- fail-------------------");
			break;
		}

	}

	/**
	 * Returns the index that indexOf gives for the first cached device whose MAC equals mdiIn's
	 * and whose key is set, or -1 when none matches; an entry with the same MAC but a null key is
	 * skipped.
	 */
	public int whehtheralreadypiared(DeviceInfo mdiIn) {

		int i = -1;

		for (DeviceInfo mdiTemp : deviceArrayList) {

			if (mdiTemp.getMac().equals(mdiIn.getMac())) {

				if (mdiTemp.getKey() != null) {

					i = deviceArrayList.indexOf(mdiTemp);

					break;
				}
			}

		}

		return i;

	}

	/**
	 * Probes with a scantime of 3000 and an interval of 1000 and deserialises the reply's list
	 * into DeviceInfo. Only type 30003 is kept, and each survivor reuses a cached id and key for
	 * its MAC. The result replaces the cache and is appended to RmtApplaction.allDeviceList;
	 * devices still without a key are then paired one by one.
	 */
	private void probeList() {

		Log.e("", "probList^^^^^^^^^");

		JsonObject probelistout = new JsonObject();
		JsonObject probelistin = new JsonObject();

		JsonArray array = new JsonArray();
		probelistin.addProperty("scantime", 3000);
		probelistin.addProperty("interval", 1000);

		String probetin = probelistin.toString();

		String taString = mBlNetwork.deviceProbe(probetin);

		probelistout = new JsonParser().parse(taString).getAsJsonObject();

		Log.e("deviceProbe的json输出", probelistout.toString());

		int code = probelistout.get(CODE).getAsInt();
		String msg = probelistout.get(MSG).getAsString();

		JsonArray listJsonArray = probelistout.get("list").getAsJsonArray();

		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<DeviceInfo>>() {
		}.getType();
		ArrayList<DeviceInfo> tempdeviceArrayList = new ArrayList<DeviceInfo>();
		tempdeviceArrayList = gson.fromJson(listJsonArray, listType);

		// Removal goes through the iterator, because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<DeviceInfo> sListIterator = tempdeviceArrayList.iterator();
		while (sListIterator.hasNext()) {
			DeviceInfo probedDevice = sListIterator.next();

			if (probedDevice.getType() != 30003) {
				sListIterator.remove();
			} else {

				// This lookup must happen before deviceArrayList is cleared below, since the
				// earlier id and key come from that cache.
				int i = this.whehtheralreadypiared(probedDevice);

				if (i >= 0) {

					probedDevice.setId(deviceArrayList.get(i).getId());
					probedDevice.setKey(deviceArrayList.get(i).getKey());

				}
			}

		}

		deviceArrayList.clear();
		deviceArrayList.addAll(tempdeviceArrayList);

		for (DeviceInfo deviceInfo : tempdeviceArrayList) {

			if (deviceInfo.getType() == 30003) {

				System.out.println("spmini成功……");
				ManageDevice mManageDevice = new ManageDevice();
				mManageDevice.setDeviceMac(deviceInfo.getMac());
				mManageDevice.setDeviceName(deviceInfo.getName());
				// The cast to short keeps the value because 30003 is below 32767, and only that
				// type reaches this line.
				mManageDevice.setDeviceType((short)deviceInfo.getType());
				RmtApplaction.allDeviceList.add(mManageDevice);
				
				
			}
		}

		int size = deviceArrayList.size();
		if (size > 0) {

			for (int i = 0; i < deviceArrayList.size(); i++) {

				DeviceInfo deviceInfo = deviceArrayList.get(i);

				// Only devices without a key are paired; if pairing returns a non-zero code the
				// key stays null, so the next probe finds no cached key and pairs that device
				// again.
				if (deviceInfo.getKey() == null) {

					JsonObject devicepairin = new JsonObject();

					devicepairin.addProperty("mac", deviceInfo.getMac());
					devicepairin.addProperty("type", deviceInfo.getType());
					devicepairin.addProperty("subdevice", deviceInfo.getSubdevice());
					devicepairin.addProperty("password", deviceInfo.getPassword());
					devicepairin.addProperty("lanaddr", deviceInfo.getLanaddr());

					JsonObject devicepairout = new JsonObject();

					String devicepairJsonstring = devicepairin.toString();

					String paierString = mBlNetwork.devicePair(devicepairJsonstring, 1);

					devicepairout = new JsonParser().parse(paierString).getAsJsonObject();

					code = devicepairout.get(CODE).getAsInt();
					if (code == 0) {
						deviceInfo.setId(devicepairout.get("id").getAsInt());
						deviceInfo.setKey(devicepairout.get("key").getAsString());

					}
				}
			}

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

		}

	}
	

	/**
	 * Shows the configFal alert. Button 0 opens HonyarTabActivity with INTENT_CONFIG set to 1 and
	 * finishes this screen; any other button does nothing here.
	 */
	private  void toHomePageActivity() {
		
		
		BLAlert.showAlert(this, R.string.configFal,
				new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {

						// 0 为确定
						switch (whichButton) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(WifiConfigActivity.this, HonyarTabActivity.class);
							intent.putExtra("INTENT_CONFIG", 1);
							startActivity(intent);
							finish();
							break;

						default:
							break;
						}
					}
				}
				).show();
	}

	
	/**
	 * Shows the config_fail alert; its buttons trigger no action, so the user stays on this screen
	 * to retry.
	 */
	private void config_error(){
		
		BLAlert.showAlert(this, R.string.config_fail,
				new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
					}
				}
				).show();
		
	}
	

	/**
	 * Resets mSSID to "" before reading it, so no SSID from an earlier call survives. Fields are
	 * filled only when CommonUnit.isWifiConnect passes and Other.isNull rejects the SSID. A
	 * network with no saved password gives null, which TextView.setText shows as empty.
	 */
	public void checkWifi() {
		WifiManager wifiManager;
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mSSID = "";
		try {
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();

			String wifissid = "";
			wifissid += wifiinfo.getSSID().toString();

			// All quotes are stripped, so "\"Home\"" becomes "Home". Any exception leaves mSSID
			// as "".
			wifissid = wifissid.replaceAll("\"", "");// 去掉所有引号
			mSSID += wifissid;

		} catch (Exception e) {

		}

		if (!CommonUnit.isWifiConnect(this)) {
			return;
		} else {
			if (Other.isNull(mSSID)) {
			} else {
				mSsidValue.setText(mSSID);
				// 获取保存的密码
				mPassWord.setText(mWifiSharedPreferences.getString(mSSID,null));
			}
		}
	}

	public String getGateWay() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	/**
	 * Only the first event of a gesture outside the visible menu is swallowed; that event hides
	 * the menu, so later events of the same gesture dispatch normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMoreLayout.getVisibility() == View.VISIBLE) {
			if (!inRangeOfView(mMoreLayout, ev)) {
				mMoreLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Example: a 50×40 view at screen (100,200) counts a raw touch at (150,240) as inside, since
	 * both far edges are inclusive.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// Edges count as inside. The view's screen position is compared with the event's raw
		// screen x and y.
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	/**
	 * Reached only when no child view consumed the touch, so a tap on empty space hides the
	 * keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * No-op when nothing has focus or the focused view has no window token.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (WifiConfigActivity.this.getCurrentFocus() != null) {
			if (WifiConfigActivity.this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(WifiConfigActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Runs on every return to the screen, for example after the user switches networks in
	 * settings. It overwrites whatever SSID and password were typed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkWifi();
	}

	
	/**
	 * Runs on a worker thread and reads the SSID from the text field, not from mSSID. Result 0
	 * closes the dialog, leaves config mode and shows the success alert. Result 1, or any other
	 * value except -1, closes the dialog and shows config_error. A result of -1 matches no branch,
	 * so no message is posted and the progress dialog stays up.
	 */
	private void newDeviceConfigWiFi(){
		SharedPreferences.Editor mEditor = mWifiSharedPreferences.edit();
		mEditor.putString(mSsidValue.getText().toString(), mPassWord.getText().toString());
		mEditor.commit();
		
		// Posted through the handler so the dialog is shown on the main thread even though this
		// method runs elsewhere.
		Message msg = new Message();
		msg.what = DialogShow;
		handler.sendMessage(msg);
		
		WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// The multicast lock is held only around the blocking requestDispatch call and released as
		// soon as it returns.
		WifiManager.MulticastLock lock = manager.createMulticastLock("BroadLinkMulticastLock"); // 创建广播锁
		lock.acquire(); // 开启广播锁
		DhcpInfo dhcpInfo = manager.getDhcpInfo();
		// The gateway is read fresh here rather than taken from gatewayipaddr, so it matches the
		// current connection.
		final String mGatewayString = Formatter.formatIpAddress(dhcpInfo.gateway);
		String result = RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.easyConfig(mSsidValue.getText().toString(),
				mPassWord.getText().toString(),
				mGatewayString));
		
		lock.release(); 
		
		int resultCode = BLNetworkParser.getResultCode(result);
		
		if (resultCode == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					
					Message msg = new Message();
					msg.what = DialogClosed;
					handler.sendMessage(msg);
					existConfigMode();
					toHomePageActivity();
				}
			});
		} else if (resultCode == 1) {
			runOnUiThread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = DialogClosed;
					handler.sendMessage(msg);
					config_error();
				}
			});
		} else if (resultCode != -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					Message msg = new Message();
					msg.what = DialogClosed;
					handler.sendMessage(msg);
					config_error();
				}
			});
		}
	}
	
	/**
	 * A field initializer runs while the activity is constructed on the main thread, so this
	 * no-argument Handler binds to the main looper. The isShowing check makes a repeated
	 * DialogClosed harmless.
	 */
	private Handler handler = new Handler() {  
		public void handleMessage(Message msg) {   
			if(msg.what  ==  DialogShow){  
				mMyProgressDialog.show();
			}else if(msg.what == DialogClosed){  
				
				if(mMyProgressDialog != null && mMyProgressDialog.isShowing()){  
					mMyProgressDialog.dismiss(); 
				}  
			}   

		}  
	};  
	
	
}
