/*
 * Builds and saves a scheduled infrared task for the device held in RmtApplaction.mControlDevice.
 * onCreate first fills the task's IR code list, taken either from raw bytes in the intent or from
 * the stored codes of a button. The user then picks a time on two touch progress bars and picks
 * weekdays with seven toggles. On save, sendData adds the time, name and weekdays to the same
 * BLRM2TimerTaskData and encodes it. It sends the result through the shared network unit, and a
 * successful reply replaces the device's cached timer list before the screen closes.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLRM2IrdaTask;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskData;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.TouchProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmAddTimerTaskActivity extends TitleActivity {
    private TouchProgress mMinProgress;
    private TouchProgress mHourProgress;

    private TextView      mTimeText;
    private TextView      mWeeksText;

    private BLRM2TimerTaskData mBlrm2TimerTaskData;
    private EditText           mTimerNameText;
    private Button             mDeleteButton;
    private TextView           mSunText;
    private TextView           mMonText;
    private TextView           mTueText;
    private TextView           mWedText;
    private TextView           mThuText;
    private TextView           mFriText;
    private TextView           mSatText;
    /**
     * One 0/1 flag per weekday: index 0 is Sunday through index 6 for Saturday, matching the order
     * of the toggles wired in setListener. getweeks reads it against week_array, and sendData
     * hands this same array to the task as its weeks.
     */
    private int[] mWeeks = new int[7];
    private ButtonData      mButtonData;
    private SubIRTableData      mSubIRTableData;
    /**
     * Comes from the intent and defaults to false; when true, a successful save also opens
     * RmTimerListActivity before this screen goes back.
     */
    private boolean mAddRmTimer;
    private CodeDataDao mCodeDataDao;
    private BLNetworkDataParse mBlNetworkDataParse;
    private NewModuleNetUnit   mNewModuleNetUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_add_timer_task_layout);
        setBackVisible();
        setTitle(R.string.add_timer);
        // Must exist before queryCodeList runs, because that method stores the IR task list
        // straight into it.
        mBlrm2TimerTaskData  = new BLRM2TimerTaskData();
        // Both extras are read before queryCodeList because it needs mButtonData's id whenever no
        // raw IR code was passed.
        mButtonData = (ButtonData) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);

        queryCodeList();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mNewModuleNetUnit = new NewModuleNetUnit();
        findView();
        setListener();
        initView();
    }
    
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mMinProgress  = (TouchProgress)findViewById(R.id.min_progress);
        mHourProgress = (TouchProgress)findViewById(R.id.hour_progress);
        mWeeksText = (TextView)findViewById(R.id.select_week);
        mTimeText  = (TextView)findViewById(R.id.time);
        mTimerNameText = (EditText) findViewById(R.id.timer_name);
        mDeleteButton = (Button) findViewById(R.id.delete_btn);
        mSunText = (TextView) findViewById(R.id.week_sun);
        mMonText = (TextView) findViewById(R.id.week_mon);
        mTueText = (TextView) findViewById(R.id.week_tue);
        mWedText = (TextView) findViewById(R.id.week_wed);
        mThuText = (TextView) findViewById(R.id.week_thu);
        mFriText = (TextView) findViewById(R.id.week_fri);
        mSatText = (TextView) findViewById(R.id.week_sat);
    }

    private void initView() {
        // Default timer time is ten minutes from now
        int hour = CommonUnit.getPhoneHour();
        int min = CommonUnit.getPhoneMin() + 10;
        // Adds ten minutes with carry, so 23:55 gives min 65, which becomes 5 with hour 24. The
        // next check wraps that hour to 0, giving 00:05.
        if (min >= 60) {
            min = min - 60;
            hour = hour + 1;
        }
        if (hour >= 24) {
            hour = hour - 24;
        }
        // The label text, not the progress bars, is what sendData later parses, so it must stay in
        // the HH:mm form that formatTime produces.
        mTimeText.setText(formatTime(hour, min));
        mHourProgress.setMainProgress(hour);
        mMinProgress.setMainProgress(min);

        // Prefills the timer name with the sub-device's name when one was passed; otherwise the
        // field keeps its layout default.
        if (mSubIRTableData != null) {
            mTimerNameText.setText(mSubIRTableData.getName());
        }
    }
    
    private void setListener() {
        setSaveButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                sendData();
            }
        });
        // Each weekday toggle flips its flag in mWeeks and switches the green background to match.
        // It then rebuilds the summary text, so the text always reflects all seven flags.
        mSunText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mSunText.setBackgroundResource(R.drawable.green);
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
                    mMonText.setBackgroundResource(R.drawable.green);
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
                    mTueText.setBackgroundResource(R.drawable.green);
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
                    mWedText.setBackgroundResource(R.drawable.green);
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
                    mThuText.setBackgroundResource(R.drawable.green);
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
                    mFriText.setBackgroundResource(R.drawable.green);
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
                    mSatText.setBackgroundResource(R.drawable.green);
                    mWeeks[6] = 1;
                } else {
                    mSatText.setBackgroundDrawable(null);
                    mWeeks[6] = 0;
                }
                mWeeksText.setText(getweeks(mWeeks));
            }
        });
        mDeleteButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Only clears the name field; the IR task list and the chosen time are left as
                // they are.
                mTimerNameText.setText("");
            }
        });

        // Each bar's listener joins its new value with the other bar's current value, so moving
        // either bar rewrites the whole HH:mm label.
        mMinProgress.setOnTouchProgressListener(new TouchProgress.OnTouchProgressListener() {
            
            @Override
            public void onTouch(int value) {
                mTimeText.setText(formatTime(mHourProgress.getMainProgress(), value));
            }
        });
        mHourProgress.setOnTouchProgressListener(new TouchProgress.OnTouchProgressListener() {
            
            @Override
            public void onTouch(int value) {
                mTimeText.setText(formatTime(value, mMinProgress.getMainProgress()));
            }
        });
    }

    /**
     * Fills mBlrm2TimerTaskData.taskList from one of two sources. A raw code in the intent becomes
     * a single task with no delay. Otherwise each stored CodeData row of the button becomes one
     * task, in query order, keeping that row's delay. An empty result only shows a toast, and an
     * SQLException is only printed, so in both cases taskList is not set here.
     */
    private void queryCodeList() {
        byte irCode[] = getIntent().getByteArrayExtra("INTENT_CODE_DATA");
        if (irCode == null) {
            try {
                // The DAO is created on first use and reused after that.
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                // mButtonData must be non-null on this path, since its id selects the stored
                // codes.
                List<CodeData> list = mCodeDataDao.queryCodeByButtonId(mButtonData.getId());
                if (list == null || list.isEmpty()) {
                    CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.button_unstudy);
                } else {
                    ArrayList<BLRM2IrdaTask> taskList = new  ArrayList<BLRM2IrdaTask>();
                    for (CodeData key : list) {
                        BLRM2IrdaTask task = new BLRM2IrdaTask();
                        task.delay = key.getDelay();
                        BLRM2Irda ir = new BLRM2Irda();
                        ir.irda = key.getIrCode();
                        task.irda = ir;
                        taskList.add(task);
                    }
                    mBlrm2TimerTaskData.taskList = taskList;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<BLRM2IrdaTask> taskList = new  ArrayList<BLRM2IrdaTask>();
            BLRM2IrdaTask task = new BLRM2IrdaTask();
            task.delay = 0;
            BLRM2Irda ir = new BLRM2Irda();
            ir.irda = irCode;
            task.irda = ir;
            taskList.add(task);
            mBlrm2TimerTaskData.taskList = taskList;
        }
    }

    /**
     * Zero-pads both parts, so (7, 5) gives "07:05"; sendData splits this text on the colon to
     * read the time back.
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Joins the names of the selected days, each preceded by two spaces. For example, flags
     * {0,1,0,0,0,0,1} give "  " + week_array[1] + "  " + week_array[6]. With no day selected, it
     * returns the run-once text instead.
     */
    private String getweeks(int[] week) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < week.length; i++) {
            if (week[i] == 1) {
                selectWeek = selectWeek + "  " + weeksStrings[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }
    
    /**
     * Completes the task record from the screen, encodes it and sends it. The async callback shows
     * a progress dialog while the request runs, then handles the reply.
     */
    private void sendData() {
        byte[] timerName = null;
        try {
            timerName = mTimerNameText.getText().toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reads the hour and minute back from the label, which always holds formatTime output.
        String[] timers = mTimeText.getText().toString().split(":");
        // The chosen phone time is turned into milliseconds, shifted by the stored time
        // difference, and then split back into hour and minute. A shift that crosses midnight
        // therefore wraps through CommonUnit's conversion rather than being clamped here.
        long time = CommonUnit.changeDataToMill(Integer.parseInt(timers[0]), Integer.parseInt(timers[1]));
        // Shift the phone time into the device's time
        time += RmtApplaction.mTimeDiff;
        // Every task saved from this screen is sent already enabled.
        mBlrm2TimerTaskData.enable = 1;
        mBlrm2TimerTaskData.hour = CommonUnit.getHourByMill(time);
        mBlrm2TimerTaskData.minute = CommonUnit.getMinByMill(time);
        mBlrm2TimerTaskData.name = timerName;
        // The task holds a reference to mWeeks itself, so it carries exactly the flags shown by
        // the toggles at save time.
        mBlrm2TimerTaskData.weeks = mWeeks;
        // A null result from the encoder means nothing is sent; the user only sees the add-timer
        // error toast.
        byte[] datas = mBlNetworkDataParse.BLRM2AddTimerTask(mBlrm2TimerTaskData);
        if (datas == null) {
            CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_add_rm_timer);
        } else {
            // Wraps the encoded task in the request format for the current control device before
            // handing it to the shared network unit.
            String timeData = BLNetworkParser.setTimeData(RmtApplaction.mControlDevice, datas);
            RmtApplaction.mNetUnit.sendData(timeData, new AsyncTaskCallBack() {
                // Created in onPreExecute and dismissed at the start of onPostExecute, so the
                // dialog is closed whatever the outcome.
                MyProgressDialog mMyProgressDialog;
                
                @Override
                public void onPreExecute() {
                    mMyProgressDialog = MyProgressDialog.createDialog(RmAddTimerTaskActivity.this);
                    mMyProgressDialog.setMessage(R.string.settting);
                    mMyProgressDialog.show();
                }

                @Override
                public void onPostExecute(String returnMSG) {
                    mMyProgressDialog.dismiss();
                    // A null result leads to the network-error toast; a non-null result with a
                    // nonzero code leads to the device's own error message.
                    ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
                    if (result != null && result.getCode() == 0) {
                          // The timer list screen is opened only when this screen was started with
                          // INTENT_ADD_TIMER set.
                          if (result.getCode() == 0 && mAddRmTimer) {
                              Intent intent = new Intent();
                              intent.setClass(RmAddTimerTaskActivity.this, RmTimerListActivity.class);
                              startActivity(intent);
                          }
                          // The reply's data is parsed as the device's full timer list, which
                          // replaces the list cached on the control device before back() closes
                          // this screen.
                          BLRM2TimerConfig config = mBlNetworkDataParse.BLRM2TimerTaskListResultParse(result.getData());
                          RmtApplaction.mControlDevice.setRm2TimerTaskInfoList(config.timerList);
                          back();
                    } else if (result != null) {
                        // On failure the screen stays open with the user's entries intact, so the
                        // save can be tried again.
                        CommonUnit.toastShow(RmAddTimerTaskActivity.this, ErrCodeParseUnit.parser(RmAddTimerTaskActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_network);
                    }
                }
                
            });
        }
    }
}
