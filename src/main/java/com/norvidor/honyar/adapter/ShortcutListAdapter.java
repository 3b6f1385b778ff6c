/*
 * Shows shortcuts as square tiles, each with an icon, a name, a delete icon and a background that
 * can mark a switch as on. For each item, getView looks up the device by the shortcut's MAC in
 * ManageDeviceDao and chooses the icon path, name and background by device type. IR types read a
 * SubIRTableData row named by the shortcut's action, a long list of switch and light types use the
 * device's own icon and name, and MS3 picks one of four sub-icons by the action. The resolved
 * name, image path and MAC are then written back to the shortcut table, and updateBitMaps clears
 * the cached image at that stored path so that a changed icon is loaded again.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class ShortcutListAdapter extends ArrayAdapter<ShortcutData> {

    private LayoutInflater mInflater;
    /**
     * Tile side scales P_WIDTH by 182/608. For example, 1080 gives 1080 / 608 * 182 ≈ 323.3,
     * truncated to 323 pixels, which is used for both width and height.
     */
    private int photoHeight = (int) (Settings.P_WIDTH / 608.0f * 182.0f);
    private BitmapUtils mBitmapUtils;

    /**
     * The three DAOs share the given DatabaseHelper. If one fails to build, the error is printed
     * and the ones not yet built stay null.
     */
    private SubIRTableDataDao mSubIRTableDataDao;
    private ManageDeviceDao manageDeviceDao;
    private ShortcutDataDao mShortcutDataDao;

    // 加一个判断标记
    private boolean mStatus;

    /**
     * Leaves mStatus false, so delete icons show. The resource argument is not used, because
     * getView inflates shortcut_list_item_layout itself.
     */
    public ShortcutListAdapter(Context context, int resource,
            List<ShortcutData> objects, DatabaseHelper databaseHelper) {
        super(context, 0, objects);

        mInflater = LayoutInflater.from(context);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);

        try {
            mSubIRTableDataDao = new SubIRTableDataDao(databaseHelper);
            manageDeviceDao = new ManageDeviceDao(databaseHelper);
            mShortcutDataDao = new ShortcutDataDao(databaseHelper);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same setup as the four-argument constructor, except that aStatus true hides every delete
     * icon.
     */
    public ShortcutListAdapter(Context context, int resource,
            List<ShortcutData> objects, DatabaseHelper databaseHelper, boolean aStatus) {
        super(context, 0, objects);

        mInflater = LayoutInflater.from(context);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
        this.mStatus = aStatus;
        try {
            mSubIRTableDataDao = new SubIRTableDataDao(databaseHelper);
            manageDeviceDao = new ManageDeviceDao(databaseHelper);
            mShortcutDataDao = new ShortcutDataDao(databaseHelper);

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

            convertView = mInflater.inflate(R.layout.shortcut_list_item_layout, parent, false);
            viewHolder.shortcutName = (TextView) convertView.findViewById(R.id.shortcut_name);
            viewHolder.shortcutBg = (FrameLayout) convertView.findViewById(R.id.shortcut_layout);
            viewHolder.shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);

            viewHolder.shortcutDel = (ImageView) convertView.findViewById(R.id.btn_del);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A click on the shown delete icon only hides it, and the listener is set again on each
        // bind.
        if (!mStatus) {
            viewHolder.shortcutDel.setVisibility(View.VISIBLE);
            final ViewHolder holder = viewHolder;
            viewHolder.shortcutDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.shortcutDel.setVisibility(View.GONE);
                }
            });
        } else
            viewHolder.shortcutDel.setVisibility(View.GONE);

        // Width and height are both set to photoHeight, on the background frame and on the icon
        // alike, so the tile is square.
        ViewGroup.LayoutParams lp = viewHolder.shortcutBg.getLayoutParams();
        lp.height = photoHeight;
        lp.width = photoHeight;
        viewHolder.shortcutBg.setLayoutParams(lp);
        viewHolder.shortcutIcon.setLayoutParams(lp);

        try {

            // The device row is keyed by MAC. A null result, from an unknown MAC, falls through to
            // the last else branch.
            ManageDevice mManageDevice = manageDeviceDao.queryForId(getItem(position).getDeviceMac());
            // The shortcut row is read again from the table. This object, not the list item,
            // collects the name, path and MAC that are saved at the end of the try block.
            ShortcutData mShortcutData = mShortcutDataDao.queryForId(getItem(position).getId());
            // For types 10027, 10028 and 10002 the action is the id of a SubIRTableData row, whose
            // icon lives under IR_DATA_PATH in a folder named by the MAC without colons. If that
            // row is missing, the name is cleared and the no-device icon is shown.
            if ((mManageDevice) != null && (((mManageDevice.getDeviceType() == DeviceType.RM_HOME) ||
                    (mManageDevice.getDeviceType() == DeviceType.RM_PRO) || (mManageDevice.getDeviceType() == DeviceType.RM2)))) {
                // IR tiles always get the plain background, and switch state is not consulted
                // here.
                viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg);
                // The shortcut's action value is used as the id of the SubIRTableData row for this
                // key.
                SubIRTableData mSubIRTableData = mSubIRTableDataDao.queryForId(getItem(position).getAction());
                if (mSubIRTableData != null && mManageDevice != null) {
                    mBitmapUtils.display(viewHolder.shortcutIcon, Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + File.separator
                            + mSubIRTableData.getIcon(), new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                            ((ImageView) arg0).setImageBitmap(arg2);
                        }

                        @Override
                        public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                            ((ImageView) arg0).setImageResource(R.drawable.err_no_device);
                        }
                    });

                    //名字为空时取原名字
                    if (TextUtils.isEmpty(mShortcutData.getName())) {
                        viewHolder.shortcutName.setText(mSubIRTableData.getName());
                        mShortcutData.setName(mSubIRTableData.getName());
                    } else
                        viewHolder.shortcutName.setText(mShortcutData.getName());
                    // The same path that was given to display is stored, so updateBitMaps can
                    // later clear that cache entry.
                    mShortcutData.setImgPath(Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + File.separator
                            + mSubIRTableData.getIcon());
                } else {
                    viewHolder.shortcutName.setText("");
                    viewHolder.shortcutIcon.setImageResource(R.drawable.err_no_device);
                }

            } else if ((mManageDevice) != null && (((mManageDevice.getDeviceType() == 0) || (mManageDevice.getDeviceType() == DeviceType.SP2_10A)
                    || (mManageDevice.getDeviceType() == DeviceType.SP2_16A) || (mManageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A)
                    || (mManageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A) || (mManageDevice.getDeviceType() == DeviceType.SP16A_IR)
                    || (mManageDevice.getDeviceType() == DeviceType.SP2_II_10A) || (mManageDevice.getDeviceType() == DeviceType.SP2_II_16A)
                    || (mManageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1) || (mManageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2)
                    || (mManageDevice.getDeviceType() == DeviceType.SWITCH1) || (mManageDevice.getDeviceType() == DeviceType.SWITCH2)
                    || (mManageDevice.getDeviceType() == DeviceType.NEW_SWITCH1) || (mManageDevice.getDeviceType() == DeviceType.NEW_SWITCH2)
                    || (mManageDevice.getDeviceType() == DeviceType.NEW_SWITCH3) || (mManageDevice.getDeviceType() == DeviceType.SL_MAIN_D800)
                    || (mManageDevice.getDeviceType() == DeviceType.SL_MAIN_D480) || (mManageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A)
                    || (mManageDevice.getDeviceType() == DeviceType.SL_SCENE_A) || (mManageDevice.getDeviceType() == DeviceType.S1)
                    || (mManageDevice.getDeviceType() == DeviceType.M1) || (mManageDevice.getDeviceType() == DeviceType.SL_SCENE_B)))) {
                // Switch and light types use one icon per device, named by the MAC without colons
                // plus ".png".
                mBitmapUtils.display(viewHolder.shortcutIcon, Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + ".png",
                        new BitmapLoadCallBack<View>() {

                            @Override
                            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                                ((ImageView) arg0).setImageBitmap(arg2);
                            }

                            @Override
                            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                                ((ImageView) arg0).setImageResource(R.drawable.err_no_device);
                            }
                        });

                // Unlike the IR and MS3 branches, this branch always replaces the shortcut's
                // stored name with the device name.
                viewHolder.shortcutName.setText(mManageDevice.getDeviceName());
                mShortcutData.setName(mManageDevice.getDeviceName());
                mShortcutData.setImgPath(Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + ".png");

                // For SWITCH2 the background is left as the layout or an earlier bind set it.
                // Other listed types show shortcut_bg2 when the list item's switchState is 1, and
                // shortcut_bg otherwise.
                if (mManageDevice.getDeviceType() != DeviceType.SWITCH2) {
                    if (getItem(position).switchState == 1) {
                        viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg2);
                    } else {
                        viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg);
                    }
                }

            } else if ((mManageDevice) != null && (mManageDevice.getDeviceType() == DeviceType.MS3)) {

                String urlString = "";
                String nameString = "";
                // The action is cast to int and selects a sub-unit: 0, 1 and 2 map to icons with
                // suffix 0 to 2 and default names K1 to K3, and 3 maps to suffix 3 and "USB". For
                // example, action 1 with an empty stored name gives <MAC without colons>1.png and
                // "K2".
                int subID = (int) getItem(position).getAction();
                switch (subID) {
                    case 0:
                        urlString = Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + 0 + ".png";
                        if (TextUtils.isEmpty(mShortcutData.getName()))
                            nameString = "K1";
                        else
                            nameString = mShortcutData.getName();

                        break;
                    case 1:
                        urlString = Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + 1 + ".png";
                        if (TextUtils.isEmpty(mShortcutData.getName()))
                            nameString = "K2";
                        else
                            nameString = mShortcutData.getName();
                        break;
                    case 2:
                        urlString = Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + 2 + ".png";
                        if (TextUtils.isEmpty(mShortcutData.getName()))
                            nameString = "K3";
                        else
                            nameString = mShortcutData.getName();
                        break;
                    case 3:
                        urlString = Settings.DEVICE_ICON_PATH + File.separator + CommonUnit.removeColon(mManageDevice.getDeviceMac()) + 3 + ".png";
                        if (TextUtils.isEmpty(mShortcutData.getName()))
                            nameString = "USB";
                        else
                            nameString = mShortcutData.getName();
                        break;

                    // Any other action value leaves both the path and the fallback name empty.
                    default:
                        break;
                }

                mBitmapUtils.display(viewHolder.shortcutIcon, urlString, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                        ((ImageView) arg0).setImageBitmap(arg2);
                    }

                    @Override
                    public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                        ((ImageView) arg0).setImageResource(R.drawable.err_no_device);
                    }
                });
                // Same rule as the IR branch: an empty stored name takes the fallback, and that
                // fallback is saved into the shortcut.
                if (TextUtils.isEmpty(mShortcutData.getName())) {
                    viewHolder.shortcutName.setText(nameString);
                    mShortcutData.setName(nameString);
                } else
                    viewHolder.shortcutName.setText(mShortcutData.getName());
                mShortcutData.setImgPath(urlString);

                // Every MS3 tile shows shortcut_bg2 when the list item's switchState is 1, and
                // shortcut_bg otherwise.
                if (getItem(position).switchState == 1) {
                    viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg2);
                } else {
                    viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg);
                }

            } else {
                // For an unknown device or an unlisted type, the tile gets an empty name, the
                // no-device icon and the plain background, and nothing is written back.
                viewHolder.shortcutName.setText("");
                viewHolder.shortcutIcon.setImageResource(R.drawable.err_no_device);
                viewHolder.shortcutBg.setBackgroundResource(R.drawable.shortcut_bg);
            }

            // This write runs on every bind that found a device, so the shortcut table keeps the
            // latest name, image path and MAC through createOrUpdate.
            if (mManageDevice != null) {
                mShortcutData.setDeviceMac(mManageDevice.getDeviceMac());
                mShortcutDataDao.createOrUpdate(mShortcutData);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    // 清除位图缓存
    public void updateBitMaps(int aId) {
        // Looks the shortcut up by id. If the row has a stored image path, that path is dropped
        // from both the disk and the memory cache, so the next display reads the file again. A
        // missing row or an empty path does nothing, and cache errors are ignored.
        ShortcutData mShortcutData = null;
        try {
            mShortcutData = mShortcutDataDao.queryById(aId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mShortcutData != null && !TextUtils.isEmpty(mShortcutData.getImgPath())) {
            try {
                mBitmapUtils.clearCache(mShortcutData.getImgPath());
                mBitmapUtils.clearMemoryCache(mShortcutData.getImgPath());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears the same caches using a shortcut object already at hand, skipping the lookup. A null
     * object or an empty path does nothing.
     */
    public void updateBitMaps(ShortcutData mData) {
        if (mData != null && !TextUtils.isEmpty(mData.getImgPath())) {
            try {
                mBitmapUtils.clearCache(mData.getImgPath());
                mBitmapUtils.clearMemoryCache(mData.getImgPath());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds the tile's views, found once per inflated layout and kept in its tag.
     */
    class ViewHolder {

        FrameLayout shortcutBg;
        ImageView shortcutIcon;
        TextView shortcutName;
        ImageView shortcutDel;
    }

}
