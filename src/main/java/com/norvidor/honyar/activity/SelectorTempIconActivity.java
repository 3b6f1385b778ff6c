/*
 * Lists the files of the temp_icon asset folder as a grid of images and returns the tapped one to
 * the caller. onCreate reads the file names once into mWhiteIcons. Both the adapter and the click
 * listener index that array by grid position. A click puts the path assets/temp_icon/<name> under
 * INTENT_ACTION, sets RESULT_OK and closes the screen.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class SelectorTempIconActivity extends TitleActivity {

    private BitmapUtils mBitmapUtils;
    private String      mIconFolder = "temp_icon";
    /**
     * Holds bare file names, not paths, and stays null if the asset listing threw.
     */
    private String[]    mWhiteIcons;
    private GridView    mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_temp_icon_layout);
        setBackVisible();
        setTitle(R.string.template_images);
        setBodyBackGround(R.color.energy_day_bg);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mGridView = (GridView)findViewById(R.id.icon_list_view);

        setListener();

        // If listing throws, no adapter is set, so the grid has no items and the click listener
        // that reads mWhiteIcons has nothing to fire on.
        try {
            AssetManager mAssetManager = getAssets();
            mWhiteIcons = mAssetManager.list(mIconFolder);
            mGridView.setAdapter(new IconAdapter(mIconFolder, mWhiteIcons));
        } catch (IOException e) {
            // unreadable asset folder: the grid stays empty
        }

    }

    private void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // For a file named a.png the result is assets/temp_icon/a.png, the same string
                // that getItem builds and that getView displays.
                intent.putExtra("INTENT_ACTION", "assets" + File.separator + mIconFolder
                        + File.separator + mWhiteIcons[position]);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

    class IconAdapter extends BaseAdapter {
        String folder;
        String[] iconList;

        public IconAdapter(String folder, String[] iconList) {
            this.folder = folder;
            this.iconList = iconList;
        }

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public String getItem(int position) {
            // Rebuilds the same asset path used both for display and for the returned result.
            return "assets" + File.separator + folder + File.separator + iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New cells are inflated and tagged with a holder, and recycled cells reuse the tagged
            // holder before their icon is reloaded.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            mBitmapUtils.display(viewHolder.icon, "assets" + File.separator + folder
                    + File.separator + iconList[position]);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }
}
