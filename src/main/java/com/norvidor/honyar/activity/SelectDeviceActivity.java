/*
 * Lists every device the application knows, sorted into groups by lock state and device type, so
 * the user can pick a device and an action for it while building a scene. onCreate sets it up in a
 * fixed order: findView inflates one collapsible section per group, setLinstener attaches the
 * header toggles and item handlers, each group list gets an adapter, setDevicePostion stacks the
 * sections in the order SettingUnit stores, and screenDevice fills the lists and then sets
 * visibility through initView. Picking a socket-style device or an M1 ends here: a dialog chooses
 * the action and the choice goes back as this activity's result. The other groups open a further
 * screen and pass the scene and device on; most light devices first need a successful state query
 * over the network.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.DeviceListAdapter;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.BLListAlert.OnAlertSelectId;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * mApplication and getHelper are not declared here and come from TitleActivity; mApplication
 * supplies the device list, the network unit and a SettingUnit.
 */
public class SelectDeviceActivity extends TitleActivity{
	private RelativeLayout titleLayout;

	/**
	 * Read from the caller's "INTENT_SCENE" extra and only passed on to the follow-up screens,
	 * never changed here.
	 */
	private SceneData mSceneData;
	private ManageDevice mContrDevice;
	/**
	 * Snapshot of mApplication.allDeviceList that screenDevice takes before sorting, so the loop
	 * walks this copy's contents rather than the application's list.
	 */
	private List<ManageDevice> mAllDeviceList = new ArrayList<ManageDevice>();
	
	/**
	 * One list per device group, filled by screenDevice and shown through the adapter built for it
	 * in onCreate.
	 */
	private List<ManageDevice> mSp1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mMs3List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSlList = new ArrayList<ManageDevice>();
	private List<ManageDevice>	mSp2List	= new ArrayList<ManageDevice>();
	private List<ManageDevice>	mSwitchList	= new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm2List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mM1List = new ArrayList<ManageDevice>();
	/**
	 * Devices whose lock value is 2, whatever their type; screenDevice checks this before any type
	 * test.
	 */
	private List<ManageDevice> mNotActiveList = new ArrayList<ManageDevice>();

	private DeviceListAdapter mSp1Adapter;
	private DeviceListAdapter mMs3Adapter;
	private DeviceListAdapter mSlAdapter;
	private DeviceListAdapter mSp2Adapter;
	private DeviceListAdapter	mSwitchAdapter;
	private DeviceListAdapter mRm1Adapter;
	private DeviceListAdapter mRm2Adapter;
	private DeviceListAdapter mM1Adapter;
	private DeviceListAdapter mUnActiveAdapter;

	/**
	 * Inflated sections, one per group, held detached until setDevicePostion adds them to
	 * mDeviceContentLayout.
	 */
	private View mSp1Content;
	private View mMs3Content;
	private View mSlContent;
	private View mSp2Content;
	private View mSwitchContent;
	private View mRm1Content;
	private View mRm2Content;
	private View mM1Content;
	private View mUnActiveContent;

	/**
	 * Header row inside each section; clicking it shows or hides that section's list.
	 */
	private RelativeLayout mSp1Layout;
	private RelativeLayout mMs3Layout;
	private RelativeLayout mSlLayout;
	private RelativeLayout mSp2Layout;
	private RelativeLayout	mSwitchLayout;
	private RelativeLayout mRm1Layout;
	private RelativeLayout mRm2Layout;
	private RelativeLayout mM1Layout;
	private RelativeLayout mUnActiveLayout;

	private ListView mSp1ListView;
	private ListView mMs3ListView;
	private ListView mSlListView;
	private ListView mSp2ListView;
	private ListView	mSwitchListView;
	private ListView mRm1ListView;
	private ListView mRm2ListView;
	private ListView mM1ListView;
	private ListView mUnActiveListView;

	private View mSp1Arrow, mMs3Arrow, mSlArrow, mSp2Arrow, mSwitchArrow, mRm1Arrow,mRm2Arrow,mM1Arrow;

	private RelativeLayout mSp1ItemLayout, mMs3ItemLayout, mSlItemLayout, mSp2ItemLayout, mSwitchItemLayout, mRm1ItemLayout,mRm2ItemLayout, mM1ItemLayout;
	private ImageView mSp1IconView, mMs3IconView, mSlIconView, mSp2IconView, mSwitchIconView, mRm1IconView,mRm2IconView, mM1IconView;
	/**
	 * Count labels filled in initView from the format_device_count string and the group's size.
	 */
	private TextView mSp1CountText, mMs3CountText, mSlCountText, mSp2CountText, mSwitchCountText, mRm1CountText,mRm2CountText, mM1CountText, mUnActiveCountText;
	
