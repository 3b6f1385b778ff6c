/*
 * Decides from a device model string whether the device supports Wi-Fi or a network, by splitting
 * it on hyphens and checking letters in its second and third parts.
 */
package com.norvidor.honyar.videogo.ui.devicelist;

import android.text.TextUtils;

public class DeviceUtil {

	/**
	 * 判断是否支持WIFI
	 * @param model
	 * @return boolean
	 */
	public static boolean isSupportWifi(String model) {
		boolean result = false;
		if (!TextUtils.isEmpty(model)) {
			// split drops trailing empty parts, so "A-B-" gives two parts and both checks return
			// false.
			String[] arryString = model.split("-");
			if (arryString != null && arryString.length >= 3) {
				// The checks are case-sensitive; for "X1-C2-W3", part 2 "W3" holds W and part 1
				// "C2" has no D, R or N, so the result is true.
				if (arryString[2].contains("W")
						&& !arryString[1].contains("D")
						&& !arryString[1].contains("R")
						&& !arryString[1].contains("N")) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否支持网络
	 * 
	 * @param model
	 * @return
	 */
	public static boolean isSupportNetWork(String model) {
		boolean result = false;
		if (!TextUtils.isEmpty(model)) {
			String[] arryString = model.split("-");
			if (arryString != null && arryString.length >= 3) {
				// Only part 1 is tested, so "X1-C2-W3" returns true and "X1-F2-W3" returns false.
				if (!arryString[1].contains("F") && !arryString[1].contains("A")) {
					result = true;
				}
			}
		}
		return result;
	}
}
