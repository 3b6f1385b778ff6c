/*
 * Lets the user switch a scene's go-home and leave-home automation on or off, and open its timer
 * list. The scene arrives in the "INTENT_SCENE" extra, and its id keys all database work. initView
 * reads whether a go-home and an out-home record exist for that id, then sets both flags and each
 * button, icon, text and hint colour from the result. Each button click deletes its record when
 * its flag is set or creates one otherwise, then calls initView again, so the flags and screen
 * follow the stored state rather than the click.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.db.dao.GoHomeDataDao;
import com.norvidor.honyar.db.dao.OutHomeDataDao;
import com.norvidor.honyar.db.data.GoHomeData;
import com.norvidor.honyar.db.data.OutHomeData;
import com.norvidor.honyar.db.data.SceneData;
import com.norvidor.honyar.view.OnSingleClickListener;

import java.sql.SQLException;

public class SceneAutoEditActivity extends TitleActivity {

    private ImageView mAutoHomeIcon;
    private ImageView mAutoAwayIcon;
    private TextView mAutoHomeText;
    private TextView mAutoAwayText;
    private TextView mAutoHomeHintText;
    private TextView mAutoAwayHintText;
    private Button mAutoHomeButton;
    private Button mAutoAwayButton;
    /**
     * Mirrors whether a go-home record exists for the scene; only initView sets it, and the home
     * button reads it to choose between delete and create.
     */
    private boolean mAutoHomeEnable = false;
    /**
     * Same role as the home flag, for the out-home record.
     */
    private boolean mAutoAwayEnable = false;
    private RelativeLayout mTimerTaskLayout;

    /**
     * Scene whose id keys every record read or written here; it is also forwarded to the timer
     * list.
     */
    private SceneData mSceneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_auto_edit_layout);
        setBackVisible();

        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");

        // Views must be found before listeners attach to them, and initView runs last so the flags
        // reflect the database before any click.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mAutoHomeIcon = (ImageView) findViewById(R.id.auto_home_icon);
        mAutoAwayIcon = (ImageView) findViewById(R.id.auto_away_icon);
        mAutoHomeText = (TextView) findViewById(R.id.auto_home_text);
        mAutoAwayText = (TextView) findViewById(R.id.btn_auto_away_text);
        mAutoHomeHintText = (TextView) findViewById(R.id.auto_home_start_hint);
        mAutoAwayHintText = (TextView) findViewById(R.id.auto_away_start_hint);
        mAutoHomeButton = (Button) findViewById(R.id.btn_auto_home_enable);
        mAutoAwayButton = (Button) findViewById(R.id.btn_auto_away_enable);
        mTimerTaskLayout = (RelativeLayout) findViewById(R.id.timer_task_layout);
    }

    private void setListener() {
        // Opens the timer list for the same scene, passing it on under the same extra key.
        mTimerTaskLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SceneAutoEditActivity.this, SceneTimerListActivity.class);
                intent.putExtra("INTENT_SCENE", mSceneData);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mAutoHomeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                try {
                    GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
                    // Toggle: with the flag true the record is removed; otherwise a new record
                    // holding only the scene id is stored.
                    if (mAutoHomeEnable) {
                        goHomeDataDao.deleteBySceneId(mSceneData.getId());
                    } else {
                        GoHomeData goHomeData = new GoHomeData();
                        goHomeData.setSceneId(mSceneData.getId());
                        goHomeDataDao.createOrUpdate(goHomeData);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                initView();
            }
        });

        mAutoAwayButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                try {
                    OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
                    if (mAutoAwayEnable) {
                        outHomeDataDao.deleteBySceneId(mSceneData.getId());
                    } else {
                        OutHomeData outHomeData = new OutHomeData();
                        outHomeData.setSceneId(mSceneData.getId());
                        outHomeDataDao.createOrUpdate(outHomeData);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                initView();
            }
        });
    }

    /**
     * Each call builds fresh data access objects and rereads both records, so it can run after
     * every change. A query error stops the update at that point and leaves the remaining flags
     * and views as they were.
     */
    private void initView() {

        try {
            GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());

            OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());

            // An existing record shows the enable button, the set icon, the open text and a white
            // hint; no record shows the unenable button, the plain icon, the close text and a grey
            // hint.
            if (goHomeDataDao.sceneExist(mSceneData.getId())) {
                mAutoHomeEnable = true;
                mAutoHomeButton.setBackgroundResource(R.drawable.btn_enable);
                mAutoHomeIcon.setBackgroundResource(R.drawable.btn_auto_home_set_icon);
                mAutoHomeText.setText(R.string.auto_home_open);
                mAutoHomeHintText.setTextColor(Color.WHITE);
            } else {
                mAutoHomeEnable = false;
                mAutoHomeButton.setBackgroundResource(R.drawable.btn_unenable);
                mAutoHomeIcon.setBackgroundResource(R.drawable.btn_auto_home_icon);
                mAutoHomeText.setText(R.string.auto_home_colse);
                mAutoHomeHintText.setTextColor(Color.GRAY);
            }

            // Same mapping for the out-home record and the away controls.
            if (outHomeDataDao.sceneExist(mSceneData.getId())) {
                mAutoAwayEnable = true;
                mAutoAwayButton.setBackgroundResource(R.drawable.btn_enable);
                mAutoAwayIcon.setBackgroundResource(R.drawable.btn_auto_away_set_icon);
                mAutoAwayText.setText(R.string.auto_away_open);
                mAutoAwayHintText.setTextColor(Color.WHITE);
            } else {
                mAutoAwayEnable = false;
                mAutoAwayButton.setBackgroundResource(R.drawable.btn_unenable);
                mAutoAwayIcon.setBackgroundResource(R.drawable.btn_auto_away_icon);
                mAutoAwayText.setText(R.string.auto_away_colse);
                mAutoAwayHintText.setTextColor(Color.GRAY);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
