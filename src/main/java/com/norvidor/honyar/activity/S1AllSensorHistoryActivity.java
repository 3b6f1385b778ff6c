/*
 * Fetches the alarm host's sensor history from the cloud in an AsyncTask, then builds one text row
 * per entry on the main thread. Each row first shows the time and the sensor name. A later
 * per-sensor cloud lookup rewrites that row with the state of its master sub-sensor, so rows fill
 * in one by one as lookups answer.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.S1AllSensorHistoryInfoResult;
import com.norvidor.honyar.net.data.S1BaseHeader;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1GetAllSensorHistoryStausResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the sensors of the alarm host reported, newest first as the cloud keeps it: time, sensor
 * name and the state of its master sub-sensor.
 */
public class S1AllSensorHistoryActivity extends TitleActivity {

	/**
	 * Backing list shared with mHistoryAdapter. It is changed only on the main thread, in
	 * onPostExecute and the lookup callbacks.
	 */
	protected List<String> mRows = new ArrayList<String>();
	protected ArrayAdapter<String> mHistoryAdapter;
	protected S1SensorUnit mS1SensorUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_divider_layout);
		setTitle(R.string.s1_sensor_history, R.color.white);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		mS1SensorUnit = new S1SensorUnit(this);
		mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(R.id.listview)).setAdapter(mHistoryAdapter);
		queryHistory();
	}

	protected void queryHistory() {
		new AsyncTask<Void, Void, S1GetAllSensorHistoryStausResult>() {

			@Override
			protected S1GetAllSensorHistoryStausResult doInBackground(Void... params) {
				// The URL goes through getDistrictUrl and the body comes from getDeviceParam,
				// which subclasses may override.
				return new BLAesHttpAccessor(S1AllSensorHistoryActivity.this).execute(
						CommonUnit.getDistrictUrl(ApiUrls.S1_GET_ALL_SENSOR_HISTORY_INFO),
						new S1BaseHeader(S1AllSensorHistoryActivity.this), getDeviceParam(),
						S1GetAllSensorHistoryStausResult.class);
			}

			@Override
			protected void onPostExecute(S1GetAllSensorHistoryStausResult result) {
				// A failed request, a code other than 200 or a missing list shows the network
				// toast and leaves the rows from any earlier query in place.
				if (result == null || result.getCode() != 200 || result.getList() == null) {
					CommonUnit.toastShow(S1AllSensorHistoryActivity.this, R.string.err_network);
					return;
				}
				mRows.clear();
				for (final S1AllSensorHistoryInfoResult history : result.getList()) {
					// Only the three ids are copied. They are what the name lookup and the cloud
					// lookup are given to identify the sensor.
					S1SensorInfo sensorInfo = new S1SensorInfo();
					sensorInfo.setDevice_id(history.getDevice_id());
					sensorInfo.setVendor_id(history.getVendor_id());
					sensorInfo.setProduct_id(history.getProduct_id());
					// The row index is captured before the row is added, so the callback replaces
					// the row it belongs to even if other rows are added in between.
					final int position = mRows.size();
					final String text = formatTime(history.getTime()) + "  "
							+ mS1SensorUnit.getSensroName(sensorInfo, RmtApplaction.mControlDevice.getS1SensorInfoList());
					mRows.add(text);
					mS1SensorUnit.getS1CloudSensorInfo(sensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

						@Override
						public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
							// The state is appended to the saved time-and-name text, not to the
							// current row, so a repeated callback does not append the state twice.
							mRows.set(position, text + "  " + mS1SensorUnit.getMasterSensorState(s1CloudSensorInfo.getSensor(), history.getValue()));
							mHistoryAdapter.notifyDataSetChanged();
						}
					});
				}
				// Shows the name-only rows at once. Each lookup that answers refreshes the list
				// again.
				mHistoryAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/** The request body naming the alarm host (mac without colons). */
	protected String getDeviceParam() {
		return "deviceid=" + CommonUnit.removeColon(RmtApplaction.mControlDevice.getDeviceMac());
	}

	/** Seconds since 1970 as phone time, e.g. "2024-05-01 08:30:00". */
	protected String formatTime(long time) {
		// time is a long, so multiplying by 1000 cannot overflow. A time of 0 gives the start of
		// 1970 in the phone's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
	}

}
