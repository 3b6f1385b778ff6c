/*
 * Shows a light device's scene presets as pages of a pager and lets the user pick one. The user's
 * on/off choice is then handed to a scene-edit screen. onCreate reads the device from the
 * launching intent and loads stored scenes through ORMLite. It puts seven built-in presets ahead
 * of them and stores the combined list on the device. It then builds one fragment per page of
 * eight. Item clicks copy the chosen scene's brightness, colour temperature and scene code onto
 * the device object, which the switch button later passes along. setNewLight instead sends a scene
 * straight to the device as a JSON pass-through command and updates the device only when the reply
 * reports success.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.LightSceneDataDao;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.entity.receiver.PassThroughReceive;
import com.norvidor.honyar.entity.send.PassThroughSend;
import com.norvidor.honyar.fragment.SceenListFragment;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Activity that edits the in-memory device object and forwards it, rather than saving scene
 * choices itself.
 */
public class SelectSceneLightAContral extends FragmentActivity{
	private Button btnSwitchContral = null;
	private LightSceneDataDao dao;
	private ViewPager sceenView;
	/**
	 * Filled by getDataBase and left as an empty list when the query throws.
	 */
	private List<LightSceneData> sceneDbList = new ArrayList<LightSceneData>();
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private SceneFragmentAdapter mAdapter;
	private DatabaseHelper mHelper;
	private ImageButton btnAdd;
	private FlowIndicator flowPoint;
	private TextView mTimeTextView;
	private TextView mPeriodTextView;
	private ImageView mTimeImageView;
	private int pageNum;
	private Gson mGson;
	private int colorTemp;
	private int bright;
	private int switchCode;
	private String[] sceneArray;
	private ManageDevice mControlDevice;
	private DataSendUtils mDataSendUtils;
	private ImageButton backBtn,menuBtn;
	private LinearLayout menuView;
	private Button btnTime,btnSet;
	private BLHonyarDataParse mBLHonyarDataParse;
	private TextView title;
	/**
	 * Built-in presets; only their scene statuses are summed by the switch button and searched for
	 * the scene name.
	 */
	private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();
	/**
	 * Combined list, defaults at indexes 0 to 6 and stored scenes after them; item clicks index
	 * into it by position.
	 */
	private List<LightSceneData> mLightSceneData = new ArrayList<LightSceneData>();
	private ArrayList<PeriodInfo> mNewLightPreiodTask = new ArrayList<PeriodInfo>();
	private ModuleTimerParse mModuleTimerParse;
	private Timer mCheckDelayTimer;;
	private int mCurrentPageIndex = 0;
	 protected RmtApplaction mApplication;
	private Context mContext = this;
	/**
	 * Lazily opens the ORMLite helper; onDestroy releases it, so every helper obtained here is
	 * paired with one release.
	 */
	public DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenclight_a);
		sceneArray = getResources().getStringArray(R.array.honyar_new_light_scene);
		// Must run before the lists are combined so that stored scenes are present.
		getDataBase();
		
		// Requires the "INTENT_DEVICE" extra; without it the cast yields null and the next line
		// throws.
		mControlDevice = (ManageDevice)this.getIntent().getSerializableExtra("INTENT_DEVICE");
		colorTemp = mControlDevice.getHonyarNewLight_colorTemp();
		bright = mControlDevice.getHonyarNewLight_bright();
		switchCode = mControlDevice.getHonyarNewLight_switchCode();
		mControlDevice.getHonyarNewLight_sceenMode();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mContext = this;
		 mGson = new Gson();
		 mBLHonyarDataParse = new BLHonyarDataParse();
		 mDataSendUtils = new DataSendUtils();
		// On a fresh activity the list is empty, so the seven defaults are added first and fix the
		// index order.
		if (mNewLightAList.size() == 0) {
			mNewLightAList = getDefaultLightA();
			mLightSceneData.addAll(mNewLightAList);
		}
		mLightSceneData.addAll(sceneDbList);
		// The device holds this same list object that the fragments receive below.
		mControlDevice.setNewLightAList(mLightSceneData);

		// Views are looked up first because initView, setListener and initData all use them.
		findView();
		initView();
		setListener();
		initData(mLightSceneData);
	}

	public void getDataBase() {
		try {
			dao = new LightSceneDataDao(getHelper());
			sceneDbList = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
	}
	public void initData(List<LightSceneData> list){
		
		// Page count is the ceiling of size over 8: 10 scenes give 10/8+1 = 2 pages, 16 give
		// exactly 2, and an empty list gives 0 pages.
		if(list.size() % 8 == 0){
			pageNum = list.size() / 8;
		}else{
			pageNum = (list.size() / 8 )+ 1;
		}
		fragmentList.clear();
		for (int i = 1; i <= pageNum; i++) {
			// Each fragment gets a 1-based page index plus the whole list and page count, and
			// picks its own slice.
			SceenListFragment fragment = new SceenListFragment(mControlDevice,i,list,pageNum);
			fragment.setonMyItemCliclListener(new SceenListFragment.MyOnItemclick() {
				@Override
				public void doInItemClick(int model,int pageIndex) {
					// Clears every status before marking the chosen one, so at most one scene has
					// status 1; model is a position in the combined list.
					for(int i = 0 ;i < list.size();i++){
						mLightSceneData.get(i).setSceneStatus(0);
					}
					
					mControlDevice.setHonyarNewLight_bright(mLightSceneData.get(model).getBright());
					mControlDevice.setHonyarNewLight_colorTemp(mLightSceneData.get(model).getColorTemp());
					mControlDevice.setHonyarNewLight_sceenMode(mLightSceneData.get(model).getSceneCode());
					mLightSceneData.get(model).setSceneStatus(1);
			}
			});
			fragmentList.add(fragment);
		}
		mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
		sceenView.setAdapter(mAdapter);
		// The indicator is hidden in findView, but its count is still kept in step with the pages.
		flowPoint.setCount(pageNum);
	}
	private void initView(){
		if(null != mControlDevice){
	     title.setText(mControlDevice.getDeviceName());
		}
		// Value 1 shows the on drawable; any other value shows off.
		switchCode = mControlDevice.getHonyarNewLight_switchCode();
		if(switchCode == 1){
			btnSwitchContral.setBackgroundResource(R.drawable.new_switch_on);
		}else{
			btnSwitchContral.setBackgroundResource(R.drawable.new_switch_off);
		}
	}
	private void findView(){
		btnSwitchContral = (Button)findViewById(R.id.btn_scenelight_contral);
		btnAdd = (ImageButton)findViewById(R.id.btn_arrow_up);
		sceenView = (ViewPager)findViewById(R.id.as_viewpager);
		backBtn = (ImageButton)findViewById(R.id.btn_back);
		menuBtn = (ImageButton)findViewById(R.id.btn_more);
		menuView = (LinearLayout)findViewById(R.id.menu_more);
		btnTime = (Button)findViewById(R.id.scene_light_timing);
		btnSet = (Button)findViewById(R.id.scene_light_set);
		flowPoint = (FlowIndicator)findViewById(R.id.icon_point_view);
		title = (TextView)findViewById(R.id.text_title);
		mTimeTextView = (TextView) findViewById(R.id.new_sl_timer);
		mPeriodTextView = (TextView) findViewById(R.id.new_sl_time_week);
		mTimeImageView = (ImageView) findViewById(R.id.time_list_activity);
		// The menu button and indicator stay hidden, so the popup menu is only reachable if
		// something makes them visible.
		menuBtn.setVisibility(View.INVISIBLE);
		btnAdd.setVisibility(View.INVISIBLE);
		mTimeImageView.setVisibility(View.GONE);
		mTimeTextView.setVisibility(View.GONE);
		mPeriodTextView.setVisibility(View.GONE);
		flowPoint.setVisibility(View.GONE);
		
	}
	
	private void setListener(){
		sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				flowPoint.setSeletion(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSceneLightAContral.this.finish();
			}
		});
		menuBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				menuView.setVisibility(View.VISIBLE);
				
			}
		});
		btnSet.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				menuView.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(mContext, SlSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		btnSwitchContral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sums the statuses of the seven defaults; a zero sum gives the device the first
				// preset's values (brightness 50, colour temperature 50).
				int open = 0;
    			for(int i = 0;i < mNewLightAList.size(); i++){
    				open += mNewLightAList.get(i).getSceneStatus();
    			}
    			if(open == 0){
    				mControlDevice.setHonyarNewLight_bright(mLightSceneData.get(0).getBright());
					mControlDevice.setHonyarNewLight_colorTemp(mLightSceneData.get(0).getColorTemp());
					mControlDevice.setHonyarNewLight_sceenMode(mLightSceneData.get(0).getSceneCode());
    			}
    			initSwitchBtn();
			}
			
			private void initSwitchBtn() {
				Intent intent = new Intent();
				// Shows the sp_status items; the listener treats item 1 as open and any other
				// in-range item as close.
				String[] itemStrings = SelectSceneLightAContral.this.getResources().getStringArray(R.array.sp_status);
				BLListAlert.showAlert(SelectSceneLightAContral.this, getString(R.string.please_choose), itemStrings, "",
						new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Ignores indexes past the item list, so only real items start the
								// edit screen.
								if (whichButton < itemStrings.length) {
									String mName = mControlDevice.getDeviceName();
									// Starts with the first preset's name and is replaced by the
									// last default whose status is 1.
									String mSubName = mNewLightAList.get(0).getName();
									for(int i = 0;i < mNewLightAList.size();i++){
										if(mNewLightAList.get(i).getSceneStatus() == 1){
											mSubName = mNewLightAList.get(i).getName();
										}
									}
									if(TextUtils.isEmpty(mName))
										mName = getString(R.string.sl_new_lamp);
									// Open uses the device name plus scene name, for example "Lamp
									// Reading", while close uses the device name alone.
									intent.putExtra("INTENT_NAME", whichButton == 1 ? getString(
											R.string.format_switch_open, mName+" "+mSubName) : getString(R.string.format_switch_close, mName));
									// The action is sent as a long, 1 for open and 0 for close.
									intent.putExtra("INTENT_ACTION", (long) (whichButton == 1 ? 1 : 0));
									intent.putExtra("INTENT_DEVICE", mControlDevice);
									intent.setClass(SelectSceneLightAContral.this, SceneEditActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.roll, R.anim.roll_down);
									// Finishes so that back from the edit screen does not return
									// here.
									finish();
								}
							}
						}, null).show();
			}
		});
	}
	
