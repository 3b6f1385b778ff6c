/*
 * Screen for editing an S1 host's alarm settings: per-sensor protection in two lists, an arming
 * delay and an alarm-notice duration. On creation it sends three queries through the app's network
 * unit (system config, alarm notice time, sensor list), and each reply fills a field and redraws
 * its views. Both lists read the same sensor list and the same parallel protect list, so a toggle
 * in one changes shared values and redraws the other. Save sends the sensor protect map with the
 * delay, then the alarm notice time, and closes the screen when the last reply succeeds.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmNoticeTime;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtectMap;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLTimerAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class S1SetAtHomeWarningActivity extends TitleActivity {

	private ListView						mAtHomeSensorListView;
	private ListView						mOutHomeSensorListView;
	private AtHomeSensorListAdapter			mAtHomeSensorListAdapter;
	private OutHomeSensorListAdapter		mOutHomeSensorListAdapter;
	
	private Button							mBtnSetDelayTime;
	private RelativeLayout					mSetDelayTimeLayout;
	private TextView						mDelayTimeView;
	private Button							mBtnSetAlarmTime;
	private RelativeLayout					mSetAlarmTimeLayout;
	private TextView						mAlarmTimeView;

	/**
	 * Mirrors the delay switch; initView sets it from whether config slots 4 and 5 are non-zero,
	 * and the switch click flips it.
	 */
	private boolean							isSetDelay;
	private ArrayList<S1SensorInfo>			mS1SensorInfoList = new ArrayList<S1SensorInfo>();
	/**
	 * Holds one protect entry per kept sensor, in the same order as mS1SensorInfoList, so a list
	 * position indexes both lists; this is the map sent on save.
	 */
	private ArrayList<S1SensorProtect>		mS1SensorProtectList = new ArrayList<S1SensorProtect>();
	/**
	 * Starts as 32 zeros, which initView reads as delay off, until the config reply replaces the
	 * whole array. Slots 4 and 5 hold the delay minutes and seconds, and slot 0 is sent as the map
	 * type.
	 */
	private int[]							mS1ConfigArray = new int[32];
	/**
	 * Set only when a config reply parses; save refuses to run until then.
	 */
	private boolean							mConfigLoaded;

	private BLNetworkDataParse				mBlNetworkDataParse;
	private ManageDevice					mDevice;
	
	/**
	 * Picker labels: index 0 is the forever text and index n is the number n, so a period in
	 * minutes doubles as its picker index.
	 */
	private String[]						mMinArray	= new String[121];
	/**
	 * Null until the alarm notice reply parses; the alarm switch and save's second request both
	 * skip it while null.
	 */
	private S1AlarmNoticeTime					mS1AlarmNoticeTime;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_set_warning_layout);

		setBackVisible(R.drawable.back_white, R.color.white);
		setTitle(R.string.set_at_home_warning, R.color.white);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setBodyBG(R.color.color_common_bg);

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mDevice = RmtApplaction.mControlDevice;

		// init and findView run before the queries because the query callbacks write to these
		// views.
		init();
		findView();
		setListener();
		queryCautionConfigTask();
		queryAlarmNoticeTask();
		
		// The adapters are attached before the sensor list query is sent, because its reply calls
		// notifyDataSetChanged on both.
		mAtHomeSensorListAdapter = new AtHomeSensorListAdapter();
		mAtHomeSensorListView.setAdapter(mAtHomeSensorListAdapter);
		mOutHomeSensorListAdapter = new OutHomeSensorListAdapter();
		mOutHomeSensorListView.setAdapter(mOutHomeSensorListAdapter);
		querySensorListInfo();
	}

	/**
	 * 报警时长选项：永远、1~120分钟
	 */
	private void init(){
		mMinArray[0] = getResources().getString(R.string.s1_alarm_duration_forever);// 永远
		// Entries 1 to 120 are the minute counts as text, matching the picker range of 0 to 120
		// used below.
		for(int i=1; i<121; i++){
			mMinArray[i] = String.valueOf(i);
		}
	}
	
	private void findView() {
		mBtnSetDelayTime = (Button) findViewById(R.id.btn_s1_warning_delay);
		mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
		mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);
		
		mBtnSetAlarmTime = (Button) findViewById(R.id.btn_s1_alarm_time);
		mSetAlarmTimeLayout = (RelativeLayout) findViewById(R.id.set_alarm_time_layout);
		mAlarmTimeView = (TextView) findViewById(R.id.alarm_time_view);
		mOutHomeSensorListView = (ListView) findViewById(R.id.out_home_sensor_list);
		mAtHomeSensorListView = (ListView) findViewById(R.id.at_home_sensor_list);
	}

	private void setListener() {
		mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turning the delay on writes 5 minutes 0 seconds; turning it off zeroes both
				// slots, which is the only state initView treats as off.
				if (isSetDelay) {
					isSetDelay = false;
					if(mS1ConfigArray != null){
						mS1ConfigArray[4] = 0;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off_common);
				} else {
					isSetDelay = true;
					if(mS1ConfigArray != null){
						mS1ConfigArray[4] = 5;
						mS1ConfigArray[5] = 0;
					}
					mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on_common);
				}
				// initView re-reads slots 4 and 5 to show or hide the delay row and set its text.
				initView();
			}
		});
		
		mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {	
			@Override
			public void doOnClick(View v) {
				// The picker opens at the current minutes and seconds, and the chosen pair is
				// written straight into slots 4 and 5; for example, 2 and 30 are stored and shown
				// through CommonUnit.toTime.
				BLTimerAlert.showMinAlert(S1SetAtHomeWarningActivity.this, getString(R.string.select_space_time), mS1ConfigArray[4], mS1ConfigArray[5],
						new BLTimerAlert.OnMinAlertClick() {
					@Override
					public void onClick(int min, int second) {
						if(mS1ConfigArray != null){
							mS1ConfigArray[4] = min;
							mS1ConfigArray[5] = second;
						}
						mDelayTimeView.setText(CommonUnit.toTime(min, second));
					}
				});
			}
		});
		
		mBtnSetAlarmTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Each toggle flips disable between 0 and 1 and resets the period to 0, which
				// initAlarmView labels as forever.
				if (mS1AlarmNoticeTime != null) {
					if (mS1AlarmNoticeTime.getDisable() == 0) {
						mS1AlarmNoticeTime.setDisable(1);
						mS1AlarmNoticeTime.setPeriod(0);
					} else {
						mS1AlarmNoticeTime.setDisable(0);
						mS1AlarmNoticeTime.setPeriod(0);
					}
					initAlarmView();
				}
			}
		});

		mSetAlarmTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Because mMinArray[0] is the forever label, period 0 opens at index 0 and period
				// n opens at index n; for example, a period of 15 opens on "15".
				int index = 0;
				if (mS1AlarmNoticeTime != null && mS1AlarmNoticeTime.getPeriod() != 0) {
					index = mS1AlarmNoticeTime.getPeriod();
				}
				BLTimerAlert.showAlert(S1SetAtHomeWarningActivity.this, index, 0, 120, mMinArray,
						new BLTimerAlert.OnAlertClick() {
							@Override
							public void onClick(String value) {
								// The picker returns the label text, so forever is matched by
								// string comparison and any other label is parsed as a minute
								// count.
								if (value.equals(getResources().getString(R.string.s1_alarm_duration_forever))) {
									mS1AlarmNoticeTime.setPeriod(0);// 永远
									mAlarmTimeView.setText(value);
								} else {
									mS1AlarmNoticeTime.setPeriod(Integer.parseInt(value));
									mAlarmTimeView.setText(getString(R.string.format_minute, value));
								}
							}
						});
			}
		});
		
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Without a config reply the array would still be all zeros, so this reports a
				// network error and resends the config query instead of saving.
				if (!mConfigLoaded) {
					CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
					queryCautionConfigTask();
					return;
				}
				new SaveDataTask().execute();
			}
		});
	}

	/**
	 * Shows a progress dialog while querying. On code 0 the parsed sensors, minus the filtered
	 * product IDs, replace the list, and both lists are redrawn; other codes are turned into
	 * messages by ErrCodeParseUnit.
	 */
	private void querySensorListInfo(){
		byte[] code = mBlNetworkDataParse.s1GetSensorList();
		String result = BLNetworkParser.setData(mDevice, code);
		RmtApplaction.mNetUnit.sendData(result, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData == null) {
					CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
				} else if (resultData.getCode() == 0) {
					ArrayList<S1SensorInfo> mList = mBlNetworkDataParse.s1ParseSensorList(resultData.getData());
					if(mList != null){
						mS1SensorInfoList.clear();
						for(S1SensorInfo s : mList){// 过滤产品ID为0x91和81的传感器
							if(s.getProduct_id() != 0x91 && s.getProduct_id() != 81){							
								mS1SensorInfoList.add(s);
							}
						}
						// Protect entries are built after filtering, so position i in both lists
						// refers to the same sensor, seeded with that sensor's index and current
						// protect value.
						for(S1SensorInfo s : mS1SensorInfoList){						
							S1SensorProtect sp = new S1SensorProtect();
							sp.setIndex((int) s.getIndex());
							sp.setAttr(s.getProtect()); 
							mS1SensorProtectList.add(sp);
						}
						mAtHomeSensorListAdapter.notifyDataSetChanged();
						mOutHomeSensorListAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUnit.toastShow(S1SetAtHomeWarningActivity.this,
							ErrCodeParseUnit.parser(S1SetAtHomeWarningActivity.this, resultData.getCode()));
				}
			}
		});
	}

	/**
	 * Sends its query without a dialog. A failed reply, or one that does not parse, leaves
	 * mConfigLoaded false, so save stays blocked.
	 */
	private void queryCautionConfigTask() {
		byte[] code = mBlNetworkDataParse.s1GetSystemConfig();
		String result = BLNetworkParser.setData(mDevice, code);
		RmtApplaction.mNetUnit.sendData(result, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData != null && resultData.getCode() == 0) {
					int[] mArrayConfig = mBlNetworkDataParse.s1parseSystemConfig(resultData.getData());
					if(mArrayConfig != null){
						mS1ConfigArray = mArrayConfig;
						mConfigLoaded = true;
					}
					// This also runs when parsing returned null, and then redraws from the array
					// already held.
					initView();
				}
			}
		});
	}
	
	/**
	 * Sends its query without a dialog. On success it replaces mS1AlarmNoticeTime and redraws the
	 * alarm row; on failure the field keeps its earlier value, null if no reply has parsed yet.
	 */
	private void queryAlarmNoticeTask() {
		byte[] code = mBlNetworkDataParse.s1GetAlarmNoticeTime();
		String result = BLNetworkParser.setData(mDevice, code);
		RmtApplaction.mNetUnit.sendData(result, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData != null && resultData.getCode() == 0) {
					S1AlarmNoticeTime mS1AlarmNoticeTimeCallBack = mBlNetworkDataParse.s1ParseGetAlarmNoticeTime(resultData.getData());
					if(mS1AlarmNoticeTimeCallBack != null){
						mS1AlarmNoticeTime = mS1AlarmNoticeTimeCallBack;
						initAlarmView();
					}	
				}
			}
		});
	}

	/**
	 * The delay counts as off only when both minutes and seconds are 0; for example, 0 minutes 30
	 * seconds counts as on and shows the row.
	 */
	private void initView() {
		if(mS1ConfigArray != null){
			if (mS1ConfigArray[4] == 0 && mS1ConfigArray[5] == 0) {
				isSetDelay = false;
				mSetDelayTimeLayout.setVisibility(View.GONE);
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off_common);
				mDelayTimeView.setText("");
			} else {
				isSetDelay = true;
				mSetDelayTimeLayout.setVisibility(View.VISIBLE);
				mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on_common);
				mDelayTimeView.setText(CommonUnit.toTime(mS1ConfigArray[4], mS1ConfigArray[5]));
			}
		}
	}
	
	/**
	 * disable 0 means the switch shows on and the duration row is visible. There, period 0 is
	 * labelled forever and any other period is formatted as minutes.
	 */
	private void initAlarmView(){
		if (mS1AlarmNoticeTime != null) {
			if (mS1AlarmNoticeTime.getDisable() == 0) {
				mBtnSetAlarmTime.setBackgroundResource(R.drawable.switch_on_common);
				mSetAlarmTimeLayout.setVisibility(View.VISIBLE);
				if (mS1AlarmNoticeTime.getPeriod() == 0) {
					mAlarmTimeView.setText(getResources().getString(
							R.string.s1_alarm_duration_forever));
				} else {
					mAlarmTimeView.setText(getString(R.string.format_minute,
							mS1AlarmNoticeTime.getPeriod()));
				}
			} else {
				mBtnSetAlarmTime
						.setBackgroundResource(R.drawable.switch_off_common);
				mSetAlarmTimeLayout.setVisibility(View.GONE);
				mAlarmTimeView.setText("");
			}
		}
	}
	
	/**
	 * Runs blocking requestDispatch calls off the UI thread while a dialog is shown, reading the
	 * activity's config, protect list and alarm fields directly.
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, ByteResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected ByteResult doInBackground(Void... params) {
			S1SensorProtectMap s= new S1SensorProtectMap();
			// The delay minutes and seconds travel in the same request as the per-sensor protect
			// map, so the delay is saved with the sensor settings.
			s.setDelayMin(mS1ConfigArray[4]);
			s.setDelaySec(mS1ConfigArray[5]);
			s.setMap(mS1SensorProtectList);
			s.setType(mS1ConfigArray[0]);
			byte[] code = mBlNetworkDataParse.s1SetQuerySensorPritectMap(s);
			String result = BLNetworkParser.setData(mDevice, code);
			ByteResult resultData = BLNetworkParser.getByteResult(mDevice, RmtApplaction.mBlNetworkSdk.requestDispatch(result));
			
			// The alarm time is sent only if the first request returned code 0 and an alarm time
			// has been loaded; resultData is then overwritten, so the task reports the last
			// request sent.
			if(resultData != null && resultData.getCode() == 0 && mS1AlarmNoticeTime != null){
				code = mBlNetworkDataParse.s1SetAlarmNoticeTime(mS1AlarmNoticeTime.getDisable(), mS1AlarmNoticeTime.getPeriod());
				result = BLNetworkParser.setData(mDevice, code);
				resultData = BLNetworkParser.getByteResult(mDevice, RmtApplaction.mBlNetworkSdk.requestDispatch(result));
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(ByteResult resultData) {
			super.onPostExecute(resultData);
			myProgressDialog.dismiss();
			// Success closes the screen, a device error code is shown as a message, and a null
			// result means no reply could be parsed.
			if (resultData != null && resultData.getCode() == 0) {
				finish();
			} else if(resultData != null && resultData.getCode() != 0) {
					CommonUnit.toastShow(S1SetAtHomeWarningActivity.this,
							ErrCodeParseUnit.parser(S1SetAtHomeWarningActivity.this, resultData.getCode()));
			} else {
				CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
			}
		}
	}

	/**
	 * Second list over the same sensors, with its own switch rules and transitions; changes go
	 * into both the sensor and its protect entry.
	 */
	private class OutHomeSensorListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mS1SensorInfoList.size();
		}

		@Override
		public S1SensorInfo getItem(int position) {
			return mS1SensorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.select_switch_on_off_item_layout, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_name);
				holder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.btnSwitch.setVisibility(View.VISIBLE);
			final S1SensorInfo mS1SensorInfo = getItem(position);
			try {
				// Sensor names are raw bytes decoded as UTF-8; if the charset is unsupported, only
				// the stack trace is printed and the text is not set.
				holder.textView.setText(new String(mS1SensorInfo.getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The switch shows on when the protect entry's attr is 2 or the sensor's protect value
			// is 3.
			if(mS1SensorProtectList.get(position).getAttr() == 2 || mS1SensorInfo.getProtect() == 3){
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
			} else {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
			}
			holder.btnSwitch.setOnClickListener(new OnSingleClickListener() {					
				@Override
				public void doOnClick(View v) {
					// Transitions: protect 3 or 2 goes to 0 (switch off), 1 goes to 3, and any
					// other value, such as 0, goes to 2 (switch on). Each branch writes the same
					// value to the protect entry and the sensor.
					if(mS1SensorInfo.getProtect() == 3){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0);
					} else if(mS1SensorInfo.getProtect() == 2){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0);
					} else if(mS1SensorInfo.getProtect() == 1){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					} else  {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
						mS1SensorProtectList.get(position).setAttr(2);
						mS1SensorInfo.setProtect(2);
					}
					// The other list reads the same protect values, so it is redrawn to show the
					// change.
					mAtHomeSensorListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView			textView;
			ImageButton			btnSwitch;
		}

	}
	
	/**
	 * First list over the same sensors, with its own switch rules and transitions.
	 */
	private class AtHomeSensorListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mS1SensorInfoList.size();
		}

		@Override
		public S1SensorInfo getItem(int position) {
			return mS1SensorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Same holder reuse as the other adapter: views are looked up once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.select_switch_on_off_item_layout, null);
				holder.textView = (TextView) convertView.findViewById(R.id.item_name);
				holder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.btnSwitch.setVisibility(View.VISIBLE);
			final S1SensorInfo mS1SensorInfo = getItem(position);
			try {
				holder.textView.setText(new String(getItem(position).getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The switch shows on when the protect entry's attr is 1 or the sensor's protect value
			// is 3.
			if(mS1SensorProtectList.get(position).getAttr() == 1 || mS1SensorInfo.getProtect() == 3){
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
			} else {
				holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
			}
			holder.btnSwitch.setOnClickListener(new OnSingleClickListener() {					
				@Override
				public void doOnClick(View v) {
					// Transitions: 3 goes to 2 and 1 goes to 0 (switch off), while 2 and any other
					// value, such as 0, go to 3 (switch on). The protect entry and the sensor are
					// kept equal.
					if(mS1SensorInfo.getProtect() == 3){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
						mS1SensorProtectList.get(position).setAttr(2);
						mS1SensorInfo.setProtect(2);
					} else if(mS1SensorInfo.getProtect() == 1){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_off_common);
						mS1SensorProtectList.get(position).setAttr(0);
						mS1SensorInfo.setProtect(0); 
					} else if(mS1SensorInfo.getProtect() == 2){
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					} else {
						holder.btnSwitch.setBackgroundResource(R.drawable.switch_on_common);
						mS1SensorProtectList.get(position).setAttr(3);
						mS1SensorInfo.setProtect(3);
					}
					// The other list is redrawn because its switch state reads the same protect
					// values.
					mOutHomeSensorListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView			textView;
			ImageButton			btnSwitch;
		}
	}

}
