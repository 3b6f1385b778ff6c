/*
 * Home screen for the current S1 device. It uses a sliding menu that holds the linkage fragment,
 * with the home fragment as the main content, and the title shows the control device's name. A
 * "more" button in the title reveals a pop-up layout with three buttons. Each button acts and then
 * hides the pop-up: one opens the sliding menu, one starts a QR scan to add a part, and one opens
 * settings. Scan results that come back through onNewIntent are forwarded to the home fragment.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.fragment.BaseFragment;
import com.norvidor.honyar.fragment.S1HomeFragment;
import com.norvidor.honyar.fragment.S1IFTTTFragment;
import com.norvidor.honyar.scan.main.S1QrScanActivity;
import com.norvidor.honyar.view.OnSingleClickListener;

public class S1HomeActivity extends HomeTitleFragmentActivity {

	private Button			mLinkageButton;
	private Button			mAddPartsButton;
	private Button			mSetButton;

	private S1HomeFragment	  mS1HomeFragment;
	
	protected BaseFragment    mFrag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTitleLayout.setBackgroundColor(Color.TRANSPARENT);

		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		
		// reuse the restored menu fragment if there is saved state, otherwise create a new one
        if (savedInstanceState == null) {  
        	FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();  
            mFrag = new S1IFTTTFragment();  
            t.replace(R.id.menu_frame, mFrag);  
            t.commit();  
        } else {
            mFrag = (S1IFTTTFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);  
        }  

		// customize the SlidingMenu
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(1);

		// A new home fragment replaces whatever is in content_frame on every onCreate. This keeps
		// mS1HomeFragment pointing at the fragment that is shown.
		mS1HomeFragment = new S1HomeFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mS1HomeFragment).commit();
		
		// findView must run before setListener, because the listeners are attached to the buttons
		// it looks up.
		findView();
		setListener();

		setTitle(RmtApplaction.mControlDevice.getDeviceName(), -1);
		setS1HomeUpLayutVisible();
		setBackVisible();
	}

	private void findView() {

		mLinkageButton = (Button) this.findViewById(R.id.s1_linkage);
		mAddPartsButton = (Button) this.findViewById(R.id.s1_add_parts);
		mSetButton = (Button) this.findViewById(R.id.s1_common_setting);

	}

	private void setListener() {

		// The slide button and the more-layout are inherited from the parent activity. Here the
		// button is turned into a visible "more" icon that opens the pop-up.
		mSildeDeviceButton.setVisibility(View.VISIBLE);

		mSildeDeviceButton.setImageResource(R.drawable.more_white);

		mSildeDeviceButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mS1MoreLayout.setVisibility(View.VISIBLE);
			}
		});

		mLinkageButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
				mS1MoreLayout.setVisibility(View.GONE);
			}
		});

		mAddPartsButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Adding is allowed only while the device has fewer than 16 sensors, so at 16 the
				// error toast shows instead. Both branches hide the pop-up.
				if (RmtApplaction.mControlDevice.getS1SensorInfoList().size() < 16) {
					Intent intent = new Intent();
					intent.setClass(S1HomeActivity.this, S1QrScanActivity.class);
					startActivity(intent);
					mS1MoreLayout.setVisibility(View.GONE);
				} else {
					CommonUnit.toastShow(S1HomeActivity.this, R.string.error_s1_sensor_size);
					mS1MoreLayout.setVisibility(View.GONE);
				}
			}
		});

		mSetButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1HomeActivity.this, S1SettingActivity.class);
				startActivity(intent);
				mS1MoreLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This runs when this existing instance receives a new intent. Only a non-null string
		// extra is forwarded to the fragment; other intents are ignored.
		if (intent.getStringExtra("INTENT_ACTION") != null) {
			mS1HomeFragment.scanQrResult(intent.getStringExtra("INTENT_ACTION"));
		} 
	}

}
