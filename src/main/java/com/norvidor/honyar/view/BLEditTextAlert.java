/*
 * Builds an untitled dialog in code with a single-line text field above a row of two equal-width
 * buttons, cancel on the left and confirm on the right. Callers read or prefill the field through
 * getEditText, attach click listeners and then call show; dismiss closes that same dialog. Nothing
 * clears the field, so the same dialog shown again keeps its text.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;

/**
 * Dialog with a text field and cancel/confirm buttons. The buttons do only what their listeners
 * do, so a listener dismisses the dialog itself when it is done.
 */
public class BLEditTextAlert {

	private final Dialog mDialog;
	private final EditText mEditText;
	private final Button mPositiveButton;
	private final Button mNegativeButton;

	public BLEditTextAlert(Context context) {
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		mNegativeButton = new Button(context);
		mNegativeButton.setText(R.string.cancel);
		mPositiveButton = new Button(context);
		mPositiveButton.setText(R.string.yes);
		LinearLayout buttons = new LinearLayout(context);
		// Width 0 with weight 1 for each button splits the row's width evenly between the two.
		buttons.addView(mNegativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mPositiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mEditText);
		layout.addView(buttons);
		mDialog = new Dialog(context);
		// This must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		mPositiveButton.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		mNegativeButton.setOnClickListener(listener);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
