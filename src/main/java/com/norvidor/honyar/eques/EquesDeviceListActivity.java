/*
 * Lists the devices bound to the SDK account and shows whether each one is online. onResume logs
 * in whenever icvss is null, and a login reply with code 4000 requests the device list. The
 * "bdylist" reply refills mDeviceList and mOnLineDeviceList and refreshes DeviceAdapter. Tapping a
 * row opens a video call only for an online device, and a long press asks whether to delete it. A
 * delete result triggers a new list request, and a pull-to-refresh also requests the list, one
 * request at a time. The add button closes the session before opening EquesAddDeviceActivity, and
 * onResume reconnects when the user returns.
 */
package com.norvidor.honyar.eques;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.activity.TitleActivity;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.eques.icvss.api.ICVSSListener;
import com.eques.icvss.api.ICVSSUserInstance;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EquesDeviceListActivity extends TitleActivity implements ICVSSListener {

	public static final int HANDLER_WAHT_MSGRESP = 0;

	public static final int HANDLER_WAHT_ONDISCONNECT = 1;

	private static final int HANDLER_WAHT_PING = 2;

	/**
	 * Static and null before the first onResume, and again after onDestroy or the add button;
	 * onResume opens a new session whenever it finds null.
	 */
	public static ICVSSUserInstance icvss;

	private boolean online;
	
	/**
	 * True while a list request started by pull-to-refresh is outstanding; any bdylist reply
	 * resets it.
	 */
	private boolean mOnRefresh = false;

	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	private ListView mDeviceListView;
	
	private EquesGetDeviceListResult mGetDeviceListResult;
	
	/**
	 * mDeviceList holds every bound device in reply order, while mOnLineDeviceList entries are
	 * matched to it by bid to find the online state.
	 */
	private List<EquesDeviceInfo> mDeviceList = new ArrayList<EquesDeviceInfo>();
	
	private List<EquesOnLineDeviceInfo> mOnLineDeviceList = new ArrayList<EquesOnLineDeviceInfo>();
	
	private DeviceAdapter mDeviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eques_device_list_layout);
		
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setTitle(R.string.device_list, R.color.black);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mDeviceListView = (ListView) findViewById(R.id.eques_device_listview);
		setListener();
		
		// The adapter reads mDeviceList directly, so clearing and refilling that list and then
		// calling notifyDataSetChanged redraws the rows.
		mDeviceAdapter = new DeviceAdapter();
		mDeviceListView.setAdapter(mDeviceAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (icvss == null) {
			icvss = ICVSSModule.getInstance(this).getIcvss();
			// Unlike the add screen, this logs in without checking equesIsLogin. The JPush alias
			// is set to the same user name passed to the login.
			icvss.equesLogin(this, "thirdparty.ecamzone.cc:8443", "demo_user", "YOUR_APP_KEY");
			JPushInterface.setAliasAndTags(this, "demo_user", null, null);
		}
	}
	
	private void setListener(){
		setRightButtonClick(R.drawable.m1_add,new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The session is closed here, so when the user comes back onResume finds icvss
				// null and logs in again. That login reply then reloads the list.
				icvss.equesUserLogOut();
				ICVSSModule.getInstance(EquesDeviceListActivity.this).closeIcvss();
				icvss = null;
				Intent i = new Intent(EquesDeviceListActivity.this, EquesAddDeviceActivity.class);
				startActivity(i);
			}
		});
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A device counts as online only if some online entry has the same bid and status
				// 1. For example, an entry for that bid with status 0 gives the offline toast, and
				// no uid is passed on.
				boolean isOnLine = false;
				String uid = null;
				for(EquesOnLineDeviceInfo info : mOnLineDeviceList){
					if (info.getBid().equals(mDeviceList.get(position).getBid()) && info.getStatus() == 1) {
						isOnLine = true;
						uid = info.getUid();
						break;
					}
				}
				if (isOnLine) {
					Intent i = new Intent(EquesDeviceListActivity.this, EquesVideoCallActivity.class);
					i.putExtra("uid", uid);
					startActivity(i);
				}else {
					CommonUnit.toastShow(EquesDeviceListActivity.this, R.string.eques_device_offline);
				}
			}
		});
		mDeviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, final int position,
					long l) {
				// Button 0 starts the delete and any other button does nothing. The list changes
				// only when the rmbdy_result reply triggers a new fetch.
				BLAlert.showAlert(EquesDeviceListActivity.this, R.string.eques_delete_device, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							icvss.equesDelDevice(mDeviceList.get(position).getBid());
							break;

						default:
							break;
						}
					}
				});
				// Returning true consumes the long press, so the item click listener does not also
				// open a video call.
				return true;
			}
		});
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// If the session is not logged in, or a refresh request is already pending, the
				// spinner is stopped at once. Otherwise the flag is set, and the bdylist reply
				// stops the spinner later.
				if (icvss.equesIsLogin()) {
					if (!mOnRefresh) {
						mOnRefresh = true;
						icvss.equesGetDeviceList();
					}else {
						mPullToRefreshScrollView.onRefreshComplete();
					}
				}else {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}

		});
	}

	@Override
	public void onDisconnect(int code) {
	}

	@Override
	public void onMeaasgeResponse(JSONObject json) {
		Message msg=new Message();
		msg.obj=json;
		msg.what= HANDLER_WAHT_MSGRESP;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onPingPong(int code) {

	}

	@Override
	protected void onDestroy() {
		// Releases the session only if it is still open; nulling the field lets the next onResume
		// start a new one.
		super.onDestroy();
		if (icvss != null) {
			icvss.equesUserLogOut();
			ICVSSModule.getInstance(this).closeIcvss();
			icvss = null;
		}
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WAHT_MSGRESP:
				JSONObject json = (JSONObject) msg.obj;
				String msgJson = json.toString();
				String method = json.optString("method");
				if ("login".equals(method)) {
					int code = json.optInt("code");
					if (code == 4000) {
						online = true;
						mHandler.sendEmptyMessage(HANDLER_WAHT_PING);
						// After a successful login the list is requested right away, so it fills
						// without a pull.
						icvss.equesGetDeviceList();
					}
				}else if (method.equals("bdylist")) {
					// The flag is cleared on every bdylist reply, even one that fails to parse, so
					// the next pull can send a new request.
					mOnRefresh = false;
					mGetDeviceListResult = JSON.parseObject(msgJson, EquesGetDeviceListResult.class);
					// Both lists are replaced only when the parsed reply has a bdylist; otherwise
					// the rows shown before stay on screen.
					if (mGetDeviceListResult != null && mGetDeviceListResult.getBdylist() != null) {
						mDeviceList.clear();
						mOnLineDeviceList.clear();
						mDeviceList.addAll(mGetDeviceListResult.getBdylist());
						mOnLineDeviceList.addAll(mGetDeviceListResult.getOnlines());
						mDeviceAdapter.notifyDataSetChanged();
					}
					// The spinner stops for every bdylist reply, including replies to requests
					// that pull-to-refresh did not start.
					mPullToRefreshScrollView.onRefreshComplete();
				}else if (method.equals("rmbdy_result")) {
					// A delete result triggers a fresh device list, which is how the removed
					// device drops out of the view.
					icvss.equesGetDeviceList();
				}
				break;
			case HANDLER_WAHT_ONDISCONNECT:
				String obj = (String) msg.obj;
				break;
			default:
				break;
			}
		};
	};
	
	class DeviceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored in the view's tag. The online state comes
		 * from the same bid and status 1 scan used for clicks.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.eques_device_list_item_layout, null);
				viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.deviceState = (TextView) convertView.findViewById(R.id.device_state);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			boolean isOnLine = false;
			for(EquesOnLineDeviceInfo info : mOnLineDeviceList){
				if (info.getBid().equals(mDeviceList.get(position).getBid()) && info.getStatus() == 1) {
					isOnLine = true;
					break;
				}
			}
			if (isOnLine) {
				viewHolder.deviceState.setText(R.string.eques_device_online);
			}else {
				viewHolder.deviceState.setText(R.string.eques_device_offline);
			}
			// Only null falls back to the name, so an empty nick still shows as a blank name. For
			// example, nick "Door" with name "cam1" shows "Door".
			if (mDeviceList.get(position).getNick() == null) {
				viewHolder.deviceName.setText(mDeviceList.get(position).getName());
			}else {
				viewHolder.deviceName.setText(mDeviceList.get(position).getNick());
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView deviceName;
			TextView deviceState;
		}
		
	}
	
}
