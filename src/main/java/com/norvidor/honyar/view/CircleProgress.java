/*
 * Reads android:max once in the constructor and clamps each progress value into 0..max. On draw it
 * fits a centred square inside the view, strokes a light grey full circle in it and then a green
 * arc for the progress. The oval is inset by half the 4 dp stroke so the stroke stays inside the
 * square.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress, out of android:max (default 100).
 */
public class CircleProgress extends View {

	private final int mMax;
	private int mProgress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only android:max is read; when attrs is null or the attribute is absent, the default of
		// 100 applies.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.max });
		mMax = a.getInt(0, 100);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setMainProgress(int progress) {
		// For example, with max 100, a progress of 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mOval.set(inset, inset, size - inset, size - inset);
		mOval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
		// Angle -90 starts at the top. The sweep is the progress share of 360 in float arithmetic,
		// so 25 of 100 gives 90 degrees and 1 of 3 gives 120 rather than a truncated value.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
	}
}
