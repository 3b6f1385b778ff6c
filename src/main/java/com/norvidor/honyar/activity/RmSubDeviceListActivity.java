/*
 * Shows the sub-devices stored for the device held in RmtApplaction.mControlDevice as a horizontal
 * Gallery, with one extra trailing entry that opens the add screen. queryAllData rebuilds the
 * shared list from the database on create, on new intent and on resume, and the adapter and all
 * listeners index into that same list. Tapping the centred item plays a scale animation on a
 * preview image and then opens RmMenuActivity. The chosen position is saved per device MAC and
 * restored as the selection. A long press confirms deletion, which runs in DeleteSubDeviceTask and
 * closes the screen once no real entries remain.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.LocalImageLoader;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmSubDeviceListActivity extends TitleActivity {

	private Gallery mGallery;

	private GalleryAdapter mGalleryAdapter;

	private ImageView mScaleView;

	/**
	 * Once queryAllData succeeds, the last element is always an empty SubIRTableData placeholder
	 * for the add tile, so real entries occupy indices 0 to size-2.
	 */
	private List<SubIRTableData> mSubIRTableList = new ArrayList<SubIRTableData>();

	private SharedFileUnit mSharedFileUnit;

	private ScaleAnimation mScaleAnimation;

	/**
	 * Set while the scale animation runs so a second tap cannot start another animation on top of
	 * it.
	 */
	private boolean mInAnmin = false;

	/**
	 * Lets onResume send the user to the add screen only once; the next resume with no real
	 * entries finishes the activity instead.
	 */
	private boolean mFirstLogin = true;

	private LocalImageLoader mLocalImageLoader;

	private BitmapUtils mBitmapUtils;
	
	private ManageDevice mControlDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rm_subdevice_layout);
		setBackVisible();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mLocalImageLoader = new LocalImageLoader();
		mSharedFileUnit = new SharedFileUnit(this);
		mControlDevice = RmtApplaction.mControlDevice;
		setTitle(mControlDevice.getDeviceName());
		findView();
		setListener();
		queryAllData();
		mGalleryAdapter = new GalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		// The saved index is clamped to 0 when it is out of range: a saved 3 with a list of size 3
		// (two devices plus the add tile) selects 0.
		if (mSharedFileUnit.getRmPosition(mControlDevice.getDeviceMac()) >= mSubIRTableList.size()) {
			mGallery.setSelection(0);
		} else {
			mGallery.setSelection(mSharedFileUnit.getRmPosition(mControlDevice.getDeviceMac()));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		queryAllData();
		mGalleryAdapter.notifyDataSetChanged();
		if (mSharedFileUnit.getRmPosition(mControlDevice.getDeviceMac()) >= mSubIRTableList.size()) {
			mGallery.setSelection(0);
		} else {
			mGallery.setSelection(mSharedFileUnit.getRmPosition(mControlDevice.getDeviceMac()));
		}
	}

	private void findView() {
		mGallery = (Gallery) findViewById(R.id.subdevice_gallery);
		mScaleView = (ImageView) findViewById(R.id.scale_view);
	}

	private void setListener() {
		// setting
		setSettingButtonOnclick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RmSubDeviceListActivity.this, RmSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);

			}
		});

		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			private ViewGroup.LayoutParams layoutParams;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only real entries load a preview; selecting the add tile leaves the previous
				// preview in mScaleView.
				if (position < mSubIRTableList.size() - 1) {
					mLocalImageLoader.loadImage(Settings.IR_DATA_PATH + File.separator + 
					            CommonUnit.removeColon(mControlDevice.getDeviceMac()) 
					            + File.separator + mSubIRTableList.get(position).getId() + ".png", 
											mScaleView, Settings.P_WIDTH / 4, Settings.P_HEIGHT / 4, new LocalImageLoader.OnLoadListener() {

											@Override
											public void onLoad(Bitmap bitmap, View targetView) {
												// The params are fetched and sized to half the
												// screen once, then reused on later loads. The
												// bitmap is decoded at a quarter of the screen size
												// but shown in this half-size view.
												if (layoutParams == null) {
													layoutParams = mScaleView.getLayoutParams();
													layoutParams.width = Settings.P_WIDTH / 2;
													layoutParams.height = Settings.P_HEIGHT / 2;
												}
												mScaleView.setLayoutParams(layoutParams);
												if (bitmap != null) {
													((ImageView) targetView).setImageBitmap(bitmap);
												}
											}
										});
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mGallery.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The add tile cannot be deleted. Returning false leaves the long press
				// unconsumed.
				if (position < mSubIRTableList.size() - 1) {
					deleteSubDevice(mSubIRTableList.get(position));
				}
				return false;
			}
		});

		mGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the position itself, so this holds only when the tapped item is
				// the one already centred; taps on other items do nothing here.
				if (position == ((Integer) mGallery.getSelectedItem()).intValue()) {
					// Entries whose type equals 11 only show a toast and never open their menu.
					if (mSubIRTableList.get(position).getType() == 11) {
						CommonUnit.toastShow(RmSubDeviceListActivity.this, R.string.rf_temp_unexist);
					} else if (position < mSubIRTableList.size() - 1) {
						if (!mInAnmin) {
							setTitleGone();
							startAnmin(position);
						}
					} else {
						toAddSubDeviceActivity(null);
					}

				}

			}
		});

	}

	/**
	 * @param postion
	 */
	private void startAnmin(final int postion) {
		int[] location = new int[2];
		mScaleView.getLocationOnScreen(location);
        // Scales from the view's current size to full screen about its centre: a preview 540
        // pixels wide on a 1080 pixel screen gets an x factor of 2.0.
        mScaleAnimation = new ScaleAnimation(1.0f, (float) Settings.P_WIDTH / mScaleView.getWidth(), 1.0f,
				(float) Settings.P_HEIGHT / mScaleView.getHeight(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(200);
		mScaleAnimation.setFillEnabled(true);
		// Fill-after keeps the enlarged image in place when the animation ends, so the next
		// activity, opened with no transition, appears to grow out of the preview.
		mScaleAnimation.setFillAfter(true);
		mScaleAnimation.setFillBefore(false);
		mScaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mInAnmin = true;
				mScaleView.setVisibility(View.VISIBLE);
				// Saving the position here means a return to this screen reselects the sub-device
				// that was opened.
				mSharedFileUnit.putRmPostion(mControlDevice.getDeviceMac(), postion);
				setTitle(mSubIRTableList.get(postion).getName());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInAnmin = false;
				Intent intent = new Intent();
				// The chosen entry goes to RmMenuActivity as an extra; the fill state is undone
				// later in onPause.
				intent.putExtra("INTENT_SUB_RM", mSubIRTableList.get(postion));
				intent.setClass(RmSubDeviceListActivity.this, RmMenuActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		mScaleView.startAnimation(mScaleAnimation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The reset is posted to the main message queue, so it runs on a later loop turn rather
		// than inside onPause. It clears the fill flags and hides the enlarged preview so it is
		// gone on return.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				if (mScaleAnimation != null) {
					mScaleAnimation.setFillEnabled(false);
					mScaleAnimation.setFillAfter(false);
					mScaleAnimation.setFillBefore(false);
					mScaleView.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mScaleView.setVisibility(View.INVISIBLE);
		setTitle(mControlDevice.getDeviceName());
		setTitleVisible();
		queryAllData();
		mGalleryAdapter.notifyDataSetChanged();
		// Size 1 means only the add tile is present; an empty list happens only when the query
		// threw after the list was cleared.
		if (mSubIRTableList.isEmpty() || mSubIRTableList.size() == 1) {
			if (mFirstLogin) {
				mFirstLogin = false;
				// This resume runs again when the add screen returns; if still nothing was added,
				// the else branch closes this screen.
				toAddSubDeviceActivity(null);
			} else {
				finish();
			}
		}
	}

	/**
	 * @param subIRTableData
	 */
	private void toAddSubDeviceActivity(SubIRTableData subIRTableData) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM_DEVICE", subIRTableData);
		if (subIRTableData == null) {
			// For a new entry the position sent is the list size including the add tile, e.g. 3
			// for two devices; for an existing one it is the current Gallery selection.
			intent.putExtra("INTENT_SUB_RM_POSITION", mSubIRTableList.size());
		} else {
			intent.putExtra("INTENT_SUB_RM_POSITION", mGallery.getSelectedItemPosition());
		}
		intent.setClass(this, AddRmSubDeviceActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * @param subIRTableData
	 */
	private void deleteSubDevice(final SubIRTableData subIRTableData) {
		BLAlert.showAlert(this, R.string.delete_masterplate, new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
							case 0 :
								// Button index 0 starts the background delete; any other button
								// dismisses without action.
								new DeleteSubDeviceTask().execute(subIRTableData);
								break;
							default :
								break;
						}
					}

				});
	}

	private void queryAllData() {
		try {
			// Clearing first means a failed query leaves the list empty with no add tile, which
			// onResume treats like having no devices.
			mSubIRTableList.clear();
			SubIRTableDataDao tableData = new SubIRTableDataDao(getHelper());
			mSubIRTableList.addAll(tableData.queryRmSubDeviceByDeviceId(mControlDevice.getId(),mControlDevice.getDeviceMac()));
			// trailing empty entry stands for the "add" item
			mSubIRTableList.add(new SubIRTableData());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private class GalleryAdapter extends BaseAdapter {

		/**
		 * One LayoutParams object, sized to half the screen on the first call, is shared by the
		 * image view of every item.
		 */
		private ViewGroup.LayoutParams layoutParams;

		@Override
		public int getCount() {
			return mSubIRTableList.size();
		}

		@Override
		public Integer getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// New rows are inflated only when the Gallery has no view to recycle; recycled
				// rows keep their ViewHolder in the tag.
				convertView = getLayoutInflater().inflate(R.layout.rm_gallery_item_layout, null);
				viewHolder.templateImg = (ImageView) convertView.findViewById(R.id.template_img);
				viewHolder.templateIcon = (ImageView) convertView.findViewById(R.id.template_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (layoutParams == null) {
				layoutParams = viewHolder.templateImg.getLayoutParams();
				layoutParams.width = Settings.P_WIDTH / 2;
				layoutParams.height = Settings.P_HEIGHT / 2;
			}
			viewHolder.templateImg.setLayoutParams(layoutParams);
			// The last position is the add tile: the icon is hidden and the add drawable is
			// centred rather than stretched.
			if (position == mSubIRTableList.size() - 1) {
				viewHolder.templateIcon.setVisibility(View.GONE);
				viewHolder.templateImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				viewHolder.templateImg.setImageResource(R.drawable.btn_add);
			} else {
				viewHolder.templateIcon.setVisibility(View.VISIBLE);
				viewHolder.templateImg.setScaleType(ImageView.ScaleType.FIT_XY);
				// Real entries read their preview from a per-device folder named after the MAC
				// with colons removed, using the entry id plus ".png", and read their icon file
				// from the same folder by the entry's icon name.
				mLocalImageLoader.loadImage(Settings.IR_DATA_PATH + File.separator 
				             + CommonUnit.removeColon(mControlDevice.getDeviceMac()) 
				             + File.separator + mSubIRTableList.get(position).getId() + ".png", 
									viewHolder.templateImg, Settings.P_WIDTH / 4, Settings.P_HEIGHT / 4, new LocalImageLoader.OnLoadListener() {

										@Override
										public void onLoad(Bitmap bitmap, View targetView) {
											if (bitmap != null) {
												((ImageView) targetView).setImageBitmap(bitmap);
											}
										}
									});
				mBitmapUtils.display(viewHolder.templateIcon, Settings.IR_DATA_PATH + File.separator 
				                  + CommonUnit.removeColon(mControlDevice.getDeviceMac()) 
				                  + File.separator + mSubIRTableList.get(position).getIcon());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView templateImg;

			ImageView templateIcon;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalImageLoader = null;
		mScaleAnimation = null;
		// A null list tells a still-running DeleteSubDeviceTask that the activity is gone, and
		// onPostExecute returns early.
		mSubIRTableList = null;
		System.gc();
	}

	/**
	 * The dialog is shown on the UI thread, the database delete runs on a worker thread, and the
	 * list and adapter are updated back on the UI thread.
	 */
	class DeleteSubDeviceTask extends AsyncTask<SubIRTableData, Void, Void> {

		MyProgressDialog myProgressDialog;

		SubIRTableData mSubIRTableData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmSubDeviceListActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(RmSubDeviceListActivity.this.getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(SubIRTableData... params) {
			try {
				// The entry is kept in a field so onPostExecute can remove the same object from
				// the list.
				mSubIRTableData = params[0];
				SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
				subIRTableDataDao.deleteRmSubDevice(mControlDevice,mSubIRTableData);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mSubIRTableList == null) {
				return;
			}
			myProgressDialog.dismiss();
			// Removal is by object, and the object came from the list, so the matching entry is
			// removed without any index arithmetic.
			mSubIRTableList.remove(mSubIRTableData);
			mGalleryAdapter.notifyDataSetChanged();
			// When only the add tile remains, the add screen is opened and this screen is closed
			// behind it.
			if (mSubIRTableList.isEmpty() || mSubIRTableList.size() == 1) {
				toAddSubDeviceActivity(null);
				finish();
			}
		}
	}

}