	private RelativeLayout mSelectDeviceHintLayout;
	
	private LinearLayout mDeviceContentLayout;
	
	private BorderScrollView mDeviceScrollView;
	
	private SettingUnit mSettingUnit;
	
	/**
	 * Set from the "INTENT_FROM_EAIR" extra; when true, initView hides the SP1, MS3, SL and RM1
	 * groups, and the flag is forwarded to the RM, two-line and new-switch screens.
	 */
	private boolean mFromEair = false;
	
	private LoginUnit mLoginUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		
		setBackVisible();
		setTitle(R.string.device_list);
		// Device picked elsewhere in the app, held on the shared application object.
		mContrDevice = mApplication.mControlDevice;
		mSettingUnit = new SettingUnit(this);
		
		// The scene may be absent from the intent, in which case null is what gets forwarded to
		// the next screens.
		mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		// findView must run before setLinstener and the adapter setup, because both use the views
		// it looks up.
		findView();
		setLinstener();
		
		// Each adapter is built over the group list that screenDevice refills later, so initView
		// only has to notify the adapters.
		mSp1Adapter = new DeviceListAdapter(this, mSp1List);
		mMs3Adapter = new DeviceListAdapter(this, mMs3List);
		mSlAdapter = new DeviceListAdapter(this, mSlList);
		mSp2Adapter = new DeviceListAdapter(this, mSp2List);
		mSwitchAdapter = new DeviceListAdapter(this, mSwitchList);
		mRm1Adapter = new DeviceListAdapter(this, mRm1List);
		mRm2Adapter = new DeviceListAdapter(this, mRm2List);
		mM1Adapter = new DeviceListAdapter(this, mM1List);
		mUnActiveAdapter = new DeviceListAdapter(this, mNotActiveList);
		
		mSp1ListView.setAdapter(mSp1Adapter);
		mMs3ListView.setAdapter(mMs3Adapter);
		mSlListView.setAdapter(mSlAdapter);
		mSp2ListView.setAdapter(mSp2Adapter);
		mSwitchListView.setAdapter(mSwitchAdapter);
		mRm1ListView.setAdapter(mRm1Adapter);
		mRm2ListView.setAdapter(mRm2Adapter);
		mM1ListView.setAdapter(mM1Adapter);
		mUnActiveListView.setAdapter(mUnActiveAdapter);
		
