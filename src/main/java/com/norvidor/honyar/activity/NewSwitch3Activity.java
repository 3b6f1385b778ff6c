/*
 * Shows and controls a three-channel wall switch. The device comes from the launching Intent or
 * from the application's shared control device, and its channel states (k1 to k3) are drawn on
 * three power buttons and one all-channels button. While the screen is resumed, a Timer runs every
 * 3 seconds. Each tick queries switch status, delay status and the timer list, then works out the
 * next scheduled event for each channel. The replies arrive asynchronously, so each tick's
 * calculation uses the delay info and timer list stored by earlier replies. Channel names are kept
 * in SharedPreferences, keyed by device MAC plus channel number.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class NewSwitch3Activity extends BaseTitleActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * The device being controlled. It is also stored in mApplication.mControlDevice, so other
	 * screens see the same object, and network replies update its state fields in place.
	 */
	private ManageDevice mContrDevice;
	/**
	 * Polling timer. onResume creates it only when it is null, and onPause cancels it and sets it
	 * back to null, so at most one runs while the screen is visible.
	 */
	private Timer mCheckDelayTimer;
	private boolean mInSwitchControl = false;
	private Context mContext = NewSwitch3Activity.this;

	private ImageView mTimeTaskL1, mTimeTaskL2, mTimeTaskL3;
	private ImageView mPowerL1, mPowerL2, mPowerL3;
	private ImageView mPowerAll;
	private TextView mNameL1, mNameL2, mNameL3;
	private TextView mTime1, mTime2, mTime3;
	/**
	 * Channel number (1 to 3) that the open rename dialog applies to. It is set just before the
	 * dialog is shown and read when its positive button is pressed. Being static, it is shared by
	 * every instance of this screen.
	 */
	private static int mWhichSClick = 1;

	private SharedPreferences mMS4NameSharedPreferences;
	private BLHonyarDataParse mBlHonyarDataParse;
	private ModuleTimerParse mModuleTimerParse;
	/**
	 * Last timer list parsed from the device. A successful reply replaces it wholesale, and
	 * getPeriodListAsNeed filters it per channel.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();

	/**
	 * Per-channel flags indexed 0 to 2. This one is true when the next event switches the channel
	 * on.
	 */
	private boolean[] showPeriodStatus = new boolean[3];
	/**
	 * Filled by getDelayTime: whether channel index has an active delay.
	 */
	private boolean[] showDelayTime = new boolean[3];
	/**
	 * Filled by getDelayTime: true when the active delay ends by switching on.
	 */
	private boolean[] showDelayStatus = new boolean[3];
	/**
	 * Whether a countdown string should be shown for the channel.
	 */
	private boolean[] showOpenTime = new boolean[3];
	/**
	 * Set when the next event falls on the current minute.
	 */
	private boolean[] shouldRefreshState = new boolean[3];
	/**
	 * -1 marks "no event found" in showHour and showMin.
	 */
	private int ERR_TIME = -1;// 错误的时间值
	/**
	 * Hours may exceed 23, because tomorrow's events are stored as hour + 24. For example, at
	 * 22:30 an event at 06:15 tomorrow is stored as showHour 30, and (30-22)*60+15-30 = 465
	 * minutes remain.
	 */
	private int[] showHour = new int[3];
	private int[] showMin = new int[3];
	/**
	 * Last parsed delay status. It stays null until the first usable reply, and getDelayTimeStatus
	 * returns false while it is null.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_switch3_layout);
		setBackVisible();
		// The Intent extra takes priority. Otherwise the application's current device is used, and
		// if neither exists the screen returns to the tab activity and finishes.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");
		if (null == mContrDevice) {
			mContrDevice = mApplication.mControlDevice;
			if (null == mContrDevice) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}
		} else {
			mApplication.mControlDevice = mContrDevice;
		}
		initTitleView();
		mBlHonyarDataParse = new BLHonyarDataParse();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		// Names live in the "ms4name" preferences file, under keys made of the device MAC followed
		// by the channel number 1 to 3.
		mMS4NameSharedPreferences = getSharedPreferences(
				"ms4name", Context.MODE_PRIVATE);
		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Draws the states already held on the device object before the first poll reply comes
		// back.
		refreshSwitchButton();
		setNewSwitchName();
		if (null == mCheckDelayTimer) {
			mCheckDelayTimer = new Timer();
			// Runs with delay 0 and period 3000 ms. TimerTask runs on the timer's own thread, so
			// the work is posted to the UI thread.
			mCheckDelayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							QuerySwitchStatus();
							getDelayTimeInfo();
							getPeriodList();
							// getDelayTime takes channel numbers 1 to 3 while checkPeriodTime
							// takes indexes 0 to 2, hence i and i - 1.
							for (int i = 1; i < 4; i++) {
								getDelayTime(i);
								checkPeriodTime(i - 1);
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
		// A cancelled java.util.Timer cannot schedule again, so the field is set to null and
		// onResume builds a new one.
		if (null != mCheckDelayTimer) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	private void findView() {
		// 获取控件
		mTimeTaskL1 = (ImageView) findViewById(R.id.view_time_line1);
		mTimeTaskL2 = (ImageView) findViewById(R.id.view_time_line2);
		mTimeTaskL3 = (ImageView) findViewById(R.id.view_time_line3);
		mPowerL1 = (ImageView) findViewById(R.id.btn_power_line1);
		mPowerL2 = (ImageView) findViewById(R.id.btn_power_line2);
		mPowerL3 = (ImageView) findViewById(R.id.btn_power_line3);
		mNameL1 = (TextView) findViewById(R.id.switch_name_line1);
		mNameL2 = (TextView) findViewById(R.id.switch_name_line2);
		mNameL3 = (TextView) findViewById(R.id.switch_name_line3);
		mTime1 = (TextView) findViewById(R.id.text_time_line1);
		mTime2 = (TextView) findViewById(R.id.text_time_line2);
		mTime3 = (TextView) findViewById(R.id.text_time_line3);
		mPowerAll = (ImageView) findViewById(R.id.btn_power_all);
	}

	private void setListener() {
		setSettingButtonOnclick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewSwitch3Activity.this,
						Ms4SettingActivity.class);
				if (mContrDevice != null) {
					intent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		mTimeTaskL1.setOnClickListener(this);
		mTimeTaskL2.setOnClickListener(this);
		mTimeTaskL3.setOnClickListener(this);
		mPowerL1.setOnClickListener(this);
		mPowerL2.setOnClickListener(this);
		mPowerL3.setOnClickListener(this);
		mNameL1.setOnClickListener(this);
		mNameL2.setOnClickListener(this);
		mNameL3.setOnClickListener(this);
		mPowerAll.setOnClickListener(this);

		mPowerL1.setOnLongClickListener(this);
		mPowerL2.setOnLongClickListener(this);
		mPowerL3.setOnLongClickListener(this);
		mPowerAll.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while mInSwitchControl is set. Every action also needs a network
		// connection; without one a toast is shown instead.
		if (!mInSwitchControl) {
			if (mContrDevice == null) {
				return;
			}
			if (CommonUnit.checkNetwork(mContext)) {
				switch (v.getId()) {
				case R.id.view_time_line1:
					// The chosen channel travels on the device object, which gotoTimerListActivity
					// hands over through the application field.
					mContrDevice.setSubDevice(0);
					gotoTimerListActivity(mContrDevice);
					break;
				case R.id.view_time_line2:
					mContrDevice.setSubDevice(1);
					gotoTimerListActivity(mContrDevice);
					break;
				case R.id.view_time_line3:
					mContrDevice.setSubDevice(2);
					gotoTimerListActivity(mContrDevice);
					break;
				default:
					break;
				}
				switch (v.getId()) {
				case R.id.btn_power_line1:
					mContrDevice.setSubDevice(0);
					controlSwitch3(mContrDevice, mContrDevice.getSubDevice());
					break;
				case R.id.btn_power_line2:
					mContrDevice.setSubDevice(1);
					controlSwitch3(mContrDevice, mContrDevice.getSubDevice());
					break;
				case R.id.btn_power_all:
					// If the device does not report all channels on, sub-device 4 switches all on;
					// otherwise sub-device 5 switches all off.
					if (!mContrDevice.isSwitch3AllOn()) {
						mContrDevice.setSubDevice(4);
						controlSwitch3(mContrDevice, mContrDevice.getSubDevice());
					} else {
						mContrDevice.setSubDevice(5);
						controlSwitch3(mContrDevice, mContrDevice.getSubDevice());
					}
					break;
				case R.id.btn_power_line3:
					mContrDevice.setSubDevice(2);
					controlSwitch3(mContrDevice, mContrDevice.getSubDevice());
					break;
				default:
					break;
				}
				// The rename dialog is built on every tap but is shown only by the name-view cases
				// below.
				final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
				final EditText editText = mDialog.getEditText();
				mDialog.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty or whitespace-only names are rejected with a toast. Otherwise the
						// untrimmed text is both displayed and stored.
						if (editText.getText().toString().trim().equals("")) {
							CommonUnit.toastShow(mContext,
									R.string.m4_name_not_null);
						} else {
							setName(mWhichSClick, editText.getText().toString());
							savePerferenceValue(mWhichSClick, editText
									.getText().toString());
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
				case R.id.switch_name_line1:
					mWhichSClick = 1;
					// Prefills the stored name, or the default S1 to S3, and places the cursor at
					// the end.
					editText.setText(getPerferenceName(mWhichSClick));
					editText.setSelection(editText.getText().length());
					mDialog.show();
					break;
				case R.id.switch_name_line2:
					mWhichSClick = 2;
					editText.setText(getPerferenceName(mWhichSClick));
					editText.setSelection(editText.getText().length());
					mDialog.show();
					break;
				case R.id.switch_name_line3:
					mWhichSClick = 3;
					editText.setText(getPerferenceName(mWhichSClick));
					editText.setSelection(editText.getText().length());
					mDialog.show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mContext, R.string.err_on_network,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false for a single channel leaves the long press unconsumed, so Android also
		// delivers the normal click when the finger lifts.
		switch (v.getId()) {
		case R.id.btn_power_line1:
			mContrDevice.setSubDevice(0);
			break;
		case R.id.btn_power_line2:
			mContrDevice.setSubDevice(1);
			break;
		// Sub-device 5 selects the all-channel timer list. Returning true stops the release from
		// also toggling all channels.
		case R.id.btn_power_all:
			mContrDevice.setSubDevice(5);
			gotoTimerListActivity(mContrDevice);
			return true;
		case R.id.btn_power_line3:
			mContrDevice.setSubDevice(2);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 初始化标题控件
	 */
	private void initTitleView() {
		if (null != mContrDevice) {
			setTitle(mContrDevice.getDeviceName());
		}
	}

	private void refreshSwitchButton() {
		if (mContrDevice != null) {
			// Any state value other than 1 is drawn as off.
			if (mContrDevice.getHonyarMs4State_k1() == 1)
				mPowerL1.setImageResource(R.drawable.switch_on);
			else
				mPowerL1.setImageResource(R.drawable.switch_off);
			if (mContrDevice.getHonyarMs4State_k2() == 1)
				mPowerL2.setImageResource(R.drawable.switch_on);
			else
				mPowerL2.setImageResource(R.drawable.switch_off);
			if (mContrDevice.getHonyarMs4State_k3() == 1)
				mPowerL3.setImageResource(R.drawable.switch_on);
			else
				mPowerL3.setImageResource(R.drawable.switch_off);
			// The all button's image follows isSwitch3OneOff, while its tap in onClick follows
			// isSwitch3AllOn.
			if (mContrDevice.isSwitch3OneOff()) {
				mPowerAll.setImageResource(R.drawable.switch_all_off);
			} else {
				mPowerAll.setImageResource(R.drawable.switch_all_on);
			}
		}
	}

	/**
	 * 获取模块状态
	 */
	public void QuerySwitchStatus() {
		byte[] sendData = mBlHonyarDataParse.getHonyarNewSwitchStatusBytes();
		Log.i("NewSwitch", "NewSwitch3" + CommonUnit.byteToStr(sendData));
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		// NetUnit is created here if absent. The other senders in this screen use
		// mApplication.mNetUnit directly, and this query runs first in each poll tick.
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result != null) {
					// Only code 0 updates the device. A null result or an error code leaves the
					// last known state in place without any message.
					if (result.getCode() == 0) {
						HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
						honyarSwitchInfo = mBlHonyarDataParse
								.parseHonyarNewSwitchinfo(result.getData());
						mContrDevice
								.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
						mContrDevice
								.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
						mContrDevice
								.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
						// The reply callback may not be on the UI thread, so the redraw is posted
						// to it.
						runOnUiThread(new Runnable() {
							public void run() {
								refreshSwitchButton();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 获取定时器列表
	 */
	public void getPeriodList() {
		String sendData = BLNetworkParser.setTimeData(mContrDevice,
				mModuleTimerParse.queryAllTimerList());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result == null) {
				} else if (result.getCode() != 0) {
				} else {
					AllTimerListResult allTimerListResult = mModuleTimerParse
							.parseAllTimerList(result.getData(), 10);
					if (allTimerListResult != null) {
						if (allTimerListResult.getPeriodList() != null) {
							// The list is replaced only when the reply parses to a non-null list;
							// otherwise the previous list is kept.
							mPeriodList.clear();
							mPeriodList.addAll(allTimerListResult
									.getPeriodList());
						}
					}
				}
			}
		});
	}

	/**
	 * 切换按钮控制
	 * 
	 * @param typeId
	 *            (0-2 单路, 4 全开, 5 全关)
	 */
	private void controlSwitch3(ManageDevice manageDevice, int typeId) {
		// Maps typeId to the channel number sent in the command. Types 0 to 2 map to channels 1 to
		// 3 and toggle that channel. Types 4 and 5 map to channel 5 with state 1 or 0. For
		// example, typeId 1 with k2 = 1 sets k2 to 0 and sends controlEair(2, 0). Any other typeId
		// sends index 1 with state 0.
		int index = 1;
		int state = 0;
		switch (typeId) {
		case 0:
			index = 1;
			if (manageDevice.getHonyarMs4State_k1() == 1) {
				manageDevice.setHonyarMs4State_k1(0);
				state = 0;
			} else {
				state = 1;
				manageDevice.setHonyarMs4State_k1(1);
			}
			break;
		case 1:
			index = 2;
			if (manageDevice.getHonyarMs4State_k2() == 1) {
				manageDevice.setHonyarMs4State_k2(0);
				state = 0;
			} else {
				state = 1;
				manageDevice.setHonyarMs4State_k2(1);
			}
			break;
		case 2:
			index = 3;
			if (manageDevice.getHonyarMs4State_k3() == 1) {
				manageDevice.setHonyarMs4State_k3(0);
				state = 0;
			} else {
				state = 1;
				manageDevice.setHonyarMs4State_k3(1);
			}
			break;
		case 4:
			state = 1;
			index = 5;
			manageDevice.setHonyarMs4AllOn();
			break;
		case 5:
			state = 0;
			index = 5;
			manageDevice.setHonyarMs4AllOff();
			break;
		default:
			break;
		}
		// The buttons are redrawn with the new local state before the command goes out. The reply
		// later overwrites the device fields with what the device reports.
		refreshSwitchButton();
		controlEair(index, state);
	}

	private void gotoTimerListActivity(ManageDevice manageDevice) {
		// The device is handed over through the application field rather than the Intent, so the
		// sub-device chosen by the caller goes with it.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * 操作单个按钮
	 * 
	 * @param index
	 *            (控制的通道)
	 * @param switch_status
	 *            (开关操作)
	 */
	public void controlEair(int index, int switch_status) {
		byte[] sendDate = mBlHonyarDataParse.setHonyarSwitchControlState(index,
				switch_status);
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
		Log.i("NewSwitch", "NewSwitch3" + CommonUnit.byteToStr(sendDate));
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			// A progress dialog is kept per request. It is shown in onPreExecute and dismissed as
			// soon as the reply arrives.
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(NewSwitch3Activity.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result != null) {
					// On success the reported states are copied into the device, and the next poll
					// tick's refreshSwitchButton draws them. Error codes are turned into a message
					// by ErrCodeParseUnit, and a null result shows a generic network error.
					if (result.getCode() == 0) {
						HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
						honyarSwitchInfo = mBlHonyarDataParse
								.parseHonyarNewSwitchinfo(result.getData());
						mContrDevice
								.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
						mContrDevice
								.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
						mContrDevice
								.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
					} else {
						CommonUnit.toastShow(NewSwitch3Activity.this,
								ErrCodeParseUnit.parser(
										NewSwitch3Activity.this,
										result.getCode()));
					}
				} else {
					CommonUnit.toastShow(NewSwitch3Activity.this,
							R.string.err_network);
				}
			}
		});
	}

	/**
	 * 获取延时时间信息
	 */
	public void getDelayTimeInfo() {
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice,
				mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result == null) {
				} else if (result.getCode() != 0) {
				} else {
					// A reply whose data is 14 bytes long is not parsed, so honyarInfo keeps the
					// value from an earlier reply.
					if (result.getData().length != 14) {
						honyarInfo = mBlHonyarDataParse
								.getHonyarNewSwitchDelayStatus(result
										.getData());
					}
				}
			}
		});
	}

	/**
	 * Returns the delay seconds for channel 1 to 3, or 0 when no delay is active; checkPeriodTime
	 * treats 0 as no delay. When SEnabel is 1 or 3 the first delay slot is read, otherwise the
	 * second. As side effects it fills showDelayTime and showDelayStatus at index - 1. Only
	 * element 1 of the local array is used.
	 */
	public int getDelayTime(int index) {
		int[] delayTimeInfo = new int[2];
		if (!getDelayTimeStatus(index)) {
			delayTimeInfo[1] = 0;
			showDelayTime[index - 1] = false;
			showDelayStatus[index - 1] = false;
		} else {
			if (honyarInfo.getSEnabel(index) == 1
					|| honyarInfo.getSEnabel(index) == 3) {
				delayTimeInfo[1] = honyarInfo.getDelaySecond1(index);
				showDelayTime[index - 1] = true;
				showDelayStatus[index - 1] = getDelayStatus(honyarInfo
						.getDelayControl1(index));
			} else {
				delayTimeInfo[1] = honyarInfo.getDelaySecond2(index);
				showDelayTime[index - 1] = true;
				showDelayStatus[index - 1] = getDelayStatus(honyarInfo
						.getDelayControl2(index));
			}
		}
		return delayTimeInfo[1];
	}

	/**
	 * 检查延时时间状态
	 * 
	 * @param index
	 *            (1-n)
	 * @return
	 */
	public boolean getDelayTimeStatus(int index) {
		// Returns true only when parsed info exists, at least one slot's start value is 0, and
		// SEnabel is above 0. For example, start1 = 0, start2 = 1 and SEnabel = 2 give true, and
		// getDelayTime then reads slot 2.
		if (honyarInfo != null) {
			if (honyarInfo.getDelayStart1(index) == 0
					|| honyarInfo.getDelayStart2(index) == 0) {
				if (honyarInfo.getSEnabel(index) > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Control value 1 counts as switching on; any other value is shown as switching off.
	 */
	public boolean getDelayStatus(int status) {
		return status == 1;
	}

	/**
	 * 检测定时器时间状态
	 * 
	 * @param index
	 *            (0-n)
	 */
	public void checkPeriodTime(final int index) {
		// For channel index 0 to 2, finds the soonest upcoming event among enabled timers and any
		// active delay. The result is stored in showHour/showMin and the flags, and the text is
		// rendered on the UI thread. Weekday values index each timer's week array.
		final int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showPeriodStatus, true);

		if (mContrDevice != null) {
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
			// Starts from "no event" so the first qualifying timer initialises the result.
			showHour[index] = ERR_TIME;
			showMin[index] = ERR_TIME;
			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int[] weeks = mPeriodicInfo.getWeek();
				// A timer counts only if it is enabled and either has no weekday set, or is set
				// for today or for tomorrow.
				if (mPeriodicInfo.getEnable() == 1
						&& (checkTimerNever(weeks)
								|| weeks[currentWeek] == 1
								|| weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
					// Device time is turned into phone time by subtracting mTimeDiff, so
					// onHour/onMin compare directly with the phone clock.
					long time_on = CommonUnit.changeDataToMill(
							mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
							- RmtApplaction.mTimeDiff;
					int onHour = CommonUnit.getHourByMill(time_on);
					int onMin = CommonUnit.getMinByMill(time_on);
					int onTime = onHour * 60 + onMin;
					// Today's candidates need a valid hour and minute and either no weekday or
					// today's weekday. The earliest one not yet past is kept, and an event at the
					// current minute still counts. For example, at 08:00, timers at 07:00 and
					// 09:30 leave 09:30.
					if ((mPeriodicInfo.getHour() >= 0
							&& mPeriodicInfo.getHour() < 24
							&& mPeriodicInfo.getMinute() >= 0
							&& mPeriodicInfo.getMinute() < 60)
							&& (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
						if (onTime >= curentHours * 60
								+ curentMin) {
							if (showHour[index] == ERR_TIME) {// 初始化一个时间
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());// 取出开关的状态
							} else {
								if (showHour[index] * 60
										+ showMin[index] >= onHour * 60 + onMin) {
									showHour[index] = onHour;
									showMin[index] = onMin;
									showOpenTime[index] = true;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								} 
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
					// A timer with no weekday whose time has already passed today is taken as
					// tomorrow's, at hour + 24. For example, at 20:00 a 07:00 timer becomes
					// showHour 31.
					if (checkTimerNever(weeks)) {
						if (onTime < curentHours * 60
								+ curentMin) {
							Log.e("PeriodCheck", "4444444444444444444");
							if (showHour[index] == ERR_TIME) {// 初始化一个时间
								showHour[index] = onHour + 24;
								showMin[index] = onMin;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[index] * 60
										+ showMin[index] >= (onHour + 24) * 60
										+ onMin) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[index] = true;
						}
					}
					// A timer repeating tomorrow whose time of day has passed is taken at hour +
					// 24. It replaces the current choice only if it is strictly earlier.
					if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1) {
						if (onTime < curentHours * 60
								+ curentMin) {
							Log.e("PeriodCheck", "5555555555555555");
							if (showHour[index] == ERR_TIME) {
								showHour[index] = onHour + 24;
								showMin[index] = onMin;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if ((onHour + 24) * 60
										+ onMin < showHour[index]
										* 60 + showMin[index]) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[index] = true;
						}
					}
				}
			}

			// An active delay is added to the current time. For example, at 10:50 a 5400 s delay
			// gives showHour 11 and showMin 80. The countdown (11-10)*60+80-50 = 90 is still
			// correct, even though the minute exceeds 59. The delay wins over a timer only when
			// its minutes are strictly fewer than the minutes until that timer.
			if (getDelayTime(index + 1) != 0) {
				int delayTimeInfo = getDelayTime(index + 1);
				if (showHour[index] == ERR_TIME) {
					showHour[index] = delayTimeInfo / (3600) + curentHours;
					showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				} else {
					if (delayTimeInfo / 60 < ((showHour[index] - curentHours)
							* 60 + showMin[index] - curentMin)) {
						showHour[index] = delayTimeInfo / (3600) + curentHours;
						showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
						showPeriodStatus[index] = showDelayStatus[index];
						showOpenTime[index] = true;
					}
				}
			}

			runOnUiThread(new Runnable() {
				public void run() {
					String[] showString = new String[3];
					if (showHour[index] != ERR_TIME
							&& showOpenTime[index]) {
						// Minutes from now to the chosen event, formatted as HH:MM inside the open
						// or close string.
						int delayTime = (showHour[index] - curentHours) * 60
								+ showMin[index] - curentMin;
						if (showPeriodStatus[index]) {
							showString[index] = getString(
									R.string.format_open_ms3,
									formatDelayTime(delayTime));
						} else {
							showString[index] = getString(
									R.string.format_close_ms3,
									formatDelayTime(delayTime));
						}
					} else {
						// With no event to show, the times reset to ERR_TIME and the err_time text
						// is shown.
						showHour[index] = ERR_TIME;
						showMin[index] = ERR_TIME;
						showString[index] = getString(R.string.err_time);
					}

					// With ERR_TIME the right side is -61, so this only fires for a real event at
					// the current minute.
					if (curentHours * 60 + curentMin == showHour[index] * 60
							+ showMin[index]) {
						shouldRefreshState[index] = true;
					}
					setDelayText(index, showString[index],
							showPeriodStatus[index]);
				}
			});
		}
	}

	/**
	 * 根据需求获取相应的定时器
	 * 
	 * @param index
	 *            (0-n)
	 */
	public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
		// Timer codes come in pairs per channel: 0/1 for index 0, 2/3 for 1, 4/5 for 2, 6/7 for 3.
		// Codes 8 and 9 are added for every index. Within a pair, the even code means switching on
		// (see getPeriodStatus).
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();
		if (mPeriodList != null && mPeriodList.size() > 0) {
			for (int i = 0; i < mPeriodList.size(); i++) {
				if (index == 0) {
					if (mPeriodList.get(i).getOnOrOff() == 0
							|| mPeriodList.get(i).getOnOrOff() == 1)
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (index == 1) {
					if (mPeriodList.get(i).getOnOrOff() == 2
							|| mPeriodList.get(i).getOnOrOff() == 3)
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (index == 2) {
					if (mPeriodList.get(i).getOnOrOff() == 4
							|| mPeriodList.get(i).getOnOrOff() == 5)
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (index == 3) {
					if (mPeriodList.get(i).getOnOrOff() == 6
							|| mPeriodList.get(i).getOnOrOff() == 7)
						mPeriodListArray.add(mPeriodList.get(i));
				}
				if (mPeriodList.get(i).getOnOrOff() == 8
						|| mPeriodList.get(i).getOnOrOff() == 9)
					mPeriodListArray.add(mPeriodList.get(i));
			}
		}
		return mPeriodListArray;
	}

	/**
	 * Returns true when no day flag equals 1, including for an empty array. checkPeriodTime treats
	 * such timers as not tied to a weekday.
	 */
	private boolean checkTimerNever(int[] week) {
		for (int aWeek : week) {
			if (aWeek == 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除定时器事件
	 * 
	 * @param index
	 */
	public void deleteTimeTask(int index) {
		String sendData = BLNetworkParser.setTimeData(
				mApplication.mControlDevice, mModuleTimerParse
						.deleteTimerTask(2, index, 1));
		// The reply is ignored. The shown timers change only when a later poll returns a new timer
		// list.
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
	 * Even codes mean on: 4 gives true, 5 gives false.
	 */
	public boolean getPeriodStatus(int status) {
		return status % 2 == 0;
	}

	/**
	 * Formats minutes as HH:MM, so 465 becomes "07:45". Counts of 6000 minutes or more give
	 * three-digit hours, and negative counts format with minus signs.
	 */
	private String formatDelayTime(int delayTime) {
		return String.format("%02d", delayTime / 60) + ":"
				+ String.format("%02d", delayTime % 60);
	}

	/**
	 * 更新定时器显示的文字内容
	 * 
	 * @param index
	 *            (0-n)
	 */
	public void setDelayText(int index, String time, boolean onOrOff) {
		// Indexes outside 0 to 2 are ignored.
		if (index == 0) {
			mTime1.setText(time);
			showSwitchPic(onOrOff, mTimeTaskL1, time);
		} else if (index == 1) {
			mTime2.setText(time);
			showSwitchPic(onOrOff, mTimeTaskL2, time);
		} else if (index == 2) {
			mTime3.setText(time);
			showSwitchPic(onOrOff, mTimeTaskL3, time);
		}
	}

	private void showSwitchPic(boolean onOrOff, ImageView TimeView, String time) {
		// The icon is chosen by comparing the text with the literal "--:--". Any other text shows
		// the on or off icon according to onOrOff.
		if (time.equals("--:--")) {
			TimeView.setImageResource(R.drawable.timer_no_set);
		} else if (onOrOff) {
			TimeView.setImageResource(R.drawable.timer_set_on);
		} else {
			TimeView.setImageResource(R.drawable.timer_set_off);
		}
	}

	/**
	 * 单个按钮重命名
	 * 
	 * @param index
	 *            (1-n)
	 * @param name
	 */
	public void setName(int index, String name) {
		// Indexes outside 1 to 3 are ignored.
		if (index == 1) {
			mNameL1.setText(name);
		} else if (index == 2) {
			mNameL2.setText(name);
		} else if (index == 3) {
			mNameL3.setText(name);
		}
	}

	/**
	 * 修改sharedPerference
	 * 
	 * @param index
	 *            (1-n)
	 * @param name
	 */
	public void savePerferenceValue(int index, String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		// The key is the MAC string with the index appended, e.g. MAC + "2" for channel 2. commit
		// writes synchronously.
		editor.putString(mContrDevice.getDeviceMac() + index, name);
		editor.commit();
	}

	/**
	 * 获取Perference的名字
	 * 
	 * @param index
	 *            (1-n)
	 */
	public String getPerferenceName(int index) {
		// Falls back to S1, S2 or S3 from getDefaultName when nothing is stored.
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()
				+ index, getDefaultName(index));
	}

	public String getPerferenceName(int index, String defalutName) {
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()
				+ index, defalutName);
	}

	/**
	 * 获取id所对应的名字
	 * 
	 * @param index
	 *            (1-n )
	 */
	public String getDefaultName(int index) {
		// Any index other than 1 or 2 gives "S3".
		return index == 1 ? "S1" : index == 2 ? "S2" : "S3";
	}

	/**
	 * Uses the same S1 to S3 defaults as getDefaultName, passed explicitly.
	 */
	private void setNewSwitchName() {
		mNameL1.setText(getPerferenceName(1, "S1"));// 获取第一通道的名字
		mNameL2.setText(getPerferenceName(2, "S2"));// 获取第二通道的名字
		mNameL3.setText(getPerferenceName(3, "S3"));// 获取第三通道的名字
	}

	public void checkFirewareVersion() {
		// The check runs off the UI thread, and the result is posted back to it. The icon is
		// always updated, but the alert appears only when an update exists and the device's
		// network state equals 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean mVersion = CommonUnit.haveNewFireware(
						NewSwitch3Activity.this, mContrDevice);
				runOnUiThread(new Runnable() {
					public void run() {
						setUpdateButtonIcon(mVersion);
						if (mVersion
								&& BlNetworkUnit.getDeviceNetState(mContrDevice
										.getDeviceMac()) == 1) {
							BLAlert.showAlert(mContext,
									R.string.firmware_new,
									new AlertSelect());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Button 0 opens the firmware update screen; every other button does nothing.
	 */
	class AlertSelect implements BLAlert.OnAlertSelectId {
		@Override
		public void onClick(int whichButton) {
			switch (whichButton) {
			case 0:
				CommonUnit.toActivity(mContext,
						NewDeviceFirmwareUpdateActivity.class);
				break;
			default:
				break;
			}
		}
	}
}
