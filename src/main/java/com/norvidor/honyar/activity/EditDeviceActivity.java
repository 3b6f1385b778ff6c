/*
 * Lets the user rename a device, switch its lock flag and replace its icon from a template, the
 * camera or the gallery, then sends the name and lock to the device and stores them locally only
 * after the device accepts them. onCreate resolves the device from the intent extra or the
 * application's current control device and styles the screen by type. It then runs findView,
 * initView and setListener in that order, because the later two need the views. Icon choices come
 * back through onActivityResult; camera and gallery images pass through a crop screen first, and
 * the icon file is written from the button background only on a successful save. Type 0 devices
 * use the older module path with a byte-encoded name, while the long list of newer types sends a
 * string command through the application's network unit.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.OldModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * 编辑设备界面
 */
public class EditDeviceActivity extends TitleActivity {

    /**
     * NONE is 0, the same value as RESULT_CANCELED, so onActivityResult compares resultCode with
     * it to drop cancelled screens. Codes 1 to 4 identify which launched screen is returning.
     */
    private static final int NONE = 0;
    private static final int PHOTOHRAPH = 1;// 拍照
    private static final int PHOTOZOOM = 2; // 相册
    private static final int PHOTO_CODE = 3;// 结果
    private static final int MASTERPLATE = 4; // 模板

