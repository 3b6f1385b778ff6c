package com.norvidor.honyar.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.ByteResult;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;

/**
 * 快捷方式
 */
public class ShortcutActivity extends TitleActivity {

	private PullToRefreshScrollView mPullRefreshScrollView;
	private SceneListAdapter mSceneListAdapter;
	
	/**
	 * Grid adapter for shortcuts. Each bind picks an icon path and a default name from the linked
	 * device's type and the shortcut's action, then writes both back to the shortcut row.
	 */
	public class ShortcutListAdapter extends ArrayAdapter<ShortcutData> {
	
		
		private LayoutInflater mInflater;
		private BitmapUtils mBitmapUtils;
		private ShortcutDataDao mShortcutDataDao;
		private ManageDeviceDao manageDeviceDao;
		private SubIRTableDataDao mSubIRTableDataDao;
		private boolean mStatus;
		// Icon size scaled from a 608px-wide design to the screen width
		private int photoHeight = (int) (Settings.P_WIDTH / 608.0F * 182.0F);
		
		class ViewHolder {
			TextView shortcutName;
			FrameLayout shortcutBg;
			ImageView shortcutIcon;
			ImageView shortcutDel;
			ImageView shortcutViewState;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shortcut_list_item_layout, parent, false);
				viewHolder.shortcutName = (TextView) convertView.findViewById(R.id.shortcut_name);
				viewHolder.shortcutBg = (FrameLayout) convertView.findViewById(R.id.shortcut_layout);
				viewHolder.shortcutIcon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
				viewHolder.shortcutDel = (ImageView) convertView.findViewById(R.id.btn_del);
				viewHolder.shortcutViewState = (ImageView) convertView.findViewById(R.id.view_state);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// When mStatus is false the delete button shows instead of the state indicator. The IR
			// branch below hides the indicator again for its own device types.
			if (!mStatus) {
				viewHolder.shortcutDel.setVisibility(View.VISIBLE);
				viewHolder.shortcutViewState.setVisibility(View.GONE);
			} else {
				viewHolder.shortcutDel.setVisibility(View.GONE);
				viewHolder.shortcutViewState.setVisibility(View.VISIBLE);
			}
			
