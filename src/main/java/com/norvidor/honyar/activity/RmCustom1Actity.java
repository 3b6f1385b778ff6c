/*
 * Shows the custom buttons of one sub-remote in a draggable grid and lets the user send, learn,
 * edit, schedule, reorder and delete them. onResume loads the last-pressed key and the button list
 * from the database, then rebuilds the grid, so grid child i stands for mButtonDataList element i
 * and an add tile always comes last. A tap sends the button's stored codes through RmUnit, or
 * offers learning when it has none. A long press opens a menu chosen by device type, and a drag
 * mirrors the move into the list and saves the new order on a background thread. The DAOs are
 * created lazily and shared by all handlers, and mInSendCode keeps a second send from starting
 * while one is running.
 */
package com.norvidor.honyar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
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
import com.norvidor.honyar.view.DraggableGridView;
import com.norvidor.honyar.view.OnRearrangeListener;
import com.norvidor.honyar.view.PressDarkTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every navigation method calls getParent().overridePendingTransition, so this activity must run
 * embedded in a parent activity; otherwise getParent() returns null and those calls throw.
 */
public class RmCustom1Actity extends BaseActivity {

    /**
     * Read from the application-wide static at creation. It supplies the device type that picks
     * the long-press menu, the MAC used for file paths and deletion, and the timer-task list.
     */
    private ManageDevice mControlDevice;

    /**
     * Sub-remote passed in as "INTENT_SUB_RM". Its id keys the button queries and the last-key
     * row, and it is forwarded to every child activity.
     */
    private SubIRTableData mSubIRTableData;

    private DraggableGridView mCustomGridView;

    /**
     * Menu for RM_HOME devices. The switch cases 0 to 3 in the long-press handler depend on this
     * exact order: edit, learn single, learn group, delete.
     */
    private List<BLGrildAlert.BLGrildItem> mRM1DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    /**
     * Menu for other devices. It inserts the timer item at position 1, which shifts learn single,
     * learn group and delete to cases 2 to 4.
     */
    private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    /**
     * Offered when a tapped button has no stored code. Case 0 learns a single code and case 1
     * opens group learning.
     */
    private List<BLGrildAlert.BLGrildItem> mCustomButtonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    /**
     * Buttons in grid order. The list is refilled in onResume, reordered by drags and shrunk by
     * deletes, and positions from grid callbacks index straight into it.
     */
    private ArrayList<ButtonData> mButtonDataList = new ArrayList<ButtonData>();

    private BitmapUtils mBitmapUtils;
    private RmUnit mRmUnit;
    private CodeDataDao mCodeDataDao;

    /**
     * Set in the send task's onPreExecute and cleared in onPostExecute. While it is true, taps are
     * ignored by sendRmCode.
     */
    private boolean mInSendCode = false;

    private ProgressBar mProgressBar;

    private LastKeyDao mLastKeyDao;

    /**
     * Cached last-key row for this sub-remote. It is loaded once and afterwards updated in place
     * by saveLastKey.
     */
    private LastKey mLastKey;

    /**
     * The grid text view currently drawn in green. saveLastKey turns it back to white before
     * highlighting the new one.
     */
    private TextView mLastPressText;

    private ButtonDataDao mButtonDataDao;

