/*
 * Shows the remote-control screen for one IR remote by starting a child activity through the
 * LocalActivityManager and placing its decor view inside a ViewFlipper. The child is chosen by the
 * remote's type. The remote arrives as the "INTENT_SUB_RM" extra in both onCreate and onNewIntent,
 * and the controlling device is read from RmtApplaction.mControlDevice. Both go to
 * toSwitchActivity, which starts the child and decides which entries of the "more" menu are shown.
 * Menu entries either open other activities or forward to the current child through
 * onGestureClick, intoStudyVolumeUp or intoStudyVolumeDown. A touch outside the open menu closes
 * it.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.ScreenShot;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;

/**
 * 学习网关菜单页
 * 
 */
public class RmMenuActivity extends BaseActivity {

	/**
	 * The VOLUME_* values are stored in mInStudyVolumeFlag to remember which volume key the user
	 * picked until the next button is pressed; with VOLUME_NONE the next button forwards nothing
	 * to the child.
	 */
	private static final int VOLUME_NONE = 0;

	private static final int VOLUME_DOWN = 1;

	private static final int VOLUME_UP = 2;

	// 遥控按钮区(界面)
	private ViewFlipper mRmBody;

	private Button mHomeButton;

	private Button mGeneralButton;

	private Button mNextButton;

	private TextView mTitleText;

	// 菜单页
	private LinearLayout mMoreLayout;

	// 创建快捷方式
	private LinearLayout mCreateShortcutLayout;

	private LinearLayout mEditTempLayout;

	private LinearLayout mTimeTaskLayout;

	private LinearLayout mAddCustomAcLayout;

	private LinearLayout mEditCustom2Layout;

	private LinearLayout mStudyVoLumeUpLayout;

	private LinearLayout mStudyVoLumeDownLayout;

	private LinearLayout mGestureStudyLayout;

	private ManageDevice mControlDevice;

	// 当前存在遥控器
	private SubIRTableData mCurretIrData;

	/**
	 * Type of the child last started; its string form is the id the child is registered under with
	 * the LocalActivityManager, and it starts at 0.
	 */
	private int mSelectedMenu;

	private SharedFileUnit mSharedFileUnit;

	private RelativeLayout mGuideLayout;

	private RelativeLayout mTitleLayout;

	private Button mGoneGuideButton;

	private ImageView mGuideImage;

	private RelativeLayout mStudyVolumeLayout;

	private ImageView mVolumeView;

	private int mInStudyVolumeFlag = VOLUME_NONE;

	// 是否需要截屏
	private boolean mScreenShot = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findView, and findView and setListener must run before
		// toSwitchActivity, because that method writes text and visibility on the found views.
		setContentView(R.layout.rm_menu_layout);
		mSharedFileUnit = new SharedFileUnit(this);
		findView();

		setListener();

