/*
 * Shows a tab screen for a switch device's timer and delay settings, with two buttons choosing the
 * tab instead of the tab widget's own indicators. onCreate reads the sub-device index from the
 * application's current device and starts a background query that asks the device whether a delay
 * is running. It then adds the timer tab. The query stores its answer in mDelayTimeView, and the
 * delay button reads that value later to choose between a detail screen and an edit screen.
 */
package com.norvidor.honyar.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;

public class NewSwitchTimeTaskTabActivity extends TabActivity {

	private TabHost tabHost;
	private Button[] btnArrays;
	private BLHonyarDataParse mBlHonyarDataParse;
	/**
	 * Stays false until the background query finishes, so pressing the delay button before then
	 * opens the edit screen.
	 */
	private boolean mDelayTimeView = false;
	private HonyarMs4SwitchDelayState honyarInfo;
	/**
	 * Static, so every instance shares it; when no device is selected it keeps whatever value an
	 * earlier screen left.
	 */
	private static int indexValue = 0;
	private ManageDevice mControldDevice;

	@SuppressWarnings({ "deprecation", })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_tab_ms4_time_task);

		mControldDevice = RmtApplaction.mControlDevice;
		if (mControldDevice != null) {
			indexValue = mControldDevice.getSubDevice();
		}

		mBlHonyarDataParse = new BLHonyarDataParse();

		// Runs alongside the tab setup below, so the delay state arrives some time after the
		// screen is shown.
		queryDelayTimeView();

		tabHost = this.getTabHost();
		final TabSpec tabSpec = tabHost.newTabSpec(getString(R.string.timer_tab))
				.setIndicator(getString(R.string.timer_tab))
				.setContent(toActivity(Ms4TimerListActivity.class));
		tabHost.addTab(tabSpec);

		final Button timerBtn = (Button) this.findViewById(R.id.timer_btn);
		final Button periodBtn = (Button) this.findViewById(R.id.period_btn);

		// Index 0 is the timer tab, the only tab added so far.
		tabHost.setCurrentTab(0);

		timerBtn.setTextColor(Color.RED);

		timerBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.dingshi_yes, 0, 0);
		periodBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.yanshi_no, 0, 0);

		btnArrays = new Button[] { timerBtn, periodBtn };

		timerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTextColor(timerBtn);

				timerBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dingshi_yes, 0, 0);
				periodBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.yanshi_no, 0, 0);

				tabHost.setCurrentTabByTag(getString(R.string.timer_tab));
			}
		});

		periodBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TabSpec periodTabSpec;
				// Rebuilds the tabs on each press so the delay tab's content follows the current
				// mDelayTimeView. Re-adding the timer tab keeps it at index 0 and keeps tab tags
				// unique.
				tabHost.clearAllTabs();
				tabHost.addTab(tabSpec);
				if (mDelayTimeView) {
					periodTabSpec = tabHost.newTabSpec(
							getString(R.string.delay_tab))
							.setIndicator(getString(R.string.delay_tab))
							.setContent(
									toActivity(Ms4DelayTimeDetailActivity.class));
				} else {
					periodTabSpec = tabHost.newTabSpec(
							getString(R.string.delay_tab))
							.setIndicator(getString(R.string.delay_tab))
							.setContent(
									toActivity(Ms4DelayTimeEditActivity.class));
				}

				tabHost.addTab(periodTabSpec);
				setTextColor(periodBtn);

				timerBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dingshi_no, 0, 0);
				periodBtn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.yanshi_yes, 0, 0);

				tabHost.setCurrentTabByTag(getString(R.string.delay_tab));
			}
		});
	}

	/**
	 * Resets both buttons to the normal colour and then marks the chosen one red. It relies on
	 * btnArrays, which onCreate fills before attaching the click listeners.
	 */
	private void setTextColor(Button button) {
		for (Button btn : btnArrays) {
			btn.setTextColor(getResources().getColor(R.color.ms4_text_color));
		}

		button.setTextColor(Color.RED);
	}

	/**
	 * Sends a status request through the network SDK and waits for the reply, so it must run off
	 * the UI thread, as queryDelayTimeView does. It reads RmtApplaction.mControlDevice without a
	 * null check, so the caller does that check.
	 */
	public boolean getDelayTimeStatus(int index) {
		String requestJson;
		// Only the caller's assignment of the return value updates the mDelayTimeView field.
		boolean delayActive = false;
		// these two device types answer in the V2 data format
		if (RmtApplaction.mControlDevice.getDeviceType() == 0x4EE6
				|| RmtApplaction.mControlDevice.getDeviceType() == 0x4EEE) {
			// The request uses the V2 status bytes, and the reply is unpacked with packageV2Data
			// before it is parsed.
			requestJson = BLNetworkParser.setData(
					RmtApplaction.mControlDevice,
					mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
			String result = RmtApplaction.mBlNetworkSdk
					.requestDispatch(requestJson);
			ByteResult byteResult = BLNetworkParser.getByteResult(
					RmtApplaction.mControlDevice, result);
			if (byteResult != null && byteResult.getCode() == 0) {
				honyarInfo = new HonyarMs4SwitchDelayState();
				honyarInfo = mBlHonyarDataParse
						.getHonyarMsSwitchDelayStatus(CommonUnit
								.packageV2Data(byteResult.getData()));

				// The delay counts as active when either start value at this index is zero and the
				// enable value is above zero. For example, start1=0, start2=5 and enable=1 give
				// true, while two nonzero starts give false whatever the enable value.
				if (((honyarInfo.getDelayStart1(index) == 0) || (honyarInfo
						.getDelayStart2(index)) == 0)) {
					if (honyarInfo.getSEnabel(index) > 0) {
						delayActive = true;
					} else {
						delayActive = false;
					}
				} else {
					delayActive = false;
				}
			} else {
				// A null reply or a nonzero result code counts as no active delay.
				delayActive = false;
			}
		} else {
			// Other device types use the newer status bytes, and their reply data is parsed
			// without V2 unpacking.
			requestJson = BLNetworkParser.setData(
					RmtApplaction.mControlDevice,
					mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes());
			String result = RmtApplaction.mBlNetworkSdk
					.requestDispatch(requestJson);
			ByteResult byteResult = BLNetworkParser.getByteResult(
					RmtApplaction.mControlDevice, result);
			if (byteResult != null && byteResult.getCode() == 0) {
				honyarInfo = new HonyarMs4SwitchDelayState();
				honyarInfo = mBlHonyarDataParse
						.getHonyarNewSwitchDelayStatus(byteResult.getData());

				if (((honyarInfo.getDelayStart1(index) == 0) || (honyarInfo
						.getDelayStart2(index)) == 0)) {
					if (honyarInfo.getSEnabel(index) > 0) {
						delayActive = true;
					} else {
						delayActive = false;
					}
				} else {
					delayActive = false;
				}
			} else {
				delayActive = false;
			}
		}

		return delayActive;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library records the time this screen is in
		// front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds an explicit intent that the tab host uses to start the given activity as a tab's
	 * content.
	 */
	private <T> Intent toActivity(Class<T> clazz) {
		Intent it = new Intent();
		it.setClass(this, clazz);
		return it;
	}

	private void queryDelayTimeView() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (RmtApplaction.mControlDevice != null) {
					// Sub-device numbers start at 0 here, but the query takes index + 1, so
					// sub-device 0 is asked about index 1.
					mDelayTimeView = getDelayTimeStatus(indexValue + 1);
				}
			}
		}).start();
	}
}
