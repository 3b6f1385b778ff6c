/*
 * Binds each folder to a list row that shows the folder's background image, its name, and a row of
 * small white dots, one per scene and one per shortcut stored for that folder. The constructor
 * builds both DAOs from the given DatabaseHelper. getView then queries those DAOs by folder id on
 * every bind, so the dot count reflects the database at that moment. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class FolderListAdapter extends ArrayAdapter<FolderData> {
	private LayoutInflater mInflater;
	private Context mContext;
	private SceneDataDao mSceneDataDao;
	private ShortcutDataDao mShortcutDataDao;
	/**
	 * Side length in pixels of each dot: 5dp, converted once in the constructor.
	 */
	private int pointsWidth;
    /**
     * Header height keeps a 608:246 width-to-height ratio against Settings.P_WIDTH; for example, a
     * width of 1216 gives 1216/608*246 = 492 pixels, truncated by the int cast.
     */
    private int photoHeight = (int) (Settings.P_WIDTH/608.f*246);
	
	public FolderListAdapter(Context context, int resource,
			List<FolderData> objects,DatabaseHelper databaseHelper) {
		// The resource argument is ignored and 0 is passed instead, which works only because
		// getView inflates its own layout.
		super(context, 0, objects);
		mContext = context;
		pointsWidth = CommonUnit.dip2px(context, 5);
		mInflater = LayoutInflater.from(context);
		try {
			mSceneDataDao = new SceneDataDao(databaseHelper);
			mShortcutDataDao = new ShortcutDataDao(databaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the list position, so it changes if items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.folder_list_item_layout, parent, false);
			viewHolder.folderBg = (FrameLayout) convertView.findViewById(R.id.folder_layout);
			viewHolder.folderItemLayout = (LinearLayout) convertView.findViewById(R.id.sub_device_layout);
			viewHolder.folderName = (TextView) convertView.findViewById(R.id.folder_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        // The height is reapplied on every bind, whether the view is new or recycled, so every
        // header gets the same proportional height.
        ViewGroup.LayoutParams lp = viewHolder.folderBg.getLayoutParams();
        lp.height = photoHeight;
        viewHolder.folderBg.setLayoutParams(lp);
		// The background is read from disk on every bind, using the folder's background field as a
		// file name under the folder icon directory.
		File file = new File(Settings.FOLDER_ICON_PATH + File.separator + getItem(position).getBackground());
		Bitmap bitmap = BitmapUtil.getBitmapFromFile(file);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		viewHolder.folderBg.setBackgroundDrawable(drawable);
		
		viewHolder.folderName.setText(getItem(position).getName());
		// Clearing is required because a recycled row still holds the previous folder's dots;
		// without it the dots would accumulate.
		viewHolder.folderItemLayout.removeAllViews();

		// one point per scene and shortcut in this folder
		try {
			List<SceneData> sceneDatas = mSceneDataDao.querySceneByFolderId(getItem(position).getId());
			for (SceneData sceneData : sceneDatas) {
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						pointsWidth, pointsWidth);
				// The margin is 5 raw pixels, whereas the dot size is density-scaled.
				linearParams.leftMargin = 5;
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.white_point);
				imageView.setLayoutParams(linearParams);
				viewHolder.folderItemLayout.addView(imageView);
			}
			List<ShortcutData> shortcutDatas = mShortcutDataDao.queryShortByFolderId(getItem(position).getId());
			for (ShortcutData shortcutData : shortcutDatas) {
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						pointsWidth, pointsWidth);
				linearParams.leftMargin = 5;
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.white_point);
				imageView.setLayoutParams(linearParams);
				viewHolder.folderItemLayout.addView(imageView);
			}
		} catch (SQLException e) {
			// If a query fails, any dots added before the failure remain, and the row is still
			// returned with its name and background.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		FrameLayout folderBg;
		LinearLayout folderItemLayout;
		TextView folderName;
	}
}
