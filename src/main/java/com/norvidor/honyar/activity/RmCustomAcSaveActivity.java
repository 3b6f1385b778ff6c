/*
 * Lets the user pick an air-conditioner mode and temperature, capture an infrared code by putting
 * the RM device into learning mode, and then save a custom button with that code to the local
 * database. onCreate reads the button being edited, the target sub IR device and a position from
 * the launching intent, then builds the RmUnit and wires the view listeners. The mode buttons
 * update mCurrentMode and the learning callback fills mStudyCode. SaveCodeTask later reads both
 * fields, together with the name text, on a background thread. The screen closes only after a save
 * that raised no SQLException.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.RmUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;

import java.sql.SQLException;
import java.util.List;

/** 
 * @ClassName: RmCustomAcSaveActivity 
 * @Description: 空调自定义按钮保存界面,需要研码和保存
 */
public class RmCustomAcSaveActivity extends TitleActivity {
    //当前模式，默认制冷模式：	固定 模式：0-制热；1-制冷；2-抽湿；3-送风；4-自动
    private int mCurrentMode = 1;
    //控制的红外码库设备
    private SubIRTableData mSubIRTableData;
    //更新的按钮数据
    private ButtonData mButtonData;
    //研码后数据
    private byte[] mStudyCode;
    //标识
    private int mIndex;
    //rm控制
    private RmUnit mRmUnit;
    
    /**
     *<滑轮>温度选择 
     */
    private WheelView mTemWheelView;
    
    /**
     *<进入研码> 
     */
    private Button mNextButton;
    /**
     *<保存按钮> 
     */
    private Button mSaveButton;
    /**
     *<制冷>
     */
    private Button mCoolButton;
    /**
     *<制热>
     */
    private Button mHotButton;
    /**
     *<抽湿>
     */
    private Button mArefactionButton;
    /**
     *<送风>
     */
    private Button mVentilateButton;
    /**
     *<自动>
     */
    private Button mAutoButton;
    /**
     *<按钮名称>
     */
    private EditText mItemNameText;
    /**
     *<删除按钮名称>
     */
    private Button mDeleteNameButton;
    
