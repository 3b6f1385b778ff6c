/*
 * Shows one month's daily energy use for the device passed in the intent, with a month picker, a
 * line graph, ten-day subtotals and peak and valley figures. Picking a month resets
 * energyPointList to one zero per day and, after a 500 ms delay, posts a month-statistics request
 * from a worker thread. The JSON reply comes back as an EventBus message, and the getMonth and
 * getDay flags tell it apart from a day reply; each request sets those flags just before posting.
 * The month reply fills the daily values and starts a second request for the hourly data of the
 * first day it returned. That day's hourly total then replaces its value before the graph and
 * subtotals are drawn. Replies reach the screen only while the activity is registered with
 * EventBus, between onResume and onPause.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.TimeAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MeterInfoReslut;
import com.norvidor.honyar.data.EventMessage;
import com.norvidor.honyar.data.JsonSet;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.http.OKhttpMethod;
import com.norvidor.honyar.view.Line;
import com.norvidor.honyar.view.LinePoint;
import com.norvidor.honyar.view.MeterLineGraph;
import com.norvidor.honyar.view.MyGallery;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.ScaleView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示设备单月能耗信息的界面
 */
public class MeterSp2EnergyMonthActivity extends BaseActivity {
	
	private ScaleView mScaleView;
	private RelativeLayout mEnergyMonthInfoView;
	private MyGallery mTimeGallery;
	private MyProgressDialog mMyProgressDialog;
	private TextView mFirstPeroid;
	private TextView mSecondPeroid;
	private TextView mThirdPeroid;
	private TextView mTotalPower;
	private TextView mTotalCharge;
	private TextView mMonthPeak;
	private TextView mMonthValley;
	private MeterLineGraph mEnergyGraph;
	
	/**
	 * Static, so one flag is shared by every instance of this activity; onPause clears it, and
	 * both the queued query task and the redraw after a day reply check it before touching the
	 * screen.
	 */
	private static boolean mIsActive = true;
	
	private JsonSet mJsonSet;
	private String mBaseUrl;
	private String mSubIndex;
	private OKhttpMethod mOKhttpMethod;
	
	/**
	 * Hourly values for the single day fetched by getthatday; they are summed into powerFirstday.
	 */
	private ArrayList<Float> energyPointListthatday;
	private MeterInfoReslut.Re_source mre_source;
	
	private Context mContext = this;
	private int year = 0;
	private int currentMonth = 0;
	private int peakStartHour = 0;
	private int peakEndHour = 0;
	private Float peakPrice = 0.0f;
	private Float valleyPrice = 0.0f;
	private SharedPreferences mSharedPowerWaste;
	/**
	 * One kWh value per day of the selected month, with day d at index d-1; the graph and the
	 * period subtotals both read it.
	 */
	private ArrayList<Float> energyPointList;
	private int mSelectedMonth;
	private TimeAdapter mTimeAdapter;
	private ArrayList<String> mTimeList;
	private ManageDevice mControlDevice;
	/**
	 * Exactly one of getMonth and getDay is set while a request is in flight; onEvent uses the
	 * pair to pick a parser, and a reply is ignored if both are equal.
	 */
	private boolean getMonth;
	private boolean getDay;
	
