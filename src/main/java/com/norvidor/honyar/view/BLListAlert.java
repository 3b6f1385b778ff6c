package com.norvidor.honyar.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norvidor.SmartHonyar.R;

/**
 * Dialog listing items with a cancel button below. It shows itself. A tapped item reports its
 * index; the cancel button reports items.length.
 */
public class BLListAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showAlert(Context context, String title, String[] items, OnAlertSelectId listener) {
		return showAlert(context, title, items, null, listener, null);
	}

	/** An empty title shows none; an empty cancelText shows the default text. */
	public static Dialog showAlert(Context context, String title, final String[] items, String cancelText,
			final OnAlertSelectId listener, DialogInterface.OnCancelListener cancelListener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(which >= 0 ? which : items.length);
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(TextUtils.isEmpty(title) ? null : title)
				.setItems(items, click)
				.setNegativeButton(TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText, click)
				.setOnCancelListener(cancelListener).create();
		dialog.show();
		return dialog;
	}
}
