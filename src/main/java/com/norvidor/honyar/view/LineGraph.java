/*
 * Draws every added Line as a green polyline with a dot at each point, over five grey grid lines
 * whose labels run from 0 to maxY. xOf and yOf map a point into the view: slotWidth divides the
 * width by the largest x plus one, and yOf scales y between the top and bottom margins. onDraw and
 * onTouchEvent both recompute slot and max from mLines, so a tap is tested against the same
 * positions that were drawn. A tap stores the nearest point's line and point index, and onDraw
 * then enlarges that point and writes its value and mUnit above it.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line chart. Each point sits in the middle of its slot (the width is shared equally by the slots
 * 0 to the largest x) at the height of its value, from 0 at the bottom to the largest value near
 * the top, with its name under the chart. Tapping near a point shows its value and reports it.
 */
public class LineGraph extends View {

	/**
	 * Receives the index of the line and of the point that was tapped, and that point's name,
	 * which may be null.
	 */
	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex, String name);
	}

	/** Space above and below the plot, in dp: value labels above, point names below. */
	static final int MARGIN_DP = 24;

	/**
	 * Lines in drawing order, so a later line is drawn over an earlier one; setLineToFill and the
	 * listener use indexes into this list.
	 */
	private final ArrayList<Line> mLines = new ArrayList<Line>();
	/**
	 * -1 matches no line index, so nothing is filled until setLineToFill is called.
	 */
	private int mLineToFill = -1;
	/**
	 * Only a slot above 0 draws the divider, so both -1 and 0 draw none.
	 */
	private int mSubValue = -1;
	private String mUnit = "";
	/**
	 * Package-visible so MeterLineGraph can turn off the scale labels; the grid lines are drawn
	 * either way.
	 */
	boolean mDrawVScale = true;
	private OnPointClickedListener mListener;
	/**
	 * The selected line and point are set together and reset to -1 by init.
	 */
	private int mSelectedLine = -1;
	private int mSelectedPoint = -1;
	final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraph(Context context) {
		this(context, null);
	}

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(2 * mDensity);
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Removes all lines. */
	public void init() {
		mLines.clear();
		mSelectedLine = -1;
		mSelectedPoint = -1;
		invalidate();
	}

	public void addLine(Line line) {
		mLines.add(line);
		invalidate();
	}

	/** The area under this line is filled. */
	public void setLineToFill(int lineIndex) {
		mLineToFill = lineIndex;
		invalidate();
	}

	/** A divider is drawn before this slot, e.g. where the next day starts; -1 for none. */
	public void setSubValue(int slot) {
		mSubValue = slot;
		invalidate();
	}

	public void setUnit(String unit) {
		mUnit = unit;
		invalidate();
	}

	public void setOnPointClickedListener(OnPointClickedListener listener) {
		mListener = listener;
	}

	/** The value drawn at the top of the scale: the largest y of the lines, or 1 when all are 0. */
	static float maxY(List<Line> lines) {
		// Because the search starts at 0, negative values never raise the maximum; the fallback of
		// 1 keeps yOf from dividing by zero when there are no points or all of them are 0.
		float max = 0;
		for (Line line : lines) {
			for (LinePoint point : line.getPoints()) {
				max = Math.max(max, point.getY());
			}
		}
		return max > 0 ? max : 1;
	}

	static String format(float value) {
		// Keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5", 3.0 gives "3"
		// and 3.456 gives "3.46".
		return new DecimalFormat("0.##").format(value);
	}

	private float slotWidth() {
		float slots = 0;
		for (Line line : mLines) {
			for (LinePoint point : line.getPoints()) {
				// The slot count is the largest x plus one: points at x 0 to 6 give 7 slots, so a
				// 700 px wide view makes each slot 100 px.
				slots = Math.max(slots, point.getX() + 1);
			}
		}
		// With no points the slot width is 0, so every point maps to x 0.
		return slots == 0 ? 0 : getWidth() / slots;
	}

	private float xOf(LinePoint point, float slot) {
		// Returns the centre of the slot: x 2 with 100 px slots lands at 250 px.
		return (point.getX() + 0.5f) * slot;
	}

	private float yOf(LinePoint point, float max) {
		float margin = MARGIN_DP * mDensity;
		// A value of 0 maps to the bottom margin line and max maps to the top one; with a height
		// of 400 and a 48 px margin, y 5 of max 10 lands at 400 - 48 - 304 * 0.5 = 200.
		return getHeight() - margin - (getHeight() - 2 * margin) * point.getY() / max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float margin = MARGIN_DP * mDensity;
		float bottom = getHeight() - margin;
		float max = maxY(mLines);
		float slot = slotWidth();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.LTGRAY);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i <= 4; i++) {
			// i from 0 to 4 splits the plot into quarters labelled 0, max/4 up to max; each label
			// is left-aligned at x 2, just above its line.
			float y = bottom - (bottom - margin) * i / 4;
			canvas.drawLine(0, y, getWidth(), y, mPaint);
			if (mDrawVScale) {
				canvas.drawText(format(max * i / 4) + mUnit, 2, y - 2, mTextPaint);
			}
		}
		if (mSubValue > 0) {
			// The divider sits on the left edge of slot mSubValue, between that slot and the one
			// before it.
			canvas.drawLine(mSubValue * slot, margin, mSubValue * slot, bottom, mPaint);
		}
		// Alignment was LEFT for the scale labels; the point names and the selected value are
		// centred on their x.
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int li = 0; li < mLines.size(); li++) {
			List<LinePoint> points = mLines.get(li).getPoints();
			if (points.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (int pi = 0; pi < points.size(); pi++) {
				LinePoint point = points.get(pi);
				if (pi == 0) {
					path.moveTo(xOf(point, slot), yOf(point, max));
				} else {
					path.lineTo(xOf(point, slot), yOf(point, max));
				}
				if (point.getName() != null) {
					// Names are drawn under the plot, a third of the margin above the bottom edge.
					canvas.drawText(point.getName(), xOf(point, slot), getHeight() - margin / 3, mTextPaint);
				}
			}
			if (li == mLineToFill) {
				// The fill copies the line's path and closes it down to the bottom under its last
				// and first points, in the same green at alpha 0x40. It is drawn before the stroke
				// so the line stays on top of it.
				Path fill = new Path(path);
				fill.lineTo(xOf(points.get(points.size() - 1), slot), bottom);
				fill.lineTo(xOf(points.get(0), slot), bottom);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.argb(0x40, 0x2e, 0xb8, 0x5c));
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
			canvas.drawPath(path, mPaint);
			// The FILL style and the green colour stay set after the loop, so the larger circle
			// for the selected point below uses them.
			mPaint.setStyle(Paint.Style.FILL);
			for (LinePoint point : points) {
				canvas.drawCircle(xOf(point, slot), yOf(point, max), 3 * mDensity, mPaint);
			}
		}
		// The bounds checks stop a stored selection from indexing past lines or points that
		// changed after the tap.
		if (mSelectedLine >= 0 && mSelectedLine < mLines.size()
				&& mSelectedPoint < mLines.get(mSelectedLine).getPoints().size()) {
			LinePoint point = mLines.get(mSelectedLine).getPoints().get(mSelectedPoint);
			canvas.drawCircle(xOf(point, slot), yOf(point, max), 5 * mDensity, mPaint);
			// The value is drawn dark grey, then the paint goes back to grey for the scale and
			// names of the next frame.
			mTextPaint.setColor(Color.DKGRAY);
			canvas.drawText(format(point.getY()) + mUnit, xOf(point, slot), yOf(point, max) - 8 * mDensity, mTextPaint);
			mTextPaint.setColor(Color.GRAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Selection happens only when the finger lifts; down and move events are still consumed by
		// the return true below, so that the up event arrives here.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float slot = slotWidth();
			float max = maxY(mLines);
			float best = Float.MAX_VALUE;
			for (int li = 0; li < mLines.size(); li++) {
				List<LinePoint> points = mLines.get(li).getPoints();
				for (int pi = 0; pi < points.size(); pi++) {
					float dx = Math.abs(xOf(points.get(pi), slot) - event.getX());
					// The distance is the horizontal gap plus the vertical gap. Only points within
					// half a slot horizontally qualify, and among them the nearest wins; because
					// the test is strict, a tie goes to the earlier line.
					float distance = dx + Math.abs(yOf(points.get(pi), max) - event.getY());
					if (dx <= slot / 2 && distance < best) {
						best = distance;
						mSelectedLine = li;
						mSelectedPoint = pi;
					}
				}
			}
			// If best is unchanged, no point was close enough: the earlier selection stays and no
			// callback fires.
			if (best != Float.MAX_VALUE) {
				invalidate();
				if (mListener != null) {
					mListener.onClick(mSelectedLine, mSelectedPoint,
							mLines.get(mSelectedLine).getPoints().get(mSelectedPoint).getName());
				}
			}
		}
		return true;
	}
}
