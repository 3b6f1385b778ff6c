/*
 * Creates or edits a named timer for a scene, with an hour, a minute and a set of weekdays. The
 * scene comes in "INTENT_SCENE" and an existing timer, if any, in "INTENT_SCENE_CONTENT"; without
 * one, a new timer is prepared ten minutes ahead of the phone's clock. Two touch progress controls
 * set the hour and minute, and seven day labels toggle entries of the weekday array, with
 * initWeeksView redrawing the highlights and summary after each change. Saving requires a
 * non-empty name and runs in an AsyncTask that copies the controls into the timer, stores it with
 * createOrUpdate and then calls back().
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.TouchProgress;
import com.umeng.analytics.MobclickAgent;

public class SceneTimerActivity extends TitleActivity {

    private TextView mSunText;
    private TextView mMonText;
    private TextView mWedText;
    private TextView mThuText;
    private TextView mFriText;
    private TextView mSatText;
    private TextView mTimeText;
    private Button mDeleteButton;

    private TouchProgress mHourProgress;
    private TouchProgress mMinProgress;
    private TextView mWeeksText;
    /**
     * One entry per weekday, index 0 Sunday through 6 Saturday as mapped to the labels; 0 means
     * off, and the toggles write only 0 or 1. It is taken from the timer data in initView and set
     * back on it when saving.
     */
    private byte[] mWeeks;
    private EditText mTimerNameText;
    private TextView mTueText;

    private SceneData mSceneData;
    /**
     * Null until initView replaces a missing extra with a new timer; after that it is never null.
     */
    private SceneTimerData mSceneTimerData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rm_add_timer_task_layout);
        setBackVisible();
        setTitle(R.string.time_task);

        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");

        mSceneTimerData = (SceneTimerData) getIntent().getSerializableExtra("INTENT_SCENE_CONTENT");

        // initView must run after findView because it writes to the views, and it fills mWeeks,
        // which every day listener and initWeeksView index.
        findView();
        setListener();
        initView();
    }

    /**
     * Paired Umeng MobclickAgent calls in onResume and onPause report this page to that analytics
     * library.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mMinProgress = (TouchProgress) findViewById(R.id.min_progress);
        mHourProgress = (TouchProgress) findViewById(R.id.hour_progress);
        mWeeksText = (TextView) findViewById(R.id.select_week);
        mTimeText = (TextView) findViewById(R.id.time);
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

    private void setListener() {
        setSaveButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // An empty name shows a toast and nothing is saved; any other name, including one
                // of only spaces, starts the save task.
                if (TextUtils.isEmpty(mTimerNameText.getText().toString())) {
                    CommonUnit.toastShow(SceneTimerActivity.this, R.string.m4_name_not_null);
                } else {
                    new SaveSceneTimerTask().execute();
                }
            }
        });

        // Each day label flips its own entry between 0 and 1 and redraws; the seven listeners
        // differ only in index and view.
        mSunText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[0] == 0) {
                    mWeeks[0] = 1;
                } else {
                    mWeeks[0] = 0;
                }
                initWeeksView();
            }
        });

        mMonText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[1] == 0) {
                    mWeeks[1] = 1;
                } else {
                    mWeeks[1] = 0;
                }
                initWeeksView();
            }
        });

        mTueText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[2] == 0) {
                    mWeeks[2] = 1;
                } else {
                    mWeeks[2] = 0;
                }
                initWeeksView();
            }
        });

        mWedText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[3] == 0) {
                    mWeeks[3] = 1;
                } else {
                    mWeeks[3] = 0;
                }
                initWeeksView();
            }
        });

        mThuText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[4] == 0) {
                    mWeeks[4] = 1;
                } else {
                    mWeeks[4] = 0;
                }
                initWeeksView();
            }
        });

        mFriText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[5] == 0) {
                    mWeeks[5] = 1;
                } else {
                    mWeeks[5] = 0;
                }
                initWeeksView();
            }
        });

        mSatText.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWeeks[6] == 0) {
                    mWeeks[6] = 1;
                } else {
                    mWeeks[6] = 0;
                }
                initWeeksView();
            }
        });

        mDeleteButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only clears the name field; no stored timer is deleted.
                mTimerNameText.setText("");
            }
        });

        // Each control combines its own new value with the other's current progress, so the time
        // text follows a drag on either one.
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

    private void initView() {

        // A new timer defaults to ten minutes after the phone's current time, with overflow
        // carried into the hour and wrapped past midnight: 23:55 gives min 65, which becomes 5
        // with hour 24, which wraps to 0, showing 00:05.
        if (mSceneTimerData == null) {
            mSceneTimerData = new SceneTimerData();
            int hour = CommonUnit.getPhoneHour();
            int min = CommonUnit.getPhoneMin() + 10;
            if (min >= 60) {
                min -= 60;
                hour++;
            }
            if (hour >= 24) {
                hour -= 24;
            }
            mSceneTimerData.setHour(hour);
            mSceneTimerData.setMin(min);
        }
        // The day array, name, time text and both controls all start from the timer data, so an
        // edited timer opens with its stored values.
        mWeeks = mSceneTimerData.getWeeks();
        mTimerNameText.setText(mSceneTimerData.getName());
        mTimeText.setText(formatTime(mSceneTimerData.getHour(), mSceneTimerData.getMin()));
        mHourProgress.setMainProgress(mSceneTimerData.getHour());
        mMinProgress.setMainProgress(mSceneTimerData.getMin());
        initWeeksView();
    }

    /**
     * Any nonzero entry gets the green background and a zero entry gets none; the summary text is
     * then rebuilt.
     */
    private void initWeeksView() {
        if (mWeeks[0] == 0) {
            mSunText.setBackgroundDrawable(null);
        } else {
            mSunText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[1] == 0) {
            mMonText.setBackgroundDrawable(null);
        } else {
            mMonText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[2] == 0) {
            mTueText.setBackgroundDrawable(null);
        } else {
            mTueText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[3] == 0) {
            mWedText.setBackgroundDrawable(null);
        } else {
            mWedText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[4] == 0) {
            mThuText.setBackgroundDrawable(null);
        } else {
            mThuText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[5] == 0) {
            mFriText.setBackgroundDrawable(null);
        } else {
            mFriText.setBackgroundResource(R.drawable.green);
        }

        if (mWeeks[6] == 0) {
            mSatText.setBackgroundDrawable(null);
        } else {
            mSatText.setBackgroundResource(R.drawable.green);
        }

        mWeeksText.setText(getweeks(mWeeks));
    }

    /**
     * Pads both parts to two digits; for example, 7 and 5 give "07:05".
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Appends the name from R.array.week_array for each entry equal to 1, each preceded by two
     * spaces. With entries 1 and 3 set, the result is two spaces, name 1, two spaces, name 3. With
     * none set it returns the run-once string. The array resource needs at least as many names as
     * there are entries.
     */
    private String getweeks(byte[] weeks) {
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

    /**
     * Saves the timer off the UI thread while a progress dialog is shown; onPreExecute creates and
     * shows the dialog, and onPostExecute dismisses it.
     */
    class SaveSceneTimerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and used in onPostExecute, both of which run on the UI thread.
         */
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneTimerActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SceneTimerDao sceneTimerDao = new SceneTimerDao(getHelper());
                // Copies the controls, scene id, name and day array into the timer before
                // createOrUpdate; any error is only logged.
                mSceneTimerData.setHour(mHourProgress.getMainProgress());
                mSceneTimerData.setMin(mMinProgress.getMainProgress());
                mSceneTimerData.setSceneId(mSceneData.getId());
                mSceneTimerData.setName(mTimerNameText.getText().toString());
                mSceneTimerData.setWeeks(mWeeks);

                sceneTimerDao.createOrUpdate(mSceneTimerData);

                sceneTimerDao.queryForAll();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs whether or not the save succeeded, since doInBackground swallows exceptions, so
            // back() is always reached.
            myProgressDialog.dismiss();
            back();
        }

    }

    /**
     * A press that reaches the activity itself, not consumed by a view, hides the soft keyboard;
     * the event is still passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Hides the keyboard only when some view has focus and is attached to a window, since the
     * token comes from that view.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
