/*
 * Creates or edits a scene by choosing a name and a picture, then saving both. onCreate reads an
 * optional SceneData extra, and when it is absent the screen works in create mode. The picture can
 * come from a built-in icon gallery, or from the camera or the image picker; the last two go
 * through CropActivity, whose cropped file becomes the picture button's background. SaveSceneTask
 * gives a new scene an id and file name, stores the row with SceneDataDao, and writes that
 * background bitmap under SCENE_ICON_PATH. It then opens SceneEditActivity for a new scene or goes
 * back after an edit.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddSceneActivity extends TitleActivity {

    private EditText mEditSceneName;

    private BitmapUtils mBitmapUtils;

    private Button mSaveSceneButton;

    private Button mSceneImage;

    private Gallery mScenIconGallery;

    private SceneIconAdapter mSceneIconAdapter;

    private Button mDeleteButton;

    /**
     * Request codes for the picture flow; NONE is compared with resultCode, where 0 is
     * Activity.RESULT_CANCELED.
     */
    private final static int NONE = 0;

    private final static int PHOTOHRAPH = 1;

    private final static int PHOTOZOOM = 2;

    private final static int PHOTO_CODE = 3;

    /**
     * A gallery position indexes both this array and R.array.scene_mode, so scene_mode must have
     * at least as many entries as this array.
     */
    private int[] mIconResId = {R.drawable.default_scene1, R.drawable.default_scene2, R.drawable.default_scene3};

    /**
     * Gallery position whose checkmark the adapter shows.
     */
    private int mSelectPostion = 0;

    private boolean mCreateNewScene = false;

    private SceneData mSceneData;

    private SettingUnit mSettingUnit;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_layout);
        setBackVisible();
        setTitle(R.string.edit_scene);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSettingUnit = new SettingUnit(this);
        // A null extra means a new scene; the save task later fills in this same field.
        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
        if (mSceneData == null) {
            mCreateNewScene = true;
        } else {
            mCreateNewScene = false;
        }
        findView();
        // Default name from the first scene mode; when editing, initView then overwrites it with
        // the stored name.
        mEditSceneName.setText(getResources().getStringArray(R.array.scene_mode)[0]);
        setListener();
        initView();
        mSceneIconAdapter = new SceneIconAdapter();
        mScenIconGallery.setAdapter(mSceneIconAdapter);
    }

    @Override protected void onResume() {
        super.onResume();
        String homeBgIcon = mSettingUnit.getHomeBg();
        setBodyBackGround(BitmapUtil.getImageResId(homeBgIcon));
        MobclickAgent.onResume(this);
    }  

    @Override public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);
    } 
    
    private void findView() {
        mScenIconGallery = (Gallery) findViewById(R.id.scene_icon_gallery);
        mEditSceneName = (EditText) findViewById(R.id.edit_sence_name);
        mSaveSceneButton = (Button) findViewById(R.id.btn_save_sence);
        mSceneImage = (Button) findViewById(R.id.sence_image);
        mDeleteButton = (Button) findViewById(R.id.delete_btn);
    }

    /**
     * File name in Settings.CACHE_PATH that the camera writes to and the crop step reads back.
     */
    private String mTempImage = "temp_image.png";

    private void setListener() {

        mSceneImage.setOnClickListener(new OnSingleClickListener() {

            @Override public void doOnClick(View v) {
                popShow();
            }
        });

        mSaveSceneButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // An empty name blocks saving and only shows a toast.
                if (TextUtils.isEmpty(mEditSceneName.getText().toString())) {
                    CommonUnit.toastShow(AddSceneActivity.this, R.string._name_should_not_be_null);
                } else {
                    new SaveSceneTask().execute();
                }
            }
        });
        mScenIconGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPostion = position;
                mSceneImage.setBackgroundResource(mIconResId[position]);
                // Redraws the gallery so the checkmark moves to the new position.
                mSceneIconAdapter.notifyDataSetChanged();
                mEditSceneName.setText(getResources().getStringArray(R.array.scene_mode)[position]);
            }
        });

        mDeleteButton.setOnClickListener(new OnSingleClickListener() {

            @Override public void doOnClick(View v) {
                mEditSceneName.setText("");
            }
        });
    }

    private void initView() {
        if (mSceneData != null) {
            mEditSceneName.setText(mSceneData.getName());
            mEditSceneName.setSelection(mSceneData.getName().length());
            // When editing, the current picture loads from the stored file name under
            // SCENE_ICON_PATH.
            mBitmapUtils.display(mSceneImage, Settings.SCENE_ICON_PATH + File.separator + mSceneData.getBackground());
        }
    }

    private void popShow() {
        // Item 0 opens the camera and item 1 the image picker; any other index does nothing.
        BLListAlert.showAlert(this, "", getResources().getStringArray(R.array.chose_picture_array), null, new BLListAlert.OnAlertSelectId() {

            @Override public void onClick(int whichButton) {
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

    private void initCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

        // The camera writes its photo to this file, so the result intent may carry no data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));

        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {

        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result (resultCode 0) is ignored for every request.
        if (resultCode != NONE) {

            if (requestCode == PHOTOHRAPH) {
                // Handled before the null check on data, because the photo is read from the temp
                // file, not from the intent.
                startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
            }

            if (data == null) {
                return;
            }

            if (requestCode == PHOTOZOOM) {

                startPhotoZoom(data.getData(), null);
            }

            if (requestCode == PHOTO_CODE) {

                if (resultCode == RESULT_OK) {

                    // CropActivity returns the cropped file's path in the "data" extra; that
                    // bitmap becomes the button background, which the save task later writes out.
                    mSceneImage.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")))));
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startPhotoZoom(Uri uri, String filePath) {

        Intent intent = new Intent();
        // Crop size 306 by 192 for CropActivity; callers pass either a Uri or a file path and
        // leave the other null.
        intent.putExtra("INTENT_CROP_X", 306);
        intent.putExtra("INTENT_CROP_Y", 192);
        intent.putExtra("INTENT_IMAGE_URI", uri);

        intent.putExtra("INTENT_IMAGE_PATH", filePath);

        intent.setClass(this, CropActivity.class);


        startActivityForResult(intent, PHOTO_CODE);
    }

    class SaveSceneTask extends AsyncTask<Void, Void, Void> {

        MyProgressDialog myProgressDialog;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(AddSceneActivity.this);
            myProgressDialog.setCanceledOnTouchOutside(false);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override protected Void doInBackground(Void... params) {
            try {
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());

                List<SceneData> list = new ArrayList<SceneData>();

                list.addAll(sceneDataDao.queryForAll());

                if (mSceneData == null) {

                    mSceneData = new SceneData();

                    if (list.isEmpty()) {
                        mSceneData.setId(1L);
                    } else {
                        // The new id is the last queried row's id plus one, e.g. a last row with
                        // id 5 gives 6; an empty table gives 1.
                        mSceneData.setId(list.get(list.size() - 1).getId() + 1L);
                    }

                    // The file name follows from the id, e.g. id 6 gives scene_6.png; an existing
                    // scene keeps its stored name.
                    mSceneData.setBackground("scene_" + mSceneData.getId() + ".png");
                }

                mSceneData.setName(mEditSceneName.getText().toString());

                // The order value is set to the id, both when creating and when editing.
                mSceneData.setOrder(mSceneData.getId());

                // Inserts the row when the id is new, and otherwise updates the existing row.
                sceneDataDao.createOrUpdate(mSceneData);

                FileUtils.saveBitmapToFile(((BitmapDrawable) mSceneImage.getBackground()).getBitmap(), Settings.SCENE_ICON_PATH + File.separator + mSceneData.getBackground());

                // Drops the disk and memory cached copies for this path, so the next display reads
                // the new file instead of the old picture.
                mBitmapUtils.clearCache(Settings.SCENE_ICON_PATH + File.separator + mSceneData.getBackground());
                mBitmapUtils.clearMemoryCache(Settings.SCENE_ICON_PATH + File.separator + mSceneData.getBackground());

            } catch (SQLException e) {
                // An SQL failure is only printed; onPostExecute still dismisses the dialog and
                // navigates on.
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // A new scene goes on to SceneEditActivity with the saved object, which now has its
            // id; an edited scene just returns.
            if (mCreateNewScene) {
                Intent intent = new Intent();
                intent.setClass(AddSceneActivity.this, SceneEditActivity.class);
                intent.putExtra("INTENT_SCENE", mSceneData);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
                finish();
            } else {
                back();
            }
        }
    }

    class SceneIconAdapter extends BaseAdapter {

        @Override public int getCount() {
            return mIconResId.length;
        }

        @Override public Object getItem(int position) {
            return position;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates a row only when there is no recycled view; otherwise it reuses the holder
            // stored in the view's tag.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.select_scene_icon_item_layout, null);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

                viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected);

                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }

            viewHolder.icon.setBackgroundResource(mIconResId[position]);

            // Only the selected position shows its checkmark; GONE hides it on recycled rows that
            // showed it before.
            if (mSelectPostion == position) {
                viewHolder.selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {

            ImageView icon;
            ImageView selected;

        }
    }

}
