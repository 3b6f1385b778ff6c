/*
 * Shows and controls a single-key touch switch: a power button toggles key 1, a label holds a
 * user-chosen key name, and a line shows the next timed action as a countdown. A repeating timer
 * started in onResume polls the device for its switch state, delay settings and timer list. It
 * then works out which pending event comes soonest: a weekly timer, a one-shot timer or a delay.
 * The network replies store their results in fields (honyarInfo, mPeriodList, the device's k1
 * state) that the next polling pass reads. onPause stops the polling. Key names are kept in
 * private preferences, keyed by device MAC plus key index.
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

public class TouchSwitch1Activity extends BaseTitleActivity {
	private Context mContext = this;

	private BLHonyarDataParse mBlHonyarDataParse;

	/** 当前控制的设备 */
	private ManageDevice mContrDevice;

	/**
	 * Index of the key whose name is being edited. It is static, so every instance of this screen
	 * shares it; the name label sets it to 1 before opening the edit dialog.
	 */
	private static int mWhichSClick = 1;

	private Timer mCheckDelayTimer;
	/**
	 * Latest delay settings parsed from the device. It stays null until the first usable reply
	 * arrives, and getDelayTimeStatus treats null as "no delay".
	 */
	private HonyarMs4SwitchDelayState honyarInfo;

	private ImageView mPower;

	private TextView mName;
	private TextView mTime;
	private ImageView mTimeTask;

	private ModuleTimerParse mModuleTimerParse;
	/**
	 * Timer list from the last successful query. It is cleared and refilled in place, so readers
	 * always see the previous list until a new non-null list is parsed.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();

	/**
	 * These one-element arrays are indexed by key index minus one, so only index 0 (key S1) is
	 * valid here; checkPeriodTime and getDelayTime write them and the UI runnable reads them.
	 */
	private boolean showPeriodStatus[] = new boolean[1];
	private boolean showDelayTime[] = new boolean[1];
	private boolean showDelayStatus[] = new boolean[1];

	private boolean showOpenTime[] = new boolean[1];

	private boolean shouldRefreshState[] = new boolean[1];

	/**
	 * Sentinel meaning no next event was found for a key yet; showHour and showMin reset to it
	 * before each scan.
	 */
	private int ERR_TIME = -1;
	/**
	 * The hour can exceed 23: an event that falls tomorrow is stored as hour + 24, so 07:30
	 * tomorrow is kept as 31:30.
	 */
	private int showHour[] = new int[1];
	private int showMin[] = new int[1];

	private SharedPreferences mMS4NameSharedPreferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_switch1_layout);
		setBackVisible();
		// Takes the device from the intent first, then from the application-wide control device.
		// If neither exists, the screen returns to the tab activity, and the early return keeps
		// the views from being set up with no device.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_HONYAR_MS4");
		if (mContrDevice == null) {
			mContrDevice = mApplication.mControlDevice;
			if (mContrDevice == null) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}

		} else {
			// Publishes the device passed in so that other screens, such as the timer list opened
			// from here, use the same object.
			mApplication.mControlDevice = mContrDevice;
		}

		initTitleView();
		mBlHonyarDataParse = new BLHonyarDataParse();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);

		findView();
		setListener();

	}

	private void findView() {
		mTimeTask = (ImageView) findViewById(R.id.view_time);
		mPower = (ImageView) findViewById(R.id.btn_power);
		mName = (TextView) findViewById(R.id.switch_name);
		mTime = (TextView) findViewById(R.id.text_time);

	}

	private void initTitleView() {
		if (mContrDevice != null)
			setTitle(mContrDevice.getDeviceName());
	}

	/**
	 * Draws the power icon from the cached k1 state only; it sends nothing to the device.
	 */
	private void refreshSwitchButton() {
		if (mContrDevice != null) {
			if (mContrDevice.getHonyarMs4State_k1() == 1)
				mPower.setImageResource(R.drawable.switch_on);
			else
				mPower.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSwitchButton();
		setNewSwitchName();
		// The null check stops a second timer from being created; onPause nulls the field, so each
		// resume starts exactly one poller.
		if (mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			// Runs at once and then every 3000 ms. The body is posted to the UI thread because
			// checkPeriodTime and the network helpers touch views and shared fields. The three
			// queries answer through callbacks, so the computations in the same pass may use
			// values stored by earlier replies.
			mCheckDelayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							QuerySwitchStatus();
							getDelayTimeInfo();
							getPeriodList();
							// The loop runs once, with i = 1: the delay helpers use 1-based key
							// numbers and the period helpers use 0-based ones.
							for (int i = 1; i < 2; i++) {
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
		if (mCheckDelayTimer != null) {
			// Cancelling and clearing the timer stops polling while the screen is hidden and lets
			// onResume start it again.
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	private void setListener() {
		setSettingButtonOnclick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TouchSwitch1Activity.this, Ms4SettingActivity.class);
				if (mContrDevice != null)
					intent.putExtra("INTENT_HONYAR_MS4", mContrDevice);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mTimeTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sub-device 0 selects key S1 for the timer screen and for controlSwitch1.
				mContrDevice.setSubDevice(0);
				gotoTimerListActivity(mContrDevice);
			}
		});

		mPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContrDevice.setSubDevice(0);
				controlSwitch1(mContrDevice, mContrDevice.getSubDevice());
			}
		});

		final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
		final EditText editText = mDialog.getEditText();
		mDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is blank after trimming is refused with a toast and the dialog stays
				// open; otherwise the untrimmed text is shown and saved.
				if (editText.getText().toString().trim().equals("")) {
					CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
				} else {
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

		mName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWhichSClick = 1;
				// Preloads the saved name, or "S1" if none is saved, and puts the cursor at the
				// end.
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
			}
		});

	}

	private void gotoTimerListActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/*
	 * 切换S1开关状态并下发控制命令
	 **/
	private void controlSwitch1(ManageDevice manageDevice, int typeId) {
		// Only typeId 0 flips the cached state. For any other value, index 1 and state 0 are still
		// sent. The icon is redrawn before the command goes out, so the tap shows at once; the
		// reply, or the next poll, then corrects the cached state.
		int index = 1;
		int state = 0;
		if (typeId == 0) {
			index = 1;
			if (manageDevice.getHonyarMs4State_k1() == 1) {
				state = 0;
				manageDevice.setHonyarMs4State_k1(0);
			} else {
				state = 1;
				manageDevice.setHonyarMs4State_k1(1);
			}
		}
		refreshSwitchButton();
		controlEair(index, state);
	}

	public void controlEair(int index, int switch_status) {
		// Builds the switch command for the key index and target state, then wraps it for this
		// device.
		byte[] sendDate = mBlHonyarDataParse.setHonyarSwitchControlState(index, switch_status);
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(TouchSwitch1Activity.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// The progress dialog is shown in onPreExecute and closed here in every outcome.
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				// Code 0 means success and the reply payload carries the new switch state. A
				// non-zero code is turned into a message by ErrCodeParseUnit, and a null result is
				// reported as a network error.
				if (result != null && result.getCode() == 0) {
					byte[] data = result.getData();
					HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
					honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(data);
					mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
				} else if (result != null) {
					CommonUnit.toastShow(TouchSwitch1Activity.this, ErrCodeParseUnit.parser(TouchSwitch1Activity.this, result.getCode()));
				} else {
					CommonUnit.toastShow(TouchSwitch1Activity.this, R.string.err_network);
				}

			}

		});
	}

	private void QuerySwitchStatus() {
		byte[] sendDate = mBlHonyarDataParse.getHonyarNewSwitchStatusBytes();
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendDate);
		// Creates the shared NetUnit if missing. This query runs first in each polling pass, so
		// the later senders in that pass find it set.
		if (mApplication.mNetUnit == null)
			mApplication.mNetUnit = new NetUnit();
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					byte[] data = result.getData();
					HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();

					honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(data);
					// Updates the cached k1 state from the device; the icon is redrawn on the UI
					// thread right after.
					mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);

					TouchSwitch1Activity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshSwitchButton();
						}
					});
				}

			}

		});
	}

	public void getDelayTimeInfo() {
		byte[] sendDate = mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes();
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendDate);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					byte[] data = result.getData();
					int len = data.length;
					// Replies with a payload of length 14 are skipped, so honyarInfo keeps its
					// previous value for them.
					if (len != 14) {
						honyarInfo = mBlHonyarDataParse.getHonyarNewSwitchDelayStatus(data);
					}
				}
			}

		});
	}

	public void getPeriodList() {
		byte[] sendDate = mModuleTimerParse.queryAllTimerList();
		String sendDataString = BLNetworkParser.setTimeData(mContrDevice, sendDate);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					// A parse result with no period list leaves the earlier list in place instead
					// of clearing it.
					AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
					if (allTimerListResult != null) {
						if (allTimerListResult.getPeriodList() == null)
							return;
						mPeriodList.clear();
						mPeriodList.addAll(allTimerListResult.getPeriodList());
					}

				}
			}
		});
	}

	/**
	 * Takes a 1-based key number and returns the active delay in seconds, or 0 when no delay is
	 * active. As side effects it fills showDelayTime and showDelayStatus at index - 1. An enable
	 * value of 1 or 3 reads the first delay slot, and any other positive value reads the second.
	 */
	public int getDelayTime(int index) {
		int time = 0;
		if (!getDelayTimeStatus(index)) {
			showDelayTime[index - 1] = false;
			showDelayStatus[index - 1] = false;
			return time;
		}
		if (honyarInfo.getSEnabel(index) == 1 || honyarInfo.getSEnabel(index) == 3) {
			time = honyarInfo.getDelaySecond1(index);
			showDelayTime[index - 1] = true;
			showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl1(index));
			return time;
		} else {
			time = honyarInfo.getDelaySecond2(index);
			showDelayTime[index - 1] = true;
			showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl2(index));
		}
		return time;
	}

	public boolean getDelayTimeStatus(int index) {
		if (honyarInfo == null)
			return false;
		// Active only when honyarInfo exists, its enable value is above 0, and at least one of the
		// two start values is 0.
		return ((honyarInfo.getDelayStart1(index) == 0 || honyarInfo.getDelayStart2(index) == 0) && (honyarInfo.getSEnabel(index) > 0));
	}

	public boolean getDelayStatus(int status) {
		if (status == 1)
			return true;

		return false;
	}

	/**
	 * Finds the soonest pending event for 0-based key index and shows it as a countdown. Enabled
	 * timers for today, tomorrow, or with no weekday set are turned into phone time by subtracting
	 * mApplication.mTimeDiff. Today's events at or after now keep the earliest one; events that
	 * have already passed but repeat tomorrow, or set no weekday, are moved 24 hours ahead. An
	 * active delay then replaces the result if it comes sooner.
	 */
	public void checkPeriodTime(final int index) {
		int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();

		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showPeriodStatus, true);
		// The flags are reset before this check, so with no device the display flags simply stay
		// reset.
		if (mContrDevice == null) // 不是控制模式的时候，不用去查询定时器数据
			return;
		ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
		showHour[index] = ERR_TIME;
		showMin[index] = ERR_TIME;
		for (PeriodInfo mPeriodicInfo : periodicInfoList) {
			int[] weeks = mPeriodicInfo.getWeek();
			if (mPeriodicInfo.getEnable() == 1 && (checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
				long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(), mPeriodicInfo.getMinute()) - mApplication.mTimeDiff;

				int onHour = CommonUnit.getHourByMill(time_on);
				int onMin = CommonUnit.getMinByMill(time_on);
				// Minutes since midnight. For example, 07:30 gives 450, which is compared with the
				// phone time in the same unit.
				int onTime = onHour * 60 + onMin;

				if (mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0 && mPeriodicInfo.getMinute() < 60) {

					if (checkTimerNever(weeks) || weeks[currentWeek] == 1) {
						if (onTime >= curentHours * 60 + curentMin) {
							if (showHour[index] == ERR_TIME) {
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
							} else if ((showHour[index] * 60 + showMin[index]) >= (onHour * 60 + onMin)) {
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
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
				} else {
					if (showHour[index] == ERR_TIME) {
						showOpenTime[index] = false;
					}
				}

				// Example: at 22:00 (1320), a no-weekday timer at 07:30 (450) has passed, so it is
				// stored as 31:30 and counts down from tomorrow.
				if (checkTimerNever(weeks) && onTime < curentHours * 60 + curentMin) {
					Log.e("EchoJ", "4444444444444444444");
					if (showHour[index] == ERR_TIME) {
						showHour[index] = onHour + 24;
						showMin[index] = onMin;
						showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
					} else if ((showHour[index] * 60 + showMin[index]) >= ((onHour + 24) * 60 + onMin)) {
						showHour[index] = onHour + 24;
						showMin[index] = onMin;
						showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
					}
					showOpenTime[index] = true;
				}

				if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime < curentHours * 60 + curentMin) {
					Log.e("EchoJ", "5555555555555555");
					if (showHour[index] == ERR_TIME) {
						showHour[index] = onHour + 24;
						showMin[index] = onMin;
						showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
					} else if (((onHour + 24) * 60 + onMin) < (showHour[index] * 60 + showMin[index])) {
						showHour[index] = onHour + 24;
						showMin[index] = onMin;
						showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo.getOnOrOff());
					}
					showOpenTime[index] = true;
				}
			}
		}

		// Example: at 10:20 with a delay of 3900 s, the result is 3900 / 3600 = 1 hour and 3900 /
		// 60 % 60 = 5 minutes added to now, which is 11:25. It only replaces a timer result if 65
		// minutes is less than the time left until that timer.
		if (getDelayTime(index + 1) != 0) {
			int delayTimeInfo = getDelayTime(index + 1);
			if (showHour[index] == ERR_TIME) {
				showHour[index] = delayTimeInfo / 3600 + curentHours;
				showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
				showPeriodStatus[index] = showDelayStatus[index];
				showOpenTime[index] = true;
			} else {
				if (((delayTimeInfo / 60) < (((showHour[index] - curentHours) * 60) + showMin[index] - curentMin))) {
					showHour[index] = delayTimeInfo / 3600 + curentHours;
					showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				}

			}
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The array is indexed by the key index, so index 0 is the only slot used here.
				String[] showString = new String[2];
				if (showHour[index] != ERR_TIME && showOpenTime[index]) {
					// Minutes left. For 31:30 at 22:00, that is (31 - 22) * 60 + 30 - 0 = 570,
					// shown as "09:30".
					int delayTime = ((showHour[index] - curentHours) * 60 + showMin[index]) - curentMin;
					if (showPeriodStatus[index]) {
						showString[index] = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
					} else {
						showString[index] = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
					}
				} else {
					// With no event, the hour and minute go back to the sentinel, so the check
					// below cannot match the current time.
					showHour[index] = ERR_TIME;
					showMin[index] = ERR_TIME;
					showString[index] = getString(R.string.err_time);
				}

				if ((curentHours * 60 + curentMin) == ((showHour[index] * 60) + showMin[index])) {// 到达定时时间，标记需要刷新按钮状态
					shouldRefreshState[index] = true;
				}

				setDelayText(index, showString[index], showPeriodStatus[index]);
			}
		});
	}

	/**
	 * Index 0 takes action codes 0 and 1, index 1 takes 2 and 3, and so on. Codes 8 and 9 apply to
	 * all keys and are added for every index. While scanning, a disabled timer with no weekday set
	 * gets a delete request, which is sent again on each poll until the list no longer has it.
	 */
	public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();
		if (mPeriodList != null && mPeriodList.size() > 0) {
			for (int i = 0; i < mPeriodList.size(); i++) {
				if (index == 0) {
					// S1
					if ((mPeriodList.get(i).getOnOrOff() == 0) || (mPeriodList.get(i).getOnOrOff() == 1)) {
						mPeriodListArray.add(mPeriodList.get(i));
					}
				} else if (index == 1) {
					// S2
					if ((mPeriodList.get(i).getOnOrOff() == 2) || (mPeriodList.get(i).getOnOrOff() == 3)) {
						mPeriodListArray.add(mPeriodList.get(i));
					}
				} else if (index == 2) {
					// s3
					if ((mPeriodList.get(i).getOnOrOff() == 4) || (mPeriodList.get(i).getOnOrOff() == 5)) {
						mPeriodListArray.add(mPeriodList.get(i));
					}
				} else if (index == 3) {
					// s4
					if ((mPeriodList.get(i).getOnOrOff() == 6) || (mPeriodList.get(i).getOnOrOff() == 7)) {
						mPeriodListArray.add(mPeriodList.get(i));
					}
				}
				if ((mPeriodList.get(i).getOnOrOff() == 8) || (mPeriodList.get(i).getOnOrOff() == 9)) {
					// all
					mPeriodListArray.add(mPeriodList.get(i));
				}
				if (checkTimerNever(mPeriodList.get(i).getWeek()) && mPeriodList.get(i).getEnable() == 0)
					deleteTimeTask(mPeriodList.get(i).getIndex());

			}
		}
		return mPeriodListArray;
	}

	/**
	 * True only if no entry equals 1, so an empty array also counts as "never".
	 */
	private boolean checkTimerNever(int[] weeks) {
		boolean never = true;
		for (int week : weeks) {
			if (week == 1) {
				never = false;
				break;
			}
		}
		return never;
	}

	public void deleteTimeTask(final int index) {
		// The reply is ignored; the next timer-list query shows whether the task was removed.
		byte[] sendDate = mModuleTimerParse.deleteTimerTask(2, index, 1);
		String sendDataString = BLNetworkParser.setTimeData(mApplication.mControlDevice, sendDate);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {

			}
		});
	}

	/**
	 * Even action codes count as "open" and odd codes as "close", matching the pairs in
	 * getPeriodListAsNeed.
	 */
	public boolean getPeriodStatus(int status) {
		if ((status % 2) == 0)
			return true;
		else
			return false;
	}

	private String formatDelayTime(int delayTime) {
		// Splits minutes into hours:minutes with two digits each, so 75 becomes "01:15".
		return String.format("%02d", (delayTime / 60)) + ":" + String.format("%02d", (delayTime % 60));
	}

	public void setDelayText(int index, String time, boolean onOrOff) {
		switch (index) {
		case 0:
			mTime.setText(time);
			showSwitchPic(onOrOff, mTimeTask, time);
			break;
		}
	}

	private void showSwitchPic(boolean onOrOff, ImageView TimeView, String time) {
		// Only the exact text "--:--" shows the not-set icon; any other text shows the on or off
		// timer icon by onOrOff.
		if (time.equals("--:--"))
			TimeView.setImageResource(R.drawable.timer_no_set);
		else if (onOrOff) {
			TimeView.setImageResource(R.drawable.timer_set_on);
		} else {
			TimeView.setImageResource(R.drawable.timer_set_off);
		}
	}

	public void setName(int index, String name) {
		switch (index) {
		case 1:
			mName.setText(name);
			break;
		}
	}

	public void savePerferenceValue(int index, String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		// The key is the device MAC followed by the key index, so each device keeps its own names;
		// commit writes the value synchronously.
		editor.putString(mContrDevice.getDeviceMac() + index, name);
		editor.commit();
	}

	public String getPerferenceName(int index) {
		// Falls back to "S1" when no name has been saved for this device.
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, "S1");
	}

	public String getPerferenceName(int index, String defalutName) {
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + index, "S1");
	}

	private void setNewSwitchName() {
		mName.setText(getPerferenceName(1, "S1"));
	}

	public void checkFirewareVersion() {
		// The firmware check runs off the UI thread. Its result updates the update button, and
		// when a newer version exists and the device's net state is 1, an alert offers button 0 to
		// open the firmware update screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean mVersion = CommonUnit.haveNewFireware(TouchSwitch1Activity.this, mContrDevice);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setUpdateButtonIcon(mVersion);
						if (mVersion && BlNetworkUnit.getDeviceNetState(mContrDevice.getDeviceMac()) == 1) {
							BLAlert.showAlert(mContext, R.string.firmware_new, new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:

										CommonUnit.toActivity(mContext, NewDeviceFirmwareUpdateActivity.class);
										break;
									default:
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

}
