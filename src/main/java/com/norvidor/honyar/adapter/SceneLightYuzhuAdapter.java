/*
 * Binds each SceneLightYuzhuData row in the held list to one button for an AdapterView, and reuses
 * recycled buttons through a holder kept in the view's tag. Each button shows the row's name,
 * shortened when long, and a pressed or normal background chosen by the row's scene status.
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
import com.norvidor.honyar.db.data.SceneLightYuzhuData;

import java.util.List;

/**
 * 场景灯具开关，调光的适配器
 */
public class SceneLightYuzhuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SceneLightYuzhuData> sceneStr;
    private String mSceneName;
    private String subString;
    private Context mContext;
    private int page;

    public SceneLightYuzhuAdapter(Context context, List<SceneLightYuzhuData> data, int page) {
        mInflater = LayoutInflater.from(context);
        this.sceneStr = data;
        this.page = page;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list given to the constructor, so that list must not
        // be null.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_sceen_layout, null);
            viewHolder.sceneBtn = (Button) convertView.findViewById(R.id.sceen_btn);
            // The inflated button's own text size, in pixels, is kept so that a recycled button
            // shrunk for a long name can be put back.
            viewHolder.defaultTextSize = viewHolder.sceneBtn.getTextSize();

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        mSceneName = sceneStr.get(position).getName();
        // Names of up to four characters are shown whole. Longer ones keep three characters, so
        // "Bedroom" becomes "Bed...", shown at size 13 in scaled pixels.
        if (mSceneName.length() > 4) {
            subString = mSceneName.substring(0, 3);

            viewHolder.sceneBtn.setText(subString + "...");// scenceName截取部分字符作为标题
            viewHolder.sceneBtn.setTextSize(13);
        } else {
            viewHolder.sceneBtn.setText(mSceneName);
            // The saved pixel size is restored because the view may be recycled from a long-name
            // row that was left at size 13.
            viewHolder.sceneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTextSize);
        }

        // Status 1 selects the pressed background, and any other value gives the normal one.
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
