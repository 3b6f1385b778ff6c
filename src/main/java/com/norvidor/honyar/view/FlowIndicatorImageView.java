package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Page indicator made of the image views it holds, one per page: the current page's child is
 * selected, so a selector drawable shows it.
 */
public class FlowIndicatorImageView extends LinearLayout {

	public FlowIndicatorImageView(Context context) {
		super(context);
	}

	public FlowIndicatorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeletion(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}
}
