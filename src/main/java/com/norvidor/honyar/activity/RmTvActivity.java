/*
 * Drives an infrared TV remote screen in which every key's view tag holds a button index. A tap
 * looks that index up in the button and code tables for the current sub-remote. When codes are
 * stored it sends them through RmUnit, and when none are stored it starts learning a new code.
 * Long presses open grid dialogs for learning, timers, key groups and custom-key editing. When
 * opened from scene editing, a tap instead passes the chosen button or code on to a scene, timer
 * or group screen. The stored skin (white or black) picks the inflated layout, and key styling is
 * redrawn from the database after learning and on resume so that keys with codes look active.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.TcSkinUnit;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.BLGrildAlert.BLGrildItem;
import com.norvidor.honyar.view.BLGrildAlert.OnAlertSelectId;
import com.norvidor.honyar.view.GalleryUnit;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must run embedded in a parent activity, because every navigation step calls getParent() to apply
 * the transition animations. The button and code DAO fields start null and are created by
 * whichever method needs them first. Each user checks the field for null before using it, so no
 * fixed call order is required.
 */
public class RmTvActivity extends BaseActivity {

    /**
     * Loads custom key icons from files. It must be assigned before initSkin runs, because
     * initSkin reaches initCustomButtonBg through initView.
     */
    private BitmapUtils mBitmapUtils;

    // 数据库操作类
    private ButtonDataDao    mButtonDataDao;
    private CodeDataDao      mCodeDataDao;
    /* --------------控件相关--------------- */

    private RelativeLayout   mDirectionLayout;

    private ImageView        mLeftImageView;

    private ImageView        mRightImageView;

    private ImageView        mUpImageView;

    private ImageView        mDownImageView;

    private Button           mVolAddButton;

    private Button           mVolReduceButton;

    private Button           mChannelAddButton;

    private Button           mChannelReduceButton;

    private Button           mOkButton;

    private Button           mExitButton;

    private Button           mMenuButton;

    private Button           mMuteButton;

    private Button           mSwitchButton;

    private Button           mTvPowerButton;

    private Button           mReturnButton;

    private Button           mNumKeyboardOpenButton;
    private Button           mNumKeyboardCloseButton;
    /**
     * Number pad panel. It is made visible and gone only by the open and close buttons wired in
     * setListener.
     */
    private LinearLayout     mNumbLayout;
    /**
     * Panel holding the twelve custom keys. mCustomMoreButton shows it and mCustonCloseButton
     * hides it.
     */
    private LinearLayout     mCustomLayout;
    private Button           mCustomMoreButton;
    private Button           mCustonCloseButton;

    private Button           mNum0Button;

    private Button           mNum1Button;

    private Button           mNum2Button;

    private Button           mNum3Button;

    private Button           mNum4Button;

    private Button           mNum5Button;

    private Button           mNum6Button;

    private Button           mNum7Button;

    private Button           mNum8Button;

    private Button           mNum9Button;

    private Button           mNumStarButton;

    private Button           mNumPoundButton;

    /**
     * Custom keys G1 to G12 are matched to button indexes 200 to 211 in that order by initView.
     * Their label and icon come from the stored ButtonData row.
     */
    private TextView         mCustomG1TextView;
    private TextView         mCustomG2TextView;
    private TextView         mCustomG3TextView;
    private TextView         mCustomG4TextView;
    private TextView         mCustomG5TextView;
    private TextView         mCustomG6TextView;
    private TextView         mCustomG7TextView;
    private TextView         mCustomG8TextView;
    private TextView         mCustomG9TextView;
    private TextView         mCustomG10TextView;
    private TextView         mCustomG11TextView;
    private TextView         mCustomG12TextView;

    /**
     * Shown when a send starts, but only if the caller asked for progress. Hidden again in the
     * send callback's onPostExecute.
     */
    private ProgressBar      mProgressBar;

    /**
     * The volume and channel rockers are single layouts. Their background art depends on which of
     * their two keys have stored codes, and it also changes while a key is pressed.
     */
    private LinearLayout     mVolumLayout;

    private TextView         mVolumTextView;

    private LinearLayout     mChannelLayout;

    private TextView         mChannelTextView;

    /**
     * The position of an item in each of these lists is the whichButton value that the dialog
     * callbacks switch on. Reordering the add calls in initDialogArray therefore changes which
     * action each dialog entry triggers.
     */
    private List<BLGrildItem> mRM1DialogItemList      = new ArrayList<BLGrildItem>();
    private List<BLGrildItem> mRM2DialogItemList      = new ArrayList<BLGrildItem>();
    private List<BLGrildItem> mRM2CommonDialogItemList= new ArrayList<BLGrildItem>();
    private List<BLGrildItem> mCustomButtonDialogItemList= new ArrayList<BLGrildItem>();

    // 是否正在发送
    private boolean           mInSend                 = false;

    // 当前皮肤
    private int               mCurrentSkin            = 0;

    /* ------------------Intent相关--------------------- */
    private ManageDevice      mControlDevice;
    /**
     * Reads the skin stored for each sub-remote, keyed by the sub-remote id turned into a string.
     */
    private TcSkinUnit        mTvSkinUnit;
    /**
     * Sends stored codes and runs learning for mControlDevice. It is created in onCreate once the
     * device is known.
     */
    private RmUnit            mRmUnit;
    /**
     * Sub-remote whose id scopes every button lookup and the stored skin. It must be non-null
     * before initSkin runs, or the skin lookup fails.
     */
    private SubIRTableData    mSubIRTableData;

    // 按下时切换布局背景
    private MyOnTouchListener mOnTouchListener        = new MyOnTouchListener();

