/*
 * Shows the custom buttons of one sub remote as freely placed round buttons in a frame, and lets
 * the user drag each one to a new position that is saved to the database when the finger lifts.
 * onResume and onActivityResult reload the buttons from the database, sorted by index, and rebuild
 * every button view from that list. The add action opens a button editor with the next free index,
 * and save either goes back or, in RF mode, shows a guide whose next button goes back. The body
 * frame's size is recorded on window focus changes, and the drag code uses it as the bounds for
 * each move.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the OnTouchListener for every button it creates, so the drag fields below hold
 * one drag state shared by all buttons.
 */
public class EditRmCustom2Activity extends TitleActivity implements View.OnTouchListener {
    /**
     * Refilled in place by querAllButton in index order; the add handler relies on that order when
     * it reads the last element.
     */
    private List<ButtonData> mIrButtonList = new ArrayList<ButtonData>();

    /**
     * Side length in pixels of every square button, converted from 70dp.
     */
    private int                 mButtonWandH;
    private SubIRTableData      mSubIRTableData;
    private FrameLayout         mBoadyLayout;
    private FrameLayout         mContentLayout;
    private RelativeLayout      mSaveRFGuideLayout;
    private BitmapUtils         mBitmapUtils;
    private Button              mSaveRFNextButton;
    private ButtonDataDao       mButtonDataDao;
    private ImageView           mEditHintView;
    private SharedFileUnit      mSharedFileUnit;
    /**
     * Icon directory built from the data path and the device MAC with its colons removed, ending
     * in a separator so that addButton can append a background file name.
     */
    private String              mButtonIconPath;
    private ManageDevice        mDevice;
    /**
     * Body size in pixels; onTouch clamps every move against these two values.
     */
    private int                 mBodyWidth;
    private int                 mBodyHeight;
    private boolean             mEditRF     = false;

    /**
     * Last raw screen position of the pointer, truncated to whole pixels; each MOVE applies only
     * the offset since the previous event and then resets these values.
     */
    private float lastX;
    private float lastY;

    /**
     * Latest button position inside the body; ACTION_DOWN sets it to the current position, so a
     * tap without movement saves the position unchanged.
     */
    private float left = 0;
    private float top  = 0;

