/*
 * Shows recommended collections in a grid and, on tap, offers to bind the chosen collection as a
 * play-list source for the controlled device. onCreate first fills mCollectList from a cached JSON
 * file, then attaches the adapter, so cached entries appear immediately. GetXiaMiMusicTask then
 * fetches fresh data, asks TaobaoUtil to save it under the same directory and name, and replaces
 * the list in place.
 */
package com.norvidor.honyar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.adapter.XiaMiCollectAdapter;
import com.norvidor.honyar.common.FileUtils;
import com.norvidor.honyar.common.M1BoundUnit;
import com.norvidor.honyar.common.Settings;
import com.norvidor.honyar.common.TaobaoUtil;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.net.data.BindSoureInfo;
import com.norvidor.honyar.net.data.XiaMiCollectInfo;
import com.norvidor.honyar.net.data.XiaMiCollectResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 淘宝-虾米精选集界面 */
public class XiaMiCollectActivity extends TitleActivity {

    /**
     * Shared by reference with XiaMiCollectAdapter, so it is always cleared and refilled in place.
     */
    private List<XiaMiCollectInfo>   mCollectList  = new ArrayList<XiaMiCollectInfo>();
    private XiaMiCollectAdapter      mCollectAdapter;
    private GridView                 mCollectView;
    private M1BoundUnit              mXiamiBoundUnit;
    /**
     * Taken from the "INTENT_ACTION" extra and stored as the source of every BindSoureInfo built
     * here.
     */
    private String                   mBindSourceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_collect_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(R.string.xiami_collect, R.color.black);
        setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        setBodyBG(R.color.white);

        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        mXiamiBoundUnit = new M1BoundUnit(this);

        // Must run before the adapter is created so cached collections are in the list for the
        // first layout.
        loadLocalFile();
        findView();
        setListener();

        mCollectAdapter = new XiaMiCollectAdapter(this, mCollectList);
        mCollectView.setAdapter(mCollectAdapter);

        new GetXiaMiMusicTask().execute();
    }

    private void findView() {
        mCollectView = (GridView) findViewById(R.id.xiam1_collect_layout);
    }

    private void setListener() {
        mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                BindSoureInfo bindSoureInfo = new BindSoureInfo();
                // The name joins the source label and the collection name with "-".
                bindSoureInfo.setName(getString(R.string.source_xiami) + "-" + mCollectList.get(position).getCollect_name());
                bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
                bindSoureInfo.setSource(mBindSourceName);
                // With list_id 123 this builds XIAMI:{"feature":2,"id":123}.
                bindSoureInfo.setUrl("XIAMI:{\"feature\":2,\"id\":" + mCollectList.get(position).getList_id() + "}");
                // The bind unit shows a confirmation for the currently controlled device rather
                // than binding straight away.
                mXiamiBoundUnit.showBoundSourceAlert(RmtApplaction.mControlDevice, bindSoureInfo);
            }
        });
    }

    private void loadLocalFile() {
        try {
            // Reads from the same directory and name that the task passes to setSaveFile.
            String xiami_str = FileUtils.getStringByFile(Settings.TEMP_PATH + File.separator + "collect");
            if (!TextUtils.isEmpty(xiami_str)) {
                Gson gson = new Gson();
                XiaMiCollectResult result = gson.fromJson(xiami_str, XiaMiCollectResult.class);
                if (result != null) {
                    mCollectList.clear();
                    // Any failure here, such as a missing file, malformed JSON or a null nested
                    // object, lands in the catch, and the list stays empty.
                    mCollectList.addAll(result.getUser_get_response().getData().getCollects());
                }
            }
        } catch (Exception e) {
            Log.i(">>>>>xiami collect", e.getMessage(), e);
        }
    }

    class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiCollectResult> {


        @Override
        protected XiaMiCollectResult doInBackground(Void... params) {

            TaobaoUtil taobaoUtil = new TaobaoUtil();
            // Passes the same directory and file name that loadLocalFile reads from.
            taobaoUtil.setSaveFile(true, Settings.TEMP_PATH, "collect");
            return taobaoUtil.getResult("alibaba.xiami.api.collect.recommend.get",
                XiaMiCollectResult.class);
        }

        @Override
        protected void onPostExecute(XiaMiCollectResult result) {
            super.onPostExecute(result);

            // Each nested level is checked, so a failed or partial reply keeps the cached list.
            // isFinishing skips the update when the screen is closing.
            if (result != null && !isFinishing() && result.getUser_get_response() != null
                && result.getUser_get_response().getData() != null
                && result.getUser_get_response().getData().getCollects() != null) {
                mCollectList.clear();
                mCollectList.addAll(result.getUser_get_response().getData().getCollects());
                mCollectAdapter.notifyDataSetChanged();

            }
        }

    }
}
