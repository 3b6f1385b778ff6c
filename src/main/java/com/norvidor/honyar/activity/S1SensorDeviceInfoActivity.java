/*
 * Displays and edits the place and purpose codes of one S1 sensor accessory, which arrives as the
 * "INTENT_ACTION" extra. onCreate loads the two label arrays and the sensor, binds the views,
 * wires the listeners, then fills the screen. Tapping the place or thing row opens a picker for a
 * result, and onActivityResult stores the chosen index in placeId or thingId. Save runs
 * SaveUserInfoTask, which sends both ids to RmtApplaction.mControlDevice off the UI thread and, on
 * success, hands the updated sensor back to the caller.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorUseInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.Other;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

public class S1SensorDeviceInfoActivity extends TitleActivity {

    private TextView                mS1VenderName;
    private TextView                mS1AccessoriesType;
    private TextView                mS1AccessoriesID;

    private RelativeLayout          mWarningLayoutAtHome;
    private TextView                mWarningSepView;
    private TextView                mWarningSep2View;

    private LinearLayout            mUsedLayout;
    private TextView                mUsedView;
    private TextView                mApplyView;
    private LinearLayout            mPlaceLayout;
    private RelativeLayout          mThingsLayout;

    private S1SensorInfo            mS1SensorInfo;

    private S1SensorUnit            mS1DowLoadSensorUnit;
    private BLNetworkDataParse      mBlNetworkDataParse;
    /**
     * Label arrays indexed by the sensor's 1-based use and apply codes; initView reads them, so
     * they must be loaded first.
     */
    private String[]                mPlacesName;
    private String[]                mThingsName;
    private String                  placeName;
    private String                  thingName;

    /**
     * Codes written by SaveUserInfoTask; initView seeds them from the sensor, and the pickers
     * overwrite them.
     */
    private int                     placeId;
    private int                     thingId;
    private ManageDevice            mConDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_accessories_layout);
        setTitle(R.string.device_info, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setBackVisible(R.drawable.back_white, R.color.white);
        setBodyBG(R.color.color_common_bg);

        mPlacesName = getResources().getStringArray(R.array.s1_place_array);
        mThingsName = getResources().getStringArray(R.array.s1_use_array);

        // May be null if the extra is absent; initView then only hides the warning views, and Save
        // does nothing.
        mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
        mS1DowLoadSensorUnit = new S1SensorUnit(this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();

        mConDevice =  RmtApplaction.mControlDevice;

        // findView must run before setListener and initView, because both dereference the view
        // fields it assigns.
        findView();
        setListener();
        initView();
    }

    private void initView() {
        mWarningLayoutAtHome.setVisibility(View.GONE);
        mWarningSepView.setVisibility(View.GONE);

        if (mS1SensorInfo != null) {
            placeId = mS1SensorInfo.getUse();
            thingId = mS1SensorInfo.getApply();
            // Product id 0x31 shows the place row and keeps the thing row, 0x91 leaves both rows
            // as inflated, and any other id shows the place row but hides the thing row.
            if (mS1SensorInfo.getProduct_id() == 0x31) {
                mUsedLayout.setVisibility(View.VISIBLE);
            } else if (mS1SensorInfo.getProduct_id() == 0x91) {

            } else {
                mUsedLayout.setVisibility(View.VISIBLE);
                mThingsLayout.setVisibility(View.GONE);
            }

            // A nonzero use code is a 1-based index, so use 2 shows mPlacesName[1]; code 0 shows
            // the array's last entry. Codes must lie in 0..length or the lookup throws.
            if (mS1SensorInfo.getUse() != 0) {
                mUsedView.setText(mPlacesName[mS1SensorInfo.getUse() - 1]);
            } else {
                mUsedView.setText(mPlacesName[mPlacesName.length - 1]);
            }

            // Same mapping for the apply code against mThingsName: apply 1 shows mThingsName[0],
            // and 0 shows the last entry.
            if (mS1SensorInfo.getApply() != 0) {
                mApplyView.setText(mThingsName[mS1SensorInfo.getApply() - 1]);
            } else {
                mApplyView.setText(mThingsName[mThingsName.length - 1]);
            }

            // The listener fills the three header labels from the cloud record; a null record
            // leaves them as laid out.
            mS1DowLoadSensorUnit.getS1CloudSensorInfo(mS1SensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {
                @Override
                public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
                    if (s1CloudSensorInfo != null) {
                        mS1VenderName.setText(s1CloudSensorInfo.getVendor_name());
                        mS1AccessoriesType.setText(s1CloudSensorInfo.getProduct_name());
                        // The device id arrives as a decimal string, is parsed to a long and
                        // formatted by Other.tenTo16_2. A non-numeric id throws
                        // NumberFormatException here.
                        mS1AccessoriesID.setText(Other.tenTo16_2(Long.parseLong(s1CloudSensorInfo.getDevice_id())));
                    }
                }
            });
        }
    }

    private void findView() {
        mS1VenderName = (TextView) findViewById(R.id.s1_vender_name_view);
        mS1AccessoriesType = (TextView) findViewById(R.id.s1_accessories_type_view);
        mS1AccessoriesID = (TextView) findViewById(R.id.s1_accessories_id);

        mWarningLayoutAtHome = (RelativeLayout) findViewById(R.id.at_home_warning_layout);
        mWarningSepView = (TextView) findViewById(R.id.warning_sep);
        mWarningSep2View = (TextView) findViewById(R.id.warning_sep2);

        mUsedLayout = (LinearLayout) findViewById(R.id.used_layout);
        mUsedView = (TextView) findViewById(R.id.be_used);
        mApplyView = (TextView) findViewById(R.id.be_apply);
        mPlaceLayout = (LinearLayout) findViewById(R.id.place_layout);
        mThingsLayout = (RelativeLayout) findViewById(R.id.things_layout);
    }

    private void setListener() {
        mPlaceLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S1SensorDeviceInfoActivity.this, S1PartsBeUsedActivity.class);
                // Request codes 1 (place) and 2 (thing) let onActivityResult tell the two pickers
                // apart.
                startActivityForResult(intent, 1);
            }
        });

        mThingsLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S1SensorDeviceInfoActivity.this, S1PartsBeApplyActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mS1SensorInfo != null) {
                    // A new task is built per click because an AsyncTask instance can execute only
                    // once.
                    new SaveUserInfoTask().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current id and label unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                placeName = data.getStringExtra("INTENT_NAME");
                // placeId and thingId start as the sensor's saved values, so saving without
                // picking sends that field's existing value.
                placeId = data.getIntExtra("INTENT_INDEX", 0);
                mUsedView.setText(placeName);
            }
            if (requestCode == 2) {
                thingName = data.getStringExtra("INTENT_NAME");
                // A missing index extra yields 0, which initView would display as the last label.
                thingId = data.getIntExtra("INTENT_INDEX", 0);
                mApplyView.setText(thingName);
            }
        }

    }

    /**
     * Shows a progress dialog, sends the use and apply codes to the device on a background thread,
     * then reports the outcome on the UI thread.
     */
    private class SaveUserInfoTask extends AsyncTask<Void, Void, ByteResult> {

        MyProgressDialog myProgressDialog;

        @Override
        public void onPreExecute() {
            myProgressDialog = MyProgressDialog.createDialog(S1SensorDeviceInfoActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected ByteResult doInBackground(Void... params) {
            S1SensorUseInfo s1SensorUseInfo = new S1SensorUseInfo();
            // The device addresses the sensor by its index, which the request takes as an int.
            s1SensorUseInfo.setIndex((int) mS1SensorInfo.getIndex());
            s1SensorUseInfo.setUse(placeId);
            s1SensorUseInfo.setApply(thingId);
            // The payload built by BLNetworkDataParse is wrapped for the control device.
            // requestDispatch blocks on this worker thread, and its reply is parsed into a
            // ByteResult.
            String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, mBlNetworkDataParse.s1SetSensorUseInfo(s1SensorUseInfo));
            return BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
        }

        @Override
        protected void onPostExecute(ByteResult resultData) {
            super.onPostExecute(resultData);
            // The dialog is dismissed before any branch so it never outlives the request.
            myProgressDialog.dismiss();
            // A null result means no usable reply, so a generic network error is shown and the
            // screen stays open for a retry.
            if (resultData == null) {
                CommonUnit.toastShow(S1SensorDeviceInfoActivity.this, R.string.err_network);
            } else {
                if (resultData.getCode() == 0) {
                    CommonUnit.toastShow(S1SensorDeviceInfoActivity.this, R.string.save_success);
                    // The sensor object is updated only after the device returns code 0, so the
                    // caller receives values that match the device.
                    mS1SensorInfo.setApply(thingId);
                    mS1SensorInfo.setUse(placeId);
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_ACTION", mS1SensorInfo);
                    setResult(RESULT_OK, intent);
                    // setResult must precede finish so the caller's onActivityResult receives
                    // RESULT_OK and the updated sensor.
                    finish();
                } else {
                    // Any nonzero code is turned into a message by ErrCodeParseUnit, and the
                    // activity stays open.
                    CommonUnit.toastShow(S1SensorDeviceInfoActivity.this,
                            ErrCodeParseUnit.parser(S1SensorDeviceInfoActivity.this, resultData.getCode()));
                }
            }
        }
    }
}
