/*
 * Builds a free-form remote-control screen for one sub-remote and sends its infrared codes.
 * Buttons stored for that sub-remote are loaded into mIrButtonList and drawn as square views at
 * their saved x/y positions. A tap sends the button's learned codes through RmUnit, or offers
 * learning when it has none. A long press opens an action menu that depends on the device type:
 * edit, timer, single or group learning, and delete. The last tapped button is saved as a LastKey
 * row and shown in green, so onResume must load it before the button views are rebuilt.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.LastKeyDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.LastKey;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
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
 * Screen transitions are applied through getParent(), so this activity expects to run inside a
 * parent activity. Database access goes through getHelper() from BaseActivity.
 */
public class RmCustom2Activity extends BaseActivity {

    private ProgressBar mProgressBar;
    private FrameLayout mFirstInLayout;

    private FrameLayout mBoadyLayout;

    /**
     * View currently drawn in green. It is set in addButton when a button's index matches
     * mLastKey, and replaced in saveLastKey so the old view can be turned back to white.
     */
    private PressDarkButton mLastPressText;
    // 按钮列表
    private List<ButtonData> mIrButtonList = new ArrayList<ButtonData>();

    /**
     * Comes from the "INTENT_SUB_RM" extra. Its id keys the button query, the first-in flag and
     * the LastKey row, so the extra must be present.
     */
    private SubIRTableData mSubIRTableData;

    private ManageDevice mDevice;

    /**
     * Bound to mDevice. It sends stored codes and puts the device into learning mode.
     */
    private RmUnit mRmUnit;

    /**
     * Created lazily from getHelper() on first use, like the other DAOs here.
     */
    private CodeDataDao mCodeDataDao;

    private ButtonDataDao mButtonDataDao;

    private BitmapUtils mBitmapUtils;

    /**
     * Directory under Settings.IR_DATA_PATH named after the device MAC with colons removed. It
     * ends in a separator, so a button's background file name can be appended directly.
     */
    private String mButtonIconPath;

    /**
     * Side length in pixels of every square button, converted from 70dp.
     */
    private int mButtonWandH;

    private SharedFileUnit mSharedFileUnit;

    /**
     * Entry order decides the position number handed to the long-press switch for RM_HOME devices.
     */
    private List<BLGrildAlert.BLGrildItem> mRM1DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private LastKey mLastKey;
    private LastKeyDao mLastKeyDao;

