/*
 * Shows a sensor that is being added and lets the user set its protection before continuing.
 * Vendor, product name and a formatted device ID come from a cloud record passed as an extra. Two
 * switches are driven by the local sensor's protect value: the main switch is on for 2 or 3, and
 * the at-home switch is on for 1 or 3. Button presses change only that local object, and Next
 * passes both objects on to S1SetPartsInfoActivity.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.view.OnSingleClickListener;

public class S1PartsInfoActivity extends TitleActivity {

	private TextView			mS1VenderName;
	private TextView			mS1AccessoriesType;
	private TextView			mS1AccessoriesID;
	private TextView			mS1WarningState;
	private Button				mBtnS1Warning;
	private Button				mBtnS1WarningAtHome;

	private S1SensorInfo		mAddS1SensorInfo;
	private S1CloudSensorInfo	mAddS1CloudSensorInfo;
	private RelativeLayout		mWarningLayoutAtHome;
	private TextView			mWarningSepView;
	private TextView			mWarningSep2View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s1_accessories_layout);
		setTitle(R.string.s1_accessories_info, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);

		mAddS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		// The cloud record travels under the "INTENT_INDEX" key, while the local sensor uses
		// "INTENT_ACTION".
		mAddS1CloudSensorInfo = (S1CloudSensorInfo) getIntent().getSerializableExtra("INTENT_INDEX");

		findView();
		setListener();

		initView();
	}

	private void initView() {

		if (mAddS1CloudSensorInfo != null) {
			mS1VenderName.setText(mAddS1CloudSensorInfo.getVendor_name());
			mS1AccessoriesType.setText(mAddS1CloudSensorInfo.getProduct_name());
			// The device ID string is parsed as a decimal long, which throws NumberFormatException
			// if it is not numeric. The result is passed to Other.tenTo16_2 for display.
			mS1AccessoriesID.setText(Other.tenTo16_2(Long.parseLong(mAddS1CloudSensorInfo.getDevice_id())));

			// The product ID is a decimal string compared with hex constants, so "145" matches
			// 0x91 and "81" matches 0x51. For these two products the at-home row and both
			// separators are hidden.
			if (Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 0x91|| Integer.parseInt(mAddS1CloudSensorInfo.getProduct_id()) == 0x51) {
				mWarningLayoutAtHome.setVisibility(View.GONE);
				mWarningSepView.setVisibility(View.GONE);
				mWarningSep2View.setVisibility(View.GONE);
			} else {
				// Reads the first entry of the cloud sensor list, so the list must be non-empty.
				// When protect_set is "1", both switches are hidden and the state reads on.
				// Otherwise initProtectBtn reads the local sensor, so that extra must be present.
				if (mAddS1CloudSensorInfo.getSensor().get(0).getProtect_set().equals("1")) {
					mBtnS1Warning.setVisibility(View.GONE);
					mBtnS1WarningAtHome.setVisibility(View.GONE);
					mS1WarningState.setText(R.string.switch_on);
				} else {
					initProtectBtn();
				}
			}
		}
	}

	private void findView() {
		mS1VenderName = (TextView) findViewById(R.id.s1_vender_name_view);
		mS1AccessoriesType = (TextView) findViewById(R.id.s1_accessories_type_view);
		mS1AccessoriesID = (TextView) findViewById(R.id.s1_accessories_id);
		mS1WarningState = (TextView) findViewById(R.id.s1_warning_state);
		mBtnS1Warning = (Button) findViewById(R.id.btn_s1_warning);
		mBtnS1WarningAtHome = (Button) findViewById(R.id.btn_s1_at_home_warning);

		mWarningLayoutAtHome = (RelativeLayout) findViewById(R.id.at_home_warning_layout);
		mWarningSepView = (TextView) findViewById(R.id.warning_sep);
		mWarningSep2View = (TextView) findViewById(R.id.warning_sep2);
	}

	private void setListener() {

		mBtnS1Warning.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Main switch: 3 and 2 go to 0, 1 goes to 3, and 0 goes to 2. Turning the main
				// switch off therefore also clears the at-home flag.
				if (mAddS1SensorInfo != null) {
					if (mAddS1SensorInfo.getProtect() == 3) {// 3;1开;2开
						mAddS1SensorInfo.setProtect(0);
					} else if (mAddS1SensorInfo.getProtect() == 2) {
						mAddS1SensorInfo.setProtect(0);
					} else if (mAddS1SensorInfo.getProtect() == 1) {
						mAddS1SensorInfo.setProtect(3);
					} else {
						mAddS1SensorInfo.setProtect(2);
					}

					// Redraws both switches from the new value, because a single press can change
					// both flags.
					initProtectBtn();
				}
			}
		});

		mBtnS1WarningAtHome.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// At-home switch: 3 goes to 2, 2 goes to 3, 1 goes to 0, and 0 goes to 3. Turning
				// at-home on therefore also turns main on, and no press of either button ever
				// produces 1.
				if (mAddS1SensorInfo != null) {
					if (mAddS1SensorInfo.getProtect() == 3) {// 3;1开;2开
						mAddS1SensorInfo.setProtect(2);
					} else if (mAddS1SensorInfo.getProtect() == 2) {
						mAddS1SensorInfo.setProtect(3);
					} else if (mAddS1SensorInfo.getProtect() == 1) {
						mAddS1SensorInfo.setProtect(0);
					} else {
						mAddS1SensorInfo.setProtect(3);
					}

					initProtectBtn();
				}
			}
		});

		setRightButtonOnClick(R.string.next, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The sensor object carries any protect changes made on this screen, since they
				// are applied to it in place before this intent is built.
				intent.putExtra("INTENT_ACTION", mAddS1SensorInfo);
				intent.putExtra("INTENT_INDEX", mAddS1CloudSensorInfo);
				intent.setClass(S1PartsInfoActivity.this, S1SetPartsInfoActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * The main switch and the state text follow the value 2 flag, and the at-home switch follows
	 * the value 1 flag. For example, 3 turns both on and 0 turns both off.
	 */
	private void initProtectBtn() {
		if (mAddS1SensorInfo.getProtect() == 3 || mAddS1SensorInfo.getProtect() == 2) {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_on_common);
			mS1WarningState.setText(R.string.switch_on);
		} else {
			mBtnS1Warning.setBackgroundResource(R.drawable.switch_off_common);
			mS1WarningState.setText(R.string.switch_off);
		}

		if (mAddS1SensorInfo.getProtect() == 3 || mAddS1SensorInfo.getProtect() == 1) {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_on_common);
		} else {
			mBtnS1WarningAtHome.setBackgroundResource(R.drawable.switch_off_common);
		}
	}
}
