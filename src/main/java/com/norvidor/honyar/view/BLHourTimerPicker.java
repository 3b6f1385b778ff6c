/*
 * Builds two cyclic two-digit wheels with a colon between them through BLTimerAlert's helpers,
 * starting at the given hour and minute, and shows them in a confirm/cancel dialog with no title
 * or icon. Only confirm calls the listener, with the wheels' current positions, which equal the
 * values because each wheel counts from 0.
 */
package com.norvidor.honyar.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * Dialog picking an hour (0 to 23) and a minute (0 to 59).
 */
public class BLHourTimerPicker {

	public interface OnAlertSelectListener {
		void onClick(int hour, int min);
	}

	public static void showAlert(Context context, int hour, int min, final OnAlertSelectListener listener) {
		LinearLayout row = new LinearLayout(context);
		final WheelView[] wheels = BLTimerAlert.timeWheels(row, new int[] { hour, min }, 23, 59);
		BLTimerAlert.show(context, 0, null, row, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(wheels[0].getCurrentItem(), wheels[1].getCurrentItem());
			}
		});
	}
}
