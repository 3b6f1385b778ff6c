package com.norvidor.honyar.activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.entity.receiver.PassThroughReceive;
import com.norvidor.honyar.entity.send.PassThroughSend;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.google.gson.Gson;
import java.sql.SQLException;
import java.util.List;

public class ShortcutActivity extends TitleActivity {

    private BLHonyarDataParse   mBlHonyarDataParse      ;
	private BLHoneyWellDataParse mBlHoneyWellDataParse ;
    private BLNetworkDataParse  mBroadLinkNetworkData   ;
	private RmtApplaction mApplication;
    private Context mContext;
    /**
     * This parser is separate from mBlHonyarDataParse above; only the light branch with type 20179
     * uses it.
     */
    private BLHonyarDataParse   mBLHonyarDataParse      = new BLHonyarDataParse();
    /**
     * Runs the entries of sceneList one after another on the AsyncTask background thread.
     * sceneList must be assigned before execute(); a null list throws in the loop, and an empty
     * list sends nothing.
     */
    class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {
		// Scene content list
		private List<SceneContentData> sceneList;

        @Override
        protected Void doInBackground(Void... params) {
            // A SQLException from either DAO ends the whole run, including the entries not yet
            // sent; it is only printed.
            try {
        		// Dao for the learned IR codes
        		CodeDataDao codeDataDao = new CodeDataDao(getHelper());
        		// Get the device information in the scene from the database
        		ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());

				// Traverse the scene table and send control commands to all devices in order
				for (SceneContentData sceneContentData : sceneList) {
					try {
						// Interval time between sending control commands
						Thread.sleep(sceneContentData.getDelay());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Need to traverse each device
					ManageDevice manageDevice = manageDeviceDao
							.queryForId(sceneContentData.getDeviceMac());
					// This returns, so the rest of the scene is dropped as well, not just this
					// entry. An entry whose old-module auth fails only skips itself through
					// continue further down.
					if (manageDevice == null) {
						// Return if it cannot be queried in the database
						return null;
					}

					// For this group the action is passed straight through as the switch state,
					// with no per-channel mapping.
					if (manageDevice.getDeviceType() == 10009
                            || manageDevice.getDeviceType() == 10010
                            || manageDevice.getDeviceType() == 31001
                            || manageDevice.getDeviceType() == 31002
                            || manageDevice.getDeviceType() == 10104
                            || manageDevice.getDeviceType() == 10105
                            || manageDevice.getDeviceType() == 10112
							|| manageDevice.getDeviceType() == 10113 ){
						byte[] sendData;
						// BL SP2 switch control
						sendData = mBroadLinkNetworkData
								.BLSP2SwitchControlBytes((int) sceneContentData.getAction());

						// When mNetUnit is null nothing is sent and the entry is passed over
						// silently. In the branches that mirror state, the fields on manageDevice
						// have already been changed by then.
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							// sendData returns before the reply arrives, so the loop does not wait
							// for it. The delays measure the gap between sends, not between
							// replies.
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									// Nothing reaches the scene loop from this callback, so a
									// failed reply does not stop later entries.
									if (byteResult == null ) {
										return;
									}
								}
							});
						}
                    }else if (manageDevice.getDeviceType() == 20281
                            || manageDevice.getDeviceType() == 20282
                            || manageDevice.getDeviceType() == 20314
                            || manageDevice.getDeviceType() == 20248
                            || manageDevice.getDeviceType() == 20249
							) {
						// The buffer starts zero-filled and only the listed action codes replace
						// it. Any other action leaves it as it is, and it still goes to setData.
						byte[] sendData = new byte[22];
						mBlHonyarDataParse = new BLHonyarDataParse();

						// Only the first channel can be set here. Action 0 turns it off and 1
						// turns it on, unlike the other groups, where 0 means on.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								// The mirrored channel state changes only in memory. Nothing in
								// this method writes manageDevice back to the database.
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 1:
								// Channel 1 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									if (byteResult == null ) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == 20251
							|| manageDevice.getDeviceType() == 20215
							|| manageDevice.getDeviceType() == 20214) {
						byte[] sendData = new byte[22];

						// Action code scheme: 0–3 turn channels 1–4 on, 4 turns all on (channel
						// argument 5), 6–9 turn channels 1–4 off, 10 turns all off. Action 5 has
						// no case. For example, action 8 turns channel 3 off.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(3,
										1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 3:
								// Channel 4 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(4,
										1);
								manageDevice.setHonyarMs4State_k4(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								// Channel 3 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;
							case 9:
								// Channel 4 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(4,
										0);
								manageDevice.setHonyarMs4State_k4(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null ) {
										return;
									}

								}
							});
						}
					} else if (manageDevice.getDeviceType() == 10011) {
						byte[] sendData;
						// HoneyWell switch, single channel
						sendData = mBlHoneyWellDataParse.honyWellSwitchControl(
								0,
								(int) sceneContentData.getAction());

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == 10012) {
						// The action packs two fields: channel = action >> 2 and state = action &
						// 3. For example, action 9 (binary 1001) gives channel 2, state 1, and
						// action 6 gives channel 1, state 2.
						byte[] sendData;
						// HoneyWell switch: channel in the upper bits, state in the lowest two bits
						sendData = mBlHoneyWellDataParse.honyWellSwitchControl(
								(int) (sceneContentData.getAction() >> 2),
								(int) (sceneContentData.getAction() & 0x00000003));

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == 20279) {
						byte[] sendData = new byte[22];
						// This type uses only channel 1 of the shared scheme: 0 is on and 6 is
						// off.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == 20280) {
						byte[] sendData = new byte[22];
						// This type uses channels 1 and 2 plus all-on (4) and all-off (10) of the
						// shared scheme.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.setHonyarSwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					} else if (manageDevice.getDeviceType() == 20198) {
						// The action codes are the same as in the other single-channel branch, but
						// the frame comes from honyarMs4SwitchControlState.
						byte[] sendData = new byte[22];
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					}else if(manageDevice.getDeviceType() == 20206){

						byte[] sendData = new byte[22];
						// Two channels plus all, with the same codes as above, built with
						// honyarMs4SwitchControlState.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1 , 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5 ,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}else if(manageDevice.getDeviceType() == 20207){

						byte[] sendData = new byte[22];
						// Three channels plus all. Codes 3 and 9 for channel 4 have no case here.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3 ,1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								// Channel 3 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;

							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5 ,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}

                    else if(manageDevice.getDeviceType()==10028 ||
                            manageDevice.getDeviceType()==10027||
							manageDevice.getDeviceType()== 10002){

						// Send the learned IR codes of the button one after another
						List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
						// The learned codes for the button are sent in query order, each after its
						// own delay, so a multi-code button keeps its timing. An empty list sends
						// nothing.
						for (int i = 0; i < codeList.size(); i++) {
							try {
								Thread.sleep(codeList.get(i).getDelay());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							byte[] codeByte = codeList.get(i).getIrCode();
							// A null code stops the remaining codes of this button only; the scene
							// goes on with its next entry.
							if (codeByte == null) {
								break;
							}
							StringBuffer stringBuffer = new StringBuffer();
							for (byte item : codeByte) {
								stringBuffer.append(String.format("%02x", item));
							}
							BLRM2Irda blrm2Irda = new BLRM2Irda();
							// A new BLRM2Irda wraps each code, so no frame data carries over
							// between codes.
							blrm2Irda.irda = codeByte;
							if (RmtApplaction.mNetUnit != null) {
								String requestData = BLNetworkParser.setData(manageDevice,
										mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda));
								RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
									@Override
									public void onPreExecute() {

									}

									@Override
									public void onPostExecute(String returnMSG) {
										ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
										if (byteResult == null || byteResult.getCode() != 0) {
											return;
										}
									}
								});
							}
						}
                    }
					else if(manageDevice.getDeviceType()==10019){



						byte[] sendData = new byte[256];
						// This device numbers channels from 0, not 1. Actions 0–3 switch channels
						// 0–3 on, 4 switches channel 4 on and 5 switches it off, and 6–9 switch
						// channels 0–3 off. No state is mirrored on manageDevice in this branch.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl( 0 , 1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(1, 1);
								break;
							case 2:
								// Channel 3 on
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(2 , 1);
								break;
							case 3:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(3 , 1);
								break;

							case 4:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(4 , 1);
								break;
							case 5:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(4 , 0);
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(0 , 0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(1 , 0);
								break;
							case 8:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(2 , 0);
								break;
							case 9:
								sendData = mBlHonyarDataParse.honyarMs3SwitchControl(3 , 0);
								break;

							default:
								break;
						}

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {

								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}
					}
					else if (manageDevice.getDeviceType()==20149 ||manageDevice.getDeviceType()==20186 ) {

						byte[] sendData = new byte[21];
						HonyarMs4SwitchState switchState = new HonyarMs4SwitchState();
						// The codes follow the shared scheme with four channels: 0–3 on, 4 all on,
						// 6–9 off, 10 all off.
						switch ((int) sceneContentData.getAction()) {
							case 0:
								// Channel 1 is on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										1);
								manageDevice.setHonyarMs4State_k1(1);
								break;
							case 1:
								// Channel 2 on
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										1);
								manageDevice.setHonyarMs4State_k2(1);
								break;
							case 2:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										1);
								manageDevice.setHonyarMs4State_k3(1);
								break;
							case 3:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(4,
										1);
								manageDevice.setHonyarMs4State_k4(0);
								break;
							case 4:
								// open all
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5,
										1);
								manageDevice.setHonyarMs4AllOn();
								break;
							case 6:
								// Channel 1 is closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(1,
										0);
								manageDevice.setHonyarMs4State_k1(0);
								break;
							case 7:
								// Channel 2 off
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(2,
										0);
								manageDevice.setHonyarMs4State_k2(0);
								break;
							case 8:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(3,
										0);
								manageDevice.setHonyarMs4State_k3(0);
								break;
							case 9:
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(4,
										0);
								manageDevice.setHonyarMs4State_k4(0);
								break;
							case 10:
								// all closed
								sendData = mBlHonyarDataParse.honyarMs4SwitchControlState(5,
										0);
								manageDevice.setHonyarMs4AllOff();
								break;
							default:
								break;
						}

						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData,new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {
									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}
								}
							});
						}



					}
                    else if(manageDevice.getDeviceType()==10022 ||
                            manageDevice.getDeviceType()==10023 ){
						// Action 9 powers the light off. Every other action value, including ones
						// with no meaning, powers it on.
						if ((int) sceneContentData.getAction() == 9) {

							// Set light state: power off
							manageDevice.setHonyarSlState_power(0);
                            // Brightness, temperature and saturation are copied from the scene in
                            // both branches. They must be set before honyarSlControl below,
                            // because the frame is built from the device's whole config and not
                            // from the scene.
                            manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                            manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());

						}
						else {
                            // Set light state: power on
                            manageDevice.setHonyarSlState_power(1);
                            manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                            manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                            manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
						}
						if (RmtApplaction.mNetUnit != null) {

							// The frame is encoded from getHonyarSlconfig(), so it reflects every
							// setter called above.
							BLHonyarDataParse  bl = new BLHonyarDataParse();
							byte[] sendData = bl.honyarSlControl(manageDevice.getHonyarSlconfig());


                            String requestData = BLNetworkParser.setData(manageDevice, sendData);

                            RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
                                @Override
                                public void onPreExecute() {

                                }

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
                            });
                        }
                    }




					else if ( manageDevice.getDeviceType() == 10020
							|| manageDevice.getDeviceType() == 10021   ) {
						// Same power rule as the other light branch (9 means off, anything else
						// means on), but colour is copied as well.
						if ((int) sceneContentData.getAction() == 9) {

							// Set light state: power off
							manageDevice.setHonyarSlState_power(0);
							manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
							manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
							manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
							manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());

						}
						else {
							// Set light state: power on
							manageDevice.setHonyarSlState_power(1);
							manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
							manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
							manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
							manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
						}
						if (RmtApplaction.mNetUnit != null) {

							BLHonyarDataParse  bl = new BLHonyarDataParse();
							byte[] sendData = bl.honyarSlControl(manageDevice.getHonyarSlconfig());


							String requestData = BLNetworkParser.setData(manageDevice, sendData);

							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
							});
						}
					}


					else if (manageDevice.getDeviceType() == 0x00) {
						// if old SP
						SendDataResultInfo resultInfo;
						byte[] sendData;

						// These devices are authenticated again for every scene entry before the
						// command is sent.
						resultInfo = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice
										.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
						// A failed auth skips only this entry. The loop continues with the next
						// device after its delay.
						if (resultInfo == null	|| resultInfo.resultCode != 0) {
							// Authentication failed
							continue;
						}
						sendData = mBroadLinkNetworkData
								.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
						if (RmtApplaction.mNetUnit != null) {
							String requestData = BLNetworkParser.setData(manageDevice, sendData);
							RmtApplaction.mNetUnit.sendData(requestData, new AsyncTaskCallBack() {
								@Override
								public void onPreExecute() {

								}

								@Override
								public void onPostExecute(String returnMSG) {

									ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
									if (byteResult == null || byteResult.getCode() != 0) {
										return;
									}

								}
								});
								}
					}else if (manageDevice.getDeviceType() == 10015) {

						// M1: play the chosen source, or pause for a negative action
						byte[] sendData ;
						// A non-negative action selects the source to play; for example, action 2
						// plays source 2. Any negative action sends the pause key.
						if(sceneContentData.getAction() >=0 ){
							M1PlaySourceParam param = new M1PlaySourceParam();
							param.setValue((int)sceneContentData.getAction());
							sendData = JSONScoketAccessor.getSendByte(param);
						}
						else{
							M1KeyParam param = new M1KeyParam();
							param.setValue(M1Constat.KEY.PAUSE);
							sendData = JSONScoketAccessor.getSendByte(param);
						}

						String returnMSG;
						String requestData = BLNetworkParser.setData(manageDevice, sendData);

						// Unlike the other branches, this request's reply is read directly, so the
						// loop continues only after requestDispatch returns.
						returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(requestData);

						// It is final so the Runnable below can capture it.
						final ByteResult byteResult = BLNetworkParser.getByteResult (manageDevice, returnMSG);
						// Toasts must be shown on the main thread, and this code runs on the
						// background thread. Only errors are reported here; success shows nothing.
						runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (byteResult == null) {
										CommonUnit.toastShow(mContext, R.string.err_network);
										return;
									} else {
										// A nonzero code is turned into a readable message by
										// ErrCodeParseUnit.
										if (byteResult.getCode() != 0) {
											CommonUnit.toastShow(mContext,
													ErrCodeParseUnit.parser(mContext,
													byteResult.getCode()));
											return;
										}
									}
								}
							});
                    } else if (manageDevice.getDeviceType() == 20179) {
                        // New light: brightness, color temperature, scene mode and power
                        int sceenPower = 1;
                        // Action 0 powers off and 1 powers on. Any other action keeps the default
                        // of 1, so it powers on.
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                sceenPower = 0;
                                break;
                            case 1:
                                sceenPower = 1;
                                break;
                        }
                        // These fields are mirrored on manageDevice only. The frame below is built
                        // from the scene values directly, so the order of these setters does not
                        // affect what is sent.
                        manageDevice.setHonyarNewLight_bright(sceneContentData.getHonyarNewLight_bright());
                        manageDevice.setHonyarNewLight_colorTemp(sceneContentData.getHonyarNewLight_colorTemp());
                        manageDevice.setHonyarNewLight_sceenMode(sceneContentData.getHonyarNewLight_sceenMode());
                        manageDevice.setHonyarNewLight_switchCode(sceenPower);

                        // They are final so the anonymous callback can use them. A new instance is
                        // made for each entry.
                        final Gson mGson = new Gson();
                        final DataSendUtils mDataSendUtils = new DataSendUtils();

                        byte[] byteArr = mBLHonyarDataParse.turnOnOffLight(sceneContentData.getHonyarNewLight_colorTemp(), sceneContentData.getHonyarNewLight_bright(), sceneContentData.getHonyarNewLight_sceenMode(), sceenPower);
                        String sendStr = CommonUnit.oldByteToStr(byteArr, "2300");
                        // This branch sends a JSON pass-through addressed by the device MAC
                        // through DataSendUtils, not through mNetUnit and setData.
                        PassThroughSend sendEntity = new PassThroughSend(manageDevice.getDeviceMac(), "string", sendStr);

                        String sendJson = mGson.toJson(sendEntity).toString();
                        // The scene loop does not wait for this reply either.
                        mDataSendUtils.sendData(sendJson, new AsyncTaskSdkCallBack() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(String resultData) {

                                // A null result is shown as a network error. Otherwise a reply
                                // code of 0 counts as success and shows nothing.
                                if (resultData != null) {

                                    PassThroughReceive receiveEntity = mGson.fromJson(resultData, PassThroughReceive.class);
                                    if (receiveEntity.code != 0) {
                                        CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, receiveEntity.code));
                                    }

                                } else {
                                    CommonUnit.toastShow(mContext, R.string.err_network);
                                }
                            }
                        });
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
