/*
 * Shows the first step of adding a device: a guidance image, a Next button and an underlined help
 * link. onCreate must inflate the layout before findView looks up the views and before setListener
 * attaches click handlers, since both dereference the views found.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.view.OnSingleClickListener;

public class WifiConfigGuidanceActivity extends TitleActivity {

	private Button		mNextButton;
	private TextView	mErrText;
	private boolean		mSwitch;
	private ImageView	mGuidanceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config_guidance_layout);
		setBackVisible();
		setTitle(R.string.add_new_device);
		findView();
		setListener();
		// setFlags replaces the paint flags with the underline flag alone, making the error text
		// look like a link.
		mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void findView() {
		mGuidanceView = (ImageView) findViewById(R.id.config_guide_view);
		mErrText = (TextView) findViewById(R.id.err_text);
		mNextButton = (Button) findViewById(R.id.btn_next);
	}

	private void setListener() {
		mNextButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WifiConfigGuidanceActivity.this, WifiConfigActivity.class);
				startActivity(intent);
				// Uses the same enter and exit animation pair as the help link, so both
				// transitions look alike.
				overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
				// Finishing removes the guide from the back stack, so Back from the configuration
				// screen skips it.
				finish();
			}

		});

		mErrText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WifiConfigGuidanceActivity.this, WebActivity.class);
				// The locale check picks a Chinese or an English help page, passed under the
				// INTENT_URL extra key.
				if (CommonUnit.isZh(WifiConfigGuidanceActivity.this)) {
					intent.putExtra("INTENT_URL", "http://support.example/support.html");
				} else {
					intent.putExtra("INTENT_URL", "support.example/support_en.html");
				}

				startActivity(intent);
				overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
