/*
 * Lets the user choose one outlet of a multi-outlet power strip, or all outlets at once, along
 * with an on or off state, and sends that choice to SceneEditActivity as a scene action. The
 * device comes from the intent, or else from RmtApplaction.mControlDevice, and is also written
 * back to that global so both point to the same object. The MS3USB variant uses a separate
 * preferences file, a second set of layouts and a reversed mapping from fields to button views.
 * One shared click listener works out the outlet from the tapped view's id, so the action code
 * follows the physical button and not the field the button was stored in.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

public class SelectMeterMs4Activity extends BaseTitleActivity {

	private TextView mS1Name;
	private TextView mS2Name;
	private TextView mS3Name;
	private TextView mS4Name;
	
	private ImageButton bt_switch_all_on;	//全开
	private ImageButton bt_switch_s1;		//S1
	private ImageButton bt_switch_s2;		//S2
	private ImageButton bt_switch_s3;		//S3
	private ImageButton bt_switch_s4;		//S4
	
	private ManageDevice mDevice = null;
	/**
	 * Outlet names are stored under the device MAC followed by the outlet number 1 to 4.
	 */
	private SharedPreferences mMS4NameSharedPreferences;

	/**
	 * Created in onCreate before setListener runs, because all five buttons share this one
	 * instance.
	 */
	private MyOnSingleClickListener myOnSingleClickListener = null;
	
	private ImageView mHave_usb;			//USB分时插座
	private ImageView mNo_usb;				//非USB分时插座
	
	private LinearLayout usb_trip;			//usb插座
	private LinearLayout usb_trips;			//USB插座的布局
	
	private LinearLayout nousb_trip;		//非usb
	private LinearLayout nousb_trips;		//非USB插座的布局
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meter_ms4_control_layout);
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		// If neither the intent nor the global has a device, the screen cannot work, so the user
		// is sent to scene editing and this screen closes.
		if (mDevice == null) {
			mDevice = RmtApplaction.mControlDevice;
			if (mDevice == null) {
				CommonUnit.toActivity(this, SceneEditActivity.class);
				this.finish();
				return;
			}
		} else {
			// Storing the device here means later changes to mDevice, such as setSubDevice, can
			// also be seen through the global.
			RmtApplaction.mControlDevice = mDevice;
		}
		setBlackBackVisible();
		this.setTitleColor(getResources().getColor(R.color.white));
		if (mDevice != null) {
			this.setTitle(mDevice.getDeviceName());
		}
		myOnSingleClickListener = new MyOnSingleClickListener();
		// The MS3USB strip keeps its names apart from the four-outlet strip, in the ms3usbname
		// file.
		if(mDevice.getDeviceType()== DeviceType.MS3USB_METER){
			mMS4NameSharedPreferences = this.getSharedPreferences("ms3usbname", Context.MODE_PRIVATE);
		}else {
			mMS4NameSharedPreferences = this.getSharedPreferences("ms4name", Context.MODE_PRIVATE);
		}
		findView();
		setListener();
		setMeterMs4Name();
	}
	
	private void findView(){

		mHave_usb = (ImageView) findViewById(R.id.have_USB);
		mNo_usb = (ImageView) findViewById(R.id.no_USB);
		
		usb_trips = (LinearLayout) findViewById(R.id.trips_usb);
		nousb_trips = (LinearLayout) findViewById(R.id.trips_nousb);
		
		usb_trip = (LinearLayout) findViewById(R.id.index_layoutusb);
		nousb_trip = (LinearLayout) findViewById(R.id.index_layout);
		
		bt_switch_all_on = (ImageButton) findViewById(R.id.all_control_switch);
		// For MS3USB the fields are wired in reverse, so bt_switch_s1 is the strips_four_switch
		// view and so on; since the click handler goes by view id, this does not change which
		// outlet is sent.
		if(mDevice.getDeviceType() == DeviceType.MS3USB_METER){
			//ImageButton
			bt_switch_s1 = (ImageButton) findViewById(R.id.strips_four_switch);
		    bt_switch_s2 = (ImageButton) findViewById(R.id.strips_three_switch);
		    bt_switch_s3 = (ImageButton) findViewById(R.id.strips_two_switch);
		    bt_switch_s4 = (ImageButton) findViewById(R.id.strips_one_switch);
		    
		    //TextView
		    mS1Name = (TextView) findViewById(R.id.strips_one);
			mS2Name = (TextView) findViewById(R.id.strips_two);
			mS3Name = (TextView) findViewById(R.id.strips_three);
			mS4Name = (TextView) findViewById(R.id.strips_four);
			
			//最里面的布局
			mHave_usb.setVisibility(View.VISIBLE);
			// Only the layout set for this variant is shown; INVISIBLE still reserves space for
			// the other set.
			mNo_usb.setVisibility(View.INVISIBLE);
			
			usb_trip.setVisibility(View.VISIBLE);
			usb_trips.setVisibility(View.VISIBLE);
			nousb_trips.setVisibility(View.INVISIBLE);
			nousb_trip.setVisibility(View.INVISIBLE);
		}else{
			//ImageButton
			bt_switch_s1 = (ImageButton) findViewById(R.id.strips_one_switch);
		    bt_switch_s2 = (ImageButton) findViewById(R.id.strips_two_switch);
		    bt_switch_s3 = (ImageButton) findViewById(R.id.strips_three_switch);
		    bt_switch_s4 = (ImageButton) findViewById(R.id.strips_four_switch);
		    
		    //TextView
		    mS1Name = (TextView) findViewById(R.id.strips_one1);
			mS2Name = (TextView) findViewById(R.id.strips_two1);
			mS3Name = (TextView) findViewById(R.id.strips_three1);
			mS4Name = (TextView) findViewById(R.id.strips_four1);
			
			//最里面的布局
			mHave_usb.setVisibility(View.INVISIBLE);
			mNo_usb.setVisibility(View.VISIBLE);
			
			usb_trip.setVisibility(View.INVISIBLE);
			usb_trips.setVisibility(View.INVISIBLE);
			nousb_trips.setVisibility(View.VISIBLE);
			nousb_trip.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListener(){
		
		bt_switch_s1.setOnClickListener(myOnSingleClickListener);
		bt_switch_s2.setOnClickListener(myOnSingleClickListener);
		bt_switch_s3.setOnClickListener(myOnSingleClickListener);
		bt_switch_s4.setOnClickListener(myOnSingleClickListener);
		bt_switch_all_on.setOnClickListener(myOnSingleClickListener);
	}
	
	private void setMeterMs4Name(){
		
		// The MS3USB defaults run USB, S3, S2, S1 across labels 1 to 4, which matches the reversed
		// button wiring.
		if(mDevice.getDeviceType()==DeviceType.MS3USB_METER){
			mS1Name.setText(getPerferenceName(1, "USB"));
			mS2Name.setText(getPerferenceName(2, "S3"));
			mS3Name.setText(getPerferenceName(3, "S2"));
			mS4Name.setText(getPerferenceName(4, "S1"));
		}else{
			mS1Name.setText(getPerferenceName(1, "S1"));
			mS2Name.setText(getPerferenceName(2, "S2"));
			mS3Name.setText(getPerferenceName(3, "S3"));
			mS4Name.setText(getPerferenceName(4, "S4"));
		}
		
	}
	public String getPerferenceName(int index , String defalutName){
		// For example, index 2 on an MS3USB strip with nothing stored reads the key MAC+"2" and
		// returns "S3".
		return mMS4NameSharedPreferences.getString(mDevice.getDeviceMac()+index, defalutName);
	}
	class MyOnSingleClickListener extends OnSingleClickListener{

		@Override
		public void doOnClick(final View v) {
			// The sp_status entries give the indexes the dialog returns; index 1 means switch on,
			// and any other valid index means switch off.
			final String []itemStrings=getResources().getStringArray(R.array.sp_status);
			BLListAlert.showAlert(SelectMeterMs4Activity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					// Indexes outside the item list, for example from dismissing the dialog, are
					// ignored and nothing is sent.
					if(whichButton<itemStrings.length){
						Intent intent=new Intent();
						intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
						intent.putExtra("INTENT_HONYAR_MS3", true);
						int subDevice = 0;
						String mName = mDevice.getDeviceName();
						// An empty device name is replaced with a default, so the generated
						// command names never lack a device part.
						if(TextUtils.isEmpty(mName)){
							mName = getString(R.string.ms4_default_name);
						}
						switch (v.getId()) {
						// The action code for on is the outlet index 0 to 4, and for off it is
						// that index plus 6; for example, strips_two_switch gives 1 for on and 7
						// for off.
						case R.id.strips_one_switch:
							intent.putExtra("INTENT_NAME", whichButton==1? getString(R.string.format_switch_open, getString(R.string._u_S1, mName)):getString(R.string.format_switch_close, getString(R.string._u_S1, mName)));
							subDevice = 0;
							intent.putExtra("INTENT_ACTION", (long)(whichButton==1? 0 : 6));
							break;
						case R.id.strips_two_switch:
							intent.putExtra("INTENT_NAME", whichButton==1? getString(R.string.format_switch_open, getString(R.string._u_S2, mName)):getString(R.string.format_switch_close, getString(R.string._u_S2, mName)));
							subDevice = 1;
							intent.putExtra("INTENT_ACTION", (long)(whichButton==1? 1 : 7));
							break;
						case R.id.strips_three_switch:
							intent.putExtra("INTENT_NAME", whichButton==1? getString(R.string.format_switch_open, getString(R.string._u_S3, mName)):getString(R.string.format_switch_close, getString(R.string._u_S3, mName)));
							subDevice = 2;
							intent.putExtra("INTENT_ACTION", (long)(whichButton==1? 2 : 8));
							break;
						case R.id.strips_four_switch:
							intent.putExtra("INTENT_NAME", whichButton==1? getString(R.string.format_switch_open, getString(R.string._u_S4, mName)):getString(R.string.format_switch_close, getString(R.string._u_S4, mName)));
							subDevice = 3;
							intent.putExtra("INTENT_ACTION", (long)(whichButton==1? 3 : 9));
							break;
						case R.id.all_control_switch:
							// The all-outlets case uses different labels for opening and closing,
							// where each single outlet uses one label for both.
							intent.putExtra("INTENT_NAME", whichButton==1? getString(R.string.format_switch_open, getString(R.string._u_all_on, mName)):getString(R.string.format_switch_close, getString(R.string._u_all_off, mName)));
							subDevice = 4;
							intent.putExtra("INTENT_ACTION", (long)(whichButton==1? 4 : 10));
							break;
						default:
							break;
						}
						// The sub-device index is set on the device object before it is put into
						// the intent, so the copy sent along carries which outlet the action is
						// for.
						mDevice.setSubDevice(subDevice);
						intent.setClass(SelectMeterMs4Activity.this, SceneEditActivity.class);
						intent.putExtra("INTENT_DEVICE", mDevice);
						SelectMeterMs4Activity.this.startActivity(intent);
						SelectMeterMs4Activity.this.overridePendingTransition(R.anim.roll,R.anim.roll_down);
						// This screen closes after handing off, leaving SceneEditActivity to
						// continue the scene.
						SelectMeterMs4Activity.this.finish();
					}
				}
			}, null).show();
		}
	}
}
