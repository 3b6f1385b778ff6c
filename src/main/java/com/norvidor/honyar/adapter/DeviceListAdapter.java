/*
 * Binds a caller-owned list of ManageDevice records to list rows, reusing inflated rows through a
 * holder stored as the view tag. getView first resolves the row icon from a per-device PNG on
 * disk. If that file is missing, it writes a bundled drawable chosen by device type to that path,
 * then loads the image from the path through xUtils BitmapUtils. It then fills in the name and
 * maps the network state code to a status string. The state comes from either the static or the
 * instance lookup on BlNetworkUnit, and the lock icon is shown or hidden from the device's lock
 * value. toMacFormat is a separate string helper that does not depend on the list.
 */
package com.norvidor.honyar.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BlNetworkUnit;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows the device name, connection state and lock marker. The icon comes from a PNG
 * cached on disk, named from CommonUnit.removeColon applied to the device MAC.
 */
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Kept for its Resources, which every BitmapFactory.decodeResource call in getView needs to
	 * turn a drawable id into a bitmap before it is saved.
	 */
	private Context mContext;
	/**
	 * The constructor replaces this empty initial list with the caller's list, so a null argument
	 * makes getCount throw NullPointerException.
	 */
	private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
	private LayoutInflater mInflater;
	/**
	 * Obtained once per adapter and reused for every row; display takes a file path string and
	 * loads that image into the row's ImageView.
	 */
	private BitmapUtils mBitmapUtils;

	/**
	 * The list is held by reference, not copied. Changes made by the caller appear after
	 * notifyDataSetChanged.
	 */
	public DeviceListAdapter(Context context, List<ManageDevice> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDeviceList = list;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(mContext);
	}

	@Override
	public int getCount() {
		// The ListView asks only for positions 0 to size-1, so the mDeviceList.get(position) calls
		// in getView stay in range unless the list shrinks without notifyDataSetChanged.
		return mDeviceList.size();
	}

	@Override
	public ManageDevice getItem(int position) {
		// Returns the same element getView reads, so a click handler that uses getItem sees the
		// device shown in that row.
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a device when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		// The holder is stored as the view tag so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			// This branch runs only for a fresh row; every later bind of the same view takes the
			// getTag path instead.
			childViewHolder = new ChildViewHolder();
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied; the ListView gives the row its default parameters.
			convertView = mInflater.inflate(
					R.layout.subdevice_list_item_layout, null);
			childViewHolder.subdeviceItemBg = (LinearLayout) convertView
					.findViewById(R.id.subdevice_item_bg);
			childViewHolder.mDeviceIcon = (ImageView) convertView
					.findViewById(R.id.device_icon);
			childViewHolder.mDeviceState = (ImageView) convertView
					.findViewById(R.id.device_state2);
			childViewHolder.mDeviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			childViewHolder.mMac = (TextView) convertView
					.findViewById(R.id.device_mac);
            childViewHolder.mDeviceLock = (ImageView) convertView.findViewById(R.id.device_lock);
			convertView.setTag(childViewHolder);
		} else {
			// The cast holds because every view this method creates gets a ChildViewHolder tag
			// before it is returned.
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// The same expression (DEVICE_ICON_PATH, separator, removeColon of the MAC, ".png") is
		// rebuilt in each branch below and in both display calls. All copies must stay identical,
		// or the saved icon and the displayed path drift apart.
		File file_icon = new File(Settings.DEVICE_ICON_PATH + File.separator
				+ CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
		// If the file exists it is displayed. Otherwise the branches below write a default
		// icon to disk, and that saved icon is then displayed.
		if (file_icon.exists()) {
			// The path string is passed rather than file_icon, so BitmapUtils does its own loading
			// from disk.
			mBitmapUtils.display(childViewHolder.mDeviceIcon,
					Settings.DEVICE_ICON_PATH + File.separator
                            + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
		} else {
			// No cached icon yet: write the default icon for this device type
			if (mDeviceList.get(position).getDeviceType() == DeviceType.RM_HOME
					|| mDeviceList.get(position).getDeviceType() == DeviceType.RM_PRO
					|| mDeviceList.get(position).getDeviceType() == DeviceType.RM2) {
				// RM_HOME, RM_PRO and RM2 share icon_rm as their default.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.icon_rm),
						Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			} else if (mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_10A
					|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_10A
					|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_10A) {
				// Only these three 10A types get ico_sp2_10_bg. A type such as SP2_METER_II_10A
				// matches no icon branch and falls through to icon_a1.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.ico_sp2_10_bg),
						Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			} else if (mDeviceList.get(position).getDeviceType() == DeviceType.SP2_HONYAR_II_16A
					|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_16A
					|| mDeviceList.get(position).getDeviceType() == DeviceType.SP2_16A) {
				// The 16A counterparts get ico_sp2_16_bg. GDT_SP2_METER_II_16A also matches none
				// of the icon branches, so it falls through to icon_a1.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.ico_sp2_16_bg),
						Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			} else if (mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
					|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4
					|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
					|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER) {
				// In this group 20149 gets icon_ms3 as its main icon and the other three get
				// ico_meter_ms4. All four then get the same four extra icons.
				if (mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
						|| mDeviceList.get(position).getDeviceType() == DeviceType.GDT_MS4_METER) {
					// MS3USB_METER, MS4_METER and GDT_MS4_METER reach this branch.
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.ico_meter_ms4),
							Settings.DEVICE_ICON_PATH + File.separator
	                                + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
				} else {
					// The outer condition leaves only MS4 for this else, so MS4 gets icon_ms3 as
					// its main icon.
					FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3), 
																		Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
				}
				// These extra files go to IR_DATA_PATH with an "_N" suffix, e.g. "<mac>_3.png".
				// The 10019/20186 branch instead writes to DEVICE_ICON_PATH with a bare digit,
				// e.g. "<mac>3.png". Code that reads them must use the matching folder and name.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.IR_DATA_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"_3"+".png");
				// All four extra files decode the same icon_ms3_k drawable; only the suffix
				// differs.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
																	Settings.IR_DATA_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"_0"+".png");
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.IR_DATA_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"_1"+".png");
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.IR_DATA_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"_2"+".png");
			}else if(mDeviceList.get(position).getDeviceType() == DeviceType.MS3
					||  mDeviceList.get(position).getDeviceType() == DeviceType.NEW_MS4) {
				// The extras are written only when the main icon file is missing. If the main icon
				// already exists, the "0".."3" files are never recreated here.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
				// In this branch the "3" file gets icon_ms3_usb, while "0", "1" and "2" below get
				// icon_ms3_k.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_usb), 
						Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"3"+".png");
				
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"0"+".png");
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"1"+".png");
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ms3_k), 
						Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+"2"+".png");
				
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D800
					||  mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D480
					||  mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_A
					||  mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_B
					||  mDeviceList.get(position).getDeviceType() == DeviceType.NEW_LIGHT_A) {
				// All five lighting types share icon_sl.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sl), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH1) {
				// TOUCH_SWITCH1 has its own icon, separate from SWITCH1 and NEW_SWITCH1 further
				// down.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch1), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH2) {
				// TOUCH_SWITCH2 likewise has its own icon, separate from SWITCH2 and NEW_SWITCH2.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch2), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH3) {
				// NEW_SWITCH3 is the only three-way switch type in this chain.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_new_switch3), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH1
					|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH1) {
				// SWITCH1 and NEW_SWITCH1 share icon_switch_1.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_switch_1), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}
			else if(mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH2
					|| mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH2) {
				// SWITCH2 and NEW_SWITCH2 share icon_switch_2.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_switch_2), 
																	Settings.DEVICE_ICON_PATH +File.separator+CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac())+".png");
			}

			else {
				// Any type not listed above falls back to icon_a1.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(
								mContext.getResources(), R.drawable.icon_a1),
						Settings.DEVICE_ICON_PATH + File.separator
                                + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
			}
			// Reads back the path the branch above just wrote. On the next bind of this device,
			// file_icon.exists() takes the first branch and nothing is written again.
			mBitmapUtils.display(childViewHolder.mDeviceIcon,
					Settings.DEVICE_ICON_PATH + File.separator
                            + CommonUnit.removeColon(mDeviceList.get(position).getDeviceMac()) + ".png");
		}
		// Set on every bind, because a recycled row still shows the previous device's name.
		childViewHolder.mDeviceName.setText(mDeviceList.get(position)
				.getDeviceName());
		// Both branches of the inner type check assign state before the code reads it.
		int state;
		// When RmtApplaction.mBlNetworkUnit is null, the status shows "not initialized" and the
		// lock visibility is still set from the device.
		if(RmtApplaction.mBlNetworkUnit != null){
			// The types listed here get their state from the static
			// BlNetworkUnit.getDeviceNetState. All others use the instance method on
			// RmtApplaction.mBlNetworkUnit. Adding or removing a type here changes which lookup it
			// goes through.
			if(mDeviceList.get(position).getDeviceType() == DeviceType.SP2_10A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SL_SCENE_B
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D800
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SL_MAIN_D480
					  || mDeviceList.get(position).getDeviceType() == DeviceType.NEW_LIGHT_A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_16A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_10A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_II_16A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_10A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_II_16A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SPMINI
					  || mDeviceList.get(position).getDeviceType() == DeviceType.MS4
					  || mDeviceList.get(position).getDeviceType() == DeviceType.MS4_METER
					  || mDeviceList.get(position).getDeviceType() == DeviceType.MS3USB_METER
					  || mDeviceList.get(position).getDeviceType() == DeviceType.NEW_MS4
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH2
					  || mDeviceList.get(position).getDeviceType() == DeviceType.SWITCH1
					  || mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH1
					  || mDeviceList.get(position).getDeviceType() == DeviceType.TOUCH_SWITCH2
					  || mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH1
					  || mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH2
					  || mDeviceList.get(position).getDeviceType() == DeviceType.NEW_SWITCH3
					  || mDeviceList.get(position).getDeviceType() == DeviceType.RM_HOME
					  || mDeviceList.get(position).getDeviceType() == DeviceType.RM_PRO
					  || mDeviceList.get(position).getDeviceType() == DeviceType.RM2
					  || mDeviceList.get(position).getDeviceType() == DeviceType.MS3
					  || mDeviceList.get(position).getDeviceType() == DeviceType.M1
					  || mDeviceList.get(position).getDeviceType() == DeviceType.S1) { 
				// The static lookup is keyed only by the MAC string, even though the instance in
				// RmtApplaction.mBlNetworkUnit is known to be non-null here.
				state = BlNetworkUnit.getDeviceNetState(mDeviceList
						.get(position).getDeviceMac());
			}else{
				  // Types missing from the list above come here, e.g. SP2_HONYAR_II_10A or
				  // GDT_MS4_METER.
				  state = RmtApplaction.mBlNetworkUnit.getDeviceNetState(mDeviceList
							.get(position).getDeviceMac());
			}

			// 3: offline, 1: local, 0: not initialized, otherwise remote
			if (state == 3) {
				// Each of the four outcomes sets the text, so a recycled row never keeps the
				// previous device's status.
				childViewHolder.mMac.setText(R.string.device_status_offline);
			} else {
				// Checked only after state 3 is ruled out. The order does not matter, since the
				// codes are distinct values.
				if (state == 1) {
					childViewHolder.mMac.setText(R.string.device_status_local);
				} else if (state == 0){
					childViewHolder.mMac.setText(R.string.device_status_not_init);
				}else{
					// Any other code, such as 2 or a negative value, is shown as remote.
					childViewHolder.mMac
					.setText(R.string.device_status_remote);
				}
			}
			
			// The lock is hidden only when getDeviceLock() is 0. Any other value shows it.
			if(mDeviceList.get(position).getDeviceLock() == 0) {
				// Visibility is set in both branches so a recycled row does not carry over the
				// previous device's lock state.
				childViewHolder.mDeviceLock.setVisibility(View.GONE);
			} else {
				childViewHolder.mDeviceLock.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a network unit, no lookup runs and the state code is never read.
			childViewHolder.mMac.setText(R.string.device_status_not_init);
			// Uses the same zero-means-hidden rule as the connected branch above.
			childViewHolder.mDeviceLock.setVisibility(mDeviceList.get(position).getDeviceLock() == 0
					? View.GONE : View.VISIBLE);
		}
		// This is either the newly inflated row or the recycled convertView, now bound to this
		// position.
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder also keeps a reference to its adapter. It holds the
	 * row's child views, which getView finds once per inflated row.
	 */
	class ChildViewHolder {
		LinearLayout subdeviceItemBg;
		ImageView mDeviceIcon;
		ImageView mDeviceState;
		ImageView mDeviceLock;
		TextView mDeviceName;
		TextView mMac;
	}

	/**
	 * Inserts ':' after every two characters, e.g. "aabbccddeeff" becomes "aa:bb:cc:dd:ee:ff".
	 * Integer division drops a trailing odd character ("abc" becomes "ab"). An empty string gives
	 * "", and null throws NullPointerException.
	 */
	public String toMacFormat(String mac) {
		// Starts empty, so an input shorter than two characters returns "" because the loop body
		// never runs.
		String formatted = "";
		// mac.length() / 2 is the number of complete pairs, e.g. 7 characters give 3 pairs and the
		// seventh is never read.
		for (int i = 0; i < mac.length() / 2; i++) {
			// Only the final pair skips the colon. For "aabbcc": i=0 adds "aa:", i=1 adds "bb:",
			// and i=2 equals 6/2-1, so it adds "cc", giving "aa:bb:cc".
			if (i == mac.length() / 2 - 1) {
				// For a two-character input, i=0 is already the last pair, so "ab" comes back with
				// no colon.
				formatted += mac.substring(i * 2, i * 2 + 2);
			} else {
				formatted += mac.substring(i * 2, i * 2 + 2) + ":";
			}
		}
		// Each += builds a new String; with a MAC-length input this is only a few pairs.
		return formatted;
	}
}
