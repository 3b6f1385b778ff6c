/*
 * Sends a byte packet to a device on a background AsyncTask and passes the SendDataResultInfo to
 * an AsyncTaskCallBack. Each send makes up to three tries while the device answers that it is
 * resetting or not initialized, pausing one second between tries. Timeouts are held per instance
 * and read when the send starts, so setTimeOut affects later sends and any task that has not yet
 * reached the send.
 */
package com.norvidor.honyar.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新模块发送单元，
 * 
 */

@SuppressLint("NewApi")
public class NewModuleNetUnit
{

    /** 常用线程池 **/
    private static ExecutorService FULL_TASK_EXECUTOR;

    private int                    repeatCount = 2;
    private int                    sec1        = 1;
    private int                    sec2        = 3;

    public NewModuleNetUnit()
    {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public void sendData(ManageDevice device, byte[] sendData, AsyncTaskCallBack callBackLisnter)
    {
        NewModleSendDataTask task = new NewModleSendDataTask(callBackLisnter, sendData);
        // API 11 and later run tasks on the shared cached pool, so several sends can be in flight
        // at once; older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        else
            task.execute(device);
    }

    public void sendData(ManageDevice device, byte[] sendData, int repeatCnt, AsyncTaskCallBack callBackLisnter)
    {
        NewModleSendDataTask task = new NewModleSendDataTask(callBackLisnter, sendData, repeatCnt);
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        else
            task.execute(device);
    }
    
    /**
     * sec1 is the local timeout and sec2 the server timeout, passed to sendData in that order.
     */
    public void setTimeOut(int localTimeOut, int serTimeOut) {
        this.sec1 = localTimeOut;
        this.sec2 = serTimeOut;
    }

    class NewModleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo>
    {

        private AsyncTaskCallBack mOnAuthLisnter;
        private byte[]            data;
        /**
         * Copied from the outer repeatCount when the task is built, unless the three-argument
         * constructor overrides it.
         */
        private int               repeatCnt = repeatCount;

        public NewModleSendDataTask(AsyncTaskCallBack onAuthLisnter, byte[] data)
        {
            this.mOnAuthLisnter = onAuthLisnter;
            this.data = data;
        }

        public NewModleSendDataTask(AsyncTaskCallBack onAuthLisnter, byte[] data, int repeatCnt)
        {
            this.mOnAuthLisnter = onAuthLisnter;
            this.data = data;
            this.repeatCnt = repeatCnt;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo result)
        {
            super.onPostExecute(result);
            // A cancelled task does not call back, and a null callback is allowed here.
            if (!this.isCancelled())
                if (mOnAuthLisnter != null)
                    mOnAuthLisnter.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!this.isCancelled())
                if (mOnAuthLisnter != null)
                    mOnAuthLisnter.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params)
        {
            SendDataResultInfo result = null;
            // Three tries at most; after the third retryable code, that result is still returned.
            for (int i = 0; i < 3; i++)
            {
                if (this.isCancelled())
                {
                    result = null;
                    break;
                }
                result = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(), data, sec1, sec2, repeatCnt);
                // A null result stops the loop at once and is passed to the callback as null.
                if (result == null)
                    break;
                // 设备重启或未初始化时稍后重试
                if (result != null && (result.resultCode == ResultCode.DEVICE_RESET || result.resultCode == ResultCode.NOT_INIT)) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            return result;
        }

    }
}
