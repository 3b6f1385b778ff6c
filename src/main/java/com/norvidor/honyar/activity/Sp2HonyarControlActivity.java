/*
 * Drives the control screen for one smart plug. It shows the plug's relay state, toggles it,
 * renames it, and opens the settings and timer screens. When the show-state setting is on,
 * onResume starts a Timer that runs every 3 seconds on a background thread. Each tick sends
 * asynchronous queries for countdown status, the timer list and relay state, then works out the
 * next scheduled action from whatever replies are already cached. The device object lives both in
 * mContrDevice and in the application's mControlDevice, and the timer list is shared between
 * network callbacks and the timer thread under a lock. onCreate must resolve the device and bind
 * views before onResume polls, and onPause stops the polling.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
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
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.Line;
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
 * Builds on the title screen base class, using its mApplication, title and setting-button helpers
 * and getHelper for the shortcut database.
 */
public class Sp2HonyarControlActivity extends TitleActivity{
	
	private Line mPowerChartLine = new Line();

	private int mGetPowerCount = 0;
	
	/**
	 * Set in a switch request's pre-execute and cleared when its reply arrives; while set, taps on
	 * the switch button are ignored, so one toggle is in flight at a time.
	 */
	private boolean mInSwitchControl = false;
	
	private Animation  mBigInAnim;	
	
	private Animation mSwitchOffAnim;
	
	private Animation mSwitchOnAnim;
	
	private ManageDevice mContrDevice;
	
	private Button mSwitchControlButton, mLightControlButton;
	
	private int mMaxPower = 0;
	
	private int mMinPower = 0;
	
	/**
	 * Four-hex-digit code that sp2SwitchControl picks from the requested state; controlEair
	 * splices it into the raw command used in night mode.
	 */
	private String CRC;
	
	private TextView mDelayTime;
	
	private Context mContext = this;
	
	/**
	 * Last requested relay state, 0 for off and 1 for on, as passed to controlEair.
	 */
	private int mSwitchState = 0;
	
	private BLHonyarDataParse  mBlHonyarDataParse;
	
	private boolean mNightStatus = true;
	
	/**
	 * Per-channel flag set when the computed next action falls on the current minute;
	 * checkDelayTime clears all four slots before each pass.
	 */
	private boolean[] shouldRefreshState = new boolean[4];
	
	private ModuleTimerParse mModuleTimerParse;
	
	private Timer mCheckDelayTimer;
	
	/**
	 * Latest countdown status parsed from a device reply; null until the first accepted reply,
	 * then read from the timer thread by getDelayTimeStatus and getDelayTime.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;
	
	private SharedPreferences mMS4NameSharedPreferences;
	
	private TextView mName,mStatus,mDelayTime1;
	
	private ImageView mDeviceIcon,mSpTimerListButton;
	
	/**
	 * Sentinel stored in showHour and showMin when no upcoming action was found for a channel.
	 */
	private int ERR_TIME = -1;
	
	/**
	 * Four slots per channel; this screen only touches slot 0, through checkDelayTime(0) and
	 * getDelayTime(1), which writes slot subDevice-1.
	 */
	private int showHour[] = new int[4];
	private int showMin[] = new int[4];
	private int showSec[] = new int[4];
	private boolean showColseTime[]=new boolean[4];
	private boolean showOpenTime[] = new boolean[4];
	private boolean showPeriodStatus[] = new boolean[4];
	private boolean showDelayTime[] = new boolean[4];
	private boolean showDelayStatus[] = new boolean[4];
	