/**
 * Starts the given activity with no extras.
 */
private void toActivity(Class activityClass){
		
		Intent intent = new Intent();
		intent.setClass(mContext, activityClass);
		startActivity(intent);
	}
	private void setNewLight(LightSceneData mNewLightA2,int switchCode){
		// Builds the command bytes from the scene's colour temperature, brightness and scene code
		// plus the requested switch code.
		byte[] lightCmd = mBLHonyarDataParse.turnOnOffLight(mNewLightA2.getColorTemp(), mNewLightA2.getBright(), mNewLightA2.getSceneCode(), switchCode);
		String orderCodeString = CommonUnit.oldByteToStr(lightCmd, "2300");
		// Wraps the command with the device MAC in a pass-through request serialised by Gson.
		String json = mGson.toJson(new PassThroughSend(mControlDevice.getDeviceMac(),"string",orderCodeString)).toString();
		final MyProgressDialog mMyProgressDialog = MyProgressDialog.createDialog(mContext);
		// 数据透传
		mDataSendUtils.sendData(json, new AsyncTaskSdkCallBack() {
			@Override
			public void onPreExecute() {
				mMyProgressDialog.setMessage(R.string.sending);
				mMyProgressDialog.show();
			}
			@Override
			public void onPostExecute(String json) {
				// A null reply is reported as a network timeout; a reply code of 0 is success, and
				// any other code is shown through ErrCodeParseUnit.
				if(null != json){
					PassThroughReceive receive = mGson.fromJson(json, PassThroughReceive.class);
					if(receive.code == 0){
						// The device object changes only after a successful reply, so a failed
						// send leaves its previous state.
						mControlDevice.setHonyarNewLight_bright(mNewLightA2.getBright());
						mControlDevice.setHonyarNewLight_colorTemp(mNewLightA2.getColorTemp());
						mControlDevice.setHonyarNewLight_sceenMode(mNewLightA2.getSceneCode());
						mControlDevice.setHonyarNewLight_switchCode(switchCode);
					}else{
						//设备数据透传报错
						CommonUnit.toastShow(mContext,ErrCodeParseUnit.parser(mContext, receive.code));
					}
				}else{
					//网络连接超时
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				// Dismissed after every outcome, so the dialog shown in onPreExecute never stays
				// open.
				mMyProgressDialog.dismiss();
			}
		});	
	}
	
	/**
	 * Sets the message before showing, as onPreExecute does with a resource id.
	 */
	private void initProgress(MyProgressDialog myProgressDialog,String str){
		myProgressDialog.setMessage(str);
		myProgressDialog.show();
	}
	public  List<LightSceneData> getDefaultLightA(){
		// Appends seven presets to mNewLightAList with scene codes 1 to 7; sceneArray needs at
		// least seven names or indexing throws.
		for(int i = 0 ;i < 7 ;i++){
			LightSceneData mNewLightA = new LightSceneData();
			if(i == 0){
				mNewLightA.setBright(50);
				mNewLightA.setColorTemp(50);
			}else if(i == 1){
				mNewLightA.setBright(90);
				mNewLightA.setColorTemp(40);
			}else if(i == 2){
				mNewLightA.setBright(100);
				mNewLightA.setColorTemp(100);
			}else if(i == 3){
				mNewLightA.setBright(30);
				mNewLightA.setColorTemp(15 * 1);
			}else if(i == 4){
				mNewLightA.setBright(50);
				mNewLightA.setColorTemp(40);
			}else if(i == 5){
				mNewLightA.setBright(95);
				mNewLightA.setColorTemp(55);
			}else if(i == 6){
				mNewLightA.setBright(100);
				mNewLightA.setColorTemp(10);
			}
			mNewLightA.setSceneCode(i + 1);
			mNewLightA.setName(sceneArray[i]);
			mNewLightAList.add(mNewLightA);
		}
		// Returns the same list object it filled, so the assignment in onCreate keeps that list.
		return mNewLightAList;
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the menu is visible, a touch outside it hides the menu and is consumed, so views
		// underneath never receive it.
		if(menuView.getVisibility() == View.VISIBLE && !inRangeOfView(menuView, event)){
			menuView.setVisibility(View.GONE);
			return true;
		}else{
			return super.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * Compares the touch point with the view's window position and size, edges included: a view at
	 * (100,200) sized 300x150 contains x from 100 to 400 and y from 200 to 350.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
    	int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())){
            return false;
        }
        return true;
    }
}
