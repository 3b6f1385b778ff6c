/*
 * Sends stored RF codes for one sub-device when any of six on/off buttons is tapped, and opens the
 * timer-task screen when one is long-pressed. Each button's tag gives its index; that index plus
 * the sub-device id selects a ButtonData row, whose CodeData rows go to RmUnit for sending. While
 * a send runs, mInSendCode blocks further sends. When it ends, the index is stored as the last key
 * and initButtonView redraws the buttons so the last one pressed shows its alternate drawable.
 * onCreate must set mSubIRTableData and the view fields before initButtonView runs, because
 * initButtonView reads both.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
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

import java.sql.SQLException;
import java.util.List;

/**
 * rm 315 开关遥控界面
 */
public class Rm315SwitchActivity extends BaseActivity {

    private ProgressBar mProgressBar;
    private Button      mFirstOnButton;
    private Button      mFirstOffButton;
    private Button      mSecondOnButton;
    private Button      mSecondOffButton;
    private Button      mAllOnButton;
    private Button      mAllOffButton;

    /**
     * Read from the "INTENT_SUB_RM" extra; its id keys both the button lookups and the LastKey
     * row.
     */
    private SubIRTableData mSubIRTableData;
    private ButtonDataDao mButtonDataDao;
    private CodeDataDao mCodeDataDao;
    /**
     * Built once in onCreate from the shared device and this activity; every tap sends through it.
     */
    private RmUnit   mRmUnit;
    /**
     * Set true in onPreExecute and false in onPostExecute; sendRmCode drops taps while it is true.
     */
    private boolean  mInSendCode     = false;
    private ManageDevice mControlDevice;
    
