/*
 * Shows the firmware version reported by the controlled device beside the newest version published
 * on an update server, and offers an upgrade when the server's version is newer. Both results may
 * arrive in the intent. If either is missing, two background tasks run: one asks the device over
 * the socket accessor with "request-version", the other fetches over HTTP. Each task calls
 * initView when it gets a non-null result. initView writes the text views, and initUpdateButton
 * then compares the text already shown rather than the result objects. Confirming the force-update
 * dialog sends "upgrade-start" with the server's URL, and on code 200 hands off to M1UpdateUnit.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.M1UpdateUnit;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1RemoteVersionResult;
import com.norvidor.honyar.net.data.M1UpdateStartParam;
import com.norvidor.honyar.net.data.M1VersionInfoResult;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1VersionActivity extends TitleActivity {

	private TextView								mFirmwareVersion;
	private TextView								mRemoteVersion;
	private TextView								mUpdateTitleVersion;
	private TextView								mUpdateContentVersion;
	private LinearLayout							mUpdateLayout;
	private Button									mForceUpdateButton;

	private M1VersionInfoResult						mFirmwareVersionResult;
	private M1RemoteVersionResult					mM1RemoteVersionResult;
	/**
	 * Shared by the version request and the upgrade command; each caller sets the progress-dialog
	 * flag itself just before using it.
	 */
	private JSONScoketAccessor						mJsonScoketAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_version_layout);
		setTitle(R.string.version_info, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);

		mJsonScoketAccessor = new JSONScoketAccessor(this);

		mFirmwareVersionResult = (M1VersionInfoResult) getIntent().getSerializableExtra("INTENT_ACTION");
		mM1RemoteVersionResult = (M1RemoteVersionResult) getIntent().getSerializableExtra("INTENT_UPDATE");

		findView();
		setListener();


		// If either value is missing, both tasks run, so a value that did arrive in the intent can
		// be replaced by a freshly fetched one.
		if (mFirmwareVersionResult == null || mM1RemoteVersionResult == null) {
			GetM1FirmwareVersionTask getM1FirmwareVersionTask = new GetM1FirmwareVersionTask();
			getM1FirmwareVersionTask.execute();
			GetRemoteVersionTask getRemoteVersionTask = new GetRemoteVersionTask();
			getRemoteVersionTask.execute();
		}
		
		// Draws whatever arrived in the intent at once; the tasks redraw later when their results
		// land.
		initView();
	}

	private void findView() {
		mFirmwareVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteVersion = (TextView) findViewById(R.id.remote_version);
		mUpdateTitleVersion = (TextView) findViewById(R.id.format_update_content);
		mUpdateContentVersion = (TextView) findViewById(R.id.update_content);
		mUpdateLayout = (LinearLayout) findViewById(R.id.update_layout);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}

	private void setListener() {
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View arg0) {
				BLAlert.showAlert(M1VersionActivity.this, R.string.update_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Button index 0 is taken as confirm. The null check skips the upgrade
						// while the server result has not arrived, since forceUpdateTask reads its
						// URL.
						if (whichButton == 0) {
							if (mM1RemoteVersionResult != null) {
								forceUpdateTask();
							}
						}
					}
				});
			}
		});

		// the advanced update page is only offered when the device state is 1
		if (BlNetworkUnit.getDeviceNetState(RmtApplaction.mControlDevice.getDeviceMac()) == 1) {
			setRightButtonOnClick(R.string.pro_setting, R.color.m1_orange, new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(M1VersionActivity.this, M1AdvancedUpdateActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void forceUpdateTask(){
		mJsonScoketAccessor.setShowProgressDialog(true);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		M1UpdateStartParam m1UpdateStartParam = new M1UpdateStartParam();
		m1UpdateStartParam.setCommand("upgrade-start");
		// The device is given the download URL taken from the server's version result.
		m1UpdateStartParam.setValue(mM1RemoteVersionResult.getUrl());
		
		mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, m1UpdateStartParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult httpBaseResult = (HttpBaseResult) resultObject;
				// A null result and any code other than 200 both count as failure.
				if (httpBaseResult != null && httpBaseResult.getCode() == 200) {
					M1UpdateUnit m1UpdateUnit = new M1UpdateUnit(M1VersionActivity.this);
					m1UpdateUnit.updateM1Firmware();
					CommonUnit.toastShow(M1VersionActivity.this, R.string.send_success);
				}else {
					CommonUnit.toastShow(M1VersionActivity.this, R.string.send_fail);
				}
			}
		});
	}
	
	class GetM1FirmwareVersionTask extends AsyncTask<Void, Void, M1VersionInfoResult> {

		@Override
		protected M1VersionInfoResult doInBackground(Void... arg0) {
			M1BaseCommandParam baseParam = new M1BaseCommandParam();
			baseParam.setCommand("request-version");
			
			// The background version fetch runs without a progress dialog.
			mJsonScoketAccessor.setShowProgressDialog(false);
			return mJsonScoketAccessor.access(RmtApplaction.mControlDevice, baseParam, M1VersionInfoResult.class);
		}

		@Override
		protected void onPostExecute(M1VersionInfoResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// A null result keeps the earlier value and leaves the display unchanged; the same
				// applies in the remote task.
				mFirmwareVersionResult = result;
				initView();
			}
		}
	}

	class GetRemoteVersionTask extends AsyncTask<Void, Void, M1RemoteVersionResult> {

		@Override
		protected M1RemoteVersionResult doInBackground(Void... arg0) {
			JSONAccessor jsonAccessor = new JSONAccessor(M1VersionActivity.this, 2);
			
			return jsonAccessor.execute("https://updates.example/sw/musicbox/stable/version.html", null, M1RemoteVersionResult.class);
		}

		@Override
		protected void onPostExecute(M1RemoteVersionResult result) {
			super.onPostExecute(result);
			if (result != null) {
				mM1RemoteVersionResult = result;
				initView();
			}
		}
	}

	private void initView(){
		if (mM1RemoteVersionResult != null) {
			String[] versionStrings = mM1RemoteVersionResult.getVersion().split("-");
			mRemoteVersion.setText(versionStrings[0]);
			mUpdateTitleVersion.setText(getString(R.string.format_update_content, versionStrings[0]));
			mUpdateContentVersion.setText(mM1RemoteVersionResult.getUpdate());
		}
		if (mFirmwareVersionResult != null) {
			mFirmwareVersion.setText(mFirmwareVersionResult.getValue().split("-")[0]);
		}
		
		// Runs even when neither result is set; the empty text views then hide the update panel.
		initUpdateButton();
	}
	
	private void initUpdateButton(){
		try 
		{
			// Decides from the displayed strings, so it depends on initView having written them;
			// empty text on either side hides the panel.
			String remoteVersion = mRemoteVersion.getText().toString();
			String sourceVersion = mFirmwareVersion.getText().toString();
			if (!TextUtils.isEmpty(remoteVersion) && !TextUtils.isEmpty(sourceVersion)) 
			{
				String currentNewVersion = mFirmwareVersion.getText().toString();
				String[] splitCurrents = currentNewVersion.split("\\.");
				String[] splitRemotes = remoteVersion.split("\\.");
				// four dotted parts compared in order; the remote is newer when the result is above zero
				int currentVersion = 0;
				int remoteNewVersion = compareVersionParts(splitRemotes, splitCurrents);
				
				// The panel shows only when the server version is strictly newer and the device's
				// net state is 1; an equal or older version hides it.
				if (remoteNewVersion > currentVersion 
						&& BlNetworkUnit.getDeviceNetState(RmtApplaction.mControlDevice.getDeviceMac()) == 1) 
				{
					mUpdateLayout.setVisibility(View.VISIBLE);
				}else 
				{
					mUpdateLayout.setVisibility(View.GONE);
				}
			}else 
			{
				mUpdateLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) 
		{
			// A version with fewer than four dotted parts, or with a non-numeric part, throws
			// inside the comparison and lands here; the panel keeps whatever visibility it had
			// before.
			Log.e("Acme M1 Home Page", e.getMessage(), e);
		}
	}

	private int compareVersionParts(String[] first, String[] second) {
		for (int i = 0; i < 4; i++) {
			int diff = Integer.valueOf(first[i]).compareTo(Integer.valueOf(second[i]));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
