/*
 * Shows and toggles the four switchable outputs k1, k2, k3 and usb of the device in mContrDevice,
 * counts down to each output's next scheduled on or off, and lets the user rename the outputs.
 * onCreate builds helpers and views; onResume picks the device, sends a state query and starts a
 * 3-second timer that runs checkDelayTime and loginMs3 on the UI thread. Requests are built by the
 * data-parse objects, wrapped by BLNetworkParser for the device, and sent through the shared
 * mApplication.mNetUnit; replies are written back into the ManageDevice, and refreshSwitchButton
 * redraws from it. checkDelayTime reads the periodic tasks cached by the query, and each pass ends
 * with an over-current query that starts or stops a blinking usb indicator. onPause cancels both
 * timers.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.CircleProgress;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs3SwitchState;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class Ms3ControlActivity extends BaseTitleActivity implements View.OnClickListener,View.OnLongClickListener{
	
	/**
	 * Shared singleton that supplies the refresh request bytes used by the over-current query.
	 */
	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * Builds the switch-control commands and parses both refresh replies and control replies into
	 * per-output states.
	 */
	private BLHonyarDataParse mBlHonyarDataParse;
	private SettingUnit mSettingUnit;
	
	/**
	 * Device on screen, set in onResume. Its subDevice field also acts as the output selector for
	 * the current action: 0 is k1, 1 is k2, 2 is k3, 3 is usb, 4 is the all toggle and 5 is all
	 * off.
	 */
	private ManageDevice mContrDevice;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * When true, onClick ignores every tap.
	 */
	private boolean mInSwitchControl = false;
	
	private View  mSwitchOnFlashView_all_on, mSwitchOnFlashView_k1,
	mSwitchOnFlashView_k2, mSwitchOnFlashView_k3, mSwitchOnFlashView_usb,
	mSwitchOnFlashView_all_off;
	private CircleProgress mTimerDelayProgress_k1, mTimerDelayProgress_k2,
	mTimerDelayProgress_k3,mTimerDelayProgress_usb;
	private TextView mDelayTime_usb,mDelayTime_k1, mDelayTime_k2, mDelayTime_k3;
	private TextView mUsbName, mK3Name,mK2Name,mK1Name;
	
	private Animation mBigInAnim, mSwitchOnAnim, mSwitchOffAnim;
	/**
	 * Created in onResume only while null and cancelled and nulled in onPause, so at most one
	 * periodic check runs at a time.
	 */
	private Timer mCheckDelayTimer;
	
	private LoginUnit mLoginUnit;
	private SharedPreferences mMS3NameSharedPreferences;
	
	private final static int HOURS = 24;
	private final static int MIN = 60;
	private final static int QUARTER = 4;
	/**
	 * Marker meaning "no time chosen" in showHour and showMin. Real entries run from 0 up to 47,
	 * because a next-day time is stored as hour + 24, so 100 never clashes with one.
	 */
	private int ERR_TIME = 100;
	/**
	 * These per-output arrays are indexed 0 to 3, in the same order as subDevice (k1, k2, k3,
	 * usb). showHour and showMin carry over between ticks and are reset only when an output has
	 * nothing to show.
	 */
	private int[] showHour = new int[QUARTER];
	private int[] showMin = new int[QUARTER];
	private boolean[] showColseTime = new boolean[QUARTER];
	private boolean[] showOpenTime = new boolean[QUARTER];
	private boolean[] shouldRefreshState = new boolean[QUARTER];
	
	private Context mContext = this;
	
	private Button bt_switch_all_off;
	private ImageButton bt_switch_all_on;
	private ImageButton bt_switch_k1;
	private ImageButton bt_switch_k2;
	private ImageButton bt_switch_k3;
	private ImageButton bt_switch_usb;
	private ImageView img_indicator_k1;
	private ImageView img_indicator_k2;
	private ImageView img_indicator_k3;
	private ImageView img_indicator_usb;
	/**
	 * Rename slot chosen by the last tapped name label: 1 is usb, 2 is k3, 3 is k2, 4 is k1. It is
	 * static, so every instance of this activity shares it.
	 */
	private static int mWhichSClick = 1;
	private RelativeLayout mRelativeLayout_usb;
	private RelativeLayout mRelativeLayout_k1;
	private RelativeLayout mRelativeLayout_k2;
	private RelativeLayout mRelativeLayout_k3;
	
	/**
	 * Drives the blinking over-current icon; null whenever no blinking is running.
	 */
	private Timer mSwithImageTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlackBackVisible();
		setContentView(R.layout.new_ms3_strips_layout);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setBodyBackGround(R.drawable.switch_contrl_bg);
		
		// findView must run before setListener, which attaches listeners to the views it looks up.
		mSettingUnit = new SettingUnit(mContext);
		
		mBroadLinkNetworkData  = BLNetworkDataParse.getInstance();
		mBlHonyarDataParse = new BLHonyarDataParse();
		mLoginUnit = new LoginUnit(mContext, getHelper());
		// Private preferences file holding the custom output names, keyed by device MAC plus slot
		// number.
		mMS3NameSharedPreferences = this.getSharedPreferences("ms3name", Context.MODE_PRIVATE);
		findView();
		setListener();
		loadAnim();
	}

	/**
	 * Runs from onResume, and again from checkDelayTime when a scheduled time equals the current
	 * minute, so the cached states are fetched again just as the device switches. A null device is
	 * skipped.
	 */
	private void initView() {
		if (mContrDevice != null) {
			setTitle(mContrDevice.getDeviceName());
			QueryMs3State(mContrDevice);
		}
	}
	
	private void refreshSwitchButton(){
		// A state of 1 is drawn as on; any other value, including an unset one, is drawn as off.
		if (mContrDevice.getHonyarMs3State_k1() == 1) {
			bt_switch_k1.setBackgroundResource(R.drawable.switch_on);
		} else {
			bt_switch_k1.setBackgroundResource(R.drawable.switch_off);
		}
		
		if (mContrDevice.getHonyarMs3State_k2() == 1) {
			bt_switch_k2.setBackgroundResource(R.drawable.switch_on);
		} else {
			bt_switch_k2.setBackgroundResource(R.drawable.switch_off);
		}

		if (mContrDevice.getHonyarMs3State_k3() == 1) {
			bt_switch_k3.setBackgroundResource(R.drawable.switch_on);
		} else {
			bt_switch_k3.setBackgroundResource(R.drawable.switch_off);
		}
		
		if (mContrDevice.getHonyarMs3State_usb() == 1) {
			bt_switch_usb.setBackgroundResource(R.drawable.switch_on);
		} else {
			bt_switch_usb.setBackgroundResource(R.drawable.switch_off);
		}
		
		
		// The all button's image depends only on isMs3OneOff, not on the four individual states
		// read above.
		if (mContrDevice.isMs3OneOff()) {
            bt_switch_all_on.setBackgroundResource(R.drawable.all_off);
		} else {
			bt_switch_all_on.setBackgroundResource(R.drawable.all_on);
		}
	}
	
	private void findView() {
		mDelayTime_usb = (TextView) this.findViewById(R.id.delay_time_text_usb);
		mDelayTime_k1 = (TextView) this.findViewById(R.id.delay_time_text_k1);
		mDelayTime_k2 = (TextView) this.findViewById(R.id.delay_time_text_k2);
		mDelayTime_k3 = (TextView) this.findViewById(R.id.delay_time_text_k3);

		// The labels are numbered in reverse: strips_one is the usb name and strips_four is the k1
		// name. This matches the slot numbers used by setName and setMS3Name.
		mUsbName = (TextView) this.findViewById(R.id.strips_one);
		mK3Name = (TextView) this.findViewById(R.id.strips_two);
		mK2Name = (TextView) this.findViewById(R.id.strips_three);
		mK1Name = (TextView) this.findViewById(R.id.strips_four);
		
		bt_switch_usb = (ImageButton)this.findViewById(R.id.switch_control_usb);
		bt_switch_k1 = (ImageButton)this.findViewById(R.id.switch_control_k1);
		bt_switch_k2 = (ImageButton)this.findViewById(R.id.switch_control_k2);
		bt_switch_k3 = (ImageButton)this.findViewById(R.id.switch_control_k3);
		bt_switch_all_on = (ImageButton)this.findViewById(R.id.switch_control_all_on);
		img_indicator_usb = (ImageView)this.findViewById(R.id.img_indicator_usb);
	}

	private void loadAnim() {
		mBigInAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.dialog_enter);

		mSwitchOnAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.switch_on_anim);

		mSwitchOffAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.switch_off_anim);

		// Both listeners pick the flash view from subDevice at the moment the animation starts or
		// ends. If subDevice changes while an animation runs, a different view may be hidden than
		// the one that was shown.
		mSwitchOffAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				switch (mContrDevice.getSubDevice()) {
				case 0:
					mSwitchOnFlashView_k1.setVisibility(View.VISIBLE);
					break;
				case 1:
					mSwitchOnFlashView_k2.setVisibility(View.VISIBLE);
					break;
				case 2:
					mSwitchOnFlashView_k3.setVisibility(View.VISIBLE);
					break;
				case 3:
					mSwitchOnFlashView_usb.setVisibility(View.VISIBLE);
					break;
				case 4:
					mSwitchOnFlashView_all_on.setVisibility(View.VISIBLE);
					break;
				case 5:
					mSwitchOnFlashView_all_off.setVisibility(View.VISIBLE);
					break;
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch (mContrDevice.getSubDevice()) {
				case 0:
					mSwitchOnFlashView_k1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					mSwitchOnFlashView_k2.setVisibility(View.INVISIBLE);
					break;
				case 2:
					mSwitchOnFlashView_k3.setVisibility(View.INVISIBLE);
					break;
				case 3:
					mSwitchOnFlashView_usb.setVisibility(View.INVISIBLE);
					break;
				case 4:
					mSwitchOnFlashView_all_on.setVisibility(View.INVISIBLE);
					break;
				case 5:
					mSwitchOnFlashView_all_off.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});

		mSwitchOnAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				switch (mContrDevice.getSubDevice()) {
				case 0:
					mSwitchOnFlashView_k1.setVisibility(View.VISIBLE);
					break;
				case 1:
					mSwitchOnFlashView_k2.setVisibility(View.VISIBLE);
					break;
				case 2:
					mSwitchOnFlashView_k3.setVisibility(View.VISIBLE);
					break;
				case 3:
					mSwitchOnFlashView_usb.setVisibility(View.VISIBLE);
					break;
				case 4:
					mSwitchOnFlashView_all_on.setVisibility(View.VISIBLE);
					break;
				case 5:
					mSwitchOnFlashView_all_off.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				switch (mContrDevice.getSubDevice()) {
				case 0:
					mSwitchOnFlashView_k1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					mSwitchOnFlashView_k2.setVisibility(View.INVISIBLE);
					break;
				case 2:
					mSwitchOnFlashView_k3.setVisibility(View.INVISIBLE);
					break;
				case 3:
					mSwitchOnFlashView_usb.setVisibility(View.INVISIBLE);
					break;
				case 4:
					mSwitchOnFlashView_all_on.setVisibility(View.INVISIBLE);
					break;
				case 5:
					mSwitchOnFlashView_all_off.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});

	}

	private void setListener() {
		// Opens the settings screen with a roll-up transition; no device is put in the intent.
		this.setSettingButtonOnclick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Ms3SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		// Switch buttons get both a tap and a long-press handler; the delay labels and name labels
		// are routed through the same onClick.
		bt_switch_usb.setOnClickListener(this);
		bt_switch_k1.setOnClickListener(this);
		bt_switch_k2.setOnClickListener(this);
		bt_switch_k3.setOnClickListener(this);
		bt_switch_all_on.setOnClickListener(this);

		bt_switch_k1.setOnLongClickListener(this);
		bt_switch_k2.setOnLongClickListener(this);
		bt_switch_k3.setOnLongClickListener(this);
		bt_switch_usb.setOnLongClickListener(this);
		bt_switch_all_on.setOnLongClickListener(this);

		mDelayTime_k1.setOnClickListener(this);
		mDelayTime_k2.setOnClickListener(this);
		mDelayTime_k3.setOnClickListener(this);
		mDelayTime_usb.setOnClickListener(this);

		mUsbName.setOnClickListener(this);
		mK3Name.setOnClickListener(this);
		mK2Name.setOnClickListener(this);
		mK1Name.setOnClickListener(this);
		
	}
	
	/**
	 * Runs every 3 seconds from the check timer. It hands the application-wide device to LoginUnit
	 * and then redraws the buttons from whatever state mContrDevice holds at that moment.
	 */
	private void loginMs3(){
		mLoginUnit.ms3LoginSdk(RmtApplaction.mControlDevice, mApplication);	
		refreshSwitchButton();
	}
	
	/**
	 * Sends a refresh request for manageDevice. On a code-0 reply it copies the four output
	 * states, the usb over-current flag, and the periodic and timer task lists into the device.
	 * checkDelayTime later reads those lists.
	 */
	private void QueryMs3State(final ManageDevice manageDevice){
		
		
		BLNetworkDataParse mBlHoneyWellDataParse = BLNetworkDataParse.getInstance();		
		
		byte[] refreshData = mBlHoneyWellDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		// The two query methods create the shared NetUnit on first use; controlMs3Switch and
		// commitTimerTaskChange use it without this check.
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(manageDevice,
						returnMSG);

				// Code 0 means success. A null result or any other code leaves the device
				// unchanged and shows nothing.
				if (result != null && result.getCode() == 0) {
					HonyarMs3ResultInfo honyarMs3Info = mBlHonyarDataParse.honyarMs3_refresh_result_parse(result.getData());
					manageDevice.setHonyarMs3State_k1(honyarMs3Info.k1State);
					manageDevice.setHonyarMs3State_k2(honyarMs3Info.k2State);
					manageDevice.setHonyarMs3State_k3(honyarMs3Info.k3State);
					manageDevice.setHonyarMs3State_usb(honyarMs3Info.usbState);
					manageDevice.setHonyarMs3State_usbOverCur(honyarMs3Info.usbOverCurState);
					manageDevice.setSp2PeriodicTaskList(honyarMs3Info.periodicTaskList);
					manageDevice.setSp2TimerTaskInfoList(honyarMs3Info.timerTaskList);
					refreshSwitchButton();
				}
			}
		});

	}
	
	
	
	/**
	 * Sends the same refresh request as QueryMs3State but keeps only the usb over-current flag. A
	 * value of 1 starts the blinking indicator and any other value stops it. It runs at the end of
	 * each checkDelayTime pass.
	 */
	private void QueryUsbOverCurState(){
		
		byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, refreshData);
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser
						.getByteResult(RmtApplaction.mControlDevice, returnMSG);

				if (result != null && result.getCode() == 0) {
					if (result.getCode() == 0) {
						HonyarMs3ResultInfo honyarMs3Info = mBlHonyarDataParse.honyarMs3_refresh_result_parse(result.getData());
						mContrDevice.setHonyarMs3State_usbOverCur(honyarMs3Info.usbOverCurState);
						if(mContrDevice.getHonyarMs3State_usbOverCur() == 1){
							usbOverCur_startTimer();
						}else {
							usbOverCur_cancelTimer();
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a toggle for one output by sending the inverse of its cached state. For example,
	 * typeId 1 with k2 cached as 1 sends honyarMs3SwitchControl(1, 0). typeId 4 turns all on
	 * unless isMs3AllOn is true, and typeId 5 always sends the all-off form (4, 0).
	 */
	private void controlMs3Switch(final ManageDevice manageDevice,
			int typeId) {
		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		// This buffer is replaced only when typeId is 0 to 5; those are the values onClick passes.
		byte[] sendData = new byte[256];
		switch (typeId) {
		case 0:
			if (manageDevice.getHonyarMs3State_k1() == 1) {
				sendData = mBlHonyarDataParse.honyarMs3SwitchControl(0, 0);
			} else {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(0, 1);
			}
			break;
		case 1:
			if (manageDevice.getHonyarMs3State_k2() == 1) {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(1, 0);
			} else {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(1, 1);
			}
			break;
		case 2:
			if (manageDevice.getHonyarMs3State_k3() == 1) {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(2, 0);
			} else {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(2, 1);
			}
			break;
		case 3:
			if (manageDevice.getHonyarMs3State_usb() == 1) {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(3, 0);
			} else {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(3, 1);
			}
			break;
		case 4:
			if (!mContrDevice.isMs3AllOn()) {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(4, 1);
			} else {
				sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(4, 0);
			}
			break;
		case 5:
			sendData =  mBlHonyarDataParse.honyarMs3SwitchControl(4, 0);
			break;
		}

		// The request is wrapped for RmtApplaction.mControlDevice rather than for the argument;
		// onResume makes both refer to the same device.
		String sendDataString = BLNetworkParser.setData(RmtApplaction.mControlDevice, sendData);
        mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();

				ByteResult result = BLNetworkParser
						.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					
					// On success the device is marked as no longer new and saved. The helper is
					// released in finally, so each getHelper is balanced even when the save
					// throws.
					RmtApplaction.mControlDevice.setNews(false);
					try {
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
								OpenHelperManager.getHelper(mContext, DatabaseHelper.class));
						manageDeviceDao
								.createOrUpdate(RmtApplaction.mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						OpenHelperManager.releaseHelper();
					}
					// If the control reply cannot be parsed, the old states are kept, but the
					// buttons are still redrawn.
					HonyarMs3SwitchState mhonyarMs3SwitchState = mBlHonyarDataParse.parseControlHonyarMs3SwitchResult(result.getData());

					if(mhonyarMs3SwitchState != null){
						manageDevice.setHonyarMs3State_k1(mhonyarMs3SwitchState.k1State);
						manageDevice.setHonyarMs3State_k2(mhonyarMs3SwitchState.k2State);
						manageDevice.setHonyarMs3State_k3(mhonyarMs3SwitchState.k3State);
						manageDevice.setHonyarMs3State_usb(mhonyarMs3SwitchState.usbState);
						manageDevice.setHonyarMs3State_usbOverCur(mhonyarMs3SwitchState.usbOverCurState);
					}
					refreshSwitchButton();

				} else if (result != null) {
					CommonUnit.toastShow(mContext,
							ErrCodeParseUnit.parser(mContext, result.getCode()));
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The intent extra takes priority. Without it the application-wide device is used, and if
		// that is also null the activity goes to the tab screen and stops. Only the extra path
		// stores the device globally and logs in straight away.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS3");
		if (mContrDevice == null) {
			mContrDevice = RmtApplaction.mControlDevice;
			if(mContrDevice == null){
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}
		}else{
		    RmtApplaction.mControlDevice = mContrDevice;
		    mLoginUnit.ms3LoginSdk(RmtApplaction.mControlDevice, mApplication);	
		}
		
		initView();
		setMS3Name();
		// Clears the countdown slots before the first tick so times chosen for a previously shown
		// device are not carried over. checkDelayTime itself clears the open and close flags on
		// every pass, but not the times.
		Arrays.fill(showHour, ERR_TIME);
		Arrays.fill(showMin, ERR_TIME);
		Arrays.fill(showColseTime, false);
		
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			// First run is immediate, then every 3000 ms. TimerTask runs on a background thread,
			// so the work is posted to the UI thread, which it changes.
			mCheckDelayTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							checkDelayTime();
							loginMs3();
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
		// A cancelled Timer cannot be scheduled again, so the field is nulled and onResume creates
		// a fresh one.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
		usbOverCur_cancelTimer();
	}

	private String formatDelayTime(int delayTime) {
		// Minutes to HH:MM, for example 125 gives "02:05".
		return String.format("%02d", delayTime / 60) + ":" + String.format("%02d", delayTime % 60);
	}

	
	/** True when no weekday is selected, i.e. the task runs only once. */
	private boolean checkTimerNever(int[] weeks){
		// An empty array gives true. The first entry equal to 1 gives false; any other values
		// count as not selected.
		boolean result = true;
		for (int day : weeks) {
			if (day == 1) {
				result = false;
				break;
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// While this flag is set, every tap is dropped, including taps on the name and delay
		// labels.
		if (mInSwitchControl) {
			return;
		}

		// Every action below requires a network; without one, only a toast is shown.
		if(CommonUnit.checkNetwork(mContext))
		{
			// The three switches cover different view ids, so a tap matches a case in at most one
			// of them. Switch taps send a toggle, delay labels open the timer list, and name
			// labels open the rename dialog.
			switch (v.getId()) {
			case R.id.switch_control_usb:
				mContrDevice.setSubDevice(3);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			case R.id.switch_control_k3:
				mContrDevice.setSubDevice(2);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			case R.id.switch_control_k2:
				mContrDevice.setSubDevice(1);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			case R.id.switch_control_k1:
				mContrDevice.setSubDevice(0);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			case R.id.switch_control_all_on:
				mContrDevice.setSubDevice(4);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			case R.id.switch_control_all_off:
				mContrDevice.setSubDevice(5);
				controlMs3Switch(mContrDevice, mContrDevice.getSubDevice());
				break;
			}
			
			switch (v.getId()) {
			case R.id.delay_time_text_usb:
				mContrDevice.setSubDevice(3);
				gotoTimerListActivity(mContrDevice);
				break;
			case R.id.delay_time_text_k3:
				mContrDevice.setSubDevice(2);
				gotoTimerListActivity(mContrDevice);
				break;
			case R.id.delay_time_text_k2:
				mContrDevice.setSubDevice(1);
				gotoTimerListActivity(mContrDevice);
				break;
			case R.id.delay_time_text_k1:
				mContrDevice.setSubDevice(0);
				gotoTimerListActivity(mContrDevice);
				break;
			}
			
			// The rename dialog is built on every tap, but it is shown only by the name-label
			// cases below.
			final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
			final EditText editText = mDialog.getEditText();

			mDialog.setOnPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Empty or whitespace-only names are rejected. Otherwise the untrimmed text
					 // is shown and saved.
					 if(editText.getText().toString().trim().equals("")){
						 CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
					 }else{
						 // mWhichSClick is read when OK is pressed, so it is the slot set when the
						 // dialog was opened.
						 setName(mWhichSClick,editText.getText().toString());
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
			switch (v.getId()) {
			case R.id.strips_one:
				mWhichSClick = 1;
				mDialog.show();
				break;
			case R.id.strips_two:
				mWhichSClick = 2;
				mDialog.show();
				break;
			case R.id.strips_three:
				mWhichSClick =3;
				mDialog.show();
				break;
			case R.id.strips_four:
				mWhichSClick = 4;
				mDialog.show();
				break;
			}
			
		}else {
			Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Returning true consumes the long press, so Android does not also call onClick when the
	 * finger lifts, and no toggle is sent.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Long-pressing an output button (0 to 3) opens a menu for that output; the all button
		// goes straight to the timer list.
		switch (v.getId()){
			case R.id.ms3_usb_layout:
			case R.id.switch_control_usb:
				mContrDevice.setSubDevice(3);
				showAletDialog(mContrDevice);
				break;
			case R.id.ms3_k3_layout:
			case R.id.switch_control_k3:
				mContrDevice.setSubDevice(2);
				showAletDialog(mContrDevice);
				break;
			case R.id.ms3_k2_layout:
			case R.id.switch_control_k2:
				mContrDevice.setSubDevice(1);
				showAletDialog(mContrDevice);
				break;
			case R.id.ms3_k1_layout:
			case R.id.switch_control_k1:
				mContrDevice.setSubDevice(0);
				showAletDialog(mContrDevice);
				break;
				case R.id.switch_control_all_on:
					gotoTimerListActivity(mContrDevice);
					mContrDevice.setSubDevice(4);
					break;
				case R.id.switch_control_all_off:
					mContrDevice.setSubDevice(5);
					gotoTimerListActivity(mContrDevice);
					break;
		}
		return true;
	}
	
	private void showAletDialog(final ManageDevice manageDevice){
		// Menu item 0 opens the timer list and item 1 creates a shortcut; the item labels come
		// from the ms3_item_long_click array.
		BLListAlert.showAlert(mContext, null, getResources().getStringArray(R.array.ms3_item_long_click),null,new BLListAlert.OnAlertSelectId() {			
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:			
					gotoTimerListActivity(manageDevice);
					break;
				case 1:	
					createShortcut(manageDevice);
					break;
				}
			}
		}, null).show();
	}
	
	private void usbOverCur_startTimer(){
		// Starts only if no blink timer exists, so repeated over-current replies every 3 seconds
		// do not stack timers. After 1 s, and then every 1 s, the icon alternates between the
		// over-current image and the closed image, starting with over-current.
		if(mSwithImageTimer == null){
			mSwithImageTimer = new Timer();
			mSwithImageTimer.schedule(new TimerTask() {
				boolean mSwitch = true;
				@Override
				public void run() {

							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(mSwitch){
										img_indicator_usb.setImageResource(R.drawable.ms3_usb_overcur);
										mSwitch = false;
									}else{
										img_indicator_usb.setImageResource(R.drawable.ms3_close);
										mSwitch = true;
									}
								}
							});
				}
			}, 1*1000, 1*1000);
		}
	}
	
	private void usbOverCur_cancelTimer(){
		// Does nothing when no blink is running. Otherwise it stops the blink and leaves the icon
		// on the closed image.
		if (mSwithImageTimer != null) {
			mSwithImageTimer.cancel();
			mSwithImageTimer = null;
			img_indicator_usb.setImageResource(R.drawable.ms3_close);
		}
	}
	
	private void createShortcut(ManageDevice manageDevice){
		try {
			// The shortcut is stored with the device id, the current subDevice, the MAC and the
			// name. A false return is reported as "already exists", and a database error is only
			// printed.
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			boolean retVal = shortcutDataDao.createShortcut(manageDevice.getId(),
				manageDevice.getSubDevice(), manageDevice.getDeviceMac(),manageDevice.getDeviceName());
			
			if(retVal){
				CommonUnit.toastShow(mContext,
						R.string.creat_shortcut_succ);
			}else {
				CommonUnit.toastShow(mContext,
						R.string.create_shortcut_aready_exist);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void checkDelayTime() {

		// Times are compared as minutes after local midnight, using the phone's clock.
		int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showColseTime, false);
		// Each periodic task can drive several outputs. For every enabled output, this picks the
		// nearest upcoming on or off time, or a time tomorrow, and stores it in the per-output
		// slots; the UI pass below turns those slots into countdown text.
		if(mContrDevice != null){
			if (mContrDevice.getSp2PeriodicTaskList() != null) {
				ArrayList<BLSP2PeriodicTaskInfo> periodicInfoList = mContrDevice.getSp2PeriodicTaskList();
				for (BLSP2PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
					int[] weeks = mPeriodicInfo.weeks;
					for (int i = 0; i < QUARTER; i++) {
						// Bit i of enable selects output i. For example, enable 5 (binary 101)
						// applies the task to k1 and k3 only.
						if (((mPeriodicInfo.enable >> i) & 1) != 1) {
							continue;
						}
						// A task is considered only if it runs once, or if today or tomorrow is
						// one of its days.
						if (!(checkTimerNever(weeks)
								|| weeks[currentWeek] == 1 || weeks[CommonUnit
								.getWeekByDate_tomorrow()] == 1)) {
							continue;
						}
						
						// Each task time goes to milliseconds, is shifted by
						// RmtApplaction.mTimeDiff, and comes back as hour and minute. For example,
						// a shifted time of 07:30 gives onTime 450.
						long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.onHour, mPeriodicInfo.onMin) - RmtApplaction.mTimeDiff;
						long time_off = CommonUnit.changeDataToMill(mPeriodicInfo.offHour, mPeriodicInfo.offMin) - RmtApplaction.mTimeDiff;
						
						int onHour = CommonUnit.getHourByMill(time_on);
						int onMin = CommonUnit.getMinByMill(time_on);
						int onTime = onHour * 60 + onMin;
	                    
						int offHour = CommonUnit.getHourByMill(time_off);
						int offMin = CommonUnit.getMinByMill(time_off);
						int offTime = offHour * 60 + offMin;
						
                        
						// The cases fall through, so all four outputs share the same logic and
						// differ only in index i.
						switch (i) {
						case 0:

						case 1:

						case 2:

						case 3:

							// On comes before off in the day, so an upcoming on time is preferred,
							// and off is considered only when no on time was chosen for this
							// output.
							if(onTime < offTime){
								
								// Because && binds tighter than ||, this reads: valid hour and
								// minute, and either (runs once and on not yet done) or today is
								// selected.
								if (mPeriodicInfo.onHour >= 0
										&& mPeriodicInfo.onHour < HOURS
										&& mPeriodicInfo.onMin >= 0
										&& mPeriodicInfo.onMin < MIN
										&& (checkTimerNever(weeks)
												&& 0 == mPeriodicInfo.onTimeDone || weeks[currentWeek] == 1)) {
									if (onTime >= curentHours * 60 + curentMin) {
										// A time at or after now is stored if the slot is empty or
										// holds a time that is not earlier, so the nearest
										// candidate across tasks wins.
										if (showHour[i] == ERR_TIME) {
											showHour[i] = onHour;
											showMin[i] = onMin;
											showOpenTime[i] = true;
	
										} else if (showHour[i] * 60 + showMin[i] >= onHour * 60 + onMin) {
	                                        
											showHour[i] = onHour;
											showMin[i] = onMin;
											showOpenTime[i] = true;
	
										}
									} else {
										showOpenTime[i] = false;
									}
								} else {
									showOpenTime[i] = false;
								}
								
								if (mPeriodicInfo.offHour >= 0
										&& mPeriodicInfo.offHour < HOURS
										&& mPeriodicInfo.offMin >= 0
										&& mPeriodicInfo.offMin < MIN
										&& (checkTimerNever(weeks)
												&& 0 == mPeriodicInfo.offTimeDone || weeks[currentWeek] == 1) && !showOpenTime[i]) {
									if (offTime >= curentHours * 60 + curentMin) {
										if (showHour[i] == ERR_TIME) {
											showHour[i] = offHour;
											showMin[i] = offMin;
											showColseTime[i] = true;
											
										} else if (showHour[i] * 60 + showMin[i] >= offHour * 60 + offMin) {
											
											showHour[i] = offHour;
											showMin[i] = offMin;
											showColseTime[i] = true;
											
										}
									} else {
										showColseTime[i] = false;
									}
								} else {
									showColseTime[i] = false;
								}
								
								// A once-only task whose off time has passed while neither action
								// has run is next due to switch on tomorrow. It is stored as
								// onHour + 24: for example, at 22:00 with on at 07:00, the delay
								// is (31 - 22) * 60 = 540 minutes.
								if(checkTimerNever(weeks) && offTime < curentHours * 60 + curentMin && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0 ){
									Log.e("EchoJ", "4444444444444444444");
									showHour[i] = onHour+24;
									showMin[i] = onMin;
									showColseTime[i] = false;
									showOpenTime[i] = true;
								}else if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 1 &&
										onTime < curentHours * 60 + curentMin){
									// Once-only task with off done, on pending and on time passed:
									// the on time is shown for tomorrow as hour + 24.
									Log.e("EchoJ", "6666666666666666666");
									showHour[i] = onHour+24;
									showMin[i] = onMin;
									showColseTime[i] = false;
									showOpenTime[i] = true;
								}else if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1){
									// A once-only task with both actions done is finished: the
									// device is sent the task list without it, and this output
									// shows nothing from it.
									Log.e("EchoJ", "ffffffffffffffffff");
									// The removal is done on a copy, because changing
									// periodicInfoList inside its own for-each loop would throw
									// ConcurrentModificationException.
									ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
									spTimerInfos.addAll(periodicInfoList);
									int index = periodicInfoList.indexOf(mPeriodicInfo);
									spTimerInfos.remove(index);	
									commitTimerTaskChange(mContrDevice,spTimerInfos);
									showOpenTime[i] = false;
									showColseTime[i] = false;
								}else if(weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin){
									// Tomorrow is a scheduled day and today's on time has passed,
									// so today's off time is shown if still ahead; otherwise
									// tomorrow's on time is stored as hour + 24.
									Log.e("EchoJ", "5555555555555555");
									if (onTime >= curentHours * 60 + curentMin) {
											showHour[i] = onHour;
											showMin[i] = onMin;
											showColseTime[i] = false;
											showOpenTime[i] = true;	
									} else if (offTime >= curentHours * 60 + curentMin) {
											showHour[i] = offHour;
											showMin[i] = offMin;
											showColseTime[i] = true;
											showOpenTime[i] = false;
									} else {
									        showHour[i] = onHour+24;
											showMin[i] = onMin;
											showColseTime[i] = false;
											showOpenTime[i] = true;
									}	
								}
								
							}else{
								
								// Off comes first or at the same minute, so the mirror order is
								// used: an upcoming off time is preferred and on is tried only
								// when no off was chosen.
								if (mPeriodicInfo.offHour >= 0
										&& mPeriodicInfo.offHour < HOURS
										&& mPeriodicInfo.offMin >= 0
										&& mPeriodicInfo.offMin < MIN
										&& (checkTimerNever(weeks)
												&& 0 == mPeriodicInfo.offTimeDone || weeks[currentWeek] == 1)) {
									if (offTime >= curentHours * 60 + curentMin) {
										if (showHour[i] == ERR_TIME) {
											showHour[i] = offHour;
											showMin[i] = offMin;
											showColseTime[i] = true;
											
										} else if (showHour[i] * 60 + showMin[i] >= offHour * 60 + offMin) {
											
											showHour[i] = offHour;
											showMin[i] = offMin;
											showColseTime[i] = true;
											
										}
									} else {
										showColseTime[i] = false;
									}
								} else {
									showColseTime[i] = false;
								}
								
								if (mPeriodicInfo.onHour >= 0
										&& mPeriodicInfo.onHour < HOURS
										&& mPeriodicInfo.onMin >= 0
										&& mPeriodicInfo.onMin < MIN
										&& (checkTimerNever(weeks)
												&& 0 == mPeriodicInfo.onTimeDone || weeks[currentWeek] == 1) && !showColseTime[i]) {
									if (onTime >= curentHours * 60 + curentMin) {
										if (showHour[i] == ERR_TIME) {
											showHour[i] = onHour;
											showMin[i] = onMin;
											showOpenTime[i] = true;
	
										} else if (showHour[i] * 60 + showMin[i] >= onHour * 60 + onMin) {
											
											showHour[i] = onHour;
											showMin[i] = onMin;
											showOpenTime[i] = true;
	
										}
									} else {
										showOpenTime[i] = false;
									}
								} else {
									showOpenTime[i] = false;
								}
								
								if(checkTimerNever(weeks) && onTime < curentHours * 60 + curentMin && mPeriodicInfo.onTimeDone == 0 && mPeriodicInfo.offTimeDone == 0 ){
									// Once-only task whose on time has passed with neither action
									// done: the off time is shown for tomorrow, stored as offHour
									// + 24.
									Log.e("EchoJ", "11111111111111");
									showHour[i] = offHour+24;
									showMin[i] = offMin;
									showColseTime[i] = true;
									showOpenTime[i] = false;
								}else if(checkTimerNever(weeks) && checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 0 && offTime < curentHours * 60 + curentMin){
									// Once-only task with on done, off pending and off time
									// passed: the off time is shown for tomorrow.
									Log.e("EchoJ", "33333333333333333333");
									showHour[i] = offHour+24;
									showMin[i] = offMin;
									showColseTime[i] = true;
									showOpenTime[i] = false;
								}else if(checkTimerNever(weeks) && mPeriodicInfo.onTimeDone == 1 && mPeriodicInfo.offTimeDone == 1){
									// Both actions done on a once-only task: it is removed on the
									// device, as in the other branch.
									Log.e("EchoJ", "kkkkkkkkkkkkkkkkkkk");
									ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
									spTimerInfos.addAll(periodicInfoList);
									int index = periodicInfoList.indexOf(mPeriodicInfo);
									spTimerInfos.remove(index);	
									commitTimerTaskChange(mContrDevice,spTimerInfos);
									showOpenTime[i] = false;
									showColseTime[i] = false;
								}
								
								
								if(weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && offTime < curentHours * 60 + curentMin){
									// Tomorrow is a scheduled day and today's off time has passed,
									// so today's on time is shown if still ahead; otherwise
									// tomorrow's on time is stored as hour + 24.
									Log.e("EchoJ", "2222222222222222222222");
								    if (onTime >= curentHours * 60 + curentMin) {
										showHour[i] = onHour;
										showMin[i] = onMin;
										showColseTime[i] = false;
										showOpenTime[i] = true;
									} else if (offTime >= curentHours * 60 + curentMin) {
										showHour[i] = offHour;
										showMin[i] = offMin;
										showColseTime[i] = true;
										showOpenTime[i] = false;
									} else {
										showHour[i] = onHour+24;
										showMin[i] = onMin;
										showColseTime[i] = false;
										showOpenTime[i] = true;
									}	
								}
								
							}
						}
					}
				}
				// This runs only when the device has a periodic task list; without one, the labels
				// and the over-current query are not refreshed. checkDelayTime is already on the
				// UI thread, so the runnable executes at once.
				runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						String[] showString = new String[QUARTER];
						for (int i = 0; i < QUARTER; i++) {
							// An output with no chosen time or no flag is reset to the marker and
							// shows the err_time text.
							if (showHour[i] == ERR_TIME
									|| (showOpenTime[i] == false && showColseTime[i] == false)) {
								showHour[i] = ERR_TIME;
								showMin[i] = ERR_TIME;
								showString[i] = getString(R.string.err_time);
								updateProcess(i, 0);
							} else {
								if (showColseTime[i]) {
									// Delay in minutes from now. For example, at 14:10 with 16:05
									// stored: (16 - 14) * 60 + 5 - 10 = 115, shown as "01:55".
									int delayTime = (showHour[i] - curentHours)* 60+ showMin[i] - curentMin ;
									showString[i] = getString(
											R.string.format_close_ms3,
											formatDelayTime(delayTime));
									updateProcess(i,delayTime);
								} else if (showOpenTime[i]) {
									int delayTime = (showHour[i] - curentHours)* 60+ showMin[i] - curentMin;
									showString[i] = getString(
											R.string.format_open_ms3,
											formatDelayTime(delayTime));
									updateProcess(i, delayTime);
								}
                                
							}
							// A match means a scheduled switch is due this minute. The marker
							// value 100 gives 6100, which no real minute of the day reaches.
							if(curentHours * 60 +curentMin == showHour[i]* 60 + showMin[i]){
								shouldRefreshState[i] = true;
							}
						}
						// If any output is due, the state is queried once and the loop stops.
						// Labels from that index onward keep their previous text until the next
						// tick.
						for (int i = 0; i < QUARTER; i++) {
							if(shouldRefreshState[i]){
								initView();
								break;
							}else {
								setDelayText(i,showString[i],showColseTime[i]);
							}
						}
						// The over-current flag is checked after every countdown pass, about every
						// 3 seconds.
						QueryUsbOverCurState();
					}
				});
			}
		}
	}

	public void setDelayText(int index, String time,boolean onOrOff) {
		// Indexes 0 to 3 map to the k1, k2, k3 and usb labels; any other index changes nothing.
		if (index == 0) {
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
	
	private void showSwitchPic(boolean onOrOff,TextView textView,String time){
		// Only the exact text "--:--" gets the no-timer icon. Otherwise a pending off (onOrOff
		// true, as passed from showColseTime) shows timer_set_on, and a pending on shows
		// timer_set_off.
		if(time.equals("--:--")){
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.timer_no_set, 0, 0);
		}else {
			if (onOrOff) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.timer_set_on, 0, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.timer_set_off, 0, 0);
			}
		}
	}

	private void updateProcess(int type, int processVal) {
	}

	private void gotoTimerListActivity(ManageDevice manageDevice) {
		// The device is passed to the timer list through the application-wide field, not through
		// the intent.
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Ms3TimerListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void commitTimerTaskChange(
			final ManageDevice mDevice,
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
		// Encodes the new periodic list together with the device's current timer list and sends
		// both. Only on a code-0 reply is the cached periodic list replaced; otherwise the old
		// list stays, so the finished task reaches the removal branch again on a later tick.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String sendData = BLNetworkParser.setTimeData(mDevice,
						new EditSp2TimerUnit().getPeriodTaskByte(mDevice,sp2PeriodicTaskList,mDevice.getSp2TimerTaskInfoList()));
				
				mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

					MyProgressDialog mMyProgressDialog;

					@Override
					public void onPreExecute() {
						mMyProgressDialog = MyProgressDialog.createDialog(mContext);
						mMyProgressDialog.setMessage(R.string.settting);
						mMyProgressDialog.show();
					}

					@Override
					public void onPostExecute(String returnMSG) {
						mMyProgressDialog.dismiss();

						ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
								returnMSG);
						if (result != null && result.getCode() == 0) {
							
							mContrDevice.setSp2PeriodicTaskList(sp2PeriodicTaskList);

						}
					}
				});
			}
		});
	}
	
	
	
	public static String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			// Integer.toHexString sign-extends negative bytes, for example (byte) 0x80 gives
			// "ffffff80", so only the last two digits are kept and single digits are zero-padded.
			// {0x05, (byte) 0x80} gives "05,80,".
			String s = Integer.toHexString(b[i]);
			int length = s.length();
			if (length == 1) {
				buffer.append("0").append(s);
			} else if (length > 2) {
				buffer.append(s.substring(length - 2, length));
			} else {
				buffer.append(s);
			}
			buffer.append(",");
		}
		return buffer.toString();
	}
	
	public void setName(int index,String name){
		// Slot 1 is usb, 2 is k3, 3 is k2; any other value, including 4, renames k1.
		if (index == 1) {
			mUsbName.setText(name);
		}else if(index == 2){
			mK3Name.setText(name);
		}else if(index == 3){
			mK2Name.setText(name);
		}else{
			mK1Name.setText(name);
		}
	}
	
	public void savePerferenceValue(int index,String name) {  
        //保存数据  
		SharedPreferences.Editor editor = mMS3NameSharedPreferences.edit();  
        // The key is the device MAC with the slot number appended, so each device keeps its own
        // names. commit writes synchronously and its result is ignored.
        editor.putString(mContrDevice.getDeviceMac()+index, name); 
        editor.commit();  
    }  
	
	 public String getPerferenceName(int index,String defalutName){  
	        // Returns defalutName when nothing has been saved for this device and slot.
	        return mMS3NameSharedPreferences.getString(mContrDevice.getDeviceMac()+index, defalutName);  
	 }

	public void setMS3Name() {
		// The defaults apply until the user saves a name for that slot.
		mUsbName.setText(getPerferenceName(1,"USB"));
		mK3Name.setText(getPerferenceName(2,"S3"));
		mK2Name.setText(getPerferenceName(3,"S2"));
		mK1Name.setText(getPerferenceName(4,"S1"));
	}

	
}
