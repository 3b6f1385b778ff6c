/*
 * Drives the control screen for a four-outlet metered power strip, in one of two layouts: a
 * variant with a USB outlet whose outlets are wired in reverse order, and a plain four-outlet
 * variant. onCreate resolves the device and binds the views, then asks the server for today's
 * energy readings; the answer comes back through EventBus to onEvent. While the screen is resumed,
 * two timers poll the device. One reads switch state and meter values every 3 seconds; the other
 * reads delay and schedule data every 5 seconds and builds a countdown per outlet from it. Clicks
 * toggle outlets optimistically through controlMeterMS4Switch and controlEair. Outlet names live
 * in SharedPreferences keyed by MAC plus index and are kept in step with the shortcut database.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.datapassthroughtimerparse.AllTimerListResult;
import com.norvidor.datapassthroughtimerparse.ModuleTimerParse;
import com.norvidor.datapassthroughtimerparse.PeriodInfo;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.MeterInfoReslut;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.data.EventMessage;
import com.norvidor.honyar.data.JsonSet;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.http.OKhttpMethod;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.net.NetUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLEditTextAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MeterInfoDialog;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarMs4SwitchDelayState;
import com.norvidor.ms3jni.HonyarMs4SwitchState;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener and one long-click listener serve every switch, name label and timer label;
 * each handler tells the views apart by view id.
 */
