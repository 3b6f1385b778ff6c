/*
 * Popup menu with two buttons that both report to the caller's click listener. The popup is shown
 * as soon as it is constructed, at the top-right of the window holding the anchor view. A touch
 * listener on its root view dismisses it when a touch is released above the layout_more section.
 */
package com.norvidor.honyar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.norvidor.SmartHonyar.R;

@SuppressWarnings("deprecation")
public class MenuPopupWindow extends PopupWindow {

    private View  mMenuView;

    private Button btnTime;

    private Button btnSet;

    /**
     * Constructing the popup also displays it, so callers must not call a show method again.
     * itemsOnClick receives both button clicks and can tell them apart by view id.
     */
    public MenuPopupWindow(Activity context, View.OnClickListener itemsOnClick) {

        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.menu_float, null);

        btnTime = (Button)mMenuView.findViewById(R.id.scene_light_timing);

        btnSet = (Button)mMenuView.findViewById(R.id.scene_light_set);

        // 设置按钮监听

        btnTime.setOnClickListener(itemsOnClick);

        btnSet.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);

        // The literal is octal zero, which is a fully transparent colour, so only the inflated
        // layout is visible.
        setBackgroundDrawable(new ColorDrawable(0000000000));

        // Offsets of 10 and 180 are pixels from the top-right corner, and mMenuView is used only
        // to reach its window token.
        showAtLocation(mMenuView, Gravity.TOP | Gravity.RIGHT, 10, 180);

        // dismiss when a touch is released above the menu content
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch y is relative to mMenuView, so it is compared with the top of
                // layout_more in the same coordinate space. A release above that line dismisses
                // the popup.
                int height = mMenuView.findViewById(R.id.layout_more).getTop();

                int y = (int)event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height) {

                        dismiss();

                    }

                }

                // Returning true consumes every touch on the root, including releases inside
                // layout_more, which therefore do not dismiss.
                return true;

            }

        });

    }

}
