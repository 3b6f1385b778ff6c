/*
 * Runs the old-module authentication for one device on a background AsyncTask, using the device
 * MAC and password, and reports the result through an AsyncTaskCallBack. While the module answers
 * that it is not initialized, the task tries again after one second, for up to five tries.
 */
package com.norvidor.honyar.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 旧模块局域网验证单元，新设备慎用,比如智能插座，插座上电没有初始化
 * 
 */

@SuppressLint("NewApi")
public class OldModuleAuthUnit {
    
    /** 常用线程池 **/
    private static ExecutorService FULL_TASK_EXECUTOR;
    
    /** 发包超时时间 **/
    public static final int LOCAL_TIME_OUT = 1;
    /** 广域网超时时间 **/
    public static final int REMOTE_TIME_OUT = 3;
    /** 发包重试次数 **/
    public static final int REPEAT_COUNT = 2;
    
    
    public OldModuleAuthUnit() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }
    /**
     * The callback must not be null, since both hooks call it without a check.
     */
    public void startModunleAuth(ManageDevice device, AsyncTaskCallBack onAuthLisnter) {
        AuthTask authTask = new AuthTask(onAuthLisnter);
        if(Build.VERSION.SDK_INT >= 11) 
            authTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
        else
            authTask.execute(device); 
    } 
    
    class AuthTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        private AsyncTaskCallBack mOnAuthLisnter;
        
        public AuthTask(AsyncTaskCallBack onAuthLisnter) {
            this.mOnAuthLisnter = onAuthLisnter;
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
            Log.i("device_info", "" + device.getDeviceName());
            SendDataResultInfo result = null;
            // Any code other than NOT_INIT, success included, or a null result ends the loop;
            // after five NOT_INIT answers the last one is returned.
            for(int i=0; i<5; i++) {
                // Uses the class constants: a local timeout of 1, a remote timeout of 3 and 2
                // repeats.
                result = RmtApplaction.mBlNetworkUnit.oldModuleAuth(device.getDeviceMac(), 
                        device.getDevicePassword(), LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
                // 模块未初始化时稍后重试
                if(result != null && result.resultCode == ResultCode.NOT_INIT) {
                    try {
                        // An interrupt only cuts the pause short; the loop goes on with the next
                        // try.
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                    }
                } else
                    break;
            }
            return result;
        }

    }
}
