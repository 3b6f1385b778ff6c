/*
 * Lets the user add a remote sub-device under the controlled device held in
 * RmtApplaction.mControlDevice, or rename one passed in through the "INTENT_SUB_RM_DEVICE" extra.
 * When adding, a gallery of icons sets the type and default name, and the icon can be replaced
 * from a template screen, the camera or the photo album, each routed through onActivityResult.
 * Saving runs SaveDeviceTask, which writes the SubIRTableData row, preset buttons for type 5 and a
 * cloud code record when given a file name, then writes the icon bitmap into a folder named after
 * the device MAC. A new type 0 device first fetches and downloads a cloud code and hands its file
 * name to the task. After a save, a new device gets a shortcut prompt, and then control returns to
 * RmMenuActivity.
 */
package com.norvidor.honyar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.CloudCodeCheckoutUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.D3Gallery;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is shared by the listeners and the save task: mIrDevice is null while adding until
 * SaveDeviceTask fills it in, and mSelectType carries the type to save.
 */
public class AddRmSubDeviceActivity extends TitleActivity {
    /**
     * Also serves as the cancelled result code in onActivityResult, since Activity.RESULT_CANCELED
     * is 0.
     */
    private static final int NONE = 0;
    /* 拍照 */
    private static final int PHOTOHRAPH = 1;
    /* 从相册选择 */
    private static final int PHOTOZOOM = 2;
    /* 选择模板返回码 */
    private static final int MASTERPLATE = 4;
    /* 相片裁剪返回码 */
    private static final int PHOTO_CODE = 3;
    /* 默认选择AC */
    private int mSelectType = NONE;
    /* 自定义图片名 */
    private String mTempImage = "temp_icon.png";

    /**
     * Used only when adding; in edit mode it is hidden and made to ignore touches.
     */
    private D3Gallery mGallery;
    private EditText mDeviceName;
    /* 添加遥控器layout */
    private RelativeLayout mAddRFTempLayout;
    /* 正文内容 */
    private LinearLayout mContentLayout;
    private Button mImageIcon;
    /* 设备名称删除按钮 */
    private Button mDeleteButton;
    /* 下一步页面按钮 */
    private Button mAddRFButton;
    private ImageView mCameraButton;
    /* 控制设备 */
    private ManageDevice mDevice;
    /* 二级遥控器设备 */
    private SubIRTableData mIrDevice;
    private Button mSaveButton;
    /* 加载菊花 */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Default names indexed by gallery position, so the array must hold at least ids.length
     * entries.
     */
    private String[] mIRNameArray;
    /**
     * Set to false in onCreate when an existing sub-device arrives. It decides whether the
     * shortcut prompt appears and whether mIrDevice is cleared after a failed save.
     */
    private boolean mAddNews = true;

    /**
     * A gallery position is the index here; the type saved for a new sub-device is the position,
     * plus one from position 2 on (RmMenuActivity has no type 2).
     */
    private int[] ids = new int[]{
            R.drawable.icon_ac,
            R.drawable.icon_gestrue,
            R.drawable.icon_tv,
            R.drawable.icon_sound,
            R.drawable.icon_customac,
            R.drawable.icon_custom,
            R.drawable.icon_custom,
            R.drawable.icon_mi,
            R.drawable.icon_appletv,
            R.drawable.icon_dish,
    };

