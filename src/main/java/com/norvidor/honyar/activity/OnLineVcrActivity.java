/*
 * Builds a help screen whose rows open help content: one row opens a support page inside
 * WebActivity, one pops a list dialog whose choice opens one of two guide pages, and three rows
 * hand video addresses to whatever app answers a VIEW intent. onCreate inflates the layout, and
 * findView has to run before setListener because every listener is attached to a field that
 * findView fills. CommonUnit.isZh is checked on each tap rather than once, so the address chosen
 * always follows the language at the moment of the click.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.BLListAlert;
import com.norvidor.honyar.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明页面
 * 
 */
public class OnLineVcrActivity extends TitleActivity {

    /**
     * Row containers from on_line_layout; each is only a click target and is never read again
     * after its listener is set.
     */
    private LinearLayout mFAQLayout;
    private LinearLayout mVCR1Layout, mVCR2Layout, mVCRRmUsingLayout, mUserGuideLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, otherwise every findViewById call returns null
        // and setListener fails on the first setOnClickListener.
        this.setContentView(R.layout.on_line_layout);
        this.setBackVisible();
        this.setTitle(R.string.instructions);
        this.findView();
        this.setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent records each period in which
        // this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void findView() {
        // The casts require these ids to be LinearLayouts in on_line_layout. The id vcr_3 feeds
        // mVCRRmUsingLayout, so the ids and field names do not follow the same numbering.
        this.mVCR1Layout = (LinearLayout) this.findViewById(R.id.vcr_1);
        this.mVCR2Layout = (LinearLayout) this.findViewById(R.id.vcr_2);
        this.mVCRRmUsingLayout = (LinearLayout) this.findViewById(R.id.vcr_3);
        this.mFAQLayout = (LinearLayout) this.findViewById(R.id.more_faq);
        this.mUserGuideLayout = (LinearLayout) this.findViewById(R.id.more_user_notebook_layout);
    }

    private void setListener() {

        OnSingleClickListener mOnSingleClickListener = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(OnLineVcrActivity.this, WebActivity.class);
                // Chinese locales get the first page and every other locale gets the second.
                if (CommonUnit.isZh(OnLineVcrActivity.this)) {
                    mIntent.putExtra("INTENT_URL",
                            "http://help.vendor-cloud.example/support.html");
                } else {
                    mIntent.putExtra("INTENT_URL",
                            "http://help.vendor-cloud.example/support_en.html");
                }
                OnLineVcrActivity.this.startActivity(mIntent);
                // Must come right after startActivity so the roll animations apply to this
                // transition.
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        };
        this.mFAQLayout.setOnClickListener(mOnSingleClickListener);

        OnSingleClickListener mOnSingleClickListener1 = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The order of user_book_array has to match the switch below. Index 0 opens the
                // first pair of guide pages and index 1 opens the second pair.
                String[] array = getResources().getStringArray(R.array.user_book_array);
                BLListAlert.showAlert(OnLineVcrActivity.this, getString(R.string.more_user_notework),
                        array, "", new BLListAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only indexes 0 and 1 act. If the array held a third entry,
                                // choosing it would do nothing.
                                switch (whichButton) {
                                    case 0:
                                        if (CommonUnit.isZh(OnLineVcrActivity.this)) {
                                            toWebActivity("http://help.vendor-cloud.example/help_remote.html");
                                        } else {
                                            toWebActivity("http://www.device-maker.example/home/tpl/jadz_html/RM2English.html");
                                        }
                                        break;
                                    case 1:
                                        if (CommonUnit.isZh(OnLineVcrActivity.this)) {
                                            toWebActivity("http://help.vendor-cloud.example/help_socket.html");
                                        } else {
                                            toWebActivity("http://www.device-maker.example/home/tpl/jadz_html/SP2English.html");
                                        }
                                        break;
                                }
                            }
                        }, null);
            }
        };
        this.mUserGuideLayout.setOnClickListener(mOnSingleClickListener1);

        OnSingleClickListener mOnSingleClickListener2 = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Each video row goes through openUrl, so the video opens in an external app and
                // not in WebActivity.
                openUrl("http://v.youku.com/v_show/id_XNjY3MDgwNDEy.html");
            }
        };
        this.mVCR1Layout.setOnClickListener(mOnSingleClickListener2);

        OnSingleClickListener mOnSingleClickListener3 = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://v.youku.com/v_show/id_XNjY3MDc5NTI0.html");
            }
        };
        this.mVCR2Layout.setOnClickListener(mOnSingleClickListener3);

        OnSingleClickListener mOnSingleClickListener4 = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                openUrl("http://v.youku.com/v_show/id_XNjY4NTA3ODYw.html?x=");
            }
        };
        this.mVCRRmUsingLayout.setOnClickListener(mOnSingleClickListener4);
    }

    /**
     * Unlike the FAQ listener, this also puts the guide title string under INTENT_ACTION before
     * opening WebActivity with the given address.
     */
    private void toWebActivity(String url) {
        Intent mIntent = new Intent();
        mIntent.setClass(OnLineVcrActivity.this, WebActivity.class);
        mIntent.putExtra("INTENT_ACTION", getString(R.string.more_user_notework));
        mIntent.putExtra("INTENT_URL", url);
        OnLineVcrActivity.this.startActivity(mIntent);
        OnLineVcrActivity.this.overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Sends an implicit VIEW intent for the address. If no installed app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent action = new Intent();
        action.setAction("android.intent.action.VIEW");
        action.setData(Uri.parse(url));
        startActivity(action);
    }

}
