/*
 * Draws mCount dots in a centred row, each dot in a cell four radii wide, and colours the dot at
 * mSelection dark grey and the others light grey. setCount also asks for a new layout because the
 * preferred width depends on the count, while setSeletion only redraws.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots; the selected page's dot is dark.
 */
public class FlowIndicator extends View {

	private int mCount;
	private int mSelection;
	private final float mRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context) {
		this(context, null);
	}

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels, so at density 2 each dot has a radius of 8 px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		mSelection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view asks for four radii of width per dot and four radii of height; at radius 8 px,
		// three dots ask for 96 by 32 px, and the parent's spec can override that.
		setMeasuredDimension(resolveSize((int) (mCount * mRadius * 4), widthMeasureSpec),
				resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - mCount * mRadius * 4) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? Color.DKGRAY : Color.LTGRAY);
			// The centre of dot i sits two radii into its cell: the first is at left + 2r and each
			// later one is 4r further.
			canvas.drawCircle(left + mRadius * (4 * i + 2), getHeight() / 2f, mRadius, mPaint);
		}
	}
}
