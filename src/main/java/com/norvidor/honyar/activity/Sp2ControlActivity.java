/*
 * Controls a single smart plug. It shows the on/off state (plus a light state for the SP2_II
 * types), sends toggle commands, polls state and power, and shows a countdown to the next periodic
 * timer action. The device comes from the application's control-device field or the intent extra.
 * onResume starts two java.util.Timer loops when the show-state setting is on: one every 5 s for
 * power, and one every 3 s that runs checkDelayTime and then QuerySp2Rm2State. onPause cancels
 * both. Each request is built by BLNetworkDataParse, wrapped by BLNetworkParser.setData and sent
 * through the application's shared NetUnit; the reply is decoded by BLNetworkParser.getByteResult,
 * where code 0 means success. The countdown fields are written on the Timer thread and read in a
 * runOnUiThread block.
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

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.Line;
import com.norvidor.honyar.view.LinePoint;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for one plug; the title bar, setting button and mApplication field it uses come from
 * TitleActivity.
 */
public class Sp2ControlActivity extends TitleActivity {

	/**
	 * Power samples for a chart; getCurrentPower appends one point per successful reply while
	 * synchronized on this object.
	 */
	private Line mPowerChartLine = new Line();

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ImageView mDeviceIcon;
	private TextView mName, mStatus, mDelayTime;
	private ManageDevice mContrDevice;
	private Button mSwitchControlButton, mLightControlButton;
	private ImageView mSpTimerListButton;

	/**
	 * Preferences file "sp2name", mapping a device MAC (as a string) to the name typed in the
	 * rename dialog.
	 */
	private SharedPreferences mMS4NameSharedPreferences;

	private Animation mBigInAnim;
	private Animation mSwitchOnAnim, mSwitchOffAnim;

	/**
	 * Created in onResume only when null and the show-state setting is on; onPause cancels it and
	 * sets it to null so the next resume starts a fresh one.
	 */
	private Timer mGetCurrentPowerTimer;
	/**
	 * X coordinate of the next chart point; grows by one per successful power reply and is not
	 * reset in this class.
	 */
	private int mGetPowerCount = 0;
	private SettingUnit mSettingUnit;
	/**
	 * True while a switch or light command is waiting for its reply; the click handlers skip new
	 * commands until onPostExecute clears it.
	 */
	private boolean mInSwitchControl = false;

	/**
	 * Integer parts of the highest and lowest power values seen after dividing the raw reading by
	 * 1000; whenever mMinPower is updated it is pulled down so it sits at least 40 below
	 * mMaxPower.
	 */
	private int mMaxPower = 0;
	private int mMinPower = 0;

	/**
	 * Runs checkDelayTime then QuerySp2Rm2State every 3000 ms; same lifecycle as
	 * mGetCurrentPowerTimer.
	 */
	private Timer mCheckDelayTimer;
	private Context mContext = this;
	private BLNetworkDataParse mBlNetworkDataParse;

	private NewModuleNetUnit mNewModuleNetUnit;

	/**
	 * Target state of the last command sent; copied into the device only after a reply with code
	 * 0.
	 */
	private int mSwitchState = 0;
	/**
	 * Marker for showHour/showMin meaning that no action time has been chosen yet.
	 */
	private int ERR_TIME = 100;
	/**
	 * Hour and minute of the nearest action found by checkDelayTime; the hour goes above 23 (a
	 * task hour plus 24) when the action is tomorrow.
	 */
	private int showHour;
	private int showMin;

