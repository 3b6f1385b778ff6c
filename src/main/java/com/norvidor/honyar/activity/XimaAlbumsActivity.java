/*
 * Lists a category tag's albums from the Ximalaya API, one page per background GetAlbumsTask. The
 * adapter and the task share mAlbumsList: each successful page is appended and the adapter is
 * notified. Page 1 loads at start, and each pull from the bottom asks for mPage + 1 until
 * mTotalPage is reached. Tapping an album builds a play-list BindSoureInfo and hands it to
 * M1BoundUnit for the current control device.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.XimaAlbumAdapter;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.ApiUrls;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiMaAlbumsResult;
import com.norvidor.honyar.net.data.XimaAlbumsParam;
import com.norvidor.honyar.net.data.XimaCategoriesResult;
import com.norvidor.honyar.net.data.XimaCategoryTagResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot albums of a Ximalaya category (INTENT_CONFIG) under one tag (INTENT_EDIT_TYPE), page by
 * page as the list is pulled up; a tap binds the album to the source slot (INTENT_ACTION).
 */
public class XimaAlbumsActivity extends TitleActivity {

	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * The adapter is built on this same list instance, so it only ever grows by appended pages.
	 */
	private List<XiMaAlbumsResult.XiMaAlbumInfo> mAlbumsList = new ArrayList<XiMaAlbumsResult.XiMaAlbumInfo>();
	private XimaAlbumAdapter mAlbumAdapter;
	private XimaCategoriesResult.Category mCategory;
	private XimaCategoryTagResult.CategoryTagInfo mTagInfo;
	private String mBindSourceName;
	private M1BoundUnit mM1BoundUnit;
	/**
	 * mPage is the last page loaded successfully, with 0 meaning none. It is only advanced on
	 * success, so a failed page is asked for again on the next pull.
	 */
	private int mPage = 0;
	private int mTotalPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xima_album_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mM1BoundUnit = new M1BoundUnit(this);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mCategory = (XimaCategoriesResult.Category) getIntent().getSerializableExtra("INTENT_CONFIG");
		mTagInfo = (XimaCategoryTagResult.CategoryTagInfo) getIntent().getSerializableExtra("INTENT_EDIT_TYPE");
		// The tag extra must be present: its name is the title here and the tag_name of every
		// request.
		setTitle(mTagInfo.getName(), R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBodyBG(R.color.white);

		ListView listView = (ListView) findViewById(R.id.albumslist);
		mAlbumAdapter = new XimaAlbumAdapter(this, mAlbumsList);
		listView.setAdapter(mAlbumAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// The name joins the ximalaya string and the album title with '-', and the URL
				// formats the album id into XIMA_ABLUM.
				bindSoureInfo.setName(getString(R.string.ximalaya) + "-" + mAlbumsList.get(position).getTitle());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				bindSoureInfo.setUrl(String.format(M1Constat.XIMA_ABLUM, mAlbumsList.get(position).getId()));
				mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
			}
		});

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pulling from the bottom is enabled, which loads more; there is no pull-down reload.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// For example, with mPage 2 and mTotalPage 5, page 3 is fetched; at mPage 5 the
				// pull just ends its spinner.
				if (mPage < mTotalPage) {
					new GetAlbumsTask().execute(mPage + 1);
				} else {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}
		});

		// The first page is fetched without waiting for a pull.
		new GetAlbumsTask().execute(1);
	}

	/**
	 * The TelephonyManager device id goes into every album request parameter.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	class GetAlbumsTask extends AsyncTask<Integer, Void, XiMaAlbumsResult> {

		/**
		 * Kept so onPostExecute knows which page the result belongs to before it updates mPage.
		 */
		private int page;

		@Override
		protected XiMaAlbumsResult doInBackground(Integer... params) {
			page = params[0];
			XimaAlbumsParam param = new XimaAlbumsParam(getIMEI());
			param.setTag_name(mTagInfo.getName());
			param.setPage(page);
			// The URL carries the category id; the tag and page travel in param, and the JSON
			// reply is mapped to XiMaAlbumsResult.
			return new JSONAccessor(XimaAlbumsActivity.this, 2).execute(
					String.format(ApiUrls.XIMA_GET_CATEGORIES_ALBUMS, mCategory.getId()), param, XiMaAlbumsResult.class);
		}

		@Override
		protected void onPostExecute(XiMaAlbumsResult result) {
			// The spinner is stopped whether or not the request succeeded.
			mPullToRefreshScrollView.onRefreshComplete();
			// ret 0 with a non-null album list counts as success; any other result leaves the page
			// state and list unchanged.
			if (result != null && result.getRet() == 0 && result.getAlbums() != null) {
				mPage = page;
				mTotalPage = result.getTotal_page();
				mAlbumsList.addAll(result.getAlbums());
				mAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

}
