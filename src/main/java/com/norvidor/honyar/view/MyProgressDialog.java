/*
 * Builds its own untitled content in code: a padded horizontal row holding a spinning ProgressBar
 * and then a TextView. The two factory methods differ only in whether that text view is shown.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Busy dialog: a spinning progress bar with an optional message beside it.
 */
public class MyProgressDialog extends Dialog {

	private final TextView mMessageView;

	private MyProgressDialog(Context context, boolean withMessage) {
		super(context);
		// This has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp of padding, converted to pixels.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		mMessageView.setPadding(pad, 0, 0, 0);
		// GONE rather than INVISIBLE, so the hidden message takes no room; setMessage on such a
		// dialog still sets text that stays hidden.
		mMessageView.setVisibility(withMessage ? View.VISIBLE : View.GONE);
		layout.addView(mMessageView);
		setContentView(layout);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context, true);
	}

	/** Only the spinner, no message. */
	public static MyProgressDialog createNoContentDialog(Context context) {
		return new MyProgressDialog(context, false);
	}

	public void setMessage(int resId) {
		mMessageView.setText(resId);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}
}
