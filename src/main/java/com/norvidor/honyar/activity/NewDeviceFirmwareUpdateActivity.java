/*
 * Shows the selected device's installed firmware version and the server's version, and lets the
 * user start a Wi-Fi firmware upgrade from either the server's update path or a URL typed into a
 * hidden panel. Both entry points require the device to be reachable on the local network and the
 * URL to pass the same checks before they start ForceUpdateTask. The task sends the upgrade
 * command, then polls the device's version and treats any change from the baseline in
 * mDefaultVersion as success. The device, the baseline and the application's shared version info
 * are static or global state, read by the background poll and refreshed after each success.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.udp.OrderUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

public class NewDeviceFirmwareUpdateActivity extends TitleActivity {

    /**
     * Static so the static queryLocalversionnow can reach it; copied from the application in
     * onCreate, so it must be set before any listener or task runs.
     */
    private static ManageDevice mControlDevice;

    private TextView mLcalVersion;
    private TextView mRemoteVesion;

    private EditText mUrlEditText;
    private ImageView mAutoUpdate;
    private ImageView mShowForceUpdate;
    private LinearLayout mForceLayout;

    private Button mForceUpdateButton;

    /**
     * True while the force-update panel is hidden; each tap on its toggle flips this together with
     * the icon and the panel's visibility.
     */
    private boolean showStatus = true;
    /**
     * Stays null when the application has no version info, and setAutoUpdate then reports an empty
     * URL.
     */
    private String url;// 升级路径

    /**
     * Baseline the poll compares against; if init finds no version info, it keeps whatever value
     * an earlier screen or success left, starting at 0.
     */
    private static int mDefaultVersion;// 默认当前版本
    private MyProgressDialog mMyProgressDialog;// 进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms4_firmware_update_layout);
        setBackVisible();
        setTitle(R.string.firmware_update);

        // 取出设备信息
        mControlDevice = RmtApplaction.mControlDevice;

        // Views must be bound before init writes the version labels and before listeners are
        // attached to them.
        findView();
        init();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the labels, the upgrade path and the baseline from the application's cached version
     * info; with no info, the layout's default text stays.
     */
    private void init() {
        if (RmtApplaction.mVersionUpdateInfo != null) {
            mLcalVersion.setText("V" + RmtApplaction.mVersionUpdateInfo.getWifi_version_now());
            mRemoteVesion.setText("V" + RmtApplaction.mVersionUpdateInfo.getServerVersion());
            url = RmtApplaction.mVersionUpdateInfo.getUpdatePath();
            Log.e("banben", "fuwuqi  " + RmtApplaction.mVersionUpdateInfo.getServerVersion());
            // 记录默认值
            mDefaultVersion = RmtApplaction.mVersionUpdateInfo.getWifi_version_now();
        }
    }

    /**
     * 刷新当前页面
     */
    private void refresh() {
        // Finishes this instance and starts a new one, so onCreate reads the application state
        // again.
        finish();
        Intent intent = new Intent(NewDeviceFirmwareUpdateActivity.this, NewDeviceFirmwareUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * 绑定控件
     */
    private void findView() {
        mLcalVersion = (TextView) findViewById(R.id.firmware_version);
        mRemoteVesion = (TextView) findViewById(R.id.remote_version);
        mUrlEditText = (EditText) findViewById(R.id.force_update_url);
        mAutoUpdate = (ImageView) findViewById(R.id.btn_auto_update);
        mShowForceUpdate = (ImageView) findViewById(R.id.btn_force_update_show);
        mForceLayout = (LinearLayout) findViewById(R.id.force_layout);
        mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
    }

    /**
     * 设置相应监听
     */
    private void setListener() {
        // 自动升级按钮
        mAutoUpdate.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mAutoUpdate.setImageResource(R.drawable.btn_enable);

                // 进入升级
                setAutoUpdate();
            }
        });

        // 强制升级按钮，点击更新
        mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                forceUpdate();
            }
        });

        // 强制升级按钮，点击展开隐藏
        mShowForceUpdate.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The first tap shows the panel and marks the icon enabled; the next tap hides it
                // again.
                if (showStatus) {
                    mShowForceUpdate.setImageResource(R.drawable.btn_enable);
                    mForceLayout.setVisibility(View.VISIBLE);
                    showStatus = false;
                } else {
                    mShowForceUpdate.setImageResource(R.drawable.btn_unenable);
                    mForceLayout.setVisibility(View.GONE);
                    showStatus = true;
                }
            }
        });
    }

    /**
     * 强制更新
     */
    private void forceUpdate() {
        // The upgrade is only sent when the device's network state is MODULE_LOCAL; any other
        // state just shows a toast.
        if (BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) != OrderUnit.MODULE_LOCAL) {
            CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.please_update_fimware_in_local);
        } else {
            String forceUrl = null;

            try {
                // Three checks in order: not empty, accepted by CommonUnit.isUrl, and ending in
                // ".bin"; a URL ending in ".zip" passes the first two and fails the third.
                forceUrl = mUrlEditText.getText().toString();

                if (TextUtils.isEmpty(forceUrl)) {
                    CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.empty_url);
                    return;
                }

                if (!CommonUnit.isUrl(forceUrl)) {
                    CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.err_url);
                    return;
                }

                if (!forceUrl.endsWith(".bin")) {
                    CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.err_url);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // forceUrl is still null here only if reading the text field threw before it was
            // assigned.
            if (forceUrl == null) {
                CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.err_url);
            } else {
                new ForceUpdateTask().execute(forceUrl);
            }
        }

    }

    /**
     * 点击升级
     */
    private void setAutoUpdate() {
        // Checks run in order: local network, then equal installed and server versions ("newest"),
        // then the URL; with no cached version info the version check is skipped.
        if (BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) != OrderUnit.MODULE_LOCAL) {
            CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.please_update_fimware_in_local);
        } else if (RmtApplaction.mVersionUpdateInfo != null
                && RmtApplaction.mVersionUpdateInfo.getWifi_version_now() == RmtApplaction.mVersionUpdateInfo
                .getServerVersion()) {
            CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.firmware_newest);
        }

        else {
            if (TextUtils.isEmpty(url)) {
                CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.empty_url);
            } else {
                if (!CommonUnit.isUrl(url)) {
                    CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.err_url);
                    return;
                }

                if (!url.endsWith(".bin")) {
                    CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.err_url);
                    return;
                }

                new ForceUpdateTask().execute(url);
            }
        }
    }

    /**
     * Runs the upgrade on a background thread and reports the result on the UI thread; it shares
     * the outer activity's dialog, device and baseline.
     */
    class ForceUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mMyProgressDialog = MyProgressDialog.createDialog(NewDeviceFirmwareUpdateActivity.this);
            mMyProgressDialog.setMessage(R.string.firmware_updating);
            mMyProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            Log.e("updata_retu", "url" + url);
            // Builds the upgrade command for this device's MAC and URL and sends it through the
            // SDK; the reply is only logged and does not decide success.
            String sendData = BLNetworkParser.WIFI_Upgrade(mControlDevice.getDeviceMac(), url);
            Log.e("updata_retu", "sendData" + sendData);
            String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
            Log.e("updata_return", "return" + returnMSG);

            // 每 10 秒查询一次版本号，版本变化即视为升级成功
            for (int i = 0; i <= 10; i++) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each pass queries the device twice, and each query can also overwrite the shared
                // installed version; 0 means the reply had no version, so it never counts as
                // success. Example: baseline 25 and a reply of 10026 give 26, which returns "0".
                if (queryLocalversionnow() != 0 && queryLocalversionnow() != mDefaultVersion) {
                    return "0";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // "0" means the version changed; null means all 11 polls passed without a change.
            if (result != null) {
                if (result.equals("0")) {
                    BLAlert.showAlert(NewDeviceFirmwareUpdateActivity.this, R.string.update_success,
                            new BLAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                }
                            });
                    // The progress dialog is closed after the success alert is shown.
                    if (mMyProgressDialog.isShowing()) {
                        mMyProgressDialog.dismiss();
                    }

                    NewDeviceFirmwareUpdateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The last successful poll stored the new version in the shared info,
                            // so the label shows it and it becomes the baseline for any later
                            // upgrade.
                            if (RmtApplaction.mVersionUpdateInfo != null) {
                                mLcalVersion.setText("V" + RmtApplaction.mVersionUpdateInfo.getWifi_version_now());
                                mDefaultVersion = RmtApplaction.mVersionUpdateInfo.getWifi_version_now();
                            }
                        }
                    });
                }
            } else {

                if (mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                CommonUnit.toastShow(NewDeviceFirmwareUpdateActivity.this, R.string.update_fail);
            }
        }

    }

    /**
     * Sets both labels through the format_version string and marks the auto-update icon disabled;
     * a null argument changes nothing.
     */
    private void initView(V2VersionInfo v2VersionInfo) {
        if (v2VersionInfo != null) {
            mLcalVersion.setText(getString(R.string.format_version, v2VersionInfo.localVersion));
            mRemoteVesion.setText(getString(R.string.format_version, v2VersionInfo.remoteVersion));
            mAutoUpdate.setImageResource(R.drawable.btn_unenable);
        }
    }

    /**
     * 发送请求获取本地版本号
     */
    public static int queryLocalversionnow() {
        // Sends a synchronous firmware-version request and keeps the last four decimal digits of
        // the "version" field, e.g. 10026 % 10000 = 26. It returns 0 when the reply has no
        // version, stores a parsed value in the shared version info, and parseInt throws if the
        // field is not numeric.
        int version = 0;

        String sendData = BLNetworkParser.getFirmwareVersion(mControlDevice.getDeviceMac());
        String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
        if (BLNetworkParser.getStringParam("version", returnMSG) != null) {
            int hardversion = Integer.parseInt(BLNetworkParser.getStringParam("version", returnMSG));
            version = hardversion % 10000;
            if (RmtApplaction.mVersionUpdateInfo != null) {
                RmtApplaction.mVersionUpdateInfo.setWifi_version_now(version);
            }

        }

        return version;
    }
}
