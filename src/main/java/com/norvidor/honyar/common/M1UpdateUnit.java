/*
 * Runs the firmware update flow for the current control device, showing progress in dialogs on the
 * given Activity. updateM1Firmware chooses a path from the locally stored version. At 48 or above
 * it first polls download status and then asks the user whether to burn the image, which sends the
 * burn command and polls update status, or to cancel. Below 48 it polls update status straight
 * away. Every request goes through the one accessor this object holds, so a dialog flag or message
 * set on it by one step carries over to the later steps.
 */
package com.norvidor.honyar.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.M1BaseCommandParam;
import com.norvidor.honyar.net.data.M1CancelUpdateCommandParam;
import com.norvidor.honyar.net.data.M1UpdataProgressResult;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLAlert;

/**
 * @Description 米1固件更新单元
 *              <p>
 * 				更新单元，包括所有的更新逻辑
 */
public class M1UpdateUnit {

    /**
     * An Activity rather than a plain Context is needed because the tasks call runOnUiThread on it
     * and show dialogs and toasts on it.
     */
    private Activity mContext;
    /**
     * Shared by the send, cancel and both polling tasks; the polling tasks switch its own dialog
     * off, and that setting stays in place for later calls.
     */
    private JSONScoketAccessor mJsonScoketAccessor;
    private SettingUnit mSettingUnit;

    public M1UpdateUnit(Activity context) {
        mContext = context;
        mJsonScoketAccessor = new JSONScoketAccessor(context);
        mSettingUnit = new SettingUnit(mContext);
    }

