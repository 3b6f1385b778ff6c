/*
 * Binds items of any type into a grid cell with a cover and a caption, and subclasses only say
 * which name and image URL an item has. getView inflates the cell layout only when there is no
 * recycled view, then hands the URL to the image loader and sets the caption.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid cell of the Xiami screens: cover (loaded from its url) over the name.
 */
public abstract class XiaMiGridAdapter<T> extends ArrayAdapter<T> {

	private BitmapUtils mBitmapUtils;

	public XiaMiGridAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
		// The loader comes from BitMapHelpUnit, so every grid reuses one app-wide memory cache.
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
	}

	protected abstract String getName(T item);

	protected abstract String getLogo(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.xiami_collect_item_layout, null);
		}
		mBitmapUtils.display(convertView.findViewById(R.id.icon), getLogo(getItem(position)));
		((TextView) convertView.findViewById(R.id.name)).setText(getName(getItem(position)));
		return convertView;
	}

}
