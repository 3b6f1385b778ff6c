/*
 * Builds the main screen with a sliding side menu: the menu fragment sits behind the content and
 * the home fragment fills the front. A title-bar button opens the menu. Until the "M1 login" flag
 * is stored, a guide overlay leads the user through opening and closing the menu. Activity results
 * and volume-key presses go to the home fragment. The title shows the current device's name.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.SettingUnit;
import com.norvidor.honyar.fragment.M1HomeFragment;
import com.norvidor.honyar.fragment.M1MenuFragment;
import com.norvidor.honyar.view.M1GuideView;
import com.norvidor.honyar.view.OnSingleClickListener;

public class M1HomeActivity extends HomeTitleFragmentActivity {

	private M1MenuFragment mM1MenuFragment;
	private M1HomeFragment mHomeFragment;
	private SettingUnit mSettingUnit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		
		mSettingUnit = new SettingUnit(this);
		
		// On a fresh start the menu fragment is created. After recreation the fragment manager has
		// already restored it, so it is looked up by id, which avoids a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mM1MenuFragment = new M1MenuFragment();
			t.replace(R.id.menu_frame, mM1MenuFragment);
			t.commit();
		} else {
			mM1MenuFragment = (M1MenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		
		// customize the SlidingMenu
		getSlidingMenu().setBehindOffsetRes(R.dimen.m1_slidingmenu_offset);
		getSlidingMenu().setShadowWidth(2);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(2);
		
		mHomeFragment = new M1HomeFragment();

		setContentView(R.layout.content_frame);
		// Replace installs a new home fragment even after recreation, and the mHomeFragment field
		// used in the forwarding methods below points to that instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment).commit();
		
		setBodyByColor(getResources().getColor(R.color.m1_body_bg));
		
		mSildeDeviceButton.setVisibility(View.VISIBLE);
		mSildeDeviceButton.setImageResource(R.drawable.m1_menu);
		mSildeDeviceButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
			}
		});
		mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
		setBackVisible(R.drawable.m1_back, R.color.m1_orange, R.string.back);
		
		// The guide shows only while the stored flag is unset.
		if (!mSettingUnit.getM1Login()) {
			M1GuideView.showAlert(this, new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// The first guide tap opens the menu. The next tap closes it and stores the
					// flag, so the guide does not come back on later launches.
					if (!getSlidingMenu().isMenuShowing()) {
						getSlidingMenu().showMenu();
					} else {
						getSlidingMenu().showContent();
						mSettingUnit.putM1Login();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the title follows whichever device is selected
		// at that time.
		mTitle.setText(RmtApplaction.mControlDevice.getDeviceName());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is launched again while the menu is open, the content is shown.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The home fragment receives every result, whatever the request code.
		mHomeFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isresult;
		switch (keyCode) {
		// Both volume keys are handed to the fragment and reported as handled, so they never reach
		// the default handling in the superclass.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mHomeFragment.volumeChange(keyCode);
			isresult = true;
			break;
		default:
			isresult = super.onKeyDown(keyCode, event);
			break;
		}
		return isresult;
	}
}
