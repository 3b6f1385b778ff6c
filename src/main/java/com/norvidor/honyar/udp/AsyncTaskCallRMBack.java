/*
 * Same two-step callback, but the result arrives as an untyped Object.
 */
package com.norvidor.honyar.udp;

public interface AsyncTaskCallRMBack {
	public void onPreExecute();

	public void onPostExecute(Object sendDataResultInfo);
}
