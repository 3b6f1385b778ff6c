/*
 * Edits the ordered list of actions that make up one scene, passed in as INTENT_SCENE, and saves
 * it back to the database. On start the scene's rows are loaded into mSceneContentDataList, and
 * SceneContentAdapter shows that same list object with a number, a name, a delay and an icon for
 * each row. Adding an entry or resetting one goes through SelectDeviceActivity, and the result is
 * routed by mEditPosition. Renames, delay changes and deletes touch only the in-memory list.
 * Nothing reaches the database until Save runs SaveSceneContentTask, which replaces every stored
 * row for the scene id and then closes the screen.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.LocalImageLoader;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.ManageDeviceDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.dao.SceneContentDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneContentData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on TitleActivity for the title bar, the back and Save button helpers, and getHelper,
 * which supplies the database helper for every DAO built here.
 */
public class SceneEditActivity extends TitleActivity{
	
	/**
	 * Sentinel stored in mEditPosition meaning "append a new scene entry" instead of "edit the
	 * entry at this index". No list position can reach Integer.MAX_VALUE. It is also passed to
	 * startActivityForResult as the request code.
	 */
	private final static int ADD_TAG = Integer.MAX_VALUE;
	
	/**
	 * The single working copy of the scene's entries. The adapter, the dialogs, both result
	 * handlers and the save task all read or change this one object, and its order is both the
	 * display order and the order rows are written in.
	 */
	private List<SceneContentData> mSceneContentDataList = new ArrayList<SceneContentData>();
	