		// Sections are attached first and filled afterwards; screenDevice then decides which
		// headers and lists stay visible.
		setDevicePostion();
		screenDevice();
	}
	
	private void findView(){
		mDeviceScrollView = (BorderScrollView) findViewById(R.id.device_scrollview);
		mDeviceContentLayout = (LinearLayout) findViewById(R.id.device_content_layout);
		mSelectDeviceHintLayout = (RelativeLayout) findViewById(R.id.select_device_hint_layout);
		// Inflated with no parent so setDevicePostion can attach them later in whatever order the
		// settings give.
		mSp1Content = getLayoutInflater().inflate(R.layout.device_sp1_list_layout, null);
		mMs3Content = getLayoutInflater().inflate(R.layout.device_ms3_list_layout, null);
		mSlContent = getLayoutInflater().inflate(R.layout.device_sl_list_layout, null);
		mSp2Content = getLayoutInflater().inflate(R.layout.device_sp2_list_layout, null);
		mSwitchContent = getLayoutInflater().inflate(R.layout.device_switch_list_layout, null);
		mRm1Content = getLayoutInflater().inflate(R.layout.device_rm1_list_layout, null);
		mRm2Content = getLayoutInflater().inflate(R.layout.device_rm2_list_layout, null);
		mM1Content = getLayoutInflater().inflate(R.layout.device_m1_list_layout, null);
		mUnActiveContent = getLayoutInflater().inflate(R.layout.device_unactive_list_layout, null);
		
		// Every section reuses the same child ids, so each lookup is scoped to its own content
		// view or header; a lookup on the activity would find only one of them.
		mSp1Layout = (RelativeLayout) mSp1Content.findViewById(R.id.sp1_layout);
		mMs3Layout = (RelativeLayout) mMs3Content.findViewById(R.id.ms3_layout);
		mSlLayout = (RelativeLayout) mSlContent.findViewById(R.id.sl_layout);
		mSp2Layout = (RelativeLayout) mSp2Content.findViewById(R.id.sp2_layout);
		mSwitchLayout = (RelativeLayout) mSwitchContent.findViewById(R.id.switch_layout);
		mRm1Layout = (RelativeLayout) mRm1Content.findViewById(R.id.rm1_layout);
		mRm2Layout = (RelativeLayout) mRm2Content.findViewById(R.id.rm2_layout);
		mM1Layout = (RelativeLayout) mM1Content.findViewById(R.id.m1_layout);
		mUnActiveLayout = (RelativeLayout) mUnActiveContent.findViewById(R.id.unactive_layout);
		
		mSp1ListView = (ListView) mSp1Content.findViewById(R.id.sp1_listview);
		mMs3ListView = (ListView) mMs3Content.findViewById(R.id.ms3_listview);
		mSlListView = (ListView) mSlContent.findViewById(R.id.sl_listview);
		mSp2ListView = (ListView) mSp2Content.findViewById(R.id.sp2_listview);
		mSwitchListView = (ListView) mSwitchContent.findViewById(R.id.switch_listview);
		mRm1ListView = (ListView) mRm1Content.findViewById(R.id.rm1_listview);
		mRm2ListView = (ListView) mRm2Content.findViewById(R.id.rm2_listview);
		mM1ListView = (ListView) mM1Content.findViewById(R.id.m1_listview);
		mUnActiveListView = (ListView) mUnActiveContent.findViewById(R.id.unactive_listview);
		
		mSp1ItemLayout = (RelativeLayout) mSp1Layout.findViewById(R.id.device_item_bg);
		mMs3ItemLayout = (RelativeLayout) mMs3Layout.findViewById(R.id.device_item_bg);
		mSlItemLayout = (RelativeLayout) mSlLayout.findViewById(R.id.device_item_bg);
		mSp2ItemLayout = (RelativeLayout) mSp2Layout.findViewById(R.id.device_item_bg);
		mSwitchItemLayout = (RelativeLayout) mSwitchLayout.findViewById(R.id.device_item_bg);
		mRm1ItemLayout = (RelativeLayout) mRm1Layout.findViewById(R.id.device_item_bg);
		mRm2ItemLayout = (RelativeLayout) mRm2Layout.findViewById(R.id.device_item_bg);
		mM1ItemLayout = (RelativeLayout) mM1Layout.findViewById(R.id.device_item_bg);
		
		mSp1Arrow = mSp1Layout.findViewById(R.id.arrow);
		mMs3Arrow = mMs3Layout.findViewById(R.id.arrow);
		mSlArrow = mSlLayout.findViewById(R.id.arrow);
		mSp2Arrow = mSp2Layout.findViewById(R.id.arrow);
		mSwitchArrow = mSwitchLayout.findViewById(R.id.arrow);
		mRm1Arrow = mRm1Layout.findViewById(R.id.arrow);
		mRm2Arrow = mRm2Layout.findViewById(R.id.arrow);
		mM1Arrow = mM1Layout.findViewById(R.id.arrow);
		
		mSp1IconView = (ImageView) mSp1Layout.findViewById(R.id.device_type_icon);
		mMs3IconView = (ImageView) mMs3Layout.findViewById(R.id.device_type_icon);
		mSlIconView = (ImageView) mSlLayout.findViewById(R.id.device_type_icon);
		mSp2IconView = (ImageView) mSp2Layout.findViewById(R.id.device_type_icon);
		mSwitchIconView = (ImageView) mSwitchLayout.findViewById(R.id.device_type_icon);
		mRm1IconView = (ImageView) mRm1Layout.findViewById(R.id.device_type_icon);
		mRm2IconView = (ImageView) mRm2Layout.findViewById(R.id.device_type_icon);
		mM1IconView = (ImageView) mM1Layout.findViewById(R.id.device_type_icon);
		
		mSp1CountText = (TextView) mSp1Layout.findViewById(R.id.device_count);
		mMs3CountText = (TextView) mMs3Layout.findViewById(R.id.device_count);
		mSlCountText = (TextView) mSlLayout.findViewById(R.id.device_count);
		mSp2CountText = (TextView) mSp2Layout.findViewById(R.id.device_count);
		mSwitchCountText = (TextView) mSwitchLayout.findViewById(R.id.device_count);
		mRm1CountText = (TextView) mRm1Layout.findViewById(R.id.device_count);
		mRm2CountText = (TextView) mRm2Layout.findViewById(R.id.device_count);
		mM1CountText = (TextView) mM1Layout.findViewById(R.id.device_count);
		mUnActiveCountText = (TextView) mUnActiveLayout.findViewById(R.id.device_count);
		
		// Icons are set for the eight typed groups; the unactive section gets a label but no icon.
		mSp1IconView.setBackgroundResource(R.drawable.groud_sp1);
		mMs3IconView.setBackgroundResource(R.drawable.group_ms3);
		mSlIconView.setBackgroundResource(R.drawable.group_sl);
		mSp2IconView.setBackgroundResource(R.drawable.group_sp2);
		mSwitchIconView.setBackgroundResource(R.drawable.group_switch);
		mRm1IconView.setBackgroundResource(R.drawable.group_rm1);
		mRm2IconView.setBackgroundResource(R.drawable.group_rm2);
		mM1IconView.setBackgroundResource(R.drawable.icon_m1);
		
		TextView tempSp1Text;
		tempSp1Text = (TextView) mSp1Layout.findViewById(R.id.device_type);
		TextView tempSp2Text = (TextView) mSp2Layout.findViewById(R.id.device_type);
		TextView tempSwitchText = (TextView) mSwitchLayout.findViewById(R.id.device_type);
		TextView tempRm1Text = (TextView) mRm1Layout.findViewById(R.id.device_type);
		TextView tempRm2Text = (TextView) mRm2Layout.findViewById(R.id.device_type);
		TextView tempUnActiveText = (TextView) mUnActiveLayout.findViewById(R.id.device_type);
		TextView tempMs3Text = (TextView) mMs3Layout.findViewById(R.id.device_type);
		TextView tempSlText = (TextView) mSlLayout.findViewById(R.id.device_type);
		TextView tempM1Text = (TextView) mM1Layout.findViewById(R.id.device_type);
		tempSp1Text.setText(R.string.sp1);
		tempMs3Text.setText(R.string.ms3);
		tempSlText.setText(R.string.sl);
		tempM1Text.setText(R.string.ms1);
		tempSp2Text.setText(R.string.sp2);
		tempSwitchText.setText(R.string.honyar_switch);
		tempRm1Text.setText(R.string.rm1);
		tempRm2Text.setText(R.string.rm2);
		tempUnActiveText.setText(R.string.unactive);
	
		// The hint row is shown and the shared title bar hidden for this screen.
		mSelectDeviceHintLayout.setVisibility(View.VISIBLE);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.GONE);
	}
	
	private void setDevicePostion(){
		// Clearing first keeps a repeated call from stacking sections twice.
		mDeviceContentLayout.removeAllViews();
		// A section appears only if its name is in the stored order; unknown names are skipped. A
		// name listed twice would add a view that already has a parent, which Android rejects with
		// an exception.
		for(String str : mSettingUnit.getDeviceOder()){
			if(str.equals("SP1")){
				mDeviceContentLayout.addView(mSp1Content);
			}else if(str.equals("SP2")){
				mDeviceContentLayout.addView(mSp2Content);
			}else if(str.equals("MS3")){
				mDeviceContentLayout.addView(mMs3Content);
			}else if(str.equals("SL")){
				mDeviceContentLayout.addView(mSlContent);
			}else if(str.equals("SWITCH")){
				mDeviceContentLayout.addView(mSwitchContent);
			}else if(str.equals("RM1")){
				mDeviceContentLayout.addView(mRm1Content);
			}else if(str.equals("RM2")){
				mDeviceContentLayout.addView(mRm2Content);
			}else if(str.equals("M1")){
				mDeviceContentLayout.addView(mM1Content);
			}else if(str.equals("UNACTIVE")){
				mDeviceContentLayout.addView(mUnActiveContent);
			}
		}
	}
	
	private void setLinstener(){
		// Each header toggles its list between GONE and VISIBLE; a list that starts hidden opens
		// on the first click.
		mSp1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSp1ListView.getVisibility() == View.GONE){
					mSp1ListView.setVisibility(View.VISIBLE);
				}else{
					mSp1ListView.setVisibility(View.GONE);
				}
			}
		});
		
		mMs3Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mMs3ListView.getVisibility() == View.GONE){
					mMs3ListView.setVisibility(View.VISIBLE);
				}else{
					mMs3ListView.setVisibility(View.GONE);
				}
			}
		});
		
		mSlLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSlListView.getVisibility() == View.GONE){
					mSlListView.setVisibility(View.VISIBLE);
				}else{
					mSlListView.setVisibility(View.GONE);
				}
			}
		});
		
		mSp2Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSp2ListView.getVisibility() == View.GONE){
					mSp2ListView.setVisibility(View.VISIBLE);
				}else{
					mSp2ListView.setVisibility(View.GONE);
				}
			}
		});
		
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
		
		mRm1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mRm1ListView.getVisibility() == View.GONE){
					mRm1ListView.setVisibility(View.VISIBLE);
				}else{
					mRm1ListView.setVisibility(View.GONE);
				}
			}
		});
		
		mRm2Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mRm2ListView.getVisibility() == View.GONE){
					mRm2ListView.setVisibility(View.VISIBLE);
				}else{
					mRm2ListView.setVisibility(View.GONE);
				}
			}
		});
		
		mM1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mM1ListView.getVisibility() == View.GONE){
					mM1ListView.setVisibility(View.VISIBLE);
				}else{
					mM1ListView.setVisibility(View.GONE);
				}
			}
		});
		
		
		// Clicks on the unactive header do nothing, and no item listener is set on the unactive
		// list here.
		mUnActiveLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
			}
		});
		
		
		// SP1 and SP2 devices share the same open/close dialog in singLinkSp.
		mSp1ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				singLinkSp(manageDevice);
			}
		});
		
		
		// MS3-group devices go to singLinkMs3, which picks the screen by type.
		mMs3ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				singLinkMs3(manageDevice);
			}
		});
		
		mSlListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				// Type 0x4ED3 opens its own scene light screen directly, with no state query.
				if(manageDevice.getDeviceType() == 0x4ED3){
					Intent intent = new Intent();
					intent.putExtra("INTENT_SCENE", mSceneData);
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.setClass(SelectDeviceActivity.this, SelectSceneLightAContral.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
					return;
				}
				
				// Query the light state first, then open the light control screen
				byte[] data ;
				// The refresh command bytes come from the library and are wrapped for this device
				// by BLNetworkParser.setData before sending.
				BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
				data = blNetworkDataParse.BLSP2RefreshBytes();
				
				String sendData = BLNetworkParser.setData(manageDevice, data);
				// The network unit lives on the application object and is created on first use,
				// then reused by later sends.
				if(mApplication.mNetUnit == null){
					mApplication.mNetUnit = new NetUnit();
				}
				mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
					
					private Context context;

					@Override
					public void onPreExecute() {
					}
					
					@Override
					public void onPostExecute(String returnMSG) {
						ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
						// Only a parsed reply with code 0 moves on; a null result or any other
						// code ends here with no message to the user.
						if(result != null && result.getCode() == 0){
							// The light control screen opens only for device types in this set.
							if(manageDevice.getDeviceType() == 0x2724 ||
									manageDevice.getDeviceType() == 0x2725 ||
									manageDevice.getDeviceType() == 0x2726 ||
									manageDevice.getDeviceType() == 0x2727 ||
									manageDevice.getDeviceType() == 0x4ED3){
								singLinkSl(manageDevice);
							}
						}
					}
				});
			}
		});
		
		mSp2ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				singLinkSp(manageDevice);
			}
		});
		
		mSwitchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				// Every type screenDevice puts in the switch group has a branch: 0x271B reuses the
				// socket dialog, 0x271C the two-line screen, the other five the new-switch
				// screens.
				if (manageDevice.getDeviceType() == 0x271B) {
					singLinkSp(manageDevice);
				} else if (manageDevice.getDeviceType() == 0x271C) {
					singLinkTwoLine(manageDevice);
				} else if (manageDevice.getDeviceType() == 0x4F37 || manageDevice.getDeviceType() == 0x4F38
						|| manageDevice.getDeviceType() == 0x4EE6 || manageDevice.getDeviceType() == 0x4EEE
						|| manageDevice.getDeviceType() == 0x4EEF) {
					singLinkNewSwitch(manageDevice);
				}
			}
		});
		
		mRm1ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				// RM1 and RM2 devices both go through singLinkRm, which needs stored IR
				// sub-devices first.
				singLinkRm(manageDevice);
			}
		});

		mRm2ListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				singLinkRm(manageDevice);
			}
		});
		
		mM1ListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				// M1 devices get their own action list, chosen by the device's stored version.
				singLinkM1(manageDevice);
			}
		});
	}

	// Sorts all devices into groups by lock state and device type
	private void screenDevice() {
		mAllDeviceList.clear();
		mAllDeviceList.addAll(mApplication.allDeviceList);
		
		mSp1List.clear();
		mMs3List.clear();
		mSp2List.clear();
		mSwitchList.clear();
		mRm1List.clear();
		mRm2List.clear();
		mM1List.clear();
		mNotActiveList.clear();
		
		// Branches are tried in order and the first match wins, so the lock test overrides type.
		// For example, a device with lock 2 and type 0x2723 lands in the not-active list, not MS3.
		// A type matching no branch is left out of every group.
		for (int i = 0; i < mAllDeviceList.size(); i++) {
			
			if(mAllDeviceList.get(i).getDeviceLock() == 2){
				mNotActiveList.add(mAllDeviceList.get(i));
			}else if (mAllDeviceList.get(i).getDeviceType() == 0x0000) {
				mSp1List.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x2723 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EB5 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F1B ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EF7 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EF6 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EDA ){
				mMs3List.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x2726 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2727 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2724 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2725 ||
					mAllDeviceList.get(i).getDeviceType() == -1 ||
					
					mAllDeviceList.get(i).getDeviceType() == 0x4ED3){
				mSlList.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x2719 ||
					mAllDeviceList.get(i).getDeviceType() == 0x271A ||
					mAllDeviceList.get(i).getDeviceType() == 0x7919 ||
					mAllDeviceList.get(i).getDeviceType() == 0x791A ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F39 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F3A ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F5A ||
					mAllDeviceList.get(i).getDeviceType() == 0x2778 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2779 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2780 ||
					mAllDeviceList.get(i).getDeviceType() == 0x2781 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F18 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F19) {
				mSp2List.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x271B ||
					mAllDeviceList.get(i).getDeviceType() == 0x271C ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F37 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4F38 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EE6 ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EEE ||
					mAllDeviceList.get(i).getDeviceType() == 0x4EEF){
				mSwitchList.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x272B){
				mRm1List.add(mAllDeviceList.get(i));
				
			}else if(mAllDeviceList.get(i).getDeviceType() == 0x272C ||
					mAllDeviceList.get(i).getDeviceType() == 0x2712){
				mRm2List.add(mAllDeviceList.get(i));
				
			}else if (mAllDeviceList.get(i).getDeviceType() == 0x271F) {
				mM1List.add(mAllDeviceList.get(i));
				
			}
		}
		if(this != null){
			// When called on the UI thread, as from onCreate, runOnUiThread runs initView at once
			// rather than queueing it.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initView();
				}
			});
		}
	}

	private void initView() {
		// A group header shows only when its list is non-empty and, for this group, the screen was
		// not opened with the EAIR flag. Example: three SP1 devices and mFromEair false give a
		// visible header with the count string formatted with 3.
		if (mSp1List.isEmpty() || mFromEair) {
			mSp1Layout.setVisibility(View.GONE);
			// The list is hidden along with its header so a previously expanded list cannot remain
			// on screen.
			mSp1ListView.setVisibility(View.GONE);
		} else {
			mSp1Layout.setVisibility(View.VISIBLE);
			mSp1CountText.setText(getString(R.string.format_device_count, mSp1List.size()));
		}
		
		if (mMs3List.isEmpty() || mFromEair) {
			mMs3Layout.setVisibility(View.GONE);
			mMs3ListView.setVisibility(View.GONE);
		} else {
			mMs3Layout.setVisibility(View.VISIBLE);
			mMs3CountText.setText(getString(R.string.format_device_count, mMs3List.size()));
		}
		
		if (mSlList.isEmpty() || mFromEair) {
			mSlLayout.setVisibility(View.GONE);
			mSlListView.setVisibility(View.GONE);
		} else {
			mSlLayout.setVisibility(View.VISIBLE);
			mSlCountText.setText(getString(R.string.format_device_count, mSlList.size()));
		}
		
		// SP2, switch, RM2, M1 and not-active groups ignore mFromEair and depend only on being
		// non-empty.
		if (mSp2List.isEmpty()) {
			mSp2Layout.setVisibility(View.GONE);
			mSp2ListView.setVisibility(View.GONE);
		} else {
			mSp2Layout.setVisibility(View.VISIBLE);
			mSp2CountText.setText(getString(R.string.format_device_count, mSp2List.size()));
		}
		
		if (mSwitchList.isEmpty()) {
			mSwitchLayout.setVisibility(View.GONE);
			mSwitchListView.setVisibility(View.GONE);
		} else {
			mSwitchLayout.setVisibility(View.VISIBLE);
			mSwitchCountText.setText(getString(R.string.format_device_count, mSwitchList.size()));
		}
		
		if (mRm1List.isEmpty() || mFromEair) {
			mRm1Layout.setVisibility(View.GONE);
			mRm1ListView.setVisibility(View.GONE);
		} else {
			mRm1Layout.setVisibility(View.VISIBLE);
			mRm1CountText.setText(getString(R.string.format_device_count, mRm1List.size()));
		}
		
		if (mRm2List.isEmpty()) {
			mRm2Layout.setVisibility(View.GONE);
			mRm2ListView.setVisibility(View.GONE);
		} else {
			mRm2Layout.setVisibility(View.VISIBLE);
			mRm2CountText.setText(getString(R.string.format_device_count, mRm2List.size()));
		}
		
		if (mM1List.isEmpty()) {
			mM1Layout.setVisibility(View.GONE);
			mM1ListView.setVisibility(View.GONE);
		} else {
			mM1Layout.setVisibility(View.VISIBLE);
			mM1CountText.setText(getString(R.string.format_device_count, mM1List.size()));
		}
		
		if (mNotActiveList.isEmpty()) {
			mUnActiveLayout.setVisibility(View.GONE);
			mUnActiveListView.setVisibility(View.GONE);
		} else {
			mUnActiveLayout.setVisibility(View.VISIBLE);
			mUnActiveCountText.setText(getString(R.string.format_device_count, mNotActiveList.size()));
		}
		
		
		
		// Notifying the adapters makes each list view redraw from its refilled group list.
		mSp1Adapter.notifyDataSetChanged();
		mMs3Adapter.notifyDataSetChanged();
		mSp2Adapter.notifyDataSetChanged();
		mSwitchAdapter.notifyDataSetChanged();
		mRm1Adapter.notifyDataSetChanged();
		mRm2Adapter.notifyDataSetChanged();
		mM1Adapter.notifyDataSetChanged();
		mUnActiveAdapter.notifyDataSetChanged();
	}

	private void singLinkSp(final ManageDevice manageDevice) {
			// Options come from the sp_status array; only the chosen index matters below.
			final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
			
			BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					// An index at or past the array's length is ignored and the dialog result is
					// dropped.
					if(whichButton< itemStrings.length){
						Intent intent = new Intent();
						intent.putExtra("INTENT_DEVICE_ID", manageDevice.getId());
						intent.putExtra("INTENT_DEVICE_MAC", manageDevice.getDeviceMac());
						// This first action value is always replaced below: index 1 sets an open
						// action and any other index sets 0.
						intent.putExtra("INTENT_ACTION", (long)whichButton);
						if(whichButton == 1){
							intent.putExtra("INTENT_NAME", getString(R.string.format_switch_open, manageDevice.getDeviceName()));
							// For these six types the open action depends on the night status
							// stored for the device's MAC: true gives 1, false gives 3.
							if(manageDevice.getDeviceType() == 0x2779 || manageDevice.getDeviceType() == 0x2778
									|| manageDevice.getDeviceType() == 0x2781 || manageDevice.getDeviceType() == 0x2780
									|| manageDevice.getDeviceType() == 0x7919 || manageDevice.getDeviceType() == 0x791A){
								if(mSettingUnit.getNightStatus(manageDevice.getDeviceMac())){
									intent.putExtra("INTENT_ACTION", 1L);
								}else{
									intent.putExtra("INTENT_ACTION", 3L);
								}
							}else if (manageDevice.getDeviceType() == 0x4F39
									|| manageDevice.getDeviceType() == 0x4F3A
									|| manageDevice.getDeviceType() == 0x4F5A
									|| manageDevice.getDeviceType() == 0x4F18
									|| manageDevice.getDeviceType() == 0x4F19) {
								intent.putExtra("INTENT_ACTION", 1L);
							}else{
								intent.putExtra("INTENT_ACTION", 1L);
							}
						}else{
							// Any in-range index other than 1 is treated as close, with the
							// close-name format and action 0.
							intent.putExtra("INTENT_NAME", getString(R.string.format_switch_close, manageDevice.getDeviceName()));
							intent.putExtra("INTENT_ACTION", 0L);
						}
						
						// The choice goes back to the caller as this activity's result, and the
						// screen closes with the roll-down animation.
						setResult(RESULT_OK, intent);
						SelectDeviceActivity.this.finish();
						overridePendingTransition(0, R.anim.roll_down);
					}
				}
			}, null).show();
	}
	
	private void singLinkM1(final ManageDevice manageDevice) {
		final String[] itemStrings ;
		// Devices whose stored local version is 71 or higher get the v71 option list; lower
		// versions get the base list.
		if(mApplication.mSettingUnit.getM1LocalVersion(manageDevice.getDeviceMac()) >= 71){
			itemStrings = getResources().getStringArray(R.array.scene_m1_source_v71_array);			
		}else{
			itemStrings = getResources().getStringArray(R.array.scene_m1_source_array);
		}
		
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				if(whichButton < itemStrings.length){
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE_ID", manageDevice.getId());
					// The action is the chosen index minus one: index 0 gives -1 and index 3 gives
					// 2.
					intent.putExtra("INTENT_ACTION", (long)(whichButton-1));
					
					intent.putExtra("INTENT_DEVICE_MAC", manageDevice.getDeviceMac());
					// The scene entry's name is the label the user picked.
					intent.putExtra("INTENT_NAME", itemStrings[whichButton]);
					
					
					setResult(RESULT_OK, intent);
					SelectDeviceActivity.this.finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		}, null).show();
	}

	private void singLinkRm(final ManageDevice manageDevice) {
		List<SubIRTableData> list = new ArrayList<SubIRTableData>();
		// A database error is only printed, which leaves the list empty, so the user sees the "no
		// sub-device" toast.
		try {
			SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
			list.addAll(mSubIRTableDataDao.queryRmSubDeviceByDeviceId(manageDevice.getId(), manageDevice.getDeviceMac()));
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// An RM device with no stored sub-devices cannot be used; the toast names it and the
		// screen stays open.
		if (list.isEmpty()) {
			Toast.makeText(SelectDeviceActivity.this, getString(R.string.no_sub_rm, manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("INTENT_SCENE", mSceneData);
			intent.putExtra("INTENT_DEVICE", manageDevice);
			intent.putExtra("INTENT_FROM_EAIR", mFromEair);
			// Marks the RM template list as opened for scene editing, along with the scene, device
			// and EAIR flag.
			intent.putExtra("INTENT_FROM_SCENE", true);
			intent.setClass(this, RmTempListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		}
	}
	
	private void singLinkTwoLine(ManageDevice manageDevice) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		intent.putExtra("INTENT_FROM_EAIR", mFromEair);
		
		// Unlike the socket and M1 paths, this opens a further screen and leaves this one on the
		// back stack.
		intent.setClass(this, selectTwoLineActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void singLinkNewSwitch(ManageDevice manageDevice) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		intent.putExtra("INTENT_FROM_EAIR", mFromEair);
		
		// Types 0x4F37 and 0x4EE6 open the first switch screen, 0x4F38 and 0x4EEE the second, and
		// any other type, which from the switch list means 0x4EEF, the third.
		if (manageDevice.getDeviceType() == 0x4F37 || manageDevice.getDeviceType() == 0x4EE6) {
			intent.setClass(this, selectNewSwitch1Activity.class);
		} else if (manageDevice.getDeviceType() == 0x4F38 || manageDevice.getDeviceType() == 0x4EEE) {
			intent.setClass(this, selectNewSwitch2Activity.class);
		} else {
			intent.setClass(this, selectNewSwitch3Activity.class);
		}
		startActivity(intent);
		
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void singLinkMs3(ManageDevice manageDevice) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
			// Type 0x2723 opens the MS3 screen, 0x4F1B, 0x4EF7 and 0x4EF6 the meter screen, and
			// the remaining MS3-group types (0x4EB5, 0x4EDA) the MS4 screen.
			if(manageDevice.getDeviceType() == 0x2723){
				intent.setClass(this, selectMs3Activity.class);
				
			}else if(manageDevice.getDeviceType() == 0x4F1B || manageDevice.getDeviceType() == 0x4EF7||
					manageDevice.getDeviceType() == 0x4EF6){
				intent.setClass(this, SelectMeterMs4Activity.class);
			}else{
				intent.setClass(this, selectMs4Activity.class);
			}
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void singLinkSl(ManageDevice manageDevice) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		// Type 0x4ED3 goes to the new SL screen; every other type reaching here opens the main SL
		// control screen.
		if(manageDevice.getDeviceType() == 0x4ED3){
			intent.setClass(this, selectNewSlActivity.class);
		}else{
			intent.setClass(this, SelectSlMainControlActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
}
