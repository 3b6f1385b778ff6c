/*
 * Shows the timers stored for one scene, passed in as INTENT_SCENE, and lets the user add, edit,
 * delete or switch them on and off. onResume reloads mSceneTimerList from SceneTimerDao by scene
 * id each time the screen returns, so edits made in SceneTimerActivity appear on return.
 * TimerAdapter reads that same list to draw rows. The delete and enable actions write to the
 * database first, then change the list in memory and redraw.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.dao.SceneTimerDao;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.db.data.SceneTimerData;
import com.norvidor.honyar.view.BLAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs a scene in the launching intent; queryTimerList reads its id.
 */
public class SceneTimerListActivity extends TitleActivity {

    private Button mAddTimerButton;
    private ListView mTimerListView;
    private TimerAdapter mTimerAdapter;

    private SceneData mSceneData;
    /**
     * Shared by the click handlers and TimerAdapter; it is filled in place so the adapter keeps
     * seeing the same list object.
     */
    private List<SceneTimerData> mSceneTimerList = new ArrayList<SceneTimerData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_timer_list_layout);

        setBackVisible();
        setTitle(R.string.time_task);

        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
        findView();
        setListener();

        // The adapter is set here because onResume runs after onCreate and calls
        // notifyDataSetChanged on it.
        mTimerAdapter = new TimerAdapter();
        mTimerListView.setAdapter(mTimerAdapter);
    }

    private void findView() {
        mAddTimerButton = (Button) findViewById(R.id.btn_add_timer);
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setListener() {
        mAddTimerButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Caps a scene at 8 timers: with 7 the editor opens, and with 8 a toast is shown
                // instead.
                if (mSceneTimerList.size() < 8) {
                    // Null is the add path; a tapped row passes its timer as the same extra.
                    toEditTimetActivity(null);
                } else {
                    CommonUnit.toastShow(SceneTimerListActivity.this, R.string.error_max_8_time_list);
                }
            }
        });

        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toEditTimetActivity(mSceneTimerList.get(position));
            }
        });
        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(mSceneTimerList.get(position));
                // consume the long press so the item click does not fire as well
                return true;
            }
        });
    }

    private void toEditTimetActivity(SceneTimerData data) {
        Intent intent = new Intent();
        intent.setClass(this, SceneTimerActivity.class);
        // The editor gets the scene as well as the timer, whether that timer is null or existing.
        intent.putExtra("INTENT_SCENE", mSceneData);
        intent.putExtra("INTENT_SCENE_CONTENT", data);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Asks for confirmation before removing the timer from the database and from the list.
     */
    private void showDeleteDialog(final SceneTimerData timerData) {
        BLAlert.showAlert(this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    // Only button 0 deletes; any other choice closes the dialog with no change.
                    case 0:
                        try {
                            SceneTimerDao sceneTimerDao = new SceneTimerDao(getHelper());
                            // The row is deleted before the list changes, so an SQLException
                            // leaves the list and screen untouched.
                            sceneTimerDao.deleteById(timerData.getId());
                            mSceneTimerList.remove(timerData);
                            mTimerAdapter.notifyDataSetChanged();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Reloading here, not in onCreate, picks up timers saved by the editor when it closes.
        queryTimerList();
    }

    private void queryTimerList() {
        try {
            SceneTimerDao sceneTimerDao = new SceneTimerDao(getHelper());
            // Cleared first so repeated resumes do not duplicate rows.
            mSceneTimerList.clear();
            mSceneTimerList.addAll(sceneTimerDao.queryTimerListBySceneId(mSceneData.getId()));
            mTimerAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws rows straight from mSceneTimerList; getItemId is simply the position.
     */
    class TimerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSceneTimerList.size();
        }

        @Override
        public SceneTimerData getItem(int position) {
            return mSceneTimerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New row views get their child views looked up once and stored in a tag; recycled
            // views reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.scene_timer_item_layout, null);
                viewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.itemWeek = (TextView) convertView.findViewById(R.id.weeks);
                viewHolder.itemEnable = (Button) convertView.findViewById(R.id.btn_enable);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.itemName.setText(getItem(position).getName());
            viewHolder.itemTime.setText(CommonUnit.toTime(getItem(position).getHour(), getItem(position).getMin()));
            viewHolder.itemWeek.setText(getweeks(getItem(position).getWeeks()));
            // An enable value of 0 shows the off drawable, and any other value shows the on
            // drawable.
            if (getItem(position).getEnable() == 0) {
                viewHolder.itemEnable.setBackgroundResource(R.drawable.btn_unenable);
            } else {
                viewHolder.itemEnable.setBackgroundResource(R.drawable.btn_enable);
            }
            // A new listener is set on every bind so a recycled button acts on the current
            // position.
            viewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    try {
                        SceneTimerData sceneTimerData = getItem(position);
                        // Switches 0 to 1 and any nonzero value to 0, saves the timer, then
                        // redraws so the drawable matches.
                        if (sceneTimerData.getEnable() == 0) {
                            sceneTimerData.setEnable(1);
                        } else {
                            sceneTimerData.setEnable(0);
                        }
                        SceneTimerDao sceneTimerDao = new SceneTimerDao(getHelper());
                        sceneTimerDao.createOrUpdate(sceneTimerData);
                        notifyDataSetChanged();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        /**
         * Builds the repeat-days label: each index whose byte is 1 adds two spaces and the day
         * name at that index of week_array. For example {0,1,0,0,0,0,1} gives the names at indexes
         * 1 and 6. week_array must be at least as long as weeks.
         */
        private String getweeks(byte[] weeks) {
            String selectWeek = "";
            String[] weeksStrings = getResources().getStringArray(R.array.week_array);
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    selectWeek += "  " + weeksStrings[i];
                }
            }
            // No day selected means a one-time timer, so the run_one_time text is shown.
            if (selectWeek.equals("")) {
                selectWeek = getString(R.string.run_one_time);
            }
            return selectWeek;
        }

        class ViewHolder {

            TextView itemTime;
            TextView itemName;
            TextView itemWeek;
            Button itemEnable;
        }
    }
}
