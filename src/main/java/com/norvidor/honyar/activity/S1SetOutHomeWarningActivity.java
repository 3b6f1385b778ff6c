/*
 * Lets the user choose which alarm sensors stay armed while away and set an arming delay, then
 * sends both to the device in one request. On start it asks the device for two things. The system
 * config fills the delay switch and text. The sensor list fills the rows and a parallel protect
 * list kept in the same order. Row switches and the delay controls change only local state: the
 * sensor list, the protect list and config indexes 4 and 5. Save is refused until a config has
 * loaded. After that, SaveDataTask sends the delay, type and protect map and closes the page on
 * success.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtectMap;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLTimerAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 外出告警页面
 */
public class S1SetOutHomeWarningActivity extends TitleActivity {

    private ListView mSensorListView;
    private RelativeLayout mSetDelayTimeLayout;
    private TextView mDelayTimeView;
    private Button mBtnSetDelayTime;

    /**
     * Mirrors the delay switch. The click handler flips it, and initView sets it again from config
     * indexes 4 and 5, so the array decides the final state.
     */
    private boolean isSetDelay;

    private SensorListAdapter mSensorListAdapter;
    /**
     * Rows shown by the adapter, in reply order, without the filtered product IDs. An adapter
     * position indexes this list directly.
     */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();
    /**
     * Protect entries sent on save. Entry n belongs to sensor n of mS1SensorInfoList, and every
     * toggle in getView updates both at the same position.
     */
    private ArrayList<S1SensorProtect> mS1SensorProtectList = new ArrayList<S1SensorProtect>();
    /**
     * Used to wrap each request and unwrap its reply. SaveDataTask reads
     * RmtApplaction.mControlDevice directly instead of this field.
     */
    private ManageDevice mDevice;
    /**
     * Holds 32 zeros until the device config arrives. Index 4 and 5 are the delay minutes and
     * seconds, and index 0 is sent as the map type on save.
     */
    private int[] mS1ConfigArray = new int[32];
    /**
     * Becomes true only when a reply's config parses to a non-null array. Until then the save
     * button refuses to send.
     */
    private boolean mConfigLoaded;
    private String[] mMinArray = {"5", "10", "15", "30", "60", "120"};