	private ArrayList<Object> dataList = new ArrayList<Object>();
	private ArrayList<Float> tempEnergyList = new ArrayList<Float>();
	/**
	 * One-based day of the month whose hourly data is fetched after a month reply.
	 */
	private int thatday;
	private float powerFirstday;
	/**
	 * Status string of the queryMeterInfo reply, written on the worker thread and read later on
	 * the UI thread.
	 */
	private String code = null;
	private Float monthPeak = 0.0f;
	private Float monthValley = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.meter_sp2_energy_body_layout);
		mMyProgressDialog = MyProgressDialog.createDialog(this);
		
		energyPointList = new ArrayList<Float>();
		mTimeList = new ArrayList<String>();
		energyPointListthatday = new ArrayList<Float>();
		
		findView();
		setListener();
		
		mIsActive = true;
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		
		//初始化能耗信息界面
		mEnergyMonthInfoView.setVisibility(View.VISIBLE);
		
		mSharedPowerWaste = getSharedPreferences("powerWasteSetting", MODE_PRIVATE);
				
		mre_source = new MeterInfoReslut.Re_source();
		
		//HTTP请求所需参数
		mBaseUrl = "https://stats.example/dataservice/v2/device/stats";
		mSubIndex = "fw_hymonthelec_v1";
		
		mOKhttpMethod = new OKhttpMethod();
		mJsonSet = new JsonSet();
		
		//根据当前时间获取年、月份、日期
		year = CommonUnit.getYearByMill(System.currentTimeMillis());		
		currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		// Used as the number of months offered, so the gallery lists month 1 up to this month; for
		// example 5 gives five entries and selects index 4.
		mSelectedMonth = CommonUnit.getMonthByDate();
		
		//设置月份选择控件显示数据
		String[] months = getResources().getStringArray(R.array.month_array);
		for (int i = 0; i < mSelectedMonth; i++) {
			mTimeList.add(months[i]);
		}
		mTimeAdapter = new TimeAdapter(this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);
		mTimeGallery.setSelection(mSelectedMonth - 1);
		
		//设置Y轴刻度控件的单位
		mScaleView.setUnit("kwh");
		
		//设置能耗曲线控件不显示Y轴刻度
		mEnergyGraph.setDrawVScale(false);
	}
	
	/**
	 * Created while the activity is constructed, so posted tasks run on the main thread.
	 */
	private Handler mTimeHandler = new Handler();
	/**
	 * 耗电量获取任务
	 */
	Runnable mTimeRunnableTask = new Runnable() {

		@Override
		public void run() {
			// Skips the query when the activity was paused during the 500 ms delay.
			if (mIsActive) {
				waitingProgress();
				initView(mSelectedMonth);
				queryMonthData(mSelectedMonth);
			}
		}
	};
	/**
	 * 根据月份查询能耗信息
	 * @param month
	 */
	
	private void queryMonthData(final int month){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The range runs from the first day at 00:00:00 to the last day at 23:59:59 with
				// zero-padded fields; for a 31-day month 3 that is "-03-01_00:00:00" to
				// "-03-31_23:59:59" after the year.
				int monthDay = CommonUnit.checkMonthDay(year, month);
				String deviceId = CommonUnit.removeColon(mControlDevice.getDeviceMac());
				String startTime = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", 1) + "_00:00:00";
				String endTime = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", monthDay) + "_23:59:59";
				// The flags are set before the post so that onEvent parses the reply as a month
				// reply.
				getMonth = true;
				getDay = false;
				mOKhttpMethod.post(mBaseUrl, mJsonSet.data_send(mSubIndex, mJsonSet.MonthDevide(deviceId, startTime, endTime)));
			}
		}).start();
	}
	/**
	 * EventBus消息处理
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void onEvent(EventMessage event) {
		Map<Integer, Float> map = new HashMap<>();
		int msg = event.getMessage();
		// Message 3 is handled as a reply whose text is read from getUpdataData; message 4 is
		// handled as a timeout.
		if(msg==3){
			Log.i("qwer", mOKhttpMethod.getUpdataData());
			if(getMonth&&!getDay){   //////////////////获取月能耗信息
				JSONObject object;
				try {
					object = new JSONObject(mOKhttpMethod.getUpdataData());
					JSONArray array = object.getJSONArray("table");
					JSONObject arrayList = array.getJSONObject(0);
					int total = arrayList.getInt("total");
					// A total of 0 means no rows, so the reset list of zeros is drawn.
					if(total!=0){
						// Above 800 rows only a warning is shown; parsing still goes on.
						if(total>800){
							Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
						}
						JSONArray ListArray = arrayList.getJSONArray("values");
						for(int i=0;i<ListArray.length();i++){
							JSONObject all_data=ListArray.getJSONObject(i);
							int dvalInt=all_data.getInt("elec");
							// Zero readings are skipped, so those days keep the zero put there
							// when the month was selected.
							if(dvalInt!=0){
								String dtvalString = all_data.getString("occurtime");
								// Characters 8 and 9 of occurtime hold the day; "07" becomes key
								// 6, and an elec of 1234 becomes 12.34.
								String dayStr = dtvalString.substring(8,10);
								
								int day = Integer.parseInt(dayStr);
								float meterVal = (float) (dvalInt * 0.01);
								map.put(day-1, meterVal);								
							}
						}
						// When every reading was zero, the graph is drawn without a day request.
						if (map.isEmpty()) {
							mMyProgressDialog.dismiss();
							initView(mSelectedMonth);
							getPerioddata(energyPointList);
							return;
						}
						mre_source = MeterInfoReslut.hashsort(map);
						dataList = mre_source.getDataList();
						tempEnergyList = mre_source.getTempEnergyList();
						Log.i("qwer", "data:"+dataList+"list:"+tempEnergyList);
						// energyPointList is replaced by the parsed month list; the first key of
						// dataList plus one gives the day fetched hourly, so key 6 means day 7.
						energyPointList = MeterInfoReslut.parseResult_month(dataList, tempEnergyList);
						thatday = (Integer) dataList.get(0)+1;
						// Processing goes on in the day branch below when the next reply arrives.
						getthatday();
					}else {
						mMyProgressDialog.dismiss();
						initView(mSelectedMonth);
						getPerioddata(energyPointList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mMyProgressDialog.dismiss();
					initView(mSelectedMonth);
					getPerioddata(energyPointList);
				}
				
			    ///////////////////获取日能耗信息
			}else if(getDay&&!getMonth){
				// Cleared so that the day parse starts from empty collections.
				dataList.clear();
				tempEnergyList.clear();
				map.clear();
				JSONObject object;
				try {
					object = new JSONObject(mOKhttpMethod.getUpdataData());
					JSONArray array = object.getJSONArray("table");
					JSONObject arrayList = array.getJSONObject(0);
					int total = arrayList.getInt("total");
					if(total!=0){
						if(total>800){
							Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
						}
						JSONArray ListArray = arrayList.getJSONArray("values");
						for(int i=0;i<ListArray.length();i++){
							JSONObject all_data=ListArray.getJSONObject(i);
							int dvalInt=all_data.getInt("elec");
							if(dvalInt!=0){
								String dtvalString = all_data.getString("occurtime");
								// Characters 11 and 12 give the hour, which alone is the key, so
								// two readings in the same hour keep only the last one put.
								String hourString = dtvalString.substring(11,13);
								String minString = dtvalString.substring(14,16);
								
								int hour = Integer.parseInt(hourString);
								int min = Integer.parseInt(minString);
								int data = hour;
								float meterVal = (float)(dvalInt * 0.01);
								map.put(data, meterVal);		
							}
						}
						mre_source = MeterInfoReslut.hashsort(map);
						dataList = mre_source.getDataList();
						tempEnergyList = mre_source.getTempEnergyList();
						energyPointListthatday = MeterInfoReslut.parseResult_day(dataList, tempEnergyList); 
						powerFirstday = 0.0f;
						// Adding the decimal text of each float through BigDecimal gives 0.3 for
						// 0.1 plus 0.2, not a binary float sum.
						for (int i = 0; i < energyPointListthatday.size(); i++) {
							BigDecimal b1 = new BigDecimal(Float.toString(powerFirstday));	
							BigDecimal b2 = new BigDecimal(Float.toString(energyPointListthatday.get(i)));
							powerFirstday = b2.add(b1).floatValue();
						}
						float f = powerFirstday;
						// Truncates to cents: 12.347 gives 1234, then 12 + 34 × 0.01 = 12.34.
						int powerFirstdayCents =(int) (f*100);
						powerFirstday =(float) (powerFirstdayCents/100 +(powerFirstdayCents%100) * 0.01);
						// The hourly total replaces the month reply's value for thatday; thatday
						// must be within the list's length.
						energyPointList.set(thatday-1,powerFirstday);
						map.clear();
						dataList.clear();
						tempEnergyList.clear();
					}else {    ////没有数据
						// With no hourly rows, that day is set to zero.
						energyPointList.set(thatday-1,0.0f);
					}
					// ThreadMode.MAIN already delivers on the UI thread, so runOnUiThread runs
					// this at once. mIsActive stops the redraw once the screen is paused.
					if (mIsActive) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyProgressDialog.dismiss();
								initView(mSelectedMonth);
								getPerioddata(energyPointList);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mMyProgressDialog.dismiss();
					initView(mSelectedMonth);
					getPerioddata(energyPointList);
				}

			}
		}else if(msg==4){
			// On timeout the user is sent back to the tab activity and this screen is closed.
			Toast.makeText(mContext, "获取数据超时，请重试", Toast.LENGTH_SHORT).show();
			CommonUnit.toActivity(this, HonyarTabActivity.class);
			finish();
		}
		
	}
	
	private void getthatday() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The year comes from the clock and the month from the current selection.
				int y = CommonUnit.getYearByMill(System.currentTimeMillis());
				int m = mSelectedMonth;
				int d = thatday;
				String deviceId = CommonUnit.removeColon(mControlDevice.getDeviceMac());
				String startTime = y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d) + "_00:00:00";
				String endTime = y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d) + "_23:59:59";
				String baseUrl = "https://stats.example/dataservice/v2/device/stats";
				String SubIndex = "fw_hydayelec_v1";
				getMonth = false;
				getDay = true;
				// Uses the day sub-index and a one-day range, so the reply returns through onEvent
				// with getDay set.
				mOKhttpMethod.post(baseUrl,mJsonSet.data_send(SubIndex, mJsonSet.Devide(deviceId, startTime, endTime)));
			}
		}).start();
	}
	/**
	 * Fetches a month's daily values with a blocking GET on a worker thread; a dtval ending in
	 * "07" with a dval of 1234 stores 12.34 at index 6.
	 */
	private void queryMeterInfo(final int month) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int monthDay = CommonUnit.checkMonthDay(year, month);
				String deviceId = CommonUnit.removeColon(mControlDevice.getDeviceMac());
				String timeStart = year + "-" + month + "-" + String.format("%02d", 1) + " 00:00:00";
				String timeEnd = year + "-" + month + "-" + String.format("%02d", monthDay) + " 23:59:59";
				
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair(("device_id"), deviceId));
				params.add(new BasicNameValuePair(("sub_index"), mSubIndex));
				params.add(new BasicNameValuePair(("timestart"), timeStart));
				params.add(new BasicNameValuePair(("timeend"), timeEnd));
				params.add(new BasicNameValuePair(("unit"), "month"));
				String param = URLEncodedUtils.format(params, "UTF-8");
				String baseUrl = mBaseUrl;
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
				String url = getMethod.getURI().toString();
				Log.e("qwer", "url= " + url);
				
				try {
					JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyMonthActivity.this, 2);
					jsonAccessor.enableJsonLog(true);
					jsonAccessor.setReturnString(true);
					
					String resultoriginaltemp = jsonAccessor.execute(url, null, null);
					// A null result sends the user to the tab activity and closes this screen.
					if (resultoriginaltemp != null) {			
						JSONObject jsonObject = new JSONObject(resultoriginaltemp);
						code = jsonObject.getString("code");
						if (Integer.parseInt(code) == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								String data = jsonObj.getString("dtval");
								String subString = data.substring(data.length() - 2);
								int dataday = Integer.parseInt(subString);
								int value = Integer.parseInt(jsonObj.getString("dval"));
								float meterVal = (float) (value * 0.01);
								energyPointList.set(dataday - 1, meterVal);
							}
						}
					} else {
						CommonUnit.toActivity(MeterSp2EnergyMonthActivity.this, HonyarTabActivity.class);
						MeterSp2EnergyMonthActivity.this.finish();
					}
					
					// Screen work is posted back to the UI thread; a code other than 200 shows an
					// error, and the peak query follows the redraw.
					if (mIsActive) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyProgressDialog.dismiss();
								if (Integer.parseInt(code) != 200) {
									CommonUnit.httpErrorInfoShow(mContext, Integer.parseInt(code));
								}
								
								initView(month);
								getPerioddata(energyPointList);
								queryPeakAndValley(mSelectedMonth);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Peak energy for the month is the peak-hour sum of the end day minus that of the last day of
	 * the previous month. Valley energy is the month total minus that peak.
	 */
	private void queryPeakAndValley(final int month){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int monthDay = CommonUnit.checkMonthDay(year, month);
				int currentDay = CommonUnit.getDayByMill(System.currentTimeMillis());
				Float firstDayPeak = 0f;
				Float currentDayPeak = 0f;
				
				ArrayList<Float> firstEnergyPeakList = new ArrayList<Float>();
				ArrayList<Float> currentEnergyPeakList = new ArrayList<Float>();
				Float all_peak = 0f;
				// For the current month the end day is yesterday (currentDay-1); for other months
				// it is the last day. January gets a baseline of 24 zeros, since no earlier month
				// is queried.
				if (month == currentMonth) {
					if (month == 1) {
						for(int i=0;i<24;i++){
							firstEnergyPeakList.add(0f);
						}
						currentEnergyPeakList = getHttpString(month, currentDay-1);
					} else {
						firstEnergyPeakList = getHttpString(month-1, CommonUnit.checkMonthDay(year, month-1));
						currentEnergyPeakList = getHttpString(month, currentDay-1);
					}
				} else {
					if (month == 1) {
						for(int i=0;i<24;i++){
							firstEnergyPeakList.add(0f);
						}
						currentEnergyPeakList = getHttpString(month, monthDay);
					} else {
						firstEnergyPeakList = getHttpString(month-1, CommonUnit.checkMonthDay(year, month-1));
						currentEnergyPeakList = getHttpString(month, monthDay);
					}
				}
				
				if (firstEnergyPeakList.size() == 0) {
					firstDayPeak = 0f;
				}else {
					for (int i = 0; i < firstEnergyPeakList.size(); i++) {
						firstDayPeak = firstDayPeak + firstEnergyPeakList.get(i);
					}
				}
				
				if (currentEnergyPeakList.size() != 0) {
					for (int i = 0; i < currentEnergyPeakList.size(); i++) {
						BigDecimal b1 = new BigDecimal(Float.toString(currentDayPeak));	
						BigDecimal b2 = new BigDecimal(Float.toString(currentEnergyPeakList.get(i)));				
						currentDayPeak = b2.add(b1).floatValue();
					}
				}
				
				for (int i = 0; i < energyPointList.size(); i++) {
					BigDecimal b3 = new BigDecimal(Float.toString(all_peak));	
					BigDecimal b4 = new BigDecimal(Float.toString(energyPointList.get(i)));	
					all_peak = b4.add(b3).floatValue();
				}
				// Truncated to cents, so a current sum of 50.56 minus a baseline of 30.2 gives
				// 20.36.
				BigDecimal old = new BigDecimal(Float.toString(currentDayPeak));
				BigDecimal new_value = new BigDecimal(Float.toString(firstDayPeak));
				monthPeak = old.subtract(new_value).floatValue();
				int monthPeakCents = (int)(monthPeak*100);
				monthPeak = (float)(monthPeakCents/100+monthPeakCents%100*0.01);
	
				// For example, a daily total of 100 and a peak of 20.36 give a valley of 79.64.
				BigDecimal all = new BigDecimal(Float.toString(all_peak));
				BigDecimal Peak = new BigDecimal(Float.toString(monthPeak));
				monthValley = all.subtract(Peak).floatValue();
				
				
				// Runs on a worker thread, so the text update is posted to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						peakAndValleyView(monthPeak,monthValley);
					}
				});
			}
		}).start();
	}
	
	/**
	 * 等待进度条
	 */
	private void waitingProgress() {
		mMyProgressDialog.setMessage(R.string.query_state);
		mMyProgressDialog.show();
	}
	
	private void getPeakSetting() {
		// Defaults apply when nothing is stored: peak from hour 6 to 22, priced 0.6 for peak and
		// 0.5 for valley.
		peakStartHour = mSharedPowerWaste.getInt("peakStartHour", 6);
		peakEndHour = mSharedPowerWaste.getInt("peakEndHour", 22);
		peakPrice = mSharedPowerWaste.getFloat("peakPrice", 0.6f);
		valleyPrice = mSharedPowerWaste.getFloat("valleyPrice", 0.5f);
	}
	/**
	 * Makes a blocking network call on the caller's thread, so callers run it off the UI thread.
	 * The reply's first list entry holds a dval JSON string whose "Peak" object is keyed "0" to
	 * "23" in hundredths.
	 */
	private ArrayList<Float> getHttpString(int month, int day) {
		ArrayList<Float> PeakEnergyList = new ArrayList<Float>();
		PeakEnergyList.clear();
		String deviceId = CommonUnit.removeColon(mControlDevice.getDeviceMac());
		String timeStart = year+"-" + month+ "-" + String.format("%02d", day)+ " 00:00:00";
		String timeEnd = year+"-"+month+ "-" + String.format("%02d", day) + " 23:59:59";
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();   
        params.add(new BasicNameValuePair(("device_id"), deviceId));
        params.add(new BasicNameValuePair(("sub_index"), mSubIndex));
        params.add(new BasicNameValuePair(("timestart"), timeStart));
        params.add(new BasicNameValuePair(("timeend"), timeEnd));
	    params.add(new BasicNameValuePair(("unit"), "day"));
	    String param = URLEncodedUtils.format(params, "UTF-8");
	    String baseUrl = mBaseUrl;
	    HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
	    String url = getMethod.getURI().toString();
	    Log.e("qwer", "--->day-url= " + url);
	    
	    JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyMonthActivity.this, 2);
		jsonAccessor.enableJsonLog(true);
		jsonAccessor.setReturnString(true);
		
		String resultoriginaltemp = jsonAccessor.execute(url, null, null);
		try {
				JSONObject jsonObject = new JSONObject(resultoriginaltemp);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				JSONObject jsonObjectList = jsonArray.getJSONObject(0);
				JSONObject jsonObject1=new JSONObject(jsonObjectList.getString("dval"));
				JSONObject jsonObject2=new JSONObject(jsonObject1.getString("Peak"));
					// Keeps hours in the range from peakStartHour up to but not including
					// peakEndHour; the defaults 6 and 22 keep hours 6 to 21, which is 16 values.
					for (int i = 0; i < 24; i++) {
						int value =jsonObject2.getInt(i+"");
						float meterVal = (float) (value*0.01);;
						// The settings are read again each hour, so an end hour of 0 is mapped to
						// 24 on every pass; a start of 22 with an end of 0 keeps hours 22 and 23.
						getPeakSetting();
						if(peakEndHour !=0 ){//说明peakEndHour大于0，不落在第二天
							if (i >= peakStartHour && i < peakEndHour) {
								PeakEnergyList.add(meterVal);
							}
						}
						else {////说明peakEndHour =0，落在第二天
								peakEndHour = 24;
								if (i >= peakStartHour && i < peakEndHour) {
									PeakEnergyList.add(meterVal);
								}
							}
						}
						} catch (JSONException e) {
				e.printStackTrace();
			}

					return PeakEnergyList;
	}
	/**
	 * 根据查询到的数据在界面显示信息
	 * @param month
	 */
	private void initView(int month) {
		// An empty list draws nothing and leaves the previous graph on screen.
		if (energyPointList.size() == 0) {
			
		} else {
			// Each run draws afresh, so the lines of the last run are removed first.
			mEnergyGraph.init();
			mScaleView.init();
			mEnergyGraph.setLineToFill(0);
			
			//设置能耗显示曲线的长度
			ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
			// Each day gets 40 dp of width, so 31 days make the graph 1240 dp wide.
			layoutParams.width = energyPointList.size() * CommonUnit.dip2px(this, 40);
			mEnergyGraph.setLayoutParams(layoutParams);
			
			//设置点
			String[] days = getResources().getStringArray(R.array.day_array);
			Line mPowerChartLine = new Line();
			
			for(int i = 0; i < energyPointList.size(); i++) {
				LinePoint linePoint = new LinePoint();
				linePoint.setX(i);
				linePoint.setY(energyPointList.get(i));
				
				// Point names come from day_array only while it has an entry for the index.
				if(i < days.length) {
					linePoint.setName(days[i]);
				}
				
				mPowerChartLine.addPoint(linePoint);
			}
			
			mEnergyGraph.addLine(mPowerChartLine);
			mScaleView.addLine(mPowerChartLine);
		}
	}
	
	/**
	 * 显示该月的峰值信息
	 * @param monthValley 
	 */
	private void peakAndValleyView(Float monthPeak, Float monthValley) { 
		// The charge is peak × peakPrice plus valley × valleyPrice, truncated to cents; with the
		// default prices, a peak of 20 and a valley of 80 give 12 + 40 = 52.0.
		Float totalCharge =0f;
		getPeakSetting();
		BigDecimal b1 = new BigDecimal(Float.toString(peakPrice*monthPeak));	
		BigDecimal b2 = new BigDecimal(Float.toString(monthValley*valleyPrice));
		Float charge = b2.add(b1).floatValue();
		int peak =(int)(charge*100);
		totalCharge =  (float) (peak/100+peak%100*0.01);
		mMonthPeak.setText(monthPeak+""); 
		mMonthValley.setText(monthValley+""); 
		mTotalCharge.setText(totalCharge+"");
	}
	
	/**
	 * 将显示月份信息的控件监听事件
	 */
	private void setListener() {
		mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view,
					int position, long id) {
				// Without a network connection only a toast is shown, and the list and selection
				// are left unchanged.
				if (CommonUnit.checkNetwork(mContext)) {
					energyPointList.clear();
					energyPointListthatday.clear();
					mMyProgressDialog.dismiss();
					
					// Gallery positions start at 0, while months start at 1.
					mSelectedMonth = position + 1;
					int monthDayCount = CommonUnit.checkMonthDay(year, mSelectedMonth);
					// One zero per day lets set(thatday-1) and the period subtotals index by day
					// before any reply arrives.
					for(int x = 0; x < monthDayCount; x++) {
						energyPointList.add(x, 0f);
					}
					// Removing the pending task before posting means rapid scrolling starts only
					// the last selection's query.
					mTimeHandler.removeCallbacks(mTimeRunnableTask);
					mTimeHandler.postDelayed(mTimeRunnableTask, 500);
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * 将根据加载到的数据在界面显示信息的曲线显示的控件对象与布局文件中对象绑定
	 */
	private void findView() {
		mEnergyMonthInfoView = (RelativeLayout) findViewById(R.id.energy_month_info_layout);
		mFirstPeroid = (TextView) findViewById(R.id.first_peroid);
		mSecondPeroid = (TextView) findViewById(R.id.second_peroid);
		mThirdPeroid = (TextView) findViewById(R.id.third_peroid);
		mTotalPower = (TextView) findViewById(R.id.month_total_power);
		mTotalCharge = (TextView) findViewById(R.id.month_total_charge);
		mMonthPeak = (TextView) findViewById(R.id.month_peak);
		mMonthValley = (TextView) findViewById(R.id.month_valley);
		mScaleView = (ScaleView) findViewById(R.id.scale_view);
		mEnergyGraph = (MeterLineGraph) findViewById(R.id.energy_graph);
		mTimeGallery = (MyGallery) findViewById(R.id.time_gallery);
	}
	
	/**
	 * Sums days 1 to 10, 11 to 20 and 21 to the end; it needs at least 20 entries, since get(i)
	 * runs up to index 19.
	 */
	private void getPerioddata(ArrayList<Float> energyPointList){
		int i;
		Float firstperioddata =0f;
		Float secondperioddata =0f;
		Float thirdperioddata =0f;
		Float all =0f;
		for (i = 0; i < 10; i++) {
			BigDecimal b1 = new BigDecimal(Float.toString(firstperioddata));	
			BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));	
			firstperioddata = b1.add(b2).floatValue();
		}
		for (i = 10; i < 20; i++) {
			BigDecimal b1 = new BigDecimal(Float.toString(secondperioddata));	
			BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));	
			secondperioddata = b1.add(b2).floatValue();
		}
		for (i = 20; i < energyPointList.size(); i++) {
			BigDecimal b1 = new BigDecimal(Float.toString(thirdperioddata));	
			BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));	
			thirdperioddata = b1.add(b2).floatValue();		
		}
		
		BigDecimal b3 = new BigDecimal(Float.toString(firstperioddata));	
		BigDecimal b4 = new BigDecimal(Float.toString(secondperioddata));	
		Float allperioddata = b3.add(b4).floatValue();
		BigDecimal b5 = new BigDecimal(Float.toString(thirdperioddata));	
		BigDecimal b6 = new BigDecimal(Float.toString(allperioddata));	
		all = b5.add(b6).floatValue();
		
		 // Rounds half up to two decimals, so 3.456 becomes 3.46; the total is taken from the
		 // unrounded parts.
		 all = Math.round(all*100)/100.0f;
		 firstperioddata = Math.round(firstperioddata*100)/100.0f;
		 secondperioddata = Math.round(secondperioddata*100)/100.0f;
		 thirdperioddata = Math.round(thirdperioddata*100)/100.0f;
		 
		mFirstPeroid.setText(firstperioddata+"");
		mSecondPeroid.setText(secondperioddata+"");
		mThirdPeroid.setText(thirdperioddata+"");
		mTotalPower.setText(all+"");
	}
	

	@Override
	protected void onResume() {
		// onEvent receives replies only while registered, so registration happens on every resume.
		EventBus.getDefault().register(this);
		super.onResume();
		
		mIsActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Clearing the flag stops a queued query and a pending redraw; unregistering stops replies
		// from reaching this instance after it is paused.
		mIsActive = false;
		mMyProgressDialog.dismiss();
		EventBus.getDefault().unregister(this);
	}
	
}
