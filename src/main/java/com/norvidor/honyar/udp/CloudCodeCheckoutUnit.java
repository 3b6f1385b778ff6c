/*
 * Sends data from an RM study step to a cloud service over UDP, matches the reply with
 * BLIrdaConLib, and downloads code files by URL. checkOutCloudCode has RmUnit run the study step
 * and then hands its data bytes to CheckOutCouldTask. downLoadCloudCode fetches a file through
 * DownLoadCodeTask. Both tasks share the caller's progress dialog: each shows it with its own
 * message, leaves it open on success and calls the listener, and on failure dismisses it and shows
 * a toast.
 */
package com.norvidor.honyar.udp;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.lib.net.DownLoadAccessser;
import com.norvidor.lib.net.DownloadParameter;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CloudCodeCheckoutUnit {

    private Context mContext;
    /**
     * Outcome codes of CheckOutCouldTask: GET_NONE covers no usable reply or any failure, and
     * GET_FIAL_NO_AC covers a reply with no match or with the error status.
     */
    public static final int GET_NONE = 0;
    public static final int GET_SUCCESS = 1;
    public static final int GET_FIAL_NO_AC = 2;
    public static final int GET_FIAL_BY_DOWNLOAD = 3;
    /**
     * Status from ParseDataUnit.getStatus that turns a 96-character reply into GET_FIAL_NO_AC
     * instead of GET_NONE.
     */
    private final int ERR_ON_CODE = -100;
    private RmUnit mRmUnit;

    public CloudCodeCheckoutUnit(Context context, ManageDevice manageDevice) {
        mContext = context;
        mRmUnit = new RmUnit(manageDevice, context);
    }

    /**
     * Enters RM study with the study_ac_msg text; when study reports back, its data bytes start
     * the cloud lookup, which then owns the dialog and calls the listener.
     */
    public void checkOutCloudCode(final MyProgressDialog progressDialog, CheckOutListener checkOutListener) {
        mRmUnit.setStudyMessage(mContext.getString(R.string.study_ac_msg));
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                new CheckOutCouldTask(progressDialog, checkOutListener).execute(resultData.data);
            }
        });
    }

    /**
     * 下载文件并返回后续操作
     */
    public void downLoadCloudCode(MyProgressDialog progressDialog, String downUrl,
                                  DownLoaderListener deDownLoaderListener) {
        new DownLoadCodeTask(progressDialog, deDownLoaderListener).execute(downUrl);
    }

    /**
     * 下载任务
     *
     */
    class DownLoadCodeTask extends AsyncTask<String, Void, Boolean> {
        MyProgressDialog progressDialog;
        DownLoaderListener downLoaderListener;

        public DownLoadCodeTask(MyProgressDialog progressDialog, DownLoaderListener downLoaderListener) {
            super();
            this.progressDialog = progressDialog;
            this.downLoaderListener = downLoaderListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_download_cloud_code));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The file name comes from the URL: the temp path is under CACHE_PATH and the save
            // path under Settings.CON_CODE, both with that name.
            String FileName = FileUtils.getFileNameByUrl(params[0]);
            DownloadParameter downloadParameter = new DownloadParameter();
            downloadParameter.setSaveFilePath(Settings.CON_CODE + File.separator + FileName);
            downloadParameter.setTempFilePath(Settings.CACHE_PATH + File.separator + FileName);

            DownLoadAccessser downLoadAccessser = new DownLoadAccessser(mContext);
            Boolean result = false;
            try {
                result = downLoadAccessser.execute(params[0], downloadParameter);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the dialog stays showing and only the listener is called.
            if (result) {
                // 下载成功进行后续操作
                downLoaderListener.success();
            } else {
                progressDialog.dismiss();
                CommonUnit.toastShow(mContext, R.string.err_download_cloud_fail);
            }
        }
    }

    /**
     * 下载结束后进行回调
     * 
     */
    public interface DownLoaderListener {
        public void success();
    }

    /**
     * 处理公网请求的时候需要使用
     * 
     */
    class CheckOutCouldTask extends AsyncTask<byte[], Void, Integer> {
        /**
         * Set by doInBackground on a match and read in onPostExecute, which runs after it.
         */
        private BLIrdaConMatchClass blIrdaConMatchClass = null;
        /**
         * Replies longer than this carry code data after the first RESULT_LENGTH characters; a
         * reply of exactly this length carries only a status.
         */
        private final int RESULT_LENGTH = 96;
        /**
         * Server host and port come from system properties, each with a built-in fallback.
         */
        private final String HOST = System.getProperty("cloudcode.host", "ir-cloud.example");
        private final int PORT = Integer.getInteger("cloudcode.port", 8081);
        private MyProgressDialog progressDialog;
        private CheckOutListener checkOutListener;

        public CheckOutCouldTask(MyProgressDialog progressDialog, CheckOutListener checkOutListener) {
            super();
            this.progressDialog = progressDialog;
            this.checkOutListener = checkOutListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_get_cloud_code));
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(byte[]... params) {
            BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
            UDPAccesser udpAccesser = new UDPAccesser(mContext);
            try {
                byte[] sendData = blNetworkDataParse.CheckCloudConditionBytes(params[0]);

                // Up to three attempts, each on a fresh socket closed in finally; a failed send,
                // lookup or receive leaves result null, and that or a reply shorter than
                // RESULT_LENGTH moves on to the next try.
                for (int i = 0; i < 3; i++) {
                    String result = null;
                    DatagramSocket dSocket = new DatagramSocket();
                    try {
                        InetAddress mAddress;
                        mAddress = InetAddress.getByName(HOST);
                        DatagramPacket dSend = new DatagramPacket(sendData, sendData.length, mAddress, PORT);
                        dSocket.send(dSend);
                        // Each receive waits at most 4000 ms, so three silent attempts take about
                        // 12 s before GET_NONE.
                        dSocket.setSoTimeout(4000);
                        byte[] buf = new byte[1024];
                        DatagramPacket dRecv = new DatagramPacket(buf, buf.length);
                        dSocket.receive(dRecv);
                        // Only the received length of the 1024-byte buffer is parsed into the
                        // reply string.
                        result = udpAccesser.parseData(dRecv.getData(), dRecv.getLength());
                    } catch (Exception e) {
                    } finally {
                        dSocket.close();
                    }
                    // For a 100-character reply, substring(96) keeps the last 4 characters;
                    // parseStringToByte turns them into bytes for irda_con_match, and a match
                    // count above zero means success.
                    if (result != null && result.length() > RESULT_LENGTH) {
                        BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
                        String irUTF8String = result.substring(RESULT_LENGTH);
                        byte[] b = udpAccesser.parseStringToByte(irUTF8String);
                        blIrdaConMatchClass = blIrdaConLib.irda_con_match(b);
                        if (blIrdaConMatchClass.count > 0) {
                            return GET_SUCCESS;
                        } else {
                            return GET_FIAL_NO_AC;
                        }
                    } else if (result != null && result.length() == RESULT_LENGTH) {
                        int querystatus = ParseDataUnit.getStatus(result);
                        if (querystatus == ERR_ON_CODE) {
                            return GET_FIAL_NO_AC;
                        } else {
                            return GET_NONE;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return GET_NONE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            System.out.println(result);
            super.onPostExecute(result);
            // Only success leaves the dialog open and hands the match to the listener; both
            // failures dismiss it, with err_get_cloud_fail for GET_FIAL_NO_AC and err_network
            // otherwise.
            switch (result) {
            case GET_SUCCESS:
                checkOutListener.success(blIrdaConMatchClass);
                break;
            case GET_FIAL_NO_AC:
                progressDialog.dismiss();
                CommonUnit.toastShow(mContext, R.string.err_get_cloud_fail);
                break;
            case GET_NONE:
            default:
                progressDialog.dismiss();
                CommonUnit.toastShow(mContext, R.string.err_network);
                break;
            }
        }
    }

    /**
     * 获取红外码库成功后，进行后续的处理
     *
     */
    public interface CheckOutListener {
        public void success(BLIrdaConMatchClass blIrdaConMatchClass);
    }

}
