/*
 * Shows a bottom-anchored dialog that lists a scene's steps, then runs those steps one at a time
 * on a background AsyncTask, sending each step's control packet to its device and marking the step
 * as executing, succeeded or failed. executeScene builds the dialog, acquires a full wake lock and
 * starts ExecuteSceneTask. For each step, the task sleeps for the step's delay while a Timer
 * counts that delay down in 500 ms ticks for the list. It then loads the device by MAC and picks a
 * packet builder by device type. The volatile mExit flag, set by the cancel button, is checked
 * before and after each delay. When the loop ends, onPostExecute shows the finished state and
 * closes the dialog one second later.
 */
package com.norvidor.honyar.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.DatabaseHelper;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the state of one scene run. Each executeScene call overwrites the context, dialog, adapter
 * and wake lock fields, so a second call on the same instance replaces what the first run's task
 * and button refer to.
 */
public final class BLSceneExecutAlert {
    
    /**
     * The same button cancels a running scene and, after onPostExecute relabels it, closes the
     * finished dialog; both paths go through the click handler set in executeScene.
     */
    private Button mCancelButton;
    /**
     * Dismissed by the cancel click or by the one-shot timer started in onPostExecute, because the
     * dialog is made non-cancelable and ignores outside touches.
     */
    private Dialog dlg;
    /**
     * Written on the UI thread by the cancel click and read on the AsyncTask thread; volatile
     * makes the write visible to the loop without locking. Nothing in this class resets it to
     * false.
     */
    private volatile boolean mExit = false;
    private ListView mListView;
    /**
     * Wraps the same list object the task mutates, so status and delay changes made off the UI
     * thread become visible only when notifyDataSetChanged is posted through runOnUiThread.
     */
    private SceneContentAdapter mSceneContentAdapter;
    /**
     * Reassigned with a fresh instance in most device branches before a packet is built, so no
     * packet builder state carries over from one step to the next.
     */
    private BLHonyarDataParse mBlHonyarDataParse;
    private ManageDevice mContrDevice;
    private Context context;
    /**
     * Non-null only while one step's delay is counting down; startDelayTimer and closeDelayTimer
     * are synchronized on this instance because the task thread and the cancel click both touch
     * it.
     */
    private Timer mDelaTimer;
    /**
     * Starts as the executing text and is switched to the finished text in onPostExecute.
     */
    private TextView mSceneExecutSate;
    /**
     * Supplied by the caller and used only inside the task to create the code and device DAOs.
     */
    private DatabaseHelper mDatabaseHelper;
    private BLHoneyWellDataParse mBlHoneyWellDataParse;
    /**
     * Shared parser, taken from getInstance, used for the SP2 switch packets, the old-socket
     * packets and the RM infrared send bytes.
     */
    private BLNetworkDataParse mBroadLinkNetworkData;
    
    protected RmtApplaction mApplication;

