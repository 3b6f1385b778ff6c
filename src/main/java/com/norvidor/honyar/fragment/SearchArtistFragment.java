/*
 * Searches Xiami artists for the text in the host activity's search box and shows them in a
 * three-column grid. A tapped artist becomes a bindable play-list source. setContentView inflates
 * the layout, casts the host to XiamiSearchActivity, wires the tap listener, attaches the adapter
 * and starts GetXiaMiMusicTask if the box holds text. The task calls the artists search method
 * through TaobaoUtil on a background thread and refills the list on the main thread. A tap builds
 * a BindSoureInfo from the artist's name and id and passes it, with RmtApplaction.mControlDevice,
 * to the activity's bound-unit alert.
 */
package com.norvidor.honyar.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.XiamiSearchActivity;
import com.norvidor.honyar.adapter.XiaMiArtistAdapter;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.ArtistInfo;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.SearchArtistInfoResult;
import com.norvidor.honyar.net.data.XiamiSearchParam;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistFragment extends BaseFragment {

	private GridView mArtistView;

	/**
	 * Only ever cleared and refilled in place, so the adapter's reference to it stays valid.
	 */
	private List<ArtistInfo> mArtistList = new ArrayList<ArtistInfo>();

	private XiaMiArtistAdapter mArtistAdapter;
	
	private XiamiSearchActivity mXiamiSearchActivity;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xiami_collect_layout, container,
				false);

		// Throws ClassCastException under any other host; the search key and the tap handler both
		// use XiamiSearchActivity fields.
		mXiamiSearchActivity = (XiamiSearchActivity) getActivity();

		findView(view);

		setListener();

		// The adapter shares mArtistList, so filling that list later and notifying is enough to
		// refresh the grid.
		mArtistAdapter = new XiaMiArtistAdapter(getActivity(), mArtistList);
		mArtistView.setNumColumns(3);
		mArtistView.setAdapter(mArtistAdapter);
		
		String key  = mXiamiSearchActivity.mSearchView.getText().toString();
		// An empty box sends no request, so the grid stays empty.
		if(!TextUtils.isEmpty(key)){
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}

	private void findView(View view) {
		mArtistView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mArtistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BindSoureInfo bindSoureInfo  = new BindSoureInfo();
				// The source name is the source_xiami string, a hyphen and the artist name.
				bindSoureInfo.setName(SearchArtistFragment.this.getString(R.string.source_xiami)+"-"+mArtistList.get(position).getArtist_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mXiamiSearchActivity.mBindSourceName);
				// %1$s places the artist id in the url; artists use feature 13, while the album
				// search uses 11.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":13,\"id\":%1$s}", mArtistList.get(position).getArtist_id()));
				
				// The source is bound against RmtApplaction.mControlDevice.
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}
	
	class GetXiaMiMusicTask extends AsyncTask<String, Void, SearchArtistInfoResult>{

		@Override
		protected SearchArtistInfoResult doInBackground(String... params) {
			TaobaoUtil taobaoUtil  = new TaobaoUtil();
			
			XiamiSearchParam xiamiSearchParam  = new XiamiSearchParam();
			xiamiSearchParam.setKey(params[0]);
			
			// The method name and result class pick the artist search; getResult's return value
			// goes straight to onPostExecute.
			return taobaoUtil.getResult(xiamiSearchParam, "alibaba.xiami.api.search.artists.get",SearchArtistInfoResult.class);
		}

		@Override
		protected void onPostExecute(SearchArtistInfoResult result) {
			super.onPostExecute(result);
			// A null result keeps whatever the grid already shows.
			if(result != null){
				// Clearing first makes a second search replace the shown artists instead of adding
				// to them.
				mArtistList.clear();
				// Artists are read through the response, its data and the artist list.
				mArtistList.addAll(result.getUser_get_response().getData().getArtists());
				mArtistAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
