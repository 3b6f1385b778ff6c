/*
 * Lets the user add stored scenes to an S1 cloud rule, which arrives in the "INTENT_ACTION" extra
 * and is handed back in the same extra on save. Startup reads every scene from the database and
 * lists only the ones that can be converted and are not already in the rule. The rule's existing
 * scenes appear in a second list. Tapping an available scene turns each of its content rows into a
 * device command, builds the bytes for that device type, and appends the result to the rule's
 * scene command list. The rule object, the available-scene list and the sorted order list are
 * shared by all these steps, and they must change together.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.DataPassthroughtUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.net.data.M1KeyParam;
import com.norvidor.honyar.net.data.M1PlaySourceParam;
import com.norvidor.honyar.net.data.S1CloudIftttInfo;
import com.norvidor.honyar.net.data.S1CommandDevicelInfo;
import com.norvidor.honyar.net.data.S1CommandSceneInfo;
import com.norvidor.honyar.udp.JSONScoketAccessor;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity edits the intent's rule object in place. Until the user saves, added scenes exist
 * only in that object.
 */
public class S1SelectSceneActivity extends TitleActivity {

	private ListView mSceneListView;
	private ListView mSelectSceneListView;

	/**
	 * Scenes that can still be added. It is also the backing list of SceneAdapter, so removing an
	 * entry and calling notifyDataSetChanged removes its row from the list view.
	 */
	private List<SceneData> mSceneDataList = new ArrayList<SceneData>();
	private SceneAdapter mSceneAdapter;
	private SelectSceneAdapter mSelectSceneAdapter;
	private SceneDataDao mSceneDataDao;
	private ManageDeviceDao mManageDeviceDao;
	private SceneContentDataDao mSceneContentDataDao;
	private CodeDataDao mCodeDataDao;
	private BLHoneyWellDataParse mBlHoneyWellDataParse;
	private BLHonyarDataParse mBLHonyarDataParse;
	private S1CloudIftttInfo mCloudIftttInfo;
	/**
	 * Holds every order value used by the rule's device and scene commands, sorted ascending, so
	 * the last element is the current maximum.
	 */
	private List<Integer> mOrderList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_scene_layout);
		setTitle(R.string.scene_name,R.color.white);
		setBackVisible(R.drawable.back_white,R.color.white);
		setBodyBG(R.color.color_common_bg);
		setTitleBackgroundColor(this.getResources().getColor(R.color.sp_mini_title_bg));
		mBlHoneyWellDataParse = new BLHoneyWellDataParse();
		mBLHonyarDataParse = new BLHonyarDataParse();
		// The rule and its command info are used without null checks from here on, so the caller
		// must always pass a rule that has command info.
		mCloudIftttInfo = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		// queryScene creates every DAO, and later code, including the tap handler, relies on them.
		// It must therefore run before anything touches the database. initOrderList needs only the
		// rule.
		queryScene();
		initOrderList();
		findView();
		setListener();
		// This adapter wraps the rule's own scene command list, so scenes added in addSceneToIfttt
		// appear here once notifyDataSetChanged is called.
		mSelectSceneAdapter = new SelectSceneAdapter(S1SelectSceneActivity.this,mCloudIftttInfo.getCommandInfo().getSceneCommandList());
		mSceneAdapter = new SceneAdapter(S1SelectSceneActivity.this, mSceneDataList);
		mSceneListView.setAdapter(mSceneAdapter);
		mSelectSceneListView.setAdapter(mSelectSceneAdapter);
	}

	private void findView() {
		mSceneListView = (ListView) findViewById(R.id.scene_lsit);
		mSelectSceneListView = (ListView) findViewById(R.id.select_scene_lsit);
	}

	private void setListener() {
		mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mSceneDataList directly, because SceneAdapter is backed by
				// that same list.
				addSceneToIfttt(mSceneDataList.get(position));
			}
		});

		setRightButtonOnClick(R.string.save,R.color.white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Returns the same rule object that came in, now holding the added scenes, under
				// the same extra key the caller used.
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mCloudIftttInfo);
				S1SelectSceneActivity.this.setResult(RESULT_OK, intent);
				S1SelectSceneActivity.this.back();
			}
		});
	}

	/**
	 * Rebuilds the list from scratch so that repeated calls after each addition do not duplicate
	 * values. For example, device orders 0 and 2 plus scene order 1 give [0, 1, 2], and the next
	 * scene gets order 3.
	 */
	private void initOrderList() {
		mOrderList.clear();
		for (S1CommandDevicelInfo info :mCloudIftttInfo.getCommandInfo().getDeviceCommandList()) {
			mOrderList.add(info.getOrder());
		}
		for (S1CommandSceneInfo sceneInfo :mCloudIftttInfo.getCommandInfo().getSceneCommandList()) {
			mOrderList.add(sceneInfo.getOrder());
		}
		Collections.sort(mOrderList);
	}

	/**
	 * Checks the scene's content rows, converts them, and records the new scene in the rule and in
	 * both lists. If a SQLException occurs, nothing has been added yet, because the rule is only
	 * changed after the conversion loop.
	 */
	private void addSceneToIfttt(SceneData sceneData) {
		try {
			List<SceneContentData> list = mSceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
			// A scene with no content, or with more than 8 rows, is rejected with a toast and
			// nothing changes. For example, 8 rows are accepted and 9 are refused.
			if (list.isEmpty()) {
				CommonUnit.toastShow(this, R.string.scene_null_content);
			} else if (list.size()>8) {
				CommonUnit.toastShow(this, R.string.scene_content_too_much);
			} else {
				S1CommandSceneInfo s1CommandSceneInfo = new S1CommandSceneInfo();
				s1CommandSceneInfo.setName(sceneData.getName());
				s1CommandSceneInfo.setId(sceneData.getId());
				// New scene goes after the highest order already in use
				s1CommandSceneInfo.setOrder(mOrderList.isEmpty()? 0 : mOrderList.get(mOrderList.size()-1)+1);
				// Rows for which checkOutCommand returns null are skipped, so the stored content
				// can have fewer entries than the scene has rows.
				List<S1CommandDevicelInfo> content=new ArrayList<S1CommandDevicelInfo>();
                for (SceneContentData contentData : list) {
                	S1CommandDevicelInfo info = checkOutCommand(contentData);
                	if (info!=null) {
                		content.add(info);
					}
				}
                s1CommandSceneInfo.setContent(content);
				// These steps go in order: append to the rule, drop from the available list,
				// refresh both views, then rebuild the orders. Without the rebuild, the next scene
				// added would get the same order as this one.
				mCloudIftttInfo.getCommandInfo().getSceneCommandList().add(s1CommandSceneInfo);
				mSceneDataList.remove(sceneData);
				mSceneAdapter.notifyDataSetChanged();
				mSelectSceneAdapter.notifyDataSetChanged();
				initOrderList();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates all four DAOs from the shared database helper, then keeps only the scenes that pass
	 * both filters. If any step throws, the list stays partly filled and only a stack trace is
	 * printed.
	 */
	private void queryScene() {
		try {
			mSceneDataDao = new SceneDataDao(getHelper());
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSceneContentDataDao = new SceneContentDataDao(getHelper());
			mCodeDataDao = new CodeDataDao(getHelper());
			List<SceneData> sceneList = mSceneDataDao.queryForAll();
			for (int i = 0; i < sceneList.size(); i++) {
				SceneData sd = sceneList.get(i);
			    // A scene is hidden if it is empty, has an RM button with more than one code, or
			    // is already in the rule.
			    if (!sceneExistV1DeciveAndGroupButton(sd)&& !isSelectScene(sd)) {
			    	mSceneDataList.add(sd);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    /**
     * Linear scan by scene id over the rule's scene commands. It decides whether a stored scene is
     * already part of the rule.
     */
    private boolean isSelectScene(SceneData sceneData) {
    	for (S1CommandSceneInfo sceneInfo : mCloudIftttInfo.getCommandInfo().getSceneCommandList()) {
    		if (sceneInfo.getId()==sceneData.getId()) {
				return true;
			}
		}
		return false;
	}

    // True for empty scenes and for scenes with an RM button that does not map to exactly one code
    public boolean sceneExistV1DeciveAndGroupButton(SceneData sceneData){
        try {
            // If this query or a later one throws, the method falls through to false, so the scene
            // is still listed.
            List<SceneContentData> list = mSceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
            if(list.isEmpty()){
                return true;
            }
            for (SceneContentData sceneContentData : list) {
                // Content rows whose device is not found in the database do not make the scene
                // ineligible here; checkOutCommand later returns null for them and they are
                // skipped.
                ManageDevice md = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
                if (md != null && (md.getDeviceType() == DeviceType.RM2 || md.getDeviceType() == DeviceType.RM_HOME ||md.getDeviceType() == DeviceType.RM_PRO)) {
                	List<CodeData> codeList =mCodeDataDao.queryCodeByButtonId(sceneContentData.getAction());
                	// An RM button with zero codes is not excluded here. checkOutCommand then
                	// requires exactly one code, so such a row yields null and is dropped.
                	if (codeList==null || codeList.size()>1) {
						return true;
					}
				}
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Looks up the row's device by MAC and builds the bytes for that device type, then wraps them
     * with addDevicelCommmad. It returns null when the device is unknown or its type matches no
     * branch. For RM types it also returns null unless exactly one code exists. Several branches
     * call setters on the ManageDevice, but no DAO update follows in this method. Database errors
     * are passed on to the caller.
     */
    public S1CommandDevicelInfo checkOutCommand(SceneContentData sceneContentData) throws SQLException{
        ManageDevice md = null;
        byte[] sendByte =null;
        S1CommandDevicelInfo deviceCommmadInfo=null;
        BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
        md = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
        if (md == null) {
            return deviceCommmadInfo;
        }
        if (md.getDeviceType() == DeviceType.SP2_10A || md.getDeviceType() == DeviceType.SP2_16A || md.getDeviceType() == DeviceType.SPMINI) {
        	// For the SP2 and SP mini types, the action value is passed directly as the switch
        	// state.
        	sendByte = mBroadLinkNetworkData.BLSP2SwitchControlBytes((int)sceneContentData.getAction());
        	deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType()==DeviceType.RM2 || md.getDeviceType() == DeviceType.RM_HOME || md.getDeviceType() == DeviceType.RM_PRO) {
			List<CodeData> codeList =mCodeDataDao.queryCodeByButtonId(sceneContentData.getAction());
			// Only a button with exactly one learned IR code can become a single send command.
			if (codeList.size()==1) {
				byte[] irdaByte  = codeList.get(0).getIrCode();
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = irdaByte;
				sendByte = mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda);
				deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
			}
        }else if (md.getDeviceType() == DeviceType.SWITCH1) {
        	// For SWITCH1, the first argument is always 0 and the action is passed as the second.
        	sendByte = mBlHoneyWellDataParse.honyWellSwitchControl(0,(int)sceneContentData.getAction());
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
        }else if (md.getDeviceType() == DeviceType.SWITCH2) {
        	// The action packs two values: the upper bits go in the first argument and the lowest
        	// two bits in the second. For example, action 6 (binary 110) gives 1 and 2, and action
        	// 5 gives 1 and 1.
        	sendByte = mBlHoneyWellDataParse.honyWellSwitchControl((int)(sceneContentData.getAction() >> 2),(int)(sceneContentData.getAction()&3));
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
        }else if (md.getDeviceType() == DeviceType.TOUCH_SWITCH1) {
			// For an action not listed in the switch, this zero-filled 22-byte array is what gets
			// wrapped and stored.
			sendByte = new byte[22];
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 6:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.TOUCH_SWITCH2) {
			sendByte = new byte[22];
			// Actions 0 and 1 turn keys 1 and 2 on, and 4 turns all keys on via key index 5. The
			// matching off codes are 6, 7 and 10 (six higher than each on code).
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 1:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(2,1);
				md.setHonyarMs4State_k2(1);
				break;
			case 4:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(5,1);
				md.setHonyarMs4AllOn();
				break;
			case 6:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			case 7:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(2,0);
				md.setHonyarMs4State_k2(0);
				break;
			case 10:
				sendByte=mBLHonyarDataParse.setHonyarSwitchControlState(5, 0);
				md.setHonyarMs4AllOff();
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.NEW_SWITCH1) {
			sendByte = new byte[22];
			// Same action codes as TOUCH_SWITCH1, but the bytes are built with the MS4-style
			// encoder.
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 6:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.NEW_SWITCH2) {
			sendByte = new byte[22];
			// Same action codes as TOUCH_SWITCH2, built with the MS4-style encoder.
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 1:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,1);
				md.setHonyarMs4State_k2(1);
				break;
			case 6:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			case 7:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,0);
				md.setHonyarMs4State_k2(0);
				break;
			case 4:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5,1);
				md.setHonyarMs4AllOn();
				break;
			case 10:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5, 0);
				md.setHonyarMs4AllOff();
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.NEW_SWITCH3) {
			sendByte = new byte[22];
			// Extends the two-key layout with key 3: action 2 turns it on and action 8 turns it
			// off.
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 1:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,1);
				md.setHonyarMs4State_k2(1);
				break;
			case 2:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(3,1);
				md.setHonyarMs4State_k3(1);
				break;
			case 6:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			case 7:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,0);
				md.setHonyarMs4State_k2(0);
				break;
			case 8:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(3,0);
				md.setHonyarMs4State_k3(0);
				break;
			case 4:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5,1);
				md.setHonyarMs4AllOn();
				break;
			case 10:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5, 0);
				md.setHonyarMs4AllOff();
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.MS3){
			// For any action outside 0 to 9, the zero-filled 256-byte array is wrapped and stored.
			sendByte = new byte[256];
			// Channels here are zero-based. Actions 0 to 4 turn channels 0 to 4 on. Action 5 turns
			// channel 4 off, and 6 to 9 turn channels 0 to 3 off.
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte = mBLHonyarDataParse.honyarMs3SwitchControl(0, 1);
				break;
			case 1:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(1, 1);
				break;
			case 2:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(2, 1);
				break;
			case 3:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(3, 1);
				break;
			case 4:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(4, 1);
				break;
			case 5:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(4, 0);
				break;
			case 6:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(0, 0);
				break;
			case 7:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(1, 0);
				break;
			case 8:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(2, 0);
				break;
			case 9:
				sendByte=mBLHonyarDataParse.honyarMs3SwitchControl(3, 0);
				break;
			default:
				break;
			}
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.MS4 || md.getDeviceType() == DeviceType.NEW_MS4) {
			sendByte = new byte[21];
			// Actions 0 to 3 map to key index action+1 on, and 6 to 9 map to key index action-5
			// off. Actions 4 and 10 use index 5 for all keys on or off.
			switch ((int) sceneContentData.getAction()) {
			case 0:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,1);
				md.setHonyarMs4State_k1(1);
				break;
			case 1:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,1);
				md.setHonyarMs4State_k2(1);
				break;
			case 2:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(3,1);
				md.setHonyarMs4State_k3(1);
				break;
			case 3:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(4,1);
				md.setHonyarMs4State_k4(1);
				break;
			case 4:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5,1);
				md.setHonyarMs4AllOn();
				break;
			case 6:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(1,0);
				md.setHonyarMs4State_k1(0);
				break;
			case 7:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(2,0);
				md.setHonyarMs4State_k2(0);
				break;
			case 8:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(3,0);
				md.setHonyarMs4State_k3(0);
				break;
			case 9:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(4,0);
				md.setHonyarMs4State_k4(0);
				break;
			case 10:
				sendByte=mBLHonyarDataParse.honyarMs4SwitchControlState(5, 0);
				md.setHonyarMs4AllOff();
				break;
			default:
				break;
			}
			// Only the MS4 branches pass their bytes through DataPassthroughtUnit.packageV2Data
			// before building the command.
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, DataPassthroughtUnit.packageV2Data(sendByte));
		}else if (md.getDeviceType() == DeviceType.SL_MAIN_D800 || md.getDeviceType() == DeviceType.SL_MAIN_D480) {
			// Actions 1 and 7 set power on or off and copy the scene's light, temperature and
			// saturation onto the device. Any other action leaves the device's current config
			// unchanged, and that config is still sent.
			switch ((int) sceneContentData.getAction()) {
			case 1:
				md.setHonyarSlState_power(1);
				md.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
				md.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
				md.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
				break;
			case 7:
				md.setHonyarSlState_power(0);
				md.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
				md.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
				md.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
				break;
			default:
				break;
			}
			sendByte= mBLHonyarDataParse.honyarSlControl(md.getHonyarSlconfig());
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.SL_SCENE_A || md.getDeviceType() == DeviceType.SL_SCENE_B) {
			// Same as the main-light branch, except that the scene's color value is also copied.
			switch ((int) sceneContentData.getAction()) {
			case 1:
				md.setHonyarSlState_power(1);
				md.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
				md.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
				md.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
				md.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
				break;
			case 7:
				md.setHonyarSlState_power(0);
				md.setHonyarSlParam_light(sceneContentData.getHonyar_sl_param_light());
				md.setHonyarSlParam_tem(sceneContentData.getHonyar_sl_param_tem());
				md.setHonyarSlParam_color(sceneContentData.getHonyar_sl_param_color());
				md.setHonyarSlParam_saturation(sceneContentData.getHonyar_sl_param_saturation());
				break;
			default:
				break;
			}
			sendByte= mBLHonyarDataParse.honyarSlControl(md.getHonyarSlconfig());
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}else if (md.getDeviceType() == DeviceType.NEW_LIGHT_A) {
			// Action 0 gives switch value 0. Every other action leaves the default of 1.
			int switchval = 1;
			switch ((int) sceneContentData.getAction()) {
			case 0:
				switchval=0;
				break;
			case 1:
				switchval=1;
				break;
			default:
				break;
			}
			md.setHonyarNewLight_bright(sceneContentData.getHonyarNewLight_bright());
			md.setHonyarNewLight_colorTemp(sceneContentData.getHonyarNewLight_colorTemp());
			md.setHonyarNewLight_sceenMode(sceneContentData.getHonyarNewLight_sceenMode());
			md.setHonyarNewLight_switchCode(switchval);
			// This branch produces a String, so the String overload of addDevicelCommmad is used
			// instead of the byte one.
			String sendStr = CommonUnit.oldByteToStr(mBLHonyarDataParse.turnOnOffLight(sceneContentData.getHonyarNewLight_colorTemp(), sceneContentData.getHonyarNewLight_bright(), sceneContentData.getHonyarNewLight_sceenMode(), switchval), "2300");
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendStr);
		}else if (md.getDeviceType() == DeviceType.M1) {
			 // Non-negative action selects a play source, negative action pauses
			 if (sceneContentData.getAction()>=0) {
                 M1PlaySourceParam msData = new M1PlaySourceParam();
                 msData.setValue((int)sceneContentData.getAction());
                 // Both M1 cases build their payload through JSONScoketAccessor from a parameter
                 // object, not from raw switch bytes.
                 sendByte = JSONScoketAccessor.getSendByte(msData);
             }else {
            	 M1KeyParam msData = new M1KeyParam();
            	 msData.setValue(M1Constat.KEY.PAUSE);
            	 sendByte = JSONScoketAccessor.getSendByte(msData);
             }
			deviceCommmadInfo = addDevicelCommmad(md, sceneContentData, sendByte);
		}
        // Still null here when the device type matched no branch, or an RM button did not have
        // exactly one code.
        return deviceCommmadInfo;
    }

	/**
	 * Turns the raw bytes into the command string with CommonUnit.parseData and copies the device
	 * identity from ManageDevice. The delay is getDelay()*2/1000, so a delay of 1500 is stored as
	 * 3. The MAC is stored with its colons removed. The public key bytes are turned into a String
	 * with the platform default charset.
	 */
	private S1CommandDevicelInfo addDevicelCommmad(ManageDevice manageDevice,SceneContentData sceneContentData,byte[] sendByte){
        S1CommandDevicelInfo deviceCommmadInfo = new S1CommandDevicelInfo();
        deviceCommmadInfo.setCommand(CommonUnit.parseData(sendByte));
        deviceCommmadInfo.setDelay(sceneContentData.getDelay()*2/1000);
        deviceCommmadInfo.setDeviceType(manageDevice.getDeviceType());
        deviceCommmadInfo.setOrder(sceneContentData.getOrder());
        deviceCommmadInfo.setMac(CommonUnit.removeColon(manageDevice.getDeviceMac()));
        deviceCommmadInfo.setTerminalId(manageDevice.getTerminalId());
        deviceCommmadInfo.setPublicKey(new String(manageDevice.getPublicKey()));
        return deviceCommmadInfo;
    }

	/**
	 * Identical to the byte version except that the command string is already formatted, as the
	 * NEW_LIGHT_A branch produces.
	 */
	private S1CommandDevicelInfo addDevicelCommmad(ManageDevice manageDevice,SceneContentData sceneContentData,String sendStr){
		S1CommandDevicelInfo deviceCommmadInfo = new S1CommandDevicelInfo();
		deviceCommmadInfo.setCommand(sendStr);
		deviceCommmadInfo.setDelay(sceneContentData.getDelay()*2/1000);
		deviceCommmadInfo.setDeviceType(manageDevice.getDeviceType());
		deviceCommmadInfo.setOrder(sceneContentData.getOrder());
		deviceCommmadInfo.setMac(CommonUnit.removeColon(manageDevice.getDeviceMac()));
		deviceCommmadInfo.setTerminalId(manageDevice.getTerminalId());
		deviceCommmadInfo.setPublicKey(new String(manageDevice.getPublicKey()));
		return deviceCommmadInfo;
    }

	/**
	 * Shows the scenes that can still be added. Each row has a name and a round icon loaded from
	 * SCENE_ICON_PATH/scene_<id>.png.
	 */
	class SceneAdapter extends ArrayAdapter<SceneData> {

		private LayoutInflater mInflater;
		private BitmapUtils mBitmapUtils;

		public SceneAdapter(Context context, List<SceneData> obiects) {
			// Resource id 0 is passed because getView inflates each row itself and never uses the
			// ArrayAdapter default.
			super(context, 0, 0, obiects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled. The holder kept in the view tag avoids
			// repeated findViewById calls when a row is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloud_scene_list_item_layout, null);
				holder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
				holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.icon_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sceneName.setText(getItem(position).getName());
			// On success, the callback sets the view's background to a circle-cropped copy of the
			// bitmap. On failure nothing is done.
			mBitmapUtils.display(holder.sceneIcon,Settings.SCENE_ICON_PATH + File.separator + "scene_" + getItem(position).getId() + ".png", new BitmapLoadCallBack<View>() {
			
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				}
				
				@Override
				public void onLoadCompleted(View view, String arg1, Bitmap bitmap,BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
					
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}
	}
	
	/**
	 * Shows the scenes already in the rule, using the same row layout. Icons are looked up by the
	 * command's id, which addSceneToIfttt copies from the scene id, so each row shows its original
	 * scene's image.
	 */
	class SelectSceneAdapter extends ArrayAdapter<S1CommandSceneInfo> {

		private LayoutInflater mInflater;
		private BitmapUtils mBitmapUtils;

		public SelectSceneAdapter(Context context, List<S1CommandSceneInfo> obiects) {
			super(context, 0, 0, obiects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloud_scene_list_item_layout, null);
				holder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
				holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.icon_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sceneName.setText(getItem(position).getName());
			// Builds the same icon path pattern as SceneAdapter, so a scene keeps its image when
			// it moves from the available list to this one.
			mBitmapUtils.display(holder.sceneIcon,Settings.SCENE_ICON_PATH + File.separator + "scene_" + getItem(position).getId() + ".png", new BitmapLoadCallBack<View>() {
			
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				}
				
				@Override
				public void onLoadCompleted(View view, String arg1, Bitmap bitmap,BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}
	}

}
