/*
 * Shows locally stored electricity prices and the low-price window, and lets the user change the
 * window's start and end through an hour picker. On Save it sends the window to the device, and
 * the reply decides what happens next. On code 0 the prices and times are written to local
 * settings and the screen closes. Otherwise a toast shows the device error or a network error, and
 * the form stays open for another try.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLHourTimerPicker;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Screen for peak and low electricity prices and the low-price time window.
 */
public class Sp2SetPowerInfoActivity extends TitleActivity {
	private TextView mLowStartTimeText;
	private TextView mLowEndTimeText;
	private TextView mPeakMoneyUnitText;
	private TextView mLowMoneyUnitText;
	private EditText mPeakMoneyText;
	private EditText mLowMoneyText;
	private Button mSaveButton;
	private NewModuleNetUnit mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * Local store for both prices and the low window. initView reads it, and it is written only
	 * from the success branch of saveSetPower.
	 */
	private SettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_set_power_info_layout);
		setBackVisible();
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUnit(this);
		// Views must be found first, because setListener and initView both use them.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mLowStartTimeText = (TextView) findViewById(R.id.low_start_time);
		mLowEndTimeText = (TextView) findViewById(R.id.low_end_time);
		mPeakMoneyUnitText = (TextView) findViewById(R.id.peak_unit);
		mLowMoneyUnitText = (TextView) findViewById(R.id.low_unit);
		mPeakMoneyText = (EditText) findViewById(R.id.peak_money);
		mLowMoneyText = (EditText) findViewById(R.id.low_money);
		mSaveButton = (Button) findViewById(R.id.save_button);
	}

	private void setListener() {
		mLowStartTimeText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The label must read "hour:minute". Both parts seed the picker, and a missing
				// part throws.
				String[] times = mLowStartTimeText.getText().toString()
						.split(":");
				BLHourTimerPicker.showAlert(Sp2SetPowerInfoActivity.this,
						Integer.parseInt(times[0]), Integer.parseInt(times[1]),
						new BLHourTimerPicker.OnAlertSelectListener() {

							@Override
							public void onClick(int hour, int min) {
								// Formatted with CommonUnit.toTime so the label can be split again
								// on the next click.
								mLowStartTimeText.setText(CommonUnit.toTime(
										hour, min));
							}
						});
			}
		});

		mLowEndTimeText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// A label such as "22:00" splits into "22" and "00", which opens the picker at
				// hour 22, minute 0.
				String[] times = mLowEndTimeText.getText().toString().split(":");
				BLHourTimerPicker.showAlert(Sp2SetPowerInfoActivity.this,
						Integer.parseInt(times[0]), Integer.parseInt(times[1]),
						new BLHourTimerPicker.OnAlertSelectListener() {

							@Override
							public void onClick(int hour, int min) {
								mLowEndTimeText.setText(CommonUnit.toTime(hour, min));
							}
						});
			}
		});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveSetPower();
			}
		});
	}

	/**
	 * Prices and the low window come from local settings. Element 0 is the start and element 1 the
	 * end.
	 */
	private void initView() {
		mPeakMoneyText.setText(String.valueOf(mSettingUnit.getElectricityPeak()));
		mLowMoneyText.setText(String.valueOf(mSettingUnit.getElectricityLow()));
		String[] lowTimes = mSettingUnit.getLowElectricityTime();
		mLowStartTimeText.setText(lowTimes[0]);
		mLowEndTimeText.setText(lowTimes[1]);
	}

	private void saveSetPower() {
		// peakTimes holds the low-period start and lowTimes its end. Only these times are sent to
		// the device; the prices stay local.
		final float peakMoney;
		final float lowMoney;
		// If either price fails to parse, for example an empty field, the method returns quietly
		// and nothing is sent or stored.
		try {
			// Both values are final so the reply callback below can store exactly the prices that
			// were parsed here.
			peakMoney = Float.parseFloat(mPeakMoneyText.getText().toString());
			lowMoney = Float.parseFloat(mLowMoneyText.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// The times are parsed without a guard, so a label with no colon or a non-numeric part
		// throws here instead of returning like the prices do.
		String[] peakTimes = mLowStartTimeText.getText().toString().split(":");
		String[] lowTimes = mLowEndTimeText.getText().toString().split(":");
		// Arguments go in the order start hour, start minute, end hour, end minute, so "23:00" to
		// "07:00" sends 23, 0, 7, 0.
		byte[] sendData = mBlNetworkDataParse.BLSP2SetPeakTimeBytes(
				Integer.parseInt(peakTimes[0]), Integer.parseInt(peakTimes[1]),
				Integer.parseInt(lowTimes[0]), Integer.parseInt(lowTimes[1]));
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, sendData);

		// onPreExecute shows the saving dialog before the request, and onPostExecute handles the
		// reply.
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp2SetPowerInfoActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// The dialog is closed before the result is checked, so every outcome, including a
				// null result, removes it.
				myProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// A null result means no usable reply and is reported as a network error. A
				// non-zero code is turned into a message by ErrCodeParseUnit.
				if (result != null) {
					if (result.getCode() == 0) {
						// Prices and times are stored locally only after the device accepts the
						// times with code 0, so a failed save leaves the old settings.
						mSettingUnit.putElectricity(peakMoney, lowMoney);
						// The label text is stored as shown, not as parsed numbers, so initView
						// can put it straight back into the labels.
						mSettingUnit.putLowElectricityTime(mLowStartTimeText.getText().toString(), mLowEndTimeText.getText().toString());
						CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, R.string.save_success);
						back();
					} else {
						CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, ErrCodeParseUnit.parser(Sp2SetPowerInfoActivity.this, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(Sp2SetPowerInfoActivity.this, R.string.err_network);
				}
			}
		});
	}

}
