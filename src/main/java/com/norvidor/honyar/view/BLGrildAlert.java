/*
 * Builds a three-column GridView whose adapter turns each BLGrildItem into a centred label with
 * its icon above the text. It wraps the grid in an AlertDialog with the given title, shows the
 * dialog and returns it. The click listener is attached only after the dialog is created, because
 * it must close that dialog before it passes the tapped position, an index into items, to the
 * callback.
 */
package com.norvidor.honyar.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog with a grid of icon buttons. It shows itself; a tapped item closes it and reports its
 * index in the list.
 */
public class BLGrildAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * An iconResId of 0 shows no icon, while nameResId must name a real string resource because
	 * setText looks it up.
	 */
	public static class BLGrildItem {
		public int iconResId;
		public int nameResId;

		public void setIconResId(int iconResId) {
			this.iconResId = iconResId;
		}

		public void setNameResId(int nameResId) {
			this.nameResId = nameResId;
		}
	}

	public static Dialog showAlert(Context context, String title, final List<BLGrildItem> items,
			final OnAlertSelectId listener) {
		// Converts 8 dp to pixels for the grid and cell padding. At density 2.0 this gives 16 px,
		// and the cast drops any fraction.
		final int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setPadding(pad, pad, pad, pad);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public BLGrildItem getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell can be cast safely because every cell this adapter makes is a
				// TextView. Gravity, padding, icon and text are all set again, so nothing from a
				// previous item remains.
				TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				view.setGravity(Gravity.CENTER);
				view.setPadding(pad, pad, pad, pad);
				view.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).iconResId, 0, 0);
				view.setText(getItem(position).nameResId);
				return view;
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(grid).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback runs, so it is already closing when
				// the listener acts.
				dialog.dismiss();
				listener.onClick(position);
			}
		});
		dialog.show();
		return dialog;
	}
}