	/**
	 * Per-pass flags from checkDelayTime: whether the chosen time is an open or a close action,
	 * and whether it equals the current minute so the view should be redrawn.
	 */
	private boolean shouldRefreshState;
	private boolean showOpenTime;
	private boolean showColseTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlackBackVisible();
		// Reads the application's static device first and falls back to the intent extra; onResume
		// uses the opposite order.
		mContrDevice = RmtApplaction.mControlDevice;
		if (mContrDevice == null) {
			mContrDevice = (ManageDevice) getIntent().getSerializableExtra(
					"INTENT_HONYAR_MS3");
		}
		setContentView(R.layout.new_switch_control_layout);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setBodyBackGround(R.drawable.switch_contrl_bg);
		mSettingUnit = new SettingUnit(this);

		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		mMS4NameSharedPreferences = getSharedPreferences("sp2name", 0);
		// findView reads mContrDevice's type, and setListener attaches handlers to the views
		// findView looked up, so this order is required.
		findView();
		setListener();
		loadAnim();

	}

	private void findView() {
		mSwitchControlButton = (Button) findViewById(R.id.switch_control);
		mLightControlButton = (Button) findViewById(R.id.light_switch_control);
		mSpTimerListButton = (ImageView) findViewById(R.id.btn_switch_timer);
		mDelayTime = (TextView) findViewById(R.id.delay_time_text);
		mName = (TextView) findViewById(R.id.device_name);
		mStatus = (TextView) findViewById(R.id.device_status);
		mDeviceIcon = (ImageView) findViewById(R.id.btn_device_icon);
		// Picks the icon by type; any other type keeps the image given by the layout.
		if (mContrDevice.getDeviceType() == DeviceType.SP2_10A
				|| mContrDevice.getDeviceType() == DeviceType.SP2_II_10A) {
			mDeviceIcon.setImageResource(R.drawable.ico_sp2_10_bg);
		} else if (mContrDevice.getDeviceType() == DeviceType.SP2_16A
				|| mContrDevice.getDeviceType() == DeviceType.SP2_II_16A) {
			mDeviceIcon.setImageResource(R.drawable.ico_sp2_16_bg);
		}
		// The light button is hidden on every type, but initSwitchButton still sets its background
		// and its click handler stays attached.
		mLightControlButton.setVisibility(View.GONE);
	}

	private void loadAnim() {
		mBigInAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
		mSwitchOnAnim = AnimationUtils.loadAnimation(this, R.anim.switch_on_anim);
		mSwitchOffAnim = AnimationUtils.loadAnimation(this, R.anim.switch_off_anim);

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

	private void setListener() {

		// One rename dialog is built here and reused on every tap of the name.
		final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
		final EditText editText = mDialog.getEditText();
		mDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is empty after trimming is refused with a toast; otherwise the
				// untrimmed text is shown and stored under the device MAC.
				if (editText.getText().toString().trim().equals("")) {
					CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
				} else {
					closeInputMethod(v);
					mName.setText(editText.getText().toString());
					savePerferenceValue(editText.getText().toString());
					mDialog.dismiss();
				}
			}

		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				intent.setClass(Sp2ControlActivity.this, Sp2SettingActivity.class);
				// Passes the switch state cached on the device under the key "sp2status".
				intent.putExtra("sp2status", mContrDevice.getSwitchState());
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mSwitchControlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while an earlier command is still pending.
				if (!mInSwitchControl) {
					sp2SwitchControl();
				}
			}
		});

		mLightControlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mInSwitchControl) {
					sp2LightControl();
				}
			}
		});
		mSpTimerListButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The timer screens need the network; without it only a toast is shown.
				if (CommonUnit.checkNetwork(mContext)) {
					// Type code 30003 opens SpminiTimerListActivity, the SP2_II types open
					// MeterSp2TimerListActivity, and any other type opens Sp2TimerListActivity;
					// none of them receives an extra.
					if (mContrDevice.getDeviceType() == 30003) {
						Intent intent = new Intent();
						intent.setClass(Sp2ControlActivity.this, SpminiTimerListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else if (mContrDevice.getDeviceType() == DeviceType.SP2_II_10A
							|| mContrDevice.getDeviceType() == DeviceType.SP2_II_16A) {
						Intent intent = new Intent();
						intent.setClass(Sp2ControlActivity.this, MeterSp2TimerListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else {
						Intent intent = new Intent();
						intent.setClass(Sp2ControlActivity.this, Sp2TimerListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Redraws the title, buttons, status and name from mContrDevice; called on resume, after each
	 * successful state query, and when a timer minute is reached.
	 */
	private void initView() {
		if (mContrDevice != null) {
			setTitle(mContrDevice.getDeviceName());
			initSwitchButton();
			mSwitchControlButton.clearAnimation();
		}
		// Shows the name saved for this MAC, or "SP2" when none is saved.
		mName.setText(getPerferenceName("SP2"));

	}

	/**
	 * The plain SP2 types treat 1 as on and any other value as off; the other types use the four
	 * codes below, and a state outside 0..3 leaves both backgrounds unchanged.
	 */
	private void initSwitchButton() {
		if (mContrDevice != null) {
			if (mContrDevice.getDeviceType() == DeviceType.SP2_10A
					|| mContrDevice.getDeviceType() == DeviceType.SP2_16A) {
				if (mContrDevice.getSwitchState() == 1) {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_on);
				} else {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_off);
				}
			} else {
				// 0: all off, 1: switch on, 2: light on, 3: switch and light on
				if (mContrDevice.getSwitchState() == 0) {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_off);
					mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_off);
				} else if (mContrDevice.getSwitchState() == 3) {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_on);
					mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_on);
				} else if (mContrDevice.getSwitchState() == 1) {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_on);
					mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_off);
				} else if (mContrDevice.getSwitchState() == 2) {
					mSwitchControlButton.setBackgroundResource(R.drawable.sp2_switch_off);
					mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_on);
				}
			}
		}
		// A net state of 1 from BlNetworkUnit shows the local label; any other value shows the
		// remote label.
		if (getDeviceStatus(mContrDevice) == 1) {
			mStatus.setText(R.string.sp_status_local);
		} else {
			mStatus.setText(R.string.sp_status_remote);
		}

	}

	/**
	 * Asks the plug for its full state and copies it into mContrDevice; it runs on the 3 s timer,
	 * so a failed reply is dropped without a message and the next tick tries again.
	 */
	private void QuerySp2Rm2State() {

		byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();

		String sendData = (BLNetworkParser.setData(mContrDevice, refreshData));
		// The NetUnit lives on the application object and is created on first use by whichever
		// request comes first.
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				// Only a non-null result with data and code 0 changes anything; SP2_II replies are
				// decoded as SpminiInfo and all others as BLSP2Info.
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					if (mContrDevice.getDeviceType() == DeviceType.SP2_II_10A
							|| mContrDevice.getDeviceType() == DeviceType.SP2_II_16A) {
						SpminiInfo spminiInfo = mBlNetworkDataParse
								.spminiRefreshInfo(result.getData());
						mContrDevice.setSpminiInfo(spminiInfo);
						mContrDevice.setSwitchState(spminiInfo.switchState);
						try {
							// The name arrives as UTF-8 bytes; an exception here is logged and
							// skips the database write, but the switch state set above stays.
							String deviceName = new String(
									spminiInfo.deviceName, "utf-8");
							// Writes the row only when the name or lock changed or the device is
							// still marked new, so a routine poll does not rewrite the database.
							if (!deviceName.equals(mContrDevice.getDeviceName())
									|| spminiInfo.deviceLock != mContrDevice
											.getDeviceLock()
									|| mContrDevice.isNews()) {
								mContrDevice.setNews(false);
								mContrDevice.setDeviceName(deviceName);
								mContrDevice.setDeviceLock(spminiInfo.deviceLock);
								ManageDeviceDao dao = new ManageDeviceDao(
										getHelper());
								dao.createOrUpdate(mContrDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						BLSP2Info blsp2Info = mBlNetworkDataParse
								.BLSP2RefreshResultParse(result.getData());
						mContrDevice.setSwitchState(blsp2Info.switchState);
						// checkDelayTime reads this periodic list for the countdown on the plain
						// SP2 types.
						mContrDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
						mContrDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
						try {
							String deviceName = new String(blsp2Info.deviceName,
									"utf-8");
							if (!deviceName.equals(mContrDevice.getDeviceName())
									|| blsp2Info.deviceLock != mContrDevice
											.getDeviceLock()) {
								mContrDevice.setDeviceName(deviceName);
								mContrDevice
										.setDeviceLock(blsp2Info.deviceLock);
								ManageDeviceDao dao = new ManageDeviceDao(
										getHelper());
								dao.createOrUpdate(mContrDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Redraws after every successful refresh, whether or not anything changed.
					initView();
				}
			}
		});

	}

	/**
	 * Builds a toggle for the main switch from the cached state, shows a progress dialog, and
	 * sends the command; the new state is applied only when the reply has code 0.
	 */
	private void sp2SwitchControl() {
		byte[] data = null;
		if (mContrDevice.getDeviceType() == DeviceType.SP2_II_10A
				|| mContrDevice.getDeviceType() == DeviceType.SP2_II_16A) {
			// With night status on for this MAC, states 1 and 3 go to 0 and every other state goes
			// to 1; these commands use 2 as the second argument.
			if (mSettingUnit.getNightStatus(mContrDevice.getDeviceMac())) {
				if (mContrDevice.getSwitchState() == 3
						|| mContrDevice.getSwitchState() == 1) {
					mSwitchState = 0;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
				} else {
					mSwitchState = 1;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 2);
				}
			} else {
				// With night status off, the switch and light move together: 3 and 1 go to 0,
				// while 2 and 0 go to 3. Example: state 2 (light only) becomes 3, switch and light
				// both on.
				if (mContrDevice.getSwitchState() == 3) {
					mSwitchState = 0;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
				} else if (mContrDevice.getSwitchState() == 2) {
					mSwitchState = 3;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
				} else if (mContrDevice.getSwitchState() == 1) {
					mSwitchState = 0;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
				} else if (mContrDevice.getSwitchState() == 0) {
					mSwitchState = 3;
					data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
				}
			}

		} else {
			// The plain SP2 types use the one-argument form with only 0 or 1.
			if (mContrDevice.getSwitchState() == 1) {
				mSwitchState = 0;
				data = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
			} else {
				mSwitchState = 1;

				data = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
			}
		}
		String sendData = (BLNetworkParser.setData(mContrDevice, data));
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				// A new progress dialog is created for each request and dismissed in
				// onPostExecute.
				mMyProgressDialog = MyProgressDialog.createDialog(Sp2ControlActivity.this);
				mMyProgressDialog.show();
				mInSwitchControl = true;
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mInSwitchControl = false;
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice,
						returnMSG);
				// On a failure or a missing reply, initSwitchButton redraws the old state and no
				// message is shown.
				if (result != null && result.getCode() == 0) {
					mContrDevice.setSwitchState(mSwitchState);
				}
				initSwitchButton();
			}
		});

	}

	/**
	 * Toggles the light bit and keeps the switch bit: 3 goes to 1, 2 to 0, 1 to 3 and 0 to 2. The
	 * light icon changes before sending; if the reply is not code 0, initSwitchButton redraws from
	 * the unchanged state, which restores the old icon.
	 */
	private void sp2LightControl() {
		byte[] data = null;
		if (mContrDevice.getSwitchState() == 3) {
			mSwitchState = 1;
			data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
			mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_off);
		} else if (mContrDevice.getSwitchState() == 2) {
			mSwitchState = 0;
			data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);

			mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_off);
		} else if (mContrDevice.getSwitchState() == 1) {
			mSwitchState = 3;
			data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
			mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_on);

		} else if (mContrDevice.getSwitchState() == 0) {
			mSwitchState = 2;
			data = mBlNetworkDataParse.BLSP2SwitchControlBytes(mSwitchState, 1);
			mLightControlButton.setBackgroundResource(R.drawable.spmini_cc_light_on);
		}

		String sendData = (BLNetworkParser.setData(mContrDevice, data));
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
				mInSwitchControl = true;
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mInSwitchControl = false;
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice,
						returnMSG);
				// A returned error code is turned into text by ErrCodeParseUnit; a missing result
				// shows the network error.
				if (result != null && result.getCode() == 0) {
					mContrDevice.setSwitchState(mSwitchState);
				} else {
					if (result != null) {
						CommonUnit.toastShow(
								Sp2ControlActivity.this,
								ErrCodeParseUnit.parser(Sp2ControlActivity.this, result.getCode()));
					} else {
						CommonUnit.toastShow(Sp2ControlActivity.this, R.string.err_network);
					}
				}
				initSwitchButton();
			}
		});

	}

	/**
	 * Stops both polling timers; cancel lets a task that is already running finish but runs no
	 * more, and nulling the fields lets onResume create new timers.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (mGetCurrentPowerTimer != null) {
			mGetCurrentPowerTimer.cancel();
			mGetCurrentPowerTimer = null;
		}
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Prefers the intent extra and stores it on the application; without it the application's
		// device is used, and with neither the screen closes.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS3");
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if (mContrDevice == null) {
				this.finish();
				return;
			}
		} else {
			mApplication.mControlDevice = mContrDevice;
		}
		initView();
		// Polling runs only when the SP2 show-state setting is on; otherwise the countdown text is
		// hidden and no timer starts.
		if (mSettingUnit.sp2ShowState()) {
			mDelayTime.setVisibility(View.VISIBLE);
			if (mGetCurrentPowerTimer == null) {
				// The first run is immediate, then every 5000 ms on the Timer's own thread, not
				// the UI thread.
				mGetCurrentPowerTimer = new Timer();
				mGetCurrentPowerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						getCurrentPower();
					}
				}, 0, 5000);
			}
			if (mCheckDelayTimer == null) {
				// Each tick computes the countdown before refreshing, so it uses the timer lists
				// from the previous refresh; before any list is loaded, the null checks in
				// checkDelayTime skip the update.
				mCheckDelayTimer = new Timer();
				mCheckDelayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						checkDelayTime();
						QuerySp2Rm2State();
					}
				}, 0, 3000);
			}
		} else {
			mDelayTime.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Requests the present power reading and appends it to mPowerChartLine; a failed reply is
	 * dropped and the next 5 s tick retries.
	 */
	private void getCurrentPower() {
		byte[] mQueryPowerData = mBlNetworkDataParse
				.BLSP2GetCurrentPowerBytes();

		String sendData = BLNetworkParser.setData(mContrDevice, mQueryPowerData);

		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice,
						returnMSG);
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					BLSP2CurrentPower currrentPower = mBlNetworkDataParse
							.BLSP2GetCurrentPowerResultParse(result.getData());

					if (RmtApplaction.INFO)
						Log.i("=========power========", currrentPower.power
								+ "");
					synchronized (mPowerChartLine) {
						// The raw reading is divided by 1000 and rounded to two decimals. Example:
						// 2567 gives 2.567, Math.round(256.7) gives 257, so the value is 2.57.
						float power = (float) currrentPower.power / 1000;
						// round to two decimals
						power = (float) (Math.round(power * 100) / 100.0);

						// Max and min keep only the integer part. Example on a fresh screen: 2.57
						// sets mMaxPower to 2; mMinPower is 0 so it becomes 2, then 2 - 40 = -38
						// to keep a 40-wide range.
						if (power > mMaxPower) {
							mMaxPower = (int) power;
						}
						if (power < mMinPower || mMinPower == 0) {
							mMinPower = (int) power;
							if (mMaxPower - mMinPower < 40) {
								mMinPower = mMaxPower - 40;
							}
						}
						// Points use the sample count as x, so x runs 0, 1, 2 and so on in the
						// order replies arrive.
						LinePoint p = new LinePoint();
						p.setX(mGetPowerCount);
						p.setY(power);
						mPowerChartLine.addPoint(p);
						mGetPowerCount++;
						mSettingUnit.getPowerWarnValue();
					}
				}
			}
		});
	}

	/**
	 * Finds the next open or close action of the enabled periodic timers and
	 * shows the remaining time; finished one-time timers are removed.
	 */
	private void checkDelayTime() {

		// Weekday, hour and minute come from the phone; the week arrays are indexed by this
		// weekday and by getWeekByDate_tomorrow().
		int cureentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
		// Resets the pass state; showHour stays ERR_TIME until some task yields a time.
		shouldRefreshState = false;
		showOpenTime = false;
		showColseTime = false;
		showHour = ERR_TIME;
		showMin = ERR_TIME;

		// The plain SP2 types read the device's own periodic list; the SP2_II types take the list
		// inside SpminiInfo in the else branch, which repeats the same rules.
		if (mContrDevice != null
				&& (mContrDevice.getDeviceType() == DeviceType.SP2_10A || mContrDevice
						.getDeviceType() == DeviceType.SP2_16A)
				&& mContrDevice.getSp2PeriodicTaskList() != null) {
			ArrayList<BLSP2PeriodicTaskInfo> periodicInfoList = mContrDevice
					.getSp2PeriodicTaskList();
			// showHour/showMin carry across tasks, so the earliest qualifying time wins; the
			// open/close flags are reset for each task and restored afterwards if the task picked
			// nothing.
			for (BLSP2PeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
				int[] week = mPeriodicInfo.weeks;
				boolean prevOpen = showOpenTime;
				boolean prevClose = showColseTime;
				showOpenTime = false;
				showColseTime = false;
				// Only enabled tasks count, and only those that are one-shot (no weekday set) or
				// scheduled for today.
				if (mPeriodicInfo.enable == 1) {
					if (checkTimerNever(week) || week[cureentWeek] == 1) {
						// Task times are shifted by RmtApplaction.mTimeDiff and split back into
						// hour and minute; the shifted values are compared with the phone's clock,
						// while the range checks below use the task's own fields.
						long time_on = CommonUnit.changeDataToMill(
								mPeriodicInfo.onHour, mPeriodicInfo.onMin)
								- RmtApplaction.mTimeDiff;
						long time_off = CommonUnit.changeDataToMill(
								mPeriodicInfo.offHour, mPeriodicInfo.offMin)
								- RmtApplaction.mTimeDiff;

						int opentHour = CommonUnit.getHourByMill(time_on);
						int opentMin = CommonUnit.getMinByMill(time_on);
						int openTime = opentHour * 60 + opentMin;

						int closeHour = CommonUnit.getHourByMill(time_off);
						int closeMin = CommonUnit.getMinByMill(time_off);
						int closeTime = closeHour * 60 + closeMin;

						// Close falls no later than open in the day, so the close time is tried
						// first and the open time only if close was not picked for this task.
						if (openTime >= closeTime) {

							// Close qualifies when its fields form a valid clock time and the task
							// is an unfinished one-shot or runs today or tomorrow; it must also be
							// at or after the current minute.
							if (mPeriodicInfo.offHour >= 0
									&& mPeriodicInfo.offHour < 24
									&& mPeriodicInfo.offMin >= 0
									&& mPeriodicInfo.offMin < 60
									&& (checkTimerNever(week)
											&& mPeriodicInfo.offTimeDone == 0
											|| week[cureentWeek] == 1 || week[CommonUnit
											.getWeekByDate_tomorrow()] == 1)) {
								// A time equal to now still counts; the view then shows 00:00 and
								// shouldRefreshState is set.
								if (closeTime >= curentHours * 60 + curentMin) {
									// A later task replaces the chosen time only when its time is
									// not later; on a tie the later task wins.
									if (showHour == ERR_TIME) {
										showHour = closeHour;
										showMin = closeMin;
										showColseTime = true;
									} else if (showHour * 60 + showMin >= closeHour * 60
											+ closeMin) {
										showHour = closeHour;
										showMin = closeMin;
										showColseTime = true;
									}
								} else {
									showColseTime = false;
								}
							} else {
								showColseTime = false;
							}

							if (mPeriodicInfo.onHour >= 0
									&& mPeriodicInfo.onHour < 24
									&& mPeriodicInfo.onMin >= 0
									&& mPeriodicInfo.onMin < 60
									&& (checkTimerNever(week)
											&& mPeriodicInfo.onTimeDone == 0 || week[cureentWeek] == 1)
									&& !showColseTime) {
								if (openTime >= curentHours * 60 + curentMin) {
									if (showHour == ERR_TIME) {
										showHour = opentHour;
										showMin = opentMin;
										showOpenTime = true;
									} else if (showHour * 60 + showMin >= opentHour * 60
											+ opentMin) {
										showHour = opentHour;
										showMin = opentMin;
										showOpenTime = true;
									}
								} else {
									showOpenTime = false;
								}
							} else {
								showOpenTime = false;
							}

							// Times that already passed today roll to tomorrow by adding 24 to the
							// hour. Example: unfinished one-shot, open 21:00 already passed at
							// 22:30, close 07:15 becomes 31:15, and the view gets (31-22)*60+15-30
							// = 525 minutes, shown as 08:45.
							if (checkTimerNever(week)
									&& openTime < curentHours * 60 + curentMin
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 0
									&& isNotLaterThanShown(closeHour + 24, closeMin)) {
								Log.e("EchoJ", "11111111111111");
								showHour = closeHour + 24;
								showMin = closeMin;
								showColseTime = true;
								showOpenTime = false;
							} else if (checkTimerNever(week)
									&& mPeriodicInfo.onTimeDone == 1
									&& mPeriodicInfo.offTimeDone == 0
									&& closeTime < curentHours * 60 + curentMin
									&& isNotLaterThanShown(closeHour + 24, closeMin)) {
								Log.e("EchoJ", "33333333333333333333");
								showHour = closeHour + 24;
								showMin = closeMin;
								showColseTime = true;
								showOpenTime = false;
							} else {
								// A one-shot whose open and close are both done is removed: the
								// list is copied, this task is dropped from the copy, and
								// commitTimerTaskChange sends it. The local list changes only on a
								// code-0 reply, so a failure leaves the task to be seen again on
								// the next tick.
								if (checkTimerNever(week)
										&& mPeriodicInfo.onTimeDone == 1
										&& mPeriodicInfo.offTimeDone == 1) {
									Log.e("EchoJ", "kkkkkkkkkkkkkkkkkkk");
									ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
									spTimerInfos.addAll(periodicInfoList);
									int index = periodicInfoList.indexOf(mPeriodicInfo);
									spTimerInfos.remove(index);
									commitTimerTaskChange(mContrDevice, spTimerInfos);

									showOpenTime = false;
									showColseTime = false;
								} else {
									// A weekly task that is also set for tomorrow and whose close
									// already passed today shows tomorrow's close, if that is not
									// later than the current pick.
									if (week[CommonUnit
											.getWeekByDate_tomorrow()] == 1
											&& closeTime < curentHours * 60
													+ curentMin
											&& isNotLaterThanShown(closeHour + 24, closeMin)) {
										Log.e("EchoJ", "2222222222222222222222");
										showHour = closeHour + 24;
										showMin = closeMin;
										showColseTime = true;
										showOpenTime = false;
									}
								}
							}
						} else {
							// Open comes before close in the day, so open is tried first and close
							// only if open was not picked for this task.
							if (mPeriodicInfo.onHour >= 0
									&& mPeriodicInfo.onHour < 24
									&& mPeriodicInfo.onMin >= 0
									&& mPeriodicInfo.onMin < 60
									&& (checkTimerNever(week)
											&& mPeriodicInfo.onTimeDone == 0 || week[cureentWeek] == 1)) {
								if (openTime >= curentHours * 60 + curentMin) {
									if (showHour == ERR_TIME) {
										showHour = opentHour;
										showMin = opentMin;
										showOpenTime = true;
									} else if (showHour * 60 + showMin >= opentHour * 60
											+ opentMin) {
										showHour = opentHour;
										showMin = opentMin;
										showOpenTime = true;
									}
								} else {
									showOpenTime = false;
								}
							} else {
								showOpenTime = false;
							}

							if (mPeriodicInfo.offHour >= 0
									&& mPeriodicInfo.offHour < 24
									&& mPeriodicInfo.offMin >= 0
									&& mPeriodicInfo.offMin < 60
									&& (checkTimerNever(week)
											&& mPeriodicInfo.offTimeDone == 0 || week[cureentWeek] == 1)
									&& !showOpenTime) {
								if (closeTime >= curentHours * 60 + curentMin) {
									if (showHour == ERR_TIME) {
										showHour = closeHour;
										showMin = closeMin;
										showColseTime = true;
									} else if (showHour * 60 + showMin >= closeHour * 60
											+ closeMin) {
										showHour = closeHour;
										showMin = closeMin;
										showColseTime = true;
									}
								} else {
									showColseTime = false;
								}
							} else {
								showColseTime = false;
							}
							Log.e("qwer", "ondone= "+mPeriodicInfo.onTimeDone+"  offdone= "+mPeriodicInfo.offTimeDone);
							// Once close has passed, tomorrow's open (hour + 24) is shown for a
							// one-shot with neither action done; it is also shown for a one-shot
							// whose close is done but whose open has passed.
							if (checkTimerNever(week)
									&& closeTime < curentHours * 60 + curentMin
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 0
									&& isNotLaterThanShown(opentHour + 24, opentMin)) {
								Log.e("EchoJ", "4444444444444444444");
								showHour = opentHour + 24;
								showMin = opentMin;
								showColseTime = false;
								showOpenTime = true;
							} else if (checkTimerNever(week)
									&& mPeriodicInfo.onTimeDone == 0
									&& mPeriodicInfo.offTimeDone == 1
									&& openTime < curentHours * 60 + curentMin
									&& isNotLaterThanShown(opentHour + 24, opentMin)) {
								Log.e("EchoJ", "6666666666666666666");
								showHour = opentHour + 24;
								showMin = opentMin;
								showColseTime = false;
								showOpenTime = true;
							} else {
								if (checkTimerNever(week)
										&& mPeriodicInfo.onTimeDone == 1
										&& mPeriodicInfo.offTimeDone == 1) {
									Log.e("EchoJ", "ffffffffffffffffff");
									ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
									spTimerInfos.addAll(periodicInfoList);
									int index = periodicInfoList.indexOf(mPeriodicInfo);
									spTimerInfos.remove(index);
									commitTimerTaskChange(mContrDevice, spTimerInfos);
									showOpenTime = false;
									showColseTime = false;
								} else {
									// A weekly task set for tomorrow whose open has passed today
									// shows tomorrow's open.
									if (week[CommonUnit.getWeekByDate_tomorrow()] == 1
											&& openTime < curentHours * 60
													+ curentMin
											&& isNotLaterThanShown(opentHour + 24, opentMin)) {
										Log.e("EchoJ", "5555555555555555");
										showHour = opentHour + 24;
										showMin = opentMin;
										showColseTime = false;
										showOpenTime = true;
									}
								}
							}
						}
					}
				}
				// A task that picked nothing gets the flags from earlier tasks back, so they still
				// match the time held in showHour/showMin.
				if (!showOpenTime && !showColseTime) {
					showOpenTime = prevOpen;
					showColseTime = prevClose;
				}

			}
			// The view update is posted to the UI thread; it reads the fields set above and the
			// hour and minute captured at the start of the pass.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String showString[] = new String[4];
					// All four entries get the same text from the same fields; entry 0 is put in
					// the view.
					for (int i = 0; i < 4; i++) {
						// With a chosen time, the minutes left are (showHour - hour) * 60 +
						// showMin - minute, labelled as close or open; otherwise the markers are
						// reset and the err_time text is used.
						if (showHour != ERR_TIME
								&& (showOpenTime || showColseTime)) {
							int delayTime;
							if (showColseTime) {
								delayTime = (showHour - curentHours) * 60
										+ showMin - curentMin;
								showString[i] = getString(
										R.string.format_close_ms3,
										formatDelayTime(delayTime));
							} else {
								delayTime = (showHour - curentHours) * 60
										+ showMin - curentMin;
								showString[i] = getString(
										R.string.format_open_ms3,
										formatDelayTime(delayTime));
							}
						} else {
							showHour = ERR_TIME;
							showMin = ERR_TIME;
							showString[i] = getString(R.string.err_time);
						}
						// When the action minute equals now, initView redraws from the cached
						// device state.
						if (curentHours * 60 + curentMin == showHour * 60
								+ showMin) {
							shouldRefreshState = true;
						}
					}
					if (shouldRefreshState) {
						initView();
					}
					mDelayTime.setText(showString[0]);
					Log.e("返回定时剩余时间：", showString[0]);
				}
			});
		} else {
			// SP2_II types apply the same rules to SpminiInfo.periodicTaskList; finished one-shots
			// are removed through commitSpminiTimerTaskChange instead.
			if (mContrDevice != null
					&& (mContrDevice.getDeviceType() == DeviceType.SP2_II_10A
							|| mContrDevice.getDeviceType() == DeviceType.SP2_II_16A)
					&& mContrDevice.getSpminiInfo() != null
					&& mContrDevice.getSpminiInfo().periodicTaskList != null) {
				Log.e("spmini定时显示","+++++++++++++++++");
				ArrayList<SpminiPeriodicTaskInfo> periodicInfoList = mContrDevice
						.getSpminiInfo().periodicTaskList;

				for (SpminiPeriodicTaskInfo mPeriodicInfo : periodicInfoList) {
					int[] week = mPeriodicInfo.weeks;
					boolean prevOpen = showOpenTime;
					boolean prevClose = showColseTime;
					showOpenTime = false;
					showColseTime = false;
					if (mPeriodicInfo.enable == 1) {
						if (checkTimerNever(week) || week[cureentWeek] == 1) {
							long time_on = CommonUnit.changeDataToMill(
									mPeriodicInfo.onHour, mPeriodicInfo.onMin)
									- RmtApplaction.mTimeDiff;
							long time_off = CommonUnit.changeDataToMill(
									mPeriodicInfo.offHour, mPeriodicInfo.offMin)
									- RmtApplaction.mTimeDiff;

							int opentHour = CommonUnit.getHourByMill(time_on);
							int opentMin = CommonUnit.getMinByMill(time_on);
							int openTime = opentHour * 60 + opentMin;

							int closeHour = CommonUnit.getHourByMill(time_off);
							int closeMin = CommonUnit.getMinByMill(time_off);
							int closeTime = closeHour * 60 + closeMin;

							// Same order as the plain branch: close is tried first when it falls
							// no later than open.
							if (openTime >= closeTime) {

								if (mPeriodicInfo.offHour >= 0
										&& mPeriodicInfo.offHour < 24
										&& mPeriodicInfo.offMin >= 0
										&& mPeriodicInfo.offMin < 60
										&& (checkTimerNever(week)
												&& mPeriodicInfo.offTimeDone == 0
												|| week[cureentWeek] == 1 || week[CommonUnit
												.getWeekByDate_tomorrow()] == 1)) {
									if (closeTime >= curentHours * 60
											+ curentMin) {
										if (showHour == ERR_TIME) {
											showHour = closeHour;
											showMin = closeMin;
											showColseTime = true;
										} else if (showHour * 60 + showMin >= closeHour * 60
												+ closeMin) {
											showHour = closeHour;
											showMin = closeMin;
											showColseTime = true;
										}
									} else {
										showColseTime = false;
									}
								} else {
									showColseTime = false;
								}

								if (mPeriodicInfo.onHour >= 0
										&& mPeriodicInfo.onHour < 24
										&& mPeriodicInfo.onMin >= 0
										&& mPeriodicInfo.onMin < 60
										&& (checkTimerNever(week)
												&& mPeriodicInfo.onTimeDone == 0 || week[cureentWeek] == 1)
										&& !showColseTime) {
									if (openTime >= curentHours * 60
											+ curentMin) {
										if (showHour == ERR_TIME) {
											showHour = opentHour;
											showMin = opentMin;
											showOpenTime = true;
										} else if (showHour * 60 + showMin >= opentHour * 60
												+ opentMin) {
											showHour = opentHour;
											showMin = opentMin;
											showOpenTime = true;
										}
									} else {
										showOpenTime = false;
									}
								} else {
									showOpenTime = false;
								}

								// Same rollover to tomorrow by adding 24 to the close hour.
								if (checkTimerNever(week)
										&& openTime < curentHours * 60
												+ curentMin
										&& mPeriodicInfo.onTimeDone == 0
										&& mPeriodicInfo.offTimeDone == 0
										&& isNotLaterThanShown(closeHour + 24, closeMin)) {
									Log.e("EchoJ", "11111111111111");
									showHour = closeHour + 24;
									showMin = closeMin;
									showColseTime = true;
									showOpenTime = false;
								} else if (checkTimerNever(week)
										&& mPeriodicInfo.onTimeDone == 1
										&& mPeriodicInfo.offTimeDone == 0
										&& closeTime < curentHours * 60
												+ curentMin
										&& isNotLaterThanShown(closeHour + 24, closeMin)) {
									Log.e("EchoJ", "33333333333333333333");
									showHour = closeHour + 24;
									showMin = closeMin;
									showColseTime = true;
									showOpenTime = false;
								} else {
									// A finished one-shot is dropped from a copy of the list and
									// sent; the device's list changes only on a code-0 reply.
									if (checkTimerNever(week)
											&& mPeriodicInfo.onTimeDone == 1
											&& mPeriodicInfo.offTimeDone == 1) {
										Log.e("EchoJ", "kkkkkkkkkkkkkkkkkkk");
										ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
										spTimerInfos.addAll(periodicInfoList);
										int index = periodicInfoList.indexOf(mPeriodicInfo);
										spTimerInfos.remove(index);
										commitSpminiTimerTaskChange(mContrDevice, spTimerInfos);

										showOpenTime = false;
										showColseTime = false;
									} else {
										if (week[CommonUnit
												.getWeekByDate_tomorrow()] == 1
												&& closeTime < curentHours * 60
														+ curentMin
												&& isNotLaterThanShown(closeHour + 24, closeMin)) {
											Log.e("EchoJ", "2222222222222222222222");
											showHour = closeHour + 24;
											showMin = closeMin;
											showColseTime = true;
											showOpenTime = false;
										}
									}
								}
							} else {
								if (mPeriodicInfo.onHour >= 0
										&& mPeriodicInfo.onHour < 24
										&& mPeriodicInfo.onMin >= 0
										&& mPeriodicInfo.onMin < 60
										&& (checkTimerNever(week)
												&& mPeriodicInfo.onTimeDone == 0 || week[cureentWeek] == 1)) {
									if (openTime >= curentHours * 60
											+ curentMin) {
										if (showHour == ERR_TIME) {
											showHour = opentHour;
											showMin = opentMin;
											showOpenTime = true;
										} else if (showHour * 60 + showMin >= opentHour * 60
												+ opentMin) {
											showHour = opentHour;
											showMin = opentMin;
											showOpenTime = true;
										}
									} else {
										showOpenTime = false;
									}
								} else {
									showOpenTime = false;
								}

								if (mPeriodicInfo.offHour >= 0
										&& mPeriodicInfo.offHour < 24
										&& mPeriodicInfo.offMin >= 0
										&& mPeriodicInfo.offMin < 60
										&& (checkTimerNever(week)
												&& mPeriodicInfo.offTimeDone == 0 || week[cureentWeek] == 1)
										&& !showOpenTime) {
									if (closeTime >= curentHours * 60
											+ curentMin) {
										if (showHour == ERR_TIME) {
											showHour = closeHour;
											showMin = closeMin;
											showColseTime = true;
										} else if (showHour * 60 + showMin >= closeHour * 60
												+ closeMin) {
											showHour = closeHour;
											showMin = closeMin;
											showColseTime = true;
										}
									} else {
										showColseTime = false;
									}
								} else {
									showColseTime = false;
								}

								// Same rollover to tomorrow's open when the order is open first.
								if (checkTimerNever(week)
										&& closeTime < curentHours * 60
												+ curentMin
										&& mPeriodicInfo.onTimeDone == 0
										&& mPeriodicInfo.offTimeDone == 0
										&& isNotLaterThanShown(opentHour + 24, opentMin)) {
									Log.e("EchoJ", "4444444444444444444");
									showHour = opentHour + 24;
									showMin = opentMin;
									showColseTime = false;
									showOpenTime = true;
								} else if (checkTimerNever(week)
										&& mPeriodicInfo.onTimeDone == 0
										&& mPeriodicInfo.offTimeDone == 1
										&& openTime < curentHours * 60
												+ curentMin
										&& isNotLaterThanShown(opentHour + 24, opentMin)) {
									Log.e("EchoJ", "6666666666666666666");
									showHour = opentHour + 24;
									showMin = opentMin;
									showColseTime = false;
									showOpenTime = true;
								} else {
									if (checkTimerNever(week)
											&& mPeriodicInfo.onTimeDone == 1
											&& mPeriodicInfo.offTimeDone == 1) {
										Log.e("EchoJ", "ffffffffffffffffff");
										ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
										spTimerInfos.addAll(periodicInfoList);
										int index = periodicInfoList.indexOf(mPeriodicInfo);
										spTimerInfos.remove(index);
										commitSpminiTimerTaskChange(mContrDevice, spTimerInfos);
										showOpenTime = false;
										showColseTime = false;
									} else {
										if (week[CommonUnit
												.getWeekByDate_tomorrow()] == 1
												&& openTime < curentHours * 60
														+ curentMin
												&& isNotLaterThanShown(opentHour + 24, opentMin)) {
											Log.e("EchoJ", "5555555555555555");
											showHour = opentHour + 24;
											showMin = opentMin;
											showColseTime = false;
											showOpenTime = true;
										}
									}
								}
							}
						}
					}
					// Keeps the earlier tasks' flags when this task picked nothing.
					if (!showOpenTime && !showColseTime) {
						showOpenTime = prevOpen;
						showColseTime = prevClose;
					}
				}
				// Same formatting as the plain branch; only entry 0 goes to the view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String showString[] = new String[4];
						for (int i = 0; i < 4; i++) {
							if (showHour != ERR_TIME && (showOpenTime || showColseTime)) {
								int delayTime;
								if (showColseTime) {
									delayTime = (showHour - curentHours) * 60 + showMin
											- curentMin;
									showString[i] = getString(R.string.format_close_ms3,formatDelayTime(delayTime));
								} else {
									delayTime = (showHour - curentHours) * 60 + showMin
											- curentMin;
									showString[i] = getString(R.string.format_open_ms3,formatDelayTime(delayTime));
								}
							} else {
								showHour = ERR_TIME;
								showMin = ERR_TIME;
								showString[i] = getString(R.string.err_time);
							}
							if (curentHours * 60 + curentMin == showHour * 60+ showMin) {
								shouldRefreshState = true;
							}
						}
						if (shouldRefreshState) {
							initView();
						}
						mDelayTime.setText(showString[0]);
						Log.e("返回定时剩余时间：", showString[0]);
					}
				});
			}
		}
	}

	/**
	 * Sends the given periodic list with the device's current lock, name and one-shot timer list.
	 * The cycle timer and anti-theft parts go out as new empty objects. On code 0 the local list is
	 * replaced by the sent list. Otherwise a toast is shown and the local list stays
	 * as it was.
	 */
	private void commitSpminiTimerTaskChange(final ManageDevice mDevice,
			final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTaskList) {
		// Posted to the UI thread; the caller runs on the Timer thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SpminiInfo minfo = new SpminiInfo();
				minfo.deviceLock = mDevice.getDeviceLock();
				try {
					minfo.deviceName = mDevice.getDeviceName()
							.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				minfo.periodicTaskList = sp2PeriodicTaskList;
				minfo.cycleTimerInfo = new SpminiCycleTimer();
				// The one-shot list comes from the device's current SpminiInfo and is sent back as
				// it is.
				minfo.timerTaskList = mDevice.getSpminiInfo().timerTaskList;
				minfo.antiTheftTimeInfo = new AntiTheftTimeInfo();
				byte[] refreshData = mBlNetworkDataParse.spminiSetTimerInfo(minfo);

				String sendData = (BLNetworkParser.setData(
						mContrDevice, refreshData));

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
									mContrDevice.getSpminiInfo()
											.periodicTaskList = sp2PeriodicTaskList;
								} else {
									if(result!=null ){
										CommonUnit.toastShow(
												mContext,
												ErrCodeParseUnit.parser(
														mContext,
														result.getCode()));
									}else{
									CommonUnit.toastShow(mContext,
											R.string.err_network);}
								}
							}
						});
			}
		});

	}

	/**
	 * Sends the periodic list as a BLSP2TimerConfig together with the device's lock, its UTF-8
	 * name and the cached one-shot list. On code 0 the local list is replaced by the one sent;
	 * otherwise a toast shows the error and the local list stays as it was.
	 */
	private void commitTimerTaskChange(final ManageDevice mDevice,
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BLSP2TimerConfig timerConfig = new BLSP2TimerConfig();
				timerConfig.deviceLock = mDevice.getDeviceLock();
				try {
					timerConfig.deviceName = mDevice.getDeviceName()
							.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				timerConfig.periodicTaskList = sp2PeriodicTaskList;
				timerConfig.timerTaskList = mContrDevice.getSp2TimerTaskInfoList();

				byte[] refreshData = mBlNetworkDataParse.BLSP2SetTimerBytes(timerConfig);

				String sendData = (BLNetworkParser.setData(
						mContrDevice, refreshData));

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
									mContrDevice.setSp2PeriodicTaskList(sp2PeriodicTaskList);
								} else {
									if(result!=null ){
										CommonUnit.toastShow(
												mContext,
												ErrCodeParseUnit.parser(
														mContext,
														result.getCode()));
									}else{
									CommonUnit.toastShow(mContext,
											R.string.err_network);}
								}
							}
						});
			}
		});
	}

	/**
	 * Formats minutes as two-digit hours and minutes. Example: 525 gives "08:45" and 0 gives
	 * "00:00".
	 */
	private String formatDelayTime(int delayTime) {
		String hour = String.format("%02d", delayTime / 60);
		String min = String.format("%02d", delayTime % 60);
		return hour + ":" + min;
	}

	/**
	 * True when no time is chosen yet in this pass, or hour:min is not later than the chosen one.
	 */
	private boolean isNotLaterThanShown(int hour, int min) {
		return showHour == ERR_TIME || hour * 60 + min <= showHour * 60 + showMin;
	}

	/**
	 * True when no weekday flag is 1, which the countdown treats as a one-shot task; an empty
	 * array also gives true.
	 */
	private boolean checkTimerNever(int[] timerWeeks) {
		for (int i : timerWeeks) {
			if (i == 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * commit() writes synchronously; the key is the MAC turned into a string, matching
	 * getPerferenceName.
	 */
	public void savePerferenceValue(String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		editor.putString("" + mContrDevice.getDeviceMac(), name);
		editor.commit();
	}

	public String getPerferenceName(String defalutName) {
		return mMS4NameSharedPreferences.getString("" + mContrDevice.getDeviceMac(), defalutName);
	}

	/**
	 * Returns BlNetworkUnit's net state for this MAC; initSwitchButton treats 1 as local.
	 */
	public int getDeviceStatus(ManageDevice mContrDevice) {
		return BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac());
	}

	/**
	 * Hides the soft keyboard using the clicked view's window token.
	 */
	private void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
