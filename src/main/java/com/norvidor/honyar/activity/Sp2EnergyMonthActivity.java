/*
 * Shows one month's energy statistics for the controlled device, chosen from a gallery of the
 * current year's months up to the present one. Selecting a month starts a one-second delayed
 * query, so a quick run of selections sends only the last month settled on. A successful reply
 * replaces mEnergyInfoList, and initView rebuilds the totals, the line graph and the stacked bar
 * graph from that list. Tapping a line point shows the figures for that entry alone. Tapping the
 * standby circle switches between the line graph and the bar graph, and redraws both.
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

/**
 * sp2 单月统计activity
 * 
 */
public class Sp2EnergyMonthActivity extends BaseActivity {

	/**
	 * Taken from the application-wide field at creation, and every month query is sent to this
	 * device.
	 */
	private ManageDevice mControlDevice;
	private LineGraph mEnergyGraph;
	private BarGraph mAutoSaveGraph;
	private TextView mSelectTime; // 查询时间
	private TextView mUserTime; // 开机时间
	private TextView mExpenditureMoney; // 消费金额
	private TextView mTotalPower; // 消耗电量
	private TextView mStandbyPercent; // 待机电量比例
	private TextView mStandbyValue; // 待机电量
	private Gallery mTimeGallery; // 时间
	private CircleProgress mStandbyProgress; // 待机电量比

	private TimeAdapter mTimeAdapter;
	private BLNetworkDataParse mBlNetworkDataParse;
	private SettingUnit mSettingUnit;
	private ArrayList<String> mTimeList = new ArrayList<String>();
	private ArrayList<BLSP2EnergyInfo> mEnergyInfoList = new ArrayList<BLSP2EnergyInfo>();

