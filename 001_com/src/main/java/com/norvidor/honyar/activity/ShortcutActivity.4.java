package com.norvidor.honyar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.udp.LoginUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.umeng.analytics.MobclickAgent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends TitleActivity {

	private ManageDevice mControlDevice;
	private Context mContext;

	private BLNetworkDataParse mBroadLinkNetworkData;

	private RmtApplaction mApplication;
	private LoginUnit mLoginUnit;
	private BLHonyarDataParse mBlHonyarDataParse;

    private ShortcutListAdapter mShortcutListAdapter;
    private List<SceneData> mSceneList = new ArrayList<SceneData>();
    private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();
    private BroadcastReceiver mReceiver;

	private BLHonyarDataParse mBLHonyarDataParse = new BLHonyarDataParse();

	public void onResume() {
		super.onResume();

		// Both lists hold only entries of folder 0, the top level.
		queryShortcutList();
		querySceneList();

		// The list is reloaded in the background on each resume and again whenever an
		// INTENT_SHORTCUT_UPDATE broadcast arrives while the screen is in front.
		new GetDataTaskThread().start();

		MobclickAgent.onResume(this);

		// A new receiver is built on every resume so that onPause always unregisters the exact
		// instance registered here; registering without that matching unregister would leave one
		// receiver per resume.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("INTENT_SHORTCUT_UPDATE")) {
					new GetDataTaskThread().start();
					Log.e("qwer", "---------onresum----------");
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("INTENT_SHORTCUT_UPDATE");
		mContext.registerReceiver(mReceiver, mFilter);
	}

	public void onPause() {
		super.onPause();

		// This must pair with the registerReceiver call in onResume; the field holds the receiver
		// from the latest resume.
		mContext.unregisterReceiver(mReceiver);

		MobclickAgent.onPause(this);
	}

	// ======================================================================
	// Control switch
	// ======================================================================
	private void controlSwitch1Switch(ManageDevice manageDevice, final ShortcutData shortcutData) {
	    
	    mApplication.mControlDevice = manageDevice;
	    BLNetworkDataParse.getInstance();
	    BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
	    int newSwitchState = 0;
	    byte[] blData;
	    if (shortcutData.switchState == 1) {
            newSwitchState = 0;
            blData = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
        } else {
            newSwitchState = 1;
            blData = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
        }

        String data = BLNetworkParser.setData(manageDevice, blData);
        
        // The NetUnit lives on the application and is created on first use, so every sender in
        // this screen shares one instance.
        if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}

        // Copied to a final local so the anonymous callback below can read it.
        final int newSwitchState2 = newSwitchState;
        
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog
				.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}

			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				// The reply is parsed against the static RmtApplaction.mControlDevice, which was
				// set to this device at the start of the method.
				ByteResult byteResult = BLNetworkParser.getByteResult(
                        RmtApplaction.mControlDevice, returnMSG);
				
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
					    shortcutData.switchState = newSwitchState2;
					    if (newSwitchState2 == 1) {
					        CommonUnit.toastShow(mContext,R.string.switch_on);
                        } else {
                            CommonUnit.toastShow(mContext,R.string.switch_off);
                        }
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, byteResult.getCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				// The list is refreshed on success, error code and network failure alike; only a
				// success changes the stored state.
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
    }

	// ======================================================================
	// Query device state
	// ======================================================================

	public interface QuerySwitchListener {
		public void callBack(ByteResult resultData);
	}

	/**
	 * Same contract as QuerySwitchListener: called only for replies with code 0.
	 */
	public interface QuerySp2Rm2Listener {
		public void callBack(ByteResult resultData);
	}

	/**
	 * 查询SP2 RM2的状态
	 */
	private void QuerySp2Rm2State(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySp2Rm2Listener querySp2Rm2Listener) {
		// Device types 0x4f39, 0x4f3a, 0x4f5a, 0x4f18 and 0x4f19 are asked with the Ms4
		// switch-status request. Every other type gets the SP2 refresh request. Because && binds
		// tighter than ||, the null check guards only the first comparison.
		byte[] blData;
		if (manageDevice != null && manageDevice.getDeviceType() == 0x4f39
				|| manageDevice.getDeviceType() == 0x4f3a
				|| manageDevice.getDeviceType() == 0x4f5a
				|| manageDevice.getDeviceType() == 0x4f18
				|| manageDevice.getDeviceType() == 0x4f19) {
			blData = mBlHonyarDataParse.gethonyarMs4SwitchStatusBytes();
		} else {
			blData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		}

		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				Log.e("qwer", "returnMSG=" + returnMSG);
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				
				// On an error code or a null result nothing is reported; the caller just gets no
				// callback.
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySp2Rm2Listener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				// The dialog exists only when showDialog was true, so dismissal is guarded the
				// same way.
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 查询switch的状态
	 */
	private void QuerySwitchState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		byte[] blData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Queries the state through the SDK sender (getNewLightA).
	 */
	private void QueryNewSlState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		// Unlike the other queries, this one goes through a fresh DataSendUtils with an
		// AsyncTaskSdkCallBack rather than the shared NetUnit.
		DataSendUtils mDataSendUtils = new DataSendUtils();
		byte[] blData = mBLHonyarDataParse.getNewLightA();
		String data = BLNetworkParser.setData(manageDevice, blData);
		mDataSendUtils.sendData(data, new AsyncTaskSdkCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Sends the Ms4 switch-status request and hands a code-0 reply to the listener; failures are
	 * silent.
	 */
	private void QueryMs4State(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		byte[] blData = mBLHonyarDataParse.gethonyarMs4SwitchStatusBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 查询switch的状态
	 */
	private void QueryNewSwitchState(final boolean showDialog,
			final ManageDevice manageDevice,
			final ShortcutData shortcutData,
			final QuerySwitchListener querySwitchListener) {
		byte[] blData = mBLHonyarDataParse.getHonyarNewSwitchStatusBytes();
		String data = BLNetworkParser.setData(manageDevice, blData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog
							.createDialog(mContext);
					myProgressDialog.show();
				}
			}

			public void onPostExecute(String returnMSG) {
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				
				if (byteResult != null) {
					if (byteResult.getCode() == 0) {
						querySwitchListener.callBack(byteResult);
					} else {
						if (showDialog) {
						}
					}
				} else {
					if (showDialog) {
					}
				}
				if (showDialog) {
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
				}
			}
		});
	}
	// ======================================================================
	// Start control screen
	// ======================================================================

	private void toRmTempActivity(ManageDevice manageDevice, final SubIRTableData subIRTableData) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRTableData);
		intent.putExtra("INTENT_DEVICE", manageDevice);
		intent.setClass(mContext, RmMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSp1Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Sp1ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toMs3Activity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Ms3ControlActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * The Ms4 screen opens only after a status query succeeds. A failed query shows the parsed
	 * error code, or a network error when no reply could be parsed, and stays on this screen.
	 */
	private void toMs4Activity(final ManageDevice manageDevice) {
		BLHonyarDataParse blDataParse = new BLHonyarDataParse();
		byte[] data = blDataParse.gethonyarMs4SwitchStatusBytes();
		String netData = BLNetworkParser.setData(manageDevice, data);
		Log.e("gucdxj", "send" + netData);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (byteResult != null) {
					Log.e("gucdxj",
							"returnMSG=" + CommonUnit.packageV2Data(byteResult.getData()));
				}
				if (byteResult != null && byteResult.getCode() == 0) {
					// The control device is switched only after a successful reply, so a failed
					// attempt leaves the previous device in place.
					mApplication.mControlDevice = manageDevice;

					Intent intent1 = new Intent();
						intent1.setClass(mContext, Ms4ControlActivity.class);
						intent1.putExtra("INTENT_HONYAR_MS4", manageDevice);
					startActivity(intent1);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					if (byteResult != null) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, byteResult.getCode()));
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			}
		});

	}

	/**
	 * Type 0x4f5A opens SP16AIRControlActivity; all other types routed here open
	 * Sp2HonyarControlActivity. Both receive the device under the key INTENT_HONYAR_MS4.
	 */
	private void toSp2HonyarActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		if (manageDevice.getDeviceType() == 0x4f5A) {
			intent.setClass(mContext, SP16AIRControlActivity.class);
		} else {
			intent.setClass(mContext, Sp2HonyarControlActivity.class);
		}

		intent.putExtra("INTENT_HONYAR_MS4", manageDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void toSp2MeterHonyarActivity(ManageDevice manageDevice) {
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, Sp2MeterHonyarControlActivity.class);
		intent.putExtra("INTENT_HONYAR_MS4", manageDevice);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Login and navigation are handed to LoginUnit.SwitchLoginSdk; this screen does not open a
	 * control activity itself.
	 */
	private void toSwitch1Activity(final ManageDevice manageDevice) {
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}

	private void toSwitch2Activity(final ManageDevice manageDevice) {
		mLoginUnit.SwitchLoginSdk(manageDevice, mApplication);
	}

	/**
	 * Asks the new-switch status first and picks the control screen by device type only when the
	 * reply has code 0.
	 */
	private void toNewSwitchActivity(final ManageDevice manageDevice) {
		BLHonyarDataParse blDataParse = new BLHonyarDataParse();
		byte[] data = blDataParse.getHonyarNewSwitchStatusBytes();
		String netData = BLNetworkParser.setData(manageDevice, data);
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(netData, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult mByteResult = BLNetworkParser.getByteResult(
						manageDevice, returnMSG);
				if (mByteResult != null && mByteResult.getCode() == 0) {
					mApplication.mControlDevice = manageDevice;
					Intent intent = new Intent();

					if (manageDevice.getDeviceType() == 0x4f37) {
						intent.setClass(mContext, TouchSwitch1Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4f38) {
						// no target class is set for this type
					} else if (manageDevice.getDeviceType() == 0x4ee6) {
						intent.setClass(mContext, NewSwitch1Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4eee) {
						intent.setClass(mContext, NewSwitch2Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4eef) {
						intent.setClass(mContext, NewSwitch3Activity.class);
					} else if (manageDevice.getDeviceType() == 0x4f1b
							|| manageDevice.getDeviceType() == 0x4ef7
							|| manageDevice.getDeviceType() == 0x4ef6) {
						// Types 0x4f1b, 0x4ef7 and 0x4ef6 share MeterMs4ControlActivity.
						intent.setClass(mContext, MeterMs4ControlActivity.class);
					}

					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					if (mByteResult != null) {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, mByteResult.getCode()));
					} else {
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			}
		});
	}

	/**
	 * Same rule as queryShortcutList: a failed query after clear leaves mSceneList empty rather
	 * than stale.
	 */
	private void querySceneList() {
		try {
			SceneDataDao dataDao = new SceneDataDao(getHelper());
			mSceneList.clear();
			mSceneList.addAll(dataDao.querySceneByFolderId(0L));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mShortcutList from the database. If the DAO cannot be built, the old contents stay.
	 * If the query itself throws, the list is left empty because it was already cleared.
	 */
	private synchronized void queryShortcutList() {
		try {
			ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
			mShortcutList.clear();
			mShortcutList.addAll(dataDao.queryShortByFolderId(0L));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
