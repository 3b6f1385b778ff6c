/*
 * Lists the eight gesture slots of one IR sub-remote, highlights every slot that already has a
 * stored button record, and turns a tap on a slot into navigation to the next editing screen.
 * onCreate reads the sub-remote, the device and three mode flags from the launching intent, then
 * finds the views, attaches one shared click listener and queries the stored buttons. That order
 * matters because queryData uses the found views and creates the two DAOs that later taps rely on.
 * Each tap parses a slot index from the view's tag and hands it to sendRmCode, which picks the
 * target screen from the flags.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmGestureActivity extends BaseActivity {
	
	private ImageView mUpButton;
	private ImageView mDownButton;
	private ImageView mLeftButton;
	private ImageView mRightButton;
	private ImageView mOkButton;
	private ImageView mLongButton;
	private ImageView mBackButton;
	private ImageView mSharkButton;
	
	/**
	 * Slot indices as stored in button records; initButton uses them to link a record's index to
	 * its view, and they are the integers each gesture view's tag must hold.
	 */
	private final int INDEX_UP 		= 0;
	private final int INDEX_DOWN   	= 1;
	private final int INDEX_LEFT  	= 2;	
	private final int INDEX_RIGHT   = 3;
	private final int INDEX_OK 		= 4;
	private final int INDEX_LONG    = 5;
	private final int INDEX_BACK 	= 6;
	private final int INDEX_SHARK   = 7;
	
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	
	/**
	 * Mode flags copied from the intent; sendRmCode checks edit-group and from-Eair first, then
	 * add-timer, and falls through to scene editing when all are false.
	 */
	private boolean mEditGroupButton;
	private boolean mAddRmTimer;
	private SubIRTableData mSubIRTableData;
	private boolean mFromEair;
	private ManageDevice mControlDevice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_rm_gesture_layout);
		mSubIRTableData  = (SubIRTableData)getIntent().getSerializableExtra("INTENT_SUB_RM");
		mControlDevice   = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer      = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair        = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		
		findView();
		setListener();
		queryData();
	}

	private void findView(){
		mUpButton    = (ImageView)findViewById(R.id.btn_gesture_up);
		mDownButton  = (ImageView)findViewById(R.id.btn_gesture_down);
		mLeftButton  = (ImageView)findViewById(R.id.btn_gesture_left);
		mRightButton = (ImageView)findViewById(R.id.btn_gesture_right);
		mOkButton    = (ImageView)findViewById(R.id.btn_gesture_ok);
		mLongButton  = (ImageView)findViewById(R.id.btn_gesture_long);
		mBackButton  = (ImageView)findViewById(R.id.btn_gesture_back);
		mSharkButton = (ImageView)findViewById(R.id.btn_gesture_shark);
	}
	
	private void setListener(){
		mUpButton.setOnClickListener(onSingleClickListener);
		mDownButton.setOnClickListener(onSingleClickListener);
		mLeftButton.setOnClickListener(onSingleClickListener);
		mRightButton.setOnClickListener(onSingleClickListener);
		mOkButton.setOnClickListener(onSingleClickListener);
		mLongButton.setOnClickListener(onSingleClickListener);
		mBackButton.setOnClickListener(onSingleClickListener);
		mSharkButton.setOnClickListener(onSingleClickListener);
	}
	
	OnSingleClickListener onSingleClickListener = new OnSingleClickListener(){
		@Override
		public void doOnClick(View v) {
			// String.valueOf turns a missing tag into the text "null", so every gesture view needs
			// an integer tag or parseInt throws NumberFormatException.
			int index=Integer.parseInt(String.valueOf(v.getTag()));
			sendRmCode(index);
		}
	};
	
	
	private void queryData(){
		try {
			mButtonDataDao       = new ButtonDataDao(getHelper());
			mCodeDataDao = new CodeDataDao(getHelper());
			
			// Each stored record for this sub-remote highlights its slot; duplicate indices only
			// set the same image again, and a null list leaves every slot in its default look.
			List<ButtonData> list  = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId());
			if (list != null) {
				for (int i = 0; i < list.size(); i ++) {
					initButton(list.get(i).getIndex());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the slot's image for its alternate drawable; an index outside 0 to 7 matches no case
	 * and changes nothing.
	 */
	private void initButton(int index){
		switch (index) {
		case INDEX_UP:
			mUpButton.setImageResource(R.drawable.btn_gesture_up2);
			break;
		case INDEX_DOWN:
			mDownButton.setImageResource(R.drawable.btn_gesture_down2);
			break;
		case INDEX_LEFT:
			mLeftButton.setImageResource(R.drawable.btn_gesture_left2);
			break;
		case INDEX_RIGHT:
			mRightButton.setImageResource(R.drawable.btn_gesture_right2);
			break;
		case INDEX_OK:
			mOkButton.setImageResource(R.drawable.btn_gesture_ok2);
			break;
		case INDEX_LONG:
			mLongButton.setImageResource(R.drawable.btn_gesture_long2);
			break;
		case INDEX_BACK:
			mBackButton.setImageResource(R.drawable.btn_gesture_back2);
			break;
		case INDEX_SHARK:
			mSharkButton.setImageResource(R.drawable.btn_gesture_shark2);
			break;
		}
	}
	
	/**
	 * Looks up the record for this sub-remote and slot, then its codes; a missing record or an
	 * empty code list shows the unlearned toast and stays on this screen.
	 */
	private void sendRmCode(int index){
		try {
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if(buttonData == null){
				CommonUnit.toastShow(this, R.string.button_unstudy);
			}else{
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if(codeList == null || codeList.isEmpty()){
					CommonUnit.toastShow(this, R.string.button_unstudy);
				}else{
					
					Intent intent = new Intent();
					// Group editing and the from-Eair path accept a single code only; for example,
					// a slot holding two codes shows the group-button toast and returns before any
					// intent is started.
					if (mEditGroupButton || mFromEair) {
						if (codeList.size() > 1) {
							CommonUnit.toastShow(this, R.string.not_select_group_button);
							return;
						}
						intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
						if (mEditGroupButton) {
							intent.setClass(this, RmGroupButtonStudyActivity.class);
						} else {
							intent.putExtra("INTENT_DEVICE", mControlDevice);
							intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
							intent.setClass(this, S1SelectCommandActivity.class);
						}
					} else if (mAddRmTimer) {
	                    intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
	                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
	                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
	                    intent.setClass(this, RmAddTimerTaskActivity.class);
					} else {
					    // The scene path passes only ids and names, and it reads the device id and
					    // MAC here, so it needs mControlDevice from the intent.
					    intent.putExtra("INTENT_ACTION", buttonData.getId());
					    intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
	                    intent.putExtra("INTENT_DEVICE_MAC", mControlDevice.getDeviceMac());
	                    intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
	                    intent.setClass(this, SceneEditActivity.class);
					}
					startActivity(intent);
					// The transition is set through the parent activity, so this screen must run
					// embedded in one, as SelectRmMenuActivity does for type 1.
					getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
				}
			}
		} catch (SQLException e) {
			// SQL failures are only printed, and the tap then has no visible effect.
			e.printStackTrace();
		}
	}
	
}
