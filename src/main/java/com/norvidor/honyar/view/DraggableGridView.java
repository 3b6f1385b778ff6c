package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of square cells, three to a row, holding its children in order. A tap on a child reports it
 * to the item click listener; a long press reports it to the long click listener and picks it up.
 * Dragging it then moves it with the finger (onItemMove when the drag starts) and dropping it on
 * another item's cell moves it to that place and reports both indexes to the rearrange listener.
 * Children that handle their own clicks take their own touches and are no drop place.
 */
public class DraggableGridView extends ViewGroup {

	public interface OnItemLongClickListener {
		void onItemLongClick(int position);

		void onItemMove();
	}

	private static final int COLUMNS = 3;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private OnRearrangeListener mOnRearrangeListener;
	/** Child under the finger at touch down, and the child picked up by a long press (or -1). */
	private int mDownIndex = -1;
	private int mDragIndex = -1;
	private boolean mMoved;
	private float mDownX, mDownY, mX, mY;
	private final int mPadding;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mDragIndex = mDownIndex;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mOnItemLongClickListener != null) {
				mOnItemLongClickListener.onItemLongClick(mDragIndex);
			}
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = (int) (6 * getResources().getDisplayMetrics().density);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		mOnRearrangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cell - 2 * mPadding), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int x = (i % COLUMNS) * cell;
			int y = (i / COLUMNS) * cell;
			if (i == mDragIndex && mMoved) {
				x = (int) mX - cell / 2;
				y = (int) mY - cell / 2;
			}
			getChildAt(i).layout(x + mPadding, y + mPadding, x + cell - mPadding, y + cell - mPadding);
		}
	}

	/** Index of the child whose cell holds the point, or -1. */
	private int indexAt(float x, float y) {
		int cell = getWidth() / COLUMNS;
		if (x < 0 || y < 0 || cell == 0 || x >= cell * COLUMNS) {
			return -1;
		}
		int index = (int) (y / cell) * COLUMNS + (int) (x / cell);
		return index < getChildCount() ? index : -1;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// the dragged child is drawn last, over the others
		if (mDragIndex < 0 || mDragIndex >= childCount) {
			return i;
		}
		return i == childCount - 1 ? mDragIndex : i >= mDragIndex ? i + 1 : i;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownIndex = indexAt(mX, mY);
			if (mDownIndex < 0) {
				return false;
			}
			mDownX = mX;
			mDownY = mY;
			mMoved = false;
			mDragIndex = -1;
			setChildrenDrawingOrderEnabled(true);
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mMoved && Math.hypot(mX - mDownX, mY - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mMoved = true;
				removeCallbacks(mLongPress);
				if (mDragIndex >= 0 && mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemMove();
				}
			}
			if (mDragIndex >= 0) {
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mDragIndex >= 0) {
				int target = indexAt(mX, mY);
				if (mMoved && target >= 0 && target != mDragIndex && !getChildAt(target).isClickable()) {
					int from = mDragIndex;
					View child = getChildAt(from);
					mDragIndex = -1;
					removeViewAt(from);
					addView(child, target);
					if (mOnRearrangeListener != null) {
						mOnRearrangeListener.onRearrange(from, target);
					}
				}
			} else if (!mMoved && mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, getChildAt(mDownIndex), mDownIndex, mDownIndex);
			}
			// the drag ends as on cancel
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mDragIndex = -1;
			mMoved = false;
			requestLayout();
			return true;
		}
		return true;
	}
}
