/*
 * Shows the controlled device's periodic switch tasks as a list and lets the user add, open,
 * enable or disable, and delete them. The activity's list is refilled from the device's cached
 * task list on each resume, and the adapter reads that same list object. Add and tap both open the
 * edit screen with an index. Toggling and deleting build a changed copy of the list and send the
 * whole copy through EditSp1TimerUnit. Only a success result (code 0) copies it back into both the
 * activity list and the device cache. Title visibility follows the scroll position of the
 * surrounding scroll view.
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

import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.EditSp1TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.ArrayList;

public class Swith1TimerListActivity extends TitleActivity{

    private ManageDevice mControldDevice;
    private ListView mTimerListView;
    private Button mAddTimerButton;
    /**
     * Shared by reference with the adapter, so clearing and refilling it here is what the list
     * view shows after notifyDataSetChanged.
     */
    private ArrayList<BLSP1PeriodicTaskInfo> mSP1TimerList = new ArrayList<BLSP1PeriodicTaskInfo>();
    private BorderScrollView mTimerScrollView;
    private EditSp1TimerUnit mEditSp1TimerUnit;
	private TimeTaskAdapter mTimeTaskAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp1_timer_list_layout);
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitle(R.string.period_task);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        // Taken from the application-wide field at creation; every send and cache update below
        // goes to this device object.
        mControldDevice = RmtApplaction.mControlDevice;
        mEditSp1TimerUnit = new EditSp1TimerUnit(this);
        findView();
        setListener();        
        // The adapter is created after findView, so mTimerListView is set, and it gets the
        // activity's own list instance rather than a copy.
        mTimeTaskAdapter = new TimeTaskAdapter(mSP1TimerList);
        mTimerListView.setAdapter(mTimeTaskAdapter);
    }
    
    private void findView(){
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
        mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
        mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
    }
    
    private void setListener(){
        // Scrolling back to the top shows the title bar; any middle position hides it.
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
        
        mAddTimerButton.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                // At most eight tasks are allowed; the add button then only shows a toast.
                if(mSP1TimerList.size() == 8){
                    CommonUnit.toastShow(Swith1TimerListActivity.this, R.string.error_max_8_time_list);
                }
                else{
                    // The current size is the index one past the last task. With five tasks the
                    // edit screen gets position 5, which marks a new entry rather than an existing
                    // one.
                    toEditTimerActivity(mSP1TimerList.size());
                }               
            }
            
        });
        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                toEditTimerActivity(position);
            }
        });
        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Only button 0 of the alert deletes; any other choice falls through the switch
                // and does nothing.
                BLAlert.showAlert(Swith1TimerListActivity.this,R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // The removal is done on a copy, so the visible list and the device
                            // cache keep the task until the device confirms the new list.
                            ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                            spTimerInfos.addAll(mSP1TimerList);
                            spTimerInfos.remove(position);
                            editTimer(spTimerInfos);  
                            // After a delete leaves three or fewer tasks, the title is shown again
                            // if it is hidden.
                            if(spTimerInfos.size() <= 3 && !isTitleShowed()){
                                setTitleVisible();
                            }
                            break;
                        }
                        
                    }
                });
                // Returning true consumes the long press, so the item click that opens the edit
                // screen does not also fire.
                return true;
            }
        });
    }
    
    private void toEditTimerActivity(int position){
        Intent intent = new Intent();
        intent.setClass(Swith1TimerListActivity.this, Sp1TimerEditActivity.class);
        // The receiver reads the index under this extra key.
        intent.putExtra("INTENT_POSITION", position);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    @Override
    protected void onResume() {
        super.onResume();        
        // Reloads from the device cache on every resume. Returning from the edit screen then shows
        // whatever that cache holds at that moment.
        mSP1TimerList.clear();
        mSP1TimerList.addAll(mControldDevice.getSp1PeriodicTaskList());
        mTimeTaskAdapter.notifyDataSetChanged();
        // The scroll back to the top is delayed by 500 ms.
        mTimerScrollView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mTimerScrollView.scrollTo(0, 0);     
                
            }
        }, 500);
    }
    
    private void editTimer(final ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos) {
        editTimer(spTimerInfos, null);
    }

    /**
     * As above; onFailure, if given, runs when the device does not report resultCode 0.
     */
    private void editTimer(final ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos, final Runnable onFailure) {
        // The whole task list is sent, not a single change. On code 0 the sent list replaces both
        // the activity list and the device's cached list. On a null result or any other code,
        // onFailure runs first, then a toast shows either the parsed error code or a network
        // error.
        mEditSp1TimerUnit.editTimer(mControldDevice, spTimerInfos, new AsyncTaskCallBack() {
            
        	// One dialog per send, created in onPreExecute and dismissed when the result arrives,
        	// whatever the outcome.
        	private MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Swith1TimerListActivity.this);
                myProgressDialog.setMessage(R.string.settting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if(resultData != null && resultData.resultCode == 0){
                    mSP1TimerList.clear();
                    mSP1TimerList.addAll(spTimerInfos);
                    mControldDevice.getSp1PeriodicTaskList().clear();
                    mControldDevice.getSp1PeriodicTaskList().addAll(spTimerInfos);
                    mTimeTaskAdapter.notifyDataSetChanged();
                    
                }else{
                    if(onFailure != null){
                        onFailure.run();
                    }
                    if(resultData !=null){
                    CommonUnit.toastShow(Swith1TimerListActivity.this, ErrCodeParseUnit.parser(Swith1TimerListActivity.this, resultData.resultCode));
                    }else{
                        CommonUnit.toastShow(Swith1TimerListActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }
    
    /**
     * Rows are bound straight to the list passed in. getItem and getItemId both return the
     * position itself.
     */
    class TimeTaskAdapter extends BaseAdapter {
        private ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList;

        public TimeTaskAdapter(ArrayList<BLSP1PeriodicTaskInfo> dateList) {
            this.sP1TimerList = dateList;
        }

        @Override
        public int getCount() {
            return sP1TimerList.size();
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
        	ViewHolder viewHolder;
        	// Rows are recycled through a ViewHolder stored as the view's tag; only a fresh
        	// inflate runs the findViewById lookups.
        	if(convertView == null) {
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
        	BLSP1PeriodicTaskInfo spTimerInfo = sP1TimerList.get(position);
            // Only enable == 1 gets the enabled look; any other value, not only 0, is drawn as
            // disabled.
            if(spTimerInfo.enable == 1){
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
            
            // Hour and minute must be in 0–23 and 0–59; otherwise the row shows the error text
            // instead of a time. The valid time is turned into milliseconds and shifted by the
            // app-wide mTimeDiff before being split back into hour and minute for display.
            if(spTimerInfo.onHour >=0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >=0 && spTimerInfo.onMin < 60){
                long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin);
                long onTime = changeDataToMill - RmtApplaction.mTimeDiff;
                String onTimeString = CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime));
                viewHolder.onTime.setText(onTimeString);
            }else{
                viewHolder.onTime.setText(R.string.err_time);
            }
            // The off time is checked, shifted and formatted the same way as the on time.
            if(spTimerInfo.offHour >=0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >=0 && spTimerInfo.offMin < 60){
                long changeDataToMill = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin);
                long offTime = changeDataToMill - RmtApplaction.mTimeDiff;
                String offTimeString = CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime));
                viewHolder.offTime.setText(offTimeString);
            }else{
                viewHolder.offTime.setText(R.string.err_time);
            }
            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            // The listener is set again on every bind because a recycled row may now stand for a
            // different position.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                    spTimerInfos.addAll(sP1TimerList);
                    // Flips between 0 and 1; any value other than 0 becomes 0. The full list is
                    // then sent. The copy shares the task object with both lists, so a failed
                    // send puts its old value back.
                    final BLSP1PeriodicTaskInfo task = spTimerInfos.get(position);
                    final int oldEnable = task.enable;
                    if(spTimerInfos.get(position).enable == 0){
                        spTimerInfos.get(position).enable = 1;
                    }
                    else{
                        spTimerInfos.get(position).enable = 0;
                    }
                    editTimer(spTimerInfos, new Runnable() {

                        @Override
                        public void run() {
                            task.enable = oldEnable;
                            mTimeTaskAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            return convertView;
        }
        
        /**
         * Each day whose flag is 1 adds two spaces and the matching name from the week array, so
         * the result starts with two spaces. For example, flags {1,0,1,0,0,0,0} give "  " +
         * name[0] + "  " + name[2]. With no day set, the text falls back to the run-once string.
         * The array must have at least as many names as weeks has entries.
         */
        private String getweeks(int [] weeks){
            String selectWeek = "";
            String [] weeksStrings = getResources().getStringArray(R.array.week_array);
            for (int i = 0; i < weeks.length; i++) {
                if(weeks[i] == 1){
                    selectWeek =  selectWeek + "  " + weeksStrings[i];
                }
            }
            if(selectWeek.equals("")){
                selectWeek = getString(R.string.run_one_time);
            }
            return selectWeek;
        }
        
        class ViewHolder {
            RelativeLayout itemBg;
            ImageView openState;
            TextView weeksText;
            TextView onTime, onTimeState, offTime, offTimeState;
		}
    }
}
