/*
 * Lists the stored devices in collapsible groups and sends a tapped device through a type-specific
 * login or request before opening its control screen. screenDevice is the single refresh path. It
 * reloads RmtApplaction.allDeviceList from ManageDeviceDao, copies it into mAllDeviceList and, on
 * the UI thread, sorts those devices into the group lists by lock value and type; initView then
 * shows, hides and counts each group. Each DeviceListAdapter wraps one group list by reference and
 * fixes the edit flag when it is built, so the lists are refilled in place and a mode change
 * rebuilds the adapters. Login helpers hand the chosen device to the next screen through
 * RmtApplaction.mControlDevice, and deletes go through confirmation dialogs and AsyncTasks that
 * finish with a fresh screenDevice.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.IrData;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.udp.OrderUnit;
import com.norvidor.honyar.videogo.ui.cameralist.CameraListActivity;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.norvidor.ms3jni.data.NewLightA;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 显示设备列表
 * <p>
 * Main device list. It has one collapsible section per device group and reloads from the
 * database every 5 s. In normal mode a tap logs in and opens the control screen; in edit mode
 * a tap opens the edit screen and rows show a delete button.
 */

public class DeviceListActivity extends TitleActivity {
	/**
	 * Set to the activity itself in onCreate. The adapters, dialogs and toasts all receive it, and
	 * screenDevice checks it for null before it posts the sorting work, so it must be assigned
	 * before the timer's first run.
	 */
	private Context mContext;

	// 显示设备的列表布局
	private List<ManageDevice> mAllDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Each group list is passed by reference to its DeviceListAdapter, here and again whenever the
	 * mode changes. screenDevice therefore clears and refills these same objects. Assigning a new
	 * list to one of these fields would leave its adapter showing the old object.
	 */
	private List<ManageDevice> mSp1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mMs3List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSlList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm2List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mS1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mM1List = new ArrayList<ManageDevice>();
	/**
	 * Receives every device whose getDeviceLock() is 2. screenDevice tests the lock before the
	 * type, so such a device lands here and never in its type's group.
	 */
	private List<ManageDevice> mNotActiveList = new ArrayList<ManageDevice>();

	/**
	 * This value is handed to every DeviceListAdapter as its status. An adapter built with false
	 * shows each row's delete button, and one built with true hides it.
	 */
	private boolean mEditStatus = true; // 编辑状态：false 为编辑模式，true 为正常模式
	/**
	 * Scratch list used only by checkAllDeviceList while it drops entries with repeated MACs. It
	 * is cleared at the start of each call, so it carries no state between calls.
	 */
	private List<ManageDevice> mAllDeviceList_tmp = new ArrayList<ManageDevice>();
	/**
	 * Built with the activity's database helper. loginSp1, loginS1, loginM1 and the RM row taps
	 * call its login methods, and each passes a LoginCallBack whose success opens the next screen.
	 * loginSp2 and loginSwitch instead hand it mApplication.
	 */
	private LoginUnit mLoginUnit;
	private SettingUnit mSettingUnit;

	private SharedFileUnit mSharedFileUnit;
	private Gson mGson;

	/**
	 * Only toIrMainActivity reads it: the value from get_IrState() becomes the payload that
	 * BLNetworkParser.setData wraps for the chosen device.
	 */
	private IrData mIrData;

	// 网络环境解析器
	private BLNetworkDataParse mBroadLinkNetworkData;

	private BLHoneyWellDataParse mBlHoneyWellDataParse;

	/**
	 * Shared parser used by toNewLightControl both to build its request and to parse the reply.
	 * loginMs4, loginNewSwitch and loginMeterMs4 each create a local BLHonyarDataParse instead of
	 * using this field.
	 */
	private BLHonyarDataParse mBlHonyarDataParse;

	private BorderScrollView mDeviceScrollView;

	private View mLeftShadow;

	private TextView editTextView;
	private TextView saveTextView;

	private TextView deleteTextView;
	private ImageButton addButton;

	// 设备界面显示所有组件（多个布局）
	private RelativeLayout mSp1Layout; // sp1头布局
	private RelativeLayout mSp1ItemLayout; // sp1 item background layout
	private RelativeLayout mMs3Layout; // ms3头布局
	private RelativeLayout mMs3ItemLayout; // ms3 item background layout
	private RelativeLayout mSlLayout; // SL头布局
	private RelativeLayout mSlItemLayout; // SL item background layout
	private RelativeLayout mSp2Layout; // sp2头布局
	private RelativeLayout mSp2ItemLayout; // sp2 item background layout
	private RelativeLayout mSwitchLayout; // 开关类设备头布局
	private RelativeLayout mSwitchItemLayout; // switch item background layout
	private RelativeLayout mRm1Layout; // Rm1头布局
	private RelativeLayout mRm1ItemLayout; // rm1 item background layout

	/**
	 * findScreenView limits it to pulls from the top. Its refresh listener reloads the devices and
	 * rebuilds the section order before it reports completion.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;

	private RelativeLayout mRm2Layout; // rm2头布局
	private RelativeLayout mRm2ItemLayout; // rm2 item background layout
	private RelativeLayout mUnActiveLayout; // 未激活设备头布局
	private RelativeLayout mUnActiveItemLayout; // 未激活设备 background layout
	private RelativeLayout mS1Layout;// S1头布局
	private RelativeLayout mS1ItemLayout; // S1 item background layout
	
	private RelativeLayout mM1Layout;// M1头布局
	private RelativeLayout mM1ItemLayout;

	/**
	 * Added to the container by setDevicePostion only when the stored IPC login state is true. It
	 * is not one of the ordered keys, so it always comes after the device groups.
	 */
	private View mVideoContent; // 视频头布局
	private LinearLayout mVideoLayout;

	// 设备布局界面可折叠界面
	private ListView mSp1ListView; // SP1设备列表
	private ListView mMs3ListView; // MS3设备列表
	private ListView mSlListView; // SL设备列表
	private ListView mSp2ListView; // SP2设备列表
	private ListView mSwitchListView; // Switch设备列表
	private ListView mRm1ListView; // rm1设备列表
	private ListView mRm2ListView; // rm2设备列表
	private ListView mS1ListView; // S1设备列表
	private ListView mM1ListView;
	private ListView mUnActiveListView; // 未激活设备列表

	// 头布局中箭头
	private View mSp1Arrow; // sp1 头布局中箭头
	private View mMs3Arrow; // ms3 头布局中箭头
	private View mSlArrow; // sl 头布局中箭头
	private View mSp2Arrow; // sp2 头布局中箭头
	private View mSwitchArrow; // switch头布局中箭头
	private View mRm1Arrow; // rm1 头布局中箭头
	private View mRm2Arrow; // rm2 头布局中箭头
	private View mS1Arrow; // S1头布局中箭头
	private View mM1Arrow;
	private View mUnActiveArrow; // 未激活设备头布局中箭头

	// 头布局设备类型图标
	private ImageView mSp1IconView; // sp1 设备类型图标
	private ImageView mMs3IconView; // ms3 设备类型图标
	private ImageView mSlIconView; // sl 设备类型图标
	private ImageView mSp2IconView; // sp2 设备类型图标
	private ImageView mSwitchIconView; // switch 设备类型图标
	private ImageView mRm1IconView; // rm1 设备类型图标
	private ImageView mRm2IconView; // rm2 设备类型图标
	private ImageView mS1IconView; // S1视图类型图标
	private ImageView mM1IconView;//M1设备图标

	// 头布局设备类型数目
	private TextView mSp1CountText; // sp1 设备类型数目
	private TextView mMs3CountText; // ms3 设备类型数目
	private TextView mSlCountText; // sl 设备类型数目
	private TextView mSp2CountText; // sp2 设备类型数目
	private TextView mSwitchCountText; // switch 设备类型数目
	private TextView mRm1CountText; // rm1 设备类型数目
	private TextView mRm2CountText; // rm2 设备类型数目
	private TextView mS1CountText; // S1设备类型数目
	private TextView mM1CountText;//M1设备类型数目
	private TextView mUnActiveCountText; // 未激活设备类型数目

	// 头布局全部展开View
	private View mSp1Content; // 全部sp1设备list
	private View mMs3Content; // 全部ms3设备list
	private View mSlContent; // 全部sl设备list
	private View mSp2Content; // 全部sp2设备list
	private View mSwitchContent; // 全部switch设备list
	private View mRm1Content; // 全部rm1设备list
	private View mRm2Content; // 全部rm2设备list
	private View mS1Content; // 全部S1设备list
	private View mM1Content;//全部M1设备list

	private View mUnActiveContent; // 全部未激活设备list

	private DeviceListAdapter mSp1Adapter;
	private DeviceListAdapter mMs3Adapter;
	private DeviceListAdapter mSlAdapter;
	private DeviceListAdapter mSp2Adapter;
	private DeviceListAdapter mSwitchAdapter;
	private DeviceListAdapter mRm1Adapter;
	private DeviceListAdapter mRm2Adapter;
	private DeviceListAdapter mS1Adapter;
	private DeviceListAdapter mM1Adapter;
	private DeviceListAdapter mUnActiveAdapter;
	
	private DatabaseHelper mDatabaseHelper;

	// 设备位置布局顺序
	private LinearLayout mDeviceContentLayout;

	private static int mSwitchStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		mContext = this;
		mSettingUnit = new SettingUnit(this);
		// LoginUnit receives the same database helper that the DAOs in this class use.
		mLoginUnit = new LoginUnit(this,getHelper());
		mSharedFileUnit = new SharedFileUnit(this);
		// BLNetworkDataParse is obtained through getInstance, so this field and the local lookups
		// in loginMs3 and loginSl get the object that getInstance returns, not one built here.
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
		mBlHoneyWellDataParse = new BLHoneyWellDataParse();
		mBlHonyarDataParse = new BLHonyarDataParse();
		mGson = new Gson();
		// 获取视图界面
		findScreenView();

