/*
 * Shows the periodic on/off tasks of the device held in RmtApplaction.mControlDevice and lets the
 * user add, open, delete or enable/disable one. onResume copies the device's cached periodic list
 * into mSP2TimerList, which PeriodicTaskAdapter reads directly. Delete and toggle build a changed
 * copy of that list and hand it to editPeriodicTask, which sends the whole timer set and replaces
 * both mSP2TimerList and the device cache only when the reply code is 0. Adding or opening a task
 * starts SpminiTimerEditActivity, and onResume reloads the list when the user comes back.
 * TimerAdapter renders one-shot timers with their dates in the same row style.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SpminiTimerListActivity extends TitleActivity{
	private ListView mPeriodListView;
	private BorderScrollView mTimerScrollView;
	private Button mAddTimerButton;
	private EditSp2TimerUnit mEditSp2TimerUnit;
	private PeriodicTaskAdapter mPeriodicTaskAdapter;
	private ArrayList<SpminiPeriodicTaskInfo> mSP2TimerList=new ArrayList<SpminiPeriodicTaskInfo>();
	private ManageDevice mControldDevice;
	/**
	 * Passed as the INTENT_EDIT_TYPE extra so the editor knows it is handling a periodic task.
	 */
	public static final int TASK_PERIOD=1;
	public static final int TASK_TIMER=2;
	private BLNetworkDataParse mBlNetworkDataParse;
	private TextView mTimerTaskText;
	private TextView mPeriodTaskText;
	/**
	 * Set by the enable button just before editPeriodicTask runs, so a failed reply can put the
	 * task's old enable value back; editPeriodicTask clears it on every call.
	 */
	private SpminiPeriodicTaskInfo mPendingToggleTask;
	private int mPendingToggleEnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_timer_list_layout);
		setBlackBackVisible();
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setTitle(R.string.date_task);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		mEditSp2TimerUnit=new EditSp2TimerUnit();
		mBlNetworkDataParse=BLNetworkDataParse.getInstance();
		// Must be set before this activity starts, because the next line already calls methods on
		// it.
		mControldDevice=RmtApplaction.mControlDevice;
		Log.e("Sp2TimerList",mControldDevice.getDeviceName()+mControldDevice.getDeviceMac());
		findView();
		setListener();
		// The adapter holds mSP2TimerList itself, not a copy, so clearing and refilling that list
		// and then calling notifyDataSetChanged is enough to redraw the rows.
		mPeriodicTaskAdapter=new PeriodicTaskAdapter(mSP2TimerList);
		mPeriodListView.setAdapter(mPeriodicTaskAdapter);
	}
	
	private void findView(){
		mPeriodListView=(ListView) findViewById(R.id.period_listview);
		mTimerScrollView=(BorderScrollView) findViewById(R.id.time_scrollview);
		mAddTimerButton=(Button) findViewById(R.id.btn_add_timer);
		mTimerTaskText=(TextView) findViewById(R.id.timer_task_text);
		mPeriodTaskText=(TextView) findViewById(R.id.period_task_text);
	}
	
	private void setListener(){
		// Shows the title bar when the scroll view reaches its top and hides it while scrolled
		// into the middle.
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

				// Opens the editor in add mode (the true flag) for a new periodic task.
				toEditTimerActivity(0, TASK_PERIOD, true);
			}
		});
		
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's position tells the editor which existing task to load.
				toEditTimerActivity(position,TASK_PERIOD,false);
			}
		});
		
		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(SpminiTimerListActivity.this, R.string.delete_task_hint,
						new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 deletes; any other choice leaves the list untouched.
						switch (whichButton) {
						case 0:
							// Removes from a copy so mSP2TimerList keeps its rows until the device
							// confirms; for example, with four tasks and position 1, a three-entry
							// list is sent.
							ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
							spTimerInfos.addAll(mSP2TimerList);
							spTimerInfos.remove(position);
							editPeriodicTask(spTimerInfos);
							// Checks the list size as it is when the request goes out, since the
							// reply arrives later; with three or fewer entries the title is made
							// visible again if hidden.
							if (!(mSP2TimerList.size()>3)) {
								if (!isTitleShowed()) {
										setTitleVisible();
								}
							}
							break;
						default:
							break;
						}
					}
				});
				return true;
			}
		});
		
	}
	
	/**
	 * The editor reads these three extras by the same key strings, so they must stay in step with
	 * SpminiTimerEditActivity.
	 */
	private void toEditTimerActivity(int position,int editType,boolean addNew) {
		Intent intent = new Intent();
		intent.setClass(this, SpminiTimerEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_EDIT_TYPE",editType);
		intent.putExtra("INTENT_ADD_TIME_NEW",addNew);
		startActivity(intent);
		// Called straight after startActivity so the roll animations replace the default
		// transition.
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private String formatYear(int year,int month,int day) {
		// Each part is separated by a colon, with month and day zero-padded to two digits, so
		// month 3 and day 7 show as 03 and 07.
		return String.format("%d:%02d:%02d", year,month,day);
	}
	
	/**
	 * Builds the day text by appending two spaces and the matching week_array entry for each slot
	 * equal to 1; weeks {1,0,1,0,0,0,0} gives two spaces, entry 0, two spaces, entry 2. With no
	 * day set it falls back to run_one_time, and weeks must not be longer than week_array.
	 */
	private String getweeks(int[] weeks){
		String selectWeek="";
		String[] weeksStrings=getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
            if(weeks[i]==1){
                selectWeek+="  "+weeksStrings[i];                
            }
        }
		if(selectWeek.equals("")){
			selectWeek=getString(R.string.run_one_time);
		}
		return selectWeek;
	} 
	
	/**
	 * Builds one set-timer request for the device with the given periodic task list. The cycle
	 * timer, one-shot timer list and anti-theft info go as the device reported them, so they are
	 * kept. Callers pass a modified copy, and mSP2TimerList changes only once the device
	 * answers with code 0.
	 */
	private void editPeriodicTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks){
		SpminiInfo minfo=new SpminiInfo();
		minfo.deviceLock=mControldDevice.getDeviceLock();
		try {
			// If the encoding is rejected, deviceName stays unset and the request is still built.
			minfo.deviceName=mControldDevice.getDeviceName().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		minfo.periodicTaskList=sp2PeriodicTasks;
		minfo.cycleTimerInfo=mControldDevice.getSpminiInfo().cycleTimerInfo;
		minfo.timerTaskList=mControldDevice.getSpminiInfo().timerTaskList;
		minfo.antiTheftTimeInfo=mControldDevice.getSpminiInfo().antiTheftTimeInfo;
		// spminiSetTimerInfo packs the whole SpminiInfo into the device payload, and setData wraps
		// it for mControldDevice into the string NetUnit sends.
		final byte[] refreshData=mBlNetworkDataParse.spminiSetTimerInfo(minfo);
		final String sendData=BLNetworkParser.setData(mControldDevice, refreshData);
		// The pending toggle is copied into finals for the callback and the field is cleared at
		// once, so a later request cannot roll back the wrong task.
		final SpminiPeriodicTaskInfo toggledTask=mPendingToggleTask;
		final int toggledEnable=mPendingToggleEnable;
		mPendingToggleTask=null;
		// Creates the shared NetUnit on first use and reuses it afterwards.
		if(RmtApplaction.mNetUnit==null)RmtApplaction.mNetUnit=new NetUnit();
		RmtApplaction.mNetUnit.sendData(sendData,new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(String returnMSG) {
				final ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
				if (result!=null&&result.getCode() == 0) {
					// mSP2TimerList is cleared before the new list is copied in, which only works
					// because the argument is a separate list; passing mSP2TimerList itself would
					// empty it.
					mSP2TimerList.clear();
					mSP2TimerList.addAll(sp2PeriodicTasks);
					// The device's cached list is updated too, so onResume and later requests
					// start from what the device accepted.
					mControldDevice.getSpminiInfo().periodicTaskList.clear();
					mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
					mPeriodicTaskAdapter.notifyDataSetChanged();
					initView();
				}else if(result!=null){
					if(toggledTask!=null)toggledTask.enable=toggledEnable;
					CommonUnit.toastShow(SpminiTimerListActivity.this,ErrCodeParseUnit.parser(SpminiTimerListActivity.this,result.getCode()));
				}else {
					if(toggledTask!=null)toggledTask.enable=toggledEnable;
					CommonUnit.toastShow(SpminiTimerListActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("OnResume",mControldDevice.getDeviceMac()+mControldDevice.getDeviceName());
		mSP2TimerList.clear();
	    mSP2TimerList.clear();
		// When the device is null or the list copy hits a null, mSP2TimerList stays empty and the
		// list shows no rows.
		if (mControldDevice==null) {
			System.out.println("mControlDevice spmini null");
		}else {
			try {
				// A null NullPointerException from getSpminiInfo or its periodicTaskList is caught
				// and ignored, leaving the list empty.
				mSP2TimerList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
				mPeriodicTaskAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
			}
		}
		initView();
		// Posted so the scroll to the top runs after the refreshed list has been laid out.
		mTimerScrollView.post(new java.lang.Runnable() {
            @Override
            public void run() {
                mTimerScrollView.scrollTo(0, 0);
            }
        });
	}
	
	private void initView(){
	}
	/**
	 * Renders one row per periodic task with its enable state, on and off times, weekdays and a
	 * button that toggles the task on the device.
	 */
	class PeriodicTaskAdapter extends BaseAdapter{
		private ArrayList<SpminiPeriodicTaskInfo> periodicList;

		public PeriodicTaskAdapter(ArrayList<SpminiPeriodicTaskInfo> dateList) {
			periodicList=dateList;
		}

		@Override
		public int getCount() {
			return periodicList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index, not the task, so callers look tasks up in the list by
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
				viewHolder.itemBg=(RelativeLayout) convertView.findViewById(R.id.item_bg);
				viewHolder.openState=(ImageView) convertView.findViewById(R.id.time_enable_button);
				viewHolder.onTime=(TextView) convertView.findViewById(R.id.on_time);
				viewHolder.offTime=(TextView) convertView.findViewById(R.id.off_time);
				viewHolder.onTimeState=(TextView) convertView.findViewById(R.id.switch_on);
				viewHolder.offTimeState=(TextView) convertView.findViewById(R.id.switch_off);
				viewHolder.weeksText=(TextView) convertView.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			SpminiPeriodicTaskInfo spTimerInfo=periodicList.get(position);
			
			// Only enable 1 counts as on; any other value draws the row as disabled.
			if (spTimerInfo.enable==1) {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				viewHolder.openState.setImageResource(R.drawable.btn_enable);
				viewHolder.onTimeState.setText(R.string.switch_on);
				viewHolder.offTimeState.setText(R.string.switch_off);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
			}else {
				viewHolder.itemBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.openState.setImageResource(R.drawable.btn_unenable);
				viewHolder.onTimeState.setText(R.string.unable);
				viewHolder.offTimeState.setText(R.string.unable);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
			}
			
			// Hours must be 0 to 23 and minutes 0 to 59, so an onHour of 24 shows err_time instead
			// of a clock time.
			if ((spTimerInfo.onHour>=0)&&(spTimerInfo.onHour<24)&&(spTimerInfo.onMin>=0)&&(spTimerInfo.onMin<60)) {
				long onMill=CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin);
				// The time is turned into milliseconds and shifted by the application's mTimeDiff
				// before being split back into hour and minute for display.
				onMill=onMill-mApplication.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onMill), CommonUnit.getMinByMill(onMill)));
			}else {
				viewHolder.onTime.setText(R.string.err_time);
			}
			
			if ((spTimerInfo.offHour>=0)&&(spTimerInfo.offHour<24)&&(spTimerInfo.offMin>=0)&&(spTimerInfo.offMin<60)) {
				long offMill=CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin);
				offMill=offMill-mApplication.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offMill), CommonUnit.getMinByMill(offMill)));
			}else {
				viewHolder.offTime.setText(R.string.err_time);
			}
			viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
			
			// A new listener is set on every getView call, so a recycled row always acts on its
			// current position.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// The copy is shallow: the task objects are the same ones held in
					// mSP2TimerList and the device cache, so flipping enable changes them right
					// away, which is why the old value is saved first.
					ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
					spTimerInfos.addAll(periodicList);
					mPendingToggleTask=spTimerInfos.get(position);
					mPendingToggleEnable=mPendingToggleTask.enable;
					// Enable 0 becomes 1, and any other value becomes 0.
					if (spTimerInfos.get(position).enable==0) {
						spTimerInfos.get(position).enable=1;
					}else {
						spTimerInfos.get(position).enable=0;
					}
					editPeriodicTask(spTimerInfos);
					if (!(mSP2TimerList.size()>3)) {
						if (!isTitleShowed()) {
								setTitleVisible();
						}
					}
				}
			});
			
			
			return convertView;
		}
		class ViewHolder{
			RelativeLayout itemBg;
			ImageView openState;
			TextView onTime;
			TextView offTime;
			TextView onTimeState;
			TextView offTimeState;
			TextView weeksText;
		}
	}
	/**
	 * Renders one-shot timers, where each on and off side carries its own enable flag and a full
	 * date and time.
	 */
	class TimerAdapter extends BaseAdapter{

		ArrayList<BLSP2TimerTaskInfo> sP2TimerList=new ArrayList<BLSP2TimerTaskInfo>();
		public TimerAdapter(ArrayList<BLSP2TimerTaskInfo> sP2TimerList) {
			this.sP2TimerList = sP2TimerList;
		}

		@Override
		public int getCount() {
			return sP2TimerList.size();
		}

		@Override
		public BLSP2TimerTaskInfo getItem(int position) {
			return sP2TimerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.sp2_timer_list_item_layout, null);
				viewHolder.onTimeBg=(RelativeLayout) convertView.findViewById(R.id.on_time_bg);
				viewHolder.offTimeBg=(RelativeLayout) convertView.findViewById(R.id.off_time_bg);
				viewHolder.onTimeBg=(RelativeLayout) convertView.findViewById(R.id.on_time_bg);
				viewHolder.onTimeEnable=(TextView) convertView.findViewById(R.id.on_time_enable_state);
				viewHolder.offTimeEnable=(TextView) convertView.findViewById(R.id.off_time_enable_state);
				viewHolder.onTime=(TextView) convertView.findViewById(R.id.on_time);
				viewHolder.offTime=(TextView) convertView.findViewById(R.id.off_time);
				viewHolder.onTimeYear=(TextView) convertView.findViewById(R.id.on_year);
				viewHolder.offTimeYear=(TextView) convertView.findViewById(R.id.off_year);
				viewHolder.onTimeState=(TextView) convertView.findViewById(R.id.switch_on);
				viewHolder.offTimeState=(TextView) convertView.findViewById(R.id.switch_off);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			BLSP2TimerTaskInfo blsp2TimerTaskInfo=sP2TimerList.get(position);
			// An enabled side shows its shifted time and its date; a disabled side shows err_time
			// and hides the date.
			if (blsp2TimerTaskInfo.onEnable==1) {
				viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				long onTime=CommonUnit.changeDataToMill(blsp2TimerTaskInfo.onTime.year, blsp2TimerTaskInfo.onTime.month, blsp2TimerTaskInfo.onTime.day, blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute);
				onTime=onTime-mApplication.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
				viewHolder.onTimeYear.setText(formatYear(CommonUnit.getYearByMill(onTime), CommonUnit.getMonthByMill(onTime), CommonUnit.getDayByMill(onTime)));
				viewHolder.onTimeYear.setVisibility(View.VISIBLE);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				viewHolder.onTimeEnable.setText(R.string.enable);
				viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
			}else {
				viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.onTime.setText(R.string.err_time);
				// INVISIBLE keeps the date's space in the layout, so enabled and disabled rows
				// line up.
				viewHolder.onTimeYear.setVisibility(View.INVISIBLE);
				viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				viewHolder.onTimeEnable.setText(R.string.unable);
				viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
			}
			if (blsp2TimerTaskInfo.offEnable==1) {
				viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
				long offTime=CommonUnit.changeDataToMill(blsp2TimerTaskInfo.offTime.year, blsp2TimerTaskInfo.offTime.month, blsp2TimerTaskInfo.offTime.day, blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute);
				offTime=offTime-mApplication.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
				viewHolder.offTimeYear.setText(formatYear(CommonUnit.getYearByMill(offTime), CommonUnit.getMonthByMill(offTime), CommonUnit.getDayByMill(offTime)));
				viewHolder.offTimeYear.setVisibility(View.VISIBLE);
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				viewHolder.offTimeEnable.setText(R.string.enable);
				viewHolder.offTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
			}else {
				viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
				viewHolder.offTime.setText(R.string.err_time);
				viewHolder.offTimeYear.setVisibility(View.INVISIBLE);
				viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				viewHolder.offTimeEnable.setText(R.string.unable);
				viewHolder.offTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
			}
			return convertView;
		}
		class ViewHolder{
			RelativeLayout onTimeBg;
			RelativeLayout offTimeBg;
			TextView onTimeEnable;
			TextView offTimeEnable;
			TextView onTime;
			TextView offTime;
			TextView onTimeYear;
			TextView offTimeYear;
			TextView onTimeState;
			TextView offTimeState;
		}
	}
}
