/*
 * Shows one page of a device's SceneLightYuzhuData list in a grid and forwards taps and long
 * presses as indexes into the full list. onCreateView inflates the layout, finds the grid and,
 * when the device field is null, reads device and page back from the Bundle. It then slices the
 * page in getDataList and attaches the listeners last, since they need the grid. Each callback
 * gets (pageIndex - 1) * 8 + position and pageIndex. The host sets both callbacks through setters
 * after construction.
 */
package com.norvidor.honyar.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.adapter.SceneLightYuzhuAdapter;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.db.data.SceneLightYuzhuData;

import java.util.List;

/**
 * Arguments arrive through a constructor, which also keeps the device and page in a Bundle for
 * the no-argument constructor the framework uses on re-creation; the lint check on non-default
 * fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
public class SceenYuzhuListFragment extends Fragment {

	private GridView sceenGridView;
	private int pageIndex;
	private int pageCount;
	private SceneLightYuzhuAdapter mAdapter;
	/**
	 * The visible slice, a subList view backed by the device list rather than a copy.
	 */
	private List<SceneLightYuzhuData> sceneStrList;
	/**
	 * Kept from the constructor or reloaded from the device after re-creation.
	 */
	private List<SceneLightYuzhuData> sceneList;
	private ManageDevice mControlDevice;

	public SceenYuzhuListFragment() {
	}

	/**
	 * Only the device and pageIndex reach the Bundle; pageCount is derived again from the list in
	 * getDataList.
	 */
	public SceenYuzhuListFragment(ManageDevice mControlDevice, int pageIndex,
			List<SceneLightYuzhuData> sceneList, int pageCount) {
		super();
		this.pageIndex = pageIndex;
		this.sceneList = sceneList;
		this.mControlDevice = mControlDevice;
		Bundle args = new Bundle();
		args.putSerializable("device", mControlDevice);
		args.putInt("pageIndex", pageIndex);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sceen_layout, container, false);
		findView(view);
		// A null device shows that the empty constructor ran on re-creation, so the saved
		// arguments supply device and page.
		if (mControlDevice == null) {
			mControlDevice = (ManageDevice) getArguments().getSerializable("device");
			pageIndex = getArguments().getInt("pageIndex");
			sceneList = mControlDevice.getSceneLightYuzhuList();
		}
		// The page is cut from the device's current list each time the view is built.
		getDataList(mControlDevice.getSceneLightYuzhuList());
		setListener();
		return view;
	}

	// Eight scenes per page; pageIndex starts at 1
	private void getDataList(List<SceneLightYuzhuData> list) {
		// Rounds up: 12 scenes give 12 / 8 + 1 = 2 pages, 8 give 1, an empty list gives 0.
		if (list.size() % 8 == 0) {
			pageCount = list.size() / 8;
		} else {
			pageCount = list.size() / 8 + 1;
		}
		// pageIndex must lie in 1..pageCount, or subList throws. On the last page the end bound is
		// the device list's size.
		if (pageIndex == pageCount) {
			// With 12 scenes, page 2 is subList(8, 12), four scenes.
			sceneStrList = list.subList((pageIndex - 1) * 8, list.size());
		} else {
			// Page 1 of 12 scenes is subList(0, 8).
			sceneStrList = list.subList((pageIndex - 1) * 8, pageIndex * 8);
		}
		mAdapter = new SceneLightYuzhuAdapter(getActivity(), sceneStrList,
				pageIndex);
		sceenGridView.setAdapter(mAdapter);
	}

	private MyYuzhuOnItemLongClick mMyOnItemLongClick;

	private OnItemLongClickListener itemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (mMyOnItemLongClick != null) {
				// Cell 1 on page 2 is reported as (2 - 1) * 8 + 1 = 9.
				mMyOnItemLongClick.doOnItemLongClick((pageIndex - 1) * 8
						+ position, pageIndex);
			}
			// Returning true consumes the long press, so no item click fires after it.
			return true;
		}
	};

	public void setOnViewClickListener(
			MyYuzhuOnItemLongClick myOnItemLongClick) {
		this.mMyOnItemLongClick = myOnItemLongClick;
	}

	public interface MyYuzhuOnItemLongClick {
		public void doOnItemLongClick(int position, int index);
	}

	private void findView(View view) {
		sceenGridView = (GridView) view.findViewById(R.id.sceen_gridview);

	}

	private void setListener() {

		sceenGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// A fragment the framework re-created has no listener, so its taps are ignored.
				if (mMyOnItemClick != null)
					mMyOnItemClick.doInItemClick((pageIndex - 1) * 8 + position,
							pageIndex);

				// Redraws the grid after every tap, with or without a click listener.
				mAdapter.notifyDataSetChanged();
			}
		});

		// The long-press listener already exists as a field; it is attached once the grid has been
		// found.
		sceenGridView.setOnItemLongClickListener(itemLongClick);
	}

	private MyYuzhuOnItemclick mMyOnItemClick;

	public void setonMyItemCliclListener(MyYuzhuOnItemclick listener) {
		mMyOnItemClick = listener;
	}

	public interface MyYuzhuOnItemclick {
		public void doInItemClick(int position, int index);
	}
}