public class MeterMs4ControlActivity extends BaseTitleActivity implements
		View.OnClickListener, View.OnLongClickListener {

	private ImageButton bt_switch_s1, bt_switch_s2, bt_switch_s3, bt_switch_s4, bt_switch_all_on;
	private TextView mS1Name, mS2Name, mS3Name, mS4Name;

	/**
	 * Holds the outlet (1..4) whose name label opened the rename dialog, so the dialog's confirm
	 * button knows which name to change. Being static, its value is shared by every instance of
	 * this activity.
	 */
	private static int mWhichSClick = 1;

	private ManageDevice mControlDevice;
	private LinearLayout usb_trip, nousb_trip, usb_trips, nousb_trips;
	private ImageView mHave_usb, mNo_usb;
	/**
	 * Is the activity itself, so the anonymous listeners and callbacks below can use it as their
	 * Context.
	 */
	private Context mContext = this;
	private ModuleTimerParse mModuleTimerParse;
	/**
	 * Holds the latest timer list read from the device. getPeriodList replaces its contents and
	 * getPeriodListAsNeed copies from it, and both do so while holding this list's lock.
	 */
	private ArrayList<PeriodInfo> mPeriodList = new ArrayList<PeriodInfo>();
	/**
	 * Which preferences file this is depends on the device type and is set in onCreate. Keys are
	 * the device MAC followed by the outlet index 1..4.
	 */
	private SharedPreferences mMS4NameSharedPreferences;
	/**
	 * Sentinel stored in showHour and showMin when an outlet has no upcoming switching event.
	 */
	private int ERR_TIME = -1;
	/**
	 * These show* arrays are indexed by outlet 0..3 and filled by checkPeriodTime. An hour can go
	 * up to 47, because events falling tomorrow are stored with 24 added to the hour.
	 */
	private int[] showHour = new int[4];
	private int[] showMin = new int[4];
	private int[] showSec = new int[4];
	private boolean[] showColseTime = new boolean[4];
	private boolean[] showOpenTime = new boolean[4];
	private boolean[] showPeriodStatus = new boolean[4];
	// 表明延时是否被单独的执行
	private boolean[] showDelayTime = new boolean[4];
	/**
	 * True when the pending delay for an outlet will switch it on, as decided by getDelayStatus.
	 */
	private boolean[] showDelayStatus = new boolean[4];

	/**
	 * Set only when an outlet's next event falls in the current phone minute, and cleared for all
	 * outlets at the start of every checkPeriodTime call.
	 */
	private boolean[] shouldRefreshState = new boolean[4];
	/**
	 * Both timers are created in onResume and cancelled and set to null in onPause. The null
	 * checks in onResume rely on this to avoid scheduling a timer twice.
	 */
	private Timer mCheckDelayTimer, mCheckCurrentPower;
	private boolean mInRefreshIng;
	private BLHonyarDataParse mBlHonyarDataParse;
	private TextView mDelayTime_s1, mDelayTime_s2, mDelayTime_s3, mDelayTime_s4;
	/**
	 * Holds the last delay-status reply of the accepted length. It stays null until the first such
	 * reply arrives, and getDelayTimeStatus treats null as "no delay".
	 */
	private HonyarMs4SwitchDelayState honyarInfo;

	private ImageButton mBtnMeterInfo, mBtnMeterCount;
	/**
	 * The meter values below are cached from the latest replies and handed unchanged to
	 * MeterInfoDialog when the info button is pressed.
	 */
	private Float mRealTimePower = 0.0f;// ms4 实时功率
	private Float mVoltage = 0.0f;// ms4 电压
	private Float mCurrent = 0.0f;// ms4 电流

	private Float mPowerToday = 0.0f; 
	private Float mPowerTotal = 0.0f; 

	/**
	 * energyPointList is derived by MeterInfoReslut.parseResult from two parallel lists: dataList
	 * holds minutes since midnight, and tempEnergyList holds readings scaled by 0.01 at the same
	 * positions.
	 */
	private ArrayList<Float> energyPointList = new ArrayList<Float>();
	private ArrayList<Float> tempEnergyList = new ArrayList<Float>();
	private ArrayList<Object> dataList = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meter_ms4_control_layout);
		setTitleColor(getResources().getColor(R.color.switch_title_color));
		setBlackBackVisible();
		mOKhttpMethod = new OKhttpMethod();
		mJsonSet = new JsonSet();
		
		// The device comes from the intent first and from the application second. If both are
		// null, the user is sent to the tab screen and the activity returns before findView, so no
		// view field is ever touched without a device.
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");
		
		if (mControlDevice == null) {
			mControlDevice = mApplication.mControlDevice;
			if (mControlDevice == null) {
				Toast.makeText(this, "网络中断", 0).show();
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				this.finish();
				return;
			}
		} else {
			// Stored in the application too, because controlEair, getDelayTimeInfo and
			// getPeriodList build their payloads from mApplication.mControlDevice rather than from
			// this field.
			mApplication.mControlDevice = mControlDevice;
		}
		setTitle(mControlDevice.getDeviceName());
		
		// findView has to run before setListener, since setListener attaches to the fields
		// findView assigns. Both also read the device type.
		findView();
		setListener();
		
		// The USB variant and the plain variant keep their outlet names in separate preference
		// files, so the same MAC plus index key never mixes the two.
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {
			mMS4NameSharedPreferences = getSharedPreferences(
					"ms3usbname", Context.MODE_PRIVATE);
		} else {
			mMS4NameSharedPreferences = getSharedPreferences(
					"ms4name", Context.MODE_PRIVATE);
		}
		mBlHonyarDataParse = new BLHonyarDataParse();
		
		mModuleTimerParse = ModuleTimerParse.getInstance();
		
		// Today's energy is requested only once here, on a background thread. Its result reaches
		// onEvent, which receives events only while the activity is registered between onResume
		// and onPause.
		if (CommonUnit.checkNetwork(mContext)) {
			getMeterInfo();
		} else {
			Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
    private void findView(){
        mHave_usb = (ImageView)this.findViewById(R.id.have_USB);
        mNo_usb = (ImageView)this.findViewById(R.id.no_USB);
        usb_trips = (LinearLayout)this.findViewById(R.id.trips_usb);
        nousb_trips = (LinearLayout)this.findViewById(R.id.trips_nousb);
        usb_trip = (LinearLayout)this.findViewById(R.id.index_layoutusb);
        nousb_trip = (LinearLayout)this.findViewById(R.id.index_layout);

        bt_switch_all_on = (ImageButton) findViewById(R.id.all_control_switch);

        mBtnMeterInfo = (ImageButton) findViewById(R.id.btn_meter_info);
        mBtnMeterCount = (ImageButton) findViewById(R.id.btn_meter_count);
        
        // In the USB variant, the fields s1..s4 are bound to the "four".."one" switch and timer
        // views in reverse order, and the names to strips_one..four. The plain variant binds them
        // in order and uses the "...1" name views. Each branch shows its own layout group and
        // hides the other with INVISIBLE, which keeps the hidden group's space in the layout.
        if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {
            mDelayTime_s1 = (TextView) findViewById(R.id.strips_four_timer);
            mDelayTime_s2 = (TextView) findViewById(R.id.strips_three_timer);
            mDelayTime_s3 = (TextView) findViewById(R.id.strips_two_timer);
            mDelayTime_s4 = (TextView) findViewById(R.id.strips_one_timer);        
                                  
            bt_switch_s1 = (ImageButton) findViewById(R.id.strips_four_switch);
            bt_switch_s2 = (ImageButton) findViewById(R.id.strips_three_switch);
            bt_switch_s3 = (ImageButton) findViewById(R.id.strips_two_switch);
            bt_switch_s4 = (ImageButton) findViewById(R.id.strips_one_switch);
                                              
            mS1Name = (TextView) findViewById(R.id.strips_one);
            mS2Name = (TextView) findViewById(R.id.strips_two);
            mS3Name = (TextView) findViewById(R.id.strips_three);
            mS4Name = (TextView) findViewById(R.id.strips_four);
            mHave_usb.setVisibility(View.VISIBLE);
            mNo_usb.setVisibility(View.INVISIBLE);
            usb_trip.setVisibility(View.VISIBLE);
            usb_trips.setVisibility(View.VISIBLE);
            nousb_trips.setVisibility(View.INVISIBLE);
            nousb_trip.setVisibility(View.INVISIBLE);
        } else {
            mDelayTime_s1 = (TextView) findViewById(R.id.strips_one_timer);
            mDelayTime_s2 = (TextView) findViewById(R.id.strips_two_timer);
            mDelayTime_s3 = (TextView) findViewById(R.id.strips_three_timer);
            mDelayTime_s4 = (TextView) findViewById(R.id.strips_four_timer);
                                            
            bt_switch_s1 = (ImageButton) findViewById(R.id.strips_one_switch);
            bt_switch_s2 = (ImageButton) findViewById(R.id.strips_two_switch);
            bt_switch_s3 = (ImageButton) findViewById(R.id.strips_three_switch);
            bt_switch_s4 = (ImageButton) findViewById(R.id.strips_four_switch);   
            
            mS1Name = (TextView) findViewById(R.id.strips_one1);
            mS2Name = (TextView) findViewById(R.id.strips_two1);
            mS3Name = (TextView) findViewById(R.id.strips_three1);
            mS4Name = (TextView) findViewById(R.id.strips_four1);
            mHave_usb.setVisibility(View.INVISIBLE);
            mNo_usb.setVisibility(View.VISIBLE);
            usb_trip.setVisibility(View.INVISIBLE);
            usb_trips.setVisibility(View.INVISIBLE);
            nousb_trips.setVisibility(View.VISIBLE);
            nousb_trip.setVisibility(View.VISIBLE);
        }

    }

	/**
	 * Only the value 1 counts as on; any other state value draws the off image.
	 */
	private void refreshSwitchButton() {
		if (mControlDevice != null) {
			if (mControlDevice.getHonyarMs4State_k1() == 1) {
				bt_switch_s1.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_s1.setBackgroundResource(R.drawable.switch_off);
			}

			if (mControlDevice.getHonyarMs4State_k2() == 1) {
				bt_switch_s2.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_s2.setBackgroundResource(R.drawable.switch_off);
			}

			if (mControlDevice.getHonyarMs4State_k3() == 1) {
				bt_switch_s3.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_s3.setBackgroundResource(R.drawable.switch_off);
			}

			if (mControlDevice.getHonyarMs4State_k4() == 1) {
				bt_switch_s4.setBackgroundResource(R.drawable.switch_on);
			} else {
				bt_switch_s4.setBackgroundResource(R.drawable.switch_off);
			}

			// The all button shows the all-off image whenever isMs4OneOff reports that at least
			// one outlet is off, so it shows all-on only when every outlet is on.
			if (mControlDevice.isMs4OneOff()) { // 有一路未开时显示全关图标
				bt_switch_all_on.setBackgroundResource(R.drawable.all_off);
			} else {
				bt_switch_all_on.setBackgroundResource(R.drawable.all_on);
			}

		}
	}

	private void setListener() {
		setSettingButtonOnclick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Ms4SettingActivity.class);
				if (mControlDevice != null) {
					intent.putExtra("INTENT_HONYAR_MS4",
							mControlDevice);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		// The dialog shows the cached values from the most recent status poll and energy query;
		// nothing new is requested here.
		mBtnMeterInfo.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (CommonUnit.checkNetwork(mContext)) {
					MeterInfoDialog.showInfo(mContext, mVoltage, mCurrent, mRealTimePower, mPowerToday, mPowerTotal);	
				} else {
					Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mBtnMeterCount.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (CommonUnit.checkNetwork(mContext)) {
	       			Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", mControlDevice);
					intent.setClass(mContext, MeterSp2EnergyActivity.class);
	       			startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				} else {
					Toast.makeText(mContext, R.string.err_on_network, 0).show();
				}
			}
		});

		// Switches, name labels and timer labels all share onClick. Only the switches and the all
		// button also get long-press handling.
		bt_switch_s1.setOnClickListener(this);
		bt_switch_s2.setOnClickListener(this);
		bt_switch_s3.setOnClickListener(this);
		bt_switch_s4.setOnClickListener(this);
		bt_switch_all_on.setOnClickListener(this);
		mS1Name.setOnClickListener(this);
		mS2Name.setOnClickListener(this);
		mS3Name.setOnClickListener(this);
		mS4Name.setOnClickListener(this);
		mDelayTime_s1.setOnClickListener(this);
		mDelayTime_s2.setOnClickListener(this);
		mDelayTime_s3.setOnClickListener(this);
		mDelayTime_s4.setOnClickListener(this);

		bt_switch_s1.setOnLongClickListener(this);
		bt_switch_s2.setOnLongClickListener(this);
		bt_switch_s3.setOnLongClickListener(this);
		bt_switch_s4.setOnLongClickListener(this);
		bt_switch_all_on.setOnLongClickListener(this);

	}

	public boolean onLongClick(View v) {
		// Long presses store a 1-based outlet number in subDevice. The all button stores 5 and
		// goes straight to the timer list. In the USB variant, strips_four_switch maps to 1; in
		// the plain variant, strips_one_switch does.
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {// ms3 usb
			switch (v.getId()) {
			case R.id.all_control_switch:
				mControlDevice.setSubDevice(5);
				gotoTimerListActivity(mControlDevice);
				break;
			case R.id.strips_four_switch:
				mControlDevice.setSubDevice(1);
				showAletDialog(mControlDevice);
				break;
			case R.id.strips_three_switch:
				mControlDevice.setSubDevice(2);
				showAletDialog(mControlDevice);

				break;
			case R.id.strips_two_switch:
				mControlDevice.setSubDevice(3);
				showAletDialog(mControlDevice);
				break;
			case R.id.strips_one_switch:
				mControlDevice.setSubDevice(4);
				showAletDialog(mControlDevice);

				break;
			default:
				break;
			}

		} else { // ms4
			switch (v.getId()) {
			case R.id.all_control_switch:
				mControlDevice.setSubDevice(5);
				gotoTimerListActivity(mControlDevice);
				break;
			case R.id.strips_one_switch:
				mControlDevice.setSubDevice(1);
				showAletDialog(mControlDevice);

				break;
			case R.id.strips_two_switch:
				mControlDevice.setSubDevice(2);
				showAletDialog(mControlDevice);
				break;
			case R.id.strips_three_switch:
				mControlDevice.setSubDevice(3);
				showAletDialog(mControlDevice);
				break;
			case R.id.strips_four_switch:
				mControlDevice.setSubDevice(4);
				showAletDialog(mControlDevice);

				break;
			default:
				break;
			}
		}

		// Returning true consumes the long press, so Android does not also deliver the click
		// when the finger lifts.
		return true;
	}
	private boolean mInSwitchControl=false;
	public void onClick(View v) {
		// While mInSwitchControl is true, or when there is no device, every click is ignored.
		if(mInSwitchControl||mControlDevice==null){
			return;
		}
		if (CommonUnit.checkNetwork(mContext)) {
			// Three switch blocks examine the same view id in turn: switches, then timer labels,
			// then name labels. Any id matches at most one of them, so a single click triggers
			// only one action.
			switch (v.getId()) {
			case R.id.all_control_switch:
				// Example: if any outlet is off, isMs4AllOn is false, so typeId 4 is sent and
				// switches every outlet on. If all are on, typeId 5 switches them all off.
				if (mControlDevice.isMs4AllOn() != true) {
					mControlDevice.setSubDevice(4);
					controlMeterMS4Switch(mControlDevice,
							mControlDevice.getSubDevice());
				} else {
					mControlDevice.setSubDevice(5);
					controlMeterMS4Switch(mControlDevice,
							mControlDevice.getSubDevice());
				}
				break;
			// Switches use a 0-based typeId, and this mapping is the same for both variants.
			// controlMeterMS4Switch converts the typeId into the device outlet number.
			case R.id.strips_one_switch:
				mControlDevice.setSubDevice(0);
				controlMeterMS4Switch(mControlDevice,
						mControlDevice.getSubDevice());

				break;
			case R.id.strips_two_switch:
				mControlDevice.setSubDevice(1);
				controlMeterMS4Switch(mControlDevice,
						mControlDevice.getSubDevice());

				break;
			case R.id.strips_three_switch:
				mControlDevice.setSubDevice(2);
				controlMeterMS4Switch(mControlDevice,
						mControlDevice.getSubDevice());
				break;
			case R.id.strips_four_switch:
				mControlDevice.setSubDevice(3);
				controlMeterMS4Switch(mControlDevice,
						mControlDevice.getSubDevice());
				break;
			default:
				break;
			}

			// Timer labels also set a 0-based subDevice. In the USB variant the order is reversed,
			// so strips_four_timer (mDelayTime_s1) gives 0.
			if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {
				switch (v.getId()) {

				case R.id.strips_four_timer:
					mControlDevice.setSubDevice(0);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_three_timer:
					mControlDevice.setSubDevice(1);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_two_timer:
					mControlDevice.setSubDevice(2);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_one_timer:
					mControlDevice.setSubDevice(3);
					gotoTimerListActivity(mControlDevice);
					break;
				default:
					break;
				}

			} else {

				switch (v.getId()) {

				case R.id.strips_one_timer:
					mControlDevice.setSubDevice(0);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_two_timer:
					mControlDevice.setSubDevice(1);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_three_timer:
					mControlDevice.setSubDevice(2);
					gotoTimerListActivity(mControlDevice);
					break;

				case R.id.strips_four_timer:
					mControlDevice.setSubDevice(3);
					gotoTimerListActivity(mControlDevice);
					break;

				default:
					break;
				}

			}
			

			// A rename dialog is built on every click, but it is shown only when the id is one of
			// the eight name labels below.
			final BLEditTextAlert mDialog = new BLEditTextAlert(mContext);
			final EditText editText = mDialog.getEditText();
			mDialog.setOnPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A name that is empty or only whitespace is rejected with a toast and the
					// dialog stays open. An accepted name is stored untrimmed.
					if (editText.getText().toString().trim().equals("")) {
						CommonUnit.toastShow(mContext, R.string.m4_name_not_null);
					} else {
						// The label is updated first, then the name is saved. savePerferenceValue
						// also renames any matching shortcut.
						setName(mWhichSClick, editText.getText().toString());
						savePerferenceValue(mWhichSClick, editText.getText()
								.toString());
						mDialog.dismiss();
					}
				}
			});

			mDialog.setOnNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			switch (v.getId()) {

			case R.id.strips_one:
				mWhichSClick = 1;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;

			case R.id.strips_two:
				mWhichSClick = 2;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();

				break;

			case R.id.strips_three:
				mWhichSClick = 3;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;

			case R.id.strips_four:
				mWhichSClick = 4;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;
			case R.id.strips_one1:
				mWhichSClick = 1;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;

			case R.id.strips_two1:
				mWhichSClick = 2;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();

				break;

			case R.id.strips_three1:
				mWhichSClick = 3;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;

			case R.id.strips_four1:
				mWhichSClick = 4;
				editText.setText(getPerferenceName(mWhichSClick));
				editText.setSelection(editText.getText().length());
				mDialog.show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/*
	 * 弹框进行选择操作
	 */
	private void showAletDialog(final ManageDevice manageDevice) {
		// Called from onLongClick with subDevice already set to 1..4. In the list, item 0 opens
		// the timer list and item 1 creates a shortcut.
		final String[] mItemLongClick = getResources().getStringArray(
				R.array.ms3_item_long_click);
		BLListAlert.showAlert(mContext, null, mItemLongClick, null,
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// 弹出定时列表
						case 0:
							// 弹框选择进入定时的板位
							manageDevice.setSubDevice(mControlDevice.getSubDevice()-1);
							// The 1-based long-press index is turned into the 0-based index used
							// for timer labels in onClick; for example 3 becomes 2. The value is
							// read from mControlDevice and written to manageDevice, which are the
							// same object when called from onLongClick.
							gotoTimerListActivity(manageDevice);
							break;
						// 创建快捷方式
						case 1:
							createShortcut(manageDevice);
							break;
						}
					}
				}, null).show();
	}

	/*
	 * 创建快捷方式
	 */
	private void createShortcut(ManageDevice manageDevice) {
		// The shortcut is stored with the 1-based subDevice, and its name is looked up with that
		// same index, matching the preference key. A true result shows the success toast, and
		// false shows the "already exists" toast. Database errors are only printed.
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			boolean retVal = shortcutDataDao.createShortcut(
					manageDevice.getId(), manageDevice.getSubDevice(),
					manageDevice.getDeviceMac(),
					getPerferenceName(manageDevice.getSubDevice())
							);
			if (retVal) {
				CommonUnit.toastShow(mContext, R.string.creat_shortcut_succ);
			} else {
				CommonUnit
						.toastShow(mContext, R.string.create_shortcut_aready_exist);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// 记录当前状态，防止状态与界面不一致
	private void controlMeterMS4Switch(ManageDevice manageDevice, int typeId) {
		// Toggles the local state first and redraws at once, then sends the command; a successful
		// reply in controlEair overwrites the local state. typeId 0..3 picks an outlet, 4 means
		// all on and 5 all off. whichS is the device outlet number 1..4, or 5 for all. Any other
		// typeId leaves whichS at 1 and state at 0.
		int state = 0;// 1 On
		int whichS = 1;
		// In the USB variant typeId maps in reverse: 0 goes to outlet 4, 1 to 3, 2 to 2 and 3 to
		// 1. Example: typeId 0 with k4 equal to 1 sets k4 to 0 and sends (4, 0).
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) { // ms3usb;
			switch (typeId) {
			case 0:
				whichS = 4;
				if (manageDevice.getHonyarMs4State_k4() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k4(0);
				} else {
					manageDevice.setHonyarMs4State_k4(1);
					state = 1;
				}
				break;
			case 1:
				whichS = 3;
				if (manageDevice.getHonyarMs4State_k3() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k3(0);
				} else {
					manageDevice.setHonyarMs4State_k3(1);
					state = 1;
				}
				break;
			case 2:
				whichS = 2;
				if (manageDevice.getHonyarMs4State_k2() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k2(0);
				} else {
					manageDevice.setHonyarMs4State_k2(1);
					state = 1;
				}
				break;
			case 3:
				whichS = 1;
				if (manageDevice.getHonyarMs4State_k1() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k1(0);
				} else {
					manageDevice.setHonyarMs4State_k1(1);
					state = 1;
				}
				break;
			case 4: 
				whichS = 5;
				state = 1;
				manageDevice.setHonyarMs4AllOn();
				break;
			case 5: 
				whichS = 5;
				state = 0;
				manageDevice.setHonyarMs4AllOff();
				break;

			default:
				break;
			}
		} else {
			// In the plain variant typeId n maps to outlet n+1. Example: typeId 1 with k2 equal to
			// 0 sets k2 to 1 and sends (2, 1).
			switch (typeId) {
			case 0:
				whichS = 1;
				if (manageDevice.getHonyarMs4State_k1() == 1) // 当前开则关
				{
					state = 0;
					manageDevice.setHonyarMs4State_k1(0);
				} else {
					manageDevice.setHonyarMs4State_k1(1);
					state = 1;
				}
				break;
			case 1:
				whichS = 2;
				if (manageDevice.getHonyarMs4State_k2() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k2(0);
				} else {
					manageDevice.setHonyarMs4State_k2(1);
					state = 1;
				}
				break;
			case 2:
				whichS = 3;
				if (manageDevice.getHonyarMs4State_k3() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k3(0);
				} else {
					manageDevice.setHonyarMs4State_k3(1);
					state = 1;
				}
				break;
			case 3:
				whichS = 4;
				if (manageDevice.getHonyarMs4State_k4() == 1) // 当前开则关
				{
					manageDevice.setHonyarMs4State_k4(0);
				} else {
					manageDevice.setHonyarMs4State_k4(1);
					state = 1;
				}
				break;
			case 4:
				whichS = 5;
				state = 1;
				manageDevice.setHonyarMs4AllOn();
				break;
			case 5:
				whichS = 5;
				state = 0;
				manageDevice.setHonyarMs4AllOff();
				break;
			default:
				break;
			}
		}
		refreshSwitchButton();
		controlEair(whichS, state);
	}

	/**
	 * Encodes the switch command for outlet subIndex (5 means all) and target state (1 on, 0 off),
	 * wraps it for the device, and sends it over the shared NetUnit, showing a progress dialog
	 * until the reply arrives.
	 */
	public void controlEair(int subIndex, int switch_status) {
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice,
				mBlHonyarDataParse.setHonyarSwitchControlState(subIndex,
						switch_status));
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(MeterMs4ControlActivity.this);
				mMyProgressDialog.show();
			};

			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(
						mApplication.mControlDevice, returnMSG);
				// A missing reply or reply data is only logged, and the optimistic local state
				// from controlMeterMS4Switch stays as it is.
				if (result == null || result.getData() == null) {
					Log.i("MeterMS4", "queryPowerDelay_return: " + null);
				} else {
					if (result != null && result.getData() != null
							&& result.getCode() == 0) {
						// A reply with code 0 is parsed into the four outlet states and written
						// into mControlDevice. The buttons are redrawn by the next status poll or
						// the next click, not here.
						HonyarMs4SwitchState honyarSwitchInfo = new HonyarMs4SwitchState();
						honyarSwitchInfo = mBlHonyarDataParse
								.parseHonyarNewSwitchinfo(result.getData());
						mControlDevice
								.setHonyarMs4State_k1(honyarSwitchInfo.k1State);
						mControlDevice
								.setHonyarMs4State_k2(honyarSwitchInfo.k2State);
						mControlDevice
								.setHonyarMs4State_k3(honyarSwitchInfo.k3State);
						mControlDevice
								.setHonyarMs4State_k4(honyarSwitchInfo.k4State);
					} else if (result != null) {
						// A non-zero code shows the message that ErrCodeParseUnit gives for that
						// code.
						CommonUnit
								.toastShow(
										MeterMs4ControlActivity.this,
										ErrCodeParseUnit.parser(
												MeterMs4ControlActivity.this,
												result.getCode()));
					} else {
						CommonUnit.toastShow(MeterMs4ControlActivity.this,
								R.string.err_network);
					}
				}

			};
		});
	}

	private void gotoTimerListActivity(ManageDevice manageDevice) {
		// The device is handed over through mApplication.mControlDevice instead of an intent
		// extra. The subDevice the caller set beforehand picks the outlet.
		mApplication.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(mContext, NewSwitchTimeTaskTabActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);

	}

	/**
	 * Indexes 1..3 update their own label; any other value, including 0 or 5, updates mS4Name.
	 */
	public void setName(int whichOne, String name) {
		if (whichOne == 1) {
			mS1Name.setText(name);
		} else if (whichOne == 2) {
			mS2Name.setText(name);
		} else if (whichOne == 3) {
			mS3Name.setText(name);
		} else {
			mS4Name.setText(name);
		}
	}

	public void savePerferenceValue(int whichOne, String name) {
		SharedPreferences.Editor editor = mMS4NameSharedPreferences.edit();
		// The key is the MAC with the index appended, for example "<mac>2" for outlet 2. commit
		// writes synchronously before the shortcut update runs.
		editor.putString(mControlDevice.getDeviceMac() + (whichOne), name);
		editor.commit();
		ShortcutCreated(whichOne, name);
	}

	public String getPerferenceName(int index, String defalutName) {
		return mMS4NameSharedPreferences.getString(
				mControlDevice.getDeviceMac() + (index), defalutName);
	}

	/**
	 * The default name depends on the variant. In the USB variant, index 1 defaults to "USB" and
	 * indexes 2..4 to "S3", "S2", "S1"; in the plain variant, index n defaults to "Sn".
	 */
	public String getPerferenceName(int whichOne) {
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {

			return mMS4NameSharedPreferences.getString(
					mControlDevice.getDeviceMac() + (whichOne),
					getDefaultNameUSB(whichOne));
		} else {
			return mMS4NameSharedPreferences.getString(
					mControlDevice.getDeviceMac() + (whichOne),
					getDefaultName(whichOne));

		}

	}

	/**
	 * Any index other than 1..3 falls through to "S1".
	 */
	public String getDefaultNameUSB(int index) {
		String nameS1 = "USB";
		String nameS2 = "S3";
		String nameS3 = "S2";
		String nameS4 = "S1";
		if (index == 1) {
			return nameS1;
		} else if (index == 2) {
			return nameS2;
		} else if (index == 3) {
			return nameS3;
		} else {
			return nameS4;
		}

	}

	/**
	 * Gives the same result as getPerferenceName's defaults. The USB branch repeats
	 * getDefaultNameUSB, and in the plain branch any index other than 1..3 gives "S4".
	 */
	public String getDefaultName(int index) {
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {

			String nameS1 = "USB";
			String nameS2 = "S3";
			String nameS3 = "S2";
			String nameS4 = "S1";
			if (index == 1) {
				return nameS1;
			} else if (index == 2) {
				return nameS2;
			} else if (index == 3) {
				return nameS3;
			} else {
				return nameS4;
			}

		} else {
			String nameS1 = "S1";
			String nameS2 = "S2";
			String nameS3 = "S3";
			String nameS4 = "S4";
			if (index == 1) {
				return nameS1;
			} else if (index == 2) {
				return nameS2;
			} else if (index == 3) {
				return nameS3;
			} else {
				return nameS4;
			}
		}

	}
	
	/**
	 * Sets the labels from the stored names, falling back to the same defaults getDefaultName
	 * would return for each index.
	 */
	public void setMS4Name() {
		if (mControlDevice.getDeviceType() == DeviceType.MS3USB_METER) {

			mS1Name.setText(getPerferenceName(1,"USB"));
			mS2Name.setText(getPerferenceName(2,"S3"));
			mS3Name.setText(getPerferenceName(3,"S2"));
			mS4Name.setText(getPerferenceName(4,"S1"));
		} else {

			mS1Name.setText(getPerferenceName(1,"S1"));
			mS2Name.setText(getPerferenceName(2,"S2"));
			mS3Name.setText(getPerferenceName(3,"S3"));
			mS4Name.setText(getPerferenceName(4,"S4"));
		}
	}

	/**
	 * When createShortcutExist returns false, the existing shortcut record for this MAC, device id
	 * and outlet is loaded and renamed. The name passed to createShortcutExist is looked up from
	 * the current subDevice, not from whichOne.
	 */
	public void ShortcutCreated(int whichOne, String name) {
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
			boolean retVal = shortcutDataDao.createShortcutExist(
					mControlDevice.getId(), whichOne,
					mControlDevice.getDeviceMac(),
					getPerferenceName(mControlDevice.getSubDevice()));
			if (!retVal) {
				ShortcutData shortcutData = shortcutDataDao.queryByMac(
						mControlDevice.getDeviceMac(), mControlDevice.getId(),
						whichOne);
				if (shortcutData != null) {
					shortcutData.setName(name);
					shortcutDataDao.createOrUpdate(shortcutData);
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every register here is matched by the unregister in onPause; registering an already
		// registered subscriber with EventBus throws.
		EventBus.getDefault().register(this);
		// The device is resolved again on every resume, in the same order as in onCreate. The
		// buttons are redrawn here only in the fallback branch; otherwise the first status poll
		// redraws them.
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_HONYAR_MS4");
		if (mControlDevice == null) {
			mControlDevice = mApplication.mControlDevice;
			if (mControlDevice == null) {
				Toast.makeText(this, "网络中断", 0).show();
				CommonUnit.toActivity(this, HonyarTabActivity.class);
				this.finish();
				return;
			}
			refreshSwitchButton();
		} else {
			mApplication.mControlDevice = mControlDevice;
		}

		// Names stored in shortcut records are copied into the preferences first, so setMS4Name
		// shows them right away.
		updateNameByShortCutDB();
		setMS4Name();

		if (CommonUnit.checkNetwork(mContext)) {
			// Starts immediately and repeats every 5 seconds. The work is posted to the UI thread
			// because checkPeriodTime and setDelayText touch views.
			if (mCheckDelayTimer == null) {
				mCheckDelayTimer = new Timer();
				mCheckDelayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both queries are asynchronous, so the loop below works from
								// honyarInfo and mPeriodList as they stood after earlier replies.
								// The first tick therefore shows no countdown until replies have
								// arrived.
								getDelayTimeInfo();
								getPeriodList();
								// getDelayTime takes the outlet 1..4, while checkPeriodTime takes
								// the array index 0..3.
								for (int i = 1; i < 5; i++) {
									getDelayTime(i);
									checkPeriodTime(i - 1); // i-1 subDevice
								}
							}
						});

					}
				}, 0, 5 * 1000);
			}

			// The switch state and meter values are polled every 3 seconds, starting immediately.
			if (mCheckCurrentPower == null) {
				mCheckCurrentPower = new Timer();
				mCheckCurrentPower.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								QuerySwitchStatus();
							}
						});

					}
				}, 0, 3 * 1000);
			}

		} else {
			CommonUnit.toastShow(mContext, R.string.err_on_network);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Cancelling and nulling both timers lets onResume create new ones and stops polling while
		// the screen is hidden.
		if (mCheckDelayTimer != null) {
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
		if (mCheckCurrentPower != null) {
			mCheckCurrentPower.cancel();
			mCheckCurrentPower = null;
		}
		mInRefreshIng = false;
	}

	public void updateNameByShortCutDB() {
		// For outlets 1..4, copies the name of an existing shortcut record into the name
		// preferences. A database error for one outlet is printed, and the loop moves on to the
		// next outlet.
		for (int i = 1; i <= 4; i++) {
			try {
				ShortcutDataDao shortcutDataDao = new ShortcutDataDao(
						getHelper());
				boolean retVal = shortcutDataDao.createShortcutExist(
						mControlDevice.getId(), i,
						mControlDevice.getDeviceMac(), null);
				if (!retVal) {
					ShortcutData shortcutData = shortcutDataDao.queryByMac(
							mControlDevice.getDeviceMac(),
							mControlDevice.getId(), i);
					if (shortcutData != null) {
						SharedPreferences.Editor editor = mMS4NameSharedPreferences
								.edit();
						editor.putString(
								mControlDevice.getDeviceMac() + i,
								shortcutData.getName());
						editor.commit();

					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public void QuerySwitchStatus() {
		
		String sendData = BLNetworkParser.setData(mControlDevice,
				mBlHonyarDataParse.getHonyarNewSwitchStatusBytes());
		// The shared NetUnit is created lazily here if it is missing. controlEair,
		// getDelayTimeInfo and getPeriodList use it without this check.
		if (mApplication.mNetUnit == null) {
			mApplication.mNetUnit = new NetUnit();
		}
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result == null || result.getData() == null) {
					Log.i("MeterMS4", "queryPowerDelay_return: " + null);
				} else {

					// The reply data is turned into a string by CommonUnit.byteToStr, and all
					// later fields are read at fixed character offsets of that string.
					String return_result = CommonUnit.byteToStr(result
							.getData());
					// Characters 12 to 20 of the reply string are compared below with the literal
					// "04001100". Meter values are read only when they match, and switch states
					// are read in every successful reply.
					String power_status = return_result.substring(12, 20);
					Log.i("MS4_meter", "meter_value" + return_result);
					Log.i("MS4_meter", "meter_value" + result.getData().length);
					if (result != null && result.getCode() == 0) {
						HonyarMs4SwitchState honyarInfo = new HonyarMs4SwitchState();
						honyarInfo = mBlHonyarDataParse
								.parseHonyarNewSwitchinfo(result.getData());
						mControlDevice.setHonyarMs4State_k1(honyarInfo.k1State);
						mControlDevice.setHonyarMs4State_k2(honyarInfo.k2State);
						mControlDevice.setHonyarMs4State_k3(honyarInfo.k3State);
						mControlDevice.setHonyarMs4State_k4(honyarInfo.k4State);
						// The redraw is posted with runOnUiThread so the views are updated on the
						// UI thread whichever thread delivers this callback.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshSwitchButton();
							}
						});

						if (power_status.equals("04001100")) {

							// Each two-character field is parsed as a decimal number. Example:
							// "50" at 30..32 and "22" at 32..34 give 22 * 10 + 50 * 0.1 = 225.0.
							String voltage_v1 = return_result.substring(30, 32);
							String voltage_v2 = return_result.substring(32, 34);
							mVoltage = (float) (Integer.parseInt(voltage_v2)*10+Integer.parseInt(voltage_v1) * 0.1);

							// Example: "00", "45", "01" at 34..40 give 1 + 45 * 0.01 + 0 * 0.0001
							// = 1.45.
							String current_v1 = return_result.substring(34, 36);
							String current_v2 = return_result.substring(36, 38);
							String current_v3 = return_result.substring(38, 40);
							mCurrent = (float) (Integer.parseInt(current_v3)+Integer.parseInt(current_v2) * 0.01 + Integer
									.parseInt(current_v1) * 0.0001);
							// Example: "50", "12", "00" at 40..46 give 0 * 100 + 12 + 50 * 0.01 =
							// 12.5.
							String realTimePower_v1 = return_result.substring(40, 42);
							String realTimePower_v2 = return_result.substring(42, 44);
							String realTimePower_v3 = return_result.substring(44, 46);
							mRealTimePower = (float) ((Integer.parseInt(realTimePower_v3)*100)+Integer.parseInt(realTimePower_v2) +
									Integer.parseInt(realTimePower_v1) * 0.01);

							// Example: "25", "34", "12", "00" at 46..54 give 0 * 10000 + 12 * 100
							// + 34 + 25 * 0.01 = 1234.25.
							String kwh_v1 = return_result.substring(46, 48);
							String kwh_v2 = return_result.substring(48, 50);
							String kwh_v3 = return_result.substring(50, 52);
							String kwh_v4 = return_result.substring(52, 54);

							mPowerTotal = (float) ((Integer.parseInt(kwh_v4)*10000)+Integer.parseInt(kwh_v3)*100+Integer.parseInt(kwh_v2) +
									Integer.parseInt(kwh_v1) * 0.01);
						} else {
							Log.i("youwenti", "");
						}
					} else {
						// A reply with a non-zero code shows the network error toast on every
						// 3-second poll until the device answers with code 0.
						Toast.makeText(mContext, R.string.err_on_network,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	public void getDelayTimeInfo() {
		String sendData = BLNetworkParser.setData(mApplication.mControlDevice,
				mBlHonyarDataParse.getHonyarNewSwitchDelayStatusBytes());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			public void onPreExecute() {
			};

			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result == null || result.getData() == null) {
					Log.i("MeterMS4", "queryPowerDelay_return: " + null);
				} else {
					String return_result = CommonUnit.byteToStr(result
							.getData());
					Log.i("MS4_meter", "meter_time" +return_result);
					Log.i("MS4_meter", "meter_time" + result.getData().length);
					if (result != null && result.getCode() == 0) {
						// Only replies of exactly 59 bytes are parsed. Replies of any other length
						// leave the previous honyarInfo in place.
						if(result.getData().length == 59){
							honyarInfo = mBlHonyarDataParse
									.getHonyarNewSwitchDelayStatus(result.getData());
						}
					}
				}

			};
		});
	}

	public void getPeriodList() {
		String sendData = BLNetworkParser.setTimeData(mApplication.mControlDevice,
				mModuleTimerParse.queryAllTimerList());
		mApplication.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			public void onPreExecute() {

			};

			public void onPostExecute(String returnMSG) {
				ByteResult result = BLNetworkParser.getByteResult(
						mControlDevice, returnMSG);
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					// If parsing fails or returns no period list, mPeriodList keeps its previous
					// contents. Otherwise the whole list is replaced while holding its lock.
					AllTimerListResult allTimerListResult = mModuleTimerParse
							.parseAllTimerList(result.getData(), 10);
					if (allTimerListResult != null
							&& allTimerListResult.getPeriodList() != null) {
						synchronized (mPeriodList) {
						mPeriodList.clear();
						mPeriodList.addAll(allTimerListResult.getPeriodList());
						}
					}
				}

			};
		});
	}

	/**
	 * Returns the pending delay in seconds for outlet 1..4, or 0 when there is none. As a side
	 * effect it sets showDelayTime and showDelayStatus at index subIndex - 1.
	 */
	public int getDelayTime(int subIndex) {
		int time = 0;
		if (getDelayTimeStatus(subIndex) == false) {
			// 0时表明没有
			time = 0;
			showDelayTime[subIndex - 1] = false;
			showDelayStatus[subIndex - 1] = false;
		} else {
			// When SEnabel is 1 or 3, the first delay slot is used; for any other positive value,
			// the second slot. Example: SEnabel 2 reads getDelaySecond2 and getDelayControl2.
			if ((honyarInfo.getSEnabel(subIndex) != 1)
					&& (honyarInfo.getSEnabel(subIndex) != 3)) {
				time = honyarInfo.getDelaySecond2(subIndex);
				showDelayTime[subIndex - 1] = true;
				showDelayStatus[subIndex - 1] = (getDelayStatus(honyarInfo
						.getDelayControl2(subIndex)));
			} else {
				time = honyarInfo.getDelaySecond1(subIndex);
				showDelayTime[subIndex - 1] = true;
				showDelayStatus[subIndex - 1] = (getDelayStatus(honyarInfo
						.getDelayControl1(subIndex)));
			}
		}
		return time;
	}

	/**
	 * Only the value 1 means the delay will switch the outlet on.
	 */
	public boolean getDelayStatus(int single) {
		if (single == 1) {
			return true;
		}
		return false;
	}

	public boolean getDelayTimeStatus(int subIndex) {
		// A delay counts only when honyarInfo exists, at least one of the two start values is 0,
		// and SEnabel is positive.
		if ((honyarInfo != null)
				&& ((honyarInfo.getDelayStart1(subIndex) == 0) || (honyarInfo
						.getDelayStart2(subIndex) == 0))
				&& honyarInfo.getSEnabel(subIndex) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the next switching event for outlet index 0..3 among its schedules and its pending
	 * delay, then shows the time left as HH:MM. All four entries of the show* arrays are reset on
	 * every call, but only [index] is rebuilt, so the array values are meaningful only for the
	 * outlet of the current call.
	 */
	public void checkPeriodTime(final int index) {
		final int currentWeek = CommonUnit.getWeekByDate();
		final int curentHours = CommonUnit.getPhoneHour();
		final int curentMin = CommonUnit.getPhoneMin();
		Arrays.fill(shouldRefreshState, false);
		Arrays.fill(showOpenTime, false);
		Arrays.fill(showColseTime, false);
		Arrays.fill(showPeriodStatus, true);
		if (mControlDevice != null) {
			ArrayList<PeriodInfo> periodicInfoList = getPeriodListAsNeed(index);
			showHour[index] = ERR_TIME;
			showMin[index] = ERR_TIME;
			for (PeriodInfo mPeriodicInfo : periodicInfoList) {
				int[] weeks = mPeriodicInfo.getWeek();
				// A schedule counts if it is enabled and either has no weekday set or is set for
				// today or for tomorrow.
				if (mPeriodicInfo.getEnable() == 1
						&& (checkTimerNever(weeks)
								|| weeks[currentWeek] == 1 || weeks[CommonUnit
									.getWeekByDate_tomorrow()] == 1)) { // 星期校验
					// The schedule time is shifted by mApplication.mTimeDiff before the hour and
					// minute are taken, so onTime is compared in the phone's own clock as minutes
					// since midnight.
					long time_on = CommonUnit.changeDataToMill(
							mPeriodicInfo.getHour(),
							mPeriodicInfo.getMinute())
							- mApplication.mTimeDiff;
					int onHour = CommonUnit.getHourByMill(time_on);
					int onMin = CommonUnit.getMinByMill(time_on);
					int onTime = onHour * 60 + onMin;
					if ((mPeriodicInfo.getHour() >= 0)
							&& mPeriodicInfo.getHour() < 24
							&& mPeriodicInfo.getMinute() >= 0
							&& mPeriodicInfo.getMinute() < 60
							&& (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
						// Among today's events that have not yet passed, the earliest one is kept.
						// An event in the current minute also counts, because the test is >=.
						if (onTime >= curentHours * 60 + curentMin) { // 时间校验
							if (showHour[index] == ERR_TIME) {
								showHour[index] = onHour;
								showMin[index] = onMin;
								showOpenTime[index] = true;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							} else {
								if (showHour[index] * 60 + showMin[index] >= onHour
										* 60 + onMin) {
									showHour[index] = onHour;
									showMin[index] = onMin;
									showOpenTime[index] = true;
									showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
											.getOnOrOff());
								}
							}

						} else {
							if (showHour[index] == ERR_TIME) {
								showOpenTime[index] = false;
							}
						}
					} else {
						if (showHour[index] == ERR_TIME) {
							showOpenTime[index] = false;
						}
					}

					// A schedule with no weekday set that has already passed today is moved to
					// tomorrow by adding 24 to its hour. Example: at 22:00, an event at 07:30
					// becomes 31:30, which is 570 minutes, or "09:30", away.
					if (checkTimerNever(weeks)
							&& (onTime < curentHours * 60 + curentMin)) {
						Log.e("EchoJ", "4444444444444444444");
						if (showHour[index] == ERR_TIME) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
						} else {
							if (showHour[index] * 60 + showMin[index] >= (onHour + 24)
									* 60 + onMin) {
								showHour[index] = onHour + 24;
								showMin[index] = onMin;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							}
						}
						showOpenTime[index] = true;
					}
					// The same roll-over applies to an event set for tomorrow's weekday whose time
					// today has already passed. It replaces the current choice only if it comes
					// strictly earlier.
					if (weeks[CommonUnit.getWeekByDate_tomorrow()] == 1
							&& (onTime < curentHours * 60 + curentMin)) {
						Log.e("EchoJ", "5555555555555555");
						if (showHour[index] == ERR_TIME) {
							showHour[index] = onHour + 24;
							showMin[index] = onMin;
							showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
									.getOnOrOff());
						} else {
							if ((onHour + 24) * 60 + onMin < showHour[index]
									* 60 + showMin[index]) {
								showHour[index] = onHour + 24;
								showMin[index] = onMin;
								showPeriodStatus[index] = getPeriodStatus(mPeriodicInfo
										.getOnOrOff());
							}
						}
						showOpenTime[index] = true;
					}
				}

			}

			// The delay target is stored as the current time plus the delay, without carrying
			// minutes over into hours; the minute value can exceed 59, but the difference below is
			// still correct. Example: 5400 s at 10:50 stores 11 and 80, giving (11 - 10) * 60 + 80
			// - 50 = 90 minutes. The delay wins if it is strictly sooner than the chosen schedule.
			if (getDelayTime(index + 1) != 0) { // 延时时间不为0
				int delayTimeInfo = getDelayTime(index + 1);
				if (showHour[index] == ERR_TIME) {
					showHour[index] = delayTimeInfo / 3600 + curentHours;
					showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
					showPeriodStatus[index] = showDelayStatus[index];
					showOpenTime[index] = true;
				} else {
					if ((delayTimeInfo / 60) < (showHour[index] - curentHours)
							* 60 + showMin[index] - curentMin) {
						showHour[index] = delayTimeInfo / 3600 + curentHours;
						showMin[index] = delayTimeInfo / 60 % 60 + curentMin;
						showPeriodStatus[index] = showDelayStatus[index];
						showOpenTime[index] = true;
					}
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String[] showString = new String[4];
					// The countdown is built only for this outlet. With no event, the sentinel is
					// written back and the err_time text is shown instead.
					if (showHour[index] != ERR_TIME && showOpenTime[index]) {
						int delayTime = (showHour[index] - curentHours) * 60
								+ showMin[index] - curentMin;
						if (showPeriodStatus[index]) {
							showString[index] = getString(
									R.string.format_open_ms3,
									formatDelayTime(delayTime));
						} else {
							showString[index] = getString(
									R.string.format_close_ms3,
									formatDelayTime(delayTime));
						}
					} else {
						showHour[index] = ERR_TIME;
						showMin[index] = ERR_TIME;
						showString[index] = getString(R.string.err_time);
					}

					// Marks the outlet when its event falls in the current phone minute, for
					// example an event at 10:05 seen at 10:05.
					if (curentHours * 60 + curentMin == showHour[index] * 60
							+ showMin[index]) {  // 预定时间正好是当前时间
						shouldRefreshState[index] = true;
					}

					setDelayText(index, showString[index],
							showPeriodStatus[index]);
				}
			});

		}

	}

	/**
	 * Copies the enabled schedules for one outlet while holding mPeriodList's lock, so the caller
	 * can iterate over the copy without the lock. Outlet 0 takes getOnOrOff values 0 and 1, 1
	 * takes 2 and 3, 2 takes 4 and 5, and 3 takes 6 and 7. Values 8 and 9 are added for every
	 * outlet.
	 */
	public ArrayList<PeriodInfo> getPeriodListAsNeed(int device) {
		ArrayList<PeriodInfo> mPeriodListArray = new ArrayList<PeriodInfo>();
		mPeriodListArray.clear();
		synchronized (mPeriodList) {

		if (mPeriodList != null && mPeriodList.size() > 0) {
			for (int i = 0; i < mPeriodList.size(); i++) {
				if (mPeriodList.get(i).getEnable() == 1) {
					if (device == 0) {
						if ((mPeriodList.get(i).getOnOrOff() == 0)
								|| (mPeriodList.get(i).getOnOrOff() == 1)) {
							mPeriodListArray.add(mPeriodList.get(i));
						}
					} else if (device == 1) {
						if ((mPeriodList.get(i).getOnOrOff() == 2)
								|| (mPeriodList.get(i).getOnOrOff() == 3)) {
							mPeriodListArray.add(mPeriodList.get(i));
						}
					} else if (device == 2) {
						if ((mPeriodList.get(i).getOnOrOff() == 4)
								|| (mPeriodList.get(i).getOnOrOff() == 5)) {
							mPeriodListArray.add(mPeriodList.get(i));
						}
					} else if (device == 3) {
						if ((mPeriodList.get(i).getOnOrOff() == 6)
								|| (mPeriodList.get(i).getOnOrOff() == 7)) {
							mPeriodListArray.add(mPeriodList.get(i));
						}
					}

					if ((mPeriodList.get(i).getOnOrOff() == 8)
							|| (mPeriodList.get(i).getOnOrOff() == 9)) {
						mPeriodListArray.add(mPeriodList.get(i));
					}
				}
			}
		}
		}
		return mPeriodListArray;
	}

	/**
	 * Returns true when no weekday flag equals 1, which includes an empty array. Such timers are
	 * handled as having no weekday set.
	 */
	private boolean checkTimerNever(int[] weeks) {
		for (int week : weeks) {
			if (week == 1)
				return false;
		}
		return true;
	}


	/**
	 * Even values mean "switch on": for example 4 gives true and 5 gives false, matching the
	 * on/off pairs used in getPeriodListAsNeed.
	 */
	public boolean getPeriodStatus(int nums) {
		if (nums % 2 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Turns a count of minutes into zero-padded hours and minutes. Example: 570 becomes "09:30"
	 * and 90 becomes "01:30". Hours are not limited to 24.
	 */
	private String formatDelayTime(int delayTime) {
		return String.format("%02d", (delayTime / 60)) + ":"
				+ String.format("%02d", (delayTime % 60));
	}

	public void setDelayText(int index, String time, boolean onOrOff) {
		if (index == 0) {
			mDelayTime_s1.setText(time);
			showSwitchPic(onOrOff, mDelayTime_s1, time);
		} else if (index == 1) {
			mDelayTime_s2.setText(time);
			showSwitchPic(onOrOff, mDelayTime_s2, time);
		} else if (index == 2) {
			mDelayTime_s3.setText(time);
			showSwitchPic(onOrOff, mDelayTime_s3, time);
		} else if (index == 3) {
			mDelayTime_s4.setText(time);
			showSwitchPic(onOrOff, mDelayTime_s4, time);
		}
	}

	/**
	 * The text "--:--" selects the "no timer" icon. Any other text selects the on or off icon
	 * according to onOrOff.
	 */
	private void showSwitchPic(boolean onOrOff, TextView textView, String time) {
		if (time.equals("--:--")) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_no_set, 0, 0);
		} else if (onOrOff) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_on, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.timer_set_off, 0, 0);
		}
	}
	

	/**
	 * Builds today's window as "yyyy-MM-dd_00:00:00" to "yyyy-MM-dd_23:59:59" and posts it from a
	 * worker thread. The response is not read here; onEvent reads it through
	 * mOKhttpMethod.getUpdataData.
	 */
	private void getMeterInfo() {
			
		dataList.clear();
		energyPointList.clear();
					
		new Thread(new Runnable() {
			public void run() {
				int year = CommonUnit.getYearByMill(System.currentTimeMillis());
				int month = CommonUnit
						.getMonthByMill(System.currentTimeMillis());
				int day = CommonUnit.getDayByMill(System.currentTimeMillis());
				String mac = CommonUnit.removeColon(mControlDevice
						.getDeviceMac());
				String startTime = year + "-"
						+ String.format("%02d", month) + "-"
						+ String.format("%02d", day) + "_" + "00:00:00";
				String endTime = year + "-" + String.format("%02d", month) + "-"
						+ String.format("%02d", day) + "_" + "23:59:59";
				Log.i("qwer", startTime + "   " + endTime);
				String baseUrl = "https://meter.example/dataservice/v2/device/status"; 
				String mSubIndex="fw_hongyanelec_v1";
				mOKhttpMethod.post(baseUrl,mJsonSet.data_send(mSubIndex,mJsonSet.Devide(mac, startTime, endTime)));
			}
		}).start();
	}
	private JsonSet mJsonSet;
	private OKhttpMethod mOKhttpMethod;
	/**
	 * Runs on the main thread, so its toasts and field updates happen on the UI thread. Message 3
	 * carries a response to parse, and message 4 sets today's use to 0 with a timeout toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage event) {
		int msg = event.getMessage();
		if (msg == 3) {
			Log.i("qwer", mOKhttpMethod.getUpdataData());
			try {
				JSONObject jsonObject = new JSONObject(mOKhttpMethod.getUpdataData());
				// 拿到整个table
				JSONArray table = jsonObject.getJSONArray("table");
				// 拿到第一个 table object
				JSONObject jsonObj = table.getJSONObject(0);
				int total = jsonObj.getInt("total");
				if (total != 0) {
					// A total above 500 only shows a warning toast, and the values are still
					// processed.
					if (total > 500) {
						Toast.makeText(mContext, "设备数据异常", Toast.LENGTH_SHORT)
								.show();
					}
					// 获取value的值
					JSONArray ListArray = jsonObj.getJSONArray("values");
					for (int i1 = 0; i1 < ListArray.length(); i1++) {
						JSONObject all_data = ListArray.getJSONObject(i1);
						// Readings of 0 are skipped. Each kept reading is scaled by 0.01 and
						// paired with the minute of day taken from occurtime characters 11..13
						// (hour) and 14..16 (minute). For example, "...T08:15..." gives 495.
						int dvalInt = all_data.getInt("elec");
						if (dvalInt != 0) {
							String dtvalString = all_data
									.getString("occurtime");
							String hourString = dtvalString.substring(11, 13);
							String minString = dtvalString.substring(14, 16);
							int hour = Integer.parseInt(hourString);
							int min = Integer.parseInt(minString);
							int data = hour * 60 + min;
							// 获取的数据除100
							float meterVal = (float) (dvalInt * 0.01);
							dataList.add(data);
							tempEnergyList.add(meterVal);
							energyPointList = MeterInfoReslut.parseResult(
									dataList, tempEnergyList);
						}
					}
					// Today's use is the highest reading minus the lowest. With no non-zero entry,
					// both are taken as 0.
					float powermax = tempEnergyList.isEmpty() ? 0.0f : Collections.max(tempEnergyList);
					float powermin = tempEnergyList.isEmpty() ? 0.0f : Collections.min(tempEnergyList);
					// 计算今天用电量
					dataList.clear();
					tempEnergyList.clear();
					// Example: a maximum of 15.20 and a minimum of 12.85 give 2.35. Both lists are
					// cleared afterwards, so the next response starts empty.
					mPowerToday = powermax - powermin;
					
					//取小数点后两位 
					mPowerToday = (float) Math.round(mPowerToday * 100) / 100;
				} else {
					mPowerToday = 0.0f;
				}

			} catch (JSONException e) {
				e.printStackTrace();
		}

		}else if (msg == 4) {
			Toast.makeText(mContext, "获取今日用电量超时", Toast.LENGTH_SHORT).show();
			mPowerToday = 0.0f;
		}
	}
	
	/**
	 * Fetches page 0 of today's history on a worker thread, then calls queryMeterInfor2 for page 1
	 * on the same thread. In this query the month is not zero-padded and a space separates date
	 * and time.
	 */
	private void queryMeterInfo() {
		
		dataList.clear();
		energyPointList.clear();
					
		new Thread(new Runnable() {
			public void run() {
				
				int year = CommonUnit.getYearByMill(System.currentTimeMillis());
				int month = CommonUnit
						.getMonthByMill(System.currentTimeMillis());
				int day = CommonUnit.getDayByMill(System.currentTimeMillis());
				
				String mac = CommonUnit.removeColon(mControlDevice.getDeviceMac());
				String startTime = year + "-" + month + "-"
						+ String.format("%02d", day) + " " + "00:00:00";
				String endTime = year + "-" + month + "-"
						+ String.format("%02d", day) + " " + "23:59:59";

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				 	params.add(new BasicNameValuePair("device_id", mac));
				 	params.add(new BasicNameValuePair("sub_index", "0"));
					params.add(new BasicNameValuePair("timestart", startTime));
					params.add(new BasicNameValuePair("timeend", endTime));
					params.add(new BasicNameValuePair("offset", "0"));
					params.add(new BasicNameValuePair("length", "0"));
					params.add(new BasicNameValuePair("page_start", "0"));
					params.add(new BasicNameValuePair("repetition", "0"));
				// 对参数编码
				String param = URLEncodedUtils.format(params, "UTF-8");

				String baseUrl = "http://stat.example:9090/history/status"; 
				HttpGet getMethod = new HttpGet(baseUrl + "?" + param); // GET方法
				String url = getMethod.getURI().toString(); // 请求的序列化

				Log.e("qwer", "url--->" + url);
				try {
					JSONAccessor jsonAccessor = new JSONAccessor(
							MeterMs4ControlActivity.this,
							2);
					jsonAccessor.enableJsonLog(true);
					jsonAccessor.setReturnString(true);
					String resultoriginaltemp = jsonAccessor.execute(
							url, null, null);
					if (resultoriginaltemp != null) { // 当请求返回数据后得到的判断

						JSONObject jsonObject = new JSONObject(
								resultoriginaltemp);

						if (Integer.parseInt(jsonObject.getString("code")) == 200) {

							JSONArray ListArray = jsonObject
									.getJSONArray("list");
							for (int i = 0; i < ListArray.length(); i++) {
								JSONObject jsonObj = ListArray.getJSONObject(i);
								String dvalString = jsonObj.getString("dval");
								int data;
								float meterVal;		
								
								// A row is used only if its base64-decoded dval is 334 characters
								// long and characters 310..318 equal "ffffffff". The reading is
								// characters 82..90 parsed as hexadecimal and scaled by 0.01.
								if(CommonUnit.getFromBase64(dvalString).length()==334&&CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")){
									String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
									int value = Integer.parseInt(valueString, 16);
									
									String dtvalString = jsonObj.getString("dtval");
									String hourString = dtvalString.substring(11, 13);
									String minString = dtvalString.substring(14, 16);
									int hour = Integer.parseInt(hourString);
									int min = Integer.parseInt(minString);
									data = hour * 60 + min;
									
									dataList.add(data);
									meterVal = (float) (value * 0.01);
									tempEnergyList.add(meterVal);
									
									energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
								}
							}
							if(CommonUnit.checkNetwork(mContext)){
								// Page 1 is added to the same dataList and tempEnergyList without
								// clearing them, so energyPointList ends up covering both pages.
								queryMeterInfor2(mac, startTime, endTime);
							} else {
								Toast.makeText(mContext, R.string.err_on_network, Toast.LENGTH_SHORT).show();
								CommonUnit.toActivity(MeterMs4ControlActivity.this, HonyarTabActivity.class);
								MeterMs4ControlActivity.this.finish();
							}
						} else {
							Toast.makeText(mContext, R.string.err_on_network, 0).show();
						}
					} else { // 如果没有返回值，默认网络中断
						Toast.makeText(MeterMs4ControlActivity.this, "网络中断", 0)
								.show();
						CommonUnit.toActivity(MeterMs4ControlActivity.this, HonyarTabActivity.class);
						MeterMs4ControlActivity.this.finish();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Repeats the page 0 query and row filter for page 1, then derives today's use and the latest
	 * total from the combined lists.
	 */
	private void queryMeterInfor2(String mac, String startTime, String endTime){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
	 	params.add(new BasicNameValuePair("device_id", mac));
	 	params.add(new BasicNameValuePair("sub_index", "0"));
		params.add(new BasicNameValuePair("timestart", startTime));
		params.add(new BasicNameValuePair("timeend", endTime));
		params.add(new BasicNameValuePair("offset", "0"));
		params.add(new BasicNameValuePair("length", "0"));
		params.add(new BasicNameValuePair("page_start", "1"));
		params.add(new BasicNameValuePair("repetition", "0"));
	// 对参数编码
	String param = URLEncodedUtils.format(params, "UTF-8");

	String baseUrl = "http://stat.example:9090/history/status"; 
	HttpGet getMethod = new HttpGet(baseUrl + "?" + param); // GET方法
	String url = getMethod.getURI().toString(); // 请求的序列化

	Log.e("qwer", "url2--->" + url);
	try {
		JSONAccessor jsonAccessor = new JSONAccessor(
				MeterMs4ControlActivity.this,
				2);
		jsonAccessor.enableJsonLog(true);
		jsonAccessor.setReturnString(true);
		String resultoriginaltemp = jsonAccessor.execute(
				url, null, null);
		if (resultoriginaltemp != null) { // 当请求返回数据后得到的判断

			JSONObject jsonObject = new JSONObject(resultoriginaltemp);

			if (Integer.parseInt(jsonObject.getString("code")) == 200) {

				JSONArray ListArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < ListArray.length(); i++) {
					JSONObject jsonObj = ListArray.getJSONObject(i);
					String dvalString = jsonObj.getString("dval");
					int data;
					float meterVal;		
					if(CommonUnit.getFromBase64(dvalString).length()==334&&CommonUnit.getFromBase64(dvalString).substring(310, 318).equals("ffffffff")){
						String valueString = CommonUnit.getFromBase64(dvalString).substring(82, 90);
						int value = Integer.parseInt(valueString, 16);
						String dtvalString = jsonObj.getString("dtval");
						String hourString = dtvalString.substring(11, 13);
						String minString = dtvalString.substring(14, 16);
						int hour = Integer.parseInt(hourString);
						int min = Integer.parseInt(minString);
						data = hour * 60 + min;
						dataList.add(data);
						meterVal = (float) (value * 0.01);
						tempEnergyList.add(meterVal);
						energyPointList = MeterInfoReslut.parseResult(dataList, tempEnergyList);
					}
				}
				// The point values are summed with BigDecimal built from Float.toString, which
				// keeps binary float error from building up over many additions.
				mPowerToday = 0.0f;					
				for (int i = 0; i < energyPointList.size(); i++) {
					BigDecimal b1 = new BigDecimal(Float.toString(mPowerToday));
					mPowerToday = new BigDecimal(Float.toString(energyPointList.get(i))).add(b1).floatValue();
				}
				// 截取到小数点后两位
				int powerToday100 = (int) (100.0f * mPowerToday);
				mPowerToday = (float) (powerToday100 / 100 + powerToday100 % 100 * 0.01);
				// The total is the last reading in the combined list, which comes from the last
				// accepted row of page 1, or of page 0 if page 1 added none.
				mPowerTotal = tempEnergyList.get(tempEnergyList.size()-1);
			} else {
				Toast.makeText(mContext, R.string.err_on_network, 0).show();
			}
		} else { // 如果没有返回值，默认网络中断
			Toast.makeText(MeterMs4ControlActivity.this, "网络中断", 0)
					.show();
			CommonUnit.toActivity(MeterMs4ControlActivity.this, HonyarTabActivity.class);
			MeterMs4ControlActivity.this.finish();
		}
	} catch (JSONException e1) {
		e1.printStackTrace();
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	}
	
	/**
	 * The check runs on a worker thread and its result is applied on the UI thread. The update
	 * icon always follows the result, but the alert appears only when a newer firmware exists and
	 * the device's net state is 1. Choosing button 0 opens the firmware update screen.
	 */
	public void checkFirewareVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean mVersion = CommonUnit
						.haveNewFireware(MeterMs4ControlActivity.this,
                                mControlDevice);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setUpdateButtonIcon(mVersion);
						if (mVersion
								&& BlNetworkUnit
										.getDeviceNetState(mControlDevice
												.getDeviceMac()) == 1) {
							BLAlert.showAlert(mContext,
									R.string.firmware_new,
									new BLAlert.OnAlertSelectId() {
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
