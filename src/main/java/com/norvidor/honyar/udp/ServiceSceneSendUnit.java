/*
 * Runs a saved scene by sending one command per content item to that item's device. executeScene
 * starts an ExecuteSceneTask. On a background thread the task first polls checkInitSuccess until
 * no target device reports the not-initialised state. It then goes through the items in list
 * order, sleeping each item's delay, looking up the device row by MAC and building a payload that
 * depends on the device type and the item's action. Each payload is sent through the
 * application-wide SDK, and any item whose reply is not code 0 is collected as a failure. The run
 * is reduced to one of four result constants and handed to the SceneSendCallBack on the main
 * thread. The readiness-check DAO and the payload builders are fields of the outer instance, so
 * every task started from one instance shares them.
 */
package com.norvidor.honyar.udp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a scene's content items against their devices on a background task and reports one result
 * code to a SceneSendCallBack.
 */
public class ServiceSceneSendUnit {

    /**
     * Supplied by the caller and never replaced. Each task builds its own DAOs from it, and
     * checkInitSuccess builds one cached DAO from it.
     */
    private DatabaseHelper mHelper;
    /**
     * Taken once from getInstance in the constructor and reused by every task for the SP1, SP2 and
     * RM2 IR payloads.
     */
    private BLNetworkDataParse mBlNetworkDataParse;

    /**
     * Only the helper is stored from the arguments. The two payload builders are set up here, so a
     * task can use them as soon as it starts.
     */
    public ServiceSceneSendUnit(Context context, DatabaseHelper helper) {
        mHelper = helper;
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // The first Honyar builder for this instance. The HONYAR SP2 branch of a task later stores
        // a new one in this same field.
        mBlHonyarDataParse = new BLHonyarDataParse();
    }

    /**
     * Result codes handed to SceneSendCallBack.end; they are the only values doInBackground
     * returns.
     */
    public static final int SUCCESS = 0;
    /**
     * Returned when the readiness wait runs out, when any item is recorded as failed, or when a
     * database call throws SQLException.
     */
    public static final int FAIL = 1;
    /**
     * Returned as soon as an item's MAC has no row in the device table. Later items are not
     * attempted.
     */
    public static final int FAIL_DEVICE_RESET = 2;
    /**
     * Returned as soon as the code lookup for an IR item yields null rather than a list.
     */
    public static final int FAIL_IR_CODE = 3;

    private int repeatCount = 4;
    private int sec1 = 1;
    private int sec2 = 3;

    /**
     * Built on the first checkInitSuccess call and kept for every later check. doInBackground does
     * not use it and queries through its own DAO instead.
     */
    private ManageDeviceDao mManageDeviceDao;
	/**
	 * Used by the MS3, MS4, meter, NEW_SWITCH and TOUCH_SWITCH branches. The SL branches build
	 * local builders instead.
	 */
	private BLHonyarDataParse mBlHonyarDataParse;

    /**
     * Each call starts a new task and returns at once. The lock covers only creating and starting
     * the task, not the sending. On current Android versions execute() queues tasks on a shared
     * serial executor, so a long scene holds back later ones.
     */
    public synchronized void executeScene(SceneTimerData sceneTimerData,
                             SceneData sceneData,List<SceneContentData> sceneContentList,
                             SceneSendCallBack callBack) {

        // An AsyncTask can be executed only once, so each call builds a fresh task. The list is
        // stored by reference, not copied, so the execution marks set during the run are written
        // onto the caller's own item objects.
        new ExecuteSceneTask(sceneTimerData,sceneData, callBack,sceneContentList).execute();

    }


    /**
     * The work runs on a background thread. The result is delivered through onPostExecute on the
     * main thread.
     */
    class ExecuteSceneTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Every failed item is added here, and the final result looks only at whether the list is
         * empty. In the IR branch one item can be added once per failing code, so duplicates are
         * possible.
         */
        private ArrayList<SceneContentData> unExecuteContntList = new ArrayList<>();
        /**
         * Kept only so it can be handed back unchanged to the callback. The run itself never reads
         * it.
         */
        private SceneTimerData sceneTimerData;


        /**
         * The constructor always overwrites this empty list, so the caller's list is what the run
         * iterates. It must be non-null for the send loop to run.
         */
        private List<SceneContentData> sceneContentList = new ArrayList<>();

