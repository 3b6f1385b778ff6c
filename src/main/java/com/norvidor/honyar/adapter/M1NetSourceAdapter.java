/*
 * Builds list rows for a list of net radio entries, each showing a channel name in the shared
 * bind-source row layout. The constructor reads the isZh flag once, and getView uses it to choose
 * between the two channel names, so a change of that flag only shows up in a new adapter. Rows
 * reuse inflated views through a ViewHolder kept in the view tag, and the divider under the last
 * row is hidden.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.M1NetRadioInfo;

import java.util.List;

public class M1NetSourceAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, and getCount and getView read it live, so the
     * caller must call notifyDataSetChanged after changing it.
     */
    private List<M1NetRadioInfo> mNetSourceList;
    private LayoutInflater      mInflater;
    private Context             mContext;
    private boolean             isZH;

    public M1NetSourceAdapter(Context context, List<M1NetRadioInfo> listName) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mNetSourceList = listName;
        isZH = CommonUnit.isZh(mContext);
    }

    @Override
    public int getCount() {
        return mNetSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNetSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder keeps the four child views so findViewById runs only when a row is first
        // inflated, not on every bind of a recycled view.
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

        // The English name is used only when isZH is false and that name is non-empty; a null or
        // empty English name falls back to getChannelName.
        if (isZH || TextUtils.isEmpty(mNetSourceList.get(position).getChannelEnName())) {
            viewHolder.name.setText(mNetSourceList.get(position).getChannelName());
        }
        else {
            viewHolder.name.setText(mNetSourceList.get(position).getChannelEnName());
        }

        // The shared layout's icon and drawable are cleared on every bind, so this list never
        // shows them even on a recycled row.
        viewHolder.bindName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.bindIcon.setVisibility(View.INVISIBLE);

        // Only the last row hides its divider; the else branch shows it again because a recycled
        // view may have been the last row before.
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
