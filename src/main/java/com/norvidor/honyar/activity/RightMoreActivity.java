/*
 * Builds the "more" menu screen and carries out its actions: it toggles two stored settings, opens
 * other screens, exports and imports data over Wi-Fi, and changes the user's round avatar image.
 * The avatar flow runs in a set order: the camera or gallery result goes to CropActivity, and the
 * cropped file comes back through onActivityResult. The cropped image is then made circular and
 * saved as login.png, which onResume shows each time the screen comes back. Data export zips the
 * data in ZipPackTask and then runs an HTTP service through PutOutDataUnit until the user closes
 * the dialog that follows.
 */
package com.norvidor.honyar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.datashare.PutInDataUnit;
import com.norvidor.honyar.datashare.PutOutDataUnit;
import com.norvidor.honyar.net.Other;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RightMoreActivity extends Activity {
    private BitmapUtils mBitmapUtils;
    private LinearLayout btnDateIn, btnDateOut, btnAddDevice, btnUserGuide,
            btnAbout, btnFaq, btnCreatScene, btnDownLoad;
    private ImageView btnLogin,btnUpdateEnable;
    /**
     * Request codes for startActivityForResult. NONE is compared with resultCode instead, and it
     * equals Activity.RESULT_CANCELED (0).
     */
    private final static int NONE = 0, PHOTOHRAPH = 1, PHOTOZOOM = 2,
            PHOTO_CODE = 3, MASTERPLATE = 4;
    private RelativeLayout btnShake;
    /**
     * File name for the camera output, kept in Settings.CACHE_PATH. The camera writes here, and
     * the PHOTOHRAPH branch reads the same path back for cropping.
     */
    private String mTempImage = "temp_image.png";
    private PutInDataUnit mPutInDataUnit;
    private PutOutDataUnit mPutOutDataUnit;
    private Button mShakeButton;
    private SettingUnit mSettingUnit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_more);
        mSettingUnit = new SettingUnit(this);
        mPutOutDataUnit = new PutOutDataUnit(this);
        mPutInDataUnit = new PutInDataUnit(this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(RightMoreActivity.this);
        findView();
        initView();
        setListener();
    }
    
    /**
     * Shows the stored update-check and vibration flags. After this, the click handlers keep the
     * icons and the flags in step.
     */
    private void initView() {
        // Each icon shows the current stored state. The click handlers later flip the stored value
        // and the icon together, so the two stay in step.
        if(mSettingUnit.getUpdateStatus()) {
            btnUpdateEnable.setImageResource(R.drawable.btn_enable);
        } else {
            btnUpdateEnable.setImageResource(R.drawable.btn_unenable);
        }
        if (mSettingUnit.sendCodeVibrate()) {
            mShakeButton.setBackgroundResource(R.drawable.btn_enable);
        } else {
            mShakeButton.setBackgroundResource(R.drawable.btn_unenable);
        }
    }

    // 讲视图中的每个控件映射为java对象
    private void findView() {
        btnLogin = (ImageView) findViewById(R.id.btn_login);
        btnUpdateEnable = (ImageView) findViewById(R.id.btn_update_enable);
        btnAddDevice = (LinearLayout) findViewById(R.id.more_add_new_device);
        btnCreatScene = (LinearLayout) findViewById(R.id.more_add_screen);
        btnDateOut = (LinearLayout) findViewById(R.id.more_data_out);
        btnDateIn = (LinearLayout) findViewById(R.id.more_data_in);
        btnShake = (RelativeLayout) findViewById(R.id.more_close_shake);
        btnDownLoad = (LinearLayout) findViewById(R.id.more_share_qr);
        btnFaq = (LinearLayout) findViewById(R.id.more_faq);
        btnUserGuide = (LinearLayout) findViewById(R.id.more_instructions);
        btnAbout = (LinearLayout) findViewById(R.id.more_about);
        mShakeButton = (Button) findViewById(R.id.shake_btn);
    }

    private void setListener() {
        //Android 应用版本更新 是否检测新版本设定
        btnUpdateEnable.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Reads the stored flag and writes its opposite, so each click flips the update
                // check. The icon shows the new value.
                if (mSettingUnit.getUpdateStatus()) {
                    mSettingUnit.putUpdateStatus(false);
                    btnUpdateEnable.setImageResource(R.drawable.btn_unenable);
                } else {
                    mSettingUnit.putUpdateStatus(true);
                    btnUpdateEnable.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLListAlert.showAlert(
                        RightMoreActivity.this,
                        "",
                        getResources().getStringArray(
                                R.array.change_icon_array2), null,
                        new BLListAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Item 0 of change_icon_array2 opens the camera and item 1 opens
                                // the gallery. Any other index, or a dismissal, does nothing.
                                switch (whichButton) {
                                case 0:
                                    initCamera();
                                    break;
                                case 1:
                                    starrtToImage();
                                    break;
                                default:
                                    break;
                                }

                            }
                        }, null).show();
            }
        });

        // 添加设备界面
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RightMoreActivity.this,
                        WifiConfigGuidanceActivity.class);
                startActivity(intent);
            }
        });
        // 添加场景
        btnCreatScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RightMoreActivity.this,
                        AddSceneActivity.class);
                startActivity(intent);
            }
        });

        // 数据导出
        btnDateOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs Wi-Fi because the data is served over the local network after
                // zipping. Without Wi-Fi, only a toast is shown.
                if (CommonUnit.isWifiConnect(RightMoreActivity.this)) {
                    new ZipPackTask().execute();
                } else {
                    CommonUnit.toastShow(RightMoreActivity.this,
                            R.string.err_network_ont_wifi);
                }
            }
        });
        // 数据导入
        btnDateIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUnit.isWifiConnect(RightMoreActivity.this)) {
                    // Import uses the same Wi-Fi check and then hands control to PutInDataUnit's
                    // device search.
                    mPutInDataUnit.searchDevice();
                } else {
                    CommonUnit.toastShow(RightMoreActivity.this,
                            R.string.err_network_ont_wifi);
                }
            }
        });
        // 震动开关
        btnShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVibrate();
            }
        });
        // The row and its button both call setVibrate, so tapping either one flips the same
        // setting.
        mShakeButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                setVibrate();
            }
        });
        // 二维码分享
        btnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RightMoreActivity.this,
                        ShareQRActivity.class);
                startActivity(intent);
            }
        });
        // 帮助
        btnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RightMoreActivity.this, WebActivity.class);
                // The help page language follows CommonUnit.isZh: one address for Chinese, another
                // for everything else. Unlike toWebActivity, no INTENT_ACTION title extra is sent.
                if(CommonUnit.isZh(RightMoreActivity.this)){
                    intent.putExtra("INTENT_URL",
                            "http://support.example/support.html");
                }else{
                    intent.putExtra("INTENT_URL",
                            "http://support.example/support_en.html");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        // 使用说明
        btnUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toWebActivity("http://help.example:3008/help_online.html");
            }
        });
        // 关于
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RightMoreActivity.this,
                        AboutActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Flips the vibration flag in the same way as the update toggle. It reads the current value,
     * shows the icon for the opposite value, then stores that value.
     */
    public void setVibrate() {
        if (mSettingUnit.sendCodeVibrate()) {
            mShakeButton.setBackgroundResource(R.drawable.btn_unenable);
            mSettingUnit.setSendCodeVibrate(false);
        } else {
            mShakeButton.setBackgroundResource(R.drawable.btn_enable);
            mSettingUnit.setSendCodeVibrate(true);
        }
    }

    private void toWebActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("INTENT_ACTION", getString(R.string.more_user_notework));
        intent.putExtra("INTENT_URL", url);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private String getWifiSSID() {
        WifiManager wifi = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The leading space keeps the network name apart from the "wifi" string it is appended to
        // in the export dialog title.
        return " " + info.getSSID().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // If the avatar file does not exist, the default drawable is shown and also saved under
        // that path. Later resumes then find a file and show it through the bitmap loader.
        if (Other.getLoacalBitmap(Settings.DEVICE_ICON_PATH + File.separator
                + "login.png") == null) {
            btnLogin.setImageResource(R.drawable.btn_home_normal);
            FileUtils.saveBitmapToFile(
                    BitmapFactory.decodeResource(getResources(),
                            R.drawable.btn_home_normal),
                    Settings.DEVICE_ICON_PATH + File.separator + "login.png");

        } else {
            mBitmapUtils.display(
                    btnLogin,
                    Settings.DEVICE_ICON_PATH + File.separator + "login.png");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop screen returns RESULT_CANCELED, which is 0 and equal
        // to NONE, so nothing happens.
        if (resultCode == NONE)
            return;

        // This branch comes before the null check on data. The camera result is read from the temp
        // file named in EXTRA_OUTPUT, so it is handled even when no result intent comes back.
        if (requestCode == PHOTOHRAPH) {
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator
                    + mTempImage);
        }

        if (data == null)
            return;

        // The gallery result is read from data's URI and sent to the crop screen. The file path
        // argument is null in this case.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData(), null);
        }
        if (requestCode == PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                // CropActivity returns the path of the cropped image in the "data" string extra.
                // That file is loaded here, then turned into a circular bitmap.
                Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data
                        .getStringExtra("data")));
                btnLogin.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
                        .toImageCircle(bitmap)));
                // The circular bitmap is saved from the button's new background, so the file
                // matches what is shown on screen.
                FileUtils
                        .saveBitmapToFile(
                                ((BitmapDrawable) btnLogin.getBackground())
                                        .getBitmap(),
                                Settings.DEVICE_ICON_PATH + File.separator
                                        + "login.png");
                // Both the disk and memory caches for login.png are cleared. Otherwise onResume
                // would keep showing the old avatar from cache.
                mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH
                        + File.separator + "login.png");
                mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH
                        + File.separator + "login.png");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exactly one image source is given: uri for a gallery pick or filePath for a camera shot,
     * with the other left null. The 200 by 200 values set the crop frame, and the result returns
     * under PHOTO_CODE.
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 200);// 裁剪框比例
        intent.putExtra("INTENT_CROP_Y", 200);
        intent.putExtra("INTENT_IMAGE_URI", uri);// 输入图片的uri
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }
    
    class ZipPackTask extends AsyncTask<Void, Void, Void> {
        MyProgressDialog myProgressDialog;
        /**
         * Set on the UI thread when the user cancels the progress dialog. Zipping still runs to
         * the end, and the flag only stops the HTTP service from being started afterwards.
         */
        boolean cancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(RightMoreActivity.this);
            myProgressDialog.setMessage(R.string.data_compressing);
            myProgressDialog.show();

            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel = true;
                    
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            
            // This runs on a background thread. The zip must be complete before onPostExecute
            // starts serving it.
            mPutOutDataUnit.creatZipFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed whether or not the user cancelled it, so it never
            // stays on screen.
            myProgressDialog.dismiss();
            if (!cancel) {
                mPutOutDataUnit.startHttpService();
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        RightMoreActivity.this);
                dialog.setTitle(getString(R.string.wifi) + getWifiSSID());
                dialog.setMessage(R.string.put_out_dataing);
                // The dialog cannot be dismissed with back or an outside tap. Its only button is
                // therefore the single way to close it, and that button stops the HTTP service
                // that was started just above.
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mPutOutDataUnit.stopHttpService();
                            }
                        }).show();
            }
        }

    }
}
