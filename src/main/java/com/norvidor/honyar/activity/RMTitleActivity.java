/*
 * Builds a common title frame, then routes each subclass layout into its body. onCreate installs
 * title_layout through the superclass method. The overridden setContentView inflates into mBody,
 * so subclasses must call it after super.onCreate. Back, whether from the button or the system
 * key, finishes with a roll-down animation.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Title frame of the remote lists: back button, title (Activity.setTitle) and a "more" text at
 * the right (mTVRight, hidden until the subclass shows it). Subclass layouts go below the title.
 */
public class RMTitleActivity extends BaseActivity {

    protected TextView mTVRight;

    private Button mReturnButton;
    private TextView mTitle;
    private FrameLayout mBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls super because the overridden setContentView would inflate into mBody, which
        // is still null here.
        super.setContentView(R.layout.title_layout);
        mBody = (FrameLayout) findViewById(R.id.body);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mTitle = (TextView) findViewById(R.id.title);
        mTVRight = (TextView) findViewById(R.id.btn_right);
        mTVRight.setText(R.string.rm_title_more);
        mTVRight.setVisibility(View.GONE);
        // At this point the title is the activity's label. Later setTitle calls reach the view
        // through onTitleChanged.
        mTitle.setText(getTitle());
        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Activity can call onTitleChanged before onCreate has found the view, so the null check
        // skips that early call.
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void back() {
        finish();
        // The animation is set right after finish, so this screen slides down instead of using the
        // default close.
        overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void onBackPressed() {
        // Routing the system back key through back() gives it the same animation as the button.
        back();
    }
}