		// 设置监听
		setLinstener();
		// The adapters are built after findScreenView and setLinstener and before the timer is
		// scheduled. The first timer tick runs with no delay and reaches initView, which calls
		// notifyDataSetChanged on all ten adapter fields, so none of them may still be null by
		// then.
		mSp1Adapter = new DeviceListAdapter(mContext,mSp1List,mEditStatus);
		mMs3Adapter = new DeviceListAdapter(mContext,mMs3List,mEditStatus);
		mSlAdapter = new DeviceListAdapter(mContext,mSlList,mEditStatus);
		mSp2Adapter = new DeviceListAdapter(mContext,mSp2List,mEditStatus);
		mSwitchAdapter = new DeviceListAdapter(mContext,mSwitchList,mEditStatus);
		mRm1Adapter = new DeviceListAdapter(mContext,mRm1List,mEditStatus);
		mRm2Adapter = new DeviceListAdapter(mContext,mRm2List,mEditStatus);
		mS1Adapter = new DeviceListAdapter(mContext,mS1List,mEditStatus);
		mM1Adapter = new DeviceListAdapter(mContext,mM1List,mEditStatus);
		mUnActiveAdapter = new DeviceListAdapter(mContext,mNotActiveList,mEditStatus);
		// 设备列表加载设备视图
		mSp1ListView.setAdapter(mSp1Adapter);
		mMs3ListView.setAdapter(mMs3Adapter);
		mSlListView.setAdapter(mSlAdapter);
		mSp2ListView.setAdapter(mSp2Adapter);
		mSwitchListView.setAdapter(mSwitchAdapter);
		mRm1ListView.setAdapter(mRm1Adapter);
		mRm2ListView.setAdapter(mRm2Adapter);
		mS1ListView.setAdapter(mS1Adapter);
		mM1ListView.setAdapter(mM1Adapter);
		mUnActiveListView.setAdapter(mUnActiveAdapter);
		//加载设备
		Timer timer = new Timer();
		// Runs screenDevice at once and then every 5 * 1000 = 5000 ms until the screen is destroyed, on
		// the UI thread, so the shared device list is never refilled while onResume walks it.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (isDestroyed()) timer.cancel(); else runOnUiThread(new Runnable() {
					@Override
					public void run() {
						screenDevice();
					}
				});
			}
		},0,5*1000);
		// The section order is built here once. A pull refresh, the "move to top" choice and
		// "delete all" rebuild it.
		setDevicePostion();

		// Created after the timer is scheduled. Only toIrMainActivity reads it, and that runs from
		// a row tap, so this late assignment happens before any use.
		mIrData = new IrData();

	}

	/**
	 * Inflates each group's content layout with no parent, so setDevicePostion can attach the
	 * groups later in any order. It then looks up the header, list, arrow, icon, count and title
	 * views inside each one, sets the fixed header icons and titles, and finds the title-bar
	 * buttons and the pull-to-refresh view in the activity layout.
	 */
	private void findScreenView() {

		mDeviceScrollView = (BorderScrollView) findViewById(R.id.device_scrollview);
		mDeviceContentLayout = (LinearLayout) findViewById(R.id.device_content_layout);

		mSp1Content = getLayoutInflater().inflate(R.layout.device_sp1_list_layout, null);
		mMs3Content = getLayoutInflater().inflate(R.layout.device_ms3_list_layout, null);
		mSlContent = getLayoutInflater().inflate(R.layout.device_sl_list_layout, null);
		mSp2Content = getLayoutInflater().inflate(R.layout.device_sp2_list_layout, null);
		mSwitchContent = getLayoutInflater().inflate(R.layout.device_switch_list_layout, null);
		mRm1Content = getLayoutInflater().inflate(R.layout.device_rm1_list_layout, null);
		mRm2Content = getLayoutInflater().inflate(R.layout.device_rm2_list_layout, null);
		mS1Content = getLayoutInflater().inflate(R.layout.device_s1_list_layout, null);
		mM1Content = getLayoutInflater().inflate(R.layout.device_m1_list_layout, null);

		mVideoContent = getLayoutInflater().inflate(R.layout.device_video_layout, null);
		mUnActiveContent = getLayoutInflater().inflate(R.layout.device_unactive_list_layout, null);

		// The group layouts reuse the same child ids: sp1_layout aside, arrow, device_type_icon,
		// device_count, device_type and device_item_bg appear in each. Every lookup below is
		// therefore scoped to its own inflated content view or header, and searching the wrong
		// parent would return another group's view.
		mSp1Layout = (RelativeLayout) mSp1Content.findViewById(R.id.sp1_layout);
		mMs3Layout = (RelativeLayout) mMs3Content.findViewById(R.id.ms3_layout);
		mSlLayout = (RelativeLayout) mSlContent.findViewById(R.id.sl_layout);
		mSp2Layout = (RelativeLayout) mSp2Content.findViewById(R.id.sp2_layout);
		mSwitchLayout = (RelativeLayout) mSwitchContent.findViewById(R.id.switch_layout);
		mRm1Layout = (RelativeLayout) mRm1Content.findViewById(R.id.rm1_layout);
		mRm2Layout = (RelativeLayout) mRm2Content.findViewById(R.id.rm2_layout);
		mS1Layout = (RelativeLayout) mS1Content.findViewById(R.id.s1_layout);
		mM1Layout = (RelativeLayout) mM1Content.findViewById(R.id.m1_layout);

		mUnActiveLayout = (RelativeLayout) mUnActiveContent.findViewById(R.id.unactive_layout);
		// The video section is a LinearLayout, unlike the RelativeLayout headers, and it has no
		// list, arrow or counter. Its tap opens the camera list directly.
		mVideoLayout = (LinearLayout) mVideoContent.findViewById(R.id.video_layout);

		mSp1ListView = (ListView) mSp1Content.findViewById(R.id.sp1_listview);
		mMs3ListView = (ListView) mMs3Content.findViewById(R.id.ms3_listview);
		mSlListView = (ListView) mSlContent.findViewById(R.id.sl_listview);
		mSp2ListView = (ListView) mSp2Content.findViewById(R.id.sp2_listview);
		mSwitchListView = (ListView) mSwitchContent.findViewById(R.id.switch_listview);
		mRm1ListView = (ListView) mRm1Content.findViewById(R.id.rm1_listview);
		mRm2ListView = (ListView) mRm2Content.findViewById(R.id.rm2_listview);
		mS1ListView = (ListView) mS1Content.findViewById(R.id.s1_listview);
		mM1ListView = (ListView) mM1Content.findViewById(R.id.m1_listview);

		mUnActiveListView = (ListView) mUnActiveContent.findViewById(R.id.unactive_listview);

		// 设置设备类型item中背景显示
		mSp1ItemLayout = (RelativeLayout) mSp1Layout.findViewById(R.id.device_item_bg);
		mMs3ItemLayout = (RelativeLayout) mMs3Layout.findViewById(R.id.device_item_bg);
		mSlItemLayout = (RelativeLayout) mSlLayout.findViewById(R.id.device_item_bg);
		mSp2ItemLayout = (RelativeLayout) mSp2Layout.findViewById(R.id.device_item_bg);
		mSwitchItemLayout = (RelativeLayout) mSwitchLayout.findViewById(R.id.device_item_bg);
		mRm1ItemLayout = (RelativeLayout) mRm1Layout.findViewById(R.id.device_item_bg);
		mRm2ItemLayout = (RelativeLayout) mRm2Layout.findViewById(R.id.device_item_bg);
		mS1ItemLayout = (RelativeLayout) mS1Layout.findViewById(R.id.device_item_bg);
		mM1ItemLayout = (RelativeLayout) mM1Layout.findViewById(R.id.device_item_bg);

		mUnActiveItemLayout = (RelativeLayout) mUnActiveLayout.findViewById(R.id.device_item_bg);

		// 获取头布局折叠箭头
		mSp1Arrow = mSp1Layout.findViewById(R.id.arrow);
		mMs3Arrow = mMs3Layout.findViewById(R.id.arrow);
		mSlArrow = mSlLayout.findViewById(R.id.arrow);
		mSp2Arrow = mSp2Layout.findViewById(R.id.arrow);
		mSwitchArrow = mSwitchLayout.findViewById(R.id.arrow);
		mRm1Arrow = mRm1Layout.findViewById(R.id.arrow);
		mRm2Arrow = mRm2Layout.findViewById(R.id.arrow);
		mS1Arrow = mS1Layout.findViewById(R.id.arrow);
		mM1Arrow = mM1Layout.findViewById(R.id.arrow);
		mUnActiveArrow = mUnActiveLayout.findViewById(R.id.arrow);

		// 获取图片布局文件
		mSp1IconView = (ImageView) mSp1Layout.findViewById(R.id.device_type_icon);
		mMs3IconView = (ImageView) mMs3Layout.findViewById(R.id.device_type_icon);
		mSlIconView = (ImageView) mSlLayout.findViewById(R.id.device_type_icon);
		mSp2IconView = (ImageView) mSp2Layout.findViewById(R.id.device_type_icon);
		mSwitchIconView = (ImageView) mSwitchLayout.findViewById(R.id.device_type_icon);
		mRm1IconView = (ImageView) mRm1Layout.findViewById(R.id.device_type_icon);
		mRm2IconView = (ImageView) mRm2Layout.findViewById(R.id.device_type_icon);
		mS1IconView = (ImageView) mS1Layout.findViewById(R.id.device_type_icon);
		mM1IconView = (ImageView) mM1Layout.findViewById(R.id.device_type_icon);

		// 设置数目的头显示布局
		mSp1CountText = (TextView) mSp1Layout.findViewById(R.id.device_count);
		mMs3CountText = (TextView) mMs3Layout.findViewById(R.id.device_count);
		mSlCountText = (TextView) mSlLayout.findViewById(R.id.device_count);
		mSp2CountText = (TextView) mSp2Layout.findViewById(R.id.device_count);
		mSwitchCountText = (TextView) mSwitchLayout.findViewById(R.id.device_count);
		mRm1CountText = (TextView) mRm1Layout.findViewById(R.id.device_count);
		mRm2CountText = (TextView) mRm2Layout.findViewById(R.id.device_count);
		mS1CountText = (TextView) mS1Layout.findViewById(R.id.device_count);
		mM1CountText = (TextView) mM1Layout.findViewById(R.id.device_count);
		mUnActiveCountText = (TextView) mUnActiveLayout.findViewById(R.id.device_count);

		// 设置类型的头显示布局
		TextView mSp1ItemNameText = (TextView) mSp1Layout.findViewById(R.id.device_type);
		TextView mMs3ItemNameText = (TextView) mMs3Layout.findViewById(R.id.device_type);
		TextView mSlItemNameText = (TextView) mSlLayout.findViewById(R.id.device_type);
		TextView mSp2ItemNameText = (TextView) mSp2Layout.findViewById(R.id.device_type);
		TextView mSwitchItemNameText = (TextView) mSwitchLayout.findViewById(R.id.device_type);
		TextView mRm1ItemNameText = (TextView) mRm1Layout.findViewById(R.id.device_type);
		TextView mRm2ItemNameText = (TextView) mRm2Layout.findViewById(R.id.device_type);
		TextView mS1ItemNameText = (TextView) mS1Layout.findViewById(R.id.device_type);
		TextView mM1ItemNameText = (TextView) mM1Layout.findViewById(R.id.device_type);
		TextView mUnActiveItemNameText = (TextView) mUnActiveLayout.findViewById(R.id.device_type);

		// 设置item以及填充显示playout背景图片
		mSp1IconView.setBackgroundResource(R.drawable.groud_sp1);
		mMs3IconView.setBackgroundResource(R.drawable.group_ms3);
		mSlIconView.setBackgroundResource(R.drawable.group_sl);
		mSp2IconView.setBackgroundResource(R.drawable.group_sp2);
		mSwitchIconView.setBackgroundResource(R.drawable.group_switch);
		mRm1IconView.setBackgroundResource(R.drawable.group_rm1);
		mRm2IconView.setBackgroundResource(R.drawable.group_rm2);
		// The S1 and M1 headers use the icon_s1 and icon_m1 drawables, which the adapter also
		// writes as default row icons for those types. The other headers use group_ or groud_
		// drawables.
		mS1IconView.setBackgroundResource(R.drawable.icon_s1);
		mM1IconView.setBackgroundResource(R.drawable.icon_m1);

		mSp1ItemNameText.setText(R.string.sp1);
		mMs3ItemNameText.setText(R.string.ms3);
		mSlItemNameText.setText(R.string.honyar_sl);
		mSp2ItemNameText.setText(R.string.sp2);
		mSwitchItemNameText.setText(R.string.honyar_switch);
		mRm1ItemNameText.setText(R.string.rm1);
		mRm2ItemNameText.setText(R.string.rm2);
		mS1ItemNameText.setText(R.string.sensor);
		mM1ItemNameText.setText(R.string.ms1);
		mUnActiveItemNameText.setText(R.string.unactive);

		mLeftShadow = findViewById(R.id.left_shadow);
		editTextView = (TextView) findViewById(R.id.btn_edit);
		saveTextView = (TextView) findViewById(R.id.btn_left_save);
		deleteTextView = (TextView) findViewById(R.id.btn_delete_all);
		addButton = (ImageButton) findViewById(R.id.btn_add_device);
		mPullRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// With PULL_FROM_START only a downward pull at the top of the scroll view starts a
		// refresh, and pulling up from the bottom does nothing.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * Reads the ordered key list from SettingUnit and appends the matching content view for each
	 * key, so the stored order is the screen order. A key that matches no branch is skipped
	 * silently. Keys must be unique, because adding the same view twice fails once it already has
	 * a parent.
	 */
	private void setDevicePostion() {
		// Detaching every group first lets the same content views be re-added in the new order.
		// Without this, addView would fail on views that still belong to the container.
		mDeviceContentLayout.removeAllViews();
		for (String s : mSettingUnit.getDeviceOder()) {
			if (s.equals("SP1")) {
				mDeviceContentLayout.addView(mSp1Content);
			} else if (s.equals("SP2")) {
				mDeviceContentLayout.addView(mSp2Content);
			} else if (s.equals("MS3")) {
				mDeviceContentLayout.addView(mMs3Content);
			} else if (s.equals("SL")) {
				mDeviceContentLayout.addView(mSlContent);
			} else if (s.equals("SWITCH")) {
				mDeviceContentLayout.addView(mSwitchContent);
			} else if (s.equals("RM1")) {
				mDeviceContentLayout.addView(mRm1Content);
			} else if (s.equals("RM2")) {
				mDeviceContentLayout.addView(mRm2Content);
			} else if (s.equals("S1")) {
				mDeviceContentLayout.addView(mS1Content);
			} else if (s.equals("M1")) {
				mDeviceContentLayout.addView(mM1Content);
			} else if (s.equals("UNACTIVE")) {
				mDeviceContentLayout.addView(mUnActiveContent);
			}
		}
		// The video section is added after all keyed groups and only when getIPCLoginState() is
		// true. Its position therefore cannot be changed by the "move to top" choice.
		if (mSettingUnit.getIPCLoginState() == true) {
			mDeviceContentLayout.addView(mVideoContent);
		}
	}

	/**
	 * key must be one of the keys read by setDevicePostion. mlist is the live group list that a
	 * delete will walk.
	 */
	private void showAletDialog(final String key, final List<ManageDevice> mlist) {
		// The two-entry menu comes from device_bigType_long_click. Index 0 moves this group to the
		// top of the stored order, and index 1 asks for confirmation and then deletes every device
		// in mlist.
		BLListAlert.showAlert(mContext, null, getResources().getStringArray(R.array.device_bigType_long_click), null,
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							List<String> items = mSettingUnit.getDeviceOder();
							// key is a String, so this is List.remove(Object), removing the key
							// by value, not by position. If the key is absent nothing is removed,
							// and the add still puts it at the front. Example: [SP2, SP1, MS3]
							// with "SP1" becomes [SP1, SP2, MS3].
							items.remove(key);
							items.add(0, key);

							// The new order is saved before setDevicePostion runs, because
							// setDevicePostion reads the order back from SettingUnit and not from
							// the local list.
							mSettingUnit.putDeviceOder(items);
							setDevicePostion();
							break;
						case 1:
							// deleteDeviceList hands its task a copy of mlist. The timer's
							// screenDevice can clear and refill this group list while the delete
							// runs in the background.
							deleteDeviceList(mlist);
							break;
						default:
							break;
						}
					}
				}, null).show();
	}

	/**
	 * 根据是否为编辑状态更新标题(false) 按钮设置为(删除全部和完成)，否则为(编辑和添加设备)
	 * 
	 * @param editStatus
	 *            true:在device_Adapter中，不显示删除按钮 false: 在device_Adapter中，显示删除按钮
	 */

	private void updateTitleView(boolean editStatus) {
		// true shows the edit and add buttons, and false shows save and delete-all. Each branch
		// sets all four views, so only one pair is visible at a time.
		if (editStatus) {
			editTextView.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			saveTextView.setVisibility(View.GONE);
			deleteTextView.setVisibility(View.GONE);
		} else {
			editTextView.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			saveTextView.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires all listeners. A group header toggles its list on tap and opens the move/delete menu
	 * on long press. A row opens the edit screen in edit mode; otherwise it passes a network check
	 * and goes to a type-specific login. A row long press opens the edit/delete menu.
	 */
	private void setLinstener() {
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// screenDevice runs on the UI thread here, and runOnUiThread executes at once when
				// called from that thread. The groups are therefore already refilled when
				// setDevicePostion rebuilds the order and onRefreshComplete hides the indicator.
				screenDevice();
				setDevicePostion();
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode. DeviceListAdapter keeps its status from the constructor, so
				// every adapter is rebuilt around the same group list with the new flag and
				// rebound to its ListView. This makes the rows redraw with delete buttons.
				mEditStatus = false;
				updateTitleView(mEditStatus);
				mSp1Adapter = new DeviceListAdapter(mContext, mSp1List, mEditStatus);
				mMs3Adapter = new DeviceListAdapter(mContext, mMs3List, mEditStatus);
				mSlAdapter = new DeviceListAdapter(mContext, mSlList, mEditStatus);
				mSp2Adapter = new DeviceListAdapter(mContext, mSp2List, mEditStatus);
				mSwitchAdapter = new DeviceListAdapter(mContext, mSwitchList, mEditStatus);
				mRm1Adapter = new DeviceListAdapter(mContext, mRm1List, mEditStatus);
				mRm2Adapter = new DeviceListAdapter(mContext, mRm2List, mEditStatus);
				mS1Adapter = new DeviceListAdapter(mContext, mS1List, mEditStatus);
				mM1Adapter = new DeviceListAdapter(mContext, mM1List, mEditStatus);
				mUnActiveAdapter = new DeviceListAdapter(mContext, mNotActiveList, mEditStatus);
				mSp1ListView.setAdapter(mSp1Adapter);
				mMs3ListView.setAdapter(mMs3Adapter);
				mSlListView.setAdapter(mSlAdapter);
				mSp2ListView.setAdapter(mSp2Adapter);
				mSwitchListView.setAdapter(mSwitchAdapter);
				mRm1ListView.setAdapter(mRm1Adapter);
				mRm2ListView.setAdapter(mRm2Adapter);
				mS1ListView.setAdapter(mS1Adapter);
				mM1ListView.setAdapter(mM1Adapter);
				mUnActiveListView.setAdapter(mUnActiveAdapter);

				mSp1Adapter.notifyDataSetChanged();
				mMs3Adapter.notifyDataSetChanged();
				mSlAdapter.notifyDataSetChanged();
				mSp2Adapter.notifyDataSetChanged();
				mSwitchAdapter.notifyDataSetChanged();
				mRm1Adapter.notifyDataSetChanged();
				mRm2Adapter.notifyDataSetChanged();
				mS1Adapter.notifyDataSetChanged();
				mM1Adapter.notifyDataSetChanged();
				mUnActiveAdapter.notifyDataSetChanged();
			}
		});

		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode in the same way as the edit button, but with true: fresh
				// adapters hide the delete buttons, and the title bar shows edit and add again.
				mEditStatus = true;
				updateTitleView(mEditStatus);
				mSp1Adapter = new DeviceListAdapter(mContext, mSp1List, mEditStatus);
				mMs3Adapter = new DeviceListAdapter(mContext, mMs3List, mEditStatus);
				mSlAdapter = new DeviceListAdapter(mContext, mSlList, mEditStatus);
				mSp2Adapter = new DeviceListAdapter(mContext, mSp2List, mEditStatus);
				mSwitchAdapter = new DeviceListAdapter(mContext, mSwitchList, mEditStatus);
				mRm1Adapter = new DeviceListAdapter(mContext, mRm1List, mEditStatus);
				mRm2Adapter = new DeviceListAdapter(mContext, mRm2List, mEditStatus);
				mS1Adapter = new DeviceListAdapter(mContext, mS1List, mEditStatus);
				mM1Adapter = new DeviceListAdapter(mContext, mM1List, mEditStatus);
				mUnActiveAdapter = new DeviceListAdapter(mContext, mNotActiveList, mEditStatus);
				mSp1ListView.setAdapter(mSp1Adapter);
				mMs3ListView.setAdapter(mMs3Adapter);
				mSlListView.setAdapter(mSlAdapter);
				mSp2ListView.setAdapter(mSp2Adapter);
				mSwitchListView.setAdapter(mSwitchAdapter);
				mRm1ListView.setAdapter(mRm1Adapter);
				mRm2ListView.setAdapter(mRm2Adapter);
				mS1ListView.setAdapter(mS1Adapter);
				mM1ListView.setAdapter(mM1Adapter);
				mUnActiveListView.setAdapter(mUnActiveAdapter);

				mSp1Adapter.notifyDataSetChanged();
				mMs3Adapter.notifyDataSetChanged();
				mSlAdapter.notifyDataSetChanged();
				mSp2Adapter.notifyDataSetChanged();
				mSwitchAdapter.notifyDataSetChanged();
				mRm1Adapter.notifyDataSetChanged();
				mRm2Adapter.notifyDataSetChanged();
				mS1Adapter.notifyDataSetChanged();
				mM1Adapter.notifyDataSetChanged();
				mUnActiveAdapter.notifyDataSetChanged();
			}
		});

		// 全部删除
		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// whichButton 0 confirms the delete; any other value closes the dialog without
				// changes.
				BLAlert.showAlert(mContext, R.string.delete_all_device_list, new BLAlert.OnAlertSelectId() {
					
					// Loop index kept as a field of the dialog listener, not as a local. Each
					// confirm resets it to 0 before the loop starts.
					private int i;

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							try {
								// One DAO instance serves the whole loop. Scene and shortcut DAOs
								// are created again for each device.
								ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
								if(mAllDeviceList != null){
									// Nothing in the loop changes mAllDeviceList: removals go to
									// RmtApplaction.allDeviceList, a separate list. The index
									// therefore reaches every entry. The timer's screenDevice
									// cannot refill mAllDeviceList mid-loop, because both this
									// handler and the timer work run on the UI thread.
									for(i = 0;i < mAllDeviceList.size();i++){
										// Empties the section container on each pass. It is
										// rebuilt only once, by setDevicePostion after the loop.
										mDeviceContentLayout.removeAllViews();
										// The SDK request is built by BLNetworkParser.deleteDevice
										// from the device MAC and sent before the database row is
										// deleted.
										RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deleteDevice(mAllDeviceList.get(i).getDeviceMac()));
										RmtApplaction.allDeviceList.remove(mAllDeviceList.get(i));
										mManageDeviceDao.deleteDevice(mAllDeviceList.get(i));
										SceneContentDataDao mSceneContentDataDao = new SceneContentDataDao(getHelper());
										// Scene contents are removed by device id. Shortcuts are
										// removed by device type, so the shortcut call is keyed on
										// the type alone, not on this device.
										mSceneContentDataDao.deleteSceneContentByDeviceId(mAllDeviceList.get(i).getId());
										ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
										mShortcutDataDao.deleteShortcut(mAllDeviceList.get(i).getDeviceType());
										// Returning to normal mode and rebuilding every adapter
										// happens on each pass, so the final state matches a press
										// of save.
										mEditStatus = true;
										updateTitleView(mEditStatus);
										mSp1Adapter = new DeviceListAdapter(mContext, mSp1List, mEditStatus);
										mMs3Adapter = new DeviceListAdapter(mContext, mMs3List, mEditStatus);
										mSlAdapter = new DeviceListAdapter(mContext, mSlList, mEditStatus);
										mSp2Adapter = new DeviceListAdapter(mContext, mSp2List, mEditStatus);
										mSwitchAdapter = new DeviceListAdapter(mContext, mSwitchList, mEditStatus);
										mRm1Adapter = new DeviceListAdapter(mContext, mRm1List, mEditStatus);
										mRm2Adapter = new DeviceListAdapter(mContext, mRm2List, mEditStatus);
										mS1Adapter = new DeviceListAdapter(mContext, mS1List, mEditStatus);
										mM1Adapter = new DeviceListAdapter(mContext, mM1List, mEditStatus);
										mUnActiveAdapter = new DeviceListAdapter(mContext, mNotActiveList, mEditStatus);
										mSp1ListView.setAdapter(mSp1Adapter);
										mMs3ListView.setAdapter(mMs3Adapter);
										mSlListView.setAdapter(mSlAdapter);
										mSp2ListView.setAdapter(mSp2Adapter);
										mSwitchListView.setAdapter(mSwitchAdapter);
										mRm1ListView.setAdapter(mRm1Adapter);
										mRm2ListView.setAdapter(mRm2Adapter);
										mS1ListView.setAdapter(mS1Adapter);
										mM1ListView.setAdapter(mM1Adapter);
										mUnActiveListView.setAdapter(mUnActiveAdapter);

										mSp1Adapter.notifyDataSetChanged();
										mMs3Adapter.notifyDataSetChanged();
										mSlAdapter.notifyDataSetChanged();
										mSp2Adapter.notifyDataSetChanged();
										mSwitchAdapter.notifyDataSetChanged();
										mRm1Adapter.notifyDataSetChanged();
										mRm2Adapter.notifyDataSetChanged();
										mS1Adapter.notifyDataSetChanged();
										mM1Adapter.notifyDataSetChanged();
										mUnActiveAdapter.notifyDataSetChanged();
										// Called once per deleted device, after that device's
										// database rows are gone.
										CommonUnit.updateShortCuts(mContext);
								}
								// Runs after the loop inside the null check and rebuilds the
								// container from the stored order. The groups stay empty until the
								// next screenDevice sorts the reloaded table.
								setDevicePostion();
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					}
				});
			}
		});

		// 添加设备
		addButton.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WifiConfigDeviceTypeGuideActivity with no extras. The new device appears
				// here after a later screenDevice reload.
				Intent intent = new Intent(DeviceListActivity.this, WifiConfigDeviceTypeGuideActivity.class);
				startActivity(intent);
			}
		}));

		// 设备类型头长按事件处理,sp1
		mSp1Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so on release the header's
				// click listener may also run and toggle the list. All ten header long-click
				// listeners below return false.
				showAletDialog("SP1", mSp1List);
				return false;
			}
		});

		// 设备类型头长按事件处理,ms3
		mMs3Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("MS3", mMs3List);
				return false;
			}
		});

		// 设备类型头长按事件处理,sl
		mSlLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SL", mSlList);
				return false;
			}
		});

		// 设备类型头长按事件处理,sp2
		mSp2Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SP2", mSp2List);
				return false;
			}
		});

		// 设备类型头长按事件处理,switch
		mSwitchLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SWITCH", mSwitchList);
				return false;
			}
		});

		// 设备类型头长按事件处理,rm1
		mRm1Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("RM1", mRm1List);
				return false;
			}
		});

		// 设备类型头长按事件处理,rm2
		mRm2Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("RM2", mRm2List);
				return false;
			}
		});

		// 设备类型头长按事件处理,S1
		mS1Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("S1", mS1List);
				return false;
			}
		});

		// 设备类型头长按事件处理,M1
		mM1Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("M1", mM1List);
				return false;
			}
		});

		// 设备类型头长按事件处理,未激活设备
		mUnActiveLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("UNACTIVE", mNotActiveList);
				return false;
			}
		});

		// 设备类型头单击事件处理,sp1
		mSp1Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The toggle tests only for GONE. A list in any other state, INVISIBLE included,
				// is set to GONE, and a GONE list becomes VISIBLE. initView also forces a list to
				// GONE whenever its group is empty.
				if (mSp1ListView.getVisibility() == View.GONE) {
					mSp1ListView.setVisibility(View.VISIBLE);
				} else {
					mSp1ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,ms3
		mMs3Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mMs3ListView.getVisibility() == View.GONE) {
					mMs3ListView.setVisibility(View.VISIBLE);
				} else {
					mMs3ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,sl
		mSlLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSlListView.getVisibility() == View.GONE) {
					mSlListView.setVisibility(View.VISIBLE);
				} else {
					mSlListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,sp2
		mSp2Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSp2ListView.getVisibility() == View.GONE) {
					mSp2ListView.setVisibility(View.VISIBLE);
				} else {
					mSp2ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,switch
		mSwitchLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSwitchListView.getVisibility() == View.GONE) {
					mSwitchListView.setVisibility(View.VISIBLE);
				} else {
					mSwitchListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,rm1
		mRm1Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mRm1ListView.getVisibility() == View.GONE) {
					mRm1ListView.setVisibility(View.VISIBLE);
				} else {
					mRm1ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,rm2
		mRm2Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mRm2ListView.getVisibility() == View.GONE) {
					mRm2ListView.setVisibility(View.VISIBLE);
				} else {
					mRm2ListView.setVisibility(View.GONE);
				}
			}
		});
		
		// 设备类型头单击事件处理,S1
		mS1Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mS1ListView.getVisibility() == View.GONE) {
					mS1ListView.setVisibility(View.VISIBLE);
				} else {
					mS1ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,M1
		mM1Layout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mM1ListView.getVisibility() == View.GONE) {
					mM1ListView.setVisibility(View.VISIBLE);
				} else {
					mM1ListView.setVisibility(View.GONE);
				}
			}
		});

		// 设备类型头单击事件处理,UnActive
		mUnActiveLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mUnActiveListView.getVisibility() == View.GONE) {
					mUnActiveListView.setVisibility(View.VISIBLE);
				} else {
					mUnActiveListView.setVisibility(View.GONE);
				}
			}
		});

		// Each row listener takes the device from parent.getAdapter(), so it reads whichever
		// adapter is bound at click time, including one rebuilt by a mode change.
		mSp1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// A device still flagged as new goes through createShortcut, which offers
						// a shortcut before logging in. Otherwise it logs in directly through
						// LoginUnit.
						if(manageDevice.isNews()){
							createShortcut(manageDevice);
						}else{
							loginSp1(manageDevice);
						}
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});

		mSp1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mMs3ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					try {
						if (CommonUnit.checkNetwork(mContext)) {
							ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
							// MS4, NEW_MS4 and the two SP2_HONYAR_II types log in with loginMs4.
							// The three meter types use loginMeterMs4, and any other type in this
							// group, MS3 included, falls to loginMs3.
							if (manageDevice.getDeviceType() == DeviceType.MS4 || manageDevice.getDeviceType() == DeviceType.NEW_MS4
									|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
								loginMs4(manageDevice);
							} else if(manageDevice.getDeviceType() == DeviceType.MS3USB_METER||manageDevice.getDeviceType() == DeviceType.MS4_METER||manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER){
								loginMeterMs4(manageDevice);
							}else{
								loginMs3(manageDevice);
							}
						} else {
							CommonUnit.toastShow(mContext, R.string.err_on_network);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						Log.e(getClass().getName(), "setOnItemClickListener error", e);
					}
				}
			}
		});

		mMs3ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mSlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// The device is published before the branch because toNewLightControl
						// parses its reply against RmtApplaction.mControlDevice and not against
						// its argument. SL types not in either branch do nothing on tap.
						RmtApplaction.mControlDevice = manageDevice;
						if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
							loginSl(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
							toNewLightControl(manageDevice);
						}

					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});

		mSlListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mSp2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						loginSp2(manageDevice);
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});

		mSp2ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The device is read before the mode check because both paths need it.
				// NEW_SWITCH1/2 use loginNewSwitch, the touch switches and NEW_SWITCH3 use
				// loginMeterMs4, and any other switch type uses loginSwitch.
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				if (!mEditStatus) {
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2) {
							loginNewSwitch(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3){
							loginMeterMs4(manageDevice);
						}else{
							loginSwitch(manageDevice);
						}
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});

		mSwitchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mRm1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// RM1 rows log in through rm2LoginMoth, the same call the RM2 group uses.
						// The RM screen opens only from the success callback.
						mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice manageDevice) {
								toRmActivity(manageDevice);
							}
						});
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});

		mRm1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		mRm2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice mManageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				// NEW_IR is checked before the mode and the network, so in edit mode too such a
				// row starts the IR request, with no network check.
				if (mManageDevice.getDeviceType() == DeviceType.NEW_IR) {
					toIrMainActivity(mManageDevice);
				} else {
					if (!mEditStatus) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						toEditDeviceActivity(manageDevice);
					} else {
						if (CommonUnit.checkNetwork(mContext)) {
							ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
							mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {
								@Override
								public void success(ManageDevice manageDevice) {
									toRmActivity(manageDevice);

								}
							});
						} else {
							CommonUnit.toastShow(mContext, R.string.err_on_network);
						}
					}
				}
			}
		});

		mRm2ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mS1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// S1 rows log in through LoginUnit.s1Login, and toS1Activity runs only
						// from its success callback.
						mLoginUnit.s1Login(manageDevice, new LoginUnit.LoginCallBack() {
							
							@Override
							public void success(ManageDevice manageDevice) {
								toS1Activity(manageDevice);
								
							}
						});
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});
		
		mS1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mM1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditStatus) {
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					toEditDeviceActivity(manageDevice);
				} else {
					if (CommonUnit.checkNetwork(mContext)) {
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// M1 rows log in through LoginUnit.m1Login, and toM1Activity runs only
						// from its success callback.
						mLoginUnit.m1Login(manageDevice, new LoginUnit.LoginCallBack() {
							
							@Override
							public void success(ManageDevice manageDevice) {
								toM1Activity(manageDevice);
								
							}
						});
					} else {
						CommonUnit.toastShow(mContext, R.string.err_on_network);
					}
				}
			}
		});
		
		mM1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});

		// A tap on an unactivated device does nothing. Such devices can only be edited or deleted
		// through the long-press menu.
		mUnActiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		mUnActiveListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				// Unlike the other row long-press handlers, this one returns false, so the long
				// press is not marked as consumed.
				return false;
			}
		});

		// The camera list opens with no extras. This header is only in the layout when the IPC
		// login state was true at the last setDevicePostion.
		mVideoLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, CameraListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the payload from mIrData.get_IrState(), wrapped by BLNetworkParser.setData for this
	 * device, through a new DataSendUtils with a blocking progress dialog. A reply with code 0 is
	 * turned into a string, and the two characters from index 22 decide success. Every path ends
	 * by dismissing the dialog.
	 */
	private void toIrMainActivity(final ManageDevice manageDevice) {
		DataSendUtils mDataSendUtils = new DataSendUtils();
		String sendData = BLNetworkParser.setData(manageDevice, mIrData.get_IrState());
		final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
		mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {

			@Override
			public void onPreExecute() {
				mMyProgressDialog.setCanceledOnTouchOutside(false);
				mMyProgressDialog.setMessage(getString(R.string.logining));
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String resultData) {
				if (resultData != null) {
					ByteResult result = BLNetworkParser.getByteResult(manageDevice, resultData);
					if (result.getCode() == 0) {
						String resultString = CommonUnit.byteToStr(result.getData());
						Log.i("Ir", "Ir:" + resultString);
						// Only "01" at indexes 22–23 opens IrMainActivity. Everything from index
						// 24 is passed as get_Ir_data, and the device is passed as manager. Any
						// other pair shows the network error toast.
						if (resultString.substring(22, 24).equals("01")) {
							Intent intent = new Intent(mContext, IrMainActivity.class);
							intent.putExtra("get_Ir_data", resultString.substring(24));
							intent.putExtra("manager", manageDevice);
							startActivity(intent);
						} else {
							CommonUnit.toastShow(mContext, R.string.err_network);
						}
					} else if (0 < result.getCode() && result.getCode() < 128) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mMyProgressDialog.dismiss();
			};
		});
	}

	/**
	 * Requests the light's state with the payload from getNewLightA(), parses the reply into
	 * NewLightA, copies its fields onto the device, publishes the device and opens the screen
	 * chosen by the type characters. A type other than "02" or "03" opens nothing, but the dialog
	 * is still dismissed.
	 */
	private void toNewLightControl(final ManageDevice manageDevice) {
		DataSendUtils mDataSendUtils = new DataSendUtils();
		String sendData = BLNetworkParser.setData(manageDevice, mBlHonyarDataParse.getNewLightA());
		Log.i("DeviceList", "rgb_led_send" + CommonUnit.byteToStr(mBlHonyarDataParse.getNewLightA()));
		final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
		mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {

			@Override
			public void onPreExecute() {
				mMyProgressDialog.setCanceledOnTouchOutside(false);
				mMyProgressDialog.setMessage(getString(R.string.logining));
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String resultData) {
				if (resultData != null) {
					ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, resultData);
					if (result.getCode() == 0) {
						String resultString = CommonUnit.byteToStr(result.getData());
						// The two characters at indexes 24–25 of the reply string pick the screen.
						// toIrMainActivity reads its flag at 22–23 of its own reply.
						String type = resultString.substring(24, 26);
						Log.i("DeviceList", "rgb_led_get" + resultString + "type=" + type);
						if (type.equals("02")) {

							NewLightA newLightStatue = mBlHonyarDataParse
									.paraseNewLightA(CommonUnit.packageV2Data(result.getData()));
							// "02" copies colour temperature, brightness, switch code and scene
							// mode. The "03" branch copies those and also sexiang and baohedu.
							manageDevice.setHonyarNewLight_colorTemp(newLightStatue.tempColor);
							manageDevice.setHonyarNewLight_bright(newLightStatue.bright);
							manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
							manageDevice.setHonyarNewLight_sceenMode(newLightStatue.sceenMode);
							// SceneLightAContral gets no extras. It receives the device only
							// through RmtApplaction.mControlDevice, so this assignment must come
							// before startActivity.
							RmtApplaction.mControlDevice = manageDevice;
							Intent intent = new Intent(mContext, SceneLightAContral.class);
							startActivity(intent);
						} else if (type.equals("03")) {

							NewLightA newLightStatue = mBlHonyarDataParse
									.paraseNewLightA(CommonUnit.packageV2Data(result.getData()));
							manageDevice.setHonyarNewLight_colorTemp(newLightStatue.tempColor);
							manageDevice.setHonyarNewLight_bright(newLightStatue.bright);
							manageDevice.setHonyarNewLight_sexiang(newLightStatue.sexiang);
							manageDevice.setHonyarNewLight_baohedu(newLightStatue.baohedu);
							manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
							manageDevice.setHonyarNewLight_sceenMode(newLightStatue.sceenMode);
							RmtApplaction.mControlDevice = manageDevice;
							Intent intent = new Intent(mContext, BeltLampControl.class);
							startActivity(intent);
							Log.i("DeviceList", "rgb_led_statue" + newLightStatue.sexiang);
						}

					} else if (0 < result.getCode() && result.getCode() < 128) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mMyProgressDialog.dismiss();
			};
		});
	}

	/**
	 * Row menu from device_item_long_click. Index 0 opens the edit screen, and index 1 asks for
	 * confirmation and then deletes just this device in the background.
	 */
	private void showAletDialog(final ManageDevice manageDevice) {
		BLListAlert.showAlert(mContext, null, getResources().getStringArray(R.array.device_item_long_click), null,
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							toEditDeviceActivity(manageDevice);
							break;
						case 1:
							deleteDevice(manageDevice);
							break;
						default:
							break;
						}
					}
				}, null).show();
	}

	/**
	 * Asks whether to create a shortcut and logs in by type either way. On confirm (whichButton 0)
	 * the shortcut row is written and the cleared news flag is saved. The type chain runs top to
	 * bottom and the first match wins; a type matching no branch starts no login, but on confirm
	 * the shortcut is still created.
	 */
	private void createShortcut(final ManageDevice manageDevice) {
		BLAlert.showAlert(mContext, R.string.creat_shortcut_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					try {
						// The plain SP2 types and SPMINI go through loginSp2. The two
						// SP2_HONYAR_II types call loginMs4 directly, which loginSp2 would also
						// reach for them.
						if (manageDevice.getDeviceType() == DeviceType.SP2_10A||manageDevice.getDeviceType() == DeviceType.SP2_16A
								||manageDevice.getDeviceType() == DeviceType.SPMINI||manageDevice.getDeviceType() == DeviceType.SP2_II_10A
								||manageDevice.getDeviceType() == DeviceType.SP2_II_16A ) {
							loginSp2(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
								||manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A ) {
							loginMs4(manageDevice);
						}else if (manageDevice.getDeviceType() == 0) {
							loginSp1(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.SWITCH1
								||manageDevice.getDeviceType() == DeviceType.SWITCH2 ) {
							loginSwitch(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.MS3) {
							loginMs3(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
							loginSl(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
							toNewLightControl(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
								||manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2) {
							loginNewSwitch(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
								|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3
								|| manageDevice.getDeviceType() == DeviceType.MS3USB_METER
								|| manageDevice.getDeviceType() == DeviceType.MS4_METER
								|| manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER){
							loginMeterMs4(manageDevice);
						} else if (manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
								|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
							loginSp2(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.S1){
							loginS1(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.M1){
							loginM1(manageDevice);
						}
						ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
						// The shortcut row is keyed by the device id, its MAC and its name, with
						// 0L in the second place.
						mShortcutDataDao.createShortcut(manageDevice.getId(),0l,manageDevice.getDeviceMac(),manageDevice.getDeviceName());
						ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
						// The news flag is cleared and saved with createOrUpdate, so rows reloaded
						// from the table no longer trigger this prompt.
						manageDevice.setNews(false);
						mManageDeviceDao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				// Any other button runs the same login chain without creating a shortcut.
				default:
					if (manageDevice.getDeviceType() == DeviceType.SP2_10A||manageDevice.getDeviceType() == DeviceType.SP2_16A
							||manageDevice.getDeviceType() == DeviceType.SPMINI||manageDevice.getDeviceType() == DeviceType.SP2_II_10A
							||manageDevice.getDeviceType() == DeviceType.SP2_II_16A) {
						loginSp2(manageDevice);
					} else if(manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
								||manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
							loginMs4(manageDevice);
						}else if (manageDevice.getDeviceType() == 0) {
						loginSp1(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.SWITCH1
							||manageDevice.getDeviceType() == DeviceType.SWITCH2 ) {
						loginSwitch(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.MS3) {
						loginMs3(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
							|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
						loginSl(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
						toNewLightControl(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
							||manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2) {
						loginNewSwitch(manageDevice);
					} else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
							|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
							|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3
							|| manageDevice.getDeviceType() == DeviceType.MS3USB_METER
							|| manageDevice.getDeviceType() == DeviceType.MS4_METER
							|| manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER){
						loginMeterMs4(manageDevice);
					} else if (manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
							|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
							|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
							|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
						loginSp2(manageDevice);
					}else if(manageDevice.getDeviceType() == DeviceType.S1){
						loginS1(manageDevice);
					} else if(manageDevice.getDeviceType() == DeviceType.M1){
						loginM1(manageDevice);
					}
					// Here the news flag is cleared only on the in-memory object. Unlike the
					// confirm branch, nothing is written to the database.
					manageDevice.setNews(false);
					break;
				}
			}
		});
	}

	/**
	 * Delegates to LoginUnit.sp1Login. toSp1Activity, which publishes the device, runs only from
	 * the success callback.
	 */
	private void loginSp1(ManageDevice manageDevice) {
		mLoginUnit.sp1Login(manageDevice, new LoginUnit.LoginCallBack() {

			@Override
			public void success(ManageDevice manageDevice) {
				toSp1Activity(manageDevice);
			}
		});
	}

	/**
	 * Sends the refresh bytes from BLSP2RefreshBytes as the login probe. On code 0 it opens the
	 * MS3 control screen; a non-zero code shows the parsed error, and a null result shows the
	 * network error. The dialog is created in onPreExecute and dismissed first in onPostExecute,
	 * so it closes before any screen or toast appears.
	 */
	private void loginMs3(final ManageDevice manageDevice) {
		BLNetworkDataParse networkDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = networkDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		// RmtApplaction.mNetUnit is a shared static that is created on first use. loginMs4,
		// loginSl, loginNewSwitch and loginMeterMs4 make the same check, so whichever runs first
		// creates it.
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				// getByteResult gets the raw reply even when it may be null; the null check that
				// follows covers a missing parse result.
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						toMs3Activity(manageDevice);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Requests the switch status with gethonyarMs4SwitchStatusBytes from a local parser that
	 * shadows the field, then picks a control screen by type on code 0. For the plain
	 * SP2_HONYAR_II types and SP16A_IR, k1State is parsed from the reply and stored on the device
	 * before the screen opens.
	 */
	private void loginMs4(final ManageDevice manageDevice) {
		final BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
		String sendData = BLNetworkParser.setData(manageDevice,mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes());
		Log.e("gucdxj","send"+sendData);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null) {
					Log.e("gucdxj","returnMSG="+CommonUnit.packageV2Data(result.getData()));
				}
				if (result != null) {
					if (result.getCode() == 0) {
						// mControlDevice and manageDevice refer to the same object, so the k1
						// state set below still reaches the next screen through the shared field.
						RmtApplaction.mControlDevice = manageDevice;
						Intent intent =new Intent();
						// SP2_HONYAR_II types open Sp2HonyarControlActivity, SP2_METER_HONYAR_II
						// types open the meter screen, and SP16A_IR opens its own screen.
						// Everything else, MS4 and NEW_MS4 included, opens Ms4ControlActivity.
						if (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A||manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
							intent.setClass(mContext, Sp2HonyarControlActivity.class);
							HonyarMs4SwitchState ms4Info =mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
							manageDevice.setHonyarMs4State_k1(ms4Info.k1State);
						}else if(manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A||manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A){
							intent.setClass(mContext, Sp2MeterHonyarControlActivity.class);
						}else if(manageDevice.getDeviceType() == DeviceType.SP16A_IR){
							intent.setClass(mContext, SP16AIRControlActivity.class);
							HonyarMs4SwitchState ms4Info =mBlHonyarDataParse.parseHonyarMs4info(CommonUnit.packageV2Data(result.getData()));
							manageDevice.setHonyarMs4State_k1(ms4Info.k1State);
						}else {
							intent.setClass(mContext, Ms4ControlActivity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Uses the same refresh probe as loginMs3. On code 0 it checks the four SL types again and
	 * opens SlMainControlActivity. A device outside those four gets no screen and no toast.
	 */
	private void loginSl(final ManageDevice manageDevice) {
		BLNetworkDataParse networkDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = networkDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
							toSlMainActivity(manageDevice);
						}
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Clears the news flag in memory before sending, then requests the switch status with
	 * gethonyarMs4SwitchStatusBytes. On code 0 the device is published and NEW_SWITCH2 or
	 * NEW_SWITCH1 picks its screen.
	 */
	private void loginNewSwitch(final ManageDevice manageDevice) {
		manageDevice.setNews(false);
		BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
		String sendData = BLNetworkParser.setData(manageDevice, mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes());
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						RmtApplaction.mControlDevice = manageDevice;
						Intent intent = new Intent();
						if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2) {
							intent.setClass(mContext, NewSwitch2Activity.class);
						} else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1) {
							intent.setClass(mContext, NewSwitch1Activity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Clears the news flag in memory, requests the status with getHonyarNewSwitchStatusBytes and
	 * on code 0 opens the screen for the type. The three meter types share
	 * MeterMs4ControlActivity; TOUCH_SWITCH1, TOUCH_SWITCH2 and NEW_SWITCH3 each have their own.
	 */
	private void loginMeterMs4(final ManageDevice manageDevice) {
		manageDevice.setNews(false);
		BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
		String sendData = BLNetworkParser.setData(manageDevice, mBlHonyarDataParse.getHonyarNewSwitchStatusBytes());
		if (RmtApplaction.mNetUnit == null) {
			RmtApplaction.mNetUnit = new NetUnit();
		}
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						RmtApplaction.mControlDevice = manageDevice;
						Intent intent = new Intent();
						if (manageDevice.getDeviceType() == DeviceType.MS3USB_METER
								|| manageDevice.getDeviceType() == DeviceType.MS4_METER
								|| manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER) {
							intent.setClass(mContext, MeterMs4ControlActivity.class);
						} else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1) {
							intent.setClass(mContext, TouchSwitch1Activity.class);
						}else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2){
							intent.setClass(mContext, TouchSwitch2Activity.class);
						}else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3){
							intent.setClass(mContext, NewSwitch3Activity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.roll_up, R.anim.roll);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	/**
	 * Publishes the device first, then picks one of three login paths. Metered and SP2_II types
	 * use SPMinLoginSdk, Honyar variants and SP16A_IR use loginMs4, and every other type uses
	 * Sp2LoginSdk. Any results of the two SDK calls are not used here, and no screen is opened in
	 * this method.
	 */
	private void loginSp2(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		if (manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A 
				|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A||manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
				||manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A||manageDevice.getDeviceType() == DeviceType.SP2_II_16A
				||manageDevice.getDeviceType() == DeviceType.SP2_II_10A) {
			mLoginUnit.SPMinLoginSdk(manageDevice, mApplication);
		} else if(manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
				||manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
				||manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
				||manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
				||manageDevice.getDeviceType() == DeviceType.SP16A_IR){
			loginMs4(manageDevice);
		}else {
			mLoginUnit.Sp2LoginSdk(manageDevice, mApplication);
		}
	}

	/**
	 * Same flow as the S1 row tap: LoginUnit.s1Login, then toS1Activity on success.
	 */
	private void loginS1(ManageDevice manageDevice){
		mLoginUnit.s1Login(manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(ManageDevice manageDevice) {
				toS1Activity(manageDevice);
				
			}
		});
	}
	
	/**
	 * Same flow as the M1 row tap: LoginUnit.m1Login, then toM1Activity on success.
	 */
	private void loginM1(ManageDevice manageDevice){
		mLoginUnit.m1Login(manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(ManageDevice manageDevice) {
				toM1Activity(manageDevice);
				
			}
		});
	}
	
	/**
	 * Hands the device and mApplication to SwitchLoginSdk. Unlike most other logins, it does not
	 * set mControlDevice here.
	 */
	private void loginSwitch(ManageDevice manageDevice) {
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}

	private void toEditDeviceActivity(ManageDevice manageDevice) {
		Intent intent = new Intent();
		intent.setClass(mContext, EditDeviceActivity.class);
		// The device travels as the INTENT_DEVICE extra, so ManageDevice must be Serializable or
		// Parcelable for putExtra to accept it.
		intent.putExtra("INTENT_DEVICE", manageDevice);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation and, on whichButton 0, starts a DeleteDeviceTask for this single
	 * device. The task reloads the list when it finishes.
	 */
	private void deleteDevice(final ManageDevice manageDevice) {
		BLAlert.showAlert(mContext, R.string.delete_device_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
						new DeleteDeviceTask().execute(manageDevice);
				default:
					break;
				}
			}
		});
	}

	private void deleteDeviceList(final List<ManageDevice> devices) {
		BLAlert.showAlert(mContext, R.string.delete_device_list_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
						// The group list is copied before the task starts, so the timer's
						// screenDevice can clear and refill the original while the background loop
						// walks a fixed snapshot.
						new DeleteDeviceListTask().execute(new ArrayList<ManageDevice>(devices));
				default:
					break;
				}
			}
		});
	}

	/**
	 * Deletes a batch off the UI thread behind a progress dialog. For each device it removes the
	 * database row, sends the SDK delete, queues the removal from the shared list onto the UI
	 * thread, then deletes scene contents by id and shortcuts by type. onPostExecute reloads,
	 * closes the dialog and refreshes shortcuts.
	 */
	class DeleteDeviceListTask extends AsyncTask<List<ManageDevice>, Void, Void>{
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(List<ManageDevice>... params) {
			try {
				ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
				// A null list skips the loop, and the task then just reloads and closes its
				// dialog. An empty list does the same.
				if(params[0] != null){
					int len = params[0].size();
					for(int i = 0;i < len;i++){
						mManageDeviceDao.deleteDevice(params[0].get(i));
						RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deleteDevice(params[0].get(i).getDeviceMac()));
						// The device is copied into a final local because the Runnable cannot
						// capture the changing loop index. The removal is posted to the UI thread,
						// where screenDevice also clears and refills that shared list.
						final ManageDevice mRemovedDevice = params[0].get(i);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RmtApplaction.allDeviceList.remove(mRemovedDevice);
							}
						});
						SceneContentDataDao mSceneContentDataDao = new SceneContentDataDao(getHelper());
						mSceneContentDataDao.deleteSceneContentByDeviceId(params[0].get(i).getId());
						ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
						mShortcutDataDao.deleteShortcut(params[0].get(i).getDeviceType());
					}
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			screenDevice();
			myProgressDialog.dismiss();
			CommonUnit.updateShortCuts(mContext);
		}
	}
	
	/**
	 * Deletes one device off the UI thread: database row, SDK delete, removal from the shared
	 * list, scene contents by id, and shortcuts through deleteShortcut_allSubDevs with both type
	 * and id. This narrows the shortcut delete, unlike the type-only call in the batch task.
	 */
	class DeleteDeviceTask extends AsyncTask<ManageDevice,Void,Void>{
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ManageDevice... params) {
			try {
				ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
				mManageDeviceDao.deleteDevice(params[0]);
				RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deleteDevice(params[0].getDeviceMac()));
				RmtApplaction.allDeviceList.remove(params[0]);
				SceneContentDataDao mSceneContentDataDao = new SceneContentDataDao(getHelper());
				mSceneContentDataDao.deleteSceneContentByDeviceId(params[0].getId());
				ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
				mShortcutDataDao.deleteShortcut_allSubDevs(params[0].getDeviceType(),params[0].getId());
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The reload happens after the background work, so the deleted device disappears from
			// its group on this call and not at the next timer tick.
			screenDevice();
			myProgressDialog.dismiss();
			CommonUnit.updateShortCuts(mContext);
		}
		
	}

	/**
	 * Refills mAllDeviceList from the shared list, keeping only the first device for each MAC. For
	 * example [A(mac1), B(mac2), C(mac1)] becomes [A, B]. Each device is compared against every
	 * one kept so far, so n devices need up to n·(n−1)/2 MAC comparisons. getDeviceMac() must not
	 * return null for any device.
	 */
	private void checkAllDeviceList() {
		if (mAllDeviceList != null && mAllDeviceList_tmp != null) {
			mAllDeviceList_tmp.clear();
			mAllDeviceList.clear();
			mAllDeviceList.addAll(RmtApplaction.allDeviceList);
			for (ManageDevice inDevice : mAllDeviceList) {
				boolean hasAdded = false;
				for (ManageDevice outDevice : mAllDeviceList_tmp) {
					if (outDevice.getDeviceMac().equals(inDevice.getDeviceMac())) {
						hasAdded = true;
						break;
					}
				}
				if (!hasAdded) {
					mAllDeviceList_tmp.add(inDevice);
				}
			}
			mAllDeviceList.clear();
			mAllDeviceList.addAll(mAllDeviceList_tmp);
		}
	}

	/**
	 * 获取设备，并将其设备加入相应列表
	 * 
	 */
	private void screenDevice() {
		// Starts the app network layer when the SDK object is still null, before any device work.
		if (RmtApplaction.mBlNetworkSdk == null) {
			RmtApplaction.getInstance().initBLNetWork();
		}
		try {
			ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
			// The shared list is cleared before the query runs. If queryForAll throws,
			// RmtApplaction.allDeviceList stays empty while mAllDeviceList keeps its previous
			// contents, because the copy below is never reached.
			RmtApplaction.allDeviceList.clear();
			RmtApplaction.allDeviceList.addAll(mManageDeviceDao.queryForAll());
			mAllDeviceList.clear();
			mAllDeviceList.addAll(RmtApplaction.allDeviceList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 先清空，获取新设备时，重新加入相应设备中
		mSp1List.clear();
		mMs3List.clear();
		mSlList.clear();
		mSp2List.clear();
		mSwitchList.clear();
		mRm1List.clear();
		mRm2List.clear();
		mS1List.clear();
		mM1List.clear();
		mNotActiveList.clear();
		// mContext is set in onCreate, so after onCreate the sorting branch is taken.
		// runOnUiThread runs the Runnable at once on the UI thread and posts it from any other
		// thread.
		if (mContext != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The group lists are cleared again inside the Runnable, so a posted run
					// always starts from empty lists whatever ran in between.
					mSp1List.clear();
					mMs3List.clear();
					mSlList.clear();
					mSp2List.clear();
					mSwitchList.clear();
					mRm1List.clear();
					mRm2List.clear();
					mS1List.clear();
					mM1List.clear();
					mNotActiveList.clear();
					for (int i = 0; i < mAllDeviceList.size() && mAllDeviceList.size() != 0; i++) {
						Log.i("Device", "Device " + mAllDeviceList.get(i).getDeviceType());
						DeviceUit.getDeviceByMac(mAllDeviceList.get(i).getDeviceMac());
						// A lock value of 2 wins over the type, and such devices go only to the
						// unactivated group.
						if (mAllDeviceList.get(i).getDeviceLock() == 2) {
							mNotActiveList.add(mAllDeviceList.get(i));
						} else {
							// Type 0 is the SP1 group. A type matching none of the branches below
							// is put in no group, so it is not shown on this screen.
							if (mAllDeviceList.get(i).getDeviceType() == 0) {
								mSp1List.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_16A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_II_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_II_16A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_HONYAR_II_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_HONYAR_II_16A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP16A_IR
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_METER_II_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_METER_II_16A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
								mSp2List.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.SWITCH1
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SWITCH2
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.TOUCH_SWITCH1
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.TOUCH_SWITCH2
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_SWITCH1
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_SWITCH2
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_SWITCH3) {
								mSwitchList.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.RM_HOME
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.RM_PRO
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.RM2
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_IR) {
								// RM_HOME, RM_PRO, RM2 and NEW_IR all go to the RM2 group; no
								// branch here fills the RM1 group.
								mRm2List.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.MS3) {
								mMs3List.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.MS4
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_MS4
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.MS3USB_METER
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.MS4_METER
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.GDT_MS4_METER) {
								// The MS4 family and the MS4 meter types share the MS3 group with
								// MS3 itself. The ms3 row tap later sorts them into their separate
								// logins.
								mMs3List.add(mAllDeviceList.get(i));
							}  else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.SL_MAIN_D800
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SL_MAIN_D480
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SL_SCENE_A
									|| mAllDeviceList.get(i).getDeviceType() == DeviceType.SL_SCENE_B) {
								mSlList.add(mAllDeviceList.get(i));
							} else if (mAllDeviceList.get(i).getDeviceType() == DeviceType.NEW_LIGHT_A) {
								// NEW_LIGHT_A shares the SL group. The SL row tap routes it to
								// toNewLightControl instead of loginSl.
								mSlList.add(mAllDeviceList.get(i));
							}else if(mAllDeviceList.get(i).getDeviceType() == DeviceType.S1){
								mS1List.add(mAllDeviceList.get(i));
							}else if(mAllDeviceList.get(i).getDeviceType() == DeviceType.M1){
								mM1List.add(mAllDeviceList.get(i));
							}
						}
					}
					// Runs after sorting, so the header counts and adapters match the refilled
					// lists.
					initView();
				}
			});

		} else {
			Toast.makeText(mContext, R.string.in_get_device, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each group shows its header with a count when its list has entries. When the list is empty,
	 * the header and the list are both set to GONE. For example, a list of 3 devices sets the
	 * count text to format_device_count filled with 3. All ten adapters are notified at the end.
	 */
	private void initView() {
		if (!mSp1List.isEmpty()) {
			mSp1Layout.setVisibility(View.VISIBLE);
			mSp1CountText.setText(getString(R.string.format_device_count, mSp1List.size()));
		} else {
			mSp1Layout.setVisibility(View.GONE);
			mSp1ListView.setVisibility(View.GONE);
		}
		if (!mMs3List.isEmpty()) {
			mMs3Layout.setVisibility(View.VISIBLE);
			mMs3CountText.setText(getString(R.string.format_device_count, mMs3List.size()));
		} else {
			mMs3Layout.setVisibility(View.GONE);
			mMs3ListView.setVisibility(View.GONE);
		}
		if (!mSlList.isEmpty()) {
			mSlLayout.setVisibility(View.VISIBLE);
			mSlCountText.setText(getString(R.string.format_device_count, mSlList.size()));
		} else {
			mSlLayout.setVisibility(View.GONE);
			mSlListView.setVisibility(View.GONE);
		}
		if (!mSp2List.isEmpty()) {
			mSp2Layout.setVisibility(View.VISIBLE);
			mSp2CountText.setText(getString(R.string.format_device_count, mSp2List.size()));
		} else {
			mSp2Layout.setVisibility(View.GONE);
			mSp2ListView.setVisibility(View.GONE);
		}
		if (!mSwitchList.isEmpty()) {
			mSwitchLayout.setVisibility(View.VISIBLE);
			mSwitchCountText.setText(getString(R.string.format_device_count, mSwitchList.size()));
		} else {
			mSwitchLayout.setVisibility(View.GONE);
			mSwitchListView.setVisibility(View.GONE);
		}
		if (!mRm1List.isEmpty()) {
			mRm1Layout.setVisibility(View.VISIBLE);
			mRm1CountText.setText(getString(R.string.format_device_count, mRm1List.size()));
		} else {
			mRm1Layout.setVisibility(View.GONE);
			mRm1ListView.setVisibility(View.GONE);
		}
		if (!mRm2List.isEmpty()) {
			mRm2Layout.setVisibility(View.VISIBLE);
			mRm2CountText.setText(getString(R.string.format_device_count, mRm2List.size()));
		} else {
			mRm2Layout.setVisibility(View.GONE);
			mRm2ListView.setVisibility(View.GONE);
		}
		if (!mS1List.isEmpty()) {
			mS1Layout.setVisibility(View.VISIBLE);
			// S1 and M1 also force their lists open whenever they have devices, so on every
			// refresh their expanded state resets. The other groups keep the state from the last
			// header tap.
			mS1ListView.setVisibility(View.VISIBLE);
			mS1CountText.setText(getString(R.string.format_device_count, mS1List.size()));
		} else {
			mS1Layout.setVisibility(View.GONE);
			mS1ListView.setVisibility(View.GONE);
		}
		if (!mM1List.isEmpty()) {
			mM1Layout.setVisibility(View.VISIBLE);
			mM1ListView.setVisibility(View.VISIBLE);
			mM1CountText.setText(getString(R.string.format_device_count, mM1List.size()));
		} else {
			mM1Layout.setVisibility(View.GONE);
			mM1ListView.setVisibility(View.GONE);
		}
		if (!mNotActiveList.isEmpty()) {
			mUnActiveLayout.setVisibility(View.VISIBLE);
			mUnActiveCountText.setText(getString(R.string.format_device_count, mNotActiveList.size()));
		} else {
			mUnActiveLayout.setVisibility(View.GONE);
			mUnActiveListView.setVisibility(View.GONE);
		}
		mSp1Adapter.notifyDataSetChanged();
		mMs3Adapter.notifyDataSetChanged();
		mSlAdapter.notifyDataSetChanged();
		mSp2Adapter.notifyDataSetChanged();
		mSwitchAdapter.notifyDataSetChanged();
		mRm1Adapter.notifyDataSetChanged();
		mRm2Adapter.notifyDataSetChanged();
		mS1Adapter.notifyDataSetChanged();
		mM1Adapter.notifyDataSetChanged();
		mUnActiveAdapter.notifyDataSetChanged();
	}

	/**
	 * Publishes the device through the shared mControlDevice field for Sp1ControlActivity, which
	 * gets no extras, and uses the roll transition.
	 */
	private void toSp1Activity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Sp1ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Same pattern for Ms3ControlActivity: the device goes only through
	 * RmtApplaction.mControlDevice.
	 */
	private void toMs3Activity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Ms3ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSlMainActivity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, SlMainControlActivity.class);
		// SlMainControlActivity gets the device both as INTENT_DEVICE and through the shared
		// field.
		intent.putExtra("INTENT_DEVICE", manageDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toRmActivity(ManageDevice manageDevice) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		// RmTempListActivity gets INTENT_FROM_SCENE set to false along with the device extra, as
		// well as the shared field.
		intent.putExtra("INTENT_FROM_SCENE", false);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		intent.setClass(mContext, RmTempListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * S1HomeActivity gets the device only through the shared field.
	 */
	private void toS1Activity(ManageDevice manageDevice){
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, S1HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * M1HomeActivity gets the device only through the shared field.
	 */
	private void toM1Activity(ManageDevice manageDevice){
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, M1HomeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This block runs only while the shared list is empty. Once screenDevice has filled it
		// from a non-empty table, later resumes skip the network restart and the device
		// registration.
		if (RmtApplaction.allDeviceList.isEmpty()) {
			if (RmtApplaction.mBlNetworkUnit == null) {
				mApplication.initBLNetWork();
			} else {
				RmtApplaction.mBlNetworkUnit.networkRestart();
			}
			// probeRestart runs after either branch, both after a fresh initBLNetWork and after
			// networkRestart.
			RmtApplaction.mBlNetworkUnit.probeRestart();
			try {
				ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
				RmtApplaction.allDeviceList.clear();
				RmtApplaction.allDeviceList.addAll(mManageDeviceDao.queryForAll());
				for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
					// The type is turned into its decimal string before the lookup, so type 7 is
					// looked up as "7". Types not in newSdkDevices are registered with the network
					// unit, and the rest go through the SDK's requestDispatch.
					if(!RmtApplaction.newSdkDevices.contains(manageDevice.getDeviceType()+"")){
						ScanDevice device = new ScanDevice();
						device.deviceName = manageDevice.getDeviceName();
						device.deviceType = manageDevice.getDeviceType();
						device.id = manageDevice.getTerminalId();
						device.lock = manageDevice.getDeviceLock();
						device.mac = manageDevice.getDeviceMac();
						device.password = manageDevice.getDevicePassword();
						device.publicKey = manageDevice.getPublicKey();
						// The cast keeps only the low 16 bits, so a sub-device value of 40000
						// becomes −25536. Values from −32768 to 32767 pass unchanged.
						device.subDevice = (short) manageDevice.getSubDevice();
						// On this path only, a device with a null or empty name is not registered.
						// The other path registers it regardless of its name.
						if (!TextUtils.isEmpty(device.deviceName)) {
							RmtApplaction.mBlNetworkUnit.addDevice(device);
						}
					}else{
						com.norvidor.honyar.data.ScanDevice device = new com.norvidor.honyar.data.ScanDevice();
						device.setName(manageDevice.getDeviceName());
						device.setType(String.valueOf(manageDevice.getDeviceType()));
						device.setId(manageDevice.getTerminalId());
						device.setLock(manageDevice.getDeviceLock());
						device.setMac(manageDevice.getDeviceMac());
						device.setPassword(manageDevice.getDevicePassword());
						device.setKey(manageDevice.getPublicKey());
						device.setSubdevice(manageDevice.getSubDevice());
						// The dispatch result is printed and not checked, so a failed registration
						// leaves no trace here.
						String result = RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.addDevice(device));
						System.out.println(result);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Replaces the base class's mApplication, which loginSp2, loginSwitch and onResume use.
	 */
	public void setApplication(RmtApplaction Application) {
		this.mApplication = Application;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back in normal mode closes the screen. In edit mode it only leaves edit mode, rebuilding
		// every adapter and the title bar the same way as the save button. Both paths return true,
		// so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEditStatus) {
				finish();
			} else {
				mEditStatus = true;
				mSp1Adapter = new DeviceListAdapter(mContext, mSp1List, mEditStatus);
				mMs3Adapter = new DeviceListAdapter(mContext, mMs3List, mEditStatus);
				mSlAdapter = new DeviceListAdapter(mContext, mSlList, mEditStatus);
				mSp2Adapter = new DeviceListAdapter(mContext, mSp2List, mEditStatus);
				mSwitchAdapter = new DeviceListAdapter(mContext, mSwitchList, mEditStatus);
				mRm1Adapter = new DeviceListAdapter(mContext, mRm1List, mEditStatus);
				mRm2Adapter = new DeviceListAdapter(mContext, mRm2List, mEditStatus);
				mS1Adapter = new DeviceListAdapter(mContext, mS1List, mEditStatus);
				mM1Adapter = new DeviceListAdapter(mContext, mM1List, mEditStatus);
				mUnActiveAdapter = new DeviceListAdapter(mContext, mNotActiveList, mEditStatus);
				mSp1ListView.setAdapter(mSp1Adapter);
				mMs3ListView.setAdapter(mMs3Adapter);
				mSlListView.setAdapter(mSlAdapter);
				mSp2ListView.setAdapter(mSp2Adapter);
				mSwitchListView.setAdapter(mSwitchAdapter);
				mRm1ListView.setAdapter(mRm1Adapter);
				mRm2ListView.setAdapter(mRm2Adapter);
				mS1ListView.setAdapter(mS1Adapter);
				mM1ListView.setAdapter(mM1Adapter);
				mUnActiveListView.setAdapter(mUnActiveAdapter);
				
				mSp1Adapter.notifyDataSetChanged();
				mMs3Adapter.notifyDataSetChanged();
				mSlAdapter.notifyDataSetChanged();
				mSp2Adapter.notifyDataSetChanged();
				mSwitchAdapter.notifyDataSetChanged();
				mRm1Adapter.notifyDataSetChanged();
				mRm2Adapter.notifyDataSetChanged();
				mS1Adapter.notifyDataSetChanged();
				mM1Adapter.notifyDataSetChanged();
				mUnActiveAdapter.notifyDataSetChanged();
				updateTitleView(mEditStatus);
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Row adapter for one group. It keeps a reference to the activity's group list, so refills
	 * show after notifyDataSetChanged. It also keeps the edit flag it was built with, and for each
	 * row it shows the MAC, name, icon, network state and lock.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		/**
		 * The empty list given here is always replaced by the caller's list in the constructor.
		 */
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		private Context mContext;
		private BitmapUtils mBitmapUtils;
		private LayoutInflater mInflater;

		/**
		 * Fixed at construction. A mode change is applied by building a new adapter, not by
		 * changing this value.
		 */
		private boolean mStatus;

		public DeviceListAdapter(Context context, List<ManageDevice> list, boolean status) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.mDeviceList = list;
			this.mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
			this.mStatus = status;
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public ManageDevice getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are not stable across refills.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ChildViewHolder childViewHolder;
			// Row views are inflated once and their children cached in a ChildViewHolder on the
			// tag. A recycled row reuses them, and every field set below must therefore be set on
			// every bind.
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = mInflater.inflate(R.layout.subdevice_list_item_layout, null);
				childViewHolder.subdeviceItemBg = (LinearLayout) convertView.findViewById(R.id.subdevice_item_bg);
				childViewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				childViewHolder.mDeviceState = (TextView) convertView.findViewById(R.id.device_status);
				childViewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
				childViewHolder.mMac = (TextView) convertView.findViewById(R.id.device_mac);
				childViewHolder.mDeviceLock = (ImageView) convertView.findViewById(R.id.device_lock);
				childViewHolder.mDelBtn = (ImageView) convertView.findViewById(R.id.btn_del);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}

			if (!mStatus) {
				childViewHolder.mDelBtn.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.mDelBtn.setVisibility(View.GONE);
			}

			// The listener is replaced on each bind so it captures this position. It reads the
			// device through the parent ListView's adapter at click time and starts the confirmed
			// single-device delete.
			childViewHolder.mDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListView listView = (ListView) parent;
					ManageDevice manageDevice = (ManageDevice) listView.getAdapter().getItem(position);
					deleteDevice(manageDevice);
				}
			});

			// Only the MAC text is guarded against a position past the list end. The icon and name
			// code that follows reads the list without this check.
			if (mDeviceList != null && position < mDeviceList.size()) {
				childViewHolder.mMac.setText(mDeviceList.get(position).getDeviceMac());
			}

			// 本地无图标文件时按设备类型生成默认图标
			File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			// When no icon file exists for this MAC, a default icon is written to disk by type and
			// then shown from that file.
			if (fileIcon.exists()) {
				mBitmapUtils.display(childViewHolder.mDeviceIcon, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			} else {
				// The type tests run top to bottom and the first match writes its drawable to the
				// icon path. A type matching none of them gets icon_a1. The icon is then shown
				// from the file just written.
				if (mDeviceList.get(position).getDeviceType() == DeviceType.RM_HOME
						|| mDeviceList.get(position).getDeviceType() == DeviceType.RM_PRO
						|| mDeviceList.get(position).getDeviceType() == DeviceType.RM2
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_IR) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_rm), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				} else if (mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_10A){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_sp2_10_bg), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if (mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP16A_IR
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_16A){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_sp2_16_bg), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if (mDeviceList.get(position).getDeviceType() == DeviceType.MS3) {

					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
					// MS3 also writes four extra images under IR_DATA_PATH, named by the
					// colon-free MAC with _0 to _3. They are written only when the main icon file
					// was missing.
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_usb), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_3.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_0.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_1.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_2.png");

				} else if (mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_meter_sp2), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if (mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER) {
					// Meter types get ico_meter_ms4 and plain MS4 gets icon_ms3. All four types
					// write icon_ms3_k for _0 to _3, unlike MS3 and NEW_MS4, where _3 uses
					// icon_ms3_usb.
					if (mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
							|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
							|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER) {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_meter_ms4), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
					} else {
						FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
					}
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_3.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_0.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_1.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_2.png");
				}else if (mDeviceList.get(position).getDeviceType() == DeviceType.NEW_MS4) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_usb), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_3.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_0.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_1.png");
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + "_2.png");
				}else if (mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D800
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D480
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_B
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_LIGHT_A) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sl), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				} else if(mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH1){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch1), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if(mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH2){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch2), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if(mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH3){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch3), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				} else if (mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH1
						  ||mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH1) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_switch_1), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				} else if (mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH2
						||mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH2) {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_switch_2), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if(mDeviceList.get(position).getDeviceType() == DeviceType.S1){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_s1), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else if(mDeviceList.get(position).getDeviceType() == DeviceType.M1){
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_m1), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}else {
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_a1), Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				}
				mBitmapUtils.display(childViewHolder.mDeviceIcon, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			}

			// The three GDT types get a fixed suffix after the stored name. Other types show the
			// name unchanged.
			if (mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER
					|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
					|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_16A) {
				childViewHolder.mDeviceName.setText(mDeviceList.get(position).getDeviceName() + "(国网)");
			} else {
				childViewHolder.mDeviceName.setText(mDeviceList.get(position).getDeviceName());
			}
			// The state and lock are set only when mBlNetworkUnit is not null. Otherwise a
			// recycled row keeps the state text and lock visibility from its previous bind.
			int netState = -1;
			if (RmtApplaction.mBlNetworkUnit != null) {
				// Listed types query the static BlNetworkUnit.getDeviceNetState. Any other type
				// asks the RmtApplaction.mBlNetworkUnit instance. Both are keyed by the device
				// MAC.
				if (mDeviceList.get(position).getDeviceType() == DeviceType.SP2_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_B
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D800
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D480
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_LIGHT_A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP16A_IR
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_16A
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SPMINI
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_MS4
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH2
						|| mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH1
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH1
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH2
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH3
						|| mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH1
						|| mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH2
						|| mDeviceList.get(position).getDeviceType() == DeviceType.RM_HOME
						|| mDeviceList.get(position).getDeviceType() == DeviceType.RM_PRO
						|| mDeviceList.get(position).getDeviceType() == DeviceType.RM2
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS3
						|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_IR) {
					netState = BlNetworkUnit.getDeviceNetState(mDeviceList.get(position).getDeviceMac());
				} else {
					netState = RmtApplaction.mBlNetworkUnit.getDeviceNetState(mDeviceList.get(position).getDeviceMac());
				}
				// Four OrderUnit states map to their own strings. Any other value, including the
				// initial −1, shows the in-init text.
				if (netState == OrderUnit.MODULE_OFFLINE) {
					childViewHolder.mDeviceState.setText(R.string.device_status_offline);
				} else if (netState == OrderUnit.MODULE_LOCAL) {
					childViewHolder.mDeviceState.setText(R.string.device_status_local);
				} else if (netState == OrderUnit.MODULE_NOT_INIT) {
					childViewHolder.mDeviceState.setText(R.string.device_status_not_init);
				} else if (netState == OrderUnit.MODULE_REMOTE) {
					childViewHolder.mDeviceState.setText(R.string.device_status_remote);
				} else {
					childViewHolder.mDeviceState.setText(R.string.device_status_in_init);
				}

				// A lock value of 0 hides the lock icon, and any other value shows it, including
				// the 2 that marks unactivated devices.
				if (mDeviceList.get(position).getDeviceLock() == 0) {
					childViewHolder.mDeviceLock.setVisibility(View.GONE);
				} else {
					childViewHolder.mDeviceLock.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Splits the string into two-character pairs joined by colons. For example, "A1B2C3" gives
		 * 3 pairs and becomes "A1:B2:C3". With an odd length the last character is dropped: "A1B"
		 * gives 1 pair and returns "A1". An empty string returns "".
		 */
		public String toMacFormat(String str) {
			String re = "";
			for (int i = 0; i < str.length() / 2; i++) {
				if (i == str.length() / 2 - 1) {
					re += str.substring(i * 2, i * 2 + 2);
				} else {
					re += str.substring(i * 2, i * 2 + 2) + ":";
				}
			}
			return re;
		}

		/**
		 * Cache of one row's child views, stored on the row's tag by getView so that recycled rows
		 * skip the findViewById calls.
		 */
		class ChildViewHolder {
			LinearLayout subdeviceItemBg;
			ImageView mDeviceIcon;
			TextView mDeviceName;
			TextView mMac;
			ImageView mDelBtn;
			ImageView mViewState;
			TextView mDeviceState;
			ImageView mDeviceLock;

		}
	}
}
