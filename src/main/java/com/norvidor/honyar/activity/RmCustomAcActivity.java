/*
 * Shows one sub-remote's custom air-conditioner buttons: a power tile showing the device
 * temperature, plus a list of learned mode buttons that can be sent, learned again, scheduled or
 * deleted. Taps on the power tile and on list rows both go to sendRmCode, which looks up the
 * button row and its stored codes. If codes exist they are sent through RmUnit and the index is
 * saved as the last key; if not, learning starts. mButtonList is one list shared with the adapter,
 * refilled in place on every onResume. mInSendCode blocks a second send while one is running.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.data.DeviceType;
import com.norvidor.honyar.db.dao.ButtonDataDao;
import com.norvidor.honyar.db.dao.CodeDataDao;
import com.norvidor.honyar.db.dao.LastKeyDao;
import com.norvidor.honyar.db.data.ButtonData;
import com.norvidor.honyar.db.data.CodeData;
import com.norvidor.honyar.db.data.LastKey;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SubIRTableData;
import com.norvidor.honyar.udp.AsyncTaskCallBack;
import com.norvidor.honyar.udp.RmUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BLGrildAlert;
import com.norvidor.honyar.view.BLGrildAlert.BLGrildItem;
import com.norvidor.honyar.view.BLGrildAlert.OnAlertSelectId;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RmCustomAcActivity extends BaseActivity {
	private RmUnit mRmUnit;
	private ManageDevice mControlDevice;
	private SubIRTableData mSubIRTableData;

	private LastKey mLastKey;
	private LastKeyDao mLastKeyDao;

	private ListView mAddListView;
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	/**
	 * Owned by the activity and handed to AcModeAdapter by reference, so it must be changed in
	 * place (clear/addAll/remove) and then notifyDataSetChanged called.
	 */
	private List<ButtonData> mButtonList = new ArrayList<ButtonData>();
	private TextView mRoomTemText;
	private ProgressBar mProgressBar;
	private LinearLayout mOpenButton;
	private Button mAddButton;
	private ScrollView mScrollView;

	private AcModeAdapter mAcModeAdapter;
	/**
	 * whichButton in BLGrildAlert callbacks is the position in these lists, so the switch cases
	 * depend on the order in which initDialogArray adds items.
	 */
	private List<BLGrildItem> mRM1AddDialogItemList = new ArrayList<BLGrildItem>();
	private List<BLGrildItem> mRM2AddDialogItemList = new ArrayList<BLGrildItem>();
	private List<BLGrildItem> mRM2CommonDialogItemList = new ArrayList<BLGrildItem>();

	/**
	 * Set in the send callback's onPreExecute and cleared in onPostExecute; while true, sendRmCode
	 * ignores taps.
	 */
	private boolean mInSendCode = false;
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the button index; it must print as an integer, or
			// parseInt throws NumberFormatException.
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			sendRmCode(index);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_custom_ac_layout);

		mControlDevice = RmtApplaction.mControlDevice;
		// The sub-remote's id keys the button, code and last-key lookups throughout this activity.
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mRmUnit = new RmUnit(mControlDevice, this);

		findView();
		setListener();
		// The adapter must exist before init, because initButtonView calls notifyDataSetChanged on
		// it; mLastKey is still null here.
		mAcModeAdapter = new AcModeAdapter(this, 0, mButtonList, mLastKey);
		mAddListView.setAdapter(mAcModeAdapter);
		init();
		initDialogArray();
	}

	private void findView() {
		mOpenButton = (LinearLayout) findViewById(R.id.btn_open);
		mAddListView = (ListView) findViewById(R.id.add_list_view);
		mRoomTemText = (TextView) findViewById(R.id.show_ac_tem_view);
		mRoomTemText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CG.ttf"));
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
		mAddButton = (Button) findViewById(R.id.btn_add_button);
	}

	private void initDialogArray() {
		BLGrildItem timerItem = new BLGrildItem();
		timerItem.setIconResId(R.drawable.btn_timer_selector);
		timerItem.setNameResId(R.string.timer_start);
		// The same item objects are shared by all three menu lists.
		BLGrildItem rl1Item = new BLGrildItem();
		rl1Item.setIconResId(R.drawable.btn_study_selector);
		rl1Item.setNameResId(R.string.study_sing_button);
		BLGrildItem deleteItem = new BLGrildItem();
		deleteItem.setIconResId(R.drawable.btn_delete_selector);
		deleteItem.setNameResId(R.string.delete);
		// RM_HOME menu: learn (0), delete (1).
		mRM1AddDialogItemList.add(rl1Item);
		mRM1AddDialogItemList.add(deleteItem);

		// RM_PRO/RM2 row menu: timer (0), learn (1), delete (2).
		mRM2AddDialogItemList.add(timerItem);
		mRM2AddDialogItemList.add(rl1Item);
		mRM2AddDialogItemList.add(deleteItem);

		// Power tile menu for non-RM_HOME devices: timer (0), learn (1).
		mRM2CommonDialogItemList.add(timerItem);
		mRM2CommonDialogItemList.add(rl1Item);
	}

	private void setListener() {
		mOpenButton.setOnClickListener(onClickListener);

		mAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Custom buttons are indexed from 100 upwards
				if (mButtonList.isEmpty()) {
					toStudyActivity((100), null);
				} else {
					// New index comes from the last list entry; for example, a last index of 100
					// gives 100 + 100 + 1 = 201. The first button gets 100.
					toStudyActivity((mButtonList.get(mButtonList.size() - 1).getIndex() + 100 + 1), null);
				}
			}
		});

		mOpenButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int index = Integer.parseInt(String.valueOf(v.getTag()));
				// RM_HOME devices start learning right away; other types get the timer/learn menu
				// from showStudy.
				if (mControlDevice.getDeviceType() == DeviceType.RM_HOME) {
					intoStudyCode(index);
				} else {
					showStudy(index);
				}
				return true;
			}
		});

		mAddListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendRmCode(mButtonList.get(position).getIndex());
			}
		});

		mAddListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// RM_HOME gets learn/delete and RM_PRO or RM2 get timer/learn/delete. Any other
				// type shows no menu, yet the long click is still consumed by returning true.
				if (mControlDevice.getDeviceType() == DeviceType.RM_HOME) {
					BLGrildAlert.showAlert(RmCustomAcActivity.this, null, mRM1AddDialogItemList, new OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {

							switch (whichButton) {
							case 0:
								// Passes the existing ButtonData so the save screen edits it
								// instead of creating a new button.
								toStudyActivity(mButtonList.get(position).getIndex(),
										mButtonList.get(position));
								break;
							case 1:
								deleteItem(mButtonList.get(position));
								break;
							default:
								break;
							}
						}
					}).show();
				} else if (mControlDevice.getDeviceType() == DeviceType.RM_PRO
						|| mControlDevice.getDeviceType() == DeviceType.RM2) {
					BLGrildAlert.showAlert(RmCustomAcActivity.this, null, mRM2AddDialogItemList, new OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {

							switch (whichButton) {
							case 0:
								toAddTimerActivity(mButtonList.get(position).getIndex());
								break;
							case 1:
								toStudyActivity(mButtonList.get(position).getIndex(),
										mButtonList.get(position));
								break;
							case 2:
								deleteItem(mButtonList.get(position));
								break;
							default:
								break;
							}
						}
					}).show();
				}
				return true;
			}
		});
	}

	private void deleteItem(final ButtonData buttonData) {
		BLAlert.showAlert(RmCustomAcActivity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Button 0 of the alert confirms. The row is removed from the shared list first,
				// then from storage under the device MAC, and the list is refreshed; an
				// SQLException only prints a stack trace.
				if (whichButton == 0) {
					try {
						mButtonList.remove(buttonData);
						mButtonDataDao.deleteButtonById(mControlDevice.getDeviceMac(), buttonData);
						mAcModeAdapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showStudy(final int index) {
		BLGrildAlert.showAlert(this, null, mRM2CommonDialogItemList, new OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					toAddTimerActivity(index);
					break;
				case 1:
					intoStudyCode(index);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Opens the timer editor only when the button row exists, has at least one stored code, and
	 * the device holds fewer than 15 timer tasks. For example, with 15 tasks it shows
	 * err_timer_max_size instead.
	 */
	private void toAddTimerActivity(int index) {
		try {
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if (buttonData == null) {
				CommonUnit.toastShow(RmCustomAcActivity.this, R.string.button_unstudy);
			} else {
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (codeList == null || codeList.isEmpty()) {
					CommonUnit.toastShow(RmCustomAcActivity.this, R.string.button_unstudy);
				} else {
					if (mControlDevice.getRm2TimerTaskInfoList().size() >= 15) {
						CommonUnit.toastShow(RmCustomAcActivity.this, R.string.err_timer_max_size);
					} else {
						Intent intent = new Intent(RmCustomAcActivity.this, RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
						intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
						startActivity(intent);
						// The transition is applied on getParent(), so this activity is expected
						// to run embedded in a parent activity.
						getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index picks the slot to learn into; buttonData is null when a new button is being added.
	 */
	private void toStudyActivity(int index, ButtonData buttonData) {
		Intent intent = new Intent();
		intent.setClass(RmCustomAcActivity.this, RmCustomAcSaveActivity.class);
		intent.putExtra("INTENT_POSITION", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * mButtonDataDao is created only in queryAllAcCode, which runs from onResume before any tap
	 * can arrive.
	 */
	private void sendRmCode(final int index) {
		try {
			if(!mInSendCode){
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				// With no row stored for the index, only the power index 0 starts learning; any
				// other index does nothing.
				ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				if (buttonData == null) {
					if (index == 0) {
						intoStudyCode(index);
					} 
				} else {
					List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
					if (codeList == null || codeList.isEmpty()) {
						// With a row but no codes, the power button learns in place, while custom
						// buttons open the save screen.
						if (index == 0) {
							intoStudyCode(index);
						} else {
							toStudyActivity(index, buttonData);
						}
					} else {
						mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {
	
							@Override
							public void onPreExecute() {
								mInSendCode = true;
								mProgressBar.setVisibility(View.VISIBLE);
							}
	
							@Override
							public void onPostExecute(SendDataResultInfo resultData) {
								mInSendCode = false;
								mProgressBar.setVisibility(View.GONE);
								// Runs after the send completes, so the highlight moves only once
								// the code has gone out.
								saveLastKey(index);
							}
						});
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the device into learning. When the callback returns, it stores the learned data as the
	 * single code of the button at this index, creating the button row if it is missing.
	 */
	private void intoStudyCode(final int index) {
		mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				try {
					ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
					ButtonData buttonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (buttonData == null) {
						buttonData = new ButtonData();
						List<ButtonData> list = buttonDataDao.queryForAll();
						if(list != null && !list.isEmpty())
						{
							// The new id is one past the last row returned for all buttons, not
							// just this sub-remote. For example, a last id of 7 gives id 8 and
							// background "icon_8.png"; an empty table gives id 1.
							buttonData.setId(list.get(list.size() -1).getId() + 1);
						}
						else
						{
							buttonData.setId(1);
						}
						buttonData.setIndex(index);
						buttonData.setSubIRId(mSubIRTableData.getId());
						buttonData.setBackground("icon_" +buttonData.getId() +".png");
						buttonDataDao.createOrUpdate(buttonData);
					}
					if (mCodeDataDao == null) {
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					// Old codes are deleted first, so the button ends up with exactly the one
					// freshly learned code.
					mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
					CodeData codeData = new CodeData();
					codeData.setButtonId(buttonData.getId());
					codeData.setIrCode(resultData.data);
					mCodeDataDao.createOrUpdate(codeData);
					CommonUnit.toastShow(RmCustomAcActivity.this, R.string.save_success);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUnit.toastShow(RmCustomAcActivity.this, R.string.save_fail);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up buttons added, edited or deleted on the save and timer screens.
		queryAllAcCode();
		// Posted so the scroll runs after the refreshed list has been laid out; otherwise the new
		// content could shift the position.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
	}

	private void queryAllAcCode() {
		try {
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}
			mButtonList.clear();
			// Refills the shared list in place so the adapter sees the new contents.
			mButtonList.addAll(mButtonDataDao.queryButtonByAcCustom(mSubIRTableData.getId(), 100));
			mAcModeAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mRoomTemText.setText(String.valueOf(mControlDevice.getTemp()));
		initButtonView();
	}

	private void initButtonView() {
		try {
			if (mLastKeyDao == null) {
				mLastKeyDao = new LastKeyDao(getHelper());
			}
			if (mLastKey == null) {
				// Loaded from storage only once; after that, saveLastKey keeps the in-memory
				// object current.
				mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
			}
			if (mLastKey != null) {
				// Index 0 is the power tile. It shows the pressed style only when it was the last
				// key sent; with no stored last key its background is left unchanged.
				if (mLastKey.getButtonIndex() == 0) {
					mOpenButton.setBackgroundResource(R.drawable.show_ac_tem_press_selector);
				} else {
					mOpenButton.setBackgroundResource(R.drawable.show_ac_tem_selector);
				}
			}
			// Redraws the rows so the highlight in getView follows the current last key.
			mAcModeAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void saveLastKey(int index) {
		try {
			if (mLastKeyDao == null) {
				mLastKeyDao = new LastKeyDao(getHelper());
			}
			// The first send for a sub-remote creates its LastKey record, keyed by the sub-remote
			// id.
			if (mLastKey == null) {
				mLastKey = new LastKey();
				mLastKey.setSubIrId(mSubIRTableData.getId());
			}
			mLastKey.setButtonIndex(index);
			mLastKeyDao.createOrUpdate(mLastKey);
			// Restyles the power tile and the list from the updated key.
			initButtonView();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders each ButtonData as a row with a mode icon and name chosen by its type, the button's
	 * name, and a highlighted background when its index matches the activity's last key.
	 */
	class AcModeAdapter extends ArrayAdapter<ButtonData> {

		private LayoutInflater mInflater;

		public AcModeAdapter(Context context, int resource, List<ButtonData> objects, LastKey lastKey) {
			// Rows are inflated from custom_ac_item_layout in getView, so the resource argument is
			// not used here.
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		class ViewHolder {
			ImageView modeIcon;
			TextView modeName;
			TextView modeTem;
			RelativeLayout modeBg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Uses the standard view-holder pattern: a new row is inflated only when no recycled
			// view is given, and its child views are cached in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.custom_ac_item_layout, null);
				viewHolder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
				viewHolder.modeTem = (TextView) convertView.findViewById(R.id.mode_tem);
				viewHolder.modeBg = (RelativeLayout) convertView.findViewById(R.id.mode_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Types 0–4 map to hot, cool, dehumidify, ventilate and auto; other type values get no
			// name or icon set here.
			if (getItem(position).getType() == 0) {
				viewHolder.modeName.setText(R.string.ac_mode_hot);
				viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_hot);
			} else if (getItem(position).getType() == 1) {
				viewHolder.modeName.setText(R.string.ac_mode_cool);
				viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_cool);
			} else if (getItem(position).getType() == 2) {
				viewHolder.modeName.setText(R.string.ac_mode_arefaction);
				viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_arefaction);
			} else if (getItem(position).getType() == 3) {
				viewHolder.modeName.setText(R.string.ac_mode_ventilate);
				viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_ventilate);
			} else if (getItem(position).getType() == 4) {
				viewHolder.modeName.setText(R.string.ac_mode_auto);
				viewHolder.modeIcon.setImageResource(R.drawable.ac_mode_auto);
			}
			// This reads the enclosing activity's mLastKey field, so changes made by saveLastKey
			// appear on the next notifyDataSetChanged.
			if(mLastKey != null && mLastKey.getButtonIndex() == getItem(position).getIndex()){
				viewHolder.modeBg.setBackgroundResource(R.drawable.ac_mode_hot_bg);
			}else{
				viewHolder.modeBg.setBackgroundResource(R.drawable.ac_mode_cool_bg);
			}
			// The mode_tem text shows the button's stored name, not a temperature reading.
			viewHolder.modeTem.setText(getItem(position).getName());
			return convertView;
		}

	}

}
