/*
 * Builds one chart tab of the rank screen from a list of charts passed in through the fragment
 * arguments. A grid shows each chart's title and logo. A tap fills a BindSoureInfo with the label,
 * play-list type, the host's slot name and a URL built from the chart's type, then hands it to the
 * host's bound unit for the currently controlled device.
 */
package com.norvidor.honyar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.XiaMiRankActivity;
import com.norvidor.honyar.adapter.XiaMiGridAdapter;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiaMiRankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart category tab of XiaMiRankActivity: its charts in a grid; a tap binds the chart to the
 * host's source slot.
 */
public class XiaMiRankFragment extends BaseFragment {

	/**
	 * Copies the list into an ArrayList so it can be stored as a Serializable argument and survive
	 * re-creation; items must not be null.
	 */
	public static XiaMiRankFragment newInstance(List<XiaMiRankInfo> items) {
		Bundle args = new Bundle();
		args.putSerializable("items", new ArrayList<XiaMiRankInfo>(items));
		XiaMiRankFragment fragment = new XiaMiRankFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the same grid layout as the radio tab; passing false leaves attaching the view to
		// the fragment manager.
		View view = inflater.inflate(R.layout.xiami_collect_layout, container, false);
		// The host must be XiaMiRankActivity; any other host fails this cast.
		final XiaMiRankActivity activity = (XiaMiRankActivity) getActivity();
		final List<XiaMiRankInfo> items = (List<XiaMiRankInfo>) getArguments().getSerializable("items");

		GridView gridView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
		// The shared grid adapter only needs to be told where to find each chart's title and logo.
		gridView.setAdapter(new XiaMiGridAdapter<XiaMiRankInfo>(activity, items) {

			@Override
			protected String getName(XiaMiRankInfo item) {
				return item.getTitle();
			}

			@Override
			protected String getLogo(XiaMiRankInfo item) {
				return item.getLogo();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// The label reads as the source name, a dash, then the chart title.
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-" + items.get(position).getTitle());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(activity.mBindSourceName);
				// Only the chart's type goes into the XIAMI_RANK pattern, as its single argument.
				bindSoureInfo.setUrl(String.format(M1Constat.XIAMI_RANK, items.get(position).getType()));
				// Binding is left to the host's bound unit, targeting the device held in
				// RmtApplaction.mControlDevice.
				activity.mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});
		return view;
	}

}
