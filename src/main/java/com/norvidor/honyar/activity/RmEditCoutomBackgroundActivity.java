/*
 * Lets the user pick a background image for a sub-remote entry and stores it as a PNG file. The
 * chosen image is held only as the background drawable of one ImageView. The five preset
 * thumbnails, the crop result and the earlier saved file all set it there, and SaveTask reads it
 * back from there. Camera and gallery picks both pass through CropActivity before reaching the
 * view, and onActivityResult tells them apart by three request codes. The file path is built from
 * the controlled device's MAC without colons plus the entry's icon value, the same way in initView
 * and SaveTask.
 */
package com.norvidor.honyar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class RmEditCoutomBackgroundActivity extends TitleActivity {
    private ImageView mCoustonBGLayout;
    private ImageView mCustomBg1;
    private ImageView mCustomBg2;
    private ImageView mCustomBg3;
    private ImageView mCustomBg4;
    private ImageView mCustomBg5;
    /**
     * Preset backgrounds, indexed 0 to 4 to match mCustomBg1 to mCustomBg5 in setListener.
     */
    private int[] mIconResId = {
            R.drawable.custom_bg1, R.drawable.custom_bg2, R.drawable.custom_bg3, R.drawable.custom_bg4,
            R.drawable.custom_bg5,
    };
    private Button mCameraButton;
    private Button mSaveButton;

    private SubIRTableData mSubIRTableData;
    /**
     * Compared against resultCode, not used as a request code; 0 is the value of
     * Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop screen ends processing
     * early.
     */
    private static final int NONE = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PHOTOHRAPH = 1;
    private static final int PHOTOZOOM = 2;
    private static final int PHOTO_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_edit_coustom_background_layout);
        setBackVisible();

        // Read before initView and SaveTask, which both use its icon value to name the saved file;
        // a missing extra leaves it null.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        // findView must run first, since setListener and initView use the views it assigns.
        findView();
        setListener();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to the analytics agent; paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mCoustonBGLayout = (ImageView)findViewById(R.id.layout_bg);
        mCustomBg1 = (ImageView)findViewById(R.id.custom_bg_1);
        mCustomBg2 = (ImageView)findViewById(R.id.custom_bg_2);
        mCustomBg3 = (ImageView)findViewById(R.id.custom_bg_3);
        mCustomBg4 = (ImageView)findViewById(R.id.custom_bg_4);
        mCustomBg5 = (ImageView)findViewById(R.id.custom_bg_5);
        mCameraButton = (Button)findViewById(R.id.btn_camera);
        mSaveButton = (Button)findViewById(R.id.save_button);
    }

    private void setListener() {
        mCustomBg1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCoustonBGLayout.setBackgroundResource(mIconResId[0]);
            }
        });
        mCustomBg2.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCoustonBGLayout.setBackgroundResource(mIconResId[1]);
            }
        });
        mCustomBg3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCoustonBGLayout.setBackgroundResource(mIconResId[2]);
            }
        });
        mCustomBg4.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCoustonBGLayout.setBackgroundResource(mIconResId[3]);
            }
        });
        mCustomBg5.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCoustonBGLayout.setBackgroundResource(mIconResId[4]);
            }
        });

        mCameraButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Option 0 opens the camera and option 1 the gallery, following the order of
                // chose_picture_array; any other index does nothing.
                BLListAlert.showAlert(RmEditCoutomBackgroundActivity.this,
                        "",
                        getResources().getStringArray(R.array.chose_picture_array),
                        null,
                        new BLListAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        initCamera();
                                        break;
                                    case 1:
                                        starrtToImage();
                                        break;
                                }
                            }
                        },
                        null).show();
            }
        });

        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Saving runs off the UI thread, and SaveTask closes the screen when it is done.
                new SaveTask().execute();
            }
        });
    }

    // Takes a photo with the camera into the temporary cache file
    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The camera writes the photo to this file instead of returning it, and onActivityResult
        // reads the same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        // 调用系统相册选取图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    /**
     * File name under Settings.CACHE_PATH, shared by initCamera and the camera branch of
     * onActivityResult.
     */
    private String mTempImage = "temp_icon.png";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE)
            return;
        // Photo taken: crop the cached file
        if (requestCode == PHOTOHRAPH) {
            // Checked before the null test on data, so the camera result is handled whether or not
            // an Intent comes back; the image is read from the cache file.
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
        }

        if (data == null)
            return;

        // Picture picked from the gallery: crop it
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData(), null);
        }

        // CropActivity returns the path of its output file in the "data" extra; the decoded bitmap
        // becomes the background that SaveTask later saves.
        if (requestCode == PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
            mCoustonBGLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the crop screen for an image given by uri or by file path.
     *
     * @param uri image uri
     */
    public void startPhotoZoom(Uri uri, String path) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", Settings.P_WIDTH);
        // The crop size fills the screen below the status bar. For example, a 1080 by 1920 screen
        // with a 72 pixel status bar asks for 1080 by 1848.
        intent.putExtra("INTENT_CROP_Y", Settings.P_HEIGHT - Settings.STATUS_HEIGHT);

        // The callers pass either a gallery uri or a camera file path, with the other left null.
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", path);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void initView() {
        BitmapUtils bitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // Clearing the cache makes display read the file from disk, so an earlier save is not
        // shown from a stale cached copy.
        bitmapUtils.clearCache();
        bitmapUtils.display(mCoustonBGLayout,
                Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(RmtApplaction.mControlDevice.getDeviceMac())
                        + File.separator + "custom_" + mSubIRTableData.getIcon() + ".png", new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // Sets the background rather than the image so that SaveTask, which reads
                        // getBackground, saves the loaded picture; if loading fails, the view
                        // keeps its layout background.
                        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View view, String uri, Drawable drawable) {
                    }
                });
    }

    /**
     * Runs the save behind a progress dialog: onPreExecute and onPostExecute run on the UI thread,
     * and doInBackground runs on a worker thread.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(RmEditCoutomBackgroundActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Whatever background was set last, whether a preset, a crop result or the loaded
            // file, is the one saved.
            Bitmap bitmap = ((BitmapDrawable)mCoustonBGLayout.getBackground()).getBitmap();
            // Same path as in initView, so the saved image is loaded the next time this screen
            // opens for the same device and icon.
            FileUtils.saveBitmapToFile(bitmap,
                    Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(RmtApplaction.mControlDevice.getDeviceMac())
                            + File.separator + "custom_" + mSubIRTableData.getIcon() + ".png");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Leaves the screen only after the file write has finished.
            back();
        }
    }
}
