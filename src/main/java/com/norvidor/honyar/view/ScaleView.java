package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The value scale of a MeterLineGraph of the same height, drawn apart so it stays in place while
 * the graph scrolls: five marks from 0 to the largest value of the lines, the unit on top.
 */
public class ScaleView extends View {

	private final ArrayList<Line> mLines = new ArrayList<Line>();
	private String mUnit = "";
	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScaleView(Context context) {
		this(context, null);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.RIGHT);
	}

	/** Removes all lines. */
	public void init() {
		mLines.clear();
		invalidate();
	}

	public void addLine(Line line) {
		mLines.add(line);
		invalidate();
	}

	public void setUnit(String unit) {
		mUnit = unit;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (48 * mDensity), widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float margin = LineGraph.MARGIN_DP * mDensity;
		float bottom = getHeight() - margin;
		float max = LineGraph.maxY(mLines);
		float x = getWidth() - 4 * mDensity;
		canvas.drawText(mUnit, x, margin / 2, mPaint);
		for (int i = 0; i <= 4; i++) {
			float y = bottom - (bottom - margin) * i / 4;
			canvas.drawText(LineGraph.format(max * i / 4), x, y + mPaint.getTextSize() / 3, mPaint);
		}
	}
}
