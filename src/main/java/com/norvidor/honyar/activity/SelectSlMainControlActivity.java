/*
 * Drives a lamp device passed in the launching intent. The brightness and colour-temperature seek
 * bars and the colour picker each write one parameter into the shared ManageDevice, then
 * commitSlConfig encodes the device's whole config, sends it, and replaces that config with the
 * one decoded from the reply. For the three lamp-type groups, onCreate builds a paged scene list
 * of built-in presets followed by stored scenes; picking a scene copies its settings into the
 * device and marks it selected. The control button makes sure a scene is selected, offers an
 * on/off choice, then hands the device to SceneEditActivity. initViews runs from onResume and uses
 * the views and setting unit that onCreate prepares.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CheckSerDataUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.SceneLightADataDao;
import com.norvidor.honyar.db.dao.SceneLightBDataDao;
import com.norvidor.honyar.db.dao.SceneLightYuzhuDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneLightAData;
import com.norvidor.honyar.db.data.SceneLightBData;
import com.norvidor.honyar.db.data.SceneLightYuzhuData;
import com.norvidor.honyar.fragment.SceenAListFragment;
import com.norvidor.honyar.fragment.SceenBListFragment;
import com.norvidor.honyar.fragment.SceenYuzhuListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.CircleProgress;
import com.norvidor.honyar.view.ColorPickerView;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectSlMainControlActivity extends FragmentActivity implements View.OnClickListener,
		View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerView.onColorChangedListener,
		ColorPickerView.onInitFinishListener {
	private final String TAG = getClass().getName();

	/**
	 * Opened lazily by getHelper and released in onDestroy; null means no helper is currently
	 * held.
	 */
	private DatabaseHelper mHelper;

	/**
	 * Encodes the device config into the outgoing control bytes and decodes the config carried by
	 * each reply, both inside commitSlConfig.
	 */
	private BLHonyarDataParse mBlHonyarDataParse;

	private LoginUnit mLoginUnit;

	private RmtApplaction mApplication;
	
	private SettingUnit mSettingUnit;

	/**
	 * Default scene names, indexed by preset position, so each array needs at least as many
	 * entries as its builder makes presets: 6 for A, 7 for B and Yuzhu.
	 */
	private String[] sceneAArray;
	private String[] sceneBArray;
	private String[] sceneYuzhuArray;

	private boolean mInSwitchControl = false;

	private Context mContext = this;

	/**
	 * The device taken from the intent; every handler mutates it, commitSlConfig encodes it, and
	 * controlSlSwitch forwards it to the next screen.
	 */
	private ManageDevice mContrDevice;

	private ImageButton mBackBtn;
	private TextView mTitle;

	/* 台灯 */
	private Button mbt_tinyLamp;

	private Button mbt_headLamp;

	private Button mbt_colorLamp;

	private CircleProgress mcp_tiny;

	private CircleProgress mcp_head;

	private CircleProgress mcp_color;

	private Button mBtnSlControl;

	private SeekBar msb_light;

	private SeekBar msb_tem;

	private ColorPickerView mColorPickerView;
	/**
	 * Lamp parameters copied from the device when onCreate runs.
	 */
	private int colorTemp;
	private int bright;
	private int sexiang;
	private int baohedu;

	private int ERR_TIME = 100;
	private int[] showHour = new int[3];
	private int[] showMin = new int[3];

	private boolean[] showColseTime = new boolean[3];
	private FlowIndicator flowPoint;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private SceneFragmentAdapter mAdapter;
	private ViewPager sceenView;
	/**
	 * Number of pages in the scene pager, at eight scenes per page, recomputed by each
	 * initLight*Data method.
	 */
	private int pageNum;
	/**
	 * Per lamp type: the *DbList holds stored rows, the m*List holds built-in presets, and the
	 * m*Data list holds presets followed by stored rows; the pager and every click handler index
	 * that combined list.
	 */
	private List<SceneLightAData> sceneADbList = new ArrayList<SceneLightAData>();
	private List<SceneLightAData> mSceneLightAList = new ArrayList<SceneLightAData>();
	private List<SceneLightAData> mSceneLightAData = new ArrayList<SceneLightAData>();
	private SceneLightADataDao lightADao;
	private List<SceneLightBData> sceneBDbList = new ArrayList<SceneLightBData>();
	private List<SceneLightBData> mSceneLightBList = new ArrayList<SceneLightBData>();
	private List<SceneLightBData> mSceneLightBData = new ArrayList<SceneLightBData>();
	private SceneLightBDataDao lightBDao;
	private List<SceneLightYuzhuData> sceneYuzhuDbList = new ArrayList<SceneLightYuzhuData>();
	private List<SceneLightYuzhuData> mSceneLightYuzhuList = new ArrayList<SceneLightYuzhuData>();
	private List<SceneLightYuzhuData> mSceneLightYuzhuData = new ArrayList<SceneLightYuzhuData>();
	private SceneLightYuzhuDataDao lightYuzhuDao;

	/**
	 * Opens the ORMLite helper on first use and returns the same instance afterwards, so onDestroy
	 * needs to release it only once.
	 */
	public DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sl_main_control_layout);
		setTitleColor(getResources().getColor(R.color.white));
		sceneAArray = getResources().getStringArray(R.array.light_scene_a);
		sceneBArray = getResources().getStringArray(R.array.light_scene_b);
		sceneYuzhuArray = getResources().getStringArray(R.array.light_scene_yuzhu);
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");

		// Without a device nothing on this screen can work, so the user is sent to the tab screen
		// and this activity closes before any view or listener is set up.
		if (mContrDevice == null) {
			CommonUnit.toActivity(this, HonyarTabActivity.class);
			this.finish();
		} else {
			colorTemp = mContrDevice.getHonyarSlParam_tem();
			bright = mContrDevice.getHonyarSlParam_light();
			sexiang = mContrDevice.getHonyarSlParam_color();
			baohedu = mContrDevice.getHonyarSlParam_saturation();
			mContrDevice.getHonyarNewLight_sceenMode();

			findViews();
			mBlHonyarDataParse = new BLHonyarDataParse();
			mLoginUnit = new LoginUnit(mContext, getHelper());
			mSettingUnit = new SettingUnit(mContext);
			// Has to run before the type branch, because the stored rows it loads are appended
			// after the presets there.
			getDataBase();
			// Only 0x2724, 0x2725, 0x2726 and 0x2727 get a scene pager. Any other type shows no
			// scenes, and the control button skips the scene step.
			if (mContrDevice.getDeviceType() == 0x2725) {
				// B色灯具
				if (mSceneLightBList.size() == 0) {
					// On a fresh activity the preset list starts empty, so this builds the seven
					// presets; the builder fills mSceneLightBList itself and returns that same
					// list.
					mSceneLightBList = getDefaultLightB();
					mSceneLightBData.addAll(mSceneLightBList);
				}
				// Presets come first and stored scenes follow, so index 0 is always the first
				// preset, which the control button falls back to.
				mSceneLightBData.addAll(sceneBDbList);
				mContrDevice.setSceneLightBList(mSceneLightBData);

				initLightBData(mSceneLightBData);
			} else if (mContrDevice.getDeviceType() == 0x2726
					|| mContrDevice.getDeviceType() == 0x2727) {
				// Yuzhu灯具
				if (mSceneLightYuzhuList.size() == 0) {
					mSceneLightYuzhuList = getDefaultLightYuzhu();
					mSceneLightYuzhuData.addAll(mSceneLightYuzhuList);
				}
				mSceneLightYuzhuData.addAll(sceneYuzhuDbList);
				mContrDevice.setSceneLightYuzhuList(mSceneLightYuzhuData);

				initLightYuzhuData(mSceneLightYuzhuData);
			} else if (mContrDevice.getDeviceType() == 0x2724) {
				// A色灯具
				if (mSceneLightAList.size() == 0) {
					mSceneLightAList = getDefaultLightA();
					mSceneLightAData.addAll(mSceneLightAList);
				}
				mSceneLightAData.addAll(sceneADbList);
				mContrDevice.setSceneLightAList(mSceneLightAData);

				initLightAData(mSceneLightAData);
			}

			setListener();
		}
	}

	/**
	 * Loads every stored scene row for the device's type into the matching *DbList; other types
	 * load nothing.
	 */
	private void getDataBase() {
		try {
			if (mContrDevice.getDeviceType() == 0x2725) {
				lightBDao = new SceneLightBDataDao(getHelper());
				sceneBDbList = lightBDao.queryForAll();
			} else if (mContrDevice.getDeviceType() == 0x2726
					|| mContrDevice.getDeviceType() == 0x2727) {
				lightYuzhuDao = new SceneLightYuzhuDataDao(getHelper());
				sceneYuzhuDbList = lightYuzhuDao.queryForAll();
			} else if (mContrDevice.getDeviceType() == 0x2724) {
				lightADao = new SceneLightADataDao(getHelper());
				sceneADbList = lightADao.queryForAll();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void findViews() {
		mbt_tinyLamp = (Button) findViewById(R.id.bt_tiny_lamp);
		mbt_headLamp = (Button) findViewById(R.id.bt_head_lamp);
		mbt_colorLamp = (Button) findViewById(R.id.bt_color_lamp);

		msb_light = (SeekBar) findViewById(R.id.sb_light);
		msb_tem = (SeekBar) findViewById(R.id.sb_tem);

		mColorPickerView = (ColorPickerView) findViewById(R.id.cp_sl);

		mcp_tiny = (CircleProgress) findViewById(R.id.cp_timer_tiny);
		mcp_head = (CircleProgress) findViewById(R.id.cp_timer_head);
		mcp_color = (CircleProgress) findViewById(R.id.cp_timer_color);
		
		flowPoint = (FlowIndicator) findViewById(R.id.icon_point_view);
		mBtnSlControl = (Button) findViewById(R.id.btn_sl_contral);
		sceenView = (ViewPager) findViewById(R.id.as_viewpager);
		
		mTitle = (TextView) findViewById(R.id.text_title);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);

	}

	/**
	 * Called from onResume, so title, bar limits and timer visibility are refreshed each time the
	 * screen returns to the front.
	 */
	private void initViews() {
		if (mContrDevice != null) {
			mTitle.setText(mContrDevice.getDeviceName());
		}

		// 设置滚动条最大值.
		msb_light.setMax(400);
		// The colour-temperature bar runs 0..201. Preset temperatures use the same scale, and for
		// type 0x2725 the bar's position is scaled into saturation 0..17 instead.
		msb_tem.setMax(201);

		// 设置背景开关.
		Drawable progressDrawable1 = getResources().getDrawable(R.drawable.seekbar_light_on);
		Drawable thumbDrawable1 = getResources().getDrawable(R.drawable.seekbar_dot_on);
		// Copying the old drawable's bounds keeps the bar its current size after the drawable is
		// swapped; the thumb is sized to its intrinsic dimensions.
		progressDrawable1.setBounds(msb_light.getProgressDrawable().getBounds());
		msb_light.setProgressDrawable(progressDrawable1);
		thumbDrawable1.setBounds(new Rect(0, 0, thumbDrawable1.getIntrinsicWidth(), thumbDrawable1
				.getIntrinsicHeight()));
		msb_light.setThumb(thumbDrawable1);
		msb_light.setEnabled(true);
		
		// The stored setting decides whether the three timer circles show; INVISIBLE keeps their
		// layout space.
		if(mSettingUnit.getSlShowState()){
			mcp_tiny.setVisibility(View.VISIBLE);
			mcp_head.setVisibility(View.VISIBLE);
			mcp_color.setVisibility(View.VISIBLE);
		}else{
			mcp_tiny.setVisibility(View.INVISIBLE);
			mcp_head.setVisibility(View.INVISIBLE);
			mcp_color.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置事件空间监听.
	 */
	private void setListener() {
		mbt_tinyLamp.setOnClickListener(this);
		mbt_headLamp.setOnClickListener(this);
		mbt_colorLamp.setOnClickListener(this);
		mBtnSlControl.setOnClickListener(this);

		mbt_tinyLamp.setOnLongClickListener(this);
		mbt_headLamp.setOnLongClickListener(this);
		mbt_colorLamp.setOnLongClickListener(this);

		msb_light.setOnSeekBarChangeListener(this);
		msb_tem.setOnSeekBarChangeListener(this);

		mColorPickerView.setOnColorChangedListener(this);
		mColorPickerView.setonInitFinishListener(this);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Keeps the dot indicator on the same page as the scene pager.
		sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				flowPoint.setSeletion(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on a lamp button picks the sub-device index: 0 for tiny, 1 for head, 2 for
		// colour.
		switch (v.getId()) {
			case R.id.bt_tiny_lamp:
				mContrDevice.setSubDevice(0);
				break;
			case R.id.bt_head_lamp:
				mContrDevice.setSubDevice(1);
				break;
			case R.id.bt_color_lamp:
				mContrDevice.setSubDevice(2);
				break;
			default:
				break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_sl_contral:
				// The statuses are summed to detect whether any scene is selected; a selected
				// scene has status 1, so a sum of 0 means none is.
				if (mContrDevice.getDeviceType() == 0x2724) {
					// A色灯具
					int sceneAStatus = 0;
					for (int i = 0; i < mSceneLightAData.size(); i++) {
						sceneAStatus += mSceneLightAData.get(i).getSceneStatus();
					}
					// With no scene selected, the device is switched on and the first list entry
					// is applied and marked. This guarantees controlSlSwitch finds a selected
					// scene for its open-label text.
					if (sceneAStatus == 0) {
						mContrDevice.setHonyarSlState_power(1);
						setLightA(mSceneLightAData.get(0), 1);
						mSceneLightAData.get(0).setSceneStatus(1);
					}
				} else if (mContrDevice.getDeviceType() == 0x2725) {
					// B色灯具
					int sceneBStatus = 0;
					for (int i = 0; i < mSceneLightBData.size(); i++) {
						sceneBStatus += mSceneLightBData.get(i).getSceneStatus();
					}
					if (sceneBStatus == 0) {
						mContrDevice.setHonyarSlState_power(1);
						setLightB(mSceneLightBData.get(0), 1);
						mSceneLightBData.get(0).setSceneStatus(1);
					}
				} else if (mContrDevice.getDeviceType() == 0x2726
						|| mContrDevice.getDeviceType() == 0x2727) {
					// Yuzhu灯具
					int sceneYuzhuStatus = 0;
					for (int i = 0; i < mSceneLightYuzhuData.size(); i++) {
						sceneYuzhuStatus += mSceneLightYuzhuData.get(i).getSceneStatus();
					}
					if (sceneYuzhuStatus == 0) {
						mContrDevice.setHonyarSlState_power(1);
						setLightYuzhu(mSceneLightYuzhuData.get(0), 1);
						mSceneLightYuzhuData.get(0).setSceneStatus(1);
					}
				}
				// Sub-device 1 is forced for every type before the on/off dialog, whatever a long
				// press chose earlier.
				mContrDevice.setSubDevice(1);
				controlSlSwitch();
				break;
			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commands go out only when the finger lifts, so one drag sends one packet rather than one
		// per progress step.
		int val = seekBar.getProgress();
		switch (seekBar.getId()) {
			case R.id.sb_light:
				// If the lamp is marked off, it is marked on and the temperature bar is re-enabled
				// first; the light value is sent in both cases.
				if (mContrDevice.getHonyarSlState_power() == 1) {
					controlSlLight(val);
				} else {
					mContrDevice.setHonyarSlState_power(1);
					setTemSeekBarView(true);
					controlSlLight(val);
				}
				break;
			case R.id.sb_tem:
				if (mContrDevice.getDeviceType() == 0x2725) {
					// Type 0x2725 has no temperature field, so this bar drives saturation at a
					// fixed hue of 40 instead. Progress 0..201 scales to 0..17 with truncation:
					// 100 gives 1700/201 = 8, and 201 gives 17.
					controlSlColor(40, (val * 17) / 201);
				} else {
					// Temperature 0 is raised to 1, so temperatures sent from this bar run 1..201.
					if (val == 0) {
						val = 1;
					}
					Log.e("vvvv", "vvv");
					controlSlTem(val);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onColorChanged(int color, int saturation) {
		Log.e("echoj", "(" + color + "," + saturation + ")");
		controlSlColor(color, saturation);
		if (mContrDevice.getDeviceType() == 0x2725) {
			// Only hues within 9 of 40, that is 31 to 49, move the temperature bar, since the bar
			// stands for hue 40. Example: saturation 8 gives 8*201/17 = 94; moving the bar back to
			// 94 sends 94*17/201 = 7, because both divisions truncate.
			if (Math.abs(color - 40) < 10) {
				msb_tem.setProgress((saturation * 201) / 17);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper only if getHelper actually opened one, which keeps acquire and
		// release counts matched.
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
	}

	/**
	 * 设置色温进度条是否可以滑动
	 * 
	 * @param on
	 */
	private void setTemSeekBarView(boolean on) {

		// Off swaps in the grey drawables and disables the bar; on restores the temperature
		// gradient and enables it.
		if (!on) {
			Drawable progressDrawable = getResources().getDrawable(R.drawable.seekbar_light_off);
			Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_off);
			progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progressDrawable);
			thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable
					.getIntrinsicHeight()));
			msb_tem.setThumb(thumbDrawable);
			msb_tem.setEnabled(false);
		} else {
			Drawable progressDrawable = getResources().getDrawable(R.drawable.seekbar_tem);
			Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_on);
			progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progressDrawable);
			thumbDrawable.setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable
					.getIntrinsicHeight()));
			msb_tem.setThumb(thumbDrawable);
			msb_tem.setEnabled(true);
		}
	}

	/**
	 * 台灯开关控制
	 */
	private void controlSlSwitch() {
		final Intent intent = new Intent();
		final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
		// The dialog lists the sp_status items; choosing item 1 means switch on, and any other
		// item means switch off.
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "",
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// An index at or past the item count is not a real choice, so nothing
						// happens.
						if (whichButton < itemStrings.length) {
							if (mContrDevice.getDeviceType() == 0x2726
									|| mContrDevice.getDeviceType() == 0x2727) {
								String mName = mContrDevice.getDeviceName();
								String mSubName = null;
								// Takes the name of the last scene whose status is 1; onClick has
								// already made sure one is set for these types.
								for (int i = 0; i < mSceneLightYuzhuData.size(); i++) {
									if (mSceneLightYuzhuData.get(i).getSceneStatus() == 1) {
										mSubName = mSceneLightYuzhuData.get(i).getName();
									}
								}

								if (TextUtils.isEmpty(mName)) {
									mName = getString(R.string.sl_head_lamp_default);
								}
								intent.putExtra(
										"INTENT_NAME",
										(whichButton == 1) ? getString(
												R.string.format_switch_open, mName + " " + mSubName)
												: getString(R.string.format_switch_close, mName));
								// Action code 1 goes with the on choice and 7 with the off choice;
								// the on label also names the selected scene.
								intent.putExtra("INTENT_ACTION", (long) ((whichButton == 1) ? 1 : 7));
							} else if (mContrDevice.getDeviceType() == 0x2725) {
								String mName = mContrDevice.getDeviceName();
								String mSubName = null;
								for (int i = 0; i < mSceneLightBData.size(); i++) {
									if (mSceneLightBData.get(i).getSceneStatus() == 1) {
										mSubName = mSceneLightBData.get(i).getName();
									}
								}

								if (TextUtils.isEmpty(mName)) {
									mName = getString(R.string.sl_scene_lamp_B);
								}
								intent.putExtra(
										"INTENT_NAME",
										(whichButton == 1) ? getString(
												R.string.format_switch_open, mName + " " + mSubName)
												: getString(R.string.format_switch_close, mName));
								intent.putExtra("INTENT_ACTION", (long) ((whichButton == 1) ? 1 : 7));
							} else if (mContrDevice.getDeviceType() == 0x2724) {
								String mName = mContrDevice.getDeviceName();
								String mSubName = null;
								for (int i = 0; i < mSceneLightAData.size(); i++) {
									if (mSceneLightAData.get(i).getSceneStatus() == 1) {
										mSubName = mSceneLightAData.get(i).getName();
									}
								}

								if (TextUtils.isEmpty(mName)) {
									mName = getString(R.string.sl_scene_lamp_A);
								}
								intent.putExtra(
										"INTENT_NAME",
										(whichButton == 1) ? getString(
												R.string.format_switch_open, mName + " " + mSubName)
												: getString(R.string.format_switch_close, mName));
								intent.putExtra("INTENT_ACTION", (long) ((whichButton == 1) ? 1 : 7));
							}
							// Every type, including ones without scenes, passes the device on;
							// only the three scene types also add a name and an action.
							intent.putExtra("INTENT_DEVICE", mContrDevice);
							intent.setClass(SelectSlMainControlActivity.this,
									SceneEditActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.roll, R.anim.roll_down);
							// This screen closes after handing off, so returning from
							// SceneEditActivity does not come back here.
							finish();
						}
					}
				}, null).show();
	}

	/**
	 * 控制台灯亮度
	 * 
	 * @param lightVal
	 */
	private void controlSlLight(int lightVal) {
		// Only the field changes locally; commitSlConfig sends the whole config, so any other
		// parameter changed earlier goes out too.
		mContrDevice.setHonyarSlParam_light(lightVal);
		commitSlConfig();
	}

	/**
	 * 控制台灯色温
	 * 
	 * @param temVal
	 */
	private void controlSlTem(int temVal) {
		mContrDevice.setHonyarSlParam_tem(temVal);
		commitSlConfig();
	}

	/**
	 * @param saturation
	 */
	private void controlSlColor(int colorVal, int saturation) {
		// Hue and saturation are always set together, so a single packet carries both.
		mContrDevice.setHonyarSlParam_color(colorVal);
		mContrDevice.setHonyarSlParam_saturation(saturation);
		commitSlConfig();
	}

	private void commitSlConfig() {
		// Serialises the device's full config, not just the changed field, and wraps it for the
		// device's network address.
		byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice.getHonyarSlconfig());
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String returnMSG) {
				// A null result means no usable reply; a non-null result with a non-zero code is a
				// device-side error, shown as its parsed message.
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
				if (result != null) {
					// On success the device object takes the config the lamp reported, so local
					// state follows the lamp rather than what was sent.
					if (result.getCode() == 0) {
						HonyarSlconfig mHonyarSlconfig = mBlHonyarDataParse
								.parseHonyarSlControlResult(result.getData());
						mContrDevice.setHonyarSlconfig(mHonyarSlconfig);
						// A time difference of 0 is taken as "not yet fetched", so the server time
						// offset is fetched on a background thread off the UI thread.
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(
											mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						if (result != null) {
							CommonUnit.toastShow(SelectSlMainControlActivity.this,
									ErrCodeParseUnit.parser(mContext, result.getCode()));
						}
					}
				} else {
					CommonUnit.toastShow(SelectSlMainControlActivity.this, R.string.err_network);
				}

				// Cleared whatever the outcome, including error and network-failure replies.
				mInSwitchControl = false;
			}
		});
	}

	@Override
	public void onInitFinish() {
	}
	public void initLightAData(List<SceneLightAData> list) {
			// Ceiling division into pages of eight. Example: 6 presets plus 3 stored scenes make
			// 9; 9 % 8 = 1, so pageNum = 9/8 + 1 = 2. An empty list gives 0 pages.
			if(list.size()%8==0){
				pageNum = list.size()/8;
			}else{
				pageNum = list.size()/8+1;
			}
			fragmentList.clear();
			for (int i = 1; i <= pageNum; i++) {
				// Each fragment gets its 1-based page number, the whole list and the page count,
				// and picks its own slice of the list.
				SceenAListFragment sceneFragment = new SceenAListFragment(mContrDevice, i, list, pageNum);
				sceneFragment.setonMyItemCliclListener(new SceenAListFragment.MyOnItemclick() {

					@Override
					public void doInItemClick(int i, int mCurentPage) {
						
						// The callback indexes mSceneLightAData directly, so the fragment must
						// report a position in the whole list, not within its page. Clearing every
						// status first keeps a single scene marked.
						for(int num = 0;num< list.size();num++){
							mSceneLightAData.get(num).setSceneStatus(0);
						}
						// Selecting a scene only updates the device object and the marks; this
						// handler sends nothing to the lamp itself.
						mContrDevice.setHonyarSlState_power(1);
						setLightA(mSceneLightAData.get(i),1);
			        	
						//标记当前选中的场景
						mSceneLightAData.get(i).setSceneStatus(1);
					}
				});
				fragmentList.add(sceneFragment);

			}
			// A new adapter is built each time, so the pager shows exactly the fragments in the
			// rebuilt fragmentList.
			mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
			sceenView.setAdapter(mAdapter);
			flowPoint.setCount(pageNum);
			
	}
	public void initLightBData(List<SceneLightBData> list) {
		// Same ceiling division as initLightAData: seven presets with no stored rows give 7 % 8 =
		// 7, so pageNum = 0 + 1 = 1.
		if(list.size()%8==0){
			pageNum = list.size()/8;
		}else{
			pageNum = list.size()/8+1;
		}
		fragmentList.clear();
		for (int i = 1; i <= pageNum; i++) {
			SceenBListFragment sceneFragment = new SceenBListFragment(mContrDevice, i, list, pageNum);
			sceneFragment.setonMyLightBItemCliclListener(new SceenBListFragment.MyLightBOnItemclick() {

				@Override
				public void doInItemClick(int i, int mCurentPage) {
					
					// Clears every B scene's mark before marking the tapped one, which the control
					// button and the switch dialog rely on to find a single selection.
					for(int num = 0;num< list.size();num++){
						mSceneLightBData.get(num).setSceneStatus(0);
					}
					mContrDevice.setHonyarSlState_power(1);
					setLightB(mSceneLightBData.get(i),1);
		        	
					//标记当前选中的场景
					mSceneLightBData.get(i).setSceneStatus(1);
				}
			});
			fragmentList.add(sceneFragment);
		}
		mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
		sceenView.setAdapter(mAdapter);
		flowPoint.setCount(pageNum);
		
}
	public void initLightYuzhuData(List<SceneLightYuzhuData> list) {
		// Same paging rule, eight scenes per page; nine Yuzhu scenes would need two pages.
		if(list.size()%8==0){
			pageNum = list.size()/8;
		}else{
			pageNum = list.size()/8+1;
		}
	
		fragmentList.clear();
		for (int i = 1; i <= pageNum; i++) {
			SceenYuzhuListFragment sceneFragment = new SceenYuzhuListFragment(mContrDevice, i, list, pageNum);
			sceneFragment.setonMyItemCliclListener(new SceenYuzhuListFragment.MyYuzhuOnItemclick() {

				@Override
				public void doInItemClick(int i, int currentPage) {
					
					for(int num = 0;num< list.size();num++){
						mSceneLightYuzhuData.get(num).setSceneStatus(0);
					}
					mContrDevice.setHonyarSlState_power(1);
					setLightYuzhu(mSceneLightYuzhuData.get(i),1);
					
					//标记当前选中的场景
					mSceneLightYuzhuData.get(i).setSceneStatus(1);
				}
			});
			fragmentList.add(sceneFragment);
		}
		mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
		sceenView.setAdapter(mAdapter);
		flowPoint.setCount(pageNum);
		
	}
	
	 /**
	  * Six A presets. Brightness uses the light bar's 0..400 scale and temperature the 0..201
	  * scale, so the presets map straight onto the seek bar ranges.
	  */
	 private List<SceneLightAData> getDefaultLightA() { 
	    	SceneLightAData mLightA;
	        for (int i = 0; i < 6; i++) { 
	        	mLightA = new SceneLightAData();
	            if (i == 0) {
	            	mLightA.setBright(400); //最亮
	            	mLightA.setColorTemp(20);
	            } else if (i == 1) {
	            	mLightA.setBright(120);
	            	mLightA.setColorTemp(30);
	            } else if (i == 2) {
	            	mLightA.setBright(200);
	            	mLightA.setColorTemp(80);
	            }else if (i == 3) {
	            	mLightA.setBright(360);
	            	mLightA.setColorTemp(80);
	            }else if (i == 4) {
	            	mLightA.setBright(400); //最亮
	            	mLightA.setColorTemp(201);
	            }else if (i == 5) {
	            	mLightA.setBright(380);
	            	mLightA.setColorTemp(110);
	            }
                // 场景名称
	            mLightA.setName(sceneAArray[i]);
	            // 场景编号
	            mLightA.setSceneCode(i + 1);
                
	            mSceneLightAList.add(mLightA); 
	        }
	        return mSceneLightAList; 
	    }

	 private List<SceneLightBData> getDefaultLightB() { 
			SceneLightBData mLightB;
	        // Seven B presets, all at full brightness 400 and saturation 17, the top of the 0..17
	        // saturation range; only the hue differs. No scene code is assigned here.
	        for (int i = 0; i < 7; i++) { 
	        	mLightB = new SceneLightBData();
		        if(i==0){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(1);
		        }else if(i==1){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(42);
		        }else if(i==2){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(21);
		        }else if(i==3){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(84);
		        }else if(i==4){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(126);
		        }else if(i==5){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(168);
		        }else if(i==6){
		        	mLightB.setBright(400);
		        	mLightB.setBaohedu(17);
		        	mLightB.setSexiang(209);
		        }
		         // 场景名称
		        mLightB.setName(sceneBArray[i]);
	            mSceneLightBList.add(mLightB); 
	        }
	        return mSceneLightBList; 
	    }
	 private List<SceneLightYuzhuData> getDefaultLightYuzhu() { 
			SceneLightYuzhuData mLightYuzhu;
	        // Seven Yuzhu presets on the same 0..400 brightness and 0..201 temperature scales as
	        // the A presets; the first is a dim setting at 40. As with B, no scene code is
	        // assigned.
	        for (int i = 0; i < 7; i++) { 
	        	 mLightYuzhu = new SceneLightYuzhuData();
		        if(i==0){
		            mLightYuzhu.setBright(40);
			            mLightYuzhu.setColorTemp(180);
			        }else if(i==1){
			            mLightYuzhu.setBright(400);
			            mLightYuzhu.setColorTemp(180);
			        }else if(i==2){
			            mLightYuzhu.setBright(400);
			            mLightYuzhu.setColorTemp(100);
			        }else if(i==3){
			            mLightYuzhu.setBright(400);
			            mLightYuzhu.setColorTemp(120);
			        }else if(i==4){
			            mLightYuzhu.setBright(400);
			            mLightYuzhu.setColorTemp(201);
			        }else if(i==5){
			            mLightYuzhu.setBright(380);
			            mLightYuzhu.setColorTemp(90);
			        }else if(i==6){
			            mLightYuzhu.setBright(400);
			            mLightYuzhu.setColorTemp(201);
			        }
		         // 场景名称
		        mLightYuzhu.setName(sceneYuzhuArray[i]);
	            mSceneLightYuzhuList.add(mLightYuzhu); 
	        }
	        return mSceneLightYuzhuList; 
	    }
    /**
     * 设置A灯的控制参数
     * @param mLightA
     * @param switchCode
     */
    private void setLightA(SceneLightAData mLightA,int switchCode){
        // Copies the scene's brightness, temperature and code into the device; nothing is sent
        // until commitSlConfig runs.
        mContrDevice.setHonyarSlParam_light(mLightA.getBright());
        mContrDevice.setHonyarSlParam_tem(mLightA.getColorTemp());
        mContrDevice.setHonyarNewLight_sceenMode(mLightA.getSceneCode());
        mContrDevice.setHonyarNewLight_switchCode(switchCode);
    }
    
    /**
     * 设置B灯的控制参数
     * @param mLightB
     * @param switchCode
     */
    private void setLightB(SceneLightBData mLightB,int switchCode){
        // B scenes carry hue and saturation instead of temperature, matching the colour picker and
        // commitSlConfig's colour fields.
        mContrDevice.setHonyarSlParam_light(mLightB.getBright());
        mContrDevice.setHonyarSlParam_color(mLightB.getSexiang());
        mContrDevice.setHonyarSlParam_saturation(mLightB.getBaohedu());
        mContrDevice.setHonyarNewLight_sceenMode(mLightB.getSceneCode());
        mContrDevice.setHonyarNewLight_switchCode(switchCode);
    }
    
    /**
     * 设置Yuzhu灯的控制参数
     * @param mLightYuzhu
     * @param switchCode
     */
    private void setLightYuzhu(SceneLightYuzhuData mLightYuzhu,int switchCode){
        // Same field mapping as setLightA: brightness, temperature, scene code and switch code.
        mContrDevice.setHonyarSlParam_light(mLightYuzhu.getBright());
        mContrDevice.setHonyarSlParam_tem(mLightYuzhu.getColorTemp());
        mContrDevice.setHonyarNewLight_sceenMode(mLightYuzhu.getSceneCode());
        mContrDevice.setHonyarNewLight_switchCode(switchCode);
    }
}
