/*
 * Shows a fixed sound-remote panel of a ring, a centre, close, up/down and three custom buttons,
 * each tied to a numbered button slot of the sub-remote. A tap looks up the learned button in that
 * slot and its codes, then opens a screen chosen by intent flags. Group-edit and from-eair accept
 * only single-code buttons and lead to group study or command selection; otherwise the add-timer
 * flag picks the timer screen over the scene editor. Custom buttons show their stored name and
 * icon when their slot is learned. An unlearned slot or one with no codes shows a toast.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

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
import com.norvidor.honyar.view.BLMenuView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class SelectRmSoundActivity extends BaseActivity{


	private boolean mEditGroupButton;
	private CodeDataDao	mCodeDataDao;
	private ButtonDataDao mButtonDataDao;
	/**
	 * Checked only when neither group-edit nor from-eair is set.
	 */
	private  boolean mAddRmTimer;
	/**
	 * Gets the same single-code check as group-edit, but routes to command selection and passes
	 * the device along.
	 */
	private boolean	mFromEair ;
	private ManageDevice mDevice;
	private BLMenuView mMiCyclView;
	private BitmapUtils mBitmapUtils;
	private Button mCloseButton,mUpButton,mDownButton,mStopButton,mCustom1Button,mCustom2Button,mCustom3Button;
	private SubIRTableData mSubIRTableData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_sound_layout);
		// Device comes from the intent here; its id and MAC are read later, so the extra must be
		// present.
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mSubIRTableData  =  (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		setTitle(mSubIRTableData.getName());
		
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		// Ring backgrounds in list order: normal, then press states up, right, down, left.
		mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,R.drawable.keyv_bt_round_press_right,
				R.drawable.keyv_bt_round_press_down,R.drawable.keyv_bt_round_press_left});
		setLitener();
		// Must follow findView, because initView writes text and backgrounds to the custom
		// buttons.
		initView();
	}
	private void findView(){
		mCloseButton = (Button) findViewById(R.id.btn_close);
		mUpButton = (Button) findViewById(R.id.btn_up);
		mDownButton = (Button) findViewById(R.id.btn_down);
		mStopButton = (Button) findViewById(R.id.btn_roundmid);
		mCustom1Button = (Button) findViewById(R.id.btn_custom1);
		mCustom2Button = (Button) findViewById(R.id.btn_custom2);
		mCustom3Button = (Button) findViewById(R.id.btn_custom3);
		mMiCyclView = (BLMenuView) findViewById(R.id.btn_round);
	}
	
	private void setLitener(){
		mMiCyclView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Map the ring position to a button index; other positions fall back to index 6
				switch (position) {
				case 0:
					sendRmCode(6);
					break;
				case 1:
					sendRmCode(9);
					break;
				case 2:
					sendRmCode(7);
					break;
				case 3:
					sendRmCode(9);
					break;

				default:
					sendRmCode(6);
					break;
				}
			}
		});
		mCloseButton.setOnClickListener(onSingleClickListener);
		mUpButton.setOnClickListener(onSingleClickListener);
		mDownButton.setOnClickListener(onSingleClickListener);
		mCustom1Button.setOnClickListener(onSingleClickListener);
		mCustom2Button.setOnClickListener(onSingleClickListener);
		mCustom3Button.setOnClickListener(onSingleClickListener);
		mStopButton.setOnClickListener(onSingleClickListener);
		
	}
	
	OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
		@Override
		public void doOnClick(View v) {
			// Each wired button's tag must be a string holding an integer slot number; otherwise
			// parseInt throws NumberFormatException.
			int index = Integer.parseInt((String) v.getTag());
			sendRmCode(index);
		}
	};
	
	private void sendRmCode(int n ){
		
		try {
			if(mButtonDataDao == null)
				mButtonDataDao = new ButtonDataDao(getHelper());
			
			// Returns null when the slot has no learned button for this sub-remote, which leads to
			// the toast.
			ButtonData checkButtonExist = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), n);
			if (checkButtonExist == null) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
			}else{
				
				if(mCodeDataDao == null)
					mCodeDataDao = new CodeDataDao(getHelper());
				
				List<CodeData> buttonCode = mCodeDataDao.queryCodeByButtonId(checkButtonExist.getId());
				if(buttonCode != null && !buttonCode.isEmpty()){
					Intent intent = new Intent();
					// Either flag triggers the single-code rule; when both are set, group-edit
					// decides the target screen.
					if(mEditGroupButton || mFromEair){	
						if(buttonCode.size()>1){
							CommonUnit.toastShow(this, R.string.not_select_group_button);
							return ;
						}
						intent.putExtra("INTENT_CODE_DATA", buttonCode.get(0));
						if(mEditGroupButton)
							intent.setClass(this, RmGroupButtonStudyActivity.class);
						else{
							intent.putExtra("INTENT_DEVICE", mDevice);
							intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
							intent.setClass(this, S1SelectCommandActivity.class);
						}
					}else{
						// Timer mode passes the whole button object and sub-remote rather than
						// just the button id.
						if(mAddRmTimer){
							intent.putExtra("INTENT_EDIT_BUTTON", checkButtonExist);
							intent.putExtra("INTENT_SUB_RM",mSubIRTableData);
							intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
							intent.setClass(this, RmAddTimerTaskActivity.class);
						}else{
							intent.putExtra("INTENT_ACTION", checkButtonExist.getId());
							intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
							intent.putExtra("INTENT_DEVICE_MAC", mDevice.getDeviceMac());
							intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
							intent.setClass(this, SceneEditActivity.class);
						}
					}
					startActivity(intent);
					getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
				}else
					CommonUnit.toastShow(this, R.string.button_unstudy);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		try {
			
			// A fresh DAO is used here instead of the cached field, which sendRmCode creates
			// lazily.
			ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
			
			// The three custom buttons read slots 1, 2 and 4 in that order.
			ButtonData c1Button = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), 1);
			ButtonData c2Button = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), 2);
			ButtonData c3Button = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), 4);
			
			// Same icon path scheme as the RF screen: data path, then MAC without colons, then
			// separator.
			String buttonBasePath =Settings.IR_DATA_PATH + File.separator+ CommonUnit.removeColon(mDevice.getDeviceMac()) + File.separator ;
			// If a slot is unlearned, that button keeps its layout background and text.
			if(c1Button != null ){
				
				mBitmapUtils.display(mCustom1Button, buttonBasePath+c1Button.getBackground() ,new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View view, String uri, Drawable drawable) {
						view.setBackgroundResource(R.drawable.btn_custom_normal);
					}
					
					@Override
					public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The loaded icon is used as is, with no circular crop.
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
				mCustom1Button.setText(c1Button.getName());
			}
			
			if(c2Button != null ){
				mBitmapUtils.display(mCustom2Button, buttonBasePath+c2Button.getBackground() ,new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View view, String uri, Drawable drawable) {
						view.setBackgroundResource(R.drawable.btn_custom_normal);
					}
					
					@Override
					public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
				mCustom2Button.setText(c2Button.getName());
			}
			
			if(c3Button != null ){
				mBitmapUtils.display(mCustom3Button, buttonBasePath+c3Button.getBackground() ,new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View view, String uri, Drawable drawable) {
						view.setBackgroundResource(R.drawable.btn_custom_normal);
					}
					
					@Override
					public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
				mCustom3Button.setText(c3Button.getName());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
