/*
 * Drives the control screen of a four-outlet device of type MS4 or NEW_MS4. It toggles single
 * outlets or all of them at once, shows a countdown per outlet to the next timer or delay action,
 * and lets the user rename outlets. The device comes from the intent extra or from
 * mApplication.mControlDevice, and both are kept pointing at the same object, which the network
 * commands read. While the screen is resumed, a three-second Timer polls switch state, delay state
 * and the timer list. The replies, handled in AsyncTaskCallBack.onPostExecute, fill the device
 * model, honyarInfo and mPeriodList, which getDelayTime and checkPeriodTime then read to build the
 * countdown text. Outlet names live in SharedPreferences under the device MAC plus a 1-based index
 * and are synced with shortcut rows in the database.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click and long-click listener for every switch, name and countdown view; each
 * handler dispatches on the view id.
 */
public class Ms4ControlActivity extends BaseTitleActivity implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * The device being shown. Its k1–k4 states change locally on taps and are overwritten by each
	 * successful status poll. Its sub-device value tells later screens which outlet is meant.
	 */
	private ManageDevice mContrDevice;
	private ImageButton bt_switch_k1;
	private ImageButton bt_switch_k2;
	private ImageButton bt_switch_k3;
	private ImageButton bt_switch_usb;
	private ImageButton bt_switch_all_on;
	private ImageView img_indicator_usb;
	
	private TextView mDelayTime_k1; 
	private TextView mDelayTime_k2;
	private TextView mDelayTime_k3;
	private TextView mDelayTime_usb;
	private TextView mS1Name;
	private TextView mS2Name;
	private TextView mS3Name;
	private TextView mS4Name;
	private BLHonyarDataParse mBlHonyarDataParse;
	private ModuleTimerParse mModuleTimerParse;
	/**
	 * While true, onClick returns at once and ignores every tap.
	 */
	private boolean mInSwitchControl = false;
	
	private boolean mInRefreshIng;
	/**
	 * Polling timer. It is null whenever the screen is paused, so onResume knows to start a new
	 * one.
	 */
	private Timer mCheckDelayTimer;
	
	/**
	 * 1-based number (1–4) of the name label being edited. It is static, so it is shared across
	 * instances, and the rename dialog's save button reads it at the moment it is pressed.
	 */
	private static int mWhichSClick = 1;
	
	private SharedPreferences mMS4NameSharedPreferences;

	/**
	 * ERR_TIME (-1) in showHour/showMin means no upcoming time has been found for that outlet yet.
	 */
	private int ERR_TIME = -1;
	/**
	 * Target time of each outlet's next action, indexed 0–3. Hours may reach 24 or more for
	 * next-day timers, and minutes may pass 59 after a delay is added, because only the difference
	 * to the current time is ever shown.
	 */
	private int[] showHour = new int[4];
	private int[] showMin = new int[4];
	private int[] showSec = new int[4];
	private boolean[] showColseTime = new boolean[4];
	/**
	 * Per-outlet flags, all indexed 0–3. showOpenTime marks that a target was found and
	 * showPeriodStatus whether that action switches on. showDelayTime and showDelayStatus mirror
	 * the active delay.
	 */
	private boolean[] showOpenTime = new boolean[4];
	private boolean[] showPeriodStatus = new boolean[4];
	private boolean[] showDelayTime = new boolean[4];
	private boolean[] showDelayStatus = new boolean[4];
	/**
	 * Last timer list from getPeriodList. It is replaced only after a successful parse, so a
	 * failed poll keeps the previous entries.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
	
	/**
	 * Set in checkPeriodTime when an outlet's target time equals the current minute.
	 */
	private boolean[] shouldRefreshState = new boolean[4];
	
	private Context mContext = this;
	
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBlackBackVisible();
		
		// The intent extra takes priority. Without it the app-wide device is used; with neither
		// there is nothing to control, so the user is sent to the tab screen and this activity
		// ends.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if (mContrDevice == null) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}
		} else {
			// Keeps the app-wide device in step, since controlEair and the poll queries address
			// mApplication.mControlDevice.
			mApplication.mControlDevice = mContrDevice;
		}
		
		// NEW_MS4 gets its own layout; MS4 and any other type use the standard one.
		if (mContrDevice.getDeviceType() == DeviceType.MS4) {
			setContentView(R.layout.new_strips_layout);
		}else if(mContrDevice.getDeviceType() == DeviceType.NEW_MS4){
			setContentView(R.layout.new_ms4_strips_layout);
		}else{
			setContentView(R.layout.new_strips_layout);
		}
		
		setTitleColor(getResources().getColor(R.color.white));
		
		mBlHonyarDataParse = new BLHonyarDataParse();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		
		mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);
		
		// findView must run before setListener, which attaches listeners to the views it looks up.
		findView();
		setListener();
	}

	/**
	 * Last parsed delay reply from getDelayTimeInfo. It is null until the first usable reply, and
	 * while null getDelayTimeStatus reports no delay for every outlet.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;
	
	/**
	 * Shows the device name as the screen title.
	 */
	private void initView() {
		if (mContrDevice != null) {
			setTitle(mContrDevice.getDeviceName());
		}
	}
	
	/**
	 * Paints each outlet button from the model: state 1 shows the on image and any other value the
	 * off image. The all button image follows isMs4OneOff, whereas onClick chooses between all-on
	 * and all-off by isMs4AllOn.
	 */
	private void refreshSwitchButton() {
		if (mContrDevice != null) {
			if (mContrDevice.getHonyarMs4State_k1() == 1) {
				bt_switch_k1.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_k1.setBackgroundResource(R.drawable.switch_off);
			}
			if (mContrDevice.getHonyarMs4State_k2() == 1) {
				bt_switch_k2.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_k2.setBackgroundResource(R.drawable.switch_off);
			}
			if (mContrDevice.getHonyarMs4State_k3() == 1) {
				bt_switch_k3.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_k3.setBackgroundResource(R.drawable.switch_off);
			}
			if (mContrDevice.getHonyarMs4State_k4() == 1) {
				bt_switch_usb.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_usb.setBackgroundResource(R.drawable.switch_off);
			}
			if (mContrDevice.isMs4OneOff()) {
				bt_switch_all_on.setBackgroundResource(R.drawable.all_off);
			} else {
				bt_switch_all_on.setBackgroundResource(R.drawable.all_on);
			}
		}
	}
	
	private void findView(){
		mDelayTime_k1 = (TextView) findViewById(R.id.strips_one_timer);
		mDelayTime_k2 = (TextView) findViewById(R.id.strips_two_timer);
		mDelayTime_k3 = (TextView) findViewById(R.id.strips_three_timer);
		mDelayTime_usb = (TextView) findViewById(R.id.strips_four_timer);
		mS1Name = (TextView) findViewById(R.id.strips_one);
		mS2Name = (TextView) findViewById(R.id.strips_two);
		mS3Name = (TextView) findViewById(R.id.strips_three);
		mS4Name = (TextView) findViewById(R.id.strips_four);
		
		bt_switch_k1 = (ImageButton) findViewById(R.id.strips_one_switch);
		bt_switch_k2 = (ImageButton) findViewById(R.id.strips_two_switch);
		bt_switch_k3 = (ImageButton) findViewById(R.id.strips_three_switch);
		bt_switch_usb = (ImageButton) findViewById(R.id.strips_four_switch);
		bt_switch_all_on = (ImageButton) findViewById(R.id.all_control_switch);
	}
	
	/**
	 * Opens the settings screen for the same device. Taps and long taps on the buttons, name
	 * labels and countdown labels are routed to onClick and onLongClick.
	 */
	private void setListener() {
	    //设置
	    setSettingButtonOnclick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Ms4SettingActivity.class);
				if (mContrDevice != null) {
					// Uses the same extra key this activity reads in onCreate and onResume.
					intent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
	    
	    
        bt_switch_usb.setOnClickListener(this);
        
        
	    bt_switch_k1.setOnClickListener(this);
	    bt_switch_k2.setOnClickListener(this);
	    bt_switch_k3.setOnClickListener(this);
        bt_switch_all_on.setOnClickListener(this);
        
        mS1Name.setOnClickListener(this);
        mS2Name.setOnClickListener(this);
        mS3Name.setOnClickListener(this);
        mS4Name.setOnClickListener(this);
        
        bt_switch_k1.setOnLongClickListener(this);
        bt_switch_k2.setOnLongClickListener(this);
        bt_switch_k3.setOnLongClickListener(this);
        bt_switch_usb.setOnLongClickListener(this);
        bt_switch_all_on.setOnLongClickListener(this);
      
        mDelayTime_k1.setOnClickListener(this); 
        mDelayTime_k2.setOnClickListener(this); 
        mDelayTime_k3.setOnClickListener(this); 
        mDelayTime_usb.setOnClickListener(this); 
        
	}
	
	/**
	 * Maps typeId to a command. Values 0–3 toggle outlet k1–k4 and send outlet number typeId+1
	 * with the new state; 4 sends index 5 with state 1 (all on) and 5 sends index 5 with state 0
	 * (all off). Example: k2 currently 1 and typeId 1 give index 2, state 0, and k2 set to 0. The
	 * model changes before the command is sent, so the buttons flip at once. If the device
	 * disagrees, the next successful QuerySwitchStatus reply overwrites the model.
	 */
	private void controlMs3Switch(ManageDevice manageDevice, int typeId) {
		new NewModuleNetUnit();
		int index = 1;
		int state = 0;
		HonyarMs4SwitchState switchState= new HonyarMs4SwitchState();
		switch (typeId) {
		case 0:
			index = 1;
			if (manageDevice.getHonyarMs4State_k1() == 1) {
				state = 0;
				switchState.setState(0,manageDevice.getHonyarMs4State_k2(), manageDevice.getHonyarMs4State_k3(), manageDevice.getHonyarMs4State_k4());
				manageDevice.setHonyarMs4State_k1(0);
			} else {
				state = 1;
				switchState.setState(1,manageDevice.getHonyarMs4State_k2(), manageDevice.getHonyarMs4State_k3(), manageDevice.getHonyarMs4State_k4());
				manageDevice.setHonyarMs4State_k1(1);
			}
			break;
		case 1:
			index = 2;
			if (manageDevice.getHonyarMs4State_k2() == 1) {
				state = 0;
				switchState.setState(manageDevice.getHonyarMs4State_k1(),0, manageDevice.getHonyarMs4State_k3(), manageDevice.getHonyarMs4State_k4());
				manageDevice.setHonyarMs4State_k2(0);
			} else {
				state = 1;
				switchState.setState(manageDevice.getHonyarMs4State_k1(),1, manageDevice.getHonyarMs4State_k3(), manageDevice.getHonyarMs4State_k4());
				manageDevice.setHonyarMs4State_k2(1);
			}
			break;
		case 2:
			index = 3;
			if (manageDevice.getHonyarMs4State_k3() == 1) {
				state = 0;
				switchState.setState(manageDevice.getHonyarMs4State_k1(), manageDevice.getHonyarMs4State_k2(),0,manageDevice.getHonyarMs4State_k4());
                 manageDevice.setHonyarMs4State_k3(0);
			} else {
				state = 1;
				switchState.setState(manageDevice.getHonyarMs4State_k1(), manageDevice.getHonyarMs4State_k2(),1,manageDevice.getHonyarMs4State_k4());
                 manageDevice.setHonyarMs4State_k3(1);
			}
			break;
		case 3:
			index = 4;
			if (manageDevice.getHonyarMs4State_k4() == 1) {
				state = 0;
				switchState.setState(manageDevice.getHonyarMs4State_k1(), manageDevice.getHonyarMs4State_k2(),manageDevice.getHonyarMs4State_k3(),0);
				Log.e("-=-=-=-=-=-=-=-=","===Ms3State.USB===3====" + " Ms3State.OFF====="+0);
                 manageDevice.setHonyarMs4State_k4(0);
			} else {
				state = 1;
				switchState.setState(manageDevice.getHonyarMs4State_k1(), manageDevice.getHonyarMs4State_k2(),manageDevice.getHonyarMs4State_k3(),1);
                 manageDevice.setHonyarMs4State_k4(1);
			}

			break;
		case 4:
			state = 1;
			index = 5;
			switchState.setState(1, 1,1,1);
			manageDevice.setHonyarMs4AllOn();
			break;
		case 5:
			state = 0;
			index = 5;
			switchState.setState(0, 0,0,0);
			manageDevice.setHonyarMs4AllOff();
			break;
		}

		// Redraws from the updated model before any reply arrives.
		refreshSwitchButton();
		controlEair(index, state);

	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume to Umeng analytics, paired with the onPause call.
		MobclickAgent.onResume(this);
		// Re-reads the device each time the screen returns, with the same fallback and exit as
		// onCreate. The buttons are repainted here only in the fallback case; otherwise they wait
		// for a status reply.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if (mContrDevice == null) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			} else {
				refreshSwitchButton();
			}
		} else {
			mApplication.mControlDevice = mContrDevice;
		}
		
		initView();
		
		
		// Copies shortcut names into preferences first, so setMS4Name then shows them.
		updateNameByShortCutDB();	
		setMS4Name();
		
		
		
		// Allows only one polling timer at a time. It fires immediately and then every 3000 ms.
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			mCheckDelayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs each tick on the UI thread. The three queries are sent first, but the
					// per-outlet work right after reads honyarInfo and mPeriodList as they are at
					// that moment. That can be data from an earlier tick if the replies come back
					// later.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							QuerySwitchStatus();							
							getDelayTimeInfo();
							getPeriodList();
				  			// i is the 1-based outlet number that getDelayTime expects, and i-1
				  			// the 0-based index that checkPeriodTime expects.
				  			for (int i = 1; i < 5; i++) {
								getDelayTime(i);
								checkPeriodTime(i-1);
				  			    
							}							
						}
					});
				}

			}, 0, 3000);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops polling and drops the timer so onResume starts a fresh one.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
		mInRefreshIng = false;
	}

	/**
	 * Turns a minute count into HH:MM with at least two digits each; for example 570 becomes
	 * "09:30" and 5 becomes "00:05".
	 */
	private String formatDelayTime(int delayTime) {
		String strTime = String.format("%02d", delayTime / 60) + ":"
				+ String.format("%02d", delayTime % 60);
		return strTime;
	}
	
	/**
	 * Returns true when no day in weeks is flagged 1, including for an empty array.
	 * checkPeriodTime counts such timers on any day.
	 */
	private boolean checkTimerNever(int[] weeks) {
		boolean result = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				result = false;
				break;
			}
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Every tap needs a device, no switching in progress and a network connection. Otherwise
		// it is dropped, with a toast shown only for the missing network.
		if (mInSwitchControl || mContrDevice == null) {
			return;
		}
		
		if (!CommonUnit.checkNetwork(mContext)) {
			Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// Outlet buttons store their 0-based index as the sub-device before toggling, so
		// controlMs3Switch and later screens see which outlet was used.
		switch (v.getId()) {
		case R.id.strips_one_switch:
			mContrDevice.setSubDevice(0);
			controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			break;
		case R.id.strips_two_switch:
			mContrDevice.setSubDevice(1);
			controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			break;
		case R.id.strips_three_switch:
			mContrDevice.setSubDevice(2);
			controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			break;
		case R.id.strips_four_switch:
			mContrDevice.setSubDevice(3);
			controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			break;
			
		// The all button turns everything on unless every outlet is already on; in that case it
		// turns everything off (codes 4 and 5).
		case R.id.all_control_switch:
			if (!mContrDevice.isMs4AllOn()) {
				mContrDevice.setSubDevice(4);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			} else {
				mContrDevice.setSubDevice(5);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
			}
			
			break;
		}
		
		// Countdown labels open the timer screen for that outlet, again with a 0-based sub-device.
		switch (v.getId()) {
		case R.id.strips_one_timer:
			mContrDevice.setSubDevice(0);
			gotoTimerListActivity(mContrDevice);
			break;
		case R.id.strips_two_timer:
			mContrDevice.setSubDevice(1);
			gotoTimerListActivity(mContrDevice);
			
			break;
		case R.id.strips_three_timer:
			mContrDevice.setSubDevice(2);
			gotoTimerListActivity(mContrDevice);
			break;
		case R.id.strips_four_timer:
			mContrDevice.setSubDevice(3);
			gotoTimerListActivity(mContrDevice);
			break;
		}
       
		// The rename dialog is built on each tap and shown only by the name-label cases below.
		final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
		final EditText editText = mDialog.getEditText();
		mDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only names are refused with a toast, and the dialog stays
				// open. Otherwise the untrimmed text is shown and saved under mWhichSClick.
				if (editText.getText().toString().trim().equals("")) {
					CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
				}else{
				setName(mWhichSClick, editText.getText().toString());
				savePerferenceValue(mWhichSClick, editText.getText().toString());
				mDialog.dismiss();
				}
			}
		});
		
		mDialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		// Name labels set the 1-based number, prefill the dialog with the stored or default name
		// and put the cursor at its end.
		switch (v.getId()) {
		case R.id.strips_one:
			mWhichSClick = 1;
			editText.setText(getPerferenceName(mWhichSClick));
			editText.setSelection(editText.getText().length());
			mDialog.show();
			break;
		case R.id.strips_two:
			mWhichSClick = 2;
			editText.setText(getPerferenceName(mWhichSClick));
			editText.setSelection(editText.getText().length());
			mDialog.show();
			break;
		case R.id.strips_three:
			mWhichSClick = 3;
			editText.setText(getPerferenceName(mWhichSClick));
			editText.setSelection(editText.getText().length());
			mDialog.show();
			break;
		case R.id.strips_four:
			mWhichSClick = 4;
			editText.setText(getPerferenceName(mWhichSClick));
			editText.setSelection(editText.getText().length());
			mDialog.show();
			break;
		}
	
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Long taps on outlet buttons store a 1-based sub-device (1–4) and open the option list;
		// the all button stores 5 and goes straight to the timer screen. Returning true consumes
		// the event, so no click follows.
		switch (v.getId()) {
		case R.id.strips_one_switch:
			mContrDevice.setSubDevice(1);
            showAletDialog(mContrDevice);
            break;
		
		case R.id.strips_two_switch:
			mContrDevice.setSubDevice(2);
			showAletDialog(mContrDevice);
			break;
		case R.id.strips_three_switch:
			mContrDevice.setSubDevice(3);
			showAletDialog(mContrDevice);
			break;
		case R.id.strips_four_switch:
			mContrDevice.setSubDevice(4);
			showAletDialog(mContrDevice);
			break;
		case R.id.all_control_switch:
			mContrDevice.setSubDevice(5);
			gotoTimerListActivity(mContrDevice);
			break;
		}
		return true;
	}
	