    private EditText mEditNameText;
    private Button mLockButton;
    private Button mSavaButton, mClearTextButton;
    private Button mDeviceIconButton;
    /**
     * Working lock state: 1 is locked and 0 is unlocked. The lock button changes it, and it is
     * copied into mDeviceData only when a save is sent.
     */
    private int mDeviceLock;
    /**
     * Device being edited, from the INTENT_DEVICE extra or RmtApplaction.mControlDevice. It is
     * updated and persisted only after the device confirms the save.
     */
    private ManageDevice mDeviceData;
    private ImageView mEditBgView;
    private BitmapUtils mBitmapUtils; // 加载图片的工具类
    /**
     * File name under Settings.CACHE_PATH. The camera writes its photo here, and onActivityResult
     * rebuilds the same path to pass to the crop screen.
     */
    private String mTempImage = "temp_image.png";
    /**
     * Stored row for the same MAC, read in initView only to pick the initial lock state. It stays
     * null if no row is found or the query throws.
     */
    private ManageDevice manageDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_layout);
        setTitle(R.string.edit_device);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // The caller may pass the device as a serialized extra; otherwise the globally selected
        // control device is used.
        mDeviceData = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mDeviceData == null) {
            mDeviceData = RmtApplaction.mControlDevice;
            if (mDeviceData == null) {
                // With no device from either source, the screen cannot work, so it opens the tab
                // screen and finishes. The return stops the code below from dereferencing null.
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        }
        // S1 and M1 get their own title and body colours, and M1 also gets its own back icon and
        // title colour. Every other type uses the switch background drawable.
        if (mDeviceData.getDeviceType() == DeviceType.S1) {
            setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
            setBodyBG(R.color.color_common_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.M1) {
            setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
            setBodyBG(R.color.color_common_bg);
            setBackVisible(R.drawable.m1_back, R.color.m1_orange);
            setTitle(R.string.edit_device, R.color.black);
        } else {
            setBodyBackGround(R.drawable.switch_contrl_bg);
        }

        // Views must be looked up before initView fills them and setListener attaches handlers to
        // them.
        findView();
        initView();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs for each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mEditNameText = (EditText) findViewById(R.id.device_name);
        mLockButton = (Button) findViewById(R.id.btn_lock);
        mSavaButton = (Button) findViewById(R.id.save_button);
        mClearTextButton = (Button) findViewById(R.id.delete_btn);
        mDeviceIconButton = (Button) findViewById(R.id.device_image);
        mEditBgView = (ImageView) findViewById(R.id.edit_bg);
    }

    private void setListener() {
        // Saving sends the current name and lock to the device; local storage changes only inside
        // the network callbacks.
        mSavaButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                oldModlueEdit();
            }
        });
        mClearTextButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mEditNameText.setText("");
            }
        });
        mDeviceIconButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Selected indexes map by position to the entries of R.array.change_icon_array: 0
                // is a template icon, 1 the camera and 2 the gallery. Reordering that array
                // changes which action runs.
                BLListAlert.showAlert(EditDeviceActivity.this, "", getResources().getStringArray(R.array.change_icon_array), null, new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                toTempIconActivity();
                                break;
                            case 1:
                                initCamera();
                                break;
                            case 2:
                                starrtToImage();
                                break;
                        }
                    }
                }, null).show();

            }
        });
        mLockButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The prompt depends on the current state: unlock_notice when locked, lock_notice
                // when unlocked.
                int resId;
                if (mDeviceLock == 1) {
                    resId = R.string.unlock_notice;
                } else {
                    resId = R.string.lock_notice;
                }

                BLAlert.showAlert(EditDeviceActivity.this, resId, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Only button index 0 confirms; any other choice leaves the flag and image
                        // unchanged. Toggling changes only local state, and nothing reaches the
                        // device until save.
                        switch (whichButton) {
                            case 0:
                                if (mDeviceLock == 1) {
                                    mDeviceLock = 0;
                                    mLockButton.setBackgroundResource(R.drawable.lock_off);
                                } else {
                                    mLockButton.setBackgroundResource(R.drawable.lock_on);
                                    mDeviceLock = 1;
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        try {
            // Reads the stored copy by MAC. On SQLException the trace is printed and manageDevice
            // stays null, so the lock falls back to mDeviceData.
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            manageDevice = manageDeviceDao.getDeviceByMac(mDeviceData.getDeviceMac());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mEditNameText.setText(mDeviceData.getDeviceName());
        // Places the cursor after the last character of the prefilled name.
        mEditNameText.setSelection(mDeviceData.getDeviceName().length());
        CommonUnit.convertToHex(mDeviceData.getDeviceName());
        // The lock flag comes from the database row when one exists, otherwise from the device
        // object passed in.
        if ((manageDevice != null ? manageDevice : mDeviceData).getDeviceLock() == 1) {
            mLockButton.setBackgroundResource(R.drawable.lock_on);
            mDeviceLock = 1;
        } else {
            mDeviceLock = 0;
            mLockButton.setBackgroundResource(R.drawable.lock_off);
        }
        
        // Each group of types gets a matching background image. Types not matched here keep
        // whatever the layout defines.
        if (mDeviceData.getDeviceType() == DeviceType.SP2_10A || mDeviceData.getDeviceType() == DeviceType.SP2_II_10A || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_10A) {
            mEditBgView.setImageResource(R.drawable.sp2_10a_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.SP2_16A || mDeviceData.getDeviceType() == DeviceType.SP2_II_16A || mDeviceData.getDeviceType() == DeviceType.SP16A_IR || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
            mEditBgView.setImageResource(R.drawable.sp2_16a_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.SWITCH1) {
            mEditBgView.setImageResource(R.drawable.switch1_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.SWITCH2) {
            mEditBgView.setImageResource(R.drawable.switch2_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.RM_HOME || mDeviceData.getDeviceType() == DeviceType.RM_PRO
                || mDeviceData.getDeviceType() == DeviceType.RM2 || mDeviceData.getDeviceType() == DeviceType.NEW_IR) {
            mEditBgView.setImageResource(R.drawable.rm_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.MS3) {
            mEditBgView.setImageResource(R.drawable.ms3_bg);
        } else if (mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D480 || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D800) {
            mEditBgView.setImageResource(R.drawable.icon_sl_main);
        }  else if (mDeviceData.getDeviceType() == DeviceType.SL_SCENE_A || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_B) {
            mEditBgView.setImageResource(R.drawable.icon_sl_scene);
        }
        // Icons are stored per device as DEVICE_ICON_PATH/<removeColon(mac)>.png. The save
        // callbacks write to this same path and clear its caches.
        mBitmapUtils.display(mDeviceIconButton, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
    }

    private void toTempIconActivity() {
        Intent intent = new Intent();
        intent.setClass(EditDeviceActivity.this, SelectorTempIconActivity.class);
        // The template screen is expected to return the chosen image location in the INTENT_ACTION
        // extra, which onActivityResult passes to mBitmapUtils.display.
        startActivityForResult(intent, MASTERPLATE);
    }

    private void initCamera() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
        // EXTRA_OUTPUT makes the camera write the full image to the cache file instead of
        // returning it in the result intent.
        getImageByCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(Settings.CACHE_PATH, mTempImage))));
        startActivityForResult(getImageByCamera, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);// 列出所有相册文件
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 表示要访问的数据
        // The gallery returns the chosen image as a content URI in data.getData().
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result for any request is ignored, so a cancelled crop keeps the previous
        // icon.
        if (resultCode == NONE) {
            return;
        }
        // The camera case is handled before the null check because, with EXTRA_OUTPUT set, the
        // camera may return no data intent; the image is read from the cache file path instead.
        if (requestCode == PHOTOHRAPH) {
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
        }
        // Every later case reads from data, so a missing intent ends handling here.
        if (data == null) {
            return;
        }
        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // The gallery URI goes to the crop screen with a null path.
            startPhotoZoom(data.getData(), null);
        }

        if (requestCode == PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                // 拿到剪切数据
                Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
                mDeviceIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
            }
        }
        if (requestCode == MASTERPLATE) {
            // A template icon is shown through the image loader rather than by decoding a bitmap
            // here.
            mBitmapUtils.display(mDeviceIconButton, data.getStringExtra("INTENT_ACTION"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪切图片
     * 
     * @param uri
     * @param filePath
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        // Exactly one of uri and filePath is set by the callers: the camera passes a path and the
        // gallery a URI. The crop target is 200 by 200, and its result returns under PHOTO_CODE.
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 200);
        intent.putExtra("INTENT_CROP_Y", 200);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(EditDeviceActivity.this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void oldModlueEdit() {
        BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse.getInstance();
        byte[] nameByte = null;
        // An empty name is rejected with a toast and focus on the field; nothing is sent.
        if (TextUtils.isEmpty(mEditNameText.getText().toString())) {
            CommonUnit.toastShow(EditDeviceActivity.this, R.string._name_should_not_be_null);
            mEditNameText.requestFocus();
        } else {
            try {
                // Type 0 devices take the name as GB2312 bytes, all others as UTF-8. If the
                // encoding is unsupported, the trace is printed and nameByte stays null. Only the
                // type 0 branch uses these bytes.
                if (mDeviceData.getDeviceType() == 0) {
                    nameByte = mEditNameText.getText().toString().getBytes("gb2312");
                } else {
                    nameByte = mEditNameText.getText().toString().getBytes("utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
            blDeviceInfo.deviceLock = mDeviceLock;
            blDeviceInfo.deviceName = nameByte;
            if (mDeviceData.getDeviceType() == 0) {
                // Type 0 goes through the old module protocol with a binary payload built by the
                // parser library from the lock and name bytes.
                byte[] sendData = broadLinkNetworkData.BLSetV1DeviceInfoBytes(blDeviceInfo);
                OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
                oldModuleNetUnit.sendData(mDeviceData, (short) 8, sendData, new AsyncTaskCallBack() {

                    // Created in onPreExecute and dismissed at the end of onPostExecute, so both
                    // callbacks share one dialog per request.
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
                        myProgressDialog.setMessage(R.string.saving);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // A non-null result with code 0 means the device accepted the change. Only
                        // then are the icon, name and lock committed locally.
                        if (resultData != null && resultData.resultCode == 0) {
                            try {
                                // If the background is not a BitmapDrawable, the cast throws and
                                // is caught. The icon file is then left as it was, and the name
                                // and lock are still saved.
                                FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                                                           Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            } catch (java.lang.ClassCastException e) {
                                e.printStackTrace();
                            }
                            mDeviceData.setDeviceName(mEditNameText.getText().toString());
                            mDeviceData.setDeviceLock(mDeviceLock);
                            try {
                                ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                                dao.createOrUpdate(mDeviceData);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Clearing both the disk and memory cache for this path makes the next
                            // display reload the file just written instead of a cached older
                            // image.
                            mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            back();
                        } else if (resultData != null) {
                            // A non-zero code becomes a readable message; a null result means no
                            // reply, shown as a network error. The dialog is dismissed after every
                            // branch.
                            CommonUnit.toastShow(EditDeviceActivity.this, ErrCodeParseUnit.parser(EditDeviceActivity.this, resultData.resultCode));
                        } else {
                            CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
                        }
                        myProgressDialog.dismiss();
                    }
                });
            } else if (mDeviceData.getDeviceType() == DeviceType.SP2_10A || mDeviceData.getDeviceType() == DeviceType.SP2_16A || mDeviceData.getDeviceType() == DeviceType.SP2_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_II_16A || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_16A || mDeviceData.getDeviceType() == DeviceType.SP16A_IR || mDeviceData.getDeviceType() == DeviceType.NEW_IR
                    || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_16A || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                    || mDeviceData.getDeviceType() == DeviceType.SWITCH1
                    || mDeviceData.getDeviceType() == DeviceType.SWITCH2 || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH1 || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH2
                    || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH1 || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH2 || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH3
                    || mDeviceData.getDeviceType() == DeviceType.RM_PRO || mDeviceData.getDeviceType() == DeviceType.RM_HOME || mDeviceData.getDeviceType() == DeviceType.RM2
                    || mDeviceData.getDeviceType() == DeviceType.MS3 || mDeviceData.getDeviceType() == DeviceType.MS4 || mDeviceData.getDeviceType() == DeviceType.MS3USB_METER
                    || mDeviceData.getDeviceType() == DeviceType.MS4_METER || mDeviceData.getDeviceType() == DeviceType.GDT_MS4_METER || mDeviceData.getDeviceType() == DeviceType.NEW_MS4
                    || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D480 || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D800 || mDeviceData.getDeviceType() == DeviceType.NEW_LIGHT_A
                    || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_A || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_B || mDeviceData.getDeviceType() == DeviceType.S1
                    || mDeviceData.getDeviceType() == DeviceType.M1) {
                // The lock is written into mDeviceData first because the command below reads it
                // back through getDeviceLock.
                mDeviceData.setDeviceLock(mDeviceLock);
                // Newer types send a string command built from MAC, name text and lock, instead of
                // the byte payload used for type 0.
                String sendDataString = BLNetworkParser.updateDevice(mDeviceData.getDeviceMac(), mEditNameText.getText().toString(),
                                                                    mDeviceData.getDeviceLock());
                RmtApplaction.mNetUnit.sendData(sendDataString, new com.norvidor.honyar.net.AsyncTaskCallBack() {

                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
                        myProgressDialog.setMessage(R.string.saving);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        // The dialog is closed before the reply is parsed, so it is gone on every
                        // branch.
                        myProgressDialog.dismiss();
                        ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                        // Same success rule as the old path: a non-null result with code 0 commits
                        // the icon, name and lock locally.
                        if (result != null && result.getCode() == 0) {
                            try {
                                FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                                                           Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            } catch (java.lang.ClassCastException e) {
                                e.getStackTrace();
                            }
                            mDeviceData.setDeviceName(mEditNameText.getText().toString());
                            mDeviceData.setDeviceLock(mDeviceLock);
                            try {
                                ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                                dao.createOrUpdate(mDeviceData);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                            // Unlike the type 0 path, which calls back() directly, this path hands
                            // the updated device back to the caller as the activity result.
                            finish(mDeviceData);
                        } else if (result != null) {
                            CommonUnit.toastShow(EditDeviceActivity.this, ErrCodeParseUnit.parser(EditDeviceActivity.this, result.getCode()));
                        } else {
                            CommonUnit.toastShow(EditDeviceActivity.this, R.string.err_network);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets result code 1 with the device under INTENT_DEVICE, the same key onCreate reads, then
     * leaves the screen.
     */
    private void finish(ManageDevice device) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_DEVICE", device);
        // 设置结果，并进行传送
        this.setResult(1, intent);
        back();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives touches that no view consumed, so pressing on empty space
        // hides the keyboard. The event still goes to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a focused view with a window token exists, since
        // hideSoftInputFromWindow needs that token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
