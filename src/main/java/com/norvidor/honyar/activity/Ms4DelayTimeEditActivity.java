/*
 * Edits a pair of countdown delays for the sub-device of the shared RmtApplaction.mControlDevice
 * and sends them to that device. onCreate reads the device and the intent, then findView,
 * setListener and initView prepare the screen. The time pickers, the two enable toggles and the
 * swap button only change fields on this activity. The completion button then folds those fields
 * into one status code, converts both times to seconds and hands them to controlNewSwitchEair or
 * controlEair according to the device type. A successful reply stores the times on the device
 * object and closes the screen; a failed one shows a toast.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLTimerAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen for one delay-task edit; it runs against RmtApplaction.mControlDevice, so that global
 * must hold the target device before this activity starts.
 */
public class Ms4DelayTimeEditActivity extends BaseTitleActivity {

    private BLHonyarDataParse mBlHonyarDataParse;
    private TextView mOnText;
    private TextView mOffText;
    private ManageDevice mControldDevice;
    private TextView mOnTimeText;
    private TextView mOffTimeText;
    private TextView mTimerTaskState;
    private TextView mTimerTaskTime;
    private ImageView mRerefshView;
    private ImageView mOnEnableView;
    private ImageView mOffEnableView;
    private TextView mOnAfterTimeText;
    private TextView mOffAfterTimefText;
    /**
     * True when the screen starts from the 0:05:00 defaults; false when initView reads existing
     * times from the intent.
     */
    private boolean mAddNewTask;
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = false;

    private boolean mInRefreshIng;

    /**
     * Order flag, 1 or 0: 1 keeps the on/off labels in their default rows, 0 swaps them. It also
     * picks between the paired status codes sent on completion.
     */
    private int mStateValue = 1;
    private RelativeLayout mTimeLayout;
    private SettingUnit mSettingUnit;
    private TextView mBtTimeTask;
    /**
     * Enable flags for the first and second delay, flipped by their toggle images and combined
     * into the status code.
     */
    private boolean mOnButtonState = true;
    private boolean mOffButtonState = true;
    private RelativeLayout mStateLayout;
    private boolean mNightStatus = true;
    private int mEditPostion;

    /**
     * Picked delay split into hours, minutes and seconds; set by initView and the picker dialogs,
     * and summed to seconds only when sending.
     */
    private int mSelectOnHour;
    private int mSelectOnMin;
    private int mSelectOnSecond;
    private int mSelectOffHour;
    private int mSelectOffMin;
    private int mSelectOffSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device must be read before setTitle, which uses its sub-device name. The add flag
        // defaults to true, so an intent without the extra opens a new task.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms4_delay_item_layout);
        setBlackBackVisible();
        setTitleColor(getResources().getColor(R.color.white));
        mControldDevice = RmtApplaction.mControlDevice;
        mBlHonyarDataParse = new BLHonyarDataParse();
        setTitleColor(getResources().getColor(R.color.white));
        setTitle(getString(R.string.title_delay_task)  + ":" + mControldDevice.getSubDevName());
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mSettingUnit = new SettingUnit(this);

