/*
 * Shows and edits the one-time timer tasks and weekly periodic tasks of the device held in the
 * application's mControlDevice. onResume copies both task lists from that device object into the
 * two lists the adapters display. initView then hides each section header whose list is empty. Row
 * clicks and the add button open Sp2TimeEditActivity. Long-press deletion and the enable toggle
 * instead build a changed copy of one list, encode it together with the other list through
 * BLNetworkDataParse, and send it via the shared NetUnit. Only when the device answers with code 0
 * are the shown list and the device object's list replaced; otherwise both keep their previous
 * tasks.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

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

/**
 * Relies on its superclass chain for mApplication and for the title and background helpers called
 * in onCreate.
 */
public class Sp2TimerListActivity extends BaseTitleActivity {
    
    private ListView mTimerListView;
    private ListView mPeriodListView;
    
    private PeriodicTaskAdapter mPeriodicTaskAdapter;
    private TimerAdapter mTimerAdapter;
    
    private Button mAddTimerButton;
    private BorderScrollView mTimerScrollView;
    
    /**
     * Backing lists shared by reference with the two adapters. Code refills them with clear and
     * addAll and never reassigns them, so notifyDataSetChanged keeps the adapters in step.
     */
    private ArrayList<BLSP2TimerTaskInfo> mSP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
    
    private TextView mTimerTaskText;
    private TextView mPeriodTaskText;
    
