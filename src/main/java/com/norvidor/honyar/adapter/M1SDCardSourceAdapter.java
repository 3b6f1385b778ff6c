/*
 * Builds list rows for SD card entries, showing for each only the last segment of its path in the
 * same bind-source row layout the net source list uses. Views are reused through a ViewHolder in
 * the view tag. On each bind the icon and drawable are cleared, and the divider is hidden under
 * the last row only.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.net.data.SDInfo;

import java.util.List;

public class M1SDCardSourceAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so any change to it needs notifyDataSetChanged
     * before the list redraws.
     */
    private List<SDInfo>    mSDCardPathList;
    private LayoutInflater  mInflater;
    private Context         mContext;

    public M1SDCardSourceAdapter(Context context, List<SDInfo> listName) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSDCardPathList = listName;
    }

    @Override
    public int getCount() {
        return mSDCardPathList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSDCardPathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.m1_bind_soure_item_layout, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.source_name);
            viewHolder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
            viewHolder.bindIcon = (TextView) convertView.findViewById(R.id.source_icon);
            viewHolder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Keeps the text after the last '/', so "/mnt/sdcard" gives "sdcard". A path with no '/'
        // gives index -1 + 1 = 0 and shows whole, and a path ending in '/' shows an empty name.
        viewHolder.name.setText(mSDCardPathList.get(position).getPath()
                .substring(mSDCardPathList.get(position).getPath().lastIndexOf("/") + 1));

        viewHolder.bindName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.bindIcon.setVisibility(View.INVISIBLE);
        // The divider is hidden for the last position and restored for the others, since a
        // recycled view may come from the last row.
        if (position == getCount() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        }
        else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView bindIcon;
        TextView bindName;
        View     lineView;
    }
}