        // Views are looked up first because setListener and initView both use the fields that
        // findView fills.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mOnTimeText = (TextView) findViewById(R.id.period_on_time_text);
        mOffTimeText = (TextView) findViewById(R.id.period_off_time_text);
        mRerefshView = (ImageView) findViewById(R.id.item_refresh);
        mOnEnableView = (ImageView) findViewById(R.id.period_on_time_enable_button);
        mOffEnableView = (ImageView) findViewById(R.id.period_off_time_enable_button);
        mOnText = (TextView) findViewById(R.id.on_time);
        mOffText = (TextView) findViewById(R.id.off_time);
        mOnAfterTimeText = (TextView) findViewById(R.id.period_on_time_status_text);
        mOffAfterTimefText = (TextView) findViewById(R.id.period_off_time_status_text);
        mBtTimeTask = (TextView) findViewById(R.id.btn_add_timer);
    }
    
    /**
     * Writes the labels to match mStateValue. With 1, the first row reads "on" and the second
     * "off"; with 0 the four texts swap rows. Nothing else changes, so the stored times stay with
     * their rows.
     */
    public void refreshView() {
        if (mStateValue == 1) {
            mOnText.setText(R.string.scene_item_on);
            mOffText.setText(R.string.scene_item_off);
            mOnAfterTimeText.setText(R.string.title_time_on_task);
            mOffAfterTimefText.setText(R.string.title_delay_off_task);
        } else {
            mOffText.setText(R.string.scene_item_on);
            mOnText.setText(R.string.scene_item_off);
            mOnAfterTimeText.setText(R.string.title_delay_off_task);
            mOffAfterTimefText.setText(R.string.title_time_on_task);
        }
    }

    private void setListener() {
        // Opens the timer list screen; this screen stays on the back stack.
        mBtTimeTask.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Ms4DelayTimeEditActivity.this, Ms4TimerListActivity.class);
                startActivity(intent);
            }
        });
        setrightNoBgBtn(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                // Maps the two toggles and mStateValue to one code. Both off gives 5 whatever the
                // order. Only the first gives 6 (order 1) or 7 (order 0). Only the second gives 3
                // or 2. Both on gives 1 or 0. Example: first on, second off, rows swapped gives 7.
                int status;
                if (!mOnButtonState && !mOffButtonState) {
                    status = 5;
                } else if (mOnButtonState && !mOffButtonState) {
                    if (mStateValue == 1) {
                        status = 6;
                    } else {
                        status = 7;
                    }
                } else if (!mOnButtonState && mOffButtonState) {
                    if (mStateValue == 1) {
                        status = 3;
                    } else {
                        status = 2;
                    }
                } else {
                    if (mStateValue == 1) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                }
                // These device types take the new-switch payload. Every other type goes through
                // controlEair, which may rewrite the frame. Both paths send the one-based
                // sub-device index and the times in seconds.
                if (mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1 || mControldDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2 ||
                        mControldDevice.getDeviceType() == DeviceType.NEW_SWITCH3 ||
                        mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A ||
                        mControldDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A ||
                        mControldDevice.getDeviceType() == DeviceType.GDT_MS4_METER ||
                        mControldDevice.getDeviceType() == DeviceType.MS4_METER ||
                        mControldDevice.getDeviceType() == DeviceType.MS3USB_METER) {
                    controlNewSwitchEair(mControldDevice.getSubDevice() + 1, totalDelayTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond),
                            totalDelayTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond), status);
                } else {
                    controlEair(mControldDevice.getSubDevice() + 1, totalDelayTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond),
                            totalDelayTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond), status);
                }
            }
            
        }, R.string.complete);

        mOnEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Each tap flips the flag and its image together, so the image always shows the
                // state the completion button will read.
                if (mOnButtonState) {
                    mOnButtonState = false;
                    mOnEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mOnButtonState = true;
                    mOnEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });

        mOffEnableView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mOffButtonState) {
                    mOffButtonState = false;
                    mOffEnableView.setImageResource(R.drawable.btn_unenable);
                } else {
                    mOffButtonState = true;
                    mOffEnableView.setImageResource(R.drawable.btn_enable);
                }
            }
        });

        mRerefshView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Flips between 1 and 0 and relabels the rows. Times and enable flags stay where
                // they are.
                if (mStateValue == 1) {
                    mStateValue = 0;
                } else {
                    mStateValue = 1;
                }
                refreshView();
            }
        });

        mOnTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The dialog opens on the current values, and only its confirm callback writes
                // them back, so cancelling leaves the fields unchanged.
                BLTimerAlert.showSecondAlert(Ms4DelayTimeEditActivity.this, mSelectOnHour, mSelectOnMin, mSelectOnSecond, new BLTimerAlert.OnSecondAlertClick() {
                    @Override
                    public void onClick(int hour, int min, int second) {
                        mSelectOnHour = hour;
                        mSelectOnMin = min;
                        mSelectOnSecond = second;
                        mOnTimeText.setText(toTime(hour, min, second));
                    }
                });

            }
        });

        mOffTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                BLTimerAlert.showSecondAlert(Ms4DelayTimeEditActivity.this, mSelectOffHour, mSelectOffMin, mSelectOffSecond, new BLTimerAlert.OnSecondAlertClick() {
                    @Override
                    public void onClick(int hour, int min, int second) {
                        mSelectOffHour = hour;
                        mSelectOffMin = min;
                        mSelectOffSecond = second;
                        mOffTimeText.setText(toTime(hour, min, second));
                    }
                });

            }
        });
    }

    private void initView() {
        // A new task starts both delays at 0 h 5 min 0 s, which totalDelayTime turns into 300
        // seconds.
        if (mAddNewTask) {
            mSelectOnHour = 0;
            mSelectOnMin = 5;
            mSelectOnSecond = 0;
            mSelectOffHour = 0;
            mSelectOffMin = 5;
            mSelectOffSecond = 0;
            mOnTimeText.setText(toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond));
            mOffTimeText.setText(toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond));
        } else {
            // The intent defaults (300 s, enable 3, order 1) give the same values a new task
            // starts with.
            int time1 = getIntent().getIntExtra("time1", 300);
            int time2 = getIntent().getIntExtra("time2", 300);
            int enable = getIntent().getIntExtra("enable", 3);
            int delay1status = getIntent().getIntExtra("time1status", 1);
            if (delay1status == 1) {
                mStateValue = 1;
            } else {
                mStateValue = 0;
            }
            refreshView();
            // Enable code 3 turns on both toggles, 1 only the first, 2 only the second, and any
            // other value neither.
            if (enable == 3) {
                mOnButtonState = true;
                mOffButtonState = true;
                mOnEnableView.setImageResource(R.drawable.btn_enable);
                mOffEnableView.setImageResource(R.drawable.btn_enable);
            } else if (enable == 1) {
                mOnButtonState = true;
                mOffButtonState = false;
                mOnEnableView.setImageResource(R.drawable.btn_enable);
                mOffEnableView.setImageResource(R.drawable.btn_unenable);
            } else if (enable == 2) {
                mOnButtonState = false;
                mOffButtonState = true;
                mOnEnableView.setImageResource(R.drawable.btn_unenable);
                mOffEnableView.setImageResource(R.drawable.btn_enable);
            } else {
                mOnButtonState = false;
                mOffButtonState = false;
                mOnEnableView.setImageResource(R.drawable.btn_unenable);
                mOffEnableView.setImageResource(R.drawable.btn_unenable);
            }
            
            // Seconds are split back into fields. Example: time1 = 3725 gives 3725 / 3600 = 1 h,
            // 3725 / 60 % 60 = 2 min, 3725 % 60 = 5 s.
            mSelectOnHour = time1 / 3600;
            mSelectOnMin = time1 / 60 % 60;
            mSelectOnSecond = time1 % 60;

            mSelectOffHour = time2 / 3600;
            mSelectOffMin = time2 / 60 % 60;
            mSelectOffSecond = time2 % 60;
            
            
            mOnTimeText.setText(toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond));
            mOffTimeText.setText(toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond));
        }
    }

    /**
     * Turns an absolute time in milliseconds into the remaining delay and stores it in the on or
     * off fields. Example: 3,725,000 ms ahead gives 1 h 2 min 5 s. A time already past resets that
     * side to 0:05:00 instead.
     */
    private String getDelayTime(boolean onTime, long time) {
        long delayTimer = time - System.currentTimeMillis();
        String s;
        if (delayTimer >= 0) {
            if (onTime) {
                mSelectOnHour = (int) (delayTimer / 60 / 60 / 1000);
                mSelectOnMin = (int) (delayTimer / 60 / 1000 % 60);
                mSelectOnSecond = (int) (delayTimer / 1000 % 60);
                s = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = (int) (delayTimer / 60 / 60 / 1000);
                mSelectOffMin = (int) (delayTimer / 60 / 1000 % 60);
                mSelectOffSecond = (int) (delayTimer / 1000 % 60);
                s = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        } else {
            if (onTime) {
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                mSelectOnSecond = 0;
                s = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            } else {
                mSelectOffHour = 0;
                mSelectOffMin = 5;
                mSelectOffSecond = 0;
                s = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        }
        return s;
    }
    
    /**
     * Zero-pads each part to two digits before filling the format resource, so 1, 2, 5 become
     * "01", "02", "05".
     */
    private String toTime(int hour, int min, int sec) {
        return getString(R.string.format_delay_time2, String.format("%02d", hour),
                String.format("%02d", min), String.format("%02d", sec));
    }

    /**
     * Inverse of the split in initView. Example: 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
     */
    private int totalDelayTime(int hour, int min, int sec) {
        return hour * 60 * 60 + min * 60 + sec;
    }

    // Sums the hex byte pairs plus 0xbeaf and returns the two result bytes swapped
    private String makeChecksum(String data) {
        // The input must be an even-length hex string. Each two-character pair is read as one byte
        // value. Example: "0102" sums to 3, plus 0xbeaf gives "beb2", returned as "b2be".
        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        String crc = Integer.toHexString(total
                + Integer.parseInt("beaf", 16));
        String crc1 = crc.substring(0, 2);
        String crc2 = crc.substring(2, 4);
        return crc2 + crc1;
    }

    /**
     * statusCode is the status code chosen by the completion button (0-3 or 5-7), not the 0/1
     * label state held in mStateValue. The index is one-based (sub-device plus one).
     */
    public void controlEair(int index, int onTime, int offTime, int statusCode) {
        byte[] senddata;
        // Only these three types check the per-MAC night status. When it is off, and for every
        // other type, the payload from setMs4DelayTime is sent unchanged.
        if (mControldDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A ||
                mControldDevice.getDeviceType() == DeviceType.SP16A_IR ||
                mControldDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) {
            if (!mSettingUnit.getNightStatus(mControldDevice.getDeviceMac())) {
                senddata = mBlHonyarDataParse.setMs4DelayTime(index, onTime, offTime, statusCode);
            } else {
                // The payload is rebuilt as hex text. It keeps hex characters 0–8 as the head and
                // 12–20 and 22–42 as data, inserts "01" between the two data parts, and puts
                // makeChecksum's result right after the head.
                String sendstring = CommonUnit.byteToStr(mBlHonyarDataParse.setMs4DelayTime(index, onTime, offTime, statusCode));
                String sendhead = sendstring.substring(0, 8);
                String senddatastring1 = sendstring.substring(12, 20);
                String senddatastring = sendstring.substring(22, 42);
                String calforcrc = sendhead + senddatastring1 + "01" + senddatastring;

                String CRC = makeChecksum(calforcrc);
                String sendString = sendhead + CRC + senddatastring1 + "01" + senddatastring;

                Log.i("qwer", "query-send1= " + CRC);
                Log.i("qwer", "query-send12= " + calforcrc);
                Log.i("qwer", "query-send11= " + sendstring);
                Log.i("qwer", "query-send111= " + sendString);
                senddata = CommonUnit.parseStringToByte(sendString);
            }

        } else {
            senddata = mBlHonyarDataParse.setMs4DelayTime(index, onTime, offTime, statusCode);
        }

        // The payload is wrapped for the controlled device before sending; the reply is unwrapped
        // for the same device below.
        String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, senddata);

        RmtApplaction.mNetUnit.sendData(sendData,
                new AsyncTaskCallBack() {
                    // Created in onPreExecute and dismissed at the start of onPostExecute, so the
                    // dialog covers exactly the time the request is pending.
                    MyProgressDialog mMyProgressDialog;

                    @Override
                    public void onPreExecute() {
                        mMyProgressDialog = MyProgressDialog
                                .createDialog(Ms4DelayTimeEditActivity.this);
                        mMyProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        mMyProgressDialog.dismiss();
                        ByteResult result = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        // Code 0 means success: the times are saved on the device under the same
                        // one-based index that was sent, and the screen closes. Any other code is
                        // turned into a message by ErrCodeParseUnit. A null result gets the
                        // generic network error.
                        if (result != null && result.getCode() == 0) {
                            mControldDevice.sethonyarMs4DelayTime(mControldDevice.getSubDevice() + 1, onTime, offTime);
                            finish();
                        } else if (result != null) {
                            CommonUnit.toastShow(
                                    Ms4DelayTimeEditActivity.this,
                                    ErrCodeParseUnit.parser(
                                            Ms4DelayTimeEditActivity.this,
                                            result.getCode()));
                        } else {
                            CommonUnit.toastShow(
                                    Ms4DelayTimeEditActivity.this,
                                    R.string.err_network);
                        }
                        
                    }
                });
    }
    
    /**
     * Same send and reply handling as controlEair, but the payload always comes from
     * setNewSwitchDelayTime, with no night-status rewrite.
     */
    public void controlNewSwitchEair(int index, int onTime, int offTime, int statusCode) {

        String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice,
                mBlHonyarDataParse.setNewSwitchDelayTime(index, onTime, offTime, statusCode));
        // The payload is built a second time only to log its hex form; the bytes sent come from
        // the call above.
        Log.e("qwer", "query-send= "
                + CommonUnit.toHexString(mBlHonyarDataParse.setNewSwitchDelayTime(index, onTime, offTime, statusCode)));
        RmtApplaction.mNetUnit.sendData(sendData,
                new AsyncTaskCallBack() {
                    private MyProgressDialog mMyProgressDialog;

                    @Override
                    public void onPreExecute() {
                        mMyProgressDialog = MyProgressDialog
                                .createDialog(Ms4DelayTimeEditActivity.this);
                        mMyProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(String returnMSG) {
                        mMyProgressDialog.dismiss();
                        ByteResult result = BLNetworkParser.getByteResult(
                                RmtApplaction.mControlDevice, returnMSG);
                        if (result != null && result.getCode() == 0) {
                            mControldDevice.sethonyarMs4DelayTime(mControldDevice.getSubDevice() + 1, onTime, offTime);
                            finish();
                        } else if (result != null) {
                            CommonUnit.toastShow(
                                    Ms4DelayTimeEditActivity.this,
                                    ErrCodeParseUnit.parser(
                                            Ms4DelayTimeEditActivity.this,
                                            result.getCode()));
                        } else {
                            CommonUnit.toastShow(
                                    Ms4DelayTimeEditActivity.this,
                                    R.string.err_network);
                        }

                    }
                });
    }

    /**
     * Writes each byte as two hex digits followed by a comma. Integer.toHexString sign-extends
     * negative bytes, so 0x80 becomes "ffffff80", and only its last two characters are kept.
     * Example: {0x05, 0x80} gives "05,80,".
     */
    public static String toHexString(byte[] bytes) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {

            String s = Integer.toHexString(bytes[i]);

            int length = s.length();

            if (length == 1) {

                sb.append("0").append(s);

            } else if (length > 2) {

                sb.append(s.substring(length - 2, length));

            } else {

                sb.append(s);
            }

            sb.append(",");
        }

        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired with onPause so each visible period of this
        // screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
