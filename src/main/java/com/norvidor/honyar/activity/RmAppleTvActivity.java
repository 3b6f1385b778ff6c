/*
 * Shows an Apple TV remote for one infrared sub-device and turns each key press into a stored
 * button index that is looked up in the button and code tables. In normal mode, opening the screen
 * seeds seven buttons with built-in codes if none exist, and a press sends that button's codes
 * through RmUnit. When opened from a scene, a press sends nothing; the chosen button or code is
 * forwarded to a group-button, command-selection, timer or scene-edit screen instead. Plain clicks
 * read the index from the view's tag, while the ring maps its four directions to indices 3 to 6.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.AppleTvUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.MiCyclView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

/**
 * 红外子设备—AppleTV。
 */
public class RmAppleTvActivity extends BaseActivity {
	/** 控制对象 */
	private RmUnit mRmUnit;

	/**
	 * Directional ring; its long-press positions are mapped to button indices in setListener.
	 */
	private MiCyclView mMiCyclView;
	private Button mRoundButton, mBackButton, mMenuButton;
	/** 当前子设备数据 */
	private SubIRTableData mSubIRTableData;
	private ManageDevice mDevice;
	/** 从联动更新界面传递过来的标识 */
	private boolean mFromScene=false;
	/**
	 * Scene mode only: the picked code goes to the group-button study screen, and buttons holding
	 * more than one code are refused.
	 */
	private boolean mEditGroupButton;
	
	/**
	 * Scene mode only: the picked button opens the timer task screen.
	 */
	private boolean mAddRmTimer;
	
	/**
	 * Scene mode only: the picked code and device go to the command selection screen, again with a
	 * single code per button.
	 */
	private boolean mFromEair;
	
