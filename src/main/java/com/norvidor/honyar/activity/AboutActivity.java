/*
 * Shows the app's icon and its version name in the about layout, under a title bar with a back
 * button and the "about" title.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;

/**
 * The app's icon, name and version.
 */
public class AboutActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the title calls and the view lookups that follow
        // look in it.
        setContentView(R.layout.about_layout);
        setBackVisible();
        setTitle(R.string.more_about);
        ((ImageView) findViewById(R.id.about_icon)).setImageResource(getApplicationInfo().icon);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, CommonUnit.getVersionName(this)));
    }
}
