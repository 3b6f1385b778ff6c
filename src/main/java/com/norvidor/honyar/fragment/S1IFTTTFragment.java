/*
 * Shows the rules (if-then tasks) stored on the current control device, and lets the user add,
 * open and delete them. A background request pulls the raw rule list from the device and fills
 * mIftttList. It also fills mCloudIftttInfoList, which is kept the same length so both lists share
 * positions. The list adapter then asks a cloud helper for each rule's details, renders them into
 * the row, and stores the result at the row's position in mCloudIftttInfoList, where the click
 * handler later reads it. The mOnRefresh flag stops a second list request from starting while one
 * is still running.
 */
package com.norvidor.honyar.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.S1AddIFTTTActivity;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.S1GetIftttInfoUnit;
import com.norvidor.honyar.common.S1SensorUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1CloudSensorInfo;
import com.norvidor.honyar.net.data.S1CommandDevicelInfo;
import com.norvidor.honyar.net.data.S1CommandSceneInfo;
import com.norvidor.honyar.net.data.S1GetIftttInfoResult;
import com.norvidor.honyar.net.data.S1IftttSensorInfo;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class S1IFTTTFragment extends BaseFragment {

    /**
     * The view fields below are bound once in findView and used by the listeners, adapters and
     * tasks after that.
     */
    private TextView                 mTitleView;
    private ImageButton              mAddIftttButton;
    private PullToRefreshScrollView  mPullToRefreshScrollView;
    private ListView                mIftttListView;
    private LinearLayout             mBodyLayout;
    private RelativeLayout           mTitleLayout;
    /**
     * Holds the codec singleton that builds request bytes for the device and parses the device's
     * replies.
     */
    private BLNetworkDataParse       mBlNetworkDataParse;
    /**
     * Device the rules belong to; it is read again from RmtApplaction in onResume, so it follows
     * whichever device is current.
     */
    private ManageDevice             mControlDevice;

    private BitmapUtils              mBitmapUtils;
    private IFTTTAdapter             mIFTTTAdapter;
    /**
     * Fetches sensor details from the cloud and builds the readable sensor names and states shown
     * in each row's condition text.
     */
    private S1SensorUnit             mS1DowLoadSensorUnit;
    /**
     * Sensors known on the control device; used to look up sensor names and indexes when the
     * condition text is built.
     */
    private ArrayList<S1SensorInfo>  mS1SensorInfoList = new ArrayList<S1SensorInfo>();
    /**
     * Rules as parsed from the device; the position of each entry is also its position in the list
     * view.
     */
    private ArrayList<S1IFTTT>       mIftttList        = new ArrayList<S1IFTTT>();
    /**
     * Kept the same length as mIftttList; each entry starts as a fresh object and is replaced once
     * that row's cloud details load.
     */
    private ArrayList<S1CloudIftttInfo>  mCloudIftttInfoList = new ArrayList<S1CloudIftttInfo>();
    /**
     * True from the moment a GetIFTTTListTask starts until its result is handled; pull-to-refresh
     * and onResume check it before starting another request.
     */
    private boolean                  mOnRefresh        = false;
    /**
     * Inflates the layout and copies the control device's sensor list. It then binds views,
     * attaches listeners, applies colours and sets the adapter over mIftttList, so later changes
     * to that list show after notifyDataSetChanged.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.s1_ifttt_list_layout, container, false);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mControlDevice = RmtApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(getActivity());
        mS1DowLoadSensorUnit = new S1SensorUnit(getActivity());
        mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
        findView(view);
        setListener();
        initView();
        mIFTTTAdapter = new IFTTTAdapter(getActivity(), mIftttList);
        mIftttListView.setAdapter(mIFTTTAdapter);
        return view;
    }
    
    /**
     * Binds every widget used by the fragment; it must run before setListener and initView, which
     * touch these fields.
     */
    private void findView(View view){
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mTitleView = (TextView)view.findViewById(R.id.title);
        mBodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);
        mTitleLayout =(RelativeLayout) view.findViewById(R.id.title_layout);
        mIftttListView = (ListView) view.findViewById(R.id.ifttt_list);
        mAddIftttButton = (ImageButton) view.findViewById(R.id.btn_add);
    }

    /**
     * Applies the rule-screen colours to the title bar, body and add button.
     */
    private void initView() {
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.s1_ifttt_title_color));
        mBodyLayout.setBackgroundColor(getResources().getColor(R.color.s1_ifttt_body_color));
        mAddIftttButton.setImageResource(R.drawable.add_btn_white_selector);
        mTitleView.setTextColor(Color.WHITE);
    }

    /**
     * Wires the add button, item click, item long-click and pull-to-refresh; each handler reads
     * the shared lists when the event fires, not when it is attached.
     */
    private void setListener(){
        mAddIftttButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // No more than 16 rules are allowed; at 16 or more a toast is shown and the editor
                // is not opened.
                if(mIftttList.size() >= 16){
                    CommonUnit.toastShow(getActivity(), R.string.error_s1_max_time_list);
                }else{
                    Intent intent = new Intent();
                    // The current count is passed as the index for the new rule, so with 3 rules
                    // the editor gets 3.
                    intent.putExtra("INTENT_INDEX", mIftttList.size());
                    intent.setClass(getActivity(), S1AddIFTTTActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Opens the editor for an existing rule with both its raw device entry and its cloud
        // details.
        mIftttListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), S1AddIFTTTActivity.class);
                // Relies on mCloudIftttInfoList having the same length as mIftttList. If the row's
                // details have not loaded yet, the entry passed is still the fresh object added
                // when the list was filled.
                intent.putExtra("INTENT_ACTION", mCloudIftttInfoList.get(position));
                intent.putExtra("IFTTT", mIftttList.get(position));
                startActivity(intent);
            }
        });
        // A long press asks for confirmation before it deletes a rule.
        mIftttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            // Button index 0 in the alert confirms the delete; any other index
                            // does nothing.
                            case 0:
                                DeleteIFTTTTask(mIftttList.get(position));
                                break;

                            default:
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        // A pull starts a reload only when none is running; otherwise the spinner is closed at
        // once so it does not stay stuck.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (!mOnRefresh) {
                    new GetIFTTTListTask().execute();
                } else {
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }
    /**
     * Sends a delete for the rule's index through the shared network unit, with a progress dialog
     * shown for the duration of the request.
     */
    private void DeleteIFTTTTask(S1IFTTT ifttt) {
        // The device identifies the rule by the index stored in the parsed entry, not by its list
        // position.
        byte[] data = mBlNetworkDataParse.s1DeleteIfttt(ifttt.getIndex());
        String sendData = BLNetworkParser.setData(mControlDevice, data);
        // The callback's onPreExecute and onPostExecute bracket the request, so the dialog created
        // in the first is always dismissed in the second.
        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(getActivity());
                myProgressDialog.setMessage(R.string.deleting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                // The reply to a delete carries the device's updated rule list, which is parsed
                // the same way as a full list reload.
                ByteResult resultData = BLNetworkParser.getByteResult(mControlDevice, returnMSG);
                if (resultData != null) {
                    // Code 0 means success; on any other code or a null result the lists stay
                    // unchanged.
                    if (resultData.getCode() == 0) {
                        ArrayList<S1IFTTT> iftttResult = mBlNetworkDataParse.s1ParseIftttList(resultData.getData());
                        if (iftttResult != null) {
                            mIftttList.clear();
                            mIftttList.addAll(iftttResult);
                            // Rebuilt with one fresh entry per rule to match the new list length;
                            // row cloud details are fetched again when rows render.
                            mCloudIftttInfoList.clear();
                            for(int i = 0; i < mIftttList.size(); i++){
                                mCloudIftttInfoList.add(new S1CloudIftttInfo());
                            }
                            mIFTTTAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        });
    }
    /**
     * Reloads the list each time the fragment becomes visible, for example after coming back from
     * the editor, unless a reload is already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Picks up a device switch made elsewhere before the list request is built.
        mControlDevice = RmtApplaction.mControlDevice;
        if(!mOnRefresh){
            new GetIFTTTListTask().execute();
        }
    }

    /**
     * Feeds a row's grid with drawable resource ids, one icon per condition.
     */
    class SensorIconAdapter extends BaseAdapter {

        private List<Integer> mS1SensorIconList;

        public SensorIconAdapter(List<Integer> mS1SensorIconList) {
            this.mS1SensorIconList = mS1SensorIconList;
        }

        @Override
        public int getCount() {
            return mS1SensorIconList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mS1SensorIconList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell and its holder when one is offered, so only the first pass
            // inflates and looks up the image view.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_ifttt_sensor_gridview_item_layout, null);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.sensorIcon.setImageResource(mS1SensorIconList.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView sensorIcon;
        }

    }

    /**
     * Shows one icon per device MAC in a rule's action list, loading each icon from the device
     * icon folder.
     */
    private class DeviceIconAdapter extends BaseAdapter {
        private ArrayList<String> maclist;
        private ManageDeviceDao   manageDeviceDao;

        public DeviceIconAdapter(ArrayList<String> maclist) {
            this.maclist = maclist;
            try {
                // Opens the device table through the fragment's database helper; a SQLException is
                // only printed.
                manageDeviceDao = new ManageDeviceDao(getHelper());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return maclist.size();
        }

        @Override
        public Object getItem(int position) {
            return maclist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_ifttt_gridview_item_layout, null);
                viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Stored MACs are passed through CommonUnit.toMacFormat first, so they match the
                // format used in the device table.
                ManageDevice controlDevice = manageDeviceDao.getDeviceByMac(CommonUnit.toMacFormat(maclist.get(position)));
                if (controlDevice != null) {
                    // The icon file is named after the device MAC with a .png suffix under
                    // Settings.DEVICE_ICON_PATH. When no device matches, the image view is left as
                    // it was.
                    mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + controlDevice.getDeviceMac() + ".png");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView deviceIcon;
        }
    }

    /**
     * Renders one row per rule; the row text and icons come from cloud details fetched per row,
     * not from the raw device entry.
     */
    public class IFTTTAdapter extends ArrayAdapter<S1IFTTT> {

        private LayoutInflater     mInflater;
        private String[]           mWeeksDay;
        private S1GetIftttInfoUnit mS1GetIftttInfoUnit;

        public IFTTTAdapter(Context context, List<S1IFTTT> objects) {
            // A resource id of 0 is passed because getView is overridden and inflates its own
            // layout.
            super(context, 0, 0, objects);
            mInflater = LayoutInflater.from(context);
            mS1GetIftttInfoUnit = new S1GetIftttInfoUnit(getActivity());
            // Weekday labels, indexed the same way as the week flag array that getweeks receives.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        /**
         * Binds a row and then asks the cloud for the rule's details, keyed by its parsed id; the
         * row is filled in only inside the callback. The view holder is passed through the request
         * and handed back, so the callback writes into the holder that was passed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            S1IftttViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new S1IftttViewHolder();
                convertView = mInflater.inflate(R.layout.s1_ifttt_list_item_layout, null);
                viewHolder.ifAllValue = (TextView) convertView.findViewById(R.id.iftt_all);
                viewHolder.thenAllValue = (TextView) convertView.findViewById(R.id.then_all);
                viewHolder.deviceIconGridView = (GridView) convertView.findViewById(R.id.device_icon_grid_view);
                viewHolder.sensorIconGridView = (GridView) convertView.findViewById(R.id.s1_sensor_grid_view);
                viewHolder.exectueTime = (TextView) convertView.findViewById(R.id.exectue_time);
                viewHolder.theNextDayView = (TextView) convertView.findViewById(R.id.the_next_day_view);
                viewHolder.exectueWeek = (TextView) convertView.findViewById(R.id.exectue_week);
                viewHolder.keepTime = (TextView) convertView.findViewById(R.id.keep_time);
                viewHolder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (S1IftttViewHolder) convertView.getTag();
            }
            
            // The two grids are made non-clickable and disabled, so they do not react to touches
            // on their own.
            viewHolder.deviceIconGridView.setClickable(false);
            viewHolder.deviceIconGridView.setPressed(false);
            viewHolder.deviceIconGridView.setEnabled(false);
            viewHolder.sensorIconGridView.setClickable(false);
            viewHolder.sensorIconGridView.setPressed(false);
            viewHolder.sensorIconGridView.setEnabled(false);
            mS1GetIftttInfoUnit.downLoadIftttInfo(CommonUnit.parseData(getItem(position).getId()), viewHolder,
                    new S1GetIftttInfoUnit.OnLoadIftttInfoListener() {
                        @Override
                        public void onLoad(final S1IftttViewHolder viewHolder, final S1GetIftttInfoResult s1GetIftttInfoResult) {
                            try {
                                // Only a non-null result with code 200 fills the row; anything
                                // else hides all the detail views.
                                if (s1GetIftttInfoResult != null && s1GetIftttInfoResult.getCode() == 200) {
                                    viewHolder.ifAllValue.setVisibility(View.VISIBLE);
                                    viewHolder.thenAllValue.setVisibility(View.VISIBLE);
                                    viewHolder.deviceIconGridView.setVisibility(View.VISIBLE);
                                    viewHolder.sensorIconGridView.setVisibility(View.VISIBLE);
                                    final S1CloudIftttInfo iftttInfo = s1GetIftttInfoResult.getData();
                                    // Stores the loaded details at the row's position so that a
                                    // later item click passes them to the editor.
                                    mCloudIftttInfoList.set(position, iftttInfo);
                                    // A timer value of 1 shows the time window and weekdays; any
                                    // other value hides all three timer views.
                                    if (iftttInfo.getTimerEnable() == 1) {
                                        viewHolder.exectueTime.setVisibility(View.VISIBLE);
                                        viewHolder.exectueWeek.setVisibility(View.VISIBLE);
                                        // Start and end times are converted to milliseconds and
                                        // shifted by RmtApplaction.mTimeDiff before the hour and
                                        // minute are read back for display.
                                        long onTime = CommonUnit.changeDataToMill(iftttInfo.getStartTimerHour(), iftttInfo.getStartTimerMin()) - RmtApplaction.mTimeDiff;
                                        long endTime = CommonUnit.changeDataToMill(iftttInfo.getEndTimerHour(), iftttInfo.getEndTimerMin()) - RmtApplaction.mTimeDiff;
                                        int startHour = CommonUnit.getHourByMill2(onTime);
                                        int startMin = CommonUnit.getMinByMill2(onTime);
                                        int endHour = CommonUnit.getHourByMill2(endTime);
                                        int endMin = CommonUnit.getMinByMill2(endTime);
                                        viewHolder.exectueTime.setText(formatTime(startHour, startMin,
                                                endHour, endMin));
                                        // Compares minutes since midnight. A window of 22:00-06:00
                                        // gives 1320 >= 360, so the next-day label shows; equal
                                        // start and end times show it too.
                                        if (startHour * 60 + startMin >= endHour * 60 + endMin) {
                                            viewHolder.theNextDayView.setVisibility(View.VISIBLE);
                                        } else {
                                            viewHolder.theNextDayView.setVisibility(View.GONE);
                                        }
                                        // The week flags are passed with the day difference
                                        // between the unshifted and shifted start time. The
                                        // returned flag array is what getweeks turns into labels.
                                        int[] weekDayList = CommonUnit.getNewWeeksFromDeviceToPhone(iftttInfo.getWeek(), 
                                                CommonUnit.getDiffDay(CommonUnit.changeDataToMill(iftttInfo.getStartTimerHour(), iftttInfo.getStartTimerMin()), onTime));
                                        viewHolder.exectueWeek.setText(getweeks(weekDayList));
                                    } else {
                                        viewHolder.exectueTime.setVisibility(View.GONE);
                                        viewHolder.theNextDayView.setVisibility(View.GONE);
                                        viewHolder.exectueWeek.setVisibility(View.GONE);
                                    }
                                    // A keep value of 1 shows the hold duration formatted from its
                                    // hour and minute; any other value hides it.
                                    if (iftttInfo.getKeepEnable() == 1) {
                                        viewHolder.keepTime.setText(getString(R.string.format_delay_time, iftttInfo.getKeepHour(),
                                                iftttInfo.getKeepMin()));
                                        viewHolder.keepTime.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.keepTime.setVisibility(View.GONE);
                                    }
                                    // Builds the condition text and the sensor icon list from each
                                    // sensor entry of the rule.
                                    List<S1IftttSensorInfo> sensorList = iftttInfo.getSensorList();
                                    final StringBuffer ifValue = new StringBuffer();
                                    ArrayList<Integer> sensorIconList = new ArrayList<Integer>();
                                    for (final S1IftttSensorInfo s1IftttSensorInfo : sensorList) {
                                        // Entries whose sensor field equals 0x40 add the caution
                                        // text and the warning icon; all others are looked up as
                                        // real sensors.
                                        if(s1IftttSensorInfo.getSensor() != 0x40){
                                            final S1SensorInfo s1SensorInfo = new S1SensorInfo();
                                            s1SensorInfo.setDevice_id(s1IftttSensorInfo.getDevice_id());
                                            s1SensorInfo.setVendor_id(s1IftttSensorInfo.getVendor_id());
                                            s1SensorInfo.setProduct_id(s1IftttSensorInfo.getProduct_id());
                                            // Chooses the icon by product id: 0x31 door,
                                            // 0x21/0x23/0x24 infrared, 0x51 smoke, 0x91 remote.
                                            // Any other id adds no icon, so the icon list can be
                                            // shorter than the sensor list.
                                            if (s1IftttSensorInfo.getProduct_id() == 0x31) {
                                                sensorIconList.add(R.drawable.s1_sensor_door);
                                            } else if (s1IftttSensorInfo.getProduct_id() == 0x21 || s1IftttSensorInfo.getProduct_id() == 0x24
                                                    || s1IftttSensorInfo.getProduct_id() == 0x23) {
                                                sensorIconList.add(R.drawable.s1_sensor_infrared);
                                            } else if (s1IftttSensorInfo.getProduct_id() == 0x51) {
                                                sensorIconList.add(R.drawable.s1_sensor_smoke);
                                            } else if (s1IftttSensorInfo.getProduct_id() == 0x91) {
                                                sensorIconList.add(R.drawable.s1_sensor_remote);
                                            }
                                            // The sensor's cloud info arrives through a callback;
                                            // its name and state are added to ifValue only when
                                            // that info is not null.
                                            mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUnit.OnLoadSensorInfoListener() {

                                                @Override
                                                public void onLoad(S1CloudSensorInfo s1CloudSensorInfo) {
                                                    if (s1CloudSensorInfo != null) {
                                                        // The threshold is combined as integer times ten
                                                        // plus decimal; integer 2 and decimal 5 give 25.
                                                        int value = s1IftttSensorInfo.getInteger() * 10 + s1IftttSensorInfo.getDecimal();
                                                        String name = mS1DowLoadSensorUnit.getSensroName(s1SensorInfo,
                                                                mS1SensorInfoList)
                                                                + " "
                                                                + mS1DowLoadSensorUnit.getSensorState(s1CloudSensorInfo.getSensor(), value,
                                                                        s1IftttSensorInfo.getSensor(), mS1DowLoadSensorUnit
                                                                                .getSensorIndex(s1SensorInfo, mS1SensorInfoList));
                                                        ifValue.append(name + ",");
                                                    }
                                                }
                                            });
                                        }else{
                                            ifValue.append(getString(R.string.caution) + ",");
                                            sensorIconList.add(R.drawable.s1_warning_on);
                                        }
                                    }
                                    // Drops the trailing separator: "A,B," becomes "A,B". Text
                                    // with no comma, including an empty string, is shown as it is.
                                    viewHolder.ifAllValue.setText(ifValue.toString().contains(",") ? ifValue.toString().substring(0,
                                            ifValue.toString().lastIndexOf(",")) : ifValue.toString());
                                    // A new icon adapter is set on each bind, so a recycled row
                                    // never shows the previous rule's icons.
                                    SensorIconAdapter sensorIconAdapter = new SensorIconAdapter(sensorIconList);
                                    viewHolder.sensorIconGridView.setAdapter(sensorIconAdapter);
                                    StringBuffer thenValue = new StringBuffer();
                                    ArrayList<String> deviceMacList = new ArrayList<String>();
                                    // Action text lists device commands first, then scenes; only
                                    // the device commands add MACs for the icon grid.
                                    for (S1CommandDevicelInfo s1CommandDevicelInfo : iftttInfo.getCommandInfo().getDeviceCommandList()) {
                                        thenValue.append(s1CommandDevicelInfo.getCommandName()).append(",");
                                        deviceMacList.add(s1CommandDevicelInfo.getMac());
                                    }
                                    for (S1CommandSceneInfo info : iftttInfo.getCommandInfo().getSceneCommandList()) {
                                        thenValue.append(info.getName()).append(",");
                                    }
                                    // Same trailing-separator trim as the condition text, applied
                                    // to the action names.
                                    viewHolder.thenAllValue.setText(thenValue.toString().contains(",") ? thenValue.toString().substring(
                                            0, thenValue.toString().lastIndexOf(",")) : thenValue.toString());
                                    // A fresh adapter per bind, built from this rule's device
                                    // MACs.
                                    DeviceIconAdapter deviceIconAdapter = new DeviceIconAdapter(deviceMacList);
                                    viewHolder.deviceIconGridView.setAdapter(deviceIconAdapter);
                                }else{
                                    viewHolder.ifAllValue.setVisibility(View.GONE);
                                    viewHolder.thenAllValue.setVisibility(View.GONE);
                                    viewHolder.deviceIconGridView.setVisibility(View.GONE);
                                    viewHolder.sensorIconGridView.setVisibility(View.GONE);
                                    viewHolder.exectueTime.setVisibility(View.GONE);
                                    viewHolder.theNextDayView.setVisibility(View.GONE);
                                    viewHolder.exectueWeek.setVisibility(View.GONE);
                                    viewHolder.keepTime.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
            return convertView;
        }

        /**
         * Formats the time window with two-digit fields; (8, 5, 17, 30) gives "08:05-17:30".
         */
        public String formatTime(int startHour, int startMin, int endHour, int endMin) {
            return String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
        }

        /**
         * Turns the week flags into a label. All flags zero gives the current-day text, all flags
         * one gives the every-day text, and a mix lists the marked days. For example,
         * {1,0,1,0,0,0,0} joins mWeeksDay[0] and mWeeksDay[2] with a comma.
         */
        private String getweeks(int[] weeksDay) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            // mWeeksDay must have at least as many entries as the flag array, because each index i
            // is read from it. Any value other than 1 counts as not selected.
            for (int i = 0; i < weeksDay.length; i++) {
                if (weeksDay[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }
            }
            // The empty check comes first, so an all-zero week never reaches the substring call,
            // which needs at least one comma.
            return TextUtils.isEmpty(weekDay) ? getString(R.string.excute_current_day) : (all ? getString(R.string.every_day) : weekDay
                    .toString().substring(0, weekDay.toString().lastIndexOf(",")));
        }

        /**
         * Holds one row's views so that recycled rows skip findViewById; the cloud callback writes
         * into the holder it is given.
         */
        public class S1IftttViewHolder {
            TextView ifAllValue;
            TextView thenAllValue;
            GridView sensorIconGridView;
            GridView deviceIconGridView;
            TextView exectueTime;
            TextView theNextDayView;
            TextView exectueWeek;
            TextView keepTime;
            Button   enableButton;
        }

    }

    /**
     * Reads the full rule list from the device off the UI thread and replaces both shared lists on
     * success.
     */
    class GetIFTTTListTask extends AsyncTask<Void, Void, ByteResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a pull or a resume made
            // in the meantime sees the reload as running.
            mOnRefresh = true;
        }

        @Override
        protected ByteResult doInBackground(Void... params) {
            // The request is built against the current RmtApplaction.mControlDevice and sent
            // through the network SDK's blocking dispatch call.
            byte[] data = mBlNetworkDataParse.s1GetIfttt();
            String sendData = BLNetworkParser.setData(RmtApplaction.mControlDevice, data);
            String returnData = RmtApplaction.mBlNetworkSdk.requestDispatch(sendData);
            return BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnData);
        }

        @Override
        protected void onPostExecute(ByteResult resultData) {
            // Cleared before the result checks, so a failed or empty reply still allows the next
            // refresh.
            mOnRefresh = false;
            if (resultData != null) {
                if (resultData.getCode() == 0) {
                    ArrayList<S1IFTTT> s1iftttList = mBlNetworkDataParse.s1ParseIftttList(resultData.getData());
                    if (s1iftttList != null) {
                        mIftttList.clear();
                        mIftttList.addAll(s1iftttList);
                        // Refilled with one fresh entry per rule so that positions stay aligned
                        // with mIftttList.
                        mCloudIftttInfoList.clear();
                        for(int i = 0; i < mIftttList.size(); i++){
                            S1CloudIftttInfo s1CloudIftttInfo = new S1CloudIftttInfo();
                            mCloudIftttInfoList.add(s1CloudIftttInfo);
                        }
                        // The sensor list is refreshed from the device as well, so the names used
                        // by rows rendered after this point match the device.
                        mS1SensorInfoList.clear();
                        mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
                        mIFTTTAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Always closes the pull spinner, whether or not the reply was usable.
            mPullToRefreshScrollView.onRefreshComplete();
        }

    }

}
