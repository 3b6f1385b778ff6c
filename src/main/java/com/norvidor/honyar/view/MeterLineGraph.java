package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LineGraph whose value scale can be left out, for a graph that scrolls beside a fixed ScaleView.
 */
public class MeterLineGraph extends LineGraph {

	public MeterLineGraph(Context context) {
		super(context);
	}

	public MeterLineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawVScale(boolean draw) {
		mDrawVScale = draw;
		invalidate();
	}
}
