/*
 * Shows one day's energy use of a meter device as a half-hourly line chart, with totals for
 * energy, peak energy, valley energy and charge. Picking a day in the gallery resets the chart
 * slots. After a 500 ms debounce, queryDayData sends a request on a background thread. The reply
 * arrives as an EventBus event on the main thread, where onEvent parses the readings, fills
 * energyPointList and powerTotal, and calls initView. initView redraws the graph and the scale,
 * then getPeakAndValleySetting splits the total into peak and valley energy using times and prices
 * from shared preferences. The static mIsActive flag (set in onResume, cleared in onPause along
 * with EventBus registration) gates each query and each UI update.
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
import com.norvidor.honyar.data.DeviceType;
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
import java.util.Collections;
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

public class MeterSp2EnergyTodayActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it. The debounced runnable, onEvent and
     * queryMeterInfor2 all check it before touching views.
     */
    private static boolean mIsActive = true;
    private Context mContext = this;
    private TimeAdapter mTimeAdapter;
    private MyGallery mTimeGallery;
    private MeterLineGraph mEnergyGraph;
    /**
     * Gallery labels for day 1 through the current day, taken from the front of day_array.
     */
    private ArrayList<String> mTimeList = new ArrayList<String>();
    /**
     * One value per half-hour slot: index i is drawn at x = i and counted by peakPowerCount. Each
     * day selection refills it with 48 zeros, and parseResult replaces it when a reply is parsed.
     */
    private ArrayList<Float> energyPointList = new ArrayList<Float>();
    /**
     * Per-slot peak shares (and, below, valley shares). getPeakAndValleySetting clears both before
     * each count so redraws don't append.
     */
    private ArrayList<Float> peakEnergyList = new ArrayList<Float>();
    private ArrayList<Float> valleyEnergyList = new ArrayList<Float>();
    /**
     * dataList and tempEnergyList run in parallel: entry k of dataList is a minute of the day
     * (hour * 60 + minute) and entry k of tempEnergyList is the reading taken then. Both are
     * emptied after parseResult has used them.
     */
    private ArrayList<Object> dataList = new ArrayList<Object>();
    private ArrayList<Float> tempEnergyList = new ArrayList<Float>();
    private RelativeLayout mEnergyTodayInfoView;

    private TextView mPowerTotal;
    //峰电量
    private float mPeakPowerTotal = 0;
    //谷电量
    private float mValleyPowerTotal = 0;

    private TextView mChargeTotal;
    private TextView mPeakPower;
    private TextView mValleyPower;
    /**
     * Day total shown on screen. onEvent sets it to highest minus lowest reading; initView
     * replaces it with the slot sum for three device types. Valley energy is derived as this value
     * minus the peak sum.
     */
    public float powerTotal = 0;
    private SharedPreferences mSharedPowerWaste;
    /**
     * Kept in a field so the UI runnable in queryMeterInfor2 can read the response code after the
     * background thread sets it.
     */
    private String code = null;
    /**
     * 1-based day of the current month; gallery position 0 is day 1.
     */
    private int mSelectedDay;
    private ScaleView mScaleView;

    private String mSubIndex;
    private String mBaseUrl;

    /**
     * mJsonSet builds the request body, and mOKhttpMethod sends it and keeps the reply, which
     * onEvent later reads with getUpdataData.
     */
    private JsonSet mJsonSet;
    private OKhttpMethod mOKhttpMethod;
    private ManageDevice mControlDevice;
    private MeterInfoReslut.Re_source mre_source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_sp2_energy_body_layout);
        mMyProgressDialog = MyProgressDialog.createDialog(this);
        findView();
        setListener();
        mIsActive = true;
        mEnergyTodayInfoView.setVisibility(View.VISIBLE);
        // The caller must pass the device. queryDayData reads its MAC, and initView reads its type.
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mre_source = new MeterInfoReslut.Re_source();
        mBaseUrl = "https://data.example/dataservice/v2/device/status";
        mSubIndex = "fw_hongyanelec_v1";
        mOKhttpMethod=new OKhttpMethod();
        mJsonSet=new JsonSet();
        // If this yields 15, days[0] through days[14] are added and position 14 is selected below.
        // day_array must hold at least as many entries as the largest day number.
        mSelectedDay = CommonUnit.getDayByMill(System.currentTimeMillis());//获取当前日期
        String[] days = getResources().getStringArray(R.array.day_array);
        for (int i = 0; i < mSelectedDay; i++) {
            mTimeList.add(days[i]);
        }
        //获取峰谷电设置
        mSharedPowerWaste = getSharedPreferences("powerWasteSetting", Context.MODE_PRIVATE);
        mTimeAdapter = new TimeAdapter(this, mTimeList);
        mTimeGallery.setAdapter(mTimeAdapter);
        // 当前时间，位置从0开始
        mTimeGallery.setSelection(mSelectedDay - 1);
        mScaleView.setUnit("kwh");
        mEnergyGraph.setDrawVScale(false);
    }

    @Override
    protected void onResume() {
        // Registration is paired with the unregister in onPause. EventBus throws if the same
        // subscriber registers twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        super.onResume();
        mIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        // The dialog closes when the screen leaves the foreground. Replies posted after the
        // unregister below never reach onEvent.
        mMyProgressDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    private void findView() {
        mScaleView = (ScaleView) findViewById(R.id.scale_view);
        mEnergyGraph = (MeterLineGraph) findViewById(R.id.energy_graph);
        mTimeGallery = (MyGallery) findViewById(R.id.time_gallery);
        mEnergyTodayInfoView = (RelativeLayout) findViewById(R.id.energy_day_info_layout);
        mPowerTotal = (TextView) findViewById(R.id.day_power_total);
        mChargeTotal = (TextView) findViewById(R.id.day_charge_total);
        mPeakPower = (TextView) findViewById(R.id.day_peak_power);
        mValleyPower = (TextView) findViewById(R.id.day_valley_power);
    }

    private void setListener() {
        mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Without a network, only a toast is shown and the chart keeps the previously
                // drawn day.
                if (CommonUnit.checkNetwork(mContext) == true) {
                    energyPointList.clear();
                    // 48 zero slots let the runnable's initView draw an empty day while waiting.
                    // They also stay on screen if the reply has total 0.
                    for (int i = 0; i < 48; i++)
                        energyPointList.add(i, 0f);
                    mMyProgressDialog.dismiss();
                    mSelectedDay = position + 1;
                    // Removing the pending task before posting debounces the gallery: a quick run
                    // of selections yields one query, for the last day, 500 ms after the last
                    // change.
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

    //用于选择日期后延时设定图表为今日选择的时间
    Handler mTimeHandler = new Handler();
    /**
     * mTimeHandler is created during field initialisation on the main thread, so this runs on the
     * main thread and may touch views.
     */
    Runnable mTimeRunnableTask = new Runnable() {
        public void run() {
            if (mIsActive) {
                // The request thread starts first, then the dialog is shown, then initView draws
                // the zeroed slots. onEvent dismisses the dialog when the reply arrives.
                queryDayData(mSelectedDay);
                waitingProgress();
                initView();
            }
        }
    };

    /**
     * Only days of the current month can be queried, because year and month come from the clock.
     * Month and day are zero-padded, so month 3 is written 03, and an underscore separates date
     * from time.
     */
    private void queryDayData(int day) {

        new Thread(new Runnable() {
            public void run() {
                int year = CommonUnit.getYearByMill(System.currentTimeMillis());
                int month = CommonUnit.getMonthByMill(System.currentTimeMillis());
                String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());
                String startTime = year + "-" + String.format("%02d", month)
                        + "-" + String.format("%02d", day) + "_00:00:00";
                String endTime = year + "-" + String.format("%02d", month) + "-"
                        + String.format("%02d", day) + "_23:59:59";

                Log.i("qwer", startTime + "  " + endTime+"   "+mBaseUrl);
                // Nothing is read back here; onEvent takes the reply from mOKhttpMethod through
                // getUpdataData.
                mOKhttpMethod.post(mBaseUrl, mJsonSet.data_send(mSubIndex,mJsonSet.Devide(mac, startTime, endTime)));



            }
        }).start();
    }


    /**
     * ThreadMode.MAIN delivers on the main thread, so views can be updated directly. Flag 3 means
     * a reply is to be parsed; flag 4 leaves for HonyarTabActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        int msgFlag = event.getMessage();
        if (msgFlag == 3) {
            Log.i("qwer", mOKhttpMethod.getUpdataData());

            try {
                JSONObject jsonObject = new JSONObject(mOKhttpMethod.getUpdataData());
                JSONArray table = jsonObject.getJSONArray("table");
                // Only the first table entry is read. A missing key throws JSONException, handled
                // by the catch at the end.
                JSONObject jsonObj = table.getJSONObject(0);
                int total = jsonObj.getInt("total");

                // Keyed by minute of the day, so two readings at the same minute keep only the
                // later one.
                Map<Integer, Float> map = new HashMap<Integer, Float>();

                if (total != 0) {
                    // More than 500 entries only triggers a warning; parsing still continues.
                    if (total > 500) {
                        Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
                    }
                    JSONArray ListArray = jsonObj.getJSONArray("values");
                    // 获取elec值进行解析
                    for (int i = 0; i < ListArray.length(); i++) {
                        JSONObject all_data = ListArray.getJSONObject(i);

                        int dvalInt = all_data.getInt("elec");
                        // Without this skip, a single zero reading would make powermin 0 and
                        // powerTotal equal to the largest reading.
                        if ( dvalInt == 0) {
                            continue;
                        }
                        // 数据日期 time
                        String dtvalString = all_data.getString("occurtime");
                        // Characters 11–12 of occurtime are the hour and 14–15 the minute. A time
                        // part of 14:30 gives 14 * 60 + 30 = 870.
                        String hourString = dtvalString.substring(11, 13);
                        String minString = dtvalString.substring(14, 16);
                        int hour = Integer.parseInt(hourString);
                        int min = Integer.parseInt(minString);
                        int data = (hour * 60) + min;
                        // elec is in hundredths: 1234 becomes 12.34.
                        float meterVal = (float) (dvalInt * 0.01);

                        map.put(data, meterVal);
                    }

                    mre_source = MeterInfoReslut.hashsort(map);
                    dataList = mre_source.getDataList();
                    tempEnergyList = mre_source.getTempEnergyList();

                    // Collections.max and min throw on an empty collection, so an empty list
                    // yields 0. This happens when every elec value is 0.
                    float powermax = tempEnergyList.isEmpty() ? 0 : Collections.max(tempEnergyList);
                    float powermin = tempEnergyList.isEmpty() ? 0 : Collections.min(tempEnergyList);
                    powerTotal = powermax - powermin;
                    // Rounds to two decimals: 5.678 becomes 567.8, rounds to 568, and ends as
                    // 5.68.
                    powerTotal = Math.round(powerTotal * 100) / (float) 100;
                    energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
                    Log.i("qwer", "energyPointList:" + energyPointList);
                    dataList.clear();
                    tempEnergyList.clear();


                    if (mIsActive) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mMyProgressDialog.dismiss();
                                initView();
                            }
                        });
                    }


                } else {

                    // With total 0 nothing is parsed. initView redraws the zero slots from the
                    // last selection, and powerTotal keeps its previous value unless initView
                    // recomputes it.
                    mMyProgressDialog.dismiss();
                    initView();
                }

            } catch (JSONException e) {
                // On a malformed reply the dialog closes and a toast is shown; the chart keeps
                // what the runnable drew.
                e.printStackTrace();
                mMyProgressDialog.dismiss();
                Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT).show();
            }
        }else if(msgFlag==4){
            // On flag 4 the screen switches to HonyarTabActivity and this activity finishes.
            Toast.makeText(mContext,"获取数据超时，请重试",Toast.LENGTH_SHORT).show();
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        }
    }


    /**
     * Fetches a day in two pages by GET: page_start 0 here, then queryMeterInfor2 for page 1, both
     * appending to dataList and tempEnergyList. Unlike queryDayData, the month is not zero-padded
     * and a space separates date from time.
     */
    private void queryMeterInfo(int day) {

        new Thread(new Runnable() {
            public void run() {
                int year = CommonUnit.getYearByMill(System.currentTimeMillis());
                int month = CommonUnit.getMonthByMill(System.currentTimeMillis());
                String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());
                String startTime = year + "-" + month + "-" + String.format("%02d", day) + " 00:00:00";
                String endTime = year + "-" + month + "-" + String.format("%02d", day) + " 23:59:59";
                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("device_id", mac));
                params.add(new BasicNameValuePair("sub_index", mSubIndex));
                params.add(new BasicNameValuePair("timestart", startTime));
                params.add(new BasicNameValuePair("timeend", endTime));
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("length", "0"));
                params.add(new BasicNameValuePair("page_start", "0"));
                params.add(new BasicNameValuePair("repetition", "0"));
                // URLEncodedUtils form-encodes the values, so the space inside each time becomes
                // "+".
                String param = URLEncodedUtils.format(params, "UTF-8");
                String baseUrl = mBaseUrl;
                // HttpGet only turns the string into a URI here; JSONAccessor.execute sends the
                // request.
                HttpGet getMethod = new HttpGet(baseUrl+"?"+param);
                String url = getMethod.getURI().toString();
                Log.e("qwer", "url= "+url);
                try {
                    JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyTodayActivity.this, 2);
                    jsonAccessor.enableJsonLog(true);
                    jsonAccessor.setReturnString(true);
                    final String resultoriginaltemp = jsonAccessor.execute(url, null, null);
                    // A null result leaves for HonyarTabActivity and finishes this activity.
                    if (resultoriginaltemp != null) {
                        JSONObject jsonObject = new JSONObject(resultoriginaltemp);

                        code = jsonObject.getString("code");

                        // Only code 200 is parsed and leads on to page 2. Any other code ends this
                        // thread with no UI update, and a non-numeric code throws
                        // NumberFormatException, caught below.
                        if (Integer.parseInt(code) == 200) {

                            JSONArray ListArray = jsonObject.getJSONArray("list");
                            int hour, min, data;
                            String dtvalString, hourString, minString, valueString;
                            float meterVal;
                            // 获取dval值进行解析
                            for (int i = 0; i < ListArray.length(); i++) {
                                JSONObject jsonObj = ListArray.getJSONObject(i);
                                String dvalString = jsonObj.getString("dval");


                                // An entry is used only if its decoded text is exactly 334
                                // characters long and the first "ffffffff" at or after index 310
                                // starts exactly at 310.
                                if (CommonUnit.getFromBase64(dvalString).length() == 334) {

                                    int match = CommonUnit.getFromBase64(dvalString).indexOf("ffffffff", 310);
                                    if (match == 310) {

                                        // Eight hex digits are parsed as an int: "000004d2" gives
                                        // 1234, then 12.34 below. A first digit of 8 or more
                                        // exceeds int range and throws, which the generic catch
                                        // handles by ending the run.
                                        valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
                                        int value = Integer.parseInt(valueString, 16);

                                        meterVal = (float) (value * 0.01);
                                        // 数据日期 time
                                        dtvalString = jsonObj.getString("dtval");
                                        hourString = dtvalString.substring(11, 13);
                                        minString = dtvalString.substring(14, 16);
                                        hour = Integer.parseInt(hourString);
                                        min = Integer.parseInt(minString);
                                        data = (hour * 60) + min;
                                        Log.i("qwer:", "last:" + meterVal + ":" + data);
                                        dataList.add(data);
                                        tempEnergyList.add(meterVal);
                                    }
                                }

                            }
                            // Page 2 reuses this device and time range; it runs on a new thread
                            // and adds to the same lists.
                            queryMeterInfor2(mac, startTime, endTime);
                        }

                    } else {
                        CommonUnit.toActivity(MeterSp2EnergyTodayActivity.this, HonyarTabActivity.class);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }).start();

    }


    /**
     * Fetches page_start 1 and is reached only from queryMeterInfo after a 200 response for page
     * 0.
     */
    private void queryMeterInfor2(final String mac, final String startTime, final String endTime) {
        new Thread(new Runnable() {
            public void run() {
                List<BasicNameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("device_id", mac));
                params.add(new BasicNameValuePair("sub_index", mSubIndex));
                params.add(new BasicNameValuePair("timestart", startTime));
                params.add(new BasicNameValuePair("timeend", endTime));
                params.add(new BasicNameValuePair("offset", "0"));
                params.add(new BasicNameValuePair("length", "0"));
                params.add(new BasicNameValuePair("page_start", "1"));
                params.add(new BasicNameValuePair("repetition", "0"));
                String param = URLEncodedUtils.format(params, "UTF-8");
                String baseUrl = mBaseUrl;
                HttpGet getMethod = new HttpGet(baseUrl + "?" + param);
                String url = getMethod.getURI().toString();
                Log.e("qwer", "url2= " + url);
                try {
                    JSONAccessor jsonAccessor = new JSONAccessor(MeterSp2EnergyTodayActivity.this, 2);
                    jsonAccessor.enableJsonLog(true);
                    jsonAccessor.setReturnString(true);
                    final String resultoriginaltemp = jsonAccessor.execute(url, null, null);
                    if (resultoriginaltemp != null) {
                        JSONObject jsonObject = new JSONObject(resultoriginaltemp);

                        code = jsonObject.getString("code");

                        if (Integer.parseInt(code) == 200) {

                            JSONArray ListArray = jsonObject.getJSONArray("list");
                            int hour, min, data, value;
                            String dtvalString, hourString, minString, valueString;
                            float meterVal;
                            // 获取dval值进行解析
                            for (int i = 0; i < ListArray.length(); i++) {
                                JSONObject jsonObj = ListArray.getJSONObject(i);
                                String dvalString = jsonObj.getString("dval");

                                if (CommonUnit.getFromBase64(dvalString).length() == 334) {

                                    int match = CommonUnit.getFromBase64(dvalString).indexOf("ffffffff", 310);
                                    if (match == 310) {

                                        valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
                                        value = Integer.parseInt(valueString, 16);

                                        meterVal = (float) (value * 0.01);
                                        // 数据日期 time
                                        dtvalString = jsonObj.getString("dtval");
                                        hourString = dtvalString.substring(11, 13);
                                        minString = dtvalString.substring(14, 16);
                                        hour = Integer.parseInt(hourString);
                                        min = Integer.parseInt(minString);
                                        data = (hour * 60) + min;
                                        Log.i("qwer:", "last2:" + meterVal + ":" + data);
                                        dataList.add(data);
                                        tempEnergyList.add(meterVal);
                                    }
                                }

                            }
                        }
                        // Runs for any non-null response, even when this page's code isn't 200. In
                        // that case parseResult gets only what page 1 added.
                        energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
                        dataList.clear();
                        tempEnergyList.clear();
                    } else {
                        CommonUnit.toActivity(MeterSp2EnergyTodayActivity.this, HonyarTabActivity.class);
                        finish();
                    }
                    if (mIsActive) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mMyProgressDialog.dismiss();
                                // A non-200 code is reported through httpErrorInfoShow, and the
                                // chart is redrawn either way.
                                if (Integer.parseInt(code) != 200) {
                                    CommonUnit.httpErrorInfoShow(mContext, Integer.parseInt(code));
                                }
                                initView();
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }).start();
    }

    /**
     * Does nothing when energyPointList is empty, so the graph and the totals stay as they were.
     */
    private void initView() {
        if (energyPointList.size() != 0) {
            int hour = 0;
            int min = 0;
            Line mPowerChartLine;

            ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
            // Each point gets 40 dp of width, so 48 points make the graph 48 * 40 = 1920 dp wide.
            layoutParams.width = energyPointList.size()
                    * CommonUnit.dip2px(this, 40);
            mEnergyGraph.setLayoutParams(layoutParams);
            // Each run draws afresh, so the lines of the last run are removed first.
            mEnergyGraph.init();
            mScaleView.init();
            mEnergyGraph.setLineToFill(0);

            mPowerChartLine = new Line();
            for (int i = 0; i < energyPointList.size(); i++) {
                LinePoint lp = new LinePoint();
                // min is advanced before use, so each point is labelled with the end of its half
                // hour: i = 0 is "00:30", i = 1 is "01:00", and i = 47 reaches hour 24, which
                // wraps to "00:00".
                min += 30;
                if (min == 60) {
                    min = 0;
                    hour++;
                }
                if (hour >= 24)
                    hour -= 24;
                lp.setX(i);
                // Negative values are drawn at 0; the totals still use the raw values.
                if (energyPointList.get(i).floatValue() < 0) {
                    lp.setY(0);
                } else {
                    lp.setY(energyPointList.get(i).floatValue());
                }
                lp.setName(String.format("%02d:%02d", hour, min));
                mPowerChartLine.addPoint(lp);
            }

            mEnergyGraph.addLine(mPowerChartLine);
            mScaleView.addLine(mPowerChartLine);
            //这几种设备类型的总电量按各点电量累加
            if (mControlDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A ||
                    mControlDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A ||
                    mControlDevice.getDeviceType() == DeviceType.GDT_MS4_METER) {
                // For these types the total is the slot sum rather than highest minus lowest.
                // Adding through Float.toString and BigDecimal sums the printed decimals, so 0.1
                // plus 0.2 gives 0.3, not binary float drift.
                powerTotal = 0;
                for (int i = 0; i < energyPointList.size(); i++) {
                    BigDecimal b1 = new BigDecimal(Float.toString(powerTotal));
                    BigDecimal b2 = new BigDecimal(Float.toString(energyPointList.get(i)));
                    powerTotal = b2.add(b1).floatValue();
                }
            }

            mPowerTotal.setText(powerTotal + "");
            // Must follow the final powerTotal, because valley energy is computed as powerTotal
            // minus the peak sum.
            getPeakAndValleySetting();
        }
    }

    //set info
    private void getPeakAndValleySetting() {
        // With nothing saved, peak runs 06:00 to 22:00, priced at 0.6 for peak and 0.5 for valley.
        int peakStartHour = mSharedPowerWaste.getInt("peakStartHour", 6);
        int peakStartMinute = mSharedPowerWaste.getInt("peakStartMinute", 0);
        int peakEndHour = mSharedPowerWaste.getInt("peakEndHour", 22);
        int peakEndMinute = mSharedPowerWaste.getInt("peakEndMinute", 0);
        float peakPrice = mSharedPowerWaste.getFloat("peakPrice", 0.6f);

        mSharedPowerWaste.getInt("valleyStartHour", 22);
        mSharedPowerWaste.getInt("valleyStartMinute", 0);
        mSharedPowerWaste.getInt("valleyEndHour", 6);
        mSharedPowerWaste.getInt("valleyEndMinute", 0);
        float valleyPrice = mSharedPowerWaste.getFloat("valleyPrice", 0.5f);

        peakEnergyList.clear();
        valleyEnergyList.clear();

        // peakPowerCount sets both mPeakPowerTotal and mValleyPowerTotal, which the charge below
        // uses.
        peakPowerCount(peakStartHour, peakStartMinute, peakEndHour, peakEndMinute);
        /* 不然可能出现 1.001234523423455 等莫名其妙的数据, 将它格式化一下 */
        /*
         * 1.乘100后取整(截去多余小数); 2.这个整数整除和取余,
         * 前位和后位拆开就是处理好的数据了
         */
        float powerCharge = mPeakPowerTotal * peakPrice + mValleyPowerTotal * valleyPrice;
        // Truncates to cents: 3.4567 becomes 345, then 3 + 45 * 0.01 = 3.45. The result is cut,
        // not rounded.
        int totalCharge = (int) (powerCharge * 100);

        powerCharge = (float) (totalCharge / 100 + totalCharge % 100 * 0.01);
        mChargeTotal.setText("" + powerCharge);

    }

    /**
     * Slot i covers half-hour i of the day, so i / 2 is its hour. Slots in hours strictly between
     * the start and end hours count whole. With the defaults 06:00 to 22:00, slots 12 through 43
     * are counted as peak.
     */
    private void peakPowerCount(int peakStartHour, int peakStartMinute, int peakEndHour, int peakEndMinute) {
        int date;
        float energy;
        for (int i = 0; i < energyPointList.size(); i++) {
            energy = 0;
            date = i / 2;
            // Hours strictly inside the window count only when start is before end. For a window
            // such as 22:00 to 06:00, no hour is both above 22 and below 6, so only the boundary
            // hours count.
            if (date > peakStartHour && date < peakEndHour) {
                energy = energyPointList.get(i);
            } else if (date == peakStartHour) {
                // At the start hour, minute 0 counts both slots; any other minute counts only the
                // odd (second) slot. With start 07:15, slot 15 counts and slot 14 doesn't.
                if (peakStartMinute == 0) {
                    energy = energyPointList.get(i);
                } else if (peakStartMinute <= 30) {
                    if (i % 2 != 0) {
                        energy = energyPointList.get(i);
                    }
                } else {
                    if ((i + 1) % 2 == 0) {
                        energy = energyPointList.get(i).floatValue();
                    }
                }
            } else if (date == peakEndHour) {
                // At the end hour, minute 0 counts nothing, 1 to 30 counts the even (first) slot,
                // and above 30 counts both.
                if (peakEndMinute == 0) {
                    energy = 0;
                } else if (peakEndMinute <= 30) {
                    if (i % 2 == 0) {
                        energy = energyPointList.get(i);
                    }
                } else {
                    energy = energyPointList.get(i).floatValue();
                }
            }
            peakEnergyList.add(energy);
        }
        mPeakPowerTotal = 0;
        for (int j = 0; j < peakEnergyList.size(); j++) {
            // Summed through BigDecimal strings, like the total in initView, to keep decimals
            // exact.
            BigDecimal b1 = new BigDecimal(Float.toString(mPeakPowerTotal));
            BigDecimal b2 = new BigDecimal(Float.toString(peakEnergyList.get(j)));
            mPeakPowerTotal = b2.add(b1).floatValue();
        }
        BigDecimal b1 = new BigDecimal(Float.toString(mPeakPowerTotal));
        BigDecimal b2 = new BigDecimal(Float.toString(powerTotal));
        // Valley is whatever the peak sum leaves of powerTotal, so it comes out negative when
        // powerTotal is smaller than the peak sum.
        mValleyPowerTotal = b2.subtract(b1).floatValue();
        mValleyPower.setText("" + mValleyPowerTotal);
        mPeakPower.setText("" + mPeakPowerTotal);
    }

    /* 谷电的计算公式 */
    private void valleyPowerCount(int valleyStartHour, int valleyStartMinute, int valleyEndHour, int valleyEndMinute) {
        int date;
        float energy;
        for (int i = 0; i < energyPointList.size(); i++) {
            energy = 0;
            date = i / 2;
            if (date <= valleyStartHour && date >= valleyEndHour) {
                if (date == valleyStartHour) {
                    if (valleyStartMinute == 0) {
                        energy = energyPointList.get(i).floatValue();
                    } else if (valleyStartMinute <= 30) {
                        if (i % 2 != 0) {
                            energy = energyPointList.get(i).floatValue();
                        }
                    } else {
                        if ((i + 1) % 2 == 0) {
                            // For an odd slot this takes the value of the following slot, not its
                            // own.
                            energy = energyPointList.get(i + 1).floatValue();
                        }
                    }
                } else if (date == valleyEndHour) {
                    if (valleyEndMinute == 0) {
                        if (i % 2 == 0) {
                            energy = energyPointList.get(i).floatValue();
                        }
                    } else if (valleyEndMinute <= 30) {
                        if (i % 2 != 0) {
                            energy = energyPointList.get(i).floatValue();
                        }
                    } else {
                        if ((i + 1) % 2 == 0) {
                            energy = energyPointList.get(i + 1).floatValue();
                        }
                    }

                }
            } else {
                energy = energyPointList.get(i).floatValue();
            }
            valleyEnergyList.add(energy);
        }
        mValleyPowerTotal = 0;
        for (int j = 0; j < valleyEnergyList.size(); j++) {
            BigDecimal b1 = new BigDecimal(Float.toString(mValleyPowerTotal));
            BigDecimal b2 = new BigDecimal(Float.toString(valleyEnergyList.get(j)));
            mValleyPowerTotal = b2.add(b1).floatValue();
        }
        BigDecimal b1 = new BigDecimal(Float.toString(mValleyPowerTotal));
        BigDecimal b2 = new BigDecimal(Float.toString(powerTotal));
        mPeakPowerTotal = b2.subtract(b1).floatValue();
        mPeakPower.setText("" + mPeakPowerTotal);
        mValleyPower.setText("" + mValleyPowerTotal);

    }

    /**
     * Created in onCreate. waitingProgress shows it; a parsed reply, a parse failure or onPause
     * dismisses it.
     */
    private MyProgressDialog mMyProgressDialog;

    /**
     * Shows the query-state message while a day's request is pending.
     */
    private void waitingProgress() {
        mMyProgressDialog.setMessage(R.string.query_state);
        mMyProgressDialog.show();
    }

}
