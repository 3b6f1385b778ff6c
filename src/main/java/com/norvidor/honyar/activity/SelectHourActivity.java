/*
 * Lets the user pick a start time and an end time on two cyclic wheels and returns both as "HH:mm"
 * strings with RESULT_OK. The INTENT_START_TIME and INTENT_END_TIME extras fill two labels.
 * Tapping a label makes it the one the wheels edit and loads its time into them, and any wheel
 * change rewrites that label. On save, checkTimer requires the start to come before the end, but
 * only when INTENT_ACTION is CHECK_TIME.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;

public class SelectHourActivity extends TitleActivity{
    
    /**
     * The INTENT_ACTION value that turns on the start-before-end check. With any other value, or
     * none (default 0), every pair is accepted.
     */
    public static final int CHECK_TIME = 2;
    
    private WheelView mHourView;
    private WheelView mMinView;
    private LinearLayout mStartTimeLayout;
    private LinearLayout mEndTimeLayout;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private String mStartTime;
    private String mEndTime;
    /**
     * True while the wheels edit the start label and false for the end label. It starts true
     * because initView loads the start time into the wheels.
     */
    private boolean mInSelectOnTime = true;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_select_time_layout);
        setBackVisible(R.drawable.back_white, R.color.white);
        setBodyBG(R.color.color_common_bg);
        setTitle(R.string.set_time);
        setTitleBackgroundColor( getResources().getColor(R.color.sp_mini_title_bg));
        mStartTime = getIntent().getStringExtra("INTENT_START_TIME");
        mEndTime = getIntent().getStringExtra("INTENT_END_TIME");
        findView();
        setListener();
        // Both wheels start at 0, and the code treats the item index as the hour or minute itself
        // when it reads or sets wheels.
        mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourView.setCyclic(true);
        mMinView.setCyclic(true);
        mHourView.setLabel(getString(R.string.alert_hour));
        mMinView.setLabel(getString(R.string.alert_min));
        mHourView.setVisibleItems(5);
        mMinView.setVisibleItems(5);
        initView();
        
    }

    private void findView() {
        mStartTimeLayout = (LinearLayout) findViewById(R.id.set_start_time_layout);
        mEndTimeLayout  = (LinearLayout) findViewById(R.id.set_end_time_layout);
        mStartTimeView = (TextView) findViewById(R.id.start_time);
        mEndTimeView = (TextView) findViewById(R.id.end_time);
        mHourView = (WheelView) findViewById(R.id.wheel_hour);
        mMinView = (WheelView) findViewById(R.id.wheel_min);
    }
    
    private void setListener(){
        mStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Loads the start label into the wheels. Text that is not "HH:mm", such as an
                // empty label, falls back to 00:00.
                mInSelectOnTime = true;
                mStartTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
                mEndTimeLayout.setBackgroundDrawable(null);
                try{
                String[] time = mStartTimeView.getText().toString().split(":");
                mHourView.setCurrentItem(Integer.parseInt(time[0]));
                mMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mHourView.setCurrentItem(0);
                    mMinView.setCurrentItem(0);
                }
                
            }
        });
        
        mEndTimeLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Same as the start label, but for the end label.
                mInSelectOnTime = false;
                mStartTimeLayout.setBackgroundDrawable(null);
                mEndTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
                try{
                    String[] time = mEndTimeView.getText().toString().split(":");
                    mHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mMinView.setCurrentItem(Integer.parseInt(time[1]));
                    } catch (Exception e) {
                        mHourView.setCurrentItem(0);
                        mMinView.setCurrentItem(0);
                    }
                
            }
        });
        
        mHourView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both listeners write the time from both wheels, so turning either one rewrites
                // the whole label. For example, hour 7 and minute 5 give "07:05".
                if (mInSelectOnTime) {
                    mStartTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
            }else{
                    mEndTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                }                    
            }
        });
        
        mMinView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mInSelectOnTime) {
                    mStartTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
            }else{
                    mEndTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                }                    
            }
        });
        
        setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                String startTime = mStartTimeView.getText().toString();
                String endTime = mEndTimeView.getText().toString();
                // If the check fails, a toast has already been shown and the screen stays open.
                if(checkTimer(startTime, endTime)){
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_START_TIME", startTime);
                    intent.putExtra("INTENT_END_TIME", endTime);
                    setResult(RESULT_OK, intent);
                    back();
                }
            }
        });
        
    }
    
    
    /**
     * Returns true when saving may go ahead. Minutes since midnight are compared directly, so a
     * range that crosses midnight, such as 22:00 to 06:00 (1320 against 360), is rejected.
     */
    private boolean checkTimer(String startTime, String endTime) {
       boolean res  = false;
        if (this.getIntent().getIntExtra("INTENT_ACTION", 0) == CHECK_TIME) {
            // Both fields must hold "HH:mm" here. Any other text is rejected with the same
            // toast.
            try {
            String[] startTimes = startTime.split(":");
            String[] endTimes = endTime.split(":");
            int startHour = Integer.parseInt(startTimes[0]);
            int startMin = Integer.parseInt(startTimes[1]);
            // Minutes since midnight. For example, 08:30 gives 510. Equal start and end are
            // rejected.
            int startTimeMin = startHour * 60 + startMin;
            int endHour = Integer.parseInt(endTimes[0]);
            int endMin = Integer.parseInt(endTimes[1]);
            int endTimeMin = endHour * 60 + endMin;
            if (startTimeMin >= endTimeMin) {
                CommonUnit.toastShow(this, R.string.error_time_set);
            } else {
                res =  true;
            }
            } catch (Exception e) {
                CommonUnit.toastShow(this, R.string.error_time_set);
            }
        }else{
            // Without CHECK_TIME the labels are not parsed, so empty or malformed text is returned
            // as it is.
            res = true;
        }
       return res;
    }

    private void initView(){
        // Labels show the passed-in strings. If the start time is missing or not "HH:mm", the
        // exception is only logged and the wheels keep their initial position.
        mStartTimeView.setText(mStartTime);
        mEndTimeView.setText(mEndTime);
        try{
        String[] startTimes = mStartTime.split(":");
        mHourView.setCurrentItem(Integer.parseInt(startTimes[0]));
        mMinView.setCurrentItem(Integer.parseInt(startTimes[1]));
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }

    private String formatTime(int hour, int min){
        // Zero-pads both parts, matching the "%02d" wheel labels and the form that checkTimer
        // splits on ":".
        return String.format("%02d:%02d", hour, min);
    }

}
