/*
 * Rotates a RotateDrawable without end by driving its level from 0 to 10000 in a linear loop that
 * lasts the given duration.
 */
package com.norvidor.honyar.videogo.ui.discovery;

import android.graphics.drawable.RotateDrawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CollectRotateAnimation extends Animation {

	private RotateDrawable rotateDrawable;

	public CollectRotateAnimation(RotateDrawable rotateDrawable, long duration) {
		setInterpolator(new LinearInterpolator());
		setRepeatCount(Animation.INFINITE);
		setDuration(duration);
		this.rotateDrawable = rotateDrawable;
	}

	/**
	 * With no drawable the animation never starts, so applyTransformation never reaches the null
	 * field.
	 */
	@Override
	public void start() {
		if (rotateDrawable != null) {
			super.start();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Drawable levels run 0 to 10000, so interpolatedTime 0.25 gives level 2500, a quarter of
		// the drawable's rotation range.
		final float MAX_LEVEL = 10000; 
		float level = MAX_LEVEL * interpolatedTime;
		rotateDrawable.setLevel((int) level);
	}

}
