package com.norvidor.honyar.net;

/**
 * Callback of {@link NetUnit#sendData}: called before the request and with the raw JSON reply of
 * BLNetwork.requestDispatch (null when the SDK gave none).
 */
public interface AsyncTaskCallBack {
    void onPreExecute();

    void onPostExecute(String result);
}
