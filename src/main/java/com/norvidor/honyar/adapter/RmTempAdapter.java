/*
 * Lists SubIRTableData entries with an icon and a name. For each row getView uses ManageDeviceDao
 * to find the device whose key is the entry's device MAC. It builds the icon file path under
 * Settings.IR_DATA_PATH from that device's MAC and the entry's icon name, and loads the file with
 * xUtils BitmapUtils. When the file is missing, a broken-shortcut image is drawn over a default
 * background that getDefaultIcon picks by type. The divider is indented by 65dp on every row
 * except the last.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmTempAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();
    private BitmapUtils mBitmapUtil;
    private int mMarginLeft;
    /**
     * Default icons that getDefaultIcon chooses from by index for each template type.
     */
    private int[] mTempIcons_en = { R.drawable.icon_ac,
            R.drawable.icon_sound, R.drawable.icon_tv_box,
            R.drawable.icon_tv,R.drawable.icon_tc1, R.drawable.icon_custom, R.drawable.icon_gestrue, R.drawable.icon_customac};

    public RmTempAdapter(Context context, List<SubIRTableData> rmTempList, DatabaseHelper helper) {
        mRmTempList = rmTempList;
        mBitmapUtil = BitMapHelpUnit.getBitmapUtils(context);
        mInflater = LayoutInflater.from(context);
        // 65dp converted to pixels once for this context and used as the divider's left margin on
        // every row but the last.
        mMarginLeft = CommonUnit.dip2px(context, 65);

        try {
            mManageDeviceDao = new ManageDeviceDao(helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO is assigned in the constructor's try block; if its creation throws, the exception is
     * printed and this field is left unset.
     */
    private ManageDeviceDao mManageDeviceDao;

    @Override
    public int getCount() {
        return mRmTempList.size();
    }

    @Override
    public SubIRTableData getItem(int position) {
        return mRmTempList.get(position);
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
            convertView = mInflater.inflate(R.layout.rm_temp_item_layout, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.temp_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.temp_name);
            viewHolder.bottomLineView = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both image and background are cleared first, because a recycled row may still hold
        // another entry's icon and the branches below do not always set both.
        viewHolder.icon.setImageDrawable(null);
        viewHolder.icon.setBackgroundResource(0);
        try {
            // queryForId uses the device MAC as the key; when no device matches, the icon stays
            // blank and only the name is shown.
            ManageDevice manageDevice = mManageDeviceDao.queryForId(getItem(position).getDeviceMac());
            if (manageDevice != null) {
                // The folder is the device MAC after CommonUnit.removeColon, and the file name is
                // the entry's icon value.
                String path = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(manageDevice.getDeviceMac()) + File.separator + getItem(position).getIcon();
                if (!new File(path).exists()) {
                    viewHolder.icon.setImageResource(R.drawable.break_short_cut);
                    // A zero from getDefaultIcon means there is no default for this type, so the
                    // background stays cleared behind the broken-shortcut image.
                    if(getDefaultIcon(getItem(position)) > 0) {
                        viewHolder.icon.setBackgroundResource(getDefaultIcon(getItem(position)));
                    }
                } else {
                    // BitmapUtils loads the icon file from the path into the ImageView.
                    mBitmapUtil.display(viewHolder.icon, path);
                }
            }
        } catch (SQLException e) {
            // A failed query is only printed, and the row keeps its cleared icon while the name
            // below is still set.
            e.printStackTrace();
        }
        viewHolder.name.setText(getItem(position).getName());
        // The params are cast to RelativeLayout's type, so the bottom_line view in
        // rm_temp_item_layout must have a RelativeLayout parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.bottomLineView.getLayoutParams();
        if (position == getCount() - 1) {

            // The last row gets a full-width divider, while every other row indents it by
            // mMarginLeft.
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(mMarginLeft, 0, 0, 0);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        View bottomLineView;
    }

    // Fallback icon by template type, used when the icon file is missing
    private int getDefaultIcon(SubIRTableData mData) {
        // Maps type to an index in mTempIcons_en: 0→0, 1→6, 3→3, 4→1, 5→7, 6 and 7→5, 8 and 9→2.
        // Type 2 and any other value leave ret at 0.
        int ret = 0;
        switch (mData.getType()) {
            case 0:
                ret = mTempIcons_en[0];
                break;
            case 3:
                ret = mTempIcons_en[3];
                break;
            case 4:
                ret = mTempIcons_en[1];
                break;
            case 5:
                ret = mTempIcons_en[7];
                break;
            case 6:
                ret = mTempIcons_en[5];
                break;
            case 7:
                ret = mTempIcons_en[5];
                break;
            case 8:
                ret = mTempIcons_en[2];
                break;
            case 9:
                ret = mTempIcons_en[2];
                break;
            case 1:
                ret = mTempIcons_en[6];
                break;
            default:
                break;
        }
        return ret;
    }
}
