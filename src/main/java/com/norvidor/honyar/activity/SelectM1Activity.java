/*
 * Shows the audio sources an M1 device can play, lets the user tick one or turn on a pause option,
 * and turns that choice into a named command for a sensor or camera. The device arrives in the
 * launching intent, and its locally stored firmware version decides which list of sources is
 * shown. A single field, mSelectPosition, is shared by the list click handler, the adapter that
 * draws the tick mark and the command builder, so the ticked row is always the source that gets
 * sent. Saving asks for a command name and then hands the encoded bytes, the device and that name
 * to S1SelectCommandActivity.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.OnSingleClickListener;

public class SelectM1Activity extends TitleActivity {

    /**
     * Reads the per-MAC firmware version used to choose the source list.
     */
    private SettingUnit mSettingUnit;

    private ListView mSourceListView;
    private SourceAdapter mSourceAdapter;
    private String[] mSourceArray;

    private Button mPauseButton;
    private LinearLayout mMoreLayout;

    /**
     * When true the command sent is a pause key press rather than a source switch.
     */
    private boolean mPause = false;

    private ManageDevice mDevice;

    /**
     * Comes from INTENT_SENSOR and defaults to DeviceType.S1; only S1 and CAMERA let saving go
     * ahead.
     */
    private int mDeviceType;

    /**
     * Starts at 0, so the first source is ticked before the user taps anything.
     */
    private int mSelectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_m1_layout);
        this.setBackVisible(R.drawable.back_white, R.color.white);
        this.setBodyBG(R.color.color_common_bg);
        this.setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

        // The caller must supply INTENT_DEVICE, because its MAC and name are read without a null
        // check further down.
        mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", DeviceType.S1);

        mSettingUnit = new SettingUnit(this);
        // Version 71 or later gets the v71 list, so a device reporting 70 gets the older list.
        if (mSettingUnit.getM1LocalVersion(mDevice.getDeviceMac()) >= 71) {
            mSourceArray = this.getResources().getStringArray(R.array.m1_source_v71_array);
        } else {
            mSourceArray = this.getResources().getStringArray(R.array.m1_source_array);
        }

        // Views must be looked up before setListener attaches handlers to them.
        findView();
        setListener();

        mSourceAdapter = new SourceAdapter(this, mSourceArray);

        mSourceListView.setAdapter(mSourceAdapter);


        this.setTitle(mDevice.getDeviceName(), R.color.white);
    }

    private void findView() {

        mSourceListView = (ListView) findViewById(R.id.source_listview);
        mPauseButton = (Button) findViewById(R.id.btn_switch);

        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
    }

    private void setListener() {
        mSourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Redrawing after the position changes moves the tick mark, since getView compares
                // every row against this field.
                mSelectPosition = position;
                mSourceAdapter.notifyDataSetChanged();
            }
        });

        mPauseButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Pausing hides the source options (mMoreLayout), and un-pausing brings them back.
                if (mPause) {
                    mPause = false;
                    mPauseButton.setBackgroundResource(R.drawable.switch_off_common);
                    mMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    mPause = true;
                    mPauseButton.setBackgroundResource(R.drawable.switch_on_common);
                    mMoreLayout.setVisibility(View.GONE);
                }
            }
        });

        this.setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                controlDevice();
            }
        });
    }

    private void controlDevice() {

        // The suggested name is only a default; the user can edit it in the dialog before it is
        // used.
        String name = "";

        if (mPause) {
            name = getString(R.string.format_pause, mDevice.getDeviceName());
        } else {
            // The chosen row's label fills the play template, so the name matches the ticked
            // source.
            name = getString(R.string.format_play, mSourceArray[mSelectPosition]);
        }


        // For any other device type, pressing save does nothing.
        if (mDeviceType == DeviceType.CAMERA || mDeviceType == DeviceType.S1) {
            BLAlert.showEditAlert(this, R.string.input_order_name_hint , name, new BLAlert.OnAlertClick() {
                @Override
                public void onClick(String value) {
                    byte[] data;
                    if (mPause) {
                        M1KeyParam m1KeyParam = new M1KeyParam();
                        m1KeyParam.setValue(M1Constat.KEY.PAUSE);
                        data = JSONScoketAccessor.getSendByte(m1KeyParam);
                    } else {
                        M1PlaySourceParam m1PlaySourceParam = new M1PlaySourceParam();
                        // The row index itself is sent as the source value, so the order of the
                        // string array must match the device's numbering.
                        m1PlaySourceParam.setValue(mSelectPosition);
                        data = JSONScoketAccessor.getSendByte(m1PlaySourceParam);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("INTENT_CODE_DATA", data);
                    intent.putExtra("INTENT_DEVICE", mDevice);
                    intent.putExtra("INTENT_NAME", value);
                    // The target screen is picked from the application-wide control device, not
                    // from mDeviceType; both S1 and CAMERA lead to the same activity.
                    if (RmtApplaction.mControlDevice.getDeviceType() == DeviceType.S1) {
                        intent.setClass(SelectM1Activity.this, S1SelectCommandActivity.class);
                    } else if (RmtApplaction.mControlDevice.getDeviceType() == DeviceType.CAMERA) {
                        intent.setClass(SelectM1Activity.this, S1SelectCommandActivity.class);
                    }
                    SelectM1Activity.this.startActivity(intent);
                    SelectM1Activity.this.overridePendingTransition(R.anim.roll,R.anim.roll_down);
                    // Closing this screen keeps the user from coming back to a choice that has
                    // already been saved.
                    SelectM1Activity.this.finish();
                }
            });
        }
    }


    /**
     * The layout resource is given as 0 because getView inflates its own row layout rather than
     * letting ArrayAdapter create one.
     */
    class SourceAdapter extends ArrayAdapter<String> {

        public SourceAdapter(Context context, String[] objects) {
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.select_m1_source_item_layout, null);
                viewHolder.itemNameView = (TextView) convertView.findViewById(R.id.item);
                viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.itemNameView.setText(getItem(position));

            if (mSelectPosition == position) {
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps every row the same width, whether or not it is
                // ticked.
                viewHolder.selectView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }


        class ViewHolder {
            TextView itemNameView;
            ImageView selectView;
        }
    }
}
