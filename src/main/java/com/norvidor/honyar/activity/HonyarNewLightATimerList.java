/*
 * Shows the controlled device's periodic timer tasks as a list and keeps the list in step with the
 * device. Each resume queries all timers, parses the reply with ModuleTimerParse into
 * mNewLightPreiodTask, deletes every entry whose enable flag is 0 from both the device and the
 * list, and hands the result to mControlDevice. The adapter and the long-press, toggle and refresh
 * handlers all work on that one list, so each change is followed by notifyDataSetChanged. Tapping
 * a row opens NewLighrTimeEditActivity for that position; long-pressing offers deletion.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.entity.receiver.PassThroughReceive;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * mApplication and the title helpers setTitleVisible, setTitleGone and isTitleShowed are inherited
 * from BaseTitleActivity.
 */
public class HonyarNewLightATimerList extends BaseTitleActivity{
	/**
	 * Sent as the INTENT_EDIT_TYPE extra when a row is tapped.
	 */
	public static final int TASK_PERIOD = 1;
	private ModuleTimerParse          mModuleTimerParse;
	private BLHonyarDataParse 		  mBlHonyarDataParse;
	private ManageDevice              mControlDevice;
	private Gson                      mGson;
	private BorderScrollView          mTimerScrollView;
	private ListView                  mPeriodListView;
	private PeriodicTaskAdapter       mPeriodicTaskAdapter;
	/**
	 * The only list of tasks: the adapter holds this same instance and mControlDevice is given it
	 * after each change, so edits here must be followed by notifyDataSetChanged to appear on
	 * screen.
	 */
	private ArrayList<PeriodInfo> mNewLightPreiodTask = new ArrayList<PeriodInfo>();
	private Button                    mAddTimerButton;
	private DataSendUtils             dataSend;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_timer_list_layout);
		setBackVisible();
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setTitle(R.string.date_task);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		// Read once at creation; getTimeList and setEnableStatus read mApplication.mControlDevice
		// instead.
		mControlDevice = RmtApplaction.mControlDevice;
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mBlHonyarDataParse = new BLHonyarDataParse();
		dataSend = new DataSendUtils();
		mGson = new Gson();
		findView();
		setListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume makes the list reload after returning from the edit screen.
		getTimeList();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		mPeriodListView = (ListView) findViewById(R.id.period_listview);
		mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
		mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
		// The adapter keeps a reference to mNewLightPreiodTask rather than a copy, which is why
		// getTimeList clears and refills it in place instead of replacing it.
		mPeriodicTaskAdapter = new PeriodicTaskAdapter(mNewLightPreiodTask);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getNewIntent(intent);
	}

	private void getNewIntent(Intent intent) {
	
		
	}

	private void toActivity(Class T, int position) {
		Intent intent = new Intent();
		intent.setClass(this, T);

		startActivity(intent);
	}

	/**
	 * Removes the entry only from the local list and redraws; nothing is sent to the device, and
	 * position must still be valid when the choice is made.
	 */
	private void showDeleteDialog(final int position) {
		BLListAlert.showAlert(this, null,
				getResources().getStringArray(R.array.delete_selector), null,
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						mNewLightPreiodTask.remove(position);
						refreshData();
					}
				}, null);
	}

	/**
	 * @param periodInfo
	 *            method info:编辑定时器
	 */
	private void editPeriodTask(final PeriodInfo periodInfo) {
		// Encodes the period as an edit command, wraps it for the device and sends it through
		// dataSend; a null reply shows a network error, a nonzero code in the JSON reply is turned
		// into a message, and the local list is left as it is.
		dataSend.sendData(BLNetworkParser.setTimeData(mControlDevice,
				mModuleTimerParse.editPeriodTask(periodInfo)),
				new AsyncTaskSdkCallBack() {
					// Built when the callback object is constructed, so the dialog exists before
					// onPreExecute shows it and is dismissed on every reply path.
					MyProgressDialog myProgressDialog = MyProgressDialog
							.createDialog(HonyarNewLightATimerList.this);
					@Override
					public void onPreExecute() {
						myProgressDialog.setMessage(R.string.saving);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(String resultData) {
						if (resultData != null) {
							PassThroughReceive receive = mGson.fromJson(resultData,
									PassThroughReceive.class);
							if(receive.code!=0){
								CommonUnit.toastShow(HonyarNewLightATimerList.this, ErrCodeParseUnit.parser(HonyarNewLightATimerList.this,
										receive.code));
							}
						}else {
							CommonUnit.toastShow(HonyarNewLightATimerList.this, R.string.err_network);
							
						}
						myProgressDialog.dismiss();
					}

				});
	}

	private void refreshData() {
		mPeriodicTaskAdapter.notifyDataSetChanged();
	}

	private void setListener() {
		// 滑动时对titilie显示的监听
		mTimerScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop() {
				setTitleVisible();
			}

			@Override
			public void onMid() {
				setTitleGone();
			}
		});

		mAddTimerButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HonyarNewLightATimerList.this,
						NewLighrTimeEditActivity.class);
				startActivity(intent);
			}
		});

		
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the editor for an existing weekly period: addNew is false and isweeks is
				// true.
				toEditTimerActivity(position, TASK_PERIOD,false,true);
			}
		});

		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(HonyarNewLightATimerList.this,
						R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Button 0 confirms the deletion; button 1 does nothing.
								switch (whichButton) {
								case 0:
									// An entry with a negative index is neither sent nor removed.
									int index=mNewLightPreiodTask.get(position).getIndex();
									if(index<0){
										return;
									}
									// The delete request is sent asynchronously and the entry is
									// removed locally right away, whatever the device replies.
									deleteTimeTask(2,mNewLightPreiodTask.get(position).getIndex());
									mNewLightPreiodTask.remove(position);
									mControlDevice
											.setNewLightPeriodTaskList(mNewLightPreiodTask);
									// Once three or fewer entries remain, a hidden title is shown
									// again.
									if (mNewLightPreiodTask.size() <= 3
											&& !isTitleShowed()) {
										setTitleVisible();
									}
									break;
								case 1:
									break;
								}
							}
						});
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

	}
	
	/**
	 * Sends a query for all timers and rebuilds the list from the reply; a null parsed result
	 * leaves the list and adapter untouched.
	 */
	public void getTimeList() {
		String sendData=BLNetworkParser.setTimeData(mApplication.mControlDevice,mModuleTimerParse.queryAllTimerList());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			private PeriodInfo spTimerInfo;
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice,returnMSG);
				if(result==null){
					CommonUnit.toastShow(HonyarNewLightATimerList.this, R.string.err_network);
				}else if(result.getCode() == 0){
					AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
					if(allTimerListResult==null){
						return;
					}
					// Cleared and refilled in place so the adapter, which holds this same list,
					// sees the new entries.
					mNewLightPreiodTask.clear();
					mNewLightPreiodTask.addAll(allTimerListResult.getPeriodList());
					// With enable flags [1,0,0,1], i=1 is removed and stepped back, the old third
					// entry now at slot 1 is removed too, and the loop ends with [1,1].
					for (int i = 0; i < mNewLightPreiodTask.size(); i++) {
						spTimerInfo = mNewLightPreiodTask.get(i);
						if (spTimerInfo.getEnable() == 0) {
							int index=mNewLightPreiodTask.get(i).getIndex();
							// A negative index stops the scan here; the shared device list and the
							// adapter are still updated below.
							if(index<0){
								break;
							}
							// Each deletion is its own request with its own reply handler, so one
							// refresh can send several.
							deleteTimeTask(2,mNewLightPreiodTask.get(i).getIndex());
							mNewLightPreiodTask.remove(i);
							// the next entry has moved into slot i
							i--;
						}
					}
					mControlDevice
							.setNewLightPeriodTaskList(mNewLightPreiodTask);
					mPeriodicTaskAdapter.notifyDataSetChanged();
				}
			}});
	}
	


	
	class PeriodicTaskAdapter extends BaseAdapter {
		private ArrayList<PeriodInfo> sP2PeriodicList;

		public PeriodicTaskAdapter(ArrayList<PeriodInfo> dateList) {
			sP2PeriodicList = dateList;
		}

		@Override
		public int getCount() {
			return sP2PeriodicList.size();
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
		 * Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		 * when convertView is null.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ms4_time_task_item_layout, null);
				viewHolder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
				viewHolder.openState = (ImageView) convertView
						.findViewById(R.id.time_enable_button);
				viewHolder.onTime = (TextView) convertView
						.findViewById(R.id.on_time);
				viewHolder.offTime = (TextView) convertView
						.findViewById(R.id.off_time);
				viewHolder.onTimeState = (TextView) convertView
						.findViewById(R.id.switch_on);
				viewHolder.offTimeState = (TextView) convertView
						.findViewById(R.id.switch_off);
				viewHolder.weeksText = (TextView) convertView
						.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final PeriodInfo spTimerInfo = sP2PeriodicList.get(position);
			// Its return value is not used.
			mControlDevice.getSubDevice();
			// Only an enable flag of exactly 1 draws the row as on; any other value draws it as
			// off.
			if (spTimerInfo.getEnable() == 1) {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				viewHolder.onTimeState.setTextColor(getResources().getColor(
						R.color.timer_enable_color));
				viewHolder.openState.setImageResource(R.drawable.btn_enable);
			} else {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.onTimeState.setTextColor(getResources().getColor(
						R.color.timer_unenable_color));
				viewHolder.openState.setImageResource(R.drawable.btn_unenable);
			}
			// A valid hour and minute are turned into milliseconds, shifted by
			// mApplication.mTimeDiff, and turned back into the shown hour and minute; out-of-range
			// values show err_time instead.
			if(spTimerInfo.getHour()>=0&&spTimerInfo.getHour()<24&&spTimerInfo.getMinute()>=0&&spTimerInfo.getMinute()<60){
				long changeDataToMill=CommonUnit.changeDataToMill(spTimerInfo.getHour(), spTimerInfo.getMinute());
				long onTime=changeDataToMill-mApplication.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}else{
				viewHolder.onTime.setText(R.string.err_time);
			}			
			// Parity decides the label: onOrOff 2 shows switch_off, 3 shows switch_on.
			if(spTimerInfo.getOnOrOff()%2==0){
				viewHolder.onTimeState.setText(R.string.switch_off);
			}else{
				viewHolder.onTimeState.setText(R.string.switch_on);
			}
			viewHolder.weeksText.setText(getweeks(spTimerInfo.getWeek()));
			// The listener is set again on every getView, so a recycled row always acts on the
			// entry and position it currently shows.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// Flips the flag on the shared entry itself, so the list and the redrawn row
					// both see the new state.
					if (spTimerInfo.getEnable() == 1) {
						spTimerInfo.setEnable(0);
					} else {
						spTimerInfo.setEnable(1);
					}
					mNewLightPreiodTask.set(position, spTimerInfo);
					// The period sent is the one mControlDevice returns for this position, not
					// spTimerInfo.
					setEnableStatus(mControlDevice.getNewLightA(position),mControlDevice.getSubDevice()+1,spTimerInfo.getEnable());
					mPeriodicTaskAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout itemBg;
			ImageView openState;
			TextView onTime;
			TextView onTimeState;
			TextView offTime;
			TextView offTimeState;
			TextView weeksText;
		}

	}

	/**
	 * Sends the edited period, with its new enable flag and its own light command, to the device.
	 */
	public void setEnableStatus(PeriodInfo mPeriodInfo,int index,int switch_status){
		// Only the period is encoded, and the request is dispatched with no callback, so no reply
		// is checked here.
		mApplication.mBlNetworkSdk.requestDispatch(BLNetworkParser.setTimeData(mApplication.mControlDevice,mModuleTimerParse.editPeriodTask(mPeriodInfo)));
	}
	
	/**
	 * Builds the label from the days set to 1: weeks [1,0,1,0,0,0,0] gives two spaces and the
	 * first name of week_array, then two spaces and the third name; with no day set, run_one_time
	 * is shown. weeks must not be longer than week_array.
	 */
	private String getweeks(int[] weeks){
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++){
			if(weeks[i]==1){
			selectWeek = selectWeek + "  "+weeksStrings[i];
			}
		}
		if(selectWeek.equals("")){
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}
	
	/**
	 * Sends a delete command for the given type and index; a null reply shows a network error.
	 */
	public void deleteTimeTask(int type , int index){
		String sendData=BLNetworkParser.setTimeData(mApplication.mControlDevice,mModuleTimerParse.deleteTimerTask(type,index,1));
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice,returnMSG);
				if(result==null){
					CommonUnit.toastShow(HonyarNewLightATimerList.this, R.string.err_network);
				}else if(result.getCode() == 0){
					// The parsed reply is not kept; the adapter is only redrawn from the list as
					// it stands.
					mModuleTimerParse.parseAllTimerList(result.getData(),10);
					mPeriodicTaskAdapter.notifyDataSetChanged();
				}
			}
			
		});
	}

	/**
	 * The editor reads position, edit type, the add flag and the weekly flag from these extras.
	 */
	private void toEditTimerActivity(int position, int editType,boolean addNew,boolean isweeks) {
		Intent intent = new Intent();
		intent.setClass(this, NewLighrTimeEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_EDIT_TYPE", editType);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		intent.putExtra("isweeksperiod", isweeks);
		startActivity(intent);
		// Replaces the default transition with the roll animations.
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	

}
