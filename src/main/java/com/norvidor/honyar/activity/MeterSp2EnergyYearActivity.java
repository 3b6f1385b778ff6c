/*
 * Shows one device's energy use for a chosen year as a twelve-month line graph, with quarter
 * totals, a yearly total and a peak/valley charge split. Picking a year in the gallery resets the
 * monthly values and posts a delayed task that opens a progress dialog, draws the zeroed graph and
 * starts a chain of three background posts: the year, then the month found in the year reply, then
 * a day of that month. Each reply arrives as EventBus message 3, and the getYear/getMonth/getDay
 * flags, set by the request thread just before posting, choose how onEvent parses it. The day step
 * adds the month and day sums into that month's slot and redraws; replies are only delivered
 * between onResume and onPause.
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
 * Needs a ManageDevice from the intent or the application; without one the screen leaves at once,
 * and every request builds its device id from that device's MAC with colons removed.
 */
public class MeterSp2EnergyYearActivity extends BaseActivity{
	
	private MyProgressDialog mMyProgressDialog;
	private ManageDevice mControlDevice;
	private MeterLineGraph mEnergyGraph;
	private TimeAdapter mTimeAdapter;
	
	private ScaleView mScaleView;
	private MyGallery mTimeGallery;
	
	private RelativeLayout mEnergyYearInfoView;
	private TextView  mFirstQuarter;
	private TextView  mSecondQuarter;
	private TextView  mThirdQuarter;
	private TextView  mFourthQuarter;
	
	private TextView mTotalPower;
	private TextView mTotalCharge;
	private TextView mYearPeak;
	private TextView mYearValley;
	
	/**
	 * First year offered in the gallery; position p stands for year START_YEAR + p, so position 2
	 * means 2018.
	 */
	private static final int START_YEAR = 2016;
	
	private int mSelectYear;
	/**
	 * Scratch lists filled from MeterInfoReslut.hashsort in each parse step and cleared once that
	 * step has used them.
	 */
	private ArrayList<Object> dataList = new ArrayList<Object>();
	private ArrayList<Float> tempEnergyList = new ArrayList<Float>();
	/**
	 * Sum of the daily values of month thatmonth, cut to two decimals in the month step and read
	 * later by the day step.
	 */
	private float powerFirstmonth;
	private float powerFirstday;
	private OKhttpMethod mOKhttpMethod;
	private JsonSet mJsonSet ;
	private Context mContext = this;
	/**
	 * Which reply onEvent expects next; written on a request thread right before its post and read
	 * on the main thread.
	 */
	private boolean getYear;
	private boolean getMonth;
	private boolean getDay;
	private MeterInfoReslut.Re_source mre_source;
	private String mSubIndex;
	private String mBaseUrl;
	/**
	 * One-based month and day taken from the first entry of the sorted data list, used to build
	 * the follow-up month and day queries.
	 */
	private int thatmonth;
	private int thatday;
	private ArrayList<String> mTimeList = new ArrayList<String>();
	
	/**
	 * Monthly values with index 0 for January; the gallery listener and initView keep it at twelve
	 * entries because getQuarterData reads indices 0 to 8 directly.
	 */
	private ArrayList<Float> energyPointList  = new ArrayList<Float>();
	private ArrayList<Float> energyPointListthatmonth  = new ArrayList<Float>();
	private ArrayList<Float> energyPointListthatday  = new ArrayList<Float>();
	private SharedPreferences mSharedPowerWaste;

	/**
	 * Static, so it is shared by every instance of this screen; it gates the delayed task and any
	 * drawing of finished results.
	 */
	private static boolean mIsActive = true;
	   
	private String code = null;
	/**
	 * Yearly peak and valley energy, written by queryPeakAndValley and shown through
	 * peakAndValleyView.
	 */
	private Float yearPeak = 0.0f;
	private Float yearValley = 0.0f;
	
