/*
 * Lets the user build the command list that an S1 rule (mIftttInfo) will run, then passes the rule
 * on to S1AddIFTTTActivity when Save is pressed. A background task loads the candidate devices and
 * IR sub-devices from the local database into two lists. Tapping a plug, switch or multi-key
 * device turns the choice into a control payload here. M1, IR and SL devices open their own
 * screens, and the payload picked there is read back from a new intent in getIntentData. Scenes
 * come back from S1SelectSceneActivity as a replaced rule. Each change edits the rule's command
 * lists in place and then redraws the command rows through initCommandView, sorted by their order
 * values.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.DataPassthroughtUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1CommandDevicelInfo;
import com.norvidor.honyar.net.data.S1CommandSceneInfo;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements long click so that every command row drawn here can be deleted through onLongClick,
 * which is registered on each row in addDeviceView and addSceneView.
 */
public class S1SelectCommandActivity extends TitleActivity implements View.OnLongClickListener {
    /**
     * Tapping this opens the scene picker with request code 2.
     */
    private LinearLayout         mSceneLayout;
    /**
     * Container for one row per chosen command; initCommandView clears and refills it after every
     * change.
     */
    private LinearLayout         mSelectDeviceLayout;
    /**
     * Header above the command rows, visible only while at least one command exists.
     */
    private View                 mHeardView;
    private ListView             mDeviceListView;
    private ListView             mRmListView;

    /**
     * Created in initDataBase before LoadDeviceTask runs; if creation throws, these stay null.
     */
    private ManageDeviceDao      mManageDeviceDao;
    private SubIRTableDataDao    mSubIRTableDataDao;

    private SpAdapter            mSpAdapter;
    private Rm2Adapter           mRm2Adapter;

    private BitmapUtils          mBitmapUtils;

    /**
     * The rule being edited, updated in place by adding and removing commands; the scene picker's
     * result replaces it wholesale.
     */
    private S1CloudIftttInfo     mIftttInfo;

    /**
     * Backing lists for the two adapters; only the main thread changes them, in onPostExecute,
     * addDeviceCommand and onLongClick.
     */
    private List<ManageDevice>   mDeviceList      = new ArrayList<ManageDevice>();
    private List<SubIRTableData> mRm2List         = new ArrayList<SubIRTableData>();

    /**
     * Filled off the main thread by LoadDeviceTask and copied into the displayed lists only in
     * onPostExecute.
     */
    private List<ManageDevice>   mQueryDeviceList = new ArrayList<ManageDevice>();
    private List<SubIRTableData> mQueryRm2List    = new ArrayList<SubIRTableData>();
    /**
     * Sorted order values of all device and scene commands, rebuilt by initOrderList; its last
     * element plus one is the order given to the next command.
     */
    private List<Integer>        mOrderList       = new ArrayList<Integer>();

