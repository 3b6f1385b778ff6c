/*
 * Shows a chooser of three device types as image buttons, each wired to an OnSingleClickListener
 * in onCreate: one opens the Wi-Fi configuration guide, one hands control to the EzvizAPI login
 * page, and one only shows a short toast.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.videogo.openapi.EzvizAPI;

public class WifiConfigDeviceTypeGuideActivity extends TitleActivity {

	private ImageView	mBtnSingle;
	private ImageView	mBtnCamera;
	private ImageView	mBtnEques;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config_device_type_guide_layout);
		setBackVisible();
		setTitle(R.string.more_about);
		mBtnSingle = (ImageView) findViewById(R.id.btn_single);
		mBtnCamera = (ImageView) findViewById(R.id.btn_camera);
		mBtnEques = (ImageView) findViewById(R.id.btn_eques_dingdong);

		mBtnSingle.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(WifiConfigDeviceTypeGuideActivity.this, WifiConfigGuidanceActivity.class);
				startActivity(intent);
			}
		});

		mBtnCamera.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Unlike the guide button, no Intent is built here; navigation is left entirely to
				// the EzvizAPI singleton.
				EzvizAPI.getInstance().gotoLoginPage(false);
			}
		});

		mBtnEques.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Uses the application context, so the toast holds no reference to this activity.
				Toast.makeText(getApplicationContext(), "内测中，敬请期待。。。", Toast.LENGTH_SHORT).show();
			}
		});

	}

}
