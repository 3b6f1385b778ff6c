/*
 * Shows a custom air-conditioner remote as a list of its stored buttons plus an open button, and
 * turns a tap into a navigation step instead of sending anything directly. Intent extras supply
 * the device, the sub-remote record and three mode flags; onResume reloads the button rows for
 * that sub-remote into a list shared with the adapter. On a tap, sendRmCode looks the button up by
 * sub-remote id and index, loads its IR codes and, by flag, opens the group-button editor, the
 * command picker, the timer editor or the scene editor with the matching extras. It relies on the
 * button DAO that onResume creates before any tap can happen.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.AcModeAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLGrildAlert;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmCustomAcActivity extends BaseActivity {

    private LinearLayout mOpenButton;
    private ListView mAddListView;
    private TextView mRoomTemText;
    private ScrollView mScrollView;

    private ManageDevice mControlDevice;
    private SubIRTableData mSubIRTableData;

    /**
     * Shared by reference with mAcModeAdapter, so queryAllAcCode clears and refills it in place
     * rather than replacing it, and then notifies the adapter.
     */
    private List<ButtonData> mButtonList = new ArrayList<ButtonData>();

    private AcModeAdapter mAcModeAdapter;

    /**
     * Created lazily. The button DAO is created only in queryAllAcCode, which sendRmCode depends
     * on having run first.
     */
    private ButtonDataDao mButtonDataDao;
    private CodeDataDao mCodeDataDao;

    /**
     * Read once from the launching intent. In sendRmCode, mEditGroupButton and mFromEair are
     * checked before mAddRmTimer, so mAddRmTimer only matters when both are false.
     */
    private boolean mEditGroupButton;
    private boolean mAddRmTimer;
    private boolean mFromEair;

    /**
     * Filled once by initDialogArray with shared item objects. The RM1 list has no timer item, and
     * the common list has no delete item.
     */
    private List<BLGrildAlert.BLGrildItem> mRM1AddDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private List<BLGrildAlert.BLGrildItem> mRM2AddDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
    private List<BLGrildAlert.BLGrildItem> mRM2CommonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_custom_ac_layout);
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);

        findView();
        setListener();

        // Must follow findView, because the adapter is attached to mAddListView, which is null
        // until then.
        mAcModeAdapter = new AcModeAdapter(this, 0, mButtonList);
        mAddListView.setAdapter(mAcModeAdapter);

        // Runs after mControlDevice is read from the intent, because it shows that device's
        // temperature.
        initView();
        initDialogArray();
    }

    private void findView() {
        mOpenButton = (LinearLayout) findViewById(R.id.btn_open);
        mAddListView = (ListView) findViewById(R.id.add_list_view);
        mRoomTemText = (TextView) findViewById(R.id.show_ac_tem_view);
        // Uses a custom font loaded from the app's assets so the temperature digits render in that
        // face.
        mRoomTemText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CG.ttf"));
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    private void initDialogArray() {
        BLGrildAlert.BLGrildItem timerItem = new BLGrildAlert.BLGrildItem();
        timerItem.setIconResId(R.drawable.btn_timer_selector);
        timerItem.setNameResId(R.string.timer_start);

        BLGrildAlert.BLGrildItem studySingItem = new BLGrildAlert.BLGrildItem();
        studySingItem.setIconResId(R.drawable.btn_study_selector);
        studySingItem.setNameResId(R.string.study_sing_button);

        BLGrildAlert.BLGrildItem deleteItem = new BLGrildAlert.BLGrildItem();
        deleteItem.setIconResId(R.drawable.btn_delete_selector);
        deleteItem.setNameResId(R.string.delete);

        mRM1AddDialogItemList.add(studySingItem);
        mRM1AddDialogItemList.add(deleteItem);

        mRM2AddDialogItemList.add(timerItem);
        mRM2AddDialogItemList.add(studySingItem);
        mRM2AddDialogItemList.add(deleteItem);

        mRM2CommonDialogItemList.add(timerItem);
        mRM2CommonDialogItemList.add(studySingItem);
    }
    
    private void setListener() {
        mOpenButton.setOnClickListener(onClickListener);
        mAddListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position only selects the row. What is sent on is the button's stored
                // index, which is the value checkButtonExist matches on.
                sendRmCode(mButtonList.get(position).getIndex());
            }
        });
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // String.valueOf lets any tag object work as long as its text is an integer, for
            // example a tag "5" gives index 5.
            int tag = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(tag);
        }
    };

    /**
     * Resolves index to a stored button and its codes. It shows the same "unstudied" toast whether
     * the button row is missing or has no codes.
     */
    private void sendRmCode(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(SelectRmCustomAcActivity.this, R.string.button_unstudy);
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList != null && !codeList.isEmpty()) {
                    Intent intent = new Intent();
                    // Both of these modes need exactly one code. If a button has two or more
                    // CodeData rows, the toast is shown and nothing is opened.
                    if (mEditGroupButton || mFromEair) {
                        if (codeList.size() > 1) { // 发现多条为组合按钮
                            CommonUnit.toastShow(SelectRmCustomAcActivity.this, R.string.not_select_group_button);
                            return;
                        }
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) { //来自组合按钮编辑
                            intent.setClass(SelectRmCustomAcActivity.this, RmGroupButtonStudyActivity.class);
                        } else {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(SelectRmCustomAcActivity.this, S1SelectCommandActivity.class);
                        }
                    } else {
                        // The timer path passes the whole ButtonData and the sub-remote record.
                        // The scene path passes only the button id plus the device id and MAC.
                        if (mAddRmTimer) {
                            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                            intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                            intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                            intent.setClass(SelectRmCustomAcActivity.this, RmAddTimerTaskActivity.class);
                        } else {
                            intent.putExtra("INTENT_ACTION", buttonData.getId());
                            intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                            intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
                            intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
                            intent.setClass(SelectRmCustomAcActivity.this, SceneEditActivity.class);
                        }
                        
                    }
                    startActivity(intent);
                    // The transition is applied on the parent activity that hosts this screen, not
                    // on this activity itself.
                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                } else {
                    CommonUnit.toastShow(SelectRmCustomAcActivity.this, R.string.button_unstudy);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means buttons learned or deleted in screens opened from here
        // appear when the user comes back.
        queryAllAcCode();
        // Posted so the scroll to the top runs after the list refresh has been laid out, otherwise
        // the reset could be undone by that layout.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    private void queryAllAcCode() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            mButtonList.clear();
            // The 100 argument is passed through to the DAO query unchanged.
            mButtonList.addAll(mButtonDataDao.queryButtonByAcCustom(mSubIRTableData.getId(), 100));
            mAcModeAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    private void initView() {
        mRoomTemText.setText(String.valueOf(mControlDevice.getTemp()));
    }
}
