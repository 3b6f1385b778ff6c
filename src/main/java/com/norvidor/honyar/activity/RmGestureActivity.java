/*
 * Binds eight on-screen gesture slots, a shake and the two volume keys to infrared codes learned
 * for one sub-remote, and either learns or sends those codes. Each slot is a ButtonData row keyed
 * by the sub-remote id and a slot index, and its learned bytes are held in CodeData rows. Tapping
 * a slot's button learns it if no row exists, or else opens a menu to add a timer task or learn it
 * again. Gestures on GestureControlView, shakes and volume keys look up the slot and send its
 * codes through RmUnit. The study panel opens when nothing has been learned and closes on any
 * touch outside it.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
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
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.GestureControlView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.ShakeListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmGestureActivity extends BaseActivity {
	
	private GestureControlView mGestureControlView;
	
	private LinearLayout mGestureLayout;
	
	private ImageView mUpButton;
	private ImageView mDownButton;
	private ImageView mLeftButton;
	private ImageView mRightButton;
	private ImageView mOkButton;
	private ImageView mLongButton;
	private ImageView mBackButton;
	private ImageView mSharkButton;
	
	/**
	 * Taken from the application-wide control device in onCreate; its device type picks the menu
	 * in show and its timer list caps new timer tasks.
	 */
	private ManageDevice mControldDevice;
	
	/**
	 * Read from the "INTENT_SUB_RM" extra; its id keys every ButtonData lookup here, so the
	 * activity needs that extra to be present.
	 */
	private SubIRTableData mSubIRTableData;
	
	private ShakeListener mShakeListener;
	
	/**
	 * Slot indices that are stored as ButtonData.index; the click handler parses each button's
	 * view tag as this number, so a button's tag must equal its slot's value.
	 */
	private final int INDEX_UP = 0;
	private final int INDEX_DOWN = 1;
	private final int INDEX_LEFT = 2;
	private final int INDEX_RIGHT = 3;
	private final int INDEX_OK = 4;
	private final int INDEX_LONG = 5;
	private final int INDEX_BACK = 6;
	private final int INDEX_SHARK = 7;
	
	/**
	 * Created in queryData; toAddTimerActivity creates them again if they are still null.
	 */
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	
	private RmUnit mRmUnit;
	
	/**
	 * Shared by all eight slot buttons: an unlearned slot goes straight into learning, while a
	 * learned one opens the menu in show.
	 */
	OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
		
		@Override
		public void doOnClick(View v) {
			// A tag that is missing or not numeric makes parseInt throw NumberFormatException,
			// which the SQLException catch below does not handle.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			try {
				ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				if (buttonData == null) {
					intoStudyCode(index);
				}else{
					show(index);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_gesture_layout);
		
		mControldDevice = RmtApplaction.mControlDevice;
		mRmUnit = new RmUnit(mControldDevice, this);
		
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		
		mShakeListener = new ShakeListener(this);
		
		// findView must run first because setListener and queryData both use the view fields.
		findView();
		setListener();
		
		queryData();
	}
	
	private void findView(){
		mGestureControlView = (GestureControlView) findViewById(R.id.gesture_control_view);
		mGestureLayout = (LinearLayout) findViewById(R.id.gesture_study_view);
		
		mUpButton = (ImageView) findViewById(R.id.btn_gesture_up);
		mDownButton = (ImageView) findViewById(R.id.btn_gesture_down);
		mLeftButton = (ImageView) findViewById(R.id.btn_gesture_left);
		mRightButton = (ImageView) findViewById(R.id.btn_gesture_right);
		mOkButton = (ImageView) findViewById(R.id.btn_gesture_ok);
		mLongButton = (ImageView) findViewById(R.id.btn_gesture_long);
		mBackButton = (ImageView) findViewById(R.id.btn_gesture_back);
		mSharkButton = (ImageView) findViewById(R.id.btn_gesture_shark);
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
		mUpButton.setOnClickListener(onSingleClickListener);
		mDownButton.setOnClickListener(onSingleClickListener);
		mLeftButton.setOnClickListener(onSingleClickListener);
		mRightButton.setOnClickListener(onSingleClickListener);
		mOkButton.setOnClickListener(onSingleClickListener);
		mLongButton.setOnClickListener(onSingleClickListener);
		mBackButton.setOnClickListener(onSingleClickListener);
		mSharkButton.setOnClickListener(onSingleClickListener);
		
		// A shake sends whatever code is stored for slot 7.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake() {
				Log.i(">>>>>>>>>>>>>>>>>>>>>onShake", "onShake");
				sendRmCode(INDEX_SHARK);
			}
		});
		
		// Each recognised gesture sends its slot's code; signDown is mapped to the OK slot.
		mGestureControlView.setOnGestureListener(new GestureControlView.OnGestureMoveListener() {
			
			@Override
			public void longTouch() {
				sendRmCode(INDEX_LONG);
			}
			
			@Override
			public void up() {
				sendRmCode(INDEX_UP);
			}
			
			@Override
			public void signDown() {
				sendRmCode(INDEX_OK);
			}
			
			@Override
			public void right() {
				sendRmCode(INDEX_RIGHT);
			}
			
			@Override
			public void left() {
				sendRmCode(INDEX_LEFT);
			}
			
			@Override
			public void down() {
				sendRmCode(INDEX_DOWN);
			}
			
			@Override
			public void back() {
				sendRmCode(INDEX_BACK);
			}
		});
	}
	
	private void show(final int index){
		// Devices of this type get only the relearn prompt; every other type gets a two-item grid
		// where item 0 adds a timer and item 1 relearns.
		if (mControldDevice.getDeviceType() == 0x272B) {
			studyAginDialoh(index);
		}else{
			ArrayList<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
			BLGrildAlert.BLGrildItem timerItem = new BLGrildAlert.BLGrildItem();
			timerItem.setIconResId(R.drawable.btn_timer_selector);
			timerItem.setNameResId(R.string.timer_start);
			BLGrildAlert.BLGrildItem studySingItem = new BLGrildAlert.BLGrildItem();
			studySingItem.setIconResId(R.drawable.btn_study_selector);
			studySingItem.setNameResId(R.string.study_sing_button);
			list.add(timerItem);
			list.add(studySingItem);
			BLGrildAlert.showAlert(this, null, list, new BLGrildAlert.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						toAddTimerActivity(index);
						break;
					case 1:
						studyAginDialoh(index);
						break;
					default:
						break;
					}
				}
			}).show();
		}
	}
	
	/**
	 * Opens the timer editor only when the slot has a ButtonData row, at least one code and fewer
	 * than 15 timer tasks on the device; with 14 tasks it proceeds, with 15 it shows the size
	 * error.
	 */
	private void toAddTimerActivity(int index){
		try {
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (buttonData == null) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
			}else{
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (codeList == null || codeList.isEmpty()) {
					CommonUnit.toastShow(this, R.string.button_unstudy);
				}else{
					if (mControldDevice.getRm2TimerTaskInfoList().size() < 15) {
						Intent intent = new Intent(this, RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
						intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
						startActivity(intent);
						// The transition is applied through the parent activity, so this path
						// needs the activity to be embedded in one.
						getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}else{
						CommonUnit.toastShow(this, R.string.err_timer_max_size);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only choice 0 confirms relearning; any other choice does nothing.
	 */
	private void studyAginDialoh(final int index){
		BLAlert.showAlert(this, R.string.hint_again_study_gesture, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
					case 0 :
						
						intoStudyCode(index);
						
						break;
	
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * With no learned buttons for this sub-remote the study panel is shown; otherwise each learned
	 * slot gets its highlighted icon.
	 */
	private void queryData(){
		try {
			mButtonDataDao = new ButtonDataDao(getHelper());
			mCodeDataDao = new CodeDataDao(getHelper());
			List<ButtonData> list = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId());
			
			if (list == null || list.isEmpty()) {
				mGestureLayout.setVisibility(View.VISIBLE);
			}else{
				for (int i = 0; i < list.size(); i++) {
					initButton(list.get(i).getIndex());
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps a slot's button to its learned drawable; indices without a case, such as the volume
	 * slots 8 and 9, change nothing.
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
		default:
			break;
		}
	}
	
	/**
	 * RmUnit enters learning mode, and onPostExecute saves the captured code under the slot and
	 * replaces any code stored before.
	 */
	private void intoStudyCode(final int index){
		mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(ResultDataInfo resultData) {
				try {
					ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (buttonData == null) {
						buttonData = new ButtonData();
						// A new id is one more than the id of the last row queryForAll returns, or
						// 1 for an empty table; if the last row has id 7, the new button gets id 8
						// and background "icon_8.png". This assumes the last returned row holds
						// the largest id.
						List<ButtonData> list = mButtonDataDao.queryForAll();
						if (list == null || list.isEmpty()) {
							buttonData.setId(1L);
						}else{
							buttonData.setId(list.get(list.size()-1).getId() + 1L);
						}
						buttonData.setIndex(index);
						buttonData.setSubIRId(mSubIRTableData.getId());
						buttonData.setBackground("icon_" + buttonData.getId() +".png");
						mButtonDataDao.createOrUpdate(buttonData);
					}
					
					CodeDataDao codeDataDao = new CodeDataDao(getHelper());
					// Earlier codes are deleted first, so after learning the button holds only the
					// newly captured code.
					codeDataDao.deleteCodeByButtonId(buttonData.getId());
					CodeData codeData = new CodeData();
					codeData.setButtonId(buttonData.getId());
					// The data string from the learning result is converted to bytes by
					// CommonUnit; if the result or its data is null, the exception lands in the
					// catch below and shows the failure toast.
					codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData().substring(0)));
					codeDataDao.createOrUpdate(codeData);
					
					CommonUnit.toastShow(RmGestureActivity.this, R.string.save_success);
					
					// The slot is highlighted only after the code is saved.
					initButton(index);
					
				} catch (Exception e) {
					e.printStackTrace();
					CommonUnit.toastShow(RmGestureActivity.this, R.string.save_fail);
				}
			}
		});
	}
	
	/**
	 * Sends the codes stored for a slot; an unlearned slot or an empty code list sends nothing and
	 * gives no feedback, and the result callback ignores the outcome.
	 */
	private void sendRmCode(int index){
		try {
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (buttonData != null) {
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (codeList != null && !codeList.isEmpty()) {
					mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {
						
						@Override
						public void onPreExecute() {
							
						}
						
						@Override
						public void onPostExecute(ResultDataInfo resultData) {
							
						}
					});
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles the study panel between shown and gone.
	 */
	@Override
	public void onGestureClick() {
		super.onGestureClick();
		if (mGestureLayout.getVisibility()==View.GONE) {
			mGestureLayout.setVisibility(View.VISIBLE);
		}else{
			mGestureLayout.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// While the panel is open, any event outside it is consumed and passes to no view
		// underneath, so a touch outside never also triggers a gesture or button.
		if (mGestureLayout.getVisibility() == View.VISIBLE) {
			
			// a touch outside the open study panel only closes it
			if (!inRangeOfView(mGestureLayout, ev)) {
				
				mGestureLayout.setVisibility(View.GONE);
				
				ret = true;
			}else{
				ret = super.dispatchTouchEvent(ev);
			}
		}else{
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}
	
    /**
     * Compares the touch's raw screen position with the view's on-screen rectangle, edges
     * included; a view at (100,200) sized 50x40 accepts x from 100 to 150 and y from 200 to 240.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if(ev.getRawX() < x 
         || ev.getRawX() > (x + view.getWidth()) 
         || ev.getRawY() < y 
         || ev.getRawY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops shake detection so shakes no longer send codes once the activity is destroyed.
    	mShakeListener.stop();
    }
    
    @Override
    public void volumeUp() {
    	super.volumeUp();
    	// Volume keys use slots 8 and 9, which have no on-screen button, so learning them
    	// highlights nothing.
    	sendRmCode(8);
    }
    
    @Override
    public void intoStudyVolumeUp() {
    	super.intoStudyVolumeUp();
    	intoStudyCode(8);
    }
    
    @Override
    public void volumeDown() {
    	super.volumeDown();
    	sendRmCode(9);
    }
    
    @Override
    public void intoStudyVolumeDown() {
    	super.intoStudyVolumeDown();
    	intoStudyCode(9);
    }
	
}
