/*
 * Shows one device, taken from the intent or from the app-wide RmtApplaction.mControlDevice, as a
 * screen of paged buttons, eight per page, built from the infrared remotes stored for it in a
 * local SQLite database. Tapping a button opens the learning screen or the air-conditioner control
 * screen. A long press deletes a remote from the database. The switch button sends an on/off
 * command over the network and redraws itself from the reply. While the screen is resumed, a timer
 * polls every three seconds for switch state, delay state and periodic timers, then shows the next
 * timer event. On first use, onCreate registers the device with the IR SDK on a background thread.
 */
package com.norvidor.honyar.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.fragment.SceenListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.umeng.analytics.MobclickAgent;
import com.calvirio.sdk.AddIrActivity;
import com.calvirio.sdk.AirConditionControl;
import com.calvirio.sdk.IrDatabaseHelper;
import com.calvirio.sdk.api.YkanSDKManager;
import com.calvirio.sdk.ir.YkanIRInterface;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SP16AIRControlActivity extends FragmentActivity {

	/**
	 * Static, so every instance shares it. The tap handler sets it to the tapped position and the
	 * back button sets it to -1; a negative value makes the page-settle handler in setListener
	 * skip rebuilding.
	 */
	private static int mPressedPosition = 0;// 按下的点
	/**
	 * Static page index kept by onPageSelected. It is used to reselect the same page after
	 * initData replaces the adapter.
	 */
	private static int mCurrentPage = 0;// 当前页
	private String TAG = SP16AIRControlActivity.class.getSimpleName();
	private String appID = "YOUR_YKAN_APP_ID";
	
	// 定义按钮和其容器

	private TextView title;
	private ImageButton backBtn, menuBtn;
	private Button mSwitchControlButton;
	private String Rid;//红外编码ID
	private int Bid;//品牌编号
	private String CRC;
	/**
	 * IRversion, Tid, RCresult and Zip are filled together from the irdata row matching the tapped
	 * entry's name. Tid then decides which screen opens.
	 */
	private String IRversion;//红外版本号
	private String Tid;// 设备类型
	private String RCresult;	// 测试红外码
	private String Zip;// 红外码ZIP
	private String bid;	// 品牌编号
	private String iRmac;
	/**
	 * The device MAC with "1" appended. It keys the irmac and irdata rows and is handed to the SDK
	 * and the learning screen.
	 */
	private String deviceId;
	private String irname;
	private TextView mDelayTime,mDelayTime1;
	private int type;

	/**
	 * Created in onResume only when null, and cancelled and nulled in onPause, so at most one
	 * polling timer runs per resumed instance.
	 */
	private Timer mCheckDelayTimer;
	
	// 添加和删除
	private int mCurrentPageIndex = 0;// 当前显示fragment的页码
	// 场景数据
	private List<LightSceneData> mLightSceneData = new ArrayList<LightSceneData>();
	/**
	 * Entries appended by getDefaultLightA end up here and are copied into mLightSceneData, which
	 * is the list the pages display.
	 */
	private List<LightSceneData> sceneDbList = new ArrayList<LightSceneData>();
	private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private BLHonyarDataParse mBlHonyarDataParse;
	private BLNetworkDataParse mBlNetworkDataParse;

	private ManageDevice mContrDevice;

	/**
	 * True from onPreExecute to onPostExecute of a switch command; switch button taps are ignored
	 * meanwhile.
	 */
	private boolean mInSwitchControl = false;// 是否正在控制
	private Context mContext = this;

	private RmtApplaction mApplication;
	private SettingUnit mSettingUnit;

	private ModuleTimerParse mModuleTimerParse;
	private NewModuleNetUnit mNewModuleNetUnit;

	/**
	 * The k1 state (0 or 1) requested by the last switch command.
	 */
	private int mSwitchState = 0;

	private FlowIndicator flowPoint;
	private SceneFragmentAdapter mAdapter;
	private ViewPager sceenView;
	/**
	 * Number of fragments, which is the list size divided by eight, rounded up.
	 */
	private int pageNum;

	private Animation mSwitchOnAnim;
	private Animation mSwitchOffAnim;


	/**
	 * Last delay status accepted by getDelayTimeInfo. While it is null, getDelayTimeStatus reports
	 * no active delay.
	 */
	private HonyarMs4SwitchDelayState honyarInfo;

	/**
	 * Four-slot arrays indexed by channel. checkDelayTime writes the slot given by its index, and
	 * getDelayTime writes slot index-1.
	 */
	private boolean[] shouldRefreshState = new boolean[4];
	/**
	 * Sentinel stored in showHour and showMin meaning that no upcoming event was found.
	 */
	private int ERR_TIME = -1;
	private int[] showHour = new int[4];
	private int[] showMin = new int[4];
	private int[] showSec = new int[4];
	private boolean[] showColseTime = new boolean[4];
	private boolean[] showOpenTime = new boolean[4];
	private boolean[] showPeriodStatus = new boolean[4];
	private boolean[] showDelayTime = new boolean[4];
	private boolean[] showDelayStatus = new boolean[4];
	/**
	 * Replaced by getPeriodList whenever a reply parses to a non-null list; read by
	 * getPeriodListAsNeed.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();

	/**
	 * Stores user-given names keyed by device MAC, optionally followed by an index.
	 */
	private SharedPreferences mMS4NameSharedPreferences;



	private YkanIRInterface ykanInterface;
	private IrDatabaseHelper dbHelper;
	private SQLiteDatabaseDao dao;
	private ProgressDialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContrDevice = (ManageDevice) this.getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");
		mSettingUnit = new SettingUnit(this);
		// If the intent carries no device, the app-wide static is used instead. With neither, the
		// activity finishes before any layout or database work.
		if (mContrDevice == null) {
			if (RmtApplaction.mControlDevice == null) {
				finish();
				return;
			} else {
				mContrDevice = RmtApplaction.mControlDevice;
			}
		} else {
			RmtApplaction.mControlDevice = mContrDevice;
		}
		mContrDevice = RmtApplaction.mControlDevice;
		setContentView(R.layout.ir_switch_control_layout);

		// Every irmac and irdata lookup below uses this derived id, not the bare MAC.
		deviceId = mContrDevice.getDeviceMac()+"1";
		//连接数据库
		dbHelper = new IrDatabaseHelper(this, "IrData.db", null, 3);
		//等待框
		dialogUtils = new ProgressDialogUtils(this);
		// dbHelper must exist before dao and DownloadThread are built, since both call
		// dbHelper.getWritableDatabase at construction.
		dbHelper.getWritableDatabase();
		dao = new SQLiteDatabaseDao();
		//初始化SDK
		YkanSDKManager.init(this, appID, deviceId);

		YkanSDKManager.getInstance().setLogger(true);       //设置SDK开启日志功能
		ykanInterface = new YkanIRInterfaceImpl();//用于其他设置


		SharedPreferences mSetting = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		// Keeps the Irmac value of the last matching row. iRmac stays null when this device has no
		// registration row.
		Cursor cursor = mDb.rawQuery("select * from irmac where Irmac=?", new String[] { deviceId });
		if (cursor.moveToFirst()) {
			do {
				iRmac = cursor.getString(cursor.getColumnIndex("Irmac"));

			} while (cursor.moveToNext());
		}
		cursor.close();
		// With no irmac row, FIRST is forced to true, so registration runs again even if an
		// earlier run had stored false.
		if (iRmac == null) {
			mSetting.edit().putBoolean("FIRST", true).commit();
		}
		Boolean user_first = mSetting.getBoolean("FIRST", true);
		if(user_first){//第一次
			// DownloadThread clears FIRST and inserts the irmac row only when the SDK accepts the
			// registration.
			new DownloadThread(1).start();
		}else{
			Logger.i(TAG, "have register" + mContrDevice.getDeviceMac());
		}

		setTitleColor(getResources().getColor(R.color.switch_title_color));

		mBlHonyarDataParse = new BLHonyarDataParse();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();

		mMS4NameSharedPreferences = getSharedPreferences("sp2name",
				MODE_PRIVATE);

		// findView must run first, because setListener and initData use the view fields it fills.
		findView();
		setListener();


		// getDefaultLightA appends to mNewLightAList and returns that same list. Its entries are
		// then copied into mLightSceneData, which the device object also receives.
		mNewLightAList = getDefaultLightA();
		mLightSceneData.addAll(mNewLightAList);//键数据
		mContrDevice.setNewLightAList(mLightSceneData);
		initData(mLightSceneData);

	}
	/**
	 * 找到的Id号
	 * */
	private void findView(){

		title = (TextView) findViewById(R.id.text_title);
		backBtn = (ImageButton) this.findViewById(R.id.btn_back);
		menuBtn = (ImageButton) this.findViewById(R.id.btn_more);
		mSwitchControlButton = (Button) findViewById(R.id.ir_switch_control);//发送码的开关按钮
		mDelayTime = (TextView) findViewById(R.id.ir_strips_one_timer);
		mDelayTime1 = (TextView) findViewById(R.id.ir_delay_time_text);
		flowPoint = (FlowIndicator) findViewById(R.id.icon_point_view);//小标点
		sceenView = (ViewPager) findViewById(R.id.as_viewpager_ir);//开关键显示区域

	}
	/**
	 *加载开关，并设置长按删除开关。并绑定事件
	 * */
	public void initData(final List<LightSceneData> list)
	{


		// Ceiling division: 9 entries give 9/8 = 1 with remainder 1, so 2 pages; 16 entries give
		// exactly 2 pages.
		if (list.size() % 8 == 0)
		{
			pageNum = list.size() / 8;
		} else
		{
			pageNum = list.size() / 8 + 1;
		}
		// Cleared first, so rebuilding after a deletion or a page settle replaces the fragments
		// instead of appending to them.
		fragmentList.clear();
		//最後的參數pageNum，是按鈕組（即佈局）的個數
		for (int i = 1; i <= pageNum; i++)
		{

			// Fragments are numbered from 1, so callers subtract 1 when selecting a ViewPager
			// item.
			SceenListFragment sceneFragment = new SceenListFragment(mContrDevice, i,
					list, pageNum);
			//长按事件
			sceneFragment.setOnViewClickListener(new SceenListFragment.MyOnItemLongClick() {

				@Override
				public void doOnItemLongClick(int position,int pageIndex) {
					// Position 0 is the "添加" entry, which getDefaultLightA puts first, so a long
					// press on it never offers deletion.
					if (position > 0) {
						checkDelete(position,pageIndex);
					}
				}
			});
			//单击事件
			sceneFragment.setonMyItemCliclListener(new SceenListFragment.MyOnItemclick() {

				@Override
				public void doInItemClick(int position,int pageIndex) {
					// Recorded for the page-settle handler, which rebuilds only for a non-negative
					// position within the list.
					mPressedPosition = position;
					// Every call in this class passes mLightSceneData as list, so this loop clears
					// the highlight of every shown entry.
					for (int j = 0; j < list.size(); j++) {
						mLightSceneData.get(j).setSceneStatus(0);

					}
					irname = mLightSceneData.get(position).getName();
					// The "添加" entry opens the learning screen with deviceId and appID, and this
					// screen finishes.
					if(irname.equals("添加")){
						//跳转到学习界面
						Intent intent_learn = new Intent();
						intent_learn.setClass(SP16AIRControlActivity.this, AddIrActivity.class);
						intent_learn.putExtra("deviceId",deviceId);
						intent_learn.putExtra("appId",appID);
						startActivity(intent_learn);
						finish();

					}
					else {

						SQLiteDatabase mDb = dbHelper.getWritableDatabase();
						// Each matching row overwrites the fields, so the last row with this name
						// wins.
						Cursor cursor = mDb.rawQuery("select * from irdata where Irname=?", new String[] { irname });
						if (cursor.moveToFirst()) {
							do {
								Zip = cursor.getString(cursor.getColumnIndex("Irzip"));
								Tid = cursor.getString(cursor.getColumnIndex("Irtype"));
								RCresult = cursor.getString(cursor.getColumnIndex("Irdata"));
								IRversion = cursor.getString(cursor.getColumnIndex("Irversion"));

							} while (cursor.moveToNext());
						}
						cursor.close();
						Intent intent_control = new Intent();
						intent_control.putExtra("Ir_name",irname);
						intent_control.putExtra("Ir_ControlData",RCresult);
						intent_control.putExtra("Ir_zip",Zip);
						intent_control.putExtra("Ir_version",IRversion);
						// Irtype "7" opens the air-conditioner screen with the code data as
						// extras. Any other type only shows a toast naming the type, and the
						// screen stays open.
						if(Tid.equals("7")){
							intent_control.setClass(SP16AIRControlActivity.this, AirConditionControl.class);//空调控制
							startActivity(intent_control);
							finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(),"你选择的类型是"+Tid,
									Toast.LENGTH_LONG).show();
						}

					}
				}
			});

			fragmentList.add(sceneFragment);

		}

		// 设置场景控制适配器
		mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(),
				fragmentList);
		// A new adapter is built on every call, and the indicator gets the new page count.
		sceenView.setAdapter(mAdapter);
		flowPoint.setCount(pageNum);

	}
	/**
	 *长按事件点击“确定”-“取消”
	 *（对开关按键位置进行删除）
	 * */
	public void checkDelete(final int position, final int pageIndex)
	{

		// Only option 0 acts; any other choice closes the list without changes.
		BLListAlert.showAlert(mContext, getResources().getString(
						R.string.delete_confirm),
				getResources().getStringArray(R.array.delete_selector),
				null, new BLListAlert.OnAlertSelectId()
				{

					@Override
					public void onClick(int whichButton)
					{
						switch (whichButton)
						{

							case 0:
									//删除数据库,首先知道数据库的数据的位置.

								SQLiteDatabase mDb = dbHelper.getWritableDatabase();
								// The && short-circuits, so irlaststate rows are deleted only
								// after the irdata delete succeeds. delete returns false only on
								// SQLException, so a name with no rows still counts as success and
								// its entry is removed.
								if (dao.delete(mDb,"irdata", mLightSceneData.get(position).getName()) && dao.delete(mDb,"irlaststate", mLightSceneData.get(position).getName())) {
									mLightSceneData.remove(position);
									mContrDevice.setNewLightAList(mLightSceneData);
									// pageIndex is 1-based, so after the rebuild the pager returns
									// to item pageIndex-1. For example, deleting on page 2 selects
									// item 1.
									mCurrentPageIndex = pageIndex;
									initData(mLightSceneData);
									flowPoint.setSeletion(mCurrentPageIndex - 1);
									sceenView.setCurrentItem(mCurrentPageIndex - 1);
									Toast.makeText(getApplicationContext(),"删除数据成功",
											Toast.LENGTH_LONG).show();

								}
								else {
									Toast.makeText(getApplicationContext(),"删除数据失败",
											Toast.LENGTH_LONG).show();
								}


								break;


						}
					}
				}, null).show();
	}

	private void setListener() {


		sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// Keeps the dot indicator and the static page index in step with swipes.
				flowPoint.setSeletion(arg0);
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {


			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

				// Highlights are cleared and the pages rebuilt on the current page, unless the
				// back button has set mPressedPosition to -1.
				if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {

					for (int i = 0; i < mLightSceneData.size(); i++) {
						mLightSceneData.get(i).setSceneStatus(0);

					}
					if (mPressedPosition >= 0
							&& mPressedPosition < mLightSceneData.size()) {
						initData(mLightSceneData);
						flowPoint.setSeletion(mCurrentPage);
						sceenView.setCurrentItem(mCurrentPage);
					}

				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because the field is static, the -1 persists into later instances in the same
				// process. Their page settles skip rebuilding until an entry is tapped.
				mPressedPosition = -1;
				finish();
			}
		});
		menuBtn.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent settingIntent = new Intent();
				settingIntent.setClass(SP16AIRControlActivity.this,
						Sp2SettingActivity.class);
				// Hands the current k1 state to the settings screen.
				settingIntent.putExtra("sp2status",
						mContrDevice.getHonyarMs4State_k1());
				startActivity(settingIntent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		// 修改名字

		final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
		final EditText editText = mDialog.getEditText();
		mDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only name is refused with a toast. Otherwise the keyboard
				// is hidden and the name is stored under the bare MAC key.
				if (editText.getText().toString().trim().equals("")) {
					CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
				} else {
					closeInputMethod(v);
					savePerferenceValue(editText.getText().toString());
					mDialog.dismiss();
				}

			}
		});
		mDialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				mDialog.dismiss();
			}
		});

		// 开关状态改变事件
		mSwitchControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-flight flag drops taps until the previous command's reply has been
				// handled.
				if (!mInSwitchControl) {
					mContrDevice.setSubDevice(0);
					sp2SwitchControl(mContrDevice, mContrDevice.getSubDevice());
				}
			}
		});

		mDelayTime.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Without a network, a toast is shown. Otherwise the device is published to
				// RmtApplaction.mControlDevice before the timer screen opens.
				if (CommonUnit.checkNetwork(mContext)) {
					mContrDevice.setSubDevice(0);

					RmtApplaction.mControlDevice = mContrDevice;
					Intent back = new Intent();
					back.setClass(mContext, Ms4TimeTaskTabActivity.class);
					startActivity(back);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);

				} else {
					Toast.makeText(mContext, R.string.err_on_network,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}



	/**
	 * 初始化View
	 */
	private void initView() {

		// Sets the window title and then redraws the switch from the stored k1 state.
		if (mContrDevice != null) {

			setTitle(mContrDevice.getDeviceName());
			initSwitchButton();
			mSwitchControlButton.clearAnimation();
		}
	}

	private void initSwitchButton() {
		title.setText(mContrDevice.getDeviceName());
		if (mContrDevice != null) {
			// A k1 value of 1 draws the on image; any other value draws the off image.
			if (mContrDevice.getHonyarMs4State_k1() == 1) {
				mSwitchControlButton
						.setBackgroundResource(R.drawable.sp2_switch_on);

			} else {
				mSwitchControlButton
						.setBackgroundResource(R.drawable.sp2_switch_off);

			}

		}
	}

	/**
	 * SP2开关控制
	 *
	 * @param device
	 *            控制的设备
	 * @param subDevice
	 *            为0时切换k1的开关状态
	 */
	private void sp2SwitchControl(ManageDevice device, int subDevice) {

		// Toggles k1 on the device object before sending, so the model changes before any reply
		// arrives. For a subDevice other than 0, the previous CRC and mSwitchState are sent again.
		if (subDevice == 0) {
			if (mContrDevice.getHonyarMs4State_k1() ==1) {
				mSwitchState = 0;
				CRC = "b4c0";
				device.setHonyarMs4State_k1(0);
			} else {
				CRC = "b5c0";
				mSwitchState = 1;
				device.setHonyarMs4State_k1(1);
			}
		}
		controlEair(CRC,mSwitchState);
	}

	/***
	 * 空调控制
	 * */
	public void controlEair(String CRC,int switch_status) {
		// Passed as the channel argument to the library frame builder.
		int tid = 1;//tid:1
		byte[] send;
		Log.e("bl_tag", "getHonyarNight= " + mSettingUnit.getNightStatus(mContrDevice.getDeviceMac()));
		// 不在夜间模式时使用普通控制命令
		if (!mSettingUnit.getNightStatus(mContrDevice.getDeviceMac())) {
			send = mBlHonyarDataParse.honyarMs4SwitchControlState(tid,switch_status);
		} else {	// 夜间模式下直接拼接控制命令
			send = CommonUnit.parseStringToByte("a5a55a5a" + CRC + "0200030001010" + switch_status);
		}

		Log.e("bl_tag", CommonUnit.byteToStr(send));
		Log.e("bl_tag", "send= " + send);
		// Wraps the frame for the app-wide device before it is sent.
		String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, send);
		Log.e("bl_tag", "sendData= " + sendData);
		// The shared NetUnit is created lazily; getDelayTimeInfo and getPeriodList do not create
		// it themselves.
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				// Shows a progress dialog and raises the in-flight flag until onPostExecute.
				mMyProgressDialog = MyProgressDialog
						.createDialog(SP16AIRControlActivity.this);
				mMyProgressDialog.show();
				mInSwitchControl = true;
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mInSwitchControl = false;
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						RmtApplaction.mControlDevice, returnMSG);
				Log.e("bl_tag", "result= " + (result != null ? result.getCode() : null));
				// Success needs a non-null result, non-null data and code 0. The k1 value parsed
				// from the reply then replaces the optimistic toggle.
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();

					honyarSwitchInfo = mBlHonyarDataParse
							.parseHonyarMs4info(CommonUnit.packageV2Data(result
									.getData()));
					mContrDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
					initSwitchButton();
				} else {
					// A null result gives no toast and no redraw, and the device object keeps the
					// toggled value.
					if (result != null) {
						CommonUnit
								.toastShow(
										SP16AIRControlActivity.this,
										ErrCodeParseUnit
												.parser(
														SP16AIRControlActivity.this,
														result.getCode()));
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The timer is nulled after cancelling, so the next onResume schedules a fresh one.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads the intent on each resume. If neither the intent nor the static holds a device,
		// the app goes to HonyarTabActivity and this screen finishes.
		mContrDevice = (ManageDevice) this.getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");

		if (mContrDevice == null) {
			if (RmtApplaction.mControlDevice == null) {
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				finish();
				return;
			} else {
				mContrDevice = RmtApplaction.mControlDevice;
				initSwitchButton();
			}
		} else {
			RmtApplaction.mControlDevice = mContrDevice;
		}
		initView();
		// 是否显示延时
		if (mSettingUnit.sp2ShowState()) {
			mDelayTime.setVisibility(View.VISIBLE);
			mDelayTime1.setVisibility(View.GONE);
			if (null == mCheckDelayTimer) {
				mCheckDelayTimer = new Timer();
				// Starts immediately and repeats every 3000 ms on the Timer's own thread, not the
				// UI thread.
				mCheckDelayTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// QuerySwitchStatus runs first and creates RmtApplaction.mNetUnit if
						// needed, which the two following requests rely on.
						QuerySwitchStatus();
						getDelayTimeInfo();
						getPeriodList();
						// Reads honyarInfo and mPeriodList as left by the callbacks of earlier
						// requests.
						checkDelayTime(0);
						// Refreshes the slot-0 delay flags; the returned seconds are discarded.
						getDelayTime(0 + 1);
					}
				}, 0, 3000);
			}
		} else {
			mDelayTime.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * 查询开关的状态
	 */
	public void QuerySwitchStatus() {
		// Asks the device for its switch state. A successful reply updates k1 and redraws the
		// button on the UI thread.
		String sendData = BLNetworkParser.setData(mContrDevice,
				mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes());
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mContrDevice,
						returnMSG);
				HonyarMs4SwitchState honyarInfo;
				if (result != null && result.getCode() == 0) {
					honyarInfo = new HonyarMs4SwitchState();
					honyarInfo = mBlHonyarDataParse
							.parseHonyarMs4info(CommonUnit.packageV2Data(result
									.getData()));
					mContrDevice.setHonyarMs4State_k1(honyarInfo.k1State);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initSwitchButton();
						}
					});
				}
			}
		});
	}

	/**
	 * Finds the soonest upcoming event for one channel among enabled periodic timers and any
	 * active delay. It stores the event in showHour and showMin as phone-local hour and minute,
	 * where hours above 23 mean tomorrow, then posts the text to the UI thread.
	 */
	private void checkDelayTime(final int index) {
		int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();

		// Resets all four slots on each call, not only the slot for index.
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showColseTime, false);
		Arrays.fill(showPeriodStatus, true);

		if (mContrDevice != null) {
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
			showHour[index] = ERR_TIME;
			showMin[index] = ERR_TIME;
			for (PeriodInfo mPeriodicInfo : periodicInfoList) {

				int[] weeks = mPeriodicInfo.getWeek();
				if (mPeriodicInfo.getEnable() == 1) { // 如果定时已启用
					// A timer is considered only if it has no weekdays set, runs today, or runs
					// tomorrow.
					if (checkTimerNever(weeks) || weeks[currentWeek] == 1
							|| weeks[CommonUnit.getWeekByDate_tomorrow()] == 1) { // 获取定时的星期
						// 转化为毫秒，并减去时间差毫秒值
						long time_on = CommonUnit.changeDataToMill(
								mPeriodicInfo.getHour(),
								mPeriodicInfo.getMinute())
								- RmtApplaction.mTimeDiff;
						int onHour = CommonUnit.getHourByMill(time_on);
						int onMin = CommonUnit.getMinByMill(time_on);
						// Minutes since midnight: 8:30 gives 510.
						int onTime = onHour * 60 + onMin;

						// Today's candidates also need a raw hour in 0..23 and a raw minute in
						// 0..59.
						if (mPeriodicInfo.getHour() >= 0
								&& mPeriodicInfo.getHour() < 24
								&& mPeriodicInfo.getMinute() >= 0
								&& mPeriodicInfo.getMinute() < 60) {
							if (checkTimerNever(weeks)
									|| weeks[currentWeek] == 1) {
								// A today candidate must be at or after now. At 9:00 (540), a
								// 10:15 timer (615) qualifies and an 8:30 timer (510) does not.
								if (onTime >= curentHours * 60 + curentMin) {

									// ERR_TIME (-1) in showHour means no candidate has been found
									// yet for this channel. Otherwise the earlier of the stored
									// and the new time is kept, so the soonest upcoming event
									// wins.
									if (showHour[index] == ERR_TIME) {
										showHour[index] = onHour;
										showMin[index] = onMin;
										showOpenTime[index] = true;
										showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
												.getOnOrOff());
									} else if (showHour[index] * 60
											+ showMin[index] >= onHour * 60
											+ onMin) {
										showHour[index] = onHour;
										showMin[index] = onMin;
										showOpenTime[index] = true;
										showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
												.getOnOrOff());
									}

								} else {
									if (showHour[index] == ERR_TIME) {
										showOpenTime[index] = false;
									}
								}
							} else {
								if (showHour[index] == ERR_TIME) {
									showOpenTime[index] = false;
								}
							}
						} else {
							if (showHour[index] == ERR_TIME) {
								showOpenTime[index] = false;
							}
						}

						// A timer with no weekdays whose time has passed today is moved to
						// tomorrow by adding 24 hours. At 9:00, an 8:30 timer becomes showHour 32
						// and showMin 30.
						if (checkTimerNever(weeks)) {
							if (onTime < curentHours * 60 + curentMin) {
								Log.e("EchoJ", "4444444444444444444");

								if (showHour[index] == ERR_TIME) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								} else if (showHour[index] * 60
										+ showMin[index] >= (onHour + 24) * 60
										+ onMin) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
								// The open flag is set even when an earlier stored candidate is
								// kept.
								showOpenTime[index] = true;

							}
						}

						// A weekly timer set for tomorrow whose time has passed also moves to
						// tomorrow. The strict < here keeps the stored candidate on a tie.
						if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1) {
							if (onTime < curentHours * 60 + curentMin) {
								Log.e("EchoJ", "5555555555555555");

								if (showHour[index] == ERR_TIME) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								} else if ((onHour + 24) * 60 + onMin < (showHour[index]
										* 60 + showMin[index])) {
									showHour[index] = onHour + 24;
									showMin[index] = onMin;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
								showOpenTime[index] = true;

							}
						}
					}
				}

			}
			// getDelayTime returns the delay in seconds and also fills showDelayStatus[index],
			// which the branches below copy.
			if (getDelayTime(index + 1) != 0) {

				int delayTimeInfo = getDelayTime(index + 1);

				if (showHour[index] == ERR_TIME) {
					// At 9:45, a delay of 5400 s gives 5400/60/60 = 1 and 5400/60%60 = 30, so
					// showHour is 10 and showMin is 75. Minutes can exceed 59 because only
					// hour*60+minute totals are used later.
					showHour[index] = delayTimeInfo / 60 / 60 + curentHours;
					showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				} else if (delayTimeInfo / 60 < ((showHour[index] - curentHours)
						* 60 + showMin[index] - curentMin)) {
					showHour[index] = delayTimeInfo / 60 / 60 + curentHours;
					showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				}

			}

			// Posted to the UI thread because the polling Timer thread calls this method.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String[] showString = new String[4];
					if (showHour[index] != ERR_TIME && showOpenTime[index]) {
						// The minutes until the event. At 9:00, an event at 32:30 gives 1410,
						// which formatDelayTime shows as "23:30".
						int delayTime = (showHour[index] - curentHours) * 60
								+ showMin[index] - curentMin;
						if (showPeriodStatus[index]) {
							showString[index] = getString(
									R.string.format_open_ms3,
									formatDelayTime(delayTime));
						} else {
							showString[index] = getString(
									R.string.format_close_ms3,
									formatDelayTime(delayTime));
						}
					} else {
						// With no usable event, the slot goes back to ERR_TIME and the err_time
						// string is shown.
						showHour[index] = ERR_TIME;
						showMin[index] = ERR_TIME;
						showString[index] = getString(R.string.err_time);
					}


					// Flags the slot when the event minute equals the current minute.
					if (curentHours * 60 + curentMin == showHour[index] * 60
							+ showMin[index]) {
						shouldRefreshState[index] = true;
						}
					setDelayText(index, showString[index],
							showPeriodStatus[index]);

				}
			});
		}
	}

	public void setDelayText(int index, String time, boolean onOrOff) {
		// Writes the text to mDelayTime; the icon is then chosen from the same text and status.
		mDelayTime.setText(time);
		showSwitchPic(onOrOff, mDelayTime,time);
	}

	private void showSwitchPic(boolean onOrOff, TextView textView, String time) {
		// The "--:--" text gets the no-timer icon; otherwise the status picks the on or off icon.
		if (time.equals("--:--")){
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_no_set, 0, 0);
		}else if (onOrOff) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_on, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_off, 0, 0);
		}
	}

	public void getDelayTimeInfo() {
		// Requests the delay status; a reply is stored in honyarInfo only when it passes the
		// checks below.
		String sendData = BLNetworkParser.setData(
				RmtApplaction.mControlDevice,
				mBlHonyarDataParse
						.getHonyarMsSwitchDelayStatusBytes());
		RmtApplaction.mNetUnit.sendData(sendData,
				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(String returnMSG) {
						ByteResult result = BLNetworkParser
								.getByteResult(mContrDevice, returnMSG);
						if (result == null || result.getData() == null) {
							Log.i("++val touchuan++++++",
									"queryPowerDelay_return: null");
						} else {

							Log.i("++val touchuan++++++",
									"queryPowerDelay_return: "
											+ CommonUnit.byteToStr(result
													.getData()));
							String resultString = CommonUnit.byteToStr(result.getData());
							Log.i("++val touchuan++++++",
									"queryPowerData1_return: "
											+ resultString);
							// A reply is accepted only when the code is 0, the data length is not
							// 14 and characters 16 to 19 of its hex string read "2400". A rejected
							// reply leaves the previous honyarInfo in place.
							String headString = resultString.substring(16, 20);
							if (result != null && result.getCode() == 0
									&& result.getData().length != 14
									&& headString.equals("2400")) {
								honyarInfo = mBlHonyarDataParse
										.getHonyarMsSwitchDelayStatus(CommonUnit
												.packageV2Data(result.getData()));

							}
						}
					}
				});

	}

	public boolean getDelayTimeStatus(int index) {
		// True when honyarInfo exists, either delay start field is 0 and SEnabel is positive.
		if (honyarInfo != null && (honyarInfo.getDelayStart1(index) == 0
				|| honyarInfo.getDelayStart2(index) == 0) && honyarInfo.getSEnabel(index) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * index is 1-based and writes slot index-1, so getDelayTime(1) fills slot 0. An SEnabel of 1
	 * or 3 selects the first delay's seconds and control; any other positive value selects the
	 * second.
	 */
	public int getDelayTime(int index) {
		int time = 0;
		if (!getDelayTimeStatus(index)) {
			showDelayTime[index - 1] = false;
			showDelayStatus[index - 1] = false;
			time = 0;
		} else {
			if (honyarInfo.getSEnabel(index) == 1
					|| honyarInfo.getSEnabel(index) == 3) {
				time = honyarInfo.getDelaySecond1(index);
				showDelayTime[index - 1] = true;
				showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl1(index));
			} else {
				time = honyarInfo.getDelaySecond2(index);
				showDelayTime[index - 1] = true;
				showDelayStatus[index - 1] = getDelayStatus(honyarInfo.getDelayControl2(index));
			}
		}
		return time;
	}

	public boolean getDelayStatus(int status) {
		// Control value 1 maps to on; every other value maps to off.
		if (status == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getPeriodStatus(int status) {
		// Even codes map to on and odd codes to off: 0 and 2 give the open text, 1 and 3 the close
		// text.
		if (status%2==0){
		return true;
		}else {
			return false;
		}
	}

	public void getPeriodList() {
		// Requests the full timer list. A successful reply replaces mPeriodList.
		String sendData = BLNetworkParser.setTimeData(
				RmtApplaction.mControlDevice,
				mModuleTimerParse.queryAllTimerList());
		RmtApplaction.mNetUnit.sendData(sendData,

				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(String returnMSG) {
						ByteResult result = BLNetworkParser
								.getByteResult(mContrDevice, returnMSG);
						if (result != null && result.getData() != null
								&& result.getCode() == 0) { // 获取成功
							AllTimerListResult allTimerListResult = mModuleTimerParse
									.parseAllTimerList(result.getData(), 10);
							// If the parse returns null, or a null period list, the previous
							// mPeriodList is kept.
							if (allTimerListResult != null
									&& allTimerListResult
											.getPeriodList() != null) {
								mPeriodList.clear();
								mPeriodList.addAll(allTimerListResult
										.getPeriodList());
							}
						}
					}
				});
	}

	public ArrayList<PeriodInfo> getPeriodListAsNeed(int index) {
		// Picks the enabled timers for one channel. Index 0 takes codes 0 and 1, index 1 takes 2
		// and 3, index 2 takes 4 and 5, and index 3 takes 6 and 7.
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();

		if (mPeriodList != null && mPeriodList.size() > 0) {
			for (int i = 0; i < mPeriodList.size(); i++) {
				if (mPeriodList.get(i).getEnable() == 1) { // 如果定时已启用
					if (index == 0) {
						if (mPeriodList.get(i).getOnOrOff() == 0	|| mPeriodList.get(i).getOnOrOff() == 1) {
								mPeriodListArray.add(mPeriodList.get(i));
							}
						} else if (index == 1) {
							if (mPeriodList.get(i).getOnOrOff() == 2
								|| mPeriodList.get(i).getOnOrOff() == 3) {
								mPeriodListArray.add(mPeriodList.get(i));
							}
						} else if (index == 2) {
							if (mPeriodList.get(i).getOnOrOff() == 4
									|| mPeriodList.get(i).getOnOrOff() == 5) {
								mPeriodListArray.add(mPeriodList.get(i));
							}
						} else if (index == 3) {
							if (mPeriodList.get(i).getOnOrOff() == 6
									|| mPeriodList.get(i).getOnOrOff() == 7) {
								mPeriodListArray.add(mPeriodList.get(i));
							}
						}
						// Codes 8 and 9 are added for every index.
						if (mPeriodList.get(i).getOnOrOff() == 8 || mPeriodList.get(i).getOnOrOff() == 9){
							mPeriodListArray.add(mPeriodList.get(i));
						}
				}
			}
		}
		return mPeriodListArray;
	}

	public void deleteTimeTask(int index) {
		// Sends a delete for the timer at the given index; the reply is ignored.
		String sendData = BLNetworkParser
				.setTimeData(
						RmtApplaction.mControlDevice,
						mModuleTimerParse.deleteTimerTask(2, index,
								1));
		RmtApplaction.mNetUnit.sendData(sendData,

				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(String returnMSG) {

					}
				});
	}

	// 保存SP2名称
	public void savePerferenceValue(int index, String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		// The key is the MAC followed by the index, so index 2 is stored under MAC + "2".
		editor.putString(mContrDevice.getDeviceMac() + index, name);
		editor.commit();
	}

	// 获取SP2名称
	public String getPerferenceName(int index, String defalutName) {
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()
				+ index, defalutName);
	}

	public String getPerferenceName(int index) {
		// Falls back to getDefaultName, which returns "SP" for every index.
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()
				+ index, getDefaultName(index));
	}

	public String getDefaultName(int index) {
		return "SP";
	}

	private String formatDelayTime(int delayTime) {
		// Splits total minutes into two-digit hours and minutes: 1410 gives "23:30" and 75 gives
		// "01:15".
		return String.format("%02d", delayTime / 60) + ":"
				+ String.format("%02d", delayTime % 60);
	}

	private boolean checkTimerNever(int[] weeks) {
		// Returns true when no element equals 1, including for an empty array.
		for (int i : weeks) {
			if (i == 1) {
				return false;
			}
		}
		return true;
	}

	// 保存SP2名称
	public void savePerferenceValue(String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		// Keyed by the bare MAC, separately from the indexed names above.
		editor.putString(mContrDevice.getDeviceMac() + "", name);
		editor.commit();
	}

	// 获取SP2名称
	public String getPerferenceName(String defalutName) {
		return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac()
				+ "", defalutName);
	}

	public int getDeviceStatus(ManageDevice device) {
		// Reads the network state for the device's MAC.
		return BlNetworkUnit.getDeviceNetState(device.getDeviceMac());
	}

	// 读取表中的全部数据
	public void getAllData(String table) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		try {
			Cursor c = mDb.rawQuery("select * from " + table, null);
			int columnsSize = c.getColumnCount();
			Logger.i("dbdata", "dbdata" + columnsSize);
			if (columnsSize > 0 && c.moveToFirst()) {
				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", c.getString(c.getColumnIndex("Irname")));
					map.put("image", c.getString(c.getColumnIndex("Irimage")));
				} while (c.moveToNext());
			}
		} catch (SQLException e) {
		}
	}

	// 读取当前设备的遥控列表，第一项为“添加”
	public List<LightSceneData> getDefaultLightA() {
		// Builds the displayed entries from irdata rows for this device, with the "添加" entry
		// always first.
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		try {
			// Matches rows whose mac column equals deviceId, which is the MAC plus "1".
			Cursor c = mDb.rawQuery("select * from irdata where mac =?", new String[] { deviceId });
			int i = 0;
			int columnsSize = c.getColumnCount();
			Logger.i("dbdata", "dbdata" + columnsSize);
			// Both branches add the "添加" entry with scene code 0 before any stored remote.
			if (columnsSize > 0) {
				LightSceneData mNewLightA = new LightSceneData();
				mNewLightA.setName("添加");
				mNewLightA.setimage(Integer.toString(R.drawable.ir_add_controller));
				mNewLightA.setSceneCode(i);
				mNewLightAList.add(mNewLightA);
				if (c.moveToFirst()) {
					do {
						// Stored remotes get scene codes from 1 upward in cursor order.
						i++;
						LightSceneData mNewLightA1 = new LightSceneData();
						mNewLightA1.setName(c.getString(c.getColumnIndex("Irname")));
						String tid = c.getString(c.getColumnIndex("Irtype"));
						int image;
						// 按设备类型选择图标
						if (tid.equals("7")) {
							image = R.drawable.aircondition;
						} else if (tid.equals("5")) {
							image = R.drawable.projector;
						} else if (tid.equals("6")) {
							image = R.drawable.fans;
						} else if (tid.equals("1")) {
							image = R.drawable.tv_box;
						} else if (tid.equals("2")) {
							image = R.drawable.tv;
						} else {
							image = R.drawable.other;
						}
						mNewLightA1.setimage(Integer.toString(image));
						mNewLightA1.setSceneCode(i);
						mNewLightAList.add(mNewLightA1);
					} while (c.moveToNext());
				}
			} else {
				LightSceneData mNewLightA = new LightSceneData();
				mNewLightA.setName("添加");
				mNewLightA.setimage(Integer.toString(R.drawable.ir_add_controller));
				mNewLightA.setSceneCode(i);
				mNewLightAList.add(mNewLightA);
			}
			c.close();
		} catch (SQLException e) {
		}
		// Returns the mNewLightAList field itself, so each call adds to what is already there. A
		// caught SQLException leaves the list as built up to that point.
		return mNewLightAList;
	}


	public class SQLiteDatabaseDao
	{
		// 需要打开SQLiteDatabase才能使用
		public SQLiteDatabaseDao()
		{
			// Opening the writable database here means dao can only be built after dbHelper
			// exists.
			dbHelper.getWritableDatabase();

		}

		// 删除一条数据
		public boolean delete(SQLiteDatabase mDb, String table,String name)
		{
			boolean b = true;

			String whereClause = "Irname=?";
			String[] whereArgs =
			{ String.valueOf(name) };// 删除的条件

			try
			{
				// Returns false only when SQLException is thrown, after a toast. Deleting zero
				// rows still returns true.
				mDb.delete(table, whereClause, whereArgs);// 执行删除功能
			} catch (SQLException e)
			{
				Toast.makeText(getApplicationContext(),"删除数据库失败", Toast.LENGTH_LONG).show();
				b = false;
			}
			return b;
		}

		// 更新一条数据

		public boolean updata(SQLiteDatabase mDb, String table,String name, ContentValues contentvalues)
		{
			boolean b = true;
			String whereClause = "Irname=?";
			String[] whereArgs =
			{ String.valueOf(name)};// 更新的条件
			ContentValues values = contentvalues;

			try
			{
				// Same rule as delete: false only on SQLException, and true even when no row
				// matched the name.
				mDb.update(table, values, whereClause, whereArgs);

			} catch (SQLException e)
			{
				b = false;
			}

			return b;
		}

	}

	// 注册设备的线程
	public class DownloadThread extends Thread
	{

		// 需要打开SQLiteDatabase才能使用
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/**
		 * Only viewId 1 does anything; any other value falls through to default.
		 */
		private int viewId;

		public DownloadThread(int viewId)
		{

			this.viewId = viewId;

		}

		@Override
		public void run()
		{
			// The closing sendMessage(0) is still reached when registration throws, because the
			// catch below handles every Exception.
			dialogUtils.sendMessage(1);
			try
			{

				switch (viewId)
				{
					case 1:
						String result_device = ykanInterface.registerDevice();
						SharedPreferences mSetting = getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
						// The results "1" and "10011" count as registered: FIRST is cleared and an
						// irmac row for deviceId is inserted, which onCreate finds next time. Any
						// other result keeps FIRST true, so the next onCreate tries again.
						if (result_device.equals("1")||result_device.equals("10011")) {
							mSetting.edit().putBoolean("FIRST", false).commit();
							ContentValues cValue = new ContentValues();
							cValue.put("Irmac",deviceId);
							db.insert("irmac", null, cValue);
						}
						else{
							mSetting.edit().putBoolean("FIRST", true).commit();
						}
						Logger.i(TAG, " registerDevice result::" + result_device);
						break;
					default:
						break;

				}
			} catch (Exception exp)
			{
				Logger.e(TAG, "error:" + exp.getMessage());
			}
			dialogUtils.sendMessage(0);
		}
	}

	private void closeInputMethod(View activityView) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the tapped view.
		mInputMethodManager.hideSoftInputFromWindow(activityView.getWindowToken(), 0);
	}

}
