/*
 * Same two-step callback, with the result delivered as a string.
 */
package com.norvidor.honyar.udp;

public interface AsyncTaskSdkCallBack {
	public void onPreExecute();

	public void onPostExecute(String jsonStr);
}
