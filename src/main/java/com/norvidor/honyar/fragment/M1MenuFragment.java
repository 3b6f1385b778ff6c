/*
 * Shows the M1 settings menu, where four buttons each open their own activity: the alarm list, the
 * music source list, the version screen and more settings. Every handler is an
 * OnSingleClickListener and goes through toActivity, which starts the target from an empty intent.
 */
package com.norvidor.honyar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.M1AlarmListActivity;
import com.norvidor.honyar.activity.M1MoreSetActivity;
import com.norvidor.honyar.activity.M1SetSoureListActivity;
import com.norvidor.honyar.activity.M1VersionActivity;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1MenuFragment extends BaseFragment {

	public final static int HOME = 0x00;
	public final static int CLOCK = 0x01;
	public final static int SET = 0x02;

	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3;// 图库
	private String mTempImage = "temp_image.png";

	private static final int MASTERPLATE = 4;

	private Button mAlarmButton;
	private Button mSetMusicButton;
	private Button mVersionButton;
	private Button mSetMoreButton;
	private Button mSetM1BgButton;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView must run before setListener, because the listeners are attached to the buttons
		// it looks up.
		View view = inflater.inflate(R.layout.m1_menu_layout, container, false);
		findView(view);
		setListener();
		return view;
	}

	private void findView(View view) {
		mAlarmButton = (Button) view.findViewById(R.id.btn_alarm);
		mSetMusicButton = (Button) view.findViewById(R.id.btn_set_music);
		mVersionButton = (Button) view.findViewById(R.id.btn_version);
		mSetMoreButton = (Button) view.findViewById(R.id.btn_more_set);
		mSetM1BgButton = (Button) view.findViewById(R.id.btn_set_bg);
	}

	private void setListener() {
		mAlarmButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1AlarmListActivity.class);

			}
		});

		mSetMusicButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1SetSoureListActivity.class);
			}
		});

		mVersionButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1VersionActivity.class);

			}
		});

		mSetMoreButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1MoreSetActivity.class);

			}
		});

	}

	/**
	 * Starts the given activity class with no extras; the type parameter only lets any Class be
	 * passed in.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		startActivity(intent);
	}
}
