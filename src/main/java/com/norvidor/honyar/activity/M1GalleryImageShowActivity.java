/*
 * Previews one gallery drawable, chosen by the launching intent, as the background of an image
 * view, and saves it as a PNG when the user confirms. Cancel closes without saving. Confirm
 * decodes the drawable, writes it to a file picked by the "INTENT_INDEX" extra, drops any cached
 * bitmap for that path, then returns RESULT_OK to the caller.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class M1GalleryImageShowActivity extends BaseActivity{
	private ImageView mShowImageView;
	private Button mCancelButton;
	private Button mConfimButton;
	private int mShowImageResID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_gallery_show_layout);
		findView();
		setListener();
		// The extra carries a drawable resource id, not an index; without it the first gallery
		// image is shown. The id is kept in the field because confirm decodes the same resource
		// again.
		mShowImageResID = getIntent().getIntExtra("INTENT_ACTION", R.drawable.m1_img_1);
		mShowImageView.setBackgroundResource(mShowImageResID);
	}

	private void findView(){
		mShowImageView = (ImageView) findViewById(R.id.show_image);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mConfimButton = (Button) findViewById(R.id.btn_save);
	}
	
	private void setListener(){
		mCancelButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same bitmap loader the rest of the app uses to show these saved images, so its
				// cache is cleared below.
				BitmapUtils mBitmapUtils = BitMapHelpUnit.getBitmapUtils(M1GalleryImageShowActivity.this);
				// An "INTENT_INDEX" of M1GalleryActivity.HOME saves to a fixed temp file and opens the
				// home page with config 3. Any other value saves under the current device's MAC.
				if(getIntent().getIntExtra("INTENT_INDEX", 0) == M1GalleryActivity.HOME){
					FileUtils.saveBitmapToFile(BitmapUtil.readBitMap(M1GalleryImageShowActivity.this, mShowImageResID), Settings.TEMP_PATH + File.separator + "E-Control.png");
					// The file path stays the same on every save, so a cached bitmap for it would
					// keep showing the old image unless it is cleared.
					mBitmapUtils.clearCache(Settings.TEMP_PATH + File.separator + "E-Control.png");
					Intent intent = new Intent();
					intent.setClass(M1GalleryImageShowActivity.this, HomePageActivity.class);
					intent.putExtra("INTENT_CONFIG", 3);
					startActivity(intent);
					setResult(RESULT_OK, null);
					finish();
				}else{
					// The name comes from the MAC of RmtApplaction.mControlDevice, so a device
					// must already be selected when confirm is tapped.
					FileUtils.saveBitmapToFile(BitmapUtil.readBitMap(M1GalleryImageShowActivity.this, mShowImageResID),
							Settings.M1_PATA + File.separator + 
							RmtApplaction.mControlDevice.getDeviceMac() + ".png");
					mBitmapUtils.clearCache(Settings.M1_PATA + File.separator + 
							RmtApplaction.mControlDevice.getDeviceMac() + ".png");
				}
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}
}
