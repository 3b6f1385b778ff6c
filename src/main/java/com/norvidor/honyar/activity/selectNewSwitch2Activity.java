/*
 * Lets the user pick one channel of a two-channel switch, or both channels at once, plus an on or
 * off state, and hands that choice to SceneEditActivity. onCreate resolves the device from the
 * intent or from the application-wide RmtApplaction.mControlDevice. It then wires the three power
 * buttons to one shared listener and labels the two channels with their saved names. A click opens
 * a list dialog. A valid pick builds an intent carrying a name, an action code and a sub-device
 * index, starts the scene editor and closes this screen.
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
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

public class selectNewSwitch2Activity extends BaseTitleActivity {
    private ImageView mPowerL1;
    private ImageView mPowerL2;
    private ImageView mPowerAll;

    private TextView  mNameL1;
    private TextView  mNameL2;
    
    /**
     * Both branches of onCreate make this the same object as RmtApplaction.mControlDevice, so
     * setSubDevice below also changes the application-wide device.
     */
    private ManageDevice mDevice	=	null;
    private MyOnSingleClickListener myOnSingleClickListener	=	null;   
    /**
     * Holds the per-channel display names, keyed by the device MAC followed by the channel number.
     */
    private SharedPreferences     mMS4NameSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
           
        setContentView(R.layout.new_switch2_layout);   
        
        mDevice	=	(ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        
        // With no device in the intent, the application-wide one is reused. If that is null too,
        // there is nothing to edit, so the scene editor opens and this screen ends before any view
        // is touched.
        if(mDevice	==	null){
    		mDevice	=	RmtApplaction.mControlDevice;
    		if(mDevice	==	null){
    			CommonUnit.toActivity(this, SceneEditActivity.class);
    			finish();
    			return;
    		}
    	}else{
    		// Storing the passed device lets a later launch without the extra fall back to it.
    		RmtApplaction.mControlDevice	=	mDevice;
    	}
		
        setBlackBackVisible();
		setTitleColor(getResources().getColor(R.color.white));
		if(mDevice	!=	null){		
			setTitle(mDevice.getDeviceName());
		}			
		
		myOnSingleClickListener	=	new MyOnSingleClickListener();
		
		// Mode 0 is MODE_PRIVATE.
		mMS4NameSharedPreferences        = getSharedPreferences("ms4name", 0);
        
        // Order matters: the listener and the views must exist before setListener, and the
        // preferences before setNewSwitchName, or these calls hit null fields.
        findView();
        setListener();
        setNewSwitchName();       
	}    
    
    private void findView(){
    	mPowerL1	=	(ImageView)findViewById(R.id.btn_power_line1);
    	mPowerL2	=	(ImageView)findViewById(R.id.btn_power_line2);
    	mPowerAll	=	(ImageView)findViewById(R.id.btn_power_all);
    	
    	mNameL1		=	(TextView)findViewById(R.id.switch_name_line1);
    	mNameL2		=	(TextView)findViewById(R.id.switch_name_line2);
    }
    
    private void setListener(){
    	mPowerL1.setOnClickListener(myOnSingleClickListener);
    	mPowerL2.setOnClickListener(myOnSingleClickListener);
    	mPowerAll.setOnClickListener(myOnSingleClickListener);
    }
    
    private void setNewSwitchName(){
        mNameL1.setText(getPerferenceName(1,"S1"));
        mNameL2.setText(getPerferenceName(2,"S2"));
    }
    
    /**
     * For index 2 the key is the MAC with "2" appended. If nothing is saved under it, the default
     * such as "S2" is returned.
     */
    public String getPerferenceName(int index,String defName){
    	return mMS4NameSharedPreferences.getString(mDevice.getDeviceMac()+index, defName);
   }
    
    class MyOnSingleClickListener extends OnSingleClickListener{

		@Override
		public void doOnClick(final View v) {
			final String[]	itemStrings	=	getResources().getStringArray(R.array.sp_status);
	    	BLListAlert.showAlert(
	    			selectNewSwitch2Activity.this, getString(R.string.please_choose),
	    			itemStrings, "", new BLListAlert.OnAlertSelectId() {					
						@Override
						public void onClick(int whichButton) {
							
							// Only indexes below the item count build an intent; any other value
							// does nothing here.
							if(whichButton	<	itemStrings.length){
								Intent	intent	=	new Intent();
								intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
								intent.putExtra("INTENT_HONYAR_MS3", true);
								
								int subDevice	=	0;
								String deviceName	=	mDevice.getDeviceName();
								// An empty device name is replaced by a generic label so the
								// generated scene name still has a device part.
								if(TextUtils.isEmpty(deviceName)){
									deviceName	=	getString(R.string.new_switch2_name);
								}
										
								switch (v.getId()) {
								case R.id.btn_power_line1:
									intent.putExtra("INTENT_NAME", whichButton==1?getString(R.string.format_switch_open,getString(R.string._u_S1,deviceName)):getString(R.string.format_switch_close,getString(R.string._u_S1,deviceName)));
									subDevice	= 	0;									
									intent.putExtra("INTENT_ACTION", (long)(whichButton==1?0:6));
									break;
								case R.id.btn_power_line2:
									intent.putExtra("INTENT_NAME", whichButton==1?getString(R.string.format_switch_open,getString(R.string._u_S2,deviceName)):getString(R.string.format_switch_close,getString(R.string._u_S2,deviceName)));
									subDevice	= 	1;
									intent.putExtra("INTENT_ACTION", (long)(whichButton==1?1:7));
									break;								
								case R.id.btn_power_all:
									intent.putExtra("INTENT_NAME", whichButton==1?getString(R.string.format_switch_open,getString(R.string._u_all_on,deviceName)):getString(R.string.format_switch_close,getString(R.string._u_all_off,deviceName)));
									subDevice	= 	4;
									intent.putExtra("INTENT_ACTION", (long)(whichButton==1?4:10));
									break;
								}
								
								// Set before the device is serialized into the intent, so the
								// editor receives the chosen channel.
								mDevice.setSubDevice(subDevice);
								intent.setClass(selectNewSwitch2Activity.this, SceneEditActivity.class);
								intent.putExtra("INTENT_DEVICE", mDevice);
								startActivity(intent);
								// Must follow startActivity to replace the default transition;
								// finish then drops this picker from the back stack.
								overridePendingTransition(R.anim.roll, R.anim.roll_down);
								finish();	
							}
							
						}
					}, null).show();
		}
    	
    }

}
