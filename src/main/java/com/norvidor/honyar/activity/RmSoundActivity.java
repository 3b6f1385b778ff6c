/*
 * Shows an infrared remote screen for a sound device, built for one sub-remote record. Tapping a
 * key looks up the stored button for the pair (sub-remote id, view tag index) and its learned
 * codes. In normal mode the codes are sent through RmUnit, or learning starts if the key has none.
 * In scene mode the found button or code is handed to another activity instead. Learning saves the
 * button row, replaces its code rows and repaints the keys. The layout, the lazily built DAOs, the
 * mInSendCode guard and mCurrentSkin are shared by all handlers, and initSkin must run findView
 * before setListener and initView because both use the views it finds.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.TcSkinUnit;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.GalleryUnit;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmSoundActivity extends BaseActivity {

	/**
	 * Built in onCreate for the chosen device; it sends code lists and enters learning mode,
	 * reporting back through AsyncTaskRMCallBack pre and post callbacks.
	 */
	private RmUnit mRmUnit;

	private TcSkinUnit mSkinUnit;

	/**
	 * Created lazily from getHelper() the first time any method needs it; every user checks for
	 * null first.
	 */
	private ButtonDataDao mButtonDataDao;

	private CodeDataDao mCodeDataDao;

	private BitmapUtils mBitmapUtils;

	private SubIRTableData mSubIRTableData;

	/**
	 * Each list's item order is the whichButton value tested in the alert switches, so reordering
	 * the adds in initDialogArray changes which action an option runs.
	 */
	private List<BLGrildAlert.BLGrildItem> mRM1DialogItemList = new ArrayList<>();

	private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<>();

	private List<BLGrildAlert.BLGrildItem> mRM2CommonDialogItemList = new ArrayList<>();

	private List<BLGrildAlert.BLGrildItem> mCustomButtonDialogItemList = new ArrayList<>();

	/**
	 * Set true in the send callback's onPreExecute and false in onPostExecute; while true,
	 * sendRmCode ignores further taps, so only one send runs at a time.
	 */
	private boolean mInSendCode = false;

	private ManageDevice mDevice;

	/**
	 * Holds 0 or 1 as chosen by initSkin; onResume compares it with the stored skin to decide
	 * whether the layout must be rebuilt, and the painting code picks drawables by it.
	 */
	private int mCurrentSkin = 0;
	
	private Button mMuteButton;
	
	private Button mPowerButton;
	
	private Button mOkButton;
	
	private Button mLeftButton;
	
	private Button mRightButton;
	
	private Button mUpButton;
	
	private Button mDownButton;
	
	private Button mBackButton;
	
	private Button mStopButton;
	
	private Button mPreButton;
	
	private Button mNextButton;
	
	private Button mMenuButton;
	
	private Button mChannelButton;
	
	private Button mLoopButton;
	
	private Button mSettingsButton;
	
	private TextView mCustomMoreButton;
	
	private TextView mCustonCloseButton;
	
	private LinearLayout mCustomLayout;
	
	private TextView mCustomG1TextView;
	
	private TextView mCustomG2TextView;
	
	private TextView mCustomG3TextView;
	
	private TextView mCustomG4TextView;
	
	private TextView mCustomG5TextView;
	
	private TextView mCustomG6TextView;
	
	private TextView mCustomG7TextView;
	
	private TextView mCustomG8TextView;
	
	private TextView mCustomG9TextView;
	
	private TextView mCustomG10TextView;
	
	private TextView mCustomG11TextView;
	
	private TextView mCustomG12TextView;
	
	/**
	 * Read from the intent; when true, taps select a button for another screen instead of sending,
	 * and custom-key long presses show no menu.
	 */
	private boolean mFromScene = false;

	/**
	 * The three flags below are read only in scene mode, where they choose which activity receives
	 * the selected button or code.
	 */
	private boolean mEditGroupButton;
	
	private boolean mAddRmTimer;
	
	private ProgressBar mProgressBar;
	
	private boolean mFromEair;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In normal mode the device comes from the application-wide mControlDevice; in scene mode
		// it travels in the intent.
		mFromScene = getIntent().getBooleanExtra("INTENT_FROM_SCENE", false);
		if (!mFromScene) {
			mDevice = RmtApplaction.mControlDevice;
			mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		} else {
			mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
			mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
			mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
			mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
			mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		}
		// Both branches read the sub-remote from the same extra, and it must be present because
		// setTitle and every lookup dereference it.
		setTitle(mSubIRTableData.getName());
		mRmUnit = new RmUnit(mDevice, this);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mSkinUnit = new TcSkinUnit(this);
		// Done once here and not inside initSkin, because initSkin runs again on resume and
		// gesture, and these lists only ever grow by add.
		initDialogArray();
		initSkin();

	}

	/**
	 * setContentView replaces the whole view tree, so the fields, listeners and painting must all
	 * be rebound afterwards; called from onCreate, from onResume when the stored skin changed, and
	 * from onGestureClick.
	 */
	private void initSkin() {
		// skin 1 is black, 0 is white
		if (mSkinUnit.getTcSkin(String.valueOf(mSubIRTableData.getId())) == 1) {
			setContentView(R.layout.rm_sound_layout_black);
			mCurrentSkin = 1;
		} else {
			setContentView(R.layout.rm_sound_layout_white);
			mCurrentSkin = 0;
		}
		findView();
		setListener();
		initView();
	}
	
	/**
	 * The same ids must exist in both skin layouts; each view's tag is later parsed as its integer
	 * button index.
	 */
	private void findView() {
		
		mMuteButton = (Button) findViewById(R.id.bt_rm_sound_mute);
		mPowerButton = (Button) findViewById(R.id.bt_rm_sound_power);
		mOkButton = (Button) findViewById(R.id.bt_sound_ok);
		mLeftButton = (Button) findViewById(R.id.bt_sound_left);
		mRightButton = (Button) findViewById(R.id.bt_sound_right);
		mUpButton = (Button) findViewById(R.id.bt_sound_up);
		mDownButton = (Button) findViewById(R.id.bt_sound_down);
		mBackButton = (Button) findViewById(R.id.bt_sound_back);
		mStopButton = (Button) findViewById(R.id.bt_sound_stop);
		mPreButton = (Button) findViewById(R.id.bt_sound_pre);
		mNextButton = (Button) findViewById(R.id.bt_sound_next);
		mMenuButton = (Button) findViewById(R.id.bt_sound_menu);
		mChannelButton = (Button) findViewById(R.id.bt_sound_channel);
		mLoopButton = (Button) findViewById(R.id.bt_sound_loop);
		mSettingsButton = (Button) findViewById(R.id.bt_sound_setting);
		mCustomMoreButton = (Button) findViewById(R.id.bt_sound_more);
		mCustonCloseButton = (Button) findViewById(R.id.btn_custom_close);
		mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);
		mCustomG1TextView = (TextView) findViewById(R.id.btn_custom_g1);
		mCustomG2TextView = (TextView) findViewById(R.id.btn_custom_g2);
		mCustomG3TextView = (TextView) findViewById(R.id.btn_custom_g3);
		mCustomG4TextView = (TextView) findViewById(R.id.btn_custom_g4);
		mCustomG5TextView = (TextView) findViewById(R.id.btn_custom_g5);
		mCustomG6TextView = (TextView) findViewById(R.id.btn_custom_g6);
		mCustomG7TextView = (TextView) findViewById(R.id.btn_custom_g7);
		mCustomG8TextView = (TextView) findViewById(R.id.btn_custom_g8);
		mCustomG9TextView = (TextView) findViewById(R.id.btn_custom_g9);
		mCustomG10TextView = (TextView) findViewById(R.id.btn_custom_g10);
		mCustomG11TextView = (TextView) findViewById(R.id.btn_custom_g11);
		mCustomG12TextView = (TextView) findViewById(R.id.btn_custom_g12);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
		
	}

	/**
	 * The same item objects are shared by several lists. Positions: edit list is edit 0, timer 1,
	 * study 2, scene study 3; common list is timer 0, study 1; custom list is study 0, scene study
	 * 1.
	 */
	private void initDialogArray() {
		BLGrildAlert.BLGrildItem item = new BLGrildAlert.BLGrildItem();
		item.setIconResId(R.drawable.btn_edit_selector);
		item.setNameResId(R.string.edit);
		BLGrildAlert.BLGrildItem timerTemp = new BLGrildAlert.BLGrildItem();
		timerTemp.setIconResId(R.drawable.btn_timer_selector);
		timerTemp.setNameResId(R.string.timer_start);
		BLGrildAlert.BLGrildItem studyTemp = new BLGrildAlert.BLGrildItem();
		studyTemp.setIconResId(R.drawable.btn_study_selector);
		studyTemp.setNameResId(R.string.study_sing_button);
		BLGrildAlert.BLGrildItem studySceneTemp = new BLGrildAlert.BLGrildItem();
		studySceneTemp.setIconResId(R.drawable.btn_study_selector);
		studySceneTemp.setNameResId(R.string.study_scence_button);
		
		mRM1DialogItemList.add(item);
		mRM1DialogItemList.add(studyTemp);
		mRM1DialogItemList.add(studySceneTemp);
		
		mRM2DialogItemList.add(item);
		mRM2DialogItemList.add(timerTemp);
		mRM2DialogItemList.add(studyTemp);
		mRM2DialogItemList.add(studySceneTemp);
		
		mRM2CommonDialogItemList.add(timerTemp);
		mRM2CommonDialogItemList.add(studyTemp);
		
		mCustomButtonDialogItemList.add(studyTemp);
		mCustomButtonDialogItemList.add(studySceneTemp);
	}

	private void setListener() {
		
		// The more and close controls only show or hide the extra custom-key panel; they send
		// nothing.
		mCustomMoreButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mCustomLayout.setVisibility(View.VISIBLE);
			}
		});
		
		mCustonCloseButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mCustomLayout.setVisibility(View.GONE);
			}
		});
		
		// Every fixed and custom key shares one tap handler, which tells keys apart only by their
		// tags.
		mMuteButton.setOnClickListener(onSingleClickListener);
		
		mPowerButton.setOnClickListener(onSingleClickListener);
		
		mOkButton.setOnClickListener(onSingleClickListener);
		
		mLeftButton.setOnClickListener(onSingleClickListener);
		
		mRightButton.setOnClickListener(onSingleClickListener);
		
		mUpButton.setOnClickListener(onSingleClickListener);
		
		mDownButton.setOnClickListener(onSingleClickListener);
		
		mBackButton.setOnClickListener(onSingleClickListener);
		
		mStopButton.setOnClickListener(onSingleClickListener);
		
		mPreButton.setOnClickListener(onSingleClickListener);
		
		mNextButton.setOnClickListener(onSingleClickListener);
		
		mMenuButton.setOnClickListener(onSingleClickListener);
		
		mChannelButton.setOnClickListener(onSingleClickListener);
		
		mLoopButton.setOnClickListener(onSingleClickListener);
		
		mSettingsButton.setOnClickListener(onSingleClickListener);
		
		mCustomG1TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG2TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG3TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG4TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG5TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG6TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG7TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG8TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG9TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG10TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG11TextView.setOnClickListener(onSingleClickListener);
		
		mCustomG12TextView.setOnClickListener(onSingleClickListener);
		
		// Fixed keys get the timer/study menu on long press, while the twelve custom keys below
		// get the larger menu that also offers edit and scene study.
		mMuteButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mPowerButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mOkButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mLeftButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mRightButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mUpButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mDownButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mBackButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mStopButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mPreButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mNextButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mMenuButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mChannelButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mLoopButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mSettingsButton.setOnLongClickListener(mButtOnLongClickListener);
		
		mCustomG1TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG2TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG3TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG4TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG5TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG6TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG7TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG8TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG9TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG10TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG11TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
		mCustomG12TextView.setOnLongClickListener(mCoustomButtOnLongClickListener);
		
	}

	View.OnClickListener onSingleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be a numeric string; it becomes the index used to find the ButtonData
			// row.
			sendRmCode(Integer.parseInt((String) v.getTag()));

		}
	};

	private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// String.valueOf lets the tag be any object whose text is a number, such as a String
			// or Integer.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			commonButtonLongClick(index);
			return true;
		}
	};

	private View.OnLongClickListener mCoustomButtOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// In scene mode no menu is shown and false is returned, leaving the long press
			// unconsumed.
			if (!mFromScene) {
				final int index = Integer.parseInt(String.valueOf(v.getTag()));
				BLGrildAlert.showAlert(RmSoundActivity.this, null, mRM2DialogItemList,
						new BLGrildAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// whichButton is the position in mRM2DialogItemList: 0 edit, 1
								// timer, 2 study, 3 scene/group study.
								switch (whichButton) {
								case 0:
									toEditCoustomButtonActivity(index);
									break;
								case 1:
									toAddTimerActivity(index);
									break;
								case 2:
									intoStudyCode(index);
									break;
								case 3:
									toGroupButtonStudyActivty(index);
									break;
								default:
									break;
								}
							}
						}).show();
			}
			return !mFromScene;
		}

	};

	private void commonButtonLongClick(final int index) {
			// Forwards in both modes; the scene flag is not checked here.
			showStudy(index);
	}

	private void showStudy(final int index) {
		BLGrildAlert.showAlert(RmSoundActivity.this, null, mRM2CommonDialogItemList, new BLGrildAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Positions in mRM2CommonDialogItemList: 0 timer, 1 study.
				switch (whichButton) {
				case 0:
					toAddTimerActivity(index);
					break;
				case 1:
					intoStudyCode(index);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * A timer can only be added for a key that has a button row and at least one code, and while
	 * the device holds fewer than 15 timer tasks: with 14 stored the add screen opens, with 15 the
	 * max-size toast appears.
	 */
	private void toAddTimerActivity(int index) {
		try {
			if (null == mCodeDataDao) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (null == mButtonDataDao) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// 判断按钮是否存在
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (null == buttonData) {
				CommonUnit.toastShow(RmSoundActivity.this, R.string.button_unstudy);
			} else {
				// 判断按钮是否已学习
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (null == codeList || codeList.isEmpty()) {
					CommonUnit.toastShow(RmSoundActivity.this, R.string.button_unstudy);
				} else {
					if (mDevice.getRm2TimerTaskInfoList().size() < 15) {
						Intent intent = new Intent(RmSoundActivity.this, RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
						intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
						startActivity(intent);
						// The transition is applied through getParent(), so this screen is
						// expected to run inside a parent activity.
						getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else {
						CommonUnit.toastShow(RmSoundActivity.this, R.string.err_timer_max_size);
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The current skin is passed so the editor can match this screen's theme.
	 */
	private void toEditCoustomButtonActivity(final int index) {
		Intent intent = new Intent(RmSoundActivity.this, RmEditCoustomButtonActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		intent.putExtra("INTENT_RM_TV_SKIN", mCurrentSkin);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toGroupButtonStudyActivty(int index) {
		Intent intent = new Intent(RmSoundActivity.this, RmGroupButtonStudyActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void sendRmCode(final int index) {
		// The tap handler always uses this overload, so taps always show the progress bar.
		sendRmCode(index, true);
	}

	/**
	 * Normal mode sends the key's codes or starts learning when the key is missing or has no
	 * codes; scene mode never learns and shows a toast for such keys instead.
	 */
	private void sendRmCode(final int index, final boolean showProgress) {
		if (!mInSendCode) {
			if (!mFromScene) {
				try {
					if (null == mButtonDataDao) {
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					// 判断按钮是否存在
					ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (null == buttonData) {
						studyButton(index);
					} else {
						if (null == mCodeDataDao) {
							mCodeDataDao = new CodeDataDao(getHelper());
						}
						// 判断按钮是否已学习
						List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
						if (null == codeList || codeList.isEmpty()) {
							studyButton(index);
						} else {
							// The bar is shown only when showProgress is true, but onPostExecute
							// hides it either way and clears the send guard.
							mRmUnit.sendRmCode(codeList, new AsyncTaskRMCallBack() {

								@Override
								public void onPreExecute() {
									mInSendCode = true;
									if (showProgress) {
										mProgressBar.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onPostExecute(ResultDataInfo resultData) {
									mInSendCode = false;
									mProgressBar.setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (null == mButtonDataDao) {
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					// 判断按钮是否存在
					ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (null == buttonData) {
						CommonUnit.toastShow(RmSoundActivity.this, R.string.button_unstudy);
					} else {
						if (null == mCodeDataDao) {
							mCodeDataDao = new CodeDataDao(getHelper());
						}
						// 判断按钮是否已学习
						List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
						if (null == codeList || codeList.isEmpty()) {
							CommonUnit.toastShow(RmSoundActivity.this, R.string.button_unstudy);
						} else {
							// In scene mode the button or code is passed to another screen instead
							// of being transmitted.
							Intent intent = new Intent();
							// Only the scene-selection path, with neither flag set, builds a full
							// intent for the timer screen or the scene editor.
							if (!mEditGroupButton && !mFromEair) {
								if (mAddRmTimer) {
									intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
									intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
									intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
									intent.setClass(RmSoundActivity.this, RmAddTimerTaskActivity.class);
								} else {
									intent.putExtra("INTENT_ACTION", buttonData.getId());
									intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
									intent.putExtra("INTENT_DEVICE_MAC", mDevice.getDeviceMac());
									intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
									intent.setClass(RmSoundActivity.this, SceneEditActivity.class);
								}

							} else {
								// These paths take exactly one code: a button with one code passes
								// codeList.get(0), a button with two shows a toast and returns
								// without starting any screen.
								if (codeList.size() > 1) {
									CommonUnit.toastShow(RmSoundActivity.this, R.string.not_select_group_button);
									return;
								}
								intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
								if (mEditGroupButton) {
									intent.setClass(RmSoundActivity.this, RmGroupButtonStudyActivity.class);
								} else {
									intent.putExtra("INTENT_DEVICE", mDevice);
									intent.putExtra("INTENT_NAME", mSubIRTableData.getName());
									intent.setClass(RmSoundActivity.this, S1SelectCommandActivity.class);
								}
							}
							startActivity(intent);
							// This path uses the roll/roll_down pair, unlike the roll_up/roll pair
							// of the other screens opened here.
							getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: index 3 goes straight into learning, while index 205 first offers single or group
	 * learning.
	 */
	private void studyButton(final int index) {
			// indexes 1, 2, 4 and 200+ are custom buttons
			if (index == 1 || index == 2
					|| index == 4
					|| index >= 200) {
				showCoustonButtonStudy(index);
			} else {
				intoStudyCode(index);
			}
	}

	private void showCoustonButtonStudy(final int index) {
		BLGrildAlert.showAlert(RmSoundActivity.this, null, mCustomButtonDialogItemList,
				new BLGrildAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Positions in mCustomButtonDialogItemList: 0 single study, 1 group study.
						switch (whichButton) {
						case 0:
							intoStudyCode(index);
							break;
						case 1:
							toGroupButtonStudyActivty(index);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	private void intoStudyCode(final int index) {
		// Learning result arrives in onPostExecute; onPreExecute does nothing, so no progress is
		// shown and mInSendCode is not set.
		mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResultDataInfo resultData) {
				try {
					if (null == mButtonDataDao) {
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					// 判断按钮是否存在 不存在则保存按钮数据
					ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (null == buttonData) {
						buttonData = new ButtonData();
						// The new id is the id of the last row returned by queryForAll plus one,
						// or 1 for an empty table; if that last row has id 41, the new button gets
						// 42 and background icon_42.png.
						List<ButtonData> list = mButtonDataDao.queryForAll();
						if (null == list || list.isEmpty()) {
							buttonData.setId(1L);
						} else {
							buttonData.setId(list.get(list.size() - 1).getId() + 1L);
						}
						if (index == 1 || index == 2
								|| index == 4 || index >= 200) {
							buttonData.setName(getString(R.string.custom));
						}
						buttonData.setIndex(index);
						buttonData.setSubIRId(mSubIRTableData.getId());
						buttonData.setBackground("icon_" + (buttonData.getId()) + ".png");// 设置图标名称
						mButtonDataDao.createOrUpdate(buttonData);
					}
					if (null == mCodeDataDao) {
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					// 删除原有的码表
					mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
					// 创建码表数据
					CodeData codeData = new CodeData();
					codeData.setButtonId(buttonData.getId());
					// substring(0) yields the whole result string; a null result or a parse error
					// throws, and the catch below reports save_fail.
					codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData().substring(0)));
					mCodeDataDao.createOrUpdate(codeData);

					CommonUnit.toastShow(RmSoundActivity.this, R.string.save_success);
					// Repaints so the newly learned key switches to its active look at once.
					initButtonBg();
				} catch (Exception e) {
					e.printStackTrace();
					CommonUnit.toastShow(RmSoundActivity.this, R.string.save_fail);
				}

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are kept paired across onResume and onPause.
		MobclickAgent.onResume(this);
		// The layout is rebuilt only if another screen changed this sub-remote's stored skin, but
		// initView always runs, because edits or learning done elsewhere may have changed buttons.
		if (mCurrentSkin != mSkinUnit.getTcSkin(String.valueOf(mSubIRTableData.getId()))) {
			initSkin();
		}
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onGestureClick() {
		super.onGestureClick();
		// initSkin re-reads the stored skin itself, so this rebuilds with whatever skin is now
		// saved.
		initSkin();
	}

	private void initView() {
		try {
			if (null == mButtonDataDao) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// 加载自定义按钮
			List<ButtonData> list = new ArrayList<ButtonData>();
			// Custom buttons come from the DAO query with 199 as its second argument; indices 200
			// to 211 map in order to the twelve custom views, and any other index is skipped.
			list.addAll(mButtonDataDao.queryTvCustomButton(mSubIRTableData.getId(), 199));
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).getIndex()) {
				case 200:
					initCustomButtonBg(mCustomG1TextView, list.get(i));
					break;
				case 201:
					initCustomButtonBg(mCustomG2TextView, list.get(i));
					break;
				case 202:
					initCustomButtonBg(mCustomG3TextView, list.get(i));
					break;
				case 203:
					initCustomButtonBg(mCustomG4TextView, list.get(i));
					break;
				case 204:
					initCustomButtonBg(mCustomG5TextView, list.get(i));
					break;
				case 205:
					initCustomButtonBg(mCustomG6TextView, list.get(i));
					break;
				case 206:
					initCustomButtonBg(mCustomG7TextView, list.get(i));
					break;
				case 207:
					initCustomButtonBg(mCustomG8TextView, list.get(i));
					break;
				case 208:
					initCustomButtonBg(mCustomG9TextView, list.get(i));
					break;
				case 209:
					initCustomButtonBg(mCustomG10TextView, list.get(i));
					break;
				case 210:
					initCustomButtonBg(mCustomG11TextView, list.get(i));
					break;
				case 211:
					initCustomButtonBg(mCustomG12TextView, list.get(i));
					break;
					
				default:
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initButtonBg();
	}

	/**
	 * A gallery icon name selects a bundled selector, active or inactive by whether the key is
	 * studied. Otherwise the icon file icon_<id>.png is loaded from the IR data path under the
	 * device MAC with colons removed, falling back to the skin's common selector if loading fails.
	 * The label is set in every case.
	 */
	private void initCustomButtonBg(TextView mView, ButtonData mButtonData) {
		if (!TextUtils.isEmpty(mButtonData.getGalleryDrawableName())) {
			String icon = mButtonData.getGalleryDrawableName();
			int skinId = mButtonData.getGallerySkinId();
			if (isBtnStudied(mView)) {
				CommonUnit.setTextViewTopDrawable(this, mView,
						getResources().getDrawable(GalleryUnit.getResourceIDByName(GalleryUnit.getSelectorNameByName(skinId, icon))));
			} else {
				CommonUnit
						.setTextViewTopDrawable(this, mView, getResources().getDrawable(
								GalleryUnit.getResourceIDByName(GalleryUnit.getInactiveSelectorNameByName(skinId, icon))));
			}
		} else {
			mBitmapUtils.display(mView, Settings.IR_DATA_PATH + File.separator
					+ CommonUnit.removeColon(mDevice.getDeviceMac()) + File.separator
					+ "icon_" + mButtonData.getId() + ".png", new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					CommonUnit.setTextViewTopDrawable(RmSoundActivity.this, (TextView) arg0, new BitmapDrawable(arg2));
				}

				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					if (mCurrentSkin == 0) {
						CommonUnit.setTextViewTopDrawable(RmSoundActivity.this, (TextView) arg0, getResources()
								.getDrawable(R.drawable.btn_tv_common_white_selector));
					} else {
						CommonUnit.setTextViewTopDrawable(RmSoundActivity.this, (TextView) arg0, getResources()
								.getDrawable(R.drawable.btn_tv_common_black_selector));
					}
				}
			});
		}
		mView.setText(mButtonData.getName());
	}

	/**
	 * True only when the key's button row exists and has at least one code; SQL errors and
	 * non-numeric tags both yield false.
	 */
	private boolean isBtnStudied(View v) {
		boolean result = false;
		try {
			if (null == mButtonDataDao) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (null != buttonData) {
				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				List<CodeData> codeList = codeDataDao.queryCodeByButtonId(buttonData.getId());
				if (null != codeList && !codeList.isEmpty()) {
					result = true;
				}
			}
		} catch (SQLException e) {
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * Walks the tree recursively; buttons are TextViews too, so studied ones are recolored.
	 * TextViews that are not studied are left unchanged rather than reset, and nested groups are
	 * searched further.
	 */
	private void setCommontBtnTextColor(ViewGroup root, int color) {
		int len = root.getChildCount();
		for (int i = 0; i < len; i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView && isBtnStudied(v)) {
				((TextView) v).setTextColor(getResources().getColor(color));
			} else if (v instanceof ViewGroup) {
				setCommontBtnTextColor((ViewGroup) v, color);
			}
		}
	}

	/**
	 * Only studied keys are given active drawables or colors; unstudied keys keep the layout
	 * defaults. This is enough because a skin change rebuilds the layout and resets them.
	 */
	private void initButtonBg() {
		int activeTextViewColorResId;
		if (mCurrentSkin == 1) {
			activeTextViewColorResId = R.color.rm_tv_black_textcolor_active;
		} else {
			activeTextViewColorResId = R.color.rm_tv_white_textcolor_active;
		}
		ViewGroup root = CommonUnit.getRootView(this);
		if (null != root) {
			setCommontBtnTextColor(root, activeTextViewColorResId);
		}

		if (mCurrentSkin == 1) {

			if (isBtnStudied(mMuteButton)) {
				mMuteButton.setBackgroundResource(R.drawable.btn_sound_b_mute_selector);
			}

			if (isBtnStudied(mPowerButton)) {
				mPowerButton.setBackgroundResource(R.drawable.btn_sound_b_power_selector);
			}

			if (isBtnStudied(mBackButton)) {
				mBackButton.setBackgroundResource(R.drawable.btn_sound_b_back_selector);
			}

			if (isBtnStudied(mStopButton)) {
				mStopButton.setBackgroundResource(R.drawable.btn_sound_b_stop_selector);
			}
			if (isBtnStudied(mPreButton)) {
				mPreButton.setBackgroundResource(R.drawable.btn_sound_b_pre_selector);
			}

			if (isBtnStudied(mNextButton)) {
				mNextButton.setBackgroundResource(R.drawable.btn_sound_b_last_selector);
			}

			// Menu and channel are text keys, so they change text color instead of background.
			if (isBtnStudied(mMenuButton)) {
				mMenuButton.setTextColor(this.getResources().getColor(R.drawable.color_sound_b));
			}

			if (isBtnStudied(mChannelButton)) {
				mChannelButton.setTextColor(this.getResources().getColor(R.drawable.color_sound_b));
			}

			if (isBtnStudied(mLoopButton)) {
				mLoopButton.setBackgroundResource(R.drawable.btn_sound_b_loop_selector);
			}

			if (isBtnStudied(mSettingsButton)) {
				mSettingsButton.setBackgroundResource(R.drawable.btn_sound_b_setting_selector);
			}

			if (isBtnStudied(mOkButton)) {
				mOkButton.setBackgroundResource(R.drawable.btn_sound_b_play_selector);
			}

			if (isBtnStudied(mUpButton)) {
				mUpButton.setBackgroundResource(R.drawable.btn_sound_b_up_selector);
			}

			if (isBtnStudied(mDownButton)) {
				mDownButton.setBackgroundResource(R.drawable.btn_sound_b_down_selector);
			}

			if (isBtnStudied(mLeftButton)) {
				mLeftButton.setBackgroundResource(R.drawable.btn_sound_b_left_selector);
			}

			if (isBtnStudied(mRightButton)) {
				mRightButton.setBackgroundResource(R.drawable.btn_sound_b_right_selector);
			}

		} else {

			if (isBtnStudied(mMuteButton)) {
				mMuteButton.setBackgroundResource(R.drawable.btn_sound_w_mute_selector);
			}

			if (isBtnStudied(mPowerButton)) {
				mPowerButton.setBackgroundResource(R.drawable.btn_sound_w_power_selector);
			}

			if (isBtnStudied(mBackButton)) {
				mBackButton.setBackgroundResource(R.drawable.btn_sound_w_back_selector);
			}

			if (isBtnStudied(mStopButton)) {
				mStopButton.setBackgroundResource(R.drawable.btn_sound_w_stop_selector);
			}

			if (isBtnStudied(mPreButton)) {
				mPreButton.setBackgroundResource(R.drawable.btn_sound_w_pre_selector);
			}

			if (isBtnStudied(mNextButton)) {
				mNextButton.setBackgroundResource(R.drawable.btn_sound_w_last_selector);
			}

			// Same text-color handling as the black skin, using the white color.
			if (isBtnStudied(mMenuButton)) {
				mMenuButton.setTextColor(this.getResources().getColor(R.drawable.color_sound_w));
			}

			if (isBtnStudied(mChannelButton)) {
				mChannelButton.setTextColor(this.getResources().getColor(R.drawable.color_sound_w));
			}

			if (isBtnStudied(mLoopButton)) {
				mLoopButton.setBackgroundResource(R.drawable.btn_sound_w_loop_selector);
			}

			if (isBtnStudied(mSettingsButton)) {
				mSettingsButton.setBackgroundResource(R.drawable.btn_sound_w_setting_selector);
			}

			if (isBtnStudied(mOkButton)) {
				mOkButton.setBackgroundResource(R.drawable.btn_sound_w_play_selector);
			}

			if (isBtnStudied(mUpButton)) {
				mUpButton.setBackgroundResource(R.drawable.btn_sound_w_up_selector);
			}

			if (isBtnStudied(mDownButton)) {
				mDownButton.setBackgroundResource(R.drawable.btn_sound_w_down_selector);
			}

			if (isBtnStudied(mLeftButton)) {
				mLeftButton.setBackgroundResource(R.drawable.btn_sound_w_left_selector);
			}

			if (isBtnStudied(mRightButton)) {
				mRightButton.setBackgroundResource(R.drawable.btn_sound_w_right_selector);
			}

		}
	}

}