	/**
	 * Shown or hidden by initView, depending on whether the scene appears in the go-home and
	 * out-home tables.
	 */
	private ImageView mIconAutoHome, mIconAutoAway;
	private Button mNextButton;
	/**
	 * mGuideLayout is the empty-scene screen and mContentLayout holds the list; querySceneContent
	 * and the Next button switch between them. mSceneAtuoEditLayout opens SceneAutoEditActivity.
	 */
	private RelativeLayout mGuideLayout, mSceneAtuoEditLayout;
	private FrameLayout mContentLayout;
	private ListView mSceneContentListView;
	private SceneContentAdapter mSceneContentAdapter;
	private SceneData mSceneData;
	private Button mAddSceneContentButton;
	private BorderScrollView mScrollView;
	//记录点击编辑的position
	private int mEditPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_edit_layout);
		setBackVisible();
		// INTENT_SCENE is required; its id scopes every query and the save.
		mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
		setTitle(mSceneData.getName());
		
		// Views have to be looked up first, because setListener and querySceneContent both use the
		// fields that findView fills.
		findView();
		setListener();
		// Fills the list and picks guide or editor layout before the adapter is attached.
		querySceneContent();
		
		// The adapter wraps mSceneContentDataList itself, so any later change to the list needs
		// notifyDataSetChanged.
		mSceneContentAdapter = new SceneContentAdapter(this, 0, mSceneContentDataList);
		mSceneContentListView.setAdapter(mSceneContentAdapter);
	}
	
	@Override  
	public void onPause() { 
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume for session tracking.
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		mIconAutoHome = (ImageView) findViewById(R.id.scene_auto_home);
		mIconAutoAway = (ImageView) findViewById(R.id.scene_auto_away);
		mNextButton = (Button) findViewById(R.id.btn_next);
		mGuideLayout = (RelativeLayout) findViewById(R.id.scene_add);
		mAddSceneContentButton = (Button) findViewById(R.id.btn_add_scene_content);
		mSceneAtuoEditLayout = (RelativeLayout) findViewById(R.id.scene_auto_edit_layout);
		mContentLayout = (FrameLayout) findViewById(R.id.content_layout);
		mScrollView = (BorderScrollView) findViewById(R.id.scroll_view);
		mSceneContentListView = (ListView) findViewById(R.id.scenecontent_listview);
	}
	
	private void setListener() {
		// Only shown on the empty-scene guide, where querySceneContent has hidden Save.
		mNextButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Leaves the empty-scene guide and opens the editor with Save enabled.
				mGuideLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				setSaveButtonVisible();
			}
		});
		setSaveButtonOnClick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Each press starts a new task; the task finishes the activity when done.
				new SaveSceneContentTask().execute();
			}
		});
		
		mAddSceneContentButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A null entry together with ADD_TAG tells the picker and the result handlers that
				// a new entry is wanted.
				toDeviceActivity(null, ADD_TAG);
			}
		});
		
		// Auto home/away settings are edited on another screen. The icons are refreshed when this
		// screen resumes.
		mSceneAtuoEditLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SceneEditActivity.this, SceneAutoEditActivity.class);
				intent.putExtra("INTENT_SCENE", mSceneData);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		// Returning true consumes the long press, so no ordinary item click follows it.
		mSceneContentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				showDialong(position);
				return true;
			}
		});
	}
	
	/**
	 * The position is captured when the dialog is built and used once a choice is made, so it
	 * indexes the list as it was at the long press.
	 */
	private void showDialong(final int position){
		List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();
		BLGrildAlert.BLGrildItem reseItem = new BLGrildAlert.BLGrildItem();
		reseItem.setIconResId(R.drawable.btn_study_home_icon);
		reseItem.setNameResId(R.string.reset);
		BLGrildAlert.BLGrildItem editItem = new BLGrildAlert.BLGrildItem();
		editItem.setIconResId(R.drawable.btn_edit_icon);
		editItem.setNameResId(R.string.edit);
		BLGrildAlert.BLGrildItem deleteItem = new BLGrildAlert.BLGrildItem();
		deleteItem.setIconResId(R.drawable.btn_delete_icon);
		deleteItem.setNameResId(R.string.delete);
		list.add(reseItem);
		list.add(editItem);
		list.add(deleteItem);
		BLGrildAlert.showAlert(SceneEditActivity.this, null, list, new BLGrildAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// The indices follow the order the items were added above: 0 = reset (pick a new
				// device or action for this entry), 1 = rename, 2 = delete.
				switch(whichButton){
				case 0:
					// Passing the real index makes the picker's result overwrite this entry rather
					// than append one.
					toDeviceActivity(mSceneContentDataList.get(position),position);
					break;
				case 1:
					editItemName(mSceneContentDataList.get(position));
					break;
				case 2:
					deleteItem(position);
					break;
				}
			}
		}).show();
	}
	
	/**
	 * The dialog opens with the entry's current name; the same entry object is then changed in
	 * place.
	 */
	private void editItemName(final SceneContentData sceneContentData) {
		BLAlert.showEditAlert(this, sceneContentData.getName(), new BLAlert.OnAlertClick() {
			
			@Override
			public void onClick(String value) {
				// Empty names are rejected. An accepted name changes only the in-memory entry
				// until saved.
				if(TextUtils.isEmpty(value)){
					Toast.makeText(SceneEditActivity.this, "名称不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					sceneContentData.setName(value);
					mSceneContentAdapter.notifyDataSetChanged();
				}
			}
		}).show();			
	}
	/**
	 * Asks for confirmation before removing the entry at position from the list.
	 */
	private void deleteItem(final int position){
		BLAlert.showAlert(SceneEditActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Only button 0, the confirmation, removes the entry. The change stays in memory
				// until the save task runs.
				switch(whichButton){
				case 0:
					mSceneContentDataList.remove(position);
					mSceneContentAdapter.notifyDataSetChanged();
					// When fewer than four entries remain, setTitleVisible is called.
					if(mSceneContentDataList.size() < 4){
						setTitleVisible();
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Runs the database rewrite off the UI thread, with a progress dialog shown from onPreExecute
	 * until onPostExecute.
	 */
	class SaveSceneContentTask extends AsyncTask<Void, Void, Void> {
		
		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built in onPreExecute, which runs on the UI thread, and dismissed in onPostExecute.
			myProgressDialog = MyProgressDialog.createDialog(SceneEditActivity.this);
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}
		
		/**
		 * Saving replaces the whole scene: every stored row for this scene id is deleted, then
		 * each in-memory entry is written again. Entries removed from the list therefore disappear
		 * from the database. An SQLException is only printed, and onPostExecute still closes the
		 * screen.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				// The delete has to come before the writes; otherwise rows removed from the list
				// would stay in the table.
				sceneContentDataDao.deleteSceneContentBySceneId(mSceneData.getId());
				for (SceneContentData sceneContentData : mSceneContentDataList) {
					sceneContentDataDao.createOrUpdate(sceneContentData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Runs after the background work whether or not it raised an exception, so the screen
			// closes either way.
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
	}
	
	/**
	 * Binds each entry to a row. It looks up the entry's device by MAC, then picks an icon file
	 * from the device type, the sub-device id or the learned IR button, and loads it
	 * asynchronously into the row.
	 */
	class SceneContentAdapter extends ArrayAdapter<SceneContentData> {
		private ManageDeviceDao mManageDeviceDao;
		private ButtonDataDao mButtonDataDao;
		private SubIRTableDataDao mSubIRTableDataDao;
		private LayoutInflater mInflater;
		private Context mContext;
		private LocalImageLoader mLocalImageLoader;

		public SceneContentAdapter(Context context, int resource,
				List<SceneContentData> objects) {
			// The resource argument is ignored and 0 is passed on, because getView always inflates
			// its own layout.
			super(context, 0, objects);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mLocalImageLoader = new LocalImageLoader();
			try {
				mManageDeviceDao = new ManageDeviceDao(getHelper());
				mButtonDataDao = new ButtonDataDao(getHelper());
				mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Ids are just positions; entries are not identified by database id here.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches each row's child views in the row's tag so that a recycled row skips
		 * findViewById.
		 */
		class ViewHolder{
			TextView sceneItemName, sceneItemTime;
			TextView sceneItemText;
			ImageView sceneItemIcon;
		}
		
		/**
		 * "#0.00" always prints one or more integer digits and exactly two decimals, e.g. 0.5 ->
		 * "0.50", 12.0 -> "12.00".
		 */
		private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Inflates a row only when there is no recycled view to reuse; otherwise the cached
			// holder is taken from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scene_content_list_item_layout, parent, false);
				viewHolder.sceneItemName = (TextView) convertView.findViewById(R.id.sceneItemName);
				viewHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.sceneItemTime);
				viewHolder.sceneItemText = (TextView) convertView.findViewById(R.id.scene_item);
				viewHolder.sceneItemIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// The device table is queried by the entry's MAC as its id. A null result skips
				// every icon branch below and leaves a device-less name as it is.
				ManageDevice manageDevice = mManageDeviceDao.queryForId(getItem(position).getDeviceMac());
				// Rows are numbered from 1 in list order, which is also the order used when
				// saving.
				viewHolder.sceneItemText.setText(String.valueOf(position + 1));
				String itemName = getItem(position).getName();
				// An entry with an empty name shows the device name instead, but only when the
				// device row exists.
				viewHolder.sceneItemName.setText(TextUtils.isEmpty(itemName) && manageDevice != null ? manageDevice.getDeviceName() : itemName);
				// Delay is stored in milliseconds and shown in seconds with two decimals, e.g.
				// 1500 -> "1.50".
				viewHolder.sceneItemTime.setText(mContext.getString(
						R.string.format_scene_time, 
						decimalFormat.format(getItem(position).getDelay() / 1000.0f)));
				
				// Device types shown with their own device icon
				if (manageDevice != null && 
						(manageDevice.getDeviceType() == 0
						|| manageDevice.getDeviceType() == DeviceType.SP2_10A
						|| manageDevice.getDeviceType() == DeviceType.SP2_16A
						|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_10A
						|| manageDevice.getDeviceType() == DeviceType.SP2_HONYAR_II_16A
						|| manageDevice.getDeviceType() == DeviceType.SP16A_IR
						|| manageDevice.getDeviceType() == DeviceType.SP2_II_10A
						|| manageDevice.getDeviceType() == DeviceType.SP2_II_16A
						|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_10A
						|| manageDevice.getDeviceType() == DeviceType.GDT_SP2_METER_II_16A
						|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_10A
						|| manageDevice.getDeviceType() == DeviceType.SP2_METER_II_16A
						|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_10A
						|| manageDevice.getDeviceType() == DeviceType.SP2_METER_HONYAR_II_16A
						|| manageDevice.getDeviceType() == DeviceType.SWITCH1
						|| manageDevice.getDeviceType() == DeviceType.SWITCH2
						|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH1
						|| manageDevice.getDeviceType() == DeviceType.TOUCH_SWITCH2
						|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH1
						|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH2
						|| manageDevice.getDeviceType() == DeviceType.NEW_SWITCH3
						|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D800
						|| manageDevice.getDeviceType() == DeviceType.SL_MAIN_D480
						|| manageDevice.getDeviceType() == DeviceType.NEW_LIGHT_A
						|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_A
						|| manageDevice.getDeviceType() == DeviceType.SL_SCENE_B
						|| manageDevice.getDeviceType() == DeviceType.RM_HOME
						|| manageDevice.getDeviceType() == DeviceType.RM_PRO
						|| manageDevice.getDeviceType() == DeviceType.RM2
     					)) {
					// The device icon file is named by the MAC with the colons removed, e.g.
					// "<DEVICE_ICON_PATH>/AABBCCDDEEFF.png".
					mLocalImageLoader.loadImage(Settings.DEVICE_ICON_PATH
							+ File.separator
							+ CommonUnit.removeColon(manageDevice.getDeviceMac())
							+ ".png", viewHolder.sceneItemIcon,
							new LocalImageLoader.OnLoadListener() {
								@Override
								public void onLoad(Bitmap bitmap,
										View targetView) {
									// A file that does not load gives a null bitmap, and then the
									// icon view is left untouched.
									if (bitmap != null) {
										targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								}
							});
				} else if (manageDevice != null && manageDevice.getDeviceType() == DeviceType.MS3) {
					String urlString="";
					// For type 10019, sub-device ids 0-3 map directly to the IR image with the
					// same suffix ("_0" to "_3"). Ids 4 and 5 use the device icon.
					switch (mSceneContentAdapter.getItem(position).getSubDevId()) {
					case 0:
						urlString=Settings.IR_DATA_PATH+ File.separator+
								CommonUnit.removeColon(manageDevice.getDeviceMac())+"_0.png";
						break;
					case 1:
						urlString=Settings.IR_DATA_PATH+ File.separator+
								CommonUnit.removeColon(manageDevice.getDeviceMac())+"_1.png";
						break;
					case 2:
						urlString=Settings.IR_DATA_PATH+ File.separator+
								CommonUnit.removeColon(manageDevice.getDeviceMac())+"_2.png";
						break;
					case 3:
						urlString=Settings.IR_DATA_PATH+ File.separator+
								CommonUnit.removeColon(manageDevice.getDeviceMac())+"_3.png";
						break;
					case 4:
						urlString=Settings.DEVICE_ICON_PATH
								+ File.separator
								+ CommonUnit.removeColon(manageDevice.getDeviceMac())
								+ ".png";
						break;	
					case 5:
						urlString=Settings.DEVICE_ICON_PATH
								+ File.separator
								+ CommonUnit.removeColon(manageDevice.getDeviceMac())
								+ ".png";
						break;
					}
					// Loads whichever path the switch above chose for this sub-device.
					mLocalImageLoader.loadImage(
						urlString, viewHolder.sceneItemIcon, new LocalImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap,View targetView) {
								if (bitmap != null) {
									targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							}
						});
				} else if (manageDevice != null && 
						(manageDevice.getDeviceType() == DeviceType.MS4 ||
						manageDevice.getDeviceType() == DeviceType.NEW_MS4 ||
						manageDevice.getDeviceType() == DeviceType.MS3USB_METER ||
						manageDevice.getDeviceType() == DeviceType.MS4_METER ||
						manageDevice.getDeviceType() == DeviceType.GDT_MS4_METER)) {
					
					String urlString="";
					// In this device group, sub-device ids are offset by one against the image
					// suffix (1 -> "_0" ... 4 -> "_3"). Every other id, including 0, falls back to
					// the device icon.
					switch (mSceneContentAdapter.getItem(position).getSubDevId()) {
					case 1:
						urlString=Settings.IR_DATA_PATH+ File.separator
								+CommonUnit.removeColon(manageDevice.getDeviceMac())+"_0.png";
						break;
					case 2:
						urlString=Settings.IR_DATA_PATH+File.separator
							+ CommonUnit.removeColon(manageDevice.getDeviceMac())+"_1.png";
						break;
					case 3:
						urlString=Settings.IR_DATA_PATH+ File.separator
							+ CommonUnit.removeColon(manageDevice.getDeviceMac())+"_2.png";
						break;
					case 4:
						urlString=Settings.IR_DATA_PATH+ File.separator
							+ CommonUnit.removeColon(manageDevice.getDeviceMac())+"_3.png";
						break;
					// Ids 0, 5 and any other value outside 1 to 4 take this branch.
					default: 
						urlString=Settings.DEVICE_ICON_PATH
							+ File.separator
							+ CommonUnit.removeColon(manageDevice.getDeviceMac())
							+ ".png";
						break;
					}
					mLocalImageLoader.loadImage(urlString, viewHolder.sceneItemIcon, new LocalImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,View targetView) {
							if (bitmap != null) {
								targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
					});
				} else if (manageDevice != null) {
					// Other devices show the icon of the learned IR button
					ButtonData buttonData = mButtonDataDao.queryForId(getItem(position).getAction());
					// The entry's action is used as the id of a ButtonData row. That button's
					// SubIRId leads to a SubIRTableData whose icon file is stored under
					// IR_DATA_PATH/<MAC>/<icon>. Here the MAC keeps its colons, unlike the paths
					// above.
					if (buttonData != null) {
						SubIRTableData subIRTableData = mSubIRTableDataDao.queryForId(buttonData.getSubIRId());
						mLocalImageLoader.loadImage(Settings.IR_DATA_PATH
								+ File.separator + manageDevice.getDeviceMac()
								+ File.separator + subIRTableData.getIcon(),
								viewHolder.sceneItemIcon, new LocalImageLoader.OnLoadListener() {
									@Override
									public void onLoad(Bitmap bitmap,
											View targetView) {
										if (bitmap != null) {
											targetView
											.setBackgroundDrawable(new BitmapDrawable(
													bitmap));
										}
									}
								});
					}
				}
			} catch (SQLException e) {
				// A query failure is only printed; the click listeners below are still attached to
				// the row.
				e.printStackTrace();
			}
			
			// Listeners are set again on every bind because recycled rows must act on their
			// current position.
			viewHolder.sceneItemTime.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// The picker opens at the entry's current delay in seconds, e.g. 2500 ms ->
					// 2.5.
					BLAlert.showAlert(SceneEditActivity.this, 
							R.drawable.dialog_timer_icon,
							getItem(position).getDelay() / 1000.0f, 
							0.0f,
							60.5f,
							0.5f, 
							R.string.select_scene_space_time, 
							R.string.format_second, 
							new BLAlert.OnAlertClick() {
								
								@Override
								public void onClick(String value) {
									// The dialog returns seconds, and they are stored back as
									// whole milliseconds, e.g. "2.5" -> 2500. The picker covers 0
									// to 60.5 s in 0.5 s steps.
									getItem(position).setDelay((int) (Float.parseFloat(value) * 1000));
									// Redraws the list so the new "x.xx" delay shows; the value is
									// saved only when Save is pressed.
									SceneContentAdapter.this.notifyDataSetChanged();
								}
					});
				}
			});
			
			// Tapping the name opens the same rename dialog as the Edit item in the long-press
			// menu.
			viewHolder.sceneItemName.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					editItemName(getItem(position));
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Shows each auto icon only when the go-home or out-home table holds a row for this scene id.
	 * A query failure is printed and leaves the icons as they were.
	 */
	private void initView() {
		try {
			GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
			OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
			if (goHomeDataDao.sceneExist(mSceneData.getId())) {
				mIconAutoHome.setVisibility(View.VISIBLE);
			} else {
				mIconAutoHome.setVisibility(View.GONE);
			}
			if (outHomeDataDao.sceneExist(mSceneData.getId())) {
				mIconAutoAway.setVisibility(View.VISIBLE);
			} else {
				mIconAutoAway.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("SceneEditActivity", "EchoJ --- onNewIntent");
		// Extras that are missing read as 0 or null, and are written into the entry as such unless
		// INTENT_DEVICE overrides them below.
		long action = intent.getLongExtra("INTENT_ACTION", 0);
		long deviceId = intent.getLongExtra("INTENT_DEVICE_ID", 0);
		String deviceMac = intent.getStringExtra("INTENT_DEVICE_MAC");
		ManageDevice tmpManageDevice = (ManageDevice) intent.getSerializableExtra("INTENT_DEVICE");
		if (mEditPosition == ADD_TAG) {
			SceneContentData sceneContentData = new SceneContentData();
			sceneContentData.setAction(action);
			sceneContentData.setDeviceId(deviceId);
			sceneContentData.setDeviceMac(deviceMac);
			// Only new entries get the scene id; edited entries keep the one they were loaded
			// with.
			sceneContentData.setSceneId(mSceneData.getId());
			sceneContentData.setName(intent.getStringExtra("INTENT_NAME"));
			// When a full device object comes back, its MAC, id, sub-device and light parameters
			// replace the plain extras set just above.
			if (tmpManageDevice != null) {
				sceneContentData.setDeviceMac(tmpManageDevice.getDeviceMac());
				sceneContentData.setDeviceId(tmpManageDevice.getId());
				sceneContentData.setSubDevId(tmpManageDevice.getSubDevice());
				sceneContentData.setHonyar_sl_param_light(tmpManageDevice.getHonyarSlParam_light());
				sceneContentData.setHonyar_sl_param_tem(tmpManageDevice.getHonyarSlParam_tem());
				sceneContentData.setHonyar_sl_param_color(tmpManageDevice.getHonyarSlParam_color());
				sceneContentData.setHonyar_sl_param_saturation(tmpManageDevice.getHonyarSlParam_saturation());
				
				sceneContentData.setHonyarNewLight_bright(tmpManageDevice.getHonyarNewLight_bright());
				sceneContentData.setHonyarNewLight_colorTemp(tmpManageDevice.getHonyarNewLight_colorTemp());
				sceneContentData.setHonyarNewLight_sceenMode(tmpManageDevice.getHonyarNewLight_sceenMode());
			}
			mSceneContentDataList.add(sceneContentData);
		} else {
			// The saved index must still be valid here; the entry is updated in place and keeps
			// its original scene id.
			SceneContentData sceneContentData = mSceneContentDataList.get(mEditPosition);
			sceneContentData.setAction(action);
			sceneContentData.setDeviceId(deviceId);
			sceneContentData.setDeviceMac(deviceMac);
			sceneContentData.setName(intent.getStringExtra("INTENT_NAME"));
			if (tmpManageDevice != null) {
				sceneContentData.setDeviceMac(tmpManageDevice.getDeviceMac());
				sceneContentData.setDeviceId(tmpManageDevice.getId());
				sceneContentData.setSubDevId(tmpManageDevice.getSubDevice());
				sceneContentData.setHonyar_sl_param_light(tmpManageDevice.getHonyarSlParam_light());
				sceneContentData.setHonyar_sl_param_tem(tmpManageDevice.getHonyarSlParam_tem());
				sceneContentData.setHonyar_sl_param_color(tmpManageDevice.getHonyarSlParam_color());
				sceneContentData.setHonyar_sl_param_saturation(tmpManageDevice.getHonyarSlParam_saturation());
				
				sceneContentData.setHonyarNewLight_bright(tmpManageDevice.getHonyarNewLight_bright());
				sceneContentData.setHonyarNewLight_colorTemp(tmpManageDevice.getHonyarNewLight_colorTemp());
				sceneContentData.setHonyarNewLight_sceenMode(tmpManageDevice.getHonyarNewLight_sceenMode());
			}
		}
		// Both branches change the adapter's backing list, so the list view is refreshed once at
		// the end.
		mSceneContentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * mEditPosition has to be set before launching, because the result handlers read it rather
	 * than the request code. A null contentData means a new entry.
	 */
	private void toDeviceActivity(SceneContentData contentData, int postion) {
		// Stored before the launch, because the result may arrive by either handler and both route
		// by this field.
		mEditPosition = postion;
		Intent intent = new Intent();
		// Gives the picker the entry being reset, or null for a new entry, together with the
		// scene.
		intent.putExtra("INTENT_SCENE_CONTENT", contentData);
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.setClass(SceneEditActivity.this, SelectDeviceActivity.class);
    	// The request code is ADD_TAG or the index, but the return path routes by mEditPosition
    	// and never reads it.
    	startActivityForResult(intent,postion);
    	overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("SceneEditActivity", "EchoJ --- onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			long action = data.getLongExtra("INTENT_ACTION", 0);
			long deviceId = data.getLongExtra("INTENT_DEVICE_ID", 0);
			String deviceMac = data.getStringExtra("INTENT_DEVICE_MAC");
			ManageDevice tmpManageDevice = (ManageDevice) data.getSerializableExtra("INTENT_DEVICE");
			// The result is routed by mEditPosition, not by requestCode. ADD_TAG appends a new
			// entry; any other value overwrites the entry at that list position, so the position
			// must still exist when the result arrives. Missing extras read as 0 or null. When an
			// INTENT_DEVICE object is present, its MAC, id and sub-device override the plain
			// extras.
			if (mEditPosition == ADD_TAG) {
				SceneContentData sceneContentData = new SceneContentData();
				sceneContentData.setAction(action);
				sceneContentData.setDeviceId(deviceId);
				sceneContentData.setSceneId(mSceneData.getId());
				sceneContentData.setName(data.getStringExtra("INTENT_NAME"));
				sceneContentData.setDeviceMac(deviceMac);
				if (tmpManageDevice != null) {
					sceneContentData.setDeviceId(tmpManageDevice.getId());
					sceneContentData.setSubDevId(tmpManageDevice.getSubDevice());
					sceneContentData.setDeviceMac(tmpManageDevice.getDeviceMac());
					sceneContentData.setHonyarNewLight_bright(tmpManageDevice.getHonyarNewLight_bright());
					sceneContentData.setHonyarNewLight_colorTemp(tmpManageDevice.getHonyarNewLight_colorTemp());
					sceneContentData.setHonyarNewLight_sceenMode(tmpManageDevice.getHonyarNewLight_sceenMode());
					sceneContentData.setHonyar_sl_param_light(tmpManageDevice.getHonyarSlParam_light());
					sceneContentData.setHonyar_sl_param_tem(tmpManageDevice.getHonyarSlParam_tem());
					sceneContentData.setHonyar_sl_param_color(tmpManageDevice.getHonyarSlParam_color());
					sceneContentData.setHonyar_sl_param_saturation(tmpManageDevice.getHonyarSlParam_saturation());
				}
				mSceneContentDataList.add(sceneContentData);		
			} else {
				// Reset keeps the entry's scene id and list position; only the device, action,
				// name and light parameters are replaced.
				SceneContentData sceneContentData = mSceneContentDataList.get(mEditPosition);
				sceneContentData.setAction(action);
				sceneContentData.setDeviceId(deviceId);
				sceneContentData.setName(data.getStringExtra("INTENT_NAME"));
				sceneContentData.setDeviceMac(deviceMac);
				if (tmpManageDevice != null) {
					sceneContentData.setDeviceMac(tmpManageDevice.getDeviceMac());
					sceneContentData.setHonyarNewLight_bright(tmpManageDevice.getHonyarNewLight_bright());
					sceneContentData.setHonyarNewLight_colorTemp(tmpManageDevice.getHonyarNewLight_colorTemp());
					sceneContentData.setHonyarNewLight_sceenMode(tmpManageDevice.getHonyarNewLight_sceenMode());
					sceneContentData.setDeviceId(tmpManageDevice.getId());
					sceneContentData.setSubDevId(tmpManageDevice.getSubDevice());
					sceneContentData.setHonyar_sl_param_light(tmpManageDevice.getHonyarSlParam_light());
					sceneContentData.setHonyar_sl_param_tem(tmpManageDevice.getHonyarSlParam_tem());
					sceneContentData.setHonyar_sl_param_color(tmpManageDevice.getHonyarSlParam_color());
					sceneContentData.setHonyar_sl_param_saturation(tmpManageDevice.getHonyarSlParam_saturation());
				}
			}			
			// Refreshes the rows so the new or changed entry shows its device name and icon.
			mSceneContentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list contents in place so that the adapter, which wraps this same list, still
	 * sees it. With no entries, the guide is shown and Save is hidden. Otherwise the editor is
	 * shown with Save.
	 */
	private void querySceneContent() {
		// Creating the DAO or querying can throw SQLException. The exception is only printed, and
		// the layouts and Save keep their previous state.
		try {
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
			// clear and addAll keep the same list object, which the adapter created in onCreate
			// depends on.
			mSceneContentDataList.clear();
			mSceneContentDataList.addAll(sceneContentDataDao.querySceneContentBySceneId(mSceneData.getId()));
			if (mSceneContentDataList.isEmpty()) {
				mGuideLayout.setVisibility(View.VISIBLE);
				mContentLayout.setVisibility(View.GONE);
				// Save stays hidden until the Next button on the guide is pressed, and that
				// handler makes it visible again.
				setSaveButtonGone();
			} else {
				mGuideLayout.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				setSaveButtonVisible();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
		// Paired with MobclickAgent.onPause for session tracking.
		MobclickAgent.onResume(this);
		// Refreshed on every resume so that changes made in SceneAutoEditActivity are shown when
		// returning.
		initView();
		// The scroll to the top is posted to run 500 ms later on the UI thread, not done during
		// onResume.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		}, 500);
	}
}
