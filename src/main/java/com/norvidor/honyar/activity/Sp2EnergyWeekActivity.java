/*
 * Shows a plug's energy use for a chosen week of the year. A gallery lists weeks 1 up to the
 * current week, and selecting one schedules a network query a second later. The parsed records
 * replace mEnergyInfoList, and initView sums them into usage time, cost, total energy and standby
 * figures, then rebuilds a line graph and a stacked bar graph. Tapping a line point shows that one
 * record's figures instead, and tapping the circular progress swaps which graph is visible and
 * recomputes the totals.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyList;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.TimeAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.Bar;
import com.norvidor.honyar.view.BarGraph;
import com.norvidor.honyar.view.CircleProgress;
import com.norvidor.honyar.view.Line;
import com.norvidor.honyar.view.LineGraph;
import com.norvidor.honyar.view.LinePoint;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * SP2统计图
 */
public class Sp2EnergyWeekActivity extends BaseActivity {

    private TextView    mUserTime;                          // 使用时间
    private TextView    mExpenditureMoney;                  // 消费电费
    private TextView    mTotalPower;                        // 总用电量
    private TextView    mStandbyPercent;                    // 待机百分比
    private TextView    mStandbyValue;                      // 待机耗电量
    private LineGraph   mEnergyGraph;                       // 折线图
    private BarGraph    mStadbyGraph;                       // 待机柱形图
    private Gallery     mTimeGallery;                       // 日期选择
    private TimeAdapter mTimeAdapter;
    private CircleProgress      mStandbyProgress;
    /**
     * 1-based week number; the gallery sets it to position + 1, so index 11 means week 12.
     */
    private int         mSelectedWeek;                      // 选中的周

    private ManageDevice                mControlDevice;

    private ArrayList<String>           mTimeList           = new ArrayList<String>();

    /**
     * Records from the last successful query, in graph order; a line point's index is its index
     * here.
     */
    private ArrayList<BLSP2EnergyInfo>  mEnergyInfoList = new ArrayList<BLSP2EnergyInfo>();

    private BLNetworkDataParse          mBlNetworkDataParse;

    private SettingUnit   mSettingUnit;

    /**
     * True while the line graph is visible; the progress click toggles it.
     */
    private boolean mInLineGragh = true;

