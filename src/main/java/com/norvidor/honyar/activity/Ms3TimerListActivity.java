/*
 * Shows the periodic timer tasks of the device held in RmtApplaction.mControlDevice for its
 * current sub device, and lets the user enable, disable, delete, edit or add them. refreshView
 * builds the displayed list from two sources: the device's own periodic tasks for this sub device,
 * then tasks disabled earlier and kept in the local database through PeriodicTaskInfoDao. Every
 * toggle or delete copies the device's full periodic list, changes the copy and sends the whole
 * list through EditSp2TimerUnit, BLNetworkParser and RmtApplaction.mNetUnit. The device's list and
 * the local database change only when that write succeeds, and then the view is rebuilt. Tapping a
 * row or the add button opens Ms3TimerEditActivity, and refreshView runs again on every resume so
 * changes made there appear.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.PeriodicTaskInfoDao;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.PeriodicTaskInfo;
import com.norvidor.honyar.net.AsyncTaskCallBack;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.udp.EditSp2TimerUnit;
import com.norvidor.honyar.udp.ErrCodeParseUnit;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.BorderScrollView;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ms3TimerListActivity extends BaseTitleActivity {

	public static final int TASK_PERIOD = 1;// 定时计划(每天循环执行的)
	public static final int TASK_TIMER = 2;// 定时任务(执行一次的)
	// 周期任务列表
	private ListView mPeriodListView;
	// 周期任务控制
	private EditSp2TimerUnit mEditSp2TimerUnit;

	/**
	 * Device tasks for this sub device only. The delete handler reads its size to decide whether
	 * to show the title again.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();

	/**
	 * The device's full periodic list across all sub devices. Every write starts from a copy of
	 * it, because the device receives the whole list at once.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum = new ArrayList<BLSP2PeriodicTaskInfo>();
	/**
	 * The adapter's list and the meaning of every row position: device tasks for this sub device
	 * first, then locally stored disabled tasks with the same MAC and sub device.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_show = new ArrayList<BLSP2PeriodicTaskInfo>();
	/**
	 * The full device list followed by every stored row in the database, whatever its device.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList_sum_show = new ArrayList<BLSP2PeriodicTaskInfo>();

	private PeriodicTaskAdapter mPeriodicTaskAdapter;

	/**
	 * Stays null if its creation throws. Every later use checks for null first.
	 */
	private PeriodicTaskInfoDao mPeriodicTaskInfoDao;

	/**
	 * Read once in onCreate. The write methods also read RmtApplaction.mControlDevice directly.
	 */
	private ManageDevice mControldDevice;
	private BorderScrollView mTimerScrollView;
	private Button mAddTimerButton;
	private TextView mPeriodTaskText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp2_timer_list_layout);
		mControldDevice = RmtApplaction.mControlDevice;
		// With no device selected, the screen goes to the tab screen and finishes without building
		// its views.
		if (mControldDevice == null) {
			CommonUnit.toActivity(this, HonyarTabActivity.class);
			finish();
		} else {
			try {
				mPeriodicTaskInfoDao = new PeriodicTaskInfoDao(
						this.getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			setBlackBackVisible();
			setBodyBackGround(R.drawable.switch_contrl_bg);
			// If building the title with the sub device name throws NullPointerException, the
			// generic task title is used instead.
			try {
				setTitle(getString(R.string.timerlist_title, mControldDevice
						.getSubDevName()));
			} catch (NullPointerException e) {
				setTitle(getString(R.string.time_task));
			}
			setTitleColor(getResources().getColor(R.color.switch_title_color));
			mEditSp2TimerUnit = new EditSp2TimerUnit();

			findView();

			setListener();

			// The adapter keeps this list by reference. refreshView therefore clears and refills
			// the same object rather than replacing the field, so the rows stay in sync.
			mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList_show);
			mPeriodListView.setAdapter(mPeriodicTaskAdapter);
		}

	}

	private void findView() {
		mPeriodListView = (ListView) findViewById(R.id.period_listview);
		mTimerScrollView = (BorderScrollView) findViewById(R.id.time_scrollview);
		mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
		mPeriodTaskText = (TextView) findViewById(R.id.period_task_text);
	}

	private void setListener() {
		// Shows the title when the scroll view reaches the top and hides it once the view scrolls
		// away from the top.
		mTimerScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
				Ms3TimerListActivity.this.setTitleVisible();
			}

			@Override
			public void onMid() {
				Ms3TimerListActivity.this.setTitleGone();
			}

		});

		mAddTimerButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Position 0 together with addNew true asks the edit screen for a new periodic
				// task.
				toEditTimerActivity(0, TASK_PERIOD, true);

			}
		});
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the task's index in the device's full list, not the row position in the
				// sub device view.
				toEditTimerActivity(getPosInBigList_period(position), TASK_PERIOD, false);
			}

		});

		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only button 0 performs the delete. Any other choice closes the alert without
				// changes.
				BLAlert.showAlert(Ms3TimerListActivity.this,
						R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									// Works on a copy, so _sum stays unchanged until the device
									// confirms the write.
									ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos_commit = new ArrayList<BLSP2PeriodicTaskInfo>();
									spTimerInfos_commit
											.addAll(mSP2PeriodicList_sum);

									if (mSP2PeriodicList_show.get(position).enable != 0) {
										int index = getPosInBigList_period(position);
										// getPosInBigList_period returns -1 when no element of the
										// device's list matches. In that case nothing is sent and
										// the title check is skipped.
										if (index < 0) {
											break;
										}
										spTimerInfos_commit.remove(index);
										editPeriodicTask(spTimerInfos_commit);
									} else {
										// Only tasks with a nonzero enable mask are on the device,
										// so deleting one writes the device list without it. A task
										// stored only locally loses its stored copy and is redrawn.
										deleteStoredPeriodicTask(mSP2PeriodicList_show.get(position));
										refreshView();
									}

									// With three or fewer tasks, the title is shown again if it is
									// hidden. On the device-write path the list is refreshed only
									// in the write callback, so this size still counts the deleted
									// task. On the local path refreshView has already run.
									if (mSP2PeriodicList.size() <= 3
											&& !Ms3TimerListActivity.this
													.isTitleShowed()) {
										Ms3TimerListActivity.this
												.setTitleVisible();
									}
									break;
								default:
									break;
								}

							}
						});
				// Returning true consumes the long press, so the item click does not also open the
				// edit screen.
				return true;
			}

		});
	}

	private void toEditTimerActivity(int position, int editType,
			boolean addNew) {
		Intent intent = new Intent();
		intent.setClass(Ms3TimerListActivity.this, Ms3TimerEditActivity.class);
		// These three extras are what Ms3TimerEditActivity is started with.
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_EDIT_TYPE", editType);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Pads month and day to two digits. For example, (7, 3, 5) gives "7:03:05".
	 */
	private String formatYear(int year, int month, int day) {
		return String.format("%d:%02d:%02d", year, month, day);
	}

	/**
	 * Appends two spaces and the name at index i for each weeks[i] equal to 1. For example,
	 * {1,0,1,0,0,0,0} gives "  name0  name2". With no day set, it returns the run-once text.
	 */
	private String getweeks(int[] weeks) {
		String selectWeek = "";
		String[] weeksStrings = getResources()
				.getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek = selectWeek + "  " + weeksStrings[i];
			}
		}
		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	class PeriodicTaskAdapter extends BaseAdapter {

		private ArrayList<BLSP2PeriodicTaskInfo> sP2PeriodicList;

		public PeriodicTaskAdapter(
				ArrayList<BLSP2PeriodicTaskInfo> dateList) {
			sP2PeriodicList = dateList;
		}

		@Override
		public int getCount() {
			return sP2PeriodicList.size();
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;

			// Inflates and caches the child views only for new rows. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.time_task_item_layout, null);
				viewHolder.itemBg = (RelativeLayout) convertView
						.findViewById(R.id.item_bg);
				viewHolder.openState = (ImageView) convertView
						.findViewById(R.id.time_enable_button);
				viewHolder.onTime = (TextView) convertView
						.findViewById(R.id.on_time);
				viewHolder.offTime = (TextView) convertView
						.findViewById(R.id.off_time);
				viewHolder.onTimeState = (TextView) convertView
						.findViewById(R.id.switch_on);
				viewHolder.offTimeState = (TextView) convertView
						.findViewById(R.id.switch_off);
				viewHolder.weeksText = (TextView) convertView
						.findViewById(R.id.weeks);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final BLSP2PeriodicTaskInfo spTimerInfo = sP2PeriodicList
					.get(position);

			// Sub devices 0 to 3 each test their own bit, and 4 and 5 need the full mask. For any
			// other value the row keeps the look it was inflated or last recycled with.
			final int Ms3Type = mControldDevice.getSubDevice();
			switch (Ms3Type) {
			case 0:
			case 1:
			case 2:
			case 3:
				// sub devices 0-3 each own one bit of the enable mask
				if (((spTimerInfo.enable >> Ms3Type) & 0x01) == 1) {
					viewHolder.itemBg
							.setBackgroundResource(R.drawable.timer_on_item_selector);
					viewHolder.openState.setImageResource(R.drawable.btn_enable);
					viewHolder.onTimeState.setText(R.string.switch_on);
					viewHolder.offTimeState.setText(R.string.switch_off);
					viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
					viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				} else {
					viewHolder.itemBg
							.setBackgroundResource(R.drawable.timer_off_item_selector);
					viewHolder.openState.setImageResource(R.drawable.btn_unenable);
					viewHolder.onTimeState.setText(R.string.unable);
					viewHolder.offTimeState.setText(R.string.unable);
					viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
					viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				}
				break;
			case 4:
			case 5:
				// group sub devices are enabled only with the full mask 15
				if (spTimerInfo.enable == 15) {
					viewHolder.itemBg
							.setBackgroundResource(R.drawable.timer_on_item_selector);
					viewHolder.openState.setImageResource(R.drawable.btn_enable);
					viewHolder.onTimeState.setText(R.string.switch_on);
					viewHolder.offTimeState.setText(R.string.switch_off);
					viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
					viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_enable_color));
				} else {
					viewHolder.itemBg
							.setBackgroundResource(R.drawable.timer_off_item_selector);
					viewHolder.openState.setImageResource(R.drawable.btn_unenable);
					viewHolder.onTimeState.setText(R.string.unable);
					viewHolder.offTimeState.setText(R.string.unable);
					viewHolder.onTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
					viewHolder.offTimeState.setTextColor(getResources().getColor(R.color.timer_unenable_color));
				}
				break;
			default:
				break;
			}

			// An hour outside 0 to 23 or a minute outside 0 to 59 shows the error text. A valid
			// time goes to milliseconds, is shifted by RmtApplaction.mTimeDiff, and is formatted
			// back to hour and minute.
			if (spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24
					|| spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
				viewHolder.onTime.setText(R.string.err_time);
			} else {
				long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour,
						spTimerInfo.onMin);
				onTime = onTime - RmtApplaction.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(onTime),
						CommonUnit.getMinByMill(onTime)));
			}
			if (spTimerInfo.offHour < 0 || spTimerInfo.offHour >= 24
					|| spTimerInfo.offMin < 0 || spTimerInfo.offMin >= 60) {
				viewHolder.offTime.setText(R.string.err_time);
			} else {
				long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour,
						spTimerInfo.offMin);
				offTime = offTime - RmtApplaction.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(
						CommonUnit.getHourByMill(offTime),
						CommonUnit.getMinByMill(offTime)));
			}

			viewHolder.weeksText
					.setText(getweeks(spTimerInfo.weeks));
			// A new listener is attached on each bind and captures this row's position in _show.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Both copies hold the same task objects as the fields. Setting enable below
					// therefore also changes the object shown in _show.
					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos_commit = new ArrayList<BLSP2PeriodicTaskInfo>();
					spTimerInfos_commit.addAll(mSP2PeriodicList_sum);

					ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
					spTimerInfos.addAll(mSP2PeriodicList_show);
					if (spTimerInfos.get(position).enable == 0) {
						// Enabling is refused once the full device list already holds 8 tasks with
						// a nonzero mask.
						if (getEnabledPeriodicTaskCount(spTimerInfos_commit) >= 8) {
							CommonUnit.toastShow(
									Ms3TimerListActivity.this,
									R.string._tips_when_enable_too_much_task);
						} else {
							switch (Ms3Type) {
							case 0:
							case 1:
							case 2:
							case 3:
								// For example, sub device 1 gets the mask 1 << 1 = 2, and sub
								// devices 4 and 5 get 15.
								spTimerInfos.get(position).enable = 1 << mControldDevice
										.getSubDevice();
								break;
							case 4:
							case 5:
								spTimerInfos.get(position).enable = 15;
								break;
							default:
								break;
							}
							// The enable path appends the task to the end of the full list. The
							// false flag removes its stored local copy on success.
							spTimerInfos_commit
									.add(spTimerInfos.get(position));
							editPeriodicTask(spTimerInfos_commit, spTimerInfos.get(position), false);

						}
					} else {
						// The disable path drops the task from the full list by its device index.
						// The true flag stores it locally on success, so it stays listed.
						spTimerInfos_commit
								.remove(getPosInBigList_period(position));
						editPeriodicTask(spTimerInfos_commit, spTimerInfos.get(position), true);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout itemBg;
			ImageView openState;
			TextView onTime;
			TextView offTime;
			TextView onTimeState;
			TextView offTimeState;
			TextView weeksText;
		}
	}

	// 当前地址通过周期控制命令更新
	private void editPeriodicTask(
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
		// The payload is built from the given full list together with the device's current timer
		// task list.
		ManageDevice mControlDevice = RmtApplaction.mControlDevice;
		String sendData = BLNetworkParser.setTimeData(
				mControlDevice, mEditSp2TimerUnit
						.getPeriodTaskByte(RmtApplaction.mControlDevice,
								sp2PeriodicTasks, mControldDevice
										.getSp2TimerTaskInfoList()));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(Ms3TimerListActivity.this);
				mMyProgressDialog.setMessage(R.string.settting);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				// A null result shows a network error. A nonzero code shows the parsed error
				// message. In both cases the device data and the view are left as they were.
				if (result == null || result.getCode() != 0) {
					if (result != null) {
						CommonUnit.toastShow(
								Ms3TimerListActivity.this,
								ErrCodeParseUnit.parser(
										Ms3TimerListActivity.this,
										result.getCode()));
					} else {
						CommonUnit.toastShow(Ms3TimerListActivity.this,
								R.string.err_network);
					}
					return;
				} else {
					// On success the device's timer task list is cleared, and the sent list
					// becomes its periodic list before the view is rebuilt.
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
					refreshView();
				}
			}
		});
	}

	/**
	 * Same write as above. On success it also stores disabledTask locally when addOrDelete is
	 * true, which is the disable path, and removes its stored copy when false, the enable path.
	 */
	private void editPeriodicTask(
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final BLSP2PeriodicTaskInfo disabledTask, final boolean addOrDelete) {
		ManageDevice mControlDevice = RmtApplaction.mControlDevice;
		String sendData = BLNetworkParser.setTimeData(
				mControlDevice, mEditSp2TimerUnit
						.getPeriodTaskByte(RmtApplaction.mControlDevice,
								sp2PeriodicTasks, mControldDevice
										.getSp2TimerTaskInfoList()));
		RmtApplaction.mNetUnit.sendData(sendData, new AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

			@Override
			public void onPreExecute() {
				mMyProgressDialog = MyProgressDialog
						.createDialog(Ms3TimerListActivity.this);
				mMyProgressDialog.setMessage(R.string.settting);
				mMyProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				mMyProgressDialog.dismiss();
				// Decodes the reply the same way as the one-argument write.
				ByteResult result = BLNetworkParser.getByteResult(RmtApplaction.mControlDevice, returnMSG);
				if (result == null || result.getCode() != 0) {
					if (result != null) {
						CommonUnit.toastShow(
								Ms3TimerListActivity.this,
								ErrCodeParseUnit.parser(
										Ms3TimerListActivity.this,
										result.getCode()));
					} else {
						CommonUnit.toastShow(Ms3TimerListActivity.this,
								R.string.err_network);
					}
					// On a failed enable, this resets the mask set in the toggle listener. That
					// object is the one shown in _show.
					if (!addOrDelete) {
						disabledTask.enable = 0;
					}
					return;
				} else {
					// On success, the same device update as the one-argument write, plus the local
					// store or removal.
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.setSp2PeriodicTaskList(sp2PeriodicTasks);
					saveDisabledPeriodicTask(mControldDevice, disabledTask, addOrDelete);
					refreshView();
				}
			}
		});
	}
	
	// stores a task that was just disabled so it stays visible in the list, and drops the stored
	// copy of a task that was just enabled, which the device now lists
	private int saveDisabledPeriodicTask(ManageDevice manageDevice, BLSP2PeriodicTaskInfo disabledTask, boolean addOrDelete) {
		try {
			// Nothing is stored or removed when the DAO could not be created. Both cases return 0,
			// and -1 is returned only when storing fails.
			if (mPeriodicTaskInfoDao != null && addOrDelete) {
				mPeriodicTaskInfoDao.create(new PeriodicTaskInfo(manageDevice, disabledTask));
			} else if (!addOrDelete) {
				deleteStoredPeriodicTask(disabledTask);
			}
			return 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	// removes one stored row of this device and sub device with the task's times and days
	private void deleteStoredPeriodicTask(BLSP2PeriodicTaskInfo task) {
		if (mPeriodicTaskInfoDao == null) {
			return;
		}
		try {
			// Matches by on and off times and weekdays, not by mask. Only the first matching row
			// is deleted, so any duplicates stay stored.
			for (PeriodicTaskInfo info : mPeriodicTaskInfoDao.getDisabledPeriodicTaskListByMacAndSubid(
					mControldDevice.getDeviceMac(), mControldDevice.getSubDevice())) {
				BLSP2PeriodicTaskInfo stored = info.getBlsp2PeriodicTaskInfo();
				if (stored.onHour == task.onHour && stored.onMin == task.onMin && stored.offHour == task.offHour
						&& stored.offMin == task.offMin && Arrays.equals(stored.weeks, task.weeks)) {
					mPeriodicTaskInfoDao.delete(info);
					return;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts tasks with a nonzero mask. For example, masks {1, 0, 15} give 2.
	 */
	private int getEnabledPeriodicTaskCount(ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks){
		int cnt = 0;
		for(BLSP2PeriodicTaskInfo info : sp2PeriodicTasks){
			if (info.enable != 0) {
				cnt ++;
			}
		}
		return cnt;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilding on resume picks up any changes saved by the edit screen.
		refreshView();
		// Posted so the scroll to the top runs after the list has been laid out again.
		mTimerScrollView.post(new Runnable() {

			@Override
			public void run() {
				mTimerScrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void refreshView() {
		// Device tasks are added before stored rows. Stored tasks therefore always follow device
		// tasks in _show.
		mSP2PeriodicList.clear();
		mSP2PeriodicList_show.clear();
		mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList_ms3());
		mSP2PeriodicList_show.addAll(mControldDevice.getSp2PeriodicTaskList_ms3());
		
		mSP2PeriodicList_sum.clear();
		mSP2PeriodicList_sum_show.clear();
		mSP2PeriodicList_sum.addAll(mControldDevice.getSp2PeriodicTaskList());
		mSP2PeriodicList_sum_show.addAll(mControldDevice.getSp2PeriodicTaskList());

		// If the DAO is null or a query throws, the lists hold device tasks only.
		if (mPeriodicTaskInfoDao != null) {
			try {
				List<PeriodicTaskInfo> list = mPeriodicTaskInfoDao
						.getDisabledPeriodicTaskListByMacAndSubid(mControldDevice.getDeviceMac(), mControldDevice.getSubDevice());
				for (PeriodicTaskInfo info : list) {
					mSP2PeriodicList_show.add(info.getBlsp2PeriodicTaskInfo());
				}
				List<PeriodicTaskInfo> listAll = mPeriodicTaskInfoDao
						.queryForAll();
				for (PeriodicTaskInfo info : listAll) {
					mSP2PeriodicList_sum_show.add(info.getBlsp2PeriodicTaskInfo());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		mPeriodicTaskAdapter.notifyDataSetChanged();
		// The section header is hidden when there is no task to show.
		if (mSP2PeriodicList_show.isEmpty()) {
			mPeriodTaskText.setVisibility(View.GONE);
		} else {
			mPeriodTaskText.setVisibility(View.VISIBLE);
		}
	}
	
	private int getPosInBigList_period(int subPos){
		// Reads the device's list directly, not the mSP2PeriodicList_sum field.
		ArrayList<BLSP2PeriodicTaskInfo> devicePeriodicList = mControldDevice.getSp2PeriodicTaskList();
		int index = -1;
		for(int i=0; i<devicePeriodicList.size(); i++){
			// Returns the index of the first device task that equals the shown task, or -1 when
			// none does.
			if (devicePeriodicList.get(i).equals(mSP2PeriodicList_show.get(subPos))) {
				index = i;
				break;
			}
		}
		return index;
	}
	
}
