/*
 * Lists the non-master sub-sensors of one sensor hub passed in through the intent, pairing each
 * reading reported by the device with a cloud description of that sub-sensor. onCreate attaches
 * the adapter before init runs, so the later onLoad callback has a list to refresh. init filters
 * the device's sub list at once and asks S1SensorUnit for the cloud description. Both lists drop
 * entries whose master flag is 1 and are then matched by index, so row i joins cloud entry i with
 * device entry i.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CloudSubSensorInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 告警器子传感器信息页面
 */
public class S1SensorMoreInfoActivity extends TitleActivity {

    private ListView mSubSendorListView;
    private SubSensorListAdapter mSubSensorListAdapter;
    private S1SensorInfo mS1SensorInfo;
    /**
     * Cleared and refilled on each cloud load rather than replaced, so the adapter always reads
     * the same list object.
     */
    private List<S1CloudSubSensorInfo> mS1CloudSensorInfoList = new ArrayList<S1CloudSubSensorInfo>();
    /**
     * Device-side entries with the master sub-sensor removed; their order must line up with the
     * cloud list, because rows pair the two by position.
     */
    private List<S1SubSensorInfo> mS1SubSensorInfolist = new ArrayList<S1SubSensorInfo>();
    private S1SensorUnit mS1DowLoadSensorUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_sensor_more_info_layout);
        setTitle(R.string.more_info, R.color.white);
        setBodyBG(R.color.color_common_bg);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

        // If this extra is absent, init skips all loading and both lists stay empty, so the page
        // shows no rows.
        mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra(
                "INTENT_ACTION");
        mS1DowLoadSensorUnit = new S1SensorUnit(this);

        findView();
        mSubSensorListAdapter = new SubSensorListAdapter();
        mSubSendorListView.setAdapter(mSubSensorListAdapter);
        init();
    }

    private void init() {
        if (mS1SensorInfo != null) {
            try {
                // The name arrives as bytes and is decoded as UTF-8 for the back button label; if
                // decoding throws, only the label is skipped and loading still goes on.
                String sensorTitle = new String(mS1SensorInfo.getName(), "utf-8");
                setLeftButtonOnClick(sensorTitle, new OnSingleClickListener() {// 返回上级窗口
                    @Override
                    public void doOnClick(View v) {
                        S1SensorMoreInfoActivity.this.back();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Each element of getSub is read in a for-each loop, so a null sub list would throw
            // here.
            mS1SubSensorInfolist = getNotMasterSensorInfoList(mS1SensorInfo
                    .getSub());
            mS1DowLoadSensorUnit.getS1CloudSensorInfo(mS1SensorInfo,
                    new S1SensorUnit.OnLoadSensorInfoListener() {
                        @Override
                        public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
                            // A null result leaves the earlier cloud list and rows as they were.
                            if (s1CloudSensorInfo != null) {
                                mS1CloudSensorInfoList.clear();
                                mS1CloudSensorInfoList.addAll(getNotMasterCloudSensorInfoList(s1CloudSensorInfo
                                        .getSensor()));
                                mSubSensorListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    private void findView() {
        mSubSendorListView = (ListView) findViewById(R.id.sub_sensor_listview);
    }

    private class SubSensorListAdapter extends BaseAdapter {

        public SubSensorListAdapter() {

        }

        @Override
        public int getCount() {
            // The row count follows the cloud list, capped by the device list, so nothing shows
            // until onLoad delivers a description.
            return Math.min(mS1CloudSensorInfoList.size(), mS1SubSensorInfolist.size());
        }

        @Override
        public S1CloudSubSensorInfo getItem(int position) {
            // Positions come from the list view and stay below getCount, which keeps them within
            // both lists.
            return mS1CloudSensorInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up only when a row is inflated; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.s1_sensor_list_item_layout, null);
                viewHolder.sensorTypeView = (TextView) convertView
                        .findViewById(R.id.sensor_type);
                viewHolder.sensorStateView = (TextView) convertView
                        .findViewById(R.id.sensor_state);
                viewHolder.sensorIcon = (ImageView) convertView
                        .findViewById(R.id.sensor_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The icon is hidden and the drawables cleared on every bind, so each row, recycled or
            // new, shows text only.
            viewHolder.sensorIcon.setVisibility(View.GONE);
            viewHolder.sensorTypeView.setText(getItem(position).getSub_name());
            // The device reading is taken from the same index as the cloud entry; a null state
            // from the helper leaves the text empty.
            viewHolder.sensorStateView.setText(getNotMasterSensorState(
                    getItem(position),
                    mS1SubSensorInfolist.get(position).getValue()));
            viewHolder.sensorStateView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0);
            viewHolder.sensorStateView.setTextColor(getResources().getColor(
                    R.color.color_green));
            return convertView;
        }

        class ViewHolder {
            TextView sensorTypeView;
            TextView sensorStateView;
            ImageView sensorIcon;
        }
    }

    /**
     * For type "cont" the result is the reading followed by the unit, e.g. value 25 with unit "%"
     * gives "25%". Otherwise the result is the name of the first data entry whose value parses to
     * the reading, e.g. reading 1 matches value "1". The result is null when there is no match or
     * the data is null, and also when parsing or a null type throws, since the catch absorbs it.
     */
    private String getNotMasterSensorState(
            S1CloudSubSensorInfo s1CloudSubSensorInfo, int value) {

        try {
            if (s1CloudSubSensorInfo.getType().equals("cont")) {
                return value + s1CloudSubSensorInfo.getUnit();
            } else if (s1CloudSubSensorInfo.getData() != null) {
                for (S1CloudSubSensorInfo.DataInfo data : s1CloudSubSensorInfo.getData()) {
                    if (Integer.parseInt(data.getValue()) == value) {
                        return data.getName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<S1SubSensorInfo> getNotMasterSensorInfoList(
            List<S1SubSensorInfo> list) {
        List<S1SubSensorInfo> sublist = new ArrayList<S1SubSensorInfo>();
        // Keeps every entry whose master flag is not 1, in the original order.
        for (S1SubSensorInfo s1SensorInfo : list) {
            if (s1SensorInfo.getMaster() != 1) {
                sublist.add(s1SensorInfo);
            }
        }
        return sublist;
    }

    private List<S1CloudSubSensorInfo> getNotMasterCloudSensorInfoList(
            List<S1CloudSubSensorInfo> list) {
        List<S1CloudSubSensorInfo> sublist = new ArrayList<S1CloudSubSensorInfo>();
        for (S1CloudSubSensorInfo s1CloudSensorInfo : list) {
            // The cloud master flag is a string; a value that is not numeric throws
            // NumberFormatException out of onLoad.
            if (Integer.parseInt(s1CloudSensorInfo.getMaster()) != 1) {
                sublist.add(s1CloudSensorInfo);
            }
        }
        return sublist;
    }

}
