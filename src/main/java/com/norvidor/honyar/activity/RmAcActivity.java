/*
 * Shows a remote-control screen for an air conditioner whose infrared code file is stored on the
 * device. onCreate reads the template from the intent, queryAcInfo loads the saved CloudCodeData
 * record by template id, and initData reads the code file through BLIrdaConLib to pick either the
 * temperature layout or the plain button layout and to build the mode and wind lists.
 * initHasTemView then paints the stored state whenever window focus changes. Short presses update
 * the shared mCloudCodeData and mPressKeyNum, then sendCode builds an infrared frame from both,
 * sends it through RmUnit and saves the record in the callback. Slider and single-click changes
 * reach sendCode only after Handler or Timer delays, so a burst of changes sends one code.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConProduct;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.data.TypeValue;
import com.norvidor.honyar.db.dao.CloudCodeDataDao;
import com.norvidor.honyar.db.data.CloudCodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.honyar.view.TemTouchSildeView;
import com.norvidor.honyar.view.TemWeightSildeView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云空调 ,ic 空调
 */
public class RmAcActivity extends BaseActivity {
	
	/**
	 * Loaded once in queryAcInfo. initData and initHasTemView do nothing when it is null, and
	 * every send and save reads its current fields.
	 */
	private CloudCodeData mCloudCodeData;																		//通用 空调 数据
	private SubIRTableData mSubIRTableData;																	//模板数据
	private CloudCodeDataDao mCloudCodeDataDao;																//通用 空调 DAO
	
	/**
	 * These five values are the key number passed to irda_low_data_output. They match the numbers
	 * 00 to 04 noted on the plain-layout buttons.
	 */
	private final int SWITCH = 0;																				//开关
	private final int MODE = 1;																					//模式
	private final int TEM_ADD = 2;																			//温度加
	private final int TEM_RED = 3;																			//温度减
	private final int WIN_SPEED = 4;																		//风速
	
	/**
	 * Filled in initData from the product's mode array. A slider position indexes this list, and
	 * typeVale holds the mode code stored in the record.
	 */
	private ArrayList< TypeValue> mModeIconList = new ArrayList< TypeValue>();						//模式列表
	private ArrayList< TypeValue> mWindIconList = new ArrayList< TypeValue>();						//风速列表
	
	/**
	 * Each handler sets this just before sendCode or toAddTimerActivity, because those methods
	 * read it to choose which key's frame to build.
	 */
	private int mPressKeyNum;																//有温度的空调的按键值
	private RmUnit mRmUnit;																								//红外工具类
	private BLIrdaConLib mBLIrdaConLib;																			//红外解析库
	/**
	 * Stays null until initData reads the code file. The temperature handlers check it before
	 * using the min and max bounds.
	 */
	private BLIrdaConProduct mBLIrdaConProduct;																//红外解析库红外对象
	private TextView mAcNumText;																				//空调的名字
	private FrameLayout mAcTemLayout;																				//有代温度的空调布局
	private RelativeLayout mAcNoTemLayout;																	//没有代温度的空调布局
	private TemTouchSildeView mTemSelectView;																	//选择温度布局
	private TemWeightSildeView mModeSelectView;																//模式选择
	private TemWeightSildeView mWindSelectView;																//风速选择
	private Button mShowAcTemView;																				//温度显示
	private TextView mTempUnitText;																				//单位 度
	private Button mAddTemButton;																					//温度加
	private Button mRedTemButton;																					//温度减
	private TextView mRoomTemText;																				//室内温度
	private View mWindSpeedView;																					//风速图标
	private View mTemMoveView;
	private View mTopOfTemView;
	private TextView mModeView;
	/**
	 * One shared animation whose duration encodes fan speed: 5000 ms for speed 1, 2000 ms for
	 * speed 3 and 3000 ms for any other speed. A longer duration gives a slower spin.
	 */
	private Animation mRotateAnimation;
	/**
	 * Cached once in onCreate. The temperature slider changes only its topMargin and reapplies it.
	 */
	private FrameLayout.LayoutParams mTemMoveViewParams;
	
