/*
 * Hosts day, month and year energy-statistics screens as tabs for one device, embedding each tab's
 * activity view in a ViewFlipper. onCreate must read the device from the "INTENT_DEVICE" extra
 * before calling toMenuActivity(1), because every tab intent forwards that device. A tab button
 * calls toMenuActivity only when its tag differs from the current one; switchActivity then records
 * the tag, recolours the buttons, starts the child activity under an id made from the tag, and
 * replaces the flipper's content with its decor view.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Sp2 能耗统计-tab
 */
public class MeterSp2EnergyActivity extends BaseTitleActivity {
    // 当前选择的日期（日，月，年）
    private int mSelectEnergyTag = 1;

    private ImageView mBtnEnergyToday;
    private ImageView mBtnEnergyMonth;
    private ImageView mBtnEnergyYear;

    private TextView mTextDay;
    private TextView mTextMonth;
    private TextView mTextYear;

    private ViewFlipper mBoadyFlipper;

    /**
     * Device passed in from the launching intent and forwarded to each tab activity.
     */
    private ManageDevice mControlDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meter_sp2_energy_layout);
        setTitle("能耗统计");
        setBlackBackVisible();
        findView();
        setListener();

        mControlDevice = (ManageDevice) getIntent().getSerializableExtra(
                "INTENT_DEVICE");
        // Calls toMenuActivity directly, bypassing the button guard, because the tag already
        // starts at 1 and a guarded call would load nothing.
        toMenuActivity(1);
    }

    private void findView() {
        mBtnEnergyToday = (ImageView) findViewById(R.id.btn_energy_today);
        mBtnEnergyMonth = (ImageView) findViewById(R.id.btn_energy_month);
        mBtnEnergyYear = (ImageView) findViewById(R.id.btn_energy_year);

        mTextDay = (TextView) findViewById(R.id.text_day);
        mTextMonth = (TextView) findViewById(R.id.text_month);
        mTextYear = (TextView) findViewById(R.id.text_year);

        mBoadyFlipper = (ViewFlipper) findViewById(R.id.energy_boady);
    }

    private void setListener() {
        mBtnEnergyToday.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Tapping the tab already shown does nothing, so the child activity is not started
                // again.
                if (mSelectEnergyTag != 1) {
                    toMenuActivity(1);
                }
            }
        });
        mBtnEnergyMonth.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mSelectEnergyTag != 3) {
                    toMenuActivity(3);
                }
            }
        });
        mBtnEnergyYear.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mSelectEnergyTag != 4) {
                    toMenuActivity(4);
                }
            }
        });
    }

    /**
     * Tag values are 1 for day, 3 for month and 4 for year; any other value falls to default and
     * changes nothing.
     */
    private void toMenuActivity(int selectMenu) {
        Intent i = new Intent();
        switch (selectMenu) {
        case 1:
            i.putExtra("INTENT_DEVICE",mControlDevice);
            i.setClass(this, MeterSp2EnergyTodayActivity.class);
            switchActivity(i, selectMenu);
            break;
        case 3:
            i.putExtra("INTENT_DEVICE",mControlDevice);
            i.setClass(this, MeterSp2EnergyMonthActivity.class);
            switchActivity(i, selectMenu);
            break;
        case 4:
            i.putExtra("INTENT_DEVICE",mControlDevice);
            i.setClass(this, MeterSp2EnergyYearActivity.class);
            switchActivity(i, selectMenu);
            break;

        default:
            break;
        }
    }

    private void switchActivity(Intent i, int selectMenu) {
        if (mSelectEnergyTag != selectMenu) {
            mSelectEnergyTag = selectMenu;
        }
        setSelectedMenu(mSelectEnergyTag);
        // The child is started through the local activity manager with the tag as its id, for
        // example "3" for month, and only its window's decor view is embedded.
        View v = getLocalActivityManager().startActivity(
                String.valueOf(selectMenu), i).getDecorView();

        // Clearing first leaves the flipper with a single child, so showNext lands on the new
        // view.
        mBoadyFlipper.removeAllViews();
        mBoadyFlipper.addView(v);
        mBoadyFlipper.showNext();
    }

    /**
     * Each of the three buttons gets the selected background and white text only when its tag
     * matches, and the normal background with green text otherwise, so tag 1, 3 or 4 highlights
     * exactly one button.
     */
    private void setSelectedMenu(int selectMenu) {
        if (1 == selectMenu) {
            mBtnEnergyToday.setImageResource(R.drawable.btn_date_select_bg);
            mTextDay.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnEnergyToday.setImageResource(R.drawable.btn_date_normal_bg);
            mTextDay.setTextColor(getResources().getColor(R.color.energy_text_green));
        }

        if (3 == selectMenu) {
            mBtnEnergyMonth.setImageResource(R.drawable.btn_date_select_bg);
            mTextMonth.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnEnergyMonth.setImageResource(R.drawable.btn_date_normal_bg);
            mTextMonth.setTextColor(getResources().getColor(R.color.energy_text_green));
        }

        if (4 == selectMenu) {
            mBtnEnergyYear.setImageResource(R.drawable.btn_date_select_bg);
            mTextYear.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnEnergyYear.setImageResource(R.drawable.btn_date_normal_bg);
            mTextYear.setTextColor(getResources().getColor(R.color.energy_text_green));
        }
    }

}
