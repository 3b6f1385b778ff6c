/*
 * Builds SP2 and SPmini timer packets and sends them to a device by MAC through the shared network
 * unit. Each edit method starts an AsyncTask that reads the device lock and name and fills the SDK
 * config object. On a worker thread the task encodes the config with BLNetworkDataParse and sends
 * it, then returns SendDataResultInfo to the callback on the main thread. getPeriodTaskByte builds
 * the SP2 bytes the same way but only returns them.
 */
package com.norvidor.honyar.udp;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp2TimerUnit {

	/**
	 * Timeouts and retry count for sendData; the SPmini task passes the same values as the
	 * literals 1, 3 and 2.
	 */
	public static final int LOCAL_TIME_OUT = 1;
	public static final int REMOTE_TIME_OUT = 3;
	public static final int REPEAT_COUNT = 2;

	private BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();

	public void editTimerTask(ManageDevice mContrDevice, ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList, AsyncTaskCallBack taskCallBack) {

		new EditSp2TimerTask(sp2PeriodicTaskList, sp2TimerTaskInfoList, taskCallBack).execute(mContrDevice);
	}

	/**
	 * Same encoding as EditSp2TimerTask, but synchronous and without sending, so the caller
	 * decides how to deliver the bytes.
	 */
	public byte[] getPeriodTaskByte(ManageDevice mContrDevice, ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList) {

		BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
		blsp2TimerConfig.deviceLock = mContrDevice.getDeviceLock();

		try {
			// Names are UTF-8 here; if encoding fails, deviceName keeps its default and the config
			// is still encoded.
			blsp2TimerConfig.deviceName = mContrDevice.getDeviceName().getBytes("utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;
		blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

		return mBroadLinkNetworkData.BLSP2SetTimerBytes(blsp2TimerConfig);
	}

	/**
	 * 设置SPmini定时
	 * @param mContrDevice
	 * @param sp2PeriodicTaskList
	 * @param taskCallBack
	 */

	public void editSpminiTimerTask(ManageDevice mContrDevice, ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTaskList,
			AsyncTaskCallBack taskCallBack) {

		new EditSpMiniTimerTask(sp2PeriodicTaskList, taskCallBack).execute(mContrDevice);
	}

	/**
	 * Only the periodic task list comes from the caller, so it is the only part of the SPmini
	 * packet that carries caller data.
	 */
	class EditSpMiniTimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private AsyncTaskCallBack taskCallBack;
		private ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTaskList;

		public EditSpMiniTimerTask(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTaskList, AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
			this.sp2PeriodicTaskList = sp2PeriodicTaskList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The callback is invoked without a null check, so callers must pass one.
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {

			SpminiInfo minfo = new SpminiInfo();

			minfo.deviceLock = params[0].getDeviceLock();

			try {
				minfo.deviceName = params[0].getDeviceName().getBytes("utf-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			minfo.periodicTaskList = sp2PeriodicTaskList;
			// Cycle timer, timer task list and anti-theft info are sent as new empty objects.
			minfo.cycleTimerInfo = new SpminiCycleTimer();

			minfo.timerTaskList = new ArrayList<>();

			minfo.antiTheftTimeInfo = new AntiTheftTimeInfo();

			byte[] data = mBroadLinkNetworkData.spminiSetTimerInfo(minfo);

			// Sent by MAC with 1, 3 and 2 in the positions where the SP2 task passes
			// LOCAL_TIME_OUT's value, REMOTE_TIME_OUT and REPEAT_COUNT.
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(),
					data, 1, 3, 2);

			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo sendDataResultInfo) {
			super.onPostExecute(sendDataResultInfo);
			taskCallBack.onPostExecute(sendDataResultInfo);
		}
	}

	class EditSp2TimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private AsyncTaskCallBack taskCallBack;
		private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;

		public EditSp2TimerTask(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList, AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
			this.sp2PeriodicTaskList = sp2PeriodicTaskList;
			this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same rule as the SPmini task: the callback must be non-null.
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {

			BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
			blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
			try {
				blsp2TimerConfig.deviceName = params[0].getDeviceName().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Both lists go into one config, so a single packet carries periodic and timer tasks
			// together.
			blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;
			blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

			byte[] data = mBroadLinkNetworkData.BLSP2SetTimerBytes(blsp2TimerConfig);

			// The local timeout is written as the literal 1, equal to LOCAL_TIME_OUT.
			SendDataResultInfo sendDataResultInfo = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(),
					data, 1, REMOTE_TIME_OUT, REPEAT_COUNT);

			return sendDataResultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo sendDataResultInfo) {
			super.onPostExecute(sendDataResultInfo);
			// The result reaches the callback exactly as sendData returned it.
			taskCallBack.onPostExecute(sendDataResultInfo);
		}
	}

}
