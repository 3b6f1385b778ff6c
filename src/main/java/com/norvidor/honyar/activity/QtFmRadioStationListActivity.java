/*
 * Shows a paged list of radio stations for one category, taken from the launching intent, and lets
 * the user bind a tapped station as a play-list source. onCreate reads the extras, wires the views
 * and starts GetAlbumsTask for page 1 with a progress dialog. Each further page is loaded by
 * pulling up at the bottom of the scroll view. A page request runs on a background thread, and its
 * result is appended on the UI thread to mAlbumsList, the list the adapter displays. mRequerstPage
 * and mStationListResult are the shared state that decides whether another page can be requested.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.BitMapHelpUnit;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.QtFmChannelListParam;
import com.norvidor.honyar.net.data.QtFmRadioCategroyResult;
import com.norvidor.honyar.net.data.QtFmStationListResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class QtFmRadioStationListActivity extends TitleActivity {

    private M1BoundUnit                          mM1BoundUnit;
    private String                               mBindSourceName;
    private PullToRefreshScrollView              mPullToRefreshScrollView;
    private ListView                             mGridAlbumListView;

    /**
     * The adapter is built on this same list, so adding to it and calling notifyDataSetChanged is
     * enough to show new rows. Pages are only ever appended, never cleared.
     */
    private List<QtFmStationListResult.QtFmStationInfo>         mAlbumsList = new ArrayList<QtFmStationListResult.QtFmStationInfo>();
    private QtFmChannelInfoAdapter               mRadioAdapter;
    /**
     * Holds the last page that loaded successfully. It starts at 1 and only moves forward in
     * onPostExecute when a response has error number 0.
     */
    private int                                  mRequerstPage;
    private QtFmRadioCategroyResult.QtFmRadioCategroyInfo mCategoryTagInfo;
    /**
     * Stays null until the first successful response. The pull handler checks this so it never
     * asks for more pages before the total page count is known.
     */
    private QtFmStationListResult                mStationListResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_album_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        mRequerstPage = 1;
        mM1BoundUnit = new M1BoundUnit(this);
        mBindSourceName = this.getIntent().getStringExtra("INTENT_ACTION");
        // The category extra is used without a null check. Its name becomes the title, and its id
        // goes into every request and every bound URL.
        mCategoryTagInfo = (QtFmRadioCategroyResult.QtFmRadioCategroyInfo) this.getIntent().getSerializableExtra("INTENT_CONFIG");

        findView();
        setListener();

        mRadioAdapter = new QtFmChannelInfoAdapter(this, mAlbumsList);
        mGridAlbumListView.setAdapter(mRadioAdapter);
        setTitle(mCategoryTagInfo.getName(), R.color.black);
        setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        setBodyBG(R.color.white);
        // The first load shows a blocking progress dialog. Later pages load behind the pull
        // indicator instead.
        new GetAlbumsTask(true).execute(mRequerstPage);
    }

    private void findView() {
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        mGridAlbumListView = (ListView) findViewById(R.id.albumslist);
    }

    private void setListener() {

        mGridAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                BindSoureInfo bindSoureInfo = new BindSoureInfo();
                // The row index maps straight into mAlbumsList, because that list is the adapter's
                // data.
                bindSoureInfo.setName(getString(R.string.qingting_fm) + "-" + mAlbumsList.get(position).getName());
                bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
                bindSoureInfo.setSource(mBindSourceName);
                // Both ids are put into the fixed JSON-like template. For example, category id 5
                // and station id 42 give the fixed prefix followed by
                // {"feature":1,"id1":5,"id2":42}.
                bindSoureInfo.setUrl(String.format("QINGTING:{\"feature\":1,\"id1\":%1$s,\"id2\":%2$s}", mCategoryTagInfo.getId(), mAlbumsList.get(position).getId()));
                mM1BoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);

            }
        });

        // Only pulling up from the bottom triggers a refresh, so the gesture always means "load
        // the next page".
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // For example, with 3 total pages and page 1 loaded, a pull requests page 2. Once
                // page 3 is loaded, the else branch runs.
                if (mStationListResult != null && mRequerstPage < mStationListResult.getTotalpage()) {
                    new GetAlbumsTask(false).execute(mRequerstPage + 1);
                } else {
                    // No task will run, so the indicator must be stopped here. Otherwise the pull
                    // spinner would stay visible.
                    mPullToRefreshScrollView.onRefreshComplete();
                }

            }
        });

    }

    class GetAlbumsTask extends AsyncTask<Integer, Void, QtFmStationListResult> {
        private MyProgressDialog myProgressDialog;
        private int              page;
        /**
         * When true, onPreExecute creates the dialog. When false, myProgressDialog stays null, and
         * onPostExecute skips the dismiss.
         */
        private boolean          showDialog = false;

        public GetAlbumsTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog) {
                myProgressDialog = MyProgressDialog.createDialog(QtFmRadioStationListActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }
        }

        @Override
        protected QtFmStationListResult doInBackground(Integer... params) {
            // The requested page is kept in the task so onPostExecute can record it only if the
            // request succeeds.
            page = params[0];
            JSONAccessor jsonAccessor = new JSONAccessor(QtFmRadioStationListActivity.this, 2);
            QtFmChannelListParam qtFmChannelListParam = new QtFmChannelListParam();
            qtFmChannelListParam.setId(mCategoryTagInfo.getId());
            qtFmChannelListParam.setDeviceid(getIMEI());
            // Every page holds up to 20 stations. The page number sent here is the one the server
            // is asked for.
            qtFmChannelListParam.setPagesize(20);
            qtFmChannelListParam.setCurpage(page);
            // The accessor's result can be null, and onPostExecute treats null the same as a
            // non-zero error number.
            return jsonAccessor.execute("http://api.qingting.fm/api/tongli/qtradiov2/items", qtFmChannelListParam, QtFmStationListResult.class);
        }

        @Override
        protected void onPostExecute(QtFmStationListResult result) {
            super.onPostExecute(result);
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }

            // The pull indicator is stopped on every outcome, success or failure, so the user can
            // pull again.
            mPullToRefreshScrollView.onRefreshComplete();
            if (result != null && result.getErrorno() == 0) {
                // On failure mRequerstPage stays the same. The next pull then asks for the same
                // page again instead of skipping it.
                mRequerstPage = page;
                mStationListResult = result;

                mAlbumsList.addAll(result.getData());
                mRadioAdapter.notifyDataSetChanged();

            }
        }

    }

    private String getIMEI() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    private class QtFmChannelInfoAdapter extends ArrayAdapter<QtFmStationListResult.QtFmStationInfo> {

        private BitmapUtils  mBitmapUtils;
        private LayoutInflater mInflater;

        public QtFmChannelInfoAdapter(Context context,
                List<QtFmStationListResult.QtFmStationInfo> objects) {
            // The layout resource id is 0 because getView inflates its own row layout rather than
            // using ArrayAdapter's default view.
            super(context, 0, 0, objects);
            mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // New rows are inflated and their child views cached in a ViewHolder tag. Recycled
            // rows reuse that holder, so findViewById runs once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.xima_album_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.album_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);
                viewHolder.tags = (TextView) convertView.findViewById(R.id.album_tags);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon loads asynchronously from the station's picture address. Name and
            // description are set right away for every bind, so recycled rows never keep old text.
            mBitmapUtils.display(viewHolder.icon, this.getItem(position).getPic());
            viewHolder.name.setText(this.getItem(position).getName());
            viewHolder.tags.setText(this.getItem(position).getDesc());

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView  name;
            TextView  tags;
        }

    }

}
