/*
 * Shows one smart plug's switch, its live electrical readings, today's energy use and a countdown
 * to its next scheduled switch event. onCreate takes the device from the shared
 * RmtApplaction.mControlDevice, binds views and listeners, and posts an HTTP request for today's
 * readings; onEvent reads the answer when an EventBus message arrives. onResume registers for
 * events and starts a 3-second Timer that queries device status, delay countdowns and the timer
 * list, then rebuilds the timer label; onPause undoes both. Device replies arrive in NetUnit
 * callbacks that decode hex text at fixed offsets into the views. The timer list and delay state
 * are shared between those callbacks and the Timer thread.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MeterInfoReslut;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.EventMessage;
import com.norvidor.honyar.data.JsonSet;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.http.OKhttpMethod;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sp2MeterHonyarControlActivity extends BaseTitleActivity {

	private ImageView mBtnMeter;
	private RelativeLayout mBtnControl;
	private Context mContext = this;
	private TextView mParamRealTimePower;
	private TextView mParamVoltage;
	private TextView mParamCurrent;
	private TextView mParamMeterToday;
	private TextView mParamMeterTotal;
	private LinearLayout mRealTimePowerLayout;
	private int mSwitchState = 0;
	/**
	 * Last decoded readings; each reply overwrites them and then writes them straight into the
	 * matching TextView.
	 */
	private Float mRealTimePower = 0.0F;
	private Float mVoltage = 0.0F;
	private Float mCurrent = 0.0F;
	private Float powerToday = 0.0F;
	private Float powerTotal = 0.0F;
	private ManageDevice mControlDevice;
	/**
	 * Result of MeterInfoReslut.parseResult over dataList and tempEnergyList; queryMeterInfor2
	 * sums it to get today's energy.
	 */
	private ArrayList<Float> energyPointList = new ArrayList<Float>();
	/**
	 * kWh readings collected from a response, kept index-aligned with dataList; cleared once a
	 * result has been computed.
	 */
	private ArrayList<Float> tempEnergyList = new ArrayList<Float>();
	/**
	 * Minute of day (hour * 60 + minute) of each reading in tempEnergyList, at the same index.
	 */
	private ArrayList<Object> dataList = new ArrayList<Object>();
	/**
	 * Delay state from the last accepted 59-byte reply in getDelayTimeInfo; null until then, and
	 * getDelayTimeStatus returns false while it is null.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;
	private BLHonyarDataParse mBlHonyarDataParse;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Per-channel flag, set on the UI thread when the computed next event falls on the current
	 * minute; all four are cleared at the start of each check.
	 */
	private boolean[] shouldRefreshState = new boolean[4];
	/**
	 * Marker in showHour and showMin meaning no upcoming event has been found for that channel.
	 */
	private int ERR_TIME = -1;
	/**
	 * Hour of the next event per channel; it can exceed 23, because events found for tomorrow are
	 * stored as hour + 24.
	 */
	private int[] showHour = new int[4];
	private int[] showMin = new int[4];
	private int[] showSec = new int[4];
	private boolean[] showColseTime = new boolean[4];
	/**
	 * showOpenTime marks that an upcoming event exists; showPeriodStatus is true when that event
	 * switches on.
	 */
	private boolean[] showOpenTime = new boolean[4];
	private boolean[] showPeriodStatus = new boolean[4];
	/**
	 * Written by getDelayTime at index channel - 1: whether a delay countdown is active and
	 * whether it ends by switching on.
	 */
	private boolean[] showDelayTime = new boolean[4];
	private boolean[] showDelayStatus = new boolean[4];
	/**
	 * Timer list from the last good getPeriodList reply; it is cleared and refilled only while
	 * holding its own lock, so readers on other threads see either the old list or the new one.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
	private ModuleTimerParse mModuleTimerParse;
	private SettingUnit mSettingUnit;
	private TextView mTimerTask;
	/**
	 * Runs the 3-second status poll; it is null while the activity is paused so that onResume
	 * knows to create a new one.
	 */
	private Timer mCheckDelayTimer;
	private Timer mCheckCurrentPower;
	/**
	 * Build and send the POST for today's readings; onEvent reads the answer back with
	 * mOKhttpMethod.getUpdataData().
	 */
	private JsonSet mJsonSet;
	private OKhttpMethod mOKhttpMethod;

	/**
	 * Without a device in the shared field, it goes back to the tab screen and finishes, so none
	 * of the helpers or views below are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_sp2_control_layout);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setBlackBackVisible();
		mControlDevice = RmtApplaction.mControlDevice;
		if (mControlDevice == null) {
			CommonUnit.toActivity(this, HonyarTabActivity.class);
			finish();
		} else {
			// Helpers are created before the listeners and the first request, because both use
			// them at once.
			mBlNetworkDataParse = BLNetworkDataParse.getInstance();
			mBlHonyarDataParse = new BLHonyarDataParse();
			mSettingUnit = new SettingUnit(this);
			mModuleTimerParse = ModuleTimerParse.getInstance();
			mOKhttpMethod = new OKhttpMethod();
			mJsonSet = new JsonSet();

			findView();
			setListener();
			// Today's energy is requested only when a network is present; otherwise the label
			// keeps its layout text until onEvent fills it.
			if (CommonUnit.checkNetwork(mContext)) {
				getMeterInfo();
			} else {
				// The literal 0 has the same value as Toast.LENGTH_SHORT.
				Toast.makeText(mContext, R.string.err_on_network, 0).show();
			}
		}
	}

	private void findView() {
		mBtnControl = (RelativeLayout) findViewById(R.id.btn_control_all);
		mBtnMeter = (ImageView) findViewById(R.id.btn_meter);
		mTimerTask = (TextView) findViewById(R.id.timer_view);
		mParamVoltage = (TextView) findViewById(R.id.param_voltage);
		mParamCurrent = (TextView) findViewById(R.id.param_current);
		mParamRealTimePower = (TextView) findViewById(R.id.view_real_time_power);
		mParamMeterToday = (TextView) findViewById(R.id.param_meter_today);
		mParamMeterTotal = (TextView) findViewById(R.id.param_meter_total);
		mRealTimePowerLayout = (LinearLayout) findViewById(R.id.layout_real_time_power);
	}

	/**
	 * Sets up four click targets: settings, the energy screen, the switch toggle and the
	 * timer-task screen.
	 */
	private void setListener() {
		setSettingButtonOnclick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Sp2MeterHonyarControlActivity.this,
						Sp2SettingActivity.class);
				// Passes the current k1 state to the settings screen under the key "sp2status".
				intent.putExtra("sp2status",
						mControlDevice.getHonyarMs4State_k1());
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		mBtnMeter.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The energy screen opens only with a network; the device travels as a
				// Serializable extra under "INTENT_DEVICE".
				if (CommonUnit.checkNetwork(mContext)) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE",
							mControlDevice);
					intent.setClass(Sp2MeterHonyarControlActivity.this,
							MeterSp2EnergyActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mBtnControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting sub-device 0 routes the toggle through sp2SwitchControl's only handled
				// case. This click makes no network check.
				mControlDevice.setSubDevice(0);
				sp2SwitchControl(mControlDevice, mControlDevice.getSubDevice());
			}
		});
		mTimerTask.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (CommonUnit.checkNetwork(mContext)) {
					// Stores the device, with sub-device 0, back into the shared field before the
					// timer-task screen opens.
					mControlDevice.setSubDevice(0);
					RmtApplaction.mControlDevice = mControlDevice;
					Intent intent = new Intent();
					intent.setClass(mContext, Ms4TimeTaskTabActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Sets the title and redraws the switch; initSwitchButton sets the same title again.
	 */
	private void initView() {
		if (mControlDevice != null) {

			setTitle(mControlDevice.getDeviceName());
			initSwitchButton();

		}
	}

	/**
	 * Maps k1 to the view: 1 and 3 give the on image with the power panel visible, 0 gives the off
	 * image with the panel hidden, and 2 gives the off image but leaves the panel visible. Any
	 * other value leaves the view unchanged. Reply callbacks call this after storing a new k1
	 * state.
	 */
	private void initSwitchButton() {
		if (mControlDevice != null) {
			setTitle(mControlDevice.getDeviceName());
			if (mControlDevice.getHonyarMs4State_k1() == 1) {
				mBtnControl
						.setBackgroundResource(R.drawable.meter_sp2_control_on);
				mRealTimePowerLayout.setVisibility(View.VISIBLE);
			} else if (mControlDevice.getHonyarMs4State_k1() == 0) {
				mBtnControl
						.setBackgroundResource(R.drawable.meter_sp2_control_off);
				mRealTimePowerLayout.setVisibility(View.GONE);
			} else if (mControlDevice.getHonyarMs4State_k1() == 3) {
				mBtnControl
						.setBackgroundResource(R.drawable.meter_sp2_control_on);
				mRealTimePowerLayout.setVisibility(View.VISIBLE);
			} else if (mControlDevice.getHonyarMs4State_k1() == 2) {
				mBtnControl
						.setBackgroundResource(R.drawable.meter_sp2_control_off);
				mRealTimePowerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取当日用电量
	 */
	private void getMeterInfo() {
		// Clears the buffers before the request, so points from an earlier load do not mix with
		// the new ones.
		dataList.clear();
		energyPointList.clear();
		// The POST runs on a plain thread; onEvent reads the reply when an EventMessage with id 3
		// arrives, and id 4 means a timeout.
		new Thread(new Runnable() {
			@Override
			public void run() {

				int year = CommonUnit.getYearByMill(System.currentTimeMillis());
				int month = CommonUnit
						.getMonthByMill(System.currentTimeMillis());
				int day = CommonUnit.getDayByMill(System.currentTimeMillis());
				String mac = CommonUnit.removeColon(mControlDevice
						.getDeviceMac());

				// Today's range runs from midnight to 23:59:59. Month and day are zero-padded to
				// two digits, with an underscore between date and time.
				String timeStart = year + "-" + String.format("%02d", month)
						+ "-" + String.format("%02d", day) + "_00:00:00";
				String timeEnd = year + "-" + String.format("%02d", month) + "-"
						+ String.format("%02d", day) + "_23:59:59";

				String url = "https://data.example/dataservice/v2/device/status";

				String subIndex = "fw_hongyanelec_v1";

				// The MAC without colons and the time range go into JsonSet.Devide, and the result
				// is wrapped together with subIndex by data_send.
				mOKhttpMethod.post(url, (mJsonSet.data_send(subIndex,
						mJsonSet.Devide(mac, timeStart, timeEnd))));
			}
		}).start();

	}

	/**
	 * Delivered on the main thread, so the Toasts and runOnUiThread calls here run on that thread
	 * directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage event) {
		int msgId = -1;
		msgId = event.getMessage();
		if (msgId == 3) {
			Log.i("qwer", mOKhttpMethod.getUpdataData());
			try {
				JSONObject jsonObject = new JSONObject(
						mOKhttpMethod.getUpdataData());
				// Only the first entry of "table" is read; its "total" counts the records in
				// "values".
				JSONArray table = jsonObject.getJSONArray("table");

				JSONObject jsonObj = table.getJSONObject(0);
				int total = jsonObj.getInt("total");
				if (total == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mParamMeterToday.setText("0.0 kWh");

						}
					});
				} else {
					// More than 500 records only triggers a warning toast; the values are still
					// processed.
					if (total > 500) {
						Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT)
								.show();
					}
					JSONArray ListArray = jsonObj.getJSONArray("values");
					for (int i = 0; i < ListArray.length(); i++) {
						JSONObject all_data = ListArray.getJSONObject(i);
						// Records whose elec value is 0 are skipped, so they count toward neither
						// the maximum nor the minimum.
						int dvalInt = all_data.getInt("elec");
						if (dvalInt == 0) {
						} else {
							String dtvalString = all_data
									.getString("occurtime");
							// Characters 11-12 of occurtime hold the hour and 14-15 the minute;
							// "xxxx-xx-xx 08:15:00" gives 8 * 60 + 15 = 495.
							String hourString = dtvalString
									.substring(11, 13);
							String minString = dtvalString.substring(14, 16);

							int hour = Integer.parseInt(hourString);
							int min = Integer.parseInt(minString);
							int data = hour * 60 + min;
							// elec is in hundredths of a kWh: 12034 becomes 120.34.
							float meterVal = (float) (dvalInt * 0.01);
							dataList.add(data);
							tempEnergyList.add(meterVal);

							// parseResult runs again after every point, and only the last result
							// is kept.
							energyPointList = MeterInfoReslut.parseResult(
									dataList, tempEnergyList);
						}
					}
					final float powermax = tempEnergyList.isEmpty() ? 0F : Collections.max(tempEnergyList);
					final float powermin = tempEnergyList.isEmpty() ? 0F : Collections.min(tempEnergyList);

					// Both buffers are emptied here, so the next message 3 starts from an empty
					// list.
					dataList.clear();
					tempEnergyList.clear();
					// Today's energy is the spread between the largest and smallest reading,
					// rounded to two decimals. Readings 120.34 and 125.80 give 5.46 kWh.
					// With no reading collected in the loop, both are taken as 0.
					powerToday = powermax - powermin;
					// The cast applies to Math.round's result, so the division is done in float:
					// 5.456 * 100 rounds to 546, and 546 / 100 gives 5.46.
					powerToday = (float) Math.round(powerToday * 100) / 100;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mParamMeterToday
									.setText(String.valueOf(powerToday)
											+ " kWh");

						}
					});
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		} else if (msgId == 4) {

			// Message 4 shows a timeout toast and sets today's energy to zero.
			Toast.makeText(mContext, "获取今日用电量超时，请退出重试", Toast.LENGTH_SHORT)
					.show();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mParamMeterToday.setText("0.0 kWh");

				}
			});
		}
	}

	/**
	 * 获取实时功率、电量、电流和电压
	 */
	private void QuerySp2Rm2State() {
		// Status query, called every 3 seconds from the Timer thread. The frame is wrapped by
		// BLNetworkParser.setData and sent through the shared NetUnit, which is created on first
		// use; later queries in the same poll rely on that.
		byte[] queryPowerData = mBlHonyarDataParse
				.gethonyarMs4SwitchStatusBytes();

		Log.i("++val touchuan++++++",
				"queryPowerData1: " + CommonUnit.byteToStr(queryPowerData));
		String sendData = BLNetworkParser.setData(mControlDevice,
				queryPowerData);

		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);

				if (result == null || result.getData() == null) {
					Log.i("++val touchuan++++++", "queryPowerData1_return: "
							+ "null");

				} else {

					// byteToStr gives hex text, two characters per byte, and all offsets below are
					// character positions in that text. Characters 16-19 must equal "1100" for the
					// reply to be used.
					String headString = CommonUnit
							.byteToStr(result.getData());
					headString = headString.substring(16, 20);

					if (result != null && result.getData() != null
							&& (result.getCode() == 0)
							&& headString.equals("1100")) {

						HonyarMs4SwitchState honyarInfo = new HonyarMs4SwitchState();
						// The raw data goes through packageV2Data before parseHonyarMs4info; only
						// k1State is copied into the device before the button is redrawn.
						honyarInfo = mBlHonyarDataParse
								.parseHonyarMs4info(CommonUnit
										.packageV2Data(result.getData()));

						mControlDevice.setHonyarMs4State_k1(honyarInfo.k1State);

						initSwitchButton();
						// headString was cut down for the header check, so the full text is taken
						// again before the fields are read.
						headString = CommonUnit.byteToStr(result.getData());

						String kwh_v1 = headString.substring(46, 48);
						String kwh_v2 = headString.substring(48, 50);
						String kwh_v3 = headString.substring(50, 52);
						String kwh_v4 = headString.substring(52, 54);

						// Each pair of characters is parsed as a decimal number, not hex. With v4
						// "00", v3 "12", v2 "34" and v1 "56", the total is 0 + 1200 + 34 + 0.56 =
						// 1234.56 kWh.
						powerTotal = (float) (Integer.parseInt(kwh_v4) * 10000
								+ Integer.parseInt(kwh_v3) * 100
								+ Integer.parseInt(kwh_v2) + Integer
								.parseInt(kwh_v1) * 0.01);
						mParamMeterTotal.setText(String.valueOf(powerTotal)
								+ " kwh");

						String voltage_v1 = headString.substring(30, 32);
						String voltage_v2 = headString.substring(32, 34);

						// Voltage is v2 * 10 + v1 * 0.1; "22" and "05" give 220 + 0.5 = 220.5 V.
						mVoltage = (float) (Integer.parseInt(voltage_v2) * 10 + Integer
								.parseInt(voltage_v1) * 0.1);
						mParamVoltage.setText(String.valueOf(mVoltage) + " V");

						String current_v1 = headString.substring(34, 36);
						String current_v2 = headString.substring(36, 38);
						String current_v3 = headString.substring(38, 40);

						// Current is v3 + v2 / 100 + v1 / 10000; "01", "23" and "45" give 1 + 0.23
						// + 0.0045 = 1.2345 A.
						mCurrent = (float) (Integer.parseInt(current_v3)
								+ Integer.parseInt(current_v2) * 0.01 + Integer
								.parseInt(current_v1) * 0.0001);
						mParamCurrent.setText(String.valueOf(mCurrent) + " A");

						String realTimePower_v1 = headString.substring(40, 42);
						String realTimePower_v2 = headString.substring(42, 44);
						String realTimePower_v3 = headString.substring(44, 46);

						// Power is v3 * 100 + v2 + v1 / 100; "02", "45" and "60" give 200 + 45 +
						// 0.6 = 245.6 W.
						mRealTimePower = (float) (Integer
								.parseInt(realTimePower_v3)
								* 100
								+ Integer.parseInt(realTimePower_v2) + Integer
								.parseInt(realTimePower_v1) * 0.01);
						mParamRealTimePower.setText(CommonUnit
								.decimalFormat(mRealTimePower) + " W");

					} else {
						if (result != null) {
							Log.e("bl_tag", "erro:"
									+ ErrCodeParseUnit.parser(
											Sp2MeterHonyarControlActivity.this,
											result.getCode()));
						} else {
							Log.e("bl_tag", "erro:" + R.string.err_network);
						}
					}
				}
			}
		});
	}

	/**
	 * 控制设备
	 * 
	 * @param manageDevie
	 * @param switchId
	 *            :控制switch对应的id
	 */
	private void sp2SwitchControl(ManageDevice manageDevie, int switchId) {
		// Only switchId 0 is handled: it sends channel 1 with the opposite of k1. State 1 sends 0
		// (off), and every other state, including 2 and 3, sends 1 (on). Any other id falls
		// through to the defaults y = 1, z = 0. The local state is changed before the device
		// answers.
		int y = 1;
		int z = 0;
		switch (switchId) {
		case 0:
			y = 1;
			if (mControlDevice.getHonyarMs4State_k1() == 1) {
				z = 0;
				manageDevie.setHonyarMs4State_k1(0);
			} else {
				z = 1;
				manageDevie.setHonyarMs4State_k1(1);
			}
			break;
		}
		controlEair(y, z);
	}

	/**
	 * 控制单个switch
	 * 
	 * @param y
	 *            :Switch-id
	 * @param switch_status
	 */
	public void controlEair(int y, int switch_status) {

		// Builds the switch-control frame for channel y and state switch_status, and sends it for
		// the shared RmtApplaction.mControlDevice, which onResume keeps equal to mControlDevice.
		byte[] send = mBlHonyarDataParse.honyarMs4SwitchControlState(y,
				switch_status);
		Log.e("bl_tag", CommonUnit.toHexString(send));

		String sendData = BLNetworkParser.setData(
				RmtApplaction.mControlDevice, send);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				// The progress dialog is created in onPreExecute and dismissed first thing in
				// onPostExecute, so every reply, including an empty one, closes it.
				mMyProgressDialog = MyProgressDialog
						.createDialog(Sp2MeterHonyarControlActivity.this);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						RmtApplaction.mControlDevice, returnMSG);
				// With no data only a log is written, and the state already set in
				// sp2SwitchControl stays shown.
				if (result == null || result.getData() == null) {
					Log.e("bl_tag", "result= null");
				} else {
					String headString = CommonUnit
							.byteToStr(result.getData());
					// The first three bytes ("a5a55a" as hex text) must match, with code 0, before
					// the device's reported k1 replaces the local value.
					headString = headString.substring(0, 6);
					if (result != null
							&& result.getCode() == 0
							&& headString.equals("a5a55a")) {
						HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
						honyarSwitchInfo = mBlHonyarDataParse
								.parseHonyarMs4info(CommonUnit
										.packageV2Data(result.getData()));
						mControlDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
						initSwitchButton();
					} else {
						CommonUnit.toastShow(Sp2MeterHonyarControlActivity.this,
								R.string.err_network);
					}
				}
			}
		});
	}

	/**
	 * Unregisters to match the register call in onResume. The timers are cancelled and set to null
	 * because a cancelled Timer cannot schedule again, and onResume creates new ones only when the
	 * field is null.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
		if (mCheckCurrentPower != null) {
			mCheckCurrentPower.cancel();
			mCheckCurrentPower = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		EventBus.getDefault().register(this);
		// An intent extra takes priority over the shared field and is written back into it, so
		// methods that read RmtApplaction.mControlDevice act on the same device.
		mControlDevice = (ManageDevice) this.getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");
		if (mControlDevice == null) {
			mControlDevice = RmtApplaction.mControlDevice;
			if (mControlDevice == null) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			} else {
				initSwitchButton();
			}

		} else {
			RmtApplaction.mControlDevice = mControlDevice;
		}

		initView();
		// Polling runs only when SettingUnit.sp2ShowState() is true; otherwise the readings and
		// timer label are not refreshed.
		if (mSettingUnit.sp2ShowState()) {

			if (mCheckDelayTimer == null) {
				mCheckDelayTimer = new Timer();
				// First run at once, then every 3000 ms on the Timer's own thread. The sends are
				// asynchronous, so checkPeriodTime works on honyarInfo and mPeriodList from
				// earlier replies. QuerySp2Rm2State runs first because it is the one that creates
				// the shared NetUnit.
				mCheckDelayTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						QuerySp2Rm2State();
						getDelayTimeInfo();
						getPeriodList();
						checkPeriodTime(0);
						// The return value is dropped; the call only refreshes showDelayTime[0]
						// and showDelayStatus[0].
						getDelayTime(1);

					}
				}, 0, 3000);
			}
			if (mCheckCurrentPower == null) {
				mCheckCurrentPower = new Timer();
				// Its task does nothing every 5 seconds; onPause cancels it together with the
				// poll.
				mCheckCurrentPower.schedule(new TimerTask() {

					@Override
					public void run() {

					}
				}, 0, 5000);
			}
		}
	}

	/**
	 * Finds the next scheduled or delayed event for channel j and shows a countdown to it. The
	 * result is the earliest of three candidates: a timer later today, a timer tomorrow, or an
	 * active delay.
	 */
	private void checkDelayTime(int j) {
		// The day index from CommonUnit is used directly as an index into each timer's weeks
		// array.
		int currentWeek = CommonUnit.getWeekByDate();
		int curentHours = CommonUnit.getPhoneHour();
		int curentMin = CommonUnit.getPhoneMin();

		// All four channels are reset, not only j, before channel j is computed.
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showPeriodStatus, true);

		if (mControlDevice != null) {
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(j);
			showHour[j] = ERR_TIME;
			showMin[j] = ERR_TIME;

			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int weeks[] = mPeriodicInfo.getWeek();
				// A timer is considered when it is enabled and either has no weekday flag set, or
				// is flagged for today or for tomorrow.
				if ((mPeriodicInfo.getEnable() == 1)
						&& (checkTimerNever(weeks)
								|| (weeks[currentWeek] == 1) || (weeks[CommonUnit
									.getWeekByDate_tomorrow()] == 1))) {

					// The timer's hour and minute become milliseconds, RmtApplaction.mTimeDiff is
					// subtracted, and hour and minute are read back, so onTime is the shifted time
					// as minutes since midnight.
					long time_on = CommonUnit.changeDataToMill(
							mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
							- RmtApplaction.mTimeDiff;
					int onHour = CommonUnit.getHourByMill(time_on);
					int onMin = CommonUnit.getMinByMill(time_on);
					int onTime = onHour * 60 + onMin;

					// Today's candidates need a valid hour (0-23) and minute (0-59) and must run
					// today or have no weekday. Among those at or after now, the earliest wins. At
					// 10:00 (600), timers at 11:00 (660) and 12:30 (750) leave 11:00.
					if ((mPeriodicInfo.getHour() >= 0)
							&& mPeriodicInfo.getHour() < 24
							&& (mPeriodicInfo.getMinute() >= 0)
							&& (mPeriodicInfo.getMinute() < 60)
							&& (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {

						if (onTime >= curentHours * 60 + curentMin) {
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour;
								showMin[j] = onMin;
								showOpenTime[j] = true;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[j] * 60 + showMin[j] >= onHour * 60
										+ onMin) {
									showHour[j] = onHour;
									showMin[j] = onMin;
									showOpenTime[j] = true;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}

						} else {

							if (showHour[j] == ERR_TIME) {
								showOpenTime[j] = false;
							}
						}
					} else {

						if (showHour[j] == ERR_TIME) {
							showOpenTime[j] = false;
						}
					}
					// 永远执行
					if (checkTimerNever(weeks)) {
						if (onTime < curentHours * 60 + curentMin) {
							Log.e("EchoJ", "4444444444444444444");
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour + 24;
								showMin[j] = onMin;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[j] * 60 + showMin[j] >= (onHour + 24)
										* 60 + onMin) {
									showHour[j] = onHour + 24;
									showMin[j] = onMin;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[j] = true;
						}
					}

					// 明天是否执行
					if ((weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
						if (onTime < curentHours * 60 + curentMin) {
							Log.e("EchoJ", "5555555555555555");
							// 第一次开启定时
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour + 24;
								showMin[j] = onMin;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if ((onHour + 24) * 60 + onMin < showHour[j]
										* 60 + showMin[j]) {
									showHour[j] = onHour + 24;
									showMin[j] = onMin;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[j] = true;
						}
					}
				}
			}

			// showHour[j] 表示定时，引申出 delayTime
			if (getDelayTime(j + 1) != 0) {
				int delayTime = getDelayTime(j + 1);
				if (showHour[j] == ERR_TIME) {
					// Hours and minutes are added to now without carrying. A delay of 5400 s at
					// 10:45 gives showHour 11 and showMin 75, and the later difference (11 - 10) *
					// 60 + 75 - 45 = 90 minutes is still right. Leftover seconds are dropped.
					showHour[j] = delayTime / 3600 + curentHours;
					showMin[j] = delayTime / 60 % 60 + curentMin;
					showPeriodStatus[j] = showDelayStatus[j];
					showOpenTime[j] = true;
				} else if (delayTime / 60 < ((showHour[j] - curentHours) * 60
						+ showMin[j] - curentMin)) {
					showHour[j] = delayTime / 3600 + curentHours;
					showMin[j] = delayTime / 60 % 60 + curentMin;
					showPeriodStatus[j] = showDelayStatus[j];
					showOpenTime[j] = true;
				}
			} else {

			}

			// Called from the Timer thread, so the label is updated through runOnUiThread; j and
			// the current time are captured from this run.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The array has two slots and is indexed by j, so only channels 0 and 1 can
					// reach this code.
					String showString[] = new String[2];
					if ((showHour[j] != ERR_TIME) && (showOpenTime[j] != false)) {
						// Minutes until the event, shown by formatDelayTime as HH:MM: 90 gives
						// "01:30".
						int delayShowTime = (showHour[j] - curentHours) * 60
								+ showMin[j] - curentMin;
						if (showPeriodStatus[j])
							showString[j] = getString(R.string.format_open_ms3,
									formatDelayTime(delayShowTime));
						else
							showString[j] = getString(
									R.string.format_close_ms3,
									formatDelayTime(delayShowTime));
					} else {
						// With no event, both fields go back to ERR_TIME and the err_time text is
						// shown.
						showHour[j] = ERR_TIME;
						showMin[j] = ERR_TIME;
						showString[j] = getString(R.string.err_time);
					}
					// With ERR_TIME in both fields the right side is -61, which never matches a
					// clock time, so the flag is set only for a real event due this minute.
					if (curentHours * 60 + curentMin == showHour[j] * 60
							+ showMin[j]) {
						shouldRefreshState[j] = true;
					}
					setDelayText(j, showString[j], showPeriodStatus[j]);
				}
			});
		}
	}

	/**
	 * j is not used; every channel writes to the same single timer label.
	 */
	public void setDelayText(int j, String text, boolean value) {
		mTimerTask.setText(text);
		showSwitchPic(value, mTimerTask, text);
	}

	/**
	 * 显示定时图标
	 * 
	 * @param value
	 * @param textView
	 * @param text
	 */
	private void showSwitchPic(boolean value, TextView textView, String text) {
		// The no-timer icon is used only when the text is exactly "--:--"; any other text gets the
		// on or off icon, chosen by value.
		if (text.equals("--:--")) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_no_set, 0, 0);
		} else if (value) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_on, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_off, 0, 0);
		}
	}

	/**
	 * 获取当前的dalaytime
	 */
	public void getDelayTimeInfo() {

		// Queries the delay countdowns. The reply is accepted only with code 0, exactly 59 bytes
		// of data, and hex characters 16-19 equal to "3100"; anything else logs and leaves
		// honyarInfo as it was. It uses RmtApplaction.mNetUnit without creating it.
		byte[] senddata = mBlHonyarDataParse
				.getHonyarNewSwitchDelayStatusBytes();

		Log.i("++val touchuan++++++",
				"queryPowerData_delaysend: " + CommonUnit.byteToStr(senddata));
		String sendData = BLNetworkParser.setData(
				RmtApplaction.mControlDevice, senddata);

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);

				if (result == null || result.getData() == null) {
					Log.i("++val touchuan++++++",
							"queryPowerData_delayreturn: ");

				} else {
					String resultString = CommonUnit
							.byteToStr(result.getData());
					// Text shorter than 20 characters gives an empty header, so the check below
					// fails instead of substring throwing.
					String headString = resultString.length() >= 20 ? resultString.substring(16, 20) : "";

					if (result != null && (result.getCode() == 0)) {
						if ((result.getData().length == 59)
								&& headString.equals("3100")) {
							honyarInfo = mBlHonyarDataParse
									.getHonyarNewSwitchDelayStatus(result
											.getData()); // 59
						} else {
							Log.e("++val3 touchuan++++++",
									"senddate= " + result.getData().length);
						}
					} else
						Log.e("++val4 touchuan++++++",
								"senddate= " + result.getData().length);
				}
			}
		});
	}

	/**
	 * Writes each byte as two lowercase hex digits followed by a comma. For a negative byte,
	 * Integer.toHexString gives eight digits and the last two are kept, so {0x05, (byte) 0xAB}
	 * gives "05,ab,". An empty array gives "".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String s = Integer.toHexString(bytes[i]);
			int length = s.length();
			if (length == 1) {
				sb.append("0").append(s);
			} else if (length > 2) {
				sb.append(s.substring(length - 2, length));
			} else {
				sb.append(s);
			}
			sb.append(",");
		}

		return sb.toString();
	}

	/**
	 * 获取Periodlist
	 */
	public void getPeriodList() {
		// Requests every stored timer; the frame is wrapped with setTimeData rather than setData.
		byte[] sendByte = mModuleTimerParse.queryAllTimerList();

		Log.i("++val touchuan++++++",
				"queryPowerData_delaysendall: " + CommonUnit.byteToStr(sendByte));

		String sendData = BLNetworkParser.setTimeData(mControlDevice,
				sendByte);

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result != null && result.getData() != null
						&& (result.getCode() == 0)) {
					// The reply is parsed with the argument 10. A failed or empty reply leaves
					// mPeriodList as it was, so the label keeps using the last good list.
					AllTimerListResult allTimerListResult = mModuleTimerParse
							.parseAllTimerList(result.getData(), 10);

					if (allTimerListResult != null
							&& allTimerListResult.getPeriodList() != null) {
						// Clearing and refilling under the lock stops getPeriodListAsNeed on the
						// Timer thread from seeing a half-filled list.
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
	 * 获取delay数据
	 * 
	 * @param j
	 * @return
	 */
	public int getDelayTime(int j) {
		// j is a 1-based channel, and the flags are written at j - 1. With no active delay it
		// returns 0 and clears both flags. Otherwise SEnabel 1 or 3 selects the first delay slot
		// and any other value the second, and the value returned is treated as seconds by the
		// callers.
		int delayTime;
		if (!getDelayTimeStatus(j)) {// 刷新操作
			showDelayTime[j - 1] = false;
			showDelayStatus[j - 1] = false;
			delayTime = 0;
		} else {
			// Reached only when getDelayTimeStatus was true, which guarantees honyarInfo is not
			// null.
			if ((honyarInfo.getSEnabel(j) == 1)
					|| (honyarInfo.getSEnabel(j) == 3)) {
				delayTime = honyarInfo.getDelaySecond1(j);
				showDelayTime[j - 1] = true;
				showDelayStatus[j - 1] = getDelayStatus(honyarInfo
						.getDelayControl1(j));
			} else {
				delayTime = honyarInfo.getDelaySecond2(j);
				showDelayTime[j - 1] = true;
				showDelayStatus[j - 1] = getDelayStatus(honyarInfo
						.getDelayControl2(j));
			}
		}
		return delayTime;
	}

	/**
	 * True only when a delay reply exists, at least one of the two delay-start values is 0, and
	 * SEnabel is above 0.
	 */
	public boolean getDelayTimeStatus(int j) {
		if (honyarInfo == null)
			return false;
		return ((honyarInfo.getDelayStart1(j) == 0) || (honyarInfo
				.getDelayStart2(j) == 0))
				&& (honyarInfo.getSEnabel(j) > 0);

	}

	/**
	 * Only 1 means the delay ends by switching on; every other value means off.
	 */
	public boolean getDelayStatus(int data) {
		if (data == 1)
			return true;
		else
			return false;

	}

	/**
	 * 检测定时
	 * 
	 * @param j
	 */
	public void checkPeriodTime(int j) {
		// Same calculation as checkDelayTime; the 3-second poll calls it with channel 0 every
		// cycle, so the label follows channel 0's timers and its delay.
		int currentWeek = CommonUnit.getWeekByDate();
		int curentHours = CommonUnit.getPhoneHour();
		int curentMin = CommonUnit.getPhoneMin();

		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showPeriodStatus, true);

		if (mControlDevice != null) {
			// Works on a filtered copy, so the loop does not hold mPeriodList's lock while
			// getPeriodList replaces the list.
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(j);
			showHour[j] = ERR_TIME;
			showMin[j] = ERR_TIME;

			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int weeks[] = mPeriodicInfo.getWeek();
				if ((mPeriodicInfo.getEnable() == 1)
						&& (checkTimerNever(weeks)
								|| (weeks[currentWeek] == 1) || (weeks[CommonUnit
									.getWeekByDate_tomorrow()] == 1))) {

					// The timer time is shifted by RmtApplaction.mTimeDiff, as in checkDelayTime.
					long time_on = CommonUnit.changeDataToMill(
							mPeriodicInfo.getHour(), mPeriodicInfo.getMinute())
							- RmtApplaction.mTimeDiff;
					int onHour = CommonUnit.getHourByMill(time_on);
					int onMin = CommonUnit.getMinByMill(time_on);
					int onTime = onHour * 60 + onMin;

					if ((mPeriodicInfo.getHour() >= 0)
							&& mPeriodicInfo.getHour() < 24
							&& (mPeriodicInfo.getMinute() >= 0)
							&& (mPeriodicInfo.getMinute() < 60)
							&& (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {

						if (onTime >= curentHours * 60 + curentMin) {
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour;
								showMin[j] = onMin;
								showOpenTime[j] = true;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[j] * 60 + showMin[j] >= onHour * 60
										+ onMin) {
									showHour[j] = onHour;
									showMin[j] = onMin;
									showOpenTime[j] = true;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}

						} else {

							if (showHour[j] == ERR_TIME) {
								showOpenTime[j] = false;
							}
						}
					} else {

						if (showHour[j] == ERR_TIME) {
							showOpenTime[j] = false;
						}
					}
					// 永远执行
					if (checkTimerNever(weeks)) {
						if (onTime < curentHours * 60 + curentMin) {
							Log.e("EchoJ", "4444444444444444444");
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour + 24;
								showMin[j] = onMin;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[j] * 60 + showMin[j] >= (onHour + 24)
										* 60 + onMin) {
									showHour[j] = onHour + 24;
									showMin[j] = onMin;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[j] = true;
						}
					}

					// 明天是否执行
					if ((weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
						if (onTime < curentHours * 60 + curentMin) {
							Log.e("EchoJ", "5555555555555555");
							// 第一次开启定时
							if (showHour[j] == ERR_TIME) {
								showHour[j] = onHour + 24;
								showMin[j] = onMin;
								showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if ((onHour + 24) * 60 + onMin < showHour[j]
										* 60 + showMin[j]) {
									showHour[j] = onHour + 24;
									showMin[j] = onMin;
									showPeriodStatus[j] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}
							showOpenTime[j] = true;
						}
					}
				}
			}

			// showHour[j] 表示定时，引申出 delayTime
			if (getDelayTime(j + 1) != 0) {
				int delayTime = getDelayTime(j + 1);
				if (showHour[j] == ERR_TIME) {
					// Adding without carrying can leave showMin above 59; the countdown below only
					// uses the difference, so it stays right.
					showHour[j] = delayTime / 3600 + curentHours;
					showMin[j] = delayTime / 60 % 60 + curentMin;
					showPeriodStatus[j] = showDelayStatus[j];
					showOpenTime[j] = true;
				} else if (delayTime / 60 < ((showHour[j] - curentHours) * 60
						+ showMin[j] - curentMin)) {
					showHour[j] = delayTime / 3600 + curentHours;
					showMin[j] = delayTime / 60 % 60 + curentMin;
					showPeriodStatus[j] = showDelayStatus[j];
					showOpenTime[j] = true;
				}
			} else {

			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Two slots indexed by j; this method is only called with 0.
					String showString[] = new String[2];
					if ((showHour[j] != ERR_TIME) && (showOpenTime[j] != false)) {
						int delayShowTime = (showHour[j] - curentHours) * 60
								+ showMin[j] - curentMin;
						if (showPeriodStatus[j])
							showString[j] = getString(R.string.format_open_ms3,
									formatDelayTime(delayShowTime));
						else
							showString[j] = getString(
									R.string.format_close_ms3,
									formatDelayTime(delayShowTime));
					} else {
						showHour[j] = ERR_TIME;
						showMin[j] = ERR_TIME;
						showString[j] = getString(R.string.err_time);
					}
					// Sets the refresh flag when the event is due in the current minute; the
					// ERR_TIME value -61 can never match.
					if (curentHours * 60 + curentMin == showHour[j] * 60
							+ showMin[j]) {
						shouldRefreshState[j] = true;
					}
					setDelayText(j, showString[j], showPeriodStatus[j]);
				}
			});
		}
	}

	/**
	 * 获取通道j的定时列表（开或者关）0--开，1--关
	 * 
	 * @param j
	 * @return
	 */
	public ArrayList<PeriodInfo> getPeriodListAsNeed(int j) {
		// onOrOff codes come in pairs per channel: channel 0 takes 0 and 1, channel 1 takes 2 and
		// 3, channel 2 takes 4 and 5, and channel 3 takes 6 and 7. Codes 8 and 9 are added for
		// every channel. Any other j gets only 8 and 9.
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();
		synchronized (mPeriodList) {
		if (mPeriodList != null && mPeriodList.size() > 0) {
			for (int i = 0; i < mPeriodList.size(); i++) {
				if (j == 0) {
					if ((mPeriodList.get(i).getOnOrOff() == 0)
							|| (mPeriodList.get(i).getOnOrOff() == 1))
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (j == 1) {
					if ((mPeriodList.get(i).getOnOrOff() == 2)
							|| (mPeriodList.get(i).getOnOrOff() == 3))
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (j == 2) {
					if ((mPeriodList.get(i).getOnOrOff() == 4)
							|| (mPeriodList.get(i).getOnOrOff() == 5))
						mPeriodListArray.add(mPeriodList.get(i));
				} else if (j == 3) {
					if ((mPeriodList.get(i).getOnOrOff() == 6)
							|| (mPeriodList.get(i).getOnOrOff() == 7))
						mPeriodListArray.add(mPeriodList.get(i));
				}
				if ((mPeriodList.get(i).getOnOrOff() == 8)
						|| ((mPeriodList.get(i).getOnOrOff() == 9))) {
					mPeriodListArray.add(mPeriodList.get(i));
				}
				// 定时为never but enable is false,删除定时
				if (checkTimerNever(mPeriodList.get(i).getWeek())
						&& (mPeriodList.get(i).getEnable() == 0)) {
					deleteTimeTask(mPeriodList.get(i).getIndex());
				}
			}

		}
		}
		return mPeriodListArray;
	}

	/**
	 * True when no element equals 1, which includes an empty array.
	 */
	private boolean checkTimerNever(int weeks[]) {
		for (int week : weeks) {
			if (week == 1) {

				return false;
			}
		}

		return true;
	}

	/**
	 * Sends a delete request for the timer with this index, passing 2 and 1 to deleteTimerTask.
	 * The reply is ignored, so the local list changes only after the next getPeriodList.
	 */
	public void deleteTimeTask(int index) {
		byte[] timedata = mModuleTimerParse.deleteTimerTask(2, index, 1);
		String senddata = BLNetworkParser.setTimeData(
				RmtApplaction.mControlDevice, timedata);
		RmtApplaction.mNetUnit.sendData(senddata, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {

			}

		});
	}

	/**
	 * Even codes (0, 2, 4, 6, 8) switch on and odd codes switch off, matching the on/off pairs
	 * that getPeriodListAsNeed groups.
	 */
	public boolean getPeriodStatus(int onOrOff) {
		return (onOrOff % 2 == 0) ? true : false;
	}

	/**
	 * 实时获取功率
	 */
	public void getMeterSp2RealTimeStatus() {
		// Like QuerySp2Rm2State, but it passes the query through packageV2Data before setData and
		// shows a toast when there is no good reply.
		byte[] queryPowerData = mBlHonyarDataParse
				.gethonyarMs4SwitchStatusBytes();
		Log.i("++val touchuan++++++",
				"queryPowerData: " + CommonUnit.byteToStr(queryPowerData));

		queryPowerData = CommonUnit.packageV2Data(queryPowerData);

		String sendData = BLNetworkParser.setData(mControlDevice,
				queryPowerData);

		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}

		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);

				if (result != null && result.getData() != null
						&& (result.getCode() == 0)) {
					String headString = CommonUnit
							.byteToStr(result.getData());
					String startstring = headString.substring(0, 6);
					String head = headString.substring(12, 18);

					// Replies starting with "fe0108" use a short layout: energy at characters
					// 6-13, voltage at 14-17, current at 22-27 and power at 38-43. Each pair is
					// read as decimal, as in QuerySp2Rm2State.
					if (startstring.equals("fe0108")) {

						String kwh_v1 = headString.substring(6, 8);
						String kwh_v2 = headString.substring(8, 10);
						String kwh_v3 = headString.substring(10, 12);
						String kwh_v4 = headString.substring(12, 14);

						powerTotal = (float) (Integer.parseInt(kwh_v4) * 10000
								+ Integer.parseInt(kwh_v3) * 100
								+ Integer.parseInt(kwh_v2) + Integer
								.parseInt(kwh_v1) * 0.01);
						mParamMeterTotal.setText(String.valueOf(powerTotal)
								+ " kwh");

						String voltage_v1 = headString.substring(14, 16);
						String voltage_v2 = headString.substring(16, 18);

						mVoltage = (float) (Integer.parseInt(voltage_v2) * 10 + Integer
								.parseInt(voltage_v1) * 0.1);
						mParamVoltage.setText(String.valueOf(mVoltage) + " V");

						String current_v1 = headString.substring(22, 24);
						String current_v2 = headString.substring(24, 26);
						String current_v3 = headString.substring(26, 28);

						mCurrent = (float) (Integer.parseInt(current_v3)
								+ Integer.parseInt(current_v2) * 0.01 + Integer
								.parseInt(current_v1) * 0.0001);
						mParamCurrent.setText(String.valueOf(mCurrent) + " A");

						String realTimePower_v1 = headString.substring(38, 40);
						String realTimePower_v2 = headString.substring(40, 42);
						String realTimePower_v3 = headString.substring(42, 44);

						mRealTimePower = (float) (Integer
								.parseInt(realTimePower_v3)
								* 100
								+ Integer.parseInt(realTimePower_v2) + Integer
								.parseInt(realTimePower_v1) * 0.01);
						mParamRealTimePower.setText(CommonUnit
								.decimalFormat(mRealTimePower) + " W");

					} else if (head.equals("040011")) { // 判断是否总用电量
						Log.i("++val4 touchuan++++++", "V: " + headString);

						String kwh_v1 = headString.substring(46, 48);
						String kwh_v2 = headString.substring(48, 50);
						String kwh_v3 = headString.substring(50, 52);
						String kwh_v4 = headString.substring(52, 54);

						powerTotal = (float) (Integer.parseInt(kwh_v4) * 10000
								+ Integer.parseInt(kwh_v3) * 100
								+ Integer.parseInt(kwh_v2) + Integer
								.parseInt(kwh_v1) * 0.01);
						mParamMeterTotal.setText(String.valueOf(powerTotal)
								+ " kwh");

						String voltage_v1 = headString.substring(30, 32);
						String voltage_v2 = headString.substring(32, 34);

						mVoltage = (float) (Integer.parseInt(voltage_v2) * 10 + Integer
								.parseInt(voltage_v1) * 0.1);
						mParamVoltage.setText(String.valueOf(mVoltage) + " V");

						String current_v1 = headString.substring(34, 36);
						String current_v2 = headString.substring(36, 38);
						String current_v3 = headString.substring(38, 40);

						mCurrent = (float) (Integer.parseInt(current_v3)
								+ Integer.parseInt(current_v2) * 0.01 + Integer
								.parseInt(current_v1) * 0.0001);
						mParamCurrent.setText(String.valueOf(mCurrent) + " A");

						String realTimePower_v1 = headString.substring(40, 42);
						String realTimePower_v2 = headString.substring(42, 44);
						String realTimePower_v3 = headString.substring(44, 46);

						mRealTimePower = (float) (Integer
								.parseInt(realTimePower_v3)
								* 100
								+ Integer.parseInt(realTimePower_v2) + Integer
								.parseInt(realTimePower_v1) * 0.01);
						mParamRealTimePower.setText(CommonUnit
								.decimalFormat(mRealTimePower) + " W");
					} else {
						Log.i("++val1 touchuan++++++", "V: " + headString);

					}

				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Turns minutes into zero-padded hours and minutes: 75 gives "01:15", and 1500 gives "25:00",
	 * because hours are not wrapped.
	 */
	private String formatDelayTime(int delayTime) {
		return String.format("%02d", delayTime / 60) + ":"
				+ String.format("%02d", delayTime % 60);
	}

	/**
	 * Fetches page 0 of today's history by GET, then starts queryMeterInfor2 for page 1, which
	 * computes and shows the total. Points from both pages build up in dataList and
	 * tempEnergyList.
	 */
	private void queryMeterInfo() {
		dataList.clear();
		energyPointList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int year = CommonUnit.getYearByMill(System.currentTimeMillis());
				int month = CommonUnit
						.getMonthByMill(System.currentTimeMillis());
				int day = CommonUnit.getDayByMill(System.currentTimeMillis());

				String mac = CommonUnit.removeColon(mControlDevice
						.getDeviceMac());

				// Unlike getMeterInfo, the month is not zero-padded and a space separates date and
				// time.
				String timeStart = year + "-" + month + "-"
						+ String.format("%02d", day) + " 00:00:00";
				String timeEnd = year + "-" + month + "-"
						+ String.format("%02d", day) + " 23:59:59";

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device_id", mac));
				params.add(new BasicNameValuePair("sub_index", "0"));
				params.add(new BasicNameValuePair("timestart", timeStart));
				params.add(new BasicNameValuePair("timeend", timeEnd));
				params.add(new BasicNameValuePair("offset", "0"));
				params.add(new BasicNameValuePair("length", "0"));
				params.add(new BasicNameValuePair("page_start", "0"));
				params.add(new BasicNameValuePair("repetition", "0"));

				String param = URLEncodedUtils.format(params, "UTF-8");
				String url;
				// The device type picks one of two history hosts; both branches parse the same
				// way.
				if (mControlDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) {
					url = "http://stat-a.example:9090/history/status";
					HttpGet getMethod = new HttpGet(url + "?" + param);
					url = getMethod.getURI().toString();
					Log.e("qwer", "url--->" + url);
					try {

						JSONAccessor jsonAccessor = new JSONAccessor(
								Sp2MeterHonyarControlActivity.this, 2);
						jsonAccessor.enableJsonLog(true);
						jsonAccessor.setReturnString(true);

						String resultoriginaltemp = jsonAccessor
								.execute(url, null, null);
						if (resultoriginaltemp != null) {
							JSONObject jsonObject = new JSONObject(
									resultoriginaltemp);
							// The "code" field is read as a string and must parse to 200;
							// otherwise a toast is shown and page 1 is not requested.
							if (Integer.parseInt(jsonObject.getString("code")) == 200) {
								JSONArray ListArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < ListArray.length(); i++) {
									JSONObject jsonObj = ListArray
											.getJSONObject(i);
									String dvalString = jsonObj
											.getString("dval");

									// A record is used only when its decoded dval is exactly 334
									// characters long and characters 310-317 are "ffffffff".
									if (CommonUnit.getFromBase64(dvalString)
											.length() == 334) {

										if (CommonUnit
												.getFromBase64(dvalString)
												.substring(310, 318)
												.equals("ffffffff")) {

											// Characters 82-89 are parsed as hex in hundredths of
											// a kWh: "00002f04" gives 12036, which is 120.36 kWh.
											String valueString = CommonUnit
													.getFromBase64(dvalString)
													.substring(82, 90);
											int value = Integer.parseInt(
													valueString, 16);

											String dtvalString = jsonObj
													.getString("dtval");
											String hourString = dtvalString
													.substring(11, 13);
											String minString = dtvalString
													.substring(14, 16);

											int hour = Integer
													.parseInt(hourString);
											int min = Integer.parseInt(minString);
											int data = hour * 60 + min;
											dataList.add(data);
											float meterVal = (float) (value * 0.01);
											tempEnergyList.add(meterVal);
											energyPointList = MeterInfoReslut
													.parseResult(dataList,
															tempEnergyList);
										}
									}
								}
								// Page 1 is requested only while a network is still present;
								// otherwise the screen goes back to the tab activity.
								if (CommonUnit.checkNetwork(mContext)) {
									queryMeterInfor2(mac, timeStart, timeEnd);
								} else {
									Toast.makeText(mContext,
											R.string.err_on_network,
											Toast.LENGTH_SHORT).show();
									CommonUnit
											.toActivity(
													Sp2MeterHonyarControlActivity.this,
													HonyarTabActivity.class);
									finish();
								}

							} else {
								Toast.makeText(mContext,
										R.string.err_on_network, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// A null response is treated as a lost connection, and the screen goes
							// back to the tab activity.
							Toast.makeText(Sp2MeterHonyarControlActivity.this,
									"网络中断", Toast.LENGTH_SHORT).show();
							CommonUnit.toActivity(
									Sp2MeterHonyarControlActivity.this,
									HonyarTabActivity.class);
							finish();
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else {
					// Every other device type uses the second history host; the parsing below
					// matches the branch above.
					url = "http://stat-b.example:9090/history/status";
					HttpGet getMethod = new HttpGet(url + "?" + param);
					url = getMethod.getURI().toString();
					Log.e("qwer", "url--->" + url);
					try {

						JSONAccessor jsonAccessor = new JSONAccessor(
								Sp2MeterHonyarControlActivity.this, 2);
						jsonAccessor.enableJsonLog(true);
						jsonAccessor.setReturnString(true);

						String resultoriginaltemp = jsonAccessor
								.execute(url, null, null);
						if (resultoriginaltemp != null) {
							JSONObject jsonObject = new JSONObject(
									resultoriginaltemp);
							if (Integer.parseInt(jsonObject.getString("code")) == 200) {
								JSONArray ListArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < ListArray.length(); i++) {
									JSONObject jsonObj = ListArray
											.getJSONObject(i);
									String dvalString = jsonObj
											.getString("dval");

									if (CommonUnit.getFromBase64(dvalString)
											.length() == 334) {

										if (CommonUnit
												.getFromBase64(dvalString)
												.substring(310, 318)
												.equals("ffffffff")) {

											String valueString = CommonUnit
													.getFromBase64(dvalString)
													.substring(82, 90);
											int value = Integer.parseInt(
													valueString, 16);

											String dtvalString = jsonObj
													.getString("dtval");
											String hourString = dtvalString
													.substring(11, 13);
											String minString = dtvalString
													.substring(14, 16);

											int hour = Integer
													.parseInt(hourString);
											int min = Integer.parseInt(minString);
											int data = hour * 60 + min;
											dataList.add(data);
											float meterVal = (float) (value * 0.01);
											tempEnergyList.add(meterVal);
											energyPointList = MeterInfoReslut
													.parseResult(dataList,
															tempEnergyList);
										}
									}
								}
								if (CommonUnit.checkNetwork(mContext)) {
									queryMeterInfor2(mac, timeStart, timeEnd);
								} else {
									Toast.makeText(mContext,
											R.string.err_on_network,
											Toast.LENGTH_SHORT).show();
									CommonUnit
											.toActivity(
													Sp2MeterHonyarControlActivity.this,
													HonyarTabActivity.class);
									finish();
								}

							} else {
								Toast.makeText(mContext,
										R.string.err_on_network, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(Sp2MeterHonyarControlActivity.this,
									"网络中断", Toast.LENGTH_SHORT).show();
							CommonUnit.toActivity(
									Sp2MeterHonyarControlActivity.this,
									HonyarTabActivity.class);
							finish();
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Reads page 1 the same way, adding to page 0's points, then sums energyPointList into
	 * powerToday and shows it.
	 */
	private void queryMeterInfor2(final String mac, final String timeStart,
			final String timeEnd) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device_id", mac));
				params.add(new BasicNameValuePair("sub_index", "0"));
				params.add(new BasicNameValuePair("timestart", timeStart));
				params.add(new BasicNameValuePair("timeend", timeEnd));
				params.add(new BasicNameValuePair("offset", "0"));
				params.add(new BasicNameValuePair("length", "0"));
				// page_start 1 asks for the page after the one queryMeterInfo read.
				params.add(new BasicNameValuePair("page_start", "1"));
				params.add(new BasicNameValuePair("repetition", "0"));

				String param = URLEncodedUtils.format(params, "UTF-8");
				String url;

				if (mControlDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A) {
					url = "http://stat-a.example:9090/history/status";
					HttpGet getMethod = new HttpGet(url + "?" + param);
					url = getMethod.getURI().toString();
					Log.e("qwer", "url2--->" + url);
					try {

						JSONAccessor jsonAccessor = new JSONAccessor(
								Sp2MeterHonyarControlActivity.this, 2);
						jsonAccessor.enableJsonLog(true);
						jsonAccessor.setReturnString(true);

						String resultoriginaltemp = jsonAccessor
								.execute(url, null, null);
						if (resultoriginaltemp != null) {
							JSONObject jsonObject = new JSONObject(
									resultoriginaltemp);
							if (Integer.parseInt(jsonObject.getString("code")) == 200) {

								JSONArray ListArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < ListArray.length(); i++) {
									JSONObject jsonObj = ListArray
											.getJSONObject(i);
									String dvalString = jsonObj
											.getString("dval");

									if (CommonUnit.getFromBase64(dvalString)
											.length() == 334) {

										if (CommonUnit
												.getFromBase64(dvalString)
												.substring(310, 318)
												.equals("ffffffff")) {

											String valueString = CommonUnit
													.getFromBase64(dvalString)
													.substring(82, 90);
											int value = Integer.parseInt(
													valueString, 16);

											String dtvalString = jsonObj
													.getString("dtval");
											String hourString = dtvalString
													.substring(11, 13);
											String minString = dtvalString
													.substring(14, 16);

											int hour = Integer
													.parseInt(hourString);
											int min = Integer.parseInt(minString);
											int data = hour * 60 + min;
											dataList.add(data);
											float meterVal = (float) (value * 0.01);
											tempEnergyList.add(meterVal);
											energyPointList = MeterInfoReslut
													.parseResult(dataList,
															tempEnergyList);
										}
									}
								}

								// Each step adds through BigDecimal built from Float.toString, so
								// the sum follows the decimal text of each point rather than
								// binary float error.
								powerToday = 0F;
								for (int i = 0; i < energyPointList.size(); i++) {
									BigDecimal b1 = new BigDecimal(
											Float.toString(powerToday));
									BigDecimal b2 = new BigDecimal(
											Float.toString(energyPointList
													.get(i)));
									powerToday = b2.add(b1).floatValue();
								}
								// Truncates to two decimals: 5.468 gives meterVal 546, then 5 + 46
								// * 0.01 = 5.46. Values are cut off, not rounded.
								int meterVal = (int) (powerToday * 100);
								powerToday = (float) (meterVal / 100 + meterVal
										% 100 * 0.01);

							} else {
								Toast.makeText(mContext,
										R.string.err_on_network, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(Sp2MeterHonyarControlActivity.this,
									"网络中断", Toast.LENGTH_SHORT).show();
							CommonUnit.toActivity(
									Sp2MeterHonyarControlActivity.this,
									HonyarTabActivity.class);
							finish();
						}

						// The label is updated even after a non-200 reply, showing whatever
						// powerToday held before.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mParamMeterToday.setText(String
										.valueOf(powerToday) + " kwh");
							}
						});

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} else {
					// Other device types use the second host; the totalling matches the branch
					// above.
					url = "http://stat-b.example:9090/history/status";
					HttpGet getMethod = new HttpGet(url + "?" + param);
					url = getMethod.getURI().toString();
					Log.e("qwer", "url2--->" + url);
					try {

						JSONAccessor jsonAccessor = new JSONAccessor(
								Sp2MeterHonyarControlActivity.this, 2);
						jsonAccessor.enableJsonLog(true);
						jsonAccessor.setReturnString(true);

						String resultoriginaltemp = jsonAccessor
								.execute(url, null, null);
						if (resultoriginaltemp != null) {
							JSONObject jsonObject = new JSONObject(
									resultoriginaltemp);
							if (Integer.parseInt(jsonObject.getString("code")) == 200) {

								JSONArray ListArray = jsonObject
										.getJSONArray("list");
								for (int i = 0; i < ListArray.length(); i++) {
									JSONObject jsonObj = ListArray
											.getJSONObject(i);
									String dvalString = jsonObj
											.getString("dval");

									if (CommonUnit.getFromBase64(dvalString)
											.length() == 334) {

										if (CommonUnit
												.getFromBase64(dvalString)
												.substring(310, 318)
												.equals("ffffffff")) {

											String valueString = CommonUnit
													.getFromBase64(dvalString)
													.substring(82, 90);
											int value = Integer.parseInt(
													valueString, 16);

											String dtvalString = jsonObj
													.getString("dtval");
											String hourString = dtvalString
													.substring(11, 13);
											String minString = dtvalString
													.substring(14, 16);

											int hour = Integer
													.parseInt(hourString);
											int min = Integer.parseInt(minString);
											int data = hour * 60 + min;
											dataList.add(data);
											float meterVal = (float) (value * 0.01);
											tempEnergyList.add(meterVal);
											energyPointList = MeterInfoReslut
													.parseResult(dataList,
															tempEnergyList);
										}
									}
								}

								// The total starts from zero on each load, so pages from an
								// earlier load do not add up.
								powerToday = 0F;
								for (int i = 0; i < energyPointList.size(); i++) {
									BigDecimal b1 = new BigDecimal(
											Float.toString(powerToday));
									BigDecimal b2 = new BigDecimal(
											Float.toString(energyPointList
													.get(i)));
									powerToday = b2.add(b1).floatValue();
								}
								// Same two-decimal truncation as above.
								int meterVal = (int) (powerToday * 100);
								powerToday = (float) (meterVal / 100 + meterVal
										% 100 * 0.01);

							} else {
								Toast.makeText(mContext,
										R.string.err_on_network, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(Sp2MeterHonyarControlActivity.this,
									"网络中断", Toast.LENGTH_SHORT).show();
							CommonUnit.toActivity(
									Sp2MeterHonyarControlActivity.this,
									HonyarTabActivity.class);
							finish();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mParamMeterToday.setText(String
										.valueOf(powerToday) + " kwh");
							}
						});

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}
		}).start();
	}
}