	/**
	 * Replaced wholesale by getPeriodList's reply and copied by getPeriodListAsNeed; both
	 * synchronize on this list object.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
	
	private NewModuleNetUnit mNewModuleNetUnit;
	
	private SettingUnit mSettingUnit;
	
	private BLNetworkDataParse mBlNetworkDataParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlackBackVisible();
		
		// The device comes from the intent extra, else from the application; with neither, the
		// activity finishes before any view is inflated or looked up.
		mContrDevice = (ManageDevice) getIntent()
				.getSerializableExtra("INTENT_HONYAR_MS4");
		mSettingUnit = new SettingUnit(this);
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if(mContrDevice == null){
				finish();
				return;
			}
		} else {
			// Stores the intent's device in the application so screens started later, such as the
			// timer tab, see the same object.
			mApplication.mControlDevice = mContrDevice;
		}
		setContentView(R.layout.new_switch_control_layout);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setBodyBackGround(R.drawable.switch_contrl_bg);
		mBlHonyarDataParse = new BLHonyarDataParse();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		// Names live in a private preferences file, keyed by the device MAC alone or the MAC with
		// a channel number appended.
		mMS4NameSharedPreferences = getSharedPreferences("sp2name",Context.MODE_PRIVATE);
		// findView reads mContrDevice for the icon, and setListener needs mName bound, so both
		// must follow device resolution and setContentView.
		findView();
		setListener();
		loadAnim();
	}

	/**
	 * Picks the 10A or 16A icon from the device type; other types keep the layout's default image.
	 * The second light button is hidden because this plug has one switch.
	 */
	private void findView() {
		mSwitchControlButton = (Button) findViewById(R.id.switch_control);
		mLightControlButton = (Button) findViewById(R.id.light_switch_control);
		mSpTimerListButton = (ImageView)findViewById(R.id.btn_switch_timer);
		mDelayTime = (TextView)findViewById(R.id.strips_one_timer);
		mDelayTime1 = (TextView)findViewById(R.id.delay_time_text);
		mName = (TextView)findViewById(R.id.device_name);
		mStatus = (TextView)findViewById(R.id.device_status);
		mDeviceIcon = (ImageView)findViewById(R.id.btn_device_icon);
		if(mContrDevice.getDeviceType()==DeviceType.SP2_HONYAR_II_10A || mContrDevice.getDeviceType()==DeviceType.SP2_II_10A)
		{
			mDeviceIcon.setImageResource(R.drawable.ico_sp2_10_bg);
		}else if(mContrDevice.getDeviceType()==DeviceType.SP2_HONYAR_II_16A || mContrDevice.getDeviceType()==DeviceType.SP2_II_16A){
			mDeviceIcon.setImageResource(R.drawable.ico_sp2_16_bg);
		}
		mLightControlButton.setVisibility(View.GONE);
	}
	
