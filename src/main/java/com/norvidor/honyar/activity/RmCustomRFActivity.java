/*
 * Shows a free-form remote for one sub-remote. Its buttons are read from the database and placed
 * at their stored x/y offsets inside a FrameLayout. A tap saves that button as the last key, turns
 * it green and sends the codes stored for it through RmUnit. A long press opens a grid menu to
 * edit it, add a timer or delete it. onResume loads the last key, then the buttons, then rebuilds
 * the views, and onActivityResult reloads the buttons the same way. The DAOs are created on first
 * use from getHelper(), and mInSendCode is shared between sendRmCode and its callback.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.LastKeyDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.LastKey;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.RmUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.BLGrildAlert.BLGrildItem;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.PressDarkButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Before onCreate runs, RmtApplaction.mControlDevice must be set and the launching intent must
 * carry INTENT_SUB_RM, because both are dereferenced without null checks.
 */
public class RmCustomRFActivity extends BaseActivity {

    /**
     * mBoadyLayout holds one view per button and is rebuilt by initView, while mFirstInLayout is
     * the overlay shown on first entry.
     */
    private FrameLayout                 mBoadyLayout, mFirstInLayout;
    private ManageDevice                mDevice;
    private RmUnit                      mRmUnit;

    private SubIRTableData              mSubIRTableData;
    /**
     * Order is edit, timer, delete, and the position in this list is the index handled by the
     * long-press switch (0, 1, 2).
     */
    private List<BLGrildItem>           mRM2DialogItemList = new ArrayList<BLGrildItem>();
    /**
     * Buttons of the current sub-remote in index order; querAllButton refills it and deleteButton
     * removes from it.
     */
    private List<ButtonData>            mIrButtonList      = new ArrayList<ButtonData>();
    private CodeDataDao                 mCodeDataDao;
    private ButtonDataDao               mButtonDataDao;
    private BitmapUtils                 mBitmapUtils;
    /**
     * Directory prefix for icon files, with each button's background string appended in addButton.
     */
    private String                      mButtonIconPath;
    /**
     * Side length in pixels of every square button, converted from 70dp.
     */
    private int                         mButtonWandH;

