/* Stand-in for the Handmark pull-to-refresh library: a vertical layout around a scrollable view (children given in
 * a layout go into that view). Pulling down at its top (mode PULL_FROM_START, the default) or up at its end
 * (PULL_FROM_END) further than PULL_DISTANCE_DP and letting go, or setRefreshing(), shows a progress indicator on
 * that side and calls onRefresh; onRefreshComplete() hides it (see README, stubs/). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 64;

    private final T mRefreshableView;
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = indicator(context);
        mRefreshableView = createRefreshableView(context);
        mFooter = indicator(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    private static ProgressBar indicator(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(GONE);
        return bar;
    }

    /** Views inflated inside this one go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        (mMode == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    /** Distance pulled in the mode's direction, positive only where the view cannot scroll further that way. */
    private float pulled(MotionEvent event) {
        float dy = event.getY() - mDownY;
        if (mMode == Mode.PULL_FROM_START) {
            return mRefreshableView.canScrollVertically(-1) ? 0 : dy;
        }
        return mRefreshableView.canScrollVertically(1) ? 0 : -dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        }
        return !mRefreshing && event.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(event) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing
                && pulled(event) > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            setRefreshing();
        }
        return true;
    }
}
