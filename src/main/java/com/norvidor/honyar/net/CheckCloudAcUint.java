/*
 * Finds a cloud air-conditioner code for a device, downloads it and stores it as a new IR
 * sub-device. A check method records the device and the result listener, then hands the device to
 * CloudCodeCheckoutUnit to learn a code and look up matches. It downloads a single match at once,
 * or lets the user pick one from a list. After the download, SaveDeviceTask writes the database
 * rows and the icon and reports to the listener. One progress dialog, built here, is shared with
 * the checkout unit and stays up from lookup through save.
 */
package com.norvidor.honyar.net;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CheckCloudAcUint {
    private static final String TAG = "CheckCloudAcUint";
    private Context mContext;
    /**
     * Passed to every CloudCodeCheckoutUnit made here; the lookup, download and save tasks all
     * reuse it, and SaveDeviceTask dismisses it when the save finishes.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Set by each check call and read later by SaveDeviceTask and the failure callbacks, so a
     * second check call before a save finishes makes that save use the newer device and listener.
     */
    private ManageDevice mDevice;
    private DownLoadCloudListener mUDownLoadCloudListener;
    private DatabaseHelper mDatabaseHelper;

    public CheckCloudAcUint(Context context, DatabaseHelper databaseHelper) {
        mContext = context;
        mMyProgressDialog = null;
        mMyProgressDialog = MyProgressDialog.createDialog(context);
        mDatabaseHelper = databaseHelper;
    }

    /**
     * Uses the one-argument lookup, which drops the first eight characters of the studied code
     * before querying and adds no extra button to the study prompt. A failed lookup goes straight
     * to the listener's fail.
     */
    public void checkCloudAcTemp1(final ManageDevice device, final DownLoadCloudListener downLoadCloudListener) {

        this.mUDownLoadCloudListener = downLoadCloudListener;

        this.mDevice = device;

        final CloudCodeCheckoutUnit checkoutUnit = new CloudCodeCheckoutUnit(mContext, mMyProgressDialog, device);

        checkoutUnit.checkOutCloudCode(new CloudCodeCheckoutUnit.CheckOutListener() {

            @Override
            public void success(final BLIrdaConMatchClass acCodeResult) {
                Log.d(TAG, "success");

                // The match result can hold more names than matches, so only the first count
                // entries are copied for display.
                final String[] showName = new String[acCodeResult.count];

                System.arraycopy(acCodeResult.name, 0, showName, 0,
                        acCodeResult.count);
                for(int i=0; i<showName.length ;i++){
                    Log.d(TAG, "name1:" + showName[i]);
                }
                // The lookup reports success only when count is above zero, so here count is one
                // or more. A single match is downloaded without asking, and the progress dialog
                // stays open for that download.
                if (acCodeResult.count == 1) {
                    Log.e("url", "" + acCodeResult.url[0]);
                    downLoadCode(checkoutUnit, acCodeResult.url[0]);
                } else {
                    // several matches: let the user pick one
                    mMyProgressDialog.dismiss();
                    BLListAlert.showAlert(mContext, "", showName,
                            null, new BLListAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int postion) {

                                    // Only a position inside the name list starts a download; any
                                    // other position ends the flow here without calling the
                                    // listener.
                                    if (postion < showName.length) {
                                        downLoadCode(checkoutUnit,
                                                acCodeResult.url[postion]);
                                    }
                                }
                            }, null);

                }
            }

            @Override
            public void fail() {
                Log.d(TAG, "fail");
                mUDownLoadCloudListener.fail();
            }

        });

    }

    /**
     * Same flow as checkCloudAcTemp1, but uses the lookup overload that sends the full studied
     * code and passes rightClickListener for an extra button on the study prompt.
     */
    public void checkCloudAcTemp(final ManageDevice device,
                                 final View.OnClickListener rightClickListener,
                                 final DownLoadCloudListener downLoadCloudListener) {

        this.mUDownLoadCloudListener = downLoadCloudListener;

        this.mDevice = device;

        final CloudCodeCheckoutUnit checkoutUnit = new CloudCodeCheckoutUnit(mContext, mMyProgressDialog, device);

        checkoutUnit.checkOutCloudCode(new CloudCodeCheckoutUnit.CheckOutListener() {

                                           @Override
                                           public void success(final BLIrdaConMatchClass acCodeResult) {

                                               final String[] showName = new String[acCodeResult.count];
                                               for (int i = 0; i < showName.length; i++) {
                                                   Log.d(TAG, "name:" + showName[i]);
                                               }
                                               System.arraycopy(acCodeResult.name, 0, showName, 0,
                                                       acCodeResult.count);

                                               if (acCodeResult.count == 1) {
                                                   Log.e("url", "" + acCodeResult.url[0]);
                                                   downLoadCode(checkoutUnit, acCodeResult.url[0]);
                                               } else {
                                                   mMyProgressDialog.dismiss();
                                                   BLListAlert.showAlert(mContext, "", showName,
                                                           null, new BLListAlert.OnAlertSelectId() {

                                                               @Override
                                                               public void onClick(int postion) {

                                                                   if (postion < showName.length) {
                                                                       downLoadCode(checkoutUnit,
                                                                               acCodeResult.url[postion]);
                                                                   }
                                                               }
                                                           }, null);

                                               }
                                           }

                                           @Override
                                           public void fail() {

                                               mUDownLoadCloudListener.fail();
                                           }

                                       }

                , rightClickListener);

    }

    /**
     * Downloads the chosen code file; on success, the file name taken from the URL goes to
     * SaveDeviceTask, which stores it as the cloud code name. A failed download is handled inside
     * the checkout unit, which dismisses the dialog and shows a toast, and DownLoadCloudListener
     * is not called.
     */
    private void downLoadCode(final CloudCodeCheckoutUnit checkoutUnit, final String url) {
        checkoutUnit.downLoadCloudCode(url,
                new CloudCodeCheckoutUnit.DownLoaderListener() {
                    @Override
                    public void success() {
                        new SaveDeviceTask().execute(FileUtils.getFileNameByUrl(url));

                    }
                });
    }

    /**
     * Off the UI thread, creates the new IR sub-device row, the cloud-code row that links it to
     * the downloaded file, and its icon image; mIrDevice carries the outcome to onPostExecute.
     */
    class SaveDeviceTask extends AsyncTask<String, Void, Void> {
        SubIRTableData mIrDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog left open by the download and shows it again only if the list
            // choice dismissed it.
            mMyProgressDialog.setMessage(R.string.saving);
            if (!mMyProgressDialog.isShowing()) {
                mMyProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Per-device folder: the IR data path plus the device MAC with its colons removed; the
            // icon file is written into it.
            String path = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac());
            Log.d(TAG, "path:" + path);
            File file = new File(path);
            // The .nomedia entry is made only when the folder is first created.
            if (!file.exists()) {
                file.mkdirs();
                File f = new File(path, ".nomedia");
                f.mkdirs();

            }
            SubIRTableDataDao subIRTableDataDao;

            List<SubIRTableData> subIRTableDatas = new ArrayList<SubIRTableData>();
            try {

                subIRTableDataDao = new SubIRTableDataDao(mDatabaseHelper);
                subIRTableDatas.addAll(subIRTableDataDao.queryAllorderById());
                mIrDevice = new SubIRTableData();
                mIrDevice.setDeviceId(mDevice.getId());
                // The first entry of the ir_array resource becomes the default name, with type 0.
                mIrDevice.setName(mContext.getResources().getStringArray(R.array.ir_array)[0]);
                mIrDevice.setType(0);
                mIrDevice.setDeviceMac(mDevice.getDeviceMac());
                // new id follows the highest existing one
                if (subIRTableDatas.isEmpty()) {
                    mIrDevice.setId((long) 1);
                } else {
                    // Takes the id of the last row returned by queryAllorderById and adds one. If
                    // that row has id 7, the new device gets 8 and the icon name device_8.png; an
                    // empty table starts at 1.
                    mIrDevice.setId(subIRTableDatas.get(subIRTableDatas.size() - 1).getId() + 1);
                }
                mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
                // The cloud-code row is written only for a non-empty file name. It links that name
                // to the new sub-device id, so the id must be set before this point.
                if (params[0] != null && !params[0].equals("")) {
                    CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(mDatabaseHelper);
                    CloudCodeData cloudCodeData = new CloudCodeData();
                    cloudCodeData.setCodeName(params[0]);
                    cloudCodeData.setSubIRId(mIrDevice.getId());
                    cloudCodeDataDao.createOrUpdate(cloudCodeData);
                }
                // The sub-device row is saved after its cloud-code row, and then the bundled AC
                // icon is written as a PNG under the icon name in the device folder.
                subIRTableDataDao.createOrUpdate(mIrDevice);
                FileUtils.saveBitmapToFile(BitmapFactory
                                .decodeResource(mContext.getResources(), R.drawable.icon_ac),
                        path + File.separator + mIrDevice.getIcon());

            } catch (SQLException e) {
                e.printStackTrace();
                mIrDevice = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An SQLException leaves the device null and is reported as fail.
            if (mIrDevice == null) {
                mUDownLoadCloudListener.fail();
            } else {
                mUDownLoadCloudListener.success(mIrDevice);
            }
            // The dialog is dismissed after the listener runs, in both outcomes.
            mMyProgressDialog.dismiss();
        }
    }

    /**
     * Callers get the stored sub-device on success, or fail when nothing matched or the lookup or
     * the save failed.
     */
    public interface DownLoadCloudListener {
        public void success(SubIRTableData irDevice);

        public void fail();
    }
}
