/*
 * Shows the report history of the single sensor passed under INTENT_ACTION by overriding
 * queryHistory from S1AllSensorHistoryActivity. It sets the title from the sensor's name and adds
 * a settings button whose result replaces the sensor and its title. The history request starts
 * only after the sensor's cloud catalogue has loaded. HistoryTask then fetches the records and
 * rebuilds the inherited mRows, naming each state through mS1SensorUnit.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.S1BaseHeader;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1GetHistoryStausResult;
import com.norvidor.honyar.net.data.S1SensorHistoryInfoResult;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

/**
 * What one sensor (INTENT_ACTION) reported: time and state of the sub-sensor. The title button
 * opens the sensor's settings (S1SensorInfoActivity), which hands the changed sensor back.
 */
public class S1SingleSensorHistoryActivity extends S1AllSensorHistoryActivity {

	/**
	 * Read from the intent in queryHistory and replaced when the settings screen returns a changed
	 * sensor.
	 */
	private S1SensorInfo mS1SensorInfo;

	@Override
	protected void queryHistory() {
		// Read first because initTitle, the settings button and the request all use it.
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		initTitle();
		setRightButtonOnClick(R.string.setting, R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(S1SingleSensorHistoryActivity.this, S1SensorInfoActivity.class);
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
		// The states are named by the sensor's cloud catalogue entry, so that is read first.
		mS1SensorUnit.getS1CloudSensorInfo(mS1SensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

			@Override
			public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
				new HistoryTask(s1CloudSensorInfo).execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Only the title is refreshed; the history rows already shown are not queried again.
			mS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
			initTitle();
		}
	}

	private void initTitle() {
		try {
			// The name is a byte array; String.trim removes every char at or below U+0020, which
			// strips padding such as NUL bytes.
			setTitle(new String(mS1SensorInfo.getName(), "utf-8").trim(), R.color.white);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	class HistoryTask extends AsyncTask<Void, Void, S1GetHistoryStausResult> {

		private S1CloudSensorInfo mS1CloudSensorInfo;

		HistoryTask(S1CloudSensorInfo s1CloudSensorInfo) {
			mS1CloudSensorInfo = s1CloudSensorInfo;
		}

		@Override
		protected S1GetHistoryStausResult doInBackground(Void... params) {
			// The sensor is named by its vendor, product and device ids, appended after the device
			// parameters, for example "...&vendorID=v&productID=p&deviceID=d".
			String param = getDeviceParam() + "&vendorID=" + mS1SensorInfo.getVendor_id() + "&productID="
					+ mS1SensorInfo.getProduct_id() + "&deviceID=" + mS1SensorInfo.getDevice_id();
			return new BLAesHttpAccessor(S1SingleSensorHistoryActivity.this).execute(
					CommonUnit.getDistrictUrl(ApiUrls.S1_GET_HISTORY_INFO), new S1BaseHeader(S1SingleSensorHistoryActivity.this),
					param, S1GetHistoryStausResult.class);
		}

		@Override
		protected void onPostExecute(S1GetHistoryStausResult result) {
			// A null reply, a code other than 200 or a missing list only shows the network toast
			// and leaves the earlier rows in place.
			if (result == null || result.getCode() != 200 || result.getList() == null) {
				CommonUnit.toastShow(S1SingleSensorHistoryActivity.this, R.string.err_network);
				return;
			}
			// Cleared before refilling, so the list is replaced rather than appended to.
			mRows.clear();
			for (S1SensorHistoryInfoResult history : result.getList()) {
				// Each row is the formatted time, two spaces, then the state named from the
				// sub-sensor number, the raw value and this sensor's index.
				mRows.add(formatTime(history.getTime()) + "  " + mS1SensorUnit.getSensorState(mS1CloudSensorInfo.getSensor(),
						history.getValue(), history.getSensor(), mS1SensorInfo.getIndex()));
			}
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

}