        /**
         * Invoked from onPostExecute with the run's single result code.
         */
        private SceneSendCallBack mCallBack;
        /**
         * Like the timer, it is only passed back to the callback and never read during the run.
         */
        private SceneData mSceneData;

        /**
         * Stores the four arguments as given, with no copying or checks. Nothing is queried or
         * sent until execute() calls doInBackground.
         */
        public ExecuteSceneTask(SceneTimerData sceneTimerData,
                                SceneData sceneData,SceneSendCallBack callBack,
                                List<SceneContentData> sceneContentList) {
            this.sceneTimerData = sceneTimerData;
            this.mSceneData = sceneData;
            this.mCallBack = callBack;
            this.sceneContentList = sceneContentList;
        }

        /**
         * Items are sent in list order, one at a time. The first item whose device row is gone, or
         * whose IR code list is null, ends the scene early with its own code. Items already sent
         * stay sent.
         */
        @Override
        protected Integer doInBackground(Void... params) {

            // Only SQLException from the DAO calls is caught here. Other exceptions thrown while
            // sending leave doInBackground without a result code.
            try {
                // Both DAOs are created fresh for each run from the shared helper. codeDataDao is
                // used only by the IR branch to look up button codes.
                CodeDataDao codeDataDao = new CodeDataDao(mHelper);
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mHelper);

                //执行场景需要一个前提条件 所有被控制的设备都在线(可超时)
                boolean checkInitSuccess = false;
                // Waits until no target device reports state 0 (not set up), with up to 10 checks and 1000
                // ms of sleep after each failed one. In the worst case that is about 10 s of
                // sleeping plus the time the checks take.
                for (int i = 0; i < 10; i++) {
                    // Each pass re-queries every item's device and its net state. A device that
                    // becomes initialised during the wait is therefore seen on the next pass, and
                    // the loop ends early.
                    checkInitSuccess = checkInitSuccess(sceneContentList);
                    if (checkInitSuccess) {
                        break;
                    }
                    // An interrupt only cuts this sleep short. The loop and the scene carry on.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                // If the devices never all report online, the scene gives up before anything is
                // sent.
                if (!checkInitSuccess) {
                    return FAIL;
                }

                // For each item, its branch below either continues on success, records the item in
                // unExecuteContntList, or returns a result at once. An item whose device type
                // matches no branch gets neither a send nor a failure record.
                for (SceneContentData sceneContentData : sceneContentList) {
                    // The log line is written before the item's delay, so it marks when the item
                    // is reached, not when its command goes out.
                    Log.i("--scene content item --", "" + sceneContentData.getName());
                    try {
                        // Each item's delay is slept before that item is sent, so delays add up.
                        // With delays 500 and 2000, the second command goes out at least 2.5 s
                        // after the run starts.
                        Thread.sleep(sceneContentData.getDelay());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Devices are looked up by MAC. A missing row ends the whole run with
                    // FAIL_DEVICE_RESET, and later items are not tried.
                    ManageDevice manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                    if (manageDevice == null) {
                        // The early return skips the failure-list check at the end. Failures
                        // already recorded for earlier items are not reported separately, because
                        // the caller sees only FAIL_DEVICE_RESET.
                        return FAIL_DEVICE_RESET;
                    }

                    // In this group the action value is passed straight to the control builder as
                    // an int.
                    if (manageDevice.getDeviceType() == DeviceType.SP2_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_II_16A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
                            || manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A) {
                        // This group builds its payload from the action alone, with no cached
                        // device state involved. Action 1, for example, is passed to the SP2
                        // builder as 1.
                        byte[] sp2SwitchControlBytes = mBlNetworkDataParse.BLSP2SwitchControlBytes((int) sceneContentData.getAction());
                        // With no SDK instance nothing is sent and nothing is recorded for the
                        // item, so it does not stop the run from ending in SUCCESS.
                        if (RmtApplaction.mBlNetworkSdk != null) {
                            // setData wraps the payload for this device, requestDispatch returns
                            // the reply string, and getByteResult parses that reply against the
                            // same device. This three-step pattern repeats in every branch below.
                            String sendByteData = BLNetworkParser.setData(manageDevice, sp2SwitchControlBytes);
                            String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                            ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);

                            if (result != null
                                    && result.getCode() == 0) {
                                continue;
                            } else {
                                // A null parsed result counts the same as any non-zero code.
                                // Either one adds this item to the failure list once.
                                unExecuteContntList.add(sceneContentData);
                            }
                        }
                    }
                    else if(manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A ||
                    		manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A ||
                    		manageDevice.getDeviceType() == DeviceType.SP16A_IR ||
                    		manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A ||
                    		manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A)
                    {
                    	// For any action other than 0 or 1, no builder call replaces this array.
                    	// The zero-filled 22-byte array (4 + 18) is then what setData wraps and
                    	// sends.
                    	byte[] data = new byte[4 + 18];
						// This assigns the outer field, not a local, so every later item in this
						// run, and later runs on the same instance, use the new builder.
						mBlHonyarDataParse = new BLHonyarDataParse();
						// In this group action 0 sends (1, 0) and action 1 sends (1, 1). Any other
						// action leaves the cached k1 state unchanged.
						int index = (int) sceneContentData.getAction();
						switch(index)
						{
						case 0:
							data = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 0);
							// Only the in-memory device object is updated, and it is updated
							// before the send and whatever its outcome. This method never saves
							// it.
							manageDevice.setHonyarMs4State_k1(0);
							break;
						case 1:
							data = mBlHonyarDataParse.honyarMs4SwitchControlState(1, 1);
							manageDevice.setHonyarMs4State_k1(1);
							break;
						default:
							break;
						}
						
						// A missing SDK instance skips the item without recording it, as in the
						// SP2 group. The cached k1 change made above stays on the in-memory object
						// either way.
						if(RmtApplaction.mBlNetworkSdk != null)
						{
							String sendByteData = BLNetworkParser.setData(manageDevice, data);
							String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
							ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
							if(result != null && result.getCode() == 0)
								continue;
	                        else
	                        {
	                            unExecuteContntList.add(sceneContentData);
	                        }
						}
                    }
                    else {
                        if (manageDevice.getDeviceType() == DeviceType.RM_PRO ||
                                manageDevice.getDeviceType() == DeviceType.RM_HOME ||
                                manageDevice.getDeviceType() == DeviceType.RM2) {
                            //ir
                            List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
                            // An empty but non-null list passes this check. The loop below then
                            // sends nothing and records nothing for the item.
                            if (codeList == null) {
                                return FAIL_IR_CODE;
                            }

                            //如果是普通遥控器 直接发命令
                            for (int i1 = 0; i1 < codeList.size(); i1++) {
                                try {
                                    // Code delays add to the item delay. With an item delay of 500
                                    // ms and code delays of 100 ms and 200 ms, the second code
                                    // goes out at least 800 ms after the item is reached.
                                    Thread.sleep(codeList.get(i1).getDelay());
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                byte[] irCode = codeList.get(i1).getIrCode();
                                // A code with no IR bytes stops this item: the codes after it are
                                // not sent, and nothing is recorded as failed.
                                if (irCode == null)
                                    break;
                                // A new wrapper is made for each code, and only its irda field is
                                // filled before the RM2 send bytes are built from it.
                                BLRM2Irda rm2Irda = new BLRM2Irda();
                                rm2Irda.irda = irCode;

                                if (RmtApplaction.mBlNetworkSdk != null) {
                                    // Building the IR payload needs the SDK check above, so with
                                    // no SDK this code is skipped and the loop moves on to the
                                    // next code.
                                    byte[] irData = mBlNetworkDataParse.BLRM2IrdaSendBytes(rm2Irda);
                                    String sendByteData = BLNetworkParser.setData(manageDevice, irData);
                                    String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                                    ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);

                                    // A failed code does not stop the codes after it. It only
                                    // marks the item as failed, once per failing code.
                                    if (result == null || result.getCode() != 0) {
                                        unExecuteContntList.add(sceneContentData);
                                    }
                                }
                            }
                        } else if (manageDevice.getDeviceType() == 0) {//0x0 sp1
                            // This device type is authenticated before each command. The arguments
                            // are passed as given. A failed auth, a null result or a missing SDK
                            // instance counts as a failed item.
                            SendDataResultInfo resultData
                                    = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(),
                                    manageDevice.getDevicePassword(), 1, 3, 2);
                            // An auth resultCode of 0 is the only auth outcome that lets the send
                            // go ahead. The SDK check is part of the same test, which is why a
                            // missing SDK ends up in the else below.
                            if (resultData != null && resultData.resultCode == 0
                                    && RmtApplaction.mBlNetworkSdk != null) {
                                byte[] sp1SwitchControlBytes
                                        = mBlNetworkDataParse.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
                                String sendByteData = BLNetworkParser.setData(manageDevice, sp1SwitchControlBytes);
                                String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                                ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);

                                if (result != null && result.getCode() == 0) {
                                    continue;
                                } else {
                                    unExecuteContntList.add(sceneContentData);
                                }
                            } else {
                                // One failure record covers a failed auth, a null auth result and
                                // a missing SDK. The final result cannot tell these apart.
                                unExecuteContntList.add(sceneContentData);
                            }
                        } else if (manageDevice.getDeviceType() == DeviceType.MS3) {//honyar ms3
                            // For any action outside 0 to 9 no case replaces this array, so the
                            // zero-filled 256-byte array is wrapped and sent as the command.
                            byte[] data = new byte[256];
                            // Actions 0 to 4 use targets 0 to 4 with a second argument of 1.
                            // Action 5 uses target 4 with 0, and actions 6 to 9 use targets 0 to 3
                            // with 0. For example, action 7 sends (1, 0).
                            switch ((int) sceneContentData.getAction()) {
                                case 0:
                                    data = mBlHonyarDataParse.honyarMs3SwitchControl(0, 1);
                                    break;
                                case 1:
                            	 	data = mBlHonyarDataParse.honyarMs3SwitchControl(1, 1);
                                    break;
                                case 2:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(2, 1);
                                    break;
                                case 3:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(3, 1);
                                    break;
                                case 4:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(4, 1);
                                    break;
                                case 5:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(4, 0);
                                    break;
                                case 6:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(0, 0);
                                    break;
                                case 7:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(1, 0);
                                    break;
                                case 8:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(2, 0);
                                    break;
                                case 9:
                                	data = mBlHonyarDataParse.honyarMs3SwitchControl(3, 0);
                                    break;
                            }
                            
                            // With no SDK instance the item's execution mark is left as it was,
                            // and no failure is recorded.
                            if(RmtApplaction.mBlNetworkSdk != null)
                            {
                            	String sendByteData = BLNetworkParser.setData(manageDevice, data);
	                            String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
	                            ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
	                            
	                            if (result != null && result.getCode() == 0)
	                            {
	                            	// The execution mark is set to 3 on success and 2 on failure.
	                            	// Only some device branches set it.
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
	                            }
	                            else 
	                            {
	                            	// The failed mark is written on the caller's item object
	                            	// before the item is added to the failure list. Both survive
	                            	// after the run.
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
	                            }
                            }
                        } 
                        else if(manageDevice.getDeviceType() == DeviceType.MS4
                        		|| manageDevice.getDeviceType() == DeviceType.NEW_MS4)
                        {
                        	// Action n for n from 0 to 4 sends target n+1 with 1, and action n+6
                        	// sends the same target with 0. Targets 1 to 4 update the matching
                        	// cached k state. Action 5 has no case.
                        	byte[] data = new byte[21];
                    		// For example, action 8 sends (3, 0) and clears cached k3. Action 5,
                    		// or any action above 10, falls to default and sends the zero-filled
                    		// 21-byte array.
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 1:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,1);
                    			manageDevice.setHonyarMs4State_k2(1);
                    			break;
                    		case 2:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(3,1);
                    			manageDevice.setHonyarMs4State_k3(1);
                    			break;
                    		case 3:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(4,1);
                    			manageDevice.setHonyarMs4State_k4(1);
                    			break;
                    		case 4:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5,1);
                    			// Target 5 with 1 is the all-on command for this device, and 328
                    			// is the matching all-off.
                    			manageDevice.isMs4AllOn();
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		case 7:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,0);
                    			manageDevice.setHonyarMs4State_k2(0);
                    			break;
                    		case 8:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(3,0);
                    			manageDevice.setHonyarMs4State_k3(0);
                    			break;
                    		case 9:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(4,0);
                    			manageDevice.setHonyarMs4State_k4(0);
                    			break;
                    		case 10:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 0);
                    			manageDevice.isMs4AllOff();
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		// The cached k states were changed by the switch above before this
                    		// point. After a failed send they still hold the requested values, not
                    		// what the device reported.
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.MS3USB_METER
                        		|| manageDevice.getDeviceType() == DeviceType.MS4_METER
                        		|| manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER)
                        {
                        	// Same action-to-target pairing as the group above, but built with
                        	// setHonyarSwitchControlState instead of the MS4 builder.
                        	byte[] data = new byte[4 + 18];
                    		// For example, action 3 sends (4, 1) and sets cached k4. Any action
                    		// outside 0 to 4 and 6 to 10 sends the zero-filled 22-byte array.
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 1:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(2,1);
                    			manageDevice.setHonyarMs4State_k2(1);
                    			break;
                    		case 2:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(3,1);
                    			manageDevice.setHonyarMs4State_k3(1);
                    			break;
                    		case 3:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(4,1);
                    			manageDevice.setHonyarMs4State_k4(1);
                    			break;
                    		case 4:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(5,1);
                    			manageDevice.isSwitch3AllOn();
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		case 7:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(2,0);
                    			manageDevice.setHonyarMs4State_k2(0);
                    			break;
                    		case 8:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(3,0);
                    			manageDevice.setHonyarMs4State_k3(0);
                    			break;
                    		case 9:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(4,0);
                    			manageDevice.setHonyarMs4State_k4(0);
                    			break;
                    		case 10:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(5, 0);
                    			manageDevice.isSwitch3AllOff();
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		// As in the MS4 group, a reply code of 0 marks the item successful.
                    		// Anything else marks it failed and records it.
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
                        		|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B)
                        {
                        	// These setters change the cached light state before the send, because
                        	// the command below is built from the whole cached config, not from
                        	// the action alone. Any other action leaves the cache as it is and
                        	// still sends it.
                        	switch ((int) sceneContentData.getAction())
	                        {
	                        case 1:
	                        	manageDevice.setHonyarSlState_power(1);
	                        	manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
	                        	manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
	                        	manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
	                        	manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
	                        	break;
	                        // Action 7 still copies the scene's light, temperature, color and
	                        // saturation values into the cache. The off command therefore carries
	                        // those values along with power 0.
	                        case 7:
	                        	manageDevice.setHonyarSlState_power(0);
	                        	manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
	                        	manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
	                        	manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
	                        	manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
	                        	break;
	                       }
	                        
	                        if(RmtApplaction.mBlNetworkSdk != null)
	                        {
	                        	// This local builder shadows the outer field, so the SL branch
	                        	// neither uses nor replaces the shared builder.
	                        	BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
	                        	// The full config read back from the device object is what is
	                        	// sent, so the setters above must run first.
	                        	byte[] data = mBlHonyarDataParse.honyarSlControl(manageDevice.getHonyarSlconfig());
	                        	String sendByteData = BLNetworkParser.setData(manageDevice, data);
	                        	String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
	                            ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
	                            
	                            if(result != null && result.getCode() == 0)
	                            {
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
	                            }
	                            else
	                            {
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);      
	                                unExecuteContntList.add(sceneContentData);
	                            }
	                        }

                        }
                        else if(manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                        		|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480)
                        {
                        	// Actions 0/6, 1/7 and 2/8 switch parts of the light on and off. Only
                        	// 1, 2, 7 and 8 also copy the scene's light, temperature, color or
                        	// saturation values into the cache.
                        	switch ((int) sceneContentData.getAction())
	                        {
	                        // Actions 0 and 6 change only the tiny-lamp flag. The rest of the
	                        // cached config is sent exactly as it already was.
	                        case 0:
	                        	manageDevice.setHonyarSlState_tinyLamp(1);
	                        	break;
	                        case 1:
	                        	// Action 1 sets power and copies only light and temperature. Color
	                        	// and saturation keep whatever values the cache already held.
	                        	manageDevice.setHonyarSlState_power(1);
	                        	manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
	                        	manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
	                        	break;
	                        case 2:
	                        	// Action 2 turns the color lamp on and copies only color and
	                        	// saturation. Light and temperature stay as cached.
	                        	manageDevice.setHonyarSlState_colorLamp(1);
	                        	manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
	                        	manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
	                        	break;
	                        case 6:
	                        	manageDevice.setHonyarSlState_tinyLamp(0);
	                        	break;
	                        case 7:
	                        	manageDevice.setHonyarSlState_power(0);
	                        	manageDevice.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
	                        	manageDevice.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
	                        	break;
	                        case 8:
	                        	manageDevice.setHonyarSlState_colorLamp(0);
	                        	manageDevice.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
	                        	manageDevice.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
	                        	break;
	                       }
	                        
	                        // Any action without a case here, such as 3, changes nothing in the
	                        // cache. The unchanged cached config is still sent and judged like any
	                        // other command.
	                        if(RmtApplaction.mBlNetworkSdk != null)
	                        {
	                        	BLHonyarDataParse mBlHonyarDataParse = new BLHonyarDataParse();
	                        	byte[] data = mBlHonyarDataParse.honyarSlControl(manageDevice.getHonyarSlconfig());
	                        	String sendByteData = BLNetworkParser.setData(manageDevice, data);
	                        	String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
	                            ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
	                            
	                            if(result != null && result.getCode() == 0)
	                            {
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
	                            }
	                            else
	                            {
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);      
	                                unExecuteContntList.add(sceneContentData);
	                            }
	                        }
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1)
                        {
                        	// Single-gang variant. Only action 0 (on) and action 6 (off) build a
                        	// command for k1.
                        	byte[] data = new byte[4 + 18];
                    		// For example, action 6 sends (1, 0) and clears k1. Any other action,
                    		// including 1, sends the zero-filled 22-byte array.
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1)
                        {
                        	// Single-gang variant with the setHonyarSwitchControlState builder.
                        	// Only actions 0 and 6 are handled.
                        	byte[] data = new byte[4 + 18];
                        	// Action 0 sends (1, 1) through setHonyarSwitchControlState and sets
                        	// k1. Action 1 falls to default and sends 22 zero bytes.
                        	int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2)
                        {
                        	// Two-gang variant. Actions 0/6 and 1/7 drive k1 and k2, and 4/10 send
                        	// target 5 for both together.
                        	byte[] data = new byte[4 + 18];
                    		// Actions 2, 3, 8 and 9 have no case here, so each of them sends 22
                    		// zero bytes and leaves the cached k states unchanged.
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 1:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(2,1);
                    			manageDevice.setHonyarMs4State_k2(1);
                    			break;
                    		case 4:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(5,1);
                    			manageDevice.isSwitch2AllOn();
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		case 7:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(2,0);
                    			manageDevice.setHonyarMs4State_k2(0);
                    			break;
                    		case 10:
                    			data = mBlHonyarDataParse.setHonyarSwitchControlState(5, 0);
                    			manageDevice.isSwitch2AllOff();
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2)
                        {
                        	// Same action map as the two-gang branch above, but built with the MS4
                        	// builder.
                        	byte[] data = new byte[4 + 18];
                    		// For example, action 7 sends (2, 0) and clears k2. Action 4 sends (5,
                    		// 1) and action 10 sends (5, 0).
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 1:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,1);
                    			manageDevice.setHonyarMs4State_k2(1);
                    			break;
                    		case 4:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5,1);
                    			manageDevice.isSwitch2AllOn();
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		case 7:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,0);
                    			manageDevice.setHonyarMs4State_k2(0);
                    			break;
                    		case 10:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 0);
                    			manageDevice.isSwitch2AllOff();
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3)
                        {
                        	// Three-gang variant. Actions 0 to 2 and 6 to 8 drive k1 to k3, and
                        	// 4/10 send target 5 for all three.
                        	byte[] data = new byte[4 + 18];
                    		// For example, action 2 sends (3, 1) and sets k3. Actions 3, 5 and 9
                    		// have no case and send 22 zero bytes.
                    		int index = (int) sceneContentData.getAction();
                    		switch(index)
                    		{
                    		case 0:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,1);
                    			manageDevice.setHonyarMs4State_k1(1);
                    			break;
                    		case 1:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,1);
                    			manageDevice.setHonyarMs4State_k2(1);
                    			break;
                    		case 2:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(3,1);
                    			manageDevice.setHonyarMs4State_k3(1);
                    			break;
                    		case 4:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5,1);
                    			manageDevice.isSwitch3AllOn();
                    			break;
                    		case 6:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(1,0);
                    			manageDevice.setHonyarMs4State_k1(0);
                    			break;
                    		case 7:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(2,0);
                    			manageDevice.setHonyarMs4State_k2(0);
                    			break;
                    		case 8:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(3,0);
                    			manageDevice.setHonyarMs4State_k3(0);
                    			break;
                    		case 10:
                    			data = mBlHonyarDataParse.honyarMs4SwitchControlState(5, 0);
                    			manageDevice.isSwitch3AllOff();
                    			break;
                    		default:
                    			break;
                    		}
                    		
                    		if(RmtApplaction.mBlNetworkSdk != null)
                    		{
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			if(result != null && result.getCode() == 0)
                    			{
                    				sceneContentData.setExecution(SceneContentData.EXECUT_SUCCESS);
                    			}
                    			else
                    			{
	                            	sceneContentData.setExecution(SceneContentData.EXECUT_FIAL);
	                                unExecuteContntList.add(sceneContentData);
                    			}
                    		}
                        }
                        else if(manageDevice.getDeviceType() == DeviceType.SWITCH1
                        		|| manageDevice.getDeviceType() == DeviceType.SWITCH2)
                        {
                        	// Here, as in the type 0 branch, a missing SDK instance is counted as a
                        	// failed item instead of being passed over.
                        	if(RmtApplaction.mBlNetworkSdk != null)
                			{
                        		// A new builder is made for each item of these two types. No other
                        		// branch uses this builder.
                        		BLHoneyWellDataParse mBlHoneyWellDataParse = new BLHoneyWellDataParse();
                    			byte[] data;
                    			// Type 10011 passes the whole action with a first argument of 0.
                    			// Type 10012 splits the action: bits above the low two go first,
                    			// the low two bits go second. For example, action 9 (binary 1001)
                    			// sends (2, 1).
                    			if(manageDevice.getDeviceType() == DeviceType.SWITCH1) 
                    				data = mBlHoneyWellDataParse.honyWellSwitchControl(0, (int)sceneContentData.getAction());
                    			else
                    				data = mBlHoneyWellDataParse.honyWellSwitchControl((int)(sceneContentData.getAction() >> 2), (int)sceneContentData.getAction() & 0x00000003);
                    			// These two types write no execution mark on the item. Success
                    			// simply continues, and failure only adds the item to the list.
                    			String sendByteData = BLNetworkParser.setData(manageDevice, data);
                    			String returnMSG = RmtApplaction.mBlNetworkSdk.requestDispatch(sendByteData);
                    			ByteResult result = BLNetworkParser.getByteResult(manageDevice, returnMSG);
                    			
                    			if(result != null && result.getCode() == 0)
                    				continue;
                    			else
                    				unExecuteContntList.add(sceneContentData);
                			}
                			else
                				unExecuteContntList.add(sceneContentData);
                        }
                    }
                }
            } catch (SQLException e) {
                // A database error ends the loop, and the run reports FAIL.
                e.printStackTrace();
                return FAIL;
            }

            // SUCCESS means no item was recorded as failed. Items skipped without a send are not
            // counted.
            if (unExecuteContntList.isEmpty()) {
                return SUCCESS;
            } else {
                // FAIL is returned whether one item or every item failed. The list of failed items
                // stays inside the task and is not passed to the callback.
                return FAIL;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The superclass call does nothing beyond the default. The value passed on is exactly
            // the constant that doInBackground returned.
            super.onPostExecute(result);

            // Called once per task on the main thread, with the same timer and scene objects
            // passed to executeScene.
            mCallBack.end(sceneTimerData,mSceneData, result);

        }
    }

    /**
     * Receives the outcome of one executeScene call; result is one of the constants above.
     */
    public interface SceneSendCallBack {
        /**
         * sceneTimerData is only passed through, never dereferenced, so it reaches the callback as
         * whatever the caller supplied, null included.
         */
        void end(SceneTimerData sceneTimerData,SceneData sceneData,int result);

    }

    /**
     * Returns false as soon as one target device reports net state 0 (udp.OrderUnit.MODULE_NOT_INIT).
     * An empty list passes.
     */
    private boolean checkInitSuccess(List<SceneContentData> sceneContnetList) {
        // Any exception, including the one from a MAC with no device row, is swallowed, and the
        // check then reports success. doInBackground later reaches that item and returns
        // FAIL_DEVICE_RESET for it.
        try {

            // The DAO is created on first use and then reused by every check on this instance.
            if (mManageDeviceDao == null)
                mManageDeviceDao = new ManageDeviceDao(mHelper);

            // Items are checked in list order, and the first not-initialised device ends the scan.
            // A device used by several items is queried once per item.
            for (SceneContentData sceneContentData : sceneContnetList) {
                ManageDevice manageDevice = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                // The state is read by the MAC stored on the device row, not the item's MAC field.
                // Only MODULE_NOT_INIT blocks the scene, and any other value passes.
                int netState = RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
                if (netState == OrderUnit.MODULE_NOT_INIT) {
                    return false;
                }
            }

        } catch (Exception e) {
        }
        // Reached when every item passed, or when an exception cut the scan short. An empty list
        // also ends here.
        return true;
    }

}
