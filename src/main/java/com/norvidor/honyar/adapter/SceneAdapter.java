/*
 * Builds scene cells and picks the cell kind from the controlling device's type. For SP16A_IR and
 * NEW_IR devices a cell is an image and a title, and the image resource id is parsed from the
 * scene's stored string. For any other type a cell is a button whose background shows whether the
 * scene's status is 1. Both kinds share one ViewHolder and shorten names longer than four
 * characters. getItem returns null, so callers must read scenes from their own list.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.LightSceneData;
import com.norvidor.honyar.db.data.ManageDevice;

import java.util.List;

public class SceneAdapter extends BaseAdapter {
	private Context mContext;
	private List<LightSceneData> sceneStr;
	private LayoutInflater mInflater;
	private int page;
	private ManageDevice mContrDevice;
	/**
	 * Scratch values overwritten on each getView call; they carry nothing from one row to the
	 * next.
	 */
	private String mSceneName,subString;

	public SceneAdapter(ManageDevice mControlDevice, Context mContext, List<LightSceneData> sceneStr,
			int page) {
		mInflater = LayoutInflater.from(mContext);
		this.sceneStr = sceneStr;
		this.page = page;
		this.mContext = mContext;
		this.mContrDevice = mControlDevice;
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
		// The branch depends only on mContrDevice's type, which is read again on every call.
		if (mContrDevice.getDeviceType() == DeviceType.SP16A_IR || mContrDevice.getDeviceType() == DeviceType.NEW_IR) {
			// 当前点击Item索引
			final int index = position;

			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.ir_item_sceen_layout, null);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.vv);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				// The layout's text size in pixels is saved once per view, so a short name can
				// bring it back after a long name set 13.
				holder.titleSize = holder.title.getTextSize();
				// 保存缓存
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			mSceneName = sceneStr.get(index).getName();
			// A name of five or more characters shows its first three plus "...", so "Living room"
			// becomes "Liv..." at 13sp. A name of up to four characters shows whole.
			if (mSceneName.length()>4) {
				subString = mSceneName.substring(0, 3);
				holder.title.setText(subString+"...");
				holder.title.setTextSize(13);
			}else {
				holder.title.setText(mSceneName);
				// getTextSize returns pixels, so the saved value is restored with COMPLEX_UNIT_PX
				// to get the exact original size.
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleSize);
			}
			// getimage must hold a decimal integer resource id; a non-numeric string makes
			// parseInt throw NumberFormatException.
			holder.image.setImageResource(Integer.parseInt(sceneStr.get(index).getimage()));
		} else {
			Log.i("MyListViewBase", "getView else " + convertView);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_sceen_layout, null);
				viewHolder.sceneBtn = (Button) convertView.findViewById(R.id.sceen_btn);
				viewHolder.titleSize = viewHolder.sceneBtn.getTextSize();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			mSceneName = sceneStr.get(position).getName();
			if (mSceneName.length()>4) { 	
				subString = mSceneName.substring(0, 3);
				viewHolder.sceneBtn.setText(subString+"...");
				viewHolder.sceneBtn.setTextSize(13);
			}else {
				viewHolder.sceneBtn.setText(mSceneName);
				viewHolder.sceneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.titleSize);
			}

			// Status 1 selects the mode_button0_pre background; any other value selects
			// mode_button0, which is set on each bind for recycled buttons.
			if (sceneStr.get(position).getSceneStatus() == 1) {
				viewHolder.sceneBtn.setBackgroundResource(R.drawable.mode_button0_pre);
			} else {
				viewHolder.sceneBtn.setBackgroundResource(R.drawable.mode_button0);
			}
		}
		return convertView;
	}

	class ViewHolder {
		Button sceneBtn;
		ImageView image;
		TextView title;
		float titleSize;
	}

}
