/*
 * Shows a ring-style remote with five buttons and a MiCyclView, and turns each press, long-press
 * or rotation into a button index that sendCode looks up for the current sub-remote. Button taps
 * read the index from the view tag, while ring long-presses map segment positions 0 to 3 to
 * indices 5, 8, 6 and 7. Clockwise rotation gives index 9 and the other direction gives 10.
 * sendCode then follows the same flag order as the gesture screen: edit-group or from-Eair first,
 * then add-timer, then scene editing. The mode flags, the device and the sub-remote all come from
 * the launching intent in onCreate.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.MiCyclView;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmMiAcvivity extends BaseActivity {
    
    OnSingleClickListener     onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void doOnClick(View v) {
            // The tag is cast to String, so every tapped button needs a String tag holding an
            // integer, or the cast or parseInt throws.
            int index=Integer.parseInt((String)v.getTag());
            sendCode(index);
        }
    };
    private Button     mHomeButton;
    private Button     mOptionButton;
    private Button     mRoundButton;
    private Button     mBackButton;
    private Button     mCloseButton;
    
    private MiCyclView mMiCyclView;
    
    private ManageDevice      mControlDevice;
    private boolean         mEditGroupButton;
    private boolean         mAddRmTimer;
    private boolean         mFromEair;
    private SubIRTableData mIrDevice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_layout);
        mControlDevice   = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        mIrDevice        = (SubIRTableData)getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer      = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair        = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        findView();
        // Five backgrounds are given in this order: normal, then pressed up, right, down and left.
        mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,
        		R.drawable.keyv_bt_round_press_right,R.drawable.keyv_bt_round_press_down,R.drawable.keyv_bt_round_press_left});
        setLitener();
    }

    private void findView(){
        mHomeButton   = (Button)findViewById(R.id.btn_home);
        mOptionButton = (Button)findViewById(R.id.btn_option);
        mRoundButton  = (Button)findViewById(R.id.btn_roundmid);
        mBackButton   = (Button)findViewById(R.id.btn_back);
        mCloseButton  = (Button)findViewById(R.id.btn_close);
        mMiCyclView   = (MiCyclView)findViewById(R.id.btn_round);
    }
    private void setLitener(){
         mMiCyclView.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {
            
            @Override
            public void onItemLongClick(int position) {
                // maps the pressed ring segment to its button index
                int index=0;
                switch (position) {
                case 0:
                    index=5;
                    break;

                case 1:
                    index=8;
                    break;
                case 2:
                    index=6;
                    break;
                case 3:
                    index=7;
                    break;
                }
                sendCode(index);
            }
        });
         mMiCyclView.setOnRoundLister(new MiCyclView.OnRoundListener() {
            
            @Override
            public void onRoundListener(boolean isCw) {
                int index;
                if(isCw){
                    index=9;
                }else{
                    index=10;
                }
                sendCode(index);
            }
        });
         mHomeButton.setOnClickListener(onSingleClickListener);
         mOptionButton.setOnClickListener(onSingleClickListener);
         mRoundButton.setOnClickListener(onSingleClickListener);
         mBackButton.setOnClickListener(onSingleClickListener);
         mCloseButton.setOnClickListener(onSingleClickListener);
    }
    /**
     * Builds fresh DAOs on every call, so it does not depend on any earlier query; a missing
     * button record shows the unlearned toast.
     */
    private void sendCode(int index){
        try {
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            ButtonData buttonData = buttonDataDao.checkButtonExist(mIrDevice.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            List<CodeData>codeList=codeDataDao.queryCodeByButtonId(buttonData.getId());
			// A null or empty code list ends here with no toast, unlike a missing button record.
			if(codeList == null || codeList.isEmpty()){
			}else{
			    
			    Intent intent = new Intent();
				if (mEditGroupButton || mFromEair) {
					// The group and Eair paths refuse two or more codes; for example, a list of
					// size 2 shows the group-button toast and nothing starts.
					if (codeList.size() > 1) {
						CommonUnit.toastShow(this, R.string.not_select_group_button);
						return;
					}
					intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
					if (mEditGroupButton) {
						intent.setClass(this, RmGroupButtonStudyActivity.class);
					} else {
						intent.putExtra("INTENT_DEVICE", mControlDevice);
						intent.putExtra("INTENT_NAME", mIrDevice.getName());
						intent.setClass(this, S1SelectCommandActivity.class);
					}
				} else if (mAddRmTimer) {
                    intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                    intent.putExtra("INTENT_SUB_RM", mIrDevice);
                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                    intent.setClass(this, RmAddTimerTaskActivity.class);
				} else {
				    // Scene editing reads the device id and MAC, so it needs INTENT_DEVICE to be
				    // present.
				    intent.putExtra("INTENT_ACTION", buttonData.getId());
				    intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                    intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
                    intent.putExtra("INTENT_NAME", mIrDevice.getName());
                    intent.setClass(this, SceneEditActivity.class);
				}
				startActivity(intent);
				// Sets the animation through the parent activity, so this screen must run embedded
				// in one.
				getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
			}
        } catch (SQLException e) {
            // SQL errors are only printed, leaving the screen unchanged.
            e.printStackTrace();
        }
    }

}
