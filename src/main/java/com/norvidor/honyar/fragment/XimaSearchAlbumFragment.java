/*
 * Runs a paged album search against the host's search text and shows the results in a list that
 * grows one page at a time. When the view is built it reads the key once and loads page 1. Each
 * pull at the end of the list loads the next page until the last page reported by the server.
 * SearchTask fetches the page off the UI thread and appends it to mResultList. Subclasses swap in
 * a search URL, a result list and a bind URL pattern through the three protected hooks.
 */
package com.norvidor.honyar.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.activity.XimaSearchActivity;
import com.norvidor.honyar.adapter.XimaAlbumAdapter;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiMaAlbumsResult;
import com.norvidor.honyar.net.data.XimaAlbumsParam;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Album tab of XimaSearchActivity: searches Ximalaya albums for the text of the host's search
 * box, page by page as the list is pulled up; a tap binds the album to the host's source slot.
 */
public class XimaSearchAlbumFragment extends BaseFragment {

	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Holds every page loaded so far; the adapter shows this same list object, so changes appear
	 * only after notifyDataSetChanged.
	 */
	private List<XiMaAlbumsResult.XiMaAlbumInfo> mResultList = new ArrayList<XiMaAlbumsResult.XiMaAlbumInfo>();
	private XimaAlbumAdapter mAlbumAdapter;
	private XimaSearchActivity mXimaSearchActivity;
	private String mKey;
	/**
	 * The last page loaded successfully; 0 means none yet.
	 */
	private int mPage = 0;
	/**
	 * Starts at 1 so the first pull can still load page 1; after that it is replaced by the
	 * server's total_page.
	 */
	private int mTotalPage = 1;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xima_album_layout, container, false);
		mXimaSearchActivity = (XimaSearchActivity) getActivity();

		ListView listView = (ListView) view.findViewById(R.id.albumslist);
		mAlbumAdapter = new XimaAlbumAdapter(getActivity(), mResultList);
		listView.setAdapter(mAlbumAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				bindSoureInfo.setName(getString(R.string.ximalaya) + "-" + mResultList.get(position).getTitle());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mXimaSearchActivity.mBindSourceName);
				// The id fills the pattern from getSourceUrl, so the voice tab binds track URLs
				// with the same code.
				bindSoureInfo.setUrl(String.format(getSourceUrl(), mResultList.get(position).getId()));
				mXimaSearchActivity.mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});

		mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Only pulling up at the end of the list starts a load; there is no pull-down refresh.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Example: after page 2 of 3, mPage is 2 and is less than 3, so page 3 is
				// requested. After page 3, the pull is closed at once with no request.
				if (mPage < mTotalPage) {
					new SearchTask().execute(mPage + 1);
				} else {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}
		});

		// The key is read only once, when the view is created; text typed into the search box
		// later is not seen here.
		mKey = mXimaSearchActivity.mSearchView.getText().toString();
		// With an empty key nothing is loaded up front.
		if (!TextUtils.isEmpty(mKey)) {
			new SearchTask().execute(1);
		}
		return view;
	}

	protected String getSearchUrl() {
		return ApiUrls.XIMA_SEARCH_ALBUMS;
	}

	protected List<XiMaAlbumsResult.XiMaAlbumInfo> getResultList(XiMaAlbumsResult result) {
		return result.getAlbums();
	}

	/** The bound url with %1$s for the id. */
	protected String getSourceUrl() {
		return M1Constat.XIMA_ABLUM;
	}

	class SearchTask extends AsyncTask<Integer, Void, XiMaAlbumsResult> {

		/**
		 * The requested page number, set in the background and read in onPostExecute so that only
		 * a successful reply advances mPage.
		 */
		private int page;

		@Override
		protected XiMaAlbumsResult doInBackground(Integer... params) {
			page = params[0];
			XimaAlbumsParam param = new XimaAlbumsParam(mXimaSearchActivity.mIemiString);
			param.setQ(mKey);
			param.setPage(page);
			// Method 2 sends the param object's fields as GET query parameters. A null result
			// means the request or parsing failed.
			return new JSONAccessor(mXimaSearchActivity, 2).execute(getSearchUrl(), param, XiMaAlbumsResult.class);
		}

		@Override
		protected void onPostExecute(XiMaAlbumsResult result) {
			// Closes the pull first, so the spinner stops even when the reply is missing or an
			// error.
			mPullToRefreshScrollView.onRefreshComplete();
			// A failure leaves mPage unchanged, so the next pull asks for the same page again.
			if (result != null && result.getRet() == 0 && getResultList(result) != null) {
				mPage = page;
				mTotalPage = result.getTotal_page();
				// Appends rather than replaces, so earlier pages stay in the list.
				mResultList.addAll(getResultList(result));
				mAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

}