    /**
     * Set in the send callback's onPreExecute and cleared in onPostExecute; while it is true, taps
     * still save the last key but send nothing.
     */
    private boolean                     mInSendCode        = false;
    private ProgressBar                 mProgressBar;
    private LastKeyDao                  mLastKeyDao;
    /**
     * Row for the last pressed button of this sub-remote, holding that button's index; it is null
     * until one is found or first saved.
     */
    private LastKey                     mLastKey;
    /**
     * Button view currently shown in green, so the next tap can turn it back to white.
     */
    private PressDarkButton             mLastPressText;
    private SharedFileUnit              mSharedFileUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom2_layout);
        // Device comes from a static application field rather than from the intent.
        mDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mButtonWandH = CommonUnit.dip2px(this, 70);
        mRmUnit = new RmUnit(mDevice,this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // Icons live in a folder per device, named from the MAC passed through
        // CommonUnit.removeColon.
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator
                + CommonUnit.removeColon(mDevice.getDeviceMac()) + File.separator;
        mSharedFileUnit = new SharedFileUnit(this);
        // Must run after mSharedFileUnit and mSubIRTableData are assigned, since findView reads
        // both.
        findView();
        initDialogArray();
    }

    private void findView() {
        mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);
        mFirstInLayout = (FrameLayout) findViewById(R.id.fisrt_in_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
        // The overlay stays visible until tapped; the tap hides it and records this sub-remote id
        // through putCustom2FisrtIn.
        if(mSharedFileUnit.getCustom2FisrtIn(mSubIRTableData.getId())){
            mFirstInLayout.setVisibility(View.VISIBLE);
        }else{
            mFirstInLayout.setVisibility(View.GONE);
        }
        mFirstInLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                mFirstInLayout.setVisibility(View.GONE);
                mSharedFileUnit.putCustom2FisrtIn(mSubIRTableData.getId());
            }
        });
    }

    private void initDialogArray() {
        BLGrildItem editItem = new BLGrildItem();
        editItem.setIconResId(R.drawable.btn_edit_selector);
        editItem.setNameResId(R.string.edit);

        BLGrildItem deleteItem = new BLGrildItem();
        deleteItem.setIconResId(R.drawable.btn_delete_selector);
        deleteItem.setNameResId(R.string.delete);

        BLGrildItem timerItem = new BLGrildItem();
        timerItem.setIconResId(R.drawable.btn_timer_selector);
        timerItem.setNameResId(R.string.timer_start);

        // Added in a different order from creation, so the menu shows edit, timer, delete,
        // matching cases 0, 1, 2.
        mRM2DialogItemList.add(editItem);
        mRM2DialogItemList.add(timerItem);
        mRM2DialogItemList.add(deleteItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every result, whatever the request or result code, because an edit screen may
        // have changed buttons.
        querAllButton();
        initView();
    }

    private void initView() {
        // Clearing first keeps rebuilds from stacking duplicate views; every rebuild creates fresh
        // button views.
        mBoadyLayout.removeAllViews();
        for (ButtonData button : mIrButtonList) {
            addButton(button.getX(), button.getY(), button.getType(), button);
        }
    }

    private void addButton(float x, float y, final int type, final ButtonData irButton) {
        PressDarkButton mAddNewButton = new PressDarkButton(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mButtonWandH,
                mButtonWandH);
        // Left/top gravity makes the margins act as absolute offsets, and the float positions are
        // truncated, so x = 12.7 gives a 12 px margin.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        mAddNewButton.setLayoutParams(layoutParams);
        // Icons load asynchronously; success draws the bitmap cropped by toImageCircle, and
        // failure falls back to btn_custom_normal.
        mBitmapUtils.display(mAddNewButton, mButtonIconPath + irButton.getBackground(),
                new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View view, String uri, Bitmap bitmap,
                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
                                .toImageCircle(bitmap)));
                    }

                    @Override
                    public void onLoadFailed(View view, String uri, Drawable drawable) {
                        view.setBackgroundResource(R.drawable.btn_custom_normal);
                    }
                });
        // highlight the last pressed button
        if(mLastKey!=null&&irButton.getIndex()==mLastKey.getButtonIndex()){
            // Matching is by button index, not id, so after a rebuild the green highlight moves to
            // the new view for the same index.
            mLastPressText = mAddNewButton;
            mAddNewButton.setTextColor(Color.GREEN);
        }else{
            mAddNewButton.setTextColor(Color.WHITE);
        }
        // Long names wrap to two lines and are then cut with an ellipsis at the end.
        mAddNewButton.setMaxLines(2);
        mAddNewButton.setText(irButton.getName());
        mAddNewButton.setPadding(5, 5, 5, 5);
        mAddNewButton.setEllipsize(TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The tag carries the ButtonData, so one shared click listener and one shared long-click
        // listener can serve every button.
        mAddNewButton.setTag(irButton);
        mAddNewButton.setOnClickListener(mButtonSingClick);
        mAddNewButton.setOnLongClickListener(onLongClickListener);
        mBoadyLayout.addView(mAddNewButton);
    }

    /**
     * The last key is saved before sending, so the highlight moves even when the send is skipped
     * or the button has no codes.
     */
    private View.OnClickListener  mButtonSingClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ButtonData buttonData = (ButtonData)v.getTag();
            saveLastKey(buttonData,(PressDarkButton)v);
            sendRmCode(buttonData);
        }
    };
    
    /**
     * Codes are looked up by button id on each tap; an empty or null list sends nothing and shows
     * no message, and an SQLException is only printed.
     */
    private void sendRmCode(ButtonData buttonData) {
        try {
            if (!mInSendCode) {
                if(mCodeDataDao==null){
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(
                        buttonData.getId());
                if(codeList!=null&&!codeList.isEmpty()){
                    // The progress bar is visible from onPreExecute until onPostExecute, whatever
                    // result comes back.
                    mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {

                        @Override
                        public void onPreExecute() {
                            mInSendCode = true;
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(SendDataResultInfo resultData) {
                            mInSendCode = false;
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    OnLongClickListener  onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Declared final so the menu callback, which runs later, can still reach the pressed
            // button.
            final ButtonData buttonData = (ButtonData) v.getTag();
            BLGrildAlert.showAlert(RmCustomRFActivity.this, null, mRM2DialogItemList,
                    new BLGrildAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    // The edit screen receives the button's index, not its
                                    // database id.
                                    toEditCoustomButtonActivity(buttonData.getIndex());
                                    break;
                                case 1:
                                    toAddTimerActivity(buttonData);
                                    break;
                                case 2:
                                    deleteButton(buttonData);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            // Returning true consumes the long press, so lifting the finger does not run
            // mButtonSingClick. Only the menu is shown.
            return true;
        }
    };

    /**
     * INTENT_ACTION true is passed with the index and sub-remote; the transition goes through
     * getParent(), so this screen must be hosted inside a parent activity.
     */
    private void toEditCoustomButtonActivity(int index){
        Intent intent = new Intent(RmCustomRFActivity.this,
                RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        intent.putExtra("INTENT_ACTION", true);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Checks run in order: null button, then no stored codes (both show button_unstudy), then the
     * device's timer count.
     */
    private void toAddTimerActivity(ButtonData buttonData) {
        try {
            if(mCodeDataDao == null){
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (buttonData == null) {
                CommonUnit.toastShow(RmCustomRFActivity.this, R.string.button_unstudy);
                return;
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData
                    .getId());
            if (codeList == null || codeList.isEmpty()) {
                CommonUnit.toastShow(RmCustomRFActivity.this, R.string.button_unstudy);
                return;
            } else {
                // The device holds at most 15 timer tasks: with 14 the add screen opens, and with
                // 15 err_timer_max_size is shown.
                if (mDevice.getRm2TimerTaskInfoList().size() < 15) {
                    Intent intent = new Intent(RmCustomRFActivity.this,
                            RmAddTimerTaskActivity.class);
                    intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                    startActivity(intent);
                    getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                } else {
                    CommonUnit.toastShow(RmCustomRFActivity.this, R.string.err_timer_max_size);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Deletion happens only when the confirmation returns button 0; the row goes first, then the
     * cached list entry, then the views are rebuilt.
     */
    private void deleteButton(final ButtonData buttonData) {
        BLAlert.showAlert(RmCustomRFActivity.this, R.string.delete_button_hint,
                new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            try {
                                if(mButtonDataDao == null){
                                    mButtonDataDao = new ButtonDataDao(getHelper());
                                }
                                // The device MAC is passed with the button, and the stored last
                                // key is left unchanged.
                                mButtonDataDao.deleteButtonById(mDevice.getDeviceMac(), buttonData);
                                mIrButtonList.remove(buttonData);
                                initView();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * The last key must load before initView so that addButton can find the button to highlight.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryLastPressButton();
        querAllButton();
        initView();
    }
    
    /**
     * If the query throws, the list has already been cleared and stays empty, so initView shows no
     * buttons.
     */
    private void querAllButton(){
        try {
            if(mButtonDataDao == null){
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mIrButtonList.clear();
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens EditRmCustom2Activity with INTENT_EDIT_RF true for this sub-remote.
     */
    @Override
    public void onGestureClick() {
        super.onGestureClick();
        Intent intent = new Intent();
        intent.setClass(getParent(), EditRmCustom2Activity.class);
        intent.putExtra("INTENT_EDIT_RF", true);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    /**
     * Queried only while mLastKey is null; later taps update the same object in memory, so no
     * reload is needed.
     */
    private void queryLastPressButton() {
        try {
            if(mLastKeyDao == null){
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if(mLastKey == null){
               // The lookup uses the sub-remote id as the key; if no row exists, mLastKey stays
               // null and nothing is highlighted.
               mLastKey= mLastKeyDao.queryForId(mSubIRTableData.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The row and the highlight change together: the row is saved first, then the old green button
     * turns white and the new one green.
     */
    private void saveLastKey(ButtonData buttonData,PressDarkButton pressDarkButton) {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if(mLastKey == null){
                // A first tap on this sub-remote creates the row, tied to it through setSubIrId.
                mLastKey = new LastKey();
                mLastKey.setSubIrId(mSubIRTableData.getId());
            }
            mLastKey.setButtonIndex(buttonData.getIndex());
            // createOrUpdate inserts the row on the first save and updates it after that.
            mLastKeyDao.createOrUpdate(mLastKey);
            if(mLastPressText!=null){
                mLastPressText.setTextColor(Color.WHITE);
            }
            // If saving throws, the colours are left as they were, because this step follows the
            // database write.
            pressDarkButton.setTextColor(Color.GREEN);
            mLastPressText = pressDarkButton;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
