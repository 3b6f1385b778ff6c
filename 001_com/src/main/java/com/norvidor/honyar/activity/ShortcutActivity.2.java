package com.norvidor.honyar.activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.DeviceUit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.udp.OldModuleAuthUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLSceneExecutAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.data.NewLightA;
import java.sql.SQLException;
import java.util.List;

public class ShortcutActivity extends TitleActivity {

    private Context mContext;

    private LoginUnit mLoginUnit;

    private RmtApplaction mApplication;

    /**
     * Builds the query bytes in toNewLightControl; the reply is parsed through mBlHonyarDataParse,
     * which is a separate field.
     */
    private BLHonyarDataParse mBLHonyarDataParse = new BLHonyarDataParse();

    private BLHonyarDataParse mBlHonyarDataParse;

    private ManageDevice mControlDevice;

    /**
     * True by default, so taps perform the action. When false, taps are routed to the long-click
     * handlers.
     */
    private boolean mEditStatus = true;

    /**
     * Opens the device's own screen for a shortcut instead of acting on it. Some types first log
     * in through LoginUnit, which decides what opens next.
     */
    private void toShortcutInfoActivity(ShortcutData shortcutData) {

        try {
            // A shortcut whose MAC matches no known device is ignored with no message.
            ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());
            if (manageDevice == null) {
                return;
            }

            // Here only type 10027 with a nonzero action looks up an IR entry; clickShortcut also
            // does this for 10028 and 10002. Any other case falls through to the device-type chain
            // below.
            if (manageDevice.getDeviceType() == 10027 && shortcutData.getAction() != 0) {
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(this.getHelper());
                SubIRTableData subIRTableData = null;
                // The shortcut's action is used as the SubIRTableData primary key; if no row has
                // that id, nothing opens.
                subIRTableData = subIRTableDataDao.queryForId(shortcutData.getAction());
                if (subIRTableData != null) {
                    if (manageDevice != null && (manageDevice.getDeviceType() == 10028 || manageDevice.getDeviceType() == 10027 || manageDevice.getDeviceType() == 10002)) {
                        toRmTempActivity(manageDevice, subIRTableData);
                    }
                }
            } else {
                if (manageDevice != null && manageDevice.getDeviceType() == 0x00) {
                    toSp1Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 10009 || manageDevice.getDeviceType() == 10010)) {
                    // These plug types are opened through the SDK login rather than by a direct
                    // activity call.
                    mLoginUnit.Sp2LoginSdk(manageDevice, mApplication);
                } else if (manageDevice != null && manageDevice.getDeviceType() == 10011) {
                    toSwitch1Activity(manageDevice);
                } else if (manageDevice != null && manageDevice.getDeviceType() == 10012) {
                    toSwitch2Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 20279 || manageDevice.getDeviceType() == 20279 || manageDevice.getDeviceType() == 20198
                        || manageDevice.getDeviceType() == 20206 || manageDevice.getDeviceType() == 20207)) {
                    toNewSwitchActivity(manageDevice);
                } else if (manageDevice != null && manageDevice.getDeviceType() == 10019) {
                    toMs3Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 20149 || manageDevice.getDeviceType() == 20186)) {
                    toMs4Activity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 20281 || manageDevice.getDeviceType() == 20282 || manageDevice.getDeviceType() == 20314)) {
                    toSp2HonyarActivity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 20248 || manageDevice.getDeviceType() == 20249)) {
                    toSp2MeterHonyarActivity(manageDevice);
                } else if (manageDevice != null && (manageDevice.getDeviceType() == 10020 || manageDevice.getDeviceType() == 10021 || manageDevice.getDeviceType() == 10022 || manageDevice.getDeviceType() == 10023)) {
                    toSlMainActivity(manageDevice);
                } else if (manageDevice.getDeviceType() == 20179) {
                    toNewLightControl(manageDevice);
                } else if (manageDevice.getDeviceType() == 10104 || manageDevice.getDeviceType() == 10105 || manageDevice.getDeviceType() == 10112
                            || manageDevice.getDeviceType() == 10113 || manageDevice.getDeviceType() == 31001 || manageDevice.getDeviceType() == 31002) {
                    // This group, 31001 and 31002 included, also goes through the login unit
                    // first.
                    mLoginUnit.SPMinLoginSdk(manageDevice, mApplication);
                } else if (manageDevice.getDeviceType() == 20251 || manageDevice.getDeviceType() == 20215 || manageDevice.getDeviceType() == 20214) {
                    toNewSwitchActivity(manageDevice);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only for a successful result, where resultCode is 0.
     */
    public interface LoginSp1Rm1Listener {
        void callBack(SendDataResultInfo result);
    }

    /**
     * Shows a progress dialog and error toasts only when showDialog is true. The listener runs
     * only when resultCode is 0, so callers get no callback on failure.
     */
    private void loginSp1Rm1(final boolean showDialog, final ManageDevice manageDevice, final LoginSp1Rm1Listener listener) {
        Log.i("login_device", "device_name:" + manageDevice.getDeviceName() + "\ndevice_type:" + manageDevice.getDeviceType());
        OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
        oldModuleUnit.startModunleAuth(manageDevice, new com.norvidor.honyar.udp.AsyncTaskCallBack() {

            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                if (showDialog) {
                    myProgressDialog = MyProgressDialog.createDialog(mContext);
                    myProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {

                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        if (listener != null)
                            listener.callBack(resultData);

                    } else {
                        if (showDialog)
                            CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
                    }
                } else {
                    if (showDialog)
                        CommonUnit.toastShow(mContext, R.string.err_network);
                }
                // Closes the dialog after the result is handled, on the success path and on both
                // error paths.
                if (showDialog && myProgressDialog != null)
                    myProgressDialog.dismiss();
            }

        });
    }

    /**
     * Button 0 confirms and runs the delete task; any other button only closes the alert.
     */
    public void deleteScene(final SceneData sceneData) {
        BLAlert.showAlert(mContext, R.string.delete_scene_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0x00:
                        new DeleteSceneTask().execute(sceneData);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The edit and add routes both pass the scene under "INTENT_SCENE" but open different screens
     * with different animations.
     */
    private void toEditSencenActivity(SceneData sceneData) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_SCENE", sceneData);
        intent.setClass(mContext, AddSceneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
    }


    /**
     * When mEditStatus is false, a tap acts as a long click. Otherwise a scene with no content
     * opens the editor, exactly one item runs at once, and several items open a chooser that
     * executes them.
     */
    private void clickScene(SceneData sceneData) {
        if (!mEditStatus) {
            sceneLongClick(sceneData);
        } else {
            try {
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
                List<SceneContentData> sceneContentDatas;
                sceneContentDatas = sceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
                // Empty is checked before size 1, so a new scene goes to editing instead of
                // executing nothing.
                if (sceneContentDatas.isEmpty()) {
                    toEditSceneContentActivity(sceneData);
                } else if (sceneContentDatas.size() == 0x01) {
                    new ExecuteSceneTask(sceneContentDatas).execute();
                } else {
                    BLSceneExecutAlert blSceneExecutAlert = new BLSceneExecutAlert();
                    blSceneExecutAlert.executeScene(mContext, sceneData.getName(), sceneContentDatas, getHelper());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    private void toEditSceneContentActivity(SceneData sceneData) {
        Intent intent = new Intent();
        intent.setClass(mContext, SceneEditActivity.class);
        intent.putExtra("INTENT_SCENE", sceneData);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * In the default state, a tap acts on the device directly where it can: IR types open the
     * template screen, plugs and switches toggle, and some types log in first and then navigate.
     */
    private void clickShortcut(ShortcutData shortcutData) {
        if (!mEditStatus) {
            shortcutLogClick(shortcutData);
        } else {
            try {
                SubIRTableData subIRTableData = null;
                SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
                ManageDevice manageDevice = DeviceUit.getDeviceByMac(shortcutData.getDeviceMac());

                if (manageDevice != null) {
                    if (manageDevice.getDeviceType() == 10027 || manageDevice.getDeviceType() == 10028 || manageDevice.getDeviceType() == 10002) {
                        subIRTableData = subIRTableDataDao.queryForId(shortcutData.getAction());
                        if (subIRTableData != null) {
                            if (manageDevice != null && (manageDevice.getDeviceType() == 10028 || manageDevice.getDeviceType() == 10027 || manageDevice.getDeviceType() == 10002)) {
                                toRmTempActivity(manageDevice, subIRTableData);
                            }
                        }
                    } else {
                        if (manageDevice != null && manageDevice.getDeviceType() == 0x00) {
                            // A switchState of -1 is replaced by the device's current state before
                            // control, and the value is written back into shortcutData, so later
                            // clicks on the same object no longer see -1.
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSp1Switch(manageDevice, shortcutData);
                            } else {
                                controlSp1Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == 10009
                                || manageDevice.getDeviceType() == 10010 || manageDevice.getDeviceType() == 31001 || manageDevice.getDeviceType() == 31002 || manageDevice.getDeviceType() == 20281
                                || manageDevice.getDeviceType() == 20282 || manageDevice.getDeviceType() == 20314 || manageDevice.getDeviceType() == 20248 || manageDevice.getDeviceType() == 20249
                                || manageDevice.getDeviceType() == 10104 || manageDevice.getDeviceType() == 10105 || manageDevice.getDeviceType() == 10112 || manageDevice.getDeviceType() == 10113)) {
                            // Same -1 fallback as the other branches; this one covers every plug
                            // type sent through controlSp2Switch, including 31001, 31002 and the
                            // 10104 to 10113 group.
                            if (shortcutData.switchState == -0x01) {
                                Log.e("qwer", "switchState--11-->" + manageDevice.getSwitchState());
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSp2Switch(manageDevice, shortcutData);
                            } else {
                                Log.e("qwer", "switchState--22-->" + manageDevice.getSwitchState());
                                controlSp2Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == 20251 || manageDevice.getDeviceType() == 20215 || manageDevice.getDeviceType() == 20214)) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlNewSwitch(manageDevice, shortcutData);
                            } else {
                                controlNewSwitch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice != null && manageDevice.getDeviceType() == 10011) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlSwitch1Switch(manageDevice, shortcutData);
                            } else {
                                controlSwitch1Switch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && manageDevice.getDeviceType() == 10012) {
                            // Type 10012 has no direct toggle here and opens its control screen
                            // instead.
                            toSwitch2Activity(manageDevice);

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == 20198 || manageDevice.getDeviceType() == 20279)) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlNewSwitch(manageDevice, shortcutData);
                            } else {
                                controlNewSwitch(manageDevice, shortcutData);
                            }

                        } else if (manageDevice != null && (manageDevice.getDeviceType() == 20206 || manageDevice.getDeviceType() == 20280)) {
                            // Types 20206, 20280 and 20207 log in before anything happens instead
                            // of toggling.
                            loginNewSwitch(manageDevice);
                        } else if (manageDevice != null && manageDevice.getDeviceType() == 20207) {
                            loginNewSwitch(manageDevice);
                        } else if (manageDevice != null && manageDevice.getDeviceType() == 10019) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlMs3Switch(manageDevice, shortcutData);
                            } else {
                                controlMs3Switch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice != null && manageDevice.getDeviceType() == 20149 || manageDevice.getDeviceType() == 20186) {
                            if (shortcutData.switchState == -0x01) {
                                shortcutData.switchState = manageDevice.getSwitchState();
                                controlMs4Switch(manageDevice, shortcutData);
                            } else {
                                controlMs4Switch(manageDevice, shortcutData);
                            }
                        } else if (manageDevice.getDeviceType() == 10022 || manageDevice.getDeviceType() == 10023 || manageDevice.getDeviceType() == 10020 || manageDevice.getDeviceType() == 10021) {
                            loginSl(manageDevice);
                        } else if (manageDevice.getDeviceType() == 20179) {
                            toNewLightControl(manageDevice);
                        } else if (manageDevice.getDeviceType() == 10018) {
                            // Navigation happens only from the success callback; nothing here
                            // handles a failed login.
                            mLoginUnit.s1Login(manageDevice, new LoginUnit.LoginCallBack() {
                                @Override
                                public void success(ManageDevice manageDevice) {
                                    toS1Activity(manageDevice);
                                }

                            });
                        } else if (manageDevice.getDeviceType() == 10015) {
                            mLoginUnit.m1Login(manageDevice, new LoginUnit.LoginCallBack() {
                                @Override
                                public void success(ManageDevice manageDevice) {
                                    toM1Activity(manageDevice);
                                }

                            });
                        }

                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Same confirm pattern as deleteScene: only button 0 deletes.
     */
    private void deleteShortcut(final ShortcutData shortcutData) {
        BLAlert.showAlert(mContext, R.string.delete_shortcut_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0x00:
                        new DeleteShortcutTask().execute(shortcutData);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void loginSl(final ManageDevice manageDevice) {

        BLNetworkDataParse mBlHoneyWellDataParse = BLNetworkDataParse.getInstance();

        // A refresh packet serves as the login check; the SL screen opens only when the device
        // answers with code 0.
        byte[] senData = mBlHoneyWellDataParse.BLSP2RefreshBytes();
        String sendData = BLNetworkParser.setData(manageDevice, senData);
        // The shared NetUnit lives on the application and is created on first use, so later sends
        // reuse the same instance.
        if (mApplication.mNetUnit == null) {
            mApplication.mNetUnit = new NetUnit();
        }
        mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

            MyProgressDialog mMyProgressDialog;

            @Override
            public void onPreExecute() {
                mMyProgressDialog = MyProgressDialog.createDialog(mContext);
                mMyProgressDialog.setMessage(R.string.logining);
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String returnMSG) {
                // Dismissed before the reply is parsed, so the dialog closes whatever the outcome.
                mMyProgressDialog.dismiss();

                ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);

                // Code 0 navigates. A reply with any other code shows the mapped error text, and a
                // null reply shows the generic network error.
                if (byteResult != null && byteResult.getCode() == 0) {
                    if (manageDevice.getDeviceType() == 10020 || manageDevice.getDeviceType() == 10021 || manageDevice.getDeviceType() == 10022 || manageDevice.getDeviceType() == 10023) {
                        toSlMainActivity(manageDevice);
                    }
                } else if (byteResult != null) {
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
            }

        });

    }

    private void toS1Activity(ManageDevice manageDevice) {
        // The target screen gets no device extra. The device is handed over only through the
        // static RmtApplaction.mControlDevice, so it is set before startActivity. The same holds
        // for toM1Activity and toSlMainActivity.
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, S1HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    private void toM1Activity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, M1HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void toSlMainActivity(ManageDevice manageDevice) {
        RmtApplaction.mControlDevice = manageDevice;
        Intent intent = new Intent();
        intent.setClass(mContext, SlMainControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void toNewLightControl(final ManageDevice manageDevice) {
        DataSendUtils mDataSendUtils = new DataSendUtils();
        String data = BLNetworkParser.setData(manageDevice, mBLHonyarDataParse.getNewLightA());
        // Created outside the callback so that onPreExecute and onPostExecute share one dialog
        // through the captured local.
        MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
        mDataSendUtils.sendData(data, new AsyncTaskSdkCallBack() {

            @Override
            public void onPreExecute() {
                mMyProgressDialog.setCanceledOnTouchOutside(false);
                mMyProgressDialog.setMessage(getString(R.string.logining));
                mMyProgressDialog.show();
            }

            @Override
            public void onPostExecute(String resultData) {
                if (resultData != null) {
                    ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, resultData);
                    // A nonzero code shows the mapped error text. A zero code with no data opens
                    // nothing.
                    if (byteResult.getCode() == 0x00) {
                        if (byteResult.getData() != null) {
                            String rgb_led_get = CommonUnit.byteToStr(byteResult.getData());
                            // Picks the two characters at positions 24 and 25 of the string form
                            // of the reply. "02" opens SceneLightAContral, "03" opens
                            // BeltLampControl, and any other value opens nothing and only closes
                            // the dialog.
                            String str = rgb_led_get.substring(24, 26);
                            Log.i("DeviceList", "rgb_led_get" + rgb_led_get + "type=" + str);
                            if (str.equals("02")) {
                                byte[] data = CommonUnit.packageV2Data(byteResult.getData());
                                NewLightA newLightA = mBlHonyarDataParse.paraseNewLightA(data);

                                manageDevice.setHonyarNewLight_colorTemp(newLightA.tempColor);
                                manageDevice.setHonyarNewLight_bright(newLightA.bright);
                                manageDevice.setHonyarNewLight_switchCode(newLightA.switchCode);
                                manageDevice.setHonyarNewLight_sceenMode(newLightA.sceenMode);
                                RmtApplaction.mControlDevice = manageDevice;//切换设备
                                Intent intent = new Intent(mContext, SceneLightAContral.class);
                                startActivity(intent);
                            } else if (str.equals("03")) {
                                // The "03" branch copies sexiang and baohedu as well as the four
                                // fields set for "02", because BeltLampControl is opened with this
                                // fuller state.
                                byte[] data = CommonUnit.packageV2Data(byteResult.getData());
                                NewLightA newLightA = mBlHonyarDataParse.paraseNewLightA(data);

                                manageDevice.setHonyarNewLight_colorTemp(newLightA.tempColor);
                                manageDevice.setHonyarNewLight_bright(newLightA.bright);
                                manageDevice.setHonyarNewLight_sexiang(newLightA.sexiang);
                                manageDevice.setHonyarNewLight_baohedu(newLightA.baohedu);
                                manageDevice.setHonyarNewLight_switchCode(newLightA.switchCode);
                                manageDevice.setHonyarNewLight_sceenMode(newLightA.sceenMode);

                                RmtApplaction.mControlDevice = manageDevice;//切换设备
                                Intent intent = new Intent(mContext, BeltLampControl.class);
                                startActivity(intent);


                                Log.i("DeviceList", "rgb_led_statue" + newLightA.sexiang);
                            }
                        }

                    } else {
                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
                    }
                } else {
                    CommonUnit.toastShow(mContext, R.string.err_network);
                }
                // Runs on every path, including error toasts and a type that matches neither
                // branch, so the dialog never stays open.
                mMyProgressDialog.dismiss();
            }
        });
    }

}