    private EditSp2TimerUnit mEditSp2TimerUnit;
    private BLNetworkDataParse mBlNetworkDataParse;
    /**
     * Device whose tasks are shown and sent. It is read from the application in onCreate and again
     * in onResume while still null.
     */
    private ManageDevice mControldDevice;
    /**
     * Sent as INTENT_EDIT_TYPE so the editor knows which of the two lists the position indexes.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_list_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitle(R.string.date_task);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        mEditSp2TimerUnit = new EditSp2TimerUnit();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // May still be null here; onResume repeats the lookup in that case.
        mControldDevice = mApplication.mControlDevice;
        findView();
        setListener();
        // Adapters start on the empty lists; onResume, which runs after onCreate, fills them
        // before the rows are needed.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList);
        mTimerAdapter = new TimerAdapter(mSP2TimerList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);
        mTimerListView.setAdapter(mTimerAdapter);
    }
    
    private void findView() {
        mTimerListView = (ListView)findViewById(R.id.timer_listview);
        mPeriodListView = (ListView) findViewById(R.id.period_listview);
        mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
        mAddTimerButton = (Button)findViewById(R.id.btn_add_timer);
        mTimerTaskText = (TextView) findViewById(R.id.timer_task_text);
        mPeriodTaskText = (TextView) findViewById(R.id.period_task_text);
    }
    
    private void setListener() {
        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The add button opens the editor for a new periodic task at position 0.
                toEditTimerActivity(0, TASK_PERIOD,true);
            }
        });
        
        mPeriodListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                toEditTimerActivity(position, TASK_PERIOD,false);
            }
        });
        
        mPeriodListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Deletion asks for confirmation first. Button 0 confirms, and any other button
                // leaves the list untouched.
                BLAlert.showAlert(Sp2TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // Works on a copy so mSP2PeriodicList and the device object stay
                            // unchanged until the device accepts the shortened list. remove(int)
                            // drops the entry by index, not by value.
                            ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                            spTimerInfos.addAll(mSP2PeriodicList);
                            spTimerInfos.remove(position);
                            editPeriodicTask(spTimerInfos);
                            break;
                        default:
                            break;
                        }
                    }
                });
                // Returning true consumes the long press, so the item click that opens the editor
                // is not also delivered.
                return true;
            }
        });
        
        mTimerListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes the timer list, and TASK_TIMER tells the editor so.
                toEditTimerActivity(position, TASK_TIMER,false);
            }
        });
        
        mTimerListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                BLAlert.showAlert(Sp2TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // Same copy-then-send pattern as the periodic list, handed to
                            // editTimer so nothing local changes before the device replies.
                            ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
                            spTimerInfos.addAll(mSP2TimerList);
                            spTimerInfos.remove(position);
                            editTimer(spTimerInfos);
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
     * Packs the row position, the list type and the add-new flag into extras for
     * Sp2TimeEditActivity. Any change the editor stores on the shared device object shows up here
     * on return, since onResume reloads both lists from it.
     */
    private void toEditTimerActivity(int position,int editType,boolean addNew) {
        Intent intent = new Intent();
        intent.setClass(Sp2TimerListActivity.this, Sp2TimeEditActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE",editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        startActivity(intent);
        // Replaces the default window transition with the roll animations; it has to follow
        // startActivity to apply to this launch.
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    /**
     * Renders each one-time timer task as a row with separate on and off halves, each with its own
     * time, date and enable state.
     */
    class TimerAdapter extends BaseAdapter {
        
        /**
         * Keeps the caller's list itself, not a copy, so refills of mSP2TimerList appear after
         * notifyDataSetChanged.
         */
        public TimerAdapter(ArrayList<BLSP2TimerTaskInfo> dateList) {
            sP2TimerList = dateList;
        }
        
        /**
         * Field initializers run before the constructor body, so this empty list is always
         * replaced by the constructor argument.
         */
        ArrayList<BLSP2TimerTaskInfo> sP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
        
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
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when convertView is null.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.sp2_timer_list_item_layout, null);
                viewHolder.onTimeBg = (RelativeLayout)convertView.findViewById(R.id.on_time_bg);
                viewHolder.offTimeBg = (RelativeLayout)convertView.findViewById(R.id.off_time_bg);
                viewHolder.onTimeBg = (RelativeLayout)convertView.findViewById(R.id.on_time_bg);
                viewHolder.onTimeEnable = (TextView)convertView.findViewById(R.id.on_time_enable_state);
                viewHolder.offTimeEnable = (TextView)convertView.findViewById(R.id.off_time_enable_state);
                viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time);
                viewHolder.onTimeYear = (TextView)convertView.findViewById(R.id.on_year);
                viewHolder.offTimeYear = (TextView)convertView.findViewById(R.id.off_year);
                viewHolder.onTimeState = (TextView)convertView.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView)convertView.findViewById(R.id.switch_off);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Every branch below sets all of the row's views, so a recycled row never keeps text
            // or colours from the task it showed before.
            BLSP2TimerTaskInfo blsp2TimerTaskInfo = sP2TimerList.get(position);
            // Only onEnable equal to 1 counts as enabled. Any other value shows the placeholder
            // time, hides the date and uses the disabled colours.
            if (blsp2TimerTaskInfo.onEnable == 1) {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                // Builds milliseconds from the task's stored year, month, day, hour and minute.
                long changeDataToMill = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.onTime.year, 
                        blsp2TimerTaskInfo.onTime.month, blsp2TimerTaskInfo.onTime.day,
                        blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute);
                // shift device time by the stored time difference
                changeDataToMill = changeDataToMill - mApplication.mTimeDiff;
                // Time and date are both read from the same shifted value, so a shift that crosses
                // midnight also moves the shown date.
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill), CommonUnit.getMinByMill(changeDataToMill)));
                viewHolder.onTimeYear.setText(formatYear(CommonUnit.getYearByMill(changeDataToMill), CommonUnit.getMonthByMill(changeDataToMill), CommonUnit.getDayByMill(changeDataToMill)));
                viewHolder.onTimeYear.setVisibility(View.VISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.onTimeEnable.setText(R.string.enable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
            } else {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
                viewHolder.onTime.setText(R.string.err_time);
                viewHolder.onTimeYear.setVisibility(View.INVISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.onTimeEnable.setText(R.string.unable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
            }
            // The off half follows the same rules on its own, so one row can show an enabled on
            // time next to a disabled off time.
            if (blsp2TimerTaskInfo.offEnable == 1) {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                long changeDataToMill = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.offTime.year, 
                        blsp2TimerTaskInfo.offTime.month, blsp2TimerTaskInfo.offTime.day,
                        blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute);
                // Same shift as the on time, keeping both halves on one clock.
                changeDataToMill = changeDataToMill - mApplication.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill), CommonUnit.getMinByMill(changeDataToMill)));
                viewHolder.offTimeYear.setText(formatYear(CommonUnit.getYearByMill(changeDataToMill), CommonUnit.getMonthByMill(changeDataToMill), CommonUnit.getDayByMill(changeDataToMill)));
                viewHolder.offTimeYear.setVisibility(View.VISIBLE);
                viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.offTimeEnable.setText(R.string.enable);
                viewHolder.offTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
            } else {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
                viewHolder.offTime.setText(R.string.err_time);
                viewHolder.offTimeYear.setVisibility(View.INVISIBLE);
                viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.offTimeEnable.setText(R.string.unable);
                viewHolder.offTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
            }
            return convertView;
        }

        /**
         * Cached child views of one timer row, stored as the row view's tag.
         */
        class ViewHolder {
            RelativeLayout onTimeBg;
            RelativeLayout offTimeBg;
            TextView onTimeYear;
            TextView offTimeYear;
            TextView onTime;
            TextView offTime;
            TextView onTimeState;
            TextView offTimeState;
            TextView onTimeEnable;
            TextView offTimeEnable;
        }
    }
    
    /**
     * Joins the date with colons and pads month and day to two digits; year 7, month 3 and day 9
     * give "7:03:09".
     */
    private String formatYear(int year,int month,int day) {
        return String.format("%d:%02d:%02d", year, month,day);
    }
    
    /**
     * Renders each weekly periodic task with its on and off times, its weekdays and an image that
     * toggles the task's enable state.
     */
    class PeriodicTaskAdapter extends BaseAdapter {
        
        private ArrayList<BLSP2PeriodicTaskInfo> periodicList;
        
        /**
         * Holds the caller's list by reference, like TimerAdapter, so mSP2PeriodicList refills
         * reach it.
         */
        public PeriodicTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> dateList) {
            periodicList = dateList;
        }
        
        @Override
        public int getCount() {
            return periodicList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            // Same recycling as the timer rows: inflate and cache only when convertView is null.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
                viewHolder.itemBg = (RelativeLayout)convertView.findViewById(R.id.item_bg);
                viewHolder.openState = (ImageView)convertView.findViewById(R.id.time_enable_button);
                viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time);
                viewHolder.onTimeState = (TextView)convertView.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView)convertView.findViewById(R.id.switch_off);
                viewHolder.weeksText = (TextView)convertView.findViewById(R.id.weeks);
                convertView.setTag(viewHolder);
            }  else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            BLSP2PeriodicTaskInfo spTimerInfo = periodicList.get(position);
            
            // Only enable equal to 1 shows the switch on and off labels. Any other value puts the
            // disabled text in both label positions.
            if (spTimerInfo.enable == 1) {
                viewHolder.itemBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                viewHolder.openState.setImageResource(R.drawable.btn_enable);
                viewHolder.onTimeState.setText(R.string.switch_on);
                viewHolder.offTimeState.setText(R.string.switch_off);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
            } else {
                viewHolder.itemBg.setBackgroundResource(R.drawable.timer_off_item_selector);
                viewHolder.openState.setImageResource(R.drawable.btn_unenable);
                viewHolder.onTimeState.setText(R.string.unable);
                viewHolder.offTimeState.setText(R.string.unable);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
            }
                // Times outside 0 to 23 hours or 0 to 59 minutes are not converted, and the row
                // shows the placeholder time instead; onHour 24 or onMin -1 both land there.
                if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
                    // The two-argument form turns just hour and minute into milliseconds before
                    // the same time difference is subtracted as for timer tasks.
                    long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin);
                    changeDataToMill = changeDataToMill - mApplication.mTimeDiff;
                    viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill), CommonUnit.getMinByMill(changeDataToMill)));
                } else {
                    viewHolder.onTime.setText(R.string.err_time);
                }
                
                // The off time is checked and converted independently, so one valid and one
                // invalid time can appear in the same row.
                if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
                    long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin);
                    changeDataToMill = changeDataToMill - mApplication.mTimeDiff;
                    viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill), CommonUnit.getMinByMill(changeDataToMill)));
                } else {
                    viewHolder.offTime.setText(R.string.err_time);
                }
            
            
            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            
            // A new listener is set on every bind, replacing the one from the row's earlier use,
            // so the captured position matches the task now shown.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The copy holds the same task objects as periodicList, so enable is changed
                    // only while the request is built and then put back until the device accepts.
                    // Only an enable of 0 turns into 1; any other value turns into 0.
                    ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                    spTimerInfos.addAll(periodicList);
                    int oldEnable = spTimerInfos.get(position).enable;
                    if (spTimerInfos.get(position).enable == 0) {
                        spTimerInfos.get(position).enable = 1;
                    } else {
                        spTimerInfos.get(position).enable = 0;
                    }
                    editPeriodicTask(spTimerInfos);
                    // This runs as soon as editPeriodicTask returns, before any reply arrives.
                    // editPeriodicTask has already recorded the sent enables and writes them back
                    // on success.
                    spTimerInfos.get(position).enable = oldEnable;
                }
            });
            return convertView;
        }
        
        /**
         * Cached child views of one periodic row, stored as the row view's tag.
         */
        class ViewHolder {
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
     * Builds weekday text from a flag array indexed like R.array.week_array. Each entry equal to 1
     * adds two spaces and that day's name, so flags 0,1,0,1 give the names at indexes 1 and 3,
     * each led by two spaces. No flag set gives the run_one_time text. A set flag at an index past
     * the end of the string array would throw.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek = selectWeek + "  " + weeksStrings[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }
    
    /**
     * Sends the given timer list together with the device object's current periodic list. On
     * success it makes the given list both the shown and the stored timer list.
     */
    private void editTimer(final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
        blsp2TimerConfig.deviceLock = mControldDevice.getDeviceLock();
        try {
            // The name goes as UTF-8 bytes. Java requires every platform to support UTF-8, so the
            // catch is not reached in practice.
            blsp2TimerConfig.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Periodic tasks come from the device object, not from the local list, so the request
        // carries the unchanged periodic tasks next to the new timer list.
        blsp2TimerConfig.periodicTaskList = mControldDevice.getSp2PeriodicTaskList();
        blsp2TimerConfig.timerTaskList = spTimerInfos;
        // The library encodes the whole configuration; BLNetworkParser.setData then wraps it for
        // this device into the string NetUnit sends.
        byte[] refreshData = mBlNetworkDataParse.BLSP2SetTimerBytes(blsp2TimerConfig);
        String sendData = BLNetworkParser.setData(mControldDevice, refreshData);
        
        // NetUnit is created on first use and kept on the application, so later requests from any
        // screen reuse it.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            
            @Override
            public void onPreExecute() {
                
            }
            
            @Override
            public void onPostExecute(String returnMSG) {
                // A null result means no usable reply and gives the network error toast. A
                // non-zero code becomes a message through ErrCodeParseUnit. Only code 0 applies
                // the change.
                ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    // Both the local list and the device object's list are refilled, so the next
                    // onResume, which copies from the device object, shows the same tasks.
                    mSP2TimerList.clear();
                    mSP2TimerList.addAll(spTimerInfos);
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    mTimerAdapter.notifyDataSetChanged();
                    // Updates the section header, which disappears once the last task is deleted.
                    initView();
                } else {
                    if (result != null) {
                        CommonUnit.toastShow(Sp2TimerListActivity.this, ErrCodeParseUnit.parser(Sp2TimerListActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(Sp2TimerListActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }
    
    /**
     * Periodic counterpart of editTimer: sends the given periodic list together with the device
     * object's current timer list.
     */
    private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
        BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
        blsp2TimerConfig.deviceLock = mControldDevice.getDeviceLock();
        try {
            blsp2TimerConfig.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        blsp2TimerConfig.periodicTaskList = sp2PeriodicTasks;
        // Records each task's enable as sent, because callers can change the shared task objects
        // after this returns, as the enable toggle does when it restores the old value. The reply
        // handler writes these values back.
        final int[] sentEnables = new int[sp2PeriodicTasks.size()];
        for (int i = 0; i < sentEnables.length; i++) {
            sentEnables[i] = sp2PeriodicTasks.get(i).enable;
        }
        // Timer tasks come from the device object, so they are resent unchanged.
        blsp2TimerConfig.timerTaskList = mControldDevice.getSp2TimerTaskInfoList();
        byte[] refreshData = mBlNetworkDataParse.BLSP2SetTimerBytes(blsp2TimerConfig);
        String sendData = BLNetworkParser.setData(mControldDevice, refreshData);
        
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            
            @Override
            public void onPreExecute() {
                
            }
            
            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    // Puts the sent enables back on the shared objects before they are stored, so
                    // a toggled task keeps its new state once the device accepts it. For example,
                    // a task sent with enable 1 and then reset to 0 by the toggle is set back to 1
                    // here.
                    for (int i = 0; i < sentEnables.length; i++) {
                        sp2PeriodicTasks.get(i).enable = sentEnables[i];
                    }
                    // Refills both copies so a later onResume shows exactly what the device
                    // accepted.
                    mSP2PeriodicList.clear();
                    mSP2PeriodicList.addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mPeriodicTaskAdapter.notifyDataSetChanged();
                    initView();
                } else {
                    if (result != null) {
                        CommonUnit.toastShow(Sp2TimerListActivity.this, ErrCodeParseUnit.parser(Sp2TimerListActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(Sp2TimerListActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }
    
    /**
     * Rebuilds both lists from the device object each time the screen comes back, which is how
     * changes stored there while away appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mControldDevice != null) {
            Log.e("OnResume", mControldDevice.getDeviceMac()+mControldDevice.getDeviceName());
        }
        // Cleared first, so a missing device leaves both lists empty rather than showing stale
        // tasks.
        mSP2PeriodicList.clear();
        mSP2TimerList.clear();
        
        // When the device was not yet set, it is only fetched here, and the lists stay empty until
        // the next resume.
        if (mControldDevice == null) {
            System.out.println("mControlDevice spmini null");
            mControldDevice = mApplication.mControlDevice;
        } else {
            // A null task list on the device object throws in addAll. The catch ends the copy, and
            // any list filled before it keeps its tasks.
            try {
                mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList());
                mSP2TimerList.addAll(mControldDevice.getSp2TimerTaskInfoList());
                mPeriodicTaskAdapter.notifyDataSetChanged();
                mTimerAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
            }
        }
        // Runs on every path so the headers match the list contents.
        initView();
    }
    
    /**
     * Shows each section's header text only while its list has tasks. It is called again after
     * each accepted change to the lists.
     */
    private void initView() {
        if (mSP2PeriodicList.isEmpty()) {
            mPeriodTaskText.setVisibility(View.GONE);
        } else {
            mPeriodTaskText.setVisibility(View.VISIBLE);
        }
        if (mSP2TimerList.isEmpty()) {
            mTimerTaskText.setVisibility(View.GONE);
        } else {
            mTimerTaskText.setVisibility(View.VISIBLE);
        }
    }
}
