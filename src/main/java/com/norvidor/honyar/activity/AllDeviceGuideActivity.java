/*
 * Menu that opens one of three device guides: each row starts RmGuideActivity, SpGuideActivity or
 * Tc1GuideActivity through toActivity. onCreate calls findView before setLinstener, because the
 * click handlers are attached to the fields that findView fills.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

public class AllDeviceGuideActivity extends TitleActivity {

	private LinearLayout mRmGuideLayout;
	private LinearLayout mSpGuideLayout;
	private LinearLayout mTcGuideLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_device_guide_layout);
		setTitle(R.string.all_device_guide);
		setBackVisible();
		findView();
		setLinstener();
	}

	private void findView() {
		mRmGuideLayout = (LinearLayout) findViewById(R.id.rm_guide_layout);
		mSpGuideLayout = (LinearLayout) findViewById(R.id.sp_guide_layout);
		mTcGuideLayout = (LinearLayout) findViewById(R.id.tc_guide_layout);
	}

	private void setLinstener() {
		mRmGuideLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(RmGuideActivity.class);
			}
		});

		mSpGuideLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(SpGuideActivity.class);
			}
		});

		mTcGuideLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(Tc1GuideActivity.class);
			}
		});
	}

	/**
	 * Starts the given activity with an empty intent and does not finish this menu, so leaving a
	 * guide comes back here.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
