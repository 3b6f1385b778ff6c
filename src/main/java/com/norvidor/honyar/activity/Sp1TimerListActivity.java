/*
 * Shows the SP1 device's periodic timer tasks in a list, and lets the user add, open, delete,
 * enable or disable them. onResume copies the tasks from the shared controlled device into
 * mSP1TimerList, and the adapter reads that list directly. A delete or a toggle is built on a copy
 * of that list and sent through EditSp1TimerUnit. Only when the device answers with result code 0
 * are both the activity's list and the device's own list replaced by the copy. Adding and opening
 * a task hand off to Sp1TimerEditActivity with a list position.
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

/**
 * 定时任务列表
 * 
 */
public class Sp1TimerListActivity extends TitleActivity {
    private ListView mTimerListView;
    private BorderScrollView mTimerScrollView;
    private Button mAddTimerButton;

    private TimeTaskAdapter mTimeTaskAdapter;

    /**
     * The adapter is given this same list object, so clearing or refilling it here changes what
     * the list shows after notifyDataSetChanged. Because it is filled with addAll, it holds the
     * same task objects as the device's list.
     */
    private ArrayList<BLSP1PeriodicTaskInfo> mSP1TimerList = new ArrayList<BLSP1PeriodicTaskInfo>();
    private EditSp1TimerUnit mEditSp1TimerUnit;

