/*
 * Shows one sub-remote's custom buttons as 70dp icon buttons placed at stored pixel offsets on a
 * frame layout, and opens a follow-up screen with the tapped button's code. onResume and
 * onActivityResult both reload the sub-remote's buttons from the database and rebuild every view.
 * The last tapped button is saved per sub-remote and drawn green; all others are white. A tap
 * first saves and highlights the key, then looks up its codes: in group-edit mode a single code
 * goes to group study, otherwise the button id and device details go to the scene editor. A
 * first-visit overlay is hidden on tap, and that choice is remembered.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.LastKeyDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.LastKey;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLGrildAlert.BLGrildItem;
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

public class SelectRmRFActivity extends BaseActivity{

	private FrameLayout mBoadyLayout;
	private FrameLayout mFirstInLayout;
	
	private CodeDataDao	mCodeDataDao;
	/**
	 * Side length in pixels of every button: 70dp converted once in onCreate.
	 */
	private int	mButtonWandH ;
	/**
	 * Intent flag that sends taps to the group-study branch of sendRmCode instead of the scene
	 * editor.
	 */
	private boolean mEditGroupButton;
	private ButtonDataDao mButtonDataDao;
	/**
	 * Icon directory prefix: IR data path, then the device MAC without colons, then a trailing
	 * separator; each button's background file name is appended to it.
	 */
	private String mButtonIconPath;
	private SharedFileUnit mSharedFileUnit;
	/**
	 * Filled once from onCreate in the order edit, timer, delete, which is not the order the items
	 * are built.
	 */
	private List<BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildItem>();
	private List<ButtonData>	mIrButtonList = new ArrayList<ButtonData>();
	private BitmapUtils mBitmapUtils;
	/**
	 * Cached last-key record for this sub-remote: loaded at most once, then updated in place on
	 * every tap.
	 */
	private LastKey mLastKey;
	private LastKeyDao mLastKeyDao;
	/**
	 * Button currently drawn green, kept so the next tap can turn it back to white.
	 */
	private PressDarkButton mLastPressText;
	private ManageDevice mDevice;
	
	private SubIRTableData	mSubIRTableData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_custom2_layout);
		// The device comes from a static field on the application, not from the intent, and its
		// MAC is read a few lines below, so it must already be set when this activity starts.
		mDevice = RmtApplaction.mControlDevice;
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mButtonWandH = CommonUnit.dip2px(this, 70);
		
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mButtonIconPath =Settings.IR_DATA_PATH + File.separator+ CommonUnit.removeColon(mDevice.getDeviceMac()) + File.separator ;
		
		mSharedFileUnit = new SharedFileUnit(this);
		findView();
		initDialogArray();
	}

	private void findView(){
		mBoadyLayout = (FrameLayout) findViewById(R.id.custon_layout);
		mFirstInLayout = (FrameLayout) findViewById(R.id.fisrt_in_layout);
		// The overlay shows only while the shared-file flag for this sub-remote id still reports a
		// first visit.
		if(mSharedFileUnit.getCustom2FisrtIn(mSubIRTableData.getId()))
			mFirstInLayout.setVisibility(View.VISIBLE);
		else
			mFirstInLayout.setVisibility(View.GONE);
		
		mFirstInLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mFirstInLayout.setVisibility(View.GONE);
				// Storing the flag under the sub-remote id keeps the overlay hidden on later
				// visits to the same sub-remote.
				mSharedFileUnit.putCustom2FisrtIn(mSubIRTableData.getId());
			}
		});
	}
	
	private void initDialogArray(){
		BLGrildItem bezEdit = new BLGrildItem();
		bezEdit.setIconResId(R.drawable.btn_edit_selector);
		bezEdit.setNameResId(R.string.edit);
		
		BLGrildItem bezDel = new BLGrildItem();
		bezDel.setIconResId(R.drawable.btn_delete_selector);
		bezDel.setNameResId(R.string.delete);
		
		BLGrildItem bezTimer = new BLGrildItem();
		bezTimer.setIconResId(R.drawable.btn_timer_selector);
		bezTimer.setNameResId(R.string.timer_start);
		
		mRM2DialogItemList.add(bezEdit);
		mRM2DialogItemList.add(bezTimer);
		mRM2DialogItemList.add(bezDel);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code, cancel included, triggers a full reload and redraw.
		querAllButton();
		initView();
	}
	
	private void initView(){
		// Clearing first stops buttons from being added twice, because this runs on every resume
		// and every activity result.
		mBoadyLayout.removeAllViews();
		
		for (ButtonData irButton : mIrButtonList) {
			addButton(irButton.getX(), irButton.getY(), irButton.getType(), irButton);
		}
	}
	
	/**
	 * Positions each button by top-left margins, so x and y are pixel offsets cut to int; for
	 * example, x 120.7 gives a leftMargin of 120.
	 */
	private void addButton(float x ,float y ,int index ,ButtonData irButton){
		PressDarkButton mAddNewButton = new PressDarkButton(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mButtonWandH,mButtonWandH);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP ;
		layoutParams.leftMargin = (int) x;
		layoutParams.topMargin = (int) y;
		mAddNewButton.setLayoutParams(layoutParams);
		// The icon loads asynchronously. On failure the default custom drawable is used; on
		// success the bitmap is cropped to a circle first.
		mBitmapUtils.display(mAddNewButton, mButtonIconPath+irButton.getBackground() ,new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadFailed(View view, String uri, Drawable drawable) {
				view.setBackgroundResource(R.drawable.btn_custom_normal);
			}
			
			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
			}
		});
		// Matches on the button's index field, not its database id, because that index is what
		// saveLastKey stores.
		if(mLastKey != null && irButton.getIndex() == mLastKey.getButtonIndex()){
			mLastPressText = mAddNewButton ;
			mAddNewButton.setTextColor(Color.GREEN);
		}else
			mAddNewButton.setTextColor(Color.WHITE);
		mAddNewButton.setMaxLines(2);
		mAddNewButton.setText(irButton.getName());
		mAddNewButton.setPadding(5, 5, 5, 5);
		mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
		mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The tag holds the ButtonData so the shared click listener can get it back from the view.
		mAddNewButton.setTag(irButton);
		mAddNewButton.setOnClickListener(mButtonSingClick);
		
		mBoadyLayout.addView(mAddNewButton);
	}
	
	private OnClickListener mButtonSingClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ButtonData button = (ButtonData) v.getTag();
			// The last key is saved and highlighted before any code lookup, so a button with no
			// codes is still highlighted.
			saveLastKey(button,(PressDarkButton) v);
			
			sendRmCode(button);
		}
	};
	
	private void sendRmCode(ButtonData button ){
		try {
			if(mCodeDataDao == null)
				mCodeDataDao = new CodeDataDao(getHelper());
			
			List<CodeData> buttonCode = mCodeDataDao.queryCodeByButtonId(button.getId());
			// A null or empty code list does nothing and shows no message.
			if(buttonCode != null && !buttonCode.isEmpty()){
				Intent intent = new Intent();
				if(mEditGroupButton){
					// In group-edit mode only single-code buttons are accepted; buttons with more
					// codes get a toast and no navigation.
					if(buttonCode.size()>1){
						CommonUnit.toastShow(this, R.string.not_select_group_button);
						return ;
					}
					Log.i("code", ""+String.valueOf(buttonCode.get(0)));
					intent.putExtra("INTENT_CODE_DATA", buttonCode.get(0));
					intent.setClass(this, RmGroupButtonStudyActivity.class);
				}else{
					intent.putExtra("INTENT_ACTION", button.getId());
					intent.putExtra("INTENT_DEVICE_ID", RmtApplaction.mControlDevice.getId());
					intent.putExtra("INTENT_DEVICE_MAC", RmtApplaction.mControlDevice.getDeviceMac());
					intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
					intent.setClass(this, SceneEditActivity.class);
				}
				startActivity(intent);
				// The transition is applied to the parent activity that hosts this one.
				getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The last key must be loaded before initView so that addButton can highlight the matching
		// button.
		queryLastPressButton();
		querAllButton();
		initView();
	}
	private void querAllButton(){
		
		try {
			if(mButtonDataDao == null)
				mButtonDataDao = new ButtonDataDao(getHelper());
			
			mIrButtonList.clear();
			// Buttons come back ordered by index; if the query throws after the clear, the list
			// stays empty and initView draws nothing.
			List<ButtonData>	allIrButtonList = mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId());
			mIrButtonList.addAll(allIrButtonList);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onGestureClick() {
		super.onGestureClick();
		Intent intent = new Intent();
		intent.setClass(getParent(), EditRmCustom2Activity.class);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void queryLastPressButton(){
		try {
			if(mLastKeyDao == null)
				mLastKeyDao = new LastKeyDao(getHelper());
			// Loaded only while no record is cached; after that, saveLastKey keeps the cached
			// instance current.
			if(mLastKey == null)
				mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void saveLastKey(ButtonData button,PressDarkButton icon){
		try {
			if(mLastKeyDao == null)
				mLastKeyDao = new LastKeyDao(getHelper());
			
			// The first tap on a sub-remote with no record creates one keyed by its id.
			if(mLastKey == null){
				mLastKey = new LastKey();
				mLastKey.setSubIrId(mSubIRTableData.getId());
			}
			mLastKey.setButtonIndex(button.getIndex());
			// createOrUpdate inserts or overwrites the row. The colours change only after it
			// succeeds, so an SQLException leaves the old highlight in place.
			mLastKeyDao.createOrUpdate(mLastKey);
			if(mLastPressText != null)
				mLastPressText.setTextColor(Color.WHITE);
			icon.setTextColor(Color.GREEN);
			mLastPressText = icon;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
