/*
 * Shows a paged list of channels for the category handed over by the category screen, and lets the
 * user bind a tapped channel as a play-list source or move on to its program list. GetAlbumsTask
 * fetches one page of 20 items per request. The first load shows a progress dialog, and each pull
 * from the bottom of the scroll view asks for the next page until the stored total page count is
 * reached. Results are appended to mAlbumsList, which the adapter reads. mRequerstPage advances
 * only after a successful response, so a failed page is requested again on the next pull.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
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
import com.norvidor.honyar.net.data.QtCategoryResult;
import com.norvidor.honyar.net.data.QtFmChannelListParam;
import com.norvidor.honyar.net.data.QtFmChannelListResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表
 * 
 */
public class QtFmChannelListActivity extends TitleActivity {

    /**
     * The list sits inside a pull-to-refresh scroll view, and pulls on that view trigger paging.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ListView mGridAlbumListView;

    private QtFmChannelInfoAdapter mRadioAdapter;

    private String mBindSourceName;
    /**
     * Shows the bind dialog used when a channel is tapped.
     */
    private M1BoundUnit mM1BoundUnit;

    /**
     * Category received under INTENT_CONFIG. It supplies the title and the id sent with every page
     * request, and onCreate calls getName on it, so the extra must be present.
     */
    private QtCategoryResult.QtCategoryInfo mCategoryTagInfo;

    /**
     * Last successful response, or null until one arrives. Its total page count limits further
     * paging.
     */
    private QtFmChannelListResult mChannelListResult;

