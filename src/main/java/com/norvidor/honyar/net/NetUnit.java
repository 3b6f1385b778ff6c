/*
 * Sends a request string through the shared network SDK's requestDispatch on a background thread
 * and passes the reply to an AsyncTaskCallBack on the UI thread, with the callback's onPreExecute
 * run before the request starts.
 */
package com.norvidor.honyar.net;

import android.os.AsyncTask;
import android.os.Build;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetUnit {
    /**
     * This field is static, yet each new NetUnit replaces it with a fresh cached thread pool, so
     * every instance sends through the pool set last.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    public NetUnit() {
        FULL_TASK_EXECUTOR = Executors
                .newCachedThreadPool();
    }

    public void sendData(String data, AsyncTaskCallBack callBackLisnter) {

        RemoteAsyncTask mRemoteAsyncTask = new RemoteAsyncTask(data,
                callBackLisnter);
        // From API 11 the task runs on the cached pool, so several requests can run at once
        // instead of queuing on the default AsyncTask executor.
        if (Build.VERSION.SDK_INT >= 11) {
            mRemoteAsyncTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            mRemoteAsyncTask.execute();
        }
    }

    private class RemoteAsyncTask extends AsyncTask<Void, Void, String> {
        private String data;
        private AsyncTaskCallBack callBackLisnter;
        private ManageDevice device;

        public RemoteAsyncTask(String data, AsyncTaskCallBack callBackLisnter) {
            super();
            this.device = device;
            this.data = data;
            this.callBackLisnter = callBackLisnter;
        }

        @Override
        protected void onPostExecute(String returnMSG) {
            super.onPostExecute(returnMSG);
            callBackLisnter.onPostExecute(returnMSG);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callBackLisnter.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return RmtApplaction.mBlNetworkSdk.requestDispatch(data);
        }
    }

}
