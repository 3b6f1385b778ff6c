/*
 * Shows the controlled device's periodic timer tasks in a list and keeps that list in step with
 * the device over the network. On every resume it queries all timers, filters them by the
 * sub-device read in onCreate, and refills mPeriodList, which the adapter displays and which is
 * also handed to the controlled device. Adding or tapping an entry opens Ms4TimerEditActivity.
 * Long-pressing confirms, then sends a delete whose reply carries the new list. Each row's button
 * flips the enabled flag locally and sends an edit for that task.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NewSwitchTimerListActivity extends BaseTitleActivity {

    private ListView mPeriodListView;

    private PeriodicTaskAdapter mPeriodicTaskAdapter;

    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;
    /**
     * Filled only by clear/addAll or add, never reassigned, because the adapter keeps this same
     * object and the device is handed it too; replacing the reference would stop the list view
     * from seeing updates.
     */
    private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
    private BorderScrollView mTimerScrollView;
    private TextView mAddTimerButton;
    private ModuleTimerParse mModuleTimerParse;
    private ManageDevice mControldDevice;
    private BLHonyarDataParse mBlHonyarDataParse;
    private HonyarMs4SwitchDelayState honyarInfo;
    /**
     * Static, so it is shared by every instance of this activity; it holds the sub-device number
     * taken in onCreate and picks which on/off codes getPeriodListAsNeed keeps.
     */
    private static int indexValue = 0;
    /**
     * Static flag set to true by setEnableStatus; nothing in this class resets it.
     */
    private static boolean mInControl = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp4_timer_list_layout);

        mControldDevice = mApplication.mControlDevice;
        // With no controlled device the tab activity is started, but onCreate still runs to the
        // end; getSubDevName then throws inside the try, so the generic task title is used.
        if (mControldDevice != null) {
            indexValue = mControldDevice.getSubDevice();
        } else {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
        }
        mBlHonyarDataParse = new BLHonyarDataParse();

        mModuleTimerParse = ModuleTimerParse.getInstance();
        setBlackBackVisible();
        //设置定时任务
        try {
            // The resource string receives the sub-device name as its format argument.
            setTitle(getString(R.string.timerlist_title, mControldDevice.getSubDevName())); // 设置名称
        } catch (NullPointerException e) {
            setTitle(getString(R.string.time_task));
        }

        setTitleColor(getResources().getColor(R.color.white));
        findView();
        setListener();

        // Built after findView so the list view exists; mPeriodList is still empty here, and rows
        // appear once getTimeList from onResume fills it.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mPeriodList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);

    }


    private void findView() {
        mPeriodListView = (ListView) findViewById(R.id.period_listview);
        mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
        mAddTimerButton = (TextView)findViewById(R.id.btn_add_timer);
    }

    private void setListener() {
        // Scrolling back to the top shows the title bar again, and any middle position hides it.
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

        // The title's right button and the add button below both open the editor in add mode with
        // position 0.
        setTitltRight(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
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
                // Opens the editor for the tapped row; position indexes the filtered mPeriodList,
                // not the device's own task numbering.
                toEditTimerActivity(position, TASK_PERIOD, false, true);
            }

        });

        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                BLAlert.showAlert(NewSwitchTimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Only button 0 of the alert triggers the delete; any other choice
                            // just closes it.
                            case 0:
                                int index = mPeriodList.get(position).getIndex();
                                // A negative task index is skipped, so no delete request is sent
                                // for such an entry.
                                if (index >= 0) {
                                    deleteTimeTask(2, index);
                                }
                                break;
                        }
                    }
                });
                return true;
            }


        });

    }

    /**
     * Packs the editor's arguments under fixed extra keys that the editor must read with the same
     * names, then plays the roll animation. In the shown calls editType is always TASK_PERIOD;
     * adding sends addNew true and isweeks false, and editing sends the reverse.
     */
    private void toEditTimerActivity(int position, int editType, boolean addNew, boolean isweeks) {
        Intent intent = new Intent();
        intent.setClass(NewSwitchTimerListActivity.this, Ms4TimerEditActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE", editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        intent.putExtra("isweeksperiod", isweeks);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Builds a day label from a flag array where 1 marks a selected day, matching positions in
     * week_array. For example, flags 0,1,0,0,0,0,1 give two spaces plus the name at index 1, then
     * two spaces plus the name at index 6. No flags set gives the one-time text. The array must
     * not be longer than week_array, or the lookup throws.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(
                R.array.week_array);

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

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(NewSwitchTimerListActivity.this);
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(NewSwitchTimerListActivity.this);

        // Reloading here also refreshes the list after returning from the editor.
        getTimeList();

        // Posted so the scroll to the top runs after the pending layout pass rather than before
        // it.
        mTimerScrollView.post(new Runnable() {

            @Override
            public void run() {
                mTimerScrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Sends a query for every timer on the device and, on a good reply, replaces the visible list
     * with the entries matching indexValue. A null reply shows a network error, and a non-zero
     * code shows the text ErrCodeParseUnit gives for it. If parsing returns null, the current list
     * and the device's copy stay as they were.
     */
    public void getTimeList() {
        String mSendGetBytes = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.queryAllTimerList());
        mApplication.mNetUnit.sendData(mSendGetBytes, new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        ByteResult mByteResult = null;
                        mByteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
                        if (mByteResult == null) {
                            CommonUnit.toastShow(NewSwitchTimerListActivity.this, R.string.err_network);
                        } else if (mByteResult.getCode() != 0) {
                            CommonUnit.toastShow(
                                    NewSwitchTimerListActivity.this,
                                    ErrCodeParseUnit.parser(NewSwitchTimerListActivity.this,
                                            mByteResult.getCode()));
                            return;
                        } else {
                            AllTimerListResult mAllTimerListResult = mModuleTimerParse.parseAllTimerList(mByteResult.getData(), 10);
                            if (mAllTimerListResult != null) {
                                mPeriodList.clear();
                                // The list is cleared and refilled in place rather than swapped,
                                // which keeps the adapter's reference valid.
                                mPeriodList.addAll(getPeriodListAsNeed(mAllTimerListResult.getPeriodList(), indexValue));
                                mControldDevice.setMs4PeriodicTaskList(mPeriodList);
                                mPeriodicTaskAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });

    }

    /**
     * Sends a type 2 delete for each entry whose enable flag is 0. The requests go out one after
     * another without waiting, and their replies are not read, so the shown list does not change
     * until the next getTimeList.
     */
    public void deletDisablePeriod(ArrayList<PeriodInfo> mPeriodListTask){
        for(int i = 0; i < mPeriodListTask.size(); i++){
                if(mPeriodListTask.get(i).getEnable() == 0){
                    deleteDisableTask(2, mPeriodListTask.get(i).getIndex());
                }
        }
    }

    /**
     * Same request as deleteTimeTask, but without a progress dialog and with the reply ignored.
     */
    public void deleteDisableTask(int type, int index) {
        String mSendGetBytes = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.deleteTimerTask(type, index, 1));
        mApplication.mNetUnit.sendData(mSendGetBytes, new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(String returnMSG) {

                    }
                });
    }

    /**
     * Appends entries with enable 1 to mPeriodList; it does not clear the list first, so repeated
     * calls add duplicates.
     */
    public void getEnablePeriod(ArrayList<PeriodInfo> mPeriodListTask){
        for(int i = 0; i< mPeriodListTask.size(); i++){
           if(mPeriodListTask.get(i).getEnable() == 1){
               mPeriodList.add(mPeriodListTask.get(i));
           }
        }

    }

    /**
     * Returns a new list of the tasks whose on/off code belongs to the given sub-device index: 0
     * keeps codes 0 and 1, 1 keeps 2 and 3, 2 keeps 4 and 5, and 3 keeps 6 and 7. Codes 8 and 9
     * are kept for any index. Order is preserved. For example, index 1 with codes 0,2,3,8,5 gives
     * 2,3,8. An index outside 0 to 3 keeps only 8 and 9, and a null or empty input gives an empty
     * list.
     */
    public ArrayList<PeriodInfo> getPeriodListAsNeed(ArrayList<PeriodInfo> mPeriodListTask, int index){
        ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
        mPeriodListArray.clear();
        if(mPeriodListTask != null && mPeriodListTask.size() > 0) {
            for (int i = 0; i < mPeriodListTask.size(); i++) {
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
                // Checked outside the index branches, and no branch matches 8 or 9, so such an
                // entry is added exactly once.
                if (mPeriodListTask.get(i).getOnOrOff() == 8 || mPeriodListTask.get(i).getOnOrOff() == 9) {
                    mPeriodListArray.add(mPeriodListTask.get(i));
                }
            }
        }
        return mPeriodListArray;
    }


    /**
     * Writes each byte as two lowercase hex digits followed by a comma, including after the last
     * byte; an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i]);

            int length = s.length();
            // A one-digit result is zero-padded, so byte 5 gives 05. Negative bytes sign-extend to
            // eight digits, so -1 yields ffffffff, and only the last two digits are kept, giving
            // ff.
            if (length == 1) {
                sb.append("0").append(s);
            } else if (length > 2) {
                sb.append(s.substring(length-2, length));
            } else {
                sb.append(s);
            }

            sb.append(",");
        }

        return sb.toString();
    }

    /**
     * Deletes one task by type and index and expects the reply to carry the whole timer list,
     * which is parsed and filtered just as in getTimeList. A progress dialog covers the request
     * and is dismissed before the reply is checked.
     */
    public void deleteTimeTask(int type, int index) {
        String mSendGetBytes = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.deleteTimerTask(type, index, 1));
        mApplication.mNetUnit.sendData(mSendGetBytes, new AsyncTaskCallBack() {

                    private MyProgressDialog mMyProgressDialog;

                    @Override
                    public void onPreExecute() {
                        mMyProgressDialog = MyProgressDialog.createDialog(NewSwitchTimerListActivity.this);
                        mMyProgressDialog.setMessage(R.string.deleting);
                        mMyProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        ByteResult mByteResult = null;
                        mByteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice,
                                returnMSG);
                        // Dismissed before the result checks so the dialog closes on error replies
                        // too.
                        mMyProgressDialog.dismiss();
                        if (mByteResult == null) {
                            CommonUnit.toastShow(NewSwitchTimerListActivity.this,
                                    R.string.err_network);
                        } else if (mByteResult.getCode() != 0) {
                            CommonUnit.toastShow(
                                    NewSwitchTimerListActivity.this,
                                    ErrCodeParseUnit.parser(NewSwitchTimerListActivity.this,
                                            mByteResult.getCode()));
                            return;
                        } else {
                            final AllTimerListResult mAllTimerListResult = mModuleTimerParse.parseAllTimerList(mByteResult.getData(), 10);
                            // The list and adapter are updated inside runOnUiThread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    if (mAllTimerListResult != null) {
                                        mPeriodList.clear();
                                        mPeriodList.addAll(getPeriodListAsNeed(mAllTimerListResult.getPeriodList(), indexValue));
                                        mControldDevice.setMs4PeriodicTaskList(mPeriodList);
                                        mPeriodicTaskAdapter.notifyDataSetChanged();
                                        // Shows the title again when three or fewer entries remain
                                        // and the title is currently hidden.
                                        if(mPeriodList.size() <= 3 && !isTitleShowed()){
                                            setTitleVisible();
                                        }

                                    }

                                }
                            });

                        }
                    }
                });

    }

    /**
     * Reads mPeriodList directly through the reference passed in, so its count and rows always
     * reflect that list's current contents.
     */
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
            // Returns the position itself rather than the PeriodInfo; rows are looked up from the
            // list by position instead.
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is given, and caches its child views in a
            // ViewHolder tag so reused rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.ms4_time_task_item_layout, null);
                viewHolder.itemBg = (RelativeLayout)convertView.findViewById(R.id.item_bg);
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
            mControldDevice.getSubDevice();
            
            if (spTimerInfo.getEnable() == 1) {
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
                viewHolder.openState.setImageResource(R.drawable.btn_enable);
            } else {
                viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
                viewHolder.openState.setImageResource(R.drawable.btn_unenable);
            }

            // Hours outside 0 to 23 or minutes outside 0 to 59 show the error text instead of a
            // time.
            if (spTimerInfo.getHour()<0||spTimerInfo.getHour()>=24||spTimerInfo.getMinute()<0||spTimerInfo.getMinute()>=60){
                viewHolder.onTime.setText(R.string.err_time);
            }else {
                // The stored hour and minute become milliseconds, and the app's time difference is
                // taken off before they are turned back into a displayed hour and minute.
                long changeDataToMill = CommonUnit.changeDataToMill(
                        spTimerInfo.getHour(), spTimerInfo.getMinute());
                // 保存的时间减去时差
                changeDataToMill = changeDataToMill
                        - mApplication.mTimeDiff;

                viewHolder.onTime.setText(CommonUnit.toTime(
                        CommonUnit.getHourByMill(changeDataToMill),
                        CommonUnit.getMinByMill(changeDataToMill)));
            }

            // Even on/off codes show the on label and odd codes the off label; with the filter
            // above, each sub-device's pair is one even and one odd code.
            if(spTimerInfo.getOnOrOff() % 2 == 0){
                viewHolder.onTimeState.setText(R.string.switch_on);
            } else {
                viewHolder.onTimeState.setText(R.string.switch_off);
            }
            viewHolder.weeksText.setText(getweeks(spTimerInfo.getWeek()));

            // The click flips the flag on the shared PeriodInfo and redraws at once, before any
            // reply from the device.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    if (spTimerInfo.getEnable() == 1) {
                        spTimerInfo.setEnable(0);
                    } else {
                        spTimerInfo.setEnable(1);
                    }
                    mPeriodList.set(position, spTimerInfo);
                    // Passes the device's period entry at the same position, the sub-device number
                    // plus one, and the new enable flag.
                    setEnableStatus(mControldDevice.getMs4Period(position), mControldDevice.getSubDevice() + 1, spTimerInfo.getEnable());
                    mPeriodicTaskAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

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
     * Builds the switch-control bytes from the index and status and stores them on the given
     * PeriodInfo, which changes that object. It then wraps an edit of that period as a timer
     * request and sends it on a new thread; the reply is not read.
     */
    public void setEnableStatus(PeriodInfo mPeriodInfo, int index, int switch_status){
        mInControl = true;
        byte[] mCmd = mBlHonyarDataParse.honyarMs4SwitchControlState(index, switch_status);
        mPeriodInfo.setCmd(mCmd);
        final String mSendGetBytes = BLNetworkParser.setTimeData(mApplication.mControlDevice, mModuleTimerParse.editPeriodTask(mPeriodInfo));
        new Thread(new Runnable() {
            @Override
            public void run() {
                mApplication.mBlNetworkSdk.requestDispatch(mSendGetBytes);
            }
        }).start();


    }

    /**
     * Asks the device for its delay status and waits for the reply on the calling thread, since
     * requestDispatch returns it directly. The result is true only on a reply with code 0 where
     * either delay start value for the index is 0 and the enable value for the index is above 0;
     * any failed or null reply gives false.
     */
    public boolean getDelayTimeStatus(int index){
        boolean isDelayTime = false;
        ByteResult mByteResult = null;
        String mSendGetBytes = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.getHonyarMsSwitchDelayStatusBytes());
        String returnMsg = mApplication.mBlNetworkSdk.requestDispatch(mSendGetBytes);
        mByteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMsg);
        if (mByteResult != null && mByteResult.getCode() == 0) {
            honyarInfo = new HonyarMs4SwitchDelayState();
            honyarInfo = mBlHonyarDataParse.getHonyarMsSwitchDelayStatus(CommonUnit.packageV2Data(mByteResult.getData()));
            if((honyarInfo.getDelayStart1(index) == 0 || honyarInfo.getDelayStart2(index) == 0) && honyarInfo.getSEnabel(index) > 0){
                isDelayTime = true;
            }
        }

        return isDelayTime;
    }

}
