/*
 * Lists radio categories fetched as JSON and opens the channel list for the tapped category,
 * forwarding the bound source name that arrived under INTENT_ACTION. onCreate wires the views and
 * attaches CategoryAdapter to mCategoryList before GetRadioTask starts, because onPostExecute
 * refills that same list in place and then notifies the adapter. The header line turns the source
 * name into a display label through getSoureName, and the label array it uses depends on the
 * version stored for the controlled device's MAC. onDestroy cancels the task and closes its dialog
 * so neither outlives the screen.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.QtCategoryResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 蜻蜓FM分类列表
 * 
 */
public class QtFmCategoryActivity extends TitleActivity {

    /**
     * View references filled once by findView. The search container is hidden in onCreate.
     */
    private ListView mRadiolistView;
    private FrameLayout mSearchLayout;
    private View mSearchView;
    private TextView mSelectBoundView;

    /**
     * Source name received from the caller and passed on unchanged to the channel list screen.
     * getSoureName calls equals on it, so the intent must carry this extra.
     */
    private String mBindSourceName;

    private CategoryAdapter mCategoryAdapter;

    private GetRadioTask mGetRadioTask;

    /**
     * Shared with mCategoryAdapter. The list object is never replaced, only cleared and refilled,
     * so the adapter keeps reading the current data.
     */
    private List<QtCategoryResult.QtCategoryInfo> mCategoryList = new ArrayList<QtCategoryResult.QtCategoryInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ximalaya_radio_list_layout);
        this.setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        this.setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        this.setBodyBG(R.color.white);
        this.mBindSourceName = this.getIntent().getStringExtra("INTENT_ACTION");

        // findView must run first because setListener and initView both dereference the fields it
        // sets.
        this.findView();
        this.setListener();
        this.initView();

        // The adapter is bound before the task starts, so onPostExecute always finds
        // mCategoryAdapter set when it calls notifyDataSetChanged.
        this.mCategoryAdapter = new CategoryAdapter(this, this.mCategoryList);
        this.mRadiolistView.setAdapter(this.mCategoryAdapter);

        this.mGetRadioTask = new GetRadioTask();
        this.mGetRadioTask.execute();

        // The search area is hidden, so its empty click listener is never reached.
        mSearchLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background request. The dialog is dismissed here because
        // a dialog still showing when its activity is destroyed leaks its window.
        if (this.mGetRadioTask != null) {
            this.mGetRadioTask.cancel(true);
            if (this.mGetRadioTask.myProgressDialog != null) {
                this.mGetRadioTask.myProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    private void findView() {
        this.mSearchLayout = (FrameLayout) this.findViewById(R.id.search_layout);
        this.mSearchView = this.findViewById(R.id.search_view);
        this.mSelectBoundView = (TextView) this.findViewById(R.id.select_bound_source_name);
        this.mRadiolistView = (ListView) this.findViewById(R.id.radio_listview);
    }

    private void initView() {
        this.setTitle(R.string.qingting_fm, R.color.black);
        // Fills the format string with the music label and the display label of the bound source.
        this.mSelectBoundView.setText(this.getString(R.string.format_m1_bound_source,
                this.getString(R.string.music), this.getSoureName(this.mBindSourceName)));
    }

    private void setListener() {
        this.mSearchView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });
        this.mRadiolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mCategoryList directly, which matches the adapter because both
                // read the same list.
                Intent intent = new Intent();
                intent.setClass(QtFmCategoryActivity.this, QtFmChannelListActivity.class);
                // The cast requires QtCategoryInfo to be Serializable. QtFmChannelListActivity
                // reads it back from INTENT_CONFIG.
                intent.putExtra("INTENT_CONFIG", (Serializable) mCategoryList.get(position));
                intent.putExtra("INTENT_ACTION", mBindSourceName);
                startActivity(intent);

            }
        });
    }

    /**
     * Chooses the label array by the stored version: 71 or higher uses m1_source_v71_array and
     * anything lower uses m1_source_array. It then returns the label at the index where soucre
     * appears in M1Constat.SOURCE_ARRAY. For example, a match at SOURCE_ARRAY[2] returns
     * soureNameArray[2]. No match falls back to index 0, so an unknown source shows the first
     * label. The chosen array must be at least as long as the matched index.
     */
    private String getSoureName(String soucre) {
        String[] soureNameArray;
        if (RmtApplaction.mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice
                .getDeviceMac()) >= 71) {
            soureNameArray = this.getResources().getStringArray(R.array.m1_source_v71_array);
        } else {
            soureNameArray = this.getResources().getStringArray(R.array.m1_source_array);
        }
        int postion = 0;
        for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
            if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
                postion = i;
                break;
            }
        }
        return soureNameArray[postion];
    }
    /**
     * The device id is sent as the deviceid query parameter. Reading it needs the phone-state
     * permission.
     */
    private String getIMEI(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    /**
     * Loads the category list once per screen. The request runs off the main thread, and the list
     * is updated on the main thread in onPostExecute.
     */
    class GetRadioTask extends AsyncTask<Void, Void, QtCategoryResult> {
        /**
         * Package-visible so onDestroy can close the dialog if the task is still running.
         */
        MyProgressDialog myProgressDialog;

        @Override
      protected void onPreExecute() {
          super.onPreExecute();
          // Created on the main thread before the request starts, and dismissed in onPostExecute
          // whatever the outcome.
          myProgressDialog = MyProgressDialog.createDialog(QtFmCategoryActivity.this);
          myProgressDialog.setMessage(R.string.querying);
          myProgressDialog.show();
      }
        @Override
        protected QtCategoryResult doInBackground(Void... params) {
            JSONAccessor jsonAccessor = new JSONAccessor(QtFmCategoryActivity.this, 2);
            // The device id is put into the query through %1$s. A null result still reaches
            // onPostExecute, which checks for it.
            return jsonAccessor.execute(
                    String.format("http://api.qingting.fm/api/tongli/qtradiov4/categories?id=507&deviceid=%1$s",getIMEI()),
                    null, QtCategoryResult.class);
        }

        @Override
        protected void onPostExecute(QtCategoryResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Only a non-null result with errorno 0 replaces the list. On failure the dialog
            // closes and the list keeps its previous contents, which is empty on first load.
            if (result != null && result.getErrorno() == 0) {
                mCategoryList.clear();
                mCategoryList.addAll(result.getData());
                mCategoryAdapter.notifyDataSetChanged();
            }
        }
    }

 

    /**
     * Passes 0 for both resource ids because getView inflates its own row layout, so
     * ArrayAdapter's default view path is never used.
     */
    private class CategoryAdapter extends ArrayAdapter<QtCategoryResult.QtCategoryInfo> {

        public CategoryAdapter(Context context, List<QtCategoryResult.QtCategoryInfo> objects) {
            super(context, 0, 0, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = QtFmCategoryActivity.this.getLayoutInflater().inflate(
                        R.layout.xima_category_list_item_layout, null);
                viewHolder.categoryIcon = (ImageView) convertView
                        .findViewById(R.id.category_icon);
                viewHolder.categoryName = (TextView) convertView
                        .findViewById(R.id.category_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.categoryName.setText(this.getItem(position).getName());
            // Picks the icon from the category id. For example, id 521 gets xima_novel. Some ids
            // share a drawable: 3251 and 537 both get xima_teacher, and 547 and 3302 both get
            // xima_variety. Any id not listed falls to default and gets xima_other, the same icon
            // as id 11.
            switch (this.getItem(position).getId()) {
                case 3276:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_opera);
                    break;
                case 521:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_novel);
                    break;
                case 1737:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_broadcast);
                    break;
                case 527:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_crosstalk);
                    break;
                case 3251:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_teacher);
                    break;
                case 523:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_music);
                    break;
                case 539:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_health);
                    break;
                case 543:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_english);
                    break;
                case 545:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_news);
                    break;
                case 17:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_radio);
                    break;
                case 533:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_economy);
                    break;
                case 535:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_technology);
                    break;
                case 531:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_history);
                    break;
                case 537:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_teacher);
                    break;
                case 2733:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_hot);
                    break;
                case 547:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_variety);
                    break;
                case 11:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
                    break;
                case 529:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xiami_mine);
                    break;
                case 1585:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_student);
                    break;
                case 3302:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_variety);
                    break;
                case 1599:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_child);
                    break;
                case 3427:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_novel);
                    break;
                case 0:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_student);
                    break;
                case 3330:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_love);
                    break;
                default:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
                    break;
            }
            return convertView;
        }
        /**
         * Holds a row's child views so recycled rows skip the lookups.
         */
        class ViewHolder {
            ImageView categoryIcon;
            TextView categoryName;
        }
    }
}