			// A new listener is set on every bind, so a recycled view deletes the item at its
			// current position, not the one it was first made for. The cast requires the parent to
			// be a GridView.
			viewHolder.shortcutDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShortcutData shortcutData = (ShortcutData) ((GridView)parent).getAdapter().getItem(position);
					deleteShortcut(shortcutData);
				}
			});
			
			
			// The same LayoutParams object goes to both the frame and the icon, so both become
			// squares of photoHeight. For example, P_WIDTH 1080 gives 1080 / 608 * 182 = 323.29,
			// which truncates to 323 px.
			ViewGroup.LayoutParams layoutParams = viewHolder.shortcutBg.getLayoutParams();
			layoutParams.height = photoHeight;
			layoutParams.width = photoHeight;
			viewHolder.shortcutBg.setLayoutParams(layoutParams);
			viewHolder.shortcutIcon.setLayoutParams(layoutParams);
			
			viewHolder.shortcutName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			// On SQLException nothing after the failing query runs. The recycled view then keeps
			// whatever icon, name and indicator it showed before.
			try {
				ManageDevice manageDevice = manageDeviceDao.queryForId(getItem(position).getDeviceMac());
				// The row is read again from the database rather than taken from getItem, and the
				// name and path are set on this copy. Only the copy reaches createOrUpdate below.
				ShortcutData mShortcutData = mShortcutDataDao.queryForId(getItem(position).getId());
				// IR device types: the icon comes from the IR table entry whose id is the
				// shortcut's action. The on/off indicator is never shown for these types.
				if ((manageDevice != null && (manageDevice.getDeviceType() == 0x272B || manageDevice.getDeviceType() == 0x272C
						|| manageDevice.getDeviceType() == 0x2712))) {
					viewHolder.shortcutViewState.setVisibility(View.GONE);
					SubIRTableData subIRTableData = mSubIRTableDataDao.queryForId(getItem(position).getAction());
					if (subIRTableData != null && manageDevice != null) {
						// A failed load falls back to err_no_device. If no IR entry is found,
						// neither the icon nor the name is set, and the recycled view keeps its
						// previous content.
						mBitmapUtils.display(viewHolder.shortcutIcon, Settings.IR_DATA_PATH + File.separator
										+ CommonUnit.removeColon(manageDevice.getDeviceMac())+ File.separator 
										+ subIRTableData.getIcon(), new BitmapLoadCallBack<View>() {
									@Override
									public void onLoadCompleted(View widget, String url,
											Bitmap bitmap,
											BitmapDisplayConfig config,
											BitmapLoadFrom from) {
										ImageView imageWidget = (ImageView) widget;
										imageWidget.setImageBitmap(bitmap);
									}

									@Override
									public void onLoadFailed(View widget, String url,
											Drawable drawable) {
										ImageView imageWidget = (ImageView) widget;
										imageWidget.setImageResource(R.drawable.err_no_device);
									}
								});
						
						
						// A name already stored on the shortcut always wins. The IR entry's name
						// is only used, and saved, when the stored name is empty.
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							viewHolder.shortcutName.setText(subIRTableData.getName());
							mShortcutData.setName(subIRTableData.getName());
						} else {
							viewHolder.shortcutName.setText(mShortcutData.getName());
						}
						// The image path is stored so updateBitMaps can later clear this exact
						// cache entry.
						mShortcutData.setImgPath(Settings.IR_DATA_PATH + File.separator
								+ CommonUnit.removeColon(manageDevice.getDeviceMac())+ File.separator 
								+ subIRTableData.getIcon());
					}
				} else if ((manageDevice != null && (manageDevice.getDeviceType() == 0
						|| manageDevice.getDeviceType() == 0x2719 || manageDevice.getDeviceType() == 0x271A
						|| manageDevice.getDeviceType() == 0x7919 || manageDevice.getDeviceType() == 0x791A
						|| manageDevice.getDeviceType() == 0x4F39 || manageDevice.getDeviceType() == 0x4F3A
						|| manageDevice.getDeviceType() == 0x4F5A || manageDevice.getDeviceType() == 0x4F18
						|| manageDevice.getDeviceType() == 0x4F19 || manageDevice.getDeviceType() == 0x2778
						|| manageDevice.getDeviceType() == 0x2779 || manageDevice.getDeviceType() == 0x2780
						|| manageDevice.getDeviceType() == 0x2781 || manageDevice.getDeviceType() == 0x4F37
						|| manageDevice.getDeviceType() == 0x4F38 || manageDevice.getDeviceType() == 0x271B
						|| manageDevice.getDeviceType() == 0x271C || manageDevice.getDeviceType() == 0x4EE6
						|| manageDevice.getDeviceType() == 0x4EEE || manageDevice.getDeviceType() == 0x4EEF
						|| manageDevice.getDeviceType() == 0x2726 || manageDevice.getDeviceType() == 0x2727
						|| manageDevice.getDeviceType() == 0x4ED3 || manageDevice.getDeviceType() == 0x2724
						|| manageDevice.getDeviceType() == 0x2725 || manageDevice.getDeviceType() == 0x2722
						|| manageDevice.getDeviceType() == 0x271F))) {
					// Plain device types use the device's own icon, named after its MAC passed
					// through CommonUnit.removeColon. The device name always overwrites the
					// shortcut name here.
					mBitmapUtils.display(viewHolder.shortcutIcon, 
							Settings.DEVICE_ICON_PATH+File.separator
							+CommonUnit.removeColon(manageDevice.getDeviceMac())+".png",
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.err_no_device);
								}
							});
					viewHolder.shortcutName.setText(manageDevice.getDeviceName());
					mShortcutData.setName(manageDevice.getDeviceName());
					mShortcutData.setImgPath(Settings.DEVICE_ICON_PATH+File.separator
							+CommonUnit.removeColon(manageDevice.getDeviceMac())+".png");
					// For these types switchState 1 and 3 both show as on. The branches below
					// treat only 1 as on.
					if (getItem(position).switchState == 1 ||
							getItem(position).switchState == 3) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				} else if (manageDevice != null && manageDevice.getDeviceType() == 0x2723) {
					// Actions 0 to 3 map to per-socket images _0.png to _3.png with defaults K1,
					// K2, K3 and USB. Any other action uses the whole-device icon.
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					switch (action) {
					case 0:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "USB";
						} else {
							name = mShortcutData.getName();
						}
						break;
					// Actions 4 and 5 set neither a path nor a default name, so both stay empty
					// strings.
					case 4: case 5: break;
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u4e09\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon, 
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.err_no_device);
								}
							});
					// The default name chosen in the switch is only shown and saved when no name
					// is stored yet.
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				} else if ((manageDevice != null && (manageDevice.getDeviceType() == 0x4EB5
				        || manageDevice.getDeviceType() == 0x4F1B
						|| manageDevice.getDeviceType() == 0x4EF7
						|| manageDevice.getDeviceType() == 0x4EF6))) {
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					// Here actions start at 1, so action 1 maps to _0.png and action 4 to _3.png.
					// Action 0 falls to the default whole-device icon.
					switch (action) {
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					case 4: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "S4";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u56db\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon,
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									// Failed loads for these types fall back to icon_ms3 instead
									// of err_no_device.
									imageWidget.setImageResource(R.drawable.icon_ms3);
								}
							});
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				}
				else if (manageDevice != null && (manageDevice.getDeviceType() == 0x4EDA )) {
					int action = (int)getItem(position).getAction();
					String dataPath = "";
					String name = "";
					// Same offset-by-one mapping as the branch above (action 1 gives _0.png), with
					// the K1, K2, K3 and USB defaults.
					switch (action) {
					case 1:
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_0.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K1";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 2: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_1.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 3: 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_2.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "K3";
						} else {
							name = mShortcutData.getName();
						}
						break;
					case 4: { 
						dataPath = Settings.IR_DATA_PATH + File.separator
						+ CommonUnit.removeColon(manageDevice.getDeviceMac()) + "_3.png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
							name = "USB";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					default:
						dataPath = Settings.DEVICE_ICON_PATH+File.separator
						+CommonUnit.removeColon(manageDevice.getDeviceMac()) + ".png";
						if (TextUtils.isEmpty(mShortcutData.getName())) {
						    name = "\u56db\u4f4d\u6392\u63d2";
						} else {
							name = mShortcutData.getName();
						}
						break;
					}
					mBitmapUtils.display(viewHolder.shortcutIcon,
							dataPath,
							new BitmapLoadCallBack<View>() {
								@Override
								public void onLoadCompleted(View widget, String url,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View widget, String url,
										Drawable drawable) {
									ImageView imageWidget = (ImageView) widget;
									imageWidget.setImageResource(R.drawable.icon_ms3);
								}
							});
					if (TextUtils.isEmpty(mShortcutData.getName())) {
						viewHolder.shortcutName.setText(name);
						mShortcutData.setName(name);
					} else {
						viewHolder.shortcutName.setText(mShortcutData.getName());
					}
					mShortcutData.setImgPath(dataPath);
					if (getItem(position).switchState == 1) {
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_on);
					} else {  
						viewHolder.shortcutViewState.setImageResource(R.drawable.view_state_off);
					}
				}
				
				// Nothing is saved when the device is missing. The MAC is copied from the device
				// row, so the saved shortcut stays keyed to it.
				if (manageDevice != null) {
					mShortcutData.setDeviceMac(manageDevice.getDeviceMac());
					mShortcutDataDao.createOrUpdate(mShortcutData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	
		
		/**
		 * Clears the disk and memory cache entries for the shortcut's stored image path, so a file
		 * rewritten at the same path is loaded again on the next bind. It does nothing if the row
		 * is missing or the path is empty, and cache errors are ignored.
		 */
		public void updateBitMaps(int id) {
			ShortcutData mShortcutData = null;
			try {
				mShortcutData = mShortcutDataDao.queryById(id);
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
		 * Same cache clearing as above, using the given object's path without a database lookup.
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
	}
	
	/**
	 * Any message on this handler ends the pull-to-refresh animation and redraws
	 * mSceneListAdapter. The message content is ignored, and it runs on whichever looper was
	 * passed in.
	 */
	class PullRefrshHander extends Handler {
		
		public PullRefrshHander(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullRefreshScrollView.onRefreshComplete();
			mSceneListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Callback that receives the raw SendDataResultInfo of a send.
	 */
	public interface LoginSp1Rm1Listener {
		public void callBack(SendDataResultInfo result);
	}
	
	/**
	 * Callback that receives a ByteResult.
	 */
	public interface QuerySp2Rm2Listener {
		public void callBack(ByteResult result);
	}
	
	/**
	 * Callback that receives a ByteResult for a switch query.
	 */
	public interface QuerySwitchListener {
		public void callBack(ByteResult result);
	}
}
