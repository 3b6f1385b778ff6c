package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;

/**
 * Runs device commands from shortcuts. Each control method toggles the stored state only after the
 * device replies with code 0.
 */
public class ShortcutActivity extends TitleActivity {
	private RmtApplaction mApplication;
	private Context mContext;
	private SettingUnit mSettingUnit;
	
	private BLHonyarDataParse mBlHonyarDataParse;
	private BLHoneyWellDataParse mBlHoneyWellDataParse;
	private ManageDevice mControlDevice;
	private ShortcutListAdapter mShortcutListAdapter;
	
	private int mSwitchState;
	
	private void controlSp1Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		// The reply is parsed against mApplication.mControlDevice, so this must be set before
		// sending. Another control call made before the reply arrives replaces it.
		mApplication.mControlDevice = manageDevice;
		int switchState;
		byte[] sendData;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		// Any value other than 1 (0, -1 or unknown) is sent as on.
		if(shortcutData.switchState == 1){
			switchState = 0;
			sendData = cmd.BLSP1SwitchControlBytes(0);
		}else{
			switchState = 1;
			sendData = cmd.BLSP1SwitchControlBytes(1);
		}
		String ip = BLNetworkParser.setData(manageDevice, sendData);
		// The NetUnit is created once and kept on the application so later sends reuse it.
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		// A final copy is needed so the callback can read the target state.
		final int newSwitchState = switchState;
		mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				// The dialog is dismissed first in onPostExecute, so it closes on every outcome.
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				myProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
				if(byteResult != null){
					if(byteResult.getCode() == 0){
						// The shortcut keeps its old state unless the reply code is 0.
						shortcutData.switchState = newSwitchState;
						if(newSwitchState == 1){
							CommonUnit.toastShow(mContext, R.string.switch_on);
						}else{
							CommonUnit.toastShow(mContext, R.string.switch_off);
						}
					}else if(byteResult.getCode() == -2){
						// device is locked: log in again
						shortcutData.switchState = -1;
						// switchState is now -1, so the next tap takes the else branch above and
						// sends 1.
						loginSp1Rm1(true, manageDevice, null);
					}else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				// The list is redrawn after every reply, errors included.
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void controlSp2Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		byte[] sendData = null;
		String ip;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		// These types take a mode argument chosen by the per-MAC night setting.
		if((manageDevice != null && manageDevice.getDeviceType() == 31001)
				||manageDevice.getDeviceType() == 31002
				|| manageDevice.getDeviceType() == 10104
				|| manageDevice.getDeviceType() == 10105
				|| manageDevice.getDeviceType() == 10112
				|| manageDevice.getDeviceType() == 10113){
			boolean isNightStatus = mSettingUnit.getNightStatus(manageDevice.getDeviceMac());
			if(isNightStatus){
				// In night mode states 3 and 1 both count as on and go to 0. Every other value
				// goes to 1. The second argument is 2 here and 1 in the day-mode branch.
				if(shortcutData.switchState==3||shortcutData.switchState==1){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,2);
				}else{
					mSwitchState=1;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,2);
				}
			}else{
				// In day mode states 3 and 1 both go to 0, and states 2 and 0 both go to 3. Any
				// other stored value matches no branch and leaves sendData null.
				if(shortcutData.switchState==3){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==2){
					mSwitchState=3;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==1){
					mSwitchState=0;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}else if(shortcutData.switchState==0){
					mSwitchState=3;
					sendData = cmd.BLSP2SwitchControlBytes(mSwitchState,1);
				}
			}
			ip = BLNetworkParser.setData(manageDevice, sendData);
		}else if(manageDevice != null && ((manageDevice.getDeviceType() == 20281)
					|| (manageDevice.getDeviceType() == 20282)
					|| (manageDevice.getDeviceType() == 20314))){
			// Night mode is looked up by the shortcut's MAC here, but by the device's MAC in the
			// branch above.
			boolean isNightStatus = mSettingUnit.getNightStatus(shortcutData.getDeviceMac());
			if(!isNightStatus){
				if(shortcutData.switchState == 1){
					mSwitchState = 0;
					// The device's cached k1 state is set before sending and stays set whatever
					// the reply.
					manageDevice.setHonyarMs4State_k1(0);
				}else{
					mSwitchState = 1;
					manageDevice.setHonyarMs4State_k1(1);
				}
				// mApplication.mControlDevice was set to manageDevice at the top of this method.
				ip = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.honyarMs4SwitchControlState(1, mSwitchState));
			}else{
				// raw switch frame with its precomputed checksum
				String num = "";
				if(shortcutData.switchState == 1){
					mSwitchState = 0;
					num = "b4c0";
				}else{
					mSwitchState = 1;
					num = "b5c0";
				}
				// The state is appended as a single digit, so the frame ends in "00" or "01". For
				// example, a shortcut at state 1 gives mSwitchState 0 and the frame
				// "a5a55a5ab4c00200030001010" + "0".
				String info = "a5a55a5a"+num+"0200030001010"+mSwitchState;
				ip = BLNetworkParser.setData(mApplication.mControlDevice, CommonUnit.parseStringToByte(info));
			}
		}else if(manageDevice != null && (manageDevice.getDeviceType() == 20248)
				|| manageDevice.getDeviceType() == 20249){
			if(shortcutData.switchState == 1){
				mSwitchState = 0;
				manageDevice.setHonyarMs4State_k1(0);
			}else{
				mSwitchState = 1;
				manageDevice.setHonyarMs4State_k1(1);
			}

			// Same command as the day-mode path for 20281, but with no night check.
			ip = BLNetworkParser.setData(mApplication.mControlDevice, mBlHonyarDataParse.honyarMs4SwitchControlState(1, mSwitchState));
		}else {
			if(shortcutData.switchState == 1){
				mSwitchState = 0;
				// Other types use the single-argument form with plain on and off.
				sendData = cmd.BLSP2SwitchControlBytes(0);
			}else{
				mSwitchState = 1;
				sendData = cmd.BLSP2SwitchControlBytes(1);
			}
			ip = BLNetworkParser.setData(manageDevice, sendData);
		}
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.controling);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				myProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
				if(byteResult != null){
					if(byteResult.getCode() == 0){
						// Reads the mSwitchState field when the reply arrives, not a value
						// captured at send time, so it holds whatever the most recent call to this
						// method set.
						shortcutData.switchState = mSwitchState;
						Log.e("qwer", "mSwitchState="+mSwitchState);
						// State 3 is reported as on, the same as 1.
						if(mSwitchState == 1 || mSwitchState == 3){
							CommonUnit.toastShow(mContext, R.string.switch_on);
						}else{
							CommonUnit.toastShow(mContext, R.string.switch_off);
						}
					}else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mShortcutListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void controlMs3Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse ms3 = new BLHonyarDataParse();
		byte[] sendData;
		String ip;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		// The shortcut action is used as the sub-switch ID. Value 6 opens the MS3 screen instead
		// of toggling.
		int subID = (int) shortcutData.getAction();
		if(subID == 6){
			cmd = BLNetworkDataParse.getInstance();
			
			// Sends a refresh request, not a switch command. Only a zero code opens the screen.
			sendData = cmd.BLSP2RefreshBytes();
			ip = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
				MyProgressDialog mMyProgressDialog;
				@Override
				public void onPreExecute() {
					mMyProgressDialog = MyProgressDialog.createDialog(mContext);
					mMyProgressDialog.setMessage(R.string.logining);
					mMyProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					mMyProgressDialog.dismiss();
					// Parses with the device passed in rather than mApplication.mControlDevice.
					ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, result);
					if(byteResult != null && byteResult.getCode() == 0){
						toMs3Activity(manageDevice);
					}else if(byteResult != null){
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
				}
			});
		}else{
			sendData = ms3.honyarMs3SwitchControl(subID, switchState);
			ip = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private void controlMs4Switch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse ms4 = new BLHonyarDataParse();
		byte[] sendData;
		String ip;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		int subID = (int) shortcutData.getAction();
		// Action 7 opens the MS4 screen without any network traffic.
		if(subID == 7){
			toMs4Activity(manageDevice);
		}else{
			sendData = ms4.honyarMs4SwitchControlState(subID, switchState);
			ip = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private void controlNewSwitch(final ManageDevice manageDevice, final ShortcutData shortcutData){
		mApplication.mControlDevice = manageDevice;
		BLNetworkDataParse cmd = BLNetworkDataParse.getInstance();
		BLHonyarDataParse cmdNew = new BLHonyarDataParse();
		byte[] sendData;
		String ip;
		int switchState;
		if(shortcutData.switchState == 1){
			switchState = 0;
		}else{
			switchState = 1;
		}
		int subID = (int) shortcutData.getAction();
		// Action 7 opens the switch screen without any network traffic.
		if(subID == 7){
			toNewSwitchActivity(manageDevice);
		}else{
			sendData = cmdNew.setHonyarSwitchControlState(subID, switchState);
			ip = BLNetworkParser.setData(manageDevice, sendData);
			if(mApplication.mNetUnit == null){
	    		mApplication.mNetUnit = new NetUnit();
	    	}
			final int newSwitchState = switchState;
			mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;
				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
					myProgressDialog.setMessage(R.string.controling);
					myProgressDialog.show();
				}
				@Override
				public void onPostExecute(String result) {
					myProgressDialog.dismiss();
					ByteResult byteResult = BLNetworkParser.getByteResult(mApplication.mControlDevice, result);
					if(byteResult != null){
						if(byteResult.getCode() == 0){
							shortcutData.switchState = newSwitchState;
							if(newSwitchState == 1){
								CommonUnit.toastShow(mContext, R.string.switch_on);
							}else{
								CommonUnit.toastShow(mContext, R.string.switch_off);
							}
						}else {
							CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
						}
					}else{
						CommonUnit.toastShow(mContext, R.string.err_network);
					}
					mShortcutListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Queries the new switch's status. On success it opens the matching screen; on failure it
	 * shows an error toast.
	 */
	private void loginNewSwitch(final ManageDevice manageDevice){
		String ip;
		BLHonyarDataParse cmdHonyar = new BLHonyarDataParse();  
		byte[] sendData = cmdHonyar.getHonyarNewSwitchStatusBytes(); 
		ip = BLNetworkParser.setData(manageDevice, sendData);
		if(mApplication.mNetUnit == null){
    		mApplication.mNetUnit = new NetUnit();
    	}
		mApplication.mNetUnit.sendData(ip, new AsyncTaskCallBack() {
			private MyProgressDialog mMyProgressDialog;
			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
				mMyProgressDialog.setMessage(R.string.logining);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String result) {
				mMyProgressDialog.dismiss();
				ByteResult byteResult = BLNetworkParser.getByteResult(manageDevice, result);
				if(byteResult != null && byteResult.getCode() == 0){
					// Unlike the control methods, mControlDevice is assigned only after a
					// successful reply.
					mApplication.mControlDevice = manageDevice;
					Intent intent = new Intent();
					// Type 20207 opens the three-way screen. Every other type opens the two-way
					// one.
					if(manageDevice.getDeviceType() == 20207){
						intent.setClass(mContext, NewSwitch3Activity.class);
					}else{
						intent.setClass(mContext, NewSwitch2Activity.class);
					}
					startActivity(intent);
					// This must follow startActivity directly for the transition to apply to that
					// launch.
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}else if(byteResult != null){
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, byteResult.getCode()));
				}else{
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	
}
