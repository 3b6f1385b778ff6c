/*
 * Builds, shows and returns a fullscreen three-page guide dialog. Each page is inflated up front,
 * and each page's btn_kown button swaps the dialog's content to the next page. The last button
 * dismisses the dialog. The caller's listener is notified on the second and third clicks.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;

public class M1GuideView {

    private M1GuideView() {

    }

    /**
     * onSingleClickListener must not be null, because the second and third buttons call it without
     * a check. doOnClick therefore runs twice per full walk-through, each time with the button
     * that was clicked.
     */
    public static Dialog showAlert(Context context, final OnSingleClickListener onSingleClickListener) {
        final Dialog dlg = new Dialog(context, R.style.M1_Dialog_Fullscreen);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout1 = inflater.inflate(R.layout.m1_guide_1_layout, null);
        final View layout2 = inflater.inflate(R.layout.m1_guide_2_layout, null);
        final View layout3 = inflater.inflate(R.layout.m1_guide_3_layout, null);

        Button guideButtonOne = (Button)layout1.findViewById(R.id.btn_kown);
        Button guideButtonTwo = (Button)layout2.findViewById(R.id.btn_kown);
        Button guideButtonThree = (Button)layout3.findViewById(R.id.btn_kown);

        guideButtonOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.setContentView(layout2);
            }
        });

        guideButtonTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moving to the last page also notifies the caller, not only closing the dialog.
                dlg.setContentView(layout3);
                onSingleClickListener.doOnClick(v);
            }
        });

        guideButtonThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                onSingleClickListener.doOnClick(v);
            }
        });

        Window dlgWin = dlg.getWindow();
        // The window is stretched to fill the screen in both directions and anchored
        // bottom-centre. onWindowAttributesChanged then applies the edited attributes.
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        lp.x = 1000000;
        lp.y = 1000000;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dlg.onWindowAttributesChanged(lp);

        dlg.setCanceledOnTouchOutside(true);
        // Called after setCanceledOnTouchOutside, so the Back key cannot close the guide. The
        // shown code only dismisses it from the third page's button.
        dlg.setCancelable(false);
        dlg.setContentView(layout1);

        dlg.show();
        return dlg;
    }

}
