/*
 * Shows a grid of built-in images, each tile a quarter of Settings.P_WIDTH square, for choosing a
 * picture. The intent's "INTENT_INDEX" extra picks the image set, and HOME (1) appends an extra
 * last tile. Tapping that tile writes the home_null bitmap to a temporary PNG, drops that path
 * from the xUtils bitmap cache and returns to HomePageActivity. Any other tile opens
 * M1GalleryImageShowActivity with its drawable id, and an OK result from it closes the gallery as
 * well.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class M1GalleryActivity extends TitleActivity {
	/**
	 * Value of the "INTENT_INDEX" extra that selects the home set with its extra last tile.
	 */
	public static final int HOME = 1;
	private GridView mM1GridView;
	private int mImageWidth;
	private int[] mGalleryImageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_gallery_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.gallery, R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));

		initPic();
		findView();
		setListener();
		mM1GridView.setAdapter(new GalleryAdapter());
		// Set after the adapter is attached; getView reads it when tiles are bound, so a P_WIDTH
		// of 1080 gives 270-pixel tiles.
		mImageWidth = (Settings.P_WIDTH / 4);
	}

	private void initPic() {
		// Without the extra the default 0 is used, giving the eight-image set.
		int index = getIntent().getIntExtra("INTENT_INDEX", 0);
		if (HOME == index) {
			mGalleryImageIds = new int[] { R.drawable.m1_img_1, R.drawable.m1_img_2, R.drawable.m1_img_3,
					R.drawable.m1_img_4, R.drawable.m1_img_5, R.drawable.m1_img_6, R.drawable.home_default_bg,
					R.drawable.m1_img_7, R.drawable.no_pic };
		} else {
			mGalleryImageIds = new int[] { R.drawable.m1_img_1, R.drawable.m1_img_2, R.drawable.m1_img_3,
					R.drawable.m1_img_4, R.drawable.m1_img_5, R.drawable.m1_img_6, R.drawable.home_default_bg,
					R.drawable.m1_img_7 };
		}
	}

	private void findView() {
		mM1GridView = (GridView) findViewById(R.id.m1_gallery_view);
	}

	private void setListener() {
		mM1GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both conditions must hold: in home mode the last tile is index 8 of 9. Outside
				// home mode the last tile, index 7, goes to the normal preview branch.
				if ((HOME == getIntent().getIntExtra("INTENT_INDEX", 0))
						&& (mGalleryImageIds.length - 1 == position)) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_null);
					FileUtils.saveBitmapToFile(bitmap, Settings.TEMP_PATH + File.separator + "E-Control.png");
					BitmapUtils bitmapUtils = BitMapHelpUnit.getBitmapUtils(M1GalleryActivity.this);
					// Clearing the cache entry for this path makes later loads read the newly
					// written file instead of a bitmap cached earlier.
					bitmapUtils.clearCache(Settings.TEMP_PATH + File.separator + "E-Control.png");
					Intent intent = new Intent();
					intent.setClass(M1GalleryActivity.this, HomePageActivity.class);
					intent.putExtra("INTENT_CONFIG", 3);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					// The index is forwarded so the preview screen knows which set it came from.
					intent.putExtra("INTENT_INDEX", getIntent().getIntExtra("INTENT_INDEX", 0));
					intent.setClass(M1GalleryActivity.this, M1GalleryImageShowActivity.class);
					intent.putExtra("INTENT_ACTION", mGalleryImageIds[position]);
					// The request code 0 is not checked when the result comes back.
					startActivityForResult(intent, 0);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result closes the gallery, whatever the request code.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGalleryImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mGalleryImageIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.m1_galley_item_layout, null);
				viewHolder.item = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Layout params are set on every bind, so recycled tiles also become
			// mImageWidth-square.
			viewHolder.item.setLayoutParams(new LinearLayout.LayoutParams(mImageWidth, mImageWidth));
			viewHolder.item.setImageResource(mGalleryImageIds[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView item;
		}

	}
}
