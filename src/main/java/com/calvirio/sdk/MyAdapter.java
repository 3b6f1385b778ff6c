/*
 * Feeds a list from maps, one row per map. getView builds an icon-and-title row in code the first
 * time and refills the same row when the list reuses it. getItem returns the title.
 */
package com.calvirio.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List rows of an icon ("image", a drawable id) and a title ("ItemTitle"). getItem returns the
 * title, which the screens compare with the names they put in.
 */
public class MyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as passed in, not copied, and read directly by getCount and getView, so the caller's
     * later changes show on the next notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> items;

    public MyAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).get("ItemTitle");
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always one built below, so child 0 is the icon and child 1 is the
        // title.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            // 12 dp in pixels: at density 2 the padding is 24 px and the icon 4 × 24 = 96 px
            // square.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(4 * pad, 4 * pad));
            TextView title = new TextView(context);
            title.setPadding(pad, 0, 0, 0);
            title.setTextSize(18);
            row.addView(title);
        }
        HashMap<String, Object> item = items.get(position);
        Object image = item.get("image");
        // The icon is set only when the map has an "image" entry, which must be an Integer
        // drawable id or the cast throws.
        if (image != null) {
            ((ImageView) row.getChildAt(0)).setImageResource((Integer) image);
        }
        ((TextView) row.getChildAt(1)).setText((String) item.get("ItemTitle"));
        return row;
    }
}
