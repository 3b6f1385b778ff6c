/*
 * Builds one tab of the radio screen from a list of radios and a type id passed in through the
 * fragment arguments. A grid shows each radio's name and logo. A tap fills a BindSoureInfo with
 * the label, play-list type, the host's slot name and a URL built from the radio and type ids,
 * then hands it to the host's bound unit for the currently controlled device.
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
import com.norvidor.honyar.activity.XiaMiRadioActivity;
import com.norvidor.honyar.adapter.XiaMiGridAdapter;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiaMiRadioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One radio type tab of XiaMiRadioActivity: its radios in a grid; a tap binds the radio to the
 * host's source slot.
 */
public class XiaMiRadioFragment extends BaseFragment {

	/**
	 * Copies the list into an ArrayList because putSerializable needs a Serializable value and a
	 * plain List is not one. The arguments survive fragment re-creation. radios must not be null.
	 */
	public static XiaMiRadioFragment newInstance(List<XiaMiRadioInfo> radios, int typeId) {
		Bundle args = new Bundle();
		args.putSerializable("radios", new ArrayList<XiaMiRadioInfo>(radios));
		args.putInt("type", typeId);
		XiaMiRadioFragment fragment = new XiaMiRadioFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		View view = inflater.inflate(R.layout.xiami_collect_layout, container, false);
		// The host must be XiaMiRadioActivity; any other host fails this cast with
		// ClassCastException.
		final XiaMiRadioActivity activity = (XiaMiRadioActivity) getActivity();
		// Reads back the list copied in newInstance; the cast is unchecked but matches what was
		// stored.
		final List<XiaMiRadioInfo> radios = (List<XiaMiRadioInfo>) getArguments().getSerializable("radios");
		final int typeId = getArguments().getInt("type");

		GridView gridView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
		// The shared grid adapter only needs to be told where to find each item's name and logo.
		gridView.setAdapter(new XiaMiGridAdapter<XiaMiRadioInfo>(activity, radios) {

			@Override
			protected String getName(XiaMiRadioInfo item) {
				return item.getRadio_name();
			}

			@Override
			protected String getLogo(XiaMiRadioInfo item) {
				return item.getRadio_logo();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// The label reads as the source name, a dash, then the radio name, for example
				// "<source>-Jazz".
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-" + radios.get(position).getRadio_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(activity.mBindSourceName);
				// Fills the XIAMI_RADIO pattern with the radio id first and this tab's type id
				// second.
				bindSoureInfo.setUrl(String.format(M1Constat.XIAMI_RADIO, radios.get(position).getRadio_id(), typeId));
				// Leaves confirmation and binding to the host's bound unit, targeting the device
				// held in RmtApplaction.mControlDevice.
				activity.mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});
		return view;
	}

}
