/*
 * Hosts the timer and delay tabs for the current device, with two custom buttons acting as the tab
 * bar. onCreate adds the timer tab at once and starts a background query of the device's delay
 * state. The delay tab is created lazily on the first press of the period button: it opens the
 * detail screen when the query found an active delay and the edit screen otherwise. Without a
 * current device, the screen opens the main tab activity and closes.
 */
package com.norvidor.honyar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;

public class Ms4TimeTaskTabActivity  extends TabActivity {

	private Button btnTimedelay ;
	private Button btnTime;
	private Button[] btnArrays;
	private TabHost tabHost;
	/**
	 * Static and set from the sub-device in onCreate; the query sends indexValue + 1, so
	 * sub-device 0 is checked as index 1.
	 */
	private static int indexValue = 0;
	private HonyarMs4SwitchDelayState honyarInfo;
	private BLHonyarDataParse mBlHonyarDataParse ;
	/**
	 * Written by the query thread and read on the UI thread when the delay tab is built, and
	 * volatile makes that write visible. It stays false until the reply arrives, so a press before
	 * then opens the edit screen.
	 */
	private volatile boolean mDelayTimeView = false;
	/**
	 * The delay tab is added only once; its content is fixed by the state at the first press, and
	 * later presses only switch to it.
	 */
	private boolean mDelayTabAdded = false;
	private ManageDevice mControldDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab_ms4_time_task);

		mControldDevice = RmtApplaction.mControlDevice;
		if (mControldDevice == null) {
			CommonUnit.toActivity(Ms4TimeTaskTabActivity.this, HonyarTabActivity.class);
			finish();
		}
		else{
			if(null != mControldDevice)
				indexValue = mControldDevice.getSubDevice();
			mBlHonyarDataParse = new BLHonyarDataParse();
			queryDelayTimeView();
			tabHost = this.getTabHost();  
			Intent intent = new Intent().setClass(this, Ms4TimerListActivity.class);  	  
			TabHost.TabSpec phone = tabHost  
					.newTabSpec(this.getString(R.string.timer_tab))  
					.setIndicator(this.getString(R.string.timer_tab))  
					.setContent(intent); 

			tabHost.addTab(phone);  

			final Button timerBtn = (Button) findViewById(R.id.timer_btn);
			final Button periodBtn = (Button) findViewById(R.id.period_btn);

			// The timer tab is selected first and the buttons are styled to match, since no click
			// has run yet.
			tabHost.setCurrentTab(0);
			timerBtn.setTextColor(Color.RED); 
			timerBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dingshi_yes, 0, 0);
			periodBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yanshi_no, 0, 0);

			// 存起来方便循环处理  
			btnArrays = new Button[]{timerBtn, periodBtn};

			timerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setTextColor(timerBtn);
					timerBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dingshi_yes, 0, 0);
					periodBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yanshi_no, 0, 0);
					tabHost.setCurrentTabByTag(getString(R.string.timer_tab));
				}
			});  

			periodBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TabHost.TabSpec delay; 
					if (mDelayTimeView) {
						delay = tabHost  
								.newTabSpec(getString(R.string.delay_tab))  
								.setIndicator(getString(R.string.delay_tab))  
								.setContent(toActivity(Ms4DelayTimeDetailActivity.class));
					} else {
						delay = tabHost  
								.newTabSpec(getString(R.string.delay_tab))  
								.setIndicator(getString(R.string.delay_tab))  
								.setContent(toActivity(Ms4DelayTimeEditActivity.class));
					}
					if (!mDelayTabAdded) {
						tabHost.addTab(delay);
						mDelayTabAdded = true;
					}
					setTextColor(periodBtn);
					timerBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dingshi_no, 0, 0);
					periodBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.yanshi_yes, 0, 0);
					tabHost.setCurrentTabByTag(getString(R.string.delay_tab));  
				}
			});  
		}
	}

	/** 
	 * 设置字的颜色并且恢复其它tab原来的颜色 
	 * @param button 
	 */  
	private void setTextColor(Button button){  
		// Resets every button to the normal color before marking the chosen one red, so only one
		// button stays highlighted.
		for (Button btn : btnArrays) {  
			btn.setTextColor(getResources().getColor(R.color.ms4_text_color)); 
		}  
		button.setTextColor(Color.RED); 
	}  

	/**
	 * Makes a blocking request, so it must run off the UI thread as queryDelayTimeView does.
	 * Returns false when the reply is missing or non-zero, when both delay start values at index
	 * are non-zero, or when the enable value is zero or less; otherwise it returns true.
	 */
	public boolean getDelayTimeStatus(int index) {
		String sendData;
		// These types use the new switch delay format, parsed from the raw data; every other type
		// uses the MS form, and its data is passed through packageV2Data first.
		if((mControldDevice.getDeviceType() == DeviceType.MS4_METER) ||(mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER) ||
		(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) || (mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) ||
		(mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1) || (mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2) ||
		(mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3) || (mControldDevice.getDeviceType() == DeviceType.MS3USB_METER))
		{
			sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes());// 新设备
			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
			ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
			if(result != null && result.getCode() == 0)
			{
				honyarInfo = new HonyarMs4SwitchDelayState();
				honyarInfo = mBlHonyarDataParse.getHonyarNewSwitchDelayStatus(result.getData());
				if ((honyarInfo.getDelayStart1(index) != 0 && honyarInfo.getDelayStart2(index) != 0) || (honyarInfo.getSEnabel(index) <= 0)) {
					return false;
				}
				else
					return true;
			}else
				return false;
		}
		else
		{
			sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
			ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
			if(result != null && result.getCode() == 0)
			{
				honyarInfo = new HonyarMs4SwitchDelayState();
				honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(result.getData()));
				if ((honyarInfo.getDelayStart1(index) != 0 && honyarInfo.getDelayStart2(index) != 0) || (honyarInfo.getSEnabel(index) <= 0)) {
					return false;
				}
				else
					return true;
			}else
				return false;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(Ms4TimeTaskTabActivity.this);  
	}
	@Override
	public void onPause ()
	{
		super.onPause();
		MobclickAgent.onPause(Ms4TimeTaskTabActivity.this);  

	}

	/**
	 * Builds an explicit intent for a tab's content activity.
	 */
	private <T> Intent toActivity(Class<T> desClass) {

		Intent intent = new Intent();
		intent.setClass(this, desClass);
		return intent;
	}

	private void queryDelayTimeView() {
		// Runs once per onCreate; the result only affects the delay tab if it arrives before the
		// first press of the period button.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mDelayTimeView = getDelayTimeStatus(indexValue + 1);
			}
		}).start();
	}
}
