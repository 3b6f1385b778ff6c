package com.norvidor.honyar.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Base of the screens that hold support fragments.
 */
public class BaseFrameActivity extends FragmentActivity {

    /** Closes the screen. */
    public void back() {
        finish();
    }

    /** Removes at once those of the fragments that are still added. */
    protected void removeFragments(List<? extends Fragment> fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment.getFragmentManager() != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }
}
