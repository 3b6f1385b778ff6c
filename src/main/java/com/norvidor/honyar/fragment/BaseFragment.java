package com.norvidor.honyar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.DatabaseHelper;

/**
 * Base of the app's fragments: the subclass builds its view in setContentView.
 */
public abstract class BaseFragment extends Fragment {

    protected RmtApplaction mApplaction;

    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApplaction = (RmtApplaction) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, savedInstanceState);
    }

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** The database helper, opened on first use and released in onDestroy. */
    public DatabaseHelper getHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return mDatabaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
    }

    /** The action of the host's title button for this page. */
    public void doing() {
    }
}