	private void loadAnim() {
		mBigInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
		mSwitchOnAnim = AnimationUtils.loadAnimation(this,R.anim.switch_on_anim);
	    mSwitchOffAnim = AnimationUtils.loadAnimation(this,R.anim.switch_off_anim);
	    
	    mSwitchOffAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	    mSwitchOnAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	/**
	 * Creates one rename dialog and reuses it for every tap on the name.
	 */
	private void setListener(){
		
		final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
		final EditText editText = mDialog.getEditText();
		mDialog.setOnPositiveListener(new View.OnClickListener(){
			public void onClick(View v){
				// A name that is blank after trimming is rejected with a toast; otherwise the
				// untrimmed text is shown and stored under the MAC-only key, without touching
				// shortcuts.
				if(editText.getText().toString().trim().equals("")){
					CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
				}else{
				closeInputMethod(v);
				mName.setText(editText.getText().toString());
				savePerferenceValue(editText.getText().toString());
				mDialog.dismiss();
				}
			}
		});
		
		mDialog.setOnNegativeListener(new View.OnClickListener(){
			public void onClick(View v){
				closeInputMethod(v);
				mDialog.dismiss();
			}
		});
		
		mName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	
		
		setSettingButtonOnclick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Sp2HonyarControlActivity.this, Sp2SettingActivity.class);
				// Hands the current relay state to the settings screen as an extra.
				intent.putExtra("sp2status", mContrDevice.getHonyarMs4State_k1());
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		mSwitchControlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Sub-device is forced to 0 so that sp2SwitchControl takes its toggle branch.
				if(!mInSwitchControl){
					mContrDevice.setSubDevice(0);
				sp2SwitchControl(mContrDevice, mContrDevice
						.getSubDevice());
				}
			}
		});
		
		mDelayTime.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The timer screen only opens with a network connection; it gets no extra, so the
				// device is first stored in the application.
				if(CommonUnit.checkNetwork(mContext)){
					mContrDevice.setSubDevice(0);
					mApplication.mControlDevice = mContrDevice; 
					Intent intent = new Intent();
					intent.setClass(mContext, Ms4TimeTaskTabActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}else{
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * Sets the title from the device name and shows the stored name read under the MAC-only key,
	 * falling back to "SP2".
	 */
	private void initView() {
		if (mContrDevice != null) {
			setTitle(mContrDevice.getDeviceName());
			initSwitchButton();
			mSwitchControlButton.clearAnimation();
		}
		mName.setText(getPerferenceName("SP2"));
	}

	/**
	 * A k1 state of 1 draws the on image and any other value draws the off image. The status line
	 * reads local when the network-state code for the MAC is 1 and remote otherwise.
	 */
	private void initSwitchButton() {
		if (mContrDevice != null) {
			if (mContrDevice.getHonyarMs4State_k1() == 1) {
				mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_on);
			} else {
				mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_off);
			}
		}
		if(getDeviceStatus(mContrDevice) == 1){
			mStatus.setText(R.string.sp_status_local);
		}else{
			mStatus.setText(R.string.sp_status_remote);
		}
	}

	/***
	 * 查询开关状态
	 */
	private void QuerySp2Rm2State() {
		// Builds the status query, wraps it for the device and creates the shared NetUnit on first
		// use.
		byte[] send = mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes();
		String sendData = BLNetworkParser.setData(mContrDevice, send);
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				// A reply counts only when it parsed, carries data and has code 0; failures are
				// dropped without a message.
				if (result != null && result.getData() != null && result.getCode() == 0) {
					HonyarMs4SwitchState honyarInfo = new HonyarMs4SwitchState();
					honyarInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
					mContrDevice.setHonyarMs4State_k1(honyarInfo.k1State);
					// Redraws through runOnUiThread because the view is touched from a network
					// callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initSwitchButton();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Toggles channel 0. A current state of 1 requests 0 with code "b4c0"; any other state
	 * requests 1 with "b5c0". The device state is updated before sending and is overwritten by the
	 * reply. The only caller passes 0.
	 */
	private void sp2SwitchControl(ManageDevice md, int subDevice){
		
		int switch_status = 0;
			 if(subDevice == 0){
				if(mContrDevice.getHonyarMs4State_k1() == 1){
					switch_status = 0;
					CRC = "b4c0";
					md.setHonyarMs4State_k1(0);  
				}else{
					CRC = "b5c0";
					switch_status = 1;
					md.setHonyarMs4State_k1(1); 
				}
				mSwitchState = switch_status;
			}
		controlEair(CRC,mSwitchState);
	}
	
    /**
     * Sends a switch command in one of two encodings, chosen by the night-status setting stored
     * for this MAC.
     */
    public void controlEair(String CRC,int switch_status){
    	byte []send;
    	Log.e("bl_tag", "getHonyarNight= " +mSettingUnit.getNightStatus(mContrDevice.getDeviceMac()));
    	int subdev =1;
    	// With night status off, the command comes from the parser library for channel 1.
    	if(!mSettingUnit.getNightStatus(mContrDevice.getDeviceMac())){
			send = mBlHonyarDataParse.honyarMs4SwitchControlState(1, switch_status);
		}else{
			// With night status on, a hex string is built from a fixed prefix, the CRC, a fixed
			// middle, the channel, "0" and the state. For example, CRC "b5c0" with state 1 gives
			// "a5a55a5a" + "b5c0" + "02000300010" + "1" + "0" + "1".
			send =CommonUnit.parseStringToByte("a5a55a5a"+CRC+"02000300010" + subdev +"0"+ switch_status );
		}
    	Log.e("bl_tag", CommonUnit.byteToStr(send));
    	Log.e("bl_tag", "send= "+send);
    	// Wraps the command for mApplication.mControlDevice, the same object onCreate and onResume
    	// place in mContrDevice.
    	String sendData = BLNetworkParser.setData(mApplication.mControlDevice, send);
    	Log.e("bl_tag", "sendData= "+sendData);
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData,new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				// Shows a progress dialog and blocks further taps until the reply arrives.
				mMyProgressDialog = MyProgressDialog.createDialog(Sp2HonyarControlActivity.this);
				mMyProgressDialog.show();
				mInSwitchControl = true;
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				// Clears the flag and closes the dialog before checking the result, so a failed
				// reply also re-enables the button.
				mInSwitchControl = false;
				mMyProgressDialog.dismiss();				
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				Log.e("bl_tag", "result= " + (result == null ? "null" : String.valueOf(result.getCode())));
				// On success, the button is redrawn from the state the device reports. A parsed
				// error code becomes a toast, and an unparsed reply leaves the optimistic state
				// with no message.
				if (result != null && result.getData() != null && result.getCode() == 0) {
					HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
					honyarSwitchInfo = mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
					mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
					initSwitchButton();
				} else {
					if(result != null){
						CommonUnit.toastShow(Sp2HonyarControlActivity.this, ErrCodeParseUnit.parser(
								Sp2HonyarControlActivity.this, result.getCode()));
					}
				}
			}
		});
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancels and nulls the poll timer so that the next onResume schedules a fresh one and
		// nothing polls in the background.
		if(mCheckDelayTimer!= null){
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads the device on every resume. With neither source present, the user is sent to
		// the tab activity; a device taken from the application gets its button drawn before
		// initView.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if(mContrDevice == null){
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}else{
				initSwitchButton();
			}
		} else {
			mApplication.mControlDevice = mContrDevice;
		}
		initView();
		// The show-state setting decides whether the next-action text is visible and whether
		// polling runs at all.
		if (mSettingUnit.sp2ShowState()) {
			mDelayTime.setVisibility(View.VISIBLE);
			mSpTimerListButton.setVisibility(View.GONE);
			mDelayTime1.setVisibility(View.GONE);
			// 发送定时查询
			if (mCheckDelayTimer == null) {
				// First run is immediate, then every 3000 ms. The queries complete asynchronously,
				// so checkDelayTime works from replies received on earlier ticks.
				mCheckDelayTimer = new Timer();
				mCheckDelayTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						getDelayTimeInfo();
						getPeriodList();
						checkDelayTime(0);
						getDelayTime(1);
						QuerySp2Rm2State();	
					}

				}, 0, 3000);
			}
		}else{
			mDelayTime.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Finds the soonest upcoming action for one channel, from its enabled timers and its running
	 * countdown. The answer is kept as an absolute hour and minute in showHour and showMin, with
	 * hours allowed past 23, and rendered as minutes-from-now on the UI thread.
	 */
	private void checkDelayTime(final int index){
		final int currentWeek = CommonUnit.getWeekByDate(); 
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showColseTime, false);
		// showPeriodStatus defaults to true for every slot, so a channel with no action keeps the
		// on flag.
		Arrays.fill(showPeriodStatus, true);
		if(mContrDevice != null){
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
			showHour[index] = ERR_TIME;
			showMin[index] = ERR_TIME;
			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int weeks[] = mPeriodicInfo.getWeek();
				if (mPeriodicInfo.getEnable() == 1) {
					// A timer counts only if it has no weekday set or is set for today or
					// tomorrow.
					if(checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1){
								// Takes the millisecond value of the timer's hour and minute,
								// subtracts RmtApplaction.mTimeDiff, and reads hour and minute
								// back from the result as phone time.
								long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute()) - RmtApplaction.mTimeDiff;
								   int onHour = CommonUnit.getHourByMill(time_on);
								   int onMin  = CommonUnit.getMinByMill(time_on);
								   int onTime = onHour*60 + onMin;
						if(mPeriodicInfo.getHour()>=0&&mPeriodicInfo.getHour()<24&&
								mPeriodicInfo.getMinute()>=0&&mPeriodicInfo.getMinute()<60&&
								(checkTimerNever(weeks) || weeks[currentWeek] == 1)){  //当前显示开关时间
							// For today, a time not earlier than now replaces the current best
							// when it is not later, so among ties the later timer in the list
							// wins. Example: at 14:30, timers at 15:00 and 16:10 leave 15:00.
							if(onTime >= curentHours * 60 + curentMin){   // 开关时间在当前时间以后
							if(showHour[index] == ERR_TIME){
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
							}else{
							    if(showHour[index] * 60 + showMin[index] >= onHour * 60 + onMin){
							    	showHour[index] = onHour;
							    	showMin[index] = onMin;
							    	showOpenTime[index] = true;
							    	showPeriodStatus[index] =getPeriodStatus( mPeriodicInfo.getOnOrOff());
							    }
							    
							}
							}else{
								if(showHour[index] == ERR_TIME){
									showOpenTime[index] = false;
								}
							}
							
							}else{
								if(showHour[index] == ERR_TIME){
									showOpenTime[index] = false;
								}
							}
							// 判断是否是 every 开关
							if(checkTimerNever(weeks)){
								
								// A timer with no weekday set that has already passed today is
								// counted as tomorrow by adding 24 hours. Example: at 14:30 a
								// 08:00 timer gives hour 32, and (32-14)*60+0-30 = 1050 minutes.
								if(onTime < curentHours * 60 + curentMin){
									
									Log.e("EchoJ", "4444444444444444444");
									
									if(showHour[index] == ERR_TIME){
										showHour[index] = onHour+24;
										showMin[index] = onMin;
										showPeriodStatus[index] =getPeriodStatus( mPeriodicInfo.getOnOrOff());
									}else{
										if(showHour[index] * 60 + showMin[index] >= (onHour+24) * 60 + onMin){
											showHour[index] = onHour+24;
											showMin[index] = onMin;
											showPeriodStatus[index] =getPeriodStatus( mPeriodicInfo.getOnOrOff());
										}
									}
									showOpenTime[index] = true;
								}
								
							}
							// 判断是否是明天
							if(weeks[CommonUnit.getWeekByDate_tomorrow()] == 1){
								
								// A timer set for tomorrow whose time has already passed today is
								// also pushed by 24 hours; here a strictly sooner time is needed
								// to replace the current best.
								if(onTime < curentHours * 60 + curentMin){
									
									Log.e("EchoJ", "5555555555555555");
									
									if(showHour[index] == ERR_TIME){
										showHour[index] = onHour+24;
										showMin[index] = onMin;
										showPeriodStatus[index] =getPeriodStatus( mPeriodicInfo.getOnOrOff());
									}else{
									   if((onHour+24)*60+onMin < showHour[index] * 60 + showMin[index]){
										showHour[index] = onHour+24;
										showMin[index] = onMin;
										showPeriodStatus[index] =getPeriodStatus( mPeriodicInfo.getOnOrOff());
									    }
									}
									showOpenTime[index] = true;
								}
								
							}
					}
				}
			}
			// 判断是否有倒计时
			if(getDelayTime(index+1) != 0){
			 // The countdown is in seconds and is added to the current time without carrying
			 // minutes. Example: 5400 s at 14:30 gives hour 15 and minute 60, and (15-14)*60+60-30
			 // = 90 minutes, so the difference stays right.
			 int delayTime = getDelayTime(index+1);
				if(showHour[index] == ERR_TIME){
					showHour[index]= delayTime/3600 + curentHours;
					showMin[index] = delayTime/60%60 + curentMin;
					showPeriodStatus[index] =showDelayStatus[index];
					showOpenTime[index] =  true;
				}else {
				  // The countdown wins only when it is strictly sooner, in whole minutes, than the
				  // timer candidate.
				  if(delayTime/60 < (showHour[index]-curentHours)*60+showMin[index]-curentMin){
					  showHour[index]= delayTime/3600 + curentHours;
					  showMin[index] = delayTime/60%60 + curentMin;
					  showPeriodStatus[index] =showDelayStatus[index];
					  showOpenTime[index] =  true;
				  }
				}
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String[] showString = new String[4];
					// With a candidate, the text is the open or close format holding HH:MM until
					// the action. Otherwise the slot is reset to the sentinel and the no-time
					// string is shown.
					if(showHour[index] != ERR_TIME&&showOpenTime[index]){
					int delayTime = (showHour[index] - curentHours) * 60 + showMin[index] - curentMin;
					if(showPeriodStatus[index]){
						showString[index] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
					}else{
						showString[index] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
					}
					}else{
						showHour[index] = ERR_TIME;
						showMin[index] = ERR_TIME;
						showString[index] = getString(R.string.err_time);
					}
					// With the sentinel the right side is -61, which a real time of day never
					// equals, so the flag is only set for a found action in the current minute.
					if(curentHours * 60 + curentMin == showHour[index] * 60 + showMin[index]){
						shouldRefreshState[index] = true;
					}
					setDelayText(index, showString[index], showPeriodStatus[index]);
				}
			});
		}
	}
	
	/**
	 * Writes the text to the single countdown view and picks its icon.
	 */
	public void setDelayText(int index, String time, boolean onOrOff) {
		mDelayTime.setText(time);
		showSwitchPic(onOrOff, mDelayTime, time);
	}
	
	private void showSwitchPic(boolean onOrOff,TextView textView,String time){
		// The exact text "--:--" selects the no-timer icon; any other text shows the on or off
		// icon.
		if(time.equals("--:--")){
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_no_set, 0, 0);
		}else{
			if (onOrOff) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_set_on, 0, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_set_off, 0, 0);
			}
		}
	}
	
	// 查询倒计时状态
	public void getDelayTimeInfo() {
		// Sends the countdown status query through the shared mApplication.mNetUnit.
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				if (result == null || result.getData() == null) {
					Log.i("++val touchuan++++++", "queryPowerDelay_return: null");
				}else{
					Log.i("++val touchuan++++++", "queryPowerDelay_return: "+ CommonUnit.byteToStr(result.getData()));
					String resultString = CommonUnit.byteToStr(result.getData());
					Log.i("++val touchuan++++++", "queryPowerData1_return: "+ resultString);
					// Takes characters 16 to 19 of the string form of the reply. A shorter string
					// gives an empty header, so the reply is not applied.
					String headString = resultString.length() >= 20 ? resultString.substring(16,20) : "";
					// A reply replaces honyarInfo only with code 0, a data length other than 14
					// and header "2400"; any other reply keeps the previous status.
					if (result != null && result.getCode() == 0) {
						if (result.getData().length != 14) {
							if (headString.equals("2400")) {
					honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(result.getData()));

							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns false while no status has been parsed. Otherwise it returns true only when the
	 * enable field is positive and either start field is 0.
	 */
	public boolean getDelayTimeStatus(int subDevice){
		if(honyarInfo == null){
			return false;
		}else{
			if(((honyarInfo.getDelayStart1(subDevice) == 0) || (honyarInfo
					.getDelayStart2(subDevice) == 0))
					&& honyarInfo.getSEnabel(subDevice) > 0){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * subDevice is 1-based and writes slot subDevice-1. Enable values 1 and 3 read the first
	 * countdown, and other positive values read the second; for example, enable 2 returns
	 * getDelaySecond2. With no active countdown the result is 0 and both flags are cleared.
	 */
	public int getDelayTime(int subDevice){
		int time;
		if(!getDelayTimeStatus(subDevice)){
			time = 0;
			showDelayTime[subDevice-1] = false;
			showDelayStatus[subDevice-1] = false;
		}else{
			if((honyarInfo.getSEnabel(subDevice) == 1) || (honyarInfo.getSEnabel(subDevice) == 3)){
				time = honyarInfo.getDelaySecond1(subDevice);
				showDelayTime[subDevice-1] = true;
				showDelayStatus[subDevice-1] = getDelayStatus(honyarInfo.getDelayControl1(subDevice));
			}else{
				time = honyarInfo.getDelaySecond2(subDevice);
				showDelayTime[subDevice-1] = true;
				showDelayStatus[subDevice-1] = getDelayStatus(honyarInfo.getDelayControl2(subDevice));
			}
		}
		return time;
	}
	
	public boolean getDelayStatus(int status){
		if(status == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Even action codes mean on and odd mean off; for example 2 gives true and 3 gives false,
	 * matching the code pairs used in getPeriodListAsNeed.
	 */
	public boolean getPeriodStatus(int status){
		if(status%2==0){
			return true;
		}else{
			return false;
		}
	}
	
	public void getPeriodList() {
		// Requests every timer stored on the device, using the timer-specific wrapper.
		String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.queryAllTimerList());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice,returnMSG);
				if (result != null && result.getData() != null && result.getCode() == 0) {					
					AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
					// The cached list is swapped under its lock only when parsing produced a list,
					// so a failed query keeps the previous timers.
					if(allTimerListResult != null && allTimerListResult.getPeriodList() != null){
						synchronized (mPeriodList) {
						mPeriodList.clear();
						mPeriodList.addAll(allTimerListResult.getPeriodList());
						}
					}
				}
			}
		});
	}
	
	/**
	 * Copies, under the list's lock, the enabled timers for one channel. Channel 0 takes action
	 * codes 0 and 1, channel 1 takes 2 and 3, and so on up to channel 3. Codes 8 and 9 are added
	 * for every channel, and any other channel number gets only those. Callers iterate the copy
	 * without holding the lock.
	 */
	public ArrayList<PeriodInfo> getPeriodListAsNeed(int subDevice){
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();
		synchronized (mPeriodList) {
		if(mPeriodList != null && mPeriodList.size()>0){
			for(int i=0;i<mPeriodList.size();i++){
					if(mPeriodList.get(i).getEnable() == 1)
					{
						if(subDevice == 0){
							if((mPeriodList.get(i).getOnOrOff() == 0) || (mPeriodList.get(i).getOnOrOff() == 1)){
								mPeriodListArray.add(mPeriodList.get(i));
							}
						}else if(subDevice == 1) {
							if((mPeriodList.get(i).getOnOrOff() == 2) || (mPeriodList.get(i).getOnOrOff() == 3)){
								mPeriodListArray.add(mPeriodList.get(i));
							}
						}
						else if(subDevice == 2) {
							if((mPeriodList.get(i).getOnOrOff() == 4) || (mPeriodList.get(i).getOnOrOff() == 5)){
								mPeriodListArray.add(mPeriodList.get(i));
							}
						}
						else if(subDevice == 3) {
							if((mPeriodList.get(i).getOnOrOff() == 6) || (mPeriodList.get(i).getOnOrOff() == 7)){
								mPeriodListArray.add(mPeriodList.get(i));
							}
						}
						if((mPeriodList.get(i).getOnOrOff() == 8) || (mPeriodList.get(i).getOnOrOff() == 9)){
							mPeriodListArray.add(mPeriodList.get(i));
						}
					}
				}
			}
		}
		return mPeriodListArray;
	}
	
	public void deleteTimeTask(int subDevice){
		// Asks the device to delete a timer task for the channel; the reply is not examined.
		String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.deleteTimerTask(2, subDevice, 1));
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
			}
		});

	}
	
	public void setName(int subDevice, String value) {
		mName.setText(value);
	}
	
	
	/**
	 * Stores the name under the MAC with the channel appended, for example MAC + "1", commits at
	 * once and then renames the matching shortcut.
	 */
	public void savePerferenceValue(int subDevice,String value){
		SharedPreferences.Editor edit = mMS4NameSharedPreferences.edit();
		edit.putString(mContrDevice.getDeviceMac() + subDevice, value);
		edit.commit();
		ShortcutCreated(subDevice,value);
	}
	
	public String getPerferenceName(int subDevice,String default_v){
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + subDevice, default_v);
	}
	
	/**
	 * Reads the same per-channel key as savePerferenceValue, falling back to "SP".
	 */
	public String getPerferenceName(int subDevice){
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + subDevice, getDefaultName(subDevice));
	}
	
	public String getDefaultName(int subDevice){
		return "SP";
	}

	// update shortcut name
	public void updateCreateShortCut(ShortcutData shortData) {
		try {
			ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
			if (dataDao != null)
				dataDao.createOrUpdate(shortData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void ShortcutCreated(int subDevice,String name){
		try {
			ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
			// When createShortcutExist returns false, the record found by MAC, device id and
			// channel is renamed. The check passes the stored name for the device's current
			// sub-device.
			boolean retVal = dataDao.createShortcutExist(mContrDevice.getId(),subDevice,mContrDevice.getDeviceMac(),getPerferenceName(mContrDevice.getSubDevice()));
			if(!retVal){
				ShortcutData shortcutData = dataDao.queryByMac(mContrDevice.getDeviceMac(), mContrDevice.getId(), subDevice);
				if(shortcutData != null){
					shortcutData.setName(name);
					dataDao.createOrUpdate(shortcutData);
				}
			}	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For channels 1 to 4, copies each shortcut record's name into the per-channel preference key.
	 * Each channel has its own try, so one database error does not stop the rest.
	 */
	public void updateNameByShortCutDB(){
		for(int i = 1 ;i <= 4;i++){
			try {
				ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
				boolean retVal = dataDao.createShortcutExist(mContrDevice.getId(),i,mContrDevice.getDeviceMac(),null);
				if(!retVal){
					ShortcutData shortcutData = dataDao.queryByMac(mContrDevice.getDeviceMac(), mContrDevice.getId(),i);
					if(shortcutData != null){
						SharedPreferences.Editor edit = mMS4NameSharedPreferences.edit();
						edit.putString(mContrDevice.getDeviceMac() + i, shortcutData.getName());
						edit.commit();
					}				
				}	
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns minutes into two-digit hours and minutes; 1050 gives "17:30" and 5 gives "00:05".
	 */
	private String formatDelayTime(int delayTime) {
		return String.format("%02d", delayTime / 60)+ ":"+ String.format("%02d", (delayTime % 60));
	}
	
	/**
	 * True when no day in the array equals 1, meaning a timer with no weekday set; an empty array
	 * also gives true.
	 */
	private boolean checkTimerNever(int weeks[]) {
		boolean flag = false;
		for (int day : weeks) {
			if (day == 1) {
				return flag;
			}
		}
		flag = true;
		return flag;
	}
	
	/**
	 * Stores the name under the MAC alone, separate from the per-channel keys; this is the key
	 * initView reads.
	 */
	public void savePerferenceValue(String value){
		SharedPreferences.Editor edit = mMS4NameSharedPreferences.edit();
		edit.putString(""+mContrDevice.getDeviceMac(), value);
		edit.commit();
	}
	
	public String getPerferenceName(String default_v){
		return mMS4NameSharedPreferences.getString(""+mContrDevice.getDeviceMac(), default_v);
	}
	
	 /**
	  * Returns the network-state code for the MAC; initSwitchButton treats 1 as local.
	  */
	 public int getDeviceStatus(ManageDevice md){
		   return BlNetworkUnit.getDeviceNetState(md.getDeviceMac());
	   }

	/**
	 * Hides the soft keyboard for the window that holds the tapped view.
	 */
	private void closeInputMethod(View view){
		 InputMethodManager imm=(InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	
}
