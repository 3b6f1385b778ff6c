/*
 * Lets the user pick an on or off action for a single-channel switch to add to a scene. The device
 * comes from the INTENT_DEVICE extra, or else from the application's mControlDevice. If neither is
 * set, the screen opens SceneEditActivity and closes. The label shows a name stored in the
 * "ms4name" preferences. Tapping the power image opens a status list, and the choice is sent with
 * the device to SceneEditActivity.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;

public class selectNewSwitch1Activity extends BaseTitleActivity{
	
	private ImageView mPower;
	private TextView mName;
	private ManageDevice mDevice= null;
	private SharedPreferences mMS4NameSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_switch1_layout);
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		if(mDevice == null)
		{
			mDevice = mApplication.mControlDevice;
			if(mDevice == null)
			{
				CommonUnit.toActivity(this, SceneEditActivity.class);
				finish();
				return;
			}
		}
		else
			this.mApplication.mControlDevice = mDevice;
		setBlackBackVisible();
		setTitleColor(getResources().getColor(R.color.white));
		// mDevice is never null here, because the null path above returns early.
		if(mDevice != null)
			this.setTitle(mDevice.getDeviceName());
		this.mMS4NameSharedPreferences = this.getSharedPreferences("ms4name", 0);
		findView();
		setListener();
		this.setNewSwitchName();
	}

	private void findView() {
		mPower = (ImageView)findViewById(R.id.btn_power);
		mName = (TextView)findViewById(R.id.switch_name);
	}

	private void setListener() {
		mPower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final String[] itemStrings = getResources().getStringArray(
						R.array.sp_status);
				BLListAlert
						.showAlert(
								selectNewSwitch1Activity.this,
								getString(R.string.please_choose),
								itemStrings,
								"",
								new BLListAlert.OnAlertSelectId() {

									@Override
									public void onClick(int whichButton) {
										// Indexes at or past the end of the list are ignored, so
										// the screen stays open.
										if (whichButton < itemStrings.length) {
											final Intent intent = new Intent();
											intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
											intent.putExtra("INTENT_HONYAR_MS3", true);
											String deviceName = mDevice.getDeviceName();
											if(TextUtils.isEmpty(deviceName))
												deviceName = getString(R.string.new_switch1_name);
											intent.putExtra("INTENT_NAME", whichButton==1?getString(R.string.format_switch_open, getString(R.string._u_S1, deviceName)):getString(R.string.format_switch_close, getString(R.string._u_S1, deviceName)));
											// Item 1 gives action 0 (open); any other item in
											// range gives 6 (close). The sub-device is always 0.
											intent.putExtra("INTENT_ACTION", (long)(whichButton==1?0:6));
											mDevice.setSubDevice(0);
											intent.setClass(
													selectNewSwitch1Activity.this,
													SceneEditActivity.class);
											intent.putExtra("INTENT_DEVICE", mDevice);
											startActivity(intent);
											overridePendingTransition(R.anim.roll,
													R.anim.roll_down);
											finish();
										}
									}
								}, null).show();
				
			}
		});
	}
	
	private void setNewSwitchName()
	{
		mName.setText(this.getPerferenceName(1,"S1"));
	}
	
	public String getPerferenceName(int index, String defVal)
	{
		// The key is the device MAC with the index appended, so index 1 reads the key MAC + "1"
		// and falls back to defVal if it is absent.
		return mMS4NameSharedPreferences.getString(mDevice.getDeviceMac()+index , defVal);
	}
}
