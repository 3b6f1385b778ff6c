/*
 * Lists audio categories fetched from the ximalaya.com categories endpoint and lets the user open
 * a category or a search screen for the source being bound. onCreate reads the bound source name
 * from the intent, wires the views and starts GetRadioTask. The task shows a progress dialog,
 * fetches categories off the main thread, and on success refills mCategoryList, which the
 * CategoryAdapter reads directly. Each tap forwards the bound source name to the next screen, and
 * category taps also forward the chosen Category.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.data.M1Constat;
import com.norvidor.honyar.http.JSONAccessor;
import com.norvidor.honyar.net.data.XimaBaseParam;
import com.norvidor.honyar.net.data.XimaCategoriesResult;
import com.norvidor.honyar.net.data.XimaCategoriesResult.Category;
import com.norvidor.honyar.view.MyProgressDialog;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 喜马拉雅音乐、有声小说、广播电台 */
public class XiMaLaYaRadioListActivity extends TitleActivity {

    /**
     * Taken from the "INTENT_ACTION" extra. It sets the bound-source label and is passed on
     * unchanged to the search and category-tag screens.
     */
    private String              mBindSourceName;
    private View                mSearchView;
    private TextView            mSelectBoundView;
    private ListView            mRadiolistView;
    private CategoryAdapter     mCategoryAdapter;
    private GetRadioTask        mGetRadioTask;

