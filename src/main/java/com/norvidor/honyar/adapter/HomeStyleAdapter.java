/*
 * Shows each home style name as an image-only cell: BitmapUtil.getImageResId turns the name into a
 * drawable, and unknown names get the default home background.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norvidor.honyar.common.BitmapUtil;

import java.util.List;

/**
 * Shows each home background by its drawable name.
 */
public class HomeStyleAdapter extends ArrayAdapter<String> {

	public HomeStyleAdapter(Context context, List<String> styles) {
		// Resource id 0 is unused because getView builds its own ImageView and never inflates a
		// layout.
		super(context, 0, styles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast straight to ImageView because this adapter only creates
		// ImageViews.
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		view.setAdjustViewBounds(true);
		view.setImageResource(BitmapUtil.getImageResId(getItem(position)));
		return view;
	}
}
