/*
 * Shows the sub devices stored for one controlled device in a horizontal gallery. When the centred
 * item is tapped, its image zooms to full screen and then the menu screen for that sub device
 * opens. The device and three mode flags arrive as intent extras in onCreate and are passed on
 * unchanged, with the chosen sub device, to SelectRmMenuActivity. The list mSubIRTableList is
 * shared by the adapter, the selection listener and the animation. onResume reloads that list from
 * the database and refreshes the gallery, so the list is empty until the first resume. The overlay
 * image mScaleView carries the zoom and is hidden again after pause and on resume.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.LocalImageLoader;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSubRmListActivity extends TitleActivity {

    private Gallery                 mGallery;
    private ImageView               mScaleView;
    /**
     * Filled by queryAllData on every resume; gallery positions index straight into it.
     */
    private List<SubIRTableData>    mSubIRTableList   = new ArrayList<SubIRTableData>();
    private ScaleAnimation          mScaleAnimation;
    /**
     * Set while the zoom animation runs so a second tap cannot start another zoom or launch the
     * menu screen twice.
     */
    private boolean                 mInAnmin          = false;
    private boolean                 mEditGroupButton;
    private boolean                 mAddRmTimer;
    private ManageDevice            mControlDevice;
    private SharedFileUnit          mSharedFileUnit;
    private LocalImageLoader        mLocalImageLoader;
    private ImageView               mStepIconImageView;
    private RelativeLayout          mSelectSubDeviceLayout;
    private BitmapUtils             mBitmapUtils;
    private boolean                 mFromEair;
    private GalleryAdapter          mGalleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_rm_subdevice_layout);
        setBackVisible();

        mLocalImageLoader = new LocalImageLoader();
        mSharedFileUnit = new SharedFileUnit(this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // The cast assumes the caller always supplies INTENT_DEVICE. Its name becomes the title,
        // and its id and MAC key both the sub device query and the image folder.
        mControlDevice = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        setTitle(mControlDevice.getDeviceName());
        findView();
        setListener();

        mGalleryAdapter = new GalleryAdapter();
        mGallery.setAdapter(mGalleryAdapter);
        mSelectSubDeviceLayout.setVisibility(View.VISIBLE);
        // The step indicator shows the first step when this screen starts an edit-button or
        // add-timer flow, and the second step otherwise.
        if (mEditGroupButton || mAddRmTimer) {
            mStepIconImageView.setBackgroundResource(R.drawable.icon_1);
        } else {
            mStepIconImageView.setBackgroundResource(R.drawable.icon_2);
        }

    }

    private void findView() {
        mGallery = (Gallery)findViewById(R.id.subdevice_gallery);
        mScaleView = (ImageView)findViewById(R.id.scale_view);
        mStepIconImageView = (ImageView)findViewById(R.id.step_icon);
        mSelectSubDeviceLayout = (RelativeLayout)findViewById(R.id.select_sub_device_hint_layout);
    }

    private void setListener() {
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Cached on the first load so the overlay's size is set once to half of P_WIDTH by
            // half of P_HEIGHT and then reused for every later selection.
            ViewGroup.LayoutParams layoutParams;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // set gallery image
                mLocalImageLoader.loadImage(Settings.IR_DATA_PATH + File.separator
                        + CommonUnit.removeColon(mControlDevice.getDeviceMac()) + File.separator
                        + mSubIRTableList.get(position).getId() + ".png", mScaleView,
                        Settings.P_WIDTH / 4, Settings.P_HEIGHT / 4, new LocalImageLoader.OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bitmap, View target) {
                                if (layoutParams == null) {
                                    layoutParams = mScaleView.getLayoutParams();
                                    layoutParams.width = Settings.P_WIDTH / 2;
                                    layoutParams.height = Settings.P_HEIGHT / 2;
                                }
                                // The overlay is resized even when no bitmap was decoded, so the
                                // zoom factors computed in startAnmin start from half size.
                                mScaleView.setLayoutParams(layoutParams);
                                if (bitmap != null) {
                                    ((ImageView)target).setImageBitmap(bitmap);
                                }
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only on a tap on the item already selected. This works because getItem
                // returns the position, so the selected item equals its own index. Taps on other
                // items, and any tap while an animation runs, do nothing here.
                if (position == (Integer)mGallery.getSelectedItem() && !mInAnmin) {
                    // start application show subdevice config page
                    if (0 == mSubIRTableList.get(position).getType() && !mFromEair) {
                        CommonUnit.toastShow(SelectSubRmListActivity.this,
                                R.string.can_not_add_clound_ac);
                    } else if (mSubIRTableList.get(position).getType() == 11) {
                        CommonUnit.toastShow(SelectSubRmListActivity.this,
                                R.string.rf_temp_unexist);
                    } else {
                        // The title bar is hidden for the zoom, and onResume shows it again.
                        setTitleGone();
                        startAnmin(position);
                    }
                }
            }
        });
    }

    private void startAnmin(final int postion) {
        int[] location = new int[2];
        mScaleView.getLocationOnScreen(location);
        // The factors grow the overlay from its current size to the screen size settings, around
        // its centre. With the overlay at half width and half height, both factors come to 2.
        mScaleAnimation = new ScaleAnimation(1f, Settings.P_WIDTH / (float)mScaleView.getWidth(),
                1f, Settings.P_HEIGHT / (float)mScaleView.getHeight(),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(200);
        // Fill after keeps the enlarged state once the animation ends, so the overlay stays
        // covering the screen while the next activity opens with no transition.
        mScaleAnimation.setFillEnabled(true);
        mScaleAnimation.setFillAfter(true);
        mScaleAnimation.setFillBefore(false);

        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mInAnmin = true;
                mScaleView.setVisibility(View.VISIBLE);
                // The chosen position is saved under the device MAC as soon as the zoom starts,
                // and the title switches to the sub device name.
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
                // Passes on the sub device, the device and all three mode flags, and always sets
                // INTENT_FROM_SCENE to true.
                intent.putExtra("INTENT_SUB_RM", (Serializable)mSubIRTableList.get(postion));
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                intent.putExtra("INTENT_EDIT_BUTTON", mEditGroupButton);
                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                intent.putExtra("INTENT_FROM_EAIR", mFromEair);
                intent.putExtra("INTENT_FROM_SCENE", true);
                intent.setClass(SelectSubRmListActivity.this, SelectRmMenuActivity.class);
                startActivity(intent);
                // Zero transitions leave the zoomed overlay as the only visual change between the
                // two screens.
                overridePendingTransition(0, 0);
            }
        });
        mScaleView.startAnimation(mScaleAnimation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted to the main thread queue, so the reset runs after onPause returns. Clearing fill
        // after drops the kept enlarged state so the overlay is not left zoomed when it is shown
        // again.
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
        // Undoes the zoom state: hides the overlay and restores the device name title and the
        // title bar.
        mScaleView.setVisibility(View.INVISIBLE);
        setTitle(mControlDevice.getDeviceName());
        setTitleVisible();
        // The reload must come before notifyDataSetChanged so the gallery counts and draws the
        // fresh list.
        queryAllData();
        mGalleryAdapter.notifyDataSetChanged();
    }

    // load all sub devices of the controlled device
    private void queryAllData() {
        try {
            // Cleared first, so a failing query leaves an empty gallery rather than stale rows.
            mSubIRTableList.clear();
            SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
            mSubIRTableList.addAll(subIRTableDataDao.queryRmSubDeviceByDeviceId(
                    mControlDevice.getId(), mControlDevice.getDeviceMac()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over mSubIRTableList whose items are just their positions, which the click check in
     * setListener relies on.
     */
    private class GalleryAdapter extends BaseAdapter {

        /**
         * One LayoutParams object, taken from the first inflated item and sized to half the screen
         * settings, is applied to every item view.
         */
        ViewGroup.LayoutParams layoutParams;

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated and tagged with a holder, and recycled rows reuse the tagged
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.rm_gallery_item_layout, null);
                viewHolder.templateImg = (ImageView)convertView.findViewById(R.id.template_img);
                viewHolder.templateIcon = (ImageView)convertView.findViewById(R.id.template_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if (layoutParams == null) {
                layoutParams = viewHolder.templateImg.getLayoutParams();
                layoutParams.width = Settings.P_WIDTH / 2;
                layoutParams.height = Settings.P_HEIGHT / 2;
            }
            viewHolder.templateImg.setLayoutParams(layoutParams);

            // Uses the same picture path as the selection listener, so each gallery item and the
            // overlay show the same file.
            mLocalImageLoader.loadImage(Settings.IR_DATA_PATH + File.separator
                    + CommonUnit.removeColon(mControlDevice.getDeviceMac()) + File.separator
                    + mSubIRTableList.get(position).getId() + ".png", viewHolder.templateImg,
                    Settings.P_WIDTH / 4, Settings.P_HEIGHT / 4, new LocalImageLoader.OnLoadListener() {
                        @Override
                        public void onLoad(Bitmap bitmap, View target) {
                            if (bitmap != null) {
                                ((ImageView)target).setImageBitmap(bitmap);
                            }
                        }
                    });
            // The small icon is loaded from the same device folder, using the file name stored in
            // the record's icon field.
            mBitmapUtils.display(
                    viewHolder.templateIcon,
                    Settings.IR_DATA_PATH
                            + File.separator
                            + CommonUnit.removeColon(mControlDevice.getDeviceMac())
                            + File.separator
                            + mSubIRTableList.get(position).getIcon());
            return convertView;
        }

        class ViewHolder {
            private ImageView templateImg;
            private ImageView templateIcon;
        }
    }
}
