/*
 * Lists the RM2 timer tasks of the application's current control device and lets the user add or
 * delete them. The list starts from the task list cached on the device object. A pull-to-refresh,
 * or a new intent, sends a get-timer-list command through RmtApplaction.mNetUnit. On success it
 * replaces both the device's cached list and the displayed list. Deleting sends a delete command
 * for the task's index and parses the reply as a full task list in the same way. Adding goes
 * through RmTempListActivity in timer mode and is refused once the device holds 15 tasks.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RmTimerListActivity extends TitleActivity {

    private PullToRefreshListView mTimerListView;
    private TimerAdapter mTimerAdapter;
    /**
     * Set once in onCreate from RmtApplaction.mControlDevice. deleteTimerItem reads that static
     * field again when it builds and parses its request.
     */
    private ManageDevice mCotrolDevicel;
    private BLNetworkDataParse mBlNetworkDataParse;
    /**
     * The adapter's data; it is kept equal to the device's cached list by the clear/addAll after
     * each successful reply.
     */
    private List<BLRM2TimerTaskInfo> mRm2TimerTaskList = new ArrayList<BLRM2TimerTaskInfo>();
    private NewModuleNetUnit mNewModuleNetUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rm_timer_list_layout);
        setBackVisible();
        setTitle(R.string.rm2_timer_list);

        mCotrolDevicel = RmtApplaction.mControlDevice;
        mNewModuleNetUnit = new NewModuleNetUnit();

        mBlNetworkDataParse = BLNetworkDataParse.getInstance();

        findView();

        setListener();

        // The first display uses only the cached tasks. No request is sent until the user pulls or
        // a new intent arrives.
        mRm2TimerTaskList.addAll(mCotrolDevicel.getRm2TimerTaskInfoList());

        mTimerAdapter = new TimerAdapter();

        mTimerListView.setAdapter(mTimerAdapter);

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Puts the list into its refreshing state. The library's refresh listener then calls
        // getTimerList, so returning here with a new intent reloads the tasks from the device.
        mTimerListView.setRefreshing();
    }

    private void findView() {
        mTimerListView = (PullToRefreshListView) this.findViewById(R.id.timer_listview);
        // Only pulling down from the top triggers a refresh.
        mTimerListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void setListener() {
        mTimerListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTimerList();
            }
        });

        setRightAddButtonOnClick(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The limit is checked against the device's cached list, which every successful
                // list or delete reply updates.
                if (mCotrolDevicel.getRm2TimerTaskInfoList().size() < 15) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_DEVICE", RmtApplaction.mControlDevice);
                    intent.setClass(RmTimerListActivity.this, RmTempListActivity.class);
                    // These two flags send RmTempListActivity down its scene branch with the
                    // add-timer step icon, and a template tap there carries them on to
                    // SelectRmMenuActivity.
                    intent.putExtra("INTENT_FROM_SCENE", true);
                    intent.putExtra("INTENT_ADD_TIMER", true);
                    startActivity(intent);

                    overridePendingTransition(R.anim.roll_up, R.anim.roll);

                } else {
                    CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_timer_max_size);
                }

            }
        });
    }

    /**
     * Reads mRm2TimerTaskList directly, and each item id is just its position.
     */
    class TimerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRm2TimerTaskList.size();
        }

        @Override
        public BLRM2TimerTaskInfo getItem(int position) {
            return mRm2TimerTaskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.rm_timer_list_item_layout, null);

                viewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.itemWeek = (TextView) convertView.findViewById(R.id.weeks);
                viewHolder.itemDelete = (Button) convertView.findViewById(R.id.btn_delete);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The task's hour and minute are turned into a millisecond value by changeDataToMill.
            // RmtApplaction.mTimeDiff is subtracted, and the result is split back into hour and
            // minute for display.
            long onTime = CommonUnit.changeDataToMill(getItem(position).hour, getItem(position).minute)
                    - RmtApplaction.mTimeDiff;
            viewHolder.itemTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
                    CommonUnit.getMinByMill(onTime)));

            try {
                // The name arrives as bytes and is decoded as UTF-8. If that throws, the text is
                // not set, and a recycled row keeps its previous name.
                viewHolder.itemName.setText(new String(getItem(position).name, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            viewHolder.itemWeek.setText(getweeks(getItem(position).weeks));

            // The listener is set again on every bind, so a recycled row deletes the task at its
            // current position.
            viewHolder.itemDelete.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    showDeleteDialog(getItem(position));

                }
            });

            return convertView;
        }

        private void showDeleteDialog(final BLRM2TimerTaskInfo blrm2TimerTaskInfo) {
            BLAlert.showAlert(RmTimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                
                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                        case 0:
                            deleteTimerItem(blrm2TimerTaskInfo);
                            break;
                    }
                }
            });
        }

        /**
         * Joins the week_array labels whose flag equals 1, each prefixed by two spaces. For
         * example, weeks {1,0,1,0,0,0,0} gives "  " + label[0] + "  " + label[2]. With no flag
         * set, it shows run_one_time instead.
         */
        private String getweeks(int[] weeks) {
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

        class ViewHolder {
            TextView itemTime;
            TextView itemName;
            TextView itemWeek;
            Button itemDelete;
        }
    }

    /**
     * gettimerlist
     */
    private void getTimerList() {

        // The command bytes from the parser are wrapped for this device by
        // BLNetworkParser.setData. The delete request uses setTimeData instead.
        byte[] getTimersData = mBlNetworkDataParse.BLRM2GetTimerTaskListBytes();

        String sendData = BLNetworkParser.setData(mCotrolDevicel, getTimersData);

        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {

                // The refresh indicator is stopped first, whatever the outcome of the request.
                mTimerListView.onRefreshComplete();

                ByteResult resultData = BLNetworkParser.getByteResult(mCotrolDevicel, returnMSG);

                if (resultData != null) {
                    // A non-zero code is turned into text; only a null result shows the network
                    // error.
                    if (resultData.getCode() == 0) {
                        BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(resultData
                                .getData());
                        // The device's cached list is updated too, so the 15-task check and a
                        // later onCreate see the new tasks.
                        mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
                        mRm2TimerTaskList.clear();
                        mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
                        mTimerAdapter.notifyDataSetChanged();
                    } else {
                        CommonUnit.toastShow(RmTimerListActivity.this,
                                ErrCodeParseUnit.parser(RmTimerListActivity.this, resultData.getCode()));
                    }

                } else {
                    CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_network);
                }

            }
        });
    }

    /**
     * Sends a delete request for the task's index. The reply is parsed with the same task-list
     * parser, so on success the whole list is replaced rather than a single row being removed.
     */
    private void deleteTimerItem(final BLRM2TimerTaskInfo blrm2TimerTaskInfo) {

        String sendData = BLNetworkParser.setTimeData(RmtApplaction.mControlDevice,
                mBlNetworkDataParse.BLRM2DeleteTimerTask(blrm2TimerTaskInfo.index));
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                // The dialog is held in the anonymous callback so onPostExecute can dismiss it
                // before checking the result.
                mMyProgressDialog = MyProgressDialog.createDialog(RmTimerListActivity.this);
                mMyProgressDialog.setMessage(R.string.settting);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                mMyProgressDialog.dismiss();
                ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                // Code 0 means success; a non-null result with another code is shown as text from
                // ErrCodeParseUnit, and a null result shows the network error.
                if (result != null && result.getCode() == 0) {
                    BLRM2TimerConfig blrm2TimerConfig = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(result
                            .getData());
                    mCotrolDevicel.setRm2TimerTaskInfoList(blrm2TimerConfig.timerList);
                    mRm2TimerTaskList.clear();
                    mRm2TimerTaskList.addAll(blrm2TimerConfig.timerList);
                    mTimerAdapter.notifyDataSetChanged();
                } else if (result != null) {
                    CommonUnit
                            .toastShow(RmTimerListActivity.this, ErrCodeParseUnit.parser(RmTimerListActivity.this, result.getCode()));
                } else {
                    CommonUnit.toastShow(RmTimerListActivity.this, R.string.err_network);
                }

            }
        });
    }
}