		toSwitchActivity(getIntent());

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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The screenshot is saved as IR_DATA_PATH / (device MAC passed through
		// CommonUnit.removeColon) / remoteId.png; for example, a remote with id 12 is saved as
		// 12.png in that device's folder.
		if (mCurretIrData != null && mScreenShot) {
			mScreenShot = false;
			String path = Settings.IR_DATA_PATH
					+ File.separator
					+ CommonUnit.removeColon(mControlDevice.getDeviceMac())
					+ File.separator + mCurretIrData.getId() + ".png";
			ScreenShot.shoot(RmMenuActivity.this, path);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This instance is reused: toSwitchActivity replaces the embedded child and the menu
		// visibility for the remote in the new intent.
		toSwitchActivity(intent);
	}

	private void toSwitchActivity(Intent intent) {
		// The device is dereferenced below without a null check, so RmtApplaction.mControlDevice
		// must be set before this activity receives an intent.
		mControlDevice = RmtApplaction.mControlDevice;

		mCurretIrData = (SubIRTableData) intent
				.getSerializableExtra("INTENT_SUB_RM");

		// With no remote in the intent, the embedded child, title and remote-specific entries are
		// left as they were; only the timer entry is updated.
		if (mCurretIrData != null) {
			toMenuActivity(mCurretIrData.getType());
			mTitleText.setText(mCurretIrData.getName());
			// Type 1 shows the gesture entry, types 7 and 11 show the edit-custom2 entry, and
			// types 3, 1 and 4 show both volume-learning entries; for example, type 1 shows
			// gesture and volume but hides edit-custom2.
			if (mCurretIrData.getType() == 1) {
				mGestureStudyLayout.setVisibility(View.VISIBLE);
			} else {
				mGestureStudyLayout.setVisibility(View.GONE);
			}
			if (mCurretIrData.getType() == 7
					|| mCurretIrData.getType() == 11) {
				mEditCustom2Layout.setVisibility(View.VISIBLE);
			} else {
				mEditCustom2Layout.setVisibility(View.GONE);
			}
			if (mCurretIrData.getType() == 3
					|| mCurretIrData.getType() == 1
					|| mCurretIrData.getType() == 4) {
				mStudyVoLumeUpLayout.setVisibility(View.VISIBLE);
				mStudyVoLumeDownLayout.setVisibility(View.VISIBLE);
			} else {
				mStudyVoLumeUpLayout.setVisibility(View.GONE);
				mStudyVoLumeDownLayout.setVisibility(View.GONE);
			}
		}

		// 只有这两种设备类型显示定时任务
		if (mControlDevice.getDeviceType() == DeviceType.RM_PRO
				|| mControlDevice.getDeviceType() == DeviceType.RM2) {
			// The timer entry depends on the device type rather than the remote, so it is set even
			// when no remote was passed.
			mTimeTaskLayout.setVisibility(View.VISIBLE);
		} else {
			mTimeTaskLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * findview
	 */
	private void findView() {
		mRmBody = (ViewFlipper) findViewById(R.id.rm_body);

		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
		mCreateShortcutLayout = (LinearLayout) findViewById(R.id.layout_shortcut);
		mEditTempLayout = (LinearLayout) findViewById(R.id.layout_edit_tep);
		mTimeTaskLayout = (LinearLayout) findViewById(R.id.layout_time_task);

		mGestureStudyLayout = (LinearLayout) findViewById(R.id.layout_study_gesture);
		mAddCustomAcLayout = (LinearLayout) findViewById(R.id.layout_add_custom_ac);
		mEditCustom2Layout = (LinearLayout) findViewById(R.id.layout_edit_custom2);
		mStudyVoLumeUpLayout = (LinearLayout) findViewById(R.id.layout_study_volume_up);
		mStudyVoLumeDownLayout = (LinearLayout) findViewById(R.id.layout_study_volume_down);
		mGuideLayout = (RelativeLayout) findViewById(R.id.guide_layout);

		mStudyVolumeLayout = (RelativeLayout) findViewById(R.id.volume_study_bg);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		mVolumeView = (ImageView) findViewById(R.id.volume_bg);

		mGuideImage = (ImageView) findViewById(R.id.guide_image);
		mGoneGuideButton = (Button) findViewById(R.id.btn_guide);

		mTitleText = (TextView) findViewById(R.id.title);
		mHomeButton = (Button) findViewById(R.id.btn_home);
		mGeneralButton = (Button) findViewById(R.id.btn_general);
		mNextButton = (Button) findViewById(R.id.btn_next);

	}

	private void setListener() {

		mGoneGuideButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// At most one first-in flag is cleared per dismissal: the TV flag is checked
				// first, and the cloud AC flag is only cleared once the TV flag is no longer set.
				mGuideLayout.setVisibility(View.GONE);
				if (mSharedFileUnit.getTVFirstIn()) {
					mSharedFileUnit.putTvFirstIn();
				} else if (mSharedFileUnit.getCloudAcFirstIn()) {
					mSharedFileUnit.putCloudAcFirstIn();
				}
			}
		});

		mHomeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Opens the tab screen without finishing this activity.
				Intent intent = new Intent();
				intent.setClass(RmMenuActivity.this, HonyarTabActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll, R.anim.roll_down);

			}
		});

		mGeneralButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// While the menu is visible, dispatchTouchEvent hides the menu and consumes any
				// touch outside its bounds, so a tap on this button outside the menu closes it
				// before this listener runs.
				if (mMoreLayout.getVisibility() == View.GONE) {
					mMoreLayout.setVisibility(View.VISIBLE);
				} else {
					mMoreLayout.setVisibility(View.GONE);
				}
			}
		});

		mTitleLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Closes this screen with the same roll-down exit animation as the back key.
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});

		mCreateShortcutLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				createShort();
				mMoreLayout.setVisibility(View.GONE);
			}
		});

		mEditTempLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RmMenuActivity.this,
						AddRmSubDeviceActivity.class);
				// The editor receives the current remote, which is null if no remote has been
				// received yet.
				intent.putExtra("INTENT_SUB_RM_DEVICE", mCurretIrData);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				mMoreLayout.setVisibility(View.GONE);
			}
		});

		mGestureStudyLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				// The gesture, add-custom-AC and edit-custom2 entries all call onGestureClick on
				// the embedded child, and that child decides what to do; the cast assumes every
				// child extends BaseActivity, and the child is null before any child has been
				// started.
				BaseActivity baseActivity = (BaseActivity) getLocalActivityManager()
						.getCurrentActivity();

				if (baseActivity != null) {
					baseActivity.onGestureClick();
				}
			}
		});

		mAddCustomAcLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				BaseActivity baseActivity = (BaseActivity) getLocalActivityManager()
						.getCurrentActivity();
				if (baseActivity != null) {
					baseActivity.onGestureClick();
				}
			}
		});

		mTimeTaskLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RmMenuActivity.this,
						RmTimerListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				mMoreLayout.setVisibility(View.GONE);
			}
		});

		mEditCustom2Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				BaseActivity baseActivity = (BaseActivity) getLocalActivityManager()
						.getCurrentActivity();
				if (baseActivity != null) {
					baseActivity.onGestureClick();
				}
			}
		});

		mStudyVoLumeUpLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				// Only the overlay and the flag are set here; the child starts learning when the
				// next button is pressed.
				mStudyVolumeLayout.setVisibility(View.VISIBLE);
				mVolumeView.setImageResource(R.drawable.volume_up);
				mInStudyVolumeFlag = VOLUME_UP;

			}
		});

		mStudyVoLumeDownLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.GONE);
				mStudyVolumeLayout.setVisibility(View.VISIBLE);
				mVolumeView.setImageResource(R.drawable.volume_dowm);
				mInStudyVolumeFlag = VOLUME_DOWN;
			}
		});

		mNextButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The child is called according to the last volume entry tapped; the flag is not
				// reset afterwards.
				mStudyVolumeLayout.setVisibility(View.GONE);
				BaseActivity baseActivity = (BaseActivity) getLocalActivityManager()
						.getCurrentActivity();
				if (baseActivity != null) {
					if (mInStudyVolumeFlag == VOLUME_UP) {
						baseActivity.intoStudyVolumeUp();
					} else if (mInStudyVolumeFlag == VOLUME_DOWN) {
						baseActivity.intoStudyVolumeDown();
					}
				}
			}
		});
	}

	/**
	 * 创建快捷方式
	 */
	private void createShort() {
		try {
			// Needs a non-null mCurretIrData. A true result shows the success toast and false
			// shows the already-exists toast; a SQLException is only printed and shows no toast.
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			if (shortcutDataDao.createShortcut(mControlDevice.getId(),
					mCurretIrData.getId(), mControlDevice.getDeviceMac(),
					mCurretIrData.getName())) {
				Toast.makeText(RmMenuActivity.this, R.string.create_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RmMenuActivity.this, R.string.is_exist,
						Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 监听更多是否消失
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The outside touch is consumed, so views under the menu do not receive it.
		boolean ret = false;
		if (mMoreLayout.getVisibility() == View.VISIBLE
				&& !inRangeOfView(mMoreLayout, ev)) {
			mMoreLayout.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	private boolean inRangeOfView(View view, MotionEvent ev) {
		// The event's coordinates are compared with the view's window-relative rectangle, edges
		// included; for a view at (100,200) sized 300x400, x from 100 to 400 and y from 200 to 600
		// count as inside, while x=401 does not.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
				|| ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	/**
	 * 转向相应Activity
	 */
	private void toMenuActivity(int selectMenu) {
		// Each child receives both the remote and the device. Types with no case, such as 2 or 11,
		// start nothing and leave the previous child in the flipper.
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", mCurretIrData);
		intent.putExtra("INTENT_DEVICE", mControlDevice);
		switch (selectMenu) {

		// 空调
		case 0:
			intent.setClass(RmMenuActivity.this, RmAcActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 电视机
		case 3:
			intent.setClass(RmMenuActivity.this, RmTvActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 自定义界面
		case 6:
			intent.setClass(RmMenuActivity.this, RmCustom1Actity.class);
			switchActivity(intent, selectMenu);
			break;
		case 8:
			intent.setClass(RmMenuActivity.this, RmMiActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case 9:
			intent.setClass(RmMenuActivity.this, RmAppleTvActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 自定义空调
		case 5:
			intent.setClass(RmMenuActivity.this, RmCustomAcActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 自定义2
		case 7:
			intent.setClass(RmMenuActivity.this, RmCustom2Activity.class);
			switchActivity(intent, selectMenu);
			break;
		case 10:
			intent.setClass(RmMenuActivity.this, RmDishActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 声音采集器以及声音遥控器
		case 4:
			intent.setClass(RmMenuActivity.this, RmSoundActivity.class);
			switchActivity(intent, selectMenu);
			break;
		// 手势
		case 1:
			intent.setClass(RmMenuActivity.this, RmGestureActivity.class);
			switchActivity(intent, selectMenu);
			break;
		default:
			break;
		}
	}

	public void switchActivity(Intent intent) {
		// Starts the intent under the current mSelectedMenu id, that is, the same id as the child
		// now shown.
		switchActivity(intent, mSelectedMenu);
	}

	public void switchActivity(Intent intent, int selectMenu) {
		if (mSelectedMenu != selectMenu) {
			mSelectedMenu = selectMenu;
		}
		// The id is the type as a string, for example "3" for type 3. The child's decor view is
		// what gets embedded.
		View currentActivityView = getLocalActivityManager().startActivity(
				String.valueOf(mSelectedMenu), intent).getDecorView();

		// Clearing the flipper first keeps exactly one child in it; with a single child, showNext
		// wraps back to that child.
		mRmBody.removeAllViews();
		mRmBody.addView(currentActivityView);
		mRmBody.showNext();

		// 切换activity 隐藏软键盘
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using this window's token, so one left open by the previous child
		// closes.
		m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	/**
	 * 捕获返回键下
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the volume-learning overlay, and only finishes the activity when the
		// overlay is already hidden; an open "more" menu does not stop it from finishing.
		if (mStudyVolumeLayout.getVisibility() == View.VISIBLE) {
			mStudyVolumeLayout.setVisibility(View.GONE);
		} else {
			finish();
			// 动画向下
			overridePendingTransition(0, R.anim.roll_down);
		}
	}
}
