/*
 * Shows the saved devices in collapsible groups by device type, plus one group for devices with
 * lock value 2. A tap on a device runs a login or status request and then opens that device's
 * control screen. A Timer calls screenDevice every three seconds; it reloads the application-wide
 * device list from the database off the UI thread and posts a copy to fillGroups and initView,
 * which rebuild the list behind each adapter and show or hide each group header. Long-press menus
 * on headers and items reorder groups, edit devices or start AsyncTask deletions, which end with
 * another refresh. setApplication must be called before the view is created, because the first
 * timer pass reads the application object.
 */
package com.norvidor.honyar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.EditDeviceActivity;
import com.norvidor.honyar.activity.HomePageActivity;
import com.norvidor.honyar.activity.Ms3ControlActivity;
import com.norvidor.honyar.activity.Ms4ControlActivity;
import com.norvidor.honyar.activity.RmSubDeviceListActivity;
import com.norvidor.honyar.activity.S1HomeActivity;
import com.norvidor.honyar.activity.SceneLightAContral;
import com.norvidor.honyar.activity.SlMainControlActivity;
import com.norvidor.honyar.activity.Sp1ControlActivity;
import com.norvidor.honyar.activity.Sp2ControlActivity;
import com.norvidor.honyar.activity.Switch1ControlActivity;
import com.norvidor.honyar.activity.Switch2ControlActivity;
import com.norvidor.honyar.adapter.DeviceListAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.common.SharedFileUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.data.NewLightA;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on BaseFragment for getHelper, the database helper passed to every DAO and to LoginUnit.
 * setContentView overrides a BaseFragment method and returns the root view.
 */
public class DeviceListFragment extends BaseFragment{
	private Context mContext;
	/**
	 * Runs the callback-based logins for SP1, S1 and both RM groups, and the SDK-based SP2 and
	 * switch logins. It is built in setContentView around the fragment's database helper.
	 */
	private LoginUnit mLoginUnit;
	private SharedFileUnit mSharedFileUnit;
	private DatabaseHelper mDatabaseHelper;
	private BorderScrollView mDeviceScrollView;
	private LinearLayout mDeviceContentLayout;
	/**
	 * Each group's content view is inflated once in findView with no parent. Only setDevicePostion
	 * attaches these views to mDeviceContentLayout, in the stored group order.
	 */
	private View mSp1Content;
	private View mMs3Content;
	private View mSlContent;
	private View mRm1Content;
	private View mRm2Content;
	private View mSp2Content;
	private View mSwitchContent;
	private View mS1Content;
	private View mUnActiveContent;
	/**
	 * Group header rows. A tap toggles the group's list, a long press opens the group menu, and
	 * initView hides the header while its group is empty.
	 */
	private RelativeLayout mSp1Layout;
	private RelativeLayout mMs3Layout;
	private RelativeLayout mSlLayout;
	private RelativeLayout mRm1Layout;
	private RelativeLayout mRm2Layout;
	private RelativeLayout mSp2Layout;
	private RelativeLayout mSwitchLayout;
	private RelativeLayout mS1Layout;
	private RelativeLayout mUnActiveLayout;
	/**
	 * One ListView per group. Its visibility is the group's expanded state, which the header tap
	 * flips and initView forces to GONE when the group empties.
	 */
	private ListView mSp1ListView;
	private ListView mMs3ListView;
	private ListView mSlListView;
	private ListView mRm1ListView;
	private ListView mRm2ListView;
	private ListView mSp2ListView;
	private ListView mSwitchListView;
	private ListView mS1ListView;
	private ListView mUnActiveListView;
	/**
	 * Background view inside each header. It switches between the expanded and collapsed drawables
	 * together with the matching arrow.
	 */
	private RelativeLayout mSp1ItemLayout;
	private RelativeLayout mMs3ItemLayout;
	private RelativeLayout mSlItemLayout;
	private RelativeLayout mRm1ItemLayout;
	private RelativeLayout mRm2ItemLayout;
	private RelativeLayout mSp2ItemLayout;
	private RelativeLayout mSwitchItemLayout;
	private RelativeLayout mS1ItemLayout;
	private RelativeLayout mUnActiveItemLayout;
	private View mSp1Arrow;
	private View mMs3Arrow;
	private View mSlArrow;
	private View mRm1Arrow;
	private View mRm2Arrow;
	private View mSp2Arrow;
	private View mSwitchArrow;
	private View mS1Arrow;
	private View mUnActiveArrow;
	private ImageView mSp1IconView;
	private ImageView mMs3IconView;
	private ImageView mSlIconView;
	private ImageView mRm1IconView;
	private ImageView mRm2IconView;
	private ImageView mSp2IconView;
	private ImageView mSwitchIconView;
	private ImageView mS1IconView;
	/**
	 * initView sets these to the group size through the format_device_count string resource.
	 */
	private TextView mSp1CountText;
	private TextView mMs3CountText;
	private TextView mSlCountText;
	private TextView mRm1CountText;
	private TextView mRm2CountText;
	private TextView mSp2CountText;
	private TextView mSwitchCountText;
	private TextView mS1CountText;
	private TextView mUnActiveCountText;
	/**
	 * Each adapter is built once in setContentView over one of the group lists below. After that
	 * the lists are refilled in place and only notifyDataSetChanged is called, so the list objects
	 * must never be reassigned.
	 */
	private DeviceListAdapter mSp1Adapter;
	private DeviceListAdapter mMs3Adapter;
	private DeviceListAdapter mSlAdapter;
	private DeviceListAdapter mRm1Adapter;
	private DeviceListAdapter mRm2Adapter;
	private DeviceListAdapter mSp2Adapter;
	private DeviceListAdapter mSwitchAdapter;
	private DeviceListAdapter mS1Adapter;
	private DeviceListAdapter mUnActiveAdapter;
	/**
	 * Application object injected through setApplication. It holds the shared device list, the
	 * network units and the control-device field that the control screens are launched with.
	 */
	private RmtApplaction mApplication;
	private SettingUnit mSettingUnit;
	/**
	 * Fragment-side copy of the application device list. It is written on the Timer thread, and
	 * screenDevice hands the UI thread a snapshot of it, never the list itself.
	 */
	private List<ManageDevice> mAllDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Group lists filled by fillGroups on the UI thread. One device can sit in two of them: for
	 * example, a lock-2 device of an MS3 type is in both mNotActiveList and mMs3List.
	 */
	private List<ManageDevice> mSp1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mMs3List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSlList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mRm2List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mS1List = new ArrayList<ManageDevice>();
	private List<ManageDevice> mNotActiveList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mAllDeviceList_tmp = new ArrayList<ManageDevice>();
	/**
	 * Created in each setContentView call and cancelled in onDestroyView, so a timer lives only as
	 * long as its view.
	 */
	private Timer mTimer;
	
