/*
 * Lets the user choose one channel of a four-channel switching device, or all channels at once,
 * together with an on or off state, and passes that choice to SceneEditActivity as a scene action.
 * onCreate resolves the device from the launching intent or from the shared
 * RmtApplaction.mControlDevice and picks a layout by device type. It then binds views, attaches
 * one shared click listener and fills the channel labels from stored names. Every button opens the
 * same list dialog, and the dialog's answer together with the tapped button's id decides the
 * action code, sub-device index and display name put into the intent. findView must run after
 * setContentView and before setListener and setMS4Name, which dereference the views it fills.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class selectMs4Activity extends BaseTitleActivity
{
    /**
     * 多路开关
     */
    private ImageView bt_k4, bt_k1, bt_k2, bt_k3, bt_all;

    /**
     * Label views for channels 1 to 4; their text comes from getPerferenceName, not from the
     * device.
     */
    private TextView mS1Name;

    private TextView mS2Name;

    private TextView mS3Name;

    private TextView mS4Name;

    /**
     * Preference file "ms4name" holding user-chosen channel names, keyed by the device MAC
     * followed by a channel number from 1 to 4.
     */
    private SharedPreferences mMS4NameSharedPreferences;

    private PullToRefreshScrollView mPullView = null;

    /**
     * Device being configured; it is the value stored in RmtApplaction.mControlDevice, which is
     * the fallback when the intent carries no device, and it is handed on to SceneEditActivity
     * with its sub-device set.
     */
    private ManageDevice mDevice = null;

    /**
     * One listener instance is shared by all five buttons; doOnClick tells them apart by view id.
     */
    private MyOnSingleClickListener myOnSingleClickListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent extra wins over the shared field; when it is present it also replaces
        // RmtApplaction.mControlDevice, so both hold the same device.
        mDevice = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        if (mDevice == null)
        {
            mDevice = RmtApplaction.mControlDevice;
            if (mDevice == null)
            {
                // With no device from either source it goes straight to SceneEditActivity and
                // returns before any layout is set, leaving every view field null.
                CommonUnit.toActivity(this, SceneEditActivity.class);
                finish();
                return;
            }
        }
        else
        {
            RmtApplaction.mControlDevice = mDevice;
        }
        // Device type 20149 is the strip labelled S1-S4
        if (mDevice.getDeviceType()==DeviceType.MS4){
            // findView and setListener look up the same ids whichever layout was chosen, so each
            // layout needs all nine ids or setListener fails on a null view.
            setContentView(R.layout.new_strips_layout);
        } else{
            setContentView(R.layout.new_ms4_strips_layout);
        }

        setBlackBackVisible();
        setTitleColor(getResources().getColor(R.color.white));
        if (mDevice != null)
        {
            setTitle(mDevice.getDeviceName());
        }

        myOnSingleClickListener = new MyOnSingleClickListener();


        // Opened before setMS4Name, which reads from it through getPerferenceName.
        mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);
        findView();
        setListener();
        setMS4Name();
    }

    private void findView()
    {
        bt_k4 = (ImageView)findViewById(R.id.strips_four_switch);
        bt_k1 = (ImageView)findViewById(R.id.strips_one_switch);
        bt_k2 = (ImageView)findViewById(R.id.strips_two_switch);
        bt_k3 = (ImageView)findViewById(R.id.strips_three_switch);
        bt_all = (ImageView)findViewById(R.id.all_control_switch);
        mS1Name = (TextView)findViewById(R.id.strips_one);
        mS2Name = (TextView)findViewById(R.id.strips_two);
        mS3Name = (TextView)findViewById(R.id.strips_three);
        mS4Name = (TextView)findViewById(R.id.strips_four);
    }

    private void setListener()
    {
        bt_k4.setOnClickListener(myOnSingleClickListener);
        bt_k1.setOnClickListener(myOnSingleClickListener);
        bt_k2.setOnClickListener(myOnSingleClickListener);
        bt_k3.setOnClickListener(myOnSingleClickListener);
        bt_all.setOnClickListener(myOnSingleClickListener);
    }

    /**
     * The fallback label depends on device type: MS4 devices default to S1 to S4, others to K1 to
     * K3 and USB for the fourth channel; a stored name for that slot overrides the default.
     */
    public void setMS4Name()
    {
        if (mDevice.getDeviceType()==DeviceType.MS4){
            mS1Name.setText(getPerferenceName(1,"S1"));
            mS2Name.setText(getPerferenceName(2,"S2"));
            mS3Name.setText(getPerferenceName(3,"S3"));
            mS4Name.setText(getPerferenceName(4,"S4"));
        } else{
            mS1Name.setText(getPerferenceName(1,"K1"));
            mS2Name.setText(getPerferenceName(2,"K2"));
            mS3Name.setText(getPerferenceName(3,"K3"));
            mS4Name.setText(getPerferenceName(4,"USB"));
        }
    }

    /**
     * Builds the key by appending ctID to the MAC string, so MAC "A1B2" and channel 3 give key
     * "A1B23", and returns defalutName when nothing is stored under that key.
     */
    public String getPerferenceName(int ctID, String defalutName)
    {
        return mMS4NameSharedPreferences.getString(mDevice.getDeviceMac() + ctID, defalutName);
    }

    class MyOnSingleClickListener extends OnSingleClickListener
    {

        @Override
        public void doOnClick(final View v)
        {
            // Fetched on each click; the dialog reports the chosen position as whichButton.
            final  String[] items=getResources().getStringArray(R.array.sp_status);
            BLListAlert.showAlert(selectMs4Activity.this, getString(R.string.please_choose), items, "", new BLListAlert.OnAlertSelectId()
            {
                @Override
                public void onClick(int whichButton)
                {
                    // Positions at or past items.length do nothing and the screen stays open.
                    if (whichButton<items.length) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
                        intent.putExtra("INTENT_HONYAR_MS3", true);
                        // Stays 0 if the view id matches no case, and then no name or action extra
                        // is set at all.
                        int subDeviceId = 0;
                        String deviceName = mDevice.getDeviceName();
                        // This fallback keeps the formatted scene name from containing an empty
                        // device name.
                        if (TextUtils.isEmpty(deviceName)) {
                            deviceName = getString(R.string.ms4_default_name);
                        }
                        // Action codes: 0-4 switch on, 6-10 switch off
                        switch (v.getId()) {
                            case R.id.strips_one_switch:
                                if (mDevice.getDeviceType()==DeviceType.MS4){
                                    // Position 1 picks the open wording and the on code; every
                                    // other in-range position, including 0, picks the close
                                    // wording and the off code.
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_S1, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_S1, deviceName)));
                                } else{
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_k1, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_k1, deviceName)));
                                }
                                subDeviceId = 0;
                                // Each channel n from 0 to 3 uses action n to switch on and n plus
                                // 6 to switch off. For example, turning the third channel off
                                // gives subDeviceId 2 and action 8.
                                intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 0 : 6));
                                break;
                            case R.id.strips_two_switch:
                                if (mDevice.getDeviceType()==DeviceType.MS4){
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_S2, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_S2, deviceName)));
                                } else{
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_k2, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_k2, deviceName)));
                                }
                                subDeviceId = 1;
                                intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 1 : 7));
                                break;
                            case R.id.strips_three_switch:
                                if (mDevice.getDeviceType()==DeviceType.MS4){
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_S3, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_S3, deviceName)));
                                } else{
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_k3, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_k3, deviceName)));
                                }
                                subDeviceId = 2;
                                intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 2 : 8));
                                break;
                            case R.id.strips_four_switch:
                                if (mDevice.getDeviceType()==DeviceType.MS4){
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_S4, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_S4, deviceName)));
                                } else{
                                    intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_usb, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_usb, deviceName)));
                                }
                                subDeviceId = 3;
                                intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 3 : 9));
                                break;
                            case R.id.all_control_switch:
                                // Unlike the single channels, this case uses different inner
                                // strings for on and off, and its name does not depend on device
                                // type.
                                intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string._u_all_on, deviceName)) : getString(R.string.format_switch_close, getString(R.string._u_all_off, deviceName)));
                                subDeviceId = 4;
                                intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 4 : 10));
                                break;
                            default:
                                break;
                        }
                        // The sub-device is set on the device object before it goes into the
                        // intent, so SceneEditActivity receives it alongside the action code; 0 to
                        // 3 name a channel and 4 the all control.
                        mDevice.setSubDevice(subDeviceId);
                        intent.setClass(selectMs4Activity.this, SceneEditActivity.class);
                        intent.putExtra("INTENT_DEVICE", mDevice);
                        startActivity(intent);
                        overridePendingTransition(R.anim.roll, R.anim.roll_down);
                        // Finishing removes this picker from the back stack, so going back from
                        // SceneEditActivity does not return here.
                        finish();
                    }

                }
            }, null).show();
        }

    }


}