    private List<BLGrildAlert.BLGrildItem> mCustomButtonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    /**
     * True from onPreExecute to onPostExecute of a send. While it is set, sendRmCode ignores new
     * taps.
     */
    private boolean mInSendCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom2_layout);
        // The device comes from the application's static field and must already be set, because
        // its MAC is read a few lines below.
        mDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");

        mButtonWandH = CommonUnit.dip2px(this, 70);
        mRmUnit = new RmUnit(mDevice, this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mButtonIconPath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac())
                + File.separator;
        // Must be created before findView(), which reads the first-in flag through it.
        mSharedFileUnit = new SharedFileUnit(this);
        findView();
        initDialogArray();
    }

    private void findView() {
        mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);
        mFirstInLayout = (FrameLayout) findViewById(R.id.fisrt_in_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
        // The overlay shows only while the first-in flag for this sub-remote id is true. Tapping
        // it hides the overlay and records the change with putCustom2FisrtIn.
        if (mSharedFileUnit.getCustom2FisrtIn(mSubIRTableData.getId())) {
            mFirstInLayout.setVisibility(View.VISIBLE);
        } else {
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

    /**
     * The same item objects are shared across all three lists. RM1 maps edit=0, single learn=1,
     * scene learn=2, delete=3. RM2 puts timer at 1 and shifts the rest up by one. The list for
     * unlearned buttons maps single learn=0, scene learn=1.
     */
    private void initDialogArray() {
        // RM1
        BLGrildAlert.BLGrildItem edit = new BLGrildAlert.BLGrildItem();
        edit.setIconResId(R.drawable.btn_edit_selector);
        edit.setNameResId(R.string.edit);
        BLGrildAlert.BLGrildItem delete = new BLGrildAlert.BLGrildItem();
        delete.setIconResId(R.drawable.btn_delete_selector);
        delete.setNameResId(R.string.delete);
        BLGrildAlert.BLGrildItem addTimer = new BLGrildAlert.BLGrildItem();
        addTimer.setIconResId(R.drawable.btn_timer_selector);
        addTimer.setNameResId(R.string.timer_start);
        BLGrildAlert.BLGrildItem singleButtonStudy = new BLGrildAlert.BLGrildItem();
        singleButtonStudy.setIconResId(R.drawable.btn_study_selector);
        singleButtonStudy.setNameResId(R.string.study_sing_button);
        BLGrildAlert.BLGrildItem scetnceButtonStudy = new BLGrildAlert.BLGrildItem();
        scetnceButtonStudy.setIconResId(R.drawable.btn_study_selector);
        scetnceButtonStudy.setNameResId(R.string.study_scence_button);
        mRM1DialogItemList.add(edit);
        mRM1DialogItemList.add(singleButtonStudy);
        mRM1DialogItemList.add(scetnceButtonStudy);
        mRM1DialogItemList.add(delete);
        // RM2
        mRM2DialogItemList.add(edit);
        mRM2DialogItemList.add(addTimer);
        mRM2DialogItemList.add(singleButtonStudy);
        mRM2DialogItemList.add(scetnceButtonStudy);
        mRM2DialogItemList.add(delete);
        // 未学习按钮
        mCustomButtonDialogItemList.add(singleButtonStudy);
        mCustomButtonDialogItemList.add(scetnceButtonStudy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the buttons from the database and rebuilds the layout whenever any result
        // arrives, whatever the requestCode or resultCode.
        querAllButton();
        initView();
    }

    private void initView() {
        // Clears all child views first so repeated calls don't stack duplicate buttons. The views
        // are then rebuilt in list order, which is by index.
        mBoadyLayout.removeAllViews();
        for (ButtonData button : mIrButtonList) {
            addButton(button.getX(), button.getY(), button.getType(), button);
        }
    }

    /**
     * Stored coordinates become left and top margins with LEFT|TOP gravity, so they are pixel
     * offsets from the layout's top-left corner. Fractions are truncated: x=120.7 gives leftMargin
     * 120.
     */
    private void addButton(float mX, float mY, int type, final ButtonData irButton) {
        PressDarkButton mAddNewButton = new PressDarkButton(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mButtonWandH, mButtonWandH);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.leftMargin = (int) (mX);
        lp.topMargin = (int) (mY);
        mAddNewButton.setLayoutParams(lp);

        // The icon loads asynchronously from mButtonIconPath plus the button's background name. On
        // success it is cropped to a circle. On failure the default custom-button drawable is
        // used.
        mBitmapUtils.display(mAddNewButton, mButtonIconPath + irButton.getBackground(),
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                            BitmapLoadFrom from) {
                        view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                    }

                    @Override
                    public void onLoadFailed(View view, String uri, Drawable drawable) {
                        view.setBackgroundResource(R.drawable.btn_custom_normal);
                    }
                });

        // Opaque green marks the button whose index matches the saved last key, and mLastPressText
        // is pointed at it so a later tap can reset it. All other buttons get opaque white.
        if (mLastKey != null && irButton.getIndex() == mLastKey.getButtonIndex()) {
            mLastPressText = mAddNewButton;
            mAddNewButton.setTextColor(0xFF00FF00);
        } else {
            mAddNewButton.setTextColor(0xFFFFFFFF);
        }
        mAddNewButton.setMaxLines(2);
        mAddNewButton.setText(irButton.getName());
        mAddNewButton.setPadding(5, 5, 5, 5);
        mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
        mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The tag carries the ButtonData, which lets the shared click and long-click listeners
        // recover the button with getTag().
        mAddNewButton.setTag(irButton);
        mAddNewButton.setOnClickListener(mButtonSingClick);
        mAddNewButton.setOnLongClickListener(onLongClickListener);
        mBoadyLayout.addView(mAddNewButton);
    }

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ButtonData buttonData = (ButtonData) v.getTag();
            // The highlight and last key are saved before sending. A tap on an unlearned button,
            // or one dropped during a send, still becomes the last key.
            saveLastKey(buttonData, (PressDarkButton) v);
            sendRmCode(buttonData);

        }
    };

    /**
     * Looks up every code stored for the button id. If there are any, it sends them and toggles
     * mInSendCode and the progress bar in the callbacks. If there are none, it offers the learning
     * dialog. A SQLException is only printed.
     */
    private void sendRmCode(ButtonData buttonData) {
        try {
            if (!mInSendCode) {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }

                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {

                        @Override
                        public void onPreExecute() {
                            mInSendCode = true;
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(ResultDataInfo resultData) {
                            mInSendCode = false;
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    showCoustonButtonStudy(buttonData);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 learns a single code for this button. Position 1 opens group learning by the
     * button's index.
     */
    private void showCoustonButtonStudy(final ButtonData buttonData) {
        BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList, new BLGrildAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        intoStudyCode(buttonData);
                        break;
                    case 1:
                        toGroupButtonStudyActivty(buttonData.getIndex());
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Puts the device into learning mode. onPostExecute then replaces the button's codes: it
     * deletes every existing code for the button id and stores one CodeData parsed from the
     * returned data string.
     */
    private void intoStudyCode(final ButtonData buttonData) {
        mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResultDataInfo resultData) {
                // Deletion runs before parsing, so any exception after it, including missing
                // result data, leaves the button without codes and shows save_fail.
                try {
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData().substring(0)));
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmCustom2Activity.this, R.string.save_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmCustom2Activity.this, R.string.save_fail);
                }

            }
        });
    }

    /**
     * Opens the edit screen for the button at this index, with INTENT_ACTION set to true.
     */
    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(RmCustom2Activity.this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        intent.putExtra("INTENT_ACTION", true);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            final ButtonData buttonData = (ButtonData) v.getTag();
            // RM_HOME devices get the four-item menu. Any other type gets the five-item menu that
            // includes a timer, so the case numbers differ between the two switches.
            if (mDevice.getDeviceType() == DeviceType.RM_HOME) {
                BLGrildAlert.showAlert(RmCustom2Activity.this, null, mRM1DialogItemList,
                        new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                toEditCoustomButtonActivity(buttonData.getIndex());
                                break;
                            case 1:
                                intoStudyCode(buttonData);
                                break;
                            case 2:
                                toGroupButtonStudyActivty(buttonData.getIndex());
                                break;
                            case 3:
                                deleteButton(buttonData);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                BLGrildAlert.showAlert(RmCustom2Activity.this, null, mRM2DialogItemList,
                        new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                toEditCoustomButtonActivity(buttonData.getIndex());
                                break;
                            case 1:
                                toAddTimerActivity(buttonData);
                                break;
                            case 2:
                                intoStudyCode(buttonData);
                                break;
                            case 3:
                                toGroupButtonStudyActivty(buttonData.getIndex());
                                break;
                            case 4:
                                deleteButton(buttonData);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            // Returning true consumes the long press, so the click listener does not also fire and
            // send a code.
            return true;
        }
    };

    /**
     * A button that is null or has no stored codes shows button_unstudy. Otherwise a timer can be
     * added only while the device holds fewer than 15 timer tasks: 14 opens
     * RmAddTimerTaskActivity, 15 shows err_timer_max_size.
     */
    private void toAddTimerActivity(ButtonData buttonData) {

        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList == null || codeList.isEmpty()) {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                    return;
                }
                if (mDevice.getRm2TimerTaskInfoList().size() < 15) {
                    Intent intent = new Intent(RmCustom2Activity.this, RmAddTimerTaskActivity.class);
                    intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                    startActivity(intent);
                    getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                } else {
                    CommonUnit.toastShow(this, R.string.err_timer_max_size);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Group learning is addressed by the button's index rather than its database id.
     */
    private void toGroupButtonStudyActivty(int index) {
        Intent intent = new Intent(RmCustom2Activity.this, RmGroupButtonStudyActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Position 0 of the confirmation dialog deletes the button by device MAC. The same ButtonData
     * instance held in the view tag is removed from mIrButtonList, and the layout is rebuilt
     * without rereading the database.
     */
    private void deleteButton(final ButtonData buttonData) {
        BLAlert.showAlert(this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        try {
                            if (mButtonDataDao == null) {
                                mButtonDataDao = new ButtonDataDao(getHelper());
                            }
                            mButtonDataDao.deleteButtonById(mDevice.getDeviceMac(), buttonData);
                            mIrButtonList.remove(buttonData);
                            initView();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the last key is loaded first so addButton can highlight the matching
        // button while initView rebuilds the views.
        queryLastPressButton();
        querAllButton();
        initView();
    }

    /**
     * Clears the list, then fills it with this sub-remote's custom buttons ordered by index. If
     * the query throws, the list stays empty and the layout ends up blank.
     */
    private void querAllButton() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mIrButtonList.clear();
            mIrButtonList.addAll(mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId()));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureClick() {
        super.onGestureClick();
        Intent intent = new Intent();
        // The edit screen is started with the parent activity as the Intent's context and receives
        // the same sub-remote.
        intent.setClass(getParent(), EditRmCustom2Activity.class);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Reads the LastKey row keyed by the sub-remote id only while mLastKey is still null. After
     * that, saveLastKey keeps the in-memory object current. The result stays null when no row
     * exists.
     */
    private void queryLastPressButton() {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if (mLastKey == null) {
                mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a LastKey keyed by the sub-remote id if none was loaded, stores the tapped index and
     * writes it with createOrUpdate. The previous green view is reset to white and the tapped one
     * turned green. If the write throws, the colours are left unchanged.
     */
    private void saveLastKey(ButtonData buttonData, PressDarkButton pressDarkButton) {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if (mLastKey == null) {
                mLastKey = new LastKey();
                mLastKey.setSubIrId(mSubIRTableData.getId());
            }
            mLastKey.setButtonIndex(buttonData.getIndex());
            mLastKeyDao.createOrUpdate(mLastKey);
            if (mLastPressText != null) {
                mLastPressText.setTextColor(0xFFFFFFFF);
            }
            pressDarkButton.setTextColor(0xFF00FF00);
            mLastPressText = pressDarkButton;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