    /**
     * Created and acquired in executeScene; released either by the cancel click or by the timer
     * that closes the dialog after the run finishes. Both paths check isHeld first.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Builds and shows the progress dialog, acquires the wake lock and starts the background run,
     * returning the dialog that is already showing. The list passed in is shared by the adapter
     * and the task, which change its items' delay and execution status in place. The context must
     * be an Activity, because every refresh from another thread casts it to call runOnUiThread.
     * AsyncTask.execute requires the UI thread, so this method must be called from it.
     */
    public Dialog executeScene(Context context, String sceneName,
            List<SceneContentData> sceneContentDataList,
            DatabaseHelper databaseHelper) {
    	
        this.context = context;
        this.mDatabaseHelper = databaseHelper;
        // A shared parser obtained from getInstance; the HoneyWell parser below, by contrast, is
        // created fresh for each call.
        this.mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        this.mBlHoneyWellDataParse = new BLHoneyWellDataParse();
        this.dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops any layout params on the XML root. The oversized
        // minimum width makes the content ask for more than the window can give, so the window's
        // own width limit decides the final size.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_dialog_scene_execut_layout, null);
        layout.setMinimumWidth(10000);
        TextView mSceneTextView = (TextView)layout.findViewById(R.id.scene_text);
        this.mSceneExecutSate = (TextView)layout.findViewById(R.id.scene_execute_state);
        mListView = (ListView)layout.findViewById(R.id.content_list);
        this.mCancelButton = (Button) layout.findViewById(R.id.alert_cancle_button);
        // Set before show so the dialog opens in the executing state; onPostExecute replaces this
        // text when the loop ends.
        this.mSceneExecutSate.setText(R.string.scene_executing);
        // The adapter is given the caller's list itself, not a copy, so notifyDataSetChanged is
        // enough to show the task's in-place status and countdown changes.
        this.mSceneContentAdapter = new SceneContentAdapter(context,sceneContentDataList);
        mListView.setAdapter(mSceneContentAdapter);
        mSceneTextView.setText(sceneName);
        // One handler covers both uses of the button: it stops a running scene, and it closes the
        // dialog once the run has finished.
        mCancelButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Releasing a wake lock that is not held throws a RuntimeException. The lock may
				// already have been released by the finish timer, so the isHeld check guards this
				// path.
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
                // The flag is set before the countdown timer is stopped and the dialog dismissed.
                // The task checks it after its current sleep, so it stops before sending anything
                // for the step it is waiting on.
                mExit = true;
                // Stops the countdown at once; the task's own closeDelayTimer call after its sleep
                // then finds a null timer and does nothing.
                closeDelayTimer();
                dlg.dismiss();
			}
		});
        
        // FULL_WAKE_LOCK keeps the screen and CPU on while steps with long delays run. The lock is
        // acquired with no timeout, so it is held until one of the two release paths runs.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
        wakeLock.acquire();
        
        // The window attributes are changed and pushed through onWindowAttributesChanged before
        // the content is set and the dialog shown; the x and y offsets apply relative to the
        // bottom gravity.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Both touch-outside and back-key cancelling are disabled. The dialog therefore cannot
        // close while the task runs, except through the button that also sets mExit.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
        
        // Started only after show, so the first step's executing state and list selection are
        // applied to a dialog that is already visible.
        new ExecuteSceneTask(sceneContentDataList).execute();
        
        // The caller gets the dialog for reference only; the run continues whether or not the
        // caller keeps it.
        return dlg;
    }
    
    /**
     * Counts a step's remaining delay down on screen. The first tick comes 100 ms after the call,
     * then one every 500 ms, and each tick subtracts 500 from the step object's delay and posts a
     * list refresh. For example, with a 2000 ms delay, ticks at 100, 600, 1100 and 1600 ms leave
     * 1500, 1000, 500 and 0. The task's sleep then ends at 2000 ms and closeDelayTimer stops the
     * timer. If a timer already exists, this call does nothing.
     */
    private synchronized void startDelayTimer(final SceneContentData sceneContentData){
        if(mDelaTimer == null){
            mDelaTimer = new Timer();
            mDelaTimer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    // Changes the step's stored delay itself, so after a run the list items no
                    // longer hold their original delays.
                    sceneContentData.setDelay(sceneContentData.getDelay() - 500);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mSceneContentAdapter.notifyDataSetChanged();
                        }
                    });
                }
            },100,500);
        }
    }
    
    /**
     * Cancels the countdown and clears the field. A cancelled java.util.Timer throws
     * IllegalStateException on any later schedule, so the next startDelayTimer needs the field to
     * be null in order to create a new Timer.
     */
    private synchronized void closeDelayTimer(){
        if(mDelaTimer != null){
            mDelaTimer.cancel();
            mDelaTimer = null;
        }
    }

    /**
     * Runs the scene's steps in list order on the AsyncTask background thread, then updates the
     * dialog to the finished state in onPostExecute on the UI thread.
     */
    final class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {
        
        /**
         * The caller's list, shared with the adapter; items are mutated here and shown there.
         */
        private List<SceneContentData> sceneList;

        public ExecuteSceneTask(List<SceneContentData> sceneList) {

            this.sceneList = sceneList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Both DAOs are created once per run and reused for every step.
                CodeDataDao mCodeDataDao = new CodeDataDao(mDatabaseHelper);

                ManageDeviceDao mSP2SDeviceDao = new ManageDeviceDao(
                        mDatabaseHelper);
                for (int position = 0; position < sceneList.size(); position++) {
                
                    final SceneContentData sceneContentData = sceneList.get(position);
                   
                    // A cancel that arrives between steps stops the loop before the next step is
                    // marked executing.
                    if (mExit) {
                        return null;
                    }
                    
                    // A final copy of the index is needed so the Runnable can scroll the list to
                    // the current step.
                    final int item = position;
                    // Set before the refresh is posted, so the list shows this step as executing
                    // while its delay counts down.
                    sceneContentData.setExecution(SceneContentData.EXECUT_ING);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSceneContentAdapter.notifyDataSetChanged();
                            mListView.setSelection(item);
                            
                        }
                    });
        
                    // Read before startDelayTimer, because the timer starts decreasing the same
                    // field; reading it afterwards could yield an already reduced value.
                    int delayTime = sceneContentData.getDelay();
                    startDelayTimer(sceneContentData);
                    try {
                        // An interrupt ends the wait early; the step then continues to send its
                        // command.
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    // Stops this step's countdown. startDelayTimer does nothing while a timer
                    // exists, so without this call the next step's countdown would never start.
                    closeDelayTimer();
                    
                    // Catches a cancel made during the delay, so the device of the step being
                    // waited on receives nothing.
                    if (mExit) {
                        return null;
                    }
                    // The step's device MAC is the device table's id. A missing row marks the step
                    // failed and uses continue, which skips the shared refresh at the end of the
                    // loop, so it posts its own refresh first.
                    final ManageDevice manageDevice = mSP2SDeviceDao.queryForId(sceneContentData.getDeviceMac());

                    if (manageDevice == null) {

                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSceneContentAdapter.notifyDataSetChanged();
                            }
                        });
                        continue;
                    } else if (manageDevice.getDeviceType() == DeviceType.SP2_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A) {
                        // SP2 family: the action value is passed straight to
                        // BLSP2SwitchControlBytes as the switch state. If mNetUnit is null,
                        // nothing is sent and the step stays marked executing.
                        byte[] contrPal = mBroadLinkNetworkData
                                .BLSP2SwitchControlBytes((int) sceneContentData.getAction());
                        if (RmtApplaction.mNetUnit != null) {
                            // Wraps the raw control bytes for this device before sending.
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    // A step counts as succeeded only when the reply parses to a
                                    // non-null result with code 0; a null or unparsable reply
                                    // marks it failed. The callback sets the status without
                                    // posting a refresh, so the change shows on a later
                                    // notifyDataSetChanged.
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP16A_IR
                            || manageDevice.getDeviceType() == DeviceType.NEW_IR
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A) {
                        // Honyar II, IR and Honyar meter sockets: action 0 switches channel 1 off
                        // and action 1 switches it on, and the device's in-memory k1 state is
                        // updated to match. Any other action leaves the 22-byte buffer allocated
                        // here unchanged, and that buffer is what gets sent.
                        byte[] contrPal = new byte[22];

                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice,
                                            string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.SWITCH1) {
                        // Single HoneyWell switch: the first argument is fixed at 0 and the action
                        // value is passed as the second. Unlike the other branches, the packet is
                        // wrapped before the mNetUnit check.
                        byte[] contrPal = mBlHoneyWellDataParse.honyWellSwitchControl(0,
                                (int) sceneContentData.getAction());
                        String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                        if (RmtApplaction.mNetUnit != null) {
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.SWITCH2) {
                        // the action packs the first argument above bit 2 and the second in the low two bits
                        byte[] contrPal = mBlHoneyWellDataParse.honyWellSwitchControl(
                                (int) (sceneContentData.getAction() >> 2),
                                (int) (sceneContentData.getAction() & 3L));
                        // Decoding example for the packed action above: an action of 6 becomes
                        // honyWellSwitchControl(1, 2), since 6 >> 2 = 1 and 6 & 3 = 2.
                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1) {
                        // One-gang touch switch: here action 0 switches channel 1 on and action 6
                        // switches it off, the reverse of the Honyar II branch, where 0 means off.
                        // Other actions send the unchanged 22-byte buffer.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2) {
                        // Two-gang touch switch. Actions 0 and 1 switch channels 1 and 2 on;
                        // actions 6 and 7 switch them off, so each off code is its on code plus 6.
                        // Channel 5 with action 4 or 10 turns all channels on or off. Each case
                        // also updates the device object's matching in-memory state.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 1);
                                manageDevice.setHonyarMs4State_k2(1);
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 0);
                                manageDevice.setHonyarMs4State_k2(0);
                                break;
                            case 4:
                                // 开启全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 1);
                                manageDevice.setHonyarMs4AllOn();
                                break;
                            case 10:
                                // 关闭全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 0);
                                manageDevice.setHonyarMs4AllOff();
                                break;
                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3) {
                        // Three-gang switch: the same mapping as the two-gang touch switch,
                        // extended with action 2 for channel 3 on and action 8 for channel 3 off;
                        // 4 and 10 again use channel 5 for all on and all off.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 1);
                                manageDevice.setHonyarMs4State_k2(1);
                                break;
                            case 2:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(3, 1);
                                manageDevice.setHonyarMs4State_k3(1);
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 0);
                                manageDevice.setHonyarMs4State_k2(0);
                                break;
                            case 8:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(3, 0);
                                manageDevice.setHonyarMs4State_k3(0);
                                break;
                            case 4:
                                // 开启全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 1);
                                manageDevice.setHonyarMs4AllOn();
                                break;
                            case 10:
                                // 关闭全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 0);
                                manageDevice.setHonyarMs4AllOff();
                                break;
                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1) {
                        // One-gang new switch: action 0 on and 6 off, as for the touch switch, but
                        // built with honyarMs4SwitchControlState instead of
                        // setHonyarSwitchControlState.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;

                            case 6:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;

                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.MS4_METER
                            || manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER) {
                        // Four-channel meter: actions 0 to 3 switch channels 1 to 4 on and actions
                        // 6 to 9 switch them off, so action 8 turns channel 3 off. Actions 4 and
                        // 10 use channel 5 for all on and all off.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 1);
                                manageDevice.setHonyarMs4State_k2(1);
                                break;
                            case 2:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(3, 1);
                                manageDevice.setHonyarMs4State_k3(1);
                                break;
                            case 3:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(4, 1);
                                manageDevice.setHonyarMs4State_k4(1);
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(2, 0);
                                manageDevice.setHonyarMs4State_k2(0);
                                break;
                            case 8:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(3, 0);
                                manageDevice.setHonyarMs4State_k3(0);
                                break;
                            case 9:
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(4, 0);
                                manageDevice.setHonyarMs4State_k4(0);
                                break;
                            case 4:
                                // 开启全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 1);
                                manageDevice.setHonyarMs4AllOn();
                                break;
                            case 10:
                                // 关闭全部功能
                                contrPal = mBlHonyarDataParse.setHonyarSwitchControlState(5, 0);
                                manageDevice.setHonyarMs4AllOff();
                                break;
                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2) {
                        // Two-gang new switch: the same action codes as the two-gang touch switch,
                        // built with honyarMs4SwitchControlState, including channel 5 for actions
                        // 4 and 10.
                        byte[] contrPal = new byte[22];
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
                                manageDevice.setHonyarMs4State_k2(1);
                                break;
                            case 4:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
                                manageDevice.setHonyarMs4AllOn();
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 0);
                                manageDevice.setHonyarMs4State_k2(0);
                                break;
                            case 10:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 0);
                                manageDevice.setHonyarMs4AllOff();
                                break;

                            default:
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });

                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.RM_PRO
                            || manageDevice.getDeviceType() == DeviceType.RM_HOME
                            || manageDevice.getDeviceType() == DeviceType.RM2) {
                        // RM remotes: the action value is the button id whose stored infrared
                        // codes are sent. Each code first waits its own delay, then is sent
                        // synchronously, and each send's result overwrites the step status, so the
                        // last code sent decides it. An empty code list, or a null mBlNetworkUnit,
                        // leaves the step marked executing.
                        List<CodeData> mCodeDataList = mCodeDataDao.queryCodeByButtonId(sceneContentData.getAction());

                        for (int i = 0; i < mCodeDataList.size(); i++) {

                            try {
                                Thread.sleep(mCodeDataList.get(i).getDelay());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            byte[] irCode = mCodeDataList.get(i).getIrCode();

                            // A code with no infrared bytes stops the rest of this button's codes;
                            // codes already sent keep the status they set.
                            if (irCode == null) {
                                break;
                            }

                            BLRM2Irda rm2Irda = new BLRM2Irda();
                            rm2Irda.irda = irCode;

                            if (RmtApplaction.mBlNetworkUnit != null) {
                                SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.sendData(manageDevice
                                        .getDeviceMac(), mBroadLinkNetworkData.BLRM2IrdaSendBytes(rm2Irda), 1, 3,
                                        2);
                                if (resultInfo != null && resultInfo.resultCode == 0) {
                                    sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                } else {
                                    sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                }
                            }
                        }
                    } else if (// 老式插座
                    manageDevice.getDeviceType() == 0) {
                        // Old-style socket (device type 0): the socket is first authenticated with
                        // its stored password, and the SP1 switch packet for the action is sent
                        // only if that succeeds. A failed authentication or a failed send both
                        // mark the step failed. Both calls return their result directly, with no
                        // callback.
                        SendDataResultInfo resultData = RmtApplaction.mBlNetworkUnit
                                .oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
                        if (resultData != null && resultData.resultCode == 0) {
                            byte[] data = mBroadLinkNetworkData.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
                            SendDataResultInfo resultInfo = RmtApplaction.mBlNetworkUnit.oldSendData(
                                    manageDevice.getDeviceMac(), data, (short) 0x66, 1, 3, 2);
                            if (resultInfo != null && resultInfo.resultCode == 0) {
                                sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                            } else {
                                sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                            }
                        } else {
                            sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.MS3) {
                        // MS3: the channels passed here are numbered from 0. Actions 0 to 4 switch
                        // channels 0 to 4 on, action 5 switches channel 4 off, and actions 6 to 9
                        // switch channels 0 to 3 off. There is no default case, so any other
                        // action sends the unchanged 256-byte buffer. The device object's state is
                        // not updated in this branch.
                        byte[] contrPal;
                        mBlHonyarDataParse = null;
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        contrPal = new byte[256];
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(0, 1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(1, 1);
                                break;
                            case 2:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(2, 1);
                                break;
                            case 3:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(3, 1);
                                break;
                            case 4:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(4, 1);
                                break;
                            case 5:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(4, 0);
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(0, 0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(1, 0);
                                break;
                            case 8:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(2, 0);
                                break;
                            case 9:
                                contrPal = mBlHonyarDataParse.honyarMs3SwitchControl(3, 0);
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.MS4
                                || manageDevice.getDeviceType() == DeviceType.NEW_MS4) {
                        // MS4 and new MS4: actions 0 to 3 switch channels 1 to 4 on and actions 6
                        // to 9 switch them off, with channel 5 for actions 4 (all on) and 10 (all
                        // off). Any other action sends the unchanged 21-byte buffer.
                        mBlHonyarDataParse = new BLHonyarDataParse();
                        byte[] contrPal = new byte[21];
                        HonyarMs4SwitchState honyarMs3StateTemp = new HonyarMs4SwitchState();
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
                                manageDevice.setHonyarMs4State_k1(1);
                                break;
                            case 1:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 1);
                                manageDevice.setHonyarMs4State_k2(1);
                                break;
                            case 2:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(3, 1);
                                manageDevice.setHonyarMs4State_k3(1);
                                break;
                            case 3:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(4, 1);
                                manageDevice.setHonyarMs4State_k4(1);
                                break;
                            case 4:
                                // 开启全部功能
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 1);
                                manageDevice.setHonyarMs4AllOn();
                                break;
                            case 6:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 0);
                                manageDevice.setHonyarMs4State_k1(0);
                                break;
                            case 7:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(2, 0);
                                manageDevice.setHonyarMs4State_k2(0);
                                break;
                            case 8:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(3, 0);
                                manageDevice.setHonyarMs4State_k3(0);
                                break;
                            case 9:
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(4, 0);
                                manageDevice.setHonyarMs4State_k4(0);
                                break;
                            case 10:
                                // 关闭全部功能
                                contrPal = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 0);
                                manageDevice.setHonyarMs4AllOff();
                                break;
                        }

                        if (RmtApplaction.mNetUnit != null) {
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }

                    } else if (manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                            || manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                        // Main lights: action 1 powers on and action 7 powers off. Both cases copy
                        // the step's light, tem and saturation values onto the device object;
                        // other actions leave the device's stored values as loaded.
                        switch ((int) sceneContentData.getAction()) {
                            case 1:
                                manageDevice.setHonyarSlState_power(1);
                                manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                                manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                                manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
                                break;
                            case 7:
                                manageDevice.setHonyarSlState_power(0);
                                manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                                manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                                manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
                                break;
                            default:
                                break;
                        }
                        if (RmtApplaction.mNetUnit != null) {
                            // The packet is built from the device's whole SL config after the
                            // setters above, so it carries both the power state and the copied
                            // parameters. This local variable shadows the field of the same name.
                            BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
                            byte[] contrPal = mBlHonyarDataParse.honyarSlControl(manageDevice.getHonyarSlconfig());
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }  
                        
                    } else if (manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
                            || manageDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        // Scene lights: the same power mapping as the main lights (1 on, 7 off),
                        // with the color value copied as well.
                        switch ((int) sceneContentData.getAction()) {
                            case 1:
                                manageDevice.setHonyarSlState_power(1);
                                manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                                manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                                manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
                                manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
                               
                                break;
                            case 7:
                                manageDevice.setHonyarSlState_power(0);
                                manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
                                manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
                                manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
                                manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
                                break;
                            default:
                                break;
                        }
                        if (RmtApplaction.mNetUnit != null) {
                            BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
                            byte[] contrPal = mBlHonyarDataParse.honyarSlControl(manageDevice.getHonyarSlconfig());
                            
                            String sendDataString = BLNetworkParser.setData(manageDevice, contrPal);
                            RmtApplaction.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {
                                
                                @Override
                                public void onPreExecute() {
                                }
                                
                                @Override
                                public void onPostExecute(String string) {
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, string);
                                    if (result != null && result.getCode() == 0) {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                                    } else {
                                        sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                                    }
                                }
                            });
                        }
                    } else if (manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A) {
                        // New light A: the switch state defaults to 1, so only action 0 turns the
                        // light off and every other action turns it on. Brightness, color
                        // temperature and scene mode come from the step and are copied onto the
                        // device object before the packet is built.
                        int switchState = 1;
                        switch ((int) sceneContentData.getAction()) {
                            case 0:
                                switchState = 0;
                                break;
                            case 1:
                                switchState = 1;
                                break;
                            default:
                                break;
                        }
                        manageDevice.setHonyarNewLight_bright(sceneContentData.getHonyarNewLight_bright());
                        manageDevice.setHonyarNewLight_colorTemp(sceneContentData.getHonyarNewLight_colorTemp());
                        manageDevice.setHonyarNewLight_sceenMode(sceneContentData.getHonyarNewLight_sceenMode());
                        manageDevice.setHonyarNewLight_switchCode(switchState);
                        final Gson mGson = new Gson();
                        BLHonyarDataParse mBLHonyarDataParse = new BLHonyarDataParse();
                        final DataSendUtils mDataSendUtils = new DataSendUtils();
                        final byte[] contrPal = mBLHonyarDataParse.turnOnOffLight(
                                sceneContentData.getHonyarNewLight_colorTemp(), sceneContentData.getHonyarNewLight_bright(), sceneContentData.getHonyarNewLight_sceenMode(), switchState);
                        // The bytes are turned into a string, placed in a pass-through JSON
                        // request for the device MAC, and sent through DataSendUtils instead of
                        // mNetUnit.
                        String data = CommonUnit.oldByteToStr(contrPal, "2300");
                        final String dataBytes = mGson.toJson(new PassThroughSend(manageDevice.getDeviceMac(),
                                "string", data)).toString();
                        mDataSendUtils.sendData(dataBytes, new AsyncTaskSdkCallBack() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(String json) {

                                // The reply only raises a toast: the parsed error message for a
                                // non-zero code, or the network error text for a null reply. This
                                // branch never sets the step's execution status, so the step keeps
                                // the executing state it was given at the start.
                                if (json != null) {
                                    PassThroughReceive mPassThroughReceive = mGson.fromJson(json,
                                            PassThroughReceive.class);
                                    if (mPassThroughReceive.code != 0) {
                                        CommonUnit.toastShow(context,
                                                ErrCodeParseUnit.parser(context, mPassThroughReceive.code));
                                    }
                                } else {
                                    CommonUnit.toastShow(context,
                                            R.string.err_network);
                                }
                            }
                        });
                    } else if (manageDevice.getDeviceType() == DeviceType.M1) {
                        // M1: a non-negative action is sent as a play-source value; a negative
                        // action sends the pause key instead. The request is dispatched
                        // synchronously, and the reply is parsed the same way as in the other
                        // branches.
                        byte[] data;
                        if (sceneContentData.getAction() >= 0) {
                            M1PlaySourceParam mParam = new M1PlaySourceParam();
                            mParam.setValue((int) sceneContentData.getAction());
                            data = JSONScoketAccessor.getSendByte(mParam);
                        } else {
                            M1KeyParam mParam = new M1KeyParam();
                            mParam.setValue(M1Constat.KEY.PAUSE);
                            data = JSONScoketAccessor.getSendByte(mParam);
                        }
                        String sendDataString = BLNetworkParser.setData(manageDevice, data);
                        String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendDataString);
                        ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                        if (result != null && result.getCode() == 0) {
                            sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                        } else {
                            sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
                        }
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This refresh runs for every step that reaches the end of the loop,
                            // and it shows the statuses set synchronously above. Callback-based
                            // branches may set their status after it has been posted.
                            mSceneContentAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Reached after the last step; returning lets onPostExecute switch the dialog to
                // the finished state.
                return null;
            } catch (SQLException e) {
                // A SQLException from either DAO ends the loop at the current step. Later steps
                // keep whatever status they had, and the method still returns normally.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns. This includes an early return caused
         * by mExit, because the task is never stopped through AsyncTask.cancel, so this code also
         * runs after a cancelled dialog was already dismissed.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // From here on, the button acts as a confirm button; its click releases the wake lock
            // if held and dismisses the dialog.
            mCancelButton.setText(R.string.yes);
            mCancelButton.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
            mSceneExecutSate.setText(R.string.scene_execute_finish);
            
            // Schedules a one-shot timer that releases the wake lock and closes the dialog 1000 ms
            // after the finished state is shown. The isHeld check skips the release when the
            // cancel click already did it.
            new Timer().schedule(new TimerTask() {
                
                @Override
                public void run() {
                	if (wakeLock != null && wakeLock.isHeld()) {
                		wakeLock.release();
                	}
                	if(dlg != null){
                		dlg.dismiss();
                	}
                }
            }, 1000);
        }
    }

}
