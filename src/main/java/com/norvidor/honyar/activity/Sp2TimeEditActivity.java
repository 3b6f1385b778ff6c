/*
 * Edits one scheduled task for the controlled device and sends the full task set to it. A task is
 * either a periodic task that repeats on chosen weekdays or a one-off timer with full on and off
 * dates. Intent extras choose the type, whether the task is new and which list position is edited,
 * and onCreate then finds views, attaches listeners, fills the wheel adapters and loads the
 * starting values. One set of wheels serves both the on and off fields, and the mInSelect flags
 * route each change to one field. The text views are the values that saveTimeTask parses back, and
 * times are shifted by mApplication.mTimeDiff, subtracted when shown and added when saved. Saving
 * copies both device lists, adds or replaces one entry and sends them through saveTimerTask, and
 * the device's own lists change and the page closes only when the reply code is 0.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.NumericWheelAdapter;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.OnWheelChangedListener;
import com.norvidor.honyar.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * sp2定时/计时编辑页面
 */
public class Sp2TimeEditActivity extends BaseTitleActivity {

    /**
     * Year, month and day wheels form one date picker that serves both the timer's on date and its
     * off date. mInSelectOnTimeYear picks which text their changes write, and the year wheel's
     * index is the year minus mCurrentYear.
     */
    private WheelView mTimerYearView;
    private WheelView mTimerMonthView;
    private WheelView mTimerDayView;
    /**
     * Hour and minute wheels for timer times, shared by the on and off fields through
     * mTimerTaskTimeViewListener and mInSelectTimerOnTime. Each index equals the hour or minute it
     * shows, because the adapters start at 0.
     */
    private WheelView mTimerHoursView;
    private WheelView mTimerMinsView;
    /**
     * Hour and minute wheels for the periodic task, shared by its on and off fields through
     * mPeriodTimerTimeViewListener and mInSelectPeriodOnTime.
     */
    private WheelView mPeriodHourView;
    private WheelView mPeriodMinView;
    /**
     * Day toggles for the periodic task. Their click listeners map Sunday to mWeeks[0] through
     * Saturday to mWeeks[6], and getweeks reads R.array.week_array in the same index order.
     */
    private TextView   mSunText;
    private TextView   mMonText;
    private TextView   mTueText;
    private TextView   mWedText;
    private TextView   mThuText;
    private TextView   mFriText;
    private TextView   mSatText;

    /**
     * The tab buttons switch between periodic and timer editing only while adding. mSaveButton
     * runs saveTimeTask.
     */
    private Button mTimerButton;
    private Button mPeriodButton;
    private Button mSaveButton;

    /**
     * This arrow slides between the tabs in moveArrowUpAnmin and is visible only while that
     * animation runs. Afterwards the fixed mPeriodArrow or mTimerArrow marks the current tab.
     */
    private View   mMoveArrow;
    

    /**
     * Each task panel holds the on and off rows of one type. The tab handlers and initView show
     * one panel and hide the other.
     */
    private LinearLayout mTimerTaskLayout;
    private LinearLayout mTimerOnTimeLayout;
    private LinearLayout mTimerOffTimeLayout;
    private LinearLayout mPeriodTaskLayout;
    private LinearLayout mPeriodOnTimeLayout;
    private LinearLayout mPeriodOffTimeLayout;

    
    private LinearLayout mWeeksLayout;
    
    /**
     * Picker panels opened by tapping a field. Each click handler hides the panels that would
     * compete with the one it shows.
     */
    private LinearLayout mSelectWeekLayout;
    private LinearLayout mSelectTimerTimeLayout;
    private LinearLayout mSelectTimerYearLayout;
    private LinearLayout mSelectPeriodTimeLayout;
    
    /**
     * Containers of the two tab buttons. Editing an existing task hides the other type's
     * container, so the type cannot be switched.
     */
    private LinearLayout mButtonPeriodLayout;
    private LinearLayout mButtonTimeLayout;
    
    private View         mPeriodArrow;
    private View         mTimerArrow;
    private TextView      mPeriodWeeksText;

    
    /**
     * These text views hold the current values, times as formatTime text and dates as formatYear
     * text. saveTimeTask parses them rather than the wheels, so a wheel change counts only once it
     * reaches one of these views.
     */
    private TextView mTimerOnTimeView;
    private TextView mTimerOffTimeView;
    private TextView mPeriodOnTimeView;
    private TextView mPeriodOffTimeView;
    private TextView mTimerOnTimeYearView;
    private TextView mTimerOffTimeYearView;
    
    /**
     * Each enable button flips its matching enable flag and swaps its image between btn_enable and
     * btn_unenable.
     */
    private ImageView mTimeOnTimeEnableView;
    private ImageView mTimeOffTimeEnableView;
    private ImageView mPeriodOnTimeEnableView;
    private ImageView mPeriodOffTimeEnableView;

    /**
     * moveArrowUpAnmin stores its target tab tag here, and the tab handlers pass 1 and 2. The
     * arrow, the panels and the saved type therefore stay in step only while TASK_PERIOD equals 1
     * and TASK_TIMER equals 2.
     */
    private int mEditTaskType;   // 当前编辑的类型
    /**
     * This defaults to true when INTENT_ADD_TIME_NEW is missing. It decides whether the tabs can
     * switch, whether the 8-entry limit is checked, and whether saveTimeTask appends or replaces.
     */
    private boolean mAddNewTask; //是否新建
    /**
     * Index into the device's periodic list or timer list, whichever matches mEditTaskType. When
     * editing, saveTimeTask replaces the entry at this index.
     */
    private int mEditPostion;    // 修改定时器的位置
    
    private ManageDevice mControldDevice;
    private BLNetworkDataParse mBlNetworkDataParse;
    
    /**
     * Month numbers stored as strings. Membership is checked with String.valueOf of the month
     * number, and a month found in neither list is February.
     */
    private String[] monthsBig = { "1", "3", "5", "7", "8", "10", "12", };
    private String[] monthsLittle = { "4", "6", "9", "11", };
    
    /**
     * Fixed-size list views over the two arrays above, used only for contains checks when the day
     * adapter is chosen.
     */
    private final List<String> mMonthBigList = Arrays.asList(monthsBig);
    private final List<String> mMonthLittleList = Arrays.asList(monthsLittle);
    
