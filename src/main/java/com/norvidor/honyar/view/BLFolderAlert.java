/*
 * Shows a dialog that lists the scenes and shortcuts in one folder and, in edit mode, also lists
 * those in no folder (folder id 0). queryData fills four lists from the database, createDialog
 * wraps each list in an adapter for its grid, and the click handlers move items between the folder
 * lists and the unassigned lists. Each move updates the lists and grids on the calling thread,
 * saves the item's new folder id on a new background thread, and calls the listener's
 * onDataChangeListener at once. createDialog must run before notifyDataSetChanged, since it builds
 * the adapters.
 */
package com.norvidor.honyar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.SceneListAdapter;
import com.norvidor.honyar.adapter.ShortcutListAdapter;
import com.norvidor.honyar.db.DatabaseHelper;
import com.norvidor.honyar.db.dao.SceneDataDao;
import com.norvidor.honyar.db.dao.ShortcutDataDao;
import com.norvidor.honyar.db.data.FolderData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.ShortcutData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BLFolderAlert {

	private LinearLayout mPopViewLayout;

	private TextView mFolderName;

	private GridView sceneGridView;
	private GridView shortcutGridView;

	private GridView sceneDownGridView;
	private GridView shortcutDowncutGridView;

	private Context mContext;

	private MyScrollView mHomeDataScrollView;

	/**
	 * The upper lists hold the items whose folder id matches the shown folder; the Dwon lists hold
	 * items with folder id 0.
	 */
	private List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();
	private List<SceneData> mSceneList = new ArrayList<SceneData>();

	private List<ShortcutData> mShortcutDwonList = new ArrayList<ShortcutData>();
	private List<SceneData> mSceneDwonList = new ArrayList<SceneData>();

	private SceneListAdapter mSceneListAdapter;
	private ShortcutListAdapter mShortcutListAdapter;

	private SceneListAdapter mSceneDwonListAdapter;
	private ShortcutListAdapter mShortcuDwonListAdapter;

	private FolderData mFolderData;

	private DatabaseHelper mDatabaseHelper;

	private Dialog mDialog;

	/**
	 * Set by createDialog; it decides whether a tap on a folder item removes it from the folder or
	 * is passed to the listener.
	 */
	private boolean mInEdit;

	private OnItemClickLister mOnItemClickLister;

	/**
	 * Receives taps and long presses on folder items, and a notice after each move between lists.
	 */
	public interface OnItemClickLister {
		public void onShortcutItemLongLister(ShortcutData shortcutData);

		public void onShortcutItemLister(ShortcutData shortcutData);

		public void onSceneItemLongLister(SceneData sceneData);

		public void onSceneItemLister(SceneData sceneData);

		public void onDataChangeListener();
	}

	public void setOnItemClickLister(OnItemClickLister onItemClickLister) {
		mOnItemClickLister = onItemClickLister;
	}

	public BLFolderAlert(DatabaseHelper databaseHelper) {
		mDatabaseHelper = databaseHelper;
	}

	/**
	 * setOnItemClickLister must be called before the user taps an item, because every handler
	 * calls the listener without a null check.
	 */
	public Dialog createDialog(Context context, FolderData folderData,
			boolean inEdit) {
		mInEdit = inEdit;
		mContext = context;
		mFolderData = folderData;
		// The lists are filled before the adapters below wrap them, so the grids show data from
		// the first draw.
		queryData();
		mDialog = new Dialog(context, R.style.BLTheme_Dialog);
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.folder_alert_layout, null);
		// A minimum width far above screen size makes the content take the widest width the dialog
		// allows.
		view.setMinimumWidth(10000);

		sceneGridView = (GridView) view.findViewById(R.id.folder_scene_gridview);
		shortcutGridView = (GridView) view
				.findViewById(R.id.folder_shortcut_gridView);

		sceneDownGridView = (GridView) view
				.findViewById(R.id.other_scene_gridview);
		shortcutDowncutGridView = (GridView) view
				.findViewById(R.id.other_shortcut_gridview);

		mFolderName = (TextView) view.findViewById(R.id.folder_name);
		mPopViewLayout = (LinearLayout) view.findViewById(R.id.pop_layout);
		mHomeDataScrollView = (MyScrollView) view
				.findViewById(R.id.home_scrollview);

		mFolderName.setText(folderData.getName());

		setListener();

		// Edit mode makes the popup full height and shows the scroll view with unassigned items;
		// otherwise only the folder's own items show and the popup wraps them.
		if (mInEdit) {
			ViewGroup.LayoutParams layoutParams = mPopViewLayout.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mPopViewLayout.setLayoutParams(layoutParams);
			mHomeDataScrollView.setVisibility(View.VISIBLE);
		} else {
			mHomeDataScrollView.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = mPopViewLayout.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mPopViewLayout.setLayoutParams(layoutParams);
		}

		// Each adapter wraps the list field itself, so the in-place add and remove calls in the
		// handlers show up after notifyDataSetChanged.
		mSceneListAdapter = new SceneListAdapter(context, 0, mSceneList,
				mDatabaseHelper);
		mShortcutListAdapter = new ShortcutListAdapter(context, 0,
				mShortcutList, mDatabaseHelper);
		mSceneDwonListAdapter = new SceneListAdapter(context, 0, mSceneDwonList,
				mDatabaseHelper);
		mShortcuDwonListAdapter = new ShortcutListAdapter(context, 0,
				mShortcutDwonList, mDatabaseHelper);

		sceneGridView.setAdapter(mSceneListAdapter);
		shortcutGridView.setAdapter(mShortcutListAdapter);

		sceneDownGridView.setAdapter(mSceneDwonListAdapter);
		shortcutDowncutGridView.setAdapter(mShortcuDwonListAdapter);

		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;

		lp.y = -1000;// 负值使窗口贴顶显示

		lp.gravity = Gravity.TOP;

		mDialog.onWindowAttributesChanged(lp);
		// A tap outside the dialog closes it.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
		mDialog.show();

		return mDialog;
	}

	/**
	 * Wires the four grids: taps on the lower grids add items to the folder, and taps on the upper
	 * grids either remove items or pass them to the listener, depending on mInEdit.
	 */
	private void setListener() {
		sceneDownGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped unassigned scene moves into the folder; both adapters are
						// told so both grids redraw.
						final SceneData sceneData = mSceneDwonList
								.get(position);
						mSceneDwonList.remove(sceneData);
						mSceneList.add(sceneData);
						mSceneListAdapter.notifyDataSetChanged();
						mSceneDwonListAdapter.notifyDataSetChanged();

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The folder id is set on the background thread, so
									// onDataChangeListener below can run before the save ends.
									sceneData.setFolderId(mFolderData.getId());
									SceneDataDao sceneDataDao = new SceneDataDao(
											mDatabaseHelper);
									sceneDataDao.createOrUpdate(sceneData);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}).start();

						mOnItemClickLister.onDataChangeListener();
					}
				});

		sceneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final SceneData sceneData = mSceneList.get(position);
				// In edit mode the tapped scene goes back to the unassigned list with folder id 0;
				// outside edit mode it goes to the listener.
				if (mInEdit) {
					mSceneList.remove(sceneData);
					mSceneDwonList.add(sceneData);
					mSceneListAdapter.notifyDataSetChanged();
					mSceneDwonListAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								sceneData.setFolderId(0L);
								SceneDataDao sceneDataDao = new SceneDataDao(
										mDatabaseHelper);
								sceneDataDao.createOrUpdate(sceneData);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}).start();

					mOnItemClickLister.onDataChangeListener();
				} else {
					mOnItemClickLister.onSceneItemLister(sceneData);
				}
			}
		});

		sceneGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press closes the dialog in both modes, but only outside edit mode is the
				// scene passed on.
				mDialog.dismiss();
				if (!mInEdit) {
					mOnItemClickLister
							.onSceneItemLongLister(mSceneList.get(position));
				}
				return false;
			}

		});

		shortcutGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Mirrors the scene handler: edit mode sets the shortcut's folder id to 0 and
				// moves it down, otherwise the listener gets it.
				final ShortcutData shortcutData = mShortcutList.get(position);
				if (mInEdit) {
					mShortcutList.remove(shortcutData);
					mShortcutDwonList.add(shortcutData);
					mShortcuDwonListAdapter.notifyDataSetChanged();
					mShortcutListAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								shortcutData.setFolderId(0L);
								ShortcutDataDao sceneDataDao = new ShortcutDataDao(
										mDatabaseHelper);
								sceneDataDao.createOrUpdate(shortcutData);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}).start();

					mOnItemClickLister.onDataChangeListener();
				} else {
					mOnItemClickLister.onShortcutItemLister(shortcutData);
				}
			}
		});

		shortcutGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// As with scenes, the dialog closes on every long press and the listener is called
				// only outside edit mode.
				mDialog.dismiss();
				if (!mInEdit) {
					mOnItemClickLister
							.onShortcutItemLongLister(mShortcutList
									.get(position));
				}
				return false;
			}
		});

		shortcutDowncutGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped unassigned shortcut moves into the folder and takes the
						// folder's id, matching the scene case above.
						final ShortcutData sceneData = mShortcutDwonList
								.get(position);
						mShortcutDwonList.remove(sceneData);
						mShortcutList.add(sceneData);
						mShortcuDwonListAdapter.notifyDataSetChanged();
						mShortcutListAdapter.notifyDataSetChanged();

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									sceneData.setFolderId(mFolderData.getId());
									ShortcutDataDao sceneDataDao = new ShortcutDataDao(
											mDatabaseHelper);
									sceneDataDao.createOrUpdate(sceneData);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}).start();
						mOnItemClickLister.onDataChangeListener();
					}
				});
	}

	/**
	 * Clears all four lists, then reloads them; for folder id 5 the upper lists get the items with
	 * folder id 5 and the lower lists get items with folder id 0.
	 */
	private void queryData() {
		try {
			ShortcutDataDao shortcutDataDao = new ShortcutDataDao(
					mDatabaseHelper);
			SceneDataDao sceneDataDao = new SceneDataDao(mDatabaseHelper);

			mSceneList.clear();
			mShortcutList.clear();
			mSceneDwonList.clear();
			mShortcutDwonList.clear();
			mSceneList.addAll(sceneDataDao.querySceneByFolderId(mFolderData
					.getId()));
			mShortcutList.addAll(shortcutDataDao.queryShortByFolderId(mFolderData.getId()));

			mSceneDwonList.addAll(sceneDataDao.querySceneByFolderId(0L));
			mShortcutDwonList.addAll(shortcutDataDao.queryShortByFolderId(0L));

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the two upper adapters are refreshed; it fails if called before createDialog has built
	 * them.
	 */
	public void notifyDataSetChanged() {
		mSceneListAdapter.notifyDataSetChanged();
		mShortcutListAdapter.notifyDataSetChanged();
	}
}
