/*
 * Builds the dialog as a centred vertical column: a progress spinner, the message, and a row with
 * the cancel button. A confirm-labelled button wired to rightListener is added only when showRight
 * is true. The dialog is returned unshown and without a title. The three-argument form passes
 * showRight as false, so its dialog has only the cancel button. Nothing calls setCancelable, so
 * the back key still closes the dialog by the Dialog default.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;

/**
 * Dialog shown while a remote learns a code: a spinner, the message, a cancel button and, when
 * asked for, a second button. The caller shows it; the buttons do only what their listeners do.
 */
public class BLStudyAlert {

	public static Dialog showAlert(Context context, String message, View.OnClickListener cancelListener) {
		return showAlert(context, message, cancelListener, null, false);
	}

	public static Dialog showAlert(Context context, String message, View.OnClickListener cancelListener,
			View.OnClickListener rightListener, boolean showRight) {
		// 16 dp in pixels, used as padding on all four sides; at density 3.0 this is 48 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		LinearLayout buttons = new LinearLayout(context);
		Button cancelButton = new Button(context);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(cancelListener);
		buttons.addView(cancelButton);
		// When showRight is false, rightListener is never used, so callers may pass null for it.
		if (showRight) {
			Button rightButton = new Button(context);
			rightButton.setText(R.string.yes);
			rightButton.setOnClickListener(rightListener);
			buttons.addView(rightButton);
		}
		layout.addView(buttons);
		Dialog dialog = new Dialog(context);
		// This must precede setContentView, since a window feature cannot be requested after
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return dialog;
	}
}
