/*
 * Edits a lamp command for the device passed in the launching intent, then hands the encoded
 * command to S1SelectCommandActivity. The device's HonyarSlconfig is held in mCacheSlconfig, and
 * every control writes into it directly: the color picker sets color and saturation, the seek bars
 * set light and tem, the six preset images set light and tem together, and the switch flags are
 * copied in on save. initLayoutParam shows the panels that fit the device type, and the switch
 * handlers hide or restore them. Saving encodes the config with BLHonyarDataParse.honyarSlControl
 * and adds a readable action name built from string resources.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.ColorPickerView;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.norvidor.ms3jni.BLHonyarDataParse;
import com.norvidor.ms3jni.HonyarSlconfig;

/**
 * The activity itself handles the seek bars, the color picker callbacks and the six preset images.
 * The buttons go through mOnSingleClickListener instead.
 */
public class SelectHonyarSlNewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ColorPickerView.onColorChangedListener, ColorPickerView.onInitFinishListener {

    private Context mContext = this;
    private final String TAG = getClass().getName();
    private Button mbt_save, mbt_back;
    private ManageDevice mContrDevice;
    /**
     * Working copy of the lamp settings. Every handler edits this object, and it is encoded only
     * when save is pressed.
     */
    private HonyarSlconfig mCacheSlconfig;
    private TextView mtv_title;
    private ImageView miv_a0, miv_a1, miv_a2, miv_a3, miv_a4, miv_a5;
    private LinearLayout mll_color, mll_tem, mll_shortcut, mll_light;
    private RelativeLayout mrl_toggle_tiny, mrl_toggle_head, mrl_toggle_color;
    private Button mbt_tinyLamp, mbt_headLamp, mbt_colorLamp;
    private SeekBar msb_light, msb_tem;
    private ColorPickerView mColorPickerView;
    /**
     * All three flags start true, so a save made without touching a switch writes each state as 1.
     */
    private boolean isTinyOn = true, isHeadOn = true, isColor = true;
    private int mDeviceType;
    private BLHonyarDataParse mBlHonyarDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_honyar_sl_new_layout);
        // A ManageDevice must be passed under INTENT_DEVICE, because the next line and the title
        // both dereference it.
        mContrDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mCacheSlconfig = mContrDevice.getHonyarSlconfig();
        mBlHonyarDataParse = new BLHonyarDataParse();
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", DeviceType.S1);
        findViews();
        setListener();
        mtv_title.setText(mContrDevice.getDeviceName());
    }

    private void findViews() {
        msb_light = (SeekBar) findViewById(R.id.sb_light);
        msb_tem = (SeekBar) findViewById(R.id.sb_tem);
        mColorPickerView = (ColorPickerView) findViewById(R.id.cp_sl);
        miv_a0 = (ImageView) findViewById(R.id.iv_a_0);
        miv_a1 = (ImageView) findViewById(R.id.iv_a_1);
        miv_a2 = (ImageView) findViewById(R.id.iv_a_2);
        miv_a3 = (ImageView) findViewById(R.id.iv_a_3);
        miv_a4 = (ImageView) findViewById(R.id.iv_a_4);
        miv_a5 = (ImageView) findViewById(R.id.iv_a_5);

        mbt_tinyLamp = (Button) findViewById(R.id.btn_tiny_switch);
        mbt_headLamp = (Button) findViewById(R.id.btn_head_switch);
        mbt_colorLamp = (Button) findViewById(R.id.btn_color_switch);

        mll_light = (LinearLayout) findViewById(R.id.sl_ll_light);
        mll_color = (LinearLayout) findViewById(R.id.sl_ll_color);
        mll_tem = (LinearLayout) findViewById(R.id.sl_ll_tem);
        mll_shortcut = (LinearLayout) findViewById(R.id.sl_ll_shortcut);

        mrl_toggle_tiny = (RelativeLayout) findViewById(R.id.sl_rl_tiny);
        mrl_toggle_head = (RelativeLayout) findViewById(R.id.sl_rl_head);
        mrl_toggle_color = (RelativeLayout) findViewById(R.id.sl_rl_color);
        mbt_save = (Button) findViewById(R.id.btn_save);
        mbt_back = (Button) findViewById(R.id.btn_back);
        mtv_title = (TextView) findViewById(R.id.title);
    }

    private void setListener() {

        mbt_save.setOnClickListener(mOnSingleClickListener);
        mbt_back.setOnClickListener(mOnSingleClickListener);
        mbt_tinyLamp.setOnClickListener(mOnSingleClickListener);
        mbt_headLamp.setOnClickListener(mOnSingleClickListener);
        mbt_colorLamp.setOnClickListener(mOnSingleClickListener);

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

    // 初始化页面数据
    private void initViews() {
        // Light progress runs from 0 to 400 and temperature progress from 0 to 201. Every preset
        // value in onClick falls inside these ranges.
        msb_light.setMax(400);
        msb_tem.setMax(201);
    }

    /**
     * Buttons use doOnClick here rather than the activity's onClick, which serves only the preset
     * images.
     */
    private OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {

        @Override
        public void doOnClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    // Collects one phrase per switch, built from the open or close format strings,
                    // and returns it as INTENT_NAME.
                    StringBuilder actionName = new StringBuilder();
                    String mName = mContrDevice.getDeviceName().trim();
                    // For the two main lamp types all three switches are named and stored: tiny
                    // goes to tinyLampState, head to powerState and color to colorLampState, each
                    // as 1 for on or 0 for off.
                    if (mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D800
                            || mContrDevice.getDeviceType() == DeviceType.SL_MAIN_D480) {
                        if (TextUtils.isEmpty(mName)) {
                            mName = getString(R.string.sl_head_lamp_default);
                        }
                        actionName.append(isTinyOn ? getString(R.string.format_switch_open,
                                getResources().getString(R.string.sl_tiny_toggle)) : getString(
                                R.string.format_switch_close, getString(R.string.sl_tiny_toggle)));
                        mCacheSlconfig.tinyLampState = isTinyOn ? 1 : 0;
                        actionName.append(isHeadOn ? getString(R.string.format_switch_open,
                                getResources().getString(R.string.sl_head_toggle)) : getString(
                                R.string.format_switch_close,
                                getString(R.string.sl_head_toggle)));
                        mCacheSlconfig.powerState = isHeadOn ? 1 : 0;
                        actionName.append(isColor ? getString(R.string.format_switch_open,
                                getResources().getString(R.string.sl_color_toggle)) : getString(
                                R.string.format_switch_close,
                                getString(R.string.sl_color_toggle)));
                        mCacheSlconfig.colorLampState = isColor ? 1 : 0;
                    } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_A) {
                        if (TextUtils.isEmpty(mName)) {
                            mName = getString(R.string.sl_scene_lamp_A);
                        }
                        actionName
                                .append(isHeadOn ? getString(R.string.format_switch_open, mName)
                                        : getString(R.string.format_switch_close, mName));
                        mCacheSlconfig.powerState = isHeadOn ? 1 : 0;
                    } else if (mContrDevice.getDeviceType() == DeviceType.SL_SCENE_B) {
                        if (TextUtils.isEmpty(mName)) {
                            mName = getString(R.string.sl_scene_lamp_B);
                        }
                        actionName
                                .append(isHeadOn ? getString(R.string.format_switch_open, mName)
                                        : getString(R.string.format_switch_close, mName));
                        mCacheSlconfig.powerState = isHeadOn ? 1 : 0;
                    }
                    // For a device type outside these three branches, actionName stays empty and
                    // the switch flags are not copied, but the config is still encoded and sent.
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_CODE_DATA", mBlHonyarDataParse.honyarSlControl(mCacheSlconfig));
                    intent.putExtra("INTENT_DEVICE", mContrDevice);
                    intent.putExtra("INTENT_NAME", actionName.toString());
                    // The command goes back to the rule's command list, the only screen that opens
                    // this editor, whatever sensor type it passed.
                    intent.setClass(SelectHonyarSlNewActivity.this, S1SelectCommandActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.roll, R.anim.roll_down);
                    // Finishing after starting the next screen removes this editor from the back
                    // stack.
                    finish();
                    break;
                case R.id.btn_back:
                    SelectHonyarSlNewActivity.this.finish();
                    overridePendingTransition(0,
                            R.anim.roll_down);
                    break;
                // Each switch flips only its own flag and icon, then hides or restores the panels
                // by its new state alone. The last switch pressed decides panel visibility,
                // whatever the other two show.
                case R.id.btn_tiny_switch:
                    if (isTinyOn) {
                        isTinyOn = false;
                        mbt_tinyLamp.setBackgroundResource(R.drawable.switch_off_common);
                        setSlSettingsVisible(false);
                    } else {
                        isTinyOn = true;
                        mbt_tinyLamp.setBackgroundResource(R.drawable.switch_on_common);
                        setSlSettingsVisible(true);
                    }
                    break;
                case R.id.btn_head_switch:
                    if (isHeadOn) {
                        isHeadOn = false;
                        mbt_headLamp.setBackgroundResource(R.drawable.switch_off_common);
                        setSlSettingsVisible(false);
                    } else {
                        isHeadOn = true;
                        mbt_headLamp.setBackgroundResource(R.drawable.switch_on_common);
                        setSlSettingsVisible(true);
                    }
                    break;
                case R.id.btn_color_switch:
                    if (isColor) {
                        isColor = false;
                        mbt_colorLamp.setBackgroundResource(R.drawable.switch_off_common);
                        setSlSettingsVisible(false);
                    } else {
                        isColor = true;
                        mbt_colorLamp.setBackgroundResource(R.drawable.switch_on_common);
                        setSlSettingsVisible(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the light panel and the per-type settings are reapplied each
        // time the screen returns.
        initLayoutParam();
        initViews();
    }

    /**
     * 按设备类型显示或隐藏各设置区域
     */
    private void initLayoutParam() {
        mll_light.setVisibility(View.VISIBLE);
        // The main types only relabel the head switch and show the tiny and color rows. They leave
        // the shortcut, temperature and color panels as they were, and any other type changes
        // nothing beyond the light panel.
        switch (mContrDevice.getDeviceType()) {
            case DeviceType.SL_MAIN_D800:
            case DeviceType.SL_MAIN_D480:
                mbt_headLamp.setText(R.string.sl_head_toggle);
                mrl_toggle_tiny.setVisibility(View.VISIBLE);
                mrl_toggle_color.setVisibility(View.VISIBLE);
                break;
            case DeviceType.SL_SCENE_A:
                mll_shortcut.setVisibility(View.VISIBLE);
                mll_tem.setVisibility(View.VISIBLE);
                mll_color.setVisibility(View.GONE);
                break;
            case DeviceType.SL_SCENE_B:
                mll_shortcut.setVisibility(View.GONE);
                mll_tem.setVisibility(View.GONE);
                mll_color.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    /**
     * 设置页面电源展示
     */
    private void setSlSettingsVisible(boolean isSettingsVisible) {
        // Showing calls initLayoutParam rather than making all four panels visible. For the main
        // lamp types that call sets only the light panel, so the other three stay hidden after a
        // hide.
        if (isSettingsVisible) {
            initLayoutParam();
        } else {
            mll_shortcut.setVisibility(View.GONE);
            mll_tem.setVisibility(View.GONE);
            mll_color.setVisibility(View.GONE);
            mll_light.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onColorChanged(int color, int saturation) {
        // Raw picker values are stored for honyarSlControl to encode and for refreshViews to put
        // the picker back in the same place.
        mCacheSlconfig.color = color;
        mCacheSlconfig.saturation = saturation;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Values are stored only when the finger lifts, because onProgressChanged does nothing.
        int val = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.sb_light:
                mCacheSlconfig.light = seekBar.getProgress();
                break;
            case R.id.sb_tem:
                // Progress 0 is treated as 1, so the stored tem stays between 1 and 201.
                val = val == 0 ? 1 : val;
                Log.e("vvvvv", "vvvv");
                setHonyarSlParam_tem(val);
                break;
            default:
                break;
        }
    }

    private int getHonyarSlParam_tem() {
        // Reverses the stored value back into seek bar progress. For example, tem 182 gives
        // progress 20.
        return 202 - mCacheSlconfig.tem;
    }

    // 温度seekbar
    private void setHonyarSlParam_tem(int honyarSlParam_tem) {
        // Stores tem as the reverse of the bar. Progress 20 gives 202 - 20 = 182 and progress 201
        // gives 1, and the getter must use the same 202 for values to round-trip.
        mCacheSlconfig.tem = 202 - honyarSlParam_tem;
    }

    /**
     * Pushes the cached config into the controls. It is called from onInitFinish, so the picker is
     * positioned only after it reports that it is ready.
     */
    private void refreshViews() {
        msb_light.setProgress(mCacheSlconfig.light);
        msb_tem.setProgress(getHonyarSlParam_tem());
        mColorPickerView.setPosition(mCacheSlconfig.color, mCacheSlconfig.saturation);
    }

    @Override
    public void onInitFinish() {
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_a_1:
                mCacheSlconfig.light = 120;
                setHonyarSlParam_tem(30);
                break;
            case R.id.iv_a_0:
                mCacheSlconfig.light = 400;
                setHonyarSlParam_tem(20);
                break;
            case R.id.iv_a_2:
                mCacheSlconfig.light = 200;
                setHonyarSlParam_tem(80);
                break;
            case R.id.iv_a_4:
                mCacheSlconfig.light = 400;
                setHonyarSlParam_tem(201);
                break;
            case R.id.iv_a_3:
                mCacheSlconfig.light = 360;
                setHonyarSlParam_tem(80);
                break;
            case R.id.iv_a_5:
                mCacheSlconfig.light = 380;
                setHonyarSlParam_tem(110);
                break;
            default:
                break;
        }
        // Runs for any clicked id, so the bars and the picker show the cached values after each
        // tap.
        refreshViews();

    }
}