    /**
     *<步骤一  控制底部及页面布局>
     */
    private LinearLayout mStepOneLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_button_save_layout);
        setBackVisible();
        
        // A null value here means a new button is being created; SaveCodeTask checks this to
        // decide between assigning a fresh id and updating the existing record.
        mButtonData = (ButtonData) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        // Falls back to 1 when the launching intent carries no position extra.
        mIndex = getIntent().getIntExtra("INTENT_POSITION", 1);
        
        //初始化rm控制
        mRmUnit = new RmUnit(RmtApplaction.mControlDevice, this);
        
        // findView must run before setListener and before the wheel setup below, because both use
        // the view fields it assigns.
        findView();
        setListener();
        
        // Sets the temperature wheel's range bounds to 16 and 31, labels it with the temperature
        // unit and turns on cycling.
        mTemWheelView.setAdapter(new NumericWheelAdapter(16, 31));
        mTemWheelView.setLabel(getString(R.string.tem_unit));
        mTemWheelView.setCyclic(true);
    }
    
    /**
     * <获取控件> 
     */
    private void findView() {
        mStepOneLayout = (LinearLayout) findViewById(R.id.step_one);
        mTemWheelView = (WheelView) findViewById(R.id.wheel_tem);
        mNextButton = (Button) findViewById(R.id.btn_next);
        mCoolButton = (Button) findViewById(R.id.btn_mode_cool);
        mHotButton = (Button) findViewById(R.id.btn_mode_hot);
        mArefactionButton = (Button) findViewById(R.id.btn_mode_arefaction);
        mVentilateButton = (Button) findViewById(R.id.btn_mode_ventilate);
        mAutoButton = (Button) findViewById(R.id.btn_mode_auto);
        mSaveButton = (Button) findViewById(R.id.btn_save);
        mItemNameText = (EditText) findViewById(R.id.item_name);
        mDeleteNameButton = (Button) findViewById(R.id.delete_btn);
    }
    
    /**
     * <设置点击事件监听> 
     */
    private void setListener() {
        
        //删除名称框按钮
        mDeleteNameButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Only clears the text; if the user saves without typing again, the stored name is
                // an empty string.
                mItemNameText.setText("");
            }
        });
        
        //温度选择监听，同步更新按钮名称
        mTemWheelView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Rebuilds the name from the wheel's current item text on every change, so any
                // name typed earlier is overwritten when the temperature moves.
                mItemNameText.setText(getString(R.string.format_tem_unit,
                        mTemWheelView.getTextItem(mTemWheelView.getCurrentItem())));
            }
        });
        
        //保存按钮
        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new SaveCodeTask().execute();
            }
        });
        
        //进入研码按钮
        mNextButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Learning can be repeated; each successful result replaces the previously
                // captured code.
                intoStudyCode();
            }
        });
        
        //制冷
        mCoolButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // These mode numbers follow the field comment: 1 cool, 0 heat, 2 dehumidify, 3
                // fan, 4 auto; the same value is later stored as the button type.
                toSwitchMode(1);
            }
        });
        
        //制热
        mHotButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toSwitchMode(0);
            }
        });
        
        //抽湿
        mArefactionButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toSwitchMode(2);
            }
        });
        
        //送风
        mVentilateButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toSwitchMode(3);
            }
        });
        
        //自动
        mAutoButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                toSwitchMode(4);
            }
        });
    }
    
    /** 
     * @Title: toSwitchMode      
     * @Description: 切换模式
     */  
    private void toSwitchMode(int mode) {
        // Re-clicking the active mode does nothing; otherwise all five backgrounds are reset so
        // that only the chosen mode shows its pressed image.
        if (mode != mCurrentMode) {
            mCurrentMode = mode;
            if (mode == 1) {
                mCoolButton.setBackgroundResource(R.drawable.ac_mode_cool_press);
            } else {
                mCoolButton.setBackgroundResource(R.drawable.ac_mode_cool_normal);
            }
            if (mode == 0) {
                mHotButton.setBackgroundResource(R.drawable.ac_mode_hot_press);
            } else {
                mHotButton.setBackgroundResource(R.drawable.ac_mode_hot_normal);
            }
            if (mode == 2) {
                mArefactionButton.setBackgroundResource(R.drawable.ac_mode_arefaction_press);
            } else {
                mArefactionButton.setBackgroundResource(R.drawable.ac_mode_arefaction_normal);
            }
            if (mode == 3) {
                mVentilateButton.setBackgroundResource(R.drawable.ac_mode_ventilate_press);
            } else {
                mVentilateButton.setBackgroundResource(R.drawable.ac_mode_ventilate_normal);
            }
            if (mode == 4) {
                mAutoButton.setBackgroundResource(R.drawable.ac_mode_auto_press);
            } else {
                mAutoButton.setBackgroundResource(R.drawable.ac_mode_auto_normal);
            }
        }
    }
    
    /** 
     * @Title: intoStudyCode 
     * @Description: 进入研码状态，获取对应研码数据
     */  
    private void intoStudyCode() {
        // The result arrives in onPostExecute; onPreExecute is left empty, so no progress is shown
        // while the device is learning.
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
            
            @Override
            public void onPreExecute() {
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                try {
                    // If resultData is null, the dereference throws inside the try, so the failure
                    // toast is shown and mStudyCode keeps its earlier value.
                    mStudyCode = resultData.data;
                    // Hiding the step-one section on success takes the mode and temperature
                    // controls out of view.
                    mStepOneLayout.setVisibility(View.GONE);
                    CommonUnit.toastShow(RmCustomAcSaveActivity.this, R.string.study_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmCustomAcSaveActivity.this, R.string.study_fail);
                }
                
            }
        });
    }
    
    /**
     * @ClassName: SaveCodeTask
     * @Description: 异步保存到本地数据库
     */
    class SaveCodeTask extends AsyncTask<Void, Void, Void> {
        //加载条
        MyProgressDialog myProgressDialog;
        //保存失败时的异常
        SQLException mSaveError;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created and shown on the UI thread before the background work begins,
            // and onPostExecute dismisses it.
            myProgressDialog = MyProgressDialog.createDialog(RmCustomAcSaveActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                //保存新自定义的按钮数据
                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                // New buttons get an id one past the id of the last row returned by queryForAll.
                // For example, rows with ids 1, 2, 5 give 6, and an empty table gives 1.
                if (mButtonData == null) {
                    mButtonData = new ButtonData();
                    List<ButtonData> list = buttonDataDao.queryForAll();
                    if (list == null || list.isEmpty()) {
                        mButtonData.setId(1l);
                    } else {
                        mButtonData.setId(list.get(list.size() - 1).getId() + 1);
                    }
                    // Index and sub IR id are set only for new buttons; an edited button keeps the
                    // values it already had.
                    mButtonData.setIndex(mIndex);
                    mButtonData.setSubIRId(mSubIRTableData.getId());
                }
                // Name and mode are written for both new and edited buttons, so editing replaces
                // the old name and type.
                mButtonData.setName(mItemNameText.getText().toString());
                mButtonData.setType(mCurrentMode);
                buttonDataDao.createOrUpdate(mButtonData);
                
                //保存新code数据
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                // Removing earlier codes under this button id before inserting leaves a single
                // code row for the button after each save.
                codeDataDao.deleteCodeByButtonId(mButtonData.getId());
                CodeData codeData = new CodeData();
                codeData.setButtonId(mButtonData.getId());
                // Stores the bytes from the most recent successful learning callback, or null if
                // learning never succeeded on this screen.
                codeData.setIrCode(mStudyCode);
                codeDataDao.createOrUpdate(codeData);
                
            } catch (SQLException e) {
                e.printStackTrace();
                // The exception is kept in a field because doInBackground cannot touch the UI;
                // onPostExecute reads it on the main thread to choose between a toast and closing.
                mSaveError = e;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the error check, so it closes whether or not the save
            // failed.
            myProgressDialog.dismiss();
            if (mSaveError != null) {
                CommonUnit.toastShow(RmCustomAcSaveActivity.this, R.string.save_fail);
                return;
            }
            // On failure the method returns early and the user stays on this screen and can retry
            // the save.
            back();
        }
    }
    
}
