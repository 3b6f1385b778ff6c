/*
 * Logs in to a smart device by sending it a status request, parsing the reply into the given
 * ManageDevice, and then either calling LoginCallBack.success or opening a control screen. Each
 * device family has its own request builder and reply parser. The stored device name, lock flag
 * and new-device flag are written back through ManageDeviceDao, usually only when one of them
 * changed. The ...Login entry points report success through LoginCallBack, while the ...LoginSdk
 * entry points send through RmtApplaction.mNetUnit and open an activity themselves or only update
 * state. Blocking requests run as AsyncTasks on the static FULL_TASK_EXECUTOR, with a progress
 * dialog shown before the request and all UI and database work done after it. Failures end in a
 * toast; some paths also return to the home tab when setFailToHomePage(true) was called first.
 */
package com.norvidor.honyar.udp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM1Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.HonyarTabActivity;
import com.norvidor.honyar.activity.MeterSp2ControlActivity;
import com.norvidor.honyar.activity.SP16AIRControlActivity;
import com.norvidor.honyar.activity.Sp2ControlActivity;
import com.norvidor.honyar.activity.Sp2HonyarControlActivity;
import com.norvidor.honyar.activity.Sp2MeterHonyarControlActivity;
import com.norvidor.honyar.activity.Switch1ControlActivity;
import com.norvidor.honyar.activity.Switch2ControlActivity;
import com.norvidor.honyar.common.CheckSerDataUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Constants;
import com.norvidor.honyar.common.SDKDataPassthroughUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.net.data.M1BindSourceResult;
import com.norvidor.honyar.net.data.M1Info;
import com.norvidor.honyar.net.data.M1PalyInfoResult;
import com.norvidor.honyar.net.data.M1QueryDeviceInfoResult;
import com.norvidor.honyar.net.data.M1QueryInfoParam;
import com.norvidor.honyar.net.data.M1SourceNumResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * NewApi lint is suppressed because executeOnExecutor is called from methods that choose between
 * it and execute() with a runtime SDK_INT check.
 */
@SuppressLint("NewApi")
public class LoginUnit {
	public static final int REPEAT_COUNT = 2;
	/**
	 * Passed, together with LOCAL_TIME_OUT, as the last two arguments of mBlNetworkUnit.sendData
	 * in Ms3LoginTask, Sp2LoginTask and SwitchLoginTask.
	 */
	public static final int REMOTE_TIME_OUT = 3;// 远程超时3秒
	public static final int LOCAL_TIME_OUT = 2;// 本地超时2秒
	private static final String TAG = "LoginUnit";
	/**
	 * Used for dialogs, toasts, DAOs and startActivity. The retry paths cast it to Activity to
	 * post dialog updates, so it must be an Activity whenever those tasks run.
	 */
	private Context mContext;
	/**
	 * Shared parser from getInstance. It builds the refresh request bytes for most paths and
	 * parses the RM1, RM2, SP1, SP2, S1 and spmini replies.
	 */
	private BLNetworkDataParse mBroadLinkNetworkData;
	private SDKDataPassthroughUnit mSdkDataPassthroughUnit; // 通用透传接口
	/**
	 * Parses the two-line switch replies in SwitchLoginTask and SwitchLoginSdk.
	 */
	private BLHoneyWellDataParse mBlHoneyWellDataParse;
	/**
	 * Parses the Ms3 and Sl replies, despite the name.
	 */
	private BLHonyarDataParse mhonyarMs3DataParse;
	/**
	 * Every ManageDeviceDao created in this class is built on this helper.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Static, so it is shared by every instance. The constructor replaces it each time, and later
	 * tasks from any instance run on the newest pool.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR;
	/**
	 * Read by toHomePageActivity. It stays false until setFailToHomePage is called, so by default
	 * a failed login does not leave the current screen.
	 */
	private boolean mFailToHomePage = false;

	/**
	 * Sets up the parsers and DAO helper that every login path uses. It also wraps the value
	 * RmtApplaction.mBlNetworkSdk holds right now for the RM2 passthrough requests, so that SDK
	 * must be ready before a LoginUnit is built.
	 */
	public LoginUnit(Context context, DatabaseHelper databaseHelper) {
		mContext = context;
		if (mBroadLinkNetworkData == null) {
			mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
			mBlHoneyWellDataParse = new BLHoneyWellDataParse();
			mhonyarMs3DataParse = new BLHonyarDataParse();
			mDatabaseHelper = databaseHelper;
		}
		// A cached pool starts a new thread when none is idle, so concurrent logins do not queue
		// behind one another.
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
		mSdkDataPassthroughUnit = new SDKDataPassthroughUnit(
				RmtApplaction.mBlNetworkSdk);
	}

