/* Stand-in for the SlidingMenu library: a layout holding a menu ("behind") view under a content ("above") view.
 * showMenu() slides the content aside (to the right for mode LEFT, to the left for mode RIGHT) until only the behind
 * offset of it shows; showContent() slides it back. A tap on the visible strip of content or a swipe back closes the
 * menu; a swipe towards the menu opens it, from anywhere (touch mode FULLSCREEN), from the edge (MARGIN) or never
 * (NONE). Shadow and fade settings are accepted and not drawn (see README, stubs/). */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** Modes (side of the menu); touch modes: MARGIN, FULLSCREEN, 2 = NONE. */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int EDGE_DP = 48;

    private final int mTouchSlop;
    private View mMenu;
    private View mContent;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private boolean mShowing;
    private float mDownX;
    private float mDownY;
    private boolean mDownOnContent;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        menu.setVisibility(mShowing ? VISIBLE : INVISIBLE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeMenu();
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.setTranslationX(openX());
    }

    public void setMode(int mode) {
        mMode = mode;
        placeMenu();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        placeMenu();
    }

    public void setShadowWidth(int width) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void showMenu() {
        mShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
        if (mContent != null) {
            mContent.animate().translationX(openX()).setDuration(250);
        }
    }

    public void showContent() {
        mShowing = false;
        if (mContent != null) {
            mContent.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
                public void run() {
                    if (!mShowing && mMenu != null) {
                        mMenu.setVisibility(INVISIBLE);
                    }
                }
            });
        } else if (mMenu != null) {
            mMenu.setVisibility(INVISIBLE);
        }
    }

    /** The menu leaves the behind offset free on the side where the content stays visible. */
    private void placeMenu() {
        if (mMenu != null) {
            LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
            params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
            params.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
            mMenu.setLayoutParams(params);
        }
    }

    /** 1 where opening moves the content right (mode LEFT), -1 where it moves it left. */
    private int sign() {
        return mMode == RIGHT ? -1 : 1;
    }

    private float openX() {
        return mShowing ? sign() * Math.max(getWidth() - mBehindOffset, 0) : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mContent != null) {
            mContent.setTranslationX(openX());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mDownOnContent = mShowing && (mMode == RIGHT ? mDownX < mBehindOffset : mDownX > getWidth() - mBehindOffset);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canOpen() {
        float fromEdge = mMode == RIGHT ? getWidth() - mDownX : mDownX;
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN
                || mTouchModeAbove == TOUCHMODE_MARGIN && fromEdge < EDGE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return mDownOnContent;
        }
        float moved = sign() * (event.getX() - mDownX);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - mDownX) > Math.abs(event.getY() - mDownY)
                && (mShowing ? moved < -mTouchSlop : moved > mTouchSlop && canOpen());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float moved = sign() * (event.getX() - mDownX);
            if (mShowing && (moved < -mTouchSlop || mDownOnContent && Math.abs(moved) <= mTouchSlop)) {
                showContent();
            } else if (!mShowing && moved > mTouchSlop && canOpen()) {
                showMenu();
            }
        }
        return true;
    }
}
