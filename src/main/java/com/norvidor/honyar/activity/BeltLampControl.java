/*
 * Drives one lighting device: it loads preset and user-saved colour scenes, shows them as pages of
 * eight in a ViewPager, and sends the chosen values to the device as a checksummed hex frame.
 * While the screen is in the foreground, a timer polls every three seconds. Each poll fetches the
 * device's timer list and current light state and redraws the switch button. A bottom dialog with
 * a colour wheel and a slider sends new values on each touch and can save them as a named custom
 * scene through the ORM DAO. Scene lists, selection indices and the device object's cached light
 * fields are shared by the page fragments, the dialog, the switch button and the network
 * callbacks, so each of these paths mutates the same state.
 */
package com.norvidor.honyar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.SceneFragmentAdapter;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.LightSceneDataDao;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.fragment.SceenListFragment;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.AsyncTaskSdkCallBack;
import com.norvidor.honyar.udp.DataSendUtils;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.FlowIndicator;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.data.NewLightA;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BeltLampControl extends FragmentActivity{
	/**
	 * Local copies of the device's light fields, refreshed from the shared device object on create
	 * and when a scene is tapped.
	 */
	private int colorTemp;
	private int bright;
	private int sexiang;
	private int baohedu;
	private int switchCode;
	private Gson mGson;
	protected RmtApplaction mApplication;
	/**
	 * Set by the slider and the colour wheel and cleared each time the add dialog is opened.
	 */
	private boolean mStar = false;
	private boolean mColorStar = false;
	private Context mContext = this;
	/**
	 * Best upcoming timer found by getLastPeriod, in hours and minutes; the hour can exceed 23
	 * when the timer runs tomorrow, and both return to ERR_TIME after each display pass.
	 */
	private int showHour = -1;
	private int showMin = -1;
	/**
	 * Sentinel meaning no upcoming timer was found; it is compared against showHour on every
	 * candidate.
	 */
	private int ERR_TIME = -1;		//错误时间
	
	/**
	 * Red, green and blue channels of the last wheel pixel touched, also reused by
	 * createLightScene when saving a custom scene.
	 */
	private int[] rgb = new int[3];
	/**
	 * Static history of the last seven picked colours shown as swatches; being static, it survives
	 * across dialogs and activity instances.
	 */
	public static int color[] = new int[7];
	public static float Beltrgb2hsl[] = new float[3];
	
	/**
	 * Number of eight-scene pages, recomputed by every initData call.
	 */
	private int pageNum;
	private ImageButton btnAdd;
	private Button btnSwitchContral;
	private ViewPager sceenView;
	private FlowIndicator flowPoint;
	
	private List<LightSceneData> mNewLightAList = new ArrayList<LightSceneData>();	//列表单位
	private SceneFragmentAdapter mAdapter;//管理viewpager和fragment
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Full scene list: the seven presets first, then the custom scenes from the database, so
	 * indices 0 to 6 are always presets.
	 */
	private List<LightSceneData> mLightSceneData = new ArrayList<LightSceneData>();
	private List<LightSceneData> sceneDbList = new ArrayList<LightSceneData>();		// 从Dao中获取的自定义列表数据
	
	private DatabaseHelper mHelper;//数据库相关
	private LightSceneDataDao dao;
	private String[] sceneArray;
	
	/**
	 * Static, so the selection outlives this activity instance; the back paths set it to -1 so a
	 * new instance starts with nothing selected.
	 */
	private static int mPressedPosition = 0;									// 记录列表选中的项
	/**
	 * Zero-based ViewPager index, used to return to the same page after the pages are rebuilt.
	 */
	private static int mCurrentPage = 0;										// 记录当前列表的页
	private int mCurrentPageIndex = 0;
	private ManageDevice mControlDevice;
	private DataSendUtils mDataSendUtils;
	private TextView title;
	private ImageButton backBtn;
	private ImageView mTimeImageView;
	private ImageButton menuBtn;
	private TextView mTimeTextView;
	private TextView mPeriodTextView;
	private LinearLayout menuView;
	private Button btnTime;
	private Button btnSet;
	private ModuleTimerParse mModuleTimerParse;
	/**
	 * Reused for every poll: it is cleared and refilled from each successful reply and handed to
	 * the device object.
	 */
	private ArrayList<PeriodInfo> mNewLightPreiodTask = new ArrayList<PeriodInfo>();
	private BLHonyarDataParse mBLHonyarDataParse;
	/**
	 * True when the chosen timer's action code is even, which selects the "close" wording instead
	 * of the "open" wording.
	 */
	private boolean showPeriodStatus = false;
	private boolean showOpenTime = false;

	/**
	 * Created in onResume and cancelled in onPause, so polling only runs while the screen is in
	 * the foreground.
	 */
	private Timer mCheckDelayTimer;

	/**
	 * Lazily obtains the ORM helper once per instance; onDestroy releases it, so every successful
	 * call must be balanced by that release.
	 */
	public DatabaseHelper getHelper()
	{
		if (mHelper == null)
		{
			mHelper=OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}
	
	/**
	 * Order matters here: the database scenes are loaded before the lists are merged, and the
	 * views are found before they are configured and filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenclight_a);
		sceneArray = getResources().getStringArray(R.array.honyar_new_light_scene);
		// If the query throws, sceneDbList keeps its empty initial list and only the presets are
		// shown.
		getDataBase();
		
		mControlDevice = RmtApplaction.mControlDevice;
		colorTemp = mControlDevice.getHonyarNewLight_colorTemp();
		bright = mControlDevice.getHonyarNewLight_bright();
		sexiang = mControlDevice.getHonyarNewLight_sexiang();
		baohedu = mControlDevice.getHonyarNewLight_baohedu();
		switchCode = mControlDevice.getHonyarNewLight_switchCode();
		mControlDevice.getHonyarNewLight_sceenMode();
		mModuleTimerParse = ModuleTimerParse.getInstance();
		mContext = this;
		mGson = new Gson();
		mBLHonyarDataParse = new BLHonyarDataParse();
		mDataSendUtils = new DataSendUtils();
		
		// The field starts empty on a fresh instance, so the seven presets are always placed
		// first; getDefaultLightA fills and returns this same list.
		if(mNewLightAList.size() == 0) {
			mNewLightAList = getDefaultLightA();
			mLightSceneData.addAll(mNewLightAList);
		}
		// Custom scenes follow the presets, which is why long-press delete only acts on positions
		// above 6.
		mLightSceneData.addAll(sceneDbList);
		mControlDevice.setNewLightAList(mLightSceneData);
			
		// findView must run first because initView, setListener and initData all dereference the
		// view fields it assigns.
		findView();
		initView();
		setListener();
		initData(mLightSceneData);
	}
	
	/**
	 * Builds the DAO and reads every saved custom scene; a SQL failure is only printed.
	 */
	public void getDataBase() {
		try {
			dao = new LightSceneDataDao((getHelper()));
			sceneDbList = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts polling with no initial delay and a period of 3000 ms. Each tick hops to the UI
	 * thread, requests the timer list and the live light state, and redraws the switch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(mCheckDelayTimer == null) {
			mCheckDelayTimer = new Timer();
			// A cancelled java.util.Timer cannot accept new tasks, which is why onPause discards
			// it and this creates a fresh one.
			mCheckDelayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getTimeList();
							toNewLightControl(mApplication.mControlDevice);
							// initView hides the countdown text on every tick; the timer-list
							// reply shows it again only when an upcoming timer is found.
							initView();
						}
					});
				}
			}, 0, 3000);
		}
	}
	
	/**
	 * Stops polling and drops the timer so the next onResume schedules a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}
	
	/**
	 * Releases the helper taken in getHelper and clears the field so it is not released twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
	}
	
	/**
	 * Fire-and-forget query of the module's timers with no progress dialog. A successful reply
	 * replaces mNewLightPreiodTask, stores it on the device and recomputes the countdown text.
	 */
	public void getTimeList() {
		// 创建发送命令
		String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice,
				mModuleTimerParse.queryAllTimerList());
		// The shared network unit is created on first use, so later callers find it set.
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			private PeriodInfo spTimerInfo;
			@Override
			public void onPreExecute() {
				
			}
			@Override
			public void onPostExecute(String returnMSG) {
				// 处理返回的命令
				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
				if (null != result && result.getCode() == 0) {
					// Uses the same fixed type byte as queryNewLightPeriodTask; a null parse
					// result leaves the previous list in place.
					AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), (byte) 10);
					if (null != allTimerListResult) {
						mNewLightPreiodTask.clear();
						mNewLightPreiodTask.addAll(allTimerListResult.getPeriodList());
						mControlDevice.setNewLightPeriodTaskList(mNewLightPreiodTask);
						getLastPeriod(mNewLightPreiodTask);
					}
					
				}
			}
		});
	}
	
	/**
	 * @function 获得本模块下周期时间列表第一个要开的时间段
	 */
	public void getLastPeriod(ArrayList<PeriodInfo> mPreiodTask) {
		// Today, tomorrow and the current time are read once, so every candidate is compared
		// against the same instant.
		final int currentWeek = CommonUnit.getWeekByDate();						//获得当前周 
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();	
		
		// With an empty or null list, only the fields are reset; the countdown text is not touched
		// in this case.
		if (mPreiodTask == null || mPreiodTask.size() == 0) {
			showHour = ERR_TIME;		//错误时间
			showMin = ERR_TIME;
		} else {											//获得所有周期
				for (PeriodInfo mPeriodicInfo : mPreiodTask){
					int[] weeks = mPeriodicInfo.getWeek();	
					// A period is considered only if enabled and it is one-time (no weekday set),
					// runs today, or runs tomorrow. The weeks array must be indexable by both day
					// values.
					if (mPeriodicInfo.getEnable() == 1 && (checkTimerNever(weeks) || weeks[currentWeek] == 1 || weeks[CommonUnit.getWeekByDate_tomorrow()] == 1)) {
						// The stored hour and minute are converted to milliseconds and shifted by
						// the application's stored time difference before the local hour and
						// minute are read back.
						long time_on = CommonUnit.changeDataToMill(mPeriodicInfo.getHour(),mPeriodicInfo.getMinute()) - mApplication.mTimeDiff;		//得到设置的时间
						int onHour = CommonUnit.getHourByMill(time_on);
						int onMin = CommonUnit.getMinByMill(time_on);
						int onTime = onHour*60+onMin;                                           //获得总分钟数
						// Today's branch needs a valid hour and minute and a period that is
						// one-time or set for today; it keeps the earliest time not yet passed.
						if(mPeriodicInfo.getHour() >= 0 && mPeriodicInfo.getHour() < 24 && mPeriodicInfo.getMinute() >= 0 && mPeriodicInfo.getMinute() < 60 && (checkTimerNever(weeks) || weeks[currentWeek] == 1) ) {
							if(onTime>=curentHours*60+curentMin) {
								// The first valid candidate is taken directly; later ones replace
								// it only if they are earlier or equal.
								if(showHour == ERR_TIME) {    
									showHour = onHour;
									showMin = onMin;
									showOpenTime = true;
									showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());	
									} else if(showHour*60+showMin >= onHour*60+onMin) {
										showHour = onHour;
										showMin = onMin;	
										showOpenTime = true;
										showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());	
										}
							} else {
								// A passed time does not clear an earlier choice; the flag simply
								// tracks whether any candidate exists.
								showOpenTime = showHour != ERR_TIME;
							}						
						} else {
							showOpenTime = showHour != ERR_TIME;
						}
						// A tomorrow timer whose clock time is earlier than now is stored 24 hours
						// ahead. For example, at 22:30 a 07:00 timer becomes showHour 31, which
						// stays comparable with today's candidates.
						if(weeks[CommonUnit.getWeekByDate_tomorrow()] == 1 && onTime<curentHours*60+curentMin && (showHour == ERR_TIME || showHour*60+showMin >= (onHour+24)*60+onMin)) {
							showHour = onHour+24;				//明天的时间比今天早
							showMin = onMin;
							showOpenTime = true;
							showPeriodStatus = getPeriodStatus(mPeriodicInfo.getOnOrOff());	
						}
					}
				}
							
			// The text is built on the UI thread; the method can be reached from a network
			// callback.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(showHour != ERR_TIME && showOpenTime) {		
						// Minutes until the timer. For example, showHour 31 and showMin 0 at 22:30
						// gives (31-22)*60+0-30 = 510, shown as 08:30.
						int delayTime = (showHour-curentHours)*60+showMin-curentMin;
						String showString;
						if(showPeriodStatus) {
							showString = getString(R.string.format_close_ms3, formatDelayTime(delayTime));
						} else {
							showString = getString(R.string.format_open_ms3, formatDelayTime(delayTime));
						}
						mTimeTextView.setVisibility(View.VISIBLE);
						mTimeTextView.setText(showString);
					} else { 
						mTimeTextView.setText(R.string.err_time);
					}
					// The fields are reset after display so the next poll starts a fresh search
					// against ERR_TIME.
					showHour = ERR_TIME;
					showMin = ERR_TIME;
				}
			});
		}
	}
	
	/**
	 * Maps an action code by parity: 2 gives true and 3 gives false; negative odd codes have a
	 * remainder of -1 and also give false.
	 */
	public boolean getPeriodStatus(int status) {
		boolean result = false;	
		if(status % 2 == 0) {
			result =  true;
		} else {
			result =  false;
		}
		return result;
	}
	
	/**
	 * Splits minutes into hours and minutes, both zero-padded to two digits; 125 gives "02:05",
	 * and hours above 99 simply print more digits.
	 */
	private String formatDelayTime(int delayTime) {
		int hour = delayTime/60;
		int min = delayTime%60;
		return String.format("%02d", hour) + ":" + String.format("%02d", min);
	}
	
	/**
	 * True when no weekday is set, including an empty array, which the timer logic treats as a
	 * one-time timer.
	 */
	private boolean checkTimerNever(int[] weeks) {
		boolean result = true;
		for(int weeki:weeks) {
			if(weeki == 1) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Joins the names of the set weekdays, each prefixed by two spaces; when none are set it
	 * returns the run-once string instead.
	 */
	private String getweeks(int[] weeks) {
		String selectWeek = "";		
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for(int i = 0; i < weeks.length; i++) {
			if(weeks[i] == 1) {
				selectWeek = selectWeek + "  " + weeksStrings[i];
			}
		}
		if(selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	/**
	 * Same padding as the single-argument version but takes hours and minutes directly; 7 and 5
	 * give "07:05".
	 */
	private String formatDelayTime(int hour, int min) {
		return String.format("%02d", hour) + ":" + String.format("%02d", min);
	}
	
	/**
	 * Rebuilds every page fragment from scratch and installs a new adapter, which resets the
	 * pager. Callers that want to keep the user's page must set the current item again afterwards.
	 */
	public void initData(List<LightSceneData> list) {
		
		// Rounds up to whole pages of eight: 16 scenes give 2 pages and 9 scenes (seven presets
		// plus two custom) also give 2.
		if (list.size()%8 == 0) {
			pageNum = list.size()/8;
		} else {
			pageNum = list.size()/8+1;
		}
		
		//Fragments存于fragmentList
		fragmentList.clear();
		
		// Page numbers passed to the fragments start at 1, which is why checkDelete subtracts 1
		// before selecting a pager item.
		for(int i = 1; i <= pageNum; i++) {
			SceenListFragment sceneFragment = new SceenListFragment(mControlDevice,i, list, pageNum);
			sceneFragment.setOnViewClickListener(new SceenListFragment.MyOnItemLongClick() {	//长按事件
				@Override
				public void doOnItemLongClick(int position, int pageIndex) {
					// Positions 0 to 6 are the presets and cannot be deleted.
					if(position > 6) {
						checkDelete(position, pageIndex);						//调用下面的方法
					}
				}
			});
			sceneFragment.setonMyItemCliclListener(new SceenListFragment.MyOnItemclick() {	//点击事件
				@Override
				public void doInItemClick(int position, int pageIndex) {
					// position is used directly as an index into the full scene list, not as an
					// index within the page.
					mPressedPosition = position;								
					// Only one scene may be marked active, so all are cleared before the tapped
					// one is marked.
					for(int j = 0; j < list.size(); j++) {
						mLightSceneData.get(j).setSceneStatus(0);		//list中情景状态赋为0
					}
					setNewLight(mLightSceneData.get(position), 1);
					// The switch is marked on locally before the device replies, so initView draws
					// it as on straight away.
					mControlDevice.setHonyarNewLight_switchCode(1);
					initView();
					mLightSceneData.get(position).setSceneStatus(1);
					
					colorTemp = mLightSceneData.get(position).getColorTemp();
					bright = mLightSceneData.get(position).getBright();
					sexiang = mLightSceneData.get(position).getSexiang();
					baohedu = mLightSceneData.get(position).getBaohedu();
				}
			});
			
			fragmentList.add(sceneFragment);
		}
		// A new adapter is made on each call so that the page count matches the rebuilt fragment
		// list.
		mAdapter = new SceneFragmentAdapter(getSupportFragmentManager(), fragmentList);
		sceenView.setAdapter(mAdapter);
		flowPoint.setCount(pageNum);
		
	}
	
	/**
	 * Switch code 1 draws the "on" background and any other value draws "off". The countdown views
	 * start hidden until a timer reply shows them.
	 */
	private void initView( ) {
		//设备名称
		if (mControlDevice != null)
			title.setText(mControlDevice.getDeviceName());
		
		// Re-reads the code from the device object, because the poller and the send callbacks
		// update it there.
		switchCode=mControlDevice.getHonyarNewLight_switchCode();
		if(switchCode==1){
			btnSwitchContral.setBackgroundResource(R.drawable.new_switch_on);
		}else{
			btnSwitchContral.setBackgroundResource(R.drawable.new_switch_off);
		}
		mTimeTextView.setVisibility(View.INVISIBLE);
		mTimeImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Binds every view field; later setup code depends on these being non-null.
	 */
	private void findView() {
		btnSwitchContral=(Button) findViewById(R.id.btn_scenelight_contral);
		btnAdd=(ImageButton) findViewById(R.id.btn_arrow_up);
		sceenView = (ViewPager) findViewById(R.id.as_viewpager);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		menuBtn = (ImageButton) findViewById(R.id.btn_more);
		menuView = (LinearLayout) findViewById(R.id.menu_more);
		btnTime = (Button) findViewById(R.id.scene_light_timing);
		btnSet = (Button) findViewById(R.id.scene_light_set);
		flowPoint = (FlowIndicator) findViewById(R.id.icon_point_view);
		title = (TextView) findViewById(R.id.text_title);
		mTimeTextView = (TextView) findViewById(R.id.new_sl_timer);
		mPeriodTextView = (TextView) findViewById(R.id.new_sl_time_week);
		mTimeImageView = (ImageView) findViewById(R.id.time_list_activity);
	} 
	
	/**
	 * Wires page tracking, back, menu, timer, settings, the power switch and the add dialog. Each
	 * handler works on the shared scene list and device object.
	 */
	private void setListener() {
		sceenView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				flowPoint.setSeletion(position);
				// The current page is stored in a static field so it survives page rebuilds and
				// new instances.
				mCurrentPage = position;			//position为当前页的index
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// After each swipe the pages are rebuilt and the selected scene is marked again.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					for(int i = 0; i < mLightSceneData.size(); i++) {
						mLightSceneData.get(i).setSceneStatus(0);
					}
					//恢复
					if (mPressedPosition>= 0 && mPressedPosition < mLightSceneData.size()) {
						// The range check skips the restore when nothing is selected (-1) or when
						// the selected scene has since been deleted.
						initData(mLightSceneData);							//页面重置
						mLightSceneData.get(mPressedPosition).setSceneStatus(1);
						flowPoint.setSeletion(mCurrentPage);
						sceenView.setCurrentItem(mCurrentPage);
					}
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the static selection so the next instance does not re-mark a scene.
				mPressedPosition = -1;
				BeltLampControl.this.finish(); 
			}
		});
		mTimeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Queries the timers only when a network connection is available; otherwise it
				// shows a toast.
				if(CommonUnit.checkNetwork(mContext)) {
					queryNewLightPeriodTask();
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The menu button and the settings entry both open the same settings screen with the same
		// transition.
		menuBtn.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SlSettingActivity.class);
				startActivity(intent); 
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		// Hides the popup menu before the query opens the timer list screen.
		btnTime.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				menuView.setVisibility(View.GONE);
				queryNewLightPeriodTask();
			}
		});
		
		btnSet.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				menuView.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(mContext, SlSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		// Toggles the light and resends the device's current colour values with the new switch
		// code.
		btnSwitchContral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSwitchBtn();
			}
			
			// The local switch state and background change before the device answers; the send
			// callback writes the values again only on success.
			private void initSwitchBtn() {
				switchCode = mControlDevice.getHonyarNewLight_switchCode();
				if (switchCode == 1) {
					btnSwitchContral.setBackgroundResource(R.drawable.new_switch_off);
					// Turning off also deselects every scene and rebuilds the pages, then returns
					// to the page the user was on.
					mControlDevice.setHonyarNewLight_switchCode(0);
					for(int i = 0; i < mLightSceneData.size(); i++) {
						mLightSceneData.get(i).setSceneStatus(0);
					}
					initData(mLightSceneData);
					flowPoint.setSeletion(mCurrentPage);
					sceenView.setCurrentItem(mCurrentPage);
					// No scene stays selected after switching off, so a page swipe does not
					// re-mark one.
					mPressedPosition = -1;
				} else {
					btnSwitchContral.setBackgroundResource(R.drawable.new_switch_on);
					mControlDevice.setHonyarNewLight_switchCode(1);
				}				
				// The frame carries all light fields each time, so the unchanged values are copied
				// from the device object.
				LightSceneData mNewLightA = new LightSceneData();
				mNewLightA.setColorTemp(mControlDevice.getHonyarNewLight_colorTemp());
				mNewLightA.setBright(mControlDevice.getHonyarNewLight_bright());
				mNewLightA.setSexiang(mControlDevice.getHonyarNewLight_sexiang());
				mNewLightA.setBaohedu(mControlDevice.getHonyarNewLight_baohedu());
				mNewLightA.setSwitchCode(mControlDevice.getHonyarNewLight_switchCode());
				mNewLightA.setSceneCode(mControlDevice.getHonyarNewLight_sceenMode());
				setNewLight(mNewLightA, mControlDevice.getHonyarNewLight_switchCode());
				}
		});
		
		// Clears both interaction flags and opens a fresh dialog instance on each tap.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStar = false;
				mColorStar = false;
				SlBControlAddDialog slBAddDialog = new SlBControlAddDialog();
				slBAddDialog.showAlert(mContext);
			}
		});
	}

	
	/**
	 * Bottom-sheet editor: wheel touches and slider releases send new values to the device at
	 * once, and the save button stores them as a custom scene.
	 */
	public class SlBControlAddDialog implements View.OnTouchListener {
		private ImageButton btnCacel;
		private Button btnCancleScene;
		private Bitmap mBitmap;
		private ImageView mBt;
		private TextView mR;
		private TextView mG;
		private TextView mB;
		private ImageView mColor0;
		private ImageView mColor1;
		private ImageView mColor2;
		private ImageView mColor3;
		private ImageView mColor4;
		private ImageView mColor5;
		private ImageView mColor6;
		private ImageView mSmallCircle;
		private SeekBar colorTempSeek;
		private SeekBar brightSeek;
		
		/**
		 * Inflates the layout, wires the controls, anchors the window to the bottom and shows it,
		 * then fills the swatches from the shared history. Returns the dialog it shows.
		 */
		public Dialog showAlert(Context context) {
			final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_sl_b_add, null);
			// A minimum width far beyond any screen makes the layout fill the dialog's full width.
			layout.setMinimumWidth(10000);
			btnCacel = (ImageButton) layout.findViewById(R.id.btn_arrow_down);
			brightSeek = (SeekBar) layout.findViewById(R.id.sb_light);
			btnCancleScene = (Button) layout.findViewById(R.id.btn_cancle_scene);
			mBt = (ImageView) layout.findViewById(R.id.view_color_selector);
			mR = (TextView) layout.findViewById(R.id.color_value_r);
			mG = (TextView) layout.findViewById(R.id.color_value_g);
			mB = (TextView) layout.findViewById(R.id.color_value_b);
			mColor0 = (ImageView) layout.findViewById(R.id.sb_color_0);
			mColor1 = (ImageView) layout.findViewById(R.id.sb_color_1);
			mColor2 = (ImageView) layout.findViewById(R.id.sb_color_2);
			mColor3 = (ImageView) layout.findViewById(R.id.sb_color_3);
			mColor4 = (ImageView) layout.findViewById(R.id.sb_color_4);
			mColor5 = (ImageView) layout.findViewById(R.id.sb_color_5);
			mColor6 = (ImageView) layout.findViewById(R.id.sb_color_6);
			mSmallCircle = (ImageView) layout.findViewById(R.id.small_color_selector);
			
			mBt.setBackgroundResource(R.drawable.light_b);
			// The wheel image is decoded into a bitmap as well, so onTouch can read the colour
			// under the finger.
			mBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.light_b);
			mBt.setOnTouchListener(this);
				
			btnCacel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			
			btnCancleScene.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createLightScene();
					dlg.dismiss();
				}
			});
			
			brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				// Acts only on release, so dragging sends one command rather than one per progress
				// step.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					mStar = true;
					int val = seekBar.getProgress();
					// Maps the slider inversely: progress 301 gives 10.24*100 = 1024, and progress
					// 401 gives 0; the fraction is dropped by the int cast.
					double lastval = 10.24*(401-val);
					// Both branches store the value; the else branch also turns the light on
					// first.
					if (mControlDevice.getHonyarNewLight_switchCode() == 1) {
						mControlDevice.setHonyarNewLight_colorTemp((int) lastval);
				    } else {
						mControlDevice.setHonyarNewLight_switchCode(1);
						mControlDevice.setHonyarNewLight_colorTemp((int) lastval);
					}
					LightSceneData mNewLightA = new LightSceneData();
					mNewLightA.setColorTemp(mControlDevice.getHonyarNewLight_colorTemp());
					mNewLightA.setBright(mControlDevice.getHonyarNewLight_bright());
					mNewLightA.setBaohedu(mControlDevice.getHonyarNewLight_baohedu());
					mNewLightA.setSexiang(mControlDevice.getHonyarNewLight_sexiang());
					mNewLightA.setSwitchCode(mControlDevice.getHonyarNewLight_switchCode());
					mNewLightA.setSceneCode(mControlDevice.getHonyarNewLight_sceenMode());
					setNewLight(mNewLightA, mControlDevice.getHonyarNewLight_switchCode());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
			
			// Gravity is applied before the content is set and the dialog is shown; an outside
			// touch does not close it, but the back key does.
			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			dlg.getWindow().setAttributes(lp);
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(true);
			dlg.setContentView(layout);
			dlg.show();
			// Must run after the views are bound above, because it writes into the swatch views.
			refreshColorView();
			return dlg;
		}
		
		/**
		 * Accepts touches only inside the wheel's circle and only on the wheel view. The touched
		 * pixel updates the swatches, the RGB labels, the device fields and the marker, and a
		 * command is sent.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mColorStar = true;
			if (v.getId() == R.id.view_color_selector) {
				// The circle's centre is taken as (radius, radius) with radius half the view
				// width, so the wheel is assumed to be square.
				if (isInside((int) event.getX(), (int) event.getY(), mBt.getWidth() / 2)) {
					// Reads the bitmap at view coordinates, so the decoded bitmap and the
					// displayed view must have the same pixel size.
					changColorArray(mBitmap.getPixel((int) event.getX(), (int) event.getY()), color);
					refreshColorView();
					// Red is stored as sexiang, green as baohedu and blue as bright before the
					// frame is built.
					convertARGBToRGB(mBitmap.getPixel((int) event.getX(), (int) event.getY()));
					mControlDevice.setHonyarNewLight_switchCode(1);
					mControlDevice.setHonyarNewLight_sexiang(rgb[0]);
					mControlDevice.setHonyarNewLight_baohedu(rgb[1]);
					mControlDevice.setHonyarNewLight_bright(rgb[2]);
					LightSceneData mNewLightA = new LightSceneData();
					mNewLightA.setColorTemp(mControlDevice.getHonyarNewLight_colorTemp());
					mNewLightA.setBright(mControlDevice.getHonyarNewLight_bright());
					mNewLightA.setBaohedu(mControlDevice.getHonyarNewLight_baohedu());
					mNewLightA.setSexiang(mControlDevice.getHonyarNewLight_sexiang());
					mNewLightA.setSwitchCode(mControlDevice.getHonyarNewLight_switchCode());
					mNewLightA.setSceneCode(mControlDevice.getHonyarNewLight_sceenMode());
					setNewLight(mNewLightA, mControlDevice.getHonyarNewLight_switchCode());
					ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mSmallCircle.getLayoutParams());
					// Moves the marker so its top-left sits 5 px above and left of the touch
					// point, and sets its size to 40 by 40.
					margin.setMargins((int) event.getX()-5, (int) event.getY()-5, (int) event.getX() + margin.width-5, (int) event.getY() + margin.height-5);
					ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
					layoutParams.height = 40; 
					layoutParams.width = 40;
					mSmallCircle.setLayoutParams(layoutParams);
					mSmallCircle.setVisibility(View.VISIBLE);
				}
			}
			// Returning false leaves the event unconsumed, so it continues to the view's own
			// handling.
			return false;
		}
		
		/**
		 * Paints the seven swatches from the shared colour history, newest first.
		 */
		public void refreshColorView(){
			mColor0.setBackgroundColor(color[0]);
			mColor1.setBackgroundColor(color[1]);
			mColor2.setBackgroundColor(color[2]);
			mColor3.setBackgroundColor(color[3]);
			mColor4.setBackgroundColor(color[4]);
			mColor5.setBackgroundColor(color[5]);
			mColor6.setBackgroundColor(color[6]);
		}
		
		/**
		 * Shifts the history one slot toward the end, dropping the oldest, and puts the new colour
		 * at index 0. The loop runs downward so each value is copied before it is overwritten.
		 */
		public void changColorArray(int firstColor, int[]colorArray){
			for (int i = 5 ; i>=0; i--){
				colorArray[i+1] = colorArray[i];
			}
			colorArray[0] = firstColor;
		}

		/**
		 * Masks out the alpha and splits the channels: 0xFF336699 gives 51, 102 and 153. The
		 * values are also shown in the labels.
		 */
		public void convertARGBToRGB(int ARGB){
			rgb[0] = (0x00FF0000 & ARGB)>>16;
			rgb[1] = (0x0000FF00 & ARGB)>>8;
			rgb[2] = ( 0x000000FF & ARGB);
			mR.setText(rgb[0]+"");
			mG.setText(rgb[1]+"");
			mB.setText(rgb[2]+"");
		}

	}
	
	/**
	 * 
	 * @function  创建情景(保存至数据库)
	 */
	private void createLightScene() {
		// Asks for a name, then saves the last picked RGB with the device's current colour
		// temperature as a new scene. It always uses scene code 8, which sets custom scenes apart
		// from presets 1 to 7.
		BLAlert.showEditAlert(mContext, "自定义", new BLAlert.OnAlertClick(){

			@Override
			public void onClick(String value) {
				LightSceneData  data = new LightSceneData();
				data.setBright(rgb[2]);
				data.setColorTemp(mControlDevice.getHonyarNewLight_colorTemp());
				data.setSexiang(rgb[0]);
				data.setBaohedu(rgb[1]);
				data.setSwitchCode(1);
				data.setName(value);
				// A failed write is only printed; the scene is still added to the in-memory list
				// and shown until the next restart.
				data.setSceneCode(8);
				try {
					dao.createOrUpdate(data);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Appended last, so the new scene ends up on the final page, which the next lines
				// select.
				mLightSceneData.add(data);
				initData(mLightSceneData);
				// initData has just recomputed pageNum, so pageNum-1 is the last page's zero-based
				// index.
				flowPoint.setSeletion(pageNum-1);
				sceenView.setCurrentItem(pageNum-1);								//先移动到最后一页
			}
			
		});
	}
	
	/**
	 * Starts the given activity with no extras.
	 */
	private void toActivity(Class T) {
		Intent intent = new Intent();
		intent.setClass(mContext, T);
		startActivity(intent);
	}
	
	/**
	 * Confirms removal of a custom scene. The database row and the list entry are removed
	 * together, and the pager returns to the page that was long-pressed.
	 */
	public void checkDelete(final int position, final int pageIndex) {
		BLListAlert.showAlert(mContext, getResources().getString(R.string.delete_confirm), this.getResources().getStringArray(R.array.delete_selector), null, new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				// Choice 0 is the delete option from the resource array; any other choice does
				// nothing.
				case 0:
					try {
						dao.deleteLightScene(mLightSceneData.get(position).getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					mLightSceneData.remove(position);
					mControlDevice.setNewLightAList(mLightSceneData);						//列表已删除，保存移除
					mCurrentPageIndex = pageIndex; 
					initData(mLightSceneData);
					// pageIndex comes from the fragment and starts at 1, hence the -1 for the
					// zero-based pager.
					flowPoint.setSeletion(mCurrentPageIndex-1);										//定位到当前页
					sceenView.setCurrentItem(mCurrentPageIndex-1);
					break;
				default:
					break;
				}
			}
		}, null).show();
	}
	
	/**
	 * Tests whether a point lies in a circle centred at (radius, radius), using a squared-distance
	 * limit reduced by a fixed amount.
	 */
	public boolean isInside(int x, int y, int radius) {
		double dxSquared = Math.pow(x - radius, 2);
		double dySquared = Math.pow(y - radius, 2);
		// With radius 300 the limit is 90000-22960 = 67040; a point 260 px right of the centre
		// gives 67600 and is rejected.
		if ((dxSquared + dySquared) > Math.pow(radius, 2)-22960) return false;
		return true;
	}
	
	/**
	 * Unlike getTimeList, this shows a progress dialog and opens the timer list screen when the
	 * parse succeeds.
	 */
	private void queryNewLightPeriodTask() {
		// 创建发送命令
		String sendData = BLNetworkParser.setTimeData(mControlDevice,
				mModuleTimerParse.queryAllTimerList());
		// The dialog is created now but shown in onPreExecute with the "logging in" text.
		final MyProgressDialog myProgressDialog = MyProgressDialog.createDialog(mContext);
		mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {
			@Override
			public void onPreExecute() {
				initProgress(myProgressDialog, getResources().getString(R.string.logining));
			}
			@Override
			public void onPostExecute(String resultData) {
				// A null or failed reply leaves the screen where it is; only the dialog is
				// dismissed.
				if (null != resultData) {
					ByteResult result = BLNetworkParser.getByteResult(mControlDevice, resultData);
					if (null != result && result.getCode() == 0) {
						AllTimerListResult allTimerListResult = mModuleTimerParse.parseAllTimerList(result.getData(), (byte) 10);
						if (null != allTimerListResult) {
							mControlDevice.setNewLightPeriodTaskList(allTimerListResult.getPeriodList());
							// The periods are handed to the next screen through a static
							// application field, not through the intent.
							RmtApplaction.newLightTask = allTimerListResult.getPeriodList();
							toActivity(HonyarNewLightATimerList.class);
						}
					} 
				}
				// The dialog is dismissed on every reply, whether it succeeded or failed.
				myProgressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Sums the frame byte by byte, adds a fixed constant, and returns the first four hex digits
	 * with the two byte pairs swapped.
	 */
	private String makeChecksum(String data) {
        String dataSum = null;
        String subStr;
        int total = 0;
        int len = data.length();
        int num = 0;
        // Reads two hex characters at a time, so the input must have an even length of hex digits.
        while (num < len) {
            subStr = data.substring(num, num + 2);
            total += Integer.parseInt(subStr, 16);
            num = num + 2;
        }

        // toHexString gives lowercase digits without leading zeros.
        dataSum = Integer.toHexString(total + Integer.parseInt("beaf", 16));

        // Puts the second digit pair first: a sum of 0x1234 yields "3412".
        String $sumStr1 = dataSum.substring(0, 2);
        String $sumStr2 = dataSum.substring(2, 4);
        return $sumStr2 + $sumStr1;
    }
	
	/**
	 * Encodes a value as four hex digits with the low byte first: 5 gives "0500", 0xab gives
	 * "ab00" and 1000 (0x3e8) gives "e803".
	 */
	private String checklength(int data) {
        String value = null;
        // The extra leading zero pads single-digit values to a full byte.
        if (data <= 0x0f) {
            value = "0" + Integer.toHexString(data) + "00";

        } else if (data <= 0xff) {
            value = Integer.toHexString(data) + "00";
        } else if (data < 0x1000) {
            // For three hex digits, the last two form the low byte and the first digit is padded
            // into the high byte.
            value = Integer.toHexString(data).substring(1, 3) + "0" + Integer.toHexString(data).substring(0, 1);
        } else {
            // Any value of 0x1000 or more is encoded as this fixed string.
            value = "0110";
        }
        return value;
    }
	
	/**
	 * Builds a hex frame from the scene's four light fields, switch code and scene code, with a
	 * checksum, and sends it. On success the device object's cached fields take the sent values.
	 */
	private void setNewLight(LightSceneData mNewLightA, final int switchCode) {
          // The switch and scene codes get a single "0" prefix, so values 0 to 15 fill exactly one
          // byte, for example 8 becomes "08".
          String send = "a5a55a5a" + "02000b00000003" + checklength(mNewLightA.getColorTemp()) + checklength(mNewLightA.getBright()) +
                  checklength(mNewLightA.getSexiang()) + checklength(mNewLightA.getBaohedu()) + "0" + Integer.toHexString(mNewLightA.getSwitchCode()) +
                  "0" + Integer.toHexString(mNewLightA.getSceneCode());
          // The checksum is computed over the frame without the checksum field, then placed right
          // after the leading header.
          String CRC = makeChecksum(send);
          // The header, checksum and fixed prefix take 8+4+14 = 26 characters, so the
          // colour-temperature field starts at index 26.
          String sendstring = "a5a55a5a" + CRC + "02000b00000003" + checklength(mNewLightA.getColorTemp()) + checklength(mNewLightA.getBright()) +
                  checklength(mNewLightA.getSexiang()) + checklength(mNewLightA.getBaohedu()) + "0" + Integer.toHexString(mNewLightA.getSwitchCode()) +
                  "0" + Integer.toHexString(mNewLightA.getSceneCode());
          Log.i("DeviceList", "rgb_led_belt_B="+sendstring);
          Log.i("DeviceList", "rgb_led_belt_send="+mNewLightA.getColorTemp());
          // Characters 26 to 30 are the four-digit colour-temperature field.
          Log.i("DeviceList", "rgb_led_belt_B="+sendstring.substring(26, 30));
          String sendData = BLNetworkParser.setData(mControlDevice, CommonUnit.parseStringToByte(sendstring));
          // A progress dialog is shown while the send is in flight and dismissed when the reply
          // arrives.
          mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
  			MyProgressDialog mMyProgressDialog;
  			@Override
  			public void onPreExecute() {
  				mMyProgressDialog = MyProgressDialog.createDialog(mContext);
  				mMyProgressDialog.show();
  			}
  			@Override
  			public void onPostExecute(String returnMSG) {
  				mMyProgressDialog.dismiss();
  				ByteResult result = BLNetworkParser.getByteResult(mApplication.mControlDevice, returnMSG);
  				// The cache is updated only on success, so a failed send leaves the last confirmed
  				// values in place.
  				if (null != result && result.getCode() == 0) {
					mControlDevice.setHonyarNewLight_colorTemp(mNewLightA.getColorTemp());
					mControlDevice.setHonyarNewLight_bright(mNewLightA.getBright());
					mControlDevice.setHonyarNewLight_sexiang(mNewLightA.getSexiang());
					mControlDevice.setHonyarNewLight_baohedu(mNewLightA.getBaohedu());
					// Stores the caller's switch code rather than the one carried in the scene.
					mControlDevice.setHonyarNewLight_switchCode(switchCode);
					mControlDevice.setHonyarNewLight_sceenMode(mNewLightA.getSceneCode());
				} else if (null != result) {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext,result.getCode()));
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
  			}
  		});
	}
	
	  /**
	   * Sets the dialog text and then shows it.
	   */
	  private void initProgress(MyProgressDialog myProgressDialog, String message) {
	        myProgressDialog.setMessage(message);
	        myProgressDialog.show();
	    }
	  
	/**
	 * Appends seven preset scenes to mNewLightAList and returns that same list, so each call adds
	 * seven more entries.
	 */
	public List<LightSceneData> getDefaultLightA() {
		for(int i = 0; i < 7; i++) {
			LightSceneData mNewLightA = new LightSceneData();
			if(i == 0) {
				mNewLightA.setName("鲜红");
				mNewLightA.setSexiang(255);
				mNewLightA.setBaohedu(0);
				mNewLightA.setBright(0);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 1) {
				mNewLightA.setName("橙黄");
				mNewLightA.setSexiang(255);
				mNewLightA.setBaohedu(255);
				mNewLightA.setBright(0);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 2) {
				mNewLightA.setName("碧绿");
				mNewLightA.setSexiang(0);
				mNewLightA.setBaohedu(255);
				mNewLightA.setBright(0);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 3) {
				mNewLightA.setName("天蓝");
				mNewLightA.setSexiang(0);
				mNewLightA.setBaohedu(255);
				mNewLightA.setBright(255);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 4) {
				mNewLightA.setName("深蓝");
				mNewLightA.setSexiang(0);
				mNewLightA.setBaohedu(0);
				mNewLightA.setBright(255);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 5) {
				mNewLightA.setName("姹紫");
				mNewLightA.setSexiang(255);
				mNewLightA.setBaohedu(0);
				mNewLightA.setBright(255);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} else if (i == 6) {
				mNewLightA.setName("柔白");
				mNewLightA.setSexiang(255);
				mNewLightA.setBaohedu(255);
				mNewLightA.setBright(255);
				mNewLightA.setColorTemp(0);
				mNewLightA.setSwitchCode(1);
			} 
			// Presets get scene codes 1 to 7; custom scenes use 8.
			mNewLightA.setSceneCode(i+1);
			mNewLightAList.add(mNewLightA);
		}
		return mNewLightAList;
	}
	
	/**
	 * While the popup menu is open, a touch outside it only closes the menu and is consumed, so
	 * the view under the finger never receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean back = false;
		// Touches inside the open menu fall through to normal dispatch.
		if (menuView.getVisibility() == View.VISIBLE && !inRangeOfView(menuView, ev)) {
			menuView.setVisibility(View.GONE);
			back = true;
		} else {
			back = super.dispatchTouchEvent(ev);
		}
		return back;
	}

	/**
	 * Compares event coordinates with the view's position in the window; a point on the edge
	 * counts as inside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the live light state from the device and copies it into the given device object. Null
	 * or failed replies are ignored, and the next poll tries again.
	 */
	private void toNewLightControl(final ManageDevice manageDevice) {
		DataSendUtils mDataSendUtils = new DataSendUtils();
		String sendData = BLNetworkParser.setData(manageDevice,
				mBLHonyarDataParse.getNewLightA());
		mDataSendUtils.sendData(sendData, new AsyncTaskSdkCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String resultData) {
				if (null != resultData) {
					ByteResult byteResultData = BLNetworkParser
							.getByteResult(mApplication.mControlDevice,
									resultData);
					if (null != byteResultData && byteResultData.getCode() == 0) {
						byte[] data = byteResultData.getData();
						// The payload is repackaged before parsing because the parser reads the
						// repackaged form.
						data = CommonUnit.packageV2Data(data);
						NewLightA newLightStatue = mBLHonyarDataParse.paraseNewLightA(data);
						manageDevice.setHonyarNewLight_colorTemp(newLightStatue.tempColor);
						manageDevice.setHonyarNewLight_bright(newLightStatue.bright);
						manageDevice.setHonyarNewLight_sexiang(newLightStatue.sexiang);
						manageDevice.setHonyarNewLight_baohedu(newLightStatue.baohedu);
						manageDevice.setHonyarNewLight_switchCode(newLightStatue.switchCode);
						manageDevice.setHonyarNewLight_sceenMode(newLightStatue.sceenMode);
					}
				}
			}
		});
	}
	
	/**
	 * The back key clears the static selection here, as the on-screen back button does.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mPressedPosition = -1;						//-1代表无选择
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * @function 检查设备是否有新固件
	 */
	public void checkFirewareVersion() {
		// The firmware check runs on a worker thread and the alert is shown back on the UI thread.
		// It is shown only if newer firmware exists and the device's network state equals 1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean mVersion = CommonUnit.haveNewFireware(BeltLampControl.this, mControlDevice);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Choice 0 opens the firmware update screen; any other choice just closes
						// the alert.
						if (mVersion && BlNetworkUnit.getDeviceNetState(mControlDevice.getDeviceMac()) == 1) {
							BLAlert.showAlert(mContext, R.string.firmware_new, new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										CommonUnit.toActivity(mContext, NewDeviceFirmwareUpdateActivity.class);
										break;
									default:
										break;
									}
								}
							});
						}
					}
				});
			}
		}).start();
	}
}
