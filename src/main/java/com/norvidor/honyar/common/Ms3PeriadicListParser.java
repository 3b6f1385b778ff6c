/*
 * Picks from the device's periodic tasks those that belong to one outlet or to the all-outlets
 * group, by reading each task's enable bitmask, where bits 0–3 are K1, K2, K3 and USB.
 */
package com.norvidor.honyar.common;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.honyar.db.data.ManageDevice;

import java.util.ArrayList;

public class Ms3PeriadicListParser {

	private int Ms3Type;
	private ManageDevice manageDevice;
	/**
	 * The same list object is cleared and returned on every getlist call, so a list returned
	 * earlier changes when getlist runs again.
	 */
	ArrayList<BLSP2PeriodicTaskInfo> mReturnSP2PeriodicList;

	public Ms3PeriadicListParser(ManageDevice manageDevice) {

		mReturnSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
		this.manageDevice = manageDevice;
	}

	public ArrayList<BLSP2PeriodicTaskInfo> getlist(int Ms3Type) {

		this.Ms3Type = Ms3Type;
		mReturnSP2PeriodicList.clear();

		ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = manageDevice
				.getSp2PeriodicTaskList();
		if (Ms3Type == Ms3DevID.ID_K1 || Ms3Type == Ms3DevID.ID_K2
				|| Ms3Type == Ms3DevID.ID_K3 || Ms3Type == Ms3DevID.ID_USB) {

			for (BLSP2PeriodicTaskInfo mInfo : mSP2PeriodicList) {

				// Example: enable 5, binary 0101, matches K1 (bit 0) and K3 (bit 2). A value of 15
				// sets all four bits, so such a task is left out here and returned only for the
				// all-outlets IDs.
				if (((mInfo.enable >> this.Ms3Type) & 0x01) == 1
						&& mInfo.enable != 15) {

					mReturnSP2PeriodicList.add(mInfo);
				}
			}

		} else if (Ms3Type == Ms3DevID.ID_ALL_OFF
				|| Ms3Type == Ms3DevID.ID_ALL_ON) {
			// ALL_ON and ALL_OFF select the same tasks; any other ID returns an empty list.
			for (BLSP2PeriodicTaskInfo mInfo : mSP2PeriodicList) {

				if (mInfo.enable == 15) {
					mReturnSP2PeriodicList.add(mInfo);

				}

			}

		}
		return mReturnSP2PeriodicList;
	}

}
