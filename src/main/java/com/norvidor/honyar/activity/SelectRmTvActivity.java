/*
 * Shows a TV-style remote for one learned sub remote taken from the intent, and turns a tap on any
 * key into a database lookup of that key's learned button and codes, then opens a follow-up screen
 * chosen by the intent flags. onCreate reads the extras, binds the views and wires the listeners.
 * onResume reloads custom key labels and backgrounds every time the screen returns. Each key
 * identifies itself by a numeric view tag, which is paired with the sub remote id to find its
 * ButtonData. The two DAOs are created lazily on first use and shared by the lookup and refresh
 * paths.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLGrildAlert.BLGrildItem;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmTvActivity extends BaseActivity {

    /**
     * Device from INTENT_DEVICE; its MAC selects the folder of background images and its id and
     * MAC are forwarded to the scene editor, so it must be non-null.
     */
    private ManageDevice mControlDevice;

    private BitmapUtils mBitmapUtils;

    /**
     * Sub remote from INTENT_SUB_RM whose id scopes every button lookup; both sendRmCode and
     * initView dereference it, so the screen cannot work without this extra.
     */
    private SubIRTableData mSubIRTableData;

    /**
     * Built once in initDialogArray: edit, single study and scene study items.
     */
    private List<BLGrildItem> mRM1DialogItemList = new ArrayList<BLGrildItem>();
    /**
     * Same items as the first list with the timer item inserted after edit.
     */
    private List<BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildItem>();
    /**
     * Only the timer and single study items; the item objects are shared with the other two lists,
     * so changing one item changes it in every list that holds it.
     */
    private List<BLGrildItem> mRM2CommonDialogItemList = new ArrayList<BLGrildItem>();

    /**
     * Created on first use in sendRmCode or initView with getHelper() and then reused.
     */
    private ButtonDataDao mButtonDataDao;

    private CodeDataDao mCodeDataDao;

    private Button mTvCloseButton;
    private Button mCustomMoreButton;
    private Button mCustom2Button;
    private Button mCustom3Button;
    private Button mCustom4Button;
    private Button mHomeButton;
    private Button mMuteButton;
    private Button mTvButton;
    private Button mReturnButton;
    private Button mOkButton;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mUpButton;
    private Button mDownButton;

    private LinearLayout mMianLayout;
    private LinearLayout mNumbLayout;
    private LinearLayout mCustomLayout;

    private Button mNumKeyboardOpenButton;
    private Button mNumKeyboardCloseButton;
    private Button mNum0Button;
    private Button mNum1Button;
    private Button mNum2Button;
    private Button mNum3Button;
    private Button mNum4Button;
    private Button mNum5Button;
    private Button mNum6Button;
    private Button mNum7Button;
    private Button mNum8Button;
    private Button mNum9Button;
    private Button mNumStarButton;
    private Button mNumPoundButton;

    private Button mCustonCloseButton;

    private Button mCustomG1Button;
    private Button mCustomG2Button;
    private Button mCustomG3Button;
    private Button mCustomG4Button;

    private Button mCustomG5Button;
    private Button mCustomG6Button;
    private Button mCustomG7Button;
    private Button mCustomG8Button;

    private Button mCustomG9Button;
    private Button mCustomG10Button;
    private Button mCustomG11Button;
    private Button mCustomG12Button;

    /**
     * When true, or when mFromEair is true, a tapped key must carry exactly one code, which is
     * handed on instead of opening the scene or timer screens.
     */
    private boolean mEditGroupButton;

    private boolean mFromEair;

    /**
     * Only consulted when neither mEditGroupButton nor mFromEair is set; then a tapped key opens
     * the timer task screen.
     */
    private boolean mAddRmTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_tv_layout);
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // findView must run before setListener because the listeners are attached to the views it
        // stores; any id missing from the layout leaves a null field and setListener would throw.
        findView();
        setListener();
        // initView is not called here; onResume runs after onCreate and performs the first load of
        // custom key backgrounds.
        initDialogArray();
    }

    private void findView() {
        mTvCloseButton = (Button) findViewById(R.id.btn_tv_close);
        mCustomMoreButton = (Button) findViewById(R.id.btn_custom_more);
        //custom button
        mCustom2Button = (Button) findViewById(R.id.btn_custom2);
        mCustom3Button = (Button) findViewById(R.id.btn_custom3);
        mCustom4Button = (Button) findViewById(R.id.btn_custom4);

        mHomeButton = (Button) findViewById(R.id.btn_home);
        mMuteButton = (Button) findViewById(R.id.btn_mute);
        mTvButton = (Button) findViewById(R.id.btn_tv);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mOkButton = (Button) findViewById(R.id.btn_tv_ok);
        mLeftButton = (Button) findViewById(R.id.btn_tv_left);
        mRightButton = (Button) findViewById(R.id.btn_tv_right);
        mUpButton = (Button) findViewById(R.id.btn_tv_up);
        mDownButton = (Button) findViewById(R.id.btn_tv_down);

        mMianLayout = (LinearLayout) findViewById(R.id.main_layout);
        mNumbLayout = (LinearLayout) findViewById(R.id.num_layout);
        mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);

        mNumKeyboardOpenButton = (Button) findViewById(R.id.btn_num_open);
        // The number pad's close key is looked up under the btn_digit_2 id.
        mNumKeyboardCloseButton = (Button) findViewById(R.id.btn_digit_2);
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

        mCustonCloseButton = (Button) findViewById(R.id.btn_custom_close);

        mCustomG1Button = (Button) findViewById(R.id.btn_custom_g1);
        mCustomG2Button = (Button) findViewById(R.id.btn_custom_g2);
        mCustomG3Button = (Button) findViewById(R.id.btn_custom_g3);
        mCustomG4Button = (Button) findViewById(R.id.btn_custom_g4);

        mCustomG5Button = (Button) findViewById(R.id.btn_custom_g5);
        mCustomG6Button = (Button) findViewById(R.id.btn_custom_g6);
        mCustomG7Button = (Button) findViewById(R.id.btn_custom_g7);
        mCustomG8Button = (Button) findViewById(R.id.btn_custom_g8);

        mCustomG9Button = (Button) findViewById(R.id.btn_custom_g9);
        mCustomG10Button = (Button) findViewById(R.id.btn_custom_g10);
        mCustomG11Button = (Button) findViewById(R.id.btn_custom_g11);
        mCustomG12Button = (Button) findViewById(R.id.btn_custom_g12);
    }

    /**
     * Only fills the three item lists; it is called once from onCreate, and calling it again would
     * append duplicate items.
     */
    private void initDialogArray() {
        BLGrildItem editItem = new BLGrildItem();
        editItem.setIconResId(R.drawable.btn_edit_selector);
        editItem.setNameResId(R.string.edit);

        BLGrildItem timerItem = new BLGrildItem();
        timerItem.setIconResId(R.drawable.btn_timer_selector);
        timerItem.setNameResId(R.string.timer_start);

        BLGrildItem studySingItem = new BLGrildItem();
        studySingItem.setIconResId(R.drawable.btn_study_selector);
        studySingItem.setNameResId(R.string.study_sing_button);

        BLGrildItem studySceneItem = new BLGrildItem();
        studySceneItem.setIconResId(R.drawable.btn_study_selector);
        studySceneItem.setNameResId(R.string.study_scence_button);

        mRM1DialogItemList.add(editItem);
        mRM1DialogItemList.add(studySingItem);
        mRM1DialogItemList.add(studySceneItem);

        mRM2DialogItemList.add(editItem);
        mRM2DialogItemList.add(timerItem);
        mRM2DialogItemList.add(studySingItem);
        mRM2DialogItemList.add(studySceneItem);

        mRM2CommonDialogItemList.add(timerItem);
        mRM2CommonDialogItemList.add(studySingItem);
    }

    private void setListener() {
        // The number pad and the main panel swap visibility, so only one of them is shown at a
        // time.
        mNumKeyboardOpenButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mMianLayout.setVisibility(View.GONE);
                mNumbLayout.setVisibility(View.VISIBLE);
            }
        });

        mNumKeyboardCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mMianLayout.setVisibility(View.VISIBLE);
                mNumbLayout.setVisibility(View.GONE);
            }
        });

        // The extra custom panel replaces the main panel the same way; its close key restores the
        // main panel.
        mCustomMoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mMianLayout.setVisibility(View.GONE);
                mCustomLayout.setVisibility(View.VISIBLE);
            }
        });

        mCustonCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mMianLayout.setVisibility(View.VISIBLE);
                mCustomLayout.setVisibility(View.GONE);
            }
        });

        // Every sendable key shares one listener and is told apart only by its view tag, so a new
        // key needs a numeric tag in the layout plus a line here.
        mTvCloseButton.setOnClickListener(mButtonSingClick);
        mCustom2Button.setOnClickListener(mButtonSingClick);
        mCustom3Button.setOnClickListener(mButtonSingClick);
        mCustom4Button.setOnClickListener(mButtonSingClick);
        mHomeButton.setOnClickListener(mButtonSingClick);
        mMuteButton.setOnClickListener(mButtonSingClick);
        mTvButton.setOnClickListener(mButtonSingClick);
        mReturnButton.setOnClickListener(mButtonSingClick);
        mOkButton.setOnClickListener(mButtonSingClick);
        mLeftButton.setOnClickListener(mButtonSingClick);
        mRightButton.setOnClickListener(mButtonSingClick);
        mUpButton.setOnClickListener(mButtonSingClick);
        mDownButton.setOnClickListener(mButtonSingClick);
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
        mCustomG1Button.setOnClickListener(mButtonSingClick);
        mCustomG2Button.setOnClickListener(mButtonSingClick);
        mCustomG3Button.setOnClickListener(mButtonSingClick);
        mCustomG4Button.setOnClickListener(mButtonSingClick);
        mCustomG5Button.setOnClickListener(mButtonSingClick);
        mCustomG6Button.setOnClickListener(mButtonSingClick);
        mCustomG7Button.setOnClickListener(mButtonSingClick);
        mCustomG8Button.setOnClickListener(mButtonSingClick);
        mCustomG9Button.setOnClickListener(mButtonSingClick);
        mCustomG10Button.setOnClickListener(mButtonSingClick);
        mCustomG11Button.setOnClickListener(mButtonSingClick);
        mCustomG12Button.setOnClickListener(mButtonSingClick);
    }

    /**
     * Form used by the key listener; it delegates with showProgress set to true.
     */
    private void sendRmCode(int index) {
        sendRmCode(index, true);
    }

    private void sendRmCode(int index, boolean showProgress) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }

            // A null result means no button record exists for this key index on this sub remote,
            // so the user is told the key has not been learned.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            } else {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                // A record with a null or empty code list is treated the same as an unlearned key.
                if (codeList != null && !codeList.isEmpty()) {
                    Intent intent = new Intent();
                    // The group and EAIR flows take precedence over mAddRmTimer. A button holding
                    // several codes (for example two) shows a toast and returns without starting
                    // anything; with exactly one code, that single CodeData is passed on.
                    if (mEditGroupButton || mFromEair) {
                        if (codeList.size() > 1) {
                            CommonUnit.toastShow(this, R.string.not_select_group_button);
                            return;
                        } else {
                            intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        }
                        // Group editing goes to the group editor, the EAIR flow to the S1 command picker.
                        if (mEditGroupButton) {
                            intent.setClass(this, RmGroupButtonStudyActivity.class);
                        } else {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(this, S1SelectCommandActivity.class);
                        }
                    } else {
                        // The timer screen receives the whole ButtonData record and sub remote,
                        // plus the flag that put it into add-timer mode.
                        if (mAddRmTimer) {
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                            intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                            intent.setClass(this, RmAddTimerTaskActivity.class);
                        } else {
                            // The scene editor gets the button's database id as INTENT_ACTION,
                            // plus the device id and MAC and the sub remote name for its title.
                            intent.putExtra("INTENT_ACTION", buttonData.getId());
                            intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                            intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(this, SceneEditActivity.class);
                        }
                    }
                    // Every branch that reaches here has set a target class, so the intent is
                    // always explicit.
                    startActivity(intent);
                    // The transition is applied through the parent activity, so this screen must
                    // be hosted inside a parent; getParent() returns null for a standalone
                    // activity.
                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                } else {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if a view has no tag (String.valueOf gives
     * "null") or a non-numeric one. For example a tag of "205" gives index 205, which matches the
     * record initView draws on the sixth extra custom key.
     */
    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the view tag holds the button index
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(index);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }

            // Indexes 2, 3 and 4 are the three custom slots on the main panel; a slot without a
            // record keeps the look from the layout.
            ButtonData buttonData2 = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), 2);
            ButtonData buttonData3 = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), 3);
            ButtonData buttonData4 = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), 4);

            if (buttonData2 != null) {
                initCustomButtonBg(mCustom2Button, buttonData2);
            }

            if (buttonData3 != null) {
                initCustomButtonBg(mCustom3Button, buttonData3);
            }

            if (buttonData4 != null) {
                initCustomButtonBg(mCustom4Button, buttonData4);
            }

            // buttons of the extra custom panel use indexes 200 to 211
            List<ButtonData> buttonDataList = new ArrayList<ButtonData>();
            // Records are matched to keys by their own index, not by list position, so the order
            // the query returns does not matter; a record whose index has no case below is
            // skipped.
            buttonDataList.addAll(mButtonDataDao.queryTvCustomButton(mSubIRTableData.getId(), 199));
            // initView only sets backgrounds and text and never clears them, so a key whose record
            // disappears keeps its last label and image until the activity is recreated.
            for (int i = 0; i < buttonDataList.size(); i++) {
                switch (buttonDataList.get(i).getIndex()) {
                    case 200:
                        initCustomButtonBg(mCustomG1Button, buttonDataList.get(i));
                        break;
                    case 201:
                        initCustomButtonBg(mCustomG2Button, buttonDataList.get(i));
                        break;
                    case 202:
                        initCustomButtonBg(mCustomG3Button, buttonDataList.get(i));
                        break;
                    case 203:
                        initCustomButtonBg(mCustomG4Button, buttonDataList.get(i));
                        break;
                    case 204:
                        initCustomButtonBg(mCustomG5Button, buttonDataList.get(i));
                        break;
                    case 205:
                        initCustomButtonBg(mCustomG6Button, buttonDataList.get(i));
                        break;
                    case 206:
                        initCustomButtonBg(mCustomG7Button, buttonDataList.get(i));
                        break;
                    case 207:
                        initCustomButtonBg(mCustomG8Button, buttonDataList.get(i));
                        break;
                    case 208:
                        initCustomButtonBg(mCustomG9Button, buttonDataList.get(i));
                        break;
                    case 209:
                        initCustomButtonBg(mCustomG10Button, buttonDataList.get(i));
                        break;
                    case 210:
                        initCustomButtonBg(mCustomG11Button, buttonDataList.get(i));
                        break;
                    case 211:
                        initCustomButtonBg(mCustomG12Button, buttonDataList.get(i));
                        break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the image path as IR_DATA_PATH, then the device MAC as returned by
     * CommonUnit.removeColon, then the button's background file name, separated by File.separator,
     * and loads it asynchronously through the shared BitmapUtils.
     */
    private void initCustomButtonBg(final Button button, final ButtonData buttonData) {
        mBitmapUtils.display(button, Settings.IR_DATA_PATH + File.separator
                        + CommonUnit.removeColon(mControlDevice.getDeviceMac()) + File.separator
                        + buttonData.getBackground(),
                new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // The loaded bitmap becomes the key's background drawable instead of an
                        // image drawn inside it.
                        container.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {
                        // A missing or unreadable image falls back to the standard custom key
                        // drawable, so the key still looks like a button.
                        container.setBackgroundResource(R.drawable.btn_custom_normal);
                    }
                });
        // The label is set at once, independent of whether the asynchronous image load succeeds or
        // fails.
        button.setText(buttonData.getName());
    }
}
