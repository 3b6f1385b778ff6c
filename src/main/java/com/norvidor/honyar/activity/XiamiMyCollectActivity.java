/*
 * Lists the user's Xiami collections in a grid, and a tap binds one collection as a play-list
 * source of the current control device. The bind source name and a session token come from intent
 * extras. GetXiaMiMusicTask sends the token with the collects request in the background, and
 * onPostExecute refills the shared list and notifies the adapter.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.XiaMiCollectAdapter;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiaMiCollectInfo;
import com.norvidor.honyar.net.data.XiaMiCollectResult;
import com.norvidor.honyar.net.data.XiamiMyCollectParam;

import java.util.ArrayList;
import java.util.List;

public class XiamiMyCollectActivity extends TitleActivity {

	private GridView mCollectView;
	private XiaMiCollectAdapter mCollectAdapter;
	private M1BoundUnit mXiamiBoundUnit;
	private String mBindSourceName;
	private String mToken;
	/**
	 * Backs both the adapter and the click handler, so a grid position maps to the same entry the
	 * user tapped.
	 */
	private List<XiaMiCollectInfo> mCollectList = new ArrayList<XiaMiCollectInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_collect, R.color.black);
		setTitleBackgroundColor(getResources().getColor(
				R.color.color_common_bg));
		setBodyBG(R.color.white);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		mXiamiBoundUnit = new M1BoundUnit(this);
		findView();
		setListener();

		mCollectAdapter = new XiaMiCollectAdapter(this, mCollectList);
		// Unlike the album screen, no column count is set here.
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
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"+ mCollectList.get(position).getCollect_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The list id goes in unquoted, so list id 42 gives XIAMI:{"feature":2,"id":42}.
				// The feature is 2 here, where the album screen uses 11.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":2,\"id\":%1$s}",
						mCollectList.get(position).getList_id()));
				mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice,
						bindSoureInfo);
			}
		});
	}

	class GetXiaMiMusicTask extends
			AsyncTask<Void, Void, XiaMiCollectResult> {

		@Override
		protected XiaMiCollectResult doInBackground(Void... arg0) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiMyCollectParam xiamiMyAlbumParam = new XiamiMyCollectParam();
			// The session is the INTENT_SENSOR token passed on by the calling screen.
			xiamiMyAlbumParam.setSession(mToken);
			return taobaoUtil.getResult(
					xiamiMyAlbumParam,
					"alibaba.xiami.api.library.collects.get",
					XiaMiCollectResult.class);
		}

		@Override
		protected void onPostExecute(XiaMiCollectResult result) {
			super.onPostExecute(result);
			// A null result leaves the grid as it was, which is empty on first load. The finishing
			// check below keeps a late reply off a closing screen, since the task is not
			// cancelled.
			if (result != null) {
				if (XiamiMyCollectActivity.this.isFinishing()) {
					return;
				}
				// Cleared and refilled rather than replaced, which keeps the list object the
				// adapter was given.
				mCollectList.clear();
				mCollectList.addAll(result.getUser_get_response().getData().getCollects());
				mCollectAdapter.notifyDataSetChanged();
			}

		}

	}
}
