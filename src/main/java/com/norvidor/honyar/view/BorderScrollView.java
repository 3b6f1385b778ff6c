package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it comes back to the top (onTop) and when it leaves
 * the top (onMid).
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onMid();
	}

	private OnBorderListener mOnBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		mOnBorderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnBorderListener != null && (t == 0) != (oldt == 0)) {
			if (t == 0) {
				mOnBorderListener.onTop();
			} else {
				mOnBorderListener.onMid();
			}
		}
	}
}