    /**
     * Example: a stored local version of 48 for the control device's MAC starts the
     * download-status poll, while 47 goes straight to the update-status poll.
     */
    public void updateM1Firmware() {

        // 本地版本大于等于48的固件需要先下载固件
        if (mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac()) >= 48) {
            new QueryDownloadProgressTask().execute();
        } else {
            new QueryUpdateProgressTask().execute();
        }
    }

    /**
     * Asks the device to burn the downloaded image; only a result with code 200 starts update
     * polling, and a null result or any other code shows send_fail with no polling.
     */
    private void sendUpdateCommand() {
        M1BaseCommandParam m1BaseCommandParam = new M1BaseCommandParam();
        m1BaseCommandParam.setCommand("burning-img");

        mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
        mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, m1BaseCommandParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                if (result != null && result.getCode() == 200) {
                    new QueryUpdateProgressTask().execute();
                } else {
                    CommonUnit.toastShow(mContext, R.string.send_fail);
                }
            }
        });
    }

    /**
     * Sends the same burning-img command with value 0; on success nothing is shown, and only a
     * null or non-200 result gives a toast.
     */
    private void cancelUpdateCommand() {
        M1CancelUpdateCommandParam m1CancelUpdateCommandParam = new M1CancelUpdateCommandParam();
        m1CancelUpdateCommandParam.setCommand("burning-img");
        m1CancelUpdateCommandParam.setValue(0);

        mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
        mJsonScoketAccessor.execute(RmtApplaction.mControlDevice, m1CancelUpdateCommandParam, HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

            @Override
            public <T> void complete(T resultObject) {
                HttpBaseResult result = (HttpBaseResult) resultObject;
                if (result == null || result.getCode() != 200) {
                    CommonUnit.toastShow(mContext, R.string.send_fail);
                }
            }
        });
    }

    /**
     * Polls the device on a background thread until it reports success, reports one of the three
     * failure states, reaches a rate of 90, or gives three unusable replies in a row.
     */
    class QueryUpdateProgressTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable with a maximum of 100, so the device's upgrade rate can be set on it
            // directly as a percentage.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.query_update_state));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean queryUpdating = true;
            // Counts consecutive unusable replies, either null or a status outside the handled
            // ones, and is reset by every in-progress reply.
            int faileCount = 0;

            M1BaseCommandParam baseParam = new M1BaseCommandParam();
            baseParam.setCommand("request-upgstatus");
            // Uses the blocking access call, which is suitable here because this runs off the UI
            // thread; the accessor's own dialog is turned off so only the task's progress dialog
            // shows.
            mJsonScoketAccessor.setShowProgressDialog(false);
            while (queryUpdating) {
                M1UpdataProgressResult updataProgressResult = mJsonScoketAccessor.access(
                        RmtApplaction.mControlDevice,
                        baseParam, M1UpdataProgressResult.class);

                if (updataProgressResult != null && updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.SUCCESS) {
                    return true; // 更新成功
                } else if (updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE)) {

                    // 显示不同的提示
                    if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING) {
                        // The dialog belongs to the UI thread, so message changes are posted there
                        // instead of being made from doInBackground.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.setMessage(mContext.getString(R.string.downing));
                            }
                        });
                    } else if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.setMessage(mContext.getString(R.string.writing));
                            }
                        });
                    }

                    faileCount = 0;
                    // The upgrade rate reaches the dialog through onProgressUpdate, which runs on
                    // the UI thread.
                    publishProgress(updataProgressResult.getUpgrade_rate());
                } else if (updataProgressResult != null
                        && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOAD_FAIL
                                || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_BATTERY || updataProgressResult
                                .getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_CHECKSUM)) {
                    return false; // 下载失败，直接失败
                } else {
                    // Reached for a null reply or any unhandled status, and only these replies
                    // count toward the limit of three.
                    faileCount++;
                }

                // 进度达到90以上，等待7秒后视为更新成功
                if (updataProgressResult != null && updataProgressResult.getUpgrade_rate() >= 90) {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(100);
                    return true;

                }

                // Example: three unusable replies in a row raise the count to 1, then 2, then 3.
                // That returns false after two 1.5 s pauses, and an in-progress reply anywhere
                // between them resets the count.
                if (faileCount == 3) {
                    return false;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the rate passed to publishProgress, either the device's rate or the
            // final 100.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed first in both outcomes; true covers both reported success
            // and the 90 percent path.
            progressDialog.dismiss();
            if (result) {
                CommonUnit.toastShow(mContext, R.string.update_success);
            } else {
                CommonUnit.toastShow(mContext, R.string.update_fail);
            }
        }
    }

    /**
     * Uses the same polling loop as QueryUpdateProgressTask, but it also succeeds when
     * download_done reports DOWNLOADING_SUCCESS, and on success it prompts the user instead of
     * ending with a toast.
     */
    class QueryDownloadProgressTask extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.query_update_state));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean queryUpdating = true;
            int faileCount = 0;

            M1BaseCommandParam baseParam = new M1BaseCommandParam();
            baseParam.setCommand("request-upgstatus");
            mJsonScoketAccessor.setShowProgressDialog(false);
            while (queryUpdating) {
                M1UpdataProgressResult updataProgressResult = mJsonScoketAccessor.access(
                        RmtApplaction.mControlDevice,
                        baseParam, M1UpdataProgressResult.class);
                
                // 下载完成，或者升级成功
                if (updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.SUCCESS || updataProgressResult.getDownload_done() == M1Constat.UpdateState.DOWNLOADING_SUCCESS)) {
                    return true; // 更新成功
                } else if (updataProgressResult != null && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE)) {

                    // 显示不同的提示
                    if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOADING) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.setMessage(mContext.getString(R.string.downing));
                            }
                        });
                    } else if (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.ERASE_WRITE) {
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.setMessage(mContext.getString(R.string.writing));
                            }
                        });
                    }

                    faileCount = 0;
                    publishProgress(updataProgressResult.getUpgrade_rate());
                } else if (updataProgressResult != null
                        && (updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.DOWNLOAD_FAIL
                                || updataProgressResult.getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_BATTERY || updataProgressResult
                                .getUpgrade_status() == M1Constat.UpdateState.FAIL_CAUSE_CHECKSUM)) {
                    return false; // 下载失败，直接失败
                } else {
                    faileCount++;
                }

                // 进度达到90以上，等待7秒后视为成功
                if (updataProgressResult != null && updataProgressResult.getUpgrade_rate() >= 90) {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(100);
                    return true;

                }

                // A third unusable reply in a row ends the download path with update_fail, and no
                // prompt is shown.
                if (faileCount == 3) {
                    return false;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                // Button 0 calls sendUpdateCommand, which on success starts a
                // QueryUpdateProgressTask; any other button sends the cancel command.
                BLAlert.showAlert(mContext, mContext.getString(R.string.download_success_update), new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            sendUpdateCommand();
                        } else {
                            cancelUpdateCommand();
                        }
                    }
                });
            } else {
                CommonUnit.toastShow(mContext, R.string.update_fail);
            }
        }
    }
}