    /**
     * Read once in onCreate from the application-wide RmtApplaction.mControlDevice. It may be
     * null, and onResume checks for that before reading tasks.
     */
    private ManageDevice mControldDevice;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.sp1_timer_list_layout );
        setBlackBackVisible();
        setBodyBackGround( R.drawable.switch_contrl_bg );
        setTitle( R.string.period_task );
        setTitleColor( this.getResources().getColor( R.color.switch_title_color ) );
        mControldDevice = RmtApplaction.mControlDevice;
        mEditSp1TimerUnit = new EditSp1TimerUnit( this );

        findView();
        setListener();
        mTimeTaskAdapter = new TimeTaskAdapter( mSP1TimerList );
        mTimerListView.setAdapter( mTimeTaskAdapter );
    }


    private void findView() {
        mTimerListView = (ListView)findViewById( R.id.timer_listview );
        mTimerScrollView = (BorderScrollView)findViewById( R.id.time_scrollview );
        mAddTimerButton = (Button)findViewById( R.id.btn_add_timer );

    }


    private void setListener() {
        // Shows the title bar when the scroll view reaches its top, and hides it once the view is
        // scrolled away from the top.
        mTimerScrollView.setOnBorderListener( new BorderScrollView.OnBorderListener() {

            @Override
            public void onTop() {
                setTitleVisible();
            }


            @Override
            public void onMid() {
                setTitleGone();
            }
        } );

        mAddTimerButton.setOnClickListener( new OnSingleClickListener() {

            @Override
            public void doOnClick( View v ) {
                // The list is capped at 8 tasks. Below the cap, the current size is passed as the
                // position, so 3 existing tasks give position 3, the next free index.
                if ( mSP1TimerList.size() == 8 ) {
                    CommonUnit.toastShow( Sp1TimerListActivity.this, R.string.error_max_8_time_list );
                } else {
                    toEditTimerActivity( mSP1TimerList.size() );
                }
            }
        } );

        mTimerListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                toEditTimerActivity( position );

            }
        } );

        mTimerListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id ) {
                // A long press asks for confirmation first. Only button id 0 deletes; any other id
                // does nothing here.
                BLAlert.showAlert( Sp1TimerListActivity.this, R.string.delete_task_hint,
                        new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick( int whichButton ) {
                                switch ( whichButton ) {
                                    case 0:
                                        // The row is removed from a copy, so a failed send leaves
                                        // the shown list as it was. The real list is replaced only
                                        // in onPostExecute, on success.
                                        ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                                        spTimerInfos.addAll( mSP1TimerList );
                                        spTimerInfos.remove( position );
                                        editTimer( spTimerInfos );
                                        // mSP1TimerList still holds the count from before the
                                        // deletion, because editTimer answers asynchronously. With
                                        // 3 rows or fewer at that point, the title is forced
                                        // visible.
                                        if ( mSP1TimerList.size() <= 3 ) {
                                            if ( !isTitleShowed() ) {
                                                setTitleVisible();
                                            }
                                        }
                                        break;
                                }
                            }
                        } );
                return true;
            }
        } );
    }


    /**
     * Opens the edit screen with the list index under the "INTENT_POSITION" extra, then plays the
     * roll_up/roll transition.
     */
    private void toEditTimerActivity( int position ) {
        Intent intent = new Intent();
        intent.setClass( this, Sp1TimerEditActivity.class );
        intent.putExtra( "INTENT_POSITION", position );
        startActivity( intent );
        overridePendingTransition( R.anim.roll_up, R.anim.roll );
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the device on every resume, so changes made to the device's task list while
        // this screen was hidden appear. Clearing first means a null device leaves the list empty.
        mSP1TimerList.clear();
        if ( mControldDevice == null ) {
            System.out.println( "test null" );
            return;
        }
        mSP1TimerList.addAll( mControldDevice.getSp1PeriodicTaskList() );
        mTimeTaskAdapter.notifyDataSetChanged();
        // Returns the scroll view to the top half a second after each resume, so a refreshed list
        // opens at its first row.
        mTimerScrollView.postDelayed( new Runnable() {

            @Override
            public void run() {
                mTimerScrollView.scrollTo( 0, 0 );
            }
        }, 500 );

    }


    /**
     * Renders each task as one row from the list it was given. getItem returns the position rather
     * than the task, so callers must index the list themselves.
     */
    class TimeTaskAdapter extends BaseAdapter {

        private ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList;


        public TimeTaskAdapter( ArrayList<BLSP1PeriodicTaskInfo> dateList ) {
            sP1TimerList = dateList;
        }


        @Override
        public int getCount() {
            return sP1TimerList.size();
        }


        @Override
        public Object getItem( int position ) {
            return position;
        }


        @Override
        public long getItemId( int position ) {
            return position;
        }


        @Override
        public View getView( final int position, View convertView, ViewGroup arg2 ) {

            ViewHolder viewHolder;
            // A row is inflated, and its child views cached in a ViewHolder tag, only when no
            // recycled view is offered; recycled rows reuse the cached views.
            if ( convertView == null ) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate( R.layout.time_task_item_layout, null );
                viewHolder.itemBg = (RelativeLayout)convertView.findViewById( R.id.item_bg );
                viewHolder.openState = (ImageView)convertView.findViewById( R.id.time_enable_button );
                viewHolder.onTime = (TextView)convertView.findViewById( R.id.on_time );
                viewHolder.offTime = (TextView)convertView.findViewById( R.id.off_time );
                viewHolder.onTimeState = (TextView)convertView.findViewById( R.id.switch_on );
                viewHolder.offTimeState = (TextView)convertView.findViewById( R.id.switch_off );
                viewHolder.weeksText = (TextView)convertView.findViewById( R.id.weeks );
                convertView.setTag( viewHolder );
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            BLSP1PeriodicTaskInfo spTimerInfo = sP1TimerList.get( position );
            // Only enable == 1 counts as on. Any other value gets the disabled look, and both
            // state labels show the unable text.
            if ( spTimerInfo.enable == 1 ) {
                viewHolder.itemBg.setBackgroundResource( R.drawable.timer_on_item_selector );
                viewHolder.openState.setImageResource( R.drawable.btn_enable );
                viewHolder.onTimeState.setText( R.string.switch_on );
                viewHolder.offTimeState.setText( R.string.switch_off );
                viewHolder.onTimeState.setTextColor( getResources().getColor( R.color.timer_enable_color ) );
                viewHolder.offTimeState.setTextColor( getResources().getColor( R.color.timer_enable_color ) );
            } else {
                viewHolder.itemBg.setBackgroundResource( R.drawable.timer_off_item_selector );
                viewHolder.openState.setImageResource( R.drawable.btn_unenable );
                viewHolder.onTimeState.setText( R.string.unable );
                viewHolder.offTimeState.setText( R.string.unable );
                viewHolder.onTimeState.setTextColor( getResources().getColor( R.color.timer_unenable_color ) );
                viewHolder.offTimeState.setTextColor( getResources().getColor( R.color.timer_unenable_color ) );
            }

            // An hour of 0-23 and a minute of 0-59 are converted to milliseconds, shifted by
            // subtracting RmtApplaction.mTimeDiff, and split back into hour and minute for
            // display. Values outside those ranges show err_time and are not converted.
            if ( spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0
                    && spTimerInfo.onMin < 60 ) {
                long changeDataToMill = CommonUnit.changeDataToMill( spTimerInfo.onHour, spTimerInfo.onMin );

                long onTime = changeDataToMill - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText( CommonUnit.toTime( CommonUnit.getHourByMill( onTime ),
                        CommonUnit.getMinByMill( onTime ) ) );
            } else {
                viewHolder.onTime.setText( R.string.err_time );
            }

            // Same range check and mTimeDiff shift for the off time.
            if ( spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0
                    && spTimerInfo.offMin < 60 ) {
                long changeDataToMill = CommonUnit.changeDataToMill( spTimerInfo.offHour, spTimerInfo.offMin );
                long offTime = changeDataToMill - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText( CommonUnit.toTime( CommonUnit.getHourByMill( offTime ),
                        CommonUnit.getMinByMill( offTime ) ) );
            } else {
                viewHolder.offTime.setText( R.string.err_time );
            }
            viewHolder.weeksText.setText( getweeks( spTimerInfo.weeks ) );

            // A new listener is attached on every getView call and captures this row's position,
            // so a recycled view always acts on the row it currently shows.
            viewHolder.openState.setOnClickListener( new OnSingleClickListener() {
                @Override
                public void doOnClick( View v ) {
                    // addAll copies references only, so the flag flipped below changes the very
                    // object the list already shows, before the device has answered.
                    ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
                    spTimerInfos.addAll( sP1TimerList );
                    final BLSP1PeriodicTaskInfo task = spTimerInfos.get( position );
                    // Remembers the prior state so the failure callback can restore it. For
                    // example, enable 0 is set to 1 here; if the send fails, the callback sets it
                    // back to 0 and redraws.
                    final boolean wasDisabled = task.enable == 0;
                    if ( spTimerInfos.get( position ).enable == 0 ) {
                        spTimerInfos.get( position ).enable = 1;
                    } else {
                        spTimerInfos.get( position ).enable = 0;
                    }
                    editTimer( spTimerInfos, new Runnable() {

                        @Override
                        public void run() {
                            if ( wasDisabled ) {
                                task.enable = 0;
                            } else {
                                task.enable = 1;
                            }
                            mTimeTaskAdapter.notifyDataSetChanged();
                        }
                    } );

                }
            } );

            return convertView;
        }


        /**
         * Joins the names of the days flagged 1, matching weeks[i] to week_array[i], with two
         * spaces before each name. For example, flags 1,0,1,0,0,0,0 give two spaces, the first
         * name, two spaces, then the third name. With no day flagged it returns run_one_time.
         * week_array needs at least weeks.length entries.
         */
        private String getweeks( int[] weeks ) {
            String selectWeek = "";
            String[] weeksStrings = getResources().getStringArray( R.array.week_array );

            for ( int i = 0; i < weeks.length; i++ ) {
                if ( weeks[i] == 1 ) {
                    selectWeek = selectWeek + "  " + weeksStrings[i];
                }
            }

            if ( selectWeek.equals( "" ) ) {
                selectWeek = getString( R.string.run_one_time );
            }
            return selectWeek;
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
     * Sends the list with no rollback action. Deletion uses this form, since its change lives only
     * in the copy.
     */
    private void editTimer( final ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos ) {
        editTimer( spTimerInfos, null );
    }


    /**
     * Sends the full task list to the device through EditSp1TimerUnit, with a progress dialog
     * shown from onPreExecute until onPostExecute. Result code 0 is the only success case, and it
     * replaces both the activity's list and the device's stored list with spTimerInfos, keeping
     * the two in step.
     */
    private void editTimer( final ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos, final Runnable onFailure ) {
        mEditSp1TimerUnit.editTimer( mControldDevice, spTimerInfos, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;


            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog( Sp1TimerListActivity.this );
                myProgressDialog.setMessage( R.string.settting );
                myProgressDialog.show();
            }


            @Override
            public void onPostExecute( SendDataResultInfo resultData ) {
                myProgressDialog.dismiss();
                // onFailure runs for a null result or a non-zero code, before the error toast is
                // shown.
                if ( ( resultData == null || resultData.resultCode != 0 ) && onFailure != null ) {
                    onFailure.run();
                }
                if ( resultData != null && resultData.resultCode == 0 ) {
                    mSP1TimerList.clear();
                    mSP1TimerList.addAll( spTimerInfos );
                    mControldDevice.getSp1PeriodicTaskList().clear();
                    mControldDevice.getSp1PeriodicTaskList().addAll( spTimerInfos );
                    mTimeTaskAdapter.notifyDataSetChanged();
                } else if ( resultData != null ) {
                    CommonUnit.toastShow( Sp1TimerListActivity.this,
                            ErrCodeParseUnit.parser( Sp1TimerListActivity.this, resultData.resultCode ) );
                } else {
                    CommonUnit.toastShow( Sp1TimerListActivity.this, R.string.err_network );
                }
            }
        } );
    }

}
