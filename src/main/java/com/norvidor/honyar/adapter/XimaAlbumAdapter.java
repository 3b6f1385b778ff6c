/*
 * Lists album entries from XiMaAlbumsResult, each row showing the small cover image, the title and
 * the tags. Views are found once per inflated row and kept in its tag. The cover is loaded
 * asynchronously through xUtils BitmapUtils from the entry's small cover URL.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.net.data.XiMaAlbumsResult;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class XimaAlbumAdapter extends ArrayAdapter<XiMaAlbumsResult.XiMaAlbumInfo> {

    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;

    public XimaAlbumAdapter(Context context, List<XiMaAlbumsResult.XiMaAlbumInfo> objects) {
        // Both resource ids are 0, because getView inflates xima_album_item_layout itself.
        super(context, 0, 0, objects);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.xima_album_item_layout, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.album_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);
            viewHolder.tags = (TextView) convertView.findViewById(R.id.album_tags);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The URL is bound on every call, so a recycled view switches to this row's cover.
        mBitmapUtils.display(viewHolder.icon, getItem(position).getCover_url_small());
        viewHolder.name.setText(getItem(position).getTitle());
        viewHolder.tags.setText(getItem(position).getTags());

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView tags;
    }

}
