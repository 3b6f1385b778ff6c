/*
 * Learns an air-conditioner IR code through the device's RM study mode, asks a cloud service over
 * UDP which code sets match it, and downloads a chosen code file. A checkOutCloudCode overload
 * starts study through RmUnit, and the studied data feeds CheckOutCouldTask. That task's result
 * code becomes a CheckOutListener success carrying the match object, or a fail. downLoadCloudCode
 * runs DownLoadCodeTask, which saves the file under the code folder and calls DownLoaderListener
 * only on success. Both tasks share the caller's progress dialog, setting its message and showing
 * it if it is hidden.
 */
package com.norvidor.honyar.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.ParseDataUnit;
import com.norvidor.honyar.udp.UDPAccesser;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CloudCodeCheckoutUnit {
    /**
     * Result codes returned by CheckOutCouldTask.doInBackground and switched on in its
     * onPostExecute.
     */
    public static final int GET_NONE = 0;
    public static final int GET_SUCCESS = 1;
    public static final int GET_FIAL_NO_AC = 2;
    public static final int GET_FIAL_BY_DOWNLOAD = 3;
    private static final String TAG = "CloudCodeCheckoutUnit";
    /**
     * Status in a header-only reply that means no matching code was found.
     */
    private final int ERR_ON_CODE = -100;
    private Context mContext;
    private RmUnit mRmUnit;
    private MyProgressDialog mMyProgressDialog;

    public CloudCodeCheckoutUnit(Context context,
                                 MyProgressDialog myProgressDialog, ManageDevice device) {
        super();
        mContext = context;
        mRmUnit = new RmUnit(device, context);
        mMyProgressDialog = myProgressDialog;
    }

    /**
     * Studies with the AC hint text and an extra right button; the whole studied data string is
     * converted to bytes and sent to the lookup.
     */
    public void checkOutCloudCode(final CheckOutListener checkOutListener,
                                  View.OnClickListener onRigButtOnClickListener) {

        mRmUnit.setStudyMessage(mContext.getString(R.string.study_ac_hint));

        mRmUnit.showRightButton(onRigButtOnClickListener);

        mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResultDataInfo resultData) {
                Log.d(TAG, "studied code:" + resultData.getData());
                new CheckOutCouldTask(checkOutListener).
                        execute(CommonUnit.parseStringToByte(resultData.getData()));

            }
        });
    }

    public void checkOutCloudCode(final CheckOutListener checkOutListener) {
        mRmUnit.setStudyMessage(mContext.getString(R.string.study_ac_msg));

        mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResultDataInfo resultData) {
                Log.d(TAG, "studied code:" + resultData.getData());
                // Unlike the two-argument overload, this drops the first eight characters of the
                // studied data before conversion.
                new CheckOutCouldTask(checkOutListener).
                        execute(CommonUnit.parseStringToByte(resultData.getData().substring(8)));

            }
        });
    }

    public void downLoadCloudCode(String url,
                                  DownLoaderListener deDownLoaderListener) {
        new DownLoadCodeTask(deDownLoaderListener).execute(url);
    }

    /**
     * Reply lengths are counted in characters of the parsed reply string; a reply of exactly 96
     * characters carries only a header and no code data.
     */
    class CheckOutCouldTask extends AsyncTask<byte[], Void, Integer> {
        private final int RESULT_LENGTH = 96;
        private CheckOutListener checkOutListener;
        private BLIrdaConMatchClass blIrdaConMatchClass = null;
        /**
         * The host and port can be overridden with the cloudcode.host and cloudcode.port system
         * properties.
         */
        private String HOST = System.getProperty("cloudcode.host", "cloud-code.example");
        private final int PORT = Integer.getInteger("cloudcode.port", 8081);

        public CheckOutCouldTask(CheckOutListener checkOutListener) {
            this.checkOutListener = checkOutListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mMyProgressDialog.setMessage(mContext.getResources().getString(R.string.msg_get_cloud_code));
                if (!mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.show();
                }
            } catch (Exception e) {
                Log.e("broadlink checkout err", e.getMessage(), e);
            }
        }

        @Override
        protected Integer doInBackground(byte[]... params) {
            UDPAccesser udpAccesser = new UDPAccesser(mContext);
            byte[] sendData;
            BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
            try {
                sendData = blNetworkDataParse.CheckCloudConditionBytes(params[0]);
                // Makes up to three attempts, each on a new socket that is closed in finally. An
                // attempt that throws or times out leaves result null and the loop tries again;
                // any reply of 96 characters or more ends the loop.
                for (int i = 0; i < 3; i++) {
                    DatagramSocket clientSocket = new DatagramSocket();
                    String result = null;

                    try {
                        InetAddress ipv4 = InetAddress.getByName(HOST);
                        DatagramPacket sendSocket = new DatagramPacket(sendData, sendData.length, ipv4, PORT);
                        clientSocket.send(sendSocket);
                        // Receive waits at most 4000 ms; a timeout throws and the catch below
                        // swallows it.
                        clientSocket.setSoTimeout(4000);
                        byte[] buff = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
                        clientSocket.receive(receivePacket);
                        result = udpAccesser.parseData(receivePacket.getData(), receivePacket.getLength());
                    } catch (Exception e) {
                        // failed or timed-out attempt, try again
                    } finally {
                        clientSocket.close();
                    }

                    // a longer answer carries the matched code data after the header
                    if (null != result && result.length() > RESULT_LENGTH) {
                        BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
                        blIrdaConMatchClass = blIrdaConLib.irda_con_match(udpAccesser
                                .parseStringToByte(result.substring(RESULT_LENGTH)));
                        if (blIrdaConMatchClass.count > 0) {
                            return GET_SUCCESS;
                        } else {

                            return GET_FIAL_NO_AC;
                        }
                    }
                    // A reply of exactly 96 characters with a header status of -100 means no
                    // match; any other status returns GET_NONE without retrying. A reply shorter
                    // than 96 characters falls through to the next attempt.
                    if (null != result && result.length() == RESULT_LENGTH) {

                        int status = ParseDataUnit.getStatus(result);
                        if (status == ERR_ON_CODE ) {
                            return GET_FIAL_NO_AC;
                        }

                        return GET_NONE;
                    }

                }

            } catch (Exception e) {
            }

            // Reached after three attempts without a usable reply, or when building the request or
            // a socket throws.
            return GET_NONE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i(TAG, "result:" + result);
            // GET_SUCCESS leaves the dialog showing for the caller's next step. Every other code
            // dismisses it and calls fail, and every code except GET_FIAL_NO_AC, including
            // GET_NONE, also shows a network-error toast.
            switch (result) {
                case GET_SUCCESS:
                    checkOutListener.success(blIrdaConMatchClass);
                    break;
                case GET_FIAL_NO_AC:

                    mMyProgressDialog.dismiss();
                    checkOutListener.fail();
                    break;
                case GET_FIAL_BY_DOWNLOAD:
                default:
                    mMyProgressDialog.dismiss();
                    CommonUnit.toastShow(mContext, R.string.err_network);
                    checkOutListener.fail();
                    break;
            }

        }
    }

    class DownLoadCodeTask extends AsyncTask<String, Void, Boolean> {

        DownLoaderListener downLoaderListener;

        public DownLoadCodeTask(
                DownLoaderListener downLoaderListener) {
            super();
            this.downLoaderListener = downLoaderListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.setMessage(mContext.getResources().getString(R.string.msg_download_cloud_code));
            if (!mMyProgressDialog.isShowing()) {
                mMyProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The file goes to the code folder under the name taken from the URL, with a temp path
            // in the cache folder; the caller later stores the same name.
            String FileName = FileUtils.getFileNameByUrl(params[0]);
            DownloadParameter downloadParameter = new DownloadParameter();
            downloadParameter.setSaveFilePath(Settings.CON_CODE + File.separator + FileName);
            downloadParameter.setTempFilePath(Settings.CACHE_PATH + File.separator + FileName);
            Log.d(TAG, "save file path1:" + Settings.CON_CODE + File.separator + FileName);
            Log.d(TAG, "save file path2:" + Settings.CACHE_PATH + File.separator + FileName);
            DownLoadAccessser downLoadAccessser = new DownLoadAccessser(
                    mContext);
            // Stays false if the downloader throws, so any exception counts as a failed download.
            Boolean execute = false;
            try {
                execute = downLoadAccessser
                        .execute(params[0], downloadParameter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return execute;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On failure the dialog is dismissed and a toast shown; DownLoaderListener has no
            // failure method, so the caller gets no callback.
            if (result != null && result) {
                downLoaderListener.success();

            } else {
                mMyProgressDialog.dismiss();
                CommonUnit.toastShow(mContext, R.string.err_download_cloud_fail);
            }
        }
    }

    public interface CheckOutListener {
        public void success(BLIrdaConMatchClass irDevice);

        public void fail();
    }

    public interface DownLoaderListener {
        public void success();
    }

}