    Handler              mTimeHandler         = new Handler();
    /**
     * Reads mSelectedWeek when it runs, not when posted, so it queries the latest selection.
     */
    Runnable             mTimeRunnerTask      = new Runnable() {
                                                  public void run() {
                                                      queryTodayData(mSelectedWeek);
                                                  }
                                              };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_energy_content_layout);

        mControlDevice = RmtApplaction.mControlDevice;
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mSettingUnit = new SettingUnit(this);
        findView();
        setListener();

        // With week 12 this builds 12 labels, and setSelection(11) points at the last one.
        mSelectedWeek = CommonUnit.getWeek(new Date());

        for(int i=1; i<=mSelectedWeek; i++){
            mTimeList.add(getString(R.string.format_week, i));
        }
        mTimeAdapter = new TimeAdapter(this, mTimeList);
        mTimeGallery.setAdapter(mTimeAdapter);
        mTimeGallery.setSelection(mSelectedWeek - 1);

        mSelectedWeek = CommonUnit.getWeek(new Date());
        mEnergyGraph.setUnit("kwh");
    }

    private void findView() {
        mUserTime           = (TextView) findViewById(R.id.use_time);
        mExpenditureMoney   = (TextView) findViewById(R.id.expenditure_money);
        mTotalPower         = (TextView) findViewById(R.id.total_power);
        mStandbyPercent     = (TextView) findViewById(R.id.auto_save_percent);
        mStandbyValue       = (TextView) findViewById(R.id.standby_power);
        mEnergyGraph        = (LineGraph) findViewById(R.id.energy_graph);
        mStadbyGraph        = (BarGraph) findViewById(R.id.auto_save_bar);
        mTimeGallery        = (Gallery) findViewById(R.id.time_gallery);
        mStandbyProgress    = (CircleProgress) findViewById(R.id.standby_power_progress);
    }

    private void setListener() {
        mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			
			@Override
			public void onClick(int lineIndex, int pointIndex, String value) {
				Log.e("point", lineIndex + " : " + pointIndex);
				// pointIndex can index the list directly because initView adds one point per
				// record in list order.
				initSingDayView(mEnergyInfoList.get(pointIndex));
			}
		});
        
        mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Removing any pending task before posting means scrolling past several weeks
                // sends only one query, for the week that stays selected for a full second.
                mSelectedWeek = position + 1;

                mTimeHandler.removeCallbacks(mTimeRunnerTask);
                mTimeHandler.postDelayed(mTimeRunnerTask, 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mStandbyProgress.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // After either branch, initView redraws from the whole list, replacing any
                // single-record figures shown by a point tap.
                if(mInLineGragh){
                    mEnergyGraph.init();
                    mInLineGragh = false;
                    mEnergyGraph.setVisibility(View.GONE);
                    mStadbyGraph.setVisibility(View.VISIBLE);
                }else {
                    mInLineGragh = true;
                    mEnergyGraph.setVisibility(View.VISIBLE);
                    mStadbyGraph.setVisibility(View.GONE);
                }

                initView();
            }
        });

    }

    /**
     * Sends the week request built by BLSP2GetWeekEnergyBytes to the device in RmtApplaction and
     * refreshes the views from the reply.
     */
    private void queryTodayData(int week) {

        Log.i("query_weeks", week + "");
        NewModuleNetUnit mNewModuleNetUnit = new NewModuleNetUnit();
        mNewModuleNetUnit.setTimeOut(5, 10);
        mNewModuleNetUnit.sendData(mControlDevice,
            mBlNetworkDataParse.BLSP2GetWeekEnergyBytes(week), new AsyncTaskCallBack() {

                MyProgressDialog myProgressDialog;

                // The dialog is shown before sending and dismissed in onPostExecute, whatever the
                // result.
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyWeekActivity.this);
                    myProgressDialog.setMessage(R.string.querying);
                    myProgressDialog.show();
                    if(RmtApplaction.INFO){
                        Log.i("queryWeekData", "-----------------------------");
                    }
                };

                public void onPostExecute(SendDataResultInfo resultData) {
                    myProgressDialog.dismiss();
                    // Only a non-null result with code 0 updates anything; otherwise the list and
                    // views keep their previous contents.
                    if (resultData != null && resultData.resultCode == 0) {
                        Log.d("query_success", "-----------------------------");
                        BLSP2EnergyList mEnergyLists = mBlNetworkDataParse
                            .BLSP2GetEnergyListResultParse(resultData.data);

                        // If parsing returns null, the old records stay, but initView still
                        // redraws them.
                        if(mEnergyLists!= null){

                            mEnergyInfoList.clear();

                            mEnergyInfoList.addAll(mEnergyLists.energyList);

                        }
                        initView();

                        // Debug output: each reply byte is logged as two lowercase hex digits.
                        if(RmtApplaction.INFO){
                            StringBuffer publickey = new StringBuffer();
                            for (byte item : resultData.data) {
                                publickey.append(String.format("%02x", item));
                            }
                            Log.i("fata", "" + publickey);

                            if(mEnergyLists != null){
                                Log.i("energy_size", "" + mEnergyLists.energyList.size());
                            }
                        }
                    }
                };
            });
    }

    @SuppressWarnings("deprecation")
	private void initView() {
        // Accumulators for the whole list; they start at zero, so an empty list shows zeros
        // everywhere.
        float mPeakEnergy = 0.0f;
        float mLowEnergy = 0.0f;
        float allPower = 0.0f;
        int userTime = 0;
        float standbyPower = 0.0f;

        ArrayList<Float> energyPointList = new ArrayList<Float>();
        ArrayList<Float> standbyPointList = new ArrayList<Float>();
        ArrayList<Bar> totalBarList = new ArrayList<Bar>();
        ArrayList<Bar> standbyBarList = new ArrayList<Bar>();

        for (BLSP2EnergyInfo mBlsp2EnergyInfo : mEnergyInfoList) {
            // Raw counts are divided by 100000 to give the kWh the line graph is labelled in;
            // 250000 becomes 2.5.
            mLowEnergy += (float) mBlsp2EnergyInfo.lowEnergy / 100000;
            mPeakEnergy += (float) mBlsp2EnergyInfo.peakEnergy / 100000;
            // Despite its name, peak is the record's total: low 250000 plus peak 150000 gives 2.5
            // + 1.5 = 4.0.
            float peak = (float) mBlsp2EnergyInfo.lowEnergy / 100000 + (float) mBlsp2EnergyInfo.peakEnergy / 100000;
            allPower += peak;
            userTime += mBlsp2EnergyInfo.onTime;
            standbyPower += (float)mBlsp2EnergyInfo.stanbyEnergy / 100000;

            energyPointList.add(peak);
            // Each upper bar is the record's total minus its standby energy, drawn over the
            // matching total bar; 4.0 with 50000 standby gives 3.5.
            standbyPointList.add(peak - (float)mBlsp2EnergyInfo.stanbyEnergy / 100000);
        }
        
        mEnergyGraph.init();
        mEnergyGraph.setLineToFill(0);
        ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
		// Each record gets a seventh of P_WIDTH, divided first in integers: with 1080 and seven
		// records, 154 * 7 = 1078.
		layoutParams.width = Settings.P_WIDTH / 7 * mEnergyInfoList.size();
		mEnergyGraph.setLayoutParams(layoutParams);
        
        String[] weeks = getResources().getStringArray(R.array.week_array);

        Line mPowerChartLine = new Line();
        for (int i=0; i<energyPointList.size(); i++) {
        	LinePoint point = new LinePoint();
            point.setX(i);
            // A point is named only while its index is within week_array.
            if(i < weeks.length){
            	point.setName(weeks[i]);
            }
            point.setY(energyPointList.get(i));
            mPowerChartLine.addPoint(point);
            
            Bar bar = new Bar();
            bar.setName(weeks[i]);
            bar.setValue(energyPointList.get(i));
            totalBarList.add(bar);
        }
        mEnergyGraph.addLine(mPowerChartLine);
        
        for(int i=0; i<standbyPointList.size(); i++){
        	Bar bar = new Bar();
        	bar.setValue(standbyPointList.get(i));
        	standbyBarList.add(bar);
        }
        
        // The bar graph takes the same params object, so both graphs share one width.
        mStadbyGraph.setLayoutParams(layoutParams);
        mStadbyGraph.removeAllBar();
        mStadbyGraph.setBaseBars(totalBarList);
        mStadbyGraph.setUpBars(standbyBarList);

        // The summed onTime is split into quotient and remainder by 60; 135 gives 2 and 15.
        mUserTime.setText(getString(R.string.format_user_time, userTime / 60, userTime % 60));
        // Cost uses separate prices for peak and low energy: at 0.6 and 0.3 with 1.5 and 2.5 kWh,
        // 0.9 + 0.75 = 1.65.
        mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(mSettingUnit.getElectricityPeak() * mPeakEnergy + mSettingUnit.getElectricityLow()* mLowEnergy)));
        mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat(allPower)));

        int percent = 0;
        // The guard avoids dividing by zero when there are no records or no energy, leaving 0%.
        if(allPower != 0){
            // The cast truncates: 0.5 standby of 4.0 total gives 12.5, shown as 12.
            percent = (int) (standbyPower / allPower * 100);
        }

        mStandbyProgress.setMainProgress(percent);

        mStandbyPercent.setText(percent + "%");
        mStandbyValue.setText(getString(R.string.format_standby_power, CommonUnit.decimalFormat(standbyPower)));

    }

    /**
     * Applies initView's formulas to one record, without touching the graphs or mEnergyInfoList.
     */
    private void initSingDayView(BLSP2EnergyInfo point){
    	mUserTime.setText(getString(R.string.format_user_time, point.onTime / 60, point.onTime % 60));
        mExpenditureMoney.setText(String.valueOf(CommonUnit.decimalFormat(mSettingUnit.getElectricityPeak() * ((float)point.peakEnergy / 100000) + mSettingUnit.getElectricityLow()* ((float)point.lowEnergy / 100000))));
        mTotalPower.setText(String.valueOf(CommonUnit.decimalFormat((float)(point.lowEnergy + point.peakEnergy) / 100000)));
        
        int percent = 0;
        if (point.lowEnergy + point.peakEnergy != 0) {
			// The percentage uses raw counts because the 100000 scale cancels out: 50000 of 400000
			// gives 12.
			percent = (int) ((float) point.stanbyEnergy / (point.lowEnergy + point.peakEnergy) * 100);
		}
        mStandbyProgress.setMainProgress(percent);
        mStandbyPercent.setText(percent + "%");
        mStandbyValue.setText(getString(R.string.format_standby_power, CommonUnit.decimalFormat((float)point.stanbyEnergy / 100000)));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a query still waiting in the handler so it does not run after the activity is
        // gone.
        mTimeHandler.removeCallbacks(mTimeRunnerTask);
    }
}
