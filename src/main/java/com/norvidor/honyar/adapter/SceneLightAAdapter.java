/*
 * Shows SceneLightAData entries as buttons in the item_sceen_layout cell, one button per scene.
 * Each bind sets the name, shortened when it has more than four characters. It picks the
 * pressed-style background when the scene's status is 1. getItem returns null, so callers read
 * scenes from their own list.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.data.SceneLightAData;

import java.util.List;

public class SceneLightAAdapter extends BaseAdapter {
	private Context mContext;
	private List<SceneLightAData> sceneStr;
	private LayoutInflater mInflater;
	private int page; 
	private String mSceneName,subString;
	public SceneLightAAdapter(Context mContext, List<SceneLightAData> sceneStr,
			int page) {
		mInflater = LayoutInflater.from(mContext);
		this.sceneStr = sceneStr;
		this.page = page;
		this.mContext = mContext;
	}

	// 获取itemView的个数
	@Override
	public int getCount() {
		return sceneStr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_sceen_layout, null);
			viewHolder.sceneBtn = (Button) convertView.findViewById(R.id.sceen_btn);
			// The layout's pixel text size is saved when the view is first inflated, so a recycled
			// button that showed a shortened name at 13sp can get its size back.
			viewHolder.defaultTextSize = viewHolder.sceneBtn.getTextSize();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		mSceneName = sceneStr.get(position).getName();
		// Five or more characters show the first three plus "...", so "Reading" becomes "Rea...";
		// four or fewer show whole at the saved size.
		if (mSceneName.length()>4) {
			subString = mSceneName.substring(0, 3);
			viewHolder.sceneBtn.setText(subString+"...");
			viewHolder.sceneBtn.setTextSize(13);
		}else {
			viewHolder.sceneBtn.setText(mSceneName);
			// COMPLEX_UNIT_PX matches the pixel value from getTextSize, so the layout's original
			// size comes back exactly.
			viewHolder.sceneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTextSize);
		}
		// Status 1 selects mode_button0_pre; any other value selects mode_button0, and setting it
		// each bind resets recycled buttons.
		if (sceneStr.get(position).getSceneStatus() == 1) {
			viewHolder.sceneBtn.setBackgroundResource(R.drawable.mode_button0_pre);
		} else {
			viewHolder.sceneBtn.setBackgroundResource(R.drawable.mode_button0);
		}
		return convertView;
	}

	class ViewHolder {
		Button sceneBtn;
		float defaultTextSize;
	}

}