	/**
	 * Created on the first long press in normal mode and reused after that.
	 */
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_apple_tv_layout);
		findView();
		// This flag picks one of the two modes. It controls both how the fields below are filled
		// and what sendCode does later.
		mFromScene =getIntent().getBooleanExtra("INTENT_FROM_SCENE",false);
		
		if(!mFromScene){
			// A device passed in the intent wins over the application's current control device.
			if((ManageDevice) this.getIntent().getSerializableExtra("INTENT_DEVICE") !=null){
				mDevice = (ManageDevice) this.getIntent().getSerializableExtra("INTENT_DEVICE");
			}else{
				mDevice = RmtApplaction.mControlDevice;
			}
			mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
			// Only normal mode seeds default codes. Scene mode expects the sub-device's buttons to
			// exist already.
			creatCodeToDB();
		}else{
			mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
			mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
			mEditGroupButton =getIntent().getBooleanExtra("INTENT_EDIT_BUTTON",false);
			mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER",false);
			mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		}
		
		
		mRmUnit = new RmUnit(mDevice, this);
		setListener();
		
		// The drawables are listed in the order normal, up, right, down, left.
		mMiCyclView.setBgList(new int[]{R.drawable.apple_bt_round_normal, R.drawable.apple_bt_round_press_up, 
				R.drawable.apple_bt_round_press_right, R.drawable.apple_bt_round_press_down, R.drawable.apple_bt_round_press_left});
	}
	
	private void findView(){
		mRoundButton = (Button) findViewById(R.id.btn_roundmid);
		mBackButton = (Button) findViewById(R.id.btn_back);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mMiCyclView = (MiCyclView)findViewById(R.id.btn_round);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
	
	private void setListener(){
		
		mMenuButton.setOnClickListener(onSingleClickListener);
		mBackButton.setOnClickListener(onSingleClickListener);
		mRoundButton.setOnClickListener(onSingleClickListener);
		
		// Long presses on the three plain buttons open the timer screen, but only for these two
		// device types.
		if(mDevice.getDeviceType() == 0x272C || mDevice.getDeviceType() == 0x2712){
			mMenuButton.setOnLongClickListener(mButtOnLongClickListener);
			mBackButton.setOnLongClickListener(mButtOnLongClickListener);
			mRoundButton.setOnLongClickListener(mButtOnLongClickListener);
		}
		
		mMiCyclView.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {

			@Override
			public void onItemLongClick(int pos) {
				// The ring reports positions 0 to 3. The switch maps them to button indices 3, 6,
				// 4 and 5, and any other position falls back to 3.
				int index = 3;
				switch (pos) {
				case 0:
					index = 3;
					break;
				case 1:
					index = 6;
					break;
				case 2:
					index = 4;
					break;
				case 3:
					index = 5;
					break;
				default:
					break;
				}
				sendCode(index);
			}
		});
	}
	
	
	/**
	 * Finds the stored button for this sub-device and index, then loads its codes. A button with
	 * no codes is silently ignored in both modes.
	 */
	private void sendCode(int index){
		if(!mFromScene){
			try {

				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
				ButtonData button = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				List<CodeData> codeDataList = codeDataDao.queryCodeByButtonId(button.getId());

				if(codeDataList == null || codeDataList.isEmpty()){
					return;
				}
				
				mRmUnit.sendRmCode(codeDataList, new AsyncTaskRMCallBack(){

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void onPostExecute(ResultDataInfo resultData) {
						
					}
					
				});
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}else{
			try {

				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
				ButtonData button = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				List<CodeData> codeDataList = codeDataDao.queryCodeByButtonId(button.getId());
				if(codeDataList == null || codeDataList.isEmpty()){
					return;
				}
				Intent intent = new Intent();
				// A group button or command can hold only one code, so buttons with two or more
				// codes stop here with a toast.
				if(mEditGroupButton || mFromEair){
					if(codeDataList.size() >1){
						CommonUnit.toastShow(this, R.string.not_select_group_button);
						return;
					}
					
					intent.putExtra("INTENT_CODE_DATA", codeDataList.get(0));
					if(mEditGroupButton){
						intent.setClass(this, RmGroupButtonStudyActivity.class);
					}else{
						intent.putExtra("INTENT_DEVICE", mDevice);
						intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
						intent.setClass(this, S1SelectCommandActivity.class);
					}
				}else{
					if(mAddRmTimer){
						intent.putExtra("INTENT_EDIT_BUTTON", button);
						intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
						intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
						
						intent.setClass(this, RmAddTimerTaskActivity.class);
					}else{
						intent.putExtra("INTENT_ACTION", button.getId());
						intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
						intent.putExtra("INTENT_DEVICE_MAC", mDevice.getDeviceMac());
						intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
						
						intent.setClass(this, SceneEditActivity.class);
					}
					
				}
				
				this.startActivity(intent);
				// The transition is set on the parent activity, not on this one.
				this.getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	OnSingleClickListener onSingleClickListener = new OnSingleClickListener(){

		@Override
		public void doOnClick(View v) {
			// Each button's tag must hold its numeric index as a String. A non-numeric tag makes
			// parseInt throw.
			int index = Integer.parseInt((String) v.getTag());
			sendCode(index);
		}
		
	};

	private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			// Does nothing in scene mode. In normal mode it opens the timer screen for a studied
			// button, or shows a "not studied" toast for one without codes.
			if(!mFromScene){
				int index= Integer.parseInt(String.valueOf(v.getTag()));
				try {
					
					if(mButtonDataDao == null){
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					
					if(mCodeDataDao == null){
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					
					ButtonData button = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					
					List<CodeData> codeDataList = mCodeDataDao.queryCodeByButtonId(button.getId());
					if(codeDataList != null && !codeDataList.isEmpty()){
						Intent intent = new Intent(RmAppleTvActivity.this, RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON", button);
						intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
						RmAppleTvActivity.this.startActivity(intent);
						RmAppleTvActivity.this.getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}else{
						CommonUnit.toastShow(RmAppleTvActivity.this, R.string.button_unstudy);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
			// Returns false, so the long press is not reported as consumed.
			return false;
		}
		
	};
	
	
	/**
	 * Runs only when the sub-device has no buttons yet, so seeding happens once per sub-device.
	 */
	private void creatCodeToDB(){
		try {
			ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
			CodeDataDao codeDataDao = new CodeDataDao(getHelper());
			List<ButtonData> buttonList = buttonDataDao.queryButtonBySubId(mSubIRTableData.getId());
			if(!buttonList.isEmpty()){
				return;
			}
			
			// Seeds indices 0 to 6, each paired with the built-in code for that index from
			// AppleTvUnit.
			for (int i = 0; i < 7; i++) {
				
				List<ButtonData> buttonData = buttonDataDao.queryForAll();
				
				ButtonData button = new ButtonData();

				if(buttonData != null && !buttonData.isEmpty()){
					// Each new id is the id of the last row returned by queryForAll, plus one; an
					// empty table starts at 1. For example, if the last row has id 12, the new
					// button gets 13.
					button.setId(buttonData.get(buttonData.size()-1).getId() +1L);
				}else{
					button.setId(1L);
				}
				
				button.setSubIRId(mSubIRTableData.getId());
				button.setIndex(i);
				buttonDataDao.createOrUpdate(button);
				
				CodeData code = new CodeData();
				// The code row points at the button just saved, so the button must be created
				// first.
				code.setButtonId(button.getId());
				code.setIrCode(parseStringToByte(AppleTvUnit.getSendCond(i)));
				codeDataDao.createOrUpdate(code);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 字符串转二进制数组。
	 * @param dataString 要转化的字符串
	 * @return 转换后的字节数组
	 */
	public byte[] parseStringToByte(String dataString) {
		int subPosition = 0;
		// Each byte takes two hex characters, so an odd trailing character is dropped. For
		// example, "0AFF" gives {0x0A, (byte)0xFF}, which is {10, -1}.
		int byteLenght = dataString.length() / 2;
		byte[] result = new byte[byteLenght];
		
		for (int i = 0; i < byteLenght; i++) {
			// parseInt reads the pair in base 16 and the cast keeps its low 8 bits. A non-hex pair
			// throws NumberFormatException.
			result[i] =  (byte)Integer.parseInt(dataString.substring(subPosition, subPosition + 2), 16);
			subPosition+=2;
		}
		
		return result;
	}
}
