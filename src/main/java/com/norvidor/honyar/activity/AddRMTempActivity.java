/*
 * Lists remote templates and creates a SubIRTableData record for the chosen one on the current
 * device. List clicks set mSelectType directly or through a sub-dialog, then SaveDeviceTask builds
 * the record in the background, adds two preset buttons for type 5, writes an icon file into the
 * device's IR data directory, and on the UI thread creates a shortcut and opens RmMenuActivity.
 * The first list entry instead tries a cloud AC template through CheckCloudAcUint and falls back
 * to type 5 on failure. mSelectType is shared state read by the task, so it must be set before
 * execute.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.dao.SubIRTableDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.CheckCloudAcUint;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddRMTempActivity extends TitleActivity {

	static final String TAG = "AddRMTempActivity";
	
	private String[] mIRNameArray;
	private String[] mTopBoxArray;
	private String[] mTcArray;
	private ListView mTempListView;
	private View mSearchTepView;
	private int mSelectType;
	private ManageDevice mDevice;
	/**
	 * Indexed by list position in getView, and entry 4 is reused as the icon for the two custom
	 * types.
	 */
	private int[] mTempIcons = new int[]{R.drawable.icon_ac,R.drawable.icon_sound,R.drawable.icon_tv_box,
    		R.drawable.icon_tv,R.drawable.icon_custom,R.drawable.icon_gestrue};
	/**
	 * Indexed by the top-box dialog choice 0 to 2, matching types 8 to 10.
	 */
	private int[] mTopBoxIcons = new int[]{R.drawable.icon_mi,R.drawable.icon_appletv,R.drawable.icon_dish};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rm_tem_layout);
		setTitle(R.string.add_remote);
		setBodyBackGround(R.drawable.switch_contrl_bg);
		setBackVisible();
		// The intent device wins; otherwise the application-wide control device is used.
		if(((ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE")) != null){
			mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		}else{
			mDevice = RmtApplaction.mControlDevice;
		}
		mIRNameArray = getResources().getStringArray(R.array.ir_array);
		mTopBoxArray = getResources().getStringArray(R.array.top_box_array);
		mTcArray = getResources().getStringArray(R.array.tc_type_array);
		findView();
		setListener();
		mTempListView.setAdapter(new RmTempAdapter());
	}
	
	private void findView() {
		mSearchTepView = findViewById(R.id.search_view);
		mTempListView = (ListView)findViewById(R.id.temp_list);
	}
	
	private void setListener() {
		
		mSearchTepView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddRMTempActivity.this, CheckOutRmTempActivity.class);
				startActivity(intent);
			}
		});
		
		mTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Positions 0, 2 and 4 open their own flows and return; positions 1, 3, 5 and 6
				// set a type and start the task with the position, which the task uses to pick the
				// name and icon.
				switch (position) {
				case 0:
					addCloudAcTemp();
					return;
				case 1:
					mSelectType = 4;
					break;
				case 2:
					showTopBoxDialog();
					return;
				case 3:
					mSelectType = 3;
					break;
				case 4:
					showCustomDialog();
					return;
				case 5:
					mSelectType = 1;
					break;
				case 6:
					mSelectType = 5;
					break;
				default:
					break;
				}
				new SaveDeviceTask().execute(position);
			}
		});
	}
	
	private void showCustomDialog() {
		BLListAlert.showAlert(this, getString(R.string.custom), getResources().getStringArray(R.array.custom_temp_array), new BLListAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Choice 0 maps to type 6 and 1 to type 7; choice 2 closes without saving. The
				// choice index picks the name from custom_temp_array.
				switch (whichButton) {
				case 0:
					mSelectType = 6;
					break;
				case 1:
					mSelectType = 7;
					break;
				case 2:
					return;

				default:
					break;
				}
				new SaveDeviceTask().execute(whichButton);			
			}
		});
	}
	
	private void showTopBoxDialog() {
		BLListAlert.showAlert(this, getString(R.string.top_box), mTopBoxArray, new BLListAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Choices 0 to 2 map to types 8 to 10 and index both the name and icon arrays;
				// choice 3 closes without saving.
				switch (whichButton) {
				case 0:
					mSelectType = 8;
					break;
				case 1:
					mSelectType = 9;
					break;
				case 2:
					mSelectType = 10;
					break;
				case 3:
					return;

				default:
					break;
				}
				new SaveDeviceTask().execute(whichButton);	
			}
		});
	}
	
	private void addCloudAcTemp() {
		CheckCloudAcUint checkCloudAcUint = new CheckCloudAcUint(AddRMTempActivity.this, getHelper());
		checkCloudAcUint.checkCloudAcTemp(mDevice, new View.OnClickListener() {
			//取消请求或者已存在之后的操作
			@Override
			public void onClick(View v) {
				
			}
		}, new CheckCloudAcUint.DownLoadCloudListener() {
			
			@Override
			public void success(SubIRTableData irDevice) {
				Log.e(TAG, "add success");
				saveDeviceSuccess(irDevice);
			}
			
			@Override
			public void fail() {
				Log.e(TAG, "add fail");
				// The -1 argument is never used as an index, because type 5 takes a fixed name and
				// icon in the task.
				mSelectType = 5;
				//获取失败，创建自定义遥控器
				new SaveDeviceTask().execute(-1);
			}
		});
	}
	
	private void saveDeviceSuccess(SubIRTableData irDevice) {
		createShort(irDevice);
		toActivity(irDevice);
	}
	
  	private void createShort(SubIRTableData irDevice){
  		try {
  			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
  			// createShortcut returns false when the shortcut already exists, which selects the
  			// second toast; a database error shows no toast but navigation still follows.
  			if(shortcutDataDao.createShortcut(mDevice.getId(), irDevice.getId(), mDevice.getDeviceMac(), irDevice.getName())){
  				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
  			}else{
  				Toast.makeText(this, R.string.is_exist, Toast.LENGTH_SHORT).show();
  			}
  			
  		} catch (SQLException e) {
  			e.printStackTrace();
  		}
  	}

    private void toActivity(SubIRTableData irDevice) {
    	Intent intent = new Intent();
		intent.setClass(this, RmMenuActivity.class);
		intent.putExtra("INTENT_SUB_RM", irDevice);
		// Clears activities above an existing RmMenuActivity, then closes this screen with a
		// roll-down exit animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_DEVICE", mDevice);
		startActivity(intent);
		finish();
		overridePendingTransition(0, R.anim.roll_down);
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    class RmTempAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count follows the name array while icons come from mTempIcons by the same
			// position.
			return mIRNameArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.rm_temp_item_layout, null);
				viewHolder.tempIcon = (ImageView)convertView.findViewById(R.id.temp_icon);
				viewHolder.tempName = (TextView)convertView.findViewById(R.id.temp_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tempIcon.setBackgroundResource(mTempIcons[position]);
			viewHolder.tempName.setText(mIRNameArray[position]);
			return convertView;
		}
    	
		class ViewHolder{
			ImageView tempIcon;
	    	TextView tempName;
		}
    }
    
	class SaveDeviceTask extends AsyncTask<Integer, Void, Void>{

		/**
		 * Created record, or null after a database error so onPostExecute skips navigation.
		 */
		MyProgressDialog mMyProgressDialog;
		SubIRTableData mIrDevice;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog = MyProgressDialog.createDialog(AddRMTempActivity.this);
			mMyProgressDialog.setMessage(R.string.saving);
			mMyProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Integer... params) {
			
			//创建ir数据目录，并设置不被gallery扫描
			String macFilePath = Settings.IR_DATA_PATH + File.separator + CommonUnit.removeColon(mDevice.getDeviceMac());
			File file = new File(macFilePath);
			// The .nomedia entry is only made when the MAC directory is new, and it is created as
			// a directory.
			if(!file.exists()){
				file.mkdirs();
				new File(macFilePath,".nomedia").mkdirs();
			}
			
			try {
				SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
				List<SubIRTableData> list = new ArrayList<SubIRTableData>();
				// The new id is one past the last record in this list: ending at id 4 gives id 5
				// and icon name device_5.png.
				list.addAll(dao.queryAllorderById());
				
				mIrDevice = new SubIRTableData();
				mIrDevice.setDeviceId(mDevice.getId());
				mIrDevice.setDeviceMac(mDevice.getDeviceMac());
				// Type 5 uses a fixed name, top boxes and custom types index their own arrays with
				// the task argument, and all other types index mIRNameArray by list position.
				if(mSelectType == 5){//自定义遥控器
					mIrDevice.setName(getString(R.string.custom_ac));
				}else if(mSelectType == 8 || mSelectType == 9 || mSelectType == 10){
					mIrDevice.setName(mTopBoxArray[params[0]]);
				}else if(mSelectType == 7 || mSelectType == 6){
					String[] custons = getResources().getStringArray(R.array.custom_temp_array);
					mIrDevice.setName(custons[params[0]]);
				}else{
					mIrDevice.setName(mIRNameArray[params[0]]);
				}
				
				mIrDevice.setType(mSelectType);
				if(list.isEmpty()){
					mIrDevice.setId(1L);
				}else{
					mIrDevice.setId(list.get(list.size()-1).getId()+1L);
				}
				mIrDevice.setIcon("device_"+mIrDevice.getId()+".png");
				// A custom remote gets two buttons, type 0 at index 100 and type 1 at index 101,
				// with ids one and two past the last button: if it ends at 7 they get 8 and 9, and
				// an empty table gives 1 and 2.
				if(mSelectType == 5){//自定义遥控器
					ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
					List<ButtonData> alList = buttonDataDao.queryForAll();
					ButtonData hotButtonData = new ButtonData();
					hotButtonData.setType(0);
					hotButtonData.setSubIRId(mIrDevice.getId());
					hotButtonData.setIndex(100);
					if(alList!=null && !alList.isEmpty()){
						hotButtonData.setId(alList.get(alList.size()-1).getId()+1L);
					}else{
						hotButtonData.setId(1L);
					}
					buttonDataDao.createOrUpdate(hotButtonData);
					
					ButtonData coolButtonData = new ButtonData();
					coolButtonData.setType(1);
					coolButtonData.setSubIRId(mIrDevice.getId());
					coolButtonData.setIndex(101);
					if(alList!=null && !alList.isEmpty()){
						coolButtonData.setId(alList.get(alList.size()-1).getId()+2L);
					}else{
						coolButtonData.setId(2L);
					}
					buttonDataDao.createOrUpdate(coolButtonData);
				}
				
				// The remote row is written after its buttons, and the icon below only after this
				// succeeds.
				dao.createOrUpdate(mIrDevice);
			} catch (SQLException e) {
				e.printStackTrace();
				mIrDevice = null;
				return null;
			}
			Bitmap bitmap;
			// Icon choice mirrors the name choice, except both custom types share mTempIcons[4].
			if(mSelectType == 5){
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_customac);
			}else if(mSelectType == 8 || mSelectType == 9 || mSelectType == 10){
				bitmap = BitmapFactory.decodeResource(getResources(), mTopBoxIcons[params[0]]);
			}else if(mSelectType == 7 || mSelectType == 6){
				bitmap = BitmapFactory.decodeResource(getResources(), mTempIcons[4]);
			}else{
				bitmap = BitmapFactory.decodeResource(getResources(), mTempIcons[params[0]]);
			}
			
			// The icon file sits in the same MAC directory created above, named by the record's
			// icon field.
			FileUtils.saveBitmapToFile(bitmap, macFilePath + File.separator + mIrDevice.getIcon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shortcut creation and navigation run here on the UI thread, before the progress
			// dialog is dismissed.
			if(mIrDevice != null){
				saveDeviceSuccess(mIrDevice);
			}
			mMyProgressDialog.dismiss();
		}
		
	}
}
