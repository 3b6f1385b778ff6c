package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.BitmapUtil;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends TitleActivity {
	
	private Context mContext;
	private GridView mSceneGridView;
	private GridView mShortcutGridView;
	private SceneListAdapter mSceneListAdapter;
	private ShortcutListAdapter mShortcutListAdapter;
	private List<SceneData> mSceneList = new ArrayList<SceneData>();
	private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();
	private boolean mEditStatus = true;
	
	/**
	 * Sends a launcher install-shortcut broadcast for one saved shortcut. Nothing happens when no
	 * device matches its MAC, and any exception, such as an unreadable icon, is only printed, so
	 * no shortcut is made.
	 */
	private void creatDeskTop(ShortcutData data){
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			ManageDevice tempManageDevice = manageDeviceDao.queryForId(data.getDeviceMac());
			if(tempManageDevice!=null){
				// A nonzero action is a SubIRTableData id, and the shortcut is named and iconed
				// after that IR entry. Zero means a shortcut to the device itself.
				if(data.getAction()!= 0){
					SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
					SubIRTableData mSubIRTableData = mSubIRTableDataDao.queryForId(data.getAction());
				
					final File fileicon = new File(Settings.IR_DATA_PATH+File.separator+
							CommonUnit.removeColon(tempManageDevice.getDeviceMac())+File.separator+mSubIRTableData.getIcon());
					Bitmap iconbm = BitmapUtil.getBitmapFromFile(fileicon);
					
					DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric);
			        // Low and medium density screens get a 48x48 px icon. Every other density gets
			        // 96x96.
			        if(metric.densityDpi==DisplayMetrics.DENSITY_LOW||metric.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 48, 48, true);
			        }else{
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 96, 96, true);
			        }
					Intent iconIntent = new Intent();
					iconIntent.setClass(mContext, WidgetDefalutActivty.class);
					iconIntent.setAction(Intent.ACTION_VIEW); 
					// WidgetDefalutActivty receives the shortcut id, the device id and, for IR
					// shortcuts, the IR entry id.
					iconIntent.putExtra(Intent.EXTRA_UID, data.getId()); 
					iconIntent.putExtra("INTENT_DEVICE", tempManageDevice.getId()); 
					iconIntent.putExtra("INTENT_SUB_RM", data.getAction()); 
					Intent showintent = new Intent();
					showintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
					showintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mSubIRTableData.getName());
					showintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbm);
					// Asks the launcher not to add a second icon with the same name and intent.
					showintent.putExtra("duplicate",false);
					showintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				
					// The toast is shown before the broadcast goes out, whether or not the
					// launcher installs the shortcut.
					Toast.makeText(mContext,R.string.create_success,Toast.LENGTH_SHORT).show();
					mContext.sendBroadcast(showintent);
				}else{
					// Device shortcuts use the device's own PNG, named after its MAC with colons
					// removed.
					final File fileicon = new File(Settings.DEVICE_ICON_PATH+File.separator+
							CommonUnit.removeColon(tempManageDevice.getDeviceMac())+".png");
					Bitmap iconbm = BitmapUtil.getBitmapFromFile(fileicon);
					DisplayMetrics metric = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metric);
			        if(metric.densityDpi==DisplayMetrics.DENSITY_LOW||metric.densityDpi==DisplayMetrics.DENSITY_MEDIUM){
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 48, 48, true);
			        }else{
			        	iconbm = Bitmap.createScaledBitmap(iconbm, 96, 96, true);
			        }
					Intent iconIntent = new Intent();
					iconIntent.setClass(mContext, WidgetDefalutActivty.class);
					iconIntent.setAction(Intent.ACTION_VIEW); 
					iconIntent.putExtra(Intent.EXTRA_UID, data.getId()); 
					iconIntent.putExtra("INTENT_DEVICE", tempManageDevice.getId()); 
					Intent showintent = new Intent();
					showintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
					showintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, tempManageDevice.getDeviceName());
					showintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconbm);
					showintent.putExtra("duplicate",false);
					showintent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					Toast.makeText(mContext,R.string.create_success,Toast.LENGTH_SHORT).show();
					mContext.sendBroadcast(showintent);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Renders each byte as two lowercase hex digits followed by a comma, trailing comma included.
	 * An empty array gives an empty string.
	 */
	public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer(); 
        for (int i =0; i < b.length; ++i) { 
                String stmp =Integer.toHexString(b[i]); 
                int len = stmp.length(); 
                // Integer.toHexString sign-extends negative bytes, so only the last two digits are
                // kept. For example, -1 gives "ffffffff", which becomes "ff", and 5 gives "5",
                // which becomes "05".
                if(len==1)
                	buffer.append("0").append(stmp);
                else if(len>2){
                	buffer.append(stmp.substring(len-2,len));
                }else
                	buffer.append(stmp); 
                buffer.append(",");
            }
            return buffer.toString(); 
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mEditStatus true is the normal view. False is edit mode, where delete buttons show.
			// Back leaves edit mode before it closes the screen.
			if(mEditStatus){
				finish();
				return true; 
			}else{
				mEditStatus = true;
				// The adapters are rebuilt because each one fixes its status flag at construction.
				mShortcutListAdapter =  new ShortcutListAdapter(mContext, 0,mShortcutList, getHelper(),mEditStatus);
				mSceneListAdapter = new SceneListAdapter(mContext, 0, mSceneList, getHelper(),mEditStatus);
				mShortcutGridView.setAdapter(mShortcutListAdapter);
				mSceneGridView.setAdapter(mSceneListAdapter);
				mShortcutListAdapter.notifyDataSetChanged();
				mSceneListAdapter.notifyDataSetChanged();
				updateTitleView(mEditStatus);
				return true;
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Grid adapter for scenes. A status of false shows a delete button on each cell.
	 */
	public class SceneListAdapter extends ArrayAdapter<SceneData>{

		private LayoutInflater mInflater;
		private Context mContext;
		private int pointsWidth;
		/**
		 * Cell height keeps a 612:192 ratio to the screen width. For example, P_WIDTH 1080 gives
		 * 1080/612*192 = 338.8, truncated to 338 px.
		 */
		private int photoHeight = (int)(((float)Settings.P_WIDTH/(float)612)*192);
		private BitmapUtils mBitmapUtils;
		private boolean mStatus;
		private SceneContentDataDao mSceneContentDataDao;
		
		/**
		 * This constructor leaves mStatus false, so delete buttons are visible. textViewResourceId
		 * is ignored and 0 is passed to the superclass.
		 */
		public SceneListAdapter(Context context, int textViewResourceId,
				List<SceneData> objects,DatabaseHelper helper) {
			super(context, 0, objects);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			pointsWidth = CommonUnit.dip2px(context, 5);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSceneContentDataDao = new SceneContentDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		public SceneListAdapter(Context context, int textViewResourceId,
				List<SceneData> objects,DatabaseHelper helper,boolean status) {
			super(context, 0, objects);
			mContext = context;
			mStatus = status;
			mInflater = LayoutInflater.from(context);
			pointsWidth = CommonUnit.dip2px(context, 5);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSceneContentDataDao = new SceneContentDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Item ids are positions, not database ids.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 视图容器类
		 *
		 */
		class ViewHolder {
			FrameLayout sceneLayout;
			LinearLayout subSceneLayout;
			ImageView sceneDel;
			TextView sceneName;
		}
		
		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) {
			// 视图容器对象
			final ViewHolder holder;
			// 通过判断是否可以重用
			if (convertView == null) {
				holder = new ViewHolder();
				// 获取布局文件视图
				convertView = mInflater.inflate(R.layout.scene_list_item_layout, parent, false);
				// 从视图中获取相应控件
				holder.sceneLayout = (FrameLayout) convertView.findViewById(R.id.scene_layout);
				holder.subSceneLayout = (LinearLayout) convertView.findViewById(R.id.sub_scene_layout);
				holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				holder.sceneDel = (ImageView) convertView.findViewById(R.id.btn_scene_del);
				// 设置视图Tag对象
				convertView.setTag(holder);
			} else {
				// 如果可以重用，则直接从视图Tag对象中获得
				holder = (ViewHolder) convertView.getTag();
			}
			if(!mStatus){
				holder.sceneDel.setVisibility(View.VISIBLE);
			}else{
				holder.sceneDel.setVisibility(View.GONE);
			}
			// The listener is reattached on every bind so that a recycled cell deletes the item at
			// its current position.
			holder.sceneDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SceneData data = (SceneData)((GridView)parent).getAdapter().getItem(position);
					deleteScene(data);
				}
			});
			
			//重新设置背景图片布局的高
			ViewGroup.LayoutParams params = holder.sceneLayout.getLayoutParams();
			params.height = photoHeight;
			holder.sceneLayout.setLayoutParams(params);
			//设置场景名字位置在视图的底部
			holder.sceneName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			//动态读取背景图片
			mBitmapUtils.display(holder.sceneLayout, Settings.SCENE_ICON_PATH+File.separator+getItem(position).getBackground(), new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					 holder.sceneLayout.setBackgroundDrawable(new BitmapDrawable(arg2));
				}
				
				// A missing or unreadable background falls back to the broken-shortcut drawable.
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					holder.sceneLayout.setBackgroundResource(R.drawable.break_short_cut);
				}
			});
			//设置场景名字
			holder.sceneName.setText(getItem(position).getName());
			//清空子场景显示视图
			holder.subSceneLayout.removeAllViews();
			//根据场景对象读取子场景数量
			try {
				// One white dot per scene content row. The container is cleared first, so recycled
				// cells do not keep earlier dots.
				for (int i=0;i<mSceneContentDataDao.querySceneContentBySceneId(getItem(position).getId()).size();i++) {
					//添加子场景显示点
					LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(pointsWidth,pointsWidth);
					// The dot size is 5 dp converted to pixels, but this margin is a raw 5 px.
					layoutparams.leftMargin = 5;
					ImageView point = new ImageView(mContext);
					point.setBackgroundResource(R.drawable.white_point);
					point.setLayoutParams(layoutparams);
					holder.subSceneLayout.addView(point);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	/**
	 * Grid adapter for shortcuts, with the same status meaning as the scene adapter.
	 */
	public class ShortcutListAdapter extends ArrayAdapter<ShortcutData>{

		private LayoutInflater mInflater;
		/**
		 * Cell height keeps a 608:182 ratio to the screen width. For example, P_WIDTH 1080 gives
		 * 1080/608*182 = 323.3, truncated to 323 px.
		 */
		private int photoHeight = (int)(((float)Settings.P_WIDTH/(float)608)*182);
		private boolean mStatus;
		private ManageDeviceDao manageDeviceDao;
		private ShortcutDataDao mShortcutDataDao;
		private BitmapUtils mBitmapUtils;
		private SubIRTableDataDao mSubIRTableDataDao;
		
		/**
		 * This constructor leaves mStatus false. If creating any DAO throws, the exception is
		 * printed and the remaining DAOs stay null.
		 */
		public ShortcutListAdapter(Context context, int textViewResourceId,
				List<ShortcutData> objects,DatabaseHelper helper) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			try {
				mSubIRTableDataDao = new SubIRTableDataDao(helper);
				manageDeviceDao = new ManageDeviceDao(helper);
				mShortcutDataDao = new ShortcutDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		public ShortcutListAdapter(Context context, int textViewResourceId,
				List<ShortcutData> objects,DatabaseHelper helper,boolean status) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
			mStatus = status;
			try {
				mSubIRTableDataDao = new SubIRTableDataDao(helper);
				manageDeviceDao = new ManageDeviceDao(helper);
				mShortcutDataDao = new ShortcutDataDao(helper);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