	private Button mAcNoTemCloseButton;
	private Button mAcNoTemModeButton;
	private Button mWindSpeedButton;
	private Button mAcNoTemAddButton;
	private Button mAcNoTemRedButton;
	private TextView mTV_mode;
	private TextView mTV_fan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_fix_ac_layout);
		
		// The caller passes the template in the intent. Its id selects the record in queryAcInfo,
		// and the same template is forwarded to the timer screen.
		mSubIRTableData= ( SubIRTableData)getIntent().getSerializableExtra( "INTENT_SUB_RM");	//获取模板
		mRmUnit = new RmUnit( RmtApplaction.mControlDevice, this);
		mBLIrdaConLib = new BLIrdaConLib();
		
		findView();
		setListener();
		// Must come after findView, which assigns mTemMoveView.
		mTemMoveViewParams= ( FrameLayout.LayoutParams) mTemMoveView.getLayoutParams();
		
		mRotateAnimation= AnimationUtils.loadAnimation( this, R.anim.wind_speed_rotate);
		
		// queryAcInfo has to run before initData, which does nothing without mCloudCodeData.
		queryAcInfo();
		
		initData();
	}
	
	/**
	 * 加载组件
	 */
	private void findView(){
		
		mAcNumText= ( TextView) findViewById( R.id.ac_num);//空调名称
		mTempUnitText= ( TextView) findViewById( R.id.tem_unit);//温度单位
		mAcNoTemLayout= ( RelativeLayout) findViewById( R.id.no_tem_layout);//没有温度显示
		mAcTemLayout= ( FrameLayout) findViewById( R.id.tem_layout);//有温度显示
		mTemSelectView= ( TemTouchSildeView) findViewById( R.id.tem_select_view);//温度选择 view
		mModeSelectView= ( TemWeightSildeView) findViewById( R.id.ac_mode_select_view);//空调模式选择
		mWindSelectView= ( TemWeightSildeView) findViewById( R.id.ac_wind_select_view);//空调风速选择
		mShowAcTemView= ( Button) findViewById( R.id.show_ac_tem_view);//空调温度显示
		mRoomTemText= ( TextView) findViewById( R.id.room_tem);//室内温度
		mWindSpeedView= findViewById( R.id.wind_speed_status);//风速图标
		mTemMoveView= findViewById( R.id.tem_status_bg);
		
		mAcNoTemCloseButton= ( Button) findViewById( R.id.btn_no_close);
		mAcNoTemModeButton= ( Button) findViewById( R.id.btn_mode);
		mWindSpeedButton= ( Button) findViewById( R.id.btn_wind_speed);
		mAcNoTemAddButton= ( Button) findViewById( R.id.btn_tem_add);
		mAcNoTemRedButton= ( Button) findViewById( R.id.btn_tem_reduce);
		mAddTemButton= ( Button) findViewById(R.id.btn_ac_tem_add);
		mRedTemButton= ( Button) findViewById( R.id.btn_ac_tem_red);
		
		mModeView= ( TextView) findViewById( R.id.mode_view);
		mTopOfTemView= findViewById( R.id.top_of_tem_view);
		
		mTV_mode= ( TextView) findViewById( R.id.tv_ac_mode);
		mTV_fan= ( TextView) findViewById( R.id.tv_ac_fan);
	}
	
	/**
	 * Wires every control. All controls share mCloudCodeData and mPressKeyNum, so each one sets
	 * the key and the record fields before anything reads them.
	 */
	private void setListener(){
		
		//开关空调
		mShowAcTemView.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				mPressKeyNum = SWITCH;
				// When the product reports exactly one status value, a press always sets status 1.
				// Otherwise the press toggles between 0 and 1.
				if ( mBLIrdaConProduct != null && mBLIrdaConProduct.status_count == 1){
					mCloudCodeData.setStatus( 1);
				}
				else{
					if ( mCloudCodeData.getStatus() == 0){
						mCloudCodeData.setStatus( 1);
					}
					else{
						mCloudCodeData.setStatus( 0);
					}
				}
				
				// In the off state the fan animation stops, the cover view appears, plus and minus
				// are disabled and the close text replaces the number. The on state reverses each
				// of these.
				if ( mCloudCodeData.getStatus() == 0){
					mWindSpeedView.clearAnimation();
					mWindSpeedView.setVisibility( View.INVISIBLE);
					mTopOfTemView.setVisibility( View.VISIBLE);
					mAddTemButton.setEnabled( false);
					mRedTemButton.setEnabled( false);
					mTempUnitText.setVisibility( View.GONE);
					mShowAcTemView.setText( R.string.close_ac);
				}
				else{
					mWindSpeedView.setVisibility( View.VISIBLE);
					mTopOfTemView.setVisibility( View.GONE);
					mAddTemButton.setEnabled( true);
					mRedTemButton.setEnabled( true);
					mTempUnitText.setVisibility( View.VISIBLE);
					mShowAcTemView.setText( String.valueOf( mCloudCodeData.getTem()));
					mTemSelectView.setCurrentValue( mCloudCodeData.getTem());
					if ( mCloudCodeData.getWindSpeed() == 1){
						mWindSpeedView.clearAnimation();
						mRotateAnimation.setDuration( 5000);
						mWindSpeedView.startAnimation( mRotateAnimation);
					}
					else if ( mCloudCodeData.getWindSpeed() == 3){
						mWindSpeedView.clearAnimation();
						mRotateAnimation.setDuration( 2000);
						mWindSpeedView.startAnimation( mRotateAnimation);
					}
					else{
						mWindSpeedView.clearAnimation();
						mRotateAnimation.setDuration( 3000);
						mWindSpeedView.startAnimation( mRotateAnimation);
					}
				}
				
				sendCode();
			}
		});
		
		//温度加
		mAddTemButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				if ( mBLIrdaConProduct != null){
					// Reads the current temperature back from the button text. That text holds a
					// number only while the unit is on, and plus is disabled while it is off.
					int tem = Integer.parseInt( mShowAcTemView.getText().toString());
					// Stops at the product maximum. For example, with max_temperature 30 and the
					// text "30", nothing changes and nothing is sent.
					if ( tem < mBLIrdaConProduct.max_temperature){
						mShowAcTemView.setText( String.valueOf( tem + 1));
						mCloudCodeData.setTem( tem + 1);
						mPressKeyNum = TEM_ADD;
						sendCode();
						mTemSelectView.setCurrentValue( mCloudCodeData.getTem());
					}
				}
			}
		});
		
		//温度减
		mRedTemButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				if ( mBLIrdaConProduct != null){
					int tem = Integer.parseInt( mShowAcTemView.getText().toString());
					// Mirror of the plus button, bounded below by min_temperature.
					if ( tem > mBLIrdaConProduct.min_temperature){
						mShowAcTemView.setText( String.valueOf( tem - 1));
						mCloudCodeData.setTem( tem - 1);
						mPressKeyNum = TEM_RED;
						sendCode();
						mTemSelectView.setCurrentValue( mCloudCodeData.getTem());
					}
				}
			}
		});
		
		//温度条滑动控件
		mTemSelectView.setOnSildeStopListener( new TemTouchSildeView.OnSlideStopLisnter() {
			// Holds the last value reported while dragging. doing compares it with the stop value
			// to choose the key: TEM_RED if the last value was higher, otherwise TEM_ADD, which
			// includes the equal case.
			int lastValue = 0;
			
			@Override
			public void inMove( int selectValue) {
				lastValue = selectValue;
				//以 16 度为基准, 每度偏移 64
				mTemMoveViewParams.topMargin = ( selectValue - 16) * -64;
				mTemMoveView.setLayoutParams( mTemMoveViewParams);
				mShowAcTemView.setText( "" + selectValue);
			}
			
			@Override
			public void doing( int selectValue) {
				if ( lastValue > selectValue){
					mPressKeyNum = TEM_RED;
				}
				else{
					mPressKeyNum = TEM_ADD;
				}
				mCloudCodeData.setTem( selectValue);
				// The send is debounced by 500 ms, so several stops in quick succession send one
				// code.
				temDismissOnScreenControls();
			}
			
		});
		
		//模式选择
		mModeSelectView.setOnSildeStopListener( new TemWeightSildeView.OnSlideStopLisnter() {
			
			@Override
			public void inMove( int selectValue) {
				// While dragging, a temporary label takes the place of the temperature. Code 0 and
				// any unlisted code show the auto label.
				if ( mModeView.getVisibility() == View.GONE){
					mModeView.setVisibility( View.VISIBLE);
					mShowAcTemView.setVisibility( View.GONE);
					mTempUnitText.setVisibility( View.GONE);
				}
				
				switch ( mModeIconList.get( selectValue).typeVale) {
				case 1:
					mModeView.setText( R.string.ac_mode_cool);
					break;
				case 2:
					mModeView.setText( R.string.ac_mode_arefaction);
					break;
				case 3:
					mModeView.setText( R.string.ac_mode_ventilate);
					break;
				case 4:
					mModeView.setText( R.string.ac_mode_hot);
					break;
				default:
					mModeView.setText( R.string.ac_mode_auto);
					break;
				}
			}
			
			@Override
			public void doing( int selectValue) {
				// On stop the temperature view comes back, the lasting mode label is set, the
				// record takes the mode code and a send is scheduled.
				mModeView.setVisibility( View.GONE);
				mShowAcTemView.setVisibility( View.VISIBLE);
				mTempUnitText.setVisibility( View.VISIBLE);
				
				switch ( mModeIconList.get( selectValue).typeVale) {
				case 1:
					mTV_mode.setText( R.string.ac_mode_cool);
					break;
				case 2:
					mTV_mode.setText( R.string.ac_mode_arefaction);
					break;
				case 3:
					mTV_mode.setText( R.string.ac_mode_ventilate);
					break;
				case 4:
					mTV_mode.setText( R.string.ac_mode_hot);
					break;
				default:
					mTV_mode.setText( R.string.ac_mode_auto);
					break;
				}
				mPressKeyNum = MODE;
				mCloudCodeData.setMode( mModeIconList.get( selectValue).typeVale);
				modeDismissOnScreenControls();
			}
		});
		
		//模式单击监听
		mModeSelectView.setOnSingleClickListener( new TemWeightSildeView.OnSingleClickListener() {
			
			@Override
			public void onClick(int selectValue) {
				// Cancels any pending commit so that only the last tap counts. ModeCommitTask
				// fires 2000 ms after that tap.
				if(mTimer_mode!=null){
					mTimer_mode.purge();
					mTimer_mode.cancel();
				}
				mTimer_mode=new Timer();
				mTimer_mode.schedule( new ModeCommitTask(selectValue), 2000);
				
				// A tap shows the temporary label at once, before the delayed commit runs.
				if ( mModeView.getVisibility() == View.GONE) {
					mModeView.setVisibility(View.VISIBLE);
					mShowAcTemView.setVisibility(View.GONE);
					mTempUnitText.setVisibility(View.GONE);
				}
				switch (mModeIconList.get(selectValue).typeVale) {
				case 1:
					mModeView.setText(R.string.ac_mode_cool);
					break;
				case 2:
					mModeView.setText(R.string.ac_mode_arefaction);
					break;
				case 3:
					mModeView.setText(R.string.ac_mode_ventilate);
					break;
				case 4:
					mModeView.setText( R.string.ac_mode_hot);
					break;
				default:
					mModeView.setText( R.string.ac_mode_auto);
					break;
				}
			}
		});
		
		//风速选择
		mWindSelectView.setOnSildeStopListener( new TemWeightSildeView.OnSlideStopLisnter() {
			
			@Override
			public void inMove( int selectValue) {
				//设置动画
				if (mWindIconList.get(selectValue).typeVale == 1) {
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 5000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
				else if ( mWindIconList.get( selectValue).typeVale == 3){
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 2000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
				else{
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 3000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
				
				if ( mModeView.getVisibility() == View.GONE){
					mModeView.setVisibility( View.VISIBLE);
					mShowAcTemView.setVisibility( View.GONE);
					mTempUnitText.setVisibility( View.GONE);
				}
				
				// This switch has no default, so a code outside 0 to 3 leaves the previous label
				// text in place.
				switch ( mWindIconList.get( selectValue).typeVale) {
				case 0:
					mModeView.setText( R.string.ac_mode_auto);
					break;
				case 1:
					mModeView.setText( R.string.wind_low);
					break;
				case 2:
					mModeView.setText( R.string.wind_mid);
					break;
				case 3:
					mModeView.setText( R.string.wind_high);
					break;
				}
			}
			
			@Override
			public void doing( int selectValue) {
				// On stop the record takes the wind code, the lasting fan label is set and a send
				// is scheduled.
				mModeView.setVisibility( View.GONE);
				mShowAcTemView.setVisibility( View.VISIBLE);
				mTempUnitText.setVisibility( View.VISIBLE);
				
				switch ( mWindIconList.get( selectValue).typeVale) {
				case 0:
					mTV_fan.setText( R.string.ac_mode_auto);
					break;
				case 1:
					mTV_fan.setText( R.string.wind_low);
					break;
				case 2:
					mTV_fan.setText( R.string.wind_mid);
					break;
				case 3:
					mTV_fan.setText( R.string.wind_high);
					break;
				}
				mPressKeyNum = WIN_SPEED;
				mCloudCodeData.setWindSpeed( mWindIconList.get( selectValue).typeVale);
				windSpeedDismissOnScreenControls();
			}
		});
		
		//风速单击监听
		mWindSelectView.setOnSingleClickListener( new TemWeightSildeView.OnSingleClickListener() {
			
			@Override
			public void onClick(int selectValue) {
				// Same delayed commit as the mode tap, but on its own timer so the two do not
				// cancel each other.
				if(mTimer_wind!=null){
					mTimer_wind.purge();
					mTimer_wind.cancel();
				}
				mTimer_wind=new Timer();
				mTimer_wind.schedule( new WindCommitTask(selectValue), 2000);
				
				if ( mModeView.getVisibility() == View.GONE){
					mModeView.setVisibility( View.VISIBLE);
					mShowAcTemView.setVisibility( View.GONE);
					mTempUnitText.setVisibility( View.GONE);
				}
				
				switch ( mWindIconList.get( selectValue).typeVale) {
				case 0:
					mModeView.setText( R.string.ac_mode_auto);
					break;
				case 1:
					mModeView.setText( R.string.wind_low);
					break;
				case 2:
					mModeView.setText( R.string.wind_mid);
					break;
				case 3:
					mModeView.setText( R.string.wind_high);
					break;
				}
			}
		});
		
		//无温度操作的关闭按键(00)
		mAcNoTemCloseButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				// The plain layout keeps no on/off display. Close sends status 0 and every other
				// plain button sends status 1 with its own key.
				mCloudCodeData.setStatus( 0);
				mPressKeyNum = SWITCH;
				sendCode();
			}
		});

		//无温度操作的增温(02)
		mAcNoTemAddButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				mCloudCodeData.setStatus( 1);
				mPressKeyNum = TEM_ADD;
				sendCode();
			}
		});

		//无温度操作的降温(03)
		mAcNoTemRedButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				mCloudCodeData.setStatus( 1);
				mPressKeyNum = TEM_RED;
				sendCode();
			}
		});

		//无温度操作的模式(01)
		mAcNoTemModeButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				mCloudCodeData.setStatus( 1);
				mPressKeyNum = MODE;
				sendCode();
			}
		});

		//无温度操作的风速(04)
		mWindSpeedButton.setOnClickListener( new OnSingleClickListener() {
			@Override
			public void doOnClick( View v) {
				mCloudCodeData.setStatus( 1);
				mPressKeyNum = WIN_SPEED;
				sendCode();
			}
		});
		
		//长按添加定时任务, 10027 类型设备不支持
		mShowAcTemView.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Opens the timer-task screen unless the device type is RM_HOME. The status is
				// forced to 1 when status_count is 1 and is otherwise kept as it is.
				if ( RmtApplaction.mControlDevice.getDeviceType() != DeviceType.RM_HOME){
					mPressKeyNum = SWITCH;
					if ( mBLIrdaConProduct != null && mBLIrdaConProduct.status_count == 1){
						mCloudCodeData.setStatus( 1);
					}
					else{
						if ( mCloudCodeData.getStatus() == 0){
							mCloudCodeData.setStatus( 0);
						}
						else{
							mCloudCodeData.setStatus( 1);
						}
					}
					
					toAddTimerActivity();
				}
				// Returns true in every case, so the long press is consumed and no click follows.
				return true;
			}
		});
		
		mAcNoTemCloseButton.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The plain layout's long press schedules an off code.
				if ( RmtApplaction.mControlDevice.getDeviceType() != DeviceType.RM_HOME){
					mCloudCodeData.setStatus( 0);
					mPressKeyNum = SWITCH;
					
					toAddTimerActivity();
				}
				return true;
			}
		});
	}
	
	/**
	 * Mode, temperature and wind each have their own Handler and Runnable so their delays are
	 * independent. Each runnable calls sendCode, which reads the state as it is when the runnable
	 * runs, not when it was posted.
	 */
	Handler mModeHandler = new Handler();
	Runnable mModeRunnerTask = new Runnable() {
		
		public void run() {
			sendCode();
		}
	};
	// 延时发送温度
	Handler mTemHandler = new Handler();
	Runnable mTemRunnerTask = new Runnable() {
		
		public void run() {
			sendCode();
		}
	};
	Handler mWindSpeedHandler = new Handler();
	Runnable mWindSpeedTask = new Runnable() {
		
		public void run() {
			sendCode();
		}
	};
	
	/**
	 * 定时模式
	 */
	private void modeDismissOnScreenControls(){
		
		// Removing before posting restarts the delay. For example, calls at 0 ms and 300 ms
		// produce a single send at 800 ms.
		mModeHandler.removeCallbacks( mModeRunnerTask );
		mModeHandler.postDelayed( mModeRunnerTask , 500);
	}
	
	/**
	 * 定时温度
	 */
	private void temDismissOnScreenControls(){
		
		mTemHandler.removeCallbacks( mTemRunnerTask );
		mTemHandler.postDelayed( mTemRunnerTask , 500);
	}
	
	/**
	 * 定时风速设置
	 */
	private void windSpeedDismissOnScreenControls(){
		
		mWindSpeedHandler.removeCallbacks( mWindSpeedTask);
		mWindSpeedHandler.postDelayed( mWindSpeedTask, 500);
	}
	
	/**
	 * 发送红外
	 */
	public void sendCode(){
		// The code file path is the CON_CODE folder plus the record's code name. If the file is
		// missing, a toast is shown and nothing is sent.
		String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
		if ( FileUtils.checkFileExist( codePath)){
			BLIrdaConState blIrdaConState = new BLIrdaConState();
			blIrdaConState.status = mCloudCodeData.getStatus();
			blIrdaConState.temperature = mCloudCodeData.getTem();
			// The phone's current hour and minute go into the state passed to the library.
			blIrdaConState.hour = CommonUnit.getPhoneHour();
			blIrdaConState.minute = CommonUnit.getPhoneMin();
			blIrdaConState.mode = mCloudCodeData.getMode();
			blIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();
			// The library builds the byte frame from the code file, the pressed key and the
			// current state.
			byte[] data = mBLIrdaConLib.irda_low_data_output( codePath, mPressKeyNum, 38, blIrdaConState);
			mRmUnit.sendRmCode( data, new AsyncTaskRMCallBack() {
				@Override
				public void onPreExecute() {
					
				}
				
				@Override
				public void onPostExecute( ResultDataInfo resultData) {
					// The DAO is created lazily. The record is saved after every send completes,
					// without inspecting resultData.
					try {
						if ( mCloudCodeDataDao == null){
							mCloudCodeDataDao = new CloudCodeDataDao( getHelper());
						}
						mCloudCodeDataDao.createOrUpdate( mCloudCodeData);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
		}
		else{
			Toast.makeText( this, R.string.lose_cloud_code, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		// With no record this method does nothing, so the layouts and lists keep their XML
		// defaults.
		if ( mCloudCodeData != null){
			String mCodePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
			if ( FileUtils.checkFileExist( mCodePath)){
				BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
				mBLIrdaConProduct = blIrdaConLib.irda_con_get_info( mCodePath);
				if ( mBLIrdaConProduct != null){
					try {
						// Shows the part of the product name after its last underscore; for
						// example, "a_12" gives "12". With no underscore, lastIndexOf returns -1
						// and the whole name is used. Any exception here is ignored.
						mAcNumText.setText( getString( R.string.ac_num, mBLIrdaConProduct.name.substring( mBLIrdaConProduct.name.lastIndexOf( "_") + 1)));
					} catch (Exception e){}
					
					// A product whose mode, status, wind direction and wind speed counts are all
					// zero gets the plain button layout. Otherwise it gets the temperature layout.
					if ( mBLIrdaConProduct.mode_count == 0
							&& mBLIrdaConProduct.status_count == 0
							&& mBLIrdaConProduct.windirect_count == 0
							&& mBLIrdaConProduct.windspeed_count == 0) {
						//无温度空调
						mAcNoTemLayout.setVisibility( View.VISIBLE);
						mAcTemLayout.setVisibility( View.GONE);
					} else{
						//有温度空调
						mAcNoTemLayout.setVisibility( View.GONE);
						mAcTemLayout.setVisibility( View.VISIBLE);
						
						ArrayList< Integer> statusList = new ArrayList< Integer>();
						for( int i = 0; i < mBLIrdaConProduct.status_count; i++){
							switch ( mBLIrdaConProduct.status[i]) {
							case 0:
								statusList.add( 0);
								break;
							case 1:
								statusList.add( 1);
								break;
							}
						}
						
						mModeIconList.clear();
						// Maps each mode code from 0 to 4 to its icon. The list order becomes the
						// slider order, so a position read back from the slider indexes this list.
						for( int i = 0; i < mBLIrdaConProduct.mode_count; i++) {
							TypeValue typeValue = new TypeValue();
							switch ( mBLIrdaConProduct.mode[i]) {
							case 0:
								typeValue.resId = R.drawable.ac_mode_auto;
								typeValue.typeVale = 0;
								break;
							case 1:
								typeValue.resId = R.drawable.ac_mode_cool;
								typeValue.typeVale = 1;
								break;
							case 2:
								typeValue.resId = R.drawable.ac_mode_arefaction;
								typeValue.typeVale = 2;
								break;
							case 3:
								typeValue.resId = R.drawable.ac_mode_ventilate;
								typeValue.typeVale = 3;
								break;
							case 4:
								typeValue.resId = R.drawable.ac_mode_hot;
								typeValue.typeVale = 4;
								break;
							}
							mModeIconList.add( typeValue);
						}

						mWindIconList.clear();
						// Same mapping for wind speed codes 0 to 3.
						for( int i = 0; i < mBLIrdaConProduct.windspeed_count; i++) {
							TypeValue typeValue = new TypeValue();
							switch ( mBLIrdaConProduct.windspeed[i]) {
							case 0:
								typeValue.resId = R.drawable.ac_speed_auto;
								typeValue.typeVale = 0;
								break;
							case 1:
								typeValue.resId = R.drawable.wind_low;
								typeValue.typeVale = 1;
								break;
							case 2:
								typeValue.resId = R.drawable.wind_mid;
								typeValue.typeVale = 2;
								break;
							case 3:
								typeValue.resId = R.drawable.wind_hight;
								typeValue.typeVale = 3;
								break;
							}
							mWindIconList.add( typeValue);
						}
						
						mModeSelectView.setValueScope( mModeIconList);
						mWindSelectView.setValueScope( mWindIconList);
						// The temperature slider covers the product's inclusive min-to-max range.
						mTemSelectView.setValueScope( mBLIrdaConProduct.min_temperature, mBLIrdaConProduct.max_temperature);
					}
				}
			}
			else{
				CommonUnit.toastShow( this, R.string.lose_cloud_code);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		initHasTemView();
	}
	
	/**
	 * 初始化有温度空调显示
	 */
	private void initHasTemView(){
		
		if ( mCloudCodeData != null){
			mRoomTemText.setText( getString( R.string.format_room_tem, RmtApplaction.mControlDevice.getTemp()));
			// Finds the slider position whose code equals the stored mode. If no position matches,
			// the slider and label stay unchanged.
			for( int i = 0; i < mModeIconList.size(); i++) {
				if ( mModeIconList.get( i).typeVale == mCloudCodeData.getMode()){
					mModeSelectView.setCurrentValue( i);
					switch ( mCloudCodeData.getMode()) {
					case 0:
						mTV_mode.setText( R.string.ac_mode_auto);
						break;
					case 1:
						mTV_mode.setText( R.string.ac_mode_cool);
						break;
					case 2:
						mTV_mode.setText( R.string.ac_mode_arefaction);
						break;
					case 3:
						mTV_mode.setText( R.string.ac_mode_ventilate);
						break;
					case 4:
						mTV_mode.setText( R.string.ac_mode_hot);
						break;
					}
					
					break;
				}
			}
			
			for( int i = 0; i < mWindIconList.size(); i++) {
				if ( mWindIconList.get( i).typeVale == mCloudCodeData.getWindSpeed()){
					mWindSelectView.setCurrentValue( i);
					switch ( mCloudCodeData.getWindSpeed()) {
					case 0:
						mTV_fan.setText( R.string.ac_mode_auto);
						break;
					case 1:
						mTV_fan.setText( R.string.wind_low);
						break;
					case 2:
						mTV_fan.setText( R.string.wind_mid);
						break;
					case 3:
						mTV_fan.setText( R.string.wind_high);
						break;
					}
					
					break;
				}
			}
			// Raises a stored temperature below the minimum; for example, 0 with a minimum of 16
			// becomes 16 before display. There is no upper clamp here.
			if ( mBLIrdaConProduct != null && mCloudCodeData.getTem() < mBLIrdaConProduct.min_temperature){
				mCloudCodeData.setTem( mBLIrdaConProduct.min_temperature);
			}
			if ( mCloudCodeData.getStatus() == 0){
				mWindSpeedView.clearAnimation();
				mWindSpeedView.setVisibility( View.INVISIBLE);
				mTopOfTemView.setVisibility( View.VISIBLE);
				mAddTemButton.setEnabled( false);
				mRedTemButton.setEnabled( false);
				mShowAcTemView.setText( R.string.close_ac);
				mTempUnitText.setVisibility( View.GONE);
			}
			else{
				mWindSpeedView.setVisibility( View.VISIBLE);
				mTopOfTemView.setVisibility( View.GONE);
				mAddTemButton.setEnabled( true);
				mRedTemButton.setEnabled( true);
				mTempUnitText.setVisibility( View.VISIBLE);
				mShowAcTemView.setText( String.valueOf( mCloudCodeData.getTem()));
				mTemSelectView.setCurrentValue( mCloudCodeData.getTem());
				if ( mCloudCodeData.getWindSpeed() == 1){
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 5000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
				else if ( mCloudCodeData.getWindSpeed() == 3){
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 2000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
				else{
					mWindSpeedView.clearAnimation();
					mRotateAnimation.setDuration( 3000);
					mWindSpeedView.startAnimation( mRotateAnimation);
				}
			}
			// Hides any temporary label left over from an interrupted drag or tap.
			mModeView.setVisibility( View.GONE);
			mShowAcTemView.setVisibility( View.VISIBLE);
		}
	}
	
	/**
	 * 查询空调温度信息
	 */
	private void queryAcInfo(){
		
		// On SQLException the trace is printed and mCloudCodeData keeps its previous value, which
		// is null on the first call.
		try {
			if ( mCloudCodeDataDao == null) {
				mCloudCodeDataDao = new CloudCodeDataDao( getHelper());
			}
			mCloudCodeData = mCloudCodeDataDao.queryCloudCodeByTemId( mSubIRTableData.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 去添加定时任务
	 */
	private void toAddTimerActivity(){
		// Builds the same frame as sendCode from the current state, but passes the bytes to the
		// timer screen instead of sending them.
		String codePath = Settings.CON_CODE + File.separator + mCloudCodeData.getCodeName();
		if ( FileUtils.checkFileExist( codePath)){
			BLIrdaConState blIrdaConState = new BLIrdaConState();
			blIrdaConState.status = mCloudCodeData.getStatus();
			blIrdaConState.temperature = mCloudCodeData.getTem();
			blIrdaConState.hour = CommonUnit.getPhoneHour();
			blIrdaConState.minute = CommonUnit.getPhoneMin();
			blIrdaConState.mode = mCloudCodeData.getMode();
			blIrdaConState.wind_speed = mCloudCodeData.getWindSpeed();
			byte[] data = mBLIrdaConLib.irda_low_data_output( codePath, mPressKeyNum, 38, blIrdaConState);
			
			//定时任务最多 15 个
			if ( RmtApplaction.mControlDevice.getRm2TimerTaskInfoList().size() < 15){
				Intent intent = new Intent( this, RmAddTimerTaskActivity.class);
				intent.putExtra( "INTENT_CODE_DATA", data);
				intent.putExtra( "INTENT_SUB_RM", mSubIRTableData);
				startActivity( intent);
				
				// The transition is applied through getParent, so this activity must be hosted
				// inside a parent activity.
				getParent().overridePendingTransition( R.anim.roll_up, R.anim.roll);
			}
			else{
				CommonUnit.toastShow( this,  R.string.err_timer_max_size);
			}
		}
		else{
			Toast.makeText( this, R.string.lose_cloud_code, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void volumeUp() {
		super.volumeUp();
		// In the plain layout volume up acts like the plus button. In the temperature layout it
		// works only when the product is known and the unit is on, so the button text holds a
		// number.
		if ( mAcNoTemLayout.getVisibility() == View.VISIBLE){
			mCloudCodeData.setStatus( 1);
			mPressKeyNum = TEM_ADD;
			sendCode();
		}
		else if ( mBLIrdaConProduct != null && mCloudCodeData.getStatus() != 0) {
			int tem = Integer.parseInt( mShowAcTemView.getText().toString());
			if ( tem < mBLIrdaConProduct.max_temperature) {
				mShowAcTemView.setText( String.valueOf( tem + 1));
				mCloudCodeData.setTem( tem + 1);
				mPressKeyNum = TEM_ADD;
				sendCode();
				mTemSelectView.setCurrentValue( mCloudCodeData.getTem());
			}
		}
	}

	@Override
	public void volumeDown() {
		super.volumeDown();
		// Mirror of volumeUp, bounded by min_temperature.
		if ( mAcNoTemLayout.getVisibility() == View.VISIBLE){
			mCloudCodeData.setStatus( 1);
			mPressKeyNum = TEM_RED;
			sendCode();
		}
		else if ( mBLIrdaConProduct != null && mCloudCodeData.getStatus() != 0) {
			int tem = Integer.parseInt(mShowAcTemView.getText().toString());
			if (tem > mBLIrdaConProduct.min_temperature) {
				mShowAcTemView.setText(String.valueOf(tem - 1));
				mCloudCodeData.setTem(tem - 1);
				mPressKeyNum = TEM_RED;
				sendCode();
				mTemSelectView.setCurrentValue(mCloudCodeData.getTem());
			}
		}
	}
	
	/**
	 * Created on each tap and replaced on the next one. onDestroy cancels both timers so no
	 * pending commit runs afterwards.
	 */
	private Timer mTimer_wind=null;
	private Timer mTimer_mode=null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer_mode!=null){
			mTimer_mode.purge();
			mTimer_mode.cancel();
			mTimer_mode=null;
		}
		if(mTimer_wind!=null){
			mTimer_wind.purge();
			mTimer_wind.cancel();
			mTimer_wind=null;
		}
	}
	/**
	 * Runs on the Timer thread and switches to the UI thread because it updates views. Its commit
	 * is then debounced by another 500 ms, so a tap sends about 2.5 s later.
	 */
	class WindCommitTask extends TimerTask{
		private int selectValue=0;

		public WindCommitTask(int value){
			this.selectValue=value;
		}
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPressKeyNum = WIN_SPEED;
					// Re-reads the list at the captured position, so it relies on mWindIconList
					// not being rebuilt during the delay.
					mCloudCodeData.setWindSpeed( mWindIconList.get( selectValue).typeVale);
					
					mModeView.setVisibility( View.GONE);
					mShowAcTemView.setVisibility( View.VISIBLE);
					mTempUnitText.setVisibility( View.VISIBLE);
					
					switch ( mCloudCodeData.getWindSpeed()) {
					case 0:
						mTV_fan.setText(R.string.ac_mode_auto);
						break;
					case 1:
						mTV_fan.setText(R.string.wind_low);
						break;
					case 2:
						mTV_fan.setText( R.string.wind_mid);
						break;
					case 3:
						mTV_fan.setText( R.string.wind_high);
						break;
					}
					windSpeedDismissOnScreenControls();
				}
			});
		}
		
	}
	/**
	 * Mode counterpart of WindCommitTask, with the same UI-thread switch and the same 2000 ms plus
	 * 500 ms path to sendCode.
	 */
	class ModeCommitTask extends TimerTask{
		private int selectValue=0;
		
		public ModeCommitTask(int value){
			this.selectValue=value;
		}
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPressKeyNum = MODE;
					mCloudCodeData.setMode( mModeIconList.get( selectValue).typeVale);
					mModeView.setVisibility( View.GONE);
					mShowAcTemView.setVisibility( View.VISIBLE);
					mTempUnitText.setVisibility( View.VISIBLE);
					
					switch ( mCloudCodeData.getMode()) {
					case 0:
						mTV_mode.setText( R.string.ac_mode_auto);
						break;
					case 1:
						mTV_mode.setText( R.string.ac_mode_cool);
						break;
					case 2:
						mTV_mode.setText( R.string.ac_mode_arefaction);
						break;
					case 3:
						mTV_mode.setText( R.string.ac_mode_ventilate);
						break;
					case 4:
						mTV_mode.setText( R.string.ac_mode_hot);
						break;
					}
					modeDismissOnScreenControls();
				}
			});
		}
		
	}
}
