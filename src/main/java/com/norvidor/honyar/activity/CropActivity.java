/*
 * Lets the user crop a picture to a fixed aspect ratio and hands the saved crop back to the
 * calling screen. The picture comes from a file path or a content URI in the starting intent and
 * is shown in a CropImageView, which the rotate button turns. The confirm button starts
 * ConfimTask, which writes the crop as a PNG into the cache folder and sets the activity result.
 * The activity finishes once the task ends, whether or not the save worked.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.edmodo.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseActivity {

	// Static final constants
	private static final int ROTATE_NINETY_DEGREES = 90;

	private Context mContext;

	// Instance variables
	private int mAspectRatioX;
	private int mAspectRatioY;
	private Uri mImageUri;
	private String mImagePath;

	private Button mCancelButton;
	private Button mRotateButton;
	private Button mConfimButton;
	private ConfimTask mConfimTask;
	private CropImageView mCropImageView;

	private MyProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);

		// Read the image source and crop aspect ratio from the intent
		Intent intent = getIntent();
		// When both extras are given, the file path wins, because it is checked first below.
		mImageUri = intent.getParcelableExtra("INTENT_IMAGE_URI");
		mImagePath = intent.getStringExtra("INTENT_IMAGE_PATH");
		// A missing ratio extra comes through as 0.
		mAspectRatioX = intent.getIntExtra("INTENT_CROP_X", 0);
		mAspectRatioY = intent.getIntExtra("INTENT_CROP_Y", 0);

		mContext = this;

		mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
		// With a fixed ratio, the crop window keeps the X:Y shape read from the intent while it is
		// resized.
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);

		// If neither a path nor a URI is given, no bitmap is set and the view stays empty.
		if (mImagePath != null) {
			// The image is decoded at half of the Settings width and height.
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(mImagePath), Settings.P_WIDTH / 2,
					Settings.P_HEIGHT / 2));
		} else if (mImageUri != null) {
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(
					new File(BitmapUtil.getPath(this, mImageUri)), Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
		}

		findView();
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

	private void findView() {
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mRotateButton = (Button) findViewById(R.id.btn_rotate);
		mConfimButton = (Button) findViewById(R.id.btn_save);
	}

	private void setListener() {
		mCancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mRotateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// Each click turns the image a further 90 degrees from its current angle.
				mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// A new task is made on each click because an AsyncTask instance can be executed
				// only once.
				mConfimTask = new ConfimTask();
				mConfimTask.execute();
			}
		});
	}

	private class ConfimTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The file name is the current time in milliseconds, so two saves in the same
				// millisecond would share one name.
				String photoPath = Settings.CACHE_PATH + File.separator + System.currentTimeMillis() + ".png";
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
				mCropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 0, baos);
				File file = new File(photoPath);
				FileUtils.saveBytesToFile(baos.toByteArray(), file);
				Intent intent = new Intent();
				// The caller reads the saved file path from the "data" extra.
				intent.putExtra("data",photoPath);
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				Log.e("CropActivity", "Failed to save cropped image", e);
				// A non-null return marks failure for onPostExecute, while null means the save
				// succeeded.
				return String.valueOf(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure no result is set here, so the caller gets no data path.
			if (result != null) {
				Toast.makeText(mContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
			}
			finish();
			myProgressDialog.dismiss();
		}
	}

}
