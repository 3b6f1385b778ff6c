/*
 * Searches Xiami albums for the text in the host activity's search box and shows them in a
 * three-column grid. A tapped album becomes a bindable play-list source. setContentView inflates
 * the layout, casts the host to XiamiSearchActivity, attaches the adapter to mCollectList and
 * starts GetXiaMiMusicTask if the box is not empty. The task calls the albums search method
 * through TaobaoUtil on a background thread. On the main thread it replaces the list contents and
 * notifies the adapter. A tap builds a BindSoureInfo from the album's name and id and passes it,
 * with RmtApplaction.mControlDevice, to the activity's bound-unit alert.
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
import com.norvidor.honyar.adapter.XiamiAlbumsAdapter;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiamiAlbumsInfo;
import com.norvidor.honyar.net.data.XiamiAlbumsResult;
import com.norvidor.honyar.net.data.XiamiSearchParam;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsFragment extends BaseFragment {
	
	private GridView mCollectView;
	
	/**
	 * The adapter holds this list; it is only cleared and refilled, never replaced, so
	 * notifyDataSetChanged is enough to show new results.
	 */
	private List<XiamiAlbumsInfo> mCollectList = new ArrayList<XiamiAlbumsInfo>();
	
	private XiamiAlbumsAdapter mCollectAdapter;
	
	private XiamiSearchActivity mXiamiSearchActivity;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xiami_collect_layout, container,false);
		
		// The cast throws ClassCastException under any other activity; the search key and tap
		// handler both read fields of XiamiSearchActivity.
		mXiamiSearchActivity = (XiamiSearchActivity) getActivity();
		
		findView(view);
		
		setListener();
		
		mCollectAdapter = new XiamiAlbumsAdapter(getActivity(), mCollectList);
		mCollectView.setNumColumns(3);
		mCollectView.setAdapter(mCollectAdapter);
		
		String key  = mXiamiSearchActivity.mSearchView.getText().toString();
		// An empty search box starts no request, so the grid stays empty.
		if(!TextUtils.isEmpty(key)){
			new GetXiaMiMusicTask().execute(key);
		}
		return view;
	}
		
	private void findView(View view) {
		mCollectView = (GridView) view.findViewById(R.id.xiam1_collect_layout);
	}
	
	private void setListener() {
		mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo  = new BindSoureInfo();
				// The source name is the source_xiami string, a hyphen and the album name.
				bindSoureInfo.setName(SearchAlbumsFragment.this.getString(R.string.source_xiami)+"-"+mCollectList.get(position).getAlbum_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mXiamiSearchActivity.mBindSourceName);
				// %1$s puts the album id into the url; albums use feature 11 here, while the
				// artist search uses 13.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":11,\"id\":%1$s}", mCollectList.get(position).getAlbum_id()));
				
				// The bound source goes to RmtApplaction.mControlDevice, not to a device held by
				// this fragment.
				mXiamiSearchActivity.mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}

	class GetXiaMiMusicTask extends AsyncTask<String, Void, XiamiAlbumsResult>{

		@Override
		protected XiamiAlbumsResult doInBackground(String... params) {
			TaobaoUtil taobaoUtil  = new TaobaoUtil();
			
			XiamiSearchParam xiamiSearchParam  = new XiamiSearchParam();
			xiamiSearchParam.setKey(params[0]);
			
			// The method name and result class select the search; whatever getResult returns is
			// handed to onPostExecute.
			return taobaoUtil.getResult(xiamiSearchParam, "alibaba.xiami.api.search.albums.get",XiamiAlbumsResult.class);
		}

		@Override
		protected void onPostExecute(XiamiAlbumsResult result) {
			super.onPostExecute(result);
			// A null result leaves the previous results on screen.
			if(result != null){
				// The list is cleared before the results are added, so a second run replaces
				// what is already shown.
				mCollectList.clear();
				// Albums are read through the response, then its data, then the album list.
				mCollectList.addAll(result.getUser_get_response().getData().getAlbums());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