    /**
     * Shared parser that builds each request payload and decodes each reply payload on this page.
     */
    private BLNetworkDataParse mBlNetworkDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_set_warning_layout);
        setBackVisible(R.drawable.back_white, R.color.white);
        setTitle(R.string.set_out_home_warning, R.color.white);
        setTitleBackgroundColor(getResources().getColor(
                R.color.sp_mini_title_bg));
        setBodyBG(R.color.color_common_bg);

        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mDevice = RmtApplaction.mControlDevice;

        // Views must be bound before setListener attaches handlers and before any callback calls
        // initView.
        findView();
        setListener();
        // Runs before the adapter exists. Its callback only calls initView, which does not touch
        // the list.
        queryCautionConfigTask();

        // The adapter must exist before querySensorListInfo, because that reply calls
        // notifyDataSetChanged on it.
        mSensorListAdapter = new SensorListAdapter();
        mSensorListView.setAdapter(mSensorListAdapter);

        // Both queries reply through callbacks, so the config and the sensor list can arrive in
        // either order.
        querySensorListInfo();

    }

    private void findView() {
        mBtnSetDelayTime = (Button) findViewById(R.id.btn_s1_warning_delay);
        mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
        mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);
        mSensorListView = (ListView) findViewById(R.id.out_home_sensor_list);
    }

    private void setListener() {
        // Toggles the delay switch by writing indexes 4 and 5 and redrawing through initView.
        mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (isSetDelay) {
                    isSetDelay = false;
                    if (mS1ConfigArray != null) {
                        // A delay of 0 minutes 0 seconds is what initView reads as switched off.
                        mS1ConfigArray[4] = 0;
                        mS1ConfigArray[5] = 0;
                    }
                    mBtnSetDelayTime
                            .setBackgroundResource(R.drawable.switch_off);
                } else {
                    isSetDelay = true;
                    if (mS1ConfigArray != null) {
                        // Switching on starts from 5 minutes 0 seconds.
                        mS1ConfigArray[4] = 5;
                        mS1ConfigArray[5] = 0;
                    }
                    mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
                }
                // initView redraws from the array. Switching on shows CommonUnit.toTime(5, 0), and
                // switching off clears the text.
                initView();
            }
        });
        mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The picker opens at the current delay. Its result is written back only into the
                // local array, and nothing goes to the device until save.
                BLTimerAlert.showMinAlert(S1SetOutHomeWarningActivity.this,
                        mS1ConfigArray[4], mS1ConfigArray[5],
                        new BLTimerAlert.OnMinAlertClick() {
                            @Override
                            public void onClick(int mintue, int second) {
                                if (mS1ConfigArray != null) {
                                    mS1ConfigArray[4] = mintue;
                                    mS1ConfigArray[5] = second;
                                }
                                // Only the text is refreshed here. The switch image and isSetDelay
                                // stay as they were.
                                mDelayTimeView.setText(CommonUnit.toTime(
                                        mintue, second));
                            }
                        });
            }
        });

        this.setRightButtonOnClick(R.string.save, R.color.white,
                new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        // Until a parsed config replaces the zero-filled array, a tap shows a
                        // network error and requests the config again instead of saving.
                        if (!mConfigLoaded) {
                            CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                                    R.string.err_network);
                            queryCautionConfigTask();
                            return;
                        }
                        // Save sends the delay and every sensor's protect value together.
                        new SaveDataTask().execute();
                    }
                });
    }

    /**
     * position addresses the adapter list and the device's cached list. index is the sensor's own
     * index as sent to the device.
     */
    private void setProtect(final int position, long index, int protect) {

        // The long index is narrowed to int for the request builder.
        String sendData = BLNetworkParser.setData(mDevice,
                mBlNetworkDataParse.s1SetSensorProtect((int) index, protect));

        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                // The dialog is created in onPreExecute and dismissed first in onPostExecute, so
                // it covers exactly one request.
                myProgressDialog = MyProgressDialog
                        .createDialog(S1SetOutHomeWarningActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                ByteResult resultData = BLNetworkParser.getByteResult(mDevice,
                        returnMSG);
                // A null result means no usable reply. A non-zero code is turned into a message by
                // ErrCodeParseUnit.
                if (resultData == null || resultData.getCode() != 0) {
                    if (resultData == null) {
                        CommonUnit.toastShow(
                                S1SetOutHomeWarningActivity.this,
                                R.string.err_network);
                    } else {
                        CommonUnit.toastShow(
                                S1SetOutHomeWarningActivity.this,
                                ErrCodeParseUnit.parser(
                                        S1SetOutHomeWarningActivity.this,
                                        resultData.getCode()));
                    }
                } else {
                    // On code 0 the reply payload is parsed. If parsing yields null, neither list
                    // changes and no message is shown.
                    S1SensorProtect s1SensorProtect = mBlNetworkDataParse
                            .s1ParseSensorProtect(resultData.getData());
                    // Both copies take the attribute the device reports back, not the value
                    // requested.
                    if (s1SensorProtect != null) {
                        mS1SensorInfoList.get(position).setProtect(
                                s1SensorProtect.getAttr());
                        mDevice.getS1SensorInfoList().get(position)
                                .setProtect(s1SensorProtect.getAttr());
                    }

                }

            }
        });

    }

    /**
     * Asks the device for its full sensor list, which feeds both the rows and the protect list.
     */
    private void querySensorListInfo() {
        String sendData = BLNetworkParser.setData(mDevice,
                mBlNetworkDataParse.s1GetSensorList());

        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog
                        .createDialog(S1SetOutHomeWarningActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                myProgressDialog.dismiss();
                ByteResult resultData = BLNetworkParser.getByteResult(mDevice,
                        returnMSG);
                // There are three outcomes: no usable reply, code 0 with data, or a device error
                // code turned into a message.
                if (resultData == null) {
                    CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                            R.string.err_network);
                } else if (resultData.getCode() == 0) {
                    // A null parse leaves the rows unchanged and shows no message.
                    ArrayList<S1SensorInfo> list = mBlNetworkDataParse
                            .s1ParseSensorList(resultData.getData());
                    if (list != null) {
                        mS1SensorInfoList.clear();
                        // 跳过产品 ID 为 0x0091 和 0x0051 的传感器
                        for (S1SensorInfo s1SensorInfo : list) {
                            if (s1SensorInfo.getProduct_id() != 0x0091
                                    && (s1SensorInfo.getProduct_id() != 0x0051)) {
                                mS1SensorInfoList.add(s1SensorInfo);
                            }
                        }
                        // Entries are appended in the same order as mS1SensorInfoList, so one
                        // adapter position addresses both lists.
                        for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
                            // Each entry starts from the sensor's own index and its current
                            // protect value. Saving without any toggles therefore sends back what
                            // the device reported.
                            S1SensorProtect protect = new S1SensorProtect();
                            protect.setIndex((int) s1SensorInfo.getIndex());
                            protect.setAttr(s1SensorInfo.getProtect());
                            mS1SensorProtectList.add(protect);
                        }
                        // The adapter reads mS1SensorInfoList directly, so this refresh is what
                        // makes the new rows appear.
                        mSensorListAdapter.notifyDataSetChanged();
                    }

                } else {
                    CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                            ErrCodeParseUnit.parser(
                                    S1SetOutHomeWarningActivity.this,
                                    resultData.getCode()));
                }

            }
        });
    }

    /**
     * Fetches the system config that holds the delay and the map type. It runs at start and again
     * whenever save is tapped before a config has loaded.
     */
    private void queryCautionConfigTask() {

        String sendData = BLNetworkParser.setData(mDevice,
                mBlNetworkDataParse.s1GetSystemConfig());

        RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
            // No dialog is shown for this request, unlike the other queries.
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String returnMSG) {
                ByteResult resultData = BLNetworkParser.getByteResult(mDevice,
                        returnMSG);
                // On failure the page keeps its current config and shows an error. A null parse
                // keeps the previous array.
                if (resultData != null && resultData.getCode() == 0) {
                    // The parsed array is read by fixed index: 0 for the type, 4 and 5 for the
                    // delay.
                    int[] s1ConfigArray = mBlNetworkDataParse
                            .s1parseSystemConfig(resultData.getData());
                    if (s1ConfigArray != null) {
                        mS1ConfigArray = s1ConfigArray;
                        mConfigLoaded = true;
                    }
                    // initView runs even when parsing gave null, and then redraws from the
                    // previous array.
                    initView();
                } else {
                    CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                            R.string.err_network);
                }
            }
        });
    }

    /**
     * The switch and the delay text are both derived from indexes 4 and 5. Zero in both means no
     * delay.
     */
    private void initView() {
        if (mS1ConfigArray != null) {
            if (mS1ConfigArray[4] == 0 && mS1ConfigArray[5] == 0) {
                isSetDelay = false;
                mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
                mDelayTimeView.setText("");
            } else {
                isSetDelay = true;
                // Any non-zero part counts as on. For example, 0 minutes and 30 seconds turns the
                // switch on and shows CommonUnit.toTime(0, 30).
                mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
                mDelayTimeView.setText(CommonUnit.toTime(mS1ConfigArray[4],
                        mS1ConfigArray[5]));
            }
        }

    }

    /**
     * Builds the protect map from the delay (indexes 4, 5), the type (index 0) and the protect
     * list. It closes the page only when the device answers with code 0.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, ByteResult> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog stays up for the whole blocking request and is dismissed in
            // onPostExecute.
            myProgressDialog = MyProgressDialog
                    .createDialog(S1SetOutHomeWarningActivity.this);
            myProgressDialog.setMessage(R.string.setting);
            myProgressDialog.show();
        }

        @Override
        protected ByteResult doInBackground(Void... params) {
            // The map is built from local state as it is when the task runs: the delay from the
            // array, plus the protect list as edited by the rows.
            S1SensorProtectMap s1SensorProtectMap = new S1SensorProtectMap();
            s1SensorProtectMap.setDelayMin(mS1ConfigArray[4]);
            s1SensorProtectMap.setDelaySec(mS1ConfigArray[5]);
            s1SensorProtectMap.setMap(mS1SensorProtectList);
            // The type is the device's own value at index 0, which this page never changes.
            s1SensorProtectMap.setType((mS1ConfigArray[0]));
            String sendData = BLNetworkParser.setData(
                    RmtApplaction.mControlDevice,
                    mBlNetworkDataParse
                            .s1SetQuerySensorPritectMap(s1SensorProtectMap));

            // requestDispatch returns only after the reply, which is why this runs in
            // doInBackground.
            return BLNetworkParser
                    .getByteResult(RmtApplaction.mControlDevice,
                            RmtApplaction.mBlNetworkSdk
                                    .requestDispatch(sendData));
        }

        @Override
        protected void onPostExecute(ByteResult resultData) {
            super.onPostExecute(resultData);
            myProgressDialog.dismiss();
            // Errors are handled as in the other requests: null gives a network error, and a
            // non-zero code gives the parsed message.
            if (resultData == null || resultData.getCode() != 0) {
                if (resultData == null) {
                    CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                            R.string.err_network);
                } else {
                    CommonUnit.toastShow(S1SetOutHomeWarningActivity.this,
                            ErrCodeParseUnit.parser(
                                    S1SetOutHomeWarningActivity.this,
                                    resultData.getCode()));
                }
            } else {
                // The page closes only on success. On failure it stays open with the local edits
                // kept, so the user can save again.
                finish();
            }
        }

    }

    /**
     * One row per entry of mS1SensorInfoList, each with the sensor name and an arm switch.
     */
    private class SensorListAdapter extends BaseAdapter {

        public SensorListAdapter() {

        }

        @Override
        public int getCount() {
            return mS1SensorInfoList.size();
        }

        @Override
        public S1SensorInfo getItem(int position) {
            return mS1SensorInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder viewHolder;
            // Each row is inflated once and its views are cached in the tag, so a recycled row
            // skips the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.select_switch_on_off_item_layout, null);
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.item_name);
                viewHolder.btnSwitch = (ImageButton) convertView
                        .findViewById(R.id.btn_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.btnSwitch.setVisibility(View.VISIBLE);
            // Held as final so the click listener below reads and updates this row's sensor.
            final S1SensorInfo mS1SensorInfo = getItem(position);

            try {
                // The name arrives as bytes and is decoded as UTF-8. If decoding throws, a
                // recycled row keeps its previous text.
                viewHolder.textView.setText(new String(mS1SensorInfo.getName(),
                        "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Protect values 2 and 3 both count as on. Any other value shows as off.
            if (mS1SensorInfo.getProtect() == 2
                    || mS1SensorInfo.getProtect() == 3) {
                viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.btnSwitch
                        .setBackgroundResource(R.drawable.switch_off);
            }

            // A final copy lets the click listener change this row's button.
            final ViewHolder holder = viewHolder;
            // The listener is replaced on every bind, so a recycled row acts on its current
            // position.
            viewHolder.btnSwitch.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {

                    // Toggle rules: 3 or 2 become 0, 1 becomes 3, and anything else becomes 2. The
                    // sensor and its protect entry are updated together. The change is local until
                    // save.
                    if (mS1SensorInfo.getProtect() == 3) {
                        holder.btnSwitch
                                .setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(0);
                        mS1SensorInfo.setProtect(0);
                    } else if (mS1SensorInfo.getProtect() == 2) {
                        holder.btnSwitch
                                .setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(0);
                        mS1SensorInfo.setProtect(0);
                    } else if (mS1SensorInfo.getProtect() == 1) {
                        holder.btnSwitch
                                .setBackgroundResource(R.drawable.switch_on);
                        // Tracing taps from 1: it becomes 3, then 0, then 2, then 0 again. After
                        // the first change a sensor only moves between 0 and 2.
                        mS1SensorProtectList.get(position).setAttr(3);
                        mS1SensorInfo.setProtect(3);
                    } else {
                        holder.btnSwitch
                                .setBackgroundResource(R.drawable.switch_on);
                        mS1SensorProtectList.get(position).setAttr(2);
                        mS1SensorInfo.setProtect(2);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the row's name text and switch button, kept in the row's tag between binds.
         */
        class ViewHolder {
            TextView textView;
            ImageButton btnSwitch;
        }

    }

}
