/*
 * Lets the user pick a scene action for a two-line switch and hands it to SceneEditActivity. The
 * device arrives as a serializable extra, and onCreate wires up the four buttons. Each choice
 * builds an Intent carrying the device id, the MAC, a numeric action code and a display name
 * formatted from the device name. The left and right buttons first show a list dialog of sp_status
 * items, while the all-on and all-off buttons send fixed codes at once. Every path starts the
 * scene editor with the roll animations and finishes this activity.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class selectTwoLineActivity extends TitleActivity {

	private PullToRefreshScrollView mPullView;
	private Button mBtnLeft;
	private Button mBtnRight;
	private Button mBtnAllOn;
	private Button mBtnAllOff;
	private ManageDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_twoline_switch_layout);
		// Assumes the caller put a ManageDevice under INTENT_DEVICE, since every click handler
		// dereferences mDevice without a null check.
		mDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_DEVICE");
		// findView must run before setListener, because setListener attaches listeners to the
		// buttons that findView looks up.
		findView();
		setListener();
	}

	private void findView() {

		mBtnLeft = (Button) findViewById(R.id.btn_left);
		mBtnRight = (Button) findViewById(R.id.btn_right);
		mBtnAllOn = (Button) findViewById(R.id.btn_allon);
		mBtnAllOff = (Button) findViewById(R.id.btn_alloff);
	}

	private void setListener() {

		mBtnLeft.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				final String[] itemStrings = getResources().getStringArray(
						R.array.sp_status);
				BLListAlert.showAlert(selectTwoLineActivity.this,
						getString(R.string.please_choose), itemStrings, "",
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {

								// Only an index inside the item list builds and sends the Intent;
								// any larger index closes the choice without doing anything.
								if (whichButton < itemStrings.length) {
									Intent intent = new Intent();
									intent.putExtra(
											"INTENT_TWOLINE",
											true);
									intent.putExtra(
											"INTENT_DEVICE_ID",
											mDevice.getId());
									intent.putExtra(
											"INTENT_DEVICE_MAC",
											mDevice.getDeviceMac());
									long action = 0;
									// The left line's code is just the selected index, so item 0
									// gives action 0 and item 1 gives action 1.
									action = whichButton | action;
									intent.putExtra(
											"INTENT_ACTION",
											action);
									// Index 1 picks the format_twoline_one_open name, and every
									// other index picks format_twoline_one_close.
									if (whichButton == 1) {
										intent.putExtra(
												"INTENT_NAME",
												getString(
														R.string.format_twoline_one_open,
														mDevice.getDeviceName()));
									} else {
										intent.putExtra(
												"INTENT_NAME",
												getString(
														R.string.format_twoline_one_close,
														mDevice.getDeviceName()));
									}
									
									intent.setClass(selectTwoLineActivity.this,
											SceneEditActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.roll,
											R.anim.roll_down);
									finish();
								}
							}
						}, null).show();
			}
		});

		mBtnRight.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				final String[] itemStrings = getResources().getStringArray(
						R.array.sp_status);
				BLListAlert.showAlert(selectTwoLineActivity.this,
						getString(R.string.please_choose), itemStrings, "",
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {

								// Same bound as the left button: an index past the list sends
								// nothing.
								if (whichButton < itemStrings.length) {
									Intent intent = new Intent();
									intent.putExtra(
											"INTENT_TWOLINE",
											true);
									intent.putExtra(
											"INTENT_DEVICE_ID",
											mDevice.getId());
									intent.putExtra(
											"INTENT_DEVICE_MAC",
											mDevice.getDeviceMac());
									long action = 1;
									// Shift binds tighter than OR, so this is whichButton | 4:
									// item 0 gives 4 and item 1 gives 5, which keeps the right
									// line's codes apart from the left line's 0 and 1 while the
									// index stays below 4.
									action = whichButton | action << 2;
									intent.putExtra(
											"INTENT_ACTION",
											action);
									// Index 1 takes the format_twoline_two_open name, and any
									// other index takes format_twoline_two_close.
									if (whichButton == 1) {
										intent.putExtra(
												"INTENT_NAME",
												getString(
														R.string.format_twoline_two_open,
														mDevice.getDeviceName()));
									} else {
										intent.putExtra(
												"INTENT_NAME",
												getString(
														R.string.format_twoline_two_close,
														mDevice.getDeviceName()));
									}
									intent.setClass(selectTwoLineActivity.this,
											SceneEditActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.roll,
											R.anim.roll_down);
									finish();
								}
							}
						}, null).show();
			}
		});

		mBtnAllOn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("INTENT_TWOLINE", true);
				intent.putExtra("INTENT_DEVICE_ID",
						mDevice.getId());
				intent.putExtra("INTENT_DEVICE_MAC",
						mDevice.getDeviceMac());
				// A fixed code with no dialog; 9 differs from the all-off code 8 only in the
				// lowest bit, the same bit that the single-line codes take from the selected
				// index.
				long action = 9L;

				intent.putExtra("INTENT_ACTION", action);
				intent.putExtra(
						"INTENT_NAME",
						getString(R.string.format_twoline_all_open,
								mDevice.getDeviceName()));
				intent.setClass(selectTwoLineActivity.this,
						SceneEditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll, R.anim.roll_down);
				finish();
			}
		});

		mBtnAllOff.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("INTENT_TWOLINE", true);
				intent.putExtra("INTENT_DEVICE_ID",
						mDevice.getId());
				intent.putExtra("INTENT_DEVICE_MAC",
						mDevice.getDeviceMac());
				// Identical to the all-on path except for this code and the all_close name string.
				long action = 8L;

				intent.putExtra("INTENT_ACTION", action);
				intent.putExtra(
						"INTENT_NAME",
						getString(R.string.format_twoline_all_close,
								mDevice.getDeviceName()));
				intent.setClass(selectTwoLineActivity.this,
						SceneEditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll, R.anim.roll_down);
				finish();
			}
		});
	}
}
