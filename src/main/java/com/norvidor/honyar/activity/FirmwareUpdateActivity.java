/*
 * Shows the firmware version of the device being controlled and lets the user turn on auto-update
 * or push an upgrade from a typed URL. The work splits by device type. NEW_LIGHT_A devices use the
 * application-wide version info in RmtApplaction.mVersionUpdateInfo and a background
 * ForceUpdateTask, which sends an upgrade command through the SDK and then polls the device
 * version. Other devices exchange V2 packets built by BLNetworkDataParse over mNetUnit, and their
 * callbacks parse the reply and redraw through initView. The static mControlDevice and
 * mDefaultVersion are set in onCreate and init, so onCreate must run before the task or
 * queryLocalversionnow.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.udp.OrderUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public class FirmwareUpdateActivity extends TitleActivity {
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Starts as an empty object so setAutoUpdate can read autoUpdate before the version query
	 * replies; the getDeviceVersion and forceUpdate callbacks replace it with the parsed reply.
	 */
	private V2VersionInfo mV2VersionInfo = new V2VersionInfo();
	private TextView mLcalVersion, mRemoteVesion;
	private EditText mUrlEditText;
	private ImageView mAutoUpdate, mShowForceUpdate;
	private Button mForceUpdateButton;
	private LinearLayout mForceLayout;
	/**
	 * True while the force-update panel is hidden; each tap on its toggle flips the flag, the icon
	 * and the panel's visibility together.
	 */
	private boolean showStatus = true;

	/**
	 * Static so that the static queryLocalversionnow can reach the device from the task's
	 * background thread; it is copied from the application in onCreate.
	 */
	private static ManageDevice mControlDevice;
	private MyProgressDialog mMyProgressDialog;
	private NewModuleNetUnit mNewModuleNetUnit;

	private String url;
	/**
	 * Version the device reported before an upgrade; the polling loop counts any different nonzero
	 * reading as success.
	 */
	private static int mDefaultVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_layout);
		setBackVisible();
		setTitle(R.string.firmware_update);
		
		mControlDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		findView();
		setListener();
		// NEW_LIGHT_A devices take their versions from the cached application info, while all
		// others ask the device with a V2 query.
		if (mControlDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
			init();
		} else {
			getDeviceVersion();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		mLcalVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteVesion = (TextView) findViewById(R.id.remote_version);
		mUrlEditText = (EditText) findViewById(R.id.force_update_url);
		mAutoUpdate = (ImageView) findViewById(R.id.btn_auto_update);
		mShowForceUpdate = (ImageView) findViewById(R.id.btn_force_update_show);
		mForceLayout = (LinearLayout) findViewById(R.id.force_layout);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}

	private void setListener() {
		mAutoUpdate.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				setAutoUpdate();
			}
		});
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				forceUpdate();
			}
		});
		mShowForceUpdate.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (showStatus) {
					mShowForceUpdate.setImageResource(R.drawable.btn_enable);
					mForceLayout.setVisibility(View.VISIBLE);
					showStatus = false;
				} else {
					mShowForceUpdate.setImageResource(R.drawable.btn_unenable);
					mForceLayout.setVisibility(View.GONE);
					showStatus = true;
				}
			}
		});

	}

	private void forceUpdate() {
		byte[] urlbyte = null;
		String url = null;
		try {
			url = mUrlEditText.getText().toString();
			if (TextUtils.isEmpty(url)) {
				CommonUnit.toastShow(this, R.string.empty_url);
				return;
			}
			if (!CommonUnit.isUrl(url)) {
				CommonUnit.toastShow(this, R.string.err_url);
				return;
			}
			if(!url.endsWith(".bin")) {
				CommonUnit.toastShow(this, R.string.err_url);
				return;
			}
			urlbyte = url.getBytes("utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// NEW_LIGHT_A upgrades run only when the device is reachable on the local network, and
		// they pass the URL string to ForceUpdateTask; only the other branch uses the UTF-8 bytes.
		if (mControlDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
			if (BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) != OrderUnit.MODULE_LOCAL) {
				CommonUnit.toastShow(this, R.string.please_update_fimware_in_local);
				return;
			}
			Log.e("qwer", "ForceUpdateUrl== " + url);
			new ForceUpdateTask().execute(url);
		} else {
			// The URL bytes go into a V2 force-update packet. A reply with code 0 carries version
			// info, which is parsed and shown before the success alert.
			byte[] forceUpdateBytes = mBlNetworkDataParse.v2SetForceUpdate(urlbyte);
			String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, forceUpdateBytes);
			RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
					myProgressDialog.setMessage(R.string.settting);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {
					myProgressDialog.dismiss();
					ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
					if (result != null) {
						if (result.getCode() == 0) {
							mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(result.getData());
							initView(mV2VersionInfo);
							BLAlert.showAlert(FirmwareUpdateActivity.this, R.string.update_success, new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {

								}
							});
						} else {
							CommonUnit.toastShow(FirmwareUpdateActivity.this, ErrCodeParseUnit.parser(FirmwareUpdateActivity.this, result.getCode()));
						}
					} else {
						CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
					}
				}
			});
		}
	}

	/**
	 * For NEW_LIGHT_A the auto-update button starts an upgrade to the server's update path instead
	 * of toggling a flag. With current 25 and server 27 it upgrades; with equal numbers it only
	 * says the firmware is newest. A null cached info counts as a network error.
	 */
	private void setAutoUpdate() {
		if (mControlDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
			if (BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) != OrderUnit.MODULE_LOCAL) {
				CommonUnit.toastShow(this, R.string.please_update_fimware_in_local);
				return;
			} else {

				if (RmtApplaction.mVersionUpdateInfo == null) {
					CommonUnit.toastShow(this, R.string.err_network);
					return;
				}
				if (RmtApplaction.mVersionUpdateInfo.getWifi_version_now() == RmtApplaction.mVersionUpdateInfo.getServerVersion()) {
					CommonUnit.toastShow(this, R.string.firmware_newest);
				} else {
					url = RmtApplaction.mVersionUpdateInfo.getUpdatePath();
					Log.e("qwer", "url=");
					Log.e("qwer", "url== " + url);
					new ForceUpdateTask().execute(url);
				}
			}
		} else {

			byte[] autoUpdateBytes;
			// Sends the opposite of the current flag. The local copy is flipped only after a code
			// 0 reply, so a failed request leaves both the flag and the icon unchanged.
			if (mV2VersionInfo.autoUpdate == 1) {
				autoUpdateBytes = mBlNetworkDataParse.v2SetAutoUpdate(0);
			} else {
				autoUpdateBytes = mBlNetworkDataParse.v2SetAutoUpdate(1);
			}
			String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, autoUpdateBytes);
			RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
					myProgressDialog.setMessage(R.string.settting);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(String returnMSG) {
					myProgressDialog.dismiss();
					ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
					if (result != null) {
						if (result.getCode() == 0) {
							if (mV2VersionInfo.autoUpdate == 1) {
								mV2VersionInfo.autoUpdate = 0;
							} else {
								mV2VersionInfo.autoUpdate = 1;

							}
							initView(mV2VersionInfo);
							CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.set_success);
						} else {
							CommonUnit.toastShow(FirmwareUpdateActivity.this, ErrCodeParseUnit.parser(FirmwareUpdateActivity.this, result.getCode()));
						}
					} else {
						CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
					}
				}
			});
		}
	}

	/**
	 * Asks the device for its V2 version info under a progress dialog; on code 0 the parsed info
	 * replaces mV2VersionInfo and fills the labels and the auto-update icon.
	 */
	private void getDeviceVersion() {
		byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, queryVersion);
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(result.getData());
						initView(mV2VersionInfo);
					} else {
						CommonUnit.toastShow(FirmwareUpdateActivity.this, ErrCodeParseUnit.parser(FirmwareUpdateActivity.this, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Runs the NEW_LIGHT_A upgrade off the UI thread, because the upgrade request and the version
	 * polling block.
	 */
	class ForceUpdateTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
			mMyProgressDialog.setMessage(R.string.firmware_updating);
			mMyProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String sendData = BLNetworkParser.WIFI_Upgrade(mControlDevice.getDeviceMac(), url);
			Log.e("updata_retu", "sendData" + sendData);
			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
			Log.e("updata_return", "return" + returnMSG);
			String str = null;
			// Poll the device until it reports a version different from the one before the upgrade
			for (int i = 0; i <= 10; i++) {

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int versionNow = queryLocalversionnow();
				// A reading of 0 means the reply held no version field, so it is skipped instead
				// of being taken as a change.
				if (versionNow != 0) {
					if (versionNow != mDefaultVersion) {
						str = "0";
						break;
					}
				}
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the version never changed within the polling window: the dialog
			// is closed and a failure toast is shown.
			if (result != null) {
				if (result.equals("0")) {
					BLAlert.showAlert(FirmwareUpdateActivity.this, R.string.update_success, new BLAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {

						}
					});
					if (mMyProgressDialog.isShowing()) {
						mMyProgressDialog.dismiss();
					}
					// Shows the version stored by the last successful poll and makes it the new
					// baseline, so a later upgrade is compared against it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mLcalVersion.setText("V" + RmtApplaction.mVersionUpdateInfo.getWifi_version_now());
							mDefaultVersion = RmtApplaction.mVersionUpdateInfo.getWifi_version_now();
						}
					});

				}
			} else {
				if (mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
			}
		}

	}

	/**
	 * Makes a blocking request to the device, so it is called from doInBackground. It parses the
	 * "version" field and keeps its last four decimal digits, so 10025 becomes 25, and stores that
	 * in the shared update info. It returns 0 when the reply has no version.
	 */
	public static int queryLocalversionnow() {
		int version = 0;
		String sendData = BLNetworkParser.getFirmwareVersion(mControlDevice.getDeviceMac());
		String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);

		if (BLNetworkParser.getStringParam("version", returnMSG) != null) {
			int hardwareversion = Integer.parseInt(BLNetworkParser.getStringParam("version", returnMSG));
			version = hardwareversion % 10000;
			RmtApplaction.mVersionUpdateInfo.setWifi_version_now(version);
		}

		return version;
	}

	/**
	 * A null argument leaves the views as they are. An autoUpdate of 1 shows the enabled icon; any
	 * other value shows the disabled one.
	 */
	private void initView(V2VersionInfo v2VersionInfo) {
		if (v2VersionInfo != null) {
			mLcalVersion.setText(getString(R.string.format_version, v2VersionInfo.localVersion));
			mRemoteVesion.setText(getString(R.string.format_version, v2VersionInfo.remoteVersion));
			if (v2VersionInfo.autoUpdate == 1) {
				mAutoUpdate.setImageResource(R.drawable.btn_enable);
			} else {
				mAutoUpdate.setImageResource(R.drawable.btn_unenable);
			}
		}
	}

	/**
	 * Fills the labels from the cached application info with a "V" prefix and records the current
	 * version as the upgrade baseline; if the info is null, nothing is set.
	 */
	private void init() {
		if (RmtApplaction.mVersionUpdateInfo != null) {
			mLcalVersion.setText("V" + RmtApplaction.mVersionUpdateInfo.getWifi_version_now());
			mRemoteVesion.setText("V" + RmtApplaction.mVersionUpdateInfo.getServerVersion());
			url = RmtApplaction.mVersionUpdateInfo.getUpdatePath();
			Log.e("qwer", "url=");
			Log.e("qwer", "url== " + url);
			mDefaultVersion =  RmtApplaction.mVersionUpdateInfo.getWifi_version_now();
				
		}
	}

}
