/*
 * Lets the user name a folder and pick its icon, then stores both. Tapping the image button offers
 * camera or gallery; either result is sent to CropActivity, and the cropped file becomes the
 * button background. Saving runs SaveFolderTask, which writes the FolderData row and then writes
 * the button's current bitmap to the folder icon directory, closing the screen on success. A
 * folder passed in the intent is edited in place; without one a new record is created.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.FolderDataDao;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddFolderActivity extends TitleActivity{
	
	/**
	 * Folder being edited; stays null until save when the screen was opened to create one.
	 */
	private FolderData mFolderData;
	private EditText mEditFolderName;
	private Button mSaveFolderButton;
	private Button mFolderImage;
	
	/**
	 * NONE doubles as the result code for a cancelled activity, since RESULT_CANCELED is also 0.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3; // 结果

	/**
	 * Camera output file in the cache directory, reread by path once capture returns.
	 */
	private String mTempImage = "temp_icon.png";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_folder_layout);
		setBackVisible();
		setTitle(R.string.edit_folder);
		mFolderData = (FolderData)getIntent().getSerializableExtra("INTENT_FOLDER");
		findView();
		setListener();
		initView();
	}
	
	
	private void findView(){
		mEditFolderName = (EditText)findViewById(R.id.edit_folder_name);
		mSaveFolderButton = (Button)findViewById(R.id.btn_save_folder);
		mFolderImage = (Button)findViewById(R.id.folder_image);
	}
	
	private void setListener(){
		
		mFolderImage.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				popShow();
			}
		});
		
		
		mSaveFolderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SaveFolderTask().execute();
			}
		});
	}
	
	private void initView(){
		if(mFolderData != null){
			mEditFolderName.setText(mFolderData.getName());
		}
	}
	
	private void popShow() {
		String[] panArry = this.getResources().getStringArray(
				R.array.chose_picture_array);
		
		// Item 0 starts the camera, item 1 the gallery; any other choice does nothing.
		BLListAlert.showAlert(this, "", panArry, null,
				new BLListAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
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
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The "output" extra is the key MediaStore.EXTRA_OUTPUT, so the camera writes the full
		// image to the temp file instead of returning it in the intent.
		camera.putExtra("output",
				Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(camera, PHOTOHRAPH);
	}
	
	private void starrtToImage() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results are handled before the null check because a capture written to a file may
		// return no data intent; gallery and crop results need the intent.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
		}

		if (data != null) {
			if ((requestCode == PHOTOZOOM)) {
				startPhotoZoom(data.getData(), null);
			}
			if (requestCode == PHOTO_CODE) {// 设置背景
				if (resultCode == RESULT_OK) {
					
					// CropActivity returns the cropped image as a file path under the "data"
					// extra, which is decoded into the button background.
					mFolderImage.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")))));
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startPhotoZoom(Uri uri, String path) {
		Intent picutreIntent = new Intent();
		
		// Asks CropActivity for a 608 by 245 crop, from either a content URI or a file path; the
		// unused one is null.
		picutreIntent.putExtra("INTENT_CROP_X", 608);
		picutreIntent.putExtra("INTENT_CROP_Y", 245);
		picutreIntent.putExtra("INTENT_IMAGE_URI", uri);
		picutreIntent.putExtra("INTENT_IMAGE_PATH", path);
		picutreIntent.setClass(this, CropActivity.class);
		startActivityForResult(picutreIntent, PHOTO_CODE);
	}
	
	class	SaveFolderTask extends AsyncTask<Void, Void, Void>{

		MyProgressDialog myProgressDialog;
		boolean mSaveFailed;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(AddFolderActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// All existing folders are read only to find the next id.
				FolderDataDao folderDataDao = new FolderDataDao(getHelper());
				List<FolderData> list = new ArrayList<FolderData>();
				list.addAll(folderDataDao.queryForAll());
				if(mFolderData == null){
					mFolderData = new FolderData();
					if(list.isEmpty()){
						mFolderData.setId(1L);
					}else{
						// The new id is one past the last listed folder: if the list ends with id
						// 5, the folder gets id 6 and background folder_6.png.
						mFolderData.setId(list.get(list.size()-1).getId() + 1L);
					}
					mFolderData.setBackground("folder_"+mFolderData.getId()+".png");
				}
				
				mFolderData.setName(mEditFolderName.getText().toString());
				// Order is set equal to the id on every save, including edits.
				mFolderData.setOrder(mFolderData.getId());
				
				folderDataDao.createOrUpdate(mFolderData);
	
				// The icon written is whatever bitmap the button shows now, stored under the
				// folder's background name, so an unchanged icon is rewritten too.
				FileUtils.saveBitmapToFile(((BitmapDrawable)mFolderImage.getBackground()).getBitmap(), Settings.FOLDER_ICON_PATH + File.separator + mFolderData.getBackground());
				
			} catch (SQLException e) {
				// A database error is logged and the screen stays open so the save can be retried.
				e.printStackTrace();
				mSaveFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (mSaveFailed) {
				return;
			}
			back();
		}
		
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
}
