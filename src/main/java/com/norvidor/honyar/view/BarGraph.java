/*
 * Keeps two bar lists, filled by copying from the setters, and redraws after each change. onDraw
 * scales every bar against the largest value in either list and draws a baseline. It then draws
 * the base bars with their names, followed by the up bars, so in each slot the later pass covers
 * the earlier one. drawBar turns a fraction from 0 to 1 into a rectangle over the middle 60
 * percent of its slot, rising from the baseline, with top and bottom margins taken from
 * LineGraph.MARGIN_DP.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar chart with one slot per bar. The up bars are drawn over the base bars of the same slot, so a
 * base bar's part above its up bar stands out; base bar names go under the chart.
 */
public class BarGraph extends View {

	/**
	 * Each setter copies the caller's list, so adding to or removing from that list later has no
	 * effect until it is set again.
	 */
	private final ArrayList<Bar> mBaseBars = new ArrayList<Bar>();
	private final ArrayList<Bar> mUpBars = new ArrayList<Bar>();
	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraph(Context context) {
		this(context, null);
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void removeAllBar() {
		mBaseBars.clear();
		mUpBars.clear();
		invalidate();
	}

	public void setBaseBars(ArrayList<Bar> bars) {
		mBaseBars.clear();
		mBaseBars.addAll(bars);
		invalidate();
	}

	public void setUpBars(ArrayList<Bar> bars) {
		mUpBars.clear();
		mUpBars.addAll(bars);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The slot count is the longer list's size, so with unequal lists the extra slots hold one
		// bar only. With no bars at all, nothing is drawn, not even the baseline.
		int slots = Math.max(mBaseBars.size(), mUpBars.size());
		if (slots == 0) {
			return;
		}
		float margin = LineGraph.MARGIN_DP * mDensity;
		float bottom = getHeight() - margin;
		float slot = getWidth() / (float) slots;
		float max = 0;
		for (Bar bar : mBaseBars) {
			max = Math.max(max, bar.getValue());
		}
		for (Bar bar : mUpBars) {
			max = Math.max(max, bar.getValue());
		}
		// Falls back to 1 when every value is zero or negative, which avoids dividing by zero.
		// Such bars get height 0 because drawBar clamps negative fractions.
		max = max > 0 ? max : 1;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
		for (int i = 0; i < mBaseBars.size(); i++) {
			drawBar(canvas, i, slot, mBaseBars.get(i).getValue() / max, Color.rgb(0xf0, 0xa0, 0x30));
			if (mBaseBars.get(i).getName() != null) {
				// Each name is centred in its slot, in the bottom margin, a third of the margin
				// above the view's lower edge.
				canvas.drawText(mBaseBars.get(i).getName(), (i + 0.5f) * slot, getHeight() - margin / 3, mTextPaint);
			}
		}
		for (int i = 0; i < mUpBars.size(); i++) {
			drawBar(canvas, i, slot, mUpBars.get(i).getValue() / max, Color.rgb(0x2e, 0xb8, 0x5c));
		}
	}

	private void drawBar(Canvas canvas, int index, float slot, float fraction, int color) {
		float margin = LineGraph.MARGIN_DP * mDensity;
		float bottom = getHeight() - margin;
		mPaint.setColor(color);
		// Example: height 200 px, margin 20 px and fraction 0.5 give bottom 180 and top 180 - 160
		// * 0.5 = 100. With slot 100 and index 1, the bar spans x 120 to 180.
		canvas.drawRect((index + 0.2f) * slot, bottom - (bottom - margin) * Math.max(fraction, 0), (index + 0.8f) * slot,
				bottom, mPaint);
	}
}
