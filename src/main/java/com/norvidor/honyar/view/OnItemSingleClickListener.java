/*
 * Keeps one timestamp per listener instance and passes a click on to doOnItemClick only when 500
 * ms have passed since the last accepted click.
 */
package com.norvidor.honyar.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that ignores a second item click within 500 ms, like OnSingleClickListener.
 */
public abstract class OnItemSingleClickListener implements AdapterView.OnItemClickListener {

	private static final long MIN_INTERVAL = 500;

	/**
	 * Starting at -500 lets the first click through even when the uptime clock reads below 500 ms.
	 */
	private long mLastClickTime = -MIN_INTERVAL;

	public abstract void doOnItemClick(AdapterView<?> parent, View view, int position, long id);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// uptimeMillis is monotonic, so changing the wall clock can't block or release clicks.
		long now = SystemClock.uptimeMillis();
		if (now - mLastClickTime >= MIN_INTERVAL) {
			mLastClickTime = now;
			doOnItemClick(parent, view, position, id);
		}
	}
}
