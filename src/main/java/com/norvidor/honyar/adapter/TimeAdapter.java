package com.norvidor.honyar.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text item per entry (a month, a week, a temperature ...) for a Gallery.
 */
public class TimeAdapter extends ArrayAdapter<String> {

	public TimeAdapter(Context context, List<String> times) {
		super(context, android.R.layout.simple_gallery_item, times);
	}
}
