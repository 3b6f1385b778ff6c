/*
 * Fills a single horizontal LinearLayout with one TextView tab per page of the pager's adapter and
 * draws a 3 dp green bar under the current tab. setViewPager must be called first, because
 * notifyDataSetChanged reads the adapter through mPager. The page listener installed there
 * replaces any page change listener the pager already had. It records the page position and
 * offset, scrolls the strip so the moving tab sits about a third in from the left, and redraws.
 * onDraw then slides the bar from the current tab towards the next by that offset.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs, one per page of a ViewPager, titled with the pages' titles. Tapping a
 * tab shows its page; a bar under the tabs follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final float mDensity;
	private ViewPager mPager;
	private int mPosition;
	private float mOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		// Fill viewport stretches the row to the strip's width when the tabs are narrower, and
		// weight 1 lets each tab share the extra space.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default, and without this the bar would not be
		// drawn.
		setWillNotDraw(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPaint.setColor(Color.rgb(0x2e, 0xb8, 0x5c));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mPosition = position;
				mOffset = positionOffset;
				if (position < mTabs.getChildCount()) {
					View tab = mTabs.getChildAt(position);
					// Tab left 200, width 100, offset 0.5 and strip width 600 scroll to 200 + 50 -
					// 200 = 50.
					scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset) - getWidth() / 3, 0);
				}
				invalidate();
			}
		});
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int padding = (int) (12 * mDensity);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// After a rebuild the bar starts again under the pager's current page.
		mPosition = mPager.getCurrentItem();
		mOffset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An empty adapter has no tabs, so no bar is drawn.
		if (mPosition >= mTabs.getChildCount()) {
			return;
		}
		View tab = mTabs.getChildAt(mPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mOffset > 0 && mPosition + 1 < mTabs.getChildCount()) {
			View next = mTabs.getChildAt(mPosition + 1);
			// A linear blend: at offset 0.25 each edge of the bar is a quarter of the way to the
			// matching edge of the next tab.
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		// Tab edges are in the row's coordinates, which match this view's scrolled drawing
		// coordinates, so the bar moves with its tab as the strip scrolls.
		canvas.drawRect(left, getHeight() - 3 * mDensity, right, getHeight(), mPaint);
	}
}
