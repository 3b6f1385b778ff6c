/*
 * Writes an SP1 timer list to a device. editTimer starts an AsyncTask that builds the SP1 timer
 * packet from the device and the task list on a worker thread. The task sends it through the
 * shared network unit and passes the SendDataResultInfo to the callback on the main thread.
 */
package com.norvidor.honyar.udp;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP1TimerConfig;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp1TimerUnit {

	/**
	 * Timeouts and retry count handed to oldSendData in that order.
	 */
	public static final int LOCAL_TIME_OUT = 1;
	public static final int REMOTE_TIME_OUT = 3;
	public static final int REPEAT_COUNT = 2;

	private BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();

	public EditSp1TimerUnit(Context context) {

	}

	/**
	 * @param mContrDevice
	 *            设备
	 * @param sP1TimerList
	 *            定时器信息
	 */
	public void editTimer(ManageDevice mContrDevice, ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList,
			AsyncTaskCallBack taskCallBack) {
		new EditSp1TimerTask(sP1TimerList, taskCallBack).execute(mContrDevice);
	}

	class EditSp1TimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private AsyncTaskCallBack taskCallBack;
		private ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList;

		public EditSp1TimerTask(ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList, AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
			this.sP1TimerList = sP1TimerList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The callback is called without a null check, so editTimer needs a non-null callback.
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {

			BLSP1TimerConfig blsp1TimerConfig = new BLSP1TimerConfig();
			blsp1TimerConfig.deviceLock = params[0].getDeviceLock();
			blsp1TimerConfig.periodicTaskList = sP1TimerList;
			try {
				// The name is encoded as GB2312; if that throws, deviceName keeps its default and
				// the packet is still built and sent.
				blsp1TimerConfig.deviceName = params[0].getDeviceName().getBytes("gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			byte[] data = mBroadLinkNetworkData.BLSP1SetTimerBytes(blsp1TimerConfig);

			// Sent by MAC via oldSendData with the fixed short argument 104 alongside the timeouts
			// and retry count.
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(params[0].getDeviceMac(),
					data, (short) 104, LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);

			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo sendDataResultInfo) {
			super.onPostExecute(sendDataResultInfo);
			taskCallBack.onPostExecute(sendDataResultInfo);
		}
	}
}
