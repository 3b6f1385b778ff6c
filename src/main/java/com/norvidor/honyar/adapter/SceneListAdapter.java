/*
 * Shows scenes as rows, each with a background image, a name, a delete icon and one small dot per
 * content entry of the scene. On each getView the scene's background file is loaded asynchronously
 * through xUtils BitmapUtils, and the dots are counted by querying SceneContentDataDao with the
 * scene id, so the DAO built in the constructor is used on every bind. The mStatus flag is fixed
 * at construction and decides whether delete icons are shown.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.data.SceneData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class SceneListAdapter extends ArrayAdapter<SceneData> {

    private LayoutInflater mInflater;
    /**
     * Row height scales the screen width P_WIDTH by 192/612. For example, a width of 1080 gives
     * 1080 / 612 * 192 ≈ 338.8, which is truncated to 338 pixels.
     */
    private int photoHeight = (int) (Settings.P_WIDTH / 612.0f * 192.0f);
    private BitmapUtils mBitmapUtils;
    private Context mContext;
    private int pointsWidth;

    private SceneContentDataDao mSceneContentDataDao;

    // 加一个判断标记
    private boolean mStatus;

    /**
     * Leaves mStatus false, so rows show delete icons. The resource argument is not used and 0
     * goes to the superclass, because getView inflates its own layout.
     */
    public SceneListAdapter(Context context, int resource, List<SceneData> objects,
            DatabaseHelper databaseHelper) {
        super(context, 0, objects);
        this.mContext = context;

        mInflater = LayoutInflater.from(context);
        // Dot size is 5 dp converted to pixels for this display.
        pointsWidth = CommonUnit.dip2px(context, 5.0f);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);

        try {
            // If the DAO cannot be built, the error is only printed and the field stays null.
            mSceneContentDataDao = new SceneContentDataDao(databaseHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup as the four-argument constructor, except that aStatus true hides every delete
     * icon.
     */
    public SceneListAdapter(Context context, int resource, List<SceneData> objects,
            DatabaseHelper databaseHelper, boolean aStatus) {
        super(context, 0, objects);
        this.mContext = context;
        this.mStatus = aStatus;
        mInflater = LayoutInflater.from(context);
        pointsWidth = CommonUnit.dip2px(context, 5.0f);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);

        try {
            mSceneContentDataDao = new SceneContentDataDao(databaseHelper);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.scene_list_item_layout, parent, false);
            viewHolder.sceneLayout = (FrameLayout) convertView.findViewById(R.id.scene_layout);
            viewHolder.subSceneLayout = (LinearLayout) convertView.findViewById(R.id.sub_scene_layout);
            viewHolder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
            viewHolder.sceneDel = (ImageView) convertView.findViewById(R.id.btn_scene_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When mStatus is false the icon is shown, and a click only hides it on this row. The
        // listener is replaced on each bind, so it always refers to the holder of the current
        // view.
        if (!mStatus) {
            viewHolder.sceneDel.setVisibility(View.VISIBLE);
            final ViewHolder holder = viewHolder;
            viewHolder.sceneDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.sceneDel.setVisibility(View.GONE);

                }
            });
        }
        else
            viewHolder.sceneDel.setVisibility(View.GONE);

        // The height is written on every bind because it comes from the screen width, not from the
        // layout file.
        ViewGroup.LayoutParams lp = viewHolder.sceneLayout.getLayoutParams();
        lp.height = photoHeight;
        viewHolder.sceneLayout.setLayoutParams(lp);

        final ViewHolder holder = viewHolder;
        // The image path is SCENE_ICON_PATH joined with the scene's background file name. If
        // loading fails, the frame falls back to break_short_cut.
        mBitmapUtils.display(viewHolder.sceneLayout, Settings.SCENE_ICON_PATH + File.separator + getItem(position).getBackground(),
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                        holder.sceneLayout.setBackgroundDrawable(new BitmapDrawable(arg2));
                    }

                    @Override
                    public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                        holder.sceneLayout.setBackgroundResource(R.drawable.break_short_cut);
                    }
                });

        viewHolder.sceneName.setText(getItem(position).getName());

        // Dots from an earlier row are removed first, because the view may be recycled.
        viewHolder.subSceneLayout.removeAllViews();
        try {
            // One dot is added per SceneContentData row for this scene id, so three rows give
            // three white dots. Each dot is pointsWidth square with a 5-pixel left margin.
            for (int i = 0; i < mSceneContentDataDao.querySceneContentBySceneId(getItem(position).getId()).size(); i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(pointsWidth, pointsWidth);
                param.leftMargin = 5;
                ImageView subImgView = new ImageView(mContext);
                subImgView.setBackgroundResource(R.drawable.white_point);
                subImgView.setLayoutParams(param);
                viewHolder.subSceneLayout.addView(subImgView);
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the row's views, found once per inflated layout and kept in its tag.
     */
    class ViewHolder {
        FrameLayout sceneLayout;
        TextView sceneName;
        LinearLayout subSceneLayout;

        ImageView sceneDel;
    }

}
