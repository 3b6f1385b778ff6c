/*
 * Sends an old-module packet with its message type, such as the values in OrderUnit, to a device
 * on a background AsyncTask and hands the SendDataResultInfo to an AsyncTaskCallBack. Each send is
 * a single call with no retry loop. The timeouts and repeat count stay at 1, 3 and 2, since
 * nothing here changes them.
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
 * 旧模块发送单元，比如RM1
 * 
 */

public class OldModuleNetUnit {
    
    /** 常用线程池 **/
    private static ExecutorService FULL_TASK_EXECUTOR;
    
    private int repeatCount = 2;
    private int sec1 = 1;
    private int sec2 = 3;
    
    public OldModuleNetUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }
    
    @SuppressLint("NewApi")
    public void sendData(ManageDevice device, short ordType, byte[] sendData, AsyncTaskCallBack callBackLisnter) {
        // The callback must not be null, since both hooks call it without a check.
        OldModleSendDataTask task = new OldModleSendDataTask(callBackLisnter,ordType,sendData);
        // API 11 and later use the shared cached pool, so sends can overlap.
        if(Build.VERSION.SDK_INT >= 11) 
            task.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        else
            task.execute(device);
    }
    
    
    class OldModleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        private AsyncTaskCallBack mOnAuthLisnter;
        private byte[] data;
        private short ordType;
        
        public OldModleSendDataTask(AsyncTaskCallBack onAuthLisnter,short ordType, byte[] data) {
            this.mOnAuthLisnter = onAuthLisnter;
            this.data = data;
            this.ordType = ordType;
        }
        
        @Override
        protected void onPostExecute(SendDataResultInfo result) {
            super.onPostExecute(result);
            mOnAuthLisnter.onPostExecute(result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnAuthLisnter.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {
            ManageDevice device = params[0];
            // ordType is passed through unchanged beside the data.
            SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.oldSendData(device.getDeviceMac(), 
                    data, ordType, sec1, sec2, repeatCount);
            return result;
        }

    }
}
