/*
 * Runs PressDarkTextView's shared darken helper on its background each time its drawable state
 * changes, tinting the background while pressed.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background darkens while it is pressed.
 */
public class PressDarkButton extends Button {

	public PressDarkButton(Context context) {
		super(context);
	}

	public PressDarkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		// The super call comes first, so the background has already taken its new state before the
		// tint is set.
		super.drawableStateChanged();
		PressDarkTextView.darken(getBackground(), isPressed());
	}
}