	private BLHonyarDataParse mBlHonyarDataParse;
	
	private BLHonyarDataParse mBLHonyarDataParse;
	private Gson mGson;
	
	private View mLeftShadow;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated with attachToRoot false; the caller attaches the returned view.
		View view = inflater.inflate(R.layout.device_list_layout, container, false);
		mSettingUnit = new SettingUnit(getActivity());
		// LoginUnit gets the activity and the fragment's database helper, so it can only be built
		// once the fragment is attached.
		mLoginUnit = new LoginUnit(getActivity(), getHelper());
		mSharedFileUnit = new SharedFileUnit(getActivity());
		
		mBLHonyarDataParse = new BLHonyarDataParse();
		mGson = new Gson();
		
		
		// findView must run before setLinstener and before the adapters are set, because both use
		// the views it looks up.
		findView(view);
		setLinstener();
		// Each adapter receives the same list object that fillGroups later clears and refills.
		mSp1Adapter = new DeviceListAdapter(getActivity(), mSp1List);
		mMs3Adapter = new DeviceListAdapter(getActivity(), mMs3List);
		mSlAdapter = new DeviceListAdapter(getActivity(), mSlList);
		mRm1Adapter = new DeviceListAdapter(getActivity(), mRm1List);
		mRm2Adapter = new DeviceListAdapter(getActivity(), mRm2List);
		mSp2Adapter = new DeviceListAdapter(getActivity(), mSp2List);
		mSwitchAdapter = new DeviceListAdapter(getActivity(), mSwitchList);
		mS1Adapter = new DeviceListAdapter(getActivity(), mS1List);
		mUnActiveAdapter = new DeviceListAdapter(getActivity(), mNotActiveList);
		mSp1ListView.setAdapter(mSp1Adapter);
		mMs3ListView.setAdapter(mMs3Adapter);
		mSlListView.setAdapter(mSlAdapter);
		mRm1ListView.setAdapter(mRm1Adapter);
		mRm2ListView.setAdapter(mRm2Adapter);
		mSp2ListView.setAdapter(mSp2Adapter);
		mSwitchListView.setAdapter(mSwitchAdapter);
		mS1ListView.setAdapter(mS1Adapter);
		mUnActiveListView.setAdapter(mUnActiveAdapter);
		mTimer = new Timer();
		// Delay 0 and period 3000 ms: the first screenDevice call starts at once on the timer's
		// own thread, then repeats every 3 seconds until cancel. Because of the zero delay,
		// mApplication must already be set.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				screenDevice();
			}
		}, 0, 3*1000);
		// The group content views are placed after the timer starts. Their visibility is still set
		// only later, by initView on the UI thread.
		setDevicePostion();

		return view;
	}
	
	/**
	 * Inflates the nine group blocks and caches their header, list, background, arrow, icon and
	 * count views. Every block is expected to reuse the same ids (device_item_bg, arrow,
	 * device_type_icon, device_count, device_type) inside its own header.
	 */
	private void findView(View view){
		mDeviceScrollView = (BorderScrollView) view.findViewById(R.id.device_scrollview);
		mDeviceContentLayout = (LinearLayout) view.findViewById(R.id.device_content_layout);
		// Inflated with a null parent so the views stay detached until setDevicePostion adds them.
		// Without a parent, their root layout parameters are not applied at inflation time.
		mSp1Content = getActivity().getLayoutInflater().inflate(R.layout.device_sp1_list_layout, null);
		mMs3Content = getActivity().getLayoutInflater().inflate(R.layout.device_ms3_list_layout, null);
		mSlContent = getActivity().getLayoutInflater().inflate(R.layout.device_sl_list_layout, null);
		mRm1Content = getActivity().getLayoutInflater().inflate(R.layout.device_rm1_list_layout, null);
		mRm2Content = getActivity().getLayoutInflater().inflate(R.layout.device_rm2_list_layout, null);
		mSp2Content = getActivity().getLayoutInflater().inflate(R.layout.device_sp2_list_layout, null);
		mSwitchContent = getActivity().getLayoutInflater().inflate(R.layout.device_switch_list_layout, null);
		mS1Content = getActivity().getLayoutInflater().inflate(R.layout.device_s1_list_layout, null);
		mUnActiveContent = getActivity().getLayoutInflater().inflate(R.layout.device_unactive_list_layout, null);
		
		mSp1Layout = (RelativeLayout) mSp1Content.findViewById(R.id.sp1_layout);
		mMs3Layout = (RelativeLayout) mMs3Content.findViewById(R.id.ms3_layout);
		mSlLayout = (RelativeLayout) mSlContent.findViewById(R.id.sl_layout);
		mRm1Layout = (RelativeLayout) mRm1Content.findViewById(R.id.rm1_layout);
		mRm2Layout = (RelativeLayout) mRm2Content.findViewById(R.id.rm2_layout);
		mSp2Layout = (RelativeLayout) mSp2Content.findViewById(R.id.sp2_layout);
		mSwitchLayout = (RelativeLayout) mSwitchContent.findViewById(R.id.switch_layout);
		mS1Layout = (RelativeLayout) mS1Content.findViewById(R.id.s1_layout);
		mUnActiveLayout = (RelativeLayout) mUnActiveContent.findViewById(R.id.unactive_layout);
		mSp1ListView = (ListView) mSp1Content.findViewById(R.id.sp1_listview);
		mMs3ListView = (ListView) mMs3Content.findViewById(R.id.ms3_listview);
		mSlListView = (ListView) mSlContent.findViewById(R.id.sl_listview);
		mRm1ListView = (ListView) mRm1Content.findViewById(R.id.rm1_listview);
		mRm2ListView = (ListView) mRm2Content.findViewById(R.id.rm2_listview);
		mSp2ListView = (ListView) mSp2Content.findViewById(R.id.sp2_listview);
		mSwitchListView = (ListView) mSwitchContent.findViewById(R.id.switch_listview);
		mS1ListView = (ListView) mS1Content.findViewById(R.id.s1_listview);
		mUnActiveListView = (ListView) mUnActiveContent.findViewById(R.id.unactive_listview);
		// Each lookup starts from a header, so the shared id device_item_bg resolves to that
		// header's own background view.
		mSp1ItemLayout = (RelativeLayout) mSp1Layout.findViewById(R.id.device_item_bg);
		mMs3ItemLayout = (RelativeLayout) mMs3Layout.findViewById(R.id.device_item_bg);
		mSlItemLayout = (RelativeLayout) mSlLayout.findViewById(R.id.device_item_bg);
		mRm1ItemLayout = (RelativeLayout) mRm1Layout.findViewById(R.id.device_item_bg);
		mRm2ItemLayout = (RelativeLayout) mRm2Layout.findViewById(R.id.device_item_bg);
		mSp2ItemLayout = (RelativeLayout) mSp2Layout.findViewById(R.id.device_item_bg);
		mSwitchItemLayout = (RelativeLayout) mSwitchLayout.findViewById(R.id.device_item_bg);
		mS1ItemLayout = (RelativeLayout) mS1Layout.findViewById(R.id.device_item_bg);
		mUnActiveItemLayout = (RelativeLayout) mUnActiveLayout.findViewById(R.id.device_item_bg);
		mSp1Arrow = mSp1Layout.findViewById(R.id.arrow);
		mMs3Arrow = mMs3Layout.findViewById(R.id.arrow);
		mSlArrow = mSlLayout.findViewById(R.id.arrow);
		mRm1Arrow = mRm1Layout.findViewById(R.id.arrow);
		mRm2Arrow = mRm2Layout.findViewById(R.id.arrow);
		mSp2Arrow = mSp2Layout.findViewById(R.id.arrow);
		mSwitchArrow = mSwitchLayout.findViewById(R.id.arrow);
		mS1Arrow = mS1Layout.findViewById(R.id.arrow);
		mUnActiveArrow = mUnActiveLayout.findViewById(R.id.arrow);
		// The unactive header gets no icon lookup, so it keeps whatever its layout defines.
		mSp1IconView = (ImageView) mSp1Layout.findViewById(R.id.device_type_icon);
		mMs3IconView = (ImageView) mMs3Layout.findViewById(R.id.device_type_icon);
		mSlIconView = (ImageView) mSlLayout.findViewById(R.id.device_type_icon);
		mRm1IconView = (ImageView) mRm1Layout.findViewById(R.id.device_type_icon);
		mRm2IconView = (ImageView) mRm2Layout.findViewById(R.id.device_type_icon);
		mSp2IconView = (ImageView) mSp2Layout.findViewById(R.id.device_type_icon);
		mSwitchIconView = (ImageView) mSwitchLayout.findViewById(R.id.device_type_icon);
		mS1IconView = (ImageView) mS1Layout.findViewById(R.id.device_type_icon);
		mSp1CountText = (TextView) mSp1Layout.findViewById(R.id.device_count);
		mMs3CountText = (TextView) mMs3Layout.findViewById(R.id.device_count);
		mSlCountText = (TextView) mSlLayout.findViewById(R.id.device_count);
		mRm1CountText = (TextView) mRm1Layout.findViewById(R.id.device_count);
		mRm2CountText = (TextView) mRm2Layout.findViewById(R.id.device_count);
		mSp2CountText = (TextView) mSp2Layout.findViewById(R.id.device_count);
		mSwitchCountText = (TextView) mSwitchLayout.findViewById(R.id.device_count);
		mS1CountText = (TextView) mS1Layout.findViewById(R.id.device_count);
		mUnActiveCountText = (TextView) mUnActiveLayout.findViewById(R.id.device_count);
		// The name texts are set once here and need no field, since nothing changes them later.
		TextView mSp1ItemNameText = (TextView) mSp1Layout.findViewById(R.id.device_type);
		TextView mMs3ItemNameText = (TextView) mMs3Layout.findViewById(R.id.device_type);
		TextView mSlItemNameText = (TextView) mSlLayout.findViewById(R.id.device_type);
		TextView mRm1ItemNameText = (TextView) mRm1Layout.findViewById(R.id.device_type);
		TextView mRm2ItemNameText = (TextView) mRm2Layout.findViewById(R.id.device_type);
		TextView mSp2ItemNameText = (TextView) mSp2Layout.findViewById(R.id.device_type);
		TextView mSwitchItemNameText = (TextView) mSwitchLayout.findViewById(R.id.device_type);
		TextView mS1ItemNameText = (TextView) mS1Layout.findViewById(R.id.device_type);
		TextView mUnActiveItemNameText = (TextView) mUnActiveLayout.findViewById(R.id.device_type);
		mSp1IconView.setBackgroundResource(R.drawable.groud_sp1);
		mMs3IconView.setBackgroundResource(R.drawable.group_ms3);
		mSlIconView.setBackgroundResource(R.drawable.group_sl);
		mRm1IconView.setBackgroundResource(R.drawable.group_rm1);
		mRm2IconView.setBackgroundResource(R.drawable.group_rm2);
		mSp2IconView.setBackgroundResource(R.drawable.group_sp2);
		mSwitchIconView.setBackgroundResource(R.drawable.group_switch);
		mS1IconView.setBackgroundResource(R.drawable.icon_s1);
		mSp1ItemNameText.setText(R.string.sp1);
		mMs3ItemNameText.setText(R.string.ms3);
		mSlItemNameText.setText(R.string.honyar_sl);
		mRm1ItemNameText.setText(R.string.rm1);
		mRm2ItemNameText.setText(R.string.rm2);
		mSp2ItemNameText.setText(R.string.sp2);
		mSwitchItemNameText.setText(R.string.honyar_switch);
		mS1ItemNameText.setText(R.string.sensor);
		mUnActiveItemNameText.setText(R.string.unactive);
		
		// Looked up in the root view, unlike the group views above.
		mLeftShadow = view.findViewById(R.id.left_shadow);
	}
	
	/**
	 * Rebuilds the group order from the list SettingUnit stores. For example, ["RM2","SP1"] shows
	 * the RM2 block above SP1. Unknown keys are ignored, and a group whose key is missing is never
	 * attached. The removeAllViews call is needed because Android throws if a view that already
	 * has a parent is added again.
	 */
	private void setDevicePostion(){
		mDeviceContentLayout.removeAllViews();
		// Each known key adds its block once per occurrence. A key repeated in the stored list
		// would therefore add an already attached view.
		for(String item:mSettingUnit.getDeviceOder()){
			if(item.equals("SP1")){
				mDeviceContentLayout.addView(mSp1Content);
			}else if(item.equals("SP2")){
				mDeviceContentLayout.addView(mSp2Content);
			}else if(item.equals("MS3")){
				mDeviceContentLayout.addView(mMs3Content);
			}else if(item.equals("SL")){
				mDeviceContentLayout.addView(mSlContent);
			}else if(item.equals("SWITCH")){
				mDeviceContentLayout.addView(mSwitchContent);
			}else if(item.equals("RM1")){
				mDeviceContentLayout.addView(mRm1Content);
			}else if(item.equals("RM2")){
				mDeviceContentLayout.addView(mRm2Content);
			}else if(item.equals("S1")){
				mDeviceContentLayout.addView(mS1Content);
			}else if(item.equals("UNACTIVE")){
				mDeviceContentLayout.addView(mUnActiveContent);
			}
		}
	}
	/**
	 * Group menu. Choice 0 moves the group to the top; choice 1 asks to delete the whole group.
	 * key must match one of the strings setDevicePostion recognises.
	 */
	private void showAletDialog(final String key,final List<ManageDevice> mlist){
		
		BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.device_bigType_long_click), 
				null, new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					// Example: order [SP1, SP2, MS3] with key MS3 becomes [MS3, SP1, SP2]. remove
					// drops only the first match, and add(0, key) puts the key first even when it
					// was missing. The order is saved before the views are rebuilt.
					List<String> items = mSettingUnit.getDeviceOder();
					items.remove(key);
					items.add(0, key);
					mSettingUnit.putDeviceOder(items);
					setDevicePostion();
					break;
				case 1:
					// The group list is passed as is; deleteDeviceList copies it before the task
					// runs.
					deleteDeviceList(mlist);
					break;
				default:
					break;
				}
			}
		}, null).show();
	}
	
	/**
	 * Wires scrolling, the header taps and long presses, and per-item tap and long press for every
	 * group. The casts below require the host activity to be HomePageActivity.
	 */
	private void setLinstener(){
		// Reaching the top of the scroll shows the host's title; scrolling into the middle hides
		// it.
		mDeviceScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() {
				((HomePageActivity)getActivity()).setTitleVisible();
			}
			@Override
			public void onMid() {
				((HomePageActivity)getActivity()).setTitleGone();
			}
		});
		// Each header long press opens the group menu with that group's key and its live list.
		mSp1Layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SP1", mSp1List);
				return false;
			}
		});
		mMs3Layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("MS3", mMs3List);
				return false;
			}
		});
		mSlLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SL", mSlList);
				return false;
			}
		});
		mRm1Layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showAletDialog("RM1", mRm1List);
				return false;
			}
		});
		mRm2Layout.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("RM2", mRm2List);
				return false;
			}
		});
		mSp2Layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SP2", mSp2List);
				return false;
			}
		});
		mSwitchLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("SWITCH", mSwitchList);
				return false;
			}
		});
		mS1Layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("S1", mS1List);
				return false;
			}
		});
		mUnActiveLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showAletDialog("UNACTIVE", mNotActiveList);
				return false;
			}
		});
		// Toggles the group open or closed. The list, the background drawable and the arrow always
		// change together, so their states stay in step.
		mSp1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSp1ListView.getVisibility() == View.GONE){
					mSp1ListView.setVisibility(View.VISIBLE);
					mSp1ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mSp1Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mSp1ListView.setVisibility(View.GONE);
					mSp1ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mSp1Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mMs3Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mMs3ListView.getVisibility() == View.GONE){
					mMs3ListView.setVisibility(View.VISIBLE);
					mMs3ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mMs3Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mMs3ListView.setVisibility(View.GONE);
					mMs3ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mMs3Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mSlLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSlListView.getVisibility() == View.GONE){
					mSlListView.setVisibility(View.VISIBLE);
					mSlItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mSlArrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mSlListView.setVisibility(View.GONE);
					mSlItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mSlArrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mRm1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mRm1ListView.getVisibility() == View.GONE){
					mRm1ListView.setVisibility(View.VISIBLE);
					mRm1ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mRm1Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mRm1ListView.setVisibility(View.GONE);
					mRm1ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mRm1Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mRm2Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mRm2ListView.getVisibility() == View.GONE){
					mRm2ListView.setVisibility(View.VISIBLE);
					mRm2ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mRm2Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mRm2ListView.setVisibility(View.GONE);
					mRm2ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mRm2Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mSp2Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSp2ListView.getVisibility() == View.GONE){
					mSp2ListView.setVisibility(View.VISIBLE);
					mSp2ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mSp2Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mSp2ListView.setVisibility(View.GONE);
					mSp2ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mSp2Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mSwitchLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mSwitchListView.getVisibility() == View.GONE){
					mSwitchListView.setVisibility(View.VISIBLE);
					mSwitchItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mSwitchArrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mSwitchListView.setVisibility(View.GONE);
					mSwitchItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mSwitchArrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mS1Layout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mS1ListView.getVisibility() == View.GONE){
					mS1ListView.setVisibility(View.VISIBLE);
					mS1ItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mS1Arrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mS1ListView.setVisibility(View.GONE);
					mS1ItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mS1Arrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		mUnActiveLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mUnActiveListView.getVisibility() == View.GONE){
					mUnActiveListView.setVisibility(View.VISIBLE);
					mUnActiveItemLayout.setBackgroundResource(R.drawable.device_item_expand_bg);
					mUnActiveArrow.setBackgroundResource(R.drawable.arrow_up);
				}else{
					mUnActiveListView.setVisibility(View.GONE);
					mUnActiveItemLayout.setBackgroundResource(R.drawable.device_item_bg);
					mUnActiveArrow.setBackgroundResource(R.drawable.arrow_down);
				}
			}
		});
		// 通过点击事件，跳转到相应的主控制界面
		mSp1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every item tap first checks the network. Without one, it shows err_on_network
				// and sends nothing.
				if(CommonUnit.checkNetwork(getActivity())){
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// A device still flagged new goes through the shortcut prompt, which logs
						// in by type either way. Otherwise SP1 logs in directly.
						if(manageDevice.isNews()){
							createShortcut(manageDevice);
						}else{
							loginSp1(manageDevice);
						}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		// Returning true consumes the long press, so the same item's tap handler does not also
		// fire.
		mSp1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mMs3ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The MS3 group also holds MS4 types, so the tap is routed by type. Any Throwable
				// from the login path is logged here instead of reaching the list view.
				try{
					if(CommonUnit.checkNetwork(getActivity())){
						ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
						// MS4 and NEW_MS4 read the switch status through loginMs4. MS4_METER does
						// nothing. Every other type in this group, in practice MS3, goes to
						// loginMs3.
						if (manageDevice.getDeviceType() == DeviceType.MS4
								|| manageDevice.getDeviceType() == DeviceType.NEW_MS4) {
							loginMs4(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.MS4_METER){
							// 该类型点击后不做处理
						} else {
							loginMs3(manageDevice);
						}
					}else{
						CommonUnit.toastShow(getActivity(), R.string.err_on_network);
					}
				}catch (Throwable e) {
					e.printStackTrace();
					Log.e(this.getClass().getName(), "setOnItemClickListener error", e);
				}
			}
		});
		
		mMs3ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mSlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					// The control device is set before any branch runs. toNewLightControl depends
					// on this, because it parses the reply against this application field.
					RmtApplaction.mControlDevice = manageDevice;
					if(manageDevice.isNews()){
						createShortcut(manageDevice);
					}else{
						// Once a device is no longer new, only the two scene types and NEW_LIGHT_A
						// have a branch. The main-unit SL types are reached only through the
						// shortcut prompt.
						if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
							loginSl(manageDevice);
						} else if(manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A){
							toNewLightControl(manageDevice);
						}
					}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mSlListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mSp2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					if(manageDevice.isNews()){
						createShortcut(manageDevice);
					}else{
						loginSp2(manageDevice);
					}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mSp2ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mS1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					if(manageDevice.isNews()){
						createShortcut(manageDevice);
					}else{
						loginS1(manageDevice);
					}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mS1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
			
		});
		
		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					if(manageDevice.isNews()){
						createShortcut(manageDevice);
					}else{
						loginSwitch(manageDevice);
					}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mSwitchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mRm1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					// Both RM groups use the same rm2LoginMoth call. On success its callback gets
					// a device and opens the RM sub-device list.
					final ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {
						
						@Override
						public void success(ManageDevice manageDevice) {
							toRmActivity(manageDevice);
						}
					});
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mRm1ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		mRm2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CommonUnit.checkNetwork(getActivity())){
					final ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
					mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {
						
						@Override
						public void success(ManageDevice manageDevice) {
							toRmActivity(manageDevice);							
						}
					});
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_on_network);
				}
			}
		});
		
		mRm2ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return true;
			}
		});
		
		// Taps on inactive devices do nothing. Only the long-press menu applies to them.
		mUnActiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		mUnActiveListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Inactive items get the same edit and delete menu as the other groups.
				ManageDevice manageDevice = (ManageDevice) parent.getAdapter().getItem(position);
				showAletDialog(manageDevice);
				return false;
			}
			
		});
	}
	
	//读取新A灯状态后进入控制界面
	private void toNewLightControl(final ManageDevice manageDevice){
		// Reads the new A-light's state and opens its control screen only on success. The request
		// is built from the parser's getNewLightA bytes for this device and sent through
		// DataSendUtils rather than NetUnit.
		DataSendUtils mDataSendUtils = new DataSendUtils();
		String sendData = BLNetworkParser.setData(manageDevice, mBLHonyarDataParse.getNewLightA());
		// One dialog is created up front and shown in onPreExecute. Touches outside it are ignored
		// while it waits.
		final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
		mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack(){

			@Override
			public void onPreExecute() {
				mMyProgressDialog.setCanceledOnTouchOutside(false);
				mMyProgressDialog.setMessage(getString(R.string.logining));
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String resultData) {
				// A null reply means no answer arrived, so only a network error is shown.
				if(resultData != null){
					// The reply is decoded against the application's control device, which the
					// caller sets before this method. Code 0 means success; any other code is
					// turned into a message by ErrCodeParseUnit.
					ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, resultData);
					if(result.getCode() == 0){
						// The four parsed fields are copied onto the device, which is then stored
						// as the control device, so the control screen starts from the light's
						// current colour temperature, brightness, switch and scene mode.
						NewLightA newLightStatue = mBLHonyarDataParse.paraseNewLightA(result.getData());
						manageDevice.setHonyarNewLight_colorTemp(newLightStatue.tempColor);
						manageDevice.setHonyarNewLight_bright(newLightStatue.bright);
						manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
						manageDevice.setHonyarNewLight_sceenMode(newLightStatue.sceenMode);
						mApplication.mControlDevice = manageDevice;
						Intent intent = new Intent(getActivity(), SceneLightAContral.class);
						startActivity(intent);
					}else{
						CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), result.getCode()));
					}
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
				// Dismissed on every path, after any toast or navigation.
				mMyProgressDialog.dismiss();
			}
			
		});
	}

	
	/**
	 * Item menu. Choice 0 opens the edit screen; choice 1 asks whether to delete this one device.
	 */
	private void showAletDialog(final ManageDevice manageDevice){
		
		BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.device_item_long_click), 
				null, new BLListAlert.OnAlertSelectId() {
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
	 * Shown on the first tap of a device flagged new. Both answers log in by type. Only choice 0
	 * also records a shortcut and clears the new flag, so any other answer brings the prompt back
	 * on the next tap.
	 */
	private void createShortcut(final ManageDevice manageDevice){
		BLAlert.showAlert(getActivity(), R.string.creat_shortcut_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					//确定创建快捷方式
					try{
						// Type dispatch: the seven SP2-family types use the SP2 SDK login and type
						// 0 uses the SP1 login. Then come the two switch types, MS3, the four SL
						// types, NEW_LIGHT_A and S1. Any other type starts no login.
						if(manageDevice.getDeviceType() == DeviceType.SP2_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_16A
								|| manageDevice.getDeviceType() == DeviceType.SPMINI
								|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
								|| manageDevice.getDeviceType() == DeviceType.SP2_II_10A
								|| manageDevice.getDeviceType() == DeviceType.SP2_II_16A){
							loginSp2(manageDevice);
						}else if(manageDevice.getDeviceType() == 0){
							loginSp1(manageDevice);
						}else if(manageDevice.getDeviceType() == DeviceType.SWITCH1
								|| manageDevice.getDeviceType() == DeviceType.SWITCH2){
							loginSwitch(manageDevice);
							
						}else if(manageDevice.getDeviceType() == DeviceType.MS3){
							loginMs3(manageDevice);
						}else if(manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
								|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
								|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B){
							loginSl(manageDevice);
						}else if(manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A){
							toNewLightControl(manageDevice);
						}else if(manageDevice.getDeviceType() == DeviceType.S1){
							loginS1(manageDevice);
						}
						// The shortcut row is created even when no login branch matched. It gets
						// the device id, a fixed 0, the MAC and the name.
						ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
						shortcutDataDao.createShortcut(manageDevice.getId(),0,manageDevice.getDeviceMac(),manageDevice.getDeviceName());
						
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
						// Clearing the flag and saving it means later taps skip this prompt. An
						// SQLException is printed, and that stops the steps that follow it.
						manageDevice.setNews(false);
						manageDeviceDao.createOrUpdate(manageDevice);
					}catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				default:
					// Same type dispatch as choice 0, but nothing is written, so the device stays
					// new.
					if(manageDevice.getDeviceType() == DeviceType.SP2_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_16A
							|| manageDevice.getDeviceType() == DeviceType.SPMINI
							|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
							|| manageDevice.getDeviceType() == DeviceType.SP2_II_10A
							|| manageDevice.getDeviceType() == DeviceType.SP2_II_16A){
						loginSp2(manageDevice);
					}else if(manageDevice.getDeviceType() == 0){
						loginSp1(manageDevice);
					}else if(manageDevice.getDeviceType() == DeviceType.SWITCH1
							|| manageDevice.getDeviceType() == DeviceType.SWITCH2){
						loginSwitch(manageDevice);
						
					}else if(manageDevice.getDeviceType() == DeviceType.MS3){
						loginMs3(manageDevice);
					}else if(manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
							|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B){
						loginSl(manageDevice);
					}else if(manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A){
						toNewLightControl(manageDevice);
					}else if(manageDevice.getDeviceType() == DeviceType.S1){
						loginS1(manageDevice);
					}
					break;
				}
			}
		});
	}
	
	//SP1登录
	private void loginSp1(ManageDevice manageDevice) {
		// The control screen opens only from LoginUnit's success callback; this fragment handles
		// no failure path here.
		mLoginUnit.sp1Login(manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(ManageDevice manageDevice) {
				toSp1Activity(manageDevice);
			}
		});
	}
	
	//S1 登陆
	private void loginS1(ManageDevice manageDevice) {
		mLoginUnit.s1Login(manageDevice, new LoginUnit.LoginCallBack() {
			
			@Override
			public void success(ManageDevice manageDevice) {
				toS1Activity(manageDevice);
			}
		});
	}
	
	//MS3登录
	private void loginMs3(final ManageDevice manageDevice){
		// Sends the library's SP2 refresh bytes, wrapped for this device, as the login request.
		// The control screen opens only when the reply decodes to code 0.
		BLNetworkDataParse networkDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = networkDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		// The shared NetUnit is created lazily on the application object and reused by loginMs4
		// and loginSl.
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				// The dialog is created in onPreExecute, which runs before onPostExecute dismisses
				// it. The callback's own field ties each dialog to its request.
				mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				// A null result, where the reply could not be decoded, gives a generic network
				// error. A non-zero code gives the parsed error message instead.
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if(result != null && result.getCode() == 0){
					toMs3Activity(manageDevice);
				}else if(result != null){
					CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), result.getCode()));
				}else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
		
	}
	//MS4登录
	private void loginMs4(final ManageDevice manageDevice){
		// Same flow as loginMs3, but the request holds the MS4 switch-status bytes from a local
		// parser. On success it opens the MS4 screen itself rather than through a helper.
		BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
		String sendData = BLNetworkParser.setData(manageDevice,
				mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes());
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(getActivity());
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (result != null && result.getCode() == 0) {
					mApplication.mControlDevice = manageDevice;
					Intent intent = new Intent();
					intent.setClass(getActivity(), Ms4ControlActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				} else if (result != null) {
					CommonUnit.toastShow(getActivity(), ErrCodeParseUnit
							.parser(getActivity(), result.getCode()));
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
	}
	
	//SL登录
	private void loginSl(final ManageDevice manageDevice){
		// Uses the same SP2 refresh request as loginMs3. On code 0, only the two scene and two
		// main-unit SL types open the SL main screen; other types close the dialog without
		// navigating.
		BLNetworkDataParse networkDataParse = BLNetworkDataParse.getInstance();
		byte[] refreshData = networkDataParse.BLSP2RefreshBytes();
		String sendData = BLNetworkParser.setData(manageDevice, refreshData);
		if(mApplication.mNetUnit == null){
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
				if(result != null && result.getCode() == 0){
					if(manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
							|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
							|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
							|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480){
						toSlMainActivity(manageDevice);
					}

				}else if(result != null){
					CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), result.getCode()));
				}else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
		
	}
	
	//SP2登录
	private void loginSp2(ManageDevice manageDevice){
		// LoginUnit handles the whole SDK login and what follows it. This fragment passes the
		// application object and gets no callback.
		mLoginUnit.Sp2LoginSdk(manageDevice, mApplication);
	}
	
	//开关登录
	private void loginSwitch(ManageDevice manageDevice){
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}
	
	// 跳转到编辑设备界面
	private void toEditDeviceActivity(ManageDevice manageDevice) {
		// The edit screen gets the device only through the application's control-device field; the
		// Intent carries no extras.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditDeviceActivity.class);
		startActivity(intent);
	}
	
	// 删除单个设备
	private void deleteDevice(final ManageDevice manageDevice) {
		// Asks for confirmation. Only choice 0 starts DeleteDeviceTask.
		BLAlert.showAlert(getActivity(), R.string.delete_device_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0://确定删除
					new DeleteDeviceTask().execute(manageDevice);
					break;
				default:
					break;
				}
			}
		});
	}
	
	// 删除单类设备
	private void deleteDeviceList(final List<ManageDevice> devices) {
		// Asks for confirmation. Only choice 0 starts the task that deletes every device in the
		// group.
		BLAlert.showAlert(getActivity(), R.string.delete_device_list_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0://确定删除
					// A copy of the group list is passed, since the timer refills the live one.
					new DeleteDeviceListTask().execute(new ArrayList<ManageDevice>(devices));
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void checkAllDeviceList(){
		if(mAllDeviceList != null && mAllDeviceList_tmp != null){
			mAllDeviceList_tmp.clear();
			mAllDeviceList.clear();
			mAllDeviceList.addAll(mApplication.allDeviceList);
			for(ManageDevice inDevice:mAllDeviceList){
				boolean hasAdded = false;
				for(ManageDevice outDevice: mAllDeviceList_tmp){
					if(outDevice.getDeviceMac().equals(inDevice.getDeviceMac())){
						hasAdded = true;
						break;
					}
				}
				if(!hasAdded){
					mAllDeviceList_tmp.add(inDevice);
				}
			}
			mAllDeviceList.clear();
			mAllDeviceList.addAll(mAllDeviceList_tmp);
		}
	}
	
	// 分类设备
	private void screenDevice() {
		// This runs on the Timer thread every 3 seconds and also on the UI thread after a delete.
		// It re-reads every device from the database on each call and replaces the
		// application-wide list. The group lists are then rebuilt in place on the UI thread.
		if (mApplication.mBlNetworkSdk == null) {
			// Sets up the application's network SDK before the first pass uses it.
			RmtApplaction.getInstance().initBLNetWork();
		}
		try{
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
					getHelper());
			// The shared list is cleared before the query. If the query fails after that, the
			// shared list stays empty while mAllDeviceList keeps the previous pass's devices.
			mApplication.allDeviceList.clear();
			mApplication.allDeviceList.addAll(manageDeviceDao.queryForAll());			
			mAllDeviceList.clear();
			mAllDeviceList.addAll(mApplication.allDeviceList);

		}catch (SQLException e) {
			e.printStackTrace();
		}
		// getActivity() is null once the fragment is detached. The group lists are then left as
		// they are, and no view update is posted.
		if(getActivity() != null){
			// Copied on this thread, so the UI runnable works on a fixed snapshot while the next
			// pass rewrites mAllDeviceList.
			final List<ManageDevice> devices = new ArrayList<ManageDevice>(mAllDeviceList);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// fillGroups must finish before initView, because initView reads the group
					// sizes to show counts and hide empty groups.
					fillGroups(devices);
					initView();
				}
			});
		}
	}
	
	/**
	 * Must run on the UI thread, since the group lists back the adapters. The parameter is a copy
	 * of one pass's devices, so the next timer pass cannot change it meanwhile.
	 */
	private void fillGroups(List<ManageDevice> devices) {
		// All nine lists are cleared first, so each pass reflects only the snapshot. A device that
		// was deleted vanishes from every group.
		mSp1List.clear();
		mMs3List.clear();
		mSlList.clear();
		mRm1List.clear();
		mRm2List.clear();
		mSp2List.clear();
		mSwitchList.clear();
		mS1List.clear();
		mNotActiveList.clear();
		// Two separate checks run for each device: the lock test chooses among inactive, SP1, SP2
		// and switch, then a type test chooses among RM, MS3, SL and S1. A lock-2 device of an RM
		// type, for example, lands in both mNotActiveList and mRm2List.
		for (int i = 0; i < devices.size(); i++) {
			//未激活设备
			if(devices.get(i).getDeviceLock() == 2){
				mNotActiveList.add(devices.get(i));
			}else{
				//SP1
				if (devices.get(i).getDeviceType() == 0) {
					mSp1List.add(devices.get(i));
				}
				//SP2
				else if (devices.get(i).getDeviceType() == DeviceType.SP2_10A
						|| devices.get(i).getDeviceType() == DeviceType.SP2_16A
						|| devices.get(i).getDeviceType() == DeviceType.SPMINI
						|| devices.get(i).getDeviceType() == DeviceType.SP2_HONYAR_II_10A
						|| devices.get(i).getDeviceType() == DeviceType.SP2_HONYAR_II_16A
						|| devices.get(i).getDeviceType() == DeviceType.SP2_II_10A
						|| devices.get(i).getDeviceType() == DeviceType.SP2_II_16A) {
					mSp2List.add(devices.get(i));
				}
				//SWITCH
				else if (devices.get(i).getDeviceType() == DeviceType.SWITCH1
						|| devices.get(i).getDeviceType() == DeviceType.SWITCH2) {
					mSwitchList.add(devices.get(i));
				} 				
			}
			
			
			//RM
			if (devices.get(i).getDeviceType() == DeviceType.RM_HOME
					|| devices.get(i).getDeviceType() == DeviceType.RM_PRO
					|| devices.get(i).getDeviceType() == DeviceType.RM2) {
				mRm2List.add(devices.get(i));
			} else {
				//MS3
				if (devices.get(i).getDeviceType() == DeviceType.MS3) {
					mMs3List.add(devices.get(i));
				} else if(devices.get(i).getDeviceType() == DeviceType.MS4
						|| devices.get(i).getDeviceType() == DeviceType.NEW_MS4
						|| devices.get(i).getDeviceType() == DeviceType.MS4_METER ){
					//MS4
					mMs3List.add(devices.get(i));
				} else if (devices.get(i).getDeviceType() == DeviceType.SL_MAIN_D800
						|| devices.get(i).getDeviceType() == DeviceType.SL_MAIN_D480
						|| devices.get(i).getDeviceType() == DeviceType.NEW_LIGHT_A
						|| devices.get(i).getDeviceType() == DeviceType.SL_SCENE_A
						|| devices.get(i).getDeviceType() == DeviceType.SL_SCENE_B){
					//SL
					mSlList.add(devices.get(i));
				}else if(devices.get(i).getDeviceType() == DeviceType.S1){
					//S1
					mS1List.add(devices.get(i));
				}
			}
		}
	}
	
	/**
	 * Must run on the UI thread after fillGroups. A non-empty group shows its header with its
	 * count, for example 3 devices give format_device_count with 3. An empty group hides both the
	 * header and the list, so it reopens collapsed. A non-empty group's list visibility is left
	 * alone, so the expanded state survives the three-second refreshes.
	 */
	private void initView() {
		if (!mSp1List.isEmpty()) {
			mSp1Layout.setVisibility(View.VISIBLE);
			mSp1CountText.setText(getString(R.string.format_device_count, (mSp1List.size())));
		} else {
			mSp1Layout.setVisibility(View.GONE);
			mSp1ListView.setVisibility(View.GONE);
		}
		if (!mMs3List.isEmpty()) {
			mMs3Layout.setVisibility(View.VISIBLE);
			mMs3CountText.setText(getString(R.string.format_device_count, (mMs3List.size())));
		} else {
			mMs3Layout.setVisibility(View.GONE);
			mMs3ListView.setVisibility(View.GONE);
		}

		if (!mSlList.isEmpty()) {
			mSlLayout.setVisibility(View.VISIBLE);
			mSlCountText.setText(getString(R.string.format_device_count, (mSlList.size())));
		} else {
			mSlLayout.setVisibility(View.GONE);
			mSlListView.setVisibility(View.GONE);
		}
		
		if (!mRm1List.isEmpty()) {
			mRm1Layout.setVisibility(View.VISIBLE);
			mRm1CountText.setText(getString(R.string.format_device_count, (mRm1List.size())));
		} else {
			mRm1Layout.setVisibility(View.GONE);
			mRm1ListView.setVisibility(View.GONE);
		}
		
		if (!mRm2List.isEmpty()) {
			mRm2Layout.setVisibility(View.VISIBLE);
			mRm2CountText.setText(getString(R.string.format_device_count, (mRm2List.size())));
		} else {
			mRm2Layout.setVisibility(View.GONE);
			mRm2ListView.setVisibility(View.GONE);
		}
		if (!mSp2List.isEmpty()) {
			mSp2Layout.setVisibility(View.VISIBLE);
			mSp2CountText.setText(getString(R.string.format_device_count, (mSp2List.size())));
		} else {
			mSp2Layout.setVisibility(View.GONE);
			mSp2ListView.setVisibility(View.GONE);
		}
		if (!mSwitchList.isEmpty()) {
			mSwitchLayout.setVisibility(View.VISIBLE);
			mSwitchCountText.setText(getString(R.string.format_device_count, (mSwitchList.size())));
		} else {
			mSwitchLayout.setVisibility(View.GONE);
			mSwitchListView.setVisibility(View.GONE);
		}
		if (!mS1List.isEmpty()) {
			mS1Layout.setVisibility(View.VISIBLE);
			mS1CountText.setText(getString(R.string.format_device_count, (mS1List.size())));
		} else {
			mS1Layout.setVisibility(View.GONE);
			mS1ListView.setVisibility(View.GONE);
		}
		if (!mNotActiveList.isEmpty()) {
			mUnActiveLayout.setVisibility(View.VISIBLE);
			mUnActiveCountText.setText(getString(R.string.format_device_count, 
					(mNotActiveList.size())));
		} else {
			mUnActiveLayout.setVisibility(View.GONE);
			mUnActiveListView.setVisibility(View.GONE);
		}
		// Every adapter is notified on each pass, even when its list did not change, because all
		// lists were cleared and refilled.
		mSp1Adapter.notifyDataSetChanged();
		mMs3Adapter.notifyDataSetChanged();
		mSlAdapter.notifyDataSetChanged();
		mRm1Adapter.notifyDataSetChanged();
		mRm2Adapter.notifyDataSetChanged();
		mSp2Adapter.notifyDataSetChanged();
		mSwitchAdapter.notifyDataSetChanged();
		mS1Adapter.notifyDataSetChanged();
		mUnActiveAdapter.notifyDataSetChanged();
	}
	// 以下是页面跳转
	/**
	 * 跳转到S1HomeActivity界面
	 * 
	 * @param manageDevice
	 */
	private void toS1Activity(ManageDevice manageDevice) {
		// Each screen-opening helper first stores the device as the application's control device,
		// the only way the target screen receives it. It then applies the roll_up and roll
		// transition.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), S1HomeActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void toSp1Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Sp1ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	private void toMs3Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Ms3ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toMs4Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Ms4ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSlMainActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), SlMainControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSp2Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Sp2ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void toSwitch1Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Switch1ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void toSwitch2Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), Switch2ControlActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toRmActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), RmSubDeviceListActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs only while the shared list is empty, for example on a fresh start. The network unit
		// is set up or restarted, probing restarts, and every stored device is registered with the
		// network layer.
		if (mApplication.allDeviceList.isEmpty()) {
			if (mApplication.mBlNetworkUnit == null) {
				mApplaction.initBLNetWork();
			}else{
				mApplication.mBlNetworkUnit.networkRestart();
			}
			mApplication.mBlNetworkUnit.probeRestart();
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				mApplication.allDeviceList.clear();
				mApplication.allDeviceList.addAll(manageDeviceDao.queryForAll());
				// Each device's type is cast to int and turned into a string, for example 42
				// becomes "42", then looked up in newSdkDevices. A match goes to the newer SDK;
				// anything else goes to the older network unit.
				for (ManageDevice manageDevice : mApplication.allDeviceList) {
					if(!mApplication.newSdkDevices.contains(""+(int) manageDevice.getDeviceType())){
						ScanDevice scanDevice = new ScanDevice();
						scanDevice.deviceName = manageDevice.getDeviceName();
						scanDevice.deviceType = manageDevice.getDeviceType();
						scanDevice.id = manageDevice.getTerminalId();
						scanDevice.lock = manageDevice.getDeviceLock();
						scanDevice.mac = manageDevice.getDeviceMac();
						scanDevice.password = manageDevice.getDevicePassword();
						scanDevice.publicKey = manageDevice.getPublicKey();
						scanDevice.subDevice = (short) manageDevice.getSubDevice();
						// Devices with an empty name are not added to the older network unit.
						if(!TextUtils.isEmpty(scanDevice.deviceName)){
							mApplication.mBlNetworkUnit.addDevice(scanDevice);
						}
					}else{
						com.norvidor.honyar.data.ScanDevice scanDevice =
								new com.norvidor.honyar.data.ScanDevice();
						scanDevice.setName(manageDevice.getDeviceName());
						scanDevice.setType(String.valueOf(manageDevice.getDeviceType()));
						scanDevice.setId(manageDevice.getTerminalId());
						scanDevice.setLock(manageDevice.getDeviceLock());
						scanDevice.setMac(manageDevice.getDeviceMac());
						scanDevice.setPassword(manageDevice.getDevicePassword());
						scanDevice.setKey(manageDevice.getPublicKey());
						scanDevice.setSubdevice(manageDevice.getSubDevice());
						// The newer SDK takes a request built by BLNetworkParser.addDevice. Its
						// reply is only printed.
						String result = mApplication.mBlNetworkSdk.requestDispatch(
								BLNetworkParser.addDevice(scanDevice));
						System.out.println(result);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must be called before setContentView runs, because the first timer pass and onResume read
	 * this field straight away.
	 */
	public void setApplication(RmtApplaction Application) {
		this.mApplication = Application;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the periodic screenDevice calls once the view is gone. A pass already running can
		// still finish.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	
	// 删除单类设备
	class DeleteDeviceListTask extends AsyncTask<List<ManageDevice>, Void, Void> {
		/**
		 * Shows a dialog and, for each device in the group copy, removes the database row, SDK
		 * entry, shared-list entry, scene content and shortcuts. It then refreshes the groups on
		 * the UI thread.
		 */
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(List<ManageDevice>... params) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
						getHelper());
				if (params[0] != null) {
					int len = params[0].size();
					for(int i=0;i<len;i++){
						manageDeviceDao.deleteDevice(params[0].get(i));
						// The device's MAC is passed to the SDK's requestDispatch, which pairs
						// with the add-device request made in onResume.
						mApplication.mBlNetworkSdk.requestDispatch(params[0].get(i).getDeviceMac());
						mApplication.allDeviceList.remove(params[0].get(i));
						SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
						sceneContentDataDao.deleteSceneContentByDeviceId(params[0].get(i).getId());
						ShortcutDataDao mShortcutDataDao = new ShortcutDataDao(getHelper());
						// Group shortcuts are removed by device type here, while DeleteDeviceTask
						// removes them by type and device id.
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
			// Runs on the UI thread, so this refresh does its database read there. The dialog
			// closes only after that, and then the shortcuts are updated.
			screenDevice();
			myProgressDialog.dismiss();
			CommonUnit.updateShortCuts(getActivity());
		}
	}
	
	
	// 删除单个设备
	class DeleteDeviceTask extends AsyncTask<ManageDevice, Void, Void> {
		/**
		 * Single-device version of the group delete, using the same steps. Shortcuts are removed
		 * through deleteShortcut_allSubDevs with both the type and the id.
		 */
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ManageDevice... params) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
						getHelper());
				// The database row goes first. An SQLException there skips the SDK, shared-list,
				// scene and shortcut removals.
				manageDeviceDao.deleteDevice(params[0]);
				mApplication.mBlNetworkSdk.requestDispatch(params[0].getDeviceMac());
				mApplication.allDeviceList.remove(params[0]);
				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				sceneContentDataDao.deleteSceneContentByDeviceId(params[0].getId());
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
			// Same closing steps as the group task: refresh the groups, close the dialog, then
			// update the shortcuts.
			screenDevice();
			myProgressDialog.dismiss();
			CommonUnit.updateShortCuts(getActivity());
		}
	}
	
}
