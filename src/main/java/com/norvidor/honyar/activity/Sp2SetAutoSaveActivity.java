/*
 * Shows and changes a smart plug's standby-power auto-save setting: a power threshold and an
 * on/off flag. On creation it asks the device for the current setting and fills the field and
 * toggle. A scan button polls the current power once a second for ten seconds and writes the
 * running average into the field. Save sends the field value and flag, and closes the screen on
 * success. The timer thread, the network replies and the back key share the scan flag, the reading
 * list and the total.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2AutoSaveInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Sp2SetAutoSaveActivity extends TitleActivity {
	private ImageView mScanView;
	private ImageView mStartScanView;

	private Button mAutoSaveEnableButton;
	private Button mSaveButton;
	private TextView mAutoSaveText;
	private EditText mAutoSaveValue;

	/**
	 * Local copy of the enable flag. It is set from the device reply in initView, flipped by the
	 * toggle button, and sent as 1 or 0 by saveAutoSave.
	 */
	private boolean mAutoSaveEnable = false;

	private BLNetworkDataParse mBlNetworkDataParse;
	private Animation mSmallAnim;
	private Animation mScanAnim;

	private NewModuleNetUnit mNewModuleNetUnit;
	/**
	 * Running sum of scan readings. The field shows this divided by mGetPowerList.size(); both are
	 * reset when a scan starts.
	 */
	private float mTotalPower;
	private ArrayList<Float> mGetPowerList = new ArrayList<Float>();
	/**
	 * Set when the timer is created; each tick compares the elapsed time against 10000 ms.
	 */
	private long mStartScanTime;
	/**
	 * Null means no scan is running; the click handler only builds a timer when this is null, so
	 * two timers never overlap.
	 */
	private Timer mScanTimer;
	private MyProgressDialog mProgressDialog;
	/**
	 * True while a scan runs; it blocks the back key and gates late power replies.
	 */
	private boolean mInScanePower = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_set_auto_save_layout);
		setBackVisible();

		mProgressDialog = MyProgressDialog.createNoContentDialog(this);
		// Not cancelable, so the dialog stays up until the timer's final tick dismisses it.
		mProgressDialog.setCancelable(false);

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();

		loadAnmin();
		findView();
		setListener();
		// Runs after findView because the reply handler writes into those views.
		queryAutoSaveValue();
	}

	private void findView() {
		mScanView = (ImageView) findViewById(R.id.scan_flash_view);
		mStartScanView = (ImageView) findViewById(R.id.start_scan_view);
		mAutoSaveEnableButton = (Button) findViewById(R.id.btn_auto_save_enable);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mAutoSaveText = (TextView) findViewById(R.id.auto_save_text);
		mAutoSaveValue = (EditText) findViewById(R.id.auto_save_value);
	}

	private void setListener() {
		mStartScanView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mStartScanView.setImageResource(R.drawable.btn_scaning_auto_save);
				mTotalPower = 0;
				mProgressDialog.show();
				mGetPowerList.clear();
				mScanView.startAnimation(mScanAnim);
				if (mScanTimer == null) {
					mStartScanTime = System.currentTimeMillis();
					mInScanePower = true;
					mScanTimer = new Timer();
					// Delay 0, period 1000 ms: ticks at about 0, 1000, … 9000 ms each send a poll
					// (about ten), and the first tick at or past 10000 ms ends the scan.
					mScanTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							if (System.currentTimeMillis()
									- mStartScanTime < 10000) {
								satrtScanPower();
							} else {
								// TimerTask runs off the UI thread, so the image change is posted
								// to it.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mStartScanView
												.setImageResource(R.drawable.btn_auto_save_scan_selector);
									}
								});

								mProgressDialog.dismiss();
								// Cleared before cancelling, so poll replies that arrive
								// afterwards are dropped in satrtScanPower.
								mInScanePower = false;
								mScanTimer.cancel();
								// Clearing the reference lets the next click start a fresh timer.
								mScanTimer = null;// 停止定时器
							}

						}
					}, 0, 1000L);
				}
			}
		});

		mAutoSaveEnableButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Changes only local state and the display; nothing reaches the device until Save.
				if (mAutoSaveEnable) {
					mAutoSaveEnable = false;
					mAutoSaveText.setText(R.string.auto_save_close);
					mAutoSaveEnableButton
							.setBackgroundResource(R.drawable.btn_unenable);
				} else {
					mAutoSaveEnable = true;
					mAutoSaveText.setText(R.string.auto_save_open);
					mAutoSaveEnableButton
							.setBackgroundResource(R.drawable.btn_enable);
				}
			}
		});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveAutoSave();
			}
		});
	}

	private void loadAnmin() {
		mSmallAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
		mScanAnim = AnimationUtils.loadAnimation(this, R.anim.scan_power_anim);

		// Keeps the scan overlay visible only while the scan animation is running.
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mScanView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				mScanView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mScanView.setVisibility(View.INVISIBLE);
			}
		});

		mSmallAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mStartScanView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void queryAutoSaveValue() {
		byte[] data = mBlNetworkDataParse.BLSP2GetStandbyPowerBytes();
		// The request bytes are wrapped for the current device by setData and sent through the
		// app's shared network unit.
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, data);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// On a null result or a nonzero code, nothing is shown and the views keep their
				// layout defaults.
				if (result != null && result.getCode() == 0) {

					BLSP2AutoSaveInfo bLSP2AutoSaveInfo = mBlNetworkDataParse
							.BLSP2GetStandbyPowerResultParse(result.getData());
					initView(bLSP2AutoSaveInfo);
				}
			}
		});
	}

	private void initView(BLSP2AutoSaveInfo bLSP2AutoSaveInfo) {
		if (bLSP2AutoSaveInfo != null) {
			mAutoSaveValue.setText(String.valueOf(bLSP2AutoSaveInfo.standbyPower));

			// 设置自动待机按钮的显示
			if (bLSP2AutoSaveInfo.standbyEnable == 1) {
				mAutoSaveEnable = true;
				mAutoSaveText.setText(R.string.auto_save_open);
				mAutoSaveEnableButton.setBackgroundResource(R.drawable.btn_enable);
			} else {
				mAutoSaveEnable = false;
				mAutoSaveText.setText(R.string.auto_save_close);
				mAutoSaveEnableButton.setBackgroundResource(R.drawable.btn_unenable);
			}
		}
	}

	private void saveAutoSave() {
		int power = 0;
		try {
			// Parses as a float and truncates: "12.7" becomes 12. Empty or non-numeric text
			// throws, the exception is swallowed, and 0 is sent.
			power = (int) Float.parseFloat(mAutoSaveValue.getText().toString());
		} catch (Exception e) {
		}
		byte[] data = mBlNetworkDataParse.BLSP2SetStandbyPowerBytes(power, mAutoSaveEnable ? 1 : 0);
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, data);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp2SetAutoSaveActivity.this);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// Dismissed before the result is checked, so the dialog closes on every reply.
				myProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// A null result is reported as a network error; a nonzero code is turned into a
				// message by ErrCodeParseUnit.
				if (result != null) {
					if (result.getCode() == 0) {
						CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, R.string.save_success);
						back();
					} else {
						CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, ErrCodeParseUnit.parser(Sp2SetAutoSaveActivity.this, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(Sp2SetAutoSaveActivity.this, R.string.err_network);
				}
			}
		});
	}

	private void satrtScanPower() {
		byte[] queryPowerData = mBlNetworkDataParse.BLSP2GetCurrentPowerBytes();
		String sendDataString = BLNetworkParser.setData(mApplication.mControlDevice, queryPowerData);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				// Replies that failed or returned a nonzero code are skipped and do not count
				// toward the average.
				if (result != null && result.getCode() == 0) {

					BLSP2CurrentPower blsp2CurrentPower = mBlNetworkDataParse
							.BLSP2GetCurrentPowerResultParse(result.getData());

					if (mApplication.INFO) {
						Log.i("============power===========", blsp2CurrentPower.power + "");
					}
					// The sum and the list change together under the list's lock, so the average
					// always pairs a sum with its matching count.
					synchronized (mGetPowerList) {
						// The raw value is divided by 1000 and formatted to three decimals, e.g.
						// 12345 gives 12.345. Locale.US forces a dot separator, so
						// Float.parseFloat can read the formatted text back.
						float power = (float) blsp2CurrentPower.power / 1000.0F;
						DecimalFormat df = new DecimalFormat("###.000", new DecimalFormatSymbols(Locale.US));
						power = Float.parseFloat(df.format(power));

						if (mInScanePower) {// 主要解决取消扫描后，取到一点值时显示功率
							mTotalPower += power;
							mGetPowerList.add(power);
							// The shown value is the rounded mean: readings 12.345 and 13.0 give
							// 25.345 / 2 = 12.6725, which displays as 13.
							mAutoSaveValue.setText(String.valueOf(Math.round(mTotalPower
									/ mGetPowerList.size())));
						}
					}

				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while a scan is running; the screen can be left only after the
		// timer's last tick clears the flag.
		if (!mInScanePower) {
			super.onBackPressed();
		}
	}
}
