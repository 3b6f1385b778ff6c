/*
 * Shows and toggles the two delay timers of one sub-device channel. onCreate takes the channel
 * number as the sub-device index plus one and wires up the views. When the enable state is on,
 * onResume starts one of two polling threads, chosen by device type. Each thread requests the
 * delay status every ten seconds, stores the decoded result in honyarInfo and posts refreshView to
 * the UI thread. onPause clears mInRefreshIng and interrupts the thread so its loop ends, while
 * the enable toggle sends a set-delay command through controlEair.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;

public class Ms4DelayTimeDetailActivity extends BaseTitleActivity {

	private TextView mTVtime1, mTVtime2;
	private TextView mTVRunningTextView;
	
	private TextView mTVRunning2TextView;

	private LinearLayout mTimeLayout2;
	
	private TextView mTVStatus1,mTVStatus2;
	
	private ImageView mOnEnableView;
	private TextView mBtTimeTask,mEditBtn;
	/**
	 * One-based channel number, the sub-device index plus one; sub-device 0 maps to channel 1. It
	 * is passed to every honyarInfo getter and to both command builders.
	 */
	private int index;
	private ManageDevice mControldDevice;
	private BLHonyarDataParse mBlHonyarDataParse;
	/**
	 * Poller for the older protocol. It is volatile so that the identity check in run sees the
	 * null written on the main thread by onPause or onResume.
	 */
	private volatile RefreshCycleTimeThread mRefreshStatusThread;
	
	/**
	 * Poller for the new-switch protocol, with the same volatile identity check as the older
	 * poller.
	 */
	private volatile RefreshNewSwitchCycleTimeThread mRefreshNewSwitchStatusThread;
	/**
	 * True while the delay task is enabled. onResume uses it to decide whether to start or stop
	 * polling, the title toggle flips it, and refreshView sets it false once both timers have
	 * finished.
	 */
	private  boolean mOnButtonState = true;
	/**
	 * Latest decoded status, written by a polling thread and read on the UI thread. It stays null
	 * until the first successful poll, which is why the edit click returns early.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;
    /**
     * Loop condition for both polling threads; it is true from onResume until onPause.
     */
    private volatile boolean mInRefreshIng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms4_delay_time_layout);
		setBlackBackVisible();
		mControldDevice = mApplication.mControlDevice;
		index = mControldDevice.getSubDevice()+1;
		mBlHonyarDataParse = new BLHonyarDataParse();
		setTitleColor(getResources().getColor(R.color.white));
		setTitle(getString(R.string.title_delay_task)+":"+mControldDevice.getSubDevName());
		setBackGone();
		findView();
		setListener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This must be set before the thread starts, because a fresh activity has it false and run
		// would leave its loop at once.
		mInRefreshIng = true;
		mControldDevice = mApplication.mControlDevice;
		if(mOnButtonState){
			// these device types use the new switch delay protocol
			if(mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH1||
					mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH2||
					(mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3) ||
					(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) ||
					(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) ||
					(mControldDevice.getDeviceType() == DeviceType.MS3USB_METER) ||
					(mControldDevice.getDeviceType() == DeviceType.MS4_METER) ||
					(mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER)){
				// The null check stops a second resume from starting a duplicate poller. onPause
				// nulls the field, so the next resume creates a fresh thread.
				if (mRefreshNewSwitchStatusThread == null) {
					mRefreshNewSwitchStatusThread = new RefreshNewSwitchCycleTimeThread();
					mRefreshNewSwitchStatusThread.start();
				}
			}else{
				if (mRefreshStatusThread == null) {
					mRefreshStatusThread = new RefreshCycleTimeThread();
					mRefreshStatusThread.start();
				}
			} 
		}else{
			if(mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH1||
					mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH2||
					(mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3) ||
					(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) ||
					(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) ||
					(mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER) ||
					(mControldDevice.getDeviceType() == DeviceType.MS4_METER) ||
					(mControldDevice.getDeviceType() == DeviceType.MS3USB_METER)){
				// The interrupt cuts the thread's sleep short, and nulling the field makes its
				// identity check fail, so its loop exits.
				if(mRefreshNewSwitchStatusThread!=null){
		            mRefreshNewSwitchStatusThread.interrupt();
		            mRefreshNewSwitchStatusThread = null;
		        }
			}else{
				if(mRefreshStatusThread!=null){
		            mRefreshStatusThread.interrupt();
		            mRefreshStatusThread = null;
		        }
			}
		}
	}

	private void findView() {
		mTVtime1 = (TextView) findViewById(R.id.timer);
		mTVtime2 = (TextView) findViewById(R.id.timer2);
		mTVRunningTextView = (TextView) findViewById(R.id.period_off_time_text);
		mTVRunning2TextView = (TextView) findViewById(R.id.period_off_time_text2);
		mBtTimeTask = (TextView) findViewById(R.id.btn_add_timer);
		mOnEnableView = (ImageView) findViewById(R.id.period_on_time_enable_button);
		mTimeLayout2 = (LinearLayout) findViewById(R.id.period_off_time_layout2);
		mTVStatus1 = (TextView) findViewById(R.id.delay_status1);
		mTVStatus2 = (TextView) findViewById(R.id.delay_status2);
		mEditBtn = (TextView) findViewById(R.id.btn_edit);
	}

	/**
	 * A start flag of 0 marks that timer as running. If timer 1 is running, timer 2 is waiting. If
	 * timer 1 has finished, timer 2 is either running or also finished. When both have finished,
	 * the task is shown as disabled and mOnButtonState goes false, so the next onResume stops
	 * polling instead of starting it.
	 */
	public void refreshView() {
		if(honyarInfo!=null){
			// Delay seconds are shown as hh:mm:ss by the single-argument toTime.
			mTVtime1.setText(toTime(honyarInfo.getDelaySecond1(index)));
			mTVtime2.setText(toTime(honyarInfo.getDelaySecond2(index)));	
			if(honyarInfo.getDelayStart1(index)==0){
				mTVRunningTextView.setText(R.string.delay_time_running);
				mTVRunningTextView.setTextColor(Color.RED);
				if(honyarInfo.getDelayStart2(index)==0){
					mTVRunning2TextView.setText(R.string.delay_time_waiting);
				}
				mTVRunning2TextView.setTextColor(Color.BLACK);
			}else{
				mTVRunningTextView.setText(R.string.delay_time_finishing);
				mTVRunningTextView.setTextColor(Color.BLACK);
				if(honyarInfo.getDelayStart2(index)==0){
					mTVRunning2TextView.setText(R.string.delay_time_running);
					mTVRunning2TextView.setTextColor(Color.RED);
				}else{
					mOnButtonState = false;
					mOnEnableView.setImageResource(R.drawable.btn_unenable);
					mTVRunning2TextView.setText(R.string.delay_time_finishing);
					mTVRunning2TextView.setTextColor(Color.BLACK);
				}
			}
			
			// A value of 1 hides the second timer row; INVISIBLE still keeps its space in the
			// layout.
			if(honyarInfo.getSEnabel(index)==1){
				mTimeLayout2.setVisibility(View.INVISIBLE);
			}else{
				mTimeLayout2.setVisibility(View.VISIBLE);
			}
			
			// Control value 1 labels the timer as a switch-on task, and any other value labels it
			// as a delay-off task.
			if(honyarInfo.getDelayControl1(index)==1){
				mTVStatus1.setText(R.string.title_time_on_task);
			}else{
				mTVStatus1.setText(R.string.title_delay_off_task);
			}
			
			if(honyarInfo.getDelayControl2(index)==1){
				mTVStatus2.setText(R.string.title_time_on_task);
			}else{
				mTVStatus2.setText(R.string.title_delay_off_task);
			}
		}
	}


	
	private void setListener() {
		mBtTimeTask.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Ms4DelayTimeDetailActivity.this, Ms4TimerListActivity.class);
				startActivity(intent);
				// This screen closes, so the list screen replaces it rather than stacking on top.
				finish();
			}
		});
		setTitleEdit(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Until a status has arrived there is no enable flag or control value to hand to
				// the editor.
				if (honyarInfo == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(Ms4DelayTimeDetailActivity.this, Ms4DelayTimeEditActivity.class);
			    // The times come from the device record, which holds the values stored after the
			    // last successful set. The enable flag and control value come from the polled
			    // status.
			    intent.putExtra("time1",mControldDevice.gethonyarMs4State_delaytime1(index));
			    intent.putExtra("time2",mControldDevice.gethonyarMs4State_delaytime2(index));
			    intent.putExtra("enable",honyarInfo.getSEnabel(index));
			    intent.putExtra("time1status",honyarInfo.getDelayControl1(index));
			    intent.putExtra("INTENT_ADD_TIME_NEW", true);
			    startActivity(intent);
			    finish();
			}
		});
		
		
		setTitleEnable(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Disabling sends status 5 and enabling sends status 1, both with the stored
				// times. The flag and icon change at once, before the device replies.
				if (mOnButtonState) {
					mOnButtonState = false;
					mTitleEnable.setImageResource(R.drawable.btn_unenable);
					controlEair(index,mControldDevice.gethonyarMs4State_delaytime1(index),
							mControldDevice.gethonyarMs4State_delaytime2(index), 5);
				} else {
					mOnButtonState = true;
					mTitleEnable.setImageResource(R.drawable.btn_enable);
					controlEair(index,mControldDevice.gethonyarMs4State_delaytime1(index),
							mControldDevice.gethonyarMs4State_delaytime2(index), 1);
				}
			}
		});
	
	}

	private void initView() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mInRefreshIng = false;
		if(mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH1||
				mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH2||
				(mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3) ||
				(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) ||
				(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) ||
				(mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER) ||
				(mControldDevice.getDeviceType() == DeviceType.MS3USB_METER) ||
				(mControldDevice.getDeviceType() == DeviceType.MS4_METER)){
			if(mRefreshNewSwitchStatusThread!=null){
	            mRefreshNewSwitchStatusThread.interrupt();
	            mRefreshNewSwitchStatusThread = null;
	        }
		}else{
			if(mRefreshStatusThread!=null){
	            mRefreshStatusThread.interrupt();
	            mRefreshStatusThread = null;
	        }
		}
	}

	/**
	 * Pads each part to two digits and fills them into the shared delay format string.
	 */
	private String toTime(int hour, int min, int sec) {
		return getString(R.string.format_delay_time2, String.format("%02d", hour), String.format("%02d", min), String.format("%02d", sec));
	}
	
	/**
	 * Converts to seconds; for example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
	 */
	private int totalDelayTime(int hour, int min, int sec) {
		return hour * 60 * 60 + min * 60 + sec;
	}
	
	/**
	 * Builds the set-delay payload in the protocol matching the device type and wraps it for the
	 * controlled device. It then sends it asynchronously behind a progress dialog. A reply code of
	 * 0 stores the times on the device record under sub-device plus one. Any other code shows its
	 * parsed error text, and an unparseable reply shows the network error.
	 */
	public void  controlEair(final int index,final int onTime,final int offTime,final int status)
	{

		byte [] sendData ;
		if(mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH1||
				mControldDevice.getDeviceType()==DeviceType.TOUCH_SWITCH2||
				(mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3) ||
				(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) ||
				(mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) ||
				(mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER) ||
				(mControldDevice.getDeviceType() == DeviceType.MS3USB_METER) ||
				(mControldDevice.getDeviceType() == DeviceType.MS4_METER)){
			sendData = mBlHonyarDataParse.setNewSwitchDelayTime(index, onTime,  offTime, status);
		}else{
			sendData = mBlHonyarDataParse.setMs4DelayTime(index, onTime,  offTime, status);
		}
		String showData = BLNetworkParser.setData(mApplication.mControlDevice,sendData);
		mApplication.mNetUnit.sendData(showData, new AsyncTaskCallBack()
		{
			// The dialog is created in onPreExecute and dismissed first thing in onPostExecute, so
			// it closes whatever the reply is.
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute()
			{
				mMyProgressDialog = MyProgressDialog.createDialog(Ms4DelayTimeDetailActivity.this);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String returnMSG)
			{
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						mControldDevice.sethonyarMs4DelayTime(mControldDevice.getSubDevice()+1,
								onTime,offTime);
					} else {
						CommonUnit.toastShow(Ms4DelayTimeDetailActivity.this, ErrCodeParseUnit.parser(Ms4DelayTimeDetailActivity.this, result.getCode()));
					} 
				} else {
					CommonUnit.toastShow(Ms4DelayTimeDetailActivity.this,R.string.err_network);
				}
			}
		});
	
	} 
	
	/**
	 * Writes each byte as two lowercase hex digits followed by a comma, including after the last
	 * byte. Negative bytes sign-extend to eight digits, so only the last two are kept; for
	 * example, -1 gives "ffffffff", which becomes "ff". Short results are zero-padded, so 10 gives
	 * "a", which becomes "0a".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String result = Integer.toHexString(bytes[i]);
			int value = result.length();
			if (value == 1) {
				sb.append("0").append(result);
			} else if (value > 2) {
				int start = value - 2;
				sb.append(result.substring(start, value));
			}
			else {
				sb.append(result);
			}
			sb.append(",");
		}
		return sb.toString();
	}
	
	

	/**
	 * Polls the delay status with the new-switch command, whose reply data is decoded directly.
	 */
	class RefreshNewSwitchCycleTimeThread extends Thread {
		
		public RefreshNewSwitchCycleTimeThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			// The loop ends once onPause clears the flag or the field no longer points at this
			// thread, so a replaced thread stops after its current request.
			while (mInRefreshIng && mRefreshNewSwitchStatusThread == this) {
				byte[] sendData = mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes();
				String showData = BLNetworkParser.setData(mApplication.mControlDevice, sendData);
				// The request blocks, which is why it runs on this background thread and not on
				// the UI thread.
				String returnMSG = mApplication.mBlNetworkSdk.requestDispatch(showData);
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						honyarInfo = new HonyarMs4SwitchDelayState();
						honyarInfo = mBlHonyarDataParse.getHonyarNewSwitchDelayStatus(result.getData());
						// Views are only touched on the UI thread, so the refresh is posted there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								refreshView();
							}
						});
					}
				}
				try {
					// The ten-second poll interval. An interrupt ends the sleep early and is only
					// logged, after which the loop condition is checked again.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Polls with the older status command. Its reply data goes through CommonUnit.packageV2Data
	 * before decoding, unlike the new-switch poller.
	 */
	class RefreshCycleTimeThread extends Thread {
		
		public RefreshCycleTimeThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			while (mInRefreshIng && mRefreshStatusThread == this) {
				String showData = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
				String returnMSG = mApplication.mBlNetworkSdk.requestDispatch(showData);
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						honyarInfo = new HonyarMs4SwitchDelayState();
						honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(result.getData()));
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								refreshView();
							}
						});
					}
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Splits a seconds count into hours, minutes and seconds; for example, 3725 gives 1 h, 62 % 60
	 * = 2 min and 5 s, shown as 01, 02, 05. Hours are not capped at 24, so 90000 s shows 25 hours.
	 */
	private String toTime(int sec) {
		int hour = sec / 3600;
		int mins = (sec / 60) % 60;
		int sencond = sec % 60;
		
		return getString(R.string.format_delay_time2, String.format("%02d", hour), String.format("%02d", mins), String.format("%02d", sencond));
	}
	
}
