/*
 * Renders air-conditioner mode rows from ButtonData items. getView reuses recycled rows through a
 * ViewHolder stored as the view tag. It maps each item's numeric type to a mode label and icon,
 * and shows the item's name in the mode_tem text view.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.ButtonData;

import java.util.List;

public class AcModeAdapter extends ArrayAdapter<ButtonData> {

	private LayoutInflater mInflater;

	public AcModeAdapter(Context context, int resource,
			List<ButtonData> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in the holder, letting later calls skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_ac_item_layout,
					null);
			viewHolder.modeIcon = (ImageView) convertView
					.findViewById(R.id.mode_icon);
			viewHolder.modeName = (TextView) convertView
					.findViewById(R.id.mode_name);
			viewHolder.modeTem = (TextView) convertView
					.findViewById(R.id.mode_tem);
			viewHolder.modeBg = (RelativeLayout) convertView
					.findViewById(R.id.mode_bg);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows carry the holder attached by setTag above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Types 0 through 4 each map to one string and drawable. Any other type sets neither, so a
		// recycled row keeps the label and icon of the item it last showed.
		if(getItem(position).getType() == 0){
			viewHolder.modeName.setText(R.string.ac_mode_hot);
			viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_hot);
		}else if(getItem(position).getType() == 1){
			viewHolder.modeName.setText(R.string.ac_mode_cool);
			viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_cool);
		}else if(getItem(position).getType() == 2){
			viewHolder.modeName.setText(R.string.ac_mode_arefaction);
			viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_arefaction);
		}else if(getItem(position).getType() == 3){
			viewHolder.modeName.setText(R.string.ac_mode_ventilate);
			viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_ventilate);
		}else if(getItem(position).getType() == 4){
			viewHolder.modeName.setText(R.string.ac_mode_auto);
			viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_auto);
		}
		// The item's name goes into mode_tem for every type, including unmatched ones.
		viewHolder.modeTem.setText(getItem(position).getName());

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row can be rebound without further lookups.
	 */
	class ViewHolder {
		ImageView modeIcon;
		TextView modeName;
		TextView modeTem;
		RelativeLayout modeBg;
	}
}