	/**
	 * Peak window and prices, loaded by getPeakSetting from the powerWasteSetting preferences
	 * before each use.
	 */
	private int peakStartHour = 0;
	private int peakEndHour = 0;
	private Float peakPrice = 0.0f;
	private Float valleyPrice = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_sp2_energy_body_layout);
		mMyProgressDialog = MyProgressDialog.createDialog(this);
		findView();
		setListener();
		mIsActive = true;
		getIntent();
        // The device comes from the intent extra, else from the application; when neither has one
        // the user is sent to the tab screen, and the return stops the setup below from running
        // without a device.
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");	
		if(mControlDevice == null){
			mControlDevice = mApplication.mControlDevice;
			if(mControlDevice == null){
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			}
		}else{
			// Storing the intent's device on the application lets later launches without the extra
			// still find it.
			mApplication.mControlDevice = mControlDevice;
		}
		
		mEnergyYearInfoView.setVisibility(View.VISIBLE);
							
		mSharedPowerWaste = getSharedPreferences("powerWasteSetting", MODE_PRIVATE);
		mOKhttpMethod = new OKhttpMethod();
		mJsonSet=new JsonSet();
		// One label per year from START_YEAR to the current year inclusive; in 2019 this gives
		// four entries and selection index 3.
		mSelectYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		for (int i = 0; i <= mSelectYear-START_YEAR; i++) {
			mTimeList.add(getString(R.string.format_year, START_YEAR+i));
		}
		mTimeAdapter = new TimeAdapter(this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);
		mTimeGallery.setSelection(mSelectYear-START_YEAR);
		
		mScaleView.setUnit("kwh");
		mEnergyGraph.setDrawVScale(false);
	}
 
	/**
	 * Find the Views in the layout
	 */
	private void findView() {
		mEnergyYearInfoView = (RelativeLayout) findViewById(R.id.energy_year_info_layout);
		mFirstQuarter = (TextView)findViewById(R.id.first_quarter);
		mSecondQuarter = (TextView)findViewById(R.id.second_quarter);
		mThirdQuarter = (TextView)findViewById(R.id.third_quarter);
		mFourthQuarter = (TextView)findViewById(R.id.fourth_quarter);
		
		mTotalPower = (TextView) findViewById(R.id.year_total_power);
		mTotalCharge = (TextView) findViewById(R.id.year_total_charge);
		mYearPeak = (TextView)findViewById(R.id.year_peak);
		mYearValley = (TextView)findViewById(R.id.year_valley);
		
		mScaleView = (ScaleView) findViewById(R.id.scale_view);
		mEnergyGraph = (MeterLineGraph) findViewById(R.id.energy_graph);
		mTimeGallery = (MyGallery) findViewById(R.id.time_gallery);
				
	}
	
	private void setListener(){
		
		mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Without network only a toast is shown and the graph keeps its old values.
				if(CommonUnit.checkNetwork(mContext)){
					energyPointList.clear();
					energyPointListthatmonth.clear();
					mMyProgressDialog.dismiss();
					// Refills the list with twelve zeros so the new year starts from an empty
					// graph.
					for(int i = 0; i < 12; i++){
		   				 energyPointList.add(0f);
		   			 }
					mSelectYear = START_YEAR + position;
					// Removing the pending task before posting a new one means fast scrolling
					// across several years starts only one query chain, for the year left selected
					// 500 ms later.
					mTimeHandler.removeCallbacks(mTimeRunnableTask);
					mTimeHandler.postDelayed(mTimeRunnableTask, 500);
				}else{
					Toast.makeText(mContext, R.string.err_on_network,Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	private void initView() {
		
		// Pads the list to twelve values, whether it is empty or a parse step returned fewer than
		// twelve.
		if(energyPointList.size() == 0){
			for(int i = 0; i < 12; i++){
   				 energyPointList.add(0f);
   			 }
		}else{
			for(int i = energyPointList.size(); i < 12; i++){
				energyPointList.add(i, 0f);
			}
		}		 
		// Each run draws the year afresh, so the line of the last run is removed first.
		mEnergyGraph.init();
		mScaleView.init();
		mEnergyGraph.setLineToFill(0);
		ViewGroup.LayoutParams mLayoutParams = mEnergyGraph.getLayoutParams();
		// Each point gets 40 dp of width, so twelve points make the graph 480 dp wide in pixels.
		mLayoutParams.width = energyPointList.size() * CommonUnit.dip2px(this,40.0f);
		mEnergyGraph.setLayoutParams(mLayoutParams);
		
		String[] days = getResources().getStringArray(R.array.month_array);
		Line mPowerChartLine = new Line();
		for (int i = 0; i < energyPointList.size(); i++) {
			LinePoint mLinePoint = new LinePoint();
			mLinePoint.setX(i);
			mLinePoint.setY(energyPointList.get(i));
			// Points beyond the length of month_array are drawn without a label.
			if(i < days.length){
				mLinePoint.setName(days[i]);	
			}
			mPowerChartLine.addPoint(mLinePoint);
		}
		
		mEnergyGraph.addLine(mPowerChartLine);
		mScaleView.addLine(mPowerChartLine);	
	}
	
	/**
	 * Computes the charge as peak energy times the peak price plus valley energy times the valley
	 * price, adding both through BigDecimal of their float strings; with the default prices 0.6
	 * and 0.5, a peak of 10 and a valley of 4 give about 6 + 2 = 8.
	 */
	private void peakAndValleyView(Float monthPeak, Float monthValley)
	{
		 
		 Float powerCharge = 0.0f;
		 
		 getPeakSetting();

		 BigDecimal bd1 = new BigDecimal(Float.toString(peakPrice*monthPeak));
		 BigDecimal bd2 =  new BigDecimal(Float.toString(monthValley*valleyPrice));
	    	
		 powerCharge = bd1.add(bd2).floatValue();
		 
		 mYearPeak.setText("" + monthPeak);
		 mYearValley.setText("" + monthValley);
		 
		 // Truncate to two decimal places
		 int powerChargeCents = (int) (powerCharge * 100f);
		 // A charge of 8.456 gives 845 cents, then 8 + 45 * 0.01 = 8.45; integer division rounds
		 // toward zero, so no part ever rounds up.
		 powerCharge = (float) (powerChargeCents/100+powerChargeCents%100*0.01);
		 mTotalCharge.setText(""+ powerCharge);
		
	}
	
	/**
	 * Asks for the whole year, 1 January 00:00:00 to 31 December 23:59:59, with an underscore
	 * between date and time, for example 2018-01-01_00:00:00; it also sets the mBaseUrl and
	 * mSubIndex fields that queryMeterInfo and getHttpString read.
	 */
	private void queryYearData(final int year) {
		new Thread(new Runnable(){	
		         public void run(){
		        	String date1=year+"-"+String.format("%02d", 1)+"-"+String.format("%02d", 1)+"_"+"00:00:00";
		        	String date2=year+"-"+12+"-"+String.format("%02d", 31)+"_"+"23:59:59";
					String mac= CommonUnit.removeColon(mControlDevice.getDeviceMac());				  
					getYear=true;
					getMonth=false;
					getDay=false;
					mBaseUrl = "https://stats.example/dataservice/v2/device/stats";
					mSubIndex = "fw_hyyearelec_v1";
					mOKhttpMethod.post(mBaseUrl,mJsonSet.data_send(mSubIndex, mJsonSet.MonthDevide(mac, date1, date2)));
		         }
		 }).start();
	}
			
	/**
	 * Asks for month thatmonth, from its first day to the last day given by
	 * CommonUnit.checkMonthDay, and marks the reply as month data.
	 */
	private void getthatmonth(final int year){
		new Thread(new Runnable(){
			public void run(){
				int month = thatmonth;
        		int day = CommonUnit.checkMonthDay(year, thatmonth);
				String date1=year+"-"+String.format("%02d",month)+"-"+String.format("%02d", 1)+"_"+"00:00:00";
				String date2=year+"-"+String.format("%02d",month)+"-"+String.format("%02d", day)+"_"+"23:59:59";		
				getYear=false;
				getMonth=true;
				getDay=false;
				String mac= CommonUnit.removeColon(mControlDevice.getDeviceMac());				  
				mBaseUrl = "https://stats.example/dataservice/v2/device/stats";
				mSubIndex = "fw_hymonthelec_v1";
				getYear = false;
				mOKhttpMethod.post(mBaseUrl,mJsonSet.data_send(mSubIndex, mJsonSet.MonthDevide(mac, date1, date2)));
			}
		}).start();
	}
	
	/**
	 * Asks for the single day thatmonth/thatday; the local mBaseUrl and mSubIndex shadow the
	 * fields, so the fields keep the month values, and the body is built with Devide instead of
	 * MonthDevide.
	 */
	private void getthatday(final int year) {
		new Thread(new Runnable(){	
		         public void run(){
		        	int month = thatmonth;
        		    int day = thatday;
		        	String date1=year+"-"+String.format("%02d",month)+"-"+String.format("%02d", day)+"_"+"00:00:00";
		        	String date2=year+"-"+String.format("%02d",month)+"-"+String.format("%02d", day)+"_"+"23:59:59";
		   			getYear=false;
					getMonth=false;
					getDay=true;
					String mac= CommonUnit.removeColon(mControlDevice.getDeviceMac());				  
					String mBaseUrl = "https://stats.example/dataservice/v2/device/stats";
					String mSubIndex = "fw_hydayelec_v1";
					Log.i("qwer", "data:"+date1);
					mOKhttpMethod.post(mBaseUrl, mJsonSet.data_send(mSubIndex, mJsonSet.Devide(mac, date1, date2)));
		         }
		 }).start();
	}
	
	/**
	 * Runs on the main thread; message 3 means the post's reply is ready in getUpdataData, message
	 * 4 means the request timed out.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage event) {
		Map<Integer, Float> map=new HashMap<Integer, Float>();	
		switch (event.getMessage()) {
			case 3:
				Log.i("qwer", mOKhttpMethod.getUpdataData());
				if(getYear){
					try {
						// The reply holds table[0] with a total count and a values array of
						// objects with elec and occurtime.
						JSONObject jsonObject =new JSONObject(mOKhttpMethod.getUpdataData());			
						JSONArray table = jsonObject.getJSONArray("table");
						JSONObject jsonObj=table.getJSONObject(0);
						int total = jsonObj.getInt("total");

						if(total!=0){
							// More than 500 records only raise a warning toast; parsing goes on.
							if(total > 500){
								Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
							}	
							JSONArray ListArray=jsonObj.getJSONArray("values");
							for(int i2=0;i2<ListArray.length();i2++){
								JSONObject all_data=ListArray.getJSONObject(i2);
								// Readings are in hundredths, so elec 1234 becomes 12.34, and zero
								// readings are skipped so the map holds only months with use.
								int dvalInt = all_data.getInt("elec");
								if(dvalInt!=0){
									String dtvalString=all_data.getString("occurtime");
									// Characters 5 to 7 of occurtime are the month, so 2018-03-...
									// gives 3 and map key 2.
									int dataMonth = Integer.parseInt(dtvalString.substring(5,7));
									float meterVal=(float)(dvalInt*0.01);
									map.put(dataMonth-1, meterVal);
								}
							}
							mre_source=MeterInfoReslut.hashsort(map);						
							dataList =mre_source.getDataList();
							tempEnergyList =mre_source.getTempEnergyList();						
						  			    					    
							// The year values come from parseResult_year; the first sorted entry
							// picks the month for the next query, and getthatmonth then posts a
							// new request whose reply brings onEvent back in the month branch.
							energyPointList  = MeterInfoReslut.parseResult_year(dataList,tempEnergyList);
							thatmonth = (Integer)dataList.get(0)+1;
							dataList.clear();
							tempEnergyList.clear();
							getthatmonth(mSelectYear);
						} else{
							mMyProgressDialog.dismiss();
			    			initView();
			    			getQuarterData(energyPointList);
			    		}
					} catch (JSONException e1) {
						e1.printStackTrace();
						mMyProgressDialog.dismiss();
						initView();
						getQuarterData(energyPointList);
					}					
			    }
				else if(getMonth){
					map.clear();
					try {
						JSONObject jsonObject =new JSONObject(mOKhttpMethod.getUpdataData());			
						JSONArray table = jsonObject.getJSONArray("table");
							
						JSONObject jsonObj=table.getJSONObject(0);

						int total = jsonObj.getInt("total");
						if(total!=0){
							if(total > 500){
								Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
							}
							JSONArray ListArray=jsonObj.getJSONArray("values");
							for(int i2=0;i2<ListArray.length();i2++){
								JSONObject all_data=ListArray.getJSONObject(i2);
								int dvalInt = all_data.getInt("elec");
								if(dvalInt!=0){
									String dtvalString=all_data.getString("occurtime");
									// Characters 8 to 10 of occurtime are the day, so day 05 goes
									// under key 4.
									String dayStr = dtvalString.substring(8,10);
									int day = Integer.parseInt(dayStr);
								    
									float meterVal=(float)(dvalInt*0.01);
									map.put(day-1, meterVal);
								    
								}
							}
							mre_source=MeterInfoReslut.hashsort(map);						
							dataList =mre_source.getDataList();
							tempEnergyList =mre_source.getTempEnergyList();
							energyPointListthatmonth = MeterInfoReslut.parseResult_month(dataList,tempEnergyList);
							thatday = (Integer)dataList.get(0)+1;
							powerFirstmonth=0;
							// Adds the daily values exactly through BigDecimal, then cuts to
							// cents: 1.25 + 2.5 = 3.75, times 100 is 375, giving 3 + 75 * 0.01 =
							// 3.75.
							for(int i=0;i < energyPointListthatmonth.size();i++){
								
								 BigDecimal bd1 = new BigDecimal(Float.toString(powerFirstmonth));
								 BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointListthatmonth.get(i)));	    	
								 powerFirstmonth = bd1.add(bd2).floatValue();
								
							}
							powerFirstmonth = powerFirstmonth * 100f;
							powerFirstmonth = (float) ((int)powerFirstmonth/100+(int)powerFirstmonth%100*0.01);

							Log.i("qwer","firtmonth"+thatmonth+"thatday"+thatday);
							dataList.clear();
							tempEnergyList.clear();
							getthatday(mSelectYear);				 
						}
						else{
							mMyProgressDialog.dismiss();
			    			initView();
			    			getQuarterData(energyPointList);
			    		}					
					} catch (JSONException e1) {
						e1.printStackTrace();
					}					
				}
			    else if(getDay){
			    	map.clear();
			    	try {
						JSONObject jsonObject =new JSONObject(mOKhttpMethod.getUpdataData());			
						JSONArray table = jsonObject.getJSONArray("table");
						JSONObject jsonObj=table.getJSONObject(0);
						
						int total = jsonObj.getInt("total");
						
						if(total!=0){
							if(total > 500){
								Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
							}							
							JSONArray ListArray=jsonObj.getJSONArray("values");
							for(int i2=0;i2<ListArray.length();i2++){
								JSONObject all_data=ListArray.getJSONObject(i2);
								int dvalInt = all_data.getInt("elec");
								if(dvalInt != 0){
									String dtvalString = all_data.getString("occurtime");
									// Characters 11 to 13 of occurtime are the hour, so
									// ..._14:30:00 goes under key 14.
									String hourString =dtvalString.substring(11, 13);
									String minString =dtvalString.substring( 14, 16);
									int hour = Integer.parseInt(hourString);
									int min = Integer.parseInt(minString);
			    					int  data = hour;
			    					float meterVal=(float)(dvalInt*0.01);
									map.put(data, meterVal);
								}
							}
							mre_source=MeterInfoReslut.hashsort(map);
							dataList =mre_source.getDataList();
							tempEnergyList =mre_source.getTempEnergyList();
							energyPointListthatday = MeterInfoReslut.parseResult_day(dataList,tempEnergyList);
							
							powerFirstday=0;
							for(int i=0;i < energyPointListthatday.size();i++){
								
								BigDecimal bd1 = new BigDecimal(Float.toString(powerFirstday));
								BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointListthatday.get(i)));	    	
								powerFirstday = bd1.add(bd2).floatValue();
							}
							powerFirstday = powerFirstday * 100f;
							powerFirstday = (float) ((int)powerFirstday/100+(int)powerFirstday%100*0.01);

							// The month's slot becomes month sum plus day sum; for thatmonth 3
							// that is index 2, and 3.75 + 0.42 gives 4.17.
							energyPointList.set(thatmonth-1,powerFirstmonth+powerFirstday);

							dataList.clear();
							tempEnergyList.clear();
						}
						else{
							// With no hourly records only the month sum goes into the slot.
							energyPointList.set(thatmonth-1,powerFirstmonth);
						}
						// Results are drawn only while the screen is active; since onEvent already
						// runs on the main thread, runOnUiThread runs the block at once.
						if(mIsActive ){
     			    	runOnUiThread(new Runnable() {
 							
 							@Override
 							public void run() {
 								mMyProgressDialog.dismiss();
 								initView();
 								getQuarterData(energyPointList); 							
 							}
     			    	});
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}		    	 
				}
				break;
			case 4:
				// On a timeout the user is sent back to the tab screen and this screen closes.
				Toast.makeText(mContext, "获取数据超时，请重试", Toast.LENGTH_SHORT).show();
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				break;
			default:
				break;
		}	
	}
	
	/**
	 * Fetches the year with a GET built from the mBaseUrl and mSubIndex fields left by the last
	 * query, a space between date and time, and unit year; a null reply sends the user to the tab
	 * screen.
	 */
	private void queryMeterInfo(final int year) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String date1 = year + "-" + String.format("%02d", 1) + "-" + String.format("%02d", 1) + " " + "00:00:00";
				String date2 = year + "-" + 12 + "-" + String.format("%02d", 31) + " " + "23:59:59";
				String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("device_id", mac));
				params.add(new BasicNameValuePair("sub_index", mSubIndex));
				params.add(new BasicNameValuePair("timestart", date1));
				params.add(new BasicNameValuePair("timeend", date2));
				params.add(new BasicNameValuePair("unit", "year"));
				String param = URLEncodedUtils.format(params, "UTF-8");
				String baseUrl = mBaseUrl;
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
				String url = getMethod.getURI().toString();
				Log.e("qwer", "url--->" + url);
				
				try {
					JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyYearActivity.this, 2);
					jsonAccessor.enableJsonLog(true);
					jsonAccessor.setReturnString(true);
					String resultoriginaltemp = jsonAccessor.execute(url, null,null);
					if(resultoriginaltemp != null){
						JSONObject jsonObject = new JSONObject(resultoriginaltemp);
						code = jsonObject.getString("code");
						if(Integer.parseInt(code) == 200){
							JSONObject jList = new JSONObject(resultoriginaltemp);
							JSONArray jsonArray = jList.getJSONArray("list");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);

								// The last two characters of dtval are the month, so 2018-03 gives
								// 3 and writes index 2; dval is in hundredths.
								String data = jsonObj.getString("dtval");
								String subString = data.substring(data.length() - 2);
								int dataMonth = Integer.parseInt(subString);

								int value = Integer.parseInt(jsonObj.getString("dval"));
								float meterVal = (float) (value * 0.01);
								energyPointList.set(dataMonth - 1, meterVal);
							}
						}
					}else{
						CommonUnit.toActivity(MeterSp2EnergyYearActivity.this, HonyarTabActivity.class);
						finish();
					}
					if (mIsActive) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mMyProgressDialog.dismiss();
								// A code other than 200 shows its error, yet the graph is still
								// drawn and the peak/valley query still starts.
								if(Integer.parseInt(code) != 200){
									CommonUnit.httpErrorInfoShow(mContext,
											Integer.parseInt(code));
								}
								initView();
								getQuarterData(energyPointList);
								queryPeakAndValley(mSelectYear);
							}
						});
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Adds the peak hours returned by getHttpString into yearPeak, sums all monthly values as the
	 * total, and takes valley as total minus peak; a total of 120 with a peak of 80 gives a valley
	 * of 40.
	 */
	private void queryPeakAndValley(final int year)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<Float> peakEnergyList  = new ArrayList<Float>();
				Float totalPower = 0.0f;
				peakEnergyList = getHttpString(year);
							
				if(peakEnergyList.size()!=0){
					for(int i=0;i<peakEnergyList.size();i++){
						
						BigDecimal bd1 = new BigDecimal(Float.toString(yearPeak));
						BigDecimal bd2 =  new BigDecimal(Float.toString(peakEnergyList.get(i)));	    	
						
						yearPeak = bd2.add(bd1).floatValue();
					}
				}
				for(int i=0;i<energyPointList.size();i++){
					
					BigDecimal bd1 = new BigDecimal(Float.toString(totalPower));
					BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointList.get(i)));	    	
					
					totalPower = bd2.add(bd1).floatValue();
				}
				BigDecimal bd1 = new BigDecimal(Float.toString(totalPower));
				BigDecimal bd2 =  new BigDecimal(Float.toString(yearPeak));
				
				yearValley = bd1.subtract(bd2).floatValue();
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						peakAndValleyView(yearPeak, yearValley);
					}
				});
			}
		}).start();
	}
	
	 /**
	  * Only runs while active; it shows the dialog, draws the zeroed graph and starts the year
	  * query.
	  */
	 Runnable mTimeRunnableTask = new Runnable() {
			
			@Override
			public void run() {
				if(mIsActive){
					waitingProgress();
					initView();
					queryYearData(mSelectYear);
				} 
			}
		};
		
		/**
		 * Created with the activity, so the delayed task runs on the main thread.
		 */
		Handler mTimeHandler = new Handler();
		
		private void waitingProgress() 
		{
			mMyProgressDialog.setMessage(R.string.query_state);
			mMyProgressDialog.show();
		}
		
		/**
		 * Blocking request, called from a background thread; for the current year it asks for
		 * yesterday, for past years 31 December, and the month is not zero padded, as in
		 * 2019-3-05.
		 */
		private ArrayList<Float> getHttpString(final int year){	
			ArrayList<Float> peakEnergyList = new ArrayList<Float>();

			peakEnergyList.clear();
			String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());

			int currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
			int currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
			int currentDay = CommonUnit.getDayByMill(System.currentTimeMillis());

		    String date1;
			String date2;
			if (year == currentYear) {
				date1 = year + "-" + currentMonth + "-" + String.format("%02d", currentDay - 1) + " " + "00:00:00";
				date2 = year + "-" + currentMonth + "-" + String.format("%02d", currentDay - 1) + " " + "23:59:59";
			} else {
				date1 = year + "-" + 12 + "-" + String.format("%02d", 31) + " " + "00:00:00";
				date2 = year + "-" + 12 + "-" + String.format("%02d", 31) + " " + "23:59:59";
			}

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("device_id", mac));
			params.add(new BasicNameValuePair("sub_index", mSubIndex));
			params.add(new BasicNameValuePair("timestart", date1));
			params.add(new BasicNameValuePair("timeend", date2));
			params.add(new BasicNameValuePair("unit", "day"));
			String param = URLEncodedUtils.format(params, "UTF-8");
			String baseUrl = mBaseUrl;
			HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
			String url = getMethod.getURI().toString();
			Log.e("qwer", "--->day-url= " + url);
			JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyYearActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			jsonAccessor.setReturnString(true);
			String resultoriginaltemp = jsonAccessor.execute(url, null,null);
			try {
				JSONObject jsonObject = new JSONObject(resultoriginaltemp);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				JSONObject jsonObjectList = jsonArray.getJSONObject(0);
				// dval is itself a JSON string whose Peak entry is another JSON string keyed 0 to
				// 23, one reading per hour in hundredths.
				JSONObject jsonObject1 = new JSONObject(jsonObjectList.getString("dval"));
				JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("Peak"));
				for(int i=0;i<24;i++){
					 int value = jsonObject2.getInt(i+"");
                     float meterVal = (float) (value * 0.01);
                     
                     getPeakSetting();
					 // Hours from peakStartHour up to but not including peakEndHour are kept; an
					 // end of 0 counts as 24, so start 22 with end 0 keeps hours 22 and 23.
					 if(peakEndHour != 0){
						if(i >= peakStartHour && i < peakEndHour){
							peakEnergyList.add(meterVal);
						}
					 }else{
						peakEndHour = 24;
						if(i >= peakStartHour && i < peakEndHour){
							peakEnergyList.add(meterVal);
						}
					 }
				}
			} catch (JSONException e1) {
			 e1.printStackTrace();
			}
			
			return peakEnergyList;
		}
		
		/**
		 * Defaults when nothing is saved are a 6 to 22 peak window at 0.6 and a 0.5 valley price.
		 */
		private void getPeakSetting() {
			peakStartHour = mSharedPowerWaste.getInt("peakStartHour", 6);
			peakEndHour = mSharedPowerWaste.getInt("peakEndHour", 22);
			peakPrice = mSharedPowerWaste.getFloat("peakPrice", 0.6f);
			valleyPrice = mSharedPowerWaste.getFloat("valleyPrice", 0.5f);

		}
		
		/**
		 * Quarters are indices 0 to 2, 3 to 5, 6 to 8 and 9 to the end, so the list must hold at
		 * least nine values.
		 */
		private void getQuarterData(ArrayList<Float> energyPointList)
		{
			
			Float firstQuarter = 0.0f;
			Float secondQuarter = 0.0f;
			Float thirdQuarter = 0.0f;
			Float fourthQuarter = 0.0f;
			Float totalPower = 0.0f;
			
			for (int i = 0; i < 3; i++) {
				BigDecimal bd1 = new BigDecimal(Float.toString(firstQuarter));
				BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointList.get(i)));	    	
				
				firstQuarter = bd1.add(bd2).floatValue();
			}
			
			for (int i = 3; i < 6; i++) {
				BigDecimal bd1 = new BigDecimal(Float.toString(secondQuarter));
				BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointList.get(i)));	    	
				
				secondQuarter = bd1.add(bd2).floatValue();
	            
			}
			
			for (int i = 6; i < 9; i++) {
				BigDecimal bd1 = new BigDecimal(Float.toString(thirdQuarter));
				BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointList.get(i)));	    	
				
				thirdQuarter = bd1.add(bd2).floatValue();
			}
			
			for (int i = 9; i < energyPointList.size(); i++) {
				BigDecimal bd1 = new BigDecimal(Float.toString(fourthQuarter));
				BigDecimal bd2 =  new BigDecimal(Float.toString(energyPointList.get(i)));	    	
				
				fourthQuarter = bd1.add(bd2).floatValue();
			}
			
			BigDecimal bd1 = new BigDecimal(Float.toString(firstQuarter));
			BigDecimal bd2 =  new BigDecimal(Float.toString(secondQuarter));
			
			float f1 = bd1.add(bd2).floatValue();
			
			
			BigDecimal bd3 = new BigDecimal(Float.toString(thirdQuarter));
			BigDecimal bd4 =  new BigDecimal(Float.toString(fourthQuarter));
			
			float f2 = bd3.add(bd4).floatValue();
			
			
			BigDecimal bd5 = new BigDecimal(Float.toString(f1));
			BigDecimal bd6 =  new BigDecimal(Float.toString(f2));
			
			float f3 = bd5.add(bd6).floatValue();
			
			// The total is added from the unrounded quarters, so it can differ by a cent from the
			// sum of the shown quarters.
			totalPower = f3; 
			       
			// Rounds to two decimals by Math.round, so 12.346 becomes 1234.6, then 1235, then
			// 12.35.
			totalPower = Math.round(totalPower * 100)/100.0f;
			firstQuarter   = Math.round(firstQuarter * 100)/100.0f;
			secondQuarter  = Math.round(secondQuarter * 100)/100.0f;
			thirdQuarter   = Math.round(thirdQuarter * 100)/100.0f;
			fourthQuarter  = Math.round(fourthQuarter * 100)/100.0f;
			mFirstQuarter.setText(firstQuarter + "");
			mSecondQuarter.setText(secondQuarter + "");
			mThirdQuarter.setText(thirdQuarter + "");
			mFourthQuarter.setText(fourthQuarter +"");
			mTotalPower.setText(totalPower+"");
		}

	 @Override
		protected void onResume() {
		 	// Registering on resume and unregistering on pause means replies arriving while paused
		 	// are not delivered to onEvent.
		 	EventBus.getDefault().register(this);
			super.onResume();
			mIsActive=true;
		}
	 
	 @Override
		protected void onPause() {
			super.onPause();
			mIsActive=false;
			EventBus.getDefault().unregister(this);
			mMyProgressDialog.dismiss();
		}
}
