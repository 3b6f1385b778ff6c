/*
 * Shows a paged list of programs for the channel passed in the intent, loading pages in the
 * background and appending them to one list. onCreate reads the bound-source name and the channel
 * object from the intent, wires the views and listeners, then starts a GetAlbumsTask for page 1
 * behind a progress dialog. Pulling from the bottom starts another task for the next page, but
 * only while the last result reports more pages. Each successful result updates mRequerstPage and
 * mProgramListResult and appends its items. Tapping a row builds a BindSoureInfo for that program
 * and hands it to M1BoundUnit for the current control device.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.QtFmChannelListParam;
import com.norvidor.honyar.net.data.QtFmChannelListResult;
import com.norvidor.honyar.net.data.QtFmProGramListResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class QtFmProgramListActivity extends TitleActivity {

	private PullToRefreshScrollView mPullToRefreshScrollView;

	private ListView mGridAlbumListView;

	/**
	 * Backing list shared with mRadioAdapter; pages are only appended, never cleared, so items
	 * keep the order in which pages arrived.
	 */
	private List<QtFmProGramListResult.QtFmProgramInfo> mAlbumsList = new ArrayList<QtFmProGramListResult.QtFmProgramInfo>();

	private QtFmProgramInfoAdapter mRadioAdapter;

	private String mBindSourceName;

	private QtFmChannelListResult.QtFmChannelInfo mCategoryTagInfo;

	private M1BoundUnit mM1BoundUnit;
	/**
	 * Last page that loaded successfully, starting at 1. It is only advanced in onPostExecute, so
	 * a failed request leaves it unchanged and the next pull asks for the same page again.
	 */
	private int mRequerstPage = 1;

	/**
	 * Most recent successful response; null until the first page loads, which stops
	 * pull-to-refresh from requesting more before the total page count is known.
	 */
	private QtFmProGramListResult mProgramListResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xima_album_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		mM1BoundUnit = new M1BoundUnit(this);
		mBindSourceName = getIntent().getStringExtra(
				"INTENT_ACTION");
		// The channel must be present: its name sets the title below, and its id is used by every
		// request and every row click.
		mCategoryTagInfo = (QtFmChannelListResult.QtFmChannelInfo) getIntent().getSerializableExtra(
				"INTENT_CONFIG");
		findView();
		setListener();
		mRadioAdapter = new QtFmProgramInfoAdapter(QtFmProgramListActivity.this,
				mAlbumsList);
		mGridAlbumListView.setAdapter(mRadioAdapter);
		setTitle(mCategoryTagInfo.getName(), R.color.black);
		setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
		setBodyBG(R.color.color_common_bg);
		new GetAlbumsTask(true).execute(mRequerstPage);
	}

	private void findView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mGridAlbumListView = (ListView) findViewById(R.id.albumslist);
	}

	private void setListener() {
		mGridAlbumListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BindSoureInfo bindSoureInfo = new BindSoureInfo();

						bindSoureInfo.setName(getString(R.string.qingting_fm)+ "-" +
								mAlbumsList.get(position).getName());

						bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
						bindSoureInfo.setSource(mBindSourceName);
						bindSoureInfo
								.setUrl(String.format("QINGTING:{\"feature\":2,\"id1\":%1$s,\"id2\":%2$s}",
										mCategoryTagInfo.getId(),
										mAlbumsList.get(position).getId()));
						
						mM1BoundUnit.showBoundSourceAlert(
								RmtApplaction.mControlDevice, bindSoureInfo);
					}

				});

		// Only a pull up from the end triggers the listener, so it works as load-more rather than
		// reload.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// Example: with totalpage 3 and mRequerstPage 3, no request is made and
						// onRefreshComplete closes the indicator at once; without it the spinner
						// would stay visible.
						if (mProgramListResult != null
								&& mRequerstPage < mProgramListResult
										.getTotalpage()) {
							new GetAlbumsTask(false)
									.execute(mRequerstPage + 1);
						} else {
							mPullToRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}
	
	 private String getIMEI(){  
		    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		    return tm.getDeviceId();   
		}

	class GetAlbumsTask extends
			AsyncTask<Integer, Void, QtFmProGramListResult> {
		/**
		 * Page this task asked for; copied into mRequerstPage only when the response succeeds.
		 */
		private int page;
		private MyProgressDialog myProgressDialog;
		/**
		 * True only for the initial load; load-more requests rely on the pull indicator instead of
		 * a dialog.
		 */
		private boolean showDialog;

		public GetAlbumsTask(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showDialog) {
				myProgressDialog = MyProgressDialog
						.createDialog(QtFmProgramListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
		}

		@Override
		protected QtFmProGramListResult doInBackground(Integer... params) {
			page = params[0];
			JSONAccessor jsonAccessor = new JSONAccessor(
					QtFmProgramListActivity.this,
					2);
			
			QtFmChannelListParam qtFmChannelListParam = new QtFmChannelListParam();
			qtFmChannelListParam.setId(mCategoryTagInfo.getId());
			qtFmChannelListParam.setDeviceid(getIMEI());
			// Pages hold 20 items; totalpage from the response bounds further requests.
			qtFmChannelListParam.setPagesize(20);
			qtFmChannelListParam.setCurpage(page);
			
			return jsonAccessor
					.execute("http://api.qingting.fm/api/tongli/qtradiov4/programs",
							qtFmChannelListParam, QtFmProGramListResult.class);
		}

		@Override
		protected void onPostExecute(QtFmProGramListResult result) {
			super.onPostExecute(result);
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// Runs on every outcome, so the pull indicator stops even when the result is null or
			// carries an error.
			mPullToRefreshScrollView.onRefreshComplete();
			// Only an errorno of 0 is accepted; otherwise the list and page state stay as they
			// were.
			if (result != null && result.getErrorno() == 0) {
				mRequerstPage = page;
				mProgramListResult = result;
				mAlbumsList.addAll(result.getData());
				mRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	private class QtFmProgramInfoAdapter extends
			ArrayAdapter<QtFmProGramListResult.QtFmProgramInfo> {
		public QtFmProgramInfoAdapter(Context context,
				List<QtFmProGramListResult.QtFmProgramInfo> objects) {
			// Resource ids of 0 because getView inflates its own row layout and never uses the
			// default text view.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Rows are reused: a holder is made once per inflated view and kept in its tag, so
			// later calls only rebind the name.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.qt_program_list_item_layout, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.program_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

}