    private BLNetworkDataParse   mBlNetworkDataParse;
    private BLHoneyWellDataParse mBlHoneyWellDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s1_select_command_layout);
        setTitle(R.string.select_order, R.color.white);
        setBackVisible(R.drawable.back_white, R.color.white);
        setBodyBG(R.color.color_common_bg);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

        // The rule arrives as a serializable extra under "INTENT_ACTION"; later code dereferences
        // it without a null check, so the caller has to supply it.
        mIftttInfo = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mBlHoneyWellDataParse = new BLHoneyWellDataParse();

        // Views are found before listeners are attached, and the DAOs and adapters exist before
        // LoadDeviceTask starts, so the task can query and its onPostExecute can notify the
        // adapters.
        findView();
        setListener();
        initDataBase();
        mSpAdapter = new SpAdapter();
        mRm2Adapter = new Rm2Adapter();
        mDeviceListView.setAdapter(mSpAdapter);
        mRmListView.setAdapter(mRm2Adapter);
        new LoadDeviceTask().execute();

        // Draws the commands already in the rule right away, without waiting for the device list
        // to load.
        initCommandView();
    }

    private void findView() {
        mHeardView = findViewById(R.id.head_line_view);
        mSceneLayout = (LinearLayout) findViewById(R.id.scene_layout);
        mSelectDeviceLayout = (LinearLayout) findViewById(R.id.device_layout);
        mDeviceListView = (ListView) findViewById(R.id.sp_lsit);
        mRmListView = (ListView) findViewById(R.id.rm_lsit);
    }

    private void setListener() {
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDeviceList, the same list SpAdapter renders, so the tapped row
                // and the device stay aligned.
                final ManageDevice device = mDeviceList.get(position);
                // Single-channel plugs and the one-way switch only offer on and off, built from
                // two formatted strings.
                if (device.getDeviceType() == DeviceType.SPMINI || device.getDeviceType() == DeviceType.SP2_10A || device.getDeviceType() == DeviceType.SP2_16A || device.getDeviceType() == DeviceType.SWITCH1) {
                    final String mDialogMsg[] = { getString(R.string.format_device_open, mDeviceList.get(position).getDeviceName()),
                            getString(R.string.format_device_close, mDeviceList.get(position).getDeviceName()) };
                    BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.select_order), mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only the two listed entries produce a command; any other index
                            // returned by the dialog is ignored.
                            if (whichButton < mDialogMsg.length) {
                                byte data[];
                                // Index 0 means on and 1 means off, so the command name ends with
                                // the open or close label accordingly.
                                String name = device.getDeviceName() + " " + getString(whichButton == 0 ? R.string.open : R.string.close);
                                // SWITCH1 is encoded by the HoneyWell parser on channel 0, and the
                                // plugs by the SP2 encoder; both receive 1 for on and 0 for off.
                                if (device.getDeviceType() == DeviceType.SWITCH1) {
                                    data = mBlHoneyWellDataParse.honyWellSwitchControl(0, whichButton == 0 ? 1 : 0);
                                } else {
                                    data = mBlNetworkDataParse.BLSP2SwitchControlBytes(whichButton == 0 ? 1 : 0);
                                }
                                addDeviceCommand(device, data, name);
                            }
                        }
                    }, null);
                } else if (device.getDeviceType() == DeviceType.SWITCH2) {
                    // The two-way switch offers a per-channel on/off menu in honyarSwitchTwo.
                    honyarSwitchTwo(device);
                } else if (device.getDeviceType() == DeviceType.M1) {
                    // M1 commands are chosen on SelectM1Activity, which receives the device and
                    // the type of RmtApplaction.mControlDevice.
                    Intent intent = new Intent();
                    Log.e("selectCommand", device.toString());
                    intent.putExtra("INTENT_DEVICE", device);
                    intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
                    intent.setClass(S1SelectCommandActivity.this, SelectM1Activity.class);
                    startActivity(intent);
                } else if (device.getDeviceType() == DeviceType.MS3) {
                    honyarMs1(device);
                } else if (device.getDeviceType() == DeviceType.MS4 || device.getDeviceType() == DeviceType.NEW_MS4) {
                    honyarMs4(device);
                } else if (device.getDeviceType() == DeviceType.SL_SCENE_A || device.getDeviceType() == DeviceType.SL_SCENE_B || device.getDeviceType() == DeviceType.SL_MAIN_D800 || device.getDeviceType() == DeviceType.SL_MAIN_D480) {
                    loginSl(device);
                }
            }
        });
        mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The sub-device's getDeviceMac() value is used as the primary key to load the
                    // owning IR device for the menu screen.
                    ManageDevice manageDevice = mManageDeviceDao.queryForId(mRm2List.get(position).getDeviceMac());
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
                    intent.putExtra("INTENT_DEVICE", manageDevice);
                    // Both flags go to SelectRmMenuActivity together with the sub-device itself,
                    // so that screen knows it is picking a command for this rule.
                    intent.putExtra("INTENT_FROM_EAIR", true);
                    intent.putExtra("INTENT_FROM_SCENE", true);
                    intent.putExtra("INTENT_SUB_RM", (Serializable) mRm2List.get(position));
                    intent.setClass(S1SelectCommandActivity.this, SelectRmMenuActivity.class);
                    startActivity(intent);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // The request code 2 here must match the check in onActivityResult.
        mSceneLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIftttInfo);
                intent.setClass(S1SelectCommandActivity.this, S1SelectSceneActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Save moves on only while the total command count is within the limit, and it
                // finishes this screen after starting the next.
                if (checkCommandLength()) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_ACTION", mIftttInfo);
                    intent.setClass(S1SelectCommandActivity.this, S1AddIFTTTActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Logs in to the SL device through LoginUnit, and opens SelectHonyarSlNewActivity only from
     * the success callback, using the device object that the callback supplies.
     */
    private void loginSl(ManageDevice manageDevice) {
        new LoginUnit(S1SelectCommandActivity.this, getHelper()).slLogin(manageDevice, new LoginUnit.LoginCallBack() {

            @Override
            public void success(ManageDevice manageDevice) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
                intent.putExtra("INTENT_DEVICE", manageDevice);
                intent.putExtra("INTENT_FROM_EAIR", true);
                intent.setClass(S1SelectCommandActivity.this, SelectHonyarSlNewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Entries 0 to 3 are keys that lead to a second on/off menu; entry 4 maps to action 8 and any
     * later entry to action 9 in selectHonaryMs1.
     */
    private void honyarMs1(final ManageDevice manageDevice) {
        final String itemStrings[] = getResources().getStringArray(R.array.honyar_ms1_array);
        BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton < itemStrings.length) {
                    if (whichButton < 4) {
                        honyarMs1SelectOnOff(manageDevice, itemStrings[whichButton], whichButton);
                    } else {
                        overridePendingTransition(0, R.anim.roll_down);
                        selectHonaryMs1(manageDevice, manageDevice.getDeviceName() + " " + itemStrings[whichButton], whichButton == 4 ? 8 : 9);
                    }
                }
            }
        }, null).show();
    }

    /**
     * The first four labels are user names stored in the "ms4name" preferences under the MAC
     * followed by 1 to 4. Defaults are S1 to S4 for MS4 and K1, K2, K3 and USB for NEW_MS4.
     * Entries 4 and 5 are the all-off and all-on labels, which become actions 8 and 9.
     */
    private void honyarMs4(final ManageDevice manageDevice) {
        SharedPreferences mMS4NameSharedPreferences = getSharedPreferences("ms4name", MODE_PRIVATE);
        final String itemStrings[] = new String[6];
        if (manageDevice.getDeviceType() == DeviceType.MS4) {
            // Only MS4 and NEW_MS4 reach this method, so one of the two branches always fills
            // entries 0 to 3.
            itemStrings[0] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "1", "S1");
            itemStrings[1] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "2", "S2");
            itemStrings[2] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "3", "S3");
            itemStrings[3] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "4", "S4");
        } else if (manageDevice.getDeviceType() == DeviceType.NEW_MS4) {
            itemStrings[0] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "1", "K1");
            itemStrings[1] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "2", "K2");
            itemStrings[2] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "3", "K3");
            itemStrings[3] = mMS4NameSharedPreferences.getString(manageDevice.getDeviceMac() + "4", "USB");
        }
        itemStrings[4] = getString(R.string.all_off);
        itemStrings[5] = getString(R.string.all_on);
        BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton < itemStrings.length) {
                    if (whichButton < 4) {
                        honyarMs4SelectOnOff(manageDevice, itemStrings[whichButton], whichButton);
                    } else {
                        overridePendingTransition(0, R.anim.roll_down);
                        selectHonaryMs4(manageDevice, manageDevice.getDeviceName() + " " + itemStrings[whichButton], whichButton == 4 ? 8 : 9);
                    }
                }
            }
        }, null).show();
    }

    /**
     * Combines the key index and the status index into one action number, action = key * 2 +
     * status; for example key 2 with status 1 gives 5. The name joins the device name, key label
     * and status label with no spaces.
     */
    private void honyarMs1SelectOnOff(final ManageDevice manageDevice, final String keyArray, final int position) {
        final String itemStrings[] = getResources().getStringArray(R.array.sp_status);
        BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton < itemStrings.length) {

                    // Status indices outside sp_status are ignored by the bounds check above.
                    selectHonaryMs1(manageDevice, manageDevice.getDeviceName() + keyArray + itemStrings[whichButton], position * 2 + whichButton);
                }
            }
        }, null).show();
    }

    /**
     * Same action formula as the MS3 version, but the result is handed to the MS4 encoder.
     */
    private void honyarMs4SelectOnOff(final ManageDevice manageDevice, final String keyArray, final int position) {
        final String itemStrings[] = getResources().getStringArray(R.array.sp_status);
        BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton < itemStrings.length) {

                    selectHonaryMs4(manageDevice, manageDevice.getDeviceName() + keyArray + itemStrings[whichButton], position * 2 + whichButton);
                }
            }
        }, null).show();
    }

    /**
     * Maps an action number to an MS3 channel and state, where the second argument is the action's
     * parity. Actions 0-1 give channel 3, 2-3 give 0, 4-5 give 1, 6-7 give 2, 8 gives (4,0), and
     * anything else gives (4,1). For example, action 5 encodes (1,1).
     */
    private void selectHonaryMs1(final ManageDevice manageDevice, String name, int action) {
        BLHonyarDataParse honyarDataParse = new BLHonyarDataParse();
        byte data[];
        if (action == 0) {
            data = honyarDataParse.honyarMs3SwitchControl(3, 0);
        } else if (action == 1) {
            data = honyarDataParse.honyarMs3SwitchControl(3, 1);
        } else if (action == 2) {
            data = honyarDataParse.honyarMs3SwitchControl(0, 0);
        } else if (action == 3) {
            data = honyarDataParse.honyarMs3SwitchControl(0, 1);
        } else if (action == 4) {
            data = honyarDataParse.honyarMs3SwitchControl(1, 0);
        } else if (action == 5) {
            data = honyarDataParse.honyarMs3SwitchControl(1, 1);
        } else if (action == 6) {
            data = honyarDataParse.honyarMs3SwitchControl(2, 0);
        } else if (action == 7) {
            data = honyarDataParse.honyarMs3SwitchControl(2, 1);
        } else if (action == 8) {
            data = honyarDataParse.honyarMs3SwitchControl(4, 0);
        } else {
            data = honyarDataParse.honyarMs3SwitchControl(4, 1);
        }

        addDeviceCommand(manageDevice, data, name);
    }

    /**
     * Channel is action / 2 + 1 and state is the parity; for example, action 3 gives (2,1). Action
     * 8 gives (5,0), and any other value past 7 gives (5,1).
     */
    private void selectHonaryMs4(final ManageDevice manageDevice, String name, int action) {
        BLHonyarDataParse honyarDataParse = new BLHonyarDataParse();
        byte data[];
        if (action == 0) {
            data = honyarDataParse.honyarMs4SwitchControlState(1, 0);
        } else if (action == 1) {
            data = honyarDataParse.honyarMs4SwitchControlState(1, 1);
        } else if (action == 2) {
            data = honyarDataParse.honyarMs4SwitchControlState(2, 0);
        } else if (action == 3) {
            data = honyarDataParse.honyarMs4SwitchControlState(2, 1);
        } else if (action == 4) {
            data = honyarDataParse.honyarMs4SwitchControlState(3, 0);
        } else if (action == 5) {
            data = honyarDataParse.honyarMs4SwitchControlState(3, 1);
        } else if (action == 6) {
            data = honyarDataParse.honyarMs4SwitchControlState(4, 0);
        } else if (action == 7) {
            data = honyarDataParse.honyarMs4SwitchControlState(4, 1);
        } else if (action == 8) {
            data = honyarDataParse.honyarMs4SwitchControlState(5, 0);
        } else {
            data = honyarDataParse.honyarMs4SwitchControlState(5, 1);
        }
        // Unlike the MS3 path, MS4 payloads are wrapped by packageV2Data before being stored.
        data = DataPassthroughtUnit.packageV2Data(data);
        addDeviceCommand(manageDevice, data, name);
    }

    /**
     * Counts every device command plus every item inside each scene command, and rejects the list
     * with a toast above 8. For example, 5 device commands and one scene holding 4 items give 9,
     * which is rejected.
     */
    private boolean checkCommandLength() {
        boolean result = true;
        int commandLen = mIftttInfo.getCommandInfo().getDeviceCommandList().size();
        for (S1CommandSceneInfo sceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
            commandLen += sceneInfo.getContent().size();
        }
        if (commandLen > 8) {
            CommonUnit.toastShow(this, R.string.max_s1_command_list);
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the scene picker is handled, and the returned rule replaces the
        // current one completely, device commands included.
        if (resultCode == RESULT_OK && requestCode == 2) {
            mIftttInfo = (S1CloudIftttInfo) data.getSerializableExtra("INTENT_ACTION");
            initCommandView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }

    /**
     * Reads a command picked on another screen. For RM, RM_HOME and RM_PRO the extra is a CodeData
     * whose IR code is wrapped in BLRM2Irda and encoded. Every other type carries raw payload
     * bytes under the same key. The command name always comes from "INTENT_NAME", and an intent
     * without a device is ignored.
     */
    private void getIntentData(Intent intent) {
        byte deviceData[];
        ManageDevice mSelectDevice = (ManageDevice) intent.getSerializableExtra("INTENT_DEVICE");
        Log.e("getIntentData", String.valueOf(mSelectDevice));
        if (mSelectDevice != null) {
            if (mSelectDevice.getDeviceType() == DeviceType.RM2 || mSelectDevice.getDeviceType() == DeviceType.RM_HOME || mSelectDevice.getDeviceType() == DeviceType.RM_PRO) {
                CodeData selectCode = (CodeData) intent.getSerializableExtra("INTENT_CODE_DATA");
                BLRM2Irda rm2Irda = new BLRM2Irda();
                rm2Irda.irda = selectCode.getIrCode();
                deviceData = mBlNetworkDataParse.BLRM2IrdaSendBytes(rm2Irda);
                addDeviceCommand(mSelectDevice, deviceData, intent.getStringExtra("INTENT_NAME"));
            } else if (mSelectDevice.getDeviceType() == DeviceType.M1) {
                deviceData = intent.getByteArrayExtra("INTENT_CODE_DATA");
                addDeviceCommand(mSelectDevice, deviceData, intent.getStringExtra("INTENT_NAME"));
            } else if (mSelectDevice.getDeviceType() == DeviceType.SL_SCENE_A || mSelectDevice.getDeviceType() == DeviceType.SL_SCENE_B || mSelectDevice.getDeviceType() == DeviceType.SL_MAIN_D800 || mSelectDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                deviceData = intent.getByteArrayExtra("INTENT_CODE_DATA");
                addDeviceCommand(mSelectDevice, deviceData, intent.getStringExtra("INTENT_NAME"));
            } else {
                deviceData = intent.getByteArrayExtra("INTENT_CODE_DATA");
                addDeviceCommand(mSelectDevice, deviceData, intent.getStringExtra("INTENT_NAME"));
            }
        }
    }

    /**
     * Builds a device command from the payload and the device's identity, with the MAC stored
     * without colons and the public key bytes converted to a String using the default charset.
     */
    private void addDeviceCommand(ManageDevice device, byte[] data, String commandName) {
        S1CommandDevicelInfo commandDevicelInfo = new S1CommandDevicelInfo();
        commandDevicelInfo.setCommand(CommonUnit.parseData(data));
        commandDevicelInfo.setCommandName(commandName);
        commandDevicelInfo.setDeviceType(device.getDeviceType());
        commandDevicelInfo.setMac(CommonUnit.removeColon(device.getDeviceMac()));
        commandDevicelInfo.setTerminalId(device.getTerminalId());
        commandDevicelInfo.setPublicKey(new String(device.getPublicKey()));
        // The next order is the highest existing order plus one; for example, orders [0, 1, 4]
        // give 5. This relies on mOrderList being current, which initCommandView keeps true after
        // each change.
        commandDevicelInfo.setOrder(mOrderList.isEmpty() ? 0 : mOrderList.get(mOrderList.size() - 1) + 1);
        // multi-key devices stay in the list so that further keys can be chosen
        if (device.getDeviceType() != DeviceType.MS4 && device.getDeviceType() != DeviceType.NEW_MS4 && device.getDeviceType() != DeviceType.MS3) {
            // Breaking right after the remove avoids continuing the for-each over a list that was
            // just modified, which would throw ConcurrentModificationException.
            for (ManageDevice manageDevice : mDeviceList) {
                if (manageDevice.getDeviceMac().equals(device.getDeviceMac())) {
                    mDeviceList.remove(manageDevice);
                    mSpAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // The command list is edited in place, and then the rows are redrawn, which also refreshes
        // mOrderList for the next call.
        mIftttInfo.getCommandInfo().getDeviceCommandList().add(commandDevicelInfo);
        initCommandView();
    }

    /**
     * Six entries map to channel index / 2 and state index % 2; for example, entry 3 gives (1,1).
     * Any index past 4 gives (2,1).
     */
    private void honyarSwitchTwo(final ManageDevice manageDevice) {
        final String itemStrings[] = getResources().getStringArray(R.array.honyar_switch2_array);
        BLListAlert.showAlert(S1SelectCommandActivity.this, getString(R.string.please_choose), itemStrings, new BLListAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton < itemStrings.length) {
                    BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();

                    byte[] data;
                    if (whichButton == 0) {
                        data = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
                    } else if (whichButton == 1) {
                        data = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
                    } else if (whichButton == 2) {
                        data = blHoneyWellDataParse.honyWellSwitchControl(1, 0);
                    } else if (whichButton == 3) {
                        data = blHoneyWellDataParse.honyWellSwitchControl(1, 1);
                    } else if (whichButton == 4) {
                        data = blHoneyWellDataParse.honyWellSwitchControl(2, 0);
                    } else {
                        data = blHoneyWellDataParse.honyWellSwitchControl(2, 1);
                    }
                    addDeviceCommand(manageDevice, data, manageDevice.getDeviceName() + " " + itemStrings[whichButton]);
                }
            }
        }).show();
    }

    /**
     * Rebuilds all command rows from scratch. Each sorted order value inflates a row, which is
     * filled from the first device command and the first scene command carrying that order.
     */
    private void initCommandView() {
        mSelectDeviceLayout.removeAllViews();
        initOrderList();
        for (Integer order : mOrderList) {
            View selectDeviceView = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
            for (S1CommandDevicelInfo s1CommandDevicelInfo : mIftttInfo.getCommandInfo().getDeviceCommandList()) {
                if (s1CommandDevicelInfo.getOrder() == order) {
                    addDeviceView(s1CommandDevicelInfo, selectDeviceView);
                    break;
                }
            }
            for (S1CommandSceneInfo s1CommandSceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
                if (s1CommandSceneInfo.getOrder() == order) {
                    addSceneView(s1CommandSceneInfo, selectDeviceView);
                    break;
                }
            }
        }

        mHeardView.setVisibility(mOrderList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills a row from the stored device found by the command's colon-formatted MAC. If no stored
     * device matches, the row keeps its layout defaults but is still tagged and added.
     */
    private void addDeviceView(S1CommandDevicelInfo s1CommandDevicelInfo, View selectDeviceView) {
        ImageView iconView = (ImageView) selectDeviceView.findViewById(R.id.icon);
        TextView deviceView = (TextView) selectDeviceView.findViewById(R.id.name);
        TextView commandNameView = (TextView) selectDeviceView.findViewById(R.id.command_name);

        try {
            ManageDevice mDevice = mManageDeviceDao.getDeviceByMac(CommonUnit.toMacFormat(s1CommandDevicelInfo.getMac()));
            if (mDevice != null) {
                deviceView.setText(mDevice.getDeviceName());
                // Device icons are read from DEVICE_ICON_PATH as the MAC without colons plus
                // ".png".
                mBitmapUtils.display(iconView, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac()) + ".png");
                commandNameView.setText(s1CommandDevicelInfo.getCommandName());
                commandNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The tag carries the command itself, which onLongClick uses to find what to delete.
        selectDeviceView.setTag(s1CommandDevicelInfo);
        selectDeviceView.setOnLongClickListener(this);
        mSelectDeviceLayout.addView(selectDeviceView);
    }

    /**
     * Scene rows hide the command name. The icon file is scene_<id>.png under SCENE_ICON_PATH,
     * cropped to a circle once it loads, and on failure the default scene image is set as the
     * background.
     */
    private void addSceneView(S1CommandSceneInfo s1CommandSceneInfo, View selectDeviceView) {
        ImageView iconView = (ImageView) selectDeviceView.findViewById(R.id.icon);
        TextView deviceView = (TextView) selectDeviceView.findViewById(R.id.name);
        TextView commandNameView = (TextView) selectDeviceView.findViewById(R.id.command_name);

        deviceView.setText(s1CommandSceneInfo.getName());
        commandNameView.setVisibility(View.GONE);
        mBitmapUtils.display(iconView, Settings.SCENE_ICON_PATH + File.separator + "scene_" + s1CommandSceneInfo.getId() + ".png", new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                ((ImageView) view).setImageBitmap(BitmapUtil.toImageCircle(bitmap));
            }

            @Override
            public void onLoadFailed(View view, String arg1, Drawable arg2) {
                view.setBackgroundResource(R.drawable.default_scene4);
            }
        });
        selectDeviceView.setTag(s1CommandSceneInfo);
        selectDeviceView.setOnLongClickListener(this);
        mSelectDeviceLayout.addView(selectDeviceView);
    }

    /**
     * Returns true when a device with exactly this MAC string is already listed, so a deleted
     * command does not restore a duplicate row.
     */
    private boolean checkDevice(String mac) {
        boolean result = false;
        for (ManageDevice manageDevice : mDeviceList) {
            if (manageDevice.getDeviceMac().equals(mac)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Asks for confirmation, and button 0 deletes the tapped command. The tag is either a device
     * or a scene command, and each cast is tried in its own try, so a cast that does not match is
     * only logged. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(final View v) {
        BLAlert.showAlert(this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {
                    try {
                        S1CommandDevicelInfo commandDevicelInfo = (S1CommandDevicelInfo) v.getTag();
                        if (commandDevicelInfo != null) {
                            mIftttInfo.getCommandInfo().getDeviceCommandList().remove(commandDevicelInfo);
                            ManageDevice device = mManageDeviceDao.getDeviceByMac(CommonUnit.toMacFormat(commandDevicelInfo.getMac()));
                            // IR devices are skipped because they are listed as sub-devices in the
                            // other list. Other devices return to the tap list unless already
                            // present, which covers the multi-key devices that are never removed.
                            if (device != null && device.getDeviceType() != DeviceType.RM2 && device.getDeviceType() != DeviceType.RM_HOME && device.getDeviceType() != DeviceType.RM_PRO && !checkDevice(device.getDeviceMac())) {
                                mDeviceList.add(device);
                                mSpAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        Log.i("---->", e.getMessage(), e);
                    }
                    try {
                        S1CommandSceneInfo commandSceneInfo = (S1CommandSceneInfo) v.getTag();
                        if (commandSceneInfo != null) {
                            mIftttInfo.getCommandInfo().getSceneCommandList().remove(commandSceneInfo);
                        }
                    } catch (Exception e) {
                        Log.i("---->", e.getMessage(), e);
                    }
                }
                // Redraws even when the dialog was dismissed without deleting.
                initCommandView();
            }
        });
        return true;
    }

    /**
     * Collects order values from both command lists and sorts them ascending, so rows are drawn
     * and new orders assigned by position, not by type.
     */
    private void initOrderList() {
        mOrderList.clear();
        for (S1CommandDevicelInfo s1CommandDevicelInfo : mIftttInfo.getCommandInfo().getDeviceCommandList()) {
            mOrderList.add(s1CommandDevicelInfo.getOrder());
        }
        for (S1CommandSceneInfo s1CommandSceneInfo : mIftttInfo.getCommandInfo().getSceneCommandList()) {
            mOrderList.add(s1CommandSceneInfo.getOrder());
        }
        Collections.sort(mOrderList);
    }

    /**
     * Exceptions here are swallowed, leaving the DAOs null.
     */
    private void initDataBase() {
        try {
            mManageDeviceDao = new ManageDeviceDao(getHelper());
            mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
        } catch (Exception e) {
        }
    }

    /**
     * Runs the database queries off the main thread and fills only the query lists; the displayed
     * lists are swapped in on the main thread.
     */
    class LoadDeviceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The order of these queries sets the order of rows in the device list.
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SPMINI));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.M1));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SP2_10A));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SP2_16A));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SWITCH1));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SWITCH2));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.MS3));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.MS4));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.NEW_MS4));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SL_MAIN_D800));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SL_MAIN_D480));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SL_SCENE_A));
                mQueryDeviceList.addAll(mManageDeviceDao.getDeviceList(DeviceType.SL_SCENE_B));

                // IR sub-devices are collected for every RM, RM_HOME and RM_PRO device by looking
                // up each device's database id.
                List<ManageDevice> rm2List = mManageDeviceDao.getDeviceList(DeviceType.RM2);
                rm2List.addAll(mManageDeviceDao.getDeviceList(DeviceType.RM_HOME));
                rm2List.addAll(mManageDeviceDao.getDeviceList(DeviceType.RM_PRO));
                if (rm2List != null) {
                    for (ManageDevice manageDevice : rm2List) {
                        List<SubIRTableData> dataList = mSubIRTableDataDao.queryRmSubDeviceByDeviceId(manageDevice.getId());
                        if (dataList != null) {
                            mQueryRm2List.addAll(dataList);
                        }
                    }
                }
                // Drops devices that already have a command in the rule, matching the removal rule
                // in addDeviceCommand. Multi-key MS3 and MS4 devices stay so that further keys can
                // be added.
                for (S1CommandDevicelInfo s1CommandDevicelInfo : mIftttInfo.getCommandInfo().getDeviceCommandList()) {
                    for (ManageDevice manageDevice : mQueryDeviceList) {
                        if (manageDevice.getDeviceType() != DeviceType.MS4 && manageDevice.getDeviceType() != DeviceType.NEW_MS4 && manageDevice.getDeviceType() != DeviceType.MS3 && manageDevice.getDeviceMac().equals(CommonUnit.toMacFormat(s1CommandDevicelInfo.getMac()))) {
                            // Breaking immediately after removing keeps the inner for-each from
                            // continuing over the changed list.
                            mQueryDeviceList.remove(manageDevice);
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread and replaces the displayed lists with the query results,
            // then notifies both adapters.
            mDeviceList.clear();
            mRm2List.clear();

            mDeviceList.addAll(mQueryDeviceList);
            mRm2List.addAll(mQueryRm2List);
            mSpAdapter.notifyDataSetChanged();
            mRm2Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first queried device whose MAC matches the command's colon-formatted MAC, or
     * null.
     */
    private ManageDevice isExistDeviceCommandList(S1CommandDevicelInfo s1CommandDevicelInfo) {
        for (ManageDevice manageDevice : mQueryDeviceList) {
            if (manageDevice.getDeviceMac().equals(CommonUnit.toMacFormat(s1CommandDevicelInfo.getMac()))) {
                return manageDevice;
            }
        }
        return null;
    }

    /**
     * Renders mDeviceList with reused row views, keeping the icon and name views in a ViewHolder
     * stored as the row's tag.
     */
    class SpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public ManageDevice getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Icon path built the same way as in addDeviceView, from the MAC without colons.
            mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(getItem(position).getDeviceMac()) + ".png");
            viewHolder.name.setText(getItem(position).getDeviceName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView  name;
        }
    }

    /**
     * Renders IR sub-devices, looking up each owning device on the main thread to locate its icon.
     */
    class Rm2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRm2List.size();
        }

        @Override
        public SubIRTableData getItem(int position) {
            return mRm2List.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.s1_select_device_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                ManageDevice manageDevice = mManageDeviceDao.queryForId(getItem(position).getDeviceMac());
                // The icon comes from IR_DATA_PATH, in a folder named by the owner's MAC as
                // stored, followed by the sub-device's icon file name.
                mBitmapUtils.display(viewHolder.icon, Settings.IR_DATA_PATH + File.separator + manageDevice.getDeviceMac() + File.separator + getItem(position).getIcon());
            } catch (SQLException e) {
                // On a lookup failure the icon is left as it was, and the name is still set.
                e.printStackTrace();
            }
            viewHolder.name.setText(getItem(position).getName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView  name;
        }
    }
}