    private List<QtFmChannelListResult.QtFmChannelInfo> mAlbumsList = new ArrayList<QtFmChannelListResult.QtFmChannelInfo>();
    /**
     * Last page loaded successfully. It starts at 1 and is also the first page requested in
     * onCreate.
     */
    private int mRequerstPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xima_album_layout);
        this.setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        this.mM1BoundUnit = new M1BoundUnit(this);
        this.mBindSourceName = this.getIntent().getStringExtra("INTENT_ACTION");
        this.mCategoryTagInfo = (QtCategoryResult.QtCategoryInfo) this.getIntent().getSerializableExtra(
                "INTENT_CONFIG");
        this.findView();
        this.setListener();

        // Adapter and click handler share mAlbumsList, so list positions map directly to channels.
        this.mRadioAdapter = new QtFmChannelInfoAdapter(this, this.mAlbumsList);
        this.mGridAlbumListView.setAdapter(this.mRadioAdapter);
        this.setTitle(this.mCategoryTagInfo.getName(),R.color.black);
        this.setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        this.setBodyBG(R.color.white);
        // true shows the progress dialog for the first load only. Later pages are fetched with
        // false and rely on the pull indicator instead.
        new GetAlbumsTask(true).execute(this.mRequerstPage);
    }

    private void findView() {
        this.mPullToRefreshScrollView = (PullToRefreshScrollView) this
                .findViewById(R.id.pull_refresh_scrollview);
        this.mGridAlbumListView = (ListView) this.findViewById(R.id.albumslist);
    }

    private void setListener() {
        this.mGridAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindSouceInfo(mAlbumsList.get(position));
            }
        });

        // Only pulling from the end is enabled, so this view loads more items but has no pull-down
        // refresh.
        this.mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: with totalpage 3 and mRequerstPage 1, the pull requests page 2. With
                // mRequerstPage 3, or before any successful load, the pull just finishes with no
                // request.
                if (mChannelListResult != null
                        && mRequerstPage < mChannelListResult.getTotalpage()) {
                    new GetAlbumsTask(false).execute(mRequerstPage + 1);
                } else {
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Builds the source record from the channel. The name is the station label, a dash and the
     * channel name, and the type is PLAY_LIST. The channel id goes in id1, so a channel with id
     * 12345 produces QINGTING:{"feature":3,"id1":12345,"id2":0}. The listener passed to the alert
     * opens QtFmProgramListActivity with the channel and the source name.
     */
    private void bindSouceInfo(final QtFmChannelListResult.QtFmChannelInfo channelInfo) {
        BindSoureInfo bindSoureInfo = new BindSoureInfo();
        bindSoureInfo.setName(this.getString(R.string.qingting_fm) + "-"
                + channelInfo.getName());
        bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
        bindSoureInfo.setSource(this.mBindSourceName);
        bindSoureInfo
                .setUrl(String
                        .format("QINGTING:{\"feature\":3,\"id1\":%1$s,\"id2\":0}",
                                channelInfo.getId()));
        this.mM1BoundUnit.showTFFolderBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo,
                new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(QtFmChannelListActivity.this, QtFmProgramListActivity.class);
                        intent.putExtra("INTENT_CONFIG", channelInfo);
                        intent.putExtra("INTENT_ACTION", mBindSourceName);
                        startActivity(intent);
                    }
                });
    }
    /**
     * Device id sent with each page request as deviceid. Reading it needs the phone-state
     * permission.
     */
    private String getIMEI(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    class GetAlbumsTask extends AsyncTask<Integer, Void, QtFmChannelListResult> {

        /**
         * Set in doInBackground and read in onPostExecute, so a successful result records which
         * page it belongs to.
         */
        private int page;
        private boolean showDialog;
        private MyProgressDialog myProgressDialog;

        public GetAlbumsTask(boolean showDialog) {
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog exists only when showDialog is true, which is why onPostExecute checks it
            // for null.
            if (this.showDialog) {
                this.myProgressDialog = MyProgressDialog
                        .createDialog(QtFmChannelListActivity.this);
                this.myProgressDialog.setMessage(R.string.querying);
                this.myProgressDialog.show();
            }
        }

        @Override
        protected QtFmChannelListResult doInBackground(Integer... params) {
            page = params[0];
            JSONAccessor jsonAccessor = new JSONAccessor(QtFmChannelListActivity.this, 2);
            QtFmChannelListParam qtFmChannelListParam = new QtFmChannelListParam();
            qtFmChannelListParam.setId(mCategoryTagInfo.getId());
            qtFmChannelListParam.setDeviceid(getIMEI());
            // The page size is fixed at 20, so page n covers items 20*(n-1)+1 to 20*n of the
            // category.
            qtFmChannelListParam.setPagesize(20);
            qtFmChannelListParam.setCurpage(page);
            return jsonAccessor.execute(
                    "http://api.qingting.fm/api/tongli/qtradiov4/items",
                    qtFmChannelListParam, QtFmChannelListResult.class);
        }

        @Override
        protected void onPostExecute(QtFmChannelListResult result) {
            super.onPostExecute(result);
            if (this.myProgressDialog != null) {
                this.myProgressDialog.dismiss();
            }
            // Runs on every outcome so the pull indicator always stops, even when the request
            // fails.
            mPullToRefreshScrollView.onRefreshComplete();
            // Success appends rather than replaces. For example, after pages 1 and 2 the list
            // holds up to 40 channels in page order. A failed page leaves mRequerstPage unchanged,
            // so the next pull asks for the same page.
            if (result != null && result.getErrorno() == 0) {
                mRequerstPage = page;
                mChannelListResult = result;
                mAlbumsList.addAll(result.getData());
                mRadioAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row adapter over mAlbumsList. BitmapUtils loads each cover address into the row icon.
     */
    private class QtFmChannelInfoAdapter extends ArrayAdapter<QtFmChannelListResult.QtFmChannelInfo> {
        private BitmapUtils mBitmapUtils;

        private LayoutInflater mInflater;

        public QtFmChannelInfoAdapter(Context context, List<QtFmChannelListResult.QtFmChannelInfo> objects) {
            super(context, 0, 0, objects);
            this.mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and keep their child views in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.xima_album_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.album_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);
                viewHolder.tags = (TextView) convertView.findViewById(R.id.album_tags);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            this.mBitmapUtils.display(viewHolder.icon, this.getItem(position).getCover());

            viewHolder.name.setText(this.getItem(position).getName());
            // The tags line shows the channel's display name under its main name.
            viewHolder.tags.setText(this.getItem(position).getDisplayname());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView tags;
        }
    }

}
