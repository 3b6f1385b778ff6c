/*
 * Screen that hosts M1AlarmListFragment in content_frame under an orange-and-black title bar. The
 * fragment is kept in a field so that the title's "+" button can reach it.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.fragment.M1AlarmListFragment;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * The M1's alarms: hosts M1AlarmListFragment; the title "+" adds an alarm through the fragment.
 */
public class M1AlarmListActivity extends TitleFrameActivity {

	private M1AlarmListFragment mAlarmListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.m1_alarm, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		mAlarmListFragment = new M1AlarmListFragment();
		// A fresh fragment replaces whatever is in content_frame each time onCreate runs. The
		// commit is asynchronous, so the fragment may not be attached yet when onCreate returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mAlarmListFragment).commit();

		setRightAddButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mAlarmListFragment.doing();
			}
		});
	}

}