	/**
	 * Starts the RM2 login: state query plus timer list, with retries while the device is
	 * initialising. The result arrives through loginCallBack only on success.
	 */
	public void rm2LoginMoth(ManageDevice manageDevice, LoginCallBack loginCallBack) {
		Rm2QueryStateTask task = new Rm2QueryStateTask(loginCallBack);
		// executeOnExecutor exists only from API 11. There, plain execute() would run tasks one at
		// a time, so the pool is passed in to let logins run in parallel. Older versions fall back
		// to execute().
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		} else {
			task.execute(manageDevice);
		}
	}

	/**
	 * Turns on the jump to HonyarTabActivity after failed S1, M1 and RM2 logins. It has no effect
	 * on the other device types.
	 */
	public void setFailToHomePage(boolean failToHomePage) {
		this.mFailToHomePage = failToHomePage;
	}

	/**
	 * Builds a JSON request with api_id, command and mac fields and returns requestDispatch's raw
	 * reply string. The call blocks, so it must run off the UI thread.
	 */
	private String refreshRM2(String mac) {
		JsonObject in = new JsonObject();
		in.addProperty("api_id", Constants.VALUE_API_ID_RM2_REFRESH);
		in.addProperty("command", Constants.VALUE_COMMAND_RM2_REFRESH);
		in.addProperty("mac", mac);
		return RmtApplaction.mBlNetworkSdk.requestDispatch(in.toString());
	}

	/**
	 * Opens the home tab with a plain intent from mContext. It does nothing unless mFailToHomePage
	 * is true.
	 */
	private void toHomePageActivity() {
		if (mFailToHomePage) {
			Intent intent = new Intent();
			intent.setClass(mContext, HonyarTabActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Clears the new-device flag and saves it before authenticating. Because of that, the isNews()
	 * test in the reply handler is normally false, and only a changed name or lock triggers the
	 * second save.
	 */
	public void rm1Login(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		if (manageDevice.isNews()) {
			manageDevice.setNews(false);
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
				manageDeviceDao.createOrUpdate(manageDevice);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// OldModuleAuthUnit calls onPreExecute first, then onPostExecute with the raw reply, or
		// null when nothing came back.
		OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
		oldModuleUnit.startModunleAuth(manageDevice,
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(mContext);
						myProgressDialog.setMessage(R.string.logining);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						if (resultData != null) {
							if (resultData.resultCode == 0) {
								// If parsing returns null, the handler only dismisses the dialog:
								// no toast and no callback.
								BLRM1Info rmStatus = mBroadLinkNetworkData
										.BLRM1AuthResultParse(resultData.data);
								if (rmStatus != null) {
									manageDevice.setTemp(rmStatus.temp);
									// success runs before the name and lock are synced below, so
									// the callback sees the values the device had before this
									// login.
									loginCallBack.success(manageDevice);
									String deviceName = null;
									try {
										// RM1 and SP1 names are decoded as gb2312; every newer
										// family here decodes its name as utf-8.
										deviceName = new String(rmStatus.deviceName, "gb2312");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									// Saving only on a difference avoids a database write on every
									// login. For example, an unchanged name, an equal lock value
									// and isNews() false skip the DAO entirely.
									if (!deviceName.equals(manageDevice.getDeviceName())
											|| rmStatus.deviceLock != manageDevice.getDeviceLock()
											|| manageDevice.isNews()) {
										try {
											manageDevice.setNews(false);
											manageDevice.setDeviceName(deviceName);
											manageDevice.setDeviceLock(rmStatus.deviceLock);
											ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
											manageDeviceDao.createOrUpdate(manageDevice);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								CommonUnit.toastShow(
										mContext,
										ErrCodeParseUnit.parser(
												mContext,
												resultData.getResultCode()));
							}
						} else {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						}
						// Dismissed after every branch, including the toast branches.
						myProgressDialog.dismiss();
					}
				});
	}

	/**
	 * Same auth flow as rm1Login, but it does not pre-save the new flag and dismisses the dialog
	 * before handling the reply. It also stores the SP1 periodic tasks and switch state.
	 */
	public void sp1Login(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
		oldModuleUnit.startModunleAuth(manageDevice,
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(mContext);
						myProgressDialog.setMessage(R.string.logining);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						if (resultData != null) {
							if (resultData.resultCode == 0) {
								BLSP1Info spStatus = mBroadLinkNetworkData
										.BLSP1RefreshResultParse(resultData.data);
								if (spStatus != null) {
									// Copies the SP1 periodic task list and switch state from the
									// reply onto the device.
									manageDevice
											.setSp1PeriodicTaskList(spStatus.periodicTaskList);
									manageDevice.setSwitchState(spStatus.switchState);
									loginCallBack.success(manageDevice);
									String deviceName = null;
									try {
										deviceName = new String(spStatus.deviceName, "gb2312");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									if (!deviceName.equals(manageDevice.getDeviceName())
											|| spStatus.deviceLock != manageDevice.getDeviceLock()
											|| manageDevice.isNews()) {
										try {
											manageDevice.setNews(false);
											manageDevice.setDeviceName(deviceName);
											manageDevice.setDeviceLock(spStatus.deviceLock);
											ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
													mDatabaseHelper);
											manageDeviceDao.createOrUpdate(manageDevice);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
								// Fetches the server time difference on a plain thread because it
								// is a network call. The fetch is started only while
								// RmtApplaction.mTimeDiff is still 0, and it runs even when
								// parsing returned null.
								if (RmtApplaction.mTimeDiff == 0) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
											checkSerDataUnit.getSerDateDiff();
										}
									}).start();
								}
							} else {
								CommonUnit.toastShow(
										mContext,
										ErrCodeParseUnit.parser(
												mContext,
												resultData.getResultCode()));
							}
						} else {
							CommonUnit.toastShow(mContext,
									R.string.err_network);
						}
					}
				});
	}



	/**
	 * Asks an S1 for its sensor list through the shared NetUnit. On success it stores the list on
	 * the device and calls onAuthLisnte. On failure it shows a toast and may jump home.
	 */
	public void s1Login(final ManageDevice manageDevice, final LoginCallBack onAuthLisnte) {
		byte[] refreshData = mBroadLinkNetworkData.s1GetSensorList();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		// The NetUnit is created lazily and shared through RmtApplaction, so whichever login path
		// runs first creates it.
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				// getByteResult turns the reply string into a code plus data bytes, or null when
				// no usable reply came back. The branches below test for each outcome.
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                // The new flag is cleared and saved whatever the reply was, so a device that
                // failed its first login is no longer treated as new.
                if (manageDevice.isNews()) {
                    try {
                        manageDevice.setNews(false);
                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                        manageDeviceDao.createOrUpdate(manageDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

				if(result != null)
				{
					if (result.getCode() == 0) {
						ArrayList<S1SensorInfo> list = mBroadLinkNetworkData.s1ParseSensorList(result.getData());
						// A parse failure gets only a network toast, without the home redirect
						// that the code-error and null branches use.
						if(list == null){
							CommonUnit.toastShow(mContext, R.string.err_network);
						}else{
							manageDevice.setS1SensorInfoList(list);
							if (RmtApplaction.mTimeDiff == 0) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
										checkSerDataUnit.getSerDateDiff();
									}
								}).start();
							}
							onAuthLisnte.success(manageDevice);
						}
					} else {
						// Maps a non-zero device code to a localised message through
						// ErrCodeParseUnit.
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
						//登陆失败跳转
						toHomePageActivity();
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
					//登陆失败跳转
					toHomePageActivity();
				}

			}
		});
	}

	/**
	 * Logs in to an M1 by running a fixed chain of JSON socket queries on a background thread. The
	 * result is null when any reply is missing, the first non-zero code, or 0 after everything has
	 * been stored in an M1Info on the device.
	 */
	class M1LoginTask extends AsyncTask<ManageDevice,Void,Integer>{
		LoginCallBack onAuthLisnte;
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;
		M1LoginTask(LoginCallBack onAuthLisnte){
			this.onAuthLisnte = onAuthLisnte;
		}
		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(ManageDevice... params) {
			// Kept in a field so onPostExecute can use it. AsyncTask guarantees that writes made
			// in doInBackground are visible in onPostExecute.
			manageDevice = params[0];
			// The same accessor and parameter object are reused; only the command changes before
			// each access call.
			JSONScoketAccessor jsonScoketAccessor = new JSONScoketAccessor(mContext);
			M1QueryInfoParam m1QueryInfoParam = new M1QueryInfoParam();
			m1QueryInfoParam.setCommand("request-dev");
			M1QueryDeviceInfoResult m1DeviceInfo = jsonScoketAccessor.access(manageDevice,m1QueryInfoParam,M1QueryDeviceInfoResult.class);
			if(m1DeviceInfo != null){
				// Each step stops the chain with its own code, so the later queries are never sent
				// after an error.
				if(m1DeviceInfo.getCode()!=0){
					return m1DeviceInfo.getCode();
				}else{
					// The playback query is sent only after the device-info query returned code 0.
					m1QueryInfoParam.setCommand("request-pb");
					M1PalyInfoResult m1PalyInfo = jsonScoketAccessor.access(manageDevice,m1QueryInfoParam,M1PalyInfoResult.class);
					if(m1PalyInfo!=null){
						if(m1PalyInfo.getCode()!=0){
							return m1PalyInfo.getCode();
						}else{
							m1QueryInfoParam.setCommand("requestSourceNum");
							M1SourceNumResult sourceNum = jsonScoketAccessor.access(manageDevice,m1QueryInfoParam,M1SourceNumResult.class);
							if(sourceNum!=null){
								if(sourceNum.getCode()==0){
									M1BindSourceResult m1BindSourceResult = new M1BindSourceResult();
									// One requestSource query is sent per source index. For
									// example, a value of 3 sends value 0, 1 and 2 in turn; a
									// value of 0 sends none and stores an empty bind result.
									for(int i=0;i<sourceNum.getValue();i++){
										M1SourceNumResult m1SourceNumResult = new M1SourceNumResult();
										m1SourceNumResult.setValue(i);
										m1SourceNumResult.setCommand("requestSource");
										M1BindSourceResult bindSourceResult = jsonScoketAccessor.access(manageDevice,m1SourceNumResult,M1BindSourceResult.class);
										if(bindSourceResult !=null){
											if(bindSourceResult.getCode()==0){
												// Entries from each reply are appended to the one
												// accumulator, so the stored map holds all sources
												// in index order.
												m1BindSourceResult.getMap().addAll(bindSourceResult.getMap());
											}else{
												return bindSourceResult.getCode();
											}
										}else{
											// One missing reply aborts the whole login with null,
											// and sources already fetched are dropped.
											return null;
										}
									}
									M1Info m1Info = new M1Info();
									m1Info.setM1BindSourceResult(m1BindSourceResult);
									m1Info.setM1PalyInfoResult(m1PalyInfo);
									m1Info.setM1QueryDeviceInfoResult(m1DeviceInfo);
									manageDevice.setM1Info(m1Info);
									return 0;
								}else{
									return sourceNum.getCode();
								}
							}
						}
					}
				}
			}
			// Reached when the device-info, playback or source-count reply is null.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// As in s1Login, the new flag is cleared and saved even when the login failed.
			if (manageDevice.isNews()) {
				try {
					manageDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(result == null){
				CommonUnit.toastShow(mContext, R.string.err_network);
				toHomePageActivity();
			}else if(result == 0){
				onAuthLisnte.success(manageDevice);
			}else{
				CommonUnit.toastShow(mContext, mContext.getString(R.string.error_code)+result);
				toHomePageActivity();
			}
		}
	}
	/**
	 * Starts M1LoginTask with the same API-level choice of executor as rm2LoginMoth.
	 */
	public void m1Login(ManageDevice manageDevice, LoginCallBack onAuthLisnte) {
		M1LoginTask task = new M1LoginTask(onAuthLisnte);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		} else {
			task.execute(manageDevice);
		}
	}
	/**
	 * Non-silent Ms3 login: a cancellable progress dialog is shown.
	 */
	public void ms3Login(final ManageDevice manageDevice, LoginCallBack loginCallBack) {
		Ms3LoginTask task = new Ms3LoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * When silently is true no dialog is created, so the task cannot be cancelled and the user
	 * sees only toasts.
	 */
	public void ms3Login(final ManageDevice manageDevice, boolean silently, LoginCallBack loginCallBack) {
		Ms3LoginTask task = new Ms3LoginTask(manageDevice, silently, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Non-silent Sl login with a cancellable dialog.
	 */
	public void slLogin(final ManageDevice manageDevice, LoginCallBack loginCallBack) {
		SlLoginTask task = new SlLoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Silent variant. It passes a boolean that autoboxes into the Boolean constructor parameter of
	 * SlLoginTask.
	 */
	public void slLogin(final ManageDevice manageDevice, boolean silently, LoginCallBack loginCallBack) {
		SlLoginTask task = new SlLoginTask(manageDevice, silently, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Sends one refresh request to an Sl device through requestDispatch, without the
	 * initialisation retries the Ms3 and SP2 tasks use. On success it copies the lamp states and
	 * parameters onto the device.
	 */
	class SlLoginTask extends AsyncTask<Void, Void, ByteResult> {
		/**
		 * Set when the user cancels the dialog. It is checked only in onPostExecute, so the
		 * request still finishes but its result is discarded silently.
		 */
		boolean cancel = false;
		boolean silently;
		LoginCallBack loginCallBack;
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;

		public SlLoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			this.silently = false;
		}

		public SlLoginTask(ManageDevice manageDevice, Boolean silently, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			this.silently = silently;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!silently) {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel = true;
					}
				});
				myProgressDialog.show();
			}
		}

		@Override
		protected ByteResult doInBackground(Void... voids) {
			// The SP2 refresh bytes are also used as the Sl request. BLNetworkParser.setData wraps
			// them with the device's details into the string that requestDispatch sends.
			byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
            String sendData = BLNetworkParser.setData(manageDevice, refreshData);
            String returnMsg = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
            return BLNetworkParser.getByteResult(manageDevice, returnMsg);
		}

		@Override
		protected void onPostExecute(ByteResult resultData) {
			// In silent mode the dialog was never created, so dismissing is skipped.
			if (!silently)
				myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.getCode() == 0) {
						HonyarSlResultInfo mHonyarSlResultInfo =
								mhonyarMs3DataParse.parseHonyarSlResultInfo(resultData.getData());
						if (mHonyarSlResultInfo == null) {
							CommonUnit.toastShow(mContext, R.string.err_network);
						} else {
							manageDevice.setHonyarSlState_power(mHonyarSlResultInfo.powerState);
							manageDevice.setHonyarSlState_colorLamp(mHonyarSlResultInfo.colorLampState);
							manageDevice.setHonyarSlState_tinyLamp(mHonyarSlResultInfo.tinyLampState);
							manageDevice.setHonyarSlState_beep(mHonyarSlResultInfo.beepState);
							// Only the login-time temperature is set here. SlLoginSdk also sets
							// the current temperature value.
							manageDevice.setHonyarSlParam_tem_when_login(mHonyarSlResultInfo.tem);//登录的时候初始化一次
							manageDevice.setHonyarSlParam_light(mHonyarSlResultInfo.light);
							manageDevice.setHonyarSlParam_color(mHonyarSlResultInfo.color);
							manageDevice.setHonyarSlParam_saturation(mHonyarSlResultInfo.saturation);
							manageDevice.setHonyarSlParam_deviceType(mHonyarSlResultInfo.deviceType);
							manageDevice.setSp2PeriodicTaskList(mHonyarSlResultInfo.periodicTaskList);
							manageDevice.setSp2TimerTaskInfoList(mHonyarSlResultInfo.timerTaskList);
							// Catching Exception covers both the encoding error and the DAO's
							// SQLException, so a failed save never stops the success callback.
							try {
								String deviceName = new String(mHonyarSlResultInfo.deviceName, "utf-8");
								if (!deviceName.equals(manageDevice.getDeviceName())
										|| mHonyarSlResultInfo.deviceLock !=
										manageDevice.getDeviceLock()
										|| manageDevice.isNews()) {
									manageDevice.setNews(false);
									manageDevice.setDeviceName(deviceName);
									manageDevice.setDeviceLock(mHonyarSlResultInfo.deviceLock);
									ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
											mDatabaseHelper);
									manageDeviceDao.createOrUpdate(manageDevice);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Called after the name and lock sync, unlike rm1Login and sp1Login,
							// so the callback sees the updated values.
							loginCallBack.success(manageDevice);
							if (RmtApplaction.mTimeDiff == 0) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
										checkSerDataUnit.getSerDateDiff();
									}
								}).start();
							}
						}
					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit
										.parser(mContext, resultData.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}

	/**
	 * Ms3 login through mBlNetworkUnit.sendData. It retries while the device reports it is
	 * initialising, then copies the three key states, USB states and task lists onto the device.
	 */
	class Ms3LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		boolean cancel = false;
		boolean silently;
		LoginCallBack loginCallBack;
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;

		public Ms3LoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			this.silently = false;
		}

		public Ms3LoginTask(ManageDevice manageDevice, boolean silently, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
			this.silently = silently;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!silently) {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel = true;
					}
				});
				myProgressDialog.show();
			}
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... voids) {
			byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
			// Retries happen when the first code is NOT_INIT, or DEVICE_RESET while the device's
			// net state is MODULE_LOCAL. For example, DEVICE_RESET on a non-local device is
			// returned at once, and a null reply goes straight to the network-error toast.
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(
					manageDevice.getDeviceMac(),
					refreshData,
					1,
					REMOTE_TIME_OUT,
					LOCAL_TIME_OUT
			);
			//得到-103，或网络状态为1时得到-7，则重试，否则直接返回结果
			if(sendDataResultInfo != null
					&& (sendDataResultInfo.resultCode != ResultCode.DEVICE_RESET
							|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == OrderUnit.MODULE_LOCAL)
					&& (sendDataResultInfo.resultCode == ResultCode.DEVICE_RESET || sendDataResultInfo.resultCode == ResultCode.NOT_INIT)) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Guarded because silent logins have no dialog.
						if (myProgressDialog != null) {
							myProgressDialog.setMessage(R.string.initing);
						}
					}
				});
				// Cancel is checked only once, before retrying starts. A cancel during the loop
				// does not stop the remaining retries.
				if (!cancel) {
					// Up to five retries with a 2 s sleep before each, so at least 10 s of
					// sleeping when all fail, plus each send's timeout. If none succeeds, the
					// first reply is returned instead.
					for (int n = 0; n < 5; n++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo retryResult = RmtApplaction.mBlNetworkUnit.sendData(
								manageDevice.getDeviceMac(),
								refreshData,
								1,
								REMOTE_TIME_OUT,
								LOCAL_TIME_OUT
						);
						// Any non-null reply outside the two initialising codes ends the loop,
						// including other error codes, which onPostExecute then shows as a toast.
						if (retryResult != null && retryResult.resultCode != ResultCode.DEVICE_RESET && retryResult.resultCode != ResultCode.NOT_INIT) {
							return retryResult;
						}
					}
				} else {
					// Cancelled before retrying; onPostExecute ignores this anyway because cancel
					// is set.
					return null;
				}
			}
			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			if (!silently)
				myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						HonyarMs3ResultInfo honyarMs3Info =
								mhonyarMs3DataParse.honyarMs3_refresh_result_parse(resultData.data);
						manageDevice.setHonyarMs3State_k1(honyarMs3Info.k1State);
						manageDevice.setHonyarMs3State_k2(honyarMs3Info.k2State);
						manageDevice.setHonyarMs3State_k3(honyarMs3Info.k3State);
						manageDevice.setHonyarMs3State_usb(honyarMs3Info.usbState);
						manageDevice.setHonyarMs3State_usbOverCur(honyarMs3Info.usbOverCurState);
						manageDevice.setSp2PeriodicTaskList(honyarMs3Info.periodicTaskList);
						manageDevice.setSp2TimerTaskInfoList(honyarMs3Info.timerTaskList);
						try {
							String deviceName = new String(honyarMs3Info.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName())
									|| honyarMs3Info.deviceLock !=
									manageDevice.getDeviceLock()
									|| manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(honyarMs3Info.deviceLock);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
										mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loginCallBack.success(manageDevice);
						// Unlike most paths, this starts the time-difference fetch after every
						// successful Ms3 login, without checking RmtApplaction.mTimeDiff.
						new Thread(new Runnable() {
							@Override
							public void run() {
								CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
								checkSerDataUnit.getSerDateDiff();
							}
						}).start();

					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit
										.parser(mContext, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext,
							R.string.err_network);
				}
			}
		}

	}


    /**
     * RM2 login through the passthrough unit. It sends a status refresh, retrying while the device
     * initialises, then fetches the timer list. The timer reply's code decides whether the login
     * counts as a success.
     */
    class Rm2QueryStateTask extends AsyncTask<ManageDevice, Void, Object> {
        ManageDevice manageDevice;
        MyProgressDialog myProgressDialog;
        boolean cancel = false;
        LoginCallBack loginCallBack;
        public Rm2QueryStateTask(LoginCallBack loginCallBack) {
            this.loginCallBack = loginCallBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.logining);
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                }
            });
            myProgressDialog.show();
        }

        @Override
        protected Object doInBackground(ManageDevice... params) {
            manageDevice = params[0];
            Object result = null;
            // The new flag is cleared and saved on the background thread before the first request,
            // so a later failure does not restore it.
            if (manageDevice.isNews()) {
                manageDevice.setNews(false);
                try {
                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                    manageDeviceDao.createOrUpdate(manageDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            byte[] getInfoData = mBroadLinkNetworkData.BLRM2RefreshBytes();
            // Replies come back as ResultDataInfo, whose data is a string.
            // CommonUnit.parseStringToByte turns it into bytes before the RM2 parsers see it.
            ResultDataInfo resultInfo = mSdkDataPassthroughUnit.sendByteData(manageDevice.getDeviceMac(),
                    manageDevice.getDeviceType(), getInfoData);
            if (resultInfo != null) {
                Log.d(TAG, "msg:" + resultInfo.getMsg());
                Log.d(TAG, "data:" + resultInfo.getData());
                // DEVICE_RESET is returned without retrying when getStatus for this mac is not 1.
                // With status 1, DEVICE_RESET and NOT_INIT both lead to the retry loop.
                if (resultInfo.getCode() == ResultCode.DEVICE_RESET && RmtApplaction.getStatus(params[0].getDeviceMac()) != 1) {
                    result = resultInfo;
                } else {
                    if (resultInfo.getCode() == ResultCode.DEVICE_RESET || resultInfo.getCode() == ResultCode.NOT_INIT) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No null check is needed: this task always creates its dialog.
                                myProgressDialog.setMessage(R.string.initing);
                            }
                        });
                        // Five attempts with a 2 s sleep before each. If all of them fail,
                        // resultInfo still holds the first initialising code, which takes the
                        // error branch below.
                        for (int j = 0; j < 5; j++) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ResultDataInfo result2 = mSdkDataPassthroughUnit.sendByteData(manageDevice.getDeviceMac(),
                                    manageDevice.getDeviceType(), getInfoData);
                            if (result2 != null && result2.getCode() != ResultCode.DEVICE_RESET
                                    && result2.getCode()!= ResultCode.NOT_INIT) {
                                resultInfo = result2;
                                Log.d(TAG, "result2:" + resultInfo.getMsg());
                                break;
                            }
                        }
                    }
                    if (resultInfo.getCode() == 0) {
                        // A null parse does not stop the login; the timer query still runs and
                        // decides the result.
                        BLRM2Info rmStatus = mBroadLinkNetworkData.BLRM2RefreshResultParse(CommonUnit.parseStringToByte(resultInfo.getData()));
                        if (rmStatus != null) {
                            manageDevice.setTemp(rmStatus.temp);
                            String deviceName = null;
                            try {
                                deviceName = new String(rmStatus.deviceName, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            if (!deviceName.equals(manageDevice.getDeviceName())
                                    || rmStatus.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
                                try {
                                    manageDevice.setDeviceName(deviceName);
                                    manageDevice.setDeviceLock(rmStatus.deviceLock);
                                    manageDevice.setNews(false);
                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
                                    manageDeviceDao.createOrUpdate(manageDevice);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Checked between the two requests, so a cancel during the status query
                        // skips the timer query.
                        if (cancel) {
                            return null;
                        } else {
                            byte[] getTimersData = mBroadLinkNetworkData.BLRM2GetTimerTaskListBytes();
                            ResultDataInfo timerResult = mSdkDataPassthroughUnit.sendByteData(manageDevice.getDeviceMac(),
                                    manageDevice.getDeviceType(), getTimersData);
                            // A null timer reply or a non-zero timer code is returned unchanged.
                            // onPostExecute then shows a network toast or that code's message.
                            if (timerResult != null && timerResult.getCode() == 0) {
                                BLRM2TimerConfig blrm2TimerConfig = mBroadLinkNetworkData.BLRM2TimerTaskListResultParse(CommonUnit.parseStringToByte(timerResult.getData()));
                                if (blrm2TimerConfig != null) {
                                    manageDevice.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
                                    Log.i(TAG, "queryTimerList_success size:" + blrm2TimerConfig.timerList.size());
                                } else {
                                    // A timer reply that cannot be parsed becomes null, so it is
                                    // reported as a network error.
                                    return null;
                                }
                            }else{
								Log.d(TAG, "result3:"+(timerResult == null));
							}
                            // Success depends on the timer query: a good status with a failed
                            // timer fetch still fails the login.
                            return timerResult;
                        }
                    } else {
                        result = resultInfo;
                    }
                }
            }
            // null here means the first passthrough reply was null.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A cancelled dialog is already closed, so nothing is shown and no callback runs.
            if (!cancel) {
                myProgressDialog.dismiss();
                if (result != null) {
                    // Only a ResultDataInfo with code 0 counts as a login; everything else,
                    // including a null result, takes a failure branch.
                    if(result instanceof  ResultDataInfo && ((ResultDataInfo)result).getCode() == 0) {
                        loginCallBack.success(manageDevice);
                        if (RmtApplaction.mTimeDiff == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
                                    checkSerDataUnit.getSerDateDiff();
                                }
                            }).start();
                        }
                    } else {
                    	int code;
                    	if(result instanceof  ResultDataInfo){
							code = ((ResultDataInfo) result).getCode();
						}else{
							// A non-ResultDataInfo result is read as a JSON string and its integer
							// code field is used.
							code = new JsonParser().parse((String)result).getAsJsonObject().get("code").getAsInt();
						}
						Log.d(TAG, "result code:"+code);
                        CommonUnit
                                .toastShow(
                                        mContext,
                                        ErrCodeParseUnit
                                                .parser(
                                                        mContext,
                                                        code));
                        // Both failure branches may jump home, depending on mFailToHomePage.
                        toHomePageActivity();
                    }

                } else {
                    CommonUnit.toastShow(mContext,
                            R.string.err_network);
                    toHomePageActivity();
                }
            }
        }
    }

	/**
	 * SP2-family login: the same sendData and retry scheme as Ms3LoginTask, followed by an SP2 or
	 * spmini parse chosen by device type.
	 */
	class Sp2LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		boolean cancel = false;
		LoginCallBack loginCallBack;
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;

		public Sp2LoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
           myProgressDialog = MyProgressDialog.createDialog(mContext);
            myProgressDialog.setMessage(R.string.query_state);
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                }
            });
            myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... voids) {
			byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(
					manageDevice.getDeviceMac(),
					refreshData,
					1,
					REMOTE_TIME_OUT,
					LOCAL_TIME_OUT
			);
			//得到-103，或网络状态为1时得到-7，则重试，否则直接返回结果
			if(sendDataResultInfo != null
					&& (sendDataResultInfo.resultCode != ResultCode.DEVICE_RESET
							|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == OrderUnit.MODULE_LOCAL)
					&& (sendDataResultInfo.resultCode == ResultCode.DEVICE_RESET || sendDataResultInfo.resultCode == ResultCode.NOT_INIT)) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);
					}
				});
				if (!cancel) {
					for (int n = 0; n < 5; n++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo retryResult = RmtApplaction.mBlNetworkUnit.sendData(
								manageDevice.getDeviceMac(),
								refreshData,
								1,
								REMOTE_TIME_OUT,
								LOCAL_TIME_OUT
						);
						if (retryResult != null && retryResult.resultCode != ResultCode.DEVICE_RESET && retryResult.resultCode != ResultCode.NOT_INIT) {
							return retryResult;
						}
					}
				} else {
					return null;
				}
			}
			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						// Device type 30003 is parsed with spminiRefreshInfo. Its name and lock
						// are not synced here, only saved by the unconditional write below.
						if(manageDevice.getDeviceType() == 30003){
							System.out.println(resultData.data);
							SpminiInfo spminiInfo = mBroadLinkNetworkData.spminiRefreshInfo(resultData.data);
							manageDevice.setSpminiInfo(spminiInfo);
							manageDevice.setSwitchState(spminiInfo.switchState);
						}else{
							BLSP2Info spStatus = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.data);
							manageDevice.setSwitchState(spStatus.switchState);
							manageDevice.setSp2PeriodicTaskList(spStatus.periodicTaskList);
							manageDevice.setSp2TimerTaskInfoList(spStatus.timerTaskList);
							try {
								String deviceName = new String(spStatus.deviceName, "utf-8");
								if (!deviceName.equals(manageDevice.getDeviceName())
										|| spStatus.deviceLock != manageDevice.getDeviceLock()
										|| manageDevice.isNews()) {
									manageDevice.setNews(false);
									manageDevice.setDeviceName(deviceName);
									manageDevice.setDeviceLock(spStatus.deviceLock);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The device is saved after every successful reply, whether or not
						// anything changed.
						try {
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
							manageDeviceDao.createOrUpdate(manageDevice);
						} catch (Exception e) {
							e.printStackTrace();
						}
						loginCallBack.success(manageDevice);
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit
										.parser(mContext, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}

	/**
	 * Starts Sp2LoginTask; the capitalised name is the one callers use.
	 */
	public void Sp2Login(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		Sp2LoginTask task = new Sp2LoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Two-line switch login: the same sendData and retry scheme as Sp2LoginTask, parsed by
	 * mBlHoneyWellDataParse.
	 */
	class SwitchLoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		boolean cancel = false;
		LoginCallBack loginCallBack;
		ManageDevice manageDevice;
		MyProgressDialog myProgressDialog;

		public SwitchLoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... voids) {
			byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(
					manageDevice.getDeviceMac(),
					refreshData,
					1,
					REMOTE_TIME_OUT,
					LOCAL_TIME_OUT
			);
			//得到-103，或网络状态为1时得到-7，则重试，否则直接返回结果
			if(sendDataResultInfo != null
					&& (sendDataResultInfo.resultCode != ResultCode.DEVICE_RESET
							|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == OrderUnit.MODULE_LOCAL)
					&& (sendDataResultInfo.resultCode == ResultCode.DEVICE_RESET || sendDataResultInfo.resultCode == ResultCode.NOT_INIT)) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);
					}
				});
				if (!cancel) {
					for (int n = 0; n < 5; n++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo retryResult = RmtApplaction.mBlNetworkUnit.sendData(
								manageDevice.getDeviceMac(),
								refreshData,
								1,
								REMOTE_TIME_OUT,
								LOCAL_TIME_OUT
						);
						if (retryResult != null && retryResult.resultCode != ResultCode.DEVICE_RESET && retryResult.resultCode != ResultCode.NOT_INIT) {
							return retryResult;
						}
					}
				} else {
					return null;
				}
			}
			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {

						HoneyWellSwitchResultInfo switchResultInfo =
								mBlHoneyWellDataParse.honeywell_refresh_result_parse(resultData.data);
						// Line one goes into the ordinary switch state and line two into its own
						// field; the task lists use the Hw setters.
						manageDevice.setSwitchState(switchResultInfo.lineOneState);
						manageDevice.setTwoSwitchState(switchResultInfo.lineTwoState);
						manageDevice.setHwPeri1odicTaskList(switchResultInfo.periodicTaskList);
						manageDevice.setHwTimerTaskInfoList(switchResultInfo.timerTaskList);
						try {
							String deviceName = new String(switchResultInfo.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName())
									|| switchResultInfo.deviceLock !=
									manageDevice.getDeviceLock()
									|| manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(switchResultInfo.deviceLock);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
										mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loginCallBack.success(manageDevice);

						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(
								mContext,
								ErrCodeParseUnit
										.parser(mContext, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext,
							R.string.err_network);
				}
			}
		}
	}

	/**
	 * Starts SwitchLoginTask using the same executor choice as the other task launchers.
	 */
	public void SwitchLogin(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		SwitchLoginTask task = new SwitchLoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * SP2 login without a callback. It sends through NetUnit and, on success, saves the device and
	 * opens the matching control screen through toSp2Activity. The rmtApplaction parameter is not
	 * read.
	 */
	public void Sp2LoginSdk(final ManageDevice manageDevice, RmtApplaction rmtApplaction) {
		byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null && result.getCode() == 0) {

					// The same type-30003 split as Sp2LoginTask: spmini devices skip the name and
					// lock sync but are still saved below.
					if(manageDevice.getDeviceType() == 30003){
						SpminiInfo spminiInfo = mBroadLinkNetworkData.spminiRefreshInfo(result.getData());
						manageDevice.setSpminiInfo(spminiInfo);
						manageDevice.setSwitchState(spminiInfo.switchState);
					} else {
						BLSP2Info spStatus = mBroadLinkNetworkData.BLSP2RefreshResultParse(result.getData());
						manageDevice.setSwitchState(spStatus.switchState);
						manageDevice.setSp2PeriodicTaskList(spStatus.periodicTaskList);
						manageDevice.setSp2TimerTaskInfoList(spStatus.timerTaskList);
						try {
							String deviceName = new String(spStatus.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName())
									|| spStatus.deviceLock != manageDevice.getDeviceLock()
									|| manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(spStatus.deviceLock);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
						manageDeviceDao.createOrUpdate(manageDevice);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (RmtApplaction.mTimeDiff == 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
								checkSerDataUnit.getSerDateDiff();
							}
						}).start();
					}
					if(manageDevice != null){
						toSp2Activity(manageDevice);
					}
				} else if(result != null ) {
					CommonUnit.toastShow(
							mContext,
							ErrCodeParseUnit
									.parser(mContext, result.getCode()));
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}

			}
		});
	}

	/**
	 * SPMINI设备登录
	 * @param manageDevice
	 * @param rmtApplaction
     */
	public void SPMinLoginSdk(final ManageDevice manageDevice, RmtApplaction rmtApplaction) {
		// Sends the SP2 refresh request but always parses the reply as spmini, whatever the device
		// type. It saves only when the name, lock or new flag changed, then opens the control
		// screen.
		byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				Log.e("return", "return" + (result != null ? result.getCode() : null));
				if (result != null && result.getCode() == 0) {
					SpminiInfo spminiInfo = mBroadLinkNetworkData.spminiRefreshInfo(result.getData());
					// 结果解析
					manageDevice.setSpminiInfo(spminiInfo);
					manageDevice.setSwitchState(spminiInfo.switchState);
					try {
						String deviceName = new String(spminiInfo.deviceName, "utf-8");
						if (!deviceName.equals(manageDevice.getDeviceName())
								|| spminiInfo.deviceLock != manageDevice.getDeviceLock()
								|| manageDevice.isNews()) {
							manageDevice.setNews(false);
							manageDevice.setDeviceName(deviceName);
							manageDevice.setDeviceLock(spminiInfo.deviceLock);
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
							manageDeviceDao.createOrUpdate(manageDevice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (RmtApplaction.mTimeDiff == 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
								checkSerDataUnit.getSerDateDiff();
							}
						}).start();
					}
					if(manageDevice != null){
						toSp2Activity(manageDevice);
					}
				} else if(result != null ) {
					CommonUnit.toastShow(
							mContext,
							ErrCodeParseUnit
									.parser(mContext, result.getCode()));
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}

			}
		});
	}

	/**
	 * Two-line switch login without a callback. On success it stores both line states and opens
	 * Switch1ControlActivity or Switch2ControlActivity by device type.
	 */
	public void SwitchLoginSdk(ManageDevice manageDevice, RmtApplaction rmtApplaction) {
		byte[] refreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
		private MyProgressDialog mMyProgressDialog ;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					HoneyWellSwitchResultInfo blsp2Info = mBlHoneyWellDataParse.honeywell_refresh_result_parse(result.getData());
					// 結果解析
					manageDevice.setSwitchState(blsp2Info.lineOneState);
					manageDevice.setTwoSwitchState(blsp2Info.lineTwoState);
					manageDevice.setHwPeri1odicTaskList(blsp2Info.periodicTaskList);
					manageDevice.setHwTimerTaskInfoList(blsp2Info.timerTaskList);
					try {
						String deviceName = new String(blsp2Info.deviceName, "utf-8");

						if (!deviceName.equals(manageDevice.getDeviceName())
								|| blsp2Info.deviceLock != manageDevice.getDeviceLock()
								|| manageDevice.isNews()) {
							manageDevice.setNews(false);
							manageDevice.setDeviceName(deviceName);
							manageDevice.setDeviceLock(blsp2Info.deviceLock);
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
							manageDeviceDao.createOrUpdate(manageDevice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (RmtApplaction.mTimeDiff == 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
								checkSerDataUnit.getSerDateDiff();
							}
						}).start();
					}

					// A type that is neither SWITCH1 nor SWITCH2 is refreshed and saved, but no
					// screen opens.
					if (manageDevice.getDeviceType() == DeviceType.SWITCH1) {
						toSwitch1Activity(manageDevice);
					}
					if (manageDevice.getDeviceType() == DeviceType.SWITCH2) {
						toSwitch2Activity(manageDevice);
					}


				} else if(result != null ) {
					CommonUnit.toastShow(
							mContext,
							ErrCodeParseUnit
									.parser(mContext, result.getCode()));
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}

			}
		});
	}

	/**
	 * Background Ms3 refresh with no dialog, toast, callback or navigation. A null reply or
	 * non-zero code leaves the device untouched, and the caller is not told.
	 */
	public void ms3LoginSdk(ManageDevice manageDevice, RmtApplaction rmtApplaction) {

		// Takes the same shared instance as mBroadLinkNetworkData, only to build the refresh
		// bytes.
		BLNetworkDataParse networkDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = networkDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);

		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					HonyarMs3ResultInfo honyarMs3Info =
							mhonyarMs3DataParse.honyarMs3_refresh_result_parse(result.getData());
					manageDevice.setHonyarMs3State_k1(honyarMs3Info.k1State);
					manageDevice.setHonyarMs3State_k2(honyarMs3Info.k2State);
					manageDevice.setHonyarMs3State_k3(honyarMs3Info.k3State);
					manageDevice.setHonyarMs3State_usb(honyarMs3Info.usbState);
					manageDevice.setHonyarMs3State_usbOverCur(honyarMs3Info.usbOverCurState);
					manageDevice.setSp2PeriodicTaskList(honyarMs3Info.periodicTaskList);
					manageDevice.setSp2TimerTaskInfoList(honyarMs3Info.timerTaskList);
					try {
						String deviceName = new String(honyarMs3Info.deviceName, "utf-8");
						if (!deviceName.equals(manageDevice.getDeviceName())
								|| honyarMs3Info.deviceLock !=
								manageDevice.getDeviceLock()
								|| manageDevice.isNews()) {
							manageDevice.setNews(false);
							manageDevice.setDeviceName(deviceName);
							manageDevice.setDeviceLock(honyarMs3Info.deviceLock);
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
									mDatabaseHelper);
							manageDeviceDao.createOrUpdate(manageDevice);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// As in Ms3LoginTask, the time-difference fetch runs after every success
					// without checking RmtApplaction.mTimeDiff.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
							checkSerDataUnit.getSerDateDiff();
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Background Sl refresh with no dialog or callback. The local mBlHoneyWellDataParse hides the
	 * field of that name and holds the BLNetworkDataParse instance used for the request bytes.
	 */
	public void SlLoginSdk(ManageDevice manageDevice, RmtApplaction rmtApplaction) {

		BLNetworkDataParse mBlHoneyWellDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = mBlHoneyWellDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);

		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog ;
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					HonyarSlResultInfo mHonyarSlResultInfo =
							mhonyarMs3DataParse.parseHonyarSlResultInfo(result.getData());
					// Only a parse failure shows a toast here; a null reply or error code is
					// ignored without a message.
					if (mHonyarSlResultInfo == null) {
						CommonUnit.toastShow(mContext, R.string.err_network);
					} else {
						manageDevice.setHonyarSlState_power(mHonyarSlResultInfo.powerState);
						manageDevice.setHonyarSlState_colorLamp(mHonyarSlResultInfo.colorLampState);
						manageDevice.setHonyarSlState_tinyLamp(mHonyarSlResultInfo.tinyLampState);
						manageDevice.setHonyarSlState_beep(mHonyarSlResultInfo.beepState);
						// Sets both the current and the login-time temperature, whereas
						// SlLoginTask sets only the login-time one.
						manageDevice.setHonyarSlParam_tem(mHonyarSlResultInfo.tem);
                        manageDevice.setHonyarSlParam_tem_when_login(mHonyarSlResultInfo.tem);//登录的时候初始化一次
						manageDevice.setHonyarSlParam_light(mHonyarSlResultInfo.light);
						manageDevice.setHonyarSlParam_color(mHonyarSlResultInfo.color);
						manageDevice.setHonyarSlParam_saturation(mHonyarSlResultInfo.saturation);
						manageDevice.setHonyarSlParam_deviceType(mHonyarSlResultInfo.deviceType);
						manageDevice.setSp2PeriodicTaskList(mHonyarSlResultInfo.periodicTaskList);
						manageDevice.setSp2TimerTaskInfoList(mHonyarSlResultInfo.timerTaskList);
						try {
							String deviceName = new String(mHonyarSlResultInfo.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName())
									|| mHonyarSlResultInfo.deviceLock !=
									manageDevice.getDeviceLock()
									|| manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(mHonyarSlResultInfo.deviceLock);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
										mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					}
				}
			}
		});
	}

	/**
	 * The device is handed over through the static RmtApplaction.mControlDevice rather than the
	 * intent, so it must be set before startActivity.
	 */
	private void toSwitch2Activity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Switch2ControlActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Same handover as toSwitch2Activity, for the one-line control screen.
	 */
	private void toSwitch1Activity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Switch1ControlActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Picks the control screen by device type: four meter types go to MeterSp2ControlActivity, two
	 * to Sp2HonyarControlActivity, two to Sp2MeterHonyarControlActivity, SP16A_IR to its own
	 * screen, and every other type, spmini included, to Sp2ControlActivity.
	 */
	private void toSp2Activity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		if(manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
				|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
				){
			intent.setClass(mContext, MeterSp2ControlActivity.class);//网络计量版
		} else if(manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
				|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A){
			intent.setClass(mContext, Sp2HonyarControlActivity.class);//SP2版
		} else if(manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
				|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A){
			intent.setClass(mContext, Sp2MeterHonyarControlActivity.class);//计量SP2版
		}else if(manageDevice.getDeviceType() == DeviceType.SP16A_IR){
			intent.setClass(mContext, SP16AIRControlActivity.class);
		}else{
			intent.setClass(mContext, Sp2ControlActivity.class);//sp2新概念版
		}
		mContext.startActivity(intent);
	}

    /**
     * Only success is reported. On failure the caller hears nothing; the user sees a toast and
     * possibly the home tab.
     */
    public interface LoginCallBack{
        void success(ManageDevice manageDevice);
    }

}