    /**
     * Kept in a field so a drag can dismiss the delete confirmation.
     */
    private Dialog mDeleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_layout);
        // The device must already be set on the application before this activity starts, because
        // RmUnit and most handlers use it.
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData)getIntent().getSerializableExtra("INTENT_SUB_RM");

        mRmUnit = new RmUnit(mControlDevice,this);

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        // findView must run before setOnListener, since the listeners are attached to the grid it
        // looks up.
        findView();
        setOnListener();
        initDialogArray();
    }

    /**
     * Builds the three menu lists from five shared item objects. Each list's order defines the
     * whichButton values its click handler switches on.
     */
    private void initDialogArray() {
        BLGrildAlert.BLGrildItem editItem = new BLGrildAlert.BLGrildItem();
        editItem.setIconResId(R.drawable.btn_edit_selector);
        editItem.setNameResId(R.string.edit);

        BLGrildAlert.BLGrildItem deleteItem = new BLGrildAlert.BLGrildItem();
        deleteItem.setIconResId(R.drawable.btn_delete_selector);
        deleteItem.setNameResId(R.string.delete);

        BLGrildAlert.BLGrildItem timerItem = new BLGrildAlert.BLGrildItem();
        timerItem.setIconResId(R.drawable.btn_timer_selector);
        timerItem.setNameResId(R.string.timer_start);

        BLGrildAlert.BLGrildItem studySingItem = new BLGrildAlert.BLGrildItem();
        studySingItem.setIconResId(R.drawable.btn_study_selector);
        studySingItem.setNameResId(R.string.study_sing_button);

        BLGrildAlert.BLGrildItem studySceneItem = new BLGrildAlert.BLGrildItem();
        studySceneItem.setIconResId(R.drawable.btn_study_selector);
        studySceneItem.setNameResId(R.string.study_scence_button);

        mRM1DialogItemList.add(editItem);
        mRM1DialogItemList.add(studySingItem);
        mRM1DialogItemList.add(studySceneItem);
        mRM1DialogItemList.add(deleteItem);

        mRM2DialogItemList.add(editItem);
        mRM2DialogItemList.add(timerItem);
        mRM2DialogItemList.add(studySingItem);
        mRM2DialogItemList.add(studySceneItem);
        mRM2DialogItemList.add(deleteItem);


        mCustomButtonDialogItemList.add(studySingItem);
        mCustomButtonDialogItemList.add(studySceneItem);

    }

    private void findView() {
        mCustomGridView = (DraggableGridView)findViewById(R.id.custom_griadview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);

    }

    private void setOnListener() {

        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // The highlight is saved before sending, so the last key moves even when the send
                // is skipped or learning is offered instead. The cast holds because initView adds
                // each button as a TextView at the same position.
                saveLastKey(mButtonDataList.get(position),(TextView) mCustomGridView.getChildAt(position));
                sendRmCode(position);

            }
        });
        mCustomGridView.setOnItemLongClickListener(new DraggableGridView.OnItemLongClickListener() {
            // Holds the menu opened by the latest long press, so onItemMove can dismiss it.
            Dialog dialig;
            @Override
            public void onItemLongClick(final int postion) {
                // Type 1 buttons get no menu; a long press goes straight to the delete
                // confirmation.
                if (mButtonDataList.get(postion).getType() == 1) {
                    deleteButton(mButtonDataList.get(postion));
                } else {
                    // The menu list is chosen by device type, and whichButton is an index into the
                    // list that was shown.
                    if (mControlDevice.getDeviceType() == DeviceType.RM_HOME) {
                        dialig = BLGrildAlert.showAlert(RmCustom1Actity.this, null, mRM1DialogItemList,
                                new BLGrildAlert.OnAlertSelectId() {

                                    @Override
                                    public void onClick(int whichButton) {
                                        switch (whichButton) {
                                            case 0:
                                                // Editing and group learning take the button's
                                                // stored index, while learning a single code takes
                                                // the grid position, because intoStudyCode looks the
                                                // button up in mButtonDataList.
                                                toEditCoustomButtonActivity(mButtonDataList.get(postion).getIndex());
                                                break;
                                            case 1:
                                                intoStudyCode(postion);
                                                break;
                                            case 2:
                                                toGroupButtonStudyActivty(mButtonDataList.get(postion).getIndex());
                                                break;
                                            case 3:
                                                deleteButton(mButtonDataList.get(postion));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        dialig = BLGrildAlert.showAlert(RmCustom1Actity.this, null, mRM2DialogItemList,
                                new BLGrildAlert.OnAlertSelectId() {

                                    @Override
                                    public void onClick(int whichButton) {
                                        switch (whichButton) {
                                            case 0:
                                                toEditCoustomButtonActivity(mButtonDataList.get(postion).getIndex());
                                                break;
                                            case 1:
                                                // Timer tasks are offered only for devices other
                                                // than RM_HOME.
                                                toAddTimerActivity(mButtonDataList.get(postion).getIndex());
                                                break;
                                            case 2:
                                                intoStudyCode(postion);
                                                break;
                                            case 3:
                                                toGroupButtonStudyActivty(mButtonDataList.get(postion).getIndex());
                                                break;
                                            case 4:
                                                deleteButton(mButtonDataList.get(postion));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                    }
                    // Both branches assign dialig, so it is non-null here.
                    dialig.show();
                }
            }

            @Override
            public void onItemMove() {
                // Once a drag starts, the position captured by an open menu no longer matches the
                // list after the rearrange. Both dialogs are dismissed so no choice acts on the
                // wrong button.
                if (dialig != null) {
                    dialig.dismiss();
                }
                if (mDeleteDialog != null) {
                    mDeleteDialog.dismiss();
                }
            }
        });

        mCustomGridView.setOnRearrangeListener(new OnRearrangeListener() {

            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                Log.i("oldIndex", "" + oldIndex);
                Log.i("newIndex", "" + newIndex);

                // Mirrors the grid move in the list. For example, with [A,B,C], oldIndex 0 and
                // newIndex 2, removing A gives [B,C] and inserting it at 2 gives [B,C,A].
                ButtonData buttonData = mButtonDataList.get(oldIndex);
                mButtonDataList.remove(oldIndex);
                mButtonDataList.add(newIndex, buttonData);
                // The thread's constructor runs here on the UI thread, so its snapshot and order
                // numbers reflect the list just rearranged.
                new SaveListThread().start();

            }

        });
    }


    /**
     * Opens the timer screen only for a button that has a database row and at least one code, and
     * only while the device has fewer than 15 timer tasks. Each refusal shows a toast and returns.
     */
    private void toAddTimerActivity(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // Looked up by sub-remote id and the button's stored index. A null result means the
            // button was never saved.
            ButtonData buttonData = mButtonDataDao
                    .checkButtonExist(mSubIRTableData.getId(), index);

            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    // For example, with 14 existing tasks the screen opens; with 15 the max-size
                    // error is shown.
                    if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent intent = new Intent(this,RmAddTimerTaskActivity.class);
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);

                    } else {
                        CommonUnit.toastShow(this, R.string.err_timer_max_size);
                        return;
                    }
                } else {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                    return;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void toGroupButtonStudyActivty(int index) {
        Intent intent = new Intent(this, RmGroupButtonStudyActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Asks for confirmation first. Choice 0 deletes the row by device MAC and button, removes the
     * button from the list and rebuilds the grid.
     */
    private void deleteButton(final ButtonData buttonData) {
        mDeleteDialog = BLAlert.showAlert(this, R.string.delete_button_hint,
                new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            try {
                                if (mButtonDataDao == null) {
                                    mButtonDataDao = new ButtonDataDao(getHelper());
                                }
                                mButtonDataDao.deleteButtonById(
                                        mControlDevice.getDeviceMac(), buttonData);
                                mButtonDataList.remove(buttonData);
                                // The grid is rebuilt so that child positions line up with the
                                // shortened list again.
                                initView();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Puts the device into learning mode through RmUnit. When the result arrives, the button at
     * the given grid position gets the learned code as its only code.
     */
    private void intoStudyCode(final int postion) {
        mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResultDataInfo resultData) {
                try {
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // The button's old codes are deleted first, so the newly learned code is not
                    // stored alongside them.
                    mCodeDataDao
                            .deleteCodeByButtonId(mButtonDataList.get(postion).getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(mButtonDataList.get(postion).getId());
                    // The result's data string is turned into bytes by
                    // CommonUnit.parseStringToByte. Any exception here, including one from a null
                    // data string, is caught below and reported as save_fail.
                    codeData.setIrCode(CommonUnit.parseStringToByte(resultData
                            .getData().substring(0)));
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_fail);
                }
            }
        });

    }

    /**
     * Skips the tap if a send is running or the button is type 1. Otherwise it sends every stored
     * code of the button, or offers learning when there are none.
     */
    private void sendRmCode(final int postion) {
        try {
            if (mInSendCode || mButtonDataList.get(postion).getType() == 1) {
                return;
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            // Codes are looked up by the button's database id, not by its grid position.
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(mButtonDataList.get(postion).getId());
            if (codeList != null && !codeList.isEmpty()) {
                mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {

                    @Override
                    public void onPreExecute() {
                        // The guard becomes true only when the task starts, and it is cleared
                        // along with the progress bar when the task finishes.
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
                // into study
                showCoustonButtonStudy(postion);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * index is a grid position. Single learning uses it directly, and group learning converts it
     * to the button's stored index.
     */
    private void showCoustonButtonStudy(final int index) {
        BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList,
                new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                intoStudyCode(index);
                                break;
                            case 1:
                                toGroupButtonStudyActivty(mButtonDataList.get(index).getIndex());
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last key is loaded before the grid is rebuilt, so initView can highlight it. Running
        // this in onResume also picks up changes made by the edit and learning screens.
        queryLastPressButton();
        queryAllButton();
        initView();
    }

    private void queryAllButton() {
        // Clearing first means a failed query leaves an empty grid rather than stale buttons.
        mButtonDataList.clear();
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataList.addAll(mButtonDataDao
                    .queryCoustomButtonBySubId(mSubIRTableData.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the grid from mButtonDataList. Image files are looked up under
     * Settings.IR_DATA_PATH, in a folder named after the device MAC without colons, plus each
     * button's background name.
     */
    private void initView() {
        final String buttonBasePath = Settings.IR_DATA_PATH + File.separator
                + CommonUnit.removeColon(mControlDevice.getDeviceMac()) + File.separator;
        mCustomGridView.removeAllViews();

        for (int i = 0; i < mButtonDataList.size(); i++) {
            final TextView itemButton = new TextView(this);
            itemButton.setPadding(5, 35, 5, 5);
            itemButton.setMaxLines(2);
            itemButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            itemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Only type 0 buttons get a background image and a name. Other types are added as
            // empty text views, so grid positions still match list positions.
            if (mButtonDataList.get(i).getType() == 0) {
                mBitmapUtils.display(itemButton, buttonBasePath
                        + mButtonDataList.get(i).getBackground(),
                        new BitmapLoadCallBack<View>() {

                            @Override
                            public void onLoadCompleted(View view, String uri,
                                                        Bitmap bitmap, BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                // A loaded image is made round by BitmapUtil.toImageCircle; a
                                // failed load falls back to the default custom-button background.
                                view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
                            }

                            @Override
                            public void onLoadFailed(View view, String uri,
                                                     Drawable drawable) {
                                view.setBackgroundResource(R.drawable.btn_custom_normal);
                            }
                        });
                itemButton.setText(mButtonDataList.get(i).getName());

            }

            // The highlight compares stored indexes, not positions, so it survives reordering.
            if (mLastKey != null && mButtonDataList.get(i).getIndex() == mLastKey.getButtonIndex()) {
                mLastPressText = itemButton;
                itemButton.setTextColor(Color.GREEN);
            } else {
                itemButton.setTextColor(Color.WHITE);
            }

            mCustomGridView.addView(itemButton);
        }
        // The add tile is always appended after the buttons and has its own click listener.
        PressDarkTextView addButton = new PressDarkTextView(this);
        addButton.setBackgroundResource(R.drawable.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // This relies on mButtonDataDao having been created by queryAllButton during
                    // onResume.
                    List<ButtonData> list = mButtonDataDao
                            .queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData
                                    .getId());
                    // A new button gets the highest existing index plus one. With indexes 0, 1 and
                    // 4 it gets 5; with no buttons it gets 0.
                    if (list == null || list.isEmpty()) {
                        toEditCoustomButtonActivity(0);
                    } else {
                        toEditCoustomButtonActivity(list.get(list.size() - 1).getIndex() + 1);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        mCustomGridView.addView(addButton);
    }

    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        // "INTENT_ACTION" is always true from this activity.
        intent.putExtra("INTENT_ACTION", true);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Queries the database only while nothing is cached. saveLastKey creates the row with the
     * sub-remote id, and this looks it up by the same id.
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
     * Creates the last-key row on the first tap, stores the pressed button's index and saves it.
     * It then moves the green highlight from the previous text view to this one.
     */
    private void saveLastKey(ButtonData buttonData,TextView textView) {

        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }

            if (mLastKey==null) {
                mLastKey = new LastKey();
                mLastKey.setSubIrId(mSubIRTableData.getId());
            }
            mLastKey.setButtonIndex(buttonData.getIndex());
            mLastKeyDao.createOrUpdate(mLastKey);

            if (mLastPressText != null) {
                mLastPressText.setTextColor(Color.WHITE);
            }

            textView.setTextColor(Color.GREEN);
            mLastPressText = textView;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the grid order to the database off the UI thread. The snapshot holds the same
     * ButtonData objects as the list, so the order numbers also land on the in-memory buttons.
     */
    class SaveListThread extends Thread{

        // Taken on the creating thread so the save works on a stable copy of the list.
        private final List<ButtonData> mSnapshot = new ArrayList<ButtonData>(mButtonDataList);

        {
            // The initializer runs after the snapshot field is set. For example, a list [B,C,A]
            // gets orders B=0, C=1, A=2.
            for (int i = 0; i < mSnapshot.size(); i++) {
                mSnapshot.get(i).setOrder(i);
            }
        }

        @Override
        public void run() {
            // Locking on the activity keeps the writes of two save threads, started by quick
            // successive drags, from interleaving.
            synchronized (RmCustom1Actity.this) {
                try {
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    for(int i = 0; i < mSnapshot.size(); i++){
                        // Every button in the snapshot is written, even if only one has moved.
                        mButtonDataDao.createOrUpdate(mSnapshot
                                .get(i));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // No Runnable was passed to this thread, so Thread.run does nothing here.
            super.run();
        }

    }
}
