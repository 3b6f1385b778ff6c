package com.norvidor.honyar.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.SceneDelayAdapter;

/**
 * Wheel pickers in a dialog. Each shows itself; confirm reports the picked value, cancel reports
 * nothing.
 */
public class BLTimerAlert {

	public interface OnAlertClick {
		void onClick(String value);
	}

	public interface OnMinAlertClick {
		void onClick(int min, int second);
	}

	public interface OnSecondAlertClick {
		void onClick(int hour, int min, int second);
	}

	/**
	 * Values from min up to (not including) max in steps, e.g. 0, 0.5 ... 60.0; the wheel starts at
	 * value and its label is formatId filled with an empty value. Reports the value as text, e.g. "2.5".
	 */
	public static Dialog showAlert(Context context, int iconId, float value, float min, float max, float step,
			int titleId, int formatId, final OnAlertClick listener) {
		final SceneDelayAdapter adapter = new SceneDelayAdapter(min, max, step);
		final WheelView wheel = new WheelView(context);
		wheel.setAdapter(adapter);
		wheel.setLabel(context.getString(formatId, "").trim());
		wheel.setCurrentItem(Math.round((value - min) / step));
		return show(context, iconId, context.getString(titleId), wheel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(adapter.getItem(wheel.getCurrentItem()));
			}
		});
	}

	/** Entries values[min] to values[max]; the wheel starts at values[index]. Reports the entry. */
	public static void showAlert(Context context, int index, final int min, final int max, final String[] values,
			final OnAlertClick listener) {
		final WheelView wheel = new WheelView(context);
		wheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int i) {
				return values[min + i];
			}

			@Override
			public int getItemsCount() {
				return max - min + 1;
			}

			@Override
			public int getMaximumLength() {
				int length = 0;
				for (int i = min; i <= max; i++) {
					length = Math.max(length, values[i].length());
				}
				return length;
			}
		});
		wheel.setCurrentItem(index - min);
		show(context, 0, null, wheel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(values[min + wheel.getCurrentItem()]);
			}
		});
	}

	public static void showMinAlert(Context context, int min, int second, OnMinAlertClick listener) {
		showMinAlert(context, null, min, second, listener);
	}

	/** Minutes and seconds, 0 to 59 each. */
	public static void showMinAlert(Context context, String title, int min, int second,
			final OnMinAlertClick listener) {
		LinearLayout row = new LinearLayout(context);
		final WheelView[] wheels = timeWheels(row, new int[] { min, second }, 59, 59);
		show(context, 0, title, row, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(wheels[0].getCurrentItem(), wheels[1].getCurrentItem());
			}
		});
	}

	/** Hours 0 to 23, minutes and seconds 0 to 59. */
	public static void showSecondAlert(Context context, int hour, int min, int second,
			final OnSecondAlertClick listener) {
		LinearLayout row = new LinearLayout(context);
		final WheelView[] wheels = timeWheels(row, new int[] { hour, min, second }, 23, 59, 59);
		show(context, 0, null, row, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
			}
		});
	}

	/** Shows content with confirm and cancel buttons; ok runs on confirm. */
	static Dialog show(Context context, int iconId, String title, View content, DialogInterface.OnClickListener ok) {
		AlertDialog dialog = new AlertDialog.Builder(context).setIcon(iconId).setTitle(title).setView(content)
				.setPositiveButton(R.string.yes, ok).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		return dialog;
	}

	/** Adds to row one cyclic "%02d" wheel per max value (0 to max), separated by ':' and set to values. */
	static WheelView[] timeWheels(LinearLayout row, int[] values, int... maxValues) {
		Context context = row.getContext();
		row.setGravity(Gravity.CENTER);
		WheelView[] wheels = new WheelView[maxValues.length];
		for (int i = 0; i < wheels.length; i++) {
			if (i > 0) {
				TextView colon = new TextView(context);
				colon.setText(":");
				row.addView(colon);
			}
			wheels[i] = new WheelView(context);
			wheels[i].setAdapter(new NumericWheelAdapter(0, maxValues[i], "%02d"));
			wheels[i].setCyclic(true);
			wheels[i].setCurrentItem(values[i]);
			row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return wheels;
	}
}
