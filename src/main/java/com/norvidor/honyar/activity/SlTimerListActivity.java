/*
 * Shows a device's periodic tasks and its one-off timer tasks in two lists inside a scroll view,
 * and lets the user add or edit a task, delete a periodic task, or switch one on or off. onCreate
 * takes the device from the intent or from the application, and each onResume reloads it from the
 * application. refreshView then copies the device's lists into the lists the adapters read. Every
 * change is sent as a full periodic list plus the device's current timer list through the
 * application's network unit. Only a reply with code 0 writes the new list back to the device
 * object and redraws; any other reply shows a toast. Shown times are the device times minus the
 * application's time difference.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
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

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.PeriodicTaskInfoDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.PeriodicTaskInfo;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Relies on the title activity it extends for mApplication, getHelper and the title show, hide and
 * query helpers used below.
 */
public class SlTimerListActivity extends BaseTitleActivity {
    
    /**
     * Edit types passed to the editor as INTENT_EDIT_TYPE: periodic rows and the add button send
     * TASK_PERIOD, timer rows send TASK_TIMER.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;
    
    /**
     * Working copy of the device's periodic tasks, refilled by refreshView; its size decides
     * whether a delete shows the title again.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
    /**
     * A delete copies this list and removes the row's index from the copy, so its order must match
     * the shown list; refreshView fills both from the same device list.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList_sum = new ArrayList<BLSP2PeriodicTaskInfo>(); // 总列表
    /**
     * The periodic adapter holds this exact list object, so refreshView must clear and refill it
     * in place; reassigning the field would leave the adapter showing stale rows.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList_show = new ArrayList<BLSP2PeriodicTaskInfo>();
    private ArrayList<BLSP2PeriodicTaskInfo> mSlPeriodicList_sum_show = new ArrayList<BLSP2PeriodicTaskInfo>(); // 总列表(显示)
    
    private ListView mTimerListView;
    private PeriodicTaskAdapter mPeriodicTaskAdapter;
    private Button mAddTimerButton;
    private TextView mPeriodTaskText;
    private Context mContext;
    /**
     * Builds the byte payload for a periodic-task update from the periodic list and the device's
     * timer list.
     */
    private EditSp2TimerUnit mEditSp2TimerUnit;
    /**
     * Device whose tasks are shown; its sub-device index picks the bit that is read and set in
     * every enable mask.
     */
    private ManageDevice mControldDevice;
    /**
     * Stays null if creating the DAO throws; saveDisabledPeriodicTask checks for that before
     * writing.
     */
    private PeriodicTaskInfoDao mPeriodicTaskInfoDao;
    private ListView mPeriodListView;
    private BorderScrollView mTimerScrollView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_list_layout);
        // The intent extra wins; the application's control device is the fallback, and with
        // neither the activity finishes and returns before any code can dereference a null device.
        mControldDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mControldDevice == null) {
            if (mApplication.mControlDevice == null) {
                finish();
                return;
            }
            mControldDevice = mApplication.mControlDevice;
        }
        mContext = this;
        // A failure here is only logged, so the screen still works, but disabled tasks are then
        // never stored.
        try {
            mPeriodicTaskInfoDao = new PeriodicTaskInfoDao(getHelper());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitle(getString(R.string.timerlist_title, mControldDevice.getDeviceName()));
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        
        mEditSp2TimerUnit = new EditSp2TimerUnit();
        
        findView();
        setListener();
        
        // Bound once; later refreshes change the backing list's content and notify the adapter
        // instead of setting a new one.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSlPeriodicList_show);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);
    }
    
    private void findView() {
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
        mPeriodListView = (ListView) findViewById(R.id.period_listview);
        mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
        mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
        mPeriodTaskText = (TextView) findViewById(R.id.period_task_text);
    }
    
    private void setListener() {
        // Reaching the top of the scroll view shows the title bar and scrolling into the middle
        // hides it; onResume scrolls back to the top.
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
        // 周期添加定时
        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // No row is chosen when adding, so position is 0 and the add flag tells the editor
                // to create a task.
                toEditTimerActivity(0, TASK_PERIOD, true);
            }
        });
        
        mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in mSlPeriodicList_show, which refreshView fills in
                // the device's own order.
                toEditTimerActivity(position, TASK_PERIOD, false);
            }
        });
        
        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only button 0 of the alert deletes; any other button leaves everything
                // unchanged.
                BLAlert.showAlert(mContext, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // Works on a copy so the device's list is untouched until the
                                // device confirms the new list.
                                ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                                spTimerInfos.addAll(mSlPeriodicList_sum);
                                getPosInBigList_period(position);
                                // 从总列表中删除该位置的任务
                                if (position >= 0) {
                                    // Removes by row position, which matches the total list
                                    // because both come from the same device list; deleting row 1
                                    // of 4 tasks sends the other 3.
                                    spTimerInfos.remove(position);
                                    // Passing null means a failed delete only shows the toast;
                                    // nothing needs restoring because only the copy was changed.
                                    editPeriodicTask(spTimerInfos, null);
                                    // With three or fewer periodic tasks the title is shown again
                                    // if it is currently hidden.
                                    if (mSlPeriodicList.size() <= 3 && !isTitleShowed()) {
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
        
        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is passed as is, because the timer list shows the device's full
                // timer list in the same order.
                toEditTimerActivity(position, TASK_TIMER, false);
            }
        });
    }
    
    /**
     * Puts the row position, the edit type and the add flag into the intent; the device itself is
     * not included in it.
     */
    private void toEditTimerActivity(int position, int editType, boolean addNew) {
        Intent intent = new Intent();
        intent.setClass(mContext, SlTimerEditActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE", editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        startActivity(intent);
        // Plays the roll_up and roll animations for the switch to the editor.
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    /**
     * Joins year, month and day with colons and pads month and day to two digits, so month 3 and
     * day 5 become "03" and "05".
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d:%02d:%02d", year, month, day);
    }
    
    /**
     * weeks holds one flag per day; index i names the day week_array[i], and each day with flag 1
     * is appended after two spaces. For example {1,0,1,0,0,0,0} gives "  " + day 0 + "  " + day 2.
     * When no flag is set, the run-once text is used. weeks must not be longer than week_array.
     */
    private String getweeks(int weeks[]) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek += "  " + weeksStrings[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }
    
    /**
     * onFailure, if given, runs when the device does not answer with code 0.
     */
    private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final Runnable onFailure) {
        // The payload carries the new periodic list together with the device's unchanged timer
        // list, so both are sent in one request.
        String sendData =
                BLNetworkParser.setTimeData(mApplication.mControlDevice, mEditSp2TimerUnit.getPeriodTaskByte(
                    mApplication.mControlDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList()));
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;
            
            @Override
            public void onPreExecute() {
                // The progress dialog is created when the request starts and dismissed first thing
                // when the reply arrives, whatever the result.
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage(R.string.settting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
                // Local state changes only when the device answers with code 0; on an error code
                // or no parsable reply the old lists remain, a toast is shown and onFailure runs.
                if ((result != null) && (result.getCode() == 0)) {
                    // On success the device object's timer list is emptied and the sent list
                    // becomes its periodic list, so refreshView then shows no timer rows.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
                    refreshView();
                    return;
                } else if (result != null) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        });
    }
    
    /**
     * 修改周期任务
     * @param sp2PeriodicTasks
     * @param disabledTask
     * @param addOrDelete 添加/删除
     */
    private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final BLSP2PeriodicTaskInfo disabledTask,
            final boolean addOrDelete) {
        // Sends the same request as the two-argument version but has no failure callback. On
        // success it also stores disabledTask in sqlite when addOrDelete is true.
        String sendData =
                BLNetworkParser.setTimeData(mApplication.mControlDevice, mEditSp2TimerUnit.getPeriodTaskByte(
                    mApplication.mControlDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList()));
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;
            
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage(R.string.settting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
                if ((result != null) && (result.getCode() == 0)) {
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
                    // Runs only after code 0, so nothing is written to sqlite for a change the
                    // device refused.
                    saveDisabledPeriodicTask(mControldDevice, disabledTask, addOrDelete);
                    refreshView();
                } else if (result != null) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, result.getCode()));
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired in onResume and onPause.
        MobclickAgent.onResume(this);
        // Each resume takes the application's current control device, replacing the one taken from
        // the intent in onCreate.
        mControldDevice = mApplication.mControlDevice;
        if (mControldDevice == null) {
            if (mApplication.mControlDevice == null) {
                // With no control device there is nothing to show, so the activity closes before
                // refreshView could dereference null.
                finish();
                return;
            }
            mControldDevice = mApplication.mControlDevice;
        }
        // Reloads both lists on every resume, which also picks up changes made in the editor after
        // returning from it.
        refreshView();
        
        // Posted so the scroll to the top runs after the refreshed lists have been laid out.
        mTimerScrollView.post(new Runnable() {
            
            @Override
            public void run() {
                mTimerScrollView.scrollTo(0, 0);
            }
        });
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void refreshView() {
        // Each list is cleared before refilling, so repeated refreshes never duplicate rows.
        mSlPeriodicList.clear();
        mSlPeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList());
        
        mSlPeriodicList_sum.clear();
        mSlPeriodicList_sum.addAll(mControldDevice.getSp2PeriodicTaskList());
        
        mSlPeriodicList_show.clear();
        mSlPeriodicList_show.addAll(mSlPeriodicList);
        
        mSlPeriodicList_sum_show.clear();
        mSlPeriodicList_sum_show.addAll(mSlPeriodicList_sum);
        
        mPeriodicTaskAdapter.notifyDataSetChanged();
        // A new timer adapter is made on each refresh and reads the device's timer list directly,
        // without copying it.
        mTimerListView.setAdapter(new TimerAdapter(mControldDevice.getSp2TimerTaskInfoList()));
        // The periodic section's heading is hidden when there are no periodic tasks.
        if (mSlPeriodicList_show.isEmpty()) {
            mPeriodTaskText.setVisibility(View.GONE);
        } else {
            mPeriodTaskText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows one row per one-off timer task, with an on half and an off half that are each enabled
     * or disabled by their own mask bit.
     */
    class TimerAdapter extends BaseAdapter {
        
        ArrayList<BLSP2TimerTaskInfo> sP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
        
        public TimerAdapter(final ArrayList<BLSP2TimerTaskInfo> sP2TimerList) {
            // Keeps the given list reference, so rows show that list's contents at draw time.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the row and caches its views in a holder only when no recycled view is
            // given; recycled rows reuse the holder from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.sp2_timer_list_item_layout, null);
                viewHolder.onTimeBg = (RelativeLayout) convertView.findViewById(R.id.on_time_bg);
                viewHolder.offTimeBg = (RelativeLayout) convertView.findViewById(R.id.off_time_bg);
                viewHolder.onTimeBg = (RelativeLayout) convertView.findViewById(R.id.on_time_bg);
                viewHolder.onTimeEnable = (TextView) convertView.findViewById(R.id.on_time_enable_state);
                viewHolder.offTimeEnable = (TextView) convertView.findViewById(R.id.off_time_enable_state);
                viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
                viewHolder.onTimeYear = (TextView) convertView.findViewById(R.id.on_year);
                viewHolder.offTimeYear = (TextView) convertView.findViewById(R.id.off_year);
                viewHolder.onTimeState = (TextView) convertView.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView) convertView.findViewById(R.id.switch_off);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BLSP2TimerTaskInfo blsp2TimerTaskInfo = sP2TimerList.get(position);
            // Each enable mask holds one bit per sub-device. With sub-device 1 and onEnable 2, (2
            // >> 1) & 1 is 1, so the on time shows as enabled.
            if (((blsp2TimerTaskInfo.onEnable >> mControldDevice.getSubDevice()) & 0x01) == 1) {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                long changeDataToMill =
                        CommonUnit.changeDataToMill(blsp2TimerTaskInfo.onTime.year, blsp2TimerTaskInfo.onTime.month,
                            blsp2TimerTaskInfo.onTime.day, blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute);
                // Turns the device's date and time into milliseconds, then subtracts the
                // application's time difference to get the time shown to the user.
                long onTime = changeDataToMill - mApplication.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
                viewHolder.onTimeYear.setText(formatYear(CommonUnit.getYearByMill(onTime), CommonUnit
                    .getMonthByMill(onTime), CommonUnit.getDayByMill(onTime)));
                viewHolder.onTimeYear.setVisibility(View.VISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.onTimeEnable.setText(R.string.enable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
            } else {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
                // A disabled half shows the error-time text and makes the date INVISIBLE rather
                // than GONE, so the row keeps its layout.
                viewHolder.onTime.setText(R.string.err_time);
                viewHolder.onTimeYear.setVisibility(View.INVISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.onTimeEnable.setText(R.string.unable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
            }
            
            // The off half follows the same rules as the on half, using offEnable and offTime.
            if (((blsp2TimerTaskInfo.offEnable >> mControldDevice.getSubDevice()) & 0x01) == 1) {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                long changeDataToMill =
                        CommonUnit.changeDataToMill(blsp2TimerTaskInfo.offTime.year, blsp2TimerTaskInfo.offTime.month,
                            blsp2TimerTaskInfo.offTime.day, blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute);
                long offTime = changeDataToMill - mApplication.mTimeDiff;
                viewHolder.offTime
                        .setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
                viewHolder.offTimeYear.setText(formatYear(CommonUnit.getYearByMill(offTime), CommonUnit
                    .getMonthByMill(offTime), CommonUnit.getDayByMill(offTime)));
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
         * Caches a timer row's views so they are not looked up again each time the row is redrawn.
         */
        class ViewHolder {
            RelativeLayout onTimeBg;
            RelativeLayout offTimeBg;
            TextView onTime;
            TextView offTime;
            TextView onTimeYear;
            TextView offTimeYear;
            TextView onTimeState;
            TextView offTimeState;
            TextView offTimeEnable;
            TextView onTimeEnable;
        }
    }
    
    /**
     * 获取大列表中的位置(定时任务)
     * @param subPos
     * @return
     */
    private int getPosInBigList_timer(int subPos) {
        // Finds the index in the device's full timer list of the entry at subPos in the ms3 list.
        // It matches with equals, returns the first hit and returns -1 when there is none. subPos
        // must be a valid index in the ms3 list.
        ArrayList<BLSP2TimerTaskInfo> mSP2TimerList = mControldDevice.getSp2TimerTaskInfoList_ms3();
        ArrayList<BLSP2TimerTaskInfo> mSP2TimerList_sum = mControldDevice.getSp2TimerTaskInfoList();
        for (int i = 0; i < mSP2TimerList_sum.size(); i++) {
            if (mSP2TimerList_sum.get(i).equals(mSP2TimerList.get(subPos))) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * 获取大列表中的位置(周期任务)
     * @param subPos
     * @return
     */
    private int getPosInBigList_period(int subPos) {
        // Same search for periodic tasks, taking the entry at subPos from the shown list and
        // returning its first equal index in the device's list, or -1 when none matches.
        ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum = mControldDevice.getSp2PeriodicTaskList();
        for (int i = 0; i < mSP2PeriodicList_sum.size(); i++) {
            if (mSP2PeriodicList_sum.get(i).equals(mSlPeriodicList_show.get(subPos))) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Shows one row per periodic task, with its enable state, its on and off times, its weekdays
     * and a button that toggles the task.
     */
    class PeriodicTaskAdapter extends BaseAdapter {
        
        private ArrayList<BLSP2PeriodicTaskInfo> sP1PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
        
        public PeriodicTaskAdapter(final ArrayList<BLSP2PeriodicTaskInfo> dateList) {
            // Keeps the given list reference, which is mSlPeriodicList_show, so
            // notifyDataSetChanged is enough to show refills.
            this.sP1PeriodicList = dateList;
        }
        
        @Override
        public int getCount() {
            return sP1PeriodicList.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the task; rows are read straight from the list in
            // getView.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
                viewHolder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
                viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
                viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
                viewHolder.onTimeState = (TextView) convertView.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView) convertView.findViewById(R.id.switch_off);
                viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            BLSP2PeriodicTaskInfo spTimerInfo = sP1PeriodicList.get(position);
            // Reads this sub-device's bit of the task's enable mask; a clear bit shows the row as
            // disabled with the disabled text on both halves.
            if (((spTimerInfo.enable >> (mControldDevice.getSubDevice())) & 0x01) == 1) {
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
            // Converts only an hour in 0..23 and a minute in 0..59; any other value, such as an
            // hour of 24, shows the error-time text instead.
            if ((spTimerInfo.onHour >= 0) && (spTimerInfo.onHour < 24) && (spTimerInfo.onMin >= 0)
                    && (spTimerInfo.onMin < 60)) {
                long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin);
                // Subtracts the application's time difference, as the timer rows do, before
                // splitting into hour and minute.
                long onTime = changeDataToMill - mApplication.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
            } else {
                viewHolder.onTime.setText(R.string.err_time);
            }
            if ((spTimerInfo.offHour >= 0) && (spTimerInfo.offHour < 24) && (spTimerInfo.offMin >= 0)
                    && (spTimerInfo.offMin < 60)) {
                long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin);
                long offTime = changeDataToMill - mApplication.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
            } else {
                viewHolder.offTime.setText(R.string.err_time);
            }
            // The weekday text comes from getweeks, which shows the run-once text when no day is
            // set.
            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            // The listener is set again on each bind, so the captured position always belongs to
            // the row being drawn.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    // 总列表
                    ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos_commit = new ArrayList<BLSP2PeriodicTaskInfo>();
                    spTimerInfos_commit.addAll(mSlPeriodicList_sum);
                    
                    // 显示的列表
                    ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                    // Copies the shown list so that rows can be indexed by position; the copy
                    // holds the same task objects as the shown list.
                    spTimerInfos.addAll(mSlPeriodicList_show);
                    
                    // The copy shares the task objects with the device's list, so a failed
                    // send puts the old enable mask back.
                    final BLSP2PeriodicTaskInfo task = spTimerInfos.get(position);
                    // The old mask is saved before any change so the failure callback can put it
                    // back.
                    final int oldEnable = task.enable;
                    // A mask of 0 means the task is off, so the click enables it. If eight or more
                    // tasks are already enabled, a toast is shown and nothing is sent.
                    if (spTimerInfos.get(position).enable == 0) {
                        if (getEnabledPeriodicTaskCount(spTimerInfos) >= 8) {
                            CommonUnit.toastShow(mContext, R.string._tips_when_enable_too_much_task);
                            return;
                        }
                        // Sets only this sub-device's bit; for example, sub-device 2 gives an
                        // enable mask of 4.
                        spTimerInfos.get(position).enable = 1 << mControldDevice.getSubDevice();
                    } else {
                        // 不删除，enable设置为0
                        spTimerInfos.get(position).enable = 0;
                    }
                    // 设置到设备上
                    editPeriodicTask(spTimerInfos, new Runnable() {
                        
                        @Override
                        public void run() {
                            // Runs only when the device does not confirm; it restores the shared
                            // task's mask and redraws the rows.
                            task.enable = oldEnable;
                            mPeriodicTaskAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
        
        class ViewHolder {
            RelativeLayout itemBg;
            ImageView openState;
            TextView onTime;
            TextView offTime;
            TextView weeksText;
            TextView onTimeState;
            TextView offTimeState;
        }
    }
    
    /**
     * 获取已启用的周期任务的个数
     * @return
     */
    private int getEnabledPeriodicTaskCount(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
        // Counts tasks whose mask has any bit set, whatever the sub-device; the toggle compares
        // this count against eight.
        int cnt = 0;
        for (BLSP2PeriodicTaskInfo info : sp2PeriodicTasks) {
            if (info.enable != 0) {
                cnt++;
            }
        }
        return cnt;
    }
    
    /**
     * 保存被禁用的任务到sqlite
     * @param manageDevice
     * @param disabledTask
     */
    private int saveDisabledPeriodicTask(ManageDevice manageDevice, BLSP2PeriodicTaskInfo disabledTask,
            boolean addOrDelete) {
        // Returns 0 when the row is written or nothing needs writing, and -1 when the DAO throws
        // SQLException, which is only logged.
        try {
            // Writes only when the DAO exists and addOrDelete is true; otherwise the call returns
            // 0 without touching sqlite.
            if (mPeriodicTaskInfoDao != null && addOrDelete) {
                mPeriodicTaskInfoDao.create(new PeriodicTaskInfo(manageDevice, disabledTask));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    
}