    /**
     * Used in toActivity to store the list position passed in by the caller under the device MAC.
     */
    private SharedFileUnit mSharedFileUnit;
    /**
     * Displays template icons and drops cached copies of an icon file after it is overwritten.
     */
    private BitmapUtils mBitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_rm_sub_device_layout);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSharedFileUnit = new SharedFileUnit(this);
        mMyProgressDialog = MyProgressDialog.createDialog(this);
        // Must be set before this screen starts, because onResume, saving and the icon folder all
        // use its MAC and id.
        mDevice = RmtApplaction.mControlDevice;
        setBackVisible();
        // 设置菜单名称
        setTitle(R.string.temp_message);
        // A missing extra means a new sub-device is being added.
        mIrDevice = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM_DEVICE");
        mIRNameArray = getResources().getStringArray(R.array.ir_array);
        // findView must run before setlistener and intView, which use the views it looks up.
        this.findView();
        this.setlistener();
        this.intView();

        mGallery.setSpacing(50);
        mGallery.setFadingEdgeLength(0); // 设置边缘效果
        mGallery.setGravity(Gravity.CENTER_VERTICAL);
        mGallery.setAdapter(new GalleryAdapter());
        // When adding, mSelectType is still 0, so the first item is selected and the listener
        // fills in its icon and name.
        mGallery.setSelection(mSelectType);
        if (mIrDevice != null) {
            mAddNews = false;
            mGallery.setVisibility(View.GONE);
            // Consumes every touch so the hidden gallery can never change the selection of an
            // edited device.
            mGallery.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }
            });
            // Sets the stored name again after the gallery setup, so edit mode shows the saved
            // name.
            mDeviceName.setText(mIrDevice.getName());
        }
    }

    private void findView() {
        mGallery = (D3Gallery) findViewById(R.id.gallery);
        mImageIcon = (Button) findViewById(R.id.device_image);
        mSaveButton = (Button) findViewById(R.id.save_button);
        mDeleteButton = (Button) findViewById(R.id.delete_btn);
        mAddRFButton = (Button) findViewById(R.id.btn_next);
        mCameraButton = (ImageView) findViewById(R.id.btn_camera);
        mDeviceName = (EditText) findViewById(R.id.sub_rm_device_name);
        mAddRFTempLayout = (RelativeLayout) findViewById(R.id.add_rf_guide_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content);
    }

    @Override
    public void back() {
        // The RF guide layout is an extra step over the form, so back closes it and shows the form
        // again before leaving the screen.
        if (mAddRFTempLayout.getVisibility() == View.VISIBLE) {
            mAddRFTempLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        } else {
            super.back();
        }
    }

    private void setlistener() {
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // One shared 90dp square LayoutParams object, applied to whichever item becomes
            // selected.
            ViewGroup.LayoutParams lp = new Gallery.LayoutParams(CommonUnit.dip2px(AddRmSubDeviceActivity.this, 90),
                    CommonUnit.dip2px(AddRmSubDeviceActivity.this, 90));

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setLayoutParams(this.lp);
                // An edited device keeps its own type, icon and name no matter which item the
                // gallery reports.
                if (mIrDevice == null) {
                    // Type 2 has no screen, so from the TV icon on the type is one above the
                    // position: position 4, the custom AC icon, saves type 5.
                    mSelectType = position < 2 ? position : position + 1;
                    mImageIcon.setBackgroundResource(ids[position]);
                    mDeviceName.setText(mIRNameArray[position]);
                    // Moves the cursor to the end of the new default name.
                    mDeviceName.setSelection(mDeviceName.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mCameraButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                popShow();
            }
        });

        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Names are trimmed, so a name of only spaces is rejected here, and the trimmed
                // text is what gets saved.
                if (mDeviceName.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddRmSubDeviceActivity.this, R.string.err_null_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For a new device of type 11, RM_PRO and RM2 controllers get the RF guide step,
                // whose next button saves. Other controller types get a failure toast and nothing
                // is saved.
                if (mIrDevice == null && mSelectType == 11) {
                    if ((mDevice.getDeviceType() == DeviceType.RM_PRO || mDevice.getDeviceType() == DeviceType.RM2)) {
                        mAddRFTempLayout.setVisibility(View.VISIBLE);
                        mContentLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        CommonUnit.toastShow(AddRmSubDeviceActivity.this, R.string.rm1_add_tc1_fail);
                        return;
                    }
                }
                // A new type 0 device takes the cloud code path, which ends in SaveDeviceTask with
                // the downloaded file name.
                if (mIrDevice == null && mSelectType == 0) {
                    addCloudAcTemp();
                } else {
                    // An empty string tells the task there is no cloud code file to record.
                    new SaveDeviceTask().execute("");
                }

            }
        });
        mDeleteButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mDeviceName.setText("");
            }
        });
        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the name field has text.
                if (s.length() == 0) {
                    mDeleteButton.setVisibility(View.GONE);
                } else {
                    mDeleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mAddRFButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Saves from the RF guide with no cloud code file.
                new SaveDeviceTask().execute("");

            }
        });
    }

    private void intView() {
        // Edit mode only: mSelectType is taken from the stored device, and the saved icon file in
        // the MAC folder becomes the preview.
        if (mIrDevice != null) {
            mSelectType = mIrDevice.getType();
            mDeviceName.setText(mIrDevice.getName());
            File sdcardTempFile = new File(Settings.IR_DATA_PATH + File.separator
                    + CommonUnit.removeColon(mDevice.getDeviceMac()), mIrDevice.getIcon());
            Bitmap mBitmap = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
            // If the file is missing or cannot be decoded, the layout's default icon stays in
            // place.
            if (mBitmap != null) {
                // SaveDeviceTask later reads this background back as a BitmapDrawable to write the
                // icon file, so this preview is what gets saved on rename.
                mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(mBitmap)));
                mCameraButton.setImageBitmap(BitmapUtil.toImageCircle(mBitmap));
            }
        }
    }

    /**
     * 弹出选项框
     */
    private void popShow() {
        BLListAlert.showAlert(this, "", getResources().getStringArray(R.array.change_icon_array), null,
                new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Choice 0 opens templates, 1 the camera and 2 the album, so this order
                        // must match R.array.change_icon_array.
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
                            default:
                                break;

                        }
                    }
                }, null).show();
    }

    private void toTempIconActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SelectorTempIconActivity.class);
        // The chosen template comes back under MASTERPLATE in the "INTENT_ACTION" extra.
        startActivityForResult(intent, MASTERPLATE);
    }

    /**
     * 拍照选择图片
     */
    private void initCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes to a fixed file in the cache folder, which the PHOTOHRAPH branch of
        // onActivityResult then crops.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, this.mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    /**
     * 跳转到图片相册选择
     */
    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The album returns the chosen image as a Uri in the result data.
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, album, crop or template result changes nothing.
        if (resultCode == NONE) {
            return;
        }
        // Checked before the null-data test, because a capture that writes to EXTRA_OUTPUT may
        // return no data Intent. The photo is read from the fixed cache path instead.
        if (requestCode == PHOTOHRAPH) {
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + this.mTempImage);
        }
        if (data == null) {
            return;
        }
        if (requestCode == PHOTOZOOM) {
            Uri uri = data.getData();
            // Album images are cropped by Uri, with no file path.
            startPhotoZoom(uri, null);
        }
        // CropActivity returns the cropped file path in the "data" extra. It is decoded at 85dp
        // square, made round, and shown on both the icon and the camera button.
        if (requestCode == PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            int mIconWidth = CommonUnit.dip2px(this, 85);
            Bitmap bitmap = BitmapUtil
                    .getBitmapFromFile(new File(data.getStringExtra("data")), mIconWidth, mIconWidth);
            Bitmap showBitmap = BitmapUtil.toImageCircle(bitmap);
            mImageIcon.setBackgroundDrawable(new BitmapDrawable(showBitmap));
            mCameraButton.setImageBitmap(showBitmap);
        }
        if (requestCode == MASTERPLATE) {
            // Any failure while showing the template is swallowed, which leaves the previous icon
            // in place.
            try {
                String mImageName = data.getStringExtra("INTENT_ACTION");
                mBitmapUtils.display(mImageIcon, mImageName);
                mBitmapUtils.display(mCameraButton, mImageName);
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 200);
        intent.putExtra("INTENT_CROP_Y", 200);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    //    下载最新CLOUDCODE
    private void addCloudAcTemp() {
        // One checkout unit serves both the match step and the download, and both reuse the
        // progress dialog.
        final CloudCodeCheckoutUnit checkoutUnit = new CloudCodeCheckoutUnit(this, mDevice);
        checkoutUnit.checkOutCloudCode(mMyProgressDialog, new CloudCodeCheckoutUnit.CheckOutListener() {
            @Override
            public void success(final BLIrdaConMatchClass acCodeResult) {

                // Only the first count names are shown, so acCodeResult.name must hold at least
                // count entries. The list index then maps straight onto the url array.
                final String[] showName = new String[acCodeResult.count];
                System.arraycopy(acCodeResult.name, 0, showName, 0, acCodeResult.count);
                // A single match downloads at once while the dialog stays up. For several matches
                // the dialog is closed first, so the list can be used.
                if (acCodeResult.count == 1) {
                    Log.e("url", acCodeResult.url[0] + "");
                    downLoadCode(checkoutUnit, acCodeResult.url[0]);
                } else {
                    mMyProgressDialog.dismiss();
                    BLListAlert.showAlert(AddRmSubDeviceActivity.this, "", showName, null,
                            new BLListAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int postion) {

                                    // Ignores any selection index outside the shown names.
                                    if (postion < showName.length) {
                                        downLoadCode(checkoutUnit, acCodeResult.url[postion]);
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    private void downLoadCode(CloudCodeCheckoutUnit checkoutUnit, final String url) {
        // On success, the file name taken from the url goes to SaveDeviceTask, which stores it as
        // a CloudCodeData row linked to the new sub-device.
        checkoutUnit.downLoadCloudCode(mMyProgressDialog, url, new CloudCodeCheckoutUnit.DownLoaderListener() {
            @Override
            public void success() {
                new SaveDeviceTask().execute(FileUtils.getFileNameByUrl(url));
            }
        });
    }

    private void saveDeviceSuccess() {
        // Only a new device gets the shortcut prompt. Button 0 creates the shortcut, and every
        // answer then leads back to the menu.
        if (mAddNews) {
            BLAlert.showAlert(this, R.string.creat_shortcut_hint, new BLAlert.OnAlertSelectId() {
                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                        case 0:
                            createShort();
                            break;
                        default:
                            break;

                    }
                    toActivity();
                }
            });
        } else {
            toActivity();
        }
    }

    /**
     * 创建快捷方式
     */
    private void createShort() {
        // Runs after a successful save, so mIrDevice already has its id and name. A false result
        // from createShortcut shows the already-exists toast.
        try {
            ShortcutDataDao mShortcutDao = new ShortcutDataDao(getHelper());
            if (mShortcutDao.createShortcut(mDevice.getId(), mIrDevice.getId(), mDevice.getDeviceMac(), mIrDevice.getName())) {
                Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            // A database error is only logged, and toActivity still runs afterwards.
            e.printStackTrace();
        }
    }

    private void toActivity() {
        // The position from "INTENT_SUB_RM_POSITION", defaulting to 0, is stored under the device
        // MAC before leaving.
        mSharedFileUnit.putRmPostion(mDevice.getDeviceMac(), getIntent().getIntExtra("INTENT_SUB_RM_POSITION", 0));
        Intent intent = new Intent();
        intent.setClass(this, RmMenuActivity.class);
        intent.putExtra("INTENT_SUB_RM", mIrDevice);
        // CLEAR_TOP brings back an existing RmMenuActivity and finishes the screens above it,
        // passing the saved sub-device along.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    /**
     * 保存设备AsyncTask.
     */
    class SaveDeviceTask extends AsyncTask<String, Void, Void> {
        /**
         * Set on the background thread when the database write fails. onPostExecute reads it on
         * the UI thread to skip navigation.
         */
        private boolean mSaveFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog.setMessage(R.string.saving);
            // The dialog may already be showing from the cloud code download, so it is only
            // retitled in that case.
            if (!mMyProgressDialog.isShowing()) {
                mMyProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            String mMacFilePath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac());
            File mFile = new File(mMacFilePath);
            // Builds the same per-MAC folder as onResume, in case it was removed since.
            if (!mFile.exists()) {
                mFile.mkdirs();
                new File(mMacFilePath, ".nomedia").mkdirs();
            }
            try {
                SubIRTableDataDao mSubIRResDao = new SubIRTableDataDao(getHelper());
                List<SubIRTableData> list = new ArrayList<SubIRTableData>();
                // A new id is the last id by order plus one, or 1 when the table is empty: a last
                // id of 7 gives id 8 and icon "device_8.png".
                list.addAll(mSubIRResDao.queryAllorderById());
                if (mIrDevice == null) {
                    mIrDevice = new SubIRTableData();
                    mIrDevice.setDeviceId(mDevice.getId());
                    mIrDevice.setName(mDeviceName.getText().toString().trim());
                    mIrDevice.setType(mSelectType);
                    mIrDevice.setDeviceMac(mDevice.getDeviceMac());

                    if (list.isEmpty()) {
                        mIrDevice.setId(1);
                    } else {
                        mIrDevice.setId(list.get(list.size() - 1).getId() + 1);
                    }
                    mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");

                    // 自定义空调：预置制热、制冷按钮
                    if (mSelectType == 5) {
                        ButtonDataDao mButtonDao = new ButtonDataDao(getHelper());
                        List<ButtonData> mList = mButtonDao.queryForAll();

                        ButtonData hotBtn = new ButtonData();
                        hotBtn.setType(0);
                        hotBtn.setSubIRId(mIrDevice.getId());
                        hotBtn.setIndex(100);
                        if (mList == null || mList.isEmpty()) {
                            hotBtn.setId(1);
                        } else {
                            hotBtn.setId(mList.get(mList.size() - 1).getId() + 1);
                        }
                        mButtonDao.createOrUpdate(hotBtn);

                        ButtonData coolBtn = new ButtonData();
                        coolBtn.setType(1);
                        coolBtn.setSubIRId(mIrDevice.getId());
                        coolBtn.setIndex(101);
                        if (mList == null || mList.isEmpty()) {
                            coolBtn.setId(2);
                        } else {
                            coolBtn.setId(mList.get(mList.size() - 1).getId() + 2);
                        }
                        mButtonDao.createOrUpdate(coolBtn);
                    }
                    // Direct saves pass the empty literal and skip this step. The cloud path
                    // passes the downloaded file name, which is recorded against the new
                    // sub-device id.
                    if (params[0] != null && params[0] != "") {
                        CloudCodeDataDao mCloudCodeDataDao = new CloudCodeDataDao(getHelper());
                        CloudCodeData mCloudCodeData = new CloudCodeData();
                        mCloudCodeData.setCodeName(params[0]);
                        mCloudCodeData.setSubIRId(mIrDevice.getId());
                        mCloudCodeDataDao.createOrUpdate(mCloudCodeData);
                    }

                } else {
                    // Editing only renames the device; its id, type and icon file name stay the
                    // same.
                    mIrDevice.setName(mDeviceName.getText().toString().trim());
                }
                // Inserts the new row or updates the existing one by id.
                mSubIRResDao.createOrUpdate(mIrDevice);
            } catch (SQLException e) {
                e.printStackTrace();
                mSaveFailed = true;
                // A failed new device is reset to null, so the next attempt builds a fresh object
                // and id. An edited device keeps its object.
                if (mAddNews) {
                    mIrDevice = null;
                }
                return null;
            }

            // Runs only after the row is written, and overwrites the icon file under the same
            // name. The cache entries for that path are then dropped so later displays load the
            // new image.
            FileUtils.saveBitmapToFile(((BitmapDrawable) mImageIcon.getBackground()).getBitmap(), mMacFilePath
                    + File.separator + mIrDevice.getIcon());
            mBitmapUtils.clearCache(mMacFilePath + File.separator + mIrDevice.getIcon());
            mBitmapUtils.clearMemoryCache(mMacFilePath + File.separator + mIrDevice.getIcon());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On failure the user stays on the form with the entered data.
            if (mSaveFailed) {
                mMyProgressDialog.dismiss();
                return;
            }
            // The prompt or navigation is started before the progress dialog is dismissed.
            saveDeviceSuccess();
            mMyProgressDialog.dismiss();
        }
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One item per icon in ids. The position serves both as the item and as its id.
            return ids.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holdView;
            // Inflates a row only when there is no view to recycle, and otherwise reuses the
            // cached ImageView holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_item_layout, null);
                holdView = new ViewHolder();
                holdView.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holdView);
            } else {
                holdView = (ViewHolder) convertView.getTag();
            }
            holdView.icon.setImageResource(ids[position]);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach the activity, so tapping empty space
        // hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 判断文件夹是否存在
    @Override
    protected void onResume() {
        super.onResume();
        // Creates the per-MAC icon folder each time the screen resumes, so intView and saving
        // always find it.
        String mMacFilePath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac());
        File mFile = new File(mMacFilePath);
        if (!mFile.exists()) {
            mFile.mkdirs();
            new File(mMacFilePath, ".nomedia").mkdirs();
        }
        // Starts the analytics session that onPause closes.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }

}
