/*
 * Drives an infrared remote device through SDK passthrough: it puts the device into study mode and
 * polls for a learned code, and it sends a single code or a timed list of codes. Each operation is
 * an AsyncTask. On the UI thread it shows a dialog or vibrates and calls the caller's
 * AsyncTaskRMCallBack.onPreExecute. In the background it builds packets with BLNetworkDataParse
 * and sends them to the device's MAC and type. onPostExecute then reports through the callback or
 * a toast. Study state is shared between dialog buttons, a 30-second timer and the polling loop,
 * so setStudyMessage and showRightButton must be called before intoRmStudy to affect the dialog.
 */
package com.norvidor.honyar.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SDKDataPassthroughUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLStudyAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RmUnit {
	
	/**日志tag**/
	private static final String TAG = "RmUnit";
	
	public static final int RM1_INTO_MSGTYPE = 1002;
	
	public static final int RM1_QUERY_MSGTYPE = 1003;
	
	private ManageDevice mRmDevice;
	
	private Context mContext;
	
	private BLNetworkDataParse mBroadLinkNetworkData;
	
	private SDKDataPassthroughUnit mSdkDataPassthroughUnit;
	
	private SettingUnit mSettingUnit;
	
	/**
	 * intoFix increments mFixCount before asking the user, so with a cap of 1 the count is already
	 * 1 at the check and 1 < 1 fails; a "no" answer after the first fix starts no further round.
	 */
	private final int MAX_FIX_COUNT = 1;
	
	/**
	 * Reset to 0 in show315_433_fix before each fix chain, then incremented once per intoFix call.
	 */
	private int mFixCount = 0;
	
	/**
	 * onPreExecute sets this flag synchronously inside execute(), so a second intoRmStudy call
	 * made afterwards sees true and is ignored. Any dialog button, a dialog cancel or
	 * onPostExecute clears it again.
	 */
	private boolean mInStudyCodeTask = false;
	
	private String mStudyDialogMessage;
	
	/**
	 * A non-null listener makes the study dialog show its right button; it is invoked only after
	 * the study has been stopped.
	 */
	private View.OnClickListener mRightOnClickListener;
	
	/**
	 * The device supplies the MAC and type for every send. The passthrough unit wraps the
	 * application-wide SDK instance.
	 */
	public RmUnit(ManageDevice rmDevice, Context context) {
		mRmDevice = rmDevice;
		mContext = context;
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		mSdkDataPassthroughUnit = new SDKDataPassthroughUnit(RmtApplaction.mBlNetworkSdk);
		mSettingUnit = new SettingUnit(context);
	}
	
	public void setStudyMessage(String message) {
		mStudyDialogMessage = message;
	}
	
	public void showRightButton(View.OnClickListener listener) {
		mRightOnClickListener = listener;
	}
	
	/**
	 * The caller's onPostExecute is reached only when the device returns code 0 and the learned
	 * data parses; every other outcome ends in a toast or silently.
	 */
	public void intoRmStudy(AsyncTaskRMCallBack callback) {
		if (!mInStudyCodeTask) {
			Rm2StudyCodeTask rmStudyCodeTask = new Rm2StudyCodeTask(callback);
			rmStudyCodeTask.execute();
		}
	}
	/**
	 * Entries are processed in list order, each after sleeping for its own delay, and processing
	 * stops at the first failed send.
	 */
	public void sendRmCode(List<CodeData> delayCodeList, AsyncTaskRMCallBack callback) {
		Rm2SendCodeListTask localTask = new Rm2SendCodeListTask(delayCodeList, callback);
		localTask.execute();
	}
	/**
	 * The raw IR bytes are wrapped into a send packet in the background before transmission.
	 */
	public  void sendRmCode(byte[] data, AsyncTaskRMCallBack callback) {
		Rm2SendCodeTask sendCodeTask = new Rm2SendCodeTask(callback);
		sendCodeTask.execute(data);
	}
	
	class Rm2StudyCodeTask extends AsyncTask<Void, Void, ResultDataInfo> {

		private Timer mStudyTimer;
		private AsyncTaskRMCallBack taskCallBack;
		/**
		 * True while a learned code is still wanted. Buttons, cancel and the timeout set it false,
		 * which ends the polling loop and makes onPostExecute drop the result.
		 */
		private boolean mStudy = false;
		private Dialog progressDialog;
		
		public Rm2StudyCodeTask(AsyncTaskRMCallBack callback) {
			taskCallBack = callback;
		}
		
		/**
		 * A one-shot timeout of 30000 ms; the null check keeps a task from scheduling a second
		 * timer.
		 */
		private void startStudyTimer(final Dialog alertDialog) {
			if (mStudyTimer == null) {
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						alertDialog.dismiss();
						mStudy = false;
						// The Timer thread has no Looper, so the toast is shown on the main thread,
						// which also cancels the timer so its thread ends.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								closeStudyTimer();
								CommonUnit.toastShow(mContext, "网络超时");
							}
						});
					}
				}, 30000);
			}
		}
		
		/**
		 * Can be called repeatedly: after the first call the timer is null and later calls do
		 * nothing.
		 */
		private void closeStudyTimer() {
			if (mStudyTimer != null) {
				mStudyTimer.cancel();
				mStudyTimer = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInStudyCodeTask = true;
			mStudy = true;
			// Both buttons run the same cleanup as a cancel; the right one also forwards the click
			// to the caller's listener.
			progressDialog = BLStudyAlert.showAlert(mContext, mStudyDialogMessage, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mInStudyCodeTask = false;
							progressDialog.dismiss();
							mStudy = false;
							closeStudyTimer();
						}
					}, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mInStudyCodeTask = false;
							progressDialog.dismiss();
							mStudy = false;
							closeStudyTimer();
							mRightOnClickListener.onClick(v);
						}
					}, 
					mRightOnClickListener != null);
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					Log.i(">>>>>rm unit", " dialog on cancel listener");
					mInStudyCodeTask = false;
					mStudy = false;
					closeStudyTimer();
				}
			});
			progressDialog.show();
			// Scheduled after show(), so the 30 seconds count from when the dialog appears.
			startStudyTimer(progressDialog);
			
			taskCallBack.onPreExecute();
		}

		@Override
		protected ResultDataInfo doInBackground(Void... args) {
			// If the dialog was already closed before the background thread ran, no packets are
			// sent and null is returned.
			if(mStudy) {
				byte[] intoStudyData = mBroadLinkNetworkData.BLRM2EnterStudyModeBytes();
				ResultDataInfo enterStudyResultInfo = mSdkDataPassthroughUnit.sendByteData(mRmDevice.getDeviceMac(), mRmDevice.getDeviceType(), intoStudyData);
				Log.d(TAG, "enter study mode:" + (enterStudyResultInfo != null ? enterStudyResultInfo.getMsg() : null));
				// Only code 0 counts as success. A failed enter-study result is returned as is, so
				// onPostExecute shows its parsed error.
				if(enterStudyResultInfo != null &&  enterStudyResultInfo.getCode() == 0){
					byte[] checkStudyCodeData = mBroadLinkNetworkData.BLRM2CheckStudyResultBytes();
					// Polls every 500 ms until the device reports code 0 or mStudy turns false; a
					// 30-second timeout therefore allows roughly 60 checks before the loop ends
					// and null is returned.
					while(mStudy) {
						ResultDataInfo checkStudyResultInfo = mSdkDataPassthroughUnit.sendByteData(mRmDevice.getDeviceMac(), mRmDevice.getDeviceType(), checkStudyCodeData);
						if(checkStudyResultInfo != null && checkStudyResultInfo.getCode() == 0) {
							return checkStudyResultInfo;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					return enterStudyResultInfo;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultDataInfo result) {
			super.onPostExecute(result);
			
			mInStudyCodeTask = false;
			
			// When mStudy is false, the user or the timer has already closed the dialog, so the
			// result is discarded without any message.
			if(mStudy) {
				progressDialog.dismiss();
				
				closeStudyTimer();
				
				if(result != null) {
					if(result.getCode() == 0) {
						// The device data string is turned into bytes, which are logged as hex and
						// parsed. The parsed IR payload is converted back with parseData and
						// replaces the result's data. If parsing returns null, neither the
						// callback nor a toast follows.
						byte[] studyCodeData = CommonUnit.parseStringToByte(result.getData());
						StringBuffer code = new StringBuffer();
						for (byte b : studyCodeData) {
							code.append(String.format("%02x", b));
						}
						Log.i("RmUnit", "study_code2:" + code);
						BLRM2Irda blrm2Irda = mBroadLinkNetworkData.BLRM2StudyResultParse(studyCodeData);
						Log.i("irData", ""+studyCodeData);
						if(blrm2Irda != null) {
							Log.i("ir code type:", "" + blrm2Irda.type);
							result.setData(CommonUnit.parseData(blrm2Irda.irda));
							Log.d(TAG, "irData:" + result.getData());
							taskCallBack.onPostExecute(result);
						}
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
		
	}
	
	class Rm2SendCodeTask extends AsyncTask<byte[], Void, Integer> {
		/**
		 * -1 marks a null response from the passthrough unit, which keeps a network failure apart
		 * from error codes returned by the device.
		 */
		private int ERR_NET_CODE = -1;
		private AsyncTaskRMCallBack taskCallBack;
		private Vibrator mVibrator;
		
		public Rm2SendCodeTask(AsyncTaskRMCallBack callback) {
			taskCallBack = callback;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Vibration is tied to a user setting and is cancelled again in onPostExecute.
			if(mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);		
		    	//没次发送命令震动50毫秒
		    	mVibrator.vibrate(50);  	
			}
			
			taskCallBack.onPreExecute();
		}
		@Override
		protected Integer doInBackground(byte[]... params) {
			// The per-byte decimal dump is built only when the application's INFO flag is set.
			if (RmtApplaction.INFO){
				StringBuffer code = new StringBuffer();
				for (byte b : params[0]) {
					code.append(String.format("%d ", b));
				}
				Log.i("send_code1", "" + code);
			}
			
			// Only params[0] is sent; any further arrays passed to execute are ignored.
			BLRM2Irda blrm2Irda = new BLRM2Irda();
			blrm2Irda.irda = params[0];
			ResultDataInfo resultInfo = mSdkDataPassthroughUnit.sendByteData(mRmDevice.getDeviceMac(), mRmDevice.getDeviceType(), mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda));
			if (resultInfo == null) {
				return ERR_NET_CODE;
			}
			return resultInfo.getCode();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			// The callback always receives null, and the outcome is shown only through toasts.
			// Code 0 stays silent, -1 shows the network error, and any other code is parsed into a
			// message.
			taskCallBack.onPostExecute(null);
			if(ERR_NET_CODE!=  result) {
				if (result != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	
	class Rm2SendCodeListTask extends AsyncTask<Void, Void, Integer> {
		private int ERR_NET_CODE = -1;
		private AsyncTaskRMCallBack taskCallBack;
		private List<CodeData> codeList;
		private Vibrator mVibrator;
		
		public Rm2SendCodeListTask(List<CodeData> delayCodeList, AsyncTaskRMCallBack callBack) {
			codeList = delayCodeList;
			taskCallBack = callBack;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);		
		    	//没次发送命令震动50毫秒
		    	mVibrator.vibrate(50);  	
			}
			
			taskCallBack.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// For example, delays of 0 and 300 send the first code immediately and the second
			// about 300 ms after the first send returns.
			for (int i = 0; i < codeList.size(); i ++) {
				try {
					Thread.sleep(codeList.get(i).getDelay());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				byte[] codeByte = codeList.get(i).getIrCode();
				// A null code ends the sequence; later entries are not sent and the task reports
				// 0.
				if (codeByte == null) {
					break;
				}
				StringBuffer code = new StringBuffer();
				for (byte b : codeByte) {
					code.append(String.format("%02x", b));
				}
				Log.i("send_code2", "" + code);
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = codeByte;
				
				ResultDataInfo resultInfo = mSdkDataPassthroughUnit.sendByteData(mRmDevice.getDeviceMac(), mRmDevice.getDeviceType(), mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda));
				Log.i("blrm2Irda", ""+blrm2Irda);
				Log.i("resultInfo+++++++++", ""+(resultInfo != null ? resultInfo.getCode() : null));
				
				// A null response aborts the remaining codes with -1; a nonzero device code aborts
				// with that code.
				if (resultInfo == null) {
					return ERR_NET_CODE;
				}
				if (resultInfo.getCode() != 0) {
					return resultInfo.getCode();
				}
			}
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE != result) {
				if (result != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	
	/**
	 * Shows a test dialog whose button sends data once, then asks whether the device responded.
	 * "Yes" stores data in resultData and hands it to the callback; "no" resets the fix counter
	 * and begins a fix round.
	 */
	private void show315_433_fix(final ResultDataInfo resultData, final AsyncTaskRMCallBack taskCallBack, final byte[] data) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.bl_rm_study_content_layout, null);
		final Dialog dialog = BLAlert.showAlert(mContext, R.string.button_test, contentView, null, null, null);
		final Button testButton = (Button) contentView.findViewById(R.id.btn_test);
		testButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Rm2SendCodeTask sendCodeTask = new Rm2SendCodeTask(new AsyncTaskRMCallBack() {
					@Override
					public void onPreExecute() {
						testButton.setText(R.string.controling);	
					}
					
					@Override
					public void onPostExecute(ResultDataInfo result) {
						dialog.dismiss();
						BLAlert.showAlert(mContext, R.string.test_result_hint, R.string.test_button_result, R.string.dialog_yes, R.string.dialog_no, new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if (whichButton == 0) {
									resultData.setData(CommonUnit.parseData(data));
									taskCallBack.onPostExecute(resultData);
								} else {
									mFixCount = 0;
									intoFix(resultData, taskCallBack, data);
								}
							}
						});
						
					}
				});
				sendCodeTask.execute(data);
			}
		});
	}
	
	/**
	 * Each round sends BLDataFix output for the given bytes and asks the user again. "Yes"
	 * delivers the fixed bytes; "no" recurses on the fixed bytes while mFixCount is below
	 * MAX_FIX_COUNT.
	 */
	private void intoFix(final ResultDataInfo resultData, final AsyncTaskRMCallBack taskCallBack, byte[] data) {
		mFixCount ++;
		final byte[] fixData = mBroadLinkNetworkData.BLDataFix(data);
		Rm2SendCodeTask sendCodeTask = new Rm2SendCodeTask(new AsyncTaskRMCallBack() {
			Dialog dialog;
			@Override
			public void onPreExecute() {
				// The dialog is created in onPreExecute, so it exists before onPostExecute
				// dismisses it.
				dialog = BLAlert.showAlert(mContext, R.string.send_commod, LayoutInflater.from(mContext).inflate(R.layout.bl_rm_send_test_layout, null), null, false, true, null, null);
			}
			
			@Override
			public void onPostExecute(ResultDataInfo result) {
				dialog.dismiss();
				BLAlert.showAlert(mContext, R.string.fix_result_hint, R.string.fix_button_result, R.string.dialog_yes, R.string.dialog_no, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							resultData.setData(CommonUnit.parseData(fixData));
							taskCallBack.onPostExecute(resultData);
						} else {
							if (mFixCount < MAX_FIX_COUNT) {
								intoFix(resultData, taskCallBack, fixData);
							}
						}
					}
				});
			}
		});
		sendCodeTask.execute(fixData);
	}
}
