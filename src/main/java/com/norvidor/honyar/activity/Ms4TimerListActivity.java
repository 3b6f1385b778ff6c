/*
 * Lists the periodic switch timers stored on one device channel and lets the user add, open,
 * toggle or delete them. The device comes from the launching intent or the app-wide current
 * device. The timer list is queried over mNetUnit and parsed by ModuleTimerParse, then filtered to
 * the channel in indexValue into mPeriodList, which backs the list adapter and is copied onto the
 * device. Toggles and deletes are sent as timer commands wrapped by BLNetworkParser.setTimeData,
 * and a reply code of zero means success. After each fetch, disabled one-time tasks are hidden and
 * deleted from the device; the delay button first queries the delay state synchronously to choose
 * which screen to open.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.datapassthroughtimerparse.TimerInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.PeriodicTaskInfoDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.PeriodicTaskInfo;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Ms4TimerListActivity extends BaseTitleActivity {

    /**
     * TASK_PERIOD is passed to the editor as the edit type, while TASK_TIMER is the type handed to
     * ModuleTimerParse.deleteTimerTask for every delete sent from this screen.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER  = 2;
    private ListView mPeriodListView;

    /**
     * These four lists are filled only by refreshView, and the adapter does not read them;
     * getPosInBigList_period reads mSP2PeriodicList_show.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList      = new ArrayList<BLSP2PeriodicTaskInfo>();
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum  = new ArrayList<BLSP2PeriodicTaskInfo>();
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_show = new ArrayList<BLSP2PeriodicTaskInfo>();

    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum_show = new ArrayList<BLSP2PeriodicTaskInfo>();

    /**
     * mPeriodList is the exact list the adapter holds, so it must be cleared and refilled in place
     * (never reassigned) for notifyDataSetChanged to show new rows. mALLList keeps the unfiltered
     * reply so that deleteDisablePeriod can see tasks of every channel.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
    private ArrayList<PeriodInfo> mALLList    = new ArrayList<PeriodInfo>();
    private ArrayList<TimerInfo>  mTimerList  = new ArrayList<TimerInfo>();

    private PeriodicTaskAdapter mPeriodicTaskAdapter;

    private PeriodicTaskInfoDao mPeriodicTaskInfoDao;

    private ManageDevice       mControldDevice;

    private TextView           textTitle;
    private ImageButton        btnEditSave;
    private ImageButton        btnReturnBack;
    private TextView           mPeriodTaskText;
    private boolean            mInControl = false;
    private Timer              mRefreshTaskTimer;
    private ModuleTimerParse   mModuleTimerParse;
    private BorderScrollView   mTimerScrollView;
    private TextView           mAddTimerButton;
    private TextView           mAddDelayButton;
    private BLHonyarDataParse  mBlHonyarDataParse;
    /**
     * Zero-based channel of the controlled sub device. It is static, so it holds whatever value
     * the last created instance wrote; the device protocol calls elsewhere use indexValue + 1.
     */
    private static int         indexValue = 0;
    private EditSp2TimerUnit   mEditSp2TimerUnit;
    /**
     * Last delay state read by getDelayTimeStatus; the delay button reads it right after that call
     * to pass the two delay times on.
     */
    private HonyarMs4SwitchDelayState honyarInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp4_timer_list_layout);

        // The fallback order is the intent extra, then RmtApplaction.mControlDevice. With neither,
        // the user is sent to the tab screen and onCreate returns before any field below is set.
        mControldDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");

        if (mControldDevice == null) {
            mControldDevice = RmtApplaction.mControlDevice;

            if (mControldDevice == null) {
                CommonUnit.toActivity(this, HonyarTabActivity.class);
                finish();
                return;
            }
        }
        indexValue = mControldDevice.getSubDevice();
        mBlHonyarDataParse = new BLHonyarDataParse();
        mModuleTimerParse = ModuleTimerParse.getInstance();

        // If the DAO cannot be built it stays null; refreshView checks for that, so the list still
        // works without the local database.
        try {
            mPeriodicTaskInfoDao = new PeriodicTaskInfoDao(getHelper());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        setBlackBackVisible();
        try {
            // A sub device without a name makes the formatted title throw, and the plain timer
            // title is used instead.
            setTitle(getString(R.string.timerlist_title, mControldDevice.getSubDevName()));
        }catch(NullPointerException e){
            setTitle(getString(R.string.time_task));
        }
        setTitleColor(getResources().getColor(R.color.white));

        mEditSp2TimerUnit = new EditSp2TimerUnit();

        findView();
        setListener();

        // The adapter keeps a reference to mPeriodList itself, which is why later code always
        // mutates that list rather than replacing it.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mPeriodList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);

        // onResume runs after onCreate as well, so a fresh start sends this query twice.
        getTimeList();
    }

    private void findView() {

        mPeriodListView = (ListView) findViewById(R.id.period_listview);
        mAddTimerButton = (TextView) findViewById(R.id.btn_add_timer);
        mPeriodTaskText = (TextView) findViewById(R.id.period_task_text);
        mAddDelayButton = (TextView) findViewById(R.id.btn_add_delay);
    }

    private void setListener() {

        mAddDelayButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // Channels are one-based on the device, so channel 0 is queried as 1. A true
                // result opens the detail screen with the current delay seconds, and false opens
                // the editor for a new delay.
                if (getDelayTimeStatus(indexValue + 1)) {
                    intent.setClass(Ms4TimerListActivity.this, Ms4DelayTimeDetailActivity.class);
                    if(honyarInfo != null){
                	    intent.putExtra("time1", honyarInfo.getDelaySecond1(indexValue + 1));
                	    intent.putExtra("time2", honyarInfo.getDelaySecond2(indexValue + 1));
                    }
                } else {
                    intent.setClass(Ms4TimerListActivity.this, Ms4DelayTimeEditActivity.class);
                }

                // Only channels 0 to 3 navigate; for a higher index the click does nothing, and
                // this screen is closed only when navigation happens.
                if (indexValue < 4) {
                    startActivity(intent);
                    finish();
                }
            }
        });

        setTitltRight(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // The title button and the add button both open the editor as a new period task at
                // position 0.
                toEditTimerActivity(0, TASK_PERIOD, true, false);
            }
        });

        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                toEditTimerActivity(0, TASK_PERIOD, true, false);
            }
        });

        mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens the editor on the tapped row; isweeks is true here and false for new
                // tasks.
                toEditTimerActivity(position, TASK_PERIOD, false, true);

            }
        });
        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                BLAlert.showAlert(Ms4TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {

                        switch (whichButton) {

                            // Button 0 confirms. The device-side index of the row is used, not its
                            // list position, and a negative index sends nothing.
                            case 0:
                                int index = mPeriodList.get(position).getIndex();

                                if (index >= 0) {
                                    deleteTimeTask(TASK_TIMER, index);
                                    // mPeriodList is replaced only in the delete callback, so this
                                    // check sees the size from before the delete.
                                    if (mPeriodList.size() <= 3) {
                                        if (!isTitleShowed()) {
                                            setTitleVisible();
                                        }
                                    }
                                }

                                break;
                        }

                    }
                });

                return true;
            }

        });

    }

    private void toEditTimerActivity(int position, int editType, boolean addNew, boolean isweeks) {

        Intent intent = new Intent();
        intent.setClass(Ms4TimerListActivity.this, Ms4TimerEditActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE", editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        // periodindex is sent only for a position inside the list. For a new task (position 0) on
        // a non-empty list, the first row's index is still sent beside INTENT_ADD_TIME_NEW true.
        if (mPeriodList != null && position < mPeriodList.size()) {
            intent.putExtra("periodindex", mPeriodList.get(position).getIndex());
        }
        intent.putExtra("isweeksperiod", isweeks);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);

    }

    /**
     * Pads month and day to two digits, e.g. (5, 3, 7) gives "5:03:07".
     */
    private String formatYear(int year, int month, int day) {

        return String.format("%d:%02d:%02d", year, month, day);
    }

    /**
     * Entry i of weeks selects entry i of R.array.week_array, each chosen day prefixed by two
     * spaces. For example, {1,0,1,0,0,0,0} gives "  "+day0+"  "+day2, and no selected day gives
     * the run-once text.
     */
    private String getweeks(int[] weeks) {

        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek += "  " + weeksStrings[i];
            }
        }

        if (selectWeek.equals(""))
            selectWeek = getString(R.string.run_one_time);

        return selectWeek;
    }

    /**
     * Needs at least seven entries and is true when any of the first seven equals 1, the reverse
     * of checkTimerNever for a seven-day array.
     */
    private boolean isWeeks(int[] weeks) {

        return weeks[0] == 1 || weeks[1] == 1 || weeks[2] == 1 || weeks[3] == 1 || weeks[4] == 1 || weeks[5] == 1
                || weeks[6] == 1;
    }

    /**
     * Renders one row per PeriodInfo in the shared mPeriodList. getItem returns the position as an
     * Integer, so callers read rows from mPeriodList directly.
     */
    class PeriodicTaskAdapter extends BaseAdapter {

        private ArrayList<PeriodInfo> sP2PeriodicList;

        public PeriodicTaskAdapter(ArrayList<PeriodInfo> dateList) {

            this.sP2PeriodicList = dateList;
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

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {

            ViewHolder viewHolder;

            // Recycled rows keep their holder in the view tag, so findViewById runs only for newly
            // inflated rows.
            if (arg1 == null) {
                viewHolder = new ViewHolder();

                arg1 = getLayoutInflater().inflate(R.layout.ms4_time_task_item_layout, null);

                viewHolder.itemBg = (RelativeLayout) arg1.findViewById(R.id.item_bg);

                viewHolder.openState = (ImageView) arg1.findViewById(R.id.time_enable_button);
                viewHolder.onTime = (TextView) arg1.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) arg1.findViewById(R.id.off_time);
                viewHolder.onTimeState = (TextView) arg1.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView) arg1.findViewById(R.id.switch_off);
                viewHolder.weeksText = (TextView) arg1.findViewById(R.id.weeks);

                arg1.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) arg1.getTag();
            }
            final PeriodInfo spTimerInfo = sP2PeriodicList.get(position);
            mControldDevice.getSubDevice();

            if (spTimerInfo.getEnable() == 1) {
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.openState.setImageResource(R.drawable.btn_enable);
            } else {
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.openState.setImageResource(R.drawable.btn_unenable);
            }

            // The stored hour and minute are shifted by mApplication.mTimeDiff before display, and
            // the result is rebuilt into hour and minute. Values outside 0-23 and 0-59 show the
            // error text instead of converting.
            if (spTimerInfo.getHour() >= 0 && spTimerInfo.getHour() < 24 && spTimerInfo.getMinute() >= 0
                    && spTimerInfo.getMinute() < 60) {
                long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.getHour(), spTimerInfo.getMinute()) - mApplication.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill), CommonUnit.getMinByMill(changeDataToMill)));
            } else {
                viewHolder.onTime.setText(R.string.err_time);
            }
            // getOnOrOff pairs an on code (even) with an off code (odd) per channel, see
            // getPeriodListAsNeed; e.g. code 3 shows the off label.
            if (spTimerInfo.getOnOrOff() % 2 == 0) {
                viewHolder.onTimeState.setText(R.string.switch_on);
            } else {
                viewHolder.onTimeState.setText(R.string.switch_off);
            }

            viewHolder.weeksText.setText(getweeks(spTimerInfo.getWeek()));

            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View button_open) {

                    // The flag is flipped on the row's own object and redrawn at once, without
                    // waiting for the device. A failed request flips it back in setEnableStatus.
                    if (spTimerInfo.getEnable() == 1) {

                        spTimerInfo.setEnable(0);
                    } else {
                        spTimerInfo.setEnable(1);
                    }
                    // An even (on) code sends switch state 1 and an odd code sends 0; this value
                    // becomes the command written into the task.
                    int switch_status = 0;
                    if (spTimerInfo.getOnOrOff() % 2 == 0) {
                        switch_status = 1;
                    } else {
                        switch_status = 0;
                    }

                    mPeriodList.set(position, spTimerInfo);
                    // The task object comes from the device list at the same position, and the
                    // channel is sent one-based, so channel 0 goes out as 1.
                    setEnableStatus(mControldDevice.getMs4Period(position), mControldDevice.getSubDevice() + 1, spTimerInfo.getEnable(), switch_status);
                    mPeriodicTaskAdapter.notifyDataSetChanged();

                }
            });
            return arg1;
        }

        class ViewHolder {

            TextView onTime;
            TextView offTime;
            TextView onTimeState;
            TextView offTimeState;
            ImageView openState;
            RelativeLayout itemBg;
            TextView weeksText;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on every return to this screen, so tasks saved in the editor show up without a manual
     * refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        getTimeList();
    }

    /**
     * The adapter is backed by mPeriodList, so this only rebuilds the auxiliary lists and toggles
     * the header text. The header is visible when the device's ms3 list plus the disabled tasks
     * stored locally for this mac and sub id is non-empty.
     */
    private void refreshView() {

        mSP2PeriodicList.clear();
        mSP2PeriodicList_show.clear();

        mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList_ms3());
        mSP2PeriodicList_show.addAll(mControldDevice.getSp2PeriodicTaskList_ms3());

        mSP2PeriodicList_sum.clear();
        mSP2PeriodicList_sum_show.clear();

        mSP2PeriodicList_sum.addAll(mControldDevice.getSp2PeriodicTaskList());
        mSP2PeriodicList_sum_show.addAll(mControldDevice.getSp2PeriodicTaskList());

        if (mPeriodicTaskInfoDao != null) {
            try {
                List<PeriodicTaskInfo> list = mPeriodicTaskInfoDao.getDisabledPeriodicTaskListByMacAndSubid(mControldDevice.getDeviceMac(), mControldDevice.getSubDevice());

                for (PeriodicTaskInfo info : list) {
                    mSP2PeriodicList_show.add(info.getBlsp2PeriodicTaskInfo());
                }

                List<PeriodicTaskInfo> listAll = mPeriodicTaskInfoDao.queryForAll();

                for (PeriodicTaskInfo info : listAll) {
                    mSP2PeriodicList_sum_show.add(info.getBlsp2PeriodicTaskInfo());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        mPeriodicTaskAdapter.notifyDataSetChanged();

        if (mSP2PeriodicList_show.isEmpty()) {
            mPeriodTaskText.setVisibility(View.GONE);
        } else {
            mPeriodTaskText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the position in the device's full task list of the first entry equal to the
     * show-list item at subPos, or -1 when none matches. subPos must be a valid index into
     * mSP2PeriodicList_show.
     */
    private int getPosInBigList_period(int subPos) {

        int result = -1;
        ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum = mControldDevice.getSp2PeriodicTaskList();
        for (int i = 0; i < mSP2PeriodicList_sum.size(); i++) {
            if (mSP2PeriodicList_sum.get(i).equals(mSP2PeriodicList_show.get(subPos))) {
                result = i;
                break;
            }
        }

        return result;

    }

    /**
     * The NetUnit is created here if missing; the delete and toggle methods use
     * mApplication.mNetUnit without that check and rely on this call from onCreate having run
     * first.
     */
    public void getTimeList() {

        String sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.queryAllTimerList());

        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {

                // A null result means the reply could not be decoded and shows a network error,
                // while a non-zero code shows the message mapped by ErrCodeParseUnit.
                ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
                if (result == null) {
                    CommonUnit.toastShow(Ms4TimerListActivity.this, R.string.err_network);
                } else {
                    if (result.getCode() != 0) {
                        CommonUnit.toastShow(Ms4TimerListActivity.this, ErrCodeParseUnit.parser(Ms4TimerListActivity.this, result.getCode()));
                    } else {
                        // Only a zero code reaches parsing; a null parse result leaves the
                        // previous list on screen.
                        AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);
                        if (allTimerListResult != null) {
                            mPeriodList.clear();
                            mALLList.clear();
                            mPeriodList.addAll(getPeriodListAsNeed(allTimerListResult.getPeriodList(), indexValue));
                            mALLList.addAll(allTimerListResult.getPeriodList());
                            mControldDevice.setMs4PeriodicTaskList(mPeriodList);
                            mPeriodicTaskAdapter.notifyDataSetChanged();
                            // Runs after the lists are filled because it scans mALLList for
                            // disabled one-time tasks that getPeriodListAsNeed has already hidden.
                            deleteDisablePeriod();
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends one delete per disabled task in the given list, whatever its weekdays, and ignores
     * every reply.
     */
    public void deletDisablePeriod(ArrayList<PeriodInfo> mPeriodListTask) {


        for (int i = 0; i < mPeriodListTask.size(); i++) {
            if (mPeriodListTask.get(i).getEnable() == 0) {
                deleteDisableTask(TASK_TIMER, mPeriodListTask.get(i).getIndex());
            }
        }
    }

    /**
     * The delete is sent without progress UI, and its reply is ignored, so mPeriodList is not
     * refreshed by this call.
     */
    public void deleteDisableTask(int type, int index) {

        String sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.deleteTimerTask(type, index, 1));

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {

            }
        });

    }

    /**
     * Appends enabled tasks to mPeriodList without clearing it or notifying the adapter; the
     * caller must do both.
     */
    public void getEnablePeriod(ArrayList<PeriodInfo> mPeriodListTask) {


        for (int i = 0; i < mPeriodListTask.size(); i++) {
            if (mPeriodListTask.get(i).getEnable() == 1) {
                mPeriodList.add(mPeriodListTask.get(i));
            }
        }
    }

    /**
     * A task is kept if it repeats on some weekday, or if it is one-time but enabled, because &&
     * binds tighter than ||. Channels 0 to 3 take on/off code pairs {0,1}, {2,3}, {4,5} and {6,7},
     * and codes 8 and 9 are added for every index. For example, with index 1, a weekly task with
     * code 3 is kept, code 8 is kept, and code 5 is dropped. Null or empty input gives an empty
     * list.
     */
    public ArrayList<PeriodInfo> getPeriodListAsNeed(ArrayList<PeriodInfo> mPeriodListTask, int index) {

        ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
        mPeriodListArray.clear();

        if (mPeriodListTask != null && mPeriodListTask.size() > 0) {

            for (int i = 0; i < mPeriodListTask.size(); i++) {

                if (!checkTimerNever(mPeriodListTask.get(i).getWeek()) || mPeriodListTask.get(i).getEnable() == 1 && checkTimerNever(mPeriodListTask.get(i).getWeek())) {
                    if (index == 0) {
                        if (mPeriodListTask.get(i).getOnOrOff() == 0 || mPeriodListTask.get(i).getOnOrOff() == 1) {
                            mPeriodListArray.add(mPeriodListTask.get(i));
                        }
                    } else if (index == 1) {
                        if (mPeriodListTask.get(i).getOnOrOff() == 2 || mPeriodListTask.get(i).getOnOrOff() == 3) {
                            mPeriodListArray.add(mPeriodListTask.get(i));
                        }

                    } else if (index == 2) {
                        if (mPeriodListTask.get(i).getOnOrOff() == 4 || mPeriodListTask.get(i).getOnOrOff() == 5) {
                            mPeriodListArray.add(mPeriodListTask.get(i));
                        }
                    } else if (index == 3) {
                        if (mPeriodListTask.get(i).getOnOrOff() == 6 || mPeriodListTask.get(i).getOnOrOff() == 7) {
                            mPeriodListArray.add(mPeriodListTask.get(i));
                        }
                    }
                    // This check sits outside the index branches, so shared codes are kept even
                    // for an index above 3.
                    if (mPeriodListTask.get(i).getOnOrOff() == 8 || mPeriodListTask.get(i).getOnOrOff() == 9) {
                        mPeriodListArray.add(mPeriodListTask.get(i));
                    }
                }
            }
        }
        return mPeriodListArray;
    }

    /**
     * Integer.toHexString sign-extends bytes, so only the last two digits are kept and single
     * digits are padded. Every byte is followed by a comma, e.g. {0x0a, -1} becomes "0a,ff,".
     */
    public static String toHexString(byte[] bytes) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {

            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                sb.append("0").append(hex);
            } else if (length > 2) {
                sb.append(hex.substring(length - 2, length));
            } else {
                sb.append(hex);
            }
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Shows a progress dialog while the delete is pending, and on success rebuilds mPeriodList
     * from the task list carried in the reply. mALLList is not updated here.
     */
    public void deleteTimeTask(int type, int index) {

        String sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.deleteTimerTask(type, index, 1));

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {

                mMyProgressDialog = MyProgressDialog.createDialog(Ms4TimerListActivity.this);
                mMyProgressDialog.setMessage(R.string.deleting);
                mMyProgressDialog.show();

            }

            @Override
            public void onPostExecute(String returnMSG) {

                ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
                // The dialog is dismissed before any branch, so it closes on failure too.
                mMyProgressDialog.dismiss();
                if (result == null) {
                    CommonUnit.toastShow(Ms4TimerListActivity.this, R.string.err_network);
                } else {
                    if (result.getCode() != 0) {
                        CommonUnit.toastShow(Ms4TimerListActivity.this, ErrCodeParseUnit.parser(Ms4TimerListActivity.this, result.getCode()));
                    } else {

                        final AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), 10);

                        // The list swap runs on the UI thread because the adapter reads
                        // mPeriodList while drawing.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (allTimerListResult != null) {
                                    mPeriodList.clear();
                                    mPeriodList.addAll(getPeriodListAsNeed(allTimerListResult.getPeriodList(), indexValue));
                                    mControldDevice.setMs4PeriodicTaskList(mPeriodList);
                                    mPeriodicTaskAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Device types in the listed set build the switch command with setHonyarSwitchControlState,
     * and all others use honyarMs4SwitchControlState. Both paths overwrite the command and enable
     * flag on the passed PeriodInfo before sending. Only a zero result code shows a toast; on a
     * failure the flag is put back to the other state and the rows are redrawn.
     */
    public void setEnableStatus(final PeriodInfo mPeriodInfo, int index, final int enable, int switch_status) {

        String sendData = null;

        if (mControldDevice.getDeviceType() != DeviceType.TOUCH_SWITCH1 && mControldDevice.getDeviceType() != DeviceType.TOUCH_SWITCH2
        		&& mControldDevice.getDeviceType() != DeviceType.NEW_SWITCH3 && mControldDevice.getDeviceType() != DeviceType.SP2_METER_HONYAR_II_10A
                && mControldDevice.getDeviceType() != DeviceType.SP2_METER_HONYAR_II_16A && mControldDevice.getDeviceType() != DeviceType.GDT_MS4_METER && mControldDevice.getDeviceType() != DeviceType.MS4_METER) {
            mInControl = true;
            byte[] mCmd = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
            mPeriodInfo.setCmd(mCmd);
            mPeriodInfo.setEnable(enable);
            sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.editPeriodTask(mPeriodInfo));
        } else {
            mInControl = true;
            byte[] mCmd = mBlHonyarDataParse.setHonyarSwitchControlState(index, switch_status);
            mPeriodInfo.setCmd(mCmd);
            mPeriodInfo.setEnable(enable);
            sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.editPeriodTask(mPeriodInfo));
        }

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {

                ByteResult result = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    CommonUnit.toastShow(Ms4TimerListActivity.this, "修改成功！");
                } else {
                    // The flag is set to the opposite of the requested value, e.g. a request to
                    // enable (1) leaves 0 on the task.
                    mPeriodInfo.setEnable(enable == 1 ? 0 : 1);
                    mPeriodicTaskAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns the result directly, so the request goes through mBlNetworkSdk.requestDispatch and
     * blocks until the reply arrives. It starts as true and becomes false on a null result, a
     * non-zero code, both delay start values for the channel being non-zero, or an enable value of
     * 0 or less. For example, start1 = 5, start2 = 0 and enable 1 gives true; start1 = 5 and
     * start2 = 7 gives false.
     */
    public boolean getDelayTimeStatus(int index) {
        boolean result = true;
        String sendData = null;
        String returnMSG = null;
        ByteResult timeResult = null;
        if (mControldDevice.getDeviceType() != DeviceType.TOUCH_SWITCH1 && mControldDevice.getDeviceType() != DeviceType.TOUCH_SWITCH2
        		&& mControldDevice.getDeviceType() != DeviceType.NEW_SWITCH3 && mControldDevice.getDeviceType() != DeviceType.SP2_METER_HONYAR_II_10A
                && mControldDevice.getDeviceType() != DeviceType.SP2_METER_HONYAR_II_16A && mControldDevice.getDeviceType() != DeviceType.GDT_MS4_METER && mControldDevice.getDeviceType() != DeviceType.MS4_METER) {
            // Device types outside the listed set use the ms status request and wrap the reply
            // with CommonUnit.packageV2Data before parsing. The listed types use the new-switch
            // request and parse the raw data.
            sendData = BLNetworkParser.setData(mControldDevice, (mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes()));
            returnMSG = mApplication.mBlNetworkSdk.requestDispatch(sendData);

            timeResult = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
            if (timeResult != null) {
                if (timeResult.getCode() == 0) {

                    honyarInfo = new HonyarMs4SwitchDelayState();
                    honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(timeResult.getData()));
                    if ((honyarInfo.getDelayStart1(index) != 0 && honyarInfo.getDelayStart2(index) != 0) || honyarInfo.getSEnabel(index) <= 0) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {

            sendData = BLNetworkParser.setData(mControldDevice, (mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes()));
            returnMSG = mApplication.mBlNetworkSdk.requestDispatch(sendData);

            timeResult = BLNetworkParser.getByteResult(mControldDevice, returnMSG);
            if (timeResult != null) {
                if (timeResult.getCode() == 0) {

                    honyarInfo = new HonyarMs4SwitchDelayState();
                    honyarInfo = mBlHonyarDataParse.getHonyarNewSwitchDelayStatus(timeResult.getData());
                    if ((honyarInfo.getDelayStart1(index) != 0 && honyarInfo.getDelayStart2(index) != 0) || honyarInfo.getSEnabel(index) <= 0) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Deletes each task in the full reply that has no weekday and is disabled; these are the same
     * tasks getPeriodListAsNeed keeps off screen. One request is sent per task, and replies are
     * ignored.
     */
    private void deleteDisablePeriod() {

        if (mALLList.size() > 0) {

            for (int i = 0; i < mALLList.size(); i++) {
                if (checkTimerNever(mALLList.get(i).getWeek()) && mALLList.get(i).getEnable() == 0) {
                    deleteTimeTask(mALLList.get(i).getIndex());
                }
            }
        }
    }

    /**
     * Always sends the TASK_TIMER delete type with no progress UI or reply handling, and does not
     * touch mPeriodList.
     */
    public void deleteTimeTask(int index) {

        String sendData = BLNetworkParser.setTimeData(mControldDevice, mModuleTimerParse.deleteTimerTask(TASK_TIMER, index, 1));

        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String returnMSG) {

            }
        });

    }

    /**
     * True when no entry equals 1, which includes an empty array, e.g. {0,0,0,0,0,0,0} gives true
     * and {0,0,1,0,0,0,0} gives false.
     */
    private boolean checkTimerNever(int[] weeks) {

        for (int i : weeks) {

            if (i == 1) {
                return false;
            }
        }
        return true;
    }

}
