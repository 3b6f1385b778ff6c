/*
 * Offers a search box together with the saved search history. When text is submitted or a history
 * row is tapped, the key is saved with the current time and then forwarded to the intent the
 * caller passed as INTENT_ACTION, and the screen closes. mSearchList is loaded once in onCreate.
 * It feeds the adapter, sets whether the clear button shows, and is checked for the 10-entry
 * history cap.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.dao.SearchHistoryInfoDao;
import com.norvidor.honyar.db.data.SearchHistoryInfo;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearcheHistoryActivity extends BaseActivity {

    private EditText mSerachView;
    private ListView mSearchHistoryListView;

    private Button mCancelButton, mClearButton;

    private List<SearchHistoryInfo> mSearchList = new ArrayList<SearchHistoryInfo>();
    private SearchAdapter mSearchAdapter;

    /**
     * The caller's target intent; if it is absent, searches are saved but no navigation happens.
     */
    private Intent mActionIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history_layout);

        findView();
        setListener();
        // Loads history before the adapter is built, and initView must run after the adapter
        // exists because it calls notifyDataSetChanged.
        queryHistoryList();

        mSerachView.setText(getIntent().getStringExtra("INTENT_NAME"));
        mSerachView.setHint(getIntent().getStringExtra("INTENT_HINT"));
        mActionIntent = (Intent) getIntent().getParcelableExtra("INTENT_ACTION");

        mSearchAdapter = new SearchAdapter(this, mSearchList);
        mSearchHistoryListView.setAdapter(mSearchAdapter);

        // Puts the cursor after any prefilled INTENT_NAME text.
        mSerachView.setSelection(mSerachView.getText().length());
        initView();
    }

    private void findView() {
        mSerachView = (EditText) findViewById(R.id.search_view);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mClearButton = (Button) findViewById(R.id.btn_clear_history);
        mSearchHistoryListView = (ListView) findViewById(R.id.temp_list);
    }

    private void setListener() {
        mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is not reloaded here, so initView only refreshes the clear button
                // before leaving.
                insertHistory(mSearchList.get(position).getSearchKey());
                initView();
                toActivity(mSearchList.get(position).getSearchKey());
            }
        });
        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
        mClearButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                clearHistory();
            }
        });
        mSerachView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; empty text returns true to consume it without
                // saving or leaving.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(v.getText().toString())) {
                        return true;
                    }
                    insertHistory(v.getText().toString());
                    toActivity(v.getText().toString());
                }
                return false;
            }
        });
    }

    private void toActivity(String value) {
        if (mActionIntent != null) {
            // Writes the key into the caller's intent object itself, then finishes so back does
            // not return here.
            mActionIntent.putExtra("INTENT_NAME", value);
            startActivity(mActionIntent);
            finish();
        }
    }

    private void clearHistory() {
        try {
            SearchHistoryInfoDao searchHistoryInfoDao = new SearchHistoryInfoDao(getHelper());
            // The table is emptied before the local list, so an SQLException keeps the shown
            // history.
            searchHistoryInfoDao.clearTable();
            mSearchList.clear();
            // With the list now empty, the clear button becomes invisible.
            initView();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void insertHistory(String key) {
        try {
            SearchHistoryInfoDao searchHistoryInfoDao = new SearchHistoryInfoDao(getHelper());
            // When the loaded list holds 10 entries and lacks the key, its last entry is removed
            // before saving. Rows are removed by their search key.
            if (mSearchList.size() == 10 && !containsKey(key)) {
                searchHistoryInfoDao.deleteById(mSearchList.get(mSearchList.size() - 1).getSearchKey());
            }
            SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
            searchHistoryInfo.setSearchKey(key);
            searchHistoryInfo.setSearchTime(System.currentTimeMillis());
            searchHistoryInfoDao.createOrUpdate(searchHistoryInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match against the loaded list only; key must not be null.
     */
    private boolean containsKey(String key) {
        for (SearchHistoryInfo info : mSearchList) {
            if (key.equals(info.getSearchKey())) {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        if (mSearchList.isEmpty()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mClearButton.setVisibility(View.INVISIBLE);
        } else {
            mClearButton.setVisibility(View.VISIBLE);
        }
        mSearchAdapter.notifyDataSetChanged();
    }

    private void queryHistoryList() {
        try {
            SearchHistoryInfoDao searchHistoryInfoDao = new SearchHistoryInfoDao(getHelper());
            // Appends without clearing, which is fine because it runs only once, from onCreate.
            mSearchList.addAll(searchHistoryInfoDao.queryAllByTime());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps mSearchList itself, so changes to that list show once notifyDataSetChanged is called.
     */
    class SearchAdapter extends ArrayAdapter<SearchHistoryInfo> {

        public SearchAdapter(Context context, List<SearchHistoryInfo> objects) {
            // The resource ids are 0 because getView inflates its own row layout.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the text view once per new row; recycled rows reuse the tagged
            // holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.search_history_item_layout, null);
                viewHolder.historyView = (TextView) convertView.findViewById(R.id.history_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.historyView.setText(getItem(position).getSearchKey());
            return convertView;
        }

        class ViewHolder {

            TextView historyView;
        }
    }
}
