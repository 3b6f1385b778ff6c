/*
 * Shows a smart plug's scheduled tasks in two lists, weekly periodic tasks and one-shot timer
 * tasks, read on each resume from the SpminiInfo of the device held in
 * RmtApplaction.mControlDevice. Tapping a row or the add button opens MeterSp2TimeEditActivity
 * with the row index, the task type and a new-task flag. A long press deletes a row after
 * confirmation, and the periodic enable button toggles a task; both build a changed copy of one
 * list and send it through sendTimerInfo with the device's cached copy of the other list. Only
 * when the device replies with code 0 are the screen list and the cached device list replaced and
 * the section headers refreshed.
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

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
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
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MeterSp2TimerListActivity extends BaseTitleActivity {
    /**
     * Backing list for the periodic ListView; PeriodicTaskAdapter holds this same object, so it is
     * only cleared and refilled in place, never reassigned, or the adapter would keep showing the
     * old list.
     */
    private ArrayList<SpminiPeriodicTaskInfo> mSP2PeriodicList = new ArrayList<SpminiPeriodicTaskInfo>();
    /**
     * Backing list for the one-shot timer ListView, held by TimerAdapter under the same in-place
     * rule as the periodic list.
     */
    private ArrayList<BLSP2TimerTaskInfo> mSP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
    private BLNetworkDataParse mBlNetworkDataParse;
    private ListView mTimerListView;
    private ListView mPeriodListView;
    /**
     * The device whose tasks are shown and sent. Its SpminiInfo lists act as the cached device
     * state that each accepted edit overwrites and that each edit of the other list sends back
     * unchanged.
     */
    private ManageDevice mControldDevice;
    private PeriodicTaskAdapter mPeriodicTaskAdapter;
    private TimerAdapter mTimerAdapter;
    private Button mAddTimerButton;
    private BorderScrollView mTimerScrollView;
    private TextView mTimerTaskText;
    private TextView mPeriodTaskText;
    /**
     * Sent as INTENT_EDIT_TYPE so the editor knows which list the position indexes into;
     * TASK_TIMER marks the one-shot list.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run after setContentView, and setListener after findView, because the
        // listeners are attached to the views found there.
        setContentView(R.layout.sp2_timer_list_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitle(R.string.date_task);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mControldDevice = RmtApplaction.mControlDevice;
        findView();
        setListener();
        // The adapters wrap the field lists themselves, so filling those lists in onResume is
        // enough for the rows to appear.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList);
        mTimerAdapter = new TimerAdapter(mSP2TimerList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);
        mTimerListView.setAdapter(mTimerAdapter);

    }

    private void findView() {

        mTimerListView = (ListView) findViewById(R.id.timer_listview);
        mPeriodListView = (ListView) findViewById(R.id.period_listview);
        mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
        mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
        mTimerTaskText = (TextView) findViewById(R.id.timer_task_text);
        mPeriodTaskText = (TextView) findViewById(R.id.period_task_text);
    }

    private void setListener() {
        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // New tasks open the editor on the periodic tab; its one-shot tab switches the
                // type. Position is 0 because there is no existing row for it.
                toEditTimerActivity(0, TASK_PERIOD, true);
            }
        });
        // Tapping a periodic row opens the editor on that row's index, not on a copy of the task.
        mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toEditTimerActivity(position, TASK_PERIOD, false);
            }
        });
        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion is confirmed first; only whichButton 0 deletes, every other value
                // leaves the list as it is.
                BLAlert.showAlert(MeterSp2TimerListActivity.this, R.string.delete_task_hint,
                        new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case -1:
                                        break;

                                    case 0:
                                        // The row is removed from a copy, so the list on screen
                                        // changes only after the device accepts the shorter list
                                        // in editPeriodicTask. Example: rows a, b, c with position
                                        // 1 send a and c.
                                        ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
                                        spTimerInfos.addAll(mSP2PeriodicList);
                                        // position is an int, so this is the remove-by-index
                                        // overload, not removal of an equal object.
                                        spTimerInfos.remove(position);
                                        editPeriodicTask(spTimerInfos);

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
                toEditTimerActivity(position, TASK_TIMER, false);
            }
        });

        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                BLAlert.showAlert(MeterSp2TimerListActivity.this, R.string.delete_task_hint,
                        new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                switch (whichButton) {
                                    case -1:
                                        break;

                                    case 0:
                                        // Same as the periodic delete: the copy without the row
                                        // goes to editTimer, and the list on screen stays as it is
                                        // until the device answers with code 0.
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

    private void toEditTimerActivity(int position, int editType, boolean addNew) {
        Intent intent = new Intent();
        intent.setClass(MeterSp2TimerListActivity.this, MeterSp2TimeEditActivity.class);
        // The receiving activity has to read these same key names; the position only points at an
        // existing row when addNew is false.
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE", editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Binds rows for periodic tasks (on time, off time, weekdays and an enable button) from the
     * list passed in, which is mSP2PeriodicList itself.
     */
    class PeriodicTaskAdapter extends BaseAdapter {
        private ArrayList<SpminiPeriodicTaskInfo> periodicList;

        public PeriodicTaskAdapter(ArrayList<SpminiPeriodicTaskInfo> dateList) {
            periodicList = dateList;
        }

        @Override
        public int getCount() {
            return periodicList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the task; getView reads the task from
            // periodicList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            // Row views are recycled; the holder caches the child views, and each branch below
            // sets every shown field so a reused row keeps nothing from its previous task.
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
            SpminiPeriodicTaskInfo info = periodicList.get(position);
            long mill;
            // Only enable equal to 1 counts as on; any other value draws the row as disabled.
            if (info.enable == 1) {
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

            // Device times are shifted by the stored time difference before display; a shift
            // into the day before or after moves the weekdays too, as in the editor.
            int[] weeks = info.weeks;
            // Hours outside 0..23 or minutes outside 0..59 show err_time instead of a converted
            // time and leave the weekdays unshifted.
            if (info.onHour >= 0 && info.onHour < 24 && info.onMin >= 0 && info.onMin < 60) {
                mill = CommonUnit.changeDataToMill(info.onHour, info.onMin);
                // Example: if mTimeDiff is one hour in milliseconds, a device time of 08:00 shows
                // as 07:00, while 00:30 becomes 23:30 of the day before, which is the case the
                // weekday shift on the next line handles.
                mill = mill - RmtApplaction.mTimeDiff;
                weeks = CommonUnit.getNewWeeksFromDeviceToPhone(info.weeks,
                        -CommonUnit.getDiffDay(mill, System.currentTimeMillis()));
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(mill),
                        CommonUnit.getMinByMill(mill)));
            } else {
                viewHolder.onTime.setText(R.string.err_time);
            }
            if (info.offHour >= 0 && info.offHour < 24 && info.offMin >= 0 && info.offMin < 60) {
                mill = CommonUnit.changeDataToMill(info.offHour, info.offMin);
                mill = mill - RmtApplaction.mTimeDiff;
                // The check compares references: when the on-time branch left weeks as the
                // device's own array, as it does for an invalid on time, the off time decides the
                // shift; otherwise the weekdays are not shifted a second time.
                if (weeks == info.weeks) {
                    weeks = CommonUnit.getNewWeeksFromDeviceToPhone(info.weeks,
                            -CommonUnit.getDiffDay(mill, System.currentTimeMillis()));
                }
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(mill),
                        CommonUnit.getMinByMill(mill)));
            } else {
                viewHolder.offTime.setText(R.string.err_time);
            }
            // The weekday text uses the shifted days, so a task whose time crosses midnight lists
            // the phone-side days.
            viewHolder.weeksText.setText(getweeks(weeks));
            // The listener is replaced on every bind so the position it captures matches the task
            // now shown in this recycled row.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    // The list is copied, but the task objects in it are the ones the adapter
                    // shows, so enable is changed only while the request is built and then put
                    // back until the device accepts. The toggle maps 0 to 1 and any other value
                    // to 0.
                    ArrayList<SpminiPeriodicTaskInfo> spTimerInfos = new ArrayList<SpminiPeriodicTaskInfo>();
                    spTimerInfos.addAll(periodicList);
                    int oldEnable = spTimerInfos.get(position).enable;
                    if (spTimerInfos.get(position).enable == 0) {
                        spTimerInfos.get(position).enable = 1;
                    } else {
                        spTimerInfos.get(position).enable = 0;
                    }
                    // editPeriodicTask records the enable values before it returns, so putting the
                    // old value back on the next line does not lose the toggle; the success
                    // callback writes the recorded value into the task again.
                    editPeriodicTask(spTimerInfos);
                    spTimerInfos.get(position).enable = oldEnable;
                }
            });
            return convertView;
        }

        class ViewHolder {
            RelativeLayout itemBg;
            TextView onTimeState;
            TextView offTimeState;
            TextView weeksText;
            ImageView openState;
            TextView offTime;
            TextView onTime;
        }
    }

    /**
     * Binds rows for one-shot tasks, each with an on half and an off half that carry their own
     * enable flag and full date.
     */
    class TimerAdapter extends BaseAdapter {
        /**
         * This initial list is replaced by the constructor argument, so the adapter always shows
         * mSP2TimerList.
         */
        ArrayList<BLSP2TimerTaskInfo> sP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();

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
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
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
            // Unlike periodic tasks there is no range check; a half is drawn from its full date,
            // shifted by mTimeDiff, only when its enable flag is 1.
            BLSP2TimerTaskInfo info = sP2TimerList.get(position);
            long mill;
            if (info.onEnable == 1) {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                mill = CommonUnit.changeDataToMill(info.onTime.year, info.onTime.month, info.onTime.day,
                        info.onTime.hour, info.onTime.minute);
                mill = mill - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(mill),
                        CommonUnit.getMinByMill(mill)));
                viewHolder.onTimeYear.setText(formatYear(CommonUnit.getYearByMill(mill),
                        CommonUnit.getMonthByMill(mill), CommonUnit.getDayByMill(mill)));
                viewHolder.onTimeYear.setVisibility(View.VISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.onTimeEnable.setText(R.string.enable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_enable_color));
            } else {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.timer_off_item_selector);
                viewHolder.onTime.setText(R.string.err_time);
                // INVISIBLE rather than GONE keeps the date's space, so enabled and disabled
                // halves share the same layout.
                viewHolder.onTimeYear.setVisibility(View.INVISIBLE);
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.onTimeEnable.setText(R.string.unable);
                viewHolder.onTimeEnable.setTextColor(getResources().getColor(R.color.timer_unenable_color));
            }

            // The off half follows the same rules on its own, so one row can show one half enabled
            // and the other disabled.
            if (info.offEnable == 1) {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.timer_on_item_selector);
                mill = CommonUnit.changeDataToMill(info.offTime.year, info.offTime.month, info.offTime.day,
                        info.offTime.hour, info.offTime.minute);
                mill = mill - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(mill),
                        CommonUnit.getMinByMill(mill)));
                viewHolder.offTimeYear.setText(formatYear(CommonUnit.getYearByMill(mill),
                        CommonUnit.getMonthByMill(mill), CommonUnit.getDayByMill(mill)));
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

        class ViewHolder {
            RelativeLayout onTimeBg;
            RelativeLayout offTimeBg;
            TextView onTimeState;
            TextView offTimeState;
            TextView onTimeEnable;
            TextView offTimeEnable;
            TextView onTimeYear;
            TextView offTimeYear;
            TextView offTime;
            TextView onTime;
        }
    }

    /** The device's current periodic list is sent along with the new timer list, so only the timer part changes. */
    private void editTimer(final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        // The callback gets the raw reply; any failure leaves both the screen list and the cached
        // device lists unchanged, so the old tasks stay shown.
        sendTimerInfo(mControldDevice.getSpminiInfo().periodicTaskList, spTimerInfos, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String result) {
                // A null parse result is reported as a network error, a nonzero code is turned
                // into a message by ErrCodeParseUnit, and only code 0 counts as success.
                ByteResult byteResult = BLNetworkParser.getByteResult(mControldDevice, result);
                if (byteResult != null && byteResult.getCode() == 0) {
                    // Both the screen list and the device's cached timer list take what was sent,
                    // so a later periodic edit sends this new timer list back unchanged.
                    mSP2TimerList.clear();
                    mSP2TimerList.addAll(spTimerInfos);
                    mControldDevice.getSpminiInfo().timerTaskList.clear();
                    mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
                    mTimerAdapter.notifyDataSetChanged();

                    // Updates the section header, for example hiding it once the last timer has
                    // been deleted.
                    initView();
                } else if (byteResult != null) {
                    CommonUnit.toastShow(MeterSp2TimerListActivity.this,
                            ErrCodeParseUnit.parser(MeterSp2TimerListActivity.this, byteResult.getCode()));
                } else {
                    CommonUnit.toastShow(MeterSp2TimerListActivity.this, R.string.err_network);
                }

            }
        });
    }

    /**
     * Sends a new periodic list together with the device's cached timer list, so only the periodic
     * tasks change on the device.
     */
    private void editPeriodicTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks) {
        // Enable values are recorded at call time because the toggle in PeriodicTaskAdapter
        // restores the old value into the same task objects right after this method returns.
        // Example: toggling 0 to 1 records 1, the task goes back to 0 at once, and becomes 1 again
        // when code 0 arrives.
        final int[] sentEnables = new int[sp2PeriodicTasks.size()];
        for (int i = 0; i < sentEnables.length; i++) {
            sentEnables[i] = sp2PeriodicTasks.get(i).enable;
        }
        sendTimerInfo(sp2PeriodicTasks, mControldDevice.getSpminiInfo().timerTaskList, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String result) {
                ByteResult byteResult = BLNetworkParser.getByteResult(mControldDevice, result);
                // Same result handling as editTimer; the recorded enables are written back first
                // so the accepted state is what gets shown and cached.
                if (byteResult != null && byteResult.getCode() == 0) {
                    for (int i = 0; i < sentEnables.length; i++) {
                        sp2PeriodicTasks.get(i).enable = sentEnables[i];
                    }
                    mSP2PeriodicList.clear();
                    mSP2PeriodicList.addAll(sp2PeriodicTasks);
                    mControldDevice.getSpminiInfo().periodicTaskList.clear();
                    mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
                    mPeriodicTaskAdapter.notifyDataSetChanged();

                    initView();
                } else if (byteResult != null) {
                    CommonUnit.toastShow(MeterSp2TimerListActivity.this,
                            ErrCodeParseUnit.parser(MeterSp2TimerListActivity.this, byteResult.getCode()));
                } else {
                    CommonUnit.toastShow(MeterSp2TimerListActivity.this, R.string.err_network);
                }

            }
        });
    }

    /**
     * Builds one request for the device's full timer configuration and hands the reply to
     * callBack; the caller decides which list is new and which is the cached copy.
     */
    private void sendTimerInfo(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
            ArrayList<BLSP2TimerTaskInfo> spTimerInfos, AsyncTaskCallBack callBack) {
        // The request carries the whole timer configuration: the periodic and timer lists come
        // from the caller; the cycle timer and anti-theft sections are sent as newly created
        // objects, with the lock and name taken from the device.
        SpminiInfo timerConfig = new SpminiInfo();
        timerConfig.deviceLock = mControldDevice.getDeviceLock();
        try {
            // utf-8 is a charset every Java platform supports, so the catch is not expected to
            // run; if it did, deviceName would keep the value of a new SpminiInfo.
            timerConfig.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both lists are placed here by reference, not copied.
        timerConfig.periodicTaskList = sp2PeriodicTasks;
        timerConfig.cycleTimerInfo = new SpminiCycleTimer();
        timerConfig.timerTaskList = spTimerInfos;
        timerConfig.antiTheftTimeInfo = new AntiTheftTimeInfo();
        // spminiSetTimerInfo encodes the whole SpminiInfo to bytes; setData then turns those bytes
        // into the string sent for this device.
        final byte[] refreshData = mBlNetworkDataParse.spminiSetTimerInfo(timerConfig);
        String sendData = BLNetworkParser.setData(mControldDevice, refreshData);
        // The NetUnit is shared through RmtApplaction and created the first time a send finds
        // none.
        if (RmtApplaction.mNetUnit == null) {
            RmtApplaction.mNetUnit = new NetUnit();
        }
        // The reply comes back later through callBack; this method returns without waiting for it.
        RmtApplaction.mNetUnit.sendData(sendData, callBack);
    }

    /**
     * The year is not padded, month and day are padded to two digits, and the parts are joined
     * with colons; for example month 3 and day 7 become 03 and 07.
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d:%02d:%02d", year, month, day);
    }

    /**
     * Joins a name from week_array for each flag equal to 1, with index i choosing the name, so
     * weeks must not be longer than week_array. Each name is preceded by two spaces: flags
     * 1,0,1,0,0,0,0 give two spaces, name 0, two spaces, name 2. With no day set, the text of
     * run_one_time is shown instead.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are rebuilt on every resume so that edits made in MeterSp2TimeEditActivity
        // show up.
        mSP2PeriodicList.clear();
        mSP2TimerList.clear();
        // When onCreate found no device, the lists stay empty on this resume; the device read here
        // is used from the next resume on and by later edits.
        if (mControldDevice == null) {
            System.out.println("mControlDevice spmini null");
            mControldDevice = RmtApplaction.mControlDevice;
        } else {
            // A missing SpminiInfo or list throws NullPointerException here and is ignored,
            // leaving the lists empty or, when only the timer list is missing, holding just the
            // periodic tasks.
            try {
                mSP2PeriodicList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
                mSP2TimerList.addAll(mControldDevice.getSpminiInfo().timerTaskList);
                mPeriodicTaskAdapter.notifyDataSetChanged();
                mTimerAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {

            }
        }
        // Runs on both paths so the section headers match the lists just loaded, including when
        // they are empty.
        initView();
    }

    /**
     * A section's header text is shown only while that section has tasks; called after every load
     * and every accepted edit.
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
