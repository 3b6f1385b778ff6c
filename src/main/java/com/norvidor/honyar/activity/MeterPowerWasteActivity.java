/*
 * Edits peak and valley electricity tariff settings, each with start and end times and a unit
 * price, and stores them in the private "powerWasteSetting" preferences file. onCreate opens the
 * preferences before binding views, so initView can fill the hour and price fields from saved
 * values or defaults. Confirm runs checkDigits, then requires the peak and valley hour ranges to
 * meet end to end, and only then writes every field and closes the screen; cancel closes without
 * saving.
 */
package com.norvidor.honyar.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.OnSingleClickListener;

public class MeterPowerWasteActivity extends BaseTitleActivity {

    private TextView mBtnConfirmSet;
    private TextView mBtnCancleSet;

    private EditText mPeakStartHour;
    /**
     * Minute fields are TextViews rather than EditTexts, and initView never fills them, so they
     * show whatever text the layout gives; they are still validated and saved as integers.
     */
    private TextView mPeakStartMinute;
    private EditText mPeakEndHour;
    private TextView mPeakEndMinute;

    private EditText mValleyStartHour;
    private TextView mValleyStartMinute;
    private EditText mValleyEndHour;
    private TextView mValleyEndMinute;

    private EditText mPeakPrice;

    private EditText mValleyPrice;

