/*
 * Fills the sliding menu's behind view with a left-menu fragment and sets its offset, shadow and
 * fade. On a fresh start a new fragment is committed into the menu frame. After recreation the
 * fragment the manager restored is looked up instead, so no second copy is added.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.fragment.MenuLeftFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class HomePageBaseActivity extends HomeTitleFragmentActivity {

    private MenuLeftFragment mFrag;

    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            mFrag = new MenuLeftFragment();
            transaction.replace(R.id.menu_frame, mFrag);
            transaction.commit();
        } else {
            mFrag = (MenuLeftFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setShadowWidth(2);
        mSlidingMenu.setShadowDrawable(R.drawable.menu_shadow);
        mSlidingMenu.setFadeDegree(0.35f);

    }

}
