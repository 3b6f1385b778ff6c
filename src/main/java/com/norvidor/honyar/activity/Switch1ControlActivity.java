/*
 * Shows and toggles a one-line wall switch held in the application's current control device,
 * keeping the on/off state on screen in step with the device. While the screen is resumed, a timer
 * and the pull-down gesture both send a refresh request through the application-wide network unit.
 * Each successful reply rewrites the device's line states, task lists, name and lock, saves a
 * changed name or lock to the database, and redraws. Tapping the switch sends a toggle command and
 * redraws from the state the device reports back. A local label, edited through a dialog, is kept
 * in shared preferences keyed by the device MAC.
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

public class Switch1ControlActivity extends TitleActivity {
    private PullToRefreshScrollView mPullView;
    private Button                  mBtnSwtich;
    private TextView                mName;
    /**
     * Same object as the application's control device, not a copy, so every setter call here
     * changes the device that other screens read from that field.
     */
    private ManageDevice            mContrDevice;
    private NewModuleNetUnit        mNewModuleNetUnit;
    private BLNetworkDataParse      mBlNetworkDataParse;
    private BLHoneyWellDataParse    mBlHoneyWellDataParse;
    private boolean                 mInSwitchControl = false;
    private Context                 mContext = this;
    private SharedPreferences mMS4NameSharedPreferences;
    /**
     * Non-null only between onResume and onPause; a cancelled java.util.Timer cannot take new
     * tasks, so onResume builds a fresh one each time.
     */
    private Timer                   mRefreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlackBackVisible();
        setContentView(R.layout.new_switch_oneline_control_layout);
        mContrDevice = mApplication.mControlDevice;
        // Without a control device there is nothing to show, so the user is sent to the tab screen
        // and this activity finishes before any view or listener is set up.
        if (mContrDevice == null) {
            CommonUnit.toActivity(this, HonyarTabActivity.class);
            finish();
        } else {
            mNewModuleNetUnit = new NewModuleNetUnit();
            mBlNetworkDataParse = BLNetworkDataParse.getInstance();
            mBlHoneyWellDataParse = new BLHoneyWellDataParse();
            // The two-line screen uses the same file name, so both screens
            // read and write the same names keyed by MAC.
            mMS4NameSharedPreferences = getSharedPreferences("sp2name", MODE_PRIVATE);
            findView();
            setListener();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Draws the cached state at once, before the first refresh reply arrives.
        initView();
        mRefreshTimer = new Timer();
        // Delay 0 sends the first refresh immediately, then one every 10000 ms (10 s). The task
        // runs on the timer's own thread, so the query is posted to the UI thread, where its views
        // and reply handling live.
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        QuerySp2Rm2State();
                    }
                });
            }
        }, 0, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops the periodic refresh while the screen is hidden; nulling marks that no timer is
        // live.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    private void findView() {
        mPullView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mBtnSwtich = (Button) findViewById(R.id.btn_switch);
        mName = (TextView) findViewById(R.id.device_name);
    }

    private void setListener() {
        // One dialog instance is built here and reused for every rename, so its edit text keeps
        // whatever was last typed.
        final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
        final EditText editText = mDialog.getEditText();
        mDialog.setOnPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name is rejected and the dialog stays open; otherwise
                // the text is saved as typed, untrimmed, so "  Hall " is stored with its spaces.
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
        // Opens the settings screen, which works on the same application control device, with the
        // roll-up enter animation.
        setSettingButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Switch1ControlActivity.this, SwitchSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);

            }
        });
        // A pull-down sends the same refresh the timer sends; the spinner is stopped when the
        // reply callback runs.
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                QuerySp2Rm2State();
            }
        });

        // This screen only ever controls line index 0.
        mBtnSwtich.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (!mInSwitchControl) {
                    controlSwitch(0);
                }
            }
        });
    }

    // 刷新设备状态
    private void QuerySp2Rm2State() {
        // Builds the generic refresh payload, then wraps it for this device before sending.
        byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
        String sendData = BLNetworkParser.setData(mContrDevice, refreshData);
        // The network unit lives on the application and is shared between screens; it is created
        // lazily when none exists yet.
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
                // Stops the spinner first, so it ends even when the reply is a failure; a failed
                // refresh shows no message and leaves the cached state as it was.
                mPullView.onRefreshComplete();
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                // Only a non-null result with code 0 counts as success; any other code or a null
                // result skips the update.
                if (result != null && result.getCode() == 0) {
                    HoneyWellSwitchResultInfo blsp2Info = mBlHoneyWellDataParse.honeywell_refresh_result_parse(result.getData());
                    // Both line states are stored even on this one-line screen, keeping the shared
                    // device record complete.
                    mContrDevice.setSwitchState(blsp2Info.lineOneState);
                    mContrDevice.setTwoSwitchState(blsp2Info.lineTwoState);
                    mContrDevice.setHwPeri1odicTaskList(blsp2Info.periodicTaskList);
                    mContrDevice.setHwTimerTaskInfoList(blsp2Info.timerTaskList);
                    try {
                        // The name arrives as raw bytes and is decoded as UTF-8.
                        String deviceName = new String(blsp2Info.deviceName, "utf-8");
                        // The database is written only when the name or lock changed, so an
                        // ordinary periodic refresh costs no write. Example: the device reports
                        // lock 1 while the record holds 0, so both fields are set and the record
                        // is saved.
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
                mBtnSwtich.setBackgroundResource(R.drawable.switch_one_status_on);
            } else {
                mBtnSwtich.setBackgroundResource(R.drawable.switch_one_status_off);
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
        // Toggles from the cached state: 1 becomes 0 and any other value becomes 1. Example: line
        // one cached as 0 gives sendControl(0, 1). Index 0 reads line one, any other index line
        // two.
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

    private void sendControl(int index, int switchState) {
        // Encodes the line index and the wanted state as a control command, then wraps it for this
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
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult result = BLNetworkParser.getByteResult(mContrDevice, returnMSG);
                if (result != null && result.getCode() == 0) {
                    HoneyWellSwitchState honeyWellSwitchState = mBlHoneyWellDataParse.parseControlHonyWellSwitchResult(result.getData());
                    // The parsed reply carries both line states; if it cannot be parsed the cached
                    // states stay, but the view is still redrawn.
                    if (honeyWellSwitchState != null) {
                        mContrDevice.setSwitchState(honeyWellSwitchState.lineOneState);
                        mContrDevice.setTwoSwitchState(honeyWellSwitchState.lineTwoState);
                    }
                    initView();
                } else {
                    // A non-null result with a non-zero code is turned into a readable message; a
                    // null result is reported as a network error.
                    if (result != null) {
                        CommonUnit.toastShow(Switch1ControlActivity.this, ErrCodeParseUnit.parser(Switch1ControlActivity.this, result.getCode()));
                    } else {
                        CommonUnit.toastShow(Switch1ControlActivity.this, R.string.err_network);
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
        // commit writes synchronously, so the label is stored before the dialog closes.
        editor.putString(mContrDevice.getDeviceMac() + "", name);
        editor.commit();
    }

    public String getPerferenceName(String defalutName) {
        // Reads under the same key form savePerferenceValue writes, falling back to the given
        // default.
        return mMS4NameSharedPreferences.getString(mContrDevice.getDeviceMac() + "", defalutName);
    }
}
