/*
 * Does the same filtering as the periodic-task parser, but for timer tasks and their onEnable
 * mask: bits 0–3 select K1, K2, K3 and USB, and 15 marks an all-outlets timer.
 */
package com.norvidor.honyar.common;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.norvidor.honyar.db.data.ManageDevice;

import java.util.ArrayList;

public class Ms3TimerListParser {

	private int Ms3Type;
	private ManageDevice manageDevice;

	/**
	 * Reused across calls, so each getlist call clears and refills the list it returned before.
	 */
	ArrayList<BLSP2TimerTaskInfo> mReturnSP2TimerList;

	public Ms3TimerListParser(ManageDevice manageDevice) {

		mReturnSP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
		this.manageDevice = manageDevice;
	}

	public ArrayList<BLSP2TimerTaskInfo> getlist(int Ms3Type) {

		this.Ms3Type = Ms3Type;
		mReturnSP2TimerList.clear();

		ArrayList<BLSP2TimerTaskInfo> mSP2TimerList = manageDevice
				.getSp2TimerTaskInfoList();
		if (Ms3Type == Ms3DevID.ID_K1 || Ms3Type == Ms3DevID.ID_K2
				|| Ms3Type == Ms3DevID.ID_K3 || Ms3Type == Ms3DevID.ID_USB) {

			for (BLSP2TimerTaskInfo mInfo : mSP2TimerList) {

				// Example: onEnable 8, binary 1000, matches only USB (bit 3), while onEnable 15
				// matches no single outlet.
				if (((mInfo.onEnable >> this.Ms3Type) & 0x01) == 1
						&& mInfo.onEnable != 15) {

					mReturnSP2TimerList.add(mInfo);
				}
			}

		} else if (Ms3Type == Ms3DevID.ID_ALL_OFF
				|| Ms3Type == Ms3DevID.ID_ALL_ON) {
			// The same list is returned for all-on and all-off, and any unrecognised ID gives an
			// empty list.
			for (BLSP2TimerTaskInfo mInfo : mSP2TimerList) {

				if (mInfo.onEnable == 15) {
					mReturnSP2TimerList.add(mInfo);

				}

			}

		}
		return mReturnSP2TimerList;
	}

}
