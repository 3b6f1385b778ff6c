/*
 * Builds and shows AlertDialogs through one private builder, show. Every button-style overload
 * reaches it after turning resource ids into strings with context.getString. The text-entry and
 * value-picker overloads instead pass their work to BLTimerAlert and wrap the caller's listener so
 * that it receives a String. Each call creates a new dialog, and no state is kept between calls.
 */
package com.norvidor.honyar.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;

/**
 * Confirmation dialogs. Every showAlert shows its dialog and returns it. The listener gets 0 for
 * the first (confirm) button and 1 for the second (cancel) button; a null button text means the
 * default text.
 */
public class BLAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public interface OnAlertClick {
		void onClick(String value);
	}

	public static Dialog showAlert(Context context, int msgId, OnAlertSelectId listener) {
		return showAlert(context, context.getString(msgId), listener);
	}

	public static Dialog showAlert(Context context, String msg, OnAlertSelectId listener) {
		// No title, and both buttons use their default texts. A null listener is accepted because
		// show checks it before calling.
		return show(context, 0, null, msg, null, listener, true, true, null, null);
	}

	public static Dialog showAlert(Context context, String title, String msg, String okText, String cancelText,
			OnAlertSelectId listener) {
		return show(context, 0, title, msg, null, listener, true, true, okText, cancelText);
	}

	public static Dialog showAlert(Context context, int titleId, int msgId, int okId, int cancelId,
			OnAlertSelectId listener) {
		return showAlert(context, context.getString(titleId), context.getString(msgId), context.getString(okId),
				context.getString(cancelId), listener);
	}

	/** Shows only the buttons that have a text. */
	public static Dialog showAlert(Context context, int titleId, View content, OnAlertSelectId listener,
			String okText, String cancelText) {
		// A button appears only when its text is non-null, so passing null for both texts gives a
		// dialog with content but no buttons.
		return show(context, 0, context.getString(titleId), null, content, listener, okText != null,
				cancelText != null, okText, cancelText);
	}

	public static Dialog showAlert(Context context, int titleId, View content, OnAlertSelectId listener,
			boolean showOk, boolean showCancel, String okText, String cancelText) {
		// A bgId of 0 keeps the window's default background, since show sets a drawable only for a
		// nonzero id.
		return showAlert(context, 0, titleId, content, listener, showOk, showCancel, okText, cancelText);
	}

	/** bgId: drawable for the dialog window's background. */
	public static Dialog showAlert(Context context, int bgId, int titleId, View content, OnAlertSelectId listener,
			boolean showOk, boolean showCancel, String okText, String cancelText) {
		return show(context, bgId, context.getString(titleId), null, content, listener, showOk, showCancel, okText,
				cancelText);
	}

	/** Picks a value from min to max in steps (see BLTimerAlert); the listener gets it as text, e.g. "2.5". */
	public static Dialog showAlert(Context context, int iconId, float value, float min, float max, float step,
			int titleId, int formatId, final OnAlertClick listener) {
		// The adapter is needed because BLTimerAlert declares its own OnAlertClick type. The value
		// text passes through unchanged.
		return BLTimerAlert.showAlert(context, iconId, value, min, max, step, titleId, formatId,
				new BLTimerAlert.OnAlertClick() {
					@Override
					public void onClick(String value) {
						listener.onClick(value);
					}
				});
	}

	public static Dialog showEditAlert(Context context, String text, OnAlertClick listener) {
		return showEditAlert(context, null, text, listener);
	}

	public static Dialog showEditAlert(Context context, int titleId, String text, OnAlertClick listener) {
		return showEditAlert(context, context.getString(titleId), text, listener);
	}

	/** Text field filled with text; confirm hands the edited text to the listener. */
	private static Dialog showEditAlert(Context context, String title, String text, final OnAlertClick listener) {
		final EditText editText = new EditText(context);
		// setSingleLine stops Enter from adding line breaks, so the text handed to the listener
		// stays on one line.
		editText.setSingleLine();
		editText.setText(text);
		return BLTimerAlert.show(context, 0, title, editText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is read when the button is pressed, so it holds the user's edits rather
				// than the initial text.
				listener.onClick(editText.getText().toString());
			}
		});
	}

	private static Dialog show(Context context, int bgId, String title, String msg, View content,
			final OnAlertSelectId listener, boolean showOk, boolean showCancel, String okText, String cancelText) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than BUTTON_POSITIVE maps to 1, and here that can only be the
				// negative button.
				if (listener != null) {
					listener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
				}
			}
		};
		// msg and content are both passed straight on. Each shown overload supplies one of them
		// and passes null for the other.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(content);
		if (showOk) {
			builder.setPositiveButton(okText != null ? okText : context.getString(R.string.yes), click);
		}
		if (showCancel) {
			builder.setNegativeButton(cancelText != null ? cancelText : context.getString(R.string.cancel), click);
		}
		AlertDialog dialog = builder.create();
		// Zero means no custom background. The window exists once create has run, so the drawable
		// can be set before show.
		if (bgId != 0) {
			dialog.getWindow().setBackgroundDrawableResource(bgId);
		}
		// The dialog is shown here before it is returned, so callers get a visible dialog and can
		// keep it to dismiss later.
		dialog.show();
		return dialog;
	}
}
