/*
 * Lets the user pick an on or off action for one of four outputs of a device (k1, k2, k3, usb) or
 * for all of them together, and hands that choice to SceneEditActivity. onCreate reads the
 * ManageDevice from "INTENT_DEVICE", titles the screen with its name and attaches one shared
 * MyOnSingleClickListener to five buttons. The listener branches on the clicked view's id; each
 * branch shows the R.array.sp_status list, and the chosen index becomes a display name, a long
 * action code and a sub-device value written into mDevice before it is sent on. The activity
 * finishes right after starting the editor, so it does not stay on the back stack.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class selectMs3Activity  extends BaseTitleActivity {
	private PullToRefreshScrollView mPullView = null;
	private ImageButton bt_allOn,bt_allOff,bt_usb,bt_k1,bt_k2,bt_k3;
	/**
	 * The title is set only when it is non-null, but both dialog callbacks dereference it.
	 */
	private ManageDevice mDevice = null;
	private MyOnSingleClickListener myOnSingleClickListener = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ms3_strips_layout);
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		setBlackBackVisible();
		setTitleColor(getResources().getColor(R.color.white));
		if (mDevice != null) {
			setTitle(mDevice.getDeviceName());
		}
		// Created before setListener runs, so every button gets the same non-null listener.
		myOnSingleClickListener=new  MyOnSingleClickListener();	
		findView();
		setListener();
		
	}
	private void findView() {
 
		// Only these five buttons are looked up and wired; the listener tells them apart by view
		// id.
		bt_usb=(ImageButton) findViewById(R.id.switch_control_usb);
		bt_k1=(ImageButton) findViewById(R.id.switch_control_k1);
		bt_k2=(ImageButton) findViewById(R.id.switch_control_k2);
		bt_k3=(ImageButton) findViewById(R.id.switch_control_k3);
		
		bt_allOn=(ImageButton) findViewById(R.id.switch_control_all_on);
	}

    private void setListener() {
         
        bt_usb.setOnClickListener(myOnSingleClickListener);
        bt_k1.setOnClickListener(myOnSingleClickListener);
        bt_k2.setOnClickListener(myOnSingleClickListener);
        bt_k3.setOnClickListener(myOnSingleClickListener);
        bt_allOn.setOnClickListener(myOnSingleClickListener);
    }


 
    class MyOnSingleClickListener extends OnSingleClickListener {

		@Override
		public void doOnClick(final View v) {
			// The all button covers both all-on and all-off; the list choice decides which.
			if(v.getId()== R.id.switch_control_all_on)
			{
				  // The same sp_status list is used in both branches, and index 1 is read as "on"
				  // in each.
				  final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
	                BLListAlert.showAlert(selectMs3Activity.this, getString(R.string.please_choose),
	                        itemStrings, "", new BLListAlert.OnAlertSelectId() {
	                            @Override
	                            public void onClick(int whichButton) {
	                                if(whichButton >= itemStrings.length) {
	                                    return;
	                                }
	                                String deviceName = mDevice.getDeviceName();
	                                // An empty device name falls back to the default MS3 name, so
	                                // the scene name never lacks a device part.
	                                if(TextUtils.isEmpty(deviceName)) {
	                                	deviceName = getString(R.string.ms3_default_name);
	                                }
	                                Intent intent = new Intent();
	                                // Index 1 means all on (action 4). Any other index within the
	                                // item count means all off (action 5); indices past it are
	                                // ignored, as in the per-outlet branch.
	                                if(whichButton == 1) {
	                                    intent.putExtra("INTENT_NAME", getString(R.string._u_all_on, deviceName));
	                                    intent.putExtra("INTENT_ACTION", 4L);
	                                    // Here the sub-device value equals the action code, 4 or
	                                    // 5, whereas the per-output branch stores the output index
	                                    // 0 to 3.
	                                    mDevice.setSubDevice(4);
	                                } else {
	                                    intent.putExtra("INTENT_NAME", getString(R.string._u_all_off, deviceName));
	                                    intent.putExtra("INTENT_ACTION", 5L);
	                                    mDevice.setSubDevice(5);
	                                }
	                                // The device, carrying its new sub-device value, goes to the
	                                // scene editor with a custom transition, and this screen
	                                // closes.
	                                intent.setClass(selectMs3Activity.this, SceneEditActivity.class);
	                                intent.putExtra("INTENT_DEVICE", mDevice);
	                                startActivity(intent);
	                                overridePendingTransition(R.anim.roll, R.anim.roll_down);
	                                finish();
	                            }
	                        }, null).show();	                 
			}
			else
			{
				final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
				BLListAlert.showAlert(selectMs3Activity.this, getString(R.string.please_choose),
						itemStrings, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if(whichButton < itemStrings.length) {
							// Stays 0 and no name or action is added if the clicked id matches no
							// case below.
							int subDeviceId = 0;
							Intent intent = new Intent();
							// Only per-output intents carry the device id and the MS3 flag; the
							// all branch sends neither.
							intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
							intent.putExtra("INTENT_HONYAR_MS3", true);
							String deviceName = mDevice.getDeviceName();
							if(TextUtils.isEmpty(deviceName)) {
								deviceName = getString(R.string.ms3_default_name);
							}
							// Action codes: 0-3 switch k1/k2/k3/usb on, 6-9 switch them off
							switch(v.getId()) {
							case R.id.switch_control_k1:
								intent.putExtra("INTENT_NAME",
										whichButton == 1 ? 
												getString(R.string.format_switch_open, getString(R.string._u_k1, deviceName)):
													getString(R.string.format_switch_close, getString(R.string._u_k1, deviceName)));
								// Example: tapping k1 and picking index 1 gives the
								// format_switch_open name, action 0L and sub-device 0; index 0
								// gives the close name and action 6L.
								subDeviceId = 0;
								// The cast makes the action a long in both branches, so a reader
								// must fetch "INTENT_ACTION" as a long extra.
								intent.putExtra("INTENT_ACTION", (long)(whichButton == 1 ? 0 : 6));
								break;
							case R.id.switch_control_k2:
								intent.putExtra("INTENT_NAME",
										whichButton == 1 ? 
												getString(R.string.format_switch_open, getString(R.string._u_k2, deviceName)):
													getString(R.string.format_switch_close, getString(R.string._u_k2, deviceName)));
								// For k2, index 1 gives action 1L and any other in-range index
								// gives 7L, with sub-device 1.
								subDeviceId = 1;
								intent.putExtra("INTENT_ACTION", (long)(whichButton == 1 ? 1 : 7));
								break;
							case R.id.switch_control_k3:
								intent.putExtra("INTENT_NAME",
										whichButton == 1 ? 
												getString(R.string.format_switch_open, getString(R.string._u_k3, deviceName)):
													getString(R.string.format_switch_close, getString(R.string._u_k3, deviceName)));
								subDeviceId = 2;
								intent.putExtra("INTENT_ACTION", (long)(whichButton == 1 ? 2 : 8));
								break;
							case R.id.switch_control_usb:
								intent.putExtra("INTENT_NAME",
										whichButton == 1 ? 
												getString(R.string.format_switch_open, getString(R.string._u_usb, deviceName)):
													getString(R.string.format_switch_close, getString(R.string._u_usb, deviceName)));
								// usb is output 3: index 1 gives action 3L, any other in-range
								// index gives 9L.
								subDeviceId = 3;
								intent.putExtra("INTENT_ACTION", (long)(whichButton == 1 ? 3 : 9));
								break;
							}
							
							// Written after the switch, so the device sent on carries the index of
							// the tapped output in k1, k2, k3, usb order.
							mDevice.setSubDevice(subDeviceId);
							intent.setClass(selectMs3Activity.this, SceneEditActivity.class);
							intent.putExtra("INTENT_DEVICE", mDevice);
							startActivity(intent);
							overridePendingTransition(R.anim.roll, R.anim.roll_down);
							// Finishing after startActivity keeps the back button from returning
							// to this picker.
							finish();
						}
					}
				}, null).show();
			}
		}
	}
}
