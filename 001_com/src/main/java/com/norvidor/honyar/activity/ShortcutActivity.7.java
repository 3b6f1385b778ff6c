package com.norvidor.honyar.activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs3ResultInfo;
import com.norvidor.ms3jni.HonyarMs4SwitchState;
import com.norvidor.ms3jni.HonyarSlResultInfo;
import com.norvidor.ms3jni.data.NewLightA;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 快捷键
 */
public class ShortcutActivity extends TitleActivity {

	private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();
	private ShortcutListAdapter mShortcutListAdapter;
	private Context mContext;
	/**
	 * The handler is bound to the looper of the thread that runs this field initializer, so
	 * messages sent from the worker thread are handled there.
	 */
	private PullRefrshHander mPullRefrshHander = new PullRefrshHander(
			Looper.myLooper());
	private BLNetworkDataParse mBroadLinkNetworkData;
	private BLHonyarDataParse mBlHonyarDataParse;
	private BLHoneyWellDataParse mBlHoneyWellDataParse;

	/**
	 * Receives the raw send result from an SP1 login query.
	 */
	public interface LoginSp1Rm1Listener {
		public void callBack(SendDataResultInfo resultData);
	}

	/**
	 * Receives the bytes of an SP2-style state query.
	 */
	public interface QuerySp2Rm2Listener {
		public void callBack(ByteResult resultData);
	}

	/**
	 * Receives the bytes of a switch or light query. Some callers check for a null result before
	 * parsing.
	 */
	public interface QuerySwitchListener {
		public void callBack(ByteResult resultData);
	}

	/**
	 * Shows a progress dialog with the scene_executing text before the scenes run. mContext must
	 * be set before the task is executed, because the dialog is built from it.
	 */
	class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog myProgressDialog;
		private List<SceneContentData> sceneList;

