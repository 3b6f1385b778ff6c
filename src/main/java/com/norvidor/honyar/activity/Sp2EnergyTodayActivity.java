/*
 * Shows the controlled device's power over the day as a line graph, reusing the month layout with
 * the gallery and statistics hidden and the current-power panel shown. onCreate sends a day-energy
 * request. On success the raw samples are averaged into 48 half-hour values, the current power is
 * shown, and initView plots the values with time labels. Tapping a point shows its time label and
 * value.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.Line;
import com.norvidor.honyar.view.LineGraph;
import com.norvidor.honyar.view.LinePoint;
import com.norvidor.honyar.view.MyProgressDialog;

import java.util.ArrayList;

/**
 * SP2 今日电量统计activity
 * 
 */
public class Sp2EnergyTodayActivity extends BaseActivity {

	private ManageDevice mControlDevice;
	private LineGraph mEnergyGraph;
	private LinearLayout mCurrentPower;
	private LinearLayout mStatisticsLayout;
	private TextView mTimePowerText;
	private TextView mCurrentPowerText;
	private Gallery mTimeGallery;

	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Filled with 48 averaged values after a successful query, in the same order as the graph
	 * points.
	 */
	private ArrayList<Float> mTodayDataList = new ArrayList<Float>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_energy_content_layout);

		mControlDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		findView();
		setListener();
		
		// The shared layout's month gallery and statistics block are not used here, so they are
		// hidden and the current-power panel is shown.
		mTimeGallery.setVisibility(View.GONE);
		mCurrentPower.setVisibility(View.VISIBLE);
		mStatisticsLayout.setVisibility(View.INVISIBLE);
		
		queryTodayData();

		mEnergyGraph.setUnit("W");
	}

	private void findView() {
		mEnergyGraph = (LineGraph) findViewById(R.id.energy_graph);
		mCurrentPower = (LinearLayout) findViewById(R.id.power_layout);
		mStatisticsLayout = (LinearLayout) findViewById(R.id.statistics_layout);
		mTimePowerText = (TextView) findViewById(R.id.time_power);
		mCurrentPowerText = (TextView) findViewById(R.id.power_value);
		mTimeGallery = (Gallery) findViewById(R.id.time_gallery);
	}

	private void setListener() {
		mEnergyGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
			@Override
			public void onClick(int lineIndex, int pointIndex, String name) {
				mTimePowerText.setVisibility(View.VISIBLE);
				// pointIndex matches the list index, because initView adds exactly one point per
				// list entry.
				mTimePowerText.setText(getString(R.string.format_hour_power, name, mTodayDataList.get(pointIndex)));
				
			}
		});
	}

	private void queryTodayData() {
		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		newModuleNetUnit.setTimeOut(5, 10);
		byte[] bytes = mBlNetworkDataParse.BLSP2GetDayEnergyBytes();
		newModuleNetUnit.sendData(mControlDevice, bytes, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp2EnergyTodayActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
				if (RmtApplaction.INFO)
					Log.i("queryTodayData", "-----------------------------");
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					Log.d("query_success", "-----------------------------");
					BLSP2DetailEnergy energyInfo = mBlNetworkDataParse
							.BLSP2GetDayEnergyResultParse(resultData.data);
					mTodayDataList.clear();
					
					// 48 half-hour slots, each the average of 6 samples
					for(int i = 0; i < 48; i++) {
						int[] energy = new int[6];
						// Slot i takes samples i*6 through i*6+5; for example, slot 2 copies 12 to
						// 17. The source therefore needs at least 288 entries.
						System.arraycopy(energyInfo.energy, i * 6, energy, 0, 6);
						
						float total = 0;
						for(int j = 0; j < energy.length; j++) {
							total += (float)(energy[j]) / 1000;
						}
						// Rounds the mean to three decimals. For example, samples summing to 6.0
						// after the /1000 give 1.0.
						double tmp = Math.round((total / 6) * 1000);
						mTodayDataList.add((float)(tmp / 1000));
					}
					
					// The raw power is divided by 1000 before display with a W suffix.
					mCurrentPowerText.setText(CommonUnit.decimalFormat((float)energyInfo.power / 1000) + "W");
					initView();
				}
			}
		});
	}

	private void initView() {
		Line mPowerChartLine = new Line();
		
		int hour = CommonUnit.getPhoneHour();
		// The current minute is rounded down to 0 or 30. Each point adds 30 minutes first, so at
		// 14:47 the first label is 15:00.
		int minute = CommonUnit.getPhoneMin() < 30 ? 0 : 30;
		int sub = -1;
		
		for(int i = 0; i < mTodayDataList.size(); i++) {
			LinePoint linePoint = new LinePoint();
			linePoint.setX(i);
			
			minute += 30;
			if(minute == 60) {
				hour++;
				minute = 0;
			}
			// Hours past 23 wrap, so 24 shows as 00 and 25 as 01.
			int h = (hour < 24) ? hour : (hour - 24);
			
			// sub records the index of the first point labelled in hour 00, or stays -1 if none
			// is, and is passed to setSubValue.
			if(h == 0 && sub == -1) {
				sub = i;
			}
			String name = String.format("%02d:%02d", h, minute);
			linePoint.setName(name);
			linePoint.setY(mTodayDataList.get(i));
			mPowerChartLine.addPoint(linePoint);
		}
		ViewGroup.LayoutParams layoutParams = mEnergyGraph.getLayoutParams();
		// Each of the points gets 50dp of width, so 48 points make the graph 2400dp wide.
		layoutParams.width = mTodayDataList.size() * CommonUnit.dip2px(Sp2EnergyTodayActivity.this, 50);
		mEnergyGraph.setLayoutParams(layoutParams);
		
		mEnergyGraph.setSubValue(sub);
		mEnergyGraph.setLineToFill(0);
		mEnergyGraph.addLine(mPowerChartLine);
	}
}
