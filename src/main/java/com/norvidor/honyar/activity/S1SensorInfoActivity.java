/*
 * Shows one S1 sensor's settings and sends each change to the control device: its name, the
 * out-home and at-home protect switches, the state-change delay, links to more-info and
 * device-info screens, and deletion. The sensor arrives as a serializable extra, is swapped for
 * the copy that child screens return, and is handed back to the caller on exit. Each device
 * command is built by BLNetworkDataParse, wrapped for the control device by
 * BLNetworkParser.setData, and sent through RmtApplaction.mNetUnit with a callback that shows a
 * progress dialog and decodes the reply with getByteResult. Deletion first runs GetIftttInfoTask
 * to check whether any cloud IFTTT task uses the sensor, and asks for confirmation if one does.
 * initView redraws the screen from mS1SensorInfo after every accepted change.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorDelayInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLAesHttpAccessor;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1GetIftttInfoParam;
import com.norvidor.honyar.net.data.S1GetIftttInfoResult;
import com.norvidor.honyar.net.data.S1IftttSensorInfo;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class S1SensorInfoActivity extends TitleActivity {

	private RelativeLayout mSensorNameLayout;
	private TextView mSensorNameView;
	private LinearLayout mWarningLayout;
	private ImageView mBtnOutHomeWarning;
	private ImageView mBtnAtHomeWarning;
	private RelativeLayout mSetSensorStateChangeDelayLayout;
	private TextView mSensorStateChangeDelayView;
	private RelativeLayout mMoreInfoLayout;
	private RelativeLayout mDeviceInfoLayout;
	private Button mDeleteButton;
	/**
	 * Both parsers come from BLNetworkDataParse.getInstance(); this one is used only by the IFTTT
	 * check, and the next one builds and parses every other command.
	 */
	private BLNetworkDataParse mBlEairDataParse;
	private BLNetworkDataParse mBlNetworkDataParse;
	/**
	 * The sensor being shown; child screens can replace it and setProtect updates its protect
	 * value, and initView reads everything from it.
	 */
	private S1SensorInfo mS1SensorInfo;
	/**
	 * Taken from RmtApplaction.mControlDevice in onCreate and used only by setProtect; the other
	 * commands read the global directly.
	 */
	private ManageDevice mDevice;
	/**
	 * Options for the delay picker; the chosen index decides whether 30 or 360 is sent and which
	 * label setDelay shows on success.
	 */
	private String[] mDelayArray;
	/**
	 * Written on the background thread by GetIftttInfoTask and read in its onPostExecute.
	 */
	private boolean isExist = false;// 标记此传感器是否被IFTTT 使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_sensor_info_layout);
		setBackVisible(R.drawable.back_white, R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mBlEairDataParse = BLNetworkDataParse.getInstance();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		// The sensor comes under the INTENT_ACTION key, the same key used for every screen opened
		// from here and for the result that back() returns.
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mDevice = RmtApplaction.mControlDevice;
		mDelayArray = getResources().getStringArray(R.array.s1_sensor_state_change_delay_array);
		findView();
		setListener();
		// queryDelay must come after mS1SensorInfo is set, because it reads the sensor index to
		// build its request.
		queryDelay();
		initView();
	}

	private void findView() {
		mSensorNameLayout = (RelativeLayout) findViewById(R.id.sensor_name_layout);
		mSensorNameView = (TextView) findViewById(R.id.sensor_name_view);
		mWarningLayout = (LinearLayout) findViewById(R.id.warning_layout);
		mBtnOutHomeWarning = (ImageView) findViewById(R.id.btn_out_home_warning);
		mBtnAtHomeWarning = (ImageView) findViewById(R.id.btn_at_home_warning);
		mSetSensorStateChangeDelayLayout = (RelativeLayout) findViewById(R.id.state_change_delay_layout);
		mSensorStateChangeDelayView = (TextView) findViewById(R.id.state_change_delay_view);
		mMoreInfoLayout = (RelativeLayout) findViewById(R.id.more_info_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mDeleteButton = (Button) findViewById(R.id.btn_delete);
	}

	private void setListener() {
		mSensorNameLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1EditSensorNameActivity.class);
				// Request code 1 lets onActivityResult take back the renamed sensor.
				startActivityForResult(intent, 1);
			}
		});
		mBtnOutHomeWarning.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Sends the next protect value to the device instead of changing it locally; the
				// switch redraws only after setProtect parses the reply. Reading protect as
				// initView does (2 out-home, 1 at-home, 3 both, 0 neither), a sensor at 1 is sent
				// 3 and a sensor at 0 is sent 2.
				if (mS1SensorInfo != null) {
					if (mS1SensorInfo.getProtect() == 3) {
						setProtect(mS1SensorInfo.getIndex(), 0);
					} else if (mS1SensorInfo.getProtect() == 2) {
						setProtect(mS1SensorInfo.getIndex(), 0);
					} else {
						if (mS1SensorInfo.getProtect() == 1) {
							setProtect(mS1SensorInfo.getIndex(), 3);
						} else {
							setProtect(mS1SensorInfo.getIndex(), 2);
						}
					}
				}
			}
		});
		mBtnAtHomeWarning.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same pattern for the at-home switch: from 3 it sends 2, from 1 it sends 0, and
				// any other value sends 3.
				if (mS1SensorInfo != null) {
					if (mS1SensorInfo.getProtect() == 3) {
						setProtect(mS1SensorInfo.getIndex(), 2);
					} else if (mS1SensorInfo.getProtect() == 1) {
						setProtect(mS1SensorInfo.getIndex(), 0);
					} else {
						if (mS1SensorInfo.getProtect() == 2) {
							setProtect(mS1SensorInfo.getIndex(), 3);
						} else {
							setProtect(mS1SensorInfo.getIndex(), 3);
						}
					}
				}
			}
		});
		mSetSensorStateChangeDelayLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(S1SensorInfoActivity.this, getString(R.string.please_choose), mDelayArray,
						new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// 30 360 单位 s
								int[] delays = new int[4];
								// Each slot of delays matches the sub-sensor at the same position.
								// Only slots whose sub-sensor has master 1 get a value; the rest
								// stay 0. For example, choice 0 with the master at position 1
								// gives {0, 30, 0, 0}.
								for (int i = 0; i < mS1SensorInfo.getSub().size(); i++) {
									if (((S1SubSensorInfo) mS1SensorInfo.getSub().get(i)).getMaster() == 1) {
										if (whichButton == 0) {
											delays[i] = 30;
										} else {
											delays[i] = 360;
										}
									}
								}
								// index放前面
								byte[] data = mBlNetworkDataParse.s1SetSensorDelay((int) mS1SensorInfo.getIndex(),
										delays);
								// whichButton is passed on so setDelay can show the matching
								// mDelayArray label once the device accepts.
								setDelay(data, whichButton);
							}
						});
			}
		});
		mMoreInfoLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1SensorMoreInfoActivity.class);
				startActivity(intent);
			}
		});
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1SensorDeviceInfoActivity.class);
				// Request code 2 lets onActivityResult take back the sensor as that screen returns
				// it.
				startActivityForResult(intent, 2);
			}
		});
		mDeleteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Deletion is not sent at once; the IFTTT check runs first and calls deleteSensor
				// from its onPostExecute.
				checkIsIftttContainsThisSensor();
			}
		});
	}

	private void checkIsIftttContainsThisSensor() {
		new GetIftttInfoTask().execute();
	}

	/**
	 * Sends the remove command for the sensor's index. On code 0 it opens S1HomeActivity and
	 * finishes this screen, so back() is not called on this path.
	 */
	private void deleteSensor() {
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
				mBlNetworkDataParse.s1DeleteOldSensor(mS1SensorInfo.getIndex()));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
				myProgressDialog.setMessage(R.string.deleting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				// A null result means the reply could not be decoded and is shown as a network
				// error; a nonzero code is turned into a message by ErrCodeParseUnit. The other
				// device callbacks here follow the same rule.
				ByteResult resultData = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (resultData == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else {
					if (resultData.getCode() == 0) {
						Intent intent = new Intent();
						intent.setClass(S1SensorInfoActivity.this, S1HomeActivity.class);
						startActivity(intent);
						finish();
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.getCode()));
					}
				}
			}
		});
	}

	/**
	 * data is the delay request already built; item only picks the label, so the label changes
	 * only after the device accepts the new delays.
	 */
	private void setDelay(byte[] data, int item) {
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, data);
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (resultData == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else {
					if (resultData.getCode() == 0) {
						CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.set_success);
						mSensorStateChangeDelayView.setText(mDelayArray[item]);
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.getCode()));
					}
				}
			}
		});
	}

	/**
	 * Reads the current delays for this sensor's index and shows the one that belongs to the
	 * master sub-sensor.
	 */
	private void queryDelay() {
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
				mBlNetworkDataParse.s1QuerySensorDelayInfo((int) mS1SensorInfo.getIndex()));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (resultData == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else {
					if (resultData.getCode() == 0) {
						S1SensorDelayInfo info = mBlNetworkDataParse.s1SensorDelayParse(resultData.getData());
						if (info != null) {
							for (int i = 0; i < mS1SensorInfo.getSub().size(); i++) {
								if (((S1SubSensorInfo) mS1SensorInfo.getSub().get(i)).getMaster() == 1) {
									// Delays are in seconds. A value that divides by 60 is shown
									// in minutes and any other value in seconds, so 360 shows as 6
									// minutes and 30 as 30 seconds.
									int delay = info.getDelays()[i];
									if (delay % 60 != 0) {
										mSensorStateChangeDelayView.setText(String.format(getString(R.string.format_second), delay));
									} else {
										mSensorStateChangeDelayView.setText(String.format(getString(R.string.format_minute), delay / 60));
									}
								}
							}
						}
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.getCode()));
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK redraws the screen, but only request codes 1 and 2 replace the sensor, and
		// data must then carry it under INTENT_ACTION.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				mS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
			}
			initView();
		}
	}

	/**
	 * Hands the current sensor, including any rename or protect change, back to the caller before
	 * closing.
	 */
	@Override
	public void back() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", mS1SensorInfo);
		setResult(RESULT_OK, intent);
		super.back();
	}

	/**
	 * Sends the new protect value for the sensor at index. On success it stores the value the
	 * device reports back (its attr), not the one requested, and then redraws.
	 */
	private void setProtect(long index, int protect) {
		String sendData = BLNetworkParser.setData(mDevice,
				mBlNetworkDataParse.s1SetSensorProtect((int) index, protect));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData == null || resultData.getCode() != 0) {
					if (resultData == null) {
						CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.getCode()));
					}
				} else {
					S1SensorProtect s1SensorProtect = mBlNetworkDataParse.s1ParseSensorProtect(resultData.getData());
					if (s1SensorProtect != null) {
						mS1SensorInfo.setProtect(s1SensorProtect.getAttr());
						initView();
					}
				}
			}
		});
	}

	/**
	 * Redraws the screen from mS1SensorInfo and does nothing when it is null.
	 */
	private void initView() {
		if (mS1SensorInfo != null) {
			// Only product ids 0x21 and 0x23 show the delay row; ids 0x91 and 0x51 hide both
			// warning switches and the more-info row.
			if ((mS1SensorInfo.getProduct_id() == 0x21) || (mS1SensorInfo.getProduct_id() == 0x23)) {
				mSetSensorStateChangeDelayLayout.setVisibility(View.VISIBLE);
			} else {
				mSetSensorStateChangeDelayLayout.setVisibility(View.GONE);
			}
			if ((mS1SensorInfo.getProduct_id() == 0x91) || (mS1SensorInfo.getProduct_id() == 0x51)) {
				mWarningLayout.setVisibility(View.GONE);
				mMoreInfoLayout.setVisibility(View.GONE);
			} else {
				// The out-home switch is on for protect 2 or 3 and the at-home switch below for 1
				// or 3, so 3 turns both on and 0 turns both off.
				boolean modeOnly = mS1SensorInfo.getProtect() == 2;
				boolean bothModes = mS1SensorInfo.getProtect() == 3;
				if (modeOnly || bothModes) {
					mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_on_common);
				} else {
					mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_off_common);
				}
				modeOnly = mS1SensorInfo.getProtect() == 1;
				bothModes = mS1SensorInfo.getProtect() == 3;
				if (modeOnly || bothModes) {
					mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_on_common);
				} else {
					mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_off_common);
				}
			}
			try {
				// The name is stored as bytes and decoded as UTF-8 for both the title and the name
				// row; if decoding fails, both keep their previous text.
				String name = new String(mS1SensorInfo.getName(), "utf-8");
				setTitle(name);
				mSensorNameView.setText(name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs the IFTTT lookup off the main thread. It fetches the task list from the device, asks
	 * the cloud for each task's sensor list, and sets isExist if an entry matches this sensor by
	 * product, device and vendor id.
	 */
	private class GetIftttInfoTask extends AsyncTask<Void, Void, ByteResult> {
		MyProgressDialog myProgressDialog;

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected ByteResult doInBackground(final Void... params) {
			// Unlike the other commands, this one goes through requestDispatch, and its reply is
			// awaited here on the background thread.
			String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
					mBlEairDataParse.s1GetIfttt());
			ByteResult resultData = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
					RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
            if (resultData != null && resultData.getCode() == 0) {
                ArrayList<S1IFTTT> s1iftttList = mBlEairDataParse.s1ParseIftttList(resultData.getData());
                if (s1iftttList != null) {
                    for (int i = 0; i < (s1iftttList.size()); i++) {
                        S1GetIftttInfoParam headerParam = new S1GetIftttInfoParam(S1SensorInfoActivity.this);
                        headerParam.setTaskid(CommonUnit.parseData(s1iftttList.get(i).getId()));
                        BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1SensorInfoActivity.this);
                        S1GetIftttInfoResult s1GetIftttInfoResult = mBlAesHttpAccessor.execute(CommonUnit.getDistrictUrl("http://%1$s-ifttt.vendor.example/sensor/tasklist/downapp"), headerParam, null, S1GetIftttInfoResult.class);
                        // A failed cloud reply is skipped, except for the last task, where it
                        // makes the result null; onPostExecute then reports a network error unless
                        // a match was already found.
                        if (s1GetIftttInfoResult != null && s1GetIftttInfoResult.getCode() == 200) {
                            S1CloudIftttInfo iftttInfo = s1GetIftttInfoResult.getData();
                            if (iftttInfo != null) {
                                for (S1IftttSensorInfo s1IftttSensorInfo : iftttInfo.getSensorList()) {
                                    if (s1IftttSensorInfo.getProduct_id() == mS1SensorInfo.getProduct_id() && s1IftttSensorInfo.getDevice_id() == mS1SensorInfo.getDevice_id() && s1IftttSensorInfo.getVendor_id() == mS1SensorInfo.getVendor_id()) {
                                        isExist = true;
                                        // break leaves only the sensor-list loop; the outer loop
                                        // goes on with the next task.
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (i == (s1iftttList.size() - 1)) {
                                return null;
                            }
                        }
                    }
                }
            }
			// Returns the device's list reply, so its code decides the outcome when no match is
			// found; an empty or unparsable list still lets deletion go ahead.
			return resultData;
		}

		@Override
		protected void onPostExecute(final ByteResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A match asks for confirmation first, whatever the result; button 0 confirms and any
			// other button cancels.
			if (isExist) {
				BLAlert.showAlert(S1SensorInfoActivity.this, R.string.error_delete_sensor, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							deleteSensor();
							break;
						default:
							break;
						}
					}
				});
			} else {
				// With no match, deletion goes ahead only if the device returned the IFTTT list
				// with code 0.
				if (result == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else {
					if (result.getCode() == 0) {
						deleteSensor();
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, result.getCode()));
					}
				}
			}
		}
	}
}
