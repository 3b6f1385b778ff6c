/*
 * Wraps subclass layouts in a shared frame with a title bar. onCreate installs the outer layout
 * through the superclass, and the overridden setContentView then inflates layouts into the body
 * frame, so subclasses call setContentView after super.onCreate. It finds the shared title
 * widgets, wires the back button to finish with a roll-down exit, and offers helpers for title
 * text, back-button look and a few visibility switches. While the "more" panel is visible, a touch
 * outside it closes the panel and is swallowed.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class HomeTitleFragmentActivity extends SlidingFragmentActivity {

    protected RmtApplaction mApplaction;
    protected Button mBackButton;
    protected Button mSildeLeftMenuButton;
    protected ImageButton mSildeDeviceButton;
    protected Button mSildeHomeButton;
    protected TextView mTitle;

    public RelativeLayout mTitleLayout;
    protected RelativeLayout mS1HomeUpLayout;
    private FrameLayout mBody;
    protected LinearLayout mS1MoreLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly; the override below would inflate into mBody
        // before findView has set it.
        super.setContentView(R.layout.slide_menu_layout);

        mApplaction = (RmtApplaction) getApplication();
        findView();
        setListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Attaches the inflated layout to the body frame, so each call adds views rather than
        // replacing earlier ones.
        getLayoutInflater().inflate(layoutResID, mBody, true);

    }

    private void findView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        mSildeLeftMenuButton = (Button) findViewById(R.id.slide_left_menu);
        mSildeHomeButton = (Button) findViewById(R.id.slide_home);
        mSildeDeviceButton = (ImageButton) findViewById(R.id.slide_device);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mTitle = (TextView) findViewById(R.id.title);
        mS1MoreLayout = (LinearLayout) findViewById(R.id.s1_more_layout);
        mS1HomeUpLayout = (RelativeLayout) findViewById(R.id.s1_home_up_layout);

    }

    private void setListener() {

        mBackButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                HomeTitleFragmentActivity.this.finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });

    }

    protected void setBodyByColor(int color) {
        mBody.setBackgroundColor(color);
    }

    protected void setBackVisible() {
        mBackButton.setVisibility(View.VISIBLE);
        // Registers the same finish-and-animate handler that setListener already set.
        mBackButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                HomeTitleFragmentActivity.this.finish();
                overridePendingTransition(0, R.anim.roll_down);
            }
        });
    }

    /**
     * All three arguments are resource ids; the colour id is resolved through getResources, and
     * the click handler from setListener is kept.
     */
    public void setBackVisible(int imgId, int textColorId, int stringId) {
        mBackButton.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
        mBackButton.setText(stringId);
        mBackButton.setTextColor(getResources().getColor(textColorId));
        mBackButton.setVisibility(View.VISIBLE);
    }

    public void setS1HomeUpLayutVisible() {
        mS1HomeUpLayout.setVisibility(View.VISIBLE);
    }

    /**
     * textColorId is passed straight to setTextColor, so it is read as a colour value, not a
     * resource id.
     */
    public void setTitle(String title, int textColorId) {
        mTitle.setText(title);
        mTitle.setTextColor(textColorId);
    }

    @Override
    public void setTitle(int resid) {
        mTitle.setText(resid);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first touch outside the visible panel hides it and returns true, so the event never
        // reaches the views beneath; touches inside are dispatched normally.
        if (mS1MoreLayout.getVisibility() == View.VISIBLE) {
            if (!inRangeOfView(mS1MoreLayout, ev)) {
                mS1MoreLayout.setVisibility(View.GONE);
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Edges count as inside: for a view at window position (100, 200) sized 50 by 40, x 150 is in
     * range and x 151 is not.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }
}
