/*
 * Tints its background grey while pressed through a static helper that PressDarkButton also uses.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose background darkens while it is pressed.
 */
public class PressDarkTextView extends TextView {

	public PressDarkTextView(Context context) {
		super(context);
	}

	public PressDarkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		darken(getBackground(), isPressed());
	}

	static void darken(Drawable background, boolean pressed) {
		// With no background there is nothing to tint.
		if (background != null) {
			if (pressed) {
				// mutate gives this drawable its own state, so the filter doesn't tint other views
				// that share the same background resource; multiplying by grey darkens every
				// colour.
				background.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				background.clearColorFilter();
			}
		}
	}
}
