/*
 * Gives activities a shared title bar above a body area that holds each subclass's own layout.
 * onCreate installs the base layout, looks up the title and body views, makes the return and
 * left-save buttons close the screen, and loads the animations. Subclasses must call
 * setContentView after super.onCreate so that their layout goes into the body. The public setters
 * reveal title buttons and attach listeners, hide or show the bar with animations, and change the
 * backgrounds. The return button, left-save button and system back key all go through back().
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class BaseTitleActivity extends BaseActivity {

    private RelativeLayout mTitleLayout;
    /**
     * mBody holds the subclass content; mBodyBg is a separate background layer that fades in
     * whenever its background changes.
     */
    private FrameLayout mBody, mBodyBg;
    private Button mReturnButton, mSaveButton, mAddButton, mLeftSaveButton, mRightAddButton;
    private TextView mTemText;
    private TextView mTitle;
    private Animation mTitleInAnim;
    private Animation mTitleOutAnim;
    private Button mRefreshButton;
    private Animation mAlphaAnimation;
    private Button mSettingButton;
    private ImageButton mTitltRight;
    ImageButton mTitleEnable;
    private Button  mTitltRightNoBg;
    private Button mTitleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because the override below inflates into mBody, which is
        // still null at this point.
        super.setContentView(R.layout.base_title_layout);
        // findView must run first, since setListener and the animation listener both use the
        // fields it fills.
        findView();
        setListener();
        initAnim();
    }

    // Subclass layouts are inflated into the body below the title bar
    @Override
    public void setContentView(int layoutResID) {
        // mBody is null until onCreate has run, so a subclass calling this before super.onCreate
        // would not get its layout shown.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }
    
    private void findView() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mBody = (FrameLayout) findViewById(R.id.body);
        mBodyBg = (FrameLayout) findViewById(R.id.body_bg);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mRefreshButton = (Button) findViewById(R.id.btn_refresh);
        mSaveButton = (Button) findViewById(R.id.btn_save);
        mSettingButton = (Button) findViewById(R.id.btn_setting);
        mAddButton = (Button) findViewById(R.id.btn_add);
        mLeftSaveButton = (Button) findViewById(R.id.btn_left_save);
        mRightAddButton = (Button) findViewById(R.id.btn_right_add);
        mTemText = (TextView) findViewById(R.id.tem);
        mTitle = (TextView) findViewById(R.id.title);
        mTitltRight = (ImageButton) findViewById(R.id.title_right_btn);
        mTitltRightNoBg = (Button) findViewById(R.id.btn_save_nobc);
        mTitleEnable = (ImageButton) findViewById(R.id.title_enable_btn);
        mTitleEdit = (Button) findViewById(R.id.title_edit_btn);
        
    }

    private void initAnim() {
        mTitleOutAnim = AnimationUtils.loadAnimation(this, R.anim.title_out);
        mTitleInAnim = AnimationUtils.loadAnimation(this, R.anim.title_in);
        mAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        mTitleOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar stays VISIBLE while the out animation plays and only becomes GONE once
                // it ends.
                mTitleLayout.setVisibility(View.GONE);
            }
        });
    }
    
    public void setrightNoBgBtn(OnSingleClickListener doOnClick, int text) {
        mTitltRightNoBg.setText(getResources().getString(text));
        mTitltRightNoBg.setVisibility(View.VISIBLE);
        mTitltRightNoBg.setOnClickListener(doOnClick);
    }
    
    public void setTitleGone() {
        // Visibility is still VISIBLE while the out animation runs, so a second call during that
        // time restarts the animation.
        if (mTitleLayout.getVisibility() == View.VISIBLE) {
            mTitleLayout.startAnimation(mTitleOutAnim);
        }
    }

    public void setTitleVisible() {
        // Only GONE counts here, so a bar set to INVISIBLE elsewhere is not brought back.
        if (mTitleLayout.getVisibility() == View.GONE) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayout.startAnimation(mTitleInAnim);
        }
    }

    public boolean isTitleShowed() {
        // Returns true during the hide animation until it finishes.
        return mTitleLayout.getVisibility() == View.VISIBLE;
    }
    
    public void setBlackground(int res){
        mTitleLayout.setBackgroundResource(res);
    }

    /**
     * The text view is revealed on first use; there is no matching method here to hide it again.
     */
    public void setTitleTem(float tem) {
        mTemText.setVisibility(View.VISIBLE);
        // String.valueOf gives the float's default form, e.g. 23.5f becomes "23.5" and 23f becomes
        // "23.0".
        mTemText.setText(String.valueOf(tem));
    }

    public void setBodyBackGround(int res) {
        // The fade starts on the layer and the new background is applied right after, so the new
        // background is what fades in.
        mBodyBg.startAnimation(mAlphaAnimation);
        mBodyBg.setBackgroundResource(res);
    }

    public void setContentBackGround(int color) {
        // color is used as a color value, not a resource id.
        mBody.setBackgroundColor(color);
    }

    public void setBackgroundColor(int color) {
        mBodyBg.startAnimation(mAlphaAnimation);
        mBodyBg.setBackgroundColor(color);
    }

    @Override
    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    @Override
    public void setTitle(int res) {
        mTitle.setText(res);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }

    public void setBackGone() {
        mReturnButton.setVisibility(View.GONE);
    }

    public void setLeftSaveButton() {
        mLeftSaveButton.setVisibility(View.VISIBLE);
    }

    public void setBlackBackVisible() {
        // Replaces the button's background with btn_back; no method here restores the earlier
        // drawable.
        mReturnButton.setBackgroundResource(R.drawable.btn_back);
        mReturnButton.setVisibility(View.VISIBLE);
    }

    public void setRefreshButtonOnClick(OnSingleClickListener listener) {
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setOnClickListener(listener);
    }

    public void setSettingButtonOnclick(OnSingleClickListener listener) {
        mSettingButton.setVisibility(View.VISIBLE);
        mSettingButton.setOnClickListener(listener);
    }

    /**
     * Only picks the icon and shows the button; the click listener comes from
     * setSettingButtonOnclick.
     */
    public void setUpdateButtonIcon(boolean isNewVersion) {
        mSettingButton.setVisibility(View.VISIBLE);
        if (isNewVersion) {
            mSettingButton.setBackgroundResource(R.drawable.btn_update_version);
        } else {
            mSettingButton.setBackgroundResource(R.drawable.btn_set);
        }
    }

    public void setRightAddButtonOnClick(OnSingleClickListener listener) {
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(listener);
    }

    public void setSaveButtonOnClick(OnSingleClickListener listener) {
        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setOnClickListener(listener);
    }
    
    public void setSaveButtonVisible(){
        mSaveButton.setVisibility(View.VISIBLE);
    }
    
    public void setSaveButtonGone(){
        mSaveButton.setVisibility(View.GONE);
    }

    /**
     * Each of these setters attaches the given listener and makes its button visible, so a button
     * stays hidden until its setter is called.
     */
    public void setTitltRight(OnSingleClickListener listener) {
        mTitltRight.setOnClickListener(listener);
        mTitltRight.setVisibility(View.VISIBLE);
    }
    
    public void setTitleEnable(OnSingleClickListener listener) {
        mTitleEnable.setOnClickListener(listener);
        mTitleEnable.setVisibility(View.VISIBLE);
    }
    
    public void setTitleEdit(OnSingleClickListener listener) {
        mTitleEdit.setOnClickListener(listener);
        mTitleEdit.setVisibility(View.VISIBLE);
    }
    
    public void setAddButtonOnClick(OnSingleClickListener listener) {
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(listener);
    }

    private void setListener() {
        mReturnButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        // The left save button behaves like the return button: it only calls back() and saves
        // nothing itself.
        mLeftSaveButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    /**
     * Changes the label and background but not visibility; pair it with setSaveButtonVisible or
     * setSaveButtonOnClick.
     */
    public void setSaveText(int res) {
        mSaveButton.setText(res);
        mSaveButton.setBackgroundResource(R.drawable.switch_contrl_bg);
    }

    @Override
    public void back() {
        finish();
        // Enter animation 0 means the screen underneath appears without animation, while this one
        // leaves with roll_down.
        this.overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through back(), so a subclass that overrides back() changes the
        // back key as well as the buttons.
        back();
    }

}
