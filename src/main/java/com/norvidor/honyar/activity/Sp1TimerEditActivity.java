/*
 * Edits one SP1 periodic timer of the device held in RmtApplaction.mControlDevice: an on time, an
 * off time and a set of weekdays. It edits the entry at the INTENT_POSITION extra or, when that
 * position is past the end of the task list, creates a new entry. initView fills the texts, enable
 * icons and day highlights from the stored task or from defaults. After that, the hour and minute
 * wheels write into whichever time text was last tapped, and the day labels toggle entries of
 * mWeeks. savaEditTime sends the whole list through EditSp1TimerUnit and stores it on the device
 * object only when the result code is 0.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;

import java.util.ArrayList;

/**
 * Screen state lives in the fields below and in the texts of the on and off views; savaEditTime
 * reads the times back from those texts, not from the wheels.
 */
public class Sp1TimerEditActivity extends TitleActivity {

    private WheelView mHourView;
    private WheelView mMinView;
    private Button mSaveButton;
    private LinearLayout mOnTimeLayout;
    private LinearLayout mOffTimeLayout;
    private LinearLayout mSelectTimeLayout;
    private LinearLayout mSelectWeekLayout;
    private LinearLayout mWeeksLayout;

    private ManageDevice mControlDevice;
    /**
     * Index into the device's task list; a value equal to or above the list size means a new timer
     * is appended on save.
     */
    private int mEditPosition;
    private TextView mWeeksText;
    private TextView mOnTimeText;
    private TextView mOffTimeText;
    /**
     * Whether the on time is sent; when false, savaEditTime sends the out-of-range 30:62 values
     * and marks onTimeDone.
     */
    private boolean mOnEnable = true;
    private boolean mOffEnable = true;
    /**
     * Selects which text the wheels drive: true for the on time, false for the off time; set by
     * tapping one of the two texts.
     */
    private boolean mInSelectOnTime = false;
    private ImageView mOnTimeEnableView;
    private ImageView mOffTimeEnableView;
    /**
     * One entry per day, index 0 Sunday through 6 Saturday, matching the day views below; 1 means
     * selected and 0 means not.
     */
    private int mWeeks[] = new int[7];
    private TextView mSunText;
    private TextView mMonText;
    private TextView mTueText;
    private TextView mWedText;
    private TextView mThuText;
    private TextView mFriText;
    private TextView mSatText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp1_timer_edit_layout);
        // findView must run before setListener and initView, since both use the view fields it
        // assigns.
        setBlackBackVisible();
        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        mControlDevice = RmtApplaction.mControlDevice;
        // A missing extra gives 0, which edits the first timer if one exists and otherwise creates
        // one.
        mEditPosition = getIntent().getIntExtra("INTENT_POSITION", 0);
        setTitle(R.string.edit_timer);
        findView();
        setListener();
        initView();
        // Hours run 0..23 and minutes 0..59, so a wheel's current item equals the value it shows,
        // which the listeners and the text parsing rely on.
        mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourView.setCyclic(true);
        mMinView.setCyclic(true);
        mHourView.setLabel(getString(R.string.hour));
        mMinView.setLabel(getString(R.string.min));
    }

    private void findView() {
        mSaveButton = (Button) findViewById(R.id.btn_save);
        mWeeksText = (TextView) findViewById(R.id.weeks);
        mOnTimeText = (TextView) findViewById(R.id.on_time_text);
        mOffTimeText = (TextView) findViewById(R.id.off_time_text);
        mSunText = (TextView)findViewById(R.id.week_sun);
        mMonText = (TextView)findViewById(R.id.week_mon);
        mTueText = (TextView)findViewById(R.id.week_tue);
        mWedText = (TextView)findViewById(R.id.week_wed);
        mThuText = (TextView)findViewById(R.id.week_thu);
        mFriText = (TextView)findViewById(R.id.week_fri);
        mSatText = (TextView)findViewById(R.id.week_sat);
        mOnTimeEnableView = (ImageView) findViewById(R.id.on_time_enable_button);
        mOffTimeEnableView = (ImageView) findViewById(R.id.off_time_enable_button);
        mOnTimeLayout = (LinearLayout) findViewById(R.id.on_time_layout);
        mOffTimeLayout = (LinearLayout) findViewById(R.id.off_time_layout);
        mSelectTimeLayout = (LinearLayout) findViewById(R.id.select_layout);
        mSelectWeekLayout = (LinearLayout) findViewById(R.id.select_week_layout);
        mWeeksLayout = (LinearLayout) findViewById(R.id.weeks_layout);
        mHourView = (WheelView) findViewById(R.id.wheel_hour);
        mMinView = (WheelView) findViewById(R.id.wheel_min);
    }

    private void setListener() {
        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                savaEditTime();
            }
        });
        mWeeksLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimeLayout.setVisibility(View.GONE);
            }
        });
        // Either wheel rewrites the selected text from both wheels' current items, so turning only
        // the minute wheel still keeps the hour shown.
        mHourView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mInSelectOnTime) {
                    mOnTimeText.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                } else {
                    mOffTimeText.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                }
            }
        });
        mMinView.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mInSelectOnTime) {
                    mOnTimeText.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                } else {
                    mOffTimeText.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
                }
            }
        });
        // Each day label flips its own mWeeks entry and highlight, then rebuilds the summary text
        // from the whole array.
        mSunText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mSunText.setBackgroundResource(R.color.blue);
                    mWeeks[0] = 1;
                } else {
                    mSunText.setBackgroundDrawable(null);
                    mWeeks[0] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mMonText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[1] == 0) {
                    mMonText.setBackgroundResource(R.color.blue);
                    mWeeks[1] = 1;
                } else {
                    mMonText.setBackgroundDrawable(null);
                    mWeeks[1] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mTueText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[2] == 0) {
                    mTueText.setBackgroundResource(R.color.blue);
                    mWeeks[2] = 1;
                } else {
                    mTueText.setBackgroundDrawable(null);
                    mWeeks[2] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mWedText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[3] == 0) {
                    mWedText.setBackgroundResource(R.color.blue);
                    mWeeks[3] = 1;
                } else {
                    mWedText.setBackgroundDrawable(null);
                    mWeeks[3] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mThuText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[4] == 0) {
                    mThuText.setBackgroundResource(R.color.blue);
                    mWeeks[4] = 1;
                } else {
                    mThuText.setBackgroundDrawable(null);
                    mWeeks[4] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mFriText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[5] == 0) {
                    mFriText.setBackgroundResource(R.color.blue);
                    mWeeks[5] = 1;
                } else {
                    mFriText.setBackgroundDrawable(null);
                    mWeeks[5] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mSatText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[6] == 0) {
                    mSatText.setBackgroundResource(R.color.blue);
                    mWeeks[6] = 1;
                } else {
                    mSatText.setBackgroundDrawable(null);
                    mWeeks[6] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        // Only the flag and icon change here; the time text keeps its value and is ignored on save
        // while the flag is false.
        mOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mOnEnable) {
                    mOnEnable = false;
                    mOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mOnEnable = true;
                    mOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        mOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mOffEnable) {
                    mOffEnable = false;
                    mOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mOffEnable = true;
                    mOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        // Positions the wheels at the time already shown. If the text is not in hh:mm form (for
        // example the err_time string), parsing throws and the wheels start at 00:00.
        mOnTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectOnTime = true;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectTimeLayout.setVisibility(View.VISIBLE);
                try {
                    String time[] = mOnTimeText.getText().toString().split(":");
                    mHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mHourView.setCurrentItem(0);
                    mMinView.setCurrentItem(0);
                }
            }
        });
        mOffTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mInSelectOnTime = false;
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectTimeLayout.setVisibility(View.VISIBLE);
                try {
                    String time[] = mOffTimeText.getText().toString().split(":");
                    mHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch (Exception e) {
                    mHourView.setCurrentItem(0);
                    mMinView.setCurrentItem(0);
                }
            }
        });
    }

    private void initView() {
        // A position inside the list loads that task; otherwise defaults near the phone's current
        // time are shown and mWeeks stays all zero.
        if (mEditPosition < mControlDevice.getSp1PeriodicTaskList().size()) {
            BLSP1PeriodicTaskInfo spTimerInfo = mControlDevice.getSp1PeriodicTaskList().get(mEditPosition);
            // mWeeks is a copy of the stored task's weeks array, so the day toggles below leave
            // the stored task as it is until the device accepts the save.
            mWeeks = spTimerInfo.weeks.clone();
            // A stored hour outside 0..23 or minute outside 0..59 means no on time, so the text
            // shows err_time and the flag is cleared.
            if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
                // The stored time is shifted back by RmtApplaction.mTimeDiff before being shown;
                // savaEditTime adds the same offset before sending.
                long time = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - RmtApplaction.mTimeDiff;
                int onHour = CommonUnit.getHourByMill(time);
                int onMin = CommonUnit.getMinByMill(time);
                mOnEnable = true;
                mOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                mOnTimeText.setText(formatTime(onHour, onMin));
            } else {
                mOnTimeText.setText(R.string.err_time);
                mOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                mOnEnable = false;
            }
            if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0
                    && spTimerInfo.offMin < 60) {
                long time = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - RmtApplaction.mTimeDiff;
                int offHour = CommonUnit.getHourByMill(time);
                int offMin = CommonUnit.getMinByMill(time);
                mOffEnable = true;
                mOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                mOffTimeText.setText(formatTime(offHour, offMin));
            } else {
                mOffEnable = false;
                mOffTimeText.setText(R.string.err_time);
                mOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
            }
            // spTimerInfo.weeks holds the same values as mWeeks here, since mWeeks was cloned from
            // it above.
            mWeeksText.setText(getweeks(spTimerInfo.weeks));
            if (mWeeks[0] == 1) {
                mSunText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[1] == 1) {
                mMonText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[2] == 1) {
                mTueText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[3] == 1) {
                mWedText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[4] == 1) {
                mThuText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[5] == 1) {
                mFriText.setBackgroundResource(R.color.blue);
            }
            if (mWeeks[6] == 1) {
                mSatText.setBackgroundResource(R.color.blue);
            }
        } else {
            // Default on time is two minutes after the phone's time and off time five minutes
            // after that. At 14:30 this gives 14:32 and 14:37. At 23:58 the minute reaches 60, so
            // it becomes 2 and the hour wraps, giving 00:02 and 00:07.
            int curentHours = CommonUnit.getPhoneHour();
            int curentMin = CommonUnit.getPhoneMin() + 2;
            if (curentMin >= 60) {
                curentMin = 2;
                curentHours++;
            }
            if (curentHours > 23) {
                curentHours = 0;
            }
            int OffHours = curentHours;
            // Example: an on time of 10:57 gives 62, which becomes minute 7 of the next hour, so
            // the off time is 11:07.
            int OffMin = curentMin + 5;
            if (OffMin >= 60) {
                OffMin = 7;
                OffHours++;
            }
            if (OffHours > 23) {
                OffHours = 0;
            }
            mOnTimeText.setText(formatTime(curentHours, curentMin));
            mOffTimeText.setText(formatTime(OffHours, OffMin));
        }
    }

    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Builds the day summary from week_array, using the same index order as mWeeks. With weeks
     * {0,1,0,1,0,0,0}, the result is entry 1 then entry 3 of week_array, each preceded by two
     * spaces. When no day is selected, the run_one_time string is shown instead.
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
     * Works on a copy of the device's list, so the device object keeps its old tasks unless the
     * device accepts the new list.
     */
    private void savaEditTime() {
        final ArrayList<BLSP1PeriodicTaskInfo> timerList = new ArrayList<BLSP1PeriodicTaskInfo>();
        timerList.addAll(mControlDevice.getSp1PeriodicTaskList());
        BLSP1PeriodicTaskInfo spTimerInfo = new BLSP1PeriodicTaskInfo();
        spTimerInfo.enable = 1;
        // Out-of-range hour/minute values mark a disabled time
        int onHour = 30;
        int onMin = 62;
        // A time text containing "-" is handled like a disabled time and takes the else branch.
        if (mOnEnable && !mOnTimeText.getText().toString().contains("-")) {
            String onTimeArray[];
            // If parsing throws partway, the values assigned before the failure stay and the rest
            // keep 30 and 62; the task is still sent.
            try {
                onTimeArray = mOnTimeText.getText().toString().split(":");
                onHour = Integer.parseInt(onTimeArray[0]);
                onMin = Integer.parseInt(onTimeArray[1]);
                // Adds RmtApplaction.mTimeDiff to the shown time, reversing the shift made in
                // initView.
                long time = CommonUnit.changeDataToMill(onHour, onMin) + RmtApplaction.mTimeDiff;
                onHour = CommonUnit.getHourByMill(time);
                onMin = CommonUnit.getMinByMill(time);
            } catch (Exception e) {
            }
        } else {
            // Only the disabled path sets onTimeDone to 1; an enabled time leaves it at the
            // default of a new task object.
            spTimerInfo.onTimeDone = 1;
        }
        spTimerInfo.onHour = onHour;
        spTimerInfo.onMin = onMin;
        int offHour = 30;
        int offMin = 62;
        if (mOffEnable && !mOffTimeText.getText().toString().contains("-")) {
            try {
                String onTimeArray[] = mOffTimeText.getText().toString().split(":");
                offHour = Integer.parseInt(onTimeArray[0]);
                offMin = Integer.parseInt(onTimeArray[1]);
                long time = CommonUnit.changeDataToMill(offHour, offMin) + RmtApplaction.mTimeDiff;
                offHour = CommonUnit.getHourByMill(time);
                offMin = CommonUnit.getMinByMill(time);
            } catch (Exception e) {
            }
        } else {
            spTimerInfo.offTimeDone = 1;
        }
        spTimerInfo.offHour = offHour;
        spTimerInfo.offMin = offMin;
        // The new task holds the activity's own mWeeks array, so it carries the current day
        // toggles.
        spTimerInfo.weeks = mWeeks;
        if (mEditPosition < timerList.size()) {
            // An edited timer keeps its previous enable value; a new one is always enabled.
            spTimerInfo.enable = timerList.get(mEditPosition).enable;
            timerList.set(mEditPosition, spTimerInfo);
        } else {
            spTimerInfo.enable = 1;
            timerList.add(spTimerInfo);
        }
        EditSp1TimerUnit medEditSp1TimerUnit = new EditSp1TimerUnit(this);
        // Sends the full list, not only the changed task. The callback shows a progress dialog
        // while the request runs and closes it when the result arrives.
        medEditSp1TimerUnit.editTimer(mControlDevice, timerList, new AsyncTaskCallBack() {

            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp1TimerEditActivity.this);
                myProgressDialog.setMessage(R.string.settting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // Only result code 0 stores the sent list on the device object and closes the
                // screen. A nonzero code shows the text from ErrCodeParseUnit, and a null result
                // shows err_network. In both failure cases the user stays here and can save again.
                if (resultData != null && resultData.resultCode == 0) {
                    mControlDevice.setSp1PeriodicTaskList(timerList);
                    back();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp1TimerEditActivity.this, ErrCodeParseUnit.parser(Sp1TimerEditActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp1TimerEditActivity.this, R.string.err_network);
                }
            }
        });
    }
}