    private LastKeyDao mLastKeyDao;
    /**
     * Cached after the first load or create, then reused and changed in place by saveLastKey.
     */
    private LastKey    mLastKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_315_switch_layout);

        // The device comes from a static field on the application; RmUnit and the timer-count
        // check both use this same object.
        mControlDevice = RmtApplaction.mControlDevice;
        mRmUnit = new RmUnit(mControlDevice, this);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        
        // Must come before setListener and initButtonView, which dereference the button fields set
        // here.
        findView();
        setListener();
        initButtonView();
    }


    private void findView() {

        mFirstOnButton = (Button) findViewById(R.id.first_on);
        mFirstOffButton = (Button) findViewById(R.id.first_off);
        mSecondOnButton = (Button) findViewById(R.id.second_on);
        mSecondOffButton = (Button) findViewById(R.id.second_off);
        mAllOnButton = (Button) findViewById(R.id.all_on);
        mAllOffButton = (Button) findViewById(R.id.all_off);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
    }



    private void setListener() {

        // on点击
        mFirstOnButton.setOnClickListener(mButtonSingClick);
        mFirstOffButton.setOnClickListener(mButtonSingClick);
        mSecondOnButton.setOnClickListener(mButtonSingClick);
        mSecondOffButton.setOnClickListener(mButtonSingClick);
        mAllOnButton.setOnClickListener(mButtonSingClick);
        mAllOffButton.setOnClickListener(mButtonSingClick);

        // 长按添加定时任务
        mFirstOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mFirstOffButton.setOnLongClickListener(mButtOnLongClickListener);
        mSecondOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mSecondOffButton.setOnLongClickListener(mButtOnLongClickListener);
        mAllOnButton.setOnLongClickListener(mButtOnLongClickListener);
        mAllOffButton.setOnLongClickListener(mButtOnLongClickListener);
        
    }

    /**
     * 按钮发射短按
     */
    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 按钮号取自 view 的 tag
            int buttonIndex = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(buttonIndex);
        }
    };

    /**
     * @param buttonIndex 按钮号  
     */
    private void sendRmCode(int buttonIndex) {
        try {
        // There is no else branch, so a tap made while a send is running is silently ignored.
        if (!mInSendCode) {
            // Both DAOs are created lazily on first use and shared with the long-press listener.
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // Final copy so the anonymous callback can capture the index for saveLastKey.
            final int index = buttonIndex;
            ButtonData buttonData_temp = mButtonDataDao.checkButtonExist(
                    mSubIRTableData.getId(), index);
            // 获取当前按钮的所有按键码
            List<CodeData> codeDatas = mCodeDataDao.queryCodeByButtonId(buttonData_temp.getId());
            // A null or empty code list sends nothing and gives no feedback, unlike the long
            // press, which shows button_unstudy.
            if (codeDatas != null && !codeDatas.isEmpty()) {
                // 开始发射
                mRmUnit.sendRmCode(codeDatas, new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                        mInSendCode = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        mInSendCode = false;
                        mProgressBar.setVisibility(View.GONE);
                        // Runs after every completed send without looking at resultData, so the
                        // last key updates whatever the outcome.
                        saveLastKey(index);
                    }
                });
            }
        }} catch (SQLException e) {
            // A database error is only logged; mInSendCode stays false and no progress bar
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * 按钮长按添加定时任务
     */
    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int buttonIndex = Integer.parseInt(String.valueOf(v.getTag()));
            try {
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                
                // 从本地获取该按钮存储信息
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),
                        buttonIndex);
                
                // 获取当前按钮的所有按键码
                List<CodeData> codeDatas = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                
                if (codeDatas != null && !codeDatas.isEmpty()) {
                    
                    // Up to 15 timer tasks per device: with 14 stored the editor opens, with 15 or
                    // more the err_timer_max_size toast shows.
                    if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent intent = new Intent(Rm315SwitchActivity.this,
                                RmAddTimerTaskActivity.class);

                        // The editor receives the button row and its sub-device, so it can reach
                        // the codes to schedule.
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        startActivity(intent);
                        // The transition is set on the hosting parent activity, which runs the
                        // animation when this screen is embedded in it.
                        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    } else {
                        CommonUnit.toastShow(Rm315SwitchActivity.this, R.string.err_timer_max_size);
                    }
                } else {
                    CommonUnit.toastShow(Rm315SwitchActivity.this, R.string.button_unstudy);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Returning true consumes the long press, so the short-click listener does not run
            // on release.
            return true;
        }

    };
    
    
    /**
     * Indices 0 to 5 map to first on, first off, second on, second off, all on and all off. The
     * button whose index equals the last key gets its "2" drawable; the other five get their
     * selectors. For example, a stored index of 3 gives second off bl_315_off2 and every other
     * button its selector.
     */
    private void initButtonView() {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if (mLastKey == null) {
                // Looked up by sub-device id, the same value saveLastKey puts in subIrId, so the
                // sub-device id serves as the row key.
                mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
            }
            
            // With no stored row, the backgrounds set by the layout stay as they are; an index
            // outside 0 to 5 leaves all six on their selectors.
            if (mLastKey != null) {
                if (mLastKey.getButtonIndex() == 0) {
                    mFirstOnButton.setBackgroundResource(R.drawable.bl_315_on2);
                } else {
                    mFirstOnButton.setBackgroundResource(R.drawable.bl_315_on_selector);
                }
                
                if (mLastKey.getButtonIndex() == 1) {
                    mFirstOffButton.setBackgroundResource(R.drawable.bl_315_off2);
                } else {
                    mFirstOffButton.setBackgroundResource(R.drawable.bl_315_off_selector);
                }
                
                if (mLastKey.getButtonIndex() == 2) {
                    mSecondOnButton.setBackgroundResource(R.drawable.bl_315_on2);
                } else {
                    mSecondOnButton.setBackgroundResource(R.drawable.bl_315_on_selector);
                }
                
                if (mLastKey.getButtonIndex() == 3) {
                    mSecondOffButton.setBackgroundResource(R.drawable.bl_315_off2);
                } else {
                    mSecondOffButton.setBackgroundResource(R.drawable.bl_315_off_selector);
                }
                
                if (mLastKey.getButtonIndex() == 4) {
                    mAllOnButton.setBackgroundResource(R.drawable.bl_315_all_on2);
                } else {
                    mAllOnButton.setBackgroundResource(R.drawable.bl_315_all_on_selector);
                }
                
                if (mLastKey.getButtonIndex() == 5) {
                    mAllOffButton.setBackgroundResource(R.drawable.bl_315_all_off2);
                } else {
                    mAllOffButton.setBackgroundResource(R.drawable.bl_315_all_off_selector);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Records the button just sent. On the first save it builds a new LastKey for this sub-device,
     * then inserts or updates it through createOrUpdate.
     */
    private void saveLastKey(int index) {
        try {
            if (mLastKeyDao == null) {
                mLastKeyDao = new LastKeyDao(getHelper());
            }
            if (mLastKey == null) {
                mLastKey = new LastKey();
                mLastKey.setSubIrId(mSubIRTableData.getId());
            }
            mLastKey.setButtonIndex(index);
            mLastKeyDao.createOrUpdate(mLastKey);
            // mLastKey is already non-null here, so the redraw skips the query and uses the index
            // just set in memory.
            initButtonView();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
