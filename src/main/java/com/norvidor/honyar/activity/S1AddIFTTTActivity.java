/*
 * Lets the user build a new S1 sensor rule or edit an existing one, then stores it in the cloud
 * and has the device fetch it. The rule lives in mIfttt, the single working copy. Each settings
 * row sends mIfttt to a picker screen, which returns a replacement. initView redraws the trigger,
 * time, delay and command summaries from mIfttt on every resume, result or new intent. Saving runs
 * one of two AsyncTasks. Each uploads the rule as JSON, sends the device a packet holding the
 * returned cloud id and the download URL, and then polls the device until the download status
 * leaves the in-progress value.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.alibaba.fastjson.JSON;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.S1AddIftttParam;
import com.norvidor.honyar.net.data.S1AddIftttResult;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CommandDevicelInfo;
import com.norvidor.honyar.net.data.S1CommandSceneInfo;
import com.norvidor.honyar.net.data.S1IftttSensorInfo;
import com.norvidor.honyar.net.data.S1UpdateIftttParam;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1AddIFTTTActivity extends TitleActivity {

	/**
	 * Taken from RmtApplaction.mControlDevice in onCreate; it supplies the sensor list used to
	 * name and index trigger sensors in initView.
	 */
	private ManageDevice mControlDevice;

	private LinearLayout mSetEnviromentLayout;

	private LinearLayout mSetTimerLayout;

	private LinearLayout mSetOrderLayout;

	private TextView mEnviromentText;

	private TextView mExectueTimeText;

	private TextView mNextDayText;

	private TextView mExectueWeekText;

	private TextView mDelayTimeText;

	private TextView mOrderText;

	// s1的值的名称的数组,可能是多个
	private ArrayList<String> mS1SelectedValueNameList;

	/**
	 * Resolves cloud sensor info and builds the sensor names and state texts shown in the trigger
	 * summary.
	 */
	private S1SensorUnit mS1DowLoadSensorUnit;

	/**
	 * Working copy of the rule; it is replaced as a whole on each picker result and serialized to
	 * JSON by both save tasks.
	 */
	private S1CloudIftttInfo mIfttt;

	/**
	 * Read from the "IFTTT" extra in both modes, but only the edit task uses it, for its id and
	 * device slot index.
	 */
	private S1IFTTT mS1IFTTT;

	/**
	 * Day names indexed like the int[] mask that getweeks receives.
	 */
	private String[] mWeeksDay;

	/**
	 * Chooses the save task: false when the intent carries an existing rule under "INTENT_ACTION".
	 */
	private boolean mAddNewIfttt = true;

	// 当前已经有的if 的数量
	private int mIftttCount;

	/**
	 * Saving is refused once mIftttCount reaches 16; this applies in edit mode too.
	 */
	public static final int MAX_IFFF_COUNT = 16;

	private BLNetworkDataParse mBlNetworkDataParse;

	/**
	 * Copy of the device's sensor list made in onCreate, so the lookups in initView use a stable
	 * list.
	 */
	private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_add_ifttt_layout);

		setTitle(R.string.ifttt, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		mS1DowLoadSensorUnit = new S1SensorUnit(this);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mControlDevice = RmtApplaction.mControlDevice;
		mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
		// Count of rules the device already has; it defaults to 0, so the limit check passes when
		// the extra is absent.
		mIftttCount = getIntent().getIntExtra("INTENT_INDEX", 0);
		// A missing "INTENT_ACTION" extra means a new rule; otherwise the passed rule becomes
		// mIfttt.
		if (getIntent().getSerializableExtra("INTENT_ACTION") == null) {
			// 新建
			initAddIfttt();
			mAddNewIfttt = true;
		} else {
			// 编辑
			mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
			mAddNewIfttt = false;
		}
		mS1IFTTT = (S1IFTTT) getIntent().getSerializableExtra("IFTTT");
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		findView();
		setListener();
	}

	/**
	 * 初始化新增加的计划
	 */
	private void initAddIfttt() {
		mIfttt = new S1CloudIftttInfo();
		long startTime = CommonUnit.changeDataToMill(0, 0) + RmtApplaction.mTimeDiff;
		int startHour = CommonUnit.getHourByMill2(startTime);
		int startMin = CommonUnit.getMinByMill2(startTime);
		mIfttt.setStartTimerHour(startHour);
		mIfttt.setStartTimerMin(startMin);
		long endTime = CommonUnit.changeDataToMill(0, 0) + RmtApplaction.mTimeDiff;
		int endHour = CommonUnit.getHourByMill2(endTime);
		int endMin = CommonUnit.getMinByMill2(endTime);
		mIfttt.setEndTimerHour(endHour);
		mIfttt.setEndTimerMin(endMin);
	}

	private void findView() {
		mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
		mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
		mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);

		mEnviromentText = (TextView) findViewById(R.id.environment_value);
		mExectueTimeText = (TextView) findViewById(R.id.exectue_time);
		mNextDayText = (TextView) findViewById(R.id.the_next_day_view);
		mExectueWeekText = (TextView) findViewById(R.id.exectue_week);
		mDelayTimeText = (TextView) findViewById(R.id.delay_time);
		mOrderText = (TextView) findViewById(R.id.command);
	}

	/**
	 * Each row opens its picker with the current mIfttt under request code 0, 2 or 3;
	 * onActivityResult treats all three the same way.
	 */
	private void setListener() {
		mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectTriggerActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectTimeActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(S1AddIFTTTActivity.this, S1SelectCommandActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Checks run in order: rule limit, then at least one trigger sensor, then at least
				// one device or scene command. A task starts only if all three pass.
				if (mIftttCount >= MAX_IFFF_COUNT) {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.error_s1_max_time_list);
				} else if (mIfttt.getSensorList().isEmpty()) {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_select_enviromental_param);
				} else if (mIfttt.getCommandInfo().getDeviceCommandList().isEmpty()
						&& mIfttt.getCommandInfo().getSceneCommandList().isEmpty()) {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.please_set_order);
				} else if (mAddNewIfttt == true) {
					new SaveS1ToCloudeIftttTask().execute();
				} else {
					new EditS1ToCloudeIftttTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is taken only with RESULT_OK and a known request code. The view is redrawn
		// anyway, so a cancelled picker leaves the summary of the unchanged rule.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0 || requestCode == 2 || requestCode == 3) {
				mIfttt = (S1CloudIftttInfo) data.getSerializableExtra("INTENT_ACTION");
				mS1SelectedValueNameList = (ArrayList<String>) data
						.getSerializableExtra("INTENT_S1_IF_VALUE");
			}
		}
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the rule only when the new intent carries one; otherwise the current mIfttt is
		// redrawn.
		S1CloudIftttInfo ifttt = (S1CloudIftttInfo) intent.getSerializableExtra("INTENT_ACTION");
		if (ifttt != null) {
			mIfttt = ifttt;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on every return to the foreground, so edits made by the pickers show up.
		initView();
	}

	/**
	 * Builds the three summary texts from mIfttt. Trigger names arrive through the sensor loader's
	 * callback, and each is appended only when the loaded cloud info is non-null.
	 */
	private void initView() {
		List<S1IftttSensorInfo> mSensorList = mIfttt.getSensorList();
		final StringBuffer ifValue = new StringBuffer();
		// 获取传感器所属的设备信息
		for (final S1IftttSensorInfo s1IftttSensorInfo : mSensorList) {
			// Entries whose sensor field is 0x40 skip the cloud lookup and show the caution
			// string.
			if (s1IftttSensorInfo.getSensor() != 0x40) {
				final S1SensorInfo s1SensorInfo = new S1SensorInfo();
				s1SensorInfo.setDevice_id(s1IftttSensorInfo.getDevice_id());
				s1SensorInfo.setVendor_id(s1IftttSensorInfo.getVendor_id());
				s1SensorInfo.setProduct_id(s1IftttSensorInfo.getProduct_id());
				mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo,
						new S1SensorUnit.OnLoadSensorInfoListener() {

							@Override
							public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
								if (s1CloudSensorInfo != null) {
									// Joins the integer and one decimal digit into one value, e.g.
									// integer 23 and decimal 5 give 235.
									int value = s1IftttSensorInfo.getInteger() * 10 + s1IftttSensorInfo.getDecimal();
									String name = mS1DowLoadSensorUnit.getSensroName(s1SensorInfo,
											mS1SensorInfoList)
											+ " "
											+ mS1DowLoadSensorUnit.getSensorState(s1CloudSensorInfo.getSensor(),
													value,
													s1IftttSensorInfo.getSensor(),
													mS1DowLoadSensorUnit.getSensorIndex(s1SensorInfo,
															mS1SensorInfoList));
									ifValue.append(name + ",");
								}
							}
						});
			} else {
				ifValue.append(this.getString(R.string.caution) + ",");
			}
		}
		// Drops the trailing comma, e.g. "A,B," becomes "A,B"; an empty buffer stays empty.
		mEnviromentText.setText(ifValue.toString().contains(",") ? ifValue.toString().substring(0,
				ifValue.toString().lastIndexOf(","))
				: ifValue.toString());

		// 时间
		if (mIfttt.getTimerEnable() == 1) {
			mExectueTimeText.setVisibility(View.VISIBLE);
			mExectueWeekText.setVisibility(View.VISIBLE);
			// Stored times are in device time; subtracting mTimeDiff turns them into phone time
			// for display.
			long onTime = CommonUnit
					.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin())
					- RmtApplaction.mTimeDiff;
			long endTime = CommonUnit.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt.getEndTimerMin())
					- RmtApplaction.mTimeDiff;
			int startHour = CommonUnit.getHourByMill2(onTime);
			int startMin = CommonUnit.getMinByMill2(onTime);
			int endHour = CommonUnit.getHourByMill2(endTime);
			int endMin = CommonUnit.getMinByMill2(endTime);
			mExectueTimeText.setText(formatTime(startHour, startMin, endHour, endMin));
			// A start at or after the end means the window runs past midnight. For example,
			// 22:00–06:00 gives 1320 >= 360, so the next-day marker shows. Equal times also count.
			if (startHour * 60 + startMin >= endHour * 60 + endMin) {
				mNextDayText.setVisibility(View.VISIBLE);
			} else {
				mNextDayText.setVisibility(View.GONE);
			}
			// Shifts the device's weekday mask by the day difference between the stored start and
			// its phone-time value, so the days match the displayed time.
			mExectueWeekText.setText(getweeks(CommonUnit.getNewWeeksFromDeviceToPhone(mIfttt.getWeek(),
					CommonUnit.getDiffDay(CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt.getStartTimerMin()),
							onTime))));
		} else {
			mExectueTimeText.setVisibility(View.GONE);
			mExectueWeekText.setVisibility(View.GONE);
			mNextDayText.setVisibility(View.GONE);
		}

		// 延时
		if (mIfttt.getKeepEnable() == 1) {
			mDelayTimeText.setText(this.getString(R.string.format_delay_time, mIfttt.getKeepHour(),
					mIfttt.getKeepMin()));
			mDelayTimeText.setVisibility(View.VISIBLE);
		} else {
			mDelayTimeText.setVisibility(View.GONE);
		}

		// 指令
		StringBuffer thenValue = new StringBuffer();
		ArrayList<String> deviceMacList = new ArrayList<String>();
		for (S1CommandDevicelInfo s1CommandDevicelInfo : mIfttt.getCommandInfo().getDeviceCommandList()) {
			thenValue.append(s1CommandDevicelInfo.getCommandName());
			thenValue.append(",");
			deviceMacList.add(s1CommandDevicelInfo.getMac());
		}
		for (S1CommandSceneInfo s1CommandSceneInfo : mIfttt.getCommandInfo().getSceneCommandList()) {
			thenValue.append(s1CommandSceneInfo.getName());
			thenValue.append(",");
		}
		// Same trailing-comma trim as the trigger text; device commands come first, then scene
		// names.
		mOrderText.setText(thenValue.toString().contains(",") ? thenValue.toString().substring(0,
				thenValue.toString().lastIndexOf(","))
				: thenValue.toString());

	}

	private String formatTime(int startHour, int startMin, int endHour, int endMin) {
		// Zero-pads each part, e.g. (7, 5, 22, 30) gives "07:05 - 22:30".
		return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);
	}

	/**
	 * A 1 at index i selects mWeeksDay[i]. With no day selected the result is the current-day
	 * text, which is checked first, so an empty array returns it too. With every day selected it
	 * is the every-day text. Otherwise the names are joined, e.g. [1,0,1,0,0,0,0] gives day 0 and
	 * day 2.
	 */
	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(this.mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		if (TextUtils.isEmpty(weekDay)) {
			return getString(R.string.excute_current_day);
		} else if (all) {
			return getString(R.string.every_day);
		} else {
			return weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
		}
	}

	/**
	 * Adds a new rule. It uploads the rule, tells the device to download it, and polls the status
	 * of the slot index the device reports. A null result means network failure or timeout.
	 */
	class SaveS1ToCloudeIftttTask extends AsyncTask<Void, Void, ByteResult> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected ByteResult doInBackground(Void... params) {
			// Marks the rule enabled before serializing, so the uploaded copy is active.
			mIfttt.setIftttEnable(1);
			String ifttJsonString = JSON.toJSONString(mIfttt);
			Log.e("ifttJsonString", ifttJsonString);
			S1AddIftttParam s1AddIftttParam = new S1AddIftttParam(S1AddIFTTTActivity.this);
			// The device id is the control device's MAC with the colons removed.
			s1AddIftttParam.setDeviceid(CommonUnit.removeColon(RmtApplaction.mControlDevice.getDeviceMac()));

			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);
			S1AddIftttResult s1AddIftttResult = mBlAesHttpAccessor.execute(
					CommonUnit.getDistrictUrl("http://%1$s-ifttt.iotcloud.example/sensor/tasklist/upload"),
					s1AddIftttParam, ifttJsonString, S1AddIftttResult.class);
			if (s1AddIftttResult != null) {
				int code = s1AddIftttResult.getCode();
				try {
					// Only cloud code 200 continues; any other code, or a null response, reaches
					// the final return null and shows the network error.
					if (code == 200) {
						// The packet carries the cloud id bytes and the UTF-8 download URL, so the
						// device can fetch the rule itself.
						byte[] ids = mBlNetworkDataParse.s1AddIfttt(CommonUnit.parseStringToByte(s1AddIftttResult.getId()), CommonUnit.getDistrictUrl(
								"http://%1$s-ifttt.iotcloud.example/sensor/tasklist/download").getBytes("utf-8"));
						String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
								ids);
						ByteResult dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
								RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));

						// One retry: the dispatch is resent once if the first reply is null or has
						// a nonzero code.
						if (dataResult != null && dataResult.getCode() == 0) {
							// 请求成功
						} else {
							dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
									RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
						}

						if (dataResult != null && dataResult.getCode() == 0) {
							// 下载成功
							publishProgress();
							// Slot index the device gives the new rule; the status queries below
							// use it.
							int index = mBlNetworkDataParse.s1ParseAddIftttResult(dataResult.getData());
							// Polls up to 11 times, 1 second apart. A status of 1 keeps polling,
							// and any other status or a failed reply ends the loop with that
							// result.
							for (int i = 0; i <= 10; i++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
										mBlNetworkDataParse.s1QueryAddIftttStatus(index));
								dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
										RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
								if (dataResult == null || dataResult.getCode() != 0
										|| mBlNetworkDataParse.s1ParseAddIftttStatus(dataResult.getData()) != 1) {
									return dataResult;
								}
							}
							// Still in progress after all polls; this shows as the network error.
							return null;
						} else {
							return dataResult;
						}
					}
				} catch (UnsupportedEncodingException e) {
					// If the URL can't be encoded, the task falls through to return null.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage(R.string.downing);
		};

		@Override
		protected void onPostExecute(ByteResult resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// Three outcomes: a device reply with code 0, a device error code turned into a
			// message, or null for network failure or timeout.
			if (resultData != null && resultData.getCode() == 0) {
				// Re-reads the status from the final poll reply; only 0 counts as saved and closes
				// the screen.
				int state = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.getData());
				if (state == 0) {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
					finish();
				} else {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
				}
			} else if (resultData != null && resultData.getCode() != 0) {
				CommonUnit.toastShow(S1AddIFTTTActivity.this,
						ErrCodeParseUnit.parser(S1AddIFTTTActivity.this, resultData.getCode()));
			} else {
				CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
			}
		};
	}

	/**
	 * Same flow as the add task, but it calls the modify endpoint with the existing cloud id as
	 * md5. It also targets the device slot from mS1IFTTT instead of a slot the device reports.
	 */
	private class EditS1ToCloudeIftttTask extends AsyncTask<Void, Void, ByteResult> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected ByteResult doInBackground(Void... params) {
			mIfttt.setIftttEnable(1);
			String ifttJsonString = JSON.toJSONString(mIfttt);
			S1UpdateIftttParam s1UpdateIftttParam = new S1UpdateIftttParam(S1AddIFTTTActivity.this);
			s1UpdateIftttParam.setDeviceid(CommonUnit.removeColon(RmtApplaction.mControlDevice.getDeviceMac()));
			// Needs mS1IFTTT, so editing requires the "IFTTT" extra as well as "INTENT_ACTION".
			s1UpdateIftttParam.setMd5(CommonUnit.parseData(mS1IFTTT.getId()));
			BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1AddIFTTTActivity.this);
			S1AddIftttResult s1AddIftttResult = mBlAesHttpAccessor.execute(
					CommonUnit.getDistrictUrl("http://%1$s-ifttt.iotcloud.example/sensor/tasklist/modify"),
					s1UpdateIftttParam, ifttJsonString, S1AddIftttResult.class);
			if (s1AddIftttResult != null) {
				int code = s1AddIftttResult.getCode();
				try {
					if (code == 200) {
						// The update packet reuses the rule's existing device slot index along
						// with the new cloud id and the download URL.
						byte[] ids = mBlNetworkDataParse.s1UpdateIfttt(mS1IFTTT.getIndex(), CommonUnit.parseStringToByte(s1AddIftttResult.getId()),
								CommonUnit.getDistrictUrl("http://%1$s-ifttt.iotcloud.example/sensor/tasklist/download").getBytes("utf-8"));
						String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
								ids);
						ByteResult dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
								RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));

						if (dataResult != null && dataResult.getCode() == 0) {
							// 请求成功
						} else {
							// Same single retry as the add task.
							dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
									RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
						}

						if (dataResult != null && dataResult.getCode() == 0) {
							// 下载成功
							publishProgress();
							// Polls the existing slot up to 11 times at 1-second intervals; a
							// status of 1 means the download is still in progress.
							for (int i = 0; i <= 10; i++) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
										mBlNetworkDataParse.s1QueryAddIftttStatus(mS1IFTTT.getIndex()));
								dataResult = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
										RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
								if (dataResult == null || dataResult.getCode() != 0
										|| mBlNetworkDataParse.s1ParseAddIftttStatus(dataResult.getData()) != 1) {
									return dataResult;
								}
							}
							// Still in progress after the last poll, so the network error is
							// shown.
							return null;
						} else {
							return dataResult;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			myProgressDialog.setMessage(R.string.downing);
		};

		@Override
		protected void onPostExecute(ByteResult resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// Same outcome mapping as the add task: status 0 saves and finishes, and any other
			// result leaves the screen open with an error toast.
			if (resultData != null && resultData.getCode() == 0) {
				int state = mBlNetworkDataParse.s1ParseAddIftttStatus(resultData.getData());
				if (state == 0) {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.save_success);
					finish();
				} else {
					CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.down_s1_ifttt_fail);
				}
			} else if (resultData != null && resultData.getCode() != 0) {
				CommonUnit.toastShow(S1AddIFTTTActivity.this,
						ErrCodeParseUnit.parser(S1AddIFTTTActivity.this, resultData.getCode()));
			} else {
				CommonUnit.toastShow(S1AddIFTTTActivity.this, R.string.err_network);
			}
		};

	}

}
