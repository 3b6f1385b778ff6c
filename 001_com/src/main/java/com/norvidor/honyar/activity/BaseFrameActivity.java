package com.norvidor.honyar.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold support fragments.
 */
public class BaseFrameActivity extends FragmentActivity {

    /** Closes the screen. */
    public void back() {
        finish();
    }
}
