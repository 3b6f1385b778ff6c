/*
 * Shows a device's energy use for one selected year. Picking a year in the gallery posts
 * mTimeRunnerTask after one second; that task sends a year-energy request to
 * RmtApplaction.mControlDevice. On a zero result code the reply is parsed, replaces
 * mEnergyInfoList and triggers initView, which sums the records into use time, cost, total and
 * standby share and rebuilds both charts. mEnergyInfoList is shared with the line-graph point
 * listener, which shows one record via initSingDayView. Tapping the circular progress switches
 * between the line graph and the stacked bar graph.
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
import java.util.Calendar;

public class Sp2EnergyYearActivity extends BaseActivity {

	/**
	 * First year in the gallery; gallery position p maps to year p + START_YEAR.
	 */
	private static final int START_YEAR = 2013;
	/**
	 * Written by the gallery listener and read later by mTimeRunnerTask, so the delayed query uses
	 * the latest selection.
	 */
	private int mSelectedYear;
	private TextView mUserTime;
	private TextView mExpenditureMoney;
	private TextView mTotalPower;
	private TextView mStandbyPercent;
	private TextView mStandbyValue;
	private LineGraph mEnergyGraph;
	private BarGraph mStadbyGraph;
	private Gallery mTimeGallery;
	private CircleProgress mStandbyProgress;

	private TimeAdapter mTimeAdapter;

	private ManageDevice mControlDevice;
	private ArrayList<String> mTimeList = new ArrayList<String>();
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Records from the last successful query, replaced as a whole and followed by initView, so
	 * line-graph point indices stay aligned with it.
	 */
	private ArrayList<BLSP2EnergyInfo> mEnergyInfoList = new ArrayList<BLSP2EnergyInfo>();

	private SettingUnit mSettingUnit;
	/**
	 * True while the line graph is visible; flipped by each click on the progress circle.
	 */
	private boolean mInLineGragh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_content_layout);
		mControlDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUnit(this);
		findView();
		setListener();
		Calendar mCalendar = Calendar.getInstance();
		int currentYeay = mCalendar.get(Calendar.YEAR);
		// For a current year of 2015, i runs 0 to 2, adding 2013, 2014 and 2015, so index
		// currentYeay - START_YEAR is the last entry.
		for (int i = 0; i <= currentYeay - START_YEAR; i++) {
			mTimeList.add(getString(R.string.format_year,
					Integer.valueOf(i + START_YEAR)));
		}
		mTimeAdapter = new TimeAdapter(this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);
		mTimeGallery.setSelection(currentYeay - START_YEAR);
		mEnergyGraph.setUnit("kwh");
	}

	private void findView() {
		mUserTime = (TextView) findViewById(R.id.use_time);
		mExpenditureMoney = (TextView) findViewById(R.id.expenditure_money);
		mTotalPower = (TextView) findViewById(R.id.total_power);
		mStandbyPercent = (TextView) findViewById(R.id.auto_save_percent);
		mStandbyValue = (TextView) findViewById(R.id.standby_power);
		mEnergyGraph = (LineGraph) findViewById(R.id.energy_graph);
		mStadbyGraph = (BarGraph) findViewById(R.id.auto_save_bar);
		mTimeGallery = (Gallery) findViewById(R.id.time_gallery);
		mStandbyProgress = (CircleProgress) findViewById(R.id.standby_power_progress);

	}

	private void setListener() {
		mEnergyGraph
				.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {

					@Override
					public void onClick(int lineIndex, int pointIndex,
							String value) {
						// Points are added with X equal to the record's list index, so pointIndex
						// selects the matching record.
						initSingDayView(mEnergyInfoList.get(pointIndex));
					}
				});

		mTimeGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mSelectedYear = position + START_YEAR;
						// Debounce: query only after the selection settles
						mTimeHandler.removeCallbacks(mTimeRunnerTask);
						// Each new selection cancels the pending query, so scrolling across
						// several years sends one request, for the year where scrolling stopped.
						mTimeHandler.postDelayed(mTimeRunnerTask, 1000);

					}
				});

		mStandbyProgress.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// After either branch, initView rebuilds charts and totals from the current list,
				// so a single-record summary shown by a point click returns to yearly totals.
				if (mInLineGragh) {
					mEnergyGraph.init();
					mInLineGragh = false;
					mEnergyGraph.setVisibility(View.GONE);
					mStadbyGraph.setVisibility(View.VISIBLE);
				} else {
					mInLineGragh = true;
					mEnergyGraph.setVisibility(View.VISIBLE);
					mStadbyGraph.setVisibility(View.GONE);
				}
				initView();
			}
		});
	}

	/**
	 * Created with no looper argument, so it posts to the thread that built the activity, and the
	 * query starts on that thread.
	 */
	Handler mTimeHandler = new Handler();

	Runnable mTimeRunnerTask = new Runnable() {
		@Override
		public void run() {
			queryYearData(mSelectedYear);
		}
	};

	private void queryYearData(int year) {
		// A fresh network unit is made for every query.
		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		newModuleNetUnit.setTimeOut(5, 10);
		newModuleNetUnit.sendData(mControlDevice,
				mBlNetworkDataParse.BLSP2GetYearEnergyBytes(year),
				new AsyncTaskCallBack() {

					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog
								.createDialog(Sp2EnergyYearActivity.this);
						myProgressDialog.setMessage(R.string.querying);
						myProgressDialog.show();
						if (RmtApplaction.INFO) {

							Log.i("queryWeekData",
									"-----------------------------");
						}

					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						// The dialog is dismissed whatever the outcome; on a null result, a
						// nonzero code or a null parse, the old list and view stay unchanged.
						myProgressDialog.dismiss();
						if (resultData != null && resultData.resultCode == 0) {
							Log.d("query_success",
									"-----------------------------");
							BLSP2EnergyList mEnergyList = mBlNetworkDataParse
									.BLSP2GetEnergyListResultParse(resultData.data);
							if (mEnergyList != null) {
								mEnergyInfoList.clear();
								mEnergyInfoList.addAll(mEnergyList.energyList);
								initView();
							}
						}
					}
				});
	}

	private void initView() {
		int useTime = 0;
		float lowEnergy = 0;
		float peakEnergy = 0;
		float totalPower = 0;
		float standbyPower = 0;
		int standbyPercent;
		ArrayList<Float> totalList = new ArrayList<Float>();
		ArrayList<Float> standbyList = new ArrayList<Float>();
		ArrayList<Bar> totalBar = new ArrayList<Bar>();
		ArrayList<Bar> standbyBar = new ArrayList<Bar>();
		// Energy values from the device are scaled by 100000
		for (BLSP2EnergyInfo mEnergyInfo : mEnergyInfoList) {
			// With lowEnergy 150000 and peakEnergy 250000, this adds 1.5 and 2.5, giving a record
			// total of 4.0.
			lowEnergy += mEnergyInfo.lowEnergy / 100000f;
			peakEnergy += mEnergyInfo.peakEnergy / 100000f;
			float total = mEnergyInfo.lowEnergy / 100000f + mEnergyInfo.peakEnergy
					/ 100000f;
			totalPower += total;
			useTime += mEnergyInfo.onTime;
			standbyPower += mEnergyInfo.stanbyEnergy / 100000f;
			totalList.add(total);
			// Upper bar value is total minus standby, e.g. 4.0 - 0.5 = 3.5, drawn over a base bar
			// holding the full total.
			standbyList.add(total - mEnergyInfo.stanbyEnergy / 100000f);
		}
		mEnergyGraph.init();
		mEnergyGraph.setLineToFill(0);
		ViewGroup.LayoutParams params = mEnergyGraph.getLayoutParams();
		// 40 dp per record, so twelve records make the graph 480 dp wide; the same params are
		// given to the bar graph below.
		params.width = CommonUnit.dip2px(this, 40) * mEnergyInfoList.size();
		mEnergyGraph.setLayoutParams(params);
		String[] monthStrings = getResources().getStringArray(R.array.month_array);
		Line mPowerChartLine = new Line();
		for (int i = 0; i < totalList.size(); i++) {
			LinePoint linePoint = new LinePoint();
			linePoint.setX(i);
			if (i < monthStrings.length) {
				linePoint.setName(monthStrings[i]);
			}
			linePoint.setY(totalList.get(i));
			mPowerChartLine.addPoint(linePoint);

			Bar bar = new Bar();
			bar.setName(monthStrings[i]);

			bar.setValue(totalList.get(i));
			totalBar.add(bar);
		}
		mEnergyGraph.addLine(mPowerChartLine);

		for (int i = 0; i < standbyList.size(); i++) {
			Bar bar = new Bar();

			bar.setValue(standbyList.get(i));
			standbyBar.add(bar);
		}
		mStadbyGraph.setLayoutParams(params);
		mStadbyGraph.removeAllBar();
		mStadbyGraph.setBaseBars(totalBar);
		mStadbyGraph.setUpBars(standbyBar);
		mUserTime.setText(getString(R.string.format_user_time, useTime / 60,
				useTime % 60));
		// Cost is peak energy times the peak price plus low energy times the low price, both
		// prices read from SettingUnit.
		mExpenditureMoney.setText(String
				.valueOf(CommonUnit.decimalFormat(peakEnergy
						* mSettingUnit.getElectricityPeak() + lowEnergy
						* mSettingUnit.getElectricityLow())));
		mTotalPower.setText(String.valueOf(CommonUnit
				.decimalFormat(totalPower)));
		// Standby 0.5 of a 4.0 total gives 12, truncated from 12.5; a zero total gives 0 so no
		// division by zero happens.
		standbyPercent = totalPower != 0 ? (int) (standbyPower / totalPower * 100)
				: 0;
		mStandbyProgress.setMainProgress(standbyPercent);
		mStandbyPercent.setText(standbyPercent + "%");
		mStandbyValue.setText(getString(R.string.format_standby_power,
				CommonUnit.decimalFormat(standbyPower)));

	}

	/**
	 * Shows one record in the summary fields and leaves the charts untouched; the next initView
	 * restores yearly totals.
	 */
	private void initSingDayView(BLSP2EnergyInfo mEnergyInfo) {
		mUserTime.setText(getString(R.string.format_user_time,
				mEnergyInfo.onTime / 60, mEnergyInfo.onTime % 60));
		mExpenditureMoney.setText(String
				.valueOf(CommonUnit.decimalFormat(mEnergyInfo.peakEnergy
						/ 100000f * mSettingUnit.getElectricityPeak()
						+ mEnergyInfo.lowEnergy / 100000f
						* mSettingUnit.getElectricityLow())));
		int step = 0;
		mTotalPower.setText(String.valueOf(CommonUnit
				.decimalFormat((float) (mEnergyInfo.lowEnergy + mEnergyInfo.peakEnergy) / 100000)));
		try {
			// 100L widens the product to long before dividing; standby 50000 of a 400000 total
			// gives 5000000 / 400000 = 12. A zero integer total throws, is caught, and step stays
			// 0.
			step = (int) (mEnergyInfo.stanbyEnergy * 100L
					/ (mEnergyInfo.lowEnergy + mEnergyInfo.peakEnergy));
		} catch (Exception e) {

		}
		mStandbyProgress.setMainProgress(step);
		mStandbyPercent.setText(step + "%");
		mStandbyValue.setText(getString(R.string.format_standby_power,
				CommonUnit.decimalFormat((float) mEnergyInfo.stanbyEnergy
						/ 100000)));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending query so it does not run after the activity is destroyed.
		mTimeHandler.removeCallbacks(mTimeRunnerTask);

	}

}
