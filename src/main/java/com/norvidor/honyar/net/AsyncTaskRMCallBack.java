package com.norvidor.honyar.net;

import com.norvidor.honyar.data.ResultDataInfo;

/**
 * Callback of {@link RmUnit}: called before a study/send and with the passthrough reply
 * (null when the SDK gave none).
 */
public interface AsyncTaskRMCallBack {
    void onPreExecute();

    void onPostExecute(ResultDataInfo result);
}