    /**
     * Enable state for each half of a task. The timer pair is saved as onEnable and offEnable, 1
     * or 0. The periodic pair decides whether a half is saved as its parsed time or as the
     * out-of-range 30 and 62 pair.
     */
    private boolean mPeriodOnTimeEnable = true;
    private boolean mPeriodOffTimeEnable = true;
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = true;
    
    /**
     * Set once in initWeelView from the phone clock. It is the year at index 0 of the year wheel,
     * so wheel index plus mCurrentYear gives the year, and initAddView uses it for today's date
     * text.
     */
    private int mCurrentYear;
    
    /**
     * All zeros means no day is selected. A new task keeps this until a day is toggled.
     */
    private int[] mWeeks = new int[7];
    
    /**
     * Routing flags for the shared wheels. They start false, so until an on field is tapped, any
     * wheel change goes to the matching off field.
     */
    private boolean mInSelectOnTimeYear;
    private boolean mInSelectTimerOnTime;
    private boolean mInSelectPeriodOnTime;
    
    
    /**
     * The steps run in order: views are found before listeners and adapters attach to them.
     * initWeelView runs before initView because initAddView reads the mCurrentYear it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sp2_timer_edit_layout);
        setBlackBackVisible();

        setBodyBackGround(R.drawable.switch_contrl_bg);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setTitle(R.string.edit_period_task);
        
        // The device object is shared through the application. saveTimerTask replaces its task
        // lists once the device accepts the new set.
        mControldDevice = mApplication.mControlDevice;
        // The parser instance later turns the task lists into the bytes sent to the device,
        // through BLSP2SetTimerBytes.
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        
        // Without extras, the page opens as a new periodic task at position 0.
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", Sp2TimerListActivity.TASK_PERIOD);
        mAddNewTask   = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion  = getIntent().getIntExtra("INTENT_POSITION", 0);
        
        findView();
        setListener();
        initWeelView();
        initView();
    }
    

    

    private void findView(){
        mTimerButton = (Button)findViewById(R.id.btn_timer);
        mPeriodButton = (Button)findViewById(R.id.btn_period);
        mSaveButton   = (Button)findViewById(R.id.btn_save);

        mTimerYearView  = (WheelView)findViewById(R.id.wheel_timer_year);
        mTimerMonthView = (WheelView)findViewById(R.id.wheel_timer_month);
        mTimerDayView   = (WheelView)findViewById(R.id.wheel_timer_day);
        mTimerHoursView = (WheelView)findViewById(R.id.wheel_timer_hour);
        mTimerMinsView  = (WheelView)findViewById(R.id.wheel_timer_min);

        mPeriodHourView = (WheelView)findViewById(R.id.wheel_period_hour);
        mPeriodMinView  = (WheelView)findViewById(R.id.wheel_period_min);
        mSunText = (TextView)findViewById(R.id.week_sun);
        mMonText = (TextView)findViewById(R.id.week_mon);
        mTueText = (TextView)findViewById(R.id.week_tue);
        mWedText = (TextView)findViewById(R.id.week_wed);
        mThuText = (TextView)findViewById(R.id.week_thu);
        mFriText = (TextView)findViewById(R.id.week_fri);
        mSatText = (TextView)findViewById(R.id.week_sat);

        mMoveArrow  = findViewById(R.id.move_arrow_up);
        mPeriodArrow= findViewById(R.id.period_arrow);
        mTimerArrow = findViewById(R.id.timer_arrow);

        mWeeksLayout = (LinearLayout)findViewById(R.id.week_layout);

        mPeriodTaskLayout     = (LinearLayout)findViewById(R.id.period_task_layout);
        mPeriodOnTimeLayout   = (LinearLayout)findViewById(R.id.period_on_time_layout);
        mPeriodOffTimeLayout  = (LinearLayout)findViewById(R.id.period_off_time_layout);

        mTimerTaskLayout      = (LinearLayout)findViewById(R.id.timer_task_layout);
        mTimerOnTimeLayout   = (LinearLayout)findViewById(R.id.timer_on_time_layout);
        mTimerOffTimeLayout  = (LinearLayout)findViewById(R.id.timer_off_time_layout);
        
        mSelectWeekLayout = (LinearLayout)findViewById(R.id.select_week_layout);
        mSelectPeriodTimeLayout = (LinearLayout)findViewById(R.id.select_period_layout);
        mSelectTimerTimeLayout = (LinearLayout)findViewById(R.id.select_timer_hour_layout);
        mSelectTimerYearLayout = (LinearLayout)findViewById(R.id.select_timer_layout);
        mButtonPeriodLayout = (LinearLayout)findViewById(R.id.btn_period_layout);
        mButtonTimeLayout  = (LinearLayout)findViewById(R.id.btn_timer_layout);

        mTimerOnTimeYearView   = (TextView)findViewById(R.id.timer_on_time_year);
        mTimerOffTimeYearView  = (TextView)findViewById(R.id.timer_off_time_year);
        mTimerOnTimeView   = (TextView)findViewById(R.id.timer_on_time_text);
        mTimerOffTimeView  = (TextView)findViewById(R.id.timer_off_time_text);
        mPeriodWeeksText  = (TextView)findViewById(R.id.period_weeks);
        mPeriodOnTimeView   = (TextView)findViewById(R.id.period_on_time_text);
        mPeriodOffTimeView  = (TextView)findViewById(R.id.period_off_time_text);
        
        mTimeOnTimeEnableView   = (ImageView)findViewById(R.id.timer_on_time_enable_button);
        mTimeOffTimeEnableView  = (ImageView)findViewById(R.id.timer_off_time_enable_button);
        mPeriodOnTimeEnableView = (ImageView)findViewById(R.id.period_on_time_enable_button);
        mPeriodOffTimeEnableView = (ImageView)findViewById(R.id.period_off_time_enable_button);
    }
    
    private void initWeelView(){
        mTimerMonthView.setCyclic(true);
        mTimerDayView.setCyclic(true);
        mTimerHoursView.setCyclic(true);
        mTimerMinsView.setCyclic(true);
        
        mPeriodHourView.setCyclic(true);
        mPeriodMinView.setCyclic(true);
        
        // The year wheel is cyclic like the others, although it holds only two entries.
        mTimerYearView.setCyclic(true);
        mTimerYearView.setLabel(getString(R.string.year));
        mTimerMonthView.setLabel(getString(R.string.month));
        mTimerDayView.setLabel(getString(R.string.day));
        mTimerHoursView.setLabel(getString(R.string.hour));
        mTimerMinsView.setLabel(getString(R.string.min));
        
        mPeriodHourView.setLabel(getString(R.string.hour));
        mPeriodMinView.setLabel(getString(R.string.min));
        
        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added before the month-list lookup. For example,
        // MONTH 1 becomes "2", which is in neither list, so it takes the February branch.
        int month = calendar.get(Calendar.MONTH);
        
        // Only the current year and the next one can be chosen: index 0 is mCurrentYear and index
        // 1 is mCurrentYear+1.
        mTimerYearView.setAdapter(new NumericWheelAdapter(mCurrentYear, mCurrentYear+1));
        // Month index 0 shows 01, so a month number is always its index plus 1. formatYear relies
        // on this when it adds 1.
        mTimerMonthView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // The day wheel is sized for the current month: 31 or 30 days, or 29 or 28 for February by
        // the Gregorian leap rule. The month and year listeners resize it again.
        if(this.mMonthBigList.contains(String.valueOf(month+1))){
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if(this.mMonthLittleList.contains(String.valueOf(month+1))){
            mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else{
            if(((mCurrentYear%4 == 0) && (mCurrentYear % 100 != 0)) || (mCurrentYear%400==0)){
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            } else
                mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        
        // Hours 0–23 and minutes 0–59 start at 0, so each wheel index equals the value it shows.
        // The click handlers rely on this when they pass parsed numbers straight to
        // setCurrentItem.
        mTimerHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mTimerMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        
        mPeriodHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mPeriodMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    }
    
    
    /**
     * Tag 1 is the periodic tab and tag 2 is the timer tab. The end listener also restyles both
     * buttons and shows the fixed arrow of the target tab.
     */
    private void moveArrowUpAnmin(int lastPosition, final int toMoveTag){
        
        // The type changes before the animation starts, so a save made during the 300 ms slide
        // already uses the new type.
        mEditTaskType = toMoveTag;
        int baseWidth = Settings.P_WIDTH/2;
        // Each tab takes half of Settings.P_WIDTH, and the arrow is centred under tab n at
        // (n-1)*half + half/2 minus half the arrow width. For example, P_WIDTH 720 and arrow width
        // 40 put tab 2 at 360 + 180 - 20 = 520.
        int mStartPosition =  (lastPosition-1)*baseWidth + baseWidth/2 - mPeriodArrow.getWidth()/2;
        // The start subtracts half of mPeriodArrow's width and the end subtracts half of
        // mMoveArrow's width. getWidth returns 0 before the first layout pass, so the call from
        // onCreate offsets by tab position only.
        int mEndPosition = (toMoveTag-1)*baseWidth + baseWidth/2 - mMoveArrow.getWidth()/2 ;
        
        // The arrow moves along x only. When start and end tags are equal, both offsets match and
        // the arrow stays in place for the whole animation.
        TranslateAnimation translateAnimation = new TranslateAnimation(mStartPosition, mEndPosition, 0, 0);
        translateAnimation.setDuration(300);
        // 设置动画参数
        final int  startPositon = lastPosition;
        // At the start the listener hides the source tab's fixed arrow and shows the sliding one.
        // At the end it hides the sliding arrow, restyles both tab buttons and shows the target
        // tab's fixed arrow.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mMoveArrow.setVisibility(View.VISIBLE);
                // A tag other than 1 or 2 hides no fixed arrow here and, in onAnimationEnd,
                // changes no button style.
                switch(startPositon){
                case 1:
                    mPeriodArrow.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mTimerArrow.setVisibility(View.INVISIBLE);                    
                    break;
                }
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                
                // The sliding arrow is hidden once it arrives, and from then on the target tab's
                // fixed arrow marks the position.
                mMoveArrow.setVisibility(View.GONE);
                switch(toMoveTag){
                case 1:
                    // Each tag sets both button backgrounds together, so one tab never keeps a
                    // stale style.
                    mPeriodButton.setBackgroundResource(R.drawable.btn_period1);
                    mTimerButton.setBackgroundResource(R.drawable.btn_timer2);
                    mPeriodArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mPeriodButton.setBackgroundResource(R.drawable.btn_period2);
                    mTimerButton.setBackgroundResource(R.drawable.btn_timer1);
                    mTimerArrow.setVisibility(View.VISIBLE);                    
                    break;
                }
            }
        });
        mMoveArrow.startAnimation(translateAnimation);
    }
    
    /**
     * Sets the starting state. Add mode gets default times and today's date, and edit mode reads
     * the task at mEditPostion from the device and fills the fields of its type.
     */
    private void initView(){
        
        // Passing the same tag as start and end only places the arrow and styles the tabs for the
        // starting type.
        moveArrowUpAnmin(mEditTaskType, mEditTaskType);
        
        // When adding, the type and tabs stay switchable. When editing, the other type's tab is
        // hidden and the type is fixed.
        if(mAddNewTask){
             initAddView();
        }else if(mEditTaskType == Sp2TimerListActivity.TASK_PERIOD){
            // Editing a periodic task hides the timer tab and panel, so only periodic fields can
            // be seen and saved.
            mButtonTimeLayout.setVisibility(View.GONE);
            mTimerTaskLayout.setVisibility(View.GONE);
            mPeriodTaskLayout.setVisibility(View.VISIBLE);
            
            // If the position is out of range or any step fails, the page falls back to add-mode
            // defaults instead of closing.
            try {
                // List.get throws for a position outside the list, and the catch below turns that
                // into add-mode defaults.
                BLSP2PeriodicTaskInfo periodicTask = mControldDevice.getSp2PeriodicTaskList().get(mEditPostion);
                // A null entry loads nothing, so the layout's texts stay as they are and the
                // enable flags stay true.
                if(periodicTask != null){
                    
                    // A clone, so toggling days changes only this page's copy. The device's stored
                    // task keeps its weeks until a save succeeds.
                    this.mWeeks = periodicTask.weeks.clone();
                    
                    // Only hours 0–23 and minutes 0–59 count as a set time. Anything else is shown
                    // as err_time with that half disabled.
                    if (periodicTask.onHour >= 0 && periodicTask.onHour < 24
                            && periodicTask.onMin >= 0 && periodicTask.onMin < 60) {
                        mPeriodOnTimeEnable = true;
                        mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                        // The two-argument changeDataToMill turns the stored hour and minute into
                        // milliseconds. mTimeDiff is then removed, and getHourByMill and
                        // getMinByMill split the result again for the text.
                        long changeDataToMill = CommonUnit.changeDataToMill(periodicTask.onHour, periodicTask.onMin);
                        // Stored times carry mApplication.mTimeDiff, so it is subtracted for
                        // display here. saveTimeTask adds it back, and both directions must change
                        // together or every saved time drifts by the difference.
                        changeDataToMill -=mApplication.mTimeDiff;
                        mPeriodOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill),CommonUnit.getMinByMill(changeDataToMill)));
                    } else {
                        mPeriodOnTimeView.setText(R.string.err_time);
                        mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                        mPeriodOnTimeEnable = false;
                    }
                    
                    if (periodicTask.offHour >= 0 && periodicTask.offHour < 24
                            && periodicTask.offMin >= 0 && periodicTask.offMin < 60) {
                        mPeriodOffTimeEnable = true;
                        mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                        long changeDataToMill = CommonUnit.changeDataToMill(periodicTask.offHour, periodicTask.offMin);
                        changeDataToMill -= mApplication.mTimeDiff;
                        mPeriodOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill),CommonUnit.getMinByMill(changeDataToMill)));
                    } else {
                        mPeriodOffTimeEnable = false;
                        mPeriodOffTimeView.setText(R.string.err_time);
                        mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    }
                    
                    // The week bar highlights only the days marked 1. Days marked 0 keep their
                    // layout background.
                    mPeriodWeeksText.setText(getweeks(periodicTask.weeks));
                    if(mWeeks[0] == 1){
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
                }
            } catch (Exception e) {
                // The timer panel stays hidden here, so the default timer texts written by
                // initAddView are not seen. Only the periodic defaults are.
                initAddView();
            }
            
        }else if(mEditTaskType == Sp2TimerListActivity.TASK_TIMER){
            // Editing a timer task hides the periodic tab and panel.
            mButtonPeriodLayout.setVisibility(View.GONE);
            mTimerTaskLayout.setVisibility(View.VISIBLE);
            mPeriodTaskLayout.setVisibility(View.GONE);
            
            // Unlike the periodic branch, this lookup has no fallback, so the position must exist
            // in the timer list.
            BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);
            
            // The five-argument changeDataToMill takes the device's date and time fields. After
            // mTimeDiff is removed, the same millisecond value gives both the time text and the
            // date text, so a shift across midnight moves the shown date too.
            long changeDataToMill = CommonUnit.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute);
            changeDataToMill -= mApplication.mTimeDiff;
            
            mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(changeDataToMill),CommonUnit.getMinByMill(changeDataToMill)));
            // formatYear adds 1 to month and day, so 1 is taken off here. The text then shows
            // exactly what getMonthByMill and getDayByMill return, and the same 1-based numbers go
            // back into changeDataToMill on save.
            mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(changeDataToMill), CommonUnit.getMonthByMill(changeDataToMill)-1, CommonUnit.getDayByMill(changeDataToMill)-1));
            
            // The off time goes through the same conversion on its own, so the on and off times
            // can show different dates.
            long offChangeDataToMill = CommonUnit.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute);
            offChangeDataToMill -= mApplication.mTimeDiff;
            
            mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offChangeDataToMill),CommonUnit.getMinByMill(offChangeDataToMill)));
            mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(offChangeDataToMill), CommonUnit.getMonthByMill(offChangeDataToMill)-1, CommonUnit.getDayByMill(offChangeDataToMill)-1));
            
            // 0 means disabled. Any other value is shown as enabled.
            if(timerTask.onEnable == 0){
                this.mTimerOnTimeEnable = false;
                mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                // A disabled row gets the red_aphe background and an enabled row gets blue, the
                // same pairing the enable toggle listeners use.
                mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
            } else{
                this.mTimerOnTimeEnable = true;
                mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
            }
            
            if(timerTask.offEnable == 0){
                this.mTimerOffTimeEnable = false;
                mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
            } else{
                this.mTimerOffTimeEnable = true;
                mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
            }
        }
    }
    
    /**
     * Writes default on and off times into both the periodic and the timer fields. Either tab
     * already has values if the user switches tabs while adding.
     */
    private void initAddView(){
        // The hour and minute come from the phone clock through CommonUnit.
        int curentHours = CommonUnit.getPhoneHour();
        // A new task defaults to now plus 2 minutes, with the off time 5 minutes later. For
        // example, 14:30 gives 14:32 and 14:37.
        int curentMin = CommonUnit.getPhoneMin()+2;
        
        // From minute 58 on, the on minute becomes 2 of the next hour. The hour wraps from 23 to 0
        // and the date is left unchanged.
        if(curentMin >= 60){
            curentMin = 2;
            curentHours +=1 ;
        }
        
        // This is reached only through the minute carry. For example, 23:58 becomes minute 60,
        // then 24:02, then 00:02.
        if(curentHours > 23){
            curentHours = 0;
        }
        
        // The off time starts from the already adjusted on time. For example, on 00:02 gives off
        // 00:07, and on 23:56 gives minute 61, then 24:07, then 00:07 through both carries.
        int OffHours = curentHours;
        
        int OffMin = curentMin + 5;
        // An on minute of 55 or more gives an off minute of 7 in the next hour.
        if(OffMin >= 60){
            OffMin = 7;
            OffHours += 1;
        }
        if(OffHours > 23){
            OffHours = 0;
        }
        
        // formatTime pads both parts to two digits. The click handlers and saveTimeTask later
        // split that text on ":".
        mPeriodOnTimeView.setText(this.formatTime(curentHours, curentMin));
        mPeriodOffTimeView.setText(this.formatTime(OffHours, OffMin));
        
        mTimerOnTimeView.setText(this.formatTime(curentHours, curentMin));
        mTimerOffTimeView.setText(this.formatTime(OffHours, OffMin));
        
        Calendar calendar = Calendar.getInstance();
        // Both dates start as today, and formatYear expects a 0-based day, so 1 is taken off
        // DAY_OF_MONTH.
        this.mTimerOnTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)-1));
        // Calendar.MONTH is already 0-based, as formatYear expects, so it is passed unchanged
        // while only the day is lowered.
        this.mTimerOffTimeYearView.setText(formatYear(mCurrentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)-1));
    }
    
    /**
     * Attaches the listeners for tabs, field taps, wheel changes, day toggles and enable buttons.
     * The field taps set the routing flags that the wheel listeners read on each change.
     */
    private void setListener(){
        
        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Save always runs saveTimeTask, which reads the current text views and type.
                saveTimeTask();
            }
        });
        
        mTimerButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Switching type is allowed only while adding a new task. When editing, the tab
                // does nothing.
                if(mAddNewTask){
                    if(mEditTaskType != Sp2TimerListActivity.TASK_TIMER){
                        setTitle(R.string.edit_timer);
                        // moveArrowUpAnmin sets mEditTaskType to 2 straight away, and that is the
                        // value saveTimeTask checks against TASK_TIMER.
                        moveArrowUpAnmin(mEditTaskType, 2);
                        
                        mTimerTaskLayout.setVisibility(View.VISIBLE);
                        mPeriodTaskLayout.setVisibility(View.GONE);
                        
                        // Hides the periodic pickers. The timer pickers stay as they were until a
                        // timer field is tapped.
                        mSelectPeriodTimeLayout.setVisibility(View.GONE);
                        mSelectWeekLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        // Tapping the week bar shows the day toggles and hides both time pickers, but leaves the
        // timer date picker as it was.
        this.mWeeksLayout.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                mSelectWeekLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
            }
        });
        
        mPeriodButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                if(mAddNewTask){
                    if(mEditTaskType != Sp2TimerListActivity.TASK_PERIOD){
                        setTitle(R.string.edit_period_task);
                        // This sets mEditTaskType to 1, so a following save takes the periodic
                        // branch.
                        moveArrowUpAnmin(mEditTaskType, 1);
                        
                        mTimerTaskLayout.setVisibility(View.GONE);
                        mPeriodTaskLayout.setVisibility(View.VISIBLE);
                        
                        // Hides the timer pickers when the periodic panel takes over.
                        mSelectTimerTimeLayout.setVisibility(View.GONE);
                        mSelectTimerYearLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        
        mPeriodOnTimeView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                
                // One pair of period wheels serves both the on and off fields. This flag decides
                // which text the wheel listener writes, so it is set before the wheels are
                // positioned.
                mInSelectPeriodOnTime = true;
                
                mSelectWeekLayout.setVisibility(View.GONE);
                // Shows the period time picker in place of the day toggles and the timer date
                // picker.
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try{
                    // Unparsable text sets both wheels to 00:00 instead of failing the click.
                    String[] time = splitHour(mPeriodOnTimeView.getText().toString());
                    // Hours and minutes map straight to wheel indexes. For example, "07:45"
                    // selects hour index 7 and minute index 45.
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch(Exception e){
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });
        
        mPeriodOffTimeView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                // From here on, period wheel changes go to the off field.
                mInSelectPeriodOnTime = false;
                
                mSelectWeekLayout.setVisibility(View.GONE);
                mSelectPeriodTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try{
                    // The wheels start from the off field's current text, so opening the picker
                    // does not by itself pick a new value.
                    String[] time = splitHour(mPeriodOffTimeView.getText().toString());
                    mPeriodHourView.setCurrentItem(Integer.parseInt(time[0]));
                    mPeriodMinView.setCurrentItem(Integer.parseInt(time[1]));
                } catch(Exception e){
                    mPeriodHourView.setCurrentItem(0);
                    mPeriodMinView.setCurrentItem(0);
                }
            }
        });
        
        mTimerOnTimeView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                // One pair of hour and minute wheels serves both timer fields. The flag must be
                // set before setCurrentItem so any change callback updates this field.
                mInSelectTimerOnTime = true;
                
                // Shows the timer time picker in place of the date picker. The periodic pickers
                // are not touched here.
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                try{
                    String[] time = splitHour(mTimerOnTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch(Exception e){
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });
        
        mTimerOffTimeView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                // From here on, timer wheel changes go to the off field.
                mInSelectTimerOnTime = false;
                
                mSelectTimerTimeLayout.setVisibility(View.VISIBLE);
                mSelectTimerYearLayout.setVisibility(View.GONE);
                
                try{
                    String[] time = splitHour(mTimerOffTimeView.getText().toString());
                    mTimerHoursView.setCurrentItem(Integer.parseInt(time[0]));
                    mTimerMinsView.setCurrentItem(Integer.parseInt(time[1]));
                } catch(Exception e){
                    mTimerHoursView.setCurrentItem(0);
                    mTimerMinsView.setCurrentItem(0);
                }
            }
        });
        
        
        // newValue is the year index, so index 1 means mCurrentYear+1.
        mTimerYearView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + mCurrentYear;
                // A year change only matters for February, but the day adapter is rebuilt for
                // every month so it always matches the month shown.
                if(mMonthBigList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))){
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31));
                } else if(mMonthLittleList.contains(String.valueOf(mTimerMonthView.getCurrentItem() + 1))){
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1,30));
                } else {
                    if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0))
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1,29));
                    else
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1,28));
                }
                
                // This writes the date picked on the wheels into whichever field opened them, as
                // chosen by mInSelectOnTimeYear.
                if (mInSelectOnTimeYear) {
                    // The day passed is the day wheel's index after the adapter was rebuilt.
                    // formatYear adds 1 to it and to the month index.
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()+ mCurrentYear,
                            mTimerMonthView.getCurrentItem(),mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()+ mCurrentYear,
                            mTimerMonthView.getCurrentItem(),mTimerDayView.getCurrentItem()));
                }
                
            }
        });

        mTimerMonthView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is 0-based, so index 1 gives month 2 and takes the February branch with
                // its leap check.
                int month_num = newValue + 1;
                // The year comes from the year wheel's position, so a month change uses whichever
                // year is currently selected.
                int year_num = mTimerYearView.getCurrentItem() + mCurrentYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if(mMonthBigList.contains(String.valueOf(month_num))){
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
                }else if(mMonthLittleList.contains(String.valueOf(month_num))){
                    mTimerDayView.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
                }else{
                    if(((year_num % 4 == 0) 
                            && (year_num % 100 != 0))
                            || (year_num % 400 == 0))
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
                    else
                        mTimerDayView.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
                }
                
                // After the day range is set for the new month, the routed date text is rewritten
                // from all three wheels.
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()+ mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()+ mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
                
            }
        });
        
        // A day change rebuilds no adapter. It only rewrites the routed date text.
        mTimerDayView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mInSelectOnTimeYear) {
                    mTimerOnTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem()+ mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                } else {
                    mTimerOffTimeYearView.setText(formatYear(mTimerYearView.getCurrentItem() + mCurrentYear,
                            mTimerMonthView.getCurrentItem(), mTimerDayView.getCurrentItem()));
                }
                
            }
        });

        // One listener serves both wheels of a picker, since it reads both current items on every
        // change.
        mTimerHoursView.addChangingListener(mTimerTaskTimeViewListener);
        mTimerMinsView.addChangingListener(mTimerTaskTimeViewListener);

        mPeriodHourView.addChangingListener(mPeriodTimerTimeViewListener);
        mPeriodMinView.addChangingListener(mPeriodTimerTimeViewListener);
        
        // Each day toggle flips its mWeeks entry between 0 and 1 and its blue background, then
        // rebuilds the summary. Monday through Saturday repeat this at indexes 1 to 6.
        mSunText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[0] == 0){
                    mSunText.setBackgroundResource(R.color.blue);
                    mWeeks[0] = 1;                    
                } else {
                    // A null drawable clears the blue background set by an earlier toggle or by
                    // initView.
                    mSunText.setBackgroundDrawable(null);
                    mWeeks[0] = 0;
                }
                // getweeks reads mWeeks after the flip, so the summary matches the toggles.
                // Clearing the last selected day makes it show run_one_time.
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        
        mMonText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[1] == 0){
                    mMonText.setBackgroundResource(R.color.blue);
                    mWeeks[1] = 1;
                } else {
                    mMonText.setBackgroundDrawable(null);
                    mWeeks[1] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        
        mTueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[2] == 0){
                    mTueText.setBackgroundResource(R.color.blue);
                    mWeeks[2] = 1;
                } else {
                    mTueText.setBackgroundDrawable(null);
                    mWeeks[2] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        
        mWedText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[3] == 0){
                    mWedText.setBackgroundResource(R.color.blue);
                    mWeeks[3] = 1;
                } else {
                    mWedText.setBackgroundDrawable(null);
                    mWeeks[3] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        mThuText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[4] == 0){
                    mThuText.setBackgroundResource(R.color.blue);
                    mWeeks[4] = 1;
                } else {
                    mThuText.setBackgroundDrawable(null);
                    mWeeks[4] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        mFriText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[5] == 0){
                    mFriText.setBackgroundResource(R.color.blue);
                    mWeeks[5] = 1;
                } else {
                    mFriText.setBackgroundDrawable(null);
                    mWeeks[5] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        mSatText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(mWeeks[6] == 0){
                    mSatText.setBackgroundResource(R.color.blue);
                    mWeeks[6] = 1; 
                } else {
                    mSatText.setBackgroundDrawable(null);
                    mWeeks[6] = 0;
                }
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        });
        
        // Timer toggles flip the flag and recolour both the button and the whole row, in the same
        // colours that initView uses.
        mTimeOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                if(mTimerOnTimeEnable){
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOnTimeLayout.setBackgroundResource(R.drawable.blue);
                }
            }
        });
        
        mTimeOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                if (mTimerOffTimeEnable) {
                    mTimerOffTimeEnable = false;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.red_aphe);
                } else {
                    mTimerOffTimeEnable = true;
                    mTimeOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                    mTimerOffTimeLayout.setBackgroundResource(R.drawable.blue);
                }
            }
        });
        // Periodic toggles change only the button image, and the row background stays as it is,
        // unlike the timer rows.
        mPeriodOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                if(mPeriodOnTimeEnable){
                    mPeriodOnTimeEnable = false;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPeriodOnTimeEnable = true;
                    mPeriodOnTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        mPeriodOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View view) {
                if(mPeriodOffTimeEnable){
                    mPeriodOffTimeEnable = false;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mPeriodOffTimeEnable = true;
                    mPeriodOffTimeEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });
        
        
        mTimerOnTimeYearView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // The date wheels are shared by the on and off dates. This flag routes every year,
                // month and day change to the on-date text.
                mInSelectOnTimeYear = true;
                
                mSelectTimerYearLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
                mSelectWeekLayout.setVisibility(View.GONE);
                
                // The date text has the form year-MM-dd. For example, the next year's text ending
                // in "-03-07" selects year index 1, month index 2 and day index 6.
                String[] years = splitYear(mTimerOnTimeYearView.getText().toString());
                // The year wheel only holds the current year and the next one. Its index is the
                // year minus mCurrentYear, and month and day indexes are the value minus 1.
                mTimerYearView.setCurrentItem(Integer.parseInt(years[0])-mCurrentYear);
                mTimerMonthView.setCurrentItem(Integer.parseInt(years[1])-1);
                mTimerDayView.setCurrentItem(Integer.parseInt(years[2])-1);
            }
        });
        
        mTimerOffTimeYearView.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // From here on, date wheel changes go to the off date text.
                mInSelectOnTimeYear = false;
                
                mSelectTimerYearLayout.setVisibility(View.VISIBLE);
                mSelectTimerTimeLayout.setVisibility(View.GONE);
                
                mSelectPeriodTimeLayout.setVisibility(View.GONE);
                mSelectWeekLayout.setVisibility(View.GONE);
                
                String[] years = splitYear(mTimerOffTimeYearView.getText().toString());
                mTimerYearView.setCurrentItem(Integer.parseInt(years[0])-mCurrentYear);
                mTimerMonthView.setCurrentItem(Integer.parseInt(years[1])-1);
                mTimerDayView.setCurrentItem(Integer.parseInt(years[2])-1);
            }
        });
    }
    
    /**
     * month and day are 0-based wheel indexes, so month 0 and day 4 print as "-01-05".
     * saveTimeTask and the date click handlers split this text on "-", so the pattern must keep
     * "-" as its only separator.
     */
    private String formatYear(int year, int month, int day){
        // For example, month index 2 and day index 6 give "-03-07" after the year.
        return String.format("%d-%02d-%02d", year, month + 1, day + 1);
    }
    
    /**
     * saveTimeTask and the click handlers split this text on ":" to read hour and minute back.
     */
    private String formatTime(int hour, int min){
        // For example, hour 7 and minute 5 give "07:05", and hour 23 and minute 59 give "23:59".
        return String.format("%02d:%02d", hour, min);
    }
    
    /**
     * Rebuilds the whole routed time text from both wheels on any change, so turning only the
     * minutes still writes the hour from the other wheel.
     */
    OnWheelChangedListener mTimerTaskTimeViewListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if(mInSelectTimerOnTime){
                mTimerOnTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(),mTimerMinsView.getCurrentItem()));
            } else {
                mTimerOffTimeView.setText(formatTime(mTimerHoursView.getCurrentItem(),mTimerMinsView.getCurrentItem()));
            }
        }
    };
    
    /**
     * Works like the timer listener, but for the periodic fields routed by mInSelectPeriodOnTime.
     */
    OnWheelChangedListener mPeriodTimerTimeViewListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if(mInSelectPeriodOnTime){
                mPeriodOnTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(),mPeriodMinView.getCurrentItem()));
            } else {
                mPeriodOffTimeView.setText(formatTime(mPeriodHourView.getCurrentItem(),mPeriodMinView.getCurrentItem()));
            }
        }
    };
    
    
    /**
     * Names come from R.array.week_array by the same index as mWeeks. The array needs at least as
     * many entries as weeks, and each selected day is prefixed by two spaces.
     */
    private String getweeks(int[] weeks){
        // Starts empty, and each selected day adds two spaces and its name.
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        // Only entries equal to 1 count, so any other value is treated as unselected. For example,
        // {0,1,0,1,0,0,0} gives two spaces, name 1, two spaces and name 3.
        for(int i=0; i<weeks.length;i++){
            if(weeks[i]==1){
                selectWeek = selectWeek + "  " + weeksStrings[i];
            }
        }
        // With no day selected, the text falls back to run_one_time.
        if(selectWeek.equals("")){
            selectWeek = getString(R.string.run_one_time);
        }
        
        return selectWeek;
    }
    
    /**
     * Builds the full task set to send: copies of both device lists with one entry added or
     * replaced, which it then passes to saveTimerTask. The device lists change only in that
     * method's success callback.
     */
    private void saveTimeTask(){
        // Logs the device MAC and prints the periodic task count. Neither affects the save.
        Log.e("", "保存定时任务-"+mControldDevice.getDeviceMac());
        System.out.println(mControldDevice.getSp2PeriodicTaskList().size()); 
        
        // These are new lists, so adding or replacing an entry leaves the device lists alone until
        // the device confirms. addAll copies references, not task objects, so an edited entry is
        // built as a new object instead of being changed in place.
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());
        
        // Any type other than TASK_TIMER is saved as a periodic task.
        if (mEditTaskType == Sp2TimerListActivity.TASK_TIMER) {

            BLSP2TimerTaskInfo blsp2TimerTaskInfo;
            
            // When adding, the limit is checked before anything is built. A full list is rejected
            // with a toast and nothing is sent.
            if(mAddNewTask){
                // Each list holds at most 8 entries. The limit is checked only when adding, and
                // editing an entry never changes the count.
                if( sp2TimerInfos.size() >= 8){
                    CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                    return;
                }
                blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
            } else {
                blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
            }
            
            // Enable flags go to the device as 1 or 0.
            if(mTimerOnTimeEnable){
                blsp2TimerTaskInfo.onEnable = 1;
            } else {
                blsp2TimerTaskInfo.onEnable = 0;
            }
            if(mTimerOffTimeEnable){
                blsp2TimerTaskInfo.offEnable = 1;
            } else {
                blsp2TimerTaskInfo.offEnable = 0;
            }
            
            // The text views, not the wheels, are what gets saved, so whatever they show is what
            // the device receives.
            String[] onYears = splitYear(mTimerOnTimeYearView.getText().toString());
            String[] onMins = splitHour(mTimerOnTimeView.getText().toString());
            
            // The date parts are the 1-based month and day printed by formatYear, passed with the
            // hour and minute from the time text. Text that does not split into the expected parts
            // throws here, out of saveTimeTask.
            long changeDataToMill = CommonUnit.changeDataToMill(Integer.parseInt(onYears[0]), Integer.parseInt(onYears[1]),
                    Integer.parseInt(onYears[2]), Integer.parseInt(onMins[0]), Integer.parseInt(onMins[1]));
            // This is the reverse of the subtraction in initView. The date and time typed on the
            // phone are shifted by mTimeDiff before being split into device fields, so the date
            // can move too when the shift crosses midnight.
            changeDataToMill += mApplication.mTimeDiff;
            
            // All five fields come from one shifted value, so the date, hour and minute stay
            // consistent after the shift.
            blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill(changeDataToMill);
            blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill(changeDataToMill);
            blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill(changeDataToMill);
            blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill(changeDataToMill);
            blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill(changeDataToMill);
            
            
            // The off date and time are read and shifted the same way as the on pair,
            // independently of it.
            String[] offYears = splitYear(mTimerOffTimeYearView.getText().toString());
            String[] offMins = splitHour(mTimerOffTimeView.getText().toString());
            
            long offChangeDataToMill = CommonUnit.changeDataToMill(Integer.parseInt(offYears[0]), Integer.parseInt(offYears[1]),
                    Integer.parseInt(offYears[2]), Integer.parseInt(offMins[0]), Integer.parseInt(offMins[1]));
            offChangeDataToMill += mApplication.mTimeDiff;
            
            blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill(offChangeDataToMill);
            blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill(offChangeDataToMill);
            blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill(offChangeDataToMill);
            blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill(offChangeDataToMill);
            blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill(offChangeDataToMill);
            
            
            // Adding appends at the end. Editing replaces the entry at mEditPostion and keeps the
            // others in order.
            if(this.mAddNewTask){
                sp2TimerInfos.add(blsp2TimerTaskInfo);
            } else {
                sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
            }
            
        } else {
            
            BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
            
            if(mAddNewTask){
                // The periodic list has its own limit of 8 and its own message, checked only when
                // adding.
                if( sp2PeriodicTasks.size() >= 8){
                    CommonUnit.toastShow(this, R.string.error_max_8_period_list);
                    return;
                }
                blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
            } else {
                blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
            }
            
            // Both Done flags restart at 0 on every save. Only a disabled half sets its flag back
            // to 1 below.
            blsp2TimerTaskInfo.onTimeDone = 0;
            blsp2TimerTaskInfo.offTimeDone = 0;
            
            // 30 and 62 lie outside 0–23 and 0–59, so initView shows such a half as err_time and
            // marks it disabled when the task is loaded again. The pair is kept whenever the half
            // is disabled, its text holds a "-", or parsing throws.
            int onHour = 30;
            int onMin = 62;
            // A text holding "-" is not parsed and is treated like a disabled half. It gets the
            // out-of-range pair and Done set to 1.
            if(mPeriodOnTimeEnable && !mPeriodOnTimeView.getText().toString().contains("-")){
                try{
                    String[] onTimeArray = splitHour(mPeriodOnTimeView.getText().toString());
                    onHour = Integer.parseInt(onTimeArray[0]);
                    onMin = Integer.parseInt(onTimeArray[1]);
                    
                    // The parsed time is shifted by mTimeDiff with the two-argument
                    // changeDataToMill, the same conversion that initView reverses when it
                    // displays the task.
                    long changeDataToMill = CommonUnit.changeDataToMill(onHour, onMin);
                    changeDataToMill += mApplication.mTimeDiff;
                    onHour = CommonUnit.getHourByMill(changeDataToMill);
                    onMin = CommonUnit.getMinByMill(changeDataToMill);
                    
                }catch(Exception e){
                    
                }
            } else {
                blsp2TimerTaskInfo.onTimeDone = 1;
            }
            
            // A disabled or unparsed half is stored as 30 and 62. Its Done flag is already 1 in
            // the disabled case.
            blsp2TimerTaskInfo.onHour = onHour;
            blsp2TimerTaskInfo.onMin = onMin;
            
            int offHour = 30;
            int offMin = 62;
            // The off half follows the same rules as the on half. It is parsed and shifted when
            // enabled; otherwise it keeps 30 and 62 with offTimeDone set to 1.
            if(mPeriodOffTimeEnable && !mPeriodOffTimeView.getText().toString().contains("-")){
                try{
                    String[] offTimeArray = splitHour(mPeriodOffTimeView.getText().toString());
                    offHour = Integer.parseInt(offTimeArray[0]);
                    offMin = Integer.parseInt(offTimeArray[1]);
                    
                    long changeDataToMill = CommonUnit.changeDataToMill(offHour, offMin);
                    changeDataToMill += mApplication.mTimeDiff;
                    offHour = CommonUnit.getHourByMill(changeDataToMill);
                    offMin = CommonUnit.getMinByMill(changeDataToMill);
                }catch(Exception e){
                    
                }
            } else {
                blsp2TimerTaskInfo.offTimeDone = 1;
            }
            
            blsp2TimerTaskInfo.offHour = offHour;
            blsp2TimerTaskInfo.offMin = offMin;
            
            // The saved task shares mWeeks, so any later toggle on this page changes it as well.
            blsp2TimerTaskInfo.weeks = mWeeks;
            
            if(mAddNewTask){
                blsp2TimerTaskInfo.enable = 1;
                sp2PeriodicTasks.add(blsp2TimerTaskInfo);
            } else {
                // Editing keeps the task's existing enable flag, because this page has no control
                // for it. New tasks start enabled.
                blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
                // This replaces the entry in the copy only. The device list keeps the old entry
                // until the reply code is 0.
                sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
            }
        }
        
        // Both lists are sent even when only one changed, because the config carries the whole
        // task set.
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }
    
    /**
     * Splits date text on "-". For formatYear output, it yields the year, the 1-based month and
     * the 1-based day as strings.
     */
    private String[] splitYear(String year){
        return year.split("-");
    }
    
    /**
     * Splits time text on ":" into hour and minute strings. Text without ":" gives a single
     * element, so reading index 1 throws, and the click handlers catch that and set 00:00.
     */
    private String[] splitHour(String hour){
        return hour.split(":");
    }
    
    
    /**
     * Packs the task lists, the device lock and the device name into a timer config and sends it.
     * On result code 0, it copies the lists into the device and closes the page.
     */
    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,final  ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
        // The device's lock value is copied into the config as it is.
        blsp2TimerConfig.deviceLock = mControldDevice.getDeviceLock();
        try {
            // If UTF-8 encoding throws, deviceName keeps the config's default value.
            blsp2TimerConfig.deviceName = mControldDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        blsp2TimerConfig.periodicTaskList = sp2PeriodicTasks;
        blsp2TimerConfig.timerTaskList = spTimerInfos;
        
        // BLSP2SetTimerBytes turns the whole config into the payload. BLNetworkParser.setData then
        // combines it with the device object into the string passed to sendData.
        byte[] refreshData = mBlNetworkDataParse.BLSP2SetTimerBytes(blsp2TimerConfig);
        String sendData = BLNetworkParser.setData(mControldDevice, refreshData);
        
        // The NetUnit is created lazily and kept on the application, so later sends reuse it.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }

        // The reply arrives in onPostExecute. The lists passed in are final so the callback can
        // copy them into the device.
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // getByteResult decodes the reply for this device, and the branches below treat a
                // null return as a failed exchange.
                ByteResult result = BLNetworkParser.getByteResult(mControldDevice,returnMSG);
                // The device lists are replaced only on result code 0. On any other code or a null
                // result they keep their old content and the page stays open.
                if (result != null && result.getCode() == 0) {
                    // The lists are cleared and refilled in place, so any code holding these same
                    // list objects sees the new tasks.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    // back() runs only after the device lists hold the saved tasks.
                    back();
                } else if (result != null) {
                    // A nonzero code is turned into a message by ErrCodeParseUnit. A null result
                    // is reported as a network error.
                    CommonUnit.toastShow(Sp2TimeEditActivity.this,ErrCodeParseUnit.parser(Sp2TimeEditActivity.this,result.getCode()));
                } else {
                    CommonUnit.toastShow(Sp2TimeEditActivity.this, R.string.err_network);
                }
            }
        });
    }
}
