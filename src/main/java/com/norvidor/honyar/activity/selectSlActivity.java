/*
 * Lets the user pick a lamp setting for a scene entry. It takes a ManageDevice from the launching
 * intent and shows controls that depend on its device type. Moving the bars, the colour picker or
 * the shortcut icons writes brightness, colour temperature, hue and saturation straight into that
 * device object. Tapping a lamp button opens a choice list, and the chosen item builds an intent
 * with a name, a numeric action and the device, starts SceneEditActivity and closes this screen.
 * The device object is the state shared by all handlers. refreshViews reads it back into the
 * widgets once the colour picker reports it has finished initialising.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.ColorPickerView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;

public class selectSlActivity extends TitleActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ColorPickerView.onColorChangedListener, ColorPickerView.onInitFinishListener {
	/**
	 * Kept so the network callbacks can show toasts against this activity.
	 */
	private Context mContext = this;

	/***
	 * 宏冶欧设备属性
	 */
	private ManageDevice mContrDevice = null;
	/**
	 * 宏冶欧设备属性（缓存）
	 */
	private HonyarSlconfig mCacheSlconfig = null;

	/**
	 * 宏冶欧设备控制解析类
	 */
	private BLHonyarDataParse mBlHonyarDataParse = null;

	private MyOnSingleClickListener myOnSingleClickListener = null;

	private final String TAG = getClass().getName();

	private Button mbt_tinyLamp;
	private Button mbt_headLamp;
	private Button mbt_colorLamp;
	private SeekBar msb_light;
	private SeekBar msb_tem;
	private ColorPickerView mColorPickerView;
	private RelativeLayout mrl_A_shortcuts;
	private ImageView miv_a0;
	private ImageView miv_a1;
	private ImageView miv_a2;
	private ImageView miv_a3;
	private ImageView miv_a4;
	private ImageView miv_a5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sl_main_layout);

		// 获取传递过来的信息
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_DEVICE");
		
		// Created before setListener runs, because setListener hands this one instance to all
		// three lamp buttons.
		myOnSingleClickListener = new MyOnSingleClickListener();

		// 初始化缓存区
		mCacheSlconfig = mContrDevice.getHonyarSlconfig();

		mBlHonyarDataParse = new BLHonyarDataParse();

		// findViews must run before setListener, which dereferences every view field it fills.
		findViews();
		setListener();
	}

	private void findViews() {
		mbt_tinyLamp = (Button) findViewById(R.id.bt_tiny_lamp);
		mbt_headLamp = (Button) findViewById(R.id.bt_head_lamp);
		mbt_colorLamp = (Button) findViewById(R.id.bt_color_lamp);

		msb_light = (SeekBar) findViewById(R.id.sb_light);
		msb_tem = (SeekBar) findViewById(R.id.sb_tem);
		mColorPickerView = (ColorPickerView) findViewById(R.id.cp_sl);
		mrl_A_shortcuts = (RelativeLayout) findViewById(R.id.rl_a);
		miv_a0 =(ImageView)findViewById(R.id.iv_a_0);
		miv_a1 =(ImageView)findViewById(R.id.iv_a_1);
		miv_a2 =(ImageView)findViewById(R.id.iv_a_2);
		miv_a3 =(ImageView)findViewById(R.id.iv_a_3);
		miv_a4 =(ImageView)findViewById(R.id.iv_a_4);
		miv_a5 =(ImageView)findViewById(R.id.iv_a_5);
	}

	private void setListener() {
		mbt_tinyLamp.setOnClickListener(myOnSingleClickListener);
		mbt_headLamp.setOnClickListener(myOnSingleClickListener);
		mbt_colorLamp.setOnClickListener(myOnSingleClickListener);
		msb_light.setOnSeekBarChangeListener(this);
		msb_tem.setOnSeekBarChangeListener(this);
		mColorPickerView.setOnColorChangedListener(this);
		mColorPickerView.setonInitFinishListener(this);
		miv_a0.setOnClickListener(this);
		miv_a1.setOnClickListener(this);
		miv_a2.setOnClickListener(this);
		miv_a3.setOnClickListener(this);
		miv_a4.setOnClickListener(this);
		miv_a5.setOnClickListener(this);
	}

	/**
	 * Runs on every resume. It restores the three lamp-button backgrounds and fixes the bar ranges
	 * at 0 to 400 for brightness and 0 to 201 for temperature. The SL_SCENE_B saturation mapping
	 * scales against this 201.
	 */
	private void initViews() {
		mbt_headLamp.setBackgroundResource(R.drawable.sl_power_on_selector);
		mbt_tinyLamp
				.setBackgroundResource(R.drawable.sl_tiny_lamp_on_selector);
		mbt_colorLamp
				.setBackgroundResource(R.drawable.sl_color_lamp_on_selector);
		msb_light.setMax(400);
		msb_tem.setMax(201);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLayoutParam();
		initViews();
	}

	private void initLayoutParam() {
		// Only SL_SCENE_A and SL_SCENE_B change the layout; other types keep the visibility set by
		// the layout file. A hides the tiny and colour lamp buttons and the picker and shows the
		// six shortcut icons. B hides the shortcuts and shows the picker instead.
		switch (mContrDevice.getDeviceType()) {
		case DeviceType.SL_SCENE_A:
			mbt_tinyLamp.setVisibility(View.GONE);
			mbt_colorLamp.setVisibility(View.GONE);
			mrl_A_shortcuts.setVisibility(View.VISIBLE);
			mColorPickerView.setVisibility(View.GONE);
			break;
		case DeviceType.SL_SCENE_B:
			mbt_tinyLamp.setVisibility(View.GONE);
			mbt_colorLamp.setVisibility(View.GONE);
			mrl_A_shortcuts.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onColorChanged(int color,int saturation) {
		Log.e("echoj","("+color+","+ saturation+")");
		
		/*color&&saturation转换到之前灯的模式*/
		if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B){
			// For SL_SCENE_B, a hue within 10 of 40 also moves the temperature bar to
			// saturation*201/17. For example, saturation 8 gives 1608/17 = 94 by integer division.
			// Hue 50 is exactly 10 away and leaves the bar alone.
			if (Math.abs(color-40)<10){
				msb_tem.setProgress(saturation * 201/17);
			}
		}
		// Every picker change is written to the device as hue and saturation, whatever the device
		// type.
		controlSlColor(color,saturation);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Values are written only when the finger lifts, so dragging does not change the device on
		// every step.
		int val = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.sb_light:
			controlSlLight(seekBar.getProgress());
			break;
		case R.id.sb_tem:

			if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
				// On SL_SCENE_B the temperature bar drives saturation at a fixed hue of 40.
				// Progress 201 gives 17 and progress 100 gives 1700/201 = 8. Mapping 8 back gives
				// 8*201/17 = 94, so a round trip can shift the bar.
				controlSlColor(40, seekBar.getProgress()*17/201);// 动态转换为color
																	// saturation
			} else {
				// Other types never store a temperature of 0; the lowest value written is 1.
				if (val == 0) {
					val = 1;
				}
				Log.e("vvv", "vvvv");
				
				controlSlTem(val);
			}

			break;
		}
	}

	/**
	 * Handles the three lamp buttons through OnSingleClickListener and turns the list choice into
	 * a scene action for the editor.
	 */
	class MyOnSingleClickListener extends OnSingleClickListener {

		@Override
		public void doOnClick(final View v) {
			final Intent intent = new Intent();
			final String[] itemStrings = getResources().getStringArray(
					R.array.sp_status);

			BLListAlert.showAlert(selectSlActivity.this,
					getString(R.string.please_choose), itemStrings, "",
					new BLListAlert.OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							// Only indexes inside the item array act; any other index does nothing
							// here.
							if (whichButton < itemStrings.length) {
								// The two main lamp types name the entry after the pressed
								// button's sub-lamp and the device. An empty device name falls
								// back to a default string.
								if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
										|| mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {

									String deviceName = mContrDevice
											.getDeviceName();
									if (TextUtils.isEmpty(deviceName)) {
										deviceName = getString(R.string.sl_head_lamp_default);
									}
									switch (v.getId()) {
									case R.id.bt_tiny_lamp:
										intent.putExtra(
												"INTENT_NAME",
												whichButton == 1 ? getString(
														R.string.format_switch_open,
														getString(
																R.string.sl_main_tiny_lamp,
																deviceName))
														: getString(
																R.string.format_switch_close,
																getString(
																		R.string.sl_main_tiny_lamp,
																		deviceName)));

										// Index 1 maps to the open format and action 0; every
										// other valid index maps to the close format and action 6.
										// The head and colour lamps use 1/7 and 2/8 in the same
										// way.
										intent.putExtra(
												"INTENT_ACTION",
												(long) (whichButton == 1 ? 0
														: 6));
										// Records on the device which sub-lamp (0, 1 or 2) the
										// action targets, before the device is put on the intent.
										mContrDevice
												.setSubDevice(0);

										break;
									case R.id.bt_head_lamp:
										mColorPickerView.setEnabled(false);
										intent.putExtra(
												"INTENT_NAME",
												whichButton == 1 ? getString(
														R.string.format_switch_open,
														getString(
																R.string.sl_main_head_lamp,
																deviceName))
														: getString(
																R.string.format_switch_close,
																getString(
																		R.string.sl_main_head_lamp,
																		deviceName)));

										intent.putExtra(
												"INTENT_ACTION",
												(long) (whichButton == 1 ? 1
														: 7));
										mContrDevice
												.setSubDevice(1);
										break;
									case R.id.bt_color_lamp:
										intent.putExtra(
												"INTENT_NAME",
												whichButton == 1 ? getString(
														R.string.format_switch_open,
														getString(
																R.string.sl_main_color_lamp,
																deviceName))
														: getString(
																R.string.format_switch_close,
																getString(
																		R.string.sl_main_color_lamp,
																		deviceName)));

										intent.putExtra(
												"INTENT_ACTION",
												(long) (whichButton == 1 ? 2
														: 8));
										mContrDevice
												.setSubDevice(2);
										break;
									}

								} else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A){
									
									// Scene lamps A and B both use action 1 for open and 7 for
									// close, name the entry after the whole device, and set no
									// sub-lamp.
									String deviceName = mContrDevice
											.getDeviceName();
									if (TextUtils.isEmpty(deviceName)) {
										deviceName = getString(R.string.sl_scene_lamp_A);
									}
									intent.putExtra(
											"INTENT_NAME",
											whichButton == 1 ? getString(
													R.string.format_switch_open,
													deviceName)
													: getString(
															R.string.format_switch_close,
															deviceName));

									intent.putExtra(
											"INTENT_ACTION",
											(long) (whichButton == 1 ? 1
													: 7));
								} else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B){
									String deviceName = mContrDevice
											.getDeviceName();
									if (TextUtils.isEmpty(deviceName)) {
										deviceName = getString(R.string.sl_scene_lamp_B);
									}
									intent.putExtra(
											"INTENT_NAME",
											whichButton == 1 ? getString(
													R.string.format_switch_open,
													deviceName)
													: getString(
															R.string.format_switch_close,
															deviceName));

									intent.putExtra(
											"INTENT_ACTION",
											(long) (whichButton == 1 ? 1
													: 7));
								}

								// The device travels on for every type. Types outside the four
								// handled above carry no name or action extra.
								intent.putExtra("INTENT_DEVICE",
										mContrDevice);
								intent.setClass(selectSlActivity.this,
										SceneEditActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.roll,
										R.anim.roll_down);
								// Finishing removes this screen from the back stack, so leaving
								// the scene editor does not return here.
								selectSlActivity.this.finish();
							}
						}
					}, null).show();
		}
	}

	/**
	 * 设置滑动条的状态
	 * 
	 * @param disable
	 */
	@SuppressWarnings("deprecation")
	private void setSeekBarsEnable(boolean disable) {
		// True means disable: both bars get the off artwork, drop to 0 and stop taking input.
		// False restores the on artwork and reloads both values from the device.
		if (disable) {
			Drawable progressDrawable = getResources().getDrawable(
					R.drawable.seekbar_light_off);
			Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_off);

			// The new drawable copies the old one's bounds so it is drawn at the same size right
			// away.
			progressDrawable.setBounds(msb_light.getProgressDrawable().getBounds());
			msb_light.setProgressDrawable(progressDrawable);
			msb_light.setThumb(thumbDrawable);
			msb_light.setProgress(0);
			msb_light.setEnabled(false);

			progressDrawable = getResources().getDrawable(R.drawable.seekbar_light_off);
			progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progressDrawable);
			// Both bars share one thumb drawable instance.
			msb_tem.setThumb(thumbDrawable);
			msb_tem.setProgress(0);
			msb_tem.setEnabled(false);

		} else {
			Drawable progressDrawable = getResources().getDrawable(
					R.drawable.seekbar_light_on);
			Drawable thumbDrawable = getResources().getDrawable(R.drawable.seekbar_dot_on);
			progressDrawable.setBounds(msb_light.getProgressDrawable().getBounds());
			msb_light.setProgressDrawable(progressDrawable);
			msb_light.setThumb(thumbDrawable);
			msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
			msb_light.setEnabled(true);

			progressDrawable = getResources().getDrawable(R.drawable.seekbar_tem);
			progressDrawable.setBounds(msb_tem.getProgressDrawable().getBounds());
			msb_tem.setProgressDrawable(progressDrawable);
			msb_tem.setThumb(thumbDrawable);
			msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
			msb_tem.setEnabled(true);
		}
	}

	/**
	 * 设置开关状态
	 * 
	 * @param open
	 */
	private void controlSlPower(boolean open) {
		// Power is stored as 1 for on and 0 for off.
		mContrDevice.setHonyarSlState_power(open ? 1 : 0);
	}

	/**
	 * 设置亮度值
	 * 
	 * @param val
	 */
	private void controlSlLight(int val) {
		// This setter and the ones below only change the device object. Nothing reaches the
		// network until a commitSlConfig call.
		mContrDevice.setHonyarSlParam_light(val);
	}

	/**
	 * 设置色温
	 * 
	 * @param val
	 */
	private void controlSlTem(int val) {
		mContrDevice.setHonyarSlParam_tem(val);
	}

	/**
	 * 设置颜色&饱和度
	 * 
	 * 
	 */
	private void controlSlColor(int hue,int saturation) {
		mContrDevice.setHonyarSlParam_color(hue);
		mContrDevice.setHonyarSlParam_saturation(saturation);
	}

	/**
	 * 发送设备当前的灯配置，成功后刷新画面
	 */
	private void commitSlConfig() {
		// 1获取报文字节数据
		byte[] sendData = mBlHonyarDataParse
				.honyarSlControl(mContrDevice.getHonyarSlconfig());
		// 2转换为发送字符数据
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		// 3添加设备至网络控制单元的执行队列执行
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				// A null parse result is ignored silently. Code 0 means success; any other code is
				// turned into a message and shown as a toast.
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						// The parsed reply, not the config that was sent, becomes the device's
						// config, so the widgets show what the device reports.
						mContrDevice.setHonyarSlconfig(mBlHonyarDataParse
								.parseHonyarSlControlResult(result.getData()));
						refreshViews();
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
								mContext, result.getCode()));
					}
				}
			}
		});
	}

	/**
	 * 发送指定的灯配置，成功后刷新画面
	 * 
	 * @param slConfig
	 */
	private void commitSlConfig(HonyarSlconfig slConfig) {
		// 1获取报文字节数据
		byte[] sendData = mBlHonyarDataParse.honyarSlControl(slConfig);
		// 2转换为发送字符数据
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		// 3添加设备至网络控制单元的执行队列执行
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
				// Same reply handling as the overload above; only the source of the sent config
				// differs.
				ByteResult result = BLNetworkParser.getByteResult(
						mContrDevice, returnMSG);
				if (result != null) {
					if (result.getCode() == 0) {
						mContrDevice.setHonyarSlconfig(mBlHonyarDataParse
								.parseHonyarSlControlResult(result.getData()));
						refreshViews();
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
								mContext, result.getCode()));
					}
				}
			}
		});
	}

	/**
	 * 根据缓存结构刷新画面
	 * 
	 */
	private void refreshViews() {
		
		// Pushes the device values back into the widgets. Outside SL_SCENE_B the temperature bar
		// shows the stored temperature. On B it is set only when the hue is within 10 of 40,
		// scaled as in onColorChanged; otherwise it keeps its position.
		msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
		if (mContrDevice.getDeviceType() != DeviceType.SL_SCENE_B) {
			msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
		}else if (Math.abs(mContrDevice.getHonyarSlconfig().color-40) <10 ){
			msb_tem.setProgress(mContrDevice.getHonyarSlconfig().saturation * 201/17);
		}
		
		
		// The picker takes hue and saturation together, so both are read from the device on every
		// refresh.
		mColorPickerView.setPosition(mContrDevice.getHonyarSlParam_color(),
				mContrDevice.getHonyarSlParam_saturation());

	}

	@Override
	public void onInitFinish() {
		// refreshViews waits for this callback, so setPosition reaches a picker that has finished
		// its setup.
		refreshViews();
	}

	@Override
	public void onClick(View v) {
		// The shortcut icons shown for SL_SCENE_A load fixed presets: power on plus a brightness
		// and temperature pair. For example, iv_a_0 sets brightness 400, the bar maximum, with
		// temperature 20, and iv_a_4 sets 400 with 201, the temperature maximum. Only the
		// brightness bar is moved to match.
		switch (v.getId()) {
			case R.id.iv_a_0:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(400);
				mContrDevice.setHonyarSlParam_tem(20);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
			case R.id.iv_a_1:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(120);
				mContrDevice.setHonyarSlParam_tem(30);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
			case R.id.iv_a_2:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(200);
				mContrDevice.setHonyarSlParam_tem(80);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
			case R.id.iv_a_3:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(360);
				mContrDevice.setHonyarSlParam_tem(80);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
			case R.id.iv_a_4:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(400);
				mContrDevice.setHonyarSlParam_tem(201);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
			case R.id.iv_a_5:
				mContrDevice.setHonyarSlState_power(1);
				mContrDevice.setHonyarSlParam_light(380);
				mContrDevice.setHonyarSlParam_tem(110);
				msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
				break;
		}
	}
}