	/**
	 * True while the line graph is visible; only the standby circle's click handler flips it.
	 */
	private boolean mInLineGragh = true;
	/**
	 * A 1-based month. The delayed task reads it when it fires, so the latest gallery selection
	 * wins.
	 */
	private int mSelectedMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_content_layout);

		mSettingUnit = new SettingUnit(this);
		mControlDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		findView();
		setListener();
		// Treated as a 1-based month count: a value of 3 adds the first three month names, and the
		// gallery selects index 2.
		mSelectedMonth = CommonUnit.getMonthByDate();
		String[] months = getResources().getStringArray(R.array.month_array);
		for (int i = 0; i < mSelectedMonth; i++) {
			mTimeList.add(months[i]);
		}
		mTimeAdapter = new TimeAdapter(Sp2EnergyMonthActivity.this, mTimeList);
		mTimeGallery.setAdapter(mTimeAdapter);
		mTimeGallery.setSelection(mSelectedMonth - 1);

		mEnergyGraph.setUnit("kwh");
	}

	private void findView() {
		mSelectTime = (TextView) findViewById(R.id.select_time);
		mUserTime = (TextView) findViewById(R.id.use_time);
		mExpenditureMoney = (TextView) findViewById(R.id.expenditure_money);
		mTotalPower = (TextView) findViewById(R.id.total_power);
		mStandbyPercent = (TextView) findViewById(R.id.auto_save_percent);
		mStandbyValue = (TextView) findViewById(R.id.standby_power);
		mEnergyGraph = (LineGraph) findViewById(R.id.energy_graph);
		mAutoSaveGraph = (BarGraph) findViewById(R.id.auto_save_bar);
		mTimeGallery = (Gallery) findViewById(R.id.time_gallery);
		mStandbyProgress = (CircleProgress) findViewById(R.id.standby_power_progress);
	}

	private void setListener() {
		mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			@Override
			public void onClick(int lineIndex, int pointIndex, String name) {
				Log.e("point", lineIndex + " : " + pointIndex);
				// pointIndex indexes mEnergyInfoList directly, because initView adds one point per
				// entry in list order.
				BLSP2EnergyInfo energyInfo = mEnergyInfoList.get(pointIndex);
				initSingMonthView(energyInfo);
			}
		});

		mTimeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position is 0-based; adding 1 keeps the month 1-based for the query.
				mSelectedMonth = position + 1;
				// Removing the pending task before reposting restarts the one-second wait on each
				// selection, so scrolling across months sends one request instead of one per month
				// passed.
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
				if (mInLineGragh) {
					// Resets the line graph before hiding it. initView below redraws both graphs
					// from the current list either way.
					mEnergyGraph.init();
					mInLineGragh = false;
					mEnergyGraph.setVisibility(View.GONE);
					mAutoSaveGraph.setVisibility(View.VISIBLE);
				} else {
					mInLineGragh = true;
					mEnergyGraph.setVisibility(View.VISIBLE);
					mAutoSaveGraph.setVisibility(View.GONE);
				}
				initView();
			}
		});
	}

	Handler mTimeHandler = new Handler();
	Runnable mTimeRunnerTask = new Runnable() {

		@Override
		public void run() {
			queryMonthData(mSelectedMonth);
		}
	};

	/**
	 * Always asks for the given month of the current calendar year.
	 */
	private void queryMonthData(int moth) {
		if (RmtApplaction.INFO)
			Log.i("select_moth", "" + moth);
		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		Calendar calendar = Calendar.getInstance();
		byte[] queryMonthDta = mBlNetworkDataParse.BLSP2GetMonthEnergyBytes(calendar.get(Calendar.YEAR), moth);
		newModuleNetUnit.sendData(mControlDevice, queryMonthDta, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyMonthActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
				if (RmtApplaction.INFO)
					Log.i("queryMonthData", "-----------------------------");
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// Only a zero result code replaces the data. On failure or a null result, the
				// previous list and view stay as they were.
				if (resultData != null && resultData.resultCode == 0) {
					Log.d("query_success", "-----------------------------");
					BLSP2EnergyList bLSP2EnergyList = mBlNetworkDataParse.BLSP2GetEnergyListResultParse(resultData.data);
					// Clearing before the null check means a reply that parses to null leaves an
					// empty list, and the view shows zeros.
					mEnergyInfoList.clear();
					if (bLSP2EnergyList != null) {
						mEnergyInfoList.addAll(bLSP2EnergyList.energyList);
					}
					initView();
				}
			}
		});
	}

	/**
	 * Sums the whole list into totals, rebuilds both graphs and fills the text fields; with an
	 * empty list every figure is 0.
	 */
	private void initView() {
		int onTime = 0;
		float allPower = 0;
		float standbyPower = 0;
		float lowEnergy = 0;
		float peakEnergy = 0;

		ArrayList<Float> energyPointList = new ArrayList<Float>();
		ArrayList<Float> standbyPointList = new ArrayList<Float>();
		ArrayList<Bar> totalBarList = new ArrayList<Bar>();
		ArrayList<Bar> standbyBarList = new ArrayList<Bar>();
		for (BLSP2EnergyInfo energy : mEnergyInfoList) {
			// Raw values are divided by 100000 to get kWh. For example, low 150000 and peak 50000
			// give 1.5 + 0.5 = 2.0 kWh for that day.
			lowEnergy += energy.lowEnergy / 100000.0f;
			peakEnergy += energy.peakEnergy / 100000.0f;
			float dayTotal = energy.lowEnergy / 100000.0f + energy.peakEnergy / 100000.0f;
			allPower += dayTotal;
			onTime += energy.onTime;
			standbyPower += energy.stanbyEnergy / 100000.0f;
			energyPointList.add(dayTotal);
			// Each upper bar is the day total minus standby. With 2.0 kWh total and 0.3 kWh
			// standby, the bar is 1.7.
			standbyPointList.add(dayTotal - energy.stanbyEnergy / 100000.0f);
		}
		mEnergyGraph.init();
		mEnergyGraph.setLineToFill(0);
		ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
		// Each point gets 40dp of width. For example, 30 entries make the graph 1200dp wide,
		// converted to pixels.
		layoutParams.width = energyPointList.size() * CommonUnit.dip2px(Sp2EnergyMonthActivity.this, 40);
		mEnergyGraph.setLayoutParams(layoutParams);
		String[] days = getResources().getStringArray(R.array.day_array);
		Line mPowerChartLine = new Line();
		for (int i = 0; i < energyPointList.size(); i++) {
			LinePoint lp = new LinePoint();
			lp.setX(i);
			lp.setY(energyPointList.get(i));
			// A label is set only when the day-name array has an entry for this index.
			if (i < days.length) {
				lp.setName(days[i]);
			}
			mPowerChartLine.addPoint(lp);
			Bar bar = new Bar();
			bar.setName(days[i]);
			bar.setValue(energyPointList.get(i));
			totalBarList.add(bar);
		}
		mEnergyGraph.addLine(mPowerChartLine);

		for (int i = 0; i < standbyPointList.size(); i++) {
			Bar bar = new Bar();
			bar.setValue(standbyPointList.get(i));
			standbyBarList.add(bar);
		}
		// The bar graph takes the same layout params, so it has the same width as the line graph.
		mAutoSaveGraph.setLayoutParams(layoutParams);
		mAutoSaveGraph.removeAllBar();
		mAutoSaveGraph.setBaseBars(totalBarList);
		mAutoSaveGraph.setUpBars(standbyBarList);

		// onTime is split into quotient and remainder by 60. For example, 135 shows as 2 and 15.
		mUserTime.setText(getString(R.string.format_user_time, onTime / 60, onTime % 60));
		// Cost is low kWh times the low price plus peak kWh times the peak price, both prices read
		// from settings.
		mExpenditureMoney.setText(CommonUnit.decimalFormat(lowEnergy * mSettingUnit.getElectricityLow() + peakEnergy
				* mSettingUnit.getElectricityPeak())
				+ "");
		mTotalPower.setText(CommonUnit.decimalFormat(allPower) + "");
		int percent = 0;
		// The guard avoids dividing by a zero total. The result is truncated: 0.3 standby of 2.0
		// total gives 15.
		if (allPower != 0) {
			percent = (int) ((standbyPower / allPower) * 100);
		}
		mStandbyProgress.setMainProgress(percent);
		mStandbyPercent.setText(percent + "%");
		mStandbyValue.setText(getString(R.string.format_standby_power, CommonUnit.decimalFormat(standbyPower)));
	}

	/**
	 * Fills the same text fields and circle as initView, but from one entry, without touching the
	 * graphs.
	 */
	private void initSingMonthView(BLSP2EnergyInfo energyInfo) {
		mUserTime.setText(getString(R.string.format_user_time, energyInfo.onTime / 60, energyInfo.onTime % 60));
		mExpenditureMoney.setText(CommonUnit.decimalFormat(energyInfo.peakEnergy / 100000.0f
				* mSettingUnit.getElectricityPeak() + energyInfo.lowEnergy / 100000.0f
				* mSettingUnit.getElectricityLow())
				+ "");
		mTotalPower.setText(CommonUnit.decimalFormat((energyInfo.lowEnergy + energyInfo.peakEnergy) / 100000.0f) + "");
		int percent = 0;
		// The product is computed as a long and truncated by integer division. For example,
		// standby 30000 over total 200000 gives 15.
		try {
			// a zero total throws and leaves the percentage at 0
			percent = (int) (energyInfo.stanbyEnergy * 100L / (energyInfo.lowEnergy + energyInfo.peakEnergy));
		} catch (Exception e) {
		}
		mStandbyProgress.setMainProgress(percent);
		mStandbyPercent.setText(percent + "%");
		mStandbyValue.setText(getString(R.string.format_standby_power,
				CommonUnit.decimalFormat(energyInfo.stanbyEnergy / 100000.0f)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed query, so it does not run after the activity is destroyed.
		mTimeHandler.removeCallbacks(mTimeRunnerTask);
	}

}