    // 是否场景编辑进入
    private boolean           mFromScene              = false;
    /**
     * These three flags are read only from a scene-mode intent. They only decide where sendRmCode
     * passes a chosen key in scene mode.
     */
    private boolean           mEditGroupButton;
    private boolean           mAddRmTimer;
    private boolean           mFromEair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scene mode is decided once here. For the whole life of the screen it decides whether
        // taps send codes or pass a selection on.
        mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);
        if (!mFromScene) {
            // Normal mode takes the device from the application-wide field, so that field must be
            // set before this screen starts. The sub-remote comes from the intent in both modes.
            mControlDevice = RmtApplaction.mControlDevice;
            mSubIRTableData = (SubIRTableData) this.getIntent().getSerializableExtra("INTENT_SUB_RM");
        } else {
            // Scene mode takes the device from the intent instead, along with the three flags that
            // steer where sendRmCode forwards the selection.
            mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
            mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
            mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
            mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
            mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        }
        // Order matters. The bitmap helper must exist before initSkin, which loads custom icons,
        // and RmUnit is built afterwards. The dialog lists are built exactly once, since
        // initDialogArray appends to the field lists and a second call would duplicate every
        // entry.
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        initSkin();
        mRmUnit = new RmUnit(mControlDevice, this);
        initDialogArray();
    }

    /**
     * Inflates the layout for the stored skin, then rebinds every view, reattaches the listeners
     * and redraws key state. Because setContentView replaces all views, findView and setListener
     * must follow it on every call, or the fields would point at detached views.
     */
    private void initSkin() {
        mTvSkinUnit = new TcSkinUnit(this);
        // Any stored value other than 1 falls back to the white layout with mCurrentSkin 0. For
        // example, a value of 2 gives white.
        int skin = mTvSkinUnit.getTcSkin(String.valueOf(mSubIRTableData.getId()));
        if (skin == 1) {
            setContentView(R.layout.rm_tv_layout_black);
            mCurrentSkin = 1;
        } else {
            setContentView(R.layout.rm_tv_layout_white);
            mCurrentSkin = 0;
        }
        findView();
        setListener();
        initView();
    }

    /**
     * Binds view fields after setContentView. Both skin layouts must define every id looked up
     * here, since setListener calls methods on each field without a null check.
     */
    private void findView() {
        mTvPowerButton = (Button) findViewById(R.id.btn_tv_power);
        mOkButton = (Button) findViewById(R.id.btn_tv_ok);
        mMuteButton = (Button) findViewById(R.id.btn_mute);
        mSwitchButton = (Button) findViewById(R.id.btn_switch);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mLeftImageView = (ImageView) findViewById(R.id.btn_tv_left);
        mRightImageView = (ImageView) findViewById(R.id.btn_tv_right);
        mUpImageView = (ImageView) findViewById(R.id.btn_tv_up);
        mDownImageView = (ImageView) findViewById(R.id.btn_tv_down);
        mVolAddButton = (Button) findViewById(R.id.btn_vol_add);
        mVolReduceButton = (Button) findViewById(R.id.btn_vol_reduce);
        mChannelAddButton = (Button) findViewById(R.id.btn_channel_add);
        mChannelReduceButton = (Button) findViewById(R.id.btn_channel_reduce);
        mMenuButton = (Button) findViewById(R.id.btn_tv_menu);
        mExitButton = (Button) findViewById(R.id.btn_exit);

        mNumbLayout = (LinearLayout) findViewById(R.id.num_layout);
        mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);
        mNumKeyboardOpenButton = (Button) findViewById(R.id.btn_9);
        mNumKeyboardCloseButton = (Button) findViewById(R.id.btn_cancel);

        mNum0Button = (Button) findViewById(R.id.btn_num_0);
        mNum1Button = (Button) findViewById(R.id.btn_num_1);
        mNum2Button = (Button) findViewById(R.id.btn_num_2);
        mNum3Button = (Button) findViewById(R.id.btn_num_3);
        mNum4Button = (Button) findViewById(R.id.btn_num_4);
        mNum5Button = (Button) findViewById(R.id.btn_num_5);
        mNum6Button = (Button) findViewById(R.id.btn_num_6);
        mNum7Button = (Button) findViewById(R.id.btn_num_7);
        mNum8Button = (Button) findViewById(R.id.btn_num_8);
        mNum9Button = (Button) findViewById(R.id.btn_num_9);
        mNumStarButton = (Button) findViewById(R.id.btn_num_asterisk);
        mNumPoundButton = (Button) findViewById(R.id.btn_num_pound);
        mCustomMoreButton = (Button) findViewById(R.id.btn_more);
        mCustonCloseButton = (Button) findViewById(R.id.btn_custom_close);

        mCustomG1TextView = (TextView) findViewById(R.id.btn_custom_g1);
        mCustomG2TextView = (TextView) findViewById(R.id.btn_custom_g2);
        mCustomG3TextView = (TextView) findViewById(R.id.btn_custom_g3);
        mCustomG4TextView = (TextView) findViewById(R.id.btn_custom_g4);
        mCustomG5TextView = (TextView) findViewById(R.id.btn_custom_g5);
        mCustomG6TextView = (TextView) findViewById(R.id.btn_custom_g6);
        mCustomG7TextView = (TextView) findViewById(R.id.btn_custom_g7);
        mCustomG8TextView = (TextView) findViewById(R.id.btn_custom_g8);
        mCustomG9TextView = (TextView) findViewById(R.id.btn_custom_g9);
        mCustomG10TextView = (TextView) findViewById(R.id.btn_custom_g10);
        mCustomG11TextView = (TextView) findViewById(R.id.btn_custom_g11);
        mCustomG12TextView = (TextView) findViewById(R.id.btn_custom_g12);
        
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);

        mVolumLayout = (LinearLayout) findViewById(R.id.ll_vol);
        mChannelLayout = (LinearLayout) findViewById(R.id.ll_channel);

        mDirectionLayout = (RelativeLayout) findViewById(R.id.rl_rm_tv_direction);

        mVolumTextView = (TextView) findViewById(R.id.tv_tv_vol);
        mChannelTextView = (TextView) findViewById(R.id.tv_tv_channel);
    }

    /**
     * Builds the dialog lists from four shared items: edit, timer, single-key learning and group
     * learning. Resulting positions are: mRM2DialogItemList has edit 0, timer 1, learn 2, group 3;
     * mRM2CommonDialogItemList has timer 0, learn 1; mCustomButtonDialogItemList has learn 0,
     * group 1. The same item objects appear in several lists, so changing one item changes it in
     * each of them.
     */
    private void initDialogArray() {
        BLGrildItem editCommonButton = new BLGrildItem();
        editCommonButton.setIconResId(R.drawable.btn_edit_selector);
        editCommonButton.setNameResId(R.string.edit);
        BLGrildItem timerButton = new BLGrildItem();
        timerButton.setIconResId(R.drawable.btn_timer_selector);
        timerButton.setNameResId(R.string.timer_start);
        BLGrildItem editButton = new BLGrildItem();
        editButton.setIconResId(R.drawable.btn_study_selector);
        editButton.setNameResId(R.string.study_sing_button);
        BLGrildItem groupButton = new BLGrildItem();
        groupButton.setIconResId(R.drawable.btn_study_selector);
        groupButton.setNameResId(R.string.study_scence_button);
        mRM1DialogItemList.add(editCommonButton);
        mRM1DialogItemList.add(editButton);
        mRM1DialogItemList.add(groupButton);
        mRM2DialogItemList.add(editCommonButton);
        mRM2DialogItemList.add(timerButton);
        mRM2DialogItemList.add(editButton);
        mRM2DialogItemList.add(groupButton);
        mRM2CommonDialogItemList.add(timerButton);
        mRM2CommonDialogItemList.add(editButton);
        mCustomButtonDialogItemList.add(editButton);
        mCustomButtonDialogItemList.add(groupButton);
    }

    /**
     * Every key gets the same tap handler, which reads its index from the view tag. Standard and
     * number keys get the study long-press handler, while custom keys get the four-entry custom
     * handler. The panel buttons only toggle visibility and send nothing.
     */
    private void setListener() {
        mNumKeyboardOpenButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mNumbLayout.setVisibility(View.VISIBLE);
            }
        });
        mNumKeyboardCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mNumbLayout.setVisibility(View.GONE);
            }
        });
        mCustomMoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCustomLayout.setVisibility(View.VISIBLE);
            }
        });
        mCustonCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mCustomLayout.setVisibility(View.GONE);
            }
        });
        mVolAddButton.setOnClickListener(mButtonSingClick);
        mVolReduceButton.setOnClickListener(mButtonSingClick);
        mTvPowerButton.setOnClickListener(mButtonSingClick);
        mOkButton.setOnClickListener(mButtonSingClick);
        mMuteButton.setOnClickListener(mButtonSingClick);
        mSwitchButton.setOnClickListener(mButtonSingClick);
        mReturnButton.setOnClickListener(mButtonSingClick);
        mLeftImageView.setOnClickListener(mButtonSingClick);
        mRightImageView.setOnClickListener(mButtonSingClick);
        mUpImageView.setOnClickListener(mButtonSingClick);
        mDownImageView.setOnClickListener(mButtonSingClick);
        mExitButton.setOnClickListener(mButtonSingClick);
        mMenuButton.setOnClickListener(mButtonSingClick);
        mChannelAddButton.setOnClickListener(mButtonSingClick);
        mChannelReduceButton.setOnClickListener(mButtonSingClick);
        mNum0Button.setOnClickListener(mButtonSingClick);
        mNum1Button.setOnClickListener(mButtonSingClick);
        mNum2Button.setOnClickListener(mButtonSingClick);
        mNum3Button.setOnClickListener(mButtonSingClick);
        mNum4Button.setOnClickListener(mButtonSingClick);
        mNum5Button.setOnClickListener(mButtonSingClick);
        mNum6Button.setOnClickListener(mButtonSingClick);
        mNum7Button.setOnClickListener(mButtonSingClick);
        mNum8Button.setOnClickListener(mButtonSingClick);
        mNum9Button.setOnClickListener(mButtonSingClick);
        mNumStarButton.setOnClickListener(mButtonSingClick);
        mNumPoundButton.setOnClickListener(mButtonSingClick);
        
        mCustomG1TextView.setOnClickListener(mButtonSingClick);
        mCustomG2TextView.setOnClickListener(mButtonSingClick);
        mCustomG3TextView.setOnClickListener(mButtonSingClick);
        mCustomG4TextView.setOnClickListener(mButtonSingClick);
        mCustomG5TextView.setOnClickListener(mButtonSingClick);
        mCustomG6TextView.setOnClickListener(mButtonSingClick);
        mCustomG7TextView.setOnClickListener(mButtonSingClick);
        mCustomG8TextView.setOnClickListener(mButtonSingClick);
        mCustomG9TextView.setOnClickListener(mButtonSingClick);
        mCustomG10TextView.setOnClickListener(mButtonSingClick);
        mCustomG11TextView.setOnClickListener(mButtonSingClick);
        mCustomG12TextView.setOnClickListener(mButtonSingClick);

        mOkButton.setOnLongClickListener(mButtOnLongClickListener);
        mVolAddButton.setOnLongClickListener(mButtOnLongClickListener);
        mVolReduceButton.setOnLongClickListener(mButtOnLongClickListener);
        mTvPowerButton.setOnLongClickListener(mButtOnLongClickListener);
        mMuteButton.setOnLongClickListener(mButtOnLongClickListener);
        mSwitchButton.setOnLongClickListener(mButtOnLongClickListener);
        mReturnButton.setOnLongClickListener(mButtOnLongClickListener);
        mLeftImageView.setOnLongClickListener(mButtOnLongClickListener);
        mRightImageView.setOnLongClickListener(mButtOnLongClickListener);
        mUpImageView.setOnLongClickListener(mButtOnLongClickListener);
        mExitButton.setOnLongClickListener(mButtOnLongClickListener);
        mMenuButton.setOnLongClickListener(mButtOnLongClickListener);
        mChannelAddButton.setOnLongClickListener(mButtOnLongClickListener);
        mChannelReduceButton.setOnLongClickListener(mButtOnLongClickListener);
        mDownImageView.setOnLongClickListener(mButtOnLongClickListener);
        mNum0Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum1Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum2Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum3Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum4Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum5Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum6Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum7Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum8Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum9Button.setOnLongClickListener(mButtOnLongClickListener);
        mNumStarButton.setOnLongClickListener(mButtOnLongClickListener);
        mNumPoundButton.setOnLongClickListener(mButtOnLongClickListener);
        
        mCustomG1TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG2TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG3TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG4TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG5TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG6TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG7TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG8TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG9TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG10TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG11TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
        mCustomG12TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);

        // Only the volume, channel and arrow keys get the touch listener, which swaps rocker and
        // pad art during a press. It returns false, so the tap and long-press handlers on the same
        // views still run.
        mVolAddButton.setOnTouchListener(mOnTouchListener);
        mVolReduceButton.setOnTouchListener(mOnTouchListener);
        mChannelAddButton.setOnTouchListener(mOnTouchListener);
        mChannelReduceButton.setOnTouchListener(mOnTouchListener);
        mUpImageView.setOnTouchListener(mOnTouchListener);
        mDownImageView.setOnTouchListener(mOnTouchListener);
        mLeftImageView.setOnTouchListener(mOnTouchListener);
        mRightImageView.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Long-press menu for standard keys. Position 0 opens timer setup and position 1 starts
     * learning, matching the order of mRM2CommonDialogItemList.
     */
    private void showStudy(final int index) {
        BLGrildAlert.showAlert(this, null, mRM2CommonDialogItemList, new OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:// 添加定时
                    toAddTimerActivity(index);
                    break;
                case 1:// 学习
                    intoStudyCode(index);
                    break;
                default:
                    break;
                }
            }
        }).show();
    }

    /**
     * Opens the timer screen only for a key that has a button row with at least one stored code;
     * otherwise it shows the unlearned toast. SQL errors are printed and nothing opens.
     */
    private void toAddTimerActivity(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(this.getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(this.getHelper());
            }
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList == null || codeList.isEmpty()) {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                } else {
                    // The device may hold at most 15 timer tasks. With 14 existing tasks the timer
                    // screen opens; with 15 the maximum-size toast shows instead.
                    if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent intent = new Intent(this, RmAddTimerTaskActivity.class);
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    } else {
                        CommonUnit.toastShow(this, R.string.err_timer_max_size);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the current skin so the edit screen can match this layout. The index is the custom
     * key's button index, for example 205 for G6.
     */
    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        intent.putExtra("INTENT_RM_TV_SKIN", mCurrentSkin);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Hands the key index and the sub-remote to the key-group learning screen.
     */
    private void toGroupButtonStudyActivty(int index) {
        Intent intent = new Intent(this, RmGroupButtonStudyActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Default tap path, which shows the progress bar while the send runs.
     */
    private void sendRmCode(int index) {
        sendRmCode(index, true);
    }

    /**
     * In normal mode, looks up the button row and its codes by sub-remote id and index. It sends
     * the stored codes through RmUnit when they exist, and calls studyButton when the row or its
     * codes are missing. In scene mode it sends nothing: it checks the key the same way, then
     * passes the choice to another screen or toasts when the key has no codes.
     */
    private void sendRmCode(final int index, final boolean showProgress) {
        if (!mFromScene) {
            // A tap arriving while mInSend is set does nothing and shows no message.
            if (!mInSend) {
                try {
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(this.getHelper());
                    }
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(this.getHelper());
                    }
                    ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                    if (buttonData == null) {
                        studyButton(index);
                    } else {
                        List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                        if (codeList == null || codeList.isEmpty()) {
                            studyButton(index);
                        } else {
                            // The whole code list is passed to RmUnit in one call. The callback
                            // marks the send as running and shows progress only when asked.
                            mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {

                                @Override
                                public void onPreExecute() {
                                    mInSend = true;
                                    if (showProgress) {
                                        mProgressBar.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPostExecute(ResultDataInfo resultData) {
                                    mInSend = false;
                                    // The bar is hidden without checking showProgress; when
                                    // showProgress was false, onPreExecute never showed it.
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(this.getHelper());
                }
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(this.getHelper());
                }
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                // Scene mode needs both a button row and at least one code. Either one missing
                // gives the unlearned toast instead of a selection.
                if (buttonData == null) {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                } else {
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(this.getHelper());
                    }
                    List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                    if (codeList == null || codeList.isEmpty()) {
                        CommonUnit.toastShow(this, R.string.button_unstudy);
                    } else {
                        // The device is put on every intent forwarded from scene mode; the other
                        // extras depend on which flow opened this screen.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_DEVICE", mControlDevice);
                        // Group editing and the eair flow accept a single code only. A key holding
                        // two or more codes shows a toast and returns before any screen opens.
                        if (mEditGroupButton || mFromEair) {
                            if (codeList.size() > 1) {
                                CommonUnit.toastShow(this, R.string.not_select_group_button);
                                return;
                            } else {
                                // Exactly one code remains here, so the first entry is the key's
                                // only code.
                                intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                                if (mEditGroupButton) {
                                    intent.setClass(this, RmGroupButtonStudyActivity.class);
                                } else {
                                    intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                                    intent.setClass(this, S1SelectCommandActivity.class);
                                }
                            }
                        } else {
                            // The timer flow passes the whole button row. The default scene flow
                            // passes only the button id as INTENT_ACTION, plus the device id and
                            // the sub-remote name.
                            if (mAddRmTimer) {
                                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                                intent.setClass(this, RmAddTimerTaskActivity.class);
                            } else {
                                intent.putExtra("INTENT_ACTION", buttonData.getId());
                                intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                                intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                                intent.setClass(this, SceneEditActivity.class);
                            }
                        }
                        startActivity(intent);
                        // Uses roll and roll_down, the reverse of the roll_up and roll pair used
                        // when screens open from normal mode.
                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Chooses how to learn a key that has no code. Indexes 2, 3 and 4, and any index of 200 or
     * more, get the learn-or-group dialog; every other index starts learning directly. For
     * example, index 7 learns at once, while index 203 (custom G4) offers both choices.
     */
    private void studyButton(int index) {
        switch (index) {
        case 2:
        case 3:
        case 4:
            showCoustonButtonStudy(index);
            break;
        default:
            if(index<200){
                intoStudyCode(index);
            }else{
                showCoustonButtonStudy(index);
            }
            break;
        }
    }

    /**
     * Dialog positions follow mCustomButtonDialogItemList: 0 learns a single code and 1 opens
     * key-group learning.
     */
    private void showCoustonButtonStudy(final int index) {
        BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList, new OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    intoStudyCode(index);
                    break;
                case 1:
                    toGroupButtonStudyActivty(index);
                    break;
                default:
                    break;
                }
            }

        }).show();
    }

    /**
     * Runs learning through RmUnit and stores the result when it completes. If the key has no
     * button row it creates one, then replaces any codes the button had with the single learned
     * code and restyles the keys. Any exception, including a missing result, is caught and
     * reported with the save-failure toast.
     */
    private void intoStudyCode(final int index) {
        mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResultDataInfo resultData) {
                try {
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    // Looks up the row again when learning ends rather than earlier, so a row
                    // created in the meantime is reused instead of duplicated.
                    ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                    if (buttonData == null) {
                        buttonData = new ButtonData();
                        List<ButtonData> list = mButtonDataDao.queryForAll();
                        if (list == null || list.isEmpty()) {
                            // A new row's id is one more than the id of the last row that
                            // queryForAll returns. For example, if the last row has id 7 the new
                            // button gets 8; with an empty table it gets 1.
                            buttonData.setId((long) 1);
                        } else {
                            buttonData.setId(list.get(list.size() - 1).getId() + 1);
                        }
                        // Index 2 and custom indexes of 200 and above get the custom label as
                        // their name. Indexes 3 and 4 stay unnamed.
                        switch (index) {
                        case 2:
                            buttonData.setName(getString(R.string.custom));
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                        default:
                            if (index >= 200) {
                                buttonData.setName(getString(R.string.custom));
                            }
                            break;
                        }

                        buttonData.setIndex(index);
                        buttonData.setSubIRId(mSubIRTableData.getId());
                        // The icon file name uses the row id. It is the same icon_<id>.png name
                        // that initCustomButtonBg loads from the device folder, so the two must
                        // change together.
                        buttonData.setBackground("icon_" + buttonData.getId() + ".png");
                        mButtonDataDao.createOrUpdate(buttonData);
                    }

                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // 操作Code数据库先删后添
                    mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    // Converts the learned data string to bytes with CommonUnit.parseStringToByte;
                    // substring(0) yields the same string.
                    codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData().substring(0)));
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmTvActivity.this, R.string.save_success);
                    // Restyles the standard keys so that a newly learned key shows as active
                    // without leaving the screen.
                    initButtonBg();
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmTvActivity.this, R.string.save_fail);
                }
            }
        });
    }

    /**
     * Rebuilds the whole screen when the stored skin no longer matches mCurrentSkin. In that case
     * initView runs twice, once inside initSkin and once here. Either way the custom keys and key
     * styling are redrawn, since codes or buttons may have changed while the screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentSkin != mTvSkinUnit.getTcSkin(String.valueOf(mSubIRTableData.getId()))) {
            initSkin();
        }
        initView();
    }

    /**
     * Loads the sub-remote's custom buttons through queryTvCustomButton with 199. Each row with
     * index 200 to 211 fills G1 to G12; rows with other indexes are skipped, and keys without a
     * row keep their layout defaults. SQL errors are printed, and initButtonBg still runs
     * afterwards, so standard keys are styled even when the query fails.
     */
    private void initView() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            List<ButtonData> list = new ArrayList<ButtonData>();
            list.addAll(mButtonDataDao.queryTvCustomButton(mSubIRTableData.getId(), 199));
            for (int i = 0; i < list.size(); i++) {
                switch (list.get(i).getIndex()) {
                case 200:
                    initCustomButtonBg(mCustomG1TextView, list.get(i));
                    break;
                case 201:
                    initCustomButtonBg(mCustomG2TextView, list.get(i));
                    break;
                case 202:
                    initCustomButtonBg(mCustomG3TextView, list.get(i));
                    break;
                case 203:
                    initCustomButtonBg(mCustomG4TextView, list.get(i));
                    break;
                case 204:
                    initCustomButtonBg(mCustomG5TextView, list.get(i));
                    break;
                case 205:
                    initCustomButtonBg(mCustomG6TextView, list.get(i));
                    break;
                case 206:
                    initCustomButtonBg(mCustomG7TextView, list.get(i));
                    break;
                case 207:
                    initCustomButtonBg(mCustomG8TextView, list.get(i));
                    break;
                case 208:
                    initCustomButtonBg(mCustomG9TextView, list.get(i));
                    break;
                case 209:
                    initCustomButtonBg(mCustomG10TextView, list.get(i));
                    break;
                case 210:
                    initCustomButtonBg(mCustomG11TextView, list.get(i));
                    break;
                case 211:
                    initCustomButtonBg(mCustomG12TextView, list.get(i));
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        initButtonBg();
    }

    private void initCustomButtonBg(TextView mView, ButtonData mButtonData) {
        // A gallery icon name takes priority over a stored file. The drawable is resolved by name
        // from the skin id and icon: the active selector when the key has a code, the inactive
        // selector otherwise.
        if (!TextUtils.isEmpty(mButtonData.getGalleryDrawableName())) {
            String icon = mButtonData.getGalleryDrawableName();
            int skinId = mButtonData.getGallerySkinId();
            if (isBtnStudied(mView)) {
                CommonUnit.setTextViewTopDrawable(this, mView, getResources().getDrawable(
                        GalleryUnit.getResourceIDByName(GalleryUnit.getSelectorNameByName(skinId, icon))));
            } else {
                CommonUnit.setTextViewTopDrawable(this, mView, getResources().getDrawable(
                        GalleryUnit.getResourceIDByName(GalleryUnit.getInactiveSelectorNameByName(skinId, icon))));
            }
        } else {
            // Without a gallery name, the icon is read from a folder named after the device MAC
            // with colons removed, under Settings.IR_DATA_PATH. For example, row id 8 loads
            // icon_8.png from that folder.
            mBitmapUtils.display(
                    mView,
                    Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mControlDevice.getDeviceMac())
                            + File.separator + "icon_" + mButtonData.getId() + ".png",
                    new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
                                BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                            CommonUnit.setTextViewTopDrawable(RmTvActivity.this, (TextView) arg0, new BitmapDrawable(arg2));
                        }

                        @Override
                        public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                            // If the file cannot be loaded, the common selector for the current
                            // skin is used, so a custom key still shows an icon.
                            if (mCurrentSkin == 0) {
                                CommonUnit.setTextViewTopDrawable(RmTvActivity.this, (TextView) arg0, getResources().getDrawable(
                                        R.drawable.btn_tv_common_white_selector));
                            } else {
                                CommonUnit.setTextViewTopDrawable(RmTvActivity.this, (TextView) arg0, getResources().getDrawable(
                                        R.drawable.btn_tv_common_black_selector));
                            }
                        }
                    });
        }
        // The label is set from the row name in both branches; a null name leaves the key without
        // text.
        mView.setText(mButtonData.getName());

    }

    /**
     * On ACTION_DOWN it swaps pressed art onto the direction pad or the volume or channel layout;
     * on ACTION_UP it restores the idle art. The idle art is recomputed on every touch event with
     * the same four-case rule as initButtonBg, so both places must change together.
     */
    private class MyOnTouchListener implements OnTouchListener {
        /**
         * Idle backgrounds, overwritten at the start of each onTouch call; they carry nothing from
         * one event to the next.
         */
        private int volumeBgResId     = 0;

        private int channelBgResId    = 0;

        private int directionBgResId = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Four cases for each rocker. Both keys learned gives the full art; only the add key
            // gives the up-active art; only the reduce key gives the down-active art; neither
            // gives the inactive art.
            if (isBtnStudied(mVolAddButton)
                    && isBtnStudied(mVolReduceButton)) {
                volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume
                        : R.drawable.tv_white_volume;
            } else if (isBtnStudied(mVolAddButton)
                    && !isBtnStudied(mVolReduceButton)) {
                volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_activation_up
                        : R.drawable.tv_white_volume_active_up;
            } else if (!isBtnStudied(mVolAddButton)
                    && isBtnStudied(mVolReduceButton)) {
                volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_activation_down
                        : R.drawable.tv_white_volume_active_down;
            } else {
                volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_inactive
                        : R.drawable.tv_white_volume_inactive;
            }
            if (isBtnStudied(mChannelAddButton)
                    && isBtnStudied(mChannelReduceButton)) {
                channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel
                        : R.drawable.tv_white_channel;
            } else if (isBtnStudied(mChannelAddButton)
                    && !isBtnStudied(mChannelReduceButton)) {
                channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_activation_up
                        : R.drawable.tv_white_channelactive_up;
            } else if (!isBtnStudied(mChannelAddButton)
                    && isBtnStudied(mChannelReduceButton)) {
                channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_activation_down
                        : R.drawable.tv_white_channelactive_down;
            } else {
                channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_inactive
                        : R.drawable.tv_white_channel_inactive;
            }
            // The direction pad's idle art depends only on the skin, not on which arrows are
            // learned.
            directionBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_direction
                    : R.drawable.tv_white_direction;
            switch (v.getId()) {

            case R.id.btn_tv_up:
                // A press on an arrow shows that arrow's highlighted pad, and release returns to
                // the plain pad.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDirectionLayout.setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_direction_up
                            : R.drawable.tv_white_direction_up);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDirectionLayout.setBackgroundResource(directionBgResId);
                }
                break;
            case R.id.btn_tv_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDirectionLayout.setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_direction_down
                            : R.drawable.tv_white_direction_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDirectionLayout.setBackgroundResource(directionBgResId);
                }
                break;
            case R.id.btn_tv_left:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDirectionLayout.setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_direction_left
                            : R.drawable.tv_white_direction_left);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDirectionLayout.setBackgroundResource(directionBgResId);
                }
                break;
            case R.id.btn_tv_right:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDirectionLayout.setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_direction_right
                            : R.drawable.tv_white_direction_right);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mDirectionLayout.setBackgroundResource(directionBgResId);
                }
                break;
            case R.id.btn_vol_add:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressed art differs for learned and unlearned keys, so pressing an unlearned
                    // volume key still gives feedback, drawn in the inactive style.
                    if (isBtnStudied(mVolAddButton)) {
                        mVolumLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_volume_pre_add
                                        : R.drawable.tv_white_volume_add);
                    } else {
                        mVolumLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_volume_inactive_pre_up_b
                                        : R.drawable.tv_white_volume_inactive_pre_up);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mVolumLayout.setBackgroundResource(volumeBgResId);
                }
                break;
            case R.id.btn_vol_reduce:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isBtnStudied(mVolReduceButton)) {
                        mVolumLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_volume_pre_minus
                                        : R.drawable.tv_white_volume_minus);
                    } else {
                        mVolumLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_volume_inactive_pre_down_b
                                        : R.drawable.tv_white_volume_inactive_pre_down);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mVolumLayout.setBackgroundResource(volumeBgResId);
                }
                break;
            case R.id.btn_channel_add:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isBtnStudied(mChannelAddButton)) {
                        mChannelLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_channel_up_pre
                                        : R.drawable.tv_white_channel_up);
                    } else {
                        mChannelLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_channel_inactive_pre_up_b
                                        : R.drawable.tv_white_channel_inactive_pre_up);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mChannelLayout.setBackgroundResource(channelBgResId);
                }
                break;
            case R.id.btn_channel_reduce:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isBtnStudied(mChannelReduceButton)) {
                        mChannelLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_channel_down_pre
                                        : R.drawable.tv_white_channel_down);
                    } else {
                        mChannelLayout
                                .setBackgroundResource(mCurrentSkin == 1 ? R.drawable.tv_black_channel_inactive_pre_down_b
                                        : R.drawable.tv_white_channel_inactive_pre_down);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mChannelLayout.setBackgroundResource(channelBgResId);
                }
                break;
            default:
                break;
            }
            // Returning false lets the view's own click and long-click handling run after this
            // listener.
            return false;
        }
    }

    /**
     * After the base class's handling, rebuilds the screen through initSkin. There the skin is
     * read again from storage, and views and listeners are bound anew.
     */
    @Override
    public void onGestureClick() {
        super.onGestureClick();
        initSkin();
    }

    /**
     * Walks the view tree depth first and recolors every TextView, Buttons included, whose tag
     * resolves to a learned key. Views without a numeric tag keep their color, because the tag
     * fails to parse inside isBtnStudied; a null tag, for example, becomes the text "null".
     */
    private void setCommontBtnTextColor(ViewGroup root, int color) {
        int len = root.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && isBtnStudied(v)) {
                ((TextView) v).setTextColor(getResources().getColor(color));
            } else if (v instanceof ViewGroup) {
                setCommontBtnTextColor((ViewGroup) v, color);
            }
        }
    }

    /**
     * Applies active styling to learned keys only: the active text color across the whole tree,
     * the power and mute selectors, rocker backgrounds when either rocker key is learned, and the
     * active arrow images. Keys without codes keep whatever the layout or earlier calls gave them.
     */
    private void initButtonBg() {
        final int volumeBgResId;
        if (isBtnStudied(mVolAddButton) && isBtnStudied(mVolReduceButton)) {
            volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume
                    : R.drawable.tv_white_volume;
        } else if (isBtnStudied(mVolAddButton) && !isBtnStudied(mVolReduceButton)) {
            volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_activation_up
                    : R.drawable.tv_white_volume_active_up;
        } else if (!isBtnStudied(mVolAddButton) && isBtnStudied(mVolReduceButton)) {
            volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_activation_down
                    : R.drawable.tv_white_volume_active_down;
        } else {
            volumeBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_volume_inactive
                    : R.drawable.tv_white_volume_inactive;
        }
        final int channelBgResId;
        if (isBtnStudied(mChannelAddButton) && isBtnStudied(mChannelReduceButton)) {
            channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel
                    : R.drawable.tv_white_channel;
        } else if (isBtnStudied(mChannelAddButton) && !isBtnStudied(mChannelReduceButton)) {
            channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_activation_up
                    : R.drawable.tv_white_channelactive_up;
        } else if (!isBtnStudied(mChannelAddButton) && isBtnStudied(mChannelReduceButton)) {
            channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_activation_down
                    : R.drawable.tv_white_channelactive_down;
        } else {
            channelBgResId = mCurrentSkin == 1 ? R.drawable.tv_black_channel_inactive
                    : R.drawable.tv_white_channel_inactive;
        }

        final int activeTextViewColorResId;
        // Text color resource for learned keys in the current skin; the rocker labels below get
        // the same color set directly.
        if (mCurrentSkin == 1) {
            activeTextViewColorResId = R.color.rm_tv_black_textcolor_active;
        } else {
            activeTextViewColorResId = R.color.rm_tv_white_textcolor_active;
        }
        // The root may be null, in which case only the explicit key styling below runs.
        ViewGroup root = CommonUnit.getRootView(this);
        if (root != null) {
            setCommontBtnTextColor(root, activeTextViewColorResId);
        }
        if (mCurrentSkin == 1) {
            if (isBtnStudied(mTvPowerButton)) {
                mTvPowerButton.setBackgroundResource(R.drawable.btn_tv_power_black_selector);
            }
            if (isBtnStudied(mMuteButton)) {
                mMuteButton.setBackgroundResource(R.drawable.btn_tv_mute_black_selector);
            }
            // A rocker switches to the computed art as soon as either of its keys is learned. For
            // example, if only volume up is learned, the layout gets the up-active art; if neither
            // is learned, the layout keeps its current background.
            if (isBtnStudied(mVolAddButton) || isBtnStudied(mVolReduceButton)) {
                mVolumLayout.setBackgroundResource(volumeBgResId);
                mVolumTextView.setTextColor(getResources().getColor(R.color.rm_tv_black_textcolor_active));
            }
            if (isBtnStudied(mChannelAddButton) || isBtnStudied(mChannelReduceButton)) {
                mChannelLayout.setBackgroundResource(channelBgResId);
                mChannelTextView.setTextColor(getResources().getColor(R.color.rm_tv_black_textcolor_active));
            }
            if (isBtnStudied(mUpImageView)) {
                mUpImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_black_active_up));
            }
            if (isBtnStudied(mDownImageView)) {
                mDownImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_black_active_down));
            }
            if (isBtnStudied(mLeftImageView)) {
                mLeftImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_black_active_left));
            }
            if (isBtnStudied(mRightImageView)) {
                mRightImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_black_active_right));
            }
        } else {
            if (isBtnStudied(mTvPowerButton)) {
                mTvPowerButton.setBackgroundResource(R.drawable.btn_tv_power_white_selector);
            }
            if (isBtnStudied(mMuteButton)) {
                mMuteButton.setBackgroundResource(R.drawable.btn_tv_mute_white_selector);
            }
            if (isBtnStudied(mVolAddButton) || isBtnStudied(mVolReduceButton)) {
                mVolumLayout.setBackgroundResource(volumeBgResId);
                mVolumTextView.setTextColor(getResources().getColor(R.color.rm_tv_white_textcolor_active));
            }
            if (isBtnStudied(mChannelAddButton) || isBtnStudied(mChannelReduceButton)) {
                mChannelLayout.setBackgroundResource(channelBgResId);
                mChannelTextView.setTextColor(getResources().getColor(R.color.rm_tv_white_textcolor_active));
            }
            if (isBtnStudied(mUpImageView)) {
                mUpImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_white_active_up));
            }
            if (isBtnStudied(mDownImageView)) {
                mDownImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_white_active_down));
            }
            if (isBtnStudied(mLeftImageView)) {
                mLeftImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_white_active_left));
            }
            if (isBtnStudied(mRightImageView)) {
                mRightImageView.setImageDrawable(getResources().getDrawable(R.drawable.tv_white_active_right));
            }
        }
    }

    /**
     * A key counts as learned only when its button row exists and has at least one code. The index
     * comes from the view tag as text; for example, tag "12" gives 12. SQL errors and non-numeric
     * tags are swallowed and give false, which lets the tree walk pass over untagged views.
     */
    private boolean isBtnStudied(View v) {
        boolean isStudied = false;
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),
                    Integer.parseInt(String.valueOf(v.getTag())));
            if (buttonData != null) {
                // Uses a local DAO that shadows the field, so this check never sets mCodeDataDao.
                CodeDataDao mCodeDataDao = new CodeDataDao(getHelper());
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                isStudied = codeList == null || codeList.isEmpty() ? false : true;
            }
        } catch (SQLException e) {
        } catch (NumberFormatException e) {
        }
        return isStudied;
    }
    
    /**
     * Same check as the view version, but keyed directly by a button index instead of a view tag.
     */
    private boolean isBtnStudied(int index) {
        boolean isStudied = false;
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),
                    index);
            if (buttonData != null) {
                CodeDataDao mCodeDataDao = new CodeDataDao(getHelper());
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                isStudied = codeList == null || codeList.isEmpty() ? false : true;
            }
        } catch (SQLException e) {
        } catch (NumberFormatException e) {
        }
        return isStudied;
    }

    /**
     * Tap handler shared by standard, number and custom keys. Each key's tag must hold its button
     * index as decimal text, because the parse here has no catch.
     */
    private OnClickListener mButtonSingClick         = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(index);
        }
    };

    /**
     * In scene mode a long press shows nothing, but returning true still consumes it, so no tap
     * fires afterwards.
     */
    private OnLongClickListener mButtOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final int index = Integer.parseInt(String.valueOf(v.getTag()));
            if (!mFromScene) {
                showStudy(index);
            }
            return true;
        }
    };
    
    /**
     * Custom keys get the four-entry menu in both modes, since this handler does not check
     * mFromScene. Positions follow mRM2DialogItemList: 0 edit, 1 timer, 2 learn, 3 key group.
     */
    private OnLongClickListener mCoustomButtOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final int index = Integer.parseInt(String.valueOf(v.getTag()));
            BLGrildAlert.showAlert(RmTvActivity.this, null, mRM2DialogItemList,
                    new BLGrildAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                            case 0:// 编辑
                                toEditCoustomButtonActivity(index);
                                break;
                            case 1:// 定时
                                toAddTimerActivity(index);
                                break;
                            case 2:// 学习
                                intoStudyCode(index);
                                break;
                            case 3:// 按键组合
                                toGroupButtonStudyActivty(index);
                                break;
                          
                            }
                        }
                    }).show();

            // Consumes the long press so the tap handler does not also send the key's code.
            return true;
        }
    };
}
