package com.norvidor.honyar.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second click on the same listener within 500 ms, so a double tap
 * starts a command or a screen only once. Subclasses put their action in doOnClick.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL = 500;

	private long mLastClickTime = -MIN_INTERVAL;

	public abstract void doOnClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - mLastClickTime >= MIN_INTERVAL) {
			mLastClickTime = now;
			doOnClick(v);
		}
	}
}
