/*
 * Runs JSON requests through the application's shared network SDK instance off the main thread and
 * passes the SDK's reply string to a callback. Each request is an AsyncTask. The constructor puts
 * a cached thread pool in a static field, and sendData uses that pool where the platform allows.
 */
package com.norvidor.honyar.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.norvidor.honyar.RmtApplaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class DataSendUtils {
    private static ExecutorService FULL_TASK_EXECUTOR;
    private BLNetwork mBLNetwork = null;
    private int repeatCount = 2;
    private int sec1 = 1;
    private int sec2 = 3;

    public DataSendUtils(){
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        mBLNetwork = RmtApplaction.mBlNetworkSdk;
    }

    public void sendData(final String inJson, AsyncTaskSdkCallBack onAuthListener) {
        NewModelSDKSendDataTask task = new NewModelSDKSendDataTask(onAuthListener);
        // From API 11, plain execute() runs tasks one at a time, so the cached pool lets several
        // requests run at once; older versions use execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(FULL_TASK_EXECUTOR, inJson);
        } else {
            task.execute(inJson);
        }
    }

    /**
     * 设置本地和服务器超时时间
     *
     * @param localTimeOut
     * @param serTimeOut
     */
    public void setTimeOut(int localTimeOut,int serTimeOut){
        sec1 = localTimeOut;
        sec2 = serTimeOut;
    }

    class NewModelSDKSendDataTask extends AsyncTask<String, Void, String> {
        private AsyncTaskSdkCallBack onAuthListener;

        public NewModelSDKSendDataTask(AsyncTaskSdkCallBack onAuthListener) {
            this.onAuthListener = onAuthListener;
        }

        @Override
        protected String doInBackground(String... params) {
            // The SDK reply object is turned into the string passed to onPostExecute.
            return mBLNetwork.requestDispatch(params[0]).toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both callbacks are skipped when the task was cancelled or no listener was given.
            if (!this.isCancelled() && onAuthListener != null) {
                onAuthListener.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!this.isCancelled() && onAuthListener != null) {
                onAuthListener.onPostExecute(result);
            }
        }

    }
}
