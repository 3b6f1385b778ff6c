/*
 * Maps progress 0 to mMax onto a track inset by the knob radius at each end, so the knob stays
 * inside the view. Drawing uses xOf and touch handling uses its inverse. Touches are rounded to
 * whole values and clamped, and the listener hears only real changes; setMainProgress itself
 * doesn't call it.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider from 0 to android:max (default 100). Touching or dragging sets the value and
 * reports it to the listener.
 */
public class TouchProgress extends View {

	public interface OnTouchProgressListener {
		void onTouch(int value);
	}

	private final int mMax;
	private int mProgress;
	private OnTouchProgressListener mListener;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TouchProgress(Context context) {
		this(context, null);
	}

	public TouchProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:max from the layout attributes, or 100 when it is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.max });
		mMax = a.getInt(0, 100);
		a.recycle();
		mRadius = 10 * getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(mRadius / 3);
	}

	public int getMainProgress() {
		return mProgress;
	}

	public void setMainProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setOnTouchProgressListener(OnTouchProgressListener listener) {
		mListener = listener;
	}

	private float xOf(int progress) {
		// With width 520 px, radius 20 px and max 100, progress 50 lands at 20 + 480 * 50 / 100 =
		// 260.
		return mRadius + (getWidth() - 2 * mRadius) * progress / mMax;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is three radii, which leaves room for the knob.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (mRadius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float x = xOf(mProgress);
		mPaint.setColor(Color.LTGRAY);
		// Grey track to the right of the knob and green to the left, with the knob drawn last over
		// both.
		canvas.drawLine(x, y, getWidth() - mRadius, y, mPaint);
		mPaint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
		canvas.drawLine(mRadius, y, x, y, mPaint);
		canvas.drawCircle(x, y, mRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The inverse of xOf: x 260 in the example above gives round(240 / 480 * 100) = 50,
			// and touches past either end clamp to 0 or mMax.
			int progress = Math.round((event.getX() - mRadius) / (getWidth() - 2 * mRadius) * mMax);
			progress = Math.max(0, Math.min(progress, mMax));
			if (progress != mProgress) {
				setMainProgress(progress);
				if (mListener != null) {
					mListener.onTouch(progress);
				}
			}
		}
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}
}
