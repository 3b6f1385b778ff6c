/*
 * Shows an integer between a minimum and a maximum in three child text views and changes it by
 * vertical dragging. onMeasure caches the children in order, along with the vertical centre.
 * dispatchTouchEvent then consumes every event itself: it shows child 1 for touches above the
 * centre and child 0 otherwise, steps the value once per mSpacePx of drag, and keeps child 2
 * enlarged while the finger is down. A listener hears each step through inMove and the final value
 * through doing when the finger lifts.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;

import java.util.ArrayList;
import java.util.List;

public class TemTouchSildeView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	public TemTouchSildeView(Context context) {
		super(context);
		initAnim(context);
	}

	public TemTouchSildeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim(context);
	}

	public TemTouchSildeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim(context);
	}

	private void initAnim(Context context) {
		// mSpacePx is the drag distance for one step, 30 dp converted to pixels.
		mSpacePx = CommonUnit.dip2px(context, 30);

		mToZoomIntAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_in);
		// Fill-after keeps child 2 enlarged once the zoom-in ends, until the zoom-out started on
		// finger lift replaces it.
		mToZoomIntAnim.setFillEnabled(true);
		mToZoomIntAnim.setFillBefore(false);
		mToZoomIntAnim.setFillAfter(true);
		mToZoomOutAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_out);
	}

	public void setValueScope(int min, int max) {
		mMaxValue = max;
		mMinValue = min;
	}

	/**
	 * Before the first measure mSubViews is empty, so get(2) throws and the catch swallows it: the
	 * value is stored, but neither the text nor inMove is updated. No bounds check against min or
	 * max is made here.
	 */
	public void setCurrentValue(int currentValue) {
		mCurrentValue = currentValue;
		try {
			mSubViews.get(2).setText(""+mCurrentValue);
			if (null != mOnSlideStopLisnter) {// 手动调用设置值也会触发听委托函数数
				mOnSlideStopLisnter.inMove(mCurrentValue);
			}
		} catch (Exception e) {
		}


	}

	public void setOnSildeStopListener(OnSlideStopLisnter onSlideStopLisnter) {
		mOnSlideStopLisnter = onSlideStopLisnter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Clearing first keeps the list matching the current children, since measure can run many
		// times; every child must be a TextView or the cast throws.
		mSubViews.clear();
		mCentreY = getMeasuredHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			mSubViews.add((TextView) getChildAt(i));
		}
	}

	private OnSlideStopLisnter mOnSlideStopLisnter;

	public static interface OnSlideStopLisnter {
		void inMove(int value);
		void doing(int value);
	}

	public static interface OnSingleClick {
		void doing(int value);
	}

	private int mMaxValue = 31;
	private int mMinValue = 16;
	private int mCurrentValue = 20;
	private List<TextView> mSubViews = new ArrayList<TextView>();
	private int mLastY;
	private int mSpacePx = 30;
	private int mCentreY;
	private Animation mToZoomOutAnim;
	private Animation mToZoomIntAnim;

	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			mSubViews.get(0).setVisibility(View.INVISIBLE);
			mSubViews.get(1).setVisibility(View.INVISIBLE);
			mSubViews.get(2).startAnimation(mToZoomOutAnim);
			if (null != mOnSlideStopLisnter) {
				mOnSlideStopLisnter.doing(mCurrentValue);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastY = (int) event.getY();
			if (mCentreY - mLastY > 0) {
				mSubViews.get(0).setVisibility(View.INVISIBLE);
				mSubViews.get(1).setVisibility(View.VISIBLE);
			} else {
				mSubViews.get(0).setVisibility(View.VISIBLE);
				mSubViews.get(1).setVisibility(View.INVISIBLE);
			}
			mSubViews.get(2).startAnimation(mToZoomIntAnim);
			mSubViews.get(0).setText(""+mCurrentValue);
			mSubViews.get(1).setText(""+mCurrentValue);
			mSubViews.get(2).setText(""+mCurrentValue);
			break;
		case MotionEvent.ACTION_MOVE:// 拖动和点击都会触发
			// 先显示 上面或者下面
			if (mCentreY - event.getY() > 0) {
				mSubViews.get(0).setVisibility(View.INVISIBLE);
				mSubViews.get(1).setVisibility(View.VISIBLE);
			} else {
				mSubViews.get(0).setVisibility(View.VISIBLE);
				mSubViews.get(1).setVisibility(View.INVISIBLE);
			}
			// 再加或减值,并更新
			if (mLastY - event.getY() > mSpacePx) {// 向上滑动
				// One step per MOVE event, however far the finger went: with mSpacePx at 60 px,
				// dragging from y 200 to 139 gives 61, so 20 becomes 21 and mLastY becomes 139.
				// mLastY is reset even at the limit, so the distance restarts from there.
				if (mCurrentValue < mMaxValue) {
					mCurrentValue++;
					if (null != mOnSlideStopLisnter) {
						mOnSlideStopLisnter.inMove(mCurrentValue);
					}
				}
				mLastY = (int) event.getY();
			} else if (mLastY - event.getY() < (-mSpacePx)) {// 向下滑动
				if (mCurrentValue > mMinValue) {
					mCurrentValue--;
					if (null != mOnSlideStopLisnter) {
						mOnSlideStopLisnter.inMove(mCurrentValue);
					}
				}
				mLastY = (int) event.getY();
			}
			mSubViews.get(0).setText(""+mCurrentValue);
			mSubViews.get(1).setText(""+mCurrentValue);
			mSubViews.get(2).setText(""+mCurrentValue);
			break;
		}

		return true;
		// 返回true父ViewGroup才接收不到
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
