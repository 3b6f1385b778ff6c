/*
 * Lists the user's Xiami albums in a three-column grid, and a tap binds one album as a play-list
 * source of the current control device. The bind source name and a session token arrive as intent
 * extras. GetXiaMiMusicTask sends the token with the albums request off the main thread, and
 * onPostExecute refills the list behind the adapter.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.XiamiAlbumsAdapter;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiamiAlbumsInfo;
import com.norvidor.honyar.net.data.XiamiAlbumsResult;
import com.norvidor.honyar.net.data.XiamiMyAlbumParam;

import java.util.ArrayList;
import java.util.List;

public class XiamiMyAlbumActivity extends TitleActivity {

	private GridView mCollectView;
	private XiamiAlbumsAdapter mCollectAdapter;
	private M1BoundUnit mXiamiBoundUnit;
	private String mBindSourceName;
	private String mToken;
	/**
	 * Shared by the adapter and the click listener, so a tap position indexes the same entries the
	 * grid shows.
	 */
	private List<XiamiAlbumsInfo> mCollectList = new ArrayList<XiamiAlbumsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_special, R.color.black);
		setTitleBackgroundColor(getResources().getColor(
				R.color.color_common_bg));
		setBodyBG(R.color.white);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		mXiamiBoundUnit = new M1BoundUnit(this);
		findView();
		setListener();

		mCollectAdapter = new XiamiAlbumsAdapter(this, mCollectList);
		mCollectView.setNumColumns(3);
		mCollectView.setAdapter(mCollectAdapter);

		new GetXiaMiMusicTask().execute();
	}

	private void findView() {
		mCollectView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"+ mCollectList.get(position).getAlbum_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The album id is inserted unquoted, so id 123 yields
				// XIAMI:{"feature":11,"id":123}. The name above becomes the Xiami source string, a
				// dash and the album name.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":11,\"id\":%1$s}",
						mCollectList.get(position).getAlbum_id()));
				mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice,
						bindSoureInfo);
			}
		});
	}

	class GetXiaMiMusicTask extends
			AsyncTask<Void, Void, XiamiAlbumsResult> {

		@Override
		protected XiamiAlbumsResult doInBackground(Void... arg0) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiMyAlbumParam xiamiMyAlbumParam = new XiamiMyAlbumParam();
			// The token from the INTENT_SENSOR extra is used as the request session; if the extra
			// was absent, this is null.
			xiamiMyAlbumParam.setSession(mToken);
			return taobaoUtil.getResult(
					xiamiMyAlbumParam,
					"alibaba.xiami.api.library.albums.get",
					XiamiAlbumsResult.class);
		}

		@Override
		protected void onPostExecute(XiamiAlbumsResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// The task is never cancelled, so this check stops a late result from touching a
				// screen that is closing.
				if (XiamiMyAlbumActivity.this.isFinishing()) {
					return;
				}
				// Refilled in place, which keeps the same list object the adapter was built with.
				mCollectList.clear();
				mCollectList.addAll(result.getUser_get_response().getData().getAlbums());
				mCollectAdapter.notifyDataSetChanged();
			}

		}

	}
}