		ExecuteSceneTask(List<SceneContentData> sceneList) {
			this.sceneList = sceneList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.scene_executing);
			myProgressDialog.show();
		}
	}

	/**
	 * Refreshes every shortcut's state off the main thread. Each device family uses its own query
	 * and parser, and each callback updates both the device and the shortcut row.
	 */
	class GetDataTaskThread extends
	Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Any exception in an iteration, including a device missing for the MAC when its
				// type is read below, lands in the empty catch at the end of run(), so the
				// shortcuts after it are not queried.
				Log.e("qwer", "---------GetDataTaskThread--------");
				// Sent once before any device is queried, so the handler sees the refresh start
				// before any results arrive.
				mPullRefrshHander.sendMessage(new Message());
				// The list is read by index and its size is re-read on every pass, so it is shared
				// with this worker thread while the loop runs.
				for (int i = 0; i < mShortcutList.size(); i++) {
					final ShortcutData shortcutData = mShortcutList.get(i);
					// A new DAO is created per shortcut, on the helper from getHelper().
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
					final ManageDevice manageDevice = manageDeviceDao.getDeviceByMac(shortcutData.getDeviceMac());

					Log.e("qwer", "manageDevice---->"+manageDevice.getDeviceType());
					// Action 0 on devices without per-key actions: query the device's overall state
					if (mShortcutList.get(i).getAction() == 0
							&& manageDevice.getDeviceType() != 10019 &&
									manageDevice.getDeviceType() != 20149 &&
									manageDevice.getDeviceType() != 20186 &&
									(manageDevice.getDeviceType() != 20251 &&
									manageDevice.getDeviceType() != 20215 &&
									manageDevice.getDeviceType() != 20214)) {

						if (manageDevice != null
								&& manageDevice.getDeviceType() == 0) {
							loginSp1Rm1(false, manageDevice, new LoginSp1Rm1Listener() {

								@Override
								public void callBack(SendDataResultInfo resultData) {
									BLSP1Info getSPStatus = mBroadLinkNetworkData.BLSP1RefreshResultParse(resultData.data);

									if (getSPStatus != null) {
										manageDevice.setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
										manageDevice.setSwitchState(getSPStatus.switchState);
										// The shortcut row keeps its own copy of the state so the
										// adapter can show it without looking up the device.
										shortcutData.switchState = getSPStatus.switchState;
										String deviceName = null;
										try {
											// SP1 names are decoded as GB2312, while the other
											// families decode UTF-8.
											deviceName = new String(getSPStatus.deviceName, "gb2312");
										} catch (UnsupportedEncodingException e1) {
											e1.printStackTrace();
										}
										// The row is written to the database only when the name or
										// lock differs, so an unchanged poll causes no write.
										if (!deviceName.equals(manageDevice.getDeviceName())
												|| (getSPStatus.deviceLock != manageDevice.getDeviceLock())) {
											try {
												manageDevice.setDeviceName(deviceName);
												manageDevice.setDeviceLock(getSPStatus.deviceLock);
												ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
												manageDeviceDao.createOrUpdate(manageDevice);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}
									mShortcutListAdapter.notifyDataSetChanged();
								}
							});
						} else if (manageDevice != null
								&& (manageDevice.getDeviceType() == 10009
								|| manageDevice.getDeviceType() == 10010
								|| manageDevice.getDeviceType() == 20281
								|| manageDevice.getDeviceType() == 20282
								|| manageDevice.getDeviceType() == 20314
								|| manageDevice.getDeviceType() == 20248
								|| manageDevice.getDeviceType() == 20249
								|| manageDevice.getDeviceType() == 31001
								|| manageDevice.getDeviceType() == 31002
								|| manageDevice.getDeviceType() == 10104
								|| manageDevice.getDeviceType() == 10105
								|| manageDevice.getDeviceType() == 10112
								|| manageDevice.getDeviceType() == 10113)) {
							QuerySp2Rm2State(false, manageDevice,shortcutData,
									new QuerySp2Rm2Listener() {

										@Override
										public void callBack(ByteResult resultData) {
										Log.e("qwer", "SP2_II_16A----------1");
										// 31001, 31002, 10104, 10105, 10112 and 10113 use the SP2
										// parser but never persist the name or lock. The MS4 types
										// only take key 1.
										if (manageDevice.getDeviceType() == 31001
												||manageDevice.getDeviceType() == 31002
												||manageDevice.getDeviceType() == 10104
												||manageDevice.getDeviceType() == 10105
												||manageDevice.getDeviceType() == 10112
												||manageDevice.getDeviceType() == 10113) {
													Log.e("qwer", "SP2_II_16A----------2");
													BLSP2Info blsp2Info = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.getData());
													Log.e("qwer", "blsp2Info------->"+blsp2Info.switchState);
													manageDevice.setSwitchState(blsp2Info.switchState);
													manageDevice.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
													manageDevice.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
													shortcutData.setName(manageDevice.getDeviceName());
													shortcutData.switchState = blsp2Info.switchState;
										} else if (manageDevice.getDeviceType() == 20281
												|| manageDevice.getDeviceType() == 20282
												|| manageDevice.getDeviceType() == 20314
												|| manageDevice.getDeviceType() == 20248
												|| manageDevice.getDeviceType() == 20249) {
											HonyarMs4SwitchState blsp2Info = mBlHonyarDataParse
													.parseHonyarMs4info(CommonUnit.packageV2Data(resultData.getData()));
											manageDevice.setHonyarMs4State_k1(blsp2Info.k1State);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = blsp2Info.k1State;
										} else {
											BLSP2Info blsp2Info = mBroadLinkNetworkData.BLSP2RefreshResultParse(resultData.getData());
											manageDevice.setSwitchState(blsp2Info.switchState);
											manageDevice
													.setSp2PeriodicTaskList(blsp2Info.periodicTaskList);
											manageDevice
													.setSp2TimerTaskInfoList(blsp2Info.timerTaskList);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = blsp2Info.switchState;
											try {
												String deviceName = new String(blsp2Info.deviceName, "utf-8");
												// Only the lock is copied before saving; the decoded
												// name is compared but not stored on the device.
												if (!deviceName.equals(manageDevice.getDeviceName()) || (blsp2Info.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(blsp2Info.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}
									});

						} else if (manageDevice != null
								&& (manageDevice.getDeviceType() == 10011
								|| manageDevice.getDeviceType() == 10012)) {
							QuerySwitchState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											HoneyWellSwitchResultInfo blsp2Info = mBlHoneyWellDataParse
													.honeywell_refresh_result_parse(resultData.getData());
											manageDevice
													.setSwitchState(blsp2Info.lineOneState);
											manageDevice.setTwoSwitchState(blsp2Info.lineTwoState);
											// This family reports no periodic or timer tasks, so
											// both lists are replaced with empty ones and any
											// earlier lists are dropped.
											manageDevice
													.setSp2PeriodicTaskList(new ArrayList<>());
											manageDevice
													.setSp2TimerTaskInfoList(new ArrayList<>());
											shortcutData.setName(manageDevice.getDeviceName());
											// One switch state per shortcut: on if either line is
											// on, e.g. line one 0 and line two 1 gives 1.
											if (blsp2Info.lineOneState == 1 || blsp2Info.lineTwoState == 1) {
												shortcutData.switchState = 1;
											} else{
												shortcutData.switchState = 0;
											}

											try {
												String deviceName = new String(blsp2Info.deviceName, "utf-8");
												if (!deviceName.equals(manageDevice.getDeviceName()) || (blsp2Info.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(blsp2Info.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mShortcutListAdapter.notifyDataSetChanged();
										}

									});

						}
						else if (manageDevice != null
								&& (manageDevice.getDeviceType() == 20279
								|| manageDevice.getDeviceType() == 20280
								|| manageDevice.getDeviceType() == 20198
								|| manageDevice.getDeviceType() == 20206
								|| manageDevice.getDeviceType() == 20207)) {
										QueryNewSwitchState(false,manageDevice, shortcutData,
												new QuerySwitchListener() {

													@Override
													public void callBack(ByteResult resultData) {
														// When no result arrives, the device keeps its old
														// state and the list is still refreshed.
														if (resultData != null) {
															HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
															honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(resultData.getData());
															manageDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
															manageDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
															manageDevice.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
															shortcutData.setName(manageDevice.getDeviceName());
															// On if any of the three keys is on; otherwise off.
															if (honyarSwitchInfo.k1State == 1 || honyarSwitchInfo.k2State == 1 || honyarSwitchInfo.k3State == 1) {
																shortcutData.switchState = 1;
															} else {
																shortcutData.switchState = 0;
															}
														}
												mShortcutListAdapter.notifyDataSetChanged();
											}

										});
									}
						else if (manageDevice != null
								&& (manageDevice.getDeviceType() == 10022
								|| manageDevice.getDeviceType() == 10023
								|| manageDevice.getDeviceType() == 10020
								|| manageDevice.getDeviceType() == 10021)) {
							QuerySwitchState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											HonyarSlResultInfo mHonyarSlResultInfo = mBlHonyarDataParse.parseHonyarSlResultInfo(resultData.getData());
											manageDevice.setHonyarSlState_power(mHonyarSlResultInfo.powerState);
											shortcutData.setName(manageDevice.getDeviceName());
											shortcutData.switchState = mHonyarSlResultInfo.powerState;
											try {
												String deviceName = new String(mHonyarSlResultInfo.deviceName, "utf-8");
												if (!deviceName.equals(manageDevice.getDeviceName()) || (mHonyarSlResultInfo.deviceLock != manageDevice.getDeviceLock())) {
													manageDevice.setDeviceLock(mHonyarSlResultInfo.deviceLock);
													ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
													manageDeviceDao.createOrUpdate(manageDevice);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mShortcutListAdapter.notifyDataSetChanged();
										}

									});
						} else if (manageDevice != null && manageDevice.getDeviceType() == 20179) {
							QueryNewSlState(false,manageDevice, shortcutData,
									new QuerySwitchListener() {

										@Override
										public void callBack(ByteResult resultData) {
											if (resultData != null) {
												NewLightA newLightStatue = mBlHonyarDataParse.paraseNewLightA(CommonUnit.packageV2Data(resultData.getData()));
												manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
												shortcutData.setName(manageDevice.getDeviceName());
												shortcutData.switchState = newLightStatue.switchCode;
												// Here the list is refreshed only when a result
												// arrived.
												mShortcutListAdapter.notifyDataSetChanged();
											}
										}

									});
						}
					} else if (manageDevice != null && (manageDevice.getDeviceType() == 10019)) {
						QuerySwitchState(false,manageDevice, shortcutData,
								new QuerySwitchListener() {
									@Override
									public void callBack(ByteResult resultData) {
										HonyarMs3ResultInfo blsp2Info = mBlHonyarDataParse
												.honyarMs3_refresh_result_parse(resultData.getData());
										manageDevice.setHonyarMs3State_k1(blsp2Info.k1State);
										manageDevice.setHonyarMs3State_k2(blsp2Info.k2State);
										manageDevice.setHonyarMs3State_k3(blsp2Info.k3State);
										manageDevice.setHonyarMs3State_usb(blsp2Info.usbState);
										manageDevice.setHonyarMs3State_usbOverCur(blsp2Info.usbOverCurState);
										shortcutData.setName(manageDevice.getDeviceName());
										// For 10019 the action is a 0-based index: 0 to 2 pick
										// keys k1 to k3, 3 picks the USB port, and any other value
										// shows on when any of the four is on. Action 0 reaches
										// here because 10019 is kept out of the first branch.
										switch ((int) shortcutData.getAction()) {
										case 0:
											shortcutData.switchState = blsp2Info.k1State;
											break;
										case 1:
											shortcutData.switchState = blsp2Info.k2State;
											break;
										case 2:
											shortcutData.switchState = blsp2Info.k3State;
											break;
										case 3:
											shortcutData.switchState = blsp2Info.usbState;
											break;

										default:
											if (blsp2Info.k1State == 1 || blsp2Info.k2State == 1 || blsp2Info.k3State == 1 || blsp2Info.usbState == 1) {
												shortcutData.switchState = 1;
											} else {
												shortcutData.switchState = 0;
											}
											break;
										}
										try {
											String deviceName = new String(blsp2Info.deviceName, "utf-8");
											if (!deviceName.equals(manageDevice.getDeviceName()) || (blsp2Info.deviceLock != manageDevice.getDeviceLock())) {
												manageDevice.setDeviceLock(blsp2Info.deviceLock);
												ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
												manageDeviceDao.createOrUpdate(manageDevice);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}

								});
					}  else if (manageDevice != null && manageDevice.getDeviceType() == 20149|| manageDevice.getDeviceType() == 20186) {
						QueryMs4State(false,manageDevice, shortcutData,
								new QuerySwitchListener() {

									@Override
									public void callBack(ByteResult resultData) {
										if (resultData != null) {
											HonyarMs4SwitchState blsp2Info = mBlHonyarDataParse
													.parseHonyarMs4info(CommonUnit.packageV2Data(resultData.getData()));
											manageDevice.setHonyarMs4State_k1(blsp2Info.k1State);
											manageDevice.setHonyarMs4State_k2(blsp2Info.k2State);
											manageDevice.setHonyarMs4State_k3(blsp2Info.k3State);
											manageDevice.setHonyarMs4State_k4(blsp2Info.k4State);
											shortcutData.setName(manageDevice.getDeviceName());
											// Unlike 10019, these devices number keys from 1:
											// actions 1 to 4 pick k1 to k4. Action 0 and any other
											// value show on when any key is on, e.g. k1=0, k2=1
											// gives 1.
											switch ((int) shortcutData.getAction()) {
											case 1:
												shortcutData.switchState = blsp2Info.k1State;
												break;
											case 2:
												shortcutData.switchState = blsp2Info.k2State;
												break;
											case 3:
												shortcutData.switchState = blsp2Info.k3State;
												break;
											case 4:
												shortcutData.switchState = blsp2Info.k4State;
												break;

											default:
												if (blsp2Info.k1State == 1 || blsp2Info.k2State == 1|| blsp2Info.k3State == 1|| blsp2Info.k4State == 1) {
													shortcutData.switchState = 1;
												} else {
													shortcutData.switchState = 0;
												}
												break;
											}
										}
										mShortcutListAdapter.notifyDataSetChanged();
									}

								});
					} else if (manageDevice != null
							&& (manageDevice.getDeviceType() == 20251 || 
							manageDevice.getDeviceType() == 20215 || 
							manageDevice.getDeviceType() == 20214)) {
										QueryNewSwitchState(false,manageDevice, shortcutData,
												new QuerySwitchListener() {
											@Override
											public void callBack(ByteResult resultData) {
												if (resultData != null) {
													HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
													honyarSwitchInfo = mBlHonyarDataParse.parseHonyarNewSwitchinfo(resultData.getData());
													manageDevice.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
													manageDevice.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
													manageDevice.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
													manageDevice.setHonyarMs4State_k4(honyarSwitchInfo.k4State);
													shortcutData.setName(manageDevice.getDeviceName());
													// Same 1-based key mapping as the 20149/20186
													// branch; action 0 shows the combined state.
													switch ((int) shortcutData.getAction()) {
															case 1:
																shortcutData.switchState = honyarSwitchInfo.k1State;
																break;
															case 2:
																shortcutData.switchState = honyarSwitchInfo.k2State;
																break;
															case 3:
																shortcutData.switchState = honyarSwitchInfo.k3State;
																break;
															case 4:
																shortcutData.switchState = honyarSwitchInfo.k4State;
																break;

															default:
																if (honyarSwitchInfo.k1State == 1 || honyarSwitchInfo.k2State == 1 || honyarSwitchInfo.k3State == 1 || honyarSwitchInfo.k4State == 1) {
																	shortcutData.switchState = 1;
																} else {
																	shortcutData.switchState = 0;
																}
															break;
													}
												}
												mShortcutListAdapter.notifyDataSetChanged();
												}

											});
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
