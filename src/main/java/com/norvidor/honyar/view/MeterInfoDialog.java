/*
 * Shows a bottom-anchored dialog with five meter readings, each written as its Float value
 * followed by a unit. The dialog is returned already showing. It closes through its cancel button,
 * the Back key, or a touch outside it.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;

public class MeterInfoDialog {

    /**
     * Each Float is joined to its unit by string concatenation, so 220.5f shows as "220.5 V". A
     * null argument shows as "null" followed by the unit instead of throwing.
     */
    public static Dialog showInfo(Context context, Float voltage, Float current, Float realtimepower,
            Float powertoday, Float powertotal) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.ms4_meter_info_dialog_layout, null);
        // Requests a wide minimum width so the layout stretches across the dialog window.
        layout.setMinimumWidth(10000);

        ImageButton btnCacel = (ImageButton)layout.findViewById(R.id.btn_cancle);

        TextView mParamVoltage = (TextView)layout.findViewById(R.id.param_voltage);
        TextView mParamCurrent = (TextView)layout.findViewById(R.id.param_current);
        TextView mParamRealTimePower = (TextView)layout.findViewById(R.id.param_real_time_power);
        TextView mParamMeterToday = (TextView)layout.findViewById(R.id.param_meter_today);
        TextView mParamMeterTotal = (TextView)layout.findViewById(R.id.param_meter_total);

        mParamVoltage.setText(voltage + " V");
        mParamCurrent.setText(current + " A");
        mParamRealTimePower.setText(realtimepower + " W");
        mParamMeterToday.setText(powertoday + " kwh");
        mParamMeterTotal.setText(powertotal + " kwh");

        btnCacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window dlgWin = dlg.getWindow();
        // Keeps full opacity and pins the window to the bottom edge of the screen. The same params
        // are passed to both setAttributes and onWindowAttributesChanged.
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.alpha = 1.0f;
        lp.gravity = Gravity.BOTTOM;
        dlg.getWindow().setAttributes(lp);
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);

        dlg.show();
        return dlg;
    }
}