    // Index of the button being dragged, Integer.MAX_VALUE when none
    private int tagButton = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_rm_custom2_layout);
        // Read from the application before the icon path is built, because mButtonIconPath
        // dereferences it.
        mDevice = RmtApplaction.mControlDevice;
        // The intent must carry this serializable sub remote; its id keys the button query and the
        // first-in hint flag.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mSharedFileUnit = new SharedFileUnit(this);
        setTitle(mSubIRTableData.getName());
        mEditRF = getIntent().getBooleanExtra("INTENT_EDIT_RF", false);
        mButtonWandH = CommonUnit.dip2px(this, 70);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac())
                + File.separator;
        // findView runs before setListener because the listeners attach to the views it finds; the
        // buttons themselves are built later in onResume.
        findView();
        setListener();
    }

    private void findView() {
        mSaveRFGuideLayout = (RelativeLayout) findViewById(R.id.save_guide_layout);
        mSaveRFNextButton = (Button) findViewById(R.id.btn_next);
        mEditHintView = (ImageView) findViewById(R.id.edit_custom2_hint);
        mBoadyLayout = (FrameLayout) findViewById(R.id.body_layout);
        mContentLayout = (FrameLayout) findViewById(R.id.content_layout);

        // The hint overlay is visible while the stored first-in flag for this sub remote's id is
        // true; tapping it records the flag through putCustom2EditFisrtIn and hides the overlay.
        if (mSharedFileUnit.getCustom2EditFisrtIn(mSubIRTableData.getId())) {
            mEditHintView.setVisibility(View.VISIBLE);
        } else {
            mEditHintView.setVisibility(View.GONE);
        }
        mEditHintView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mSharedFileUnit.putCustom2EditFisrtIn(mSubIRTableData.getId());
                mEditHintView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here instead of in onCreate, since a view reports width and height 0 until it has
        // been laid out.
        mBodyWidth = mBoadyLayout.getWidth();
        mBodyHeight = mBoadyLayout.getHeight();
    }

    private void setListener() {
        mSaveRFNextButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        setSaveButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // In RF mode saving hides the title and content and shows the guide, whose next
                // button calls back(); otherwise save calls back() directly.
                if (mEditRF) {
                    setTitleGone();
                    mSaveRFGuideLayout.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.GONE);
                } else {
                    back();
                }
            }
        });

        setAddButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent(EditRmCustom2Activity.this, RmEditCoustomButtonActivity.class);
                // The next index is 0 for an empty list, else the last index plus one, e.g.
                // indices 0, 1, 4 give 5; this holds only because querAllButton returns the
                // buttons sorted by index.
                if (mIrButtonList.isEmpty()) {
                    intent.putExtra("INTENT_INDEX", 0);
                } else {
                    intent.putExtra("INTENT_INDEX", mIrButtonList.get(mIrButtonList.size() - 1).getIndex() + 1);
                }
                intent.putExtra("INTENT_EDIT_RF", mEditRF);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                // Started without a result request; the new button appears through the reload in
                // onResume.
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only the button that received ACTION_DOWN is moved until ACTION_UP or ACTION_CANCEL clears tagButton, so
        // a second finger on another button cannot drag it at the same time. The tag is always the
        // ButtonData set in addButton.
        if (tagButton==Integer.MAX_VALUE || tagButton == ((ButtonData)v.getTag()).getIndex()) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Claims the drag for this button and records the starting pointer and view
                    // position.
                    tagButton = ((ButtonData)v.getTag()).getIndex();
                    lastX = (int) ev.getRawX();
                    lastY = (int) ev.getRawY();

                    left = v.getLeft();
                    top = v.getTop();

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = ev.getRawX() - lastX;
                    float dy = ev.getRawY() - lastY;
                    
                    // Clamp example: body width 1000, button width 210, left 50, dx -80 gives left
                    // -30, which is reset to 0 with right 210; a left of 850 with dx +10 gives
                    // right 1070, which is clamped to 1000 with left 790.
                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    float right = v.getRight() + dx;
                    float bottom = v.getBottom() + dy;
                    
                    // Keep the button inside the body layout
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                            
                    if (right > mBodyWidth) {
                        right = mBodyWidth;
                        left = right - v.getWidth();
                    }
                            
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                            
                    if (bottom  > mBodyHeight) {
                        bottom = mBodyHeight;
                        top = bottom - v.getHeight();
                    } 
                            
                            
                    // layout() moves the view without changing its layout params, so a later
                    // relayout would put it back at the old margins; ACTION_UP therefore writes
                    // the margins.
                    v.layout((int)left, (int)top, (int)right, (int)bottom);
                            
                    lastX = (int) ev.getRawX();
                    lastY = (int) ev.getRawY();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Releases the drag so that the next ACTION_DOWN on any button can start one.
                    tagButton = Integer.MAX_VALUE;

                    // Casting to FrameLayout params is valid because addButton gives every button
                    // FrameLayout.LayoutParams.
                    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    lParams.gravity = Gravity.LEFT | Gravity.TOP;
                    lParams.leftMargin = (int) left;
                    lParams.topMargin = (int) top;
                    v.setLayoutParams(lParams);

                    ButtonData irButton = (ButtonData) v.getTag();
                    if (irButton != null) {
                        // Stores the same pixel values used as margins, so initView later rebuilds
                        // the button at this spot.
                        updateButton(left, top, irButton.getIndex(), irButton);
                    }
                    break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the Button's own touch handling also
        // runs.
        return false;
    }

    /**
     * The DAO is created lazily and shared with querAllButton; a SQLException is only printed, and
     * the ButtonData object in memory still keeps the new coordinates.
     */
    private void updateButton(float x, float y,int index, ButtonData buttonTable) {
        try {
            buttonTable.setX(x);
            buttonTable.setY(y);
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataDao.createOrUpdate(buttonTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads and rebuilds for any request or result code.
        querAllButton();
        initView();
    }

    private void deleteButtonKey(ButtonData irButton) {
        try {
            // Builds a new DAO on each call instead of reusing mButtonDataDao.
            ButtonDataDao daButtonDao = new ButtonDataDao(getHelper());
            daButtonDao.delete(irButton);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the view's location on screen and returns true when the event's x and y lie within
     * that box, edges included.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
                || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    private void initView() {
        // Clearing first keeps repeated onResume or onActivityResult calls from adding the same
        // buttons twice.
        mBoadyLayout.removeAllViews();
        for(ButtonData button : mIrButtonList){
            addButton(button.getX(), button.getY(), button.getType(), button);
        }
    }

    /**
     * The button is placed by its left and top margins measured from the body's top-left corner,
     * matching what onTouch saves.
     */
    private void addButton(float x, float y,int index, ButtonData irButton) {
        Button mAddNewButton = new Button(this);
        mAddNewButton.setOnTouchListener(EditRmCustom2Activity.this);
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mButtonWandH, mButtonWandH);
        lParams.gravity = Gravity.LEFT | Gravity.TOP;
        lParams.leftMargin = (int) x;
        lParams.topMargin = (int) y;
        mAddNewButton.setLayoutParams(lParams);
        // The icon loads asynchronously from the device's icon directory; on success it is cropped
        // to a circle and used as the background, and on failure a default drawable is used.
        mBitmapUtils.display(mAddNewButton, mButtonIconPath + irButton.getBackground(),
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3,
                            BitmapLoadFrom arg4) {
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                    }

                    @Override
                    public void onLoadFailed(View view, String arg1, Drawable arg2) {
                        view.setBackgroundResource(R.drawable.btn_custom_normal);
                    }
                });
        mAddNewButton.setTextColor(Color.WHITE);
        mAddNewButton.setMaxLines(2);
        mAddNewButton.setText(irButton.getName());
        mAddNewButton.setPadding(5, 5, 5, 5);
        mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The tag links the view to its ButtonData; onTouch reads the index and coordinates from
        // it.
        mAddNewButton.setTag(irButton);
        mBoadyLayout.addView(mAddNewButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so buttons added in the editor show up on return.
        querAllButton();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void querAllButton() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // Clearing and refilling keep the same list instance; if the query throws after the
            // clear, the list stays empty and no buttons are drawn.
            mIrButtonList.clear();
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
