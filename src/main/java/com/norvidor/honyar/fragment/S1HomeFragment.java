/*
 * Drives the home screen for the controlled S1 device: its sensor list, the alarm state, the
 * protection mode and the flow for adding sensors from a QR code. onResume polls the device at
 * once on a new thread, then again through a Timer that first fires after 7000 ms and repeats
 * every 3000 ms. Each poll reads alarm state, system config, sensor list and per-sensor cloud
 * records, and hands results to the UI thread through shared lists that the list adapters read.
 * Choosing a mode writes mS1ConfigArray[0] and sends the whole array. A scanned QR code downloads
 * cloud records, drops sensors already on the device and adds the rest one by one in
 * AddSensorTask.
 */
package com.norvidor.honyar.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmState;
import cn.com.broadlink.blnetworkdataparse.S1SensorAlarmState;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.S1AllSensorHistoryActivity;
import com.norvidor.honyar.activity.S1PartsInfoActivity;
import com.norvidor.honyar.activity.S1SingleSensorHistoryActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.ImageLoader;
import com.norvidor.honyar.net.PicImageLoader;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CloudSubSensorInfo;
import com.norvidor.honyar.net.data.S1GetSensorInfoResult;
import com.norvidor.honyar.scan.main.S1QrScanActivity;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class S1HomeFragment extends BaseFragment {
	private ManageDevice				mDevice;
	private ImageView					mCheckSaftDataView;
	private ImageView					mScanWarningImg;
	private ImageView					mAddSensorButton;
	private BLNetworkDataParse			mBlNetworkDataParse;
	/**
	 * Parsed system config of the device. Only element 0 is read or written here: protect menu
	 * rows 0, 1 and 2 store 2, 1 and 0. The array is replaced whenever a config reply parses.
	 */
	private int[]						mS1ConfigArray			= new int[32];
	/**
	 * One flag per protect menu row, rebuilt by initView from mS1ConfigArray[0]. The same array
	 * object is handed to AlertAdapter, so the menu's check mark follows the last initView.
	 */
	private boolean[]					mS1ConfigProtectArray	= new boolean[3];
	private String[]					mS1ConfigProtectStringArray;
	private Animation					mWhiteRotateAnim;
	private Animation					mRedRotateAnim;
	private Animation					mShakeAnim;
	private Animation					mSmallShakeAnim;
	/**
	 * Sensors reported by the device. It is rewritten on the UI thread under its own lock and
	 * copied under that lock by queryCloudSensorInfo on a polling thread. SensorListAdapter reads
	 * it directly.
	 */
	private ArrayList<S1SensorInfo>		mS1SensorInfoList		= new ArrayList<S1SensorInfo>();
	/**
	 * Cache of cloud records keyed by device, vendor and product id together. Loader callbacks
	 * write it under its own lock.
	 */
	private ArrayList<S1CloudSensorInfo> mS1CloudSensorInfoList	= new ArrayList<S1CloudSensorInfo>();
	/**
	 * Scratch copy filled and read only inside SensorListAdapter.getView, so the row loop never
	 * walks the live cache.
	 */
	private ArrayList<S1CloudSensorInfo> mS1CloudSensorInfoList2	= new ArrayList<S1CloudSensorInfo>();
	/**
	 * Filled by AddSensorTask with the device's own record of the last sensor it added. Read when
	 * the dialog button opens the details page.
	 */
	private S1SensorInfo				mAddSensorInfo;
	private S1CloudSensorInfo			mAddS1CloudSensorInfo;
	/**
	 * Stays true until the first timer tick. While true, a no-alarm poll does not call
	 * stopAlarmAnim, so the intro animations started by initAnim keep running through the first
	 * immediate poll.
	 */
	private boolean						isFirstCome				= true;

	private TextView					mScoreView;
	private TextView					mSetWarnTypeView;
	private Animation					mScaleAnim;
	private Animation					mScoreScaleAnim;
	private View						mDiviDerView;
	private ListView					mSensorListView;
	private S1AlarmState				mS1AlarmState;
	private ArrayList<S1SensorAlarmState> mS1SensorAlarmStateList		= new ArrayList<S1SensorAlarmState>();
	private SensorListAdapter			mSensorListAdapter;
	/**
	 * Score texts stepped through by the check-icon scale loop, one per cycle: "0" to "50" to "70"
	 * to "90" to "100".
	 */
	private String[]					mScores					= { "0", "50", "70", "90", "100" };
	/**
	 * Written by querySensorAlarmState on a polling thread and by eliminateSystemAlarm's reply.
	 * The UI reads it to choose between clearing the alarm and opening history.
	 */
	private boolean						isAlarm;
	/**
	 * Created in onResume only when null, and cancelled and nulled in onPause, so only one polling
	 * timer runs while the fragment is resumed.
	 */
	private Timer						mGetSensorInfoTimer;
	private S1SensorUnit				mS1DowLoadSensorUnit;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.s1_home_layout, container, false);
		mDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mS1DowLoadSensorUnit = new S1SensorUnit(getActivity());
		mS1ConfigProtectStringArray = getResources().getStringArray(R.array.s1_config_protect_array);
		// Seeds the list from the device's cached sensors so the first draw shows rows before any
		// poll returns. mDevice must be assigned first.
		mS1SensorInfoList.addAll(mDevice.getS1SensorInfoList());
		findView(view);
		setListener();
		loadAnim();
		// initAnim starts mWhiteRotateAnim and mScaleAnim, so it must follow loadAnim, which
		// creates them.
		initAnim();
		mSensorListAdapter = new SensorListAdapter();
		mSensorListView.setAdapter(mSensorListAdapter);
		// The adapter is set before this call, so the list and the add button show the seeded
		// sensors at once.
		refreshView();
		
		
		return view;
	}

	private void findView(View view) {
		mCheckSaftDataView = (ImageView) view.findViewById(R.id.check_safe_data_img);
		mScanWarningImg = (ImageView) view.findViewById(R.id.scan_warning_img);
		mScoreView = (TextView) view.findViewById(R.id.score);
		mSetWarnTypeView = (TextView) view.findViewById(R.id.set_s1_warning_type_view);
		mDiviDerView = view.findViewById(R.id.divider_view);
		mSensorListView = (ListView) view.findViewById(R.id.sensor_listview);
		mAddSensorButton = (ImageView) view.findViewById(R.id.btn_add_sensor);
	}

	private void setListener() {
		mCheckSaftDataView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// While alarming, a tap sends the clear-alarm command. Otherwise it opens the full
				// history, but only when at least one sensor exists.
				if (isAlarm) {
					eliminateSystemAlarm();
				} else {
					if (mS1SensorInfoList.isEmpty()) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), S1AllSensorHistoryActivity.class);
					startActivity(intent);
				}
			}
		});

		mSetWarnTypeView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The menu passes the tapped row. For example, row 1 stores 1 into
				// mS1ConfigArray[0]. Any row, including one outside 0 to 2, ends by sending the
				// whole config array.
				showAlert(getActivity(), null, mS1ConfigProtectStringArray, mS1ConfigProtectArray,
						new OnSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									if (mS1ConfigArray != null) {
										mS1ConfigArray[0] = 2;
									}
									break;
								case 1:
									if (mS1ConfigArray != null) {
										mS1ConfigArray[0] = 1;
									}
									break;
								case 2:
									if (mS1ConfigArray != null) {
										mS1ConfigArray[0] = 0;
									}
									break;
								default:
									break;
								}
								setCautionConfigTask();
							}
						});
			}
		});
		mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes mS1SensorInfoList, the same list SensorListAdapter draws from,
				// so the tapped row's sensor is passed on.
				intent.putExtra("INTENT_ACTION", (Serializable) mS1SensorInfoList.get(position));		//向下一个页面传递数据
				intent.setClass(getActivity(), S1SingleSensorHistoryActivity.class);			//记录intent需要跳转的类，而并非激活它
				startActivity(intent);															//启动intent中指定的类
			}
		});

		mAddSensorButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), S1QrScanActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends the clear-alarm command. Only a reply with code 0 clears isAlarm and stops the alarm
	 * animations; any other reply leaves the screen unchanged until the next poll.
	 */
	private void eliminateSystemAlarm() {
		String sendData = BLNetworkParser.setData(mDevice, mBlNetworkDataParse.s1EliminateSystemAlarm());
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData != null && resultData.getCode() == 0) {
					isAlarm = false;
					stopAlarmAnim();
				}
			}
		});
	}

	/**
	 * Entry point for a scanned QR text. Parsing and downloading run in DownLoadSensorTask off the
	 * UI thread.
	 */
	public void scanQrResult(final String qrInfo) {
		new DownLoadSensorTask().execute(qrInfo);

	}

	/**
	 * Treats a cloud record as already present when product, vendor and device id all match a
	 * device sensor. Cloud ids are strings parsed to long, so a non-numeric id throws
	 * NumberFormatException to the caller.
	 */
	private boolean checkIsAlreadyAddToS1(S1CloudSensorInfo s1CloudSensorInfo) {
		boolean isAdd = false;
		for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
			if (s1SensorInfo.getProduct_id() == Long.parseLong(s1CloudSensorInfo.getProduct_id())
					&& s1SensorInfo.getVendor_id() == Long.parseLong(s1CloudSensorInfo.getVendor_id())
					&& s1SensorInfo.getDevice_id() == Long.parseLong(s1CloudSensorInfo.getDevice_id())) {
				isAdd = true;
				break;
			}
		}
		return isAdd;
	}

	// 去添加设备
	private Dialog showAlert(List<S1CloudSensorInfo> list) {
		// Builds the add dialog and starts AddSensorTask at once on the same list the adapter
		// shows. State changes the task makes on those objects appear in the rows after each
		// notifyDataSetChanged.
		final Dialog dlg = new Dialog(getActivity(), R.style.BLTheme_Dialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.s1_alert_add_sensor_layout, null);
		final Button cancelButton = (Button) layout.findViewById(R.id.alert_cancle_button);

		final ListView listView = (ListView) layout.findViewById(R.id.content_list);
		final AddSensorAdapter adapter = new AddSensorAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		final AddSensorTask addSensorTask = new AddSensorTask(cancelButton, adapter);

		addSensorTask.execute(list);
		cancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// The button reads "yes" only after AddSensorTask.onPostExecute found a success.
				// It then opens the details page for the last added sensor; any other label just
				// closes the dialog.
				if (cancelButton.getText().toString().equals(getString(R.string.yes))) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_ACTION", mAddSensorInfo);
					intent.putExtra("INTENT_INDEX", mAddS1CloudSensorInfo);
					intent.setClass(getActivity(), S1PartsInfoActivity.class);
					startActivity(intent);
				}
				// Sets the task's exit flag before closing, so the background loop marks its
				// current item failed and stops instead of adding the rest.
				addSensorTask.exitAdd();
				dlg.cancel();
			}
		});

		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);

		dlg.setCanceledOnTouchOutside(true);
		// Applied after setCanceledOnTouchOutside, so the back key does not close the dialog; the
		// button handler is where the task is told to stop.
		dlg.setCancelable(false);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;

	}

	// 配置安防数据
	private void setCautionConfigTask() {
		// The whole array is sent, so every other config element goes back to the device as last
		// parsed.
		String sendData = BLNetworkParser.setData(mDevice, mBlNetworkDataParse.s1SetSystemConfig(mS1ConfigArray));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			private MyProgressDialog	myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// The progress dialog closes before the reply is checked, so it closes on success,
				// error code or no reply alike.
				myProgressDialog.dismiss();
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				try {
					if (resultData != null && resultData.getCode() == 0) {
						// On success the device's echo replaces the local array. If parsing
						// returns null, initView's null check skips the mode part.
						mS1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.getData());
						initView();
					} else if (resultData != null && resultData.getCode() != 0) {
						// A non-zero code is turned into a message by ErrCodeParseUnit; a missing
						// or unparsable reply shows the generic network error.
						CommonUnit.toastShow(getActivity(),
								ErrCodeParseUnit.parser(getActivity(), resultData.getCode()));
					} else {
						CommonUnit.toastShow(getActivity(), R.string.err_network);
					}
				} catch (Exception e) {
					Log.i("s1 Home setCautionConfigTask", e.getMessage(), e);
				}
			}
		});

	}

	/**
	 * Polling query for the system config. Its only UI effect is through initView, run on each
	 * successful reply.
	 */
	private void queryCautionConfigTask() {
		String sendData = BLNetworkParser.setData(mDevice, mBlNetworkDataParse.s1GetSystemConfig());
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult resultData = BLNetworkParser.getByteResult(mDevice, returnMSG);
				if (resultData != null && resultData.getCode() == 0) {
					int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.getData());
					// Keeps the previous array when the reply does not parse, so the screen does
					// not lose its mode.
					if (s1ConfigArray != null) {
						mS1ConfigArray = s1ConfigArray;
					}
					initView();
				}
			}
		});
	}

	private void initView() {
		// While alarming, the ring stays red from setAlarmView. Otherwise its color follows the
		// sensor count: 0 is light red, 1 or 2 is yellow, 3 or more is green.
		if (!isAlarm) {
			if (mS1SensorInfoList.isEmpty()) {
				mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
			} else if (mS1SensorInfoList.size() <= 2) {
				mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);
			} else {
				mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
			}
		}

		if (mS1ConfigArray != null) {
			// Maps the mode into menu flags and the check icon. For example, a value of 1 checks
			// row 1 and shows s1_warning_in. Any value other than 0, 1 or 2 checks no row.
			if (mS1ConfigArray[0] == 2) {
				mS1ConfigProtectArray[0] = true;
				mS1ConfigProtectArray[1] = false;
				mS1ConfigProtectArray[2] = false;
				mCheckSaftDataView.setBackgroundResource(R.drawable.s1_warning_out);
			} else if (mS1ConfigArray[0] == 1) {
				mS1ConfigProtectArray[0] = false;
				mS1ConfigProtectArray[1] = true;
				mS1ConfigProtectArray[2] = false;
				mCheckSaftDataView.setBackgroundResource(R.drawable.s1_warning_in);
			} else if (mS1ConfigArray[0] == 0) {
				mS1ConfigProtectArray[0] = false;
				mS1ConfigProtectArray[1] = false;
				mS1ConfigProtectArray[2] = true;
				mCheckSaftDataView.setBackgroundResource(R.drawable.check_s1_safe_data);
			} else {
				mS1ConfigProtectArray[0] = false;
				mS1ConfigProtectArray[1] = false;
				mS1ConfigProtectArray[2] = false;
				mCheckSaftDataView.setBackgroundResource(R.drawable.check_s1_safe_data);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The query methods block on requestDispatch, so the first poll runs on a new thread.
		// Cloud records are requested for whatever sensor list the fragment holds when that step
		// runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				querySensorAlarmState();
				queryCautionConfigTask();
				querySensorListInfo(mBlNetworkDataParse.s1GetSensorList());
				queryCloudSensorInfo();
			}
		}).start();
		// The null check keeps repeated resumes from stacking timers; onPause resets the field so
		// the next resume creates one.
		if (mGetSensorInfoTimer == null) {
			mGetSensorInfoTimer = new Timer();
			// The request bytes are built once when the task is created and reused on every tick.
			// The first tick also ends isFirstCome.
			mGetSensorInfoTimer.schedule(new TimerTask() {

				byte[]	data	= mBlNetworkDataParse.s1GetSensorList();

				@Override
				public void run() {
					isFirstCome = false;
					querySensorAlarmState();
					queryCautionConfigTask();
					querySensorListInfo(data);
					queryCloudSensorInfo();

				}
			}, 7000, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Timer.cancel stops future ticks; a tick already running still finishes its queries.
		if (mGetSensorInfoTimer != null) {
			mGetSensorInfoTimer.cancel();
			mGetSensorInfoTimer = null;
		}
	}

	/**
	 * Blocking request, so callers must be off the main thread. A failed reply or an unparsable
	 * list leaves both lists unchanged.
	 */
	private void querySensorListInfo(final byte[] data) {
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, data);
		ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
				RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
		if (result != null && result.getCode() == 0) {
			final ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(result.getData());
			if (list != null) {
				try {
					// getActivity returns null once the fragment is detached; the resulting
					// exception is caught and logged, and the update is dropped.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The device's cached list is updated too, because it seeds this
							// fragment's list the next time the view is created.
							mDevice.getS1SensorInfoList().clear();
							mDevice.getS1SensorInfoList().addAll(list);
							// Locked because queryCloudSensorInfo copies this list from a polling
							// thread.
							synchronized (mS1SensorInfoList) {
								mS1SensorInfoList.clear();
								mS1SensorInfoList.addAll(list);
							}
							mSensorListAdapter.notifyDataSetChanged();
							refreshView();

						}
					});
				} catch (Exception e) {
					Log.i("s1 Home querySensorListInfo", e.getMessage(), e);
				}
			}
		}
	}

	private void querySensorAlarmState() {

		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
				mBlNetworkDataParse.s1GetSensorAlarmState());
		ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
				RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
		if (result != null && result.getCode() == 0) {
			S1AlarmState s1AlarmState = mBlNetworkDataParse.s1ParseGetSensorAlarmState(result.getData());
			if (s1AlarmState != null) {
				mS1AlarmState = s1AlarmState;
				// The copy is made on the polling thread so the UI runnable adds a fixed list to
				// mS1SensorAlarmStateList.
				final ArrayList<S1SensorAlarmState> statusList = new ArrayList<S1SensorAlarmState>(
						mS1AlarmState.getStatusList());
				// isAlarm ends true if any status equals 1 and false if none does. An empty status
				// list leaves it as it was.
				for (S1SensorAlarmState s1SensorAlarmState : mS1AlarmState.getStatusList()) {
					if (s1SensorAlarmState.getStatus() == 1) {
						isAlarm = true;
						break;
					} else {
						isAlarm = false;
					}
				}
				try {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mS1SensorAlarmStateList.clear();
							mS1SensorAlarmStateList.addAll(statusList);
							// On alarm the ring turns red and both icons animate. A calm state
							// stops the animations, but only after the first timer tick.
							if (isAlarm) {
								setAlarmView();
							} else {
								if (!isFirstCome) {
									stopAlarmAnim();
								}
							}
						}
					});
				} catch (Exception e) {
					Log.i("s1 Home querySensorAlarmState", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Copies the sensor list under its lock, then asks S1SensorUnit for each sensor's cloud
	 * record, with results coming back through onLoad.
	 */
	private void queryCloudSensorInfo() {
		ArrayList<S1SensorInfo> list = new ArrayList<S1SensorInfo>();
		synchronized (mS1SensorInfoList) {
			list.addAll(mS1SensorInfoList);
		}
		for (S1SensorInfo s1SensorInfo : list) {
			mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

				@Override
				public void onLoad(final S1CloudSensorInfo s1CloudSensorInfo) {
					if (s1CloudSensorInfo != null) {
						synchronized (mS1CloudSensorInfoList) {
							// Merges by the three string ids. A match replaces the cached record;
							// reaching the last index without a match appends it. For example,
							// with cache [A, B] and a new C, i=1 appends C.
							if (!mS1CloudSensorInfoList.isEmpty()) {
								for (int i = 0; i < mS1CloudSensorInfoList.size(); i++) {
									if (mS1CloudSensorInfoList.get(i).getDevice_id()
											.equals(s1CloudSensorInfo.getDevice_id())
											&& mS1CloudSensorInfoList.get(i).getVendor_id()
											.equals(s1CloudSensorInfo.getVendor_id())
											&& mS1CloudSensorInfoList.get(i).getProduct_id()
											.equals(s1CloudSensorInfo.getProduct_id())) {
										mS1CloudSensorInfoList.set(i, s1CloudSensorInfo);
										break;
									} else if (i == mS1CloudSensorInfoList.size() - 1) {
										mS1CloudSensorInfoList.add(s1CloudSensorInfo);
									}
								}
							} else {
								mS1CloudSensorInfoList.add(s1CloudSensorInfo);
							}
						}
						try {
							// Redraws rows so a new record's icon and state text appear. A
							// detached fragment drops the redraw.
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mSensorListAdapter.notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							Log.i("s1 Home queryCloudSensorInfo", e.getMessage(), e);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns false only when a sensor with the same index has alarm 0. No matching sensor, or an
	 * empty list, gives true.
	 */
	private boolean queryIsMustAlarm(S1SensorAlarmState s1SensorAlarmState) {
		boolean alarm = true;
		List<S1SensorInfo> list = new ArrayList<S1SensorInfo>();
		list.addAll(mS1SensorInfoList);
		for (S1SensorInfo s1SensorInfo : list) {
			if (s1SensorInfo.getIndex() == s1SensorAlarmState.getIndex()) {
				if (s1SensorInfo.getAlarm() == 0) {
					alarm = false;
					break;
				}
			}
		}
		return alarm;
	}

	private void setAlarmView() {
		// Animates only after at least one alarm state has parsed. The rotate animation reuses the
		// view that the white rotation used.
		if (mS1AlarmState != null) {
			mCheckSaftDataView.startAnimation(mShakeAnim);
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_red);
			mScanWarningImg.startAnimation(mRedRotateAnim);
		}
	}

	private void stopAlarmAnim() {

		// Uses the same count-to-color rule as initView, then clears the shake and rotation on
		// both views.
		if (mS1SensorInfoList.isEmpty()) {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
		} else if (mS1SensorInfoList.size() <= 2) {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);
		} else {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
		}
		mCheckSaftDataView.clearAnimation();
		mScanWarningImg.clearAnimation();
	}

	private void loadAnim() {
		try {
			LinearInterpolator lin = new LinearInterpolator();
			// Both rotations load the same resource but are separate objects. Linear interpolation
			// keeps the spin at an even speed.
			mWhiteRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.s1_rotate_anim);
			mWhiteRotateAnim.setInterpolator(lin);
			mRedRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.s1_rotate_anim);
			mRedRotateAnim.setInterpolator(lin);
			mShakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shakes);
			// fillAfter keeps the final shake transform on the view after the animation ends.
			mShakeAnim.reset();
			mShakeAnim.setFillAfter(true);
			mSmallShakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shakes);
			mSmallShakeAnim.reset();
			mSmallShakeAnim.setFillAfter(true);

			mScaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_check);
			// 600 ms overrides whatever duration the resource sets, for both scale animations.
			mScaleAnim.setDuration(600);
			mScoreScaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_check);
			mScoreScaleAnim.setDuration(600);
			// Together with mScoreScaleAnim this forms a loop. The icon scale ends, the score
			// shows and advances one step, the score scale ends, and the icon scale starts again.
			mScaleAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCheckSaftDataView.setVisibility(View.GONE);
					mScoreView.setVisibility(View.VISIBLE);

					// Advances the score one step per cycle. Text that matches none of the first
					// four scores is left unchanged.
					if (mScoreView.getText().toString().equals(mScores[0])) {
						mScoreView.setText(mScores[1]);
					} else if (mScoreView.getText().toString().equals(mScores[1])) {
						mScoreView.setText(mScores[2]);
					} else if (mScoreView.getText().toString().equals(mScores[2])) {
						mScoreView.setText(mScores[3]);
					} else if (mScoreView.getText().toString().equals(mScores[3])) {
						mScoreView.setText(mScores[4]);
					}
					mScoreView.startAnimation(mScoreScaleAnim);
					// At "100" the loop stops and shows a level by sensor count: 0 gives "50" plus
					// bad, 1 to 3 give "70" plus good, 4 or more give "90" plus best.
					if (mScoreView.getText().toString().equals(mScores[4])) {
						mScoreView.clearAnimation();
						mScanWarningImg.clearAnimation();
						mScoreView.setTextSize(17);
						switch (mS1SensorInfoList.size()) {
						case 0:
							mScoreView.setText(mScores[1] + getString(R.string.s1_security_level_bad));
							break;
						case 1:
						case 2:
						case 3:
							mScoreView.setText(mScores[2] + getString(R.string.s1_security_level_good));
							break;
						default:
							mScoreView.setText(mScores[3] + getString(R.string.s1_security_level_best));
							break;
						}
						// After 1000 ms the icon returns and the score hides. The Timer runs off
						// the UI thread, so the swap is posted, and a detached fragment's
						// exception is swallowed.
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {

								try {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mCheckSaftDataView.setVisibility(View.VISIBLE);
											mScoreView.setVisibility(View.GONE);
										}
									});
								} catch (Exception e) {
								}
							}
						}, 1000);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mScoreScaleAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hands control back to the check icon, which restarts the scale loop.
					mScoreView.setVisibility(View.GONE);
					mCheckSaftDataView.setVisibility(View.VISIBLE);
					mCheckSaftDataView.startAnimation(mScaleAnim);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

		} catch (Exception e) {
			// Any failure while loading leaves the later animations null.
			Log.i("s1 load anim", e.getMessage());
		}

	}

	private void initAnim() {
		// Sets the starting ring color by sensor count, then starts the white rotation and the
		// score loop.
		if (mS1SensorInfoList.isEmpty()) {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
		} else if (mS1SensorInfoList.size() <= 2) {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);
		} else {
			mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
		}
		mScanWarningImg.startAnimation(mWhiteRotateAnim);
		mCheckSaftDataView.startAnimation(mScaleAnim);
	}

	private void refreshView() {
		// With no sensors only the add button shows; otherwise the list and divider show and the
		// add button hides.
		if (mS1SensorInfoList.isEmpty()) {
			mDiviDerView.setVisibility(View.GONE);
			mSensorListView.setVisibility(View.GONE);
			mAddSensorButton.setVisibility(View.VISIBLE);
		} else {
			mDiviDerView.setVisibility(View.VISIBLE);
			mSensorListView.setVisibility(View.VISIBLE);
			mAddSensorButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Bottom-aligned menu with a cancel text. Picking a row reports it through alertDo and then
	 * dismisses the menu.
	 */
	private Dialog showAlert(Context context, final String title, final String[] items, boolean s1ConfigProtectArray[],
							 final OnSelectId alertDo) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_add_spmini_time_dialog_menu_layout, null);
		layout.setMinimumWidth(10000);

		final ListView list = (ListView) layout.findViewById(R.id.content_list);
		AlertAdapter adapter = new AlertAdapter(context, title, items, s1ConfigProtectArray);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-empty title shifts positions down by one from row 1 on. With the null
				// title used here, the tapped position is passed unchanged.
				if (title == null || title.equals("") || position - 1 < 0) {
					alertDo.onClick(position);
					dlg.dismiss();
					list.requestFocus();
				} else {
					alertDo.onClick(position - 1);
					dlg.dismiss();
					list.requestFocus();
				}
			}
		});

		TextView cancelText = (TextView) layout.findViewById(R.id.cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;

		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private interface OnSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Draws one row per menu text and shows the check mark where the matching flag is true. The
	 * title and context arguments are not stored.
	 */
	private class AlertAdapter extends BaseAdapter {
		private String[]	items;
		private boolean		s1ConfigProtectArray[];

		public AlertAdapter(Context context, String title, String[] items, boolean[] s1ConfigProtectArray) {
			this.items = items;
			this.s1ConfigProtectArray = s1ConfigProtectArray;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String textString = (String) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.selected_item_layout, null);
				holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
				holder.selected = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemName.setText(textString);
			// Indexes the flags by row, so items must not be longer than the flag array; a fourth
			// item would throw ArrayIndexOutOfBoundsException.
			if (s1ConfigProtectArray[position] == true) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView	itemName;
			ImageView	selected;
		}

	}

	/**
	 * Draws rows straight from mS1SensorInfoList and joins each row with its cloud record, its
	 * name bytes and its alarm state.
	 */
	private class SensorListAdapter extends BaseAdapter {
		private PicImageLoader	mPicImageLoader;

		public SensorListAdapter() {
			mPicImageLoader = new PicImageLoader(getActivity());
		}

		@Override
		public int getCount() {
			return mS1SensorInfoList.size();
		}

		@Override
		public S1SensorInfo getItem(int position) {
			return mS1SensorInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_sensor_list_item_layout, null);
				viewHolder.sensorTypeView = (TextView) convertView.findViewById(R.id.sensor_type);
				viewHolder.sensorStateView = (TextView) convertView.findViewById(R.id.sensor_state);
				viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Matches cloud records against this row on a fresh copy of the cache, because the
			// loaders keep changing mS1CloudSensorInfoList.
			// A row with no matching record shows no state and no icon.
			viewHolder.sensorStateView.setText("");
			boolean matched = false;
			mS1CloudSensorInfoList2.clear();
			synchronized (mS1CloudSensorInfoList) {
				mS1CloudSensorInfoList2.addAll(mS1CloudSensorInfoList);
			}
			for (S1CloudSensorInfo s1CloudSensorInfo : mS1CloudSensorInfoList2) {
				// Cloud ids are strings, so each is parsed to long for the comparison; a
				// non-numeric id throws out of getView.
				if (Long.parseLong(s1CloudSensorInfo.getDevice_id()) == getItem(position).getDevice_id()
						&& Long.parseLong(s1CloudSensorInfo.getVendor_id()) == getItem(position).getVendor_id()
						&& Long.parseLong(s1CloudSensorInfo.getProduct_id()) == getItem(position).getProduct_id()) {
					matched = true;
					// The icon stays hidden when the photo load fails. On success it becomes
					// visible with the bitmap.
					mPicImageLoader.loadImage(s1CloudSensorInfo.getPhoto(), viewHolder.sensorIcon,
							new ImageLoader.OnLoadListener() {

								@Override
								public void onLoad(Bitmap bitmap, View targetView) {
									((ImageView) targetView).setVisibility(View.VISIBLE);
									((ImageView) targetView).setImageBitmap(bitmap);
								}

								@Override
								public void loadFail(View targetView) {
									((ImageView) targetView).setVisibility(View.INVISIBLE);

								}
							});
					// The state text comes from the sub-sensor marked master, combined with the
					// cloud sensor definitions. Without a master the text is blank.
					S1SubSensorInfo s1SubSensorInfo = getMasterSensorInfo(getItem(position).getSub());
					if (s1SubSensorInfo != null) {
						viewHolder.sensorStateView.setText(mS1DowLoadSensorUnit.getMasterSensorState(
								s1CloudSensorInfo.getSensor(), s1SubSensorInfo.getValue()));
					} else {
						viewHolder.sensorStateView.setText("");
					}
				}
			}
			if (!matched) {
				viewHolder.sensorIcon.setImageDrawable(null);
			}
			try {
				// Device names arrive as bytes and are decoded as UTF-8.
				viewHolder.sensorTypeView.setText(new String(getItem(position).getName(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Finds the alarm entry with the row's index and stops at the first one. Status 1
			// shakes the icon, and for product id 145 it also changes the check icon background;
			// any other status stops the shake.
			for (S1SensorAlarmState s1SensorAlarmState : mS1SensorAlarmStateList) {
				if (s1SensorAlarmState.getIndex() == getItem(position).getIndex()) {
					if (s1SensorAlarmState.getStatus() == 1) {
						if (getItem(position).getProduct_id() == 145) {
							mCheckSaftDataView.setBackgroundResource(R.drawable.s1_remote_sos);
						}
						viewHolder.sensorIcon.startAnimation(mSmallShakeAnim);
					} else {
						viewHolder.sensorIcon.clearAnimation();
					}
					break;
				}
			}
			return convertView;
		}

		/**
		 * Returns the first sub-sensor whose master value is 1, or null when none is or the list
		 * is empty.
		 */
		private S1SubSensorInfo getMasterSensorInfo(List<S1SubSensorInfo> list) {
			S1SubSensorInfo s1SubSensorInfo = null;
			Iterator<S1SubSensorInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				S1SubSensorInfo sensorInfo = iterator.next();
				if (sensorInfo.getMaster() == 1) {
					s1SubSensorInfo = sensorInfo;
					break;
				}
			}
			return s1SubSensorInfo;
		}

		class ViewHolder {
			TextView	sensorTypeView;
			TextView	sensorStateView;
			ImageView	sensorIcon;

		}
	}

	/**
	 * Downloads cloud records for a QR code on a worker thread while a progress dialog shows, then
	 * decides what to offer.
	 */
	class DownLoadSensorTask extends AsyncTask<String, Void, S1GetSensorInfoResult> {
		MyProgressDialog	myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.down_data);
			myProgressDialog.show();
		}

		@Override
		protected S1GetSensorInfoResult doInBackground(String... params) {
			// The QR text is split into the fields that downloadSensorInfo needs.
			return mS1DowLoadSensorUnit.downloadSensorInfo(S1SensorUnit.splitQrcodeInfo(params[0]));
		}

		@Override
		protected void onPostExecute(S1GetSensorInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				// Success needs a non-null result, a non-null list and code 200; anything else
				// shows the network error.
				if (result != null && result.getList() != null && result.getCode() == 200) {
					List<S1CloudSensorInfo> addList = new ArrayList<S1CloudSensorInfo>();
					for (S1CloudSensorInfo s1CloudSensorInfo : result.getList()) {
						if (!checkIsAlreadyAddToS1(s1CloudSensorInfo)) {
							addList.add(s1CloudSensorInfo);
						}
					}
					// If every returned record is already on the device, a hint is shown instead
					// of a dialog. For example, 2 records with 1 new open the dialog with 1 row.
					// An empty server list still opens the dialog, with no rows.
					if (!result.getList().isEmpty() && addList.isEmpty()) {
						CommonUnit.toastShow(getActivity(), R.string.s1_add_sensor_hint);
					} else {
						showAlert(addList);
					}
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			} catch (Exception e) {
				Log.e("s1 DownLoadSensorTask", e.getMessage(), e);
			}

		}
	}

	/**
	 * AddSensorTask writes these codes with setAddState; WATING_ADD is the initial value. Any
	 * other value leaves a recycled row's visibility as it was.
	 */
	class AddSensorAdapter extends ArrayAdapter<S1CloudSensorInfo> {
		private static final int	ADDING		= 0;
		private static final int	WATING_ADD	= -1;
		private static final int	ADD_SUCCESS	= 1;
		private static final int	ADD_FAIL	= 2;

		public AddSensorAdapter(Context context, List<S1CloudSensorInfo> objects) {
			// The resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_add_sensor_list_item_layout, null);
				viewHolder.sensorInfo = (TextView) convertView.findViewById(R.id.sensor_info);
				viewHolder.vendorInfo = (TextView) convertView.findViewById(R.id.vendor_info);
				viewHolder.addState = (ImageView) convertView.findViewById(R.id.add_state);
				viewHolder.addProgress = (ProgressBar) convertView.findViewById(R.id.executing_progress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.sensorInfo.setText(getItem(position).getProduct_name());
			viewHolder.vendorInfo.setText(getItem(position).getVendor_name());
			// Row display by state: waiting hides both, adding shows the spinner, success shows
			// the select icon and fail shows the offline icon.
			if (getItem(position).getAddState() == WATING_ADD) {
				viewHolder.addState.setVisibility(View.GONE);
				viewHolder.addProgress.setVisibility(View.GONE);
			} else if (getItem(position).getAddState() == ADDING) {
				viewHolder.addState.setVisibility(View.GONE);
				viewHolder.addProgress.setVisibility(View.VISIBLE);
			} else if (getItem(position).getAddState() == ADD_SUCCESS) {
				viewHolder.addState.setVisibility(View.VISIBLE);
				viewHolder.addProgress.setVisibility(View.GONE);
				viewHolder.addState.setImageResource(R.drawable.select);
			} else if (getItem(position).getAddState() == ADD_FAIL) {
				viewHolder.addState.setVisibility(View.VISIBLE);
				viewHolder.addState.setImageResource(R.drawable.s_off_line);
				viewHolder.addProgress.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView	sensorInfo;
			TextView	vendorInfo;
			ImageView	addState;
			ProgressBar	addProgress;
		}
	}

	/**
	 * Adds the given cloud sensors one at a time, each by a blocking request, and reports progress
	 * by setting each record's add state and refreshing the adapter.
	 */
	class AddSensorTask extends AsyncTask<List<S1CloudSensorInfo>, Void, Void> {
		private Button			cancelButton;
		private AddSensorAdapter	adapter;
		/**
		 * Set on the UI thread by exitAdd and read by the loop before each item's request.
		 */
		private boolean			exitAdd	= false;

		public AddSensorTask(Button cancelButton, AddSensorAdapter adapter) {
			this.cancelButton = cancelButton;
			this.adapter = adapter;
		}

		public void exitAdd() {
			this.exitAdd = true;
		}

		@Override
		protected Void doInBackground(List<S1CloudSensorInfo>... params) {
			// Cleared first so the dialog button cannot open a sensor from an earlier run.
			mAddSensorInfo = null;
			mAddS1CloudSensorInfo = null;
			try {
				for (final S1CloudSensorInfo s1CloudSensorInfo : params[0]) {
					// The item shows its spinner before the network call.
					s1CloudSensorInfo.setAddState(AddSensorAdapter.ADDING);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					// Checked after the current item is marked adding, so a cancel marks that item
					// failed and leaves the later ones untouched.
					if (exitAdd) {
						s1CloudSensorInfo.setAddState(AddSensorAdapter.ADD_FAIL);
						break;
					}
					try {
						S1SensorInfo sensorInfo = new S1SensorInfo();
						sensorInfo.setDevice_id(Long.parseLong(s1CloudSensorInfo.getDevice_id()));
						sensorInfo.setName(s1CloudSensorInfo.getProduct_name().getBytes("utf-8"));
						// The S1 password string is parsed as a base-16 number.
						sensorInfo.setPrivate_key(Long.parseLong(s1CloudSensorInfo.getS1_pwd(), 16));
						sensorInfo.setProduct_id(Long.parseLong(s1CloudSensorInfo.getProduct_id()));
						sensorInfo.setVendor_id(Long.parseLong(s1CloudSensorInfo.getVendor_id()));
						// The sensor's alarm setting comes from the first sub-sensor, so an empty
						// sub-sensor list throws and the item is marked failed. Protect is always
						// set to 2.
						sensorInfo.setAlarm(Integer.parseInt(s1CloudSensorInfo.getSensor().get(0).getProtect_set()));
						sensorInfo.setProtect(2);

						List<S1CloudSubSensorInfo> list = s1CloudSensorInfo.getSensor();
						ArrayList<S1SubSensorInfo> subSensorList = new ArrayList<S1SubSensorInfo>();

						for (S1CloudSubSensorInfo s1CloudSubSensorInfo : list) {
							S1SubSensorInfo s1SubSensorInfo = new S1SubSensorInfo();
							// Empty alarm, trend, value and delay strings default to 0. Len,
							// master and offset have no default, so an empty value throws and
							// fails the item.
							s1SubSensorInfo.setAlarm(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm()) ? 0
									: Integer.parseInt(s1CloudSubSensorInfo.getS1_alarm()));
							s1SubSensorInfo
									.setAlarm_tread(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm_trend()) ? 0
											: Integer.parseInt(s1CloudSubSensorInfo.getS1_alarm_trend()));
							s1SubSensorInfo
									.setAlarm_value(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm_value()) ? 0
											: Integer.parseInt(s1CloudSubSensorInfo.getS1_alarm_value()));
							s1SubSensorInfo.setDelay(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_delay()) ? 0
									: Integer.parseInt(s1CloudSubSensorInfo.getS1_delay()));
							s1SubSensorInfo.setLen(Integer.parseInt(s1CloudSubSensorInfo.getS1_len()));
							s1SubSensorInfo.setMaster(Integer.parseInt(s1CloudSubSensorInfo.getMaster()));
							s1SubSensorInfo.setOffset(Integer.parseInt(s1CloudSubSensorInfo.getS1_offset()));
							subSensorList.add(s1SubSensorInfo);
						}
						sensorInfo.setSub(subSensorList);

						String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
								mBlNetworkDataParse.s1AddNewSensor(sensorInfo));
						ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
								RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
						// The reply carries the device's sensor list. The new sensor is found by
						// device id, and mAddSensorInfo keeps the device's own record for it.
						if (result != null && result.getCode() == 0) {

							List<S1SensorInfo> deviceSensorList = mBlNetworkDataParse.s1ParseSensorList(result.getData());
							if (deviceSensorList != null) {
								OUT: for (S1SensorInfo s1SensorInfo : deviceSensorList) {
									if (s1SensorInfo.getDevice_id() == sensorInfo.getDevice_id()) {
										mAddSensorInfo = s1SensorInfo;
										break OUT;
									}
								}
							}
							// Success is recorded from the reply code alone, even when no matching
							// device id was found.
							s1CloudSensorInfo.setAddState(AddSensorAdapter.ADD_SUCCESS);
							mAddS1CloudSensorInfo = s1CloudSensorInfo;
						} else {
							s1CloudSensorInfo.setAddState(AddSensorAdapter.ADD_FAIL);
						}
					} catch (Exception e) {
						s1CloudSensorInfo.setAddState(AddSensorAdapter.ADD_FAIL);
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					// The record is saved locally after every item, whatever its outcome.
					mS1DowLoadSensorUnit.saveSensorInfoToLoaclFile(s1CloudSensorInfo);
				}
			} catch (Exception e) {
				// Catches failures outside a single item, such as getActivity returning null after
				// the fragment is detached, which ends the loop.
				Log.e("Broadlink Add Sensor err", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The new label turns the cancel button into the action that opens the details page
			// for the last added sensor, when one was added.
			if (mAddSensorInfo != null && mAddS1CloudSensorInfo != null) {
				cancelButton.setText(R.string.yes);
			}
		}
	}
}