    /**
     * The same list instance is handed to CategoryAdapter, so it must be cleared and refilled in
     * place rather than replaced, or the adapter would keep showing the old list.
     */
    private List<Category>      mCategoryList       = new ArrayList<Category>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ximalaya_radio_list_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);

        // getSoureName dereferences this value, so the launching intent has to supply the extra.
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");

        findView();
        setListener();
        initView();

        // Created after initView, so the list starts empty until the task delivers categories.
        mCategoryAdapter = new CategoryAdapter(this, mCategoryList);
        mRadiolistView.setAdapter(mCategoryAdapter);
        mGetRadioTask = new GetRadioTask();
        mGetRadioTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (mGetRadioTask != null) {
            // A cancelled task goes to onCancelled instead of onPostExecute, so the dismiss that
            // normally happens there is done here.
            mGetRadioTask.cancel(true);
            if (mGetRadioTask.myProgressDialog != null) {
                mGetRadioTask.myProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    private void findView() {
        mSearchView = findViewById(R.id.search_view);
        mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
        mRadiolistView = (ListView) findViewById(R.id.radio_listview);
    }

    private void initView() {
        setTitle(R.string.ximalaya, R.color.black);
        setTitleBackgroundColor(getResources().getColor(R.color.color_common_bg));
        setBodyBG(R.color.white);

        // The format string takes two arguments: the music label and the display name of the bound
        // source.
        mSelectBoundView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music), getSoureName(mBindSourceName)));
    }

    private void setListener() {
        mSearchView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                Intent intent = new Intent();
                intent.setClass(XiMaLaYaRadioListActivity.this, XimaSearchActivity.class);
                // Passes the source through so the search screen binds to the same output.
                intent.putExtra("INTENT_ACTION", mBindSourceName);
                startActivity(intent);
            }
        });

        mRadiolistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(XiMaLaYaRadioListActivity.this, XimaCategoryTagActivity.class);
                // The position indexes mCategoryList directly because the list view has no header
                // rows. The cast needs Category to implement Serializable, or putExtra fails at
                // tap time.
                intent.putExtra("INTENT_CONFIG", (Serializable) mCategoryList.get(position));
                intent.putExtra("INTENT_ACTION", mBindSourceName);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps a source key to its localized name: the key's index in M1Constat.SOURCE_ARRAY selects
     * the entry at the same index in a string array.
     */
    private String getSoureName(String soucre) {
        String[] soureNameArray = null;
        // The name array depends on the locally stored version for the controlled device's MAC: 71
        // or higher selects the v71 array, anything lower the older one.
        if (RmtApplaction.mSettingUnit.getM1LocalVersion(RmtApplaction.mControlDevice.getDeviceMac()) >= 71) {
            soureNameArray = getResources().getStringArray(R.array.m1_source_v71_array);
        } else {
            soureNameArray = getResources().getStringArray(R.array.m1_source_array);
        }
        // Stays 0 when no key matches, so an unknown source shows the first name in the array.
        int postion = 0;
        for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
            if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
                postion = i;
                break;
            }
        }
        // For example, a source equal to SOURCE_ARRAY[2] returns soureNameArray[2]. The chosen
        // array must be at least as long as the matched index.
        return soureNameArray[postion];
    }

    /**
     * 获取手机序列号
     */
    private String getIMEI() {
        // 取出IMEI
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Called from doInBackground, so it runs on the worker thread. Its value goes into the
        // request parameters.
        return tm.getDeviceId();
    }

    /** 获取分类列表 */
    class GetRadioTask extends AsyncTask<Void, Void, XimaCategoriesResult> {

        /**
         * Kept on the task so onDestroy can dismiss it when the task is cancelled.
         */
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is visible during the
            // whole request.
            myProgressDialog = MyProgressDialog.createDialog(XiMaLaYaRadioListActivity.this);
            myProgressDialog.setMessage(R.string.querying);
            myProgressDialog.show();
        }

        @Override
        protected XimaCategoriesResult doInBackground(Void... params) {
            JSONAccessor jsonAccessor = new JSONAccessor(XiMaLaYaRadioListActivity.this, 2);
            // Sends the device ID as the request parameter and parses the reply into
            // XimaCategoriesResult.
            return jsonAccessor.execute("http://3rd.ximalaya.com/categories", new XimaBaseParam(getIMEI()),
                XimaCategoriesResult.class);
        }

        @Override
        protected void onPostExecute(XimaCategoriesResult result) {
            super.onPostExecute(result);
            // Dismissed before the result check, so the dialog closes on failure too.
            myProgressDialog.dismiss();
            // Only a non-null reply with ret 0 replaces the list. Any other reply keeps the
            // current contents, which are empty on first load.
            if (result != null && result.getRet() == 0) {
                mCategoryList.clear();
                mCategoryList.addAll(result.getCategories());
                mCategoryAdapter.notifyDataSetChanged();
            }
        }

    }

    /** 分类列表 */
    private class CategoryAdapter extends ArrayAdapter<Category> {

        public CategoryAdapter(Context context, List<Category> objects) {
            // Resource ids are 0 because getView is overridden and inflates its own rows, so the
            // base class never inflates anything.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled. The ViewHolder stored in the tag saves
            // repeating findViewById on reused rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.xima_category_list_item_layout, null);
                viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
                viewHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.categoryName.setText(getItem(position).getTitle());

            // The icon is chosen by category id, not by position. For example, a category with id
            // 3 gets xima_novel wherever it appears in the list.
            switch (getItem(position).getId()) {
                case 0:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_hot);
                    break;
                case 1:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_news);
                    break;
                case 2:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_music);
                    break;
                case 3:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_novel);
                    break;
                case 4:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_variety);
                    break;
                case 5:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_english);
                    break;
                case 6:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_child);
                    break;
                case 7:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_health);
                    break;
                case 8:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_economy);
                    break;
                case 9:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_history);
                    break;
                case 10:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_love);
                    break;
                case 11:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
                    break;
                case 12:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_crosstalk);
                    break;
                case 13:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_student);
                    break;
                case 14:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_teacher);
                    break;
                case 15:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_broadcast);
                    break;
                case 16:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_opera);
                    break;
                case 17:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_radio);
                    break;
                case 18:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_technology);
                    break;
                // Ids outside 0–18 share the icon used for id 11. Every branch sets an image, so a
                // recycled row never keeps the previous row's icon.
                default:
                    viewHolder.categoryIcon.setImageResource(R.drawable.xima_other);
                    break;
            }
            return convertView;
        }

        class ViewHolder {

            ImageView categoryIcon;
            TextView  categoryName;
        }
    }
}
