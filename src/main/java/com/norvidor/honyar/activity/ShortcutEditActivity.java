/*
 * Edits a shortcut: it renames the shortcut, changes its icon and toggles the lock of the device
 * it belongs to. onCreate reads the device and the shortcut from the launching intent and opens
 * their DAOs. It then fills the views and wires the buttons. A new icon comes from a template
 * picker, the camera or the gallery; camera and gallery pictures pass through a crop screen before
 * they become the icon button's background. Saving depends on the device type: some types send the
 * new name and lock to the device over the network and persist only on a zero result code, while
 * remote and multi-socket types save locally at once. mDeviceLock holds the lock state last
 * confirmed, which every name save sends and a failed lock toggle is rolled back to.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class ShortcutEditActivity extends TitleActivity {

    /**
     * Compared against the result code, not the request code. 0 is also the platform's
     * RESULT_CANCELED value, so a cancelled picker, camera or crop screen leaves onActivityResult
     * at once.
     */
    private final static int        NONE          = 0;

    /**
     * Request code for the camera capture; its result starts cropping of the captured cache file.
     */
    private final static int        PHOTOHRAPH    = 1;

    /**
     * Request code for picking from the gallery; its result starts cropping of the chosen image
     * URI.
     */
    private final static int        PHOTOZOOM     = 2;

    /**
     * Request code for the crop screen, whose result carries the cropped image's file path in the
     * "data" extra.
     */
    private final static int        PHOTO_CODE    = 3;

    /**
     * Request code for the template icon picker, whose result carries an icon path in the
     * "INTENT_ACTION" extra.
     */
    private final static int        MASTERPLATE   = 4;

    /**
     * File name inside Settings.CACHE_PATH for the camera's output. initCamera and
     * onActivityResult each build the path from this same name, so both must keep using it.
     */
    private String                  mTempImage    = "temp_image.png";

    /**
     * Shows icon paths on the icon button. Its disk and memory caches for the device icon path are
     * cleared after a successful save, so the rewritten file is loaded again instead of the cached
     * copy.
     */
    private BitmapUtils             mBitmapUtils;

    private EditText                mEditNameText;

    private Button                  mDeviceIconButton;

    private Button                  mLockButton;

    private Button                  mSavaButton;

    private Button                  mClearTextButton;

    private ImageView               mEditBgView;

    /**
     * Device the shortcut belongs to, from the "INTENT_DEVICE" extra. Its type picks the
     * background image, the default icon path, the lock button's visibility and the save branch in
     * oldModlueEdit.
     */
    private ManageDevice            mDeviceData;

    /**
     * Shortcut being edited, from the "INTENT_SHORTCUT" extra. It is handed back to the caller
     * under "shortcutData" when editing ends.
     */
    private ShortcutData            mShortcutData;

    /**
     * Stays null if its construction in onCreate throws; checkImgPath and saveShortcutName check
     * for that before writing.
     */
    private ShortcutDataDao         mShortcutDataDao;

    private ManageDevice            mContrDevice;

    /**
     * Finds IR table rows by the shortcut's action id, so that a remote key's own icon can serve
     * as the default.
     */
    private SubIRTableDataDao       mSubIRTableDataDao;

    /**
     * Lock state last confirmed for the device: 1 is locked, 0 is unlocked. initView copies it
     * from mDeviceData, every name save sends it, and a failed lock toggle puts it back into
     * mDeviceData.
     */
    private int                     mDeviceLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_layout);
        setTitle(R.string.edit_shortcut_ms3);
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // The device arrives serialized, so changes made here reach the caller's list only through
        // the database writes below.
        mDeviceData = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mDeviceData == null && mDeviceData == null) {
            CommonUnit.toastShow(ShortcutEditActivity.this, R.string.dev_offline);
            back();
        }
        // Without a shortcut there is nothing to edit, so creation stops before any view is looked
        // up or filled.
        mShortcutData = (ShortcutData) getIntent().getSerializableExtra("INTENT_SHORTCUT");
        if (mShortcutData == null) {
            back();
            return;
        }
        // Both DAOs share the helper from getHelper. If either constructor throws, the screen
        // still opens, but database writes through a null DAO are skipped.
        try {
            mShortcutDataDao = new ShortcutDataDao(getHelper());
            mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        // The order matters: initView and setListener both use the views that findView looks up
        // first.
        findView();
        initView();
        setListener();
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
        mSavaButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The save logic depends on the device type and runs in oldModlueEdit.
                oldModlueEdit();

            }
        });

        mClearTextButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Empties the name field only. Nothing is stored until Save is pressed.
                mEditNameText.setText("");
            }
        });

        mDeviceIconButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The alert's item indexes follow the order of change_icon_array: 0 opens the
                // template icons, 1 the camera and 2 the gallery. Any other index does nothing.
                BLListAlert.showAlert(ShortcutEditActivity.this, "",
                        getResources().getStringArray(R.array.change_icon_array), null,
                        new BLListAlert.OnAlertSelectId() {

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
                // The notice offers to unlock when the last confirmed state is locked, and to lock
                // otherwise. Only button 0 sends the toggle; any other button leaves the device as
                // it is.
                int resId;
                if (mDeviceLock == 1) {
                    resId = R.string.unlock_notice;
                } else {
                    resId = R.string.lock_notice;
                }
                BLAlert.showAlert(ShortcutEditActivity.this, resId, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                deviceLock();
                                break;
                        }
                    }
                });
            }
        });

    }

    private void initView() {

        // The cursor goes after the last character of the stored name. getName must not return
        // null here, or the length call fails.
        mEditNameText.setText(mShortcutData.getName());
        mEditNameText.setSelection(mShortcutData.getName().length());
        // Without a device the background, lock button and icon are left as the layout sets them,
        // and only the name is filled in.
        if (mDeviceData == null) {
            CommonUnit.toastShow(ShortcutEditActivity.this, R.string.dev_offline);
        } else {
            // Remote and multi-socket types get no lock control. INVISIBLE hides the button but
            // keeps its space in the layout, so the other views do not shift.
            if (mDeviceData.getDeviceType() == DeviceType.RM_PRO
                    || mDeviceData.getDeviceType() == DeviceType.RM_HOME
                    || mDeviceData.getDeviceType() == DeviceType.RM2
                    || mDeviceData.getDeviceType() == DeviceType.MS3
                    || mDeviceData.getDeviceType() == DeviceType.MS4
                    || mDeviceData.getDeviceType() == DeviceType.NEW_MS4
                    || mDeviceData.getDeviceType() == DeviceType.MS3USB_METER
                    || mDeviceData.getDeviceType() == DeviceType.MS4_METER
                    || mDeviceData.getDeviceType() == DeviceType.GDT_MS4_METER) {
                mLockButton.setVisibility(View.INVISIBLE);
            }
            // Both the lock image and mDeviceLock come from the stored device. initView runs again
            // after a successful lock toggle, and that brings them back into step.
            if (mDeviceData.getDeviceLock() == 1) {
                mLockButton.setBackgroundResource(R.drawable.lock_on);
                mDeviceLock = 1;
            } else {
                mDeviceLock = 0;
                mLockButton.setBackgroundResource(R.drawable.lock_off);
            }

            // Chooses the background by device type. Types that match no branch, including the
            // meter and newer switch types, keep the layout's own image.
            if (mDeviceData.getDeviceType() == DeviceType.SP2_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_10A) {
                mEditBgView.setImageResource(R.drawable.sp2_10a_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.SP2_16A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                    || mDeviceData.getDeviceType() == DeviceType.SP16A_IR
                    || mDeviceData.getDeviceType() == DeviceType.SP2_II_16A) {
                mEditBgView.setImageResource(R.drawable.sp2_16a_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.SWITCH1) {
                mEditBgView.setImageResource(R.drawable.switch1_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.SWITCH2) {
                mEditBgView.setImageResource(R.drawable.switch2_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH1
                    || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH2
                    || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH1
                    || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH2
                    || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH3
                    || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_16A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                    || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                    || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A) {
                // these types keep the layout's default background
            } else if (mDeviceData.getDeviceType() == DeviceType.RM_HOME
                    || mDeviceData.getDeviceType() == DeviceType.RM_PRO
                    || mDeviceData.getDeviceType() == DeviceType.RM2) {
                mEditBgView.setImageResource(R.drawable.rm_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.MS3) {
                mEditBgView.setImageResource(R.drawable.ms3_bg);
            } else if (mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D800
                    || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D480) {
                mEditBgView.setImageResource(R.drawable.icon_sl_main);
            } else if (mDeviceData.getDeviceType() == DeviceType.SL_SCENE_A
                    || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_B
                    || mDeviceData.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                mEditBgView.setImageResource(R.drawable.icon_sl_scene);
            }

            // checkImgPath runs first, so the display call below gets the default path whenever
            // the shortcut had none.
            checkImgPath();
            mBitmapUtils.display(mDeviceIconButton, mShortcutData.getImgPath());
        }

    }

    /**
     * Fills in a default icon path for the shortcut when it has none and stores it.
     */
    private void checkImgPath() {
        // Only an empty path is replaced, so an icon the user chose earlier is kept. The shortcut
        // row is written back only in this case.
        if (TextUtils.isEmpty(mShortcutData.getImgPath())) {
            if (mDeviceData != null) {
                // Type 0 and the plug, switch and light types use one icon per device, at
                // DEVICE_ICON_PATH/<mac>.png, where the MAC has been passed through
                // CommonUnit.removeColon.
                if (mDeviceData.getDeviceType() == 0 || mDeviceData.getDeviceType() == DeviceType.SP2_10A
                        || mDeviceData.getDeviceType() == DeviceType.SP2_16A || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                        || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_16A || mDeviceData.getDeviceType() == DeviceType.SP16A_IR
                        || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                        || mDeviceData.getDeviceType() == DeviceType.SP2_II_10A || mDeviceData.getDeviceType() == DeviceType.SP2_II_16A
                        || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
                        || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_10A || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_16A
                        || mDeviceData.getDeviceType() == DeviceType.SWITCH1 || mDeviceData.getDeviceType() == DeviceType.SWITCH2
                        || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH1 || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH2
                        || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH1 || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH2
                        || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH3 || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D800
                        || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D480 || mDeviceData.getDeviceType() == DeviceType.NEW_LIGHT_A
                        || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_A || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_B) {

                    mShortcutData.setImgPath(Settings.DEVICE_ICON_PATH + File.separator
                            + CommonUnit.removeColon(mDeviceData.getDeviceMac()) + ".png");
                } else if (mDeviceData.getDeviceType() == DeviceType.MS3) {
                    String urlString = "";

                    // MS3 sub devices 0 to 3 map directly to files <mac>0.png to <mac>3.png. For
                    // example, sub device 2 gets <mac>2.png. Any other value leaves the path as
                    // the empty string.
                    int subID = mDeviceData.getSubDevice();
                    switch (subID) {
                        case 0: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "0.png";
                            break;
                        }
                        case 1: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "1.png";
                            break;
                        }

                        case 2: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "2.png";
                            break;
                        }

                        case 3: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "3.png";
                            break;
                        }
                    }
                    mShortcutData.setImgPath(urlString);

                } else if (mDeviceData.getDeviceType() == DeviceType.MS4
                        || mDeviceData.getDeviceType() == DeviceType.NEW_MS4
                        || mDeviceData.getDeviceType() == DeviceType.MS4_METER
                        || mDeviceData.getDeviceType() == DeviceType.MS3USB_METER
                        || mDeviceData.getDeviceType() == DeviceType.GDT_MS4_METER) {

                    String urlString = "";
                    // These types number their sub devices from 1, so the file index is one lower.
                    // Sub device 1 gets <mac>0.png and sub device 4 gets <mac>3.png. Any other
                    // value, 0 included, leaves the path empty.
                    int subID = mDeviceData.getSubDevice();
                    switch (subID) {
                        case 1: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "0.png";
                            break;
                        }
                        case 2: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "1.png";
                            break;
                        }

                        case 3: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "2.png";
                            break;
                        }
                        case 4: {
                            urlString = Settings.DEVICE_ICON_PATH + File.separator
                                    + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                    + "3.png";
                            break;
                        }
                    }

                    mShortcutData.setImgPath(urlString);

                } else if (mDeviceData.getDeviceType() == DeviceType.RM_PRO
                        || mDeviceData.getDeviceType() == DeviceType.RM_HOME
                        || mDeviceData.getDeviceType() == DeviceType.RM2) {
                    SubIRTableData subIRTableData = null;
                    try {
                        // The shortcut's action serves as the IR table row id. The icon of the key
                        // found that way is stored under IR_DATA_PATH/<mac>/.
                        subIRTableData = mSubIRTableDataDao.queryForId(mShortcutData.getAction());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // If the lookup throws or finds no row, the path stays empty, but the shortcut
                    // is still saved below.
                    if (subIRTableData != null) {
                        mShortcutData.setImgPath(Settings.IR_DATA_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                + File.separator + subIRTableData.getIcon());

                    }

                }
            }
            // This saves the default path, so later openings skip these branches.
            if (mShortcutDataDao != null) {
                try {
                    mShortcutDataDao.createOrUpdate(mShortcutData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void toTempIconActivity() {
        Intent intent = new Intent();
        intent.setClass(ShortcutEditActivity.this, SelectorTempIconActivity.class);
        // Its result is handled under MASTERPLATE in onActivityResult.
        startActivityForResult(intent, MASTERPLATE);

    }

    private void initCamera() {

        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the full-size
        // picture to the cache file rather than returning it in the result intent.
        Intent openCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);

        openCamera.putExtra("output", Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));

        startActivityForResult(openCamera, PHOTOHRAPH);

    }

    private void starrtToImage() {

        // Picks any image from shared external storage; the result intent's data is the chosen
        // image's URI.
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, PHOTOZOOM);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning here for 0 means a cancelled camera does not go on to crop an old or absent
        // cache file.
        if (resultCode == NONE)
            return;

        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // The camera case runs before the null-data check because the photo is read from the
            // cache file and the camera's result intent may be null.
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
        }
        if (data == null)
            return;
        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // A gallery pick passes its image URI and a null path, the reverse of the camera case.
            startPhotoZoom(data.getData(), null);
        }
        // 处理结果
        if (requestCode == PHOTO_CODE) {
            // The crop screen returns a file path. The bitmap read from it is cut into a circle
            // and becomes the icon button's background, which the save later reads back as a
            // BitmapDrawable.
            if (resultCode == RESULT_OK) {
                Bitmap thumb = BitmapUtil.getBitmapFromFile(new File(data
                        .getStringExtra("data")));
                mDeviceIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
                        .toImageCircle(thumb)));
            }
        }
        if (requestCode == MASTERPLATE) {

            // A template icon is only shown on the button here. The shortcut's stored image path
            // is not changed by this step.
            mBitmapUtils.display(mDeviceIconButton, data.getStringExtra("INTENT_ACTION"));
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The callers here set exactly one of uri and filePath: the gallery passes a URI and the
     * camera a file path. The crop size is requested as 200 by 200.
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        // 裁剪图片intent

        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 200);
        intent.putExtra("INTENT_CROP_Y", 200);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);

        intent.setClass(ShortcutEditActivity.this, CropActivity.class);

        // The cropped result comes back under PHOTO_CODE.
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * Saves by device type. Type 0 sends binary device info through OldModuleNetUnit. Plug, switch
     * and light types send a string command through the application's network unit. Remote and
     * multi-socket types are saved locally only. A type that matches no branch saves nothing.
     */
    private void oldModlueEdit() {
        // The name check below is skipped when there is no device, because the branch choice needs
        // the device type.
        if (mDeviceData == null) {
            CommonUnit.toastShow(ShortcutEditActivity.this, R.string.dev_offline);
            return;
        }
        // An empty name stops the save with a toast and puts focus on the field, so nothing is
        // sent or written.
        if (TextUtils.isEmpty(mEditNameText.getText().toString())) {
            CommonUnit.toastShow(ShortcutEditActivity.this, R.string._name_should_not_be_null);
            mEditNameText.requestFocus();
            return;
        }

        final BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse.getInstance();
        byte[] nameByte = null;
        try {
            // Type 0 sends its name in gb2312 and every other type in utf-8. If the encoding
            // throws, nameByte stays null and is sent that way.
            if (mDeviceData.getDeviceType() == 0) {
                nameByte = mEditNameText.getText().toString().getBytes("gb2312");
            } else {
                nameByte = mEditNameText.getText().toString().getBytes("utf-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The lock sent is the last confirmed state, so a rename never changes the lock by itself.
        BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        blDeviceInfo.deviceLock = mDeviceLock;
        blDeviceInfo.deviceName = nameByte;
        if (mDeviceData.getDeviceType() == 0) {
            // The type-0 request is built as bytes and sent with command code 8 through
            // OldModuleNetUnit, whose callback follows.
            byte[] sendData = broadLinkNetworkData.BLSetV1DeviceInfoBytes(blDeviceInfo);
            OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
            oldModuleNetUnit
                    .sendData(mDeviceData, (short) 8, sendData, new AsyncTaskCallBack() {
                        MyProgressDialog myProgressDialog;

                        @Override
                        public void onPreExecute() {
                            // The dialog is created in onPreExecute and dismissed at the end of
                            // onPostExecute, so those callbacks must run in that order.
                            myProgressDialog = MyProgressDialog
                                    .createDialog(ShortcutEditActivity.this);
                            myProgressDialog.setMessage(R.string.saving);
                            myProgressDialog.show();
                        }

                        @Override
                        public void onPostExecute(SendDataResultInfo resultData) {
                            // Only result code 0 counts as success. A non-null result with another
                            // code is shown as a parsed error, and a null result as a network
                            // error.
                            if (resultData != null && resultData.resultCode == 0) {
                                // This device type always stores its icon at
                                // DEVICE_ICON_PATH/<mac>.png, whatever path the shortcut holds.
                                FileUtils.saveBitmapToFile(
                                        ((BitmapDrawable) mDeviceIconButton.getBackground())
                                                .getBitmap(), Settings.DEVICE_ICON_PATH
                                                + File.separator
                                                + CommonUnit.removeColon(mDeviceData
                                                        .getDeviceMac()) + ".png");
                                mDeviceData
                                        .setDeviceName(mEditNameText.getText().toString());
                                mDeviceData.setDeviceLock(mDeviceLock);

                                try {
                                    ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                                    dao.createOrUpdate(mDeviceData);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Clears both caches for the icon path so the next display reads
                                // the rewritten file.
                                mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator
                                        + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                        + ".png");
                                mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH
                                        + File.separator
                                        + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                        + ".png");
                                saveShortcutName();
                                // Sets the result and leaves with the updated shortcut.
                                finish(mShortcutData);
                            } else if (resultData != null) {
                                CommonUnit.toastShow(ShortcutEditActivity.this,
                                        ErrCodeParseUnit.parser(ShortcutEditActivity.this,
                                                resultData.resultCode));
                            } else {
                                CommonUnit.toastShow(ShortcutEditActivity.this, R.string.err_network);
                            }
                            myProgressDialog.dismiss();
                        }
                    });
        } else if (mDeviceData.getDeviceType() == DeviceType.SP2_10A
                || mDeviceData.getDeviceType() == DeviceType.SP2_16A
                || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                || mDeviceData.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                || mDeviceData.getDeviceType() == DeviceType.SP16A_IR
                || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                || mDeviceData.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
                || mDeviceData.getDeviceType() == DeviceType.SP2_II_10A
                || mDeviceData.getDeviceType() == DeviceType.SP2_II_16A
                || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                || mDeviceData.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
                || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_10A
                || mDeviceData.getDeviceType() == DeviceType.SP2_METER_II_16A
                || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH1
                || mDeviceData.getDeviceType() == DeviceType.TOUCH_SWITCH2
                || mDeviceData.getDeviceType() == DeviceType.SWITCH1
                || mDeviceData.getDeviceType() == DeviceType.SWITCH2
                || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH1
                || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH2
                || mDeviceData.getDeviceType() == DeviceType.NEW_SWITCH3
                || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D800
                || mDeviceData.getDeviceType() == DeviceType.SL_MAIN_D480
                || mDeviceData.getDeviceType() == DeviceType.NEW_LIGHT_A
                || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_A
                || mDeviceData.getDeviceType() == DeviceType.SL_SCENE_B) {

            broadLinkNetworkData.BLSetV2DeviceInfoBytes(blDeviceInfo);
            // The command carries the MAC, the edited name and the stored device's lock value.
            String sendDataString = BLNetworkParser.updateDevice(mDeviceData.getDeviceMac(),
                    mEditNameText.getText().toString(), mDeviceData.getDeviceLock());
            Log.e("qwer", "ShortcutDeviceDend = " + sendDataString);
            // The reply comes back as a string and is parsed against mDeviceData in onPostExecute.
            RmtApplaction.mNetUnit.sendData(sendDataString, new com.norvidor.honyar.net.AsyncTaskCallBack() {
                MyProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(ShortcutEditActivity.this);
                    myProgressDialog.setMessage(R.string.saving);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(String returnMSG) {
                    Log.e("qwer", "save returnMSG = " + returnMSG);
                    // Success needs a parsed result with code 0. Anything else is reported, the
                    // dialog closes and the screen stays open for another try.
                    ByteResult result = BLNetworkParser.getByteResult(mDeviceData, returnMSG);
                    if (result != null && result.getCode() == 0) {

                        // The icon first goes to the shortcut's own path. If that throws, it goes
                        // to DEVICE_ICON_PATH/<mac>.png instead.
                        try {
                            FileUtils.saveBitmapToFile(
                                    ((BitmapDrawable) mDeviceIconButton.getBackground())
                                            .getBitmap(), mShortcutData.getImgPath());
                        } catch (Exception e) {
                            FileUtils.saveBitmapToFile(
                                    ((BitmapDrawable) mDeviceIconButton.getBackground())
                                            .getBitmap(), Settings.DEVICE_ICON_PATH
                                            + File.separator
                                            + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                            + ".png");
                        }
                        // Writes the device row before the shortcut row, taking the name from the
                        // field and the lock from mDeviceLock.
                        saveDeviceInfo();
                        saveShortcutName();
                        mDeviceData.setDeviceName(mEditNameText.getText().toString());
                        // Clears the cached device icon so lists that show it load the new bitmap.
                        mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                + ".png");
                        mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                + ".png");
                        finish(mShortcutData);
                    } else if (result != null) {
                        CommonUnit.toastShow(ShortcutEditActivity.this,
                                ErrCodeParseUnit.parser(ShortcutEditActivity.this, result
                                        .getCode()));
                    } else {
                        CommonUnit.toastShow(ShortcutEditActivity.this, R.string.err_network);

                    }
                    myProgressDialog.dismiss();

                }
            });

        } else if (mDeviceData.getDeviceType() == DeviceType.RM_PRO
                || mDeviceData.getDeviceType() == DeviceType.RM_HOME
                || mDeviceData.getDeviceType() == DeviceType.MS3
                || mDeviceData.getDeviceType() == DeviceType.RM2
                || mDeviceData.getDeviceType() == DeviceType.MS4
                || mDeviceData.getDeviceType() == DeviceType.NEW_MS4
                || mDeviceData.getDeviceType() == DeviceType.MS4_METER
                || mDeviceData.getDeviceType() == DeviceType.MS3USB_METER
                || mDeviceData.getDeviceType() == DeviceType.GDT_MS4_METER) {

            // No network call is made for these types; the icon is written locally using the same
            // fallback as the branch above.
            try {
                FileUtils.saveBitmapToFile(
                        ((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                        mShortcutData.getImgPath());
            } catch (Exception e) {
                FileUtils.saveBitmapToFile(
                        ((BitmapDrawable) mDeviceIconButton.getBackground()).getBitmap(),
                        Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceData.getDeviceMac())
                                + ".png");
            }

            // An empty name returns without finishing, so the screen stays open.
            if (TextUtils.isEmpty(mEditNameText.getText().toString())) {
                CommonUnit.toastShow(ShortcutEditActivity.this, R.string.name_cant_empty);
                return;
            } else {
                saveShortcutName();
                finish(mShortcutData);
            }

        }
    }

    /**
     * Result code 99 carries the shortcut under "shortcutData"; back then closes the screen.
     */
    private void finish(ShortcutData mData) {
        Intent mIntent = new Intent();
        mIntent.putExtra("shortcutData", mData);
        // 设置结果，并进行传送
        setResult(99, mIntent);
        back();

    }

    /**
     * An empty name gives a toast and writes nothing. Otherwise the name is stored and the row is
     * created or updated, if its DAO exists.
     */
    private void saveShortcutName() {
        if (TextUtils.isEmpty(mEditNameText.getText().toString())) {
            CommonUnit.toastShow(ShortcutEditActivity.this, R.string.name_cant_empty);
        } else {
            mShortcutData.setName(mEditNameText.getText().toString());
            if (mShortcutDataDao != null) {
                try {
                    mShortcutDataDao.createOrUpdate(mShortcutData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the field's name and the confirmed lock state into the device and creates or updates
     * its row; a SQLException is only printed.
     */
    private void saveDeviceInfo() {
        mDeviceData.setDeviceName(mEditNameText.getText().toString());
        mDeviceData.setDeviceLock(mDeviceLock);
        try {
            ManageDeviceDao dao = new ManageDeviceDao(getHelper());
            dao.createOrUpdate(mDeviceData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the stored device's lock before building the request, so the request carries the new
     * state. mDeviceLock still holds the old state, which the failure paths restore.
     */
    private void deviceLock() {
        if (mDeviceData.getDeviceLock() == 1) {
            mDeviceData.setDeviceLock(0);
        } else {
            mDeviceData.setDeviceLock(1);
        }
        // Sends the device's stored name, not the edited text, so toggling the lock does not
        // rename the device.
        String sendDataString = BLNetworkParser.updateDevice(mDeviceData.getDeviceMac(),
                mDeviceData.getDeviceName(), mDeviceData.getDeviceLock());

        RmtApplaction.mNetUnit.sendData(sendDataString, new com.norvidor.honyar.net.AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(ShortcutEditActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // The dialog closes before the reply is parsed, so it also closes when parsing
                // returns null.
                myProgressDialog.dismiss();

                ByteResult resultData = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice,
                        returnMSG);
                // On success the new state is saved. initView then copies it into mDeviceLock and
                // the lock image, and also fills the name field again from the stored shortcut
                // name.
                if (resultData != null && resultData.getCode() == 0) {
                    try {
                        ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                        dao.createOrUpdate(mDeviceData);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    initView();
                } else if (resultData != null) {
                    // On a device error the lock goes back to the last confirmed state, so the
                    // button and later saves stay consistent.
                    mDeviceData.setDeviceLock(mDeviceLock);
                    CommonUnit.toastShow(ShortcutEditActivity.this,
                            ErrCodeParseUnit.parser(ShortcutEditActivity.this, resultData.getCode()));
                } else {
                    mDeviceData.setDeviceLock(mDeviceLock);
                    CommonUnit.toastShow(ShortcutEditActivity.this, R.string.err_network);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so a tap on empty
        // space hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view, or a view not yet attached to a window, there is no token to hide
        // the keyboard from, so nothing happens.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