    /* sharedperferences文件的句柄 */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_power_waste_layout);
        setTitle(R.string.title_power_waste_set);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        setBlackBackVisible();
        /* sharedPerferences对象 */
        mSharedPreferences = this
                .getSharedPreferences(
                        "powerWasteSetting",
                        MODE_PRIVATE);

        findView();
        setListener();

        initView();
    }

    private void findView() {
        mPeakStartHour = (EditText) findViewById(R.id.edit_peak_start_hour);
        mPeakStartMinute = (TextView) findViewById(R.id.edit_peak_start_minute);
        mPeakEndHour = (EditText) findViewById(R.id.edit_peak_end_hour);
        mPeakEndMinute = (TextView) findViewById(R.id.edit_peak_end_minute);

        mValleyStartHour = (EditText) findViewById(R.id.edit_valley_start_hour);
        mValleyStartMinute = (TextView) findViewById(R.id.edit_valley_start_minute);
        mValleyEndHour = (EditText) findViewById(R.id.edit_valley_end_hour);
        mValleyEndMinute = (TextView) findViewById(R.id.edit_valley_end_minute);

        mPeakPrice = (EditText) findViewById(R.id.edit_peak_price);

        mValleyPrice = (EditText) findViewById(R.id.edit_valley_price);

        mBtnConfirmSet = (TextView) findViewById(R.id.btn_confirm_set);
        mBtnCancleSet = (TextView) findViewById(R.id.btn_cancle_set);

    }

    private void initView() {

        // Defaults give peak 6 to 22 and valley 22 to 6, a pair that passes the confirm check; 06
        // is an octal literal equal to 6. Minutes are saved elsewhere but not read back here.
        int peakStartHour = mSharedPreferences.getInt(
                "peakStartHour", 06);
        int peakEndtHour = mSharedPreferences.getInt("peakEndHour", 22);
        int valleyStartHour = mSharedPreferences.getInt("valleyStartHour", 22);
        int valleyEndHour = mSharedPreferences.getInt("valleyEndHour", 06);

        // Both prices default to 5.0, shown as "5.0" because the float is concatenated into a
        // string.
        float valleyPrice = mSharedPreferences.getFloat("valleyPrice",
                (float) 5.00000);
        float peakPrice = mSharedPreferences.getFloat("peakPrice",
                (float) 5.00000);

        mPeakStartHour.setText("" + peakStartHour);
        mPeakEndHour.setText("" + peakEndtHour);

        mValleyStartHour.setText("" + valleyStartHour);
        mValleyEndHour.setText("" + valleyEndHour);

        mPeakPrice.setText("" + peakPrice);
        mValleyPrice.setText("" + valleyPrice);
    }

    /**
     * 检测输入的数据格式
     */
    private boolean checkDigits() {
        // All four time pairs must pass CommonUnit.checkTimeFormat and both prices
        // CommonUnit.checkPunctuation; any failure, including a price, shows the time-format error
        // toast and returns false. Evaluation stops at the first failing check.
        boolean checkdigits = false;
        if (CommonUnit.checkTimeFormat(mPeakStartHour.getText().toString(),
                mPeakStartMinute.getText().toString())
                && CommonUnit.checkTimeFormat(mPeakEndHour.getText().toString(),
                mPeakEndMinute.getText().toString())
                && CommonUnit.checkTimeFormat(mValleyStartHour.getText().toString(),
                mValleyStartMinute.getText().toString())
                && CommonUnit.checkTimeFormat(mValleyEndHour.getText().toString(),
                mValleyEndMinute.getText().toString())

                && CommonUnit.checkPunctuation(mPeakPrice.getText().toString()) &&
                CommonUnit.checkPunctuation(mValleyPrice.getText().toString())

                ) {
            checkdigits = true;

        } else {
            checkdigits = false;
            CommonUnit.toastShow(MeterPowerWasteActivity.this,R.string.str_error_time_format);
        }
        return checkdigits;
    }

    private void setListener() {
        mBtnConfirmSet.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                if (checkDigits()) {

                    // The two ranges must meet end to end by hour: peak start equals valley end
                    // and peak end equals valley start. For example, peak 8-20 with valley 20-8
                    // passes, while peak 8-20 with valley 22-6 shows the peak/valley error.
                    // Minutes are not compared, and the hour text is parsed directly only after
                    // checkDigits has passed.
                    if (Integer.parseInt(mPeakStartHour.getText().toString()) == Integer.parseInt(mValleyEndHour
                            .getText().toString())
                            && Integer.parseInt(mPeakEndHour.getText().toString()) ==
                            Integer.parseInt(mValleyStartHour.getText().toString())) {

                        // Saves before finish so the values are stored by the time the screen
                        // closes.
                        settingPowerWasteInfo();
                        CommonUnit.toastShow(MeterPowerWasteActivity.this,"设置成功");
                        finish();
                    } else {
                        CommonUnit.toastShow(MeterPowerWasteActivity.this,R.string.str_error_peak_valley_format);
                    }

                }
            }
        });

        mBtnCancleSet.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
    }

    private void settingPowerWasteInfo() {
        // Every field is parsed again here, so callers must have passed checkDigits first.
        int peakStartHour = Integer.parseInt(mPeakStartHour.getText().toString());
        int peakStartMinute = Integer.parseInt(mPeakStartMinute.getText().toString());
        int peakEndHour = Integer.parseInt(mPeakEndHour.getText().toString());
        int peakEndMinute = Integer.parseInt(mPeakEndMinute.getText().toString());
        float peakPrice = Float.parseFloat(mPeakPrice.getText().toString());

        int valleyStartHour = Integer.parseInt(mValleyStartHour.getText().toString());
        int valleyStartMinute = Integer.parseInt(mValleyStartMinute.getText().toString());
        int valleyEndHour = Integer.parseInt(mValleyEndHour.getText().toString());
        int valleyEndMinute = Integer.parseInt(mValleyEndMinute.getText().toString());
        float valleyPrice = Float.parseFloat(mValleyPrice.getText().toString());

        /* 获得Editor对象 */
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();

        // Keys match those read in initView; the minute keys are written but not read there.
        mEditor.putInt("peakStartHour", peakStartHour);
        mEditor.putInt("peakStartMinute", peakStartMinute);
        mEditor.putInt("peakEndHour", peakEndHour);
        mEditor.putInt("peakEndMinute", peakEndMinute);
        mEditor.putFloat("peakPrice", peakPrice);

        mEditor.putInt("valleyStartHour", valleyStartHour);
        mEditor.putInt("valleyStartMinute", valleyStartMinute);
        mEditor.putInt("valleyEndHour", valleyEndHour);
        mEditor.putInt("valleyEndMinute", valleyEndMinute);
        mEditor.putFloat("valleyPrice", valleyPrice);
        /* 提交 */
        mEditor.commit();

    }

}
