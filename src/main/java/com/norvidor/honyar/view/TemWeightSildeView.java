/*
 * Steps an index through a list of TypeValue entries, showing each entry's image resource in three
 * child image views. A touch within 20 px of the vertical centre counts as a tap: it advances the
 * index by one, wraps to 0, and reports through OnSingleClickListener. Any other touch works as a
 * drag that moves the index one entry per mSpacePx, clamped to the list, and reports through
 * inMove and, on lift, doing. The mEnable flag spaces taps at least DELAY ms apart.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.TypeValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TemWeightSildeView extends RelativeLayout implements View.OnTouchListener {


	public TemWeightSildeView(Context context) {
		super(context);
		initAnim(context);
	}

	public TemWeightSildeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnim(context);
	}

	public TemWeightSildeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnim(context);
	}

	private void initAnim(Context context) {
		mSpacePx = CommonUnit.dip2px(context, 40);

		mToZoomIntAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_in);
		mToZoomIntAnim.setFillEnabled(true);
		mToZoomIntAnim.setFillBefore(false);
		mToZoomIntAnim.setFillAfter(true);
		mToZoomOutAnim = AnimationUtils.loadAnimation(context, R.anim.zoom_big_out);
	}

	public void setValueScope(List<TypeValue> list) {
		listDrawable = list;
	}

	/**
	 * The index is stored before the lookup, so an index outside listDrawable, or a call before
	 * the first measure, throws inside the try; mCurrentValue stays set while the image and inMove
	 * are skipped.
	 */
	public void setCurrentValue(int currentValue) {
		mCurrentValue = currentValue;
		try {
			mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
			if (null != mOnSlideStopLisnter) {// 手动调用设置值也会触发听委托函数数
				mOnSlideStopLisnter.inMove(mCurrentValue);
			}
		} catch (Exception e) {
		}


	}

	public void setOnSildeStopListener(OnSlideStopLisnter onSlideStopLisnter) {
		mOnSlideStopLisnter = onSlideStopLisnter;
	}

	public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener) {
		mOnSingleClickListener = onSingleClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mSubViews.clear();
		// getHeight gives the size from the latest layout, not from this measure, so it is 0 until
		// the view has been laid out once.
		mCentreY = getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			mSubViews.add((ImageView) getChildAt(i));
		}
	}

	private OnSlideStopLisnter mOnSlideStopLisnter;
	private OnSingleClickListener mOnSingleClickListener;

	public static interface OnSlideStopLisnter {
		void inMove(int value);
		void doing(int value);
	}

	public static interface OnSingleClickListener {
		void onClick(int value);
	}

	/**
	 * An index into listDrawable, not a displayed value.
	 */
	private int mCurrentValue = 0;
	private List<TypeValue> listDrawable = new ArrayList<TypeValue>();
	private List<ImageView> mSubViews = new ArrayList<ImageView>();
	private int mLastY;
	private int mSpacePx = 40;
	private int mCentreY;
	private Animation mToZoomOutAnim;
	private Animation mToZoomIntAnim;

	private final int MOVE_DISTANCE_THRESHOLD = 20;// 距中心小于此值视作单击

	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		try {
			if (action == MotionEvent.ACTION_DOWN) {
				mLastY = (int) event.getY();
			}
			// The centre test runs before the action switch and for every action, so a DOWN, MOVE
			// or UP inside the band never reaches the drag branch; lifting the finger there sends
			// no doing and leaves children 0 and 1 as they were. Example: height 200 gives centre
			// 100, and a touch at y 110 is 10 px off, so it counts as a tap.
			if (Math.abs(mCentreY - event.getY())<MOVE_DISTANCE_THRESHOLD) {
				// 单击
				if (mEnable) {
					// mEnable is cleared here and set back on a new Timer's thread after DELAY, so
					// further events inside the band within 300 ms are ignored even as MOVE events
					// repeat.
					mEnable = false;
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							mEnable = true;
						}
					}, DELAY);
					mCurrentValue = mCurrentValue+1;
					// With three entries, index 2 becomes 3, which is not below the size, so it
					// wraps to 0.
					if (mCurrentValue >= listDrawable.size()) {
						mCurrentValue = 0;
					}
					mSubViews.get(2).startAnimation(mToZoomIntAnim);
					mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
					if (null != mOnSingleClickListener) {
						mOnSingleClickListener.onClick(mCurrentValue);
					}
					mSubViews.get(2).startAnimation(mToZoomOutAnim);
				}
			} else {
				// 滑动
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
					if (mCentreY - mLastY > 0) {
						mSubViews.get(0).setVisibility(View.INVISIBLE);
						mSubViews.get(1).setVisibility(View.VISIBLE);
					} else {
						mSubViews.get(0).setVisibility(View.VISIBLE);
						mSubViews.get(1).setVisibility(View.INVISIBLE);
					}
					mSubViews.get(2).startAnimation(mToZoomIntAnim);
					mSubViews.get(1).setImageResource(listDrawable.get(mCurrentValue).resId);
					mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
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
						// The upper clamp is the last list index; with an empty list, size minus
						// one is -1, so the index cannot rise.
						if (mCurrentValue < listDrawable.size() - 1) {
							mCurrentValue++;
							if (null != mOnSlideStopLisnter) {
								mOnSlideStopLisnter.inMove(mCurrentValue);
							}
						}
						mLastY = (int) event.getY();
					} else if (mLastY - event.getY() < (-mSpacePx)) {// 向下滑动
						if (mCurrentValue > 0) {
							mCurrentValue--;
							if (null != mOnSlideStopLisnter) {
								mOnSlideStopLisnter.inMove(mCurrentValue);
							}
						}
						mLastY =(int) event.getY();
					}
					mSubViews.get(0).setImageResource(listDrawable.get(mCurrentValue).resId);
					mSubViews.get(1).setImageResource(listDrawable.get(mCurrentValue).resId);
					mSubViews.get(2).setImageResource(listDrawable.get(mCurrentValue).resId);
					break;
				}
			}

		} catch (Exception e) {
		}
		return true;
		// 返回true父ViewGroup才接收不到
	}
	/**
	 * Written by the Timer thread and read on the UI thread.
	 */
	private boolean mEnable= true;
	private static int DELAY = 300;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
