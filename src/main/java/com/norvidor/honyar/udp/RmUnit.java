/*
 * Runs infrared learning and code sending for one remote-control device as Android AsyncTasks, and
 * reports back through an AsyncTaskCallBack. Failures are shown as toasts. The public methods
 * start only the RM2 tasks: intoRmStudy opens a learning session, and the two sendRmCode overloads
 * send one code or a list of codes with delays between them. Each task calls
 * taskCallBack.onPreExecute on the UI thread, talks to the device through
 * RmtApplaction.mBlNetworkUnit in doInBackground, and handles the reply in onPostExecute. The
 * outer flag mInStudyCodeTask is shared by the study tasks so that only one learning dialog is
 * open at a time.
 */
package com.norvidor.honyar.udp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLStudyAlert;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RmUnit {

	/**
	 * These three values are passed unchanged to every sendData and oldSendData call, as the local
	 * timeout, the remote timeout and the repeat count.
	 */
	public static final int REMOTE_TIME_OUT = 3;
	public static final int LOCAL_TIME_OUT = 1;
	public static final int REPEAT_COUNT = 2;

	/**
	 * An RM1 reply must carry 1002 to count as entering study mode, and 1003 to count as a
	 * learned-code reply.
	 */
	public static final int RM_HOME_INTO_MSGTYPE = 1002;
	public static final int RM_HOME_QUERY_MSGTYPE = 1003;

	/**
	 * RM1 learning puts the device into study mode, then polls every 500 ms until a code arrives
	 * or mStudy is cleared by the dialog button, by a cancel, or by the 50-second timer.
	 */
	class Rm1StudyTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		private Dialog progressDialog;
		/**
		 * This is the poll loop's condition. The UI thread or the timer thread clears it, and the
		 * background thread reads it. onPostExecute also checks it, so an aborted session ends
		 * without a toast.
		 */
		private boolean mStudy = false;
		private Timer mStudyTimer;
		private AsyncTaskCallBack taskCallBack;

		public Rm1StudyTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		/**
		 * After 50000 ms this one-shot timer dismisses the dialog and clears mStudy. The poll loop
		 * then exits on its next pass and returns null. The null check stops a second call from
		 * scheduling a second timer.
		 */
		private void startStudyTimer(final Dialog progressDialog) {
			if (mStudyTimer == null) {
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						progressDialog.dismiss();
						mStudy = false;
					}
				}, 50000);
			}
		}

		/**
		 * The field is nulled after cancel, so repeated calls from onClick, onCancel and
		 * onPostExecute do nothing after the first.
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
			// The flag is set before the dialog appears so intoRmStudy refuses new sessions until
			// onClick, onCancel or onPostExecute clears it. The timer does not clear it; it only
			// ends the loop, and onPostExecute then clears it.
			mInStudyCodeTask = true;
			mStudy = true;
			// The alert's button aborts learning. It clears both flags and cancels the timer, and
			// the background loop sees mStudy false on its next iteration.
			progressDialog = BLStudyAlert.showAlert(mContext, mStudyDialogMessage, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mInStudyCodeTask = false;
					progressDialog.dismiss();
					mStudy = false;
					closeStudyTimer();
				}
			});

			// The cancel path does the same cleanup as the button, without calling dismiss.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mInStudyCodeTask = false;
					mStudy = false;
					closeStudyTimer();
				}
			});

			progressDialog.show();
			startStudyTimer(progressDialog);
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// mStudy can already be false if the user or the timer aborted before background work
			// began.
			if (mStudy) {
				byte[] intoStudyData = mBroadLinkNetworkData.BLRM1EnterStudyModeBytes();

				SendDataResultInfo intoStudyInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), intoStudyData,
						(short) 102, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
				// Only resultCode 0 with msgType 1002 counts as entering study mode. Any other
				// non-null reply is returned for onPostExecute to report, and null is reported as
				// a network error.
				if (intoStudyInfo != null && intoStudyInfo.resultCode == 0 && intoStudyInfo.msgType == RM_HOME_INTO_MSGTYPE) {
					byte[] checkStudyCodeData = mBroadLinkNetworkData.BLRM1CheckStudyResultBytes();
					// Each check request uses type 103. Replies without resultCode 0 and msgType
					// 1003 are dropped, and the loop waits 500 ms before asking again.
					while (mStudy) {
						intoStudyInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), checkStudyCodeData, (short) 103,
								LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
						if (intoStudyInfo != null && intoStudyInfo.resultCode == 0 && intoStudyInfo.msgType == RM_HOME_QUERY_MSGTYPE) {
							return intoStudyInfo;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					// The method reaches this point only after mStudy was cleared, so
					// onPostExecute shows nothing.
					return null;
				} else {
					return intoStudyInfo;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			mInStudyCodeTask = false;
			closeStudyTimer();
			// A returned enter-study reply with resultCode 0 but a msgType other than 1002 fails
			// the test below. Code 0 is then passed to ErrCodeParseUnit and shown as a toast.
			if (mStudy) {
				progressDialog.dismiss();
				if (resultData != null) {

					if (resultData.getResultCode() == 0 && resultData.msgType == RM_HOME_QUERY_MSGTYPE) {
						taskCallBack.onPostExecute(resultData);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
					}

				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}

	/**
	 * Sends one raw code with message type 101. The result is 0 on success, -1 when no reply came,
	 * and otherwise the device's resultCode.
	 */
	class Rm1SendCodeTask extends AsyncTask<byte[], Void, Integer> {
		/**
		 * -1 marks "no reply". A device resultCode of -1 would be reported the same way, as a
		 * network error.
		 */
		private int ERR_NET_CODE = -1;
		private Vibrator mVibrator;
		private AsyncTaskCallBack taskCallBack;

		public Rm1SendCodeTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The phone vibrates for 50 ms only when the setting allows it. Otherwise mVibrator
			// stays null and onPostExecute skips cancel.
			if (mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(byte[]... params) {
			if (RmtApplaction.INFO) {
				StringBuffer stringBuffer = new StringBuffer();
				for (byte b : params[0]) {
					// Each byte becomes two lowercase hex digits; for example, bytes 0x0a and 0xff
					// log as "0aff".
					stringBuffer.append(String.format("%02x", b));
				}

				Log.i("send_code", "" + stringBuffer);
			}

			SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), params[0], (short) 101,
					LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);

			if (resultInfo == null) {
				return ERR_NET_CODE;
			}

			if (resultInfo.resultCode != 0) {
				return resultInfo.resultCode;
			} else {
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			// The callback always receives null, whatever the outcome, and it runs before any
			// toast. The outcome reaches the user only through the toasts below.
			taskCallBack.onPostExecute(null);
			// The result is unboxed here. -1 shows the network error string, 0 shows nothing, and
			// any other value shows its parsed message.
			if (ERR_NET_CODE != resultData) {

				if (resultData != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData));
				}

			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	/**
	 * Sends each CodeData in order and sleeps for its getDelay milliseconds before each send, the
	 * first one included. It stops at the first null code, null reply or non-zero resultCode. For
	 * example, with delays 0, 300 and 300 and a null second code, the first code is sent, the task
	 * sleeps 300 ms, then breaks and returns 0; the third code is never sent.
	 */
	class Rm1SendCodeListTask extends AsyncTask<Void, Void, Integer> {
		private int ERR_NET_CODE = -1;
		private Vibrator mVibrator;
		private List<CodeData> codeList;
		private AsyncTaskCallBack taskCallBack;

		public Rm1SendCodeListTask(List<CodeData> codeList, AsyncTaskCallBack taskCallBack) {
			this.codeList = codeList;
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// An empty list sends nothing and returns 0.
			for (int i = 0; i < this.codeList.size(); i++) {

				try {
					Thread.sleep(codeList.get(i).getDelay());
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				byte[] codeByte = this.codeList.get(i).getIrCode();

				if (codeByte == null) {
					// Stopping at a null code still returns 0, so the user sees no toast.
					break;
				}
				SendDataResultInfo resultInfo = null;
				if (RmtApplaction.INFO) {
					StringBuffer stringBuffer = new StringBuffer();
					for (byte b : codeByte) {
						stringBuffer.append(String.format("%02x", b));
					}

					Log.i("send_code", "" + stringBuffer);
				}

				resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(mRmDevice.getDeviceMac(), codeByte, (short) 101, LOCAL_TIME_OUT,
						REMOTE_TIME_OUT, REPEAT_COUNT);

				if (resultInfo == null) {
					return ERR_NET_CODE;
				}

				if (resultInfo.resultCode != 0) {
					return resultInfo.resultCode;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE != resultData) {

				if (resultData != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData));
				}

			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	/**
	 * RM2 learning follows the same dialog, timer and polling steps as RM1. It uses sendData
	 * without a message type, so any reply with resultCode 0 is accepted.
	 */
	class Rm2StudyCodeTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		private Dialog progressDialog;
		private boolean mStudy = false;
		private Timer mStudyTimer;
		private AsyncTaskCallBack taskCallBack;

		public Rm2StudyCodeTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		private void startStudyTimer(final Dialog progressDialog) {
			if (mStudyTimer == null) {
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						progressDialog.dismiss();
						mStudy = false;
					}
				}, 50000);
			}
		}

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
			progressDialog = BLStudyAlert.showAlert(mContext, mStudyDialogMessage, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mInStudyCodeTask = false;
					progressDialog.dismiss();
					mStudy = false;
					closeStudyTimer();
				}
			});

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mInStudyCodeTask = false;
					mStudy = false;
					closeStudyTimer();
				}
			});

			progressDialog.show();
			startStudyTimer(progressDialog);
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			if (mStudy) {
				byte[] intoStudyData = mBroadLinkNetworkData.BLRM2EnterStudyModeBytes();

				SendDataResultInfo intoStudyInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(), intoStudyData,
						LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
				if (intoStudyInfo != null && intoStudyInfo.resultCode == 0) {
					byte[] checkStudyCodeData = mBroadLinkNetworkData.BLRM2CheckStudyResultBytes();
					while (mStudy) {

						intoStudyInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(), checkStudyCodeData, LOCAL_TIME_OUT,
								REMOTE_TIME_OUT, REPEAT_COUNT);

						// The first reply with resultCode 0 ends the polling. Its raw data is
						// parsed in onPostExecute.
						if (intoStudyInfo != null && intoStudyInfo.resultCode == 0) {
							return intoStudyInfo;
						}

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					return null;
				} else {
					return intoStudyInfo;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			mInStudyCodeTask = false;
			closeStudyTimer();
			if (mStudy) {
				progressDialog.dismiss();

				if (resultData != null) {
					if (resultData.getResultCode() == 0) {
						// If parsing gives null, the dialog closes with no callback and no toast.
						// Otherwise the parse runs again, and resultData.data is replaced by the
						// irda bytes, so the callback receives the learned code and not the raw
						// reply.
						BLRM2Irda blrm2Irda = mBroadLinkNetworkData.BLRM2StudyResultParse(resultData.data);
						if (blrm2Irda != null) {
							resultData.data = mBroadLinkNetworkData.BLRM2StudyResultParse(resultData.data).irda;
							taskCallBack.onPostExecute(resultData);
							if (RmtApplaction.INFO) {

								Log.w("code legth", "" + resultData.data.length);

								StringBuffer stringBuffer = new StringBuffer();
								for (byte b : resultData.data) {
									stringBuffer.append(String.format("%02x", b));
								}

								Log.i("study_code", "" + stringBuffer);
							}

						}
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
					}

				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}

	/**
	 * Wraps params[0] in a BLRM2Irda, and BLRM2IrdaSendBytes builds the packet from it. The
	 * device's resultCode is returned directly, so 0 means success and a null reply gives -1.
	 */
	class Rm2SendCodeTask extends AsyncTask<byte[], Void, Integer> {
		private int ERR_NET_CODE = -1;
		private Vibrator mVibrator;
		private AsyncTaskCallBack taskCallBack;

		public Rm2SendCodeTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(byte[]... params) {

			BLRM2Irda blrm2Irda = new BLRM2Irda();
			blrm2Irda.irda = params[0];
			SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(),
					mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda), LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);

			if (RmtApplaction.INFO) {
				StringBuffer stringBuffer = new StringBuffer();
				for (byte b : params[0]) {
					stringBuffer.append(String.format("%02x", b));
				}

				// The reply is logged after the send; a missing reply prints as "null".
				Log.i("resultInfo+++++++++", resultInfo + "");

				Log.i("send_code", "" + stringBuffer);
			}

			if (resultInfo == null) {
				return ERR_NET_CODE;
			}

			return resultInfo.resultCode;

		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE != resultData) {

				if (resultData != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData));
				}

			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	/**
	 * Works like the RM1 list task, with the same delays and stop rules, but wraps each code in a
	 * BLRM2Irda before sending it with sendData.
	 */
	class Rm2SendCodeListTask extends AsyncTask<Void, Void, Integer> {
		private int ERR_NET_CODE = -1;
		private Vibrator mVibrator;
		private List<CodeData> codeList;
		private AsyncTaskCallBack taskCallBack;

		public Rm2SendCodeListTask(List<CodeData> codeList, AsyncTaskCallBack taskCallBack) {
			this.codeList = codeList;
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mSettingUnit.sendCodeVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			for (int i = 0; i < this.codeList.size(); i++) {
				try {
					Thread.sleep(codeList.get(i).getDelay());
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				byte[] codeByte = this.codeList.get(i).getIrCode();

				if (codeByte == null) {
					break;
				}
				if (RmtApplaction.INFO) {
					StringBuffer stringBuffer = new StringBuffer();
					for (byte b : codeByte) {
						stringBuffer.append(String.format("%02x", b));
					}

					Log.i("send_code", "" + stringBuffer);
				}
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = codeByte;
				SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(mRmDevice.getDeviceMac(),
						mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda), LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);

				if (resultInfo == null) {
					return ERR_NET_CODE;
				}

				if (resultInfo.resultCode != 0) {
					return resultInfo.resultCode;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE != resultData) {

				if (resultData != 0) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData));
				}

			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}

		}

	}

	private Context mContext;
	private String mStudyDialogMessage;
	private ManageDevice mRmDevice;
	private BLNetworkDataParse mBroadLinkNetworkData;

	/**
	 * This flag guards intoRmStudy and is shared by every study task this instance starts.
	 */
	private boolean mInStudyCodeTask = false;

	private SettingUnit mSettingUnit;

	/**
	 * The dialog text defaults to a string resource. BLNetworkDataParse comes from getInstance, so
	 * every RmUnit uses what that call returns.
	 */
	public RmUnit(ManageDevice manageDevice, Context context) {
		this.mRmDevice = manageDevice;
		this.mContext = context;
		this.mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUnit(context);
		mStudyDialogMessage = mContext.getString(R.string.send_study_code);
	}

	/**
	 * The message is read when a study task's onPreExecute runs, so a new message applies to the
	 * next intoRmStudy call.
	 */
	public void setStudyMessage(String msg) {
		this.mStudyDialogMessage = msg;
	}

	/**
	 * execute runs onPreExecute before it returns, and that sets the flag, so a second call made
	 * right after is ignored.
	 */
	public void intoRmStudy(AsyncTaskCallBack taskCallBack) {
		if (!this.mInStudyCodeTask) {
			new Rm2StudyCodeTask(taskCallBack).execute();
		}
	}

	/**
	 * Neither sendRmCode overload checks for a running study or send; each call starts its own
	 * task.
	 */
	public void sendRmCode(List<CodeData> list, AsyncTaskCallBack taskCallBack) {
		new Rm2SendCodeListTask(list, taskCallBack).execute();
	}

	public void sendRmCode(byte[] code, AsyncTaskCallBack taskCallBack) {
		new Rm2SendCodeTask(taskCallBack).execute(code);
	}
}
