/*
 * Shows and controls a two-line wall switch held in the application's current control device, with
 * one button per line and one for both lines. While the screen is resumed, a timer every 3 s and
 * the pull-down gesture send a refresh through the application-wide network unit. A successful
 * reply rewrites both line states, task lists, name and lock, saves a changed name or lock to the
 * database, and redraws all three buttons. Each button goes through sendControl, which sets a busy
 * flag in its start callback that the buttons check and clears it in its reply callback. A local
 * label, edited in a dialog, is kept in shared preferences under the device MAC.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.NewModuleNetUnit;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.example.bljnitest.HoneyWellSwitchState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class Switch2ControlActivity extends TitleActivity {
    private PullToRefreshScrollView mPullView;
    private Button                  mBtnLeft;
    private Button                  mBtnRight;
    private Button                  mBtnAllOn;
    private TextView                mName;
    /**
     * Same object as the application's control device, not a copy, so the setters here change the
     * device that other screens read from that field.
     */
    private ManageDevice            mContrDevice;
    private NewModuleNetUnit        mNewModuleNetUnit;
    private BLNetworkDataParse      mBlNetworkDataParse;
    private BLHoneyWellDataParse    mBlHoneyWellDataParse;
    /**
     * While true, all three buttons ignore taps, so no second command is sent on a state that is
     * about to change.
     */
    private boolean                 mInSwitchControl = false;
    private Context                 mContext         = this;
    private SharedPreferences mMS4NameSharedPreferences;
    /**
     * Non-null only between onResume and onPause; a cancelled java.util.Timer cannot take new
     * tasks, so onResume builds a new one each time.
     */
    private Timer                   mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlackBackVisible();
        setContentView(R.layout.new_switch_twoline_control_layout);
        mContrDevice = mApplication.mControlDevice;
        // Without a control device there is nothing to show, so the user goes to the tab screen
        // and this activity finishes before views or listeners are set up.
        if (mContrDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        } else {
            mNewModuleNetUnit = new NewModuleNetUnit();
            mBlNetworkDataParse = BLNetworkDataParse.getInstance();
            mBlHoneyWellDataParse = new BLHoneyWellDataParse();
            // The one-line screen uses the same file name, so both screens
            // share the names keyed by MAC.
            mMS4NameSharedPreferences = getSharedPreferences("sp2name", MODE_PRIVATE);
            findView();
            setListener();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the cached state before the first refresh reply arrives.
        initView();
        MobclickAgent.onResume(this);
        mTimer = new Timer();
        // Delay 0 sends the first refresh at once, then one every 3000 ms (3 s). The task runs on
        // the timer thread, so the query is posted to the UI thread where its views are touched.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        QuerySp2Rm2State();
                    }
                });
            }
        }, 0, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden; nulling marks that no timer is live.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        MobclickAgent.onPause(this);
    }

    private void findView() {
        mPullView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnRight = (Button) findViewById(R.id.btn_right);
        mBtnAllOn = (Button) findViewById(R.id.btn_allon);
        mName = (TextView) findViewById(R.id.device_name);
    }

    private void setListener() {
        // One dialog is built here and reused for every rename, so its edit text keeps the last
        // input.
        final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
        final EditText editText = mDialog.getEditText();
        mDialog.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected and the dialog stays open; otherwise
                // the untrimmed text is shown and saved, so "  Hall " keeps its spaces.
                if (editText.getText().toString().trim().equals("")) {
                    CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
                } else {
                    closeInputMethod(v);
                    mName.setText(editText.getText().toString());
                    savePerferenceValue(editText.getText().toString());
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setOnNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInputMethod(v);
                mDialog.dismiss();
            }
        });
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
        // Opens the settings screen, which works on the same application control device.
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Switch2ControlActivity.this, SwitchSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);

            }
        });
        // A pull-down sends the same refresh as the timer; the spinner stops when the reply
        // callback runs.
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                QuerySp2Rm2State();
            }
        });
        // The left button controls line index 0, the right button line index 1.
        mBtnLeft.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    controlSwitch(0);
                }
            }
        });
        mBtnRight.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    controlSwitch(1);
                }
            }
        });
        mBtnAllOn.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    // Both lines are switched off only when both are on; any other mix switches
                    // both on. Example: left 1 and right 0 gives controlAllSwitch(1).
                    if ((mContrDevice.getSwitchState() == 1)
                            && (mContrDevice.getTwoSwitchState() == 1)) {
                        controlAllSwitch(0);
                    } else {
                        controlAllSwitch(1);

                    }
                }

            }
        });
    }

    // 刷新设备状态
    private void QuerySp2Rm2State() {
        // Builds the generic refresh payload and wraps it for this device.
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        String sendData = BLNetworkParser.setData(mContrDevice, refreshData);
        // The network unit is shared through the application and created lazily if absent.
        if(mApplication.mNetUnit == null)
        {
            mApplication.mNetUnit  = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // Stops the spinner before checking the result, so it ends on failure too; a
                // failed refresh shows no message and leaves the cached state.
                mPullView.onRefreshComplete();
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // Only a non-null result with code 0 counts as success.
                if (result != null && result.getCode() == 0) {
                    HoneyWellSwitchResultInfo blsp2Info = mBlHoneyWellDataParse.honeywell_refresh_result_parse(result.getData());
                    mContrDevice.setSwitchState(blsp2Info.lineOneState);
                    mContrDevice.setTwoSwitchState(blsp2Info.lineTwoState);
                    mContrDevice.setHwPeri1odicTaskList(blsp2Info.periodicTaskList);
                    mContrDevice.setHwTimerTaskInfoList(blsp2Info.timerTaskList);
                    try {
                        // The name arrives as raw bytes and is decoded as UTF-8.
                        String deviceName = new String(blsp2Info.deviceName, "utf-8");
                        //重新命名了
                        if(!deviceName.equals(mContrDevice.getDeviceName()) || blsp2Info.deviceLock != mContrDevice.getDeviceLock())
                        {
                            mContrDevice.setDeviceName(deviceName);
                            mContrDevice.setDeviceLock(blsp2Info.deviceLock);
                            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                            manageDeviceDao.createOrUpdate(mContrDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    initView();
                }
            }
        });
    }

    private void initView() {
        // Guarded because onCreate may leave the device null.
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
            // Only state 1 counts as on; 0 or any other value shows the off image.
            if (mContrDevice.getSwitchState() == 1) {
                mBtnLeft.setBackgroundResource(R.drawable.btn_tl_left_on);
            } else {
                mBtnLeft.setBackgroundResource(R.drawable.btn_tl_left_off);
            }

            if (mContrDevice.getTwoSwitchState() == 1) {
                mBtnRight.setBackgroundResource(R.drawable.btn_tl_right_on);
            } else {
                mBtnRight.setBackgroundResource(R.drawable.btn_tl_right_off);
            }
            // The all button shows on only when both lines are 1, matching the test its tap
            // handler uses to pick all-off.
            if ((mContrDevice.getSwitchState() == 1) && (mContrDevice.getTwoSwitchState() == 1)) {
                mBtnAllOn.setBackgroundResource(R.drawable.switch_two_all_on);
            } else {
                mBtnAllOn.setBackgroundResource(R.drawable.switch_two_all_off);
            }
            // Shows the label saved for this MAC, or "SP2" when none has been saved.
            mName.setText(getPerferenceName("SP2"));

        }
    }

    /**
     * @param index 控制第index路
     */
    private void controlSwitch(int index) {
        int switchState;
        // Toggles from the cached state: 1 becomes 0 and any other value becomes 1. Index 0 reads
        // line one, any other index line two; for example, a right line cached as 1 gives
        // sendControl(1, 0).
        if (index == 0) {
            if (mContrDevice.getSwitchState() == 1) {
                switchState = 0;
            } else {
                switchState = 1;
            }

        } else {
            if (mContrDevice.getTwoSwitchState() == 1) {
                switchState = 0;
            } else {
                switchState = 1;
            }

        }
        sendControl(index, switchState);
    }

    private void controlAllSwitch(int switchState) {
        // Sends index 2, a value controlSwitch never passes; the reply still reports each line
        // separately, and sendControl applies both.
        sendControl(2, switchState);
    }

    private void sendControl(int index, int switchState) {
        // Encodes the line index and wanted state as a control command, then wraps it for this
        // device.
        byte[] refreshData = mBlHoneyWellDataParse.honyWellSwitchControl(index, switchState);
        String sendData = BLNetworkParser.setData(mContrDevice, refreshData);
        if(mApplication.mNetUnit == null)
        {
            mApplication.mNetUnit  = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
                // Raised before the command goes out, so taps during the round trip are ignored.
                mInSwitchControl = true;
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // Cleared before the result is checked, so the buttons work again after success
                // and failure alike.
                mInSwitchControl = false;
                if (result != null && result.getCode() == 0) {
                    HoneyWellSwitchState honeyWellSwitchState = mBlHoneyWellDataParse.parseControlHonyWellSwitchResult(result.getData());
                    // If the reply cannot be parsed, the cached states stay, but the view is still
                    // redrawn.
                    if (honeyWellSwitchState != null) {
                        mContrDevice.setSwitchState(honeyWellSwitchState.lineOneState);
                        mContrDevice.setTwoSwitchState(honeyWellSwitchState.lineTwoState);
                    }
                    initView();
                } else {
                    // A non-zero code becomes a readable message; a null result is reported as a
                    // network error.
                    if (result != null) {
                        CommonUnit.toastShow(Switch2ControlActivity.this, ErrCodeParseUnit.parser(Switch2ControlActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(Switch2ControlActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

    private void closeInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
    }

    public void savePerferenceValue(String name) {
        SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
        // Appending "" turns the MAC into a String key; a null MAC would give the key "null".
        // commit writes synchronously.
        editor.putString(mContrDevice.getDeviceMac() + "", name);
        editor.commit();
    }

    public String getPerferenceName(String defalutName) {
        // Reads under the same key form savePerferenceValue writes, falling back to the given
        // default.
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + "", defalutName);
    }
}