/**
 * Offers two actions for the outlet picked by onLongClick. Option 0 converts the stored 1-based
 * number back to 0-based and opens the timer screen. Option 1 creates a shortcut with the 1-based
 * number, which matches the preference key of the outlet's name.
 */
private void showAletDialog(final ManageDevice manageDevice){
		
		BLListAlert.showAlert(mContext, null, getResources()
				.getStringArray(R.array.ms3_item_long_click), null,
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
						
							manageDevice.setSubDevice(mContrDevice.getSubDevice()-1);
							gotoTimerListActivity(manageDevice);
							
							break;
						case 1:
							createShortcut(manageDevice);
							break;
						}
					}
				}, null).show();
	}
	
	private Timer mSwithImageTimer = null;
	/**
	 * Blinks img_indicator_usb between the over-current and closed images once a second, starting
	 * after one second. The null check keeps it to a single timer, and usbOverCur_cancelTimer
	 * clears the field so it can be started again.
	 */
	private void usbOverCur_startTimer(){
		if (mSwithImageTimer == null) {
			mSwithImageTimer = new Timer();
			mSwithImageTimer.schedule(new TimerTask() {
				boolean mSwitch = true;
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mSwitch) {
								img_indicator_usb.setImageResource(R.drawable.ms3_usb_overcur);
								mSwitch = false;
							}else{
								img_indicator_usb.setImageResource(R.drawable.ms3_close);
								mSwitch = true;
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}
	
	private void usbOverCur_cancelTimer(){
		if (mSwithImageTimer != null) {
			mSwithImageTimer.cancel();
			mSwithImageTimer = null;
		}
	}
	
	/**
	 * Asks the shortcut table to add a row for the device id, current sub-device, MAC and stored
	 * name. A false result is reported as an already existing shortcut, and database errors are
	 * only printed.
	 */
	private void createShortcut(ManageDevice manageDevice){
		try {
			ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
			boolean retVal = mShortcutDataDao.createShortcut(manageDevice.getId(), manageDevice.getSubDevice(), manageDevice.getDeviceMac(), getPerferenceName(manageDevice.getSubDevice()));
			if (retVal) {
				CommonUnit.toastShow(mContext, R.string.creat_shortcut_succ);
			}else{
				CommonUnit.toastShow(mContext, R.string.create_shortcut_aready_exist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The timer screen gets its device through mApplication.mControlDevice rather than the intent,
	 * so that field is set before starting it.
	 */
	private void gotoTimerListActivity(ManageDevice manageDevice){
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Ms4TimeTaskTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * Writes each byte as two lowercase hex digits followed by a comma. Negative bytes sign-extend
	 * to eight digits, so only the last two are kept: {10, -128} gives "0a,80,".
	 */
	public static String toHexString(byte[] array){
        StringBuffer sb = new StringBuffer();
        for(int x=0;x<array.length;x++){
        	String hexstr = Integer.toHexString(array[x]);
            int len = hexstr.length();
            if(len==1)
            	sb.append("0").append(hexstr);
            else if(len>2)
            	sb.append(hexstr.substring(len - 2, len));
            else
            	sb.append(hexstr);
            sb.append(",");
        }
        return sb.toString();    
    }
	
    // Sends the switch control command to the device
    public void controlEair(int index, int switch_status) {

    	// Builds the raw command for outlet index (1–4, or 5 for all) and state, and logs it in
    	// hex.
    	final byte[] send = mBlHonyarDataParse.honyarMs4SwitchControlState(index,switch_status);
    	Log.e("bl_tag", "send= " + send);
		Log.e("bl_tag",CommonUnit.toHexString(send));

		// Wraps the command for mApplication.mControlDevice, which onCreate and onResume keep
		// equal to mContrDevice.
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice,mBlHonyarDataParse.honyarMs4SwitchControlState(index,switch_status));
		mApplication.mNetUnit.sendData(sendData,
				new AsyncTaskCallBack() {

 			MyProgressDialog mMyProgressDialog;

					@Override
					public void onPreExecute() {
 				// A progress dialog covers the request and is dismissed when the reply comes back.
 				mMyProgressDialog = MyProgressDialog
							.createDialog(Ms4ControlActivity.this);
						mMyProgressDialog.show();
					}

					@Override
					public void onPostExecute(String returnMSG) {
						mMyProgressDialog.dismiss();

						ByteResult result = BLNetworkParser.getByteResult(
								mApplication.mControlDevice, returnMSG);
						// Code 0 is success and shows nothing. Other codes become a message from
						// ErrCodeParseUnit, and an unparsable reply shows a generic network error.
						if (result != null) {
							if (result.getCode() != 0) {
 						CommonUnit.toastShow(Ms4ControlActivity.this,ErrCodeParseUnit.parser(Ms4ControlActivity.this,result.getCode()));
							}
						} else {
							CommonUnit.toastShow(Ms4ControlActivity.this, R.string.err_network);
						}
					}
				});

	}

    
    /**
     * Asks the device for its four switch states. On a code-0 reply it writes them into the model
     * and repaints the buttons; on any failure the model stays as it was. It also creates
     * mApplication.mNetUnit when missing, which the two queries that follow it in each poll tick
     * rely on.
     */
    public void QuerySwitchStatus(){
    	
		String sendData = BLNetworkParser.setData(mContrDevice, mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes());
	    if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData,
				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(String returnMSG) {
						ByteResult result = BLNetworkParser.getByteResult(
								mContrDevice, returnMSG);
						if (result != null && result.getCode() == 0) {
								
				    		    // The reply data is repacked by packageV2Data before parsing, and
				    		    // k1–k4 are copied straight into the model.
				    		    HonyarMs4SwitchState honyarInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));					
				    		    
				    		    mContrDevice.setHonyarMs4State_k1(honyarInfo.k1State);
								mContrDevice.setHonyarMs4State_k2(honyarInfo.k2State);
								mContrDevice.setHonyarMs4State_k3(honyarInfo.k3State);
								mContrDevice.setHonyarMs4State_k4(honyarInfo.k4State);
								
								// refreshSwitchButton touches views, so it is posted to the UI
								// thread.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										refreshSwitchButton();
									}
								});					

					}
					
						}
					});
		
    
    }
    
    // Finds the nearest upcoming timer or delay of one socket and shows it
    public void checkPeriodTime(final int index) {
    	// The current time is read once, as weekday, hour and minute, and every comparison below
    	// is in minutes since midnight.
    	final int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
    	// The flags are reset for all four outlets on every call; only the entries at index are
    	// then rebuilt.
    	Arrays.fill(shouldRefreshState, false);
    	Arrays.fill(showOpenTime, false);
    	Arrays.fill(showColseTime, false);
    	Arrays.fill(showPeriodStatus, true);
    	if (mContrDevice != null) {
			// Only enabled timers for this outlet, plus the all-outlet ones, are looked at.
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
    		
    		// ERR_TIME marks that no candidate has been taken yet.
    		showHour[index] = ERR_TIME;
    		showMin[index] = ERR_TIME;
			
			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int[] weeks = mPeriodicInfo.getWeek();
				// A timer counts if it is enabled and either has no weekday, runs today or runs
				// tomorrow.
				if (mPeriodicInfo.getEnable() == 1 && (checkTimerNever(weeks)
						|| weeks[currentWeek] == 1
						|| weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
					// The timer's time is shifted by RmtApplaction.mTimeDiff before being split
					// into onHour and onMin, so every comparison uses the adjusted clock.
					long time_on = CommonUnit.changeDataToMill(
							mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
							- RmtApplaction.mTimeDiff;
					int onHour = CommonUnit.getHourByMill(time_on);
					int onMin = CommonUnit.getMinByMill(time_on);
					int onTime = onHour * 60 + onMin;

					// Same-day candidate: a valid time, for a timer that runs today or has no
					// weekday, that has not yet passed. The earliest such time wins and decides
					// whether the action switches on.
					if (mPeriodicInfo.getHour() >= 0
							&& mPeriodicInfo.getHour() < 24
							&& mPeriodicInfo.getMinute() >= 0
							&& mPeriodicInfo.getMinute() < 60
							&& (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
						if (onTime >= curentHours * 60 + curentMin) {
							if (showHour[index] == ERR_TIME) {
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
								
							} else if (showHour[index] * 60
									+ showMin[index] >= onHour * 60 + onMin) {
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
								
							}
						} else {
							if (showHour[index] == ERR_TIME) {
								showOpenTime[index] = false;
							}
						}
					} else {
						if (showHour[index] == ERR_TIME) {
							showOpenTime[index] = false;
						}
					}

					// A weekday-less timer whose time has already passed today counts for tomorrow
					// as onHour + 24. Example: now 22:00 and a timer at 07:30 give a target of
					// 31:30, that is (31-22)*60+30-0 = 570 minutes later.
					if (checkTimerNever(weeks)
							&& onTime < curentHours * 60 + curentMin) {
						Log.e("EchoJ", "4444444444444444444");
						if (showHour[index] == ERR_TIME) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
							
						} else if (showHour[index] * 60
								+ showMin[index] >= (onHour + 24) * 60 + onMin) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
							
						}
						showOpenTime[index] = true;
					}
					
					// Same rule for timers flagged for tomorrow whose time is already behind the
					// current time. The strict comparison here keeps the earlier candidate on a
					// tie.
					if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1
							&& onTime < curentHours * 60 + curentMin) {
						Log.e("EchoJ", "5555555555555555");
						if (showHour[index] == ERR_TIME) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
							
						} else if ((onHour + 24) * 60 + onMin < showHour[index]
								* 60 + showMin[index]) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
							
						}
						showOpenTime[index] = true;
					}
				}
			}
			
			 //加入延时时间
			if (getDelayTime(index+1) != 0) {
				int delayTimeInfo = getDelayTime(index+1);
				if (showHour[index] == ERR_TIME) {
					showHour[index] = delayTimeInfo/3600 + curentHours;
					showMin[index] = (delayTimeInfo/60)%60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				} else {
					//将延时时间跟定时时间相比较取快的那个
					if (delayTimeInfo/60 < (showHour[index]-curentHours)*60+showMin[index]-curentMin) {
						showHour[index] = delayTimeInfo/3600 + curentHours;
						showMin[index] = (delayTimeInfo/60)%60 + curentMin;
						showPeriodStatus[index] = showDelayStatus[index];
						showOpenTime[index] = true;
					}
				}	
				   	
    		}
			
			
			// Builds the text on the UI thread. It shows either a countdown worded for switching
			// on or off, or the no-time string with the target reset to ERR_TIME.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String[] showString = new String[4];
					if (showHour[index] != ERR_TIME
							&& showOpenTime[index] == true) {
						int delayTime = (showHour[index] - curentHours) * 60
								+ showMin[index] - curentMin;
						if (showPeriodStatus[index]) {
							showString[index] = getString(R.string.format_open_ms3,
									formatDelayTime(delayTime));
						} else {
							showString[index] = getString(R.string.format_close_ms3,
									formatDelayTime(delayTime));
						}
					} else {
						showHour[index] = ERR_TIME;
						showMin[index] = ERR_TIME;
						showString[index] = getString(R.string.err_time);
					}
					// When the target minute is the current minute, the outlet is flagged for a
					// state refresh.
					if (curentHours * 60 + curentMin == showHour[index] * 60
							+ showMin[index]) {
						shouldRefreshState[index] = true;
					}
					setDelayText(index, showString[index], showPeriodStatus[index]);
				}
				});
		}
    	
	
    }

	/**
	 * Index 0–3 picks the countdown label; any other value changes nothing.
	 */
	public void setDelayText(int index, String time, boolean onOrOff) {
		if(index == 0) {		
			mDelayTime_k1.setText(time);
			showSwitchPic(onOrOff,mDelayTime_k1,time);
		} else if (index == 1) {		
			mDelayTime_k2.setText(time);
          	showSwitchPic(onOrOff,mDelayTime_k2,time);
		} else if (index == 2) {
			mDelayTime_k3.setText(time);
			 showSwitchPic(onOrOff,mDelayTime_k3,time);
	    } else if (index == 3) {
			mDelayTime_usb.setText(time);
			showSwitchPic(onOrOff,mDelayTime_usb,time);
			}
	}
	
	/**
	 * The text "--:--" shows the no-timer icon above the label; otherwise the icon reflects
	 * whether the next action switches on or off.
	 */
	private void showSwitchPic(boolean onOrOff ,TextView textView,String time) {
		
		if(time.equals("--:--"))
       		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_no_set, 0, 0);
		else if (onOrOff)
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_set_on, 0, 0);
		else
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_set_off, 0, 0);
		
	}

	/**
	 * Requests the delay settings of all outlets and keeps the parsed reply in honyarInfo. Replies
	 * with a failing code, or with data exactly 14 bytes long, leave the previous value in place.
	 */
	public void getDelayTimeInfo() {
 		String sendData = BLNetworkParser.setData(
 				mApplication.mControlDevice, mBlHonyarDataParse
 						.getHonyarMsSwitchDelayStatusBytes());
 		mApplication.mNetUnit.sendData(sendData,
 				new AsyncTaskCallBack() {

 					@Override
					public void onPreExecute() {
					}

					@Override
 					public void onPostExecute(String returnMSG) {
 						ByteResult result = BLNetworkParser.getByteResult(
 								mContrDevice, returnMSG);
 						if (result != null) {
 							if (result.getCode() == 0) {
								if(result.getData().length != 14){
								
 									  honyarInfo = mBlHonyarDataParse
 										.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(result
 												.getData()));
								}
 							}
 						}
 					}

 				});
	}
    
	/**
	 * subDeviceId is 1-based. A delay counts as active when either of its two start fields is 0
	 * and the enable value is above 0.
	 */
	public boolean getDelayTimeStatus(int subDeviceId){
		boolean delayTimeStatus = false;
		
		if (honyarInfo != null) {
			if ((honyarInfo.getDelayStart1(subDeviceId)==0 || honyarInfo.getDelayStart2(subDeviceId)==0) && honyarInfo.getSEnabel(subDeviceId)>0) {
				delayTimeStatus = true;
				
			}
		} 
		return delayTimeStatus;
	}
	
	/**
	 * Returns the delay in seconds for a 1-based outlet, or 0 if none is active. It also records
	 * at index subDeviceId-1 whether a delay exists and whether it switches on. Enable values 1
	 * and 3 take the first delay slot; any other positive value takes the second.
	 */
	public int getDelayTime(int subDeviceId){
		int delaySecond = 0;
		if (!getDelayTimeStatus(subDeviceId)) {
			showDelayTime[subDeviceId-1] = false;
			showDelayStatus[subDeviceId-1] = false;
		} else {
			if (honyarInfo.getSEnabel(subDeviceId) == 1 || honyarInfo.getSEnabel(subDeviceId) == 3) {
				delaySecond = honyarInfo.getDelaySecond1(subDeviceId);
				showDelayTime[subDeviceId-1] = true;
				showDelayStatus[subDeviceId-1] = getDelayStatus(honyarInfo.getDelayControl1(subDeviceId));
			} else {
				delaySecond = honyarInfo.getDelaySecond2(subDeviceId);
				showDelayTime[subDeviceId-1] = true;
				showDelayStatus[subDeviceId-1] = getDelayStatus(honyarInfo.getDelayControl2(subDeviceId));	
			}
		}
		return delaySecond;
	}
	
	/**
	 * Only the value 1 means the action switches on.
	 */
	public boolean getDelayStatus(int onOrOff){
		boolean delayOnOrOff = false;
		if (onOrOff == 1) {
			delayOnOrOff = true;
		}
 		
		return delayOnOrOff;
	}

	/**
	 * Timer actions are coded in pairs per outlet, and an even code means switching on: 2 gives
	 * true, 3 gives false.
	 */
	public boolean getPeriodStatus(int onOrOff){
		boolean periodOnOrOff = true;
		if (onOrOff % 2 == 0) {
			periodOnOrOff = true;
 		} else {
		    periodOnOrOff = false;
 		}
		return periodOnOrOff;
	}
	
	/**
	 * Fetches every timer on the device and replaces mPeriodList with the parsed periods. A failed
	 * request, or a parse without a period list, leaves the old list.
	 */
	public void getPeriodList() {
		String sendData = BLNetworkParser.setTimeData(
				mApplication.mControlDevice,
				mModuleTimerParse.queryAllTimerList());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					AllTimerListResult allTimerListResult = mModuleTimerParse
							.parseAllTimerList(result.getData(),10);
					if (allTimerListResult != null) {
						if (allTimerListResult.getPeriodList() != null) {
							mPeriodList.clear();
							mPeriodList.addAll(allTimerListResult.getPeriodList());
						}

					}
				}
			}
		});
	}

	/**
	 * subDeviceId is 0-based here. Action codes 2n and 2n+1 belong to outlet n, so 4 and 5 belong
	 * to outlet 2, while codes 8 and 9 are added for every outlet. Only enabled entries are
	 * returned, in list order, and an empty list gives an empty result.
	 */
	public  ArrayList<PeriodInfo> getPeriodListAsNeed(int subDeviceId) {
		ArrayList<PeriodInfo> deviceList = new ArrayList<PeriodInfo>();
 		deviceList.clear();
		
		if (mPeriodList != null) {
			if (mPeriodList.size() <= 0) {
				return deviceList;
			}
			for (int i = 0; i < mPeriodList.size(); i++) { 
				if (mPeriodList.get(i).getEnable() == 1) {
					if (subDeviceId == 0) {	
						if (mPeriodList.get(i).getOnOrOff() == 0 || mPeriodList.get(i).getOnOrOff() == 1) {
							deviceList.add(mPeriodList.get(i));
						}
					} else if (subDeviceId == 1) {
						if (mPeriodList.get(i).getOnOrOff() == 2 || mPeriodList.get(i).getOnOrOff() == 3) {
							deviceList.add(mPeriodList.get(i));
						}
					} else if (subDeviceId == 2) {	
						if (mPeriodList.get(i).getOnOrOff() == 4 || mPeriodList.get(i).getOnOrOff() == 5) {
							deviceList.add(mPeriodList.get(i));
						}
					} else if (subDeviceId == 3){	
						if (mPeriodList.get(i).getOnOrOff() == 6 || mPeriodList.get(i).getOnOrOff() == 7) {
							deviceList.add(mPeriodList.get(i));
						}
					}		
					if (mPeriodList.get(i).getOnOrOff() == 8 || mPeriodList.get(i).getOnOrOff() == 9) {
						deviceList.add(mPeriodList.get(i));
					}				
				}
			}
		}
		return deviceList;
	}
	
    
	/**
	 * Sends a delete for the given timer id and ignores the reply; the lists refresh on the next
	 * poll.
	 */
	public void deleteTimeTask(int taskId) {
		String sendData = BLNetworkParser.setTimeData(
				mApplication.mControlDevice,
				mModuleTimerParse.deleteTimerTask(2, taskId, 1));
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
			}
		});
	}

	/**
	 * Index 1–3 picks one of the first three labels; any other value, not only 4, goes to the
	 * fourth.
	 */
	public void setName(int Index, String Name) {
		if (Index == 1) {
			mS1Name.setText(Name);
		}else if (Index == 2) {
			mS2Name.setText(Name);
		}else if(Index == 3){
			mS3Name.setText(Name);
		}else{
			mS4Name.setText(Name);
		}
	}
	
	/**
	 * The key is the device MAC followed by the 1-based index, so names are kept per device.
	 * commit writes at once, and the matching shortcut is renamed afterwards.
	 */
	public void savePerferenceValue(int Index , String Name){
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();			
		editor.putString(mContrDevice.getDeviceMac() + Index, Name);
		editor.commit();
		ShortcutCreated(Index, Name);
	}
	
	/**
	 * Returns the stored name, or the given fallback when none is stored.
	 */
	public String getPerferenceName(int Index,String DeFalutName){
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()+Index, DeFalutName);
	}

	/**
	 * Falls back to getDefaultName for the index.
	 */
	public String getPerferenceName(int Index){
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()+Index, getDefaultName(Index));
	}
	
	/**
	 * The fourth outlet defaults to S4 on MS4 and to USB on every other type; outlets 1–3 default
	 * to S1–S3.
	 */
	public String getDefaultName(int typeId){
		if (mContrDevice.getDeviceType() == DeviceType.MS4) {
			return typeId == 1?"S1":(typeId == 2?"S2":(typeId == 3?"S3":"S4"));
		}else{
			return typeId == 1?"S1":(typeId == 2?"S2":(typeId == 3?"S3":"USB"));
		}
	}
	
	/**
	 * Fills the four labels from preferences. Device types other than MS4 and NEW_MS4 leave them
	 * as the layout set them.
	 */
	public void setMS4Name() {
		if (mContrDevice.getDeviceType() == DeviceType.MS4) {
			  mS1Name.setText(getPerferenceName(1, "S1"));
			  mS2Name.setText(getPerferenceName(2, "S2"));
			  mS3Name.setText(getPerferenceName(3, "S3"));
			  mS4Name.setText(getPerferenceName(4, "S4"));
		}else if (mContrDevice.getDeviceType() == DeviceType.NEW_MS4){
			  mS1Name.setText(getPerferenceName(1, "S1"));
			  mS2Name.setText(getPerferenceName(2, "S2"));
			  mS3Name.setText(getPerferenceName(3, "S3"));
			  mS4Name.setText(getPerferenceName(4, "USB"));
		}
	  
	}
	
	/**
	 * Inserts or updates the given shortcut row; database errors are only printed.
	 */
	public void updateCreateShortCut(ShortcutData mShortcutData){
		  try {
			ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());		 
			if (mShortcutDataDao != null) {
				mShortcutDataDao.createOrUpdate(mShortcutData);
			}
     	} catch (SQLException e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * When createShortcutExist returns false for this outlet, the stored shortcut for the same
	 * MAC, device id and index is looked up and given the new name.
	 */
	public void ShortcutCreated(int Index , String Name) {
		try {
	 		
 			ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
 			boolean retVal = mShortcutDataDao.createShortcutExist(mContrDevice.getId(),  Index, mContrDevice.getDeviceMac(), getPerferenceName(mContrDevice.getSubDevice()));				
 			if (!retVal) {				
					ShortcutData mShortcutData = mShortcutDataDao.queryByMac(mContrDevice.getDeviceMac(), mContrDevice.getId(), Index);
					if (mShortcutData != null) {
					    mShortcutData.setName(Name);
					    mShortcutDataDao.createOrUpdate(mShortcutData);
					} 
					
			}
		} catch (SQLException e) {
				e.printStackTrace();
		}
	}
	
    /**
     * For each outlet 1–4, when createShortcutExist returns false and a shortcut row is found
     * under the device's MAC and id, its name overwrites the preference name. The shortcut's name
     * therefore wins over the one stored here.
     */
    public void updateNameByShortCutDB() {
    	for (int i = 1; i <= 4; i++) {
        	try {
         		
     			ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
     			boolean retVal = mShortcutDataDao.createShortcutExist(mContrDevice.getId(),  i, mContrDevice.getDeviceMac(), null);				
     			if (!retVal) {				
    					ShortcutData mShortcutData = mShortcutDataDao.queryByMac(mContrDevice.getDeviceMac(), mContrDevice.getId(), i);
    					if (mShortcutData != null) {
	        					SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();			
	        					editor.putString(mContrDevice.getDeviceMac() + i, mShortcutData.getName());
	        					editor.commit();
    					} 
    					
    			}
    		} catch (SQLException e) {
    				e.printStackTrace();
    		}
		}
	}
	
	/**
	 * Checks for newer firmware off the UI thread, then updates the update button on the UI
	 * thread. When a new version exists and the device's network state is 1, it offers to open the
	 * firmware update screen on button 0.
	 */
	public void checkFirewareVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean mVersion = CommonUnit.haveNewFireware1(
						Ms4ControlActivity.this, mContrDevice);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setUpdateButtonIcon(mVersion);
						if (mVersion
								&& (BlNetworkUnit.getDeviceNetState(mContrDevice
										.getDeviceMac()) == 1)) {
							BLAlert.showAlert(mContext,
									R.string.firmware_new,
									new BLAlert.OnAlertSelectId() {

										@Override
										public void onClick(int whichButton) {
											switch (whichButton) {
											case 0:
												CommonUnit
														.toActivity(
																mContext,
																NewDeviceFirmwareUpdateActivity.class);
												break;
											}
										}
									});
						}
					}
				});
			}
		}).start();
	}
    
	/**
	 * Holds a reply's code, message and data bytes.
	 */
	class PassthroughResponse {
		int code;
		String msg;
		byte[] data;
	}
	
}
