/*
 * Abstract touch listener that calls doOnLongStart on press, then calls doOnLong at once and every
 * 200 ms on a Timer thread. The repeats stop on release (doOnLongEnd) or cancel (doCancel).
 * Returning false lets the view's own onTouchEvent still see each event.
 */
package com.norvidor.honyar.view;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class OnLongThouchClickListener implements View.OnTouchListener {
	
	public abstract void doOnLong(View v);
	public abstract void doOnLongStart(View v);
	public abstract void doOnLongEnd(View v);
	public abstract void doCancel(View v);
	
	Timer timer = null;

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doOnLongStart(v);
			// There is one timer per listener instance, so a second press while it runs starts no
			// new one.
			if(null == timer){
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						doOnLong(v);
					}
				}, 0, 200);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			doCancel(v);
			if(null != timer){
				timer.cancel();
				timer =null;
			}
			break;
		case MotionEvent.ACTION_UP:
			doOnLongEnd(v);
			if(null != timer){
				timer.cancel();
				timer =null;
			}
			break;
		default:
			break;
		}
		return false;
	}

}
