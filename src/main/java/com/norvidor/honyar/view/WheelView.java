/*
 * Holds the index of the current entry and a pixel drag offset, and draws the entries around the
 * current one shifted by that offset, each row twice the text size high. A drag adds up the
 * finger's movement. Whenever the offset passes half a row, the index steps by one and the offset
 * drops back by a whole row, so the list seems to follow the finger. Releasing resets the offset
 * to 0. Every index change goes through setCurrentItem, which wraps or clamps the index and then
 * notifies the listeners in the order they were added.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems entries of its adapter with the current one in the
 * middle band (followed by the label). Dragging turns it item by item; a cyclic wheel wraps from
 * the last entry to the first. Every change of the current item goes to the changing listeners.
 */
public class WheelView extends View {

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	/**
	 * Five rows by default; this also sets the measured height.
	 */
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private String mLabel;
	/**
	 * Called on every step during a drag, not only when the finger lifts.
	 */
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The theme's primary text colour, or black if the theme doesn't define it.
	 */
	private final int mTextColor;
	/** Drag distance not yet turned into a change of item, in pixels. */
	private float mScrollOffset;
	private float mLastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		mTextColor = a.getColor(0, Color.BLACK);
		a.recycle();
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Pulls the current index back into range when the new adapter is shorter; this notifies
		// the listeners.
		if (mCurrentItem >= count() && count() > 0) {
			setCurrentItem(count() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public String getTextItem(int index) {
		return mAdapter.getItem(index);
	}

	/** An index out of range wraps on a cyclic wheel and is clamped otherwise. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		// On a cyclic wheel the double modulo keeps negative values positive, so -1 with 10
		// entries gives 9; otherwise 12 becomes 9 and -3 becomes 0.
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners hear only real changes, with the old index first and then the new one.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int itemHeight() {
		// Each row is twice the text size: 20 sp at a scale of 2 is 40 px of text and 80 px rows.
		return (int) (mPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float charWidth = mPaint.measureText("0");
		int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// Room for the longest entry plus two characters, all measured as widths of "0", plus the
		// label and one more character.
		float width = charWidth * (length + 2) + (mLabel == null ? 0 : mPaint.measureText(mLabel) + charWidth);
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Shifts the text so its vertical centre, not its baseline, sits on y.
		float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
		mPaint.setColor(mTextColor);
		mPaint.setAlpha(80);
		// Two faint lines, one row apart, mark the middle band.
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, mPaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, mPaint);
		// One row more than half on each side, so a row coming in from the edge during a drag is
		// already drawn: five visible items draw i from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// The offset moves every row together. Alpha falls linearly to 0 at half rows from the
			// centre, so with half 3 and 80 px rows a row 120 px away is drawn at alpha 127.
			float y = centerY + i * h + mScrollOffset;
			// items fade towards the edges
			mPaint.setAlpha((int) (255 * Math.max(0, 1 - Math.abs(y - centerY) / (h * half))));
			canvas.drawText(mAdapter.getItem(index), centerX, y + textOffset, mPaint);
		}
		if (mLabel != null) {
			mPaint.setAlpha(255);
			mPaint.setTextAlign(Paint.Align.LEFT);
			// The label starts one space past the right edge of the centred current entry, so it
			// moves with that entry's width.
			float x = centerX + mPaint.measureText(mAdapter.getItem(mCurrentItem)) / 2 + mPaint.measureText(" ");
			canvas.drawText(mLabel, x, centerY + textOffset, mPaint);
			// Restores centre alignment for the next frame.
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel declines the gesture, so the parent can have it.
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int h = itemHeight();
			// dragging down brings the earlier items to the middle
			while (mScrollOffset > h / 2f && (mCyclic || mCurrentItem > 0)) {
				// Each step moves the offset back by a whole row, so the new current entry stays
				// under the finger. The loop handles a move that covers several rows: with 80 px
				// rows an offset of 90 steps once and leaves 10, and 130 steps twice and leaves
				// -30.
				mScrollOffset -= h;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mScrollOffset < -h / 2f && (mCyclic || mCurrentItem < count() - 1)) {
				mScrollOffset += h;
				setCurrentItem(mCurrentItem + 1);
			}
			// At either end of a non-cyclic wheel the offset is clamped, so the first entry can't
			// be pulled below the middle band and the last entry can't be pulled above it.
			if (!mCyclic && mCurrentItem == 0) {
				mScrollOffset = Math.min(mScrollOffset, 0);
			}
			if (!mCyclic && mCurrentItem == count() - 1) {
				mScrollOffset = Math.max(mScrollOffset, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel snaps to the current entry, with no animation.
			mScrollOffset = 0;
			invalidate();
			break;
		}
		// Consuming the gesture keeps the MOVE and UP events coming here.
		return true;
	}
}
