package com.norvidor.honyar.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.DatabaseHelper;

/**
 * Base of the app's screens. An ActivityGroup, so a screen can host other screens
 * (getLocalActivityManager); the hosted remote screens get the key and gesture hooks below.
 */
public class BaseActivity extends ActivityGroup {

    protected RmtApplaction mApplication;

    private DatabaseHelper mDatabaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (RmtApplaction) getApplication();
    }

    /** The database helper of this screen, opened on first use and released in onDestroy. */
    public DatabaseHelper getHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mDatabaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
    }

    /** Closes the screen. */
    public void back() {
        finish();
    }

    /** Gesture key of a hosted remote screen. */
    public void onGestureClick() {
    }

    public void volumeUp() {
    }

    public void volumeDown() {
    }

    /** Learning mode of the volume-up key of a hosted remote screen. */
    public void intoStudyVolumeUp() {
    }

    public void intoStudyVolumeDown() {
    }
}
