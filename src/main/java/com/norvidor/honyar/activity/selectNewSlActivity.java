/*
 * Lets the user pick a smart-lamp on/off action to add to a scene. The lamp arrives as a
 * ManageDevice in the INTENT_DEVICE extra. The device type decides which lamp buttons, shortcut
 * images and colour picker are shown. Seek bars, the colour picker and the shortcut images write
 * their values only into that in-memory device object, and refreshViews copies the device's values
 * back into the controls. Pressing a lamp button opens a list alert; the chosen item becomes a
 * name and an action code in an intent to SceneEditActivity, and this screen finishes.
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

/**
 * The activity is its own listener for the shortcut images, both seek bars and the colour picker's
 * change and init-finished events. The three lamp buttons use the separate inner listener.
 */
public class selectNewSlActivity extends TitleActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerView.onColorChangedListener,
		ColorPickerView.onInitFinishListener {

	/**
	 * Kept so the anonymous network callbacks can show toasts with an activity context.
	 */
	private Context mContext = this;
	private RelativeLayout mrl_A_shortcuts;
	private ImageView miv_a0;
	private ImageView miv_a1;
	private ImageView miv_a2;
	private ImageView miv_a3;
	private ImageView miv_a4;
	private ImageView miv_a5;
	private ColorPickerView mColorPickerView;
	private SeekBar msb_light;
	private SeekBar msb_tem;
	private Button mbt_headLamp;
	private Button mbt_tinyLamp;
	private Button mbt_colorLamp;
	private BLHonyarDataParse mBlHonyarDataParse;
	private HonyarSlconfig mCacheSlconfig;
	private ManageDevice mContrDevice;
	/**
	 * One instance is shared by all three lamp buttons; doOnClick tells them apart by view id.
	 */
	private MyOnSingleClickListener myOnSingleClickListener = null;
	private final String TAG = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sl_main_layout);
		// The caller must supply this extra, because the next lines dereference mContrDevice
		// without a null check.
		mContrDevice = (ManageDevice) getIntent().getSerializableExtra(
				"INTENT_DEVICE");
		myOnSingleClickListener = new MyOnSingleClickListener();
		mCacheSlconfig = mContrDevice.getHonyarSlconfig();
		mBlHonyarDataParse = new BLHonyarDataParse();
		// Must run before setListener, which dereferences every field assigned there.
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
		miv_a0 = (ImageView) findViewById(R.id.iv_a_0);
		miv_a1 = (ImageView) findViewById(R.id.iv_a_1);
		miv_a2 = (ImageView) findViewById(R.id.iv_a_2);
		miv_a3 = (ImageView) findViewById(R.id.iv_a_3);
		miv_a4 = (ImageView) findViewById(R.id.iv_a_4);
		miv_a5 = (ImageView) findViewById(R.id.iv_a_5);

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

	private void initViews() {
		mbt_headLamp.setBackgroundResource(R.drawable.sl_power_on_selector);
		mbt_tinyLamp
				.setBackgroundResource(R.drawable.sl_tiny_lamp_on_selector);
		mbt_colorLamp
				.setBackgroundResource(R.drawable.sl_color_lamp_on_selector);
		// 400 is also the highest brightness any shortcut sets. 201 is the temperature scale that
		// the scene-B saturation conversion (×201/17) maps onto.
		msb_light.setMax(400);
		msb_tem.setMax(201);
		
	}

	/**
	 * Layout and button backgrounds are reapplied every time the screen comes back to the
	 * foreground, not only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initLayoutParam();
		initViews();
	}

	private void initLayoutParam() {

		// Only the two scene types change visibility. Any other type, such as the main D800/D480
		// lamps, keeps the layout's defaults.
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onColorChanged(int hue, int saturation) {
		Log.e("echoj", "(" + hue + "," + saturation + ")");

		// For scene B, a hue within 10 of 40 (31 to 49) counts as the white-temperature band.
		// Saturation is then rescaled from 0..17 to 0..201 with integer division, so saturation 8
		// gives 8*201/17 = 94.
		if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B){
			if (Math.abs(hue - 40) < 10) {
				msb_tem.setProgress((saturation*201)/17);
			}
		}
		// Hue and saturation are stored for every device type, whether or not the temperature bar
		// moved.
		controlSlColor(hue, saturation);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Values are written only when the finger lifts, because onProgressChanged is empty, so a drag
	 * stores one value rather than one per step.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int val = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.sb_light:
			controlSlLight(seekBar.getProgress());
			break;
		case R.id.sb_tem:
			if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
				// Reverses the picker mapping: progress 100 gives 100*17/201 = 8. The hue is
				// pinned to 40, so onColorChanged and refreshViews read it back as a temperature.
				controlSlColor(40, seekBar.getProgress() * 17 / 201);
			} else {
				// For other device types a temperature of 0 is raised to 1, so the stored value is
				// never 0.
				if (val == 0) {
					val = 1;
				}
				Log.e("vvvv", "vvvv");
				controlSlTem(val);
			}
			break;
		}
	}

	// true greys out and disables both seek bars, false restores them from the device state
	private void setSeekBarsEnable(boolean disable) {
		Drawable drawable = null; 
		Drawable thumbDorable = null;
		if (disable) {
			drawable = getResources().getDrawable(R.drawable.seekbar_light_off);
			thumbDorable = getResources().getDrawable(R.drawable.seekbar_dot_off);
			drawable.setBounds(msb_light.getProgressDrawable().getBounds()); //给进度条绑定样式 
			msb_light.setProgressDrawable(drawable);
			msb_light.setThumb(thumbDorable);
			
			// Only the bar is zeroed here; the device's stored light and temperature are left as
			// they were, and the else branch restores them.
			msb_light.setProgress(0);
			msb_light.setEnabled(false);
			
			drawable = getResources().getDrawable(R.drawable.seekbar_light_off);
			drawable.setBounds(msb_tem.getProgressDrawable().getBounds()); 
			msb_tem.setProgressDrawable(drawable);
			msb_tem.setThumb(thumbDorable);
			
			msb_tem.setProgress(0);
			msb_tem.setEnabled(false);
		} else {
			drawable = getResources().getDrawable(R.drawable.seekbar_light_on);
			thumbDorable = getResources().getDrawable(R.drawable.seekbar_dot_on);
			drawable.setBounds(msb_light.getProgressDrawable().getBounds()); //给进度条绑定样式 
			msb_light.setProgressDrawable(drawable);
			msb_light.setThumb(thumbDorable);
			
			msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
			msb_light.setEnabled(true);

			drawable = getResources().getDrawable(R.drawable.seekbar_tem);
			drawable.setBounds(msb_tem.getProgressDrawable().getBounds()); 
			msb_tem.setProgressDrawable(drawable);
			msb_tem.setThumb(thumbDorable);
			msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
			msb_tem.setEnabled(true);

		}
	}

	/**
	 * Each control helper below only changes fields on the in-memory device; none of them sends
	 * anything.
	 */
	private void controlSlPower(boolean open) {
		mContrDevice.setHonyarSlState_power(open ? 1 : 0);
	}

	private void controlSlLight(int val) {
		mContrDevice.setHonyarSlParam_light(val);
	}

	private void controlSlTem(int val) {
		mContrDevice.setHonyarSlParam_tem(val);
	}

	/**
	 * The picker's hue goes into the colour parameter, and the saturation is stored next to it.
	 */
	private void controlSlColor(int hue, int sat) {
		mContrDevice.setHonyarSlParam_color(hue);
		mContrDevice.setHonyarSlParam_saturation(sat);
	}

	/**
	 * Encodes the device's current config with BLHonyarDataParse and wraps it for the device with
	 * BLNetworkParser.setData. It then sends it through the application's network unit. On reply
	 * code 0, the parsed reply replaces the device config and the views are redrawn. Any other
	 * code shows a toast with the parsed error text, and a null result does nothing.
	 */
	private void commitSlConfig() {
		byte[] sendData = mBlHonyarDataParse.honyarSlControl(mContrDevice
				.getHonyarSlconfig());
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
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
	 * Same round trip as above, but it encodes the given config instead of the device's. A
	 * successful reply still overwrites the device's own config.
	 */
	private void commitSlConfig(HonyarSlconfig slConfig) {
		byte[] sendData = mBlHonyarDataParse.honyarSlControl(slConfig);
		String sendDataString = BLNetworkParser.setData(mContrDevice, sendData);
		mApplication.mNetUnit.sendData(sendDataString, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String returnMSG) {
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
	 * Copies the device state into the controls. For scene B the temperature bar moves only when
	 * the stored colour is within 10 of 40 (for example, saturation 17 gives 201). Otherwise the
	 * bar keeps its previous position.
	 */
	private void refreshViews() {

		msb_light.setProgress(mContrDevice.getHonyarSlParam_light());
		if (mContrDevice.getDeviceType() != DeviceType.SL_SCENE_B)
			msb_tem.setProgress(mContrDevice.getHonyarSlParam_tem());
		else {		
			if (Math.abs(mContrDevice.getHonyarSlconfig().color - 40) < 10) {
				msb_tem.setProgress((mContrDevice.getHonyarSlconfig().saturation*201)/17);
			}
		}
		mColorPickerView.setPosition(mContrDevice.getHonyarSlParam_color(),
				mContrDevice.getHonyarSlParam_saturation());
	}

	/**
	 * The first refreshViews call comes from here, once the colour picker reports it has finished
	 * initialising, rather than from onCreate or onResume.
	 */
	@Override
	public void onInitFinish() {
		refreshViews();
	}

	/**
	 * Each shortcut turns power on and stores a fixed brightness and temperature pair, for example
	 * iv_a_2 gives 200 and 80. Only the light bar is moved to match; the temperature bar keeps its
	 * old position.
	 */
	@Override
	public void onClick(View v) {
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
		default:
			break;
		}
	}

	class MyOnSingleClickListener extends OnSingleClickListener {

		@Override
		public void doOnClick(final View v) {
			// Built outside the alert so the selection callback can fill it in; the extras it gets
			// depend on the device type.
			final Intent intent = new Intent();
			final String[] itemStrings = getResources().getStringArray(
					R.array.sp_status);
			BLListAlert
					.showAlert(
							selectNewSlActivity.this,
							getString(R.string.please_choose),
							itemStrings,
							"",
							new BLListAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									// An index at or past the end of the status array adds no
									// extras and leaves the screen open.
									if (whichButton < itemStrings.length) {

										// For main lamps, the button id picks the sub-device and
										// action code: head 1 or 7, tiny 0 or 6, colour 2 or 8.
										// Item 1 means open, and any other item in range means
										// close.
										if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
												|| mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {

											String deviceName = mContrDevice.getDeviceName();
											if (TextUtils.isEmpty(deviceName))
												deviceName = getString(R.string.sl_head_lamp_default);
											switch (v.getId()) {

											case R.id.bt_head_lamp:
												// Only the head-lamp choice disables the colour
												// picker before the screen is left.
												mColorPickerView.setEnabled(false);
												intent.putExtra(
														"INTENT_NAME",
														whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string.sl_main_head_lamp, deviceName))
																: getString(R.string.format_switch_close, getString(R.string.sl_main_head_lamp, deviceName)));

												intent.putExtra(
														"INTENT_ACTION",
														(long) (whichButton == 1 ? 1
																: 7));
												mContrDevice.setSubDevice(1);

												break;
											case R.id.bt_tiny_lamp:
												intent.putExtra(
														"INTENT_NAME",
														whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string.sl_main_tiny_lamp, deviceName))
																: getString(R.string.format_switch_close, getString(R.string.sl_main_tiny_lamp, deviceName)));
												intent.putExtra(
														"INTENT_ACTION",
														(long) (whichButton == 1 ? 0
																: 6));
												mContrDevice.setSubDevice(0);

												break;
											case R.id.bt_color_lamp:
												intent.putExtra(
														"INTENT_NAME",
														whichButton == 1 ? getString(R.string.format_switch_open, getString(R.string.sl_main_color_lamp, deviceName))
																: getString(R.string.format_switch_close, getString(R.string.sl_main_color_lamp, deviceName)));

												intent.putExtra(
														"INTENT_ACTION",
														(long) (whichButton == 1 ? 2
																: 8));
												mContrDevice.setSubDevice(2);
												break;
											}

										} else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
											// Scene lamps use action 1 for open and 7 for close
											// and set no sub-device. Their default name comes from
											// the scene-specific string.
											String deviceName = mContrDevice
													.getDeviceName();
											if (TextUtils.isEmpty(deviceName))
												deviceName = getString(R.string.sl_scene_lamp_A);
											intent.putExtra(
													"INTENT_NAME",
													whichButton == 1 ? getString(R.string.format_switch_open, deviceName)
															: getString(R.string.format_switch_close, deviceName));
											intent.putExtra(
													"INTENT_ACTION",
													(long) (whichButton == 1 ? 1
															: 7));
										} else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
											String deviceName = mContrDevice
													.getDeviceName();
											if (TextUtils.isEmpty(deviceName))
												deviceName = getString(R.string.sl_scene_lamp_B);
											intent.putExtra(
													"INTENT_NAME",
													whichButton == 1 ? getString(R.string.format_switch_open, deviceName)
															: getString(R.string.format_switch_close, deviceName));
											intent.putExtra(
													"INTENT_ACTION",
													(long) (whichButton == 1 ? 1
															: 7));
										}
										
										
										// The device is added after the branches above so it
										// carries any sub-device just set. Device types that match
										// no branch are sent with no name or action extras.
										intent.putExtra("INTENT_DEVICE",mContrDevice);
										intent.setClass(
												selectNewSlActivity.this,
												SceneEditActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.roll,
												R.anim.roll_down);
										// Finishing means that going back from the scene editor
										// does not return to this picker.
										finish();
									}
								}
							}, null).show();

		}

	}
}
