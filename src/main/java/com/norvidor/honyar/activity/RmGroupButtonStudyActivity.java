/*
 * Edits the ordered list of infrared codes stored under one button of a sub-remote and saves it.
 * queryData loads any codes the button already has. Codes are then added by learning them through
 * RmUnit or by picking them in SelectSubRmListActivity, which come back through onNewIntent. Each
 * row can be renamed, replaced, deleted, given a delay, or have a code inserted before it.
 * SaveGroupButtonTask then rewrites the button's codes in list order on a background thread.
 * mCodeList is shared by the adapter, the dialogs and the save task, so every edit changes it in
 * place and then calls notifyDataSetChanged.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.ResultDataInfo;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.net.AsyncTaskRMCallBack;
import com.norvidor.honyar.net.RmUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.BLTimerAlert;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合按键学习页面
 *
 */
public class RmGroupButtonStudyActivity extends TitleActivity {

	private Button mAddButton;
	private ListView mButtonListView;

	/** 学习码列表 */
	private List<CodeData> mCodeList = new ArrayList<CodeData>();
	/** 将要保存到的按键 */
	private ButtonData mButtonData;
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	/**
	 * Position of the button within the sub-remote, from the intent and 0 if absent; together with
	 * the sub-remote id it locates the ButtonData row.
	 */
	private int mButtonIndex;
	/** 所属遥控器 */
	private SubIRTableData mSubIRTableData;
	private CodeListAdapter mCodeListAdapter;
	/**
	 * Slot for a code picked from the remote list; it is set before that activity starts because
	 * the result arrives later in onNewIntent, not as a return value.
	 */
	private int mEditPosition;
	/** 是否在前面添加码 */
	private boolean mInsertItem = false;
	/**
	 * Created in onCreate for the application's current control device and used only to learn
	 * codes.
	 */
	private RmUnit mRmUnit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_button_stufy_layout);
		setBackVisible();
		mRmUnit = new RmUnit(RmtApplaction.mControlDevice, this);
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra(
				"INTENT_SUB_RM");
		mButtonIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
		findView();
		setListener();
		queryData();
		// The adapter wraps mCodeList itself, so the rows queryData just added, and every later
		// change to the list, show after notifyDataSetChanged.
		mCodeListAdapter = new CodeListAdapter(this, 0, mCodeList);
		mButtonListView.setAdapter(mCodeListAdapter);
	}

	private void findView() {
		mAddButton = (Button) findViewById(R.id.btn_add_button);
		mButtonListView = (ListView) findViewById(R.id.button_listview);
	}

	private void setListener() {
		// 保存组合按键到数据库
		setSaveButtonOnClick(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				new SaveGroupButtonTask().execute();
			}
		});

		mAddButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Passing the current size makes every handler take the append branch (position >=
				// size), whatever mInsertItem still holds from an earlier row edit.
				selectCodeFromDialog(mCodeList.size());
			}
		});
	}

	/**
	 * 弹出对话框
	 */
	private void selectCodeFromDialog(final int postion) {
		// Item 0 learns a code from the device and item 1 picks one from another remote; any other
		// index does nothing.
		String[] items = this.getResources().getStringArray(R.array.stduy_code_array);
		BLListAlert.showAlert(this, null, items, "", new BLListAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					studyCode(postion);
					break;
				case 1:
					singLinkRm(postion);
					break;
				default:
					break;
				}
				
			}
		}, null).show();
	}

	/**
	 * 进入遥控列表
	 */
	private void singLinkRm(int positon) {
		mEditPosition = positon;
		Intent intent = new Intent();
		intent.putExtra("INTENT_DEVICE", RmtApplaction.mControlDevice);
		intent.putExtra("INTENT_EDIT_BUTTON", true);
		intent.setClass(this, SelectSubRmListActivity.class);
		startActivity(intent);
		// 设置切换动画
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * 接收遥控列表传递过来的数据
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CodeData selectCode = (CodeData) intent
				.getSerializableExtra("INTENT_CODE_DATA");
		// A null code means the intent carried no selection; the list is still refreshed.
		if (selectCode != null) {
			// Only the name and IR code are copied into a fresh CodeData, so the picked record's
			// own button id, order and delay are not carried over.
			CodeData codeData = new CodeData();
			codeData.setName(selectCode.getName());
			codeData.setIrCode(selectCode.getIrCode());
			// At or past the end it appends; inside the list it either inserts and shifts later
			// rows down, or overwrites the whole entry, name included.
			if (mEditPosition >= mCodeList.size()) {
				mCodeList.add(codeData);
			} else {
				if(mInsertItem){
					mCodeList.add(mEditPosition, codeData);
				}else{
					mCodeList.set(mEditPosition, codeData);
				}
			}
		}
		mCodeListAdapter.notifyDataSetChanged();
	}

	/**
	 * 学习码
	 */
	private void studyCode(final int postion) {
		mRmUnit.intoRmStudy(new AsyncTaskRMCallBack() {
			
			@Override
			public void onPreExecute() {}
			
			@Override
			public void onPostExecute(ResultDataInfo resultData) {
				// A learned code past the end gets a numbered default name, e.g. position 2 with 3
				// rows is appended and named with 3.
				if (postion >= mCodeList.size()) {
					CodeData codeData = new CodeData();
					codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData()));
					codeData.setName(getString(R.string.format_button, postion+1));
					mCodeList.add(codeData);
				} else {
					if(mInsertItem){
						CodeData codeData = new CodeData();
						codeData.setIrCode(CommonUnit.parseStringToByte(resultData.getData()));
						codeData.setName(getString(R.string.format_button, postion+1));
						mCodeList.add(postion, codeData);
					}else{
						// Replacing a learned code changes only its IR bytes, so the row keeps its
						// name and delay.
						mCodeList.get(postion).setIrCode(CommonUnit.parseStringToByte(resultData.getData()));
					}
				}
				mCodeListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 修改名字
	 */
	private void editItemName(final CodeData code) {
		BLAlert.showEditAlert(this, R.string.input_order_name_hint,
				code.getName(), new BLAlert.OnAlertClick() {
					
					@Override
					public void onClick(String value) {
						// The dialog edits the shared CodeData in place, so no list update is
						// needed beyond the redraw.
						code.setName(value);
						mCodeListAdapter.notifyDataSetChanged();
					}
				}).show();
	}

	/**
	 * 查询按键记录
	 */
	private void queryData() {
		try {
			// 查询将要保存到的按键记录
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// Null when the button has no saved row yet; SaveGroupButtonTask then creates one.
			mButtonData = mButtonDataDao.queryButtonBySubId(
					mSubIRTableData.getId(), mButtonIndex);
			if (mButtonData != null) {// 查询该按键下面的所有码
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				mCodeList.addAll(mCodeDataDao.queryCodeByButtonId(mButtonData
						.getId()));
			}
		} catch (SQLException e) {
			// On a database error the list stays empty and mButtonData may stay null, so saving
			// treats the button as new.
			e.printStackTrace();
		}
	}

	/**
	 * Saves the button and its codes off the UI thread while a non-cancelable progress dialog
	 * blocks further edits.
	 */
	class SaveGroupButtonTask extends AsyncTask<Void, Void, Void> {

		MyProgressDialog myProgressDialog;
		/**
		 * Set by any exception in doInBackground and read in onPostExecute to decide whether to
		 * leave the page.
		 */
		boolean mSaveFailed = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmGroupButtonStudyActivity.this);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				// A new button gets the id of the last row from queryForAll plus one, or 1 if the
				// table is empty.
				if (mButtonData == null) {
					ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
					mButtonData = new ButtonData();
					List<ButtonData> list = buttonDataDao.queryForAll();
					if (list == null || list.isEmpty()) {
						mButtonData.setId(1L);
					} else {
						// e.g. if the last stored button has id 7, the new button gets id 8 and
						// the background "icon_8.png".
						mButtonData.setId(list.get(list.size() - 1).getId() + 1L);
					}
					mButtonData.setName(getString(R.string.custom));
					mButtonData.setIndex(mButtonIndex);
					mButtonData.setSubIRId(mSubIRTableData.getId());
					mButtonData.setBackground("icon_" + mButtonData.getId() + ".png");
					buttonDataDao.createOrUpdate(mButtonData);
				}
				
				// 先删除该按键下面的所有码
				codeDataDao.deleteCodeByButtonId(mButtonData.getId());

				// 保存所有码
				for (int i = 0; i < mCodeList.size(); i++) {
					// The older codes were deleted just above, so the list's current order becomes
					// the stored order: row i is saved with order i under this button.
					CodeData codeData = mCodeList.get(i);
					codeData.setOrder(i);
					codeData.setButtonId(mButtonData.getId());
					codeDataDao.createOrUpdate(codeData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mSaveFailed = true;
			}
			return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// The dialog is dismissed in both outcomes; only a successful save closes the page and
	    	// shows the toast.
	    	myProgressDialog.dismiss();
	    	if (mSaveFailed) {
	    		// Stay on the page so the codes still held in the list can be saved again.
	    		return;
	    	}
	    	back();
	    	CommonUnit.toastShow(RmGroupButtonStudyActivity.this, R.string.save_success);
	    }
	}
	
	/**
	 * 场景子项点Adapter
	 */
	class CodeListAdapter extends ArrayAdapter<CodeData> {
		/**
		 * Row layouts alternate, with even positions using RIGHT and odd positions LEFT.
		 */
		private final int LEFT = 1;
		private final int RIGHT = 0;

		public CodeListAdapter(Context context, int resource,
				List<CodeData> objects) {
			super(context, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rows are inserted or removed.
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position%2==0?RIGHT:LEFT;
		}

		/**
		 * Declaring two view types lets the ListView recycle only views of the same layout, so the
		 * holder casts in getView match.
		 */
		@Override
		public int getViewTypeCount() {
			// 左右两种布局
			return 2;
		};
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case LEFT:
				// 子项名称以及时长
				ViewLeftHolder viewLeftHolder;
				if (convertView == null) {
					viewLeftHolder = new ViewLeftHolder();
					convertView = getLayoutInflater().inflate(R.layout.scene_left_item_layout, parent, false);
					viewLeftHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
					viewLeftHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
					convertView.setTag(viewLeftHolder);
				} else {
					viewLeftHolder = (ViewLeftHolder) convertView.getTag();
				}
				// Delay is stored in milliseconds and shown in seconds, e.g. 1500 shows as 1.5.
				viewLeftHolder.sceneItemTime.setText(getString(R.string.format_scene_time, (getItem(position).getDelay()/1000f)));
				viewLeftHolder.sceneItemName.setText(getItem(position).getName());
				// Click listeners are rebound on every call because a recycled holder may last
				// have shown another position.
				viewLeftHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewLeftHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				break;

			case RIGHT:
				// 子项名称以及时长
				ViewRightHolder viewRighttHolder;
				if (convertView == null) {
					viewRighttHolder = new ViewRightHolder();
					convertView = getLayoutInflater().inflate(R.layout.scene_right_item_layout, parent, false);
					viewRighttHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
					viewRighttHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
					viewRighttHolder.topPoint = (ImageView) convertView.findViewById(R.id.point_top);
					convertView.setTag(viewRighttHolder);
				} else {
					viewRighttHolder = (ViewRightHolder) convertView.getTag();
				}
				// The first code runs first, so its delay is forced to 0 and its time field is
				// hidden; this also changes the stored data before saving.
				if(position == 0){
					viewRighttHolder.topPoint.setVisibility(View.VISIBLE);
					getItem(position).setDelay(0);
					viewRighttHolder.sceneItemTime.setVisibility(View.GONE);
				}else{
					viewRighttHolder.topPoint.setVisibility(View.GONE);
					viewRighttHolder.sceneItemTime.setVisibility(View.VISIBLE);
				}
				viewRighttHolder.sceneItemTime.setText(getString(R.string.format_scene_time, (getItem(position).getDelay()/1000f)));
				viewRighttHolder.sceneItemName.setText(getItem(position).getName());
				viewRighttHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewRighttHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				break;

			default:
				break;
			}
			return convertView;
		}
		
		
		/**
		 * 更改时间
		 */
		private void showEidtTimeAlert(final int position) {
			// The timer dialog starts at the current delay in seconds and allows 0 to 60.5 seconds
			// in 0.5 steps.
			BLTimerAlert.showAlert(RmGroupButtonStudyActivity.this, R.drawable.dialog_timer_icon, getItem(position).getDelay()/1000f, 0, 60.5f, 0.5f, R.string.select_scene_space_time, R.string.format_second, new BLTimerAlert.OnAlertClick() {

				@Override
				public void onClick(String value) {
					// The chosen seconds are stored as whole milliseconds, e.g. "2.5" becomes
					// 2500.
					getItem(position).setDelay((int)(Float.parseFloat(value)*1000));
					notifyDataSetChanged();
				}
			});
		}

		
		

		class ViewLeftHolder {
			TextView sceneItemName;
			TextView sceneItemTime;
		}
		
		class ViewRightHolder {
			TextView sceneItemName;
			TextView sceneItemTime;
			ImageView topPoint;
		}

		/**
		 * 弹出更改的dialog
		 * @param position
		 */
		private void showEidtItem(final int position) {
			// Menu items: 0 renames, 1 inserts a new code before this row, 2 replaces this row's
			// code, and 3 deletes the row.
			BLListAlert.showAlert(RmGroupButtonStudyActivity.this, getString(R.string.scene_edit_hint), getResources()
					.getStringArray(R.array.group_button_edit_array),
					null, new BLListAlert.OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0: // 设置名称
								editItemName(mCodeList.get(position));
								break;
							case 1:// 在前面添加子项
								// The flag must be set before the code dialog, because the learn
								// and pick handlers read it when their result arrives.
								mInsertItem = true;
								selectCodeFromDialog(position);
								break;
							case 2:// 替换该子项
								mInsertItem = false;
								selectCodeFromDialog(position);
								break;
							case 3:// 删除该子项
								// Removing by position shifts later rows up; the redraw rebinds
								// their listeners to the new positions.
								mCodeList.remove(position);
								mCodeListAdapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					}, null);
		}
		
	}
}
