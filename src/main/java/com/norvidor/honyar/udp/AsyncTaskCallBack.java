/*
 * Callbacks run before an async send and with its SendDataResultInfo result.
 */
package com.norvidor.honyar.udp;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface AsyncTaskCallBack {
	public void onPreExecute();

	public void onPostExecute(SendDataResultInfo sendDataResultInfo);
}
