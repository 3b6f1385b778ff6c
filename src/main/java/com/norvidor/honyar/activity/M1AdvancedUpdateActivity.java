/*
 * Sends a firmware upgrade request with a user-typed URL to the device held in
 * RmtApplaction.mControlDevice. The button checks the input for emptiness and then for URL format.
 * It then sends an "upgrade-start" command carrying the URL through JSONScoketAccessor while a
 * progress dialog is shown. A result with code 200 starts M1UpdateUnit's firmware update and shows
 * a success toast; anything else shows a failure toast.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.M1UpdateUnit;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1UpdateStartParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1AdvancedUpdateActivity extends TitleActivity{
	private EditText mUrlEditText;
	private Button mForceUpdateButton;
	/**
	 * One accessor per screen, with its progress dialog set up again on each send.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_high_update_layout);
		setTitle(R.string.pro_setting, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		findView();
		setListener();
	}

	private void findView() {
		mUrlEditText = (EditText) findViewById(R.id.force_update_url);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}
	
	private void setListener() {
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				forceUpdate();
			}
		});
	}
	
	private void forceUpdate() {
		// The text is trimmed, so input made only of spaces counts as empty and gets the URL
		// prompt rather than the format error.
		String urlString = mUrlEditText.getText().toString().trim();
		if (TextUtils.isEmpty(urlString)) {
			CommonUnit.toastShow(this, R.string.url);
		}else if (CommonUnit.isUrl(urlString)) {
			forceUpdateTask(urlString);
		}else {
			CommonUnit.toastShow(this, R.string.err_url);
		}
	}

	private void forceUpdateTask(String urlString) {
		// The progress dialog and its message are set before every send because the accessor is
		// reused.
		mJsonScoketAccessor.setShowProgressDialog(true);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		M1UpdateStartParam m1UpdateStartParam = new M1UpdateStartParam();
		m1UpdateStartParam.setCommand("upgrade-start");
		m1UpdateStartParam.setValue(urlString);
		mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, m1UpdateStartParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResult result = (HttpBaseResult) resultObject;
				// A null result and any code other than 200 both end in the failure toast.
				if (result!= null && result.getCode() == 200) {
					// The firmware update flow starts only after the device has accepted the start
					// command.
					M1UpdateUnit m1UpdateUnit = new M1UpdateUnit(M1AdvancedUpdateActivity.this);
					m1UpdateUnit.updateM1Firmware();
					CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.send_success);
				}else {
					CommonUnit.toastShow(M1AdvancedUpdateActivity.this, R.string.send_fail);
				}
			}
		});
	}
}
