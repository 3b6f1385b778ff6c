/*
 * Provides a base screen that wraps each subclass layout in a shared title bar. onCreate sets the
 * title layout through the superclass, and setContentView is overridden so a subclass's later call
 * inflates its layout into the body frame instead of replacing the window. Each public setter
 * makes a title button visible and attaches the caller's OnSingleClickListener. The return and
 * left-save buttons and the back key all end in back(), which finishes with a roll-down exit
 * transition. Hiding the title runs an out-animation whose end listener sets it GONE, while
 * showing it sets VISIBLE before the in-animation.
 */
package com.norvidor.honyar.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity{

    private Button                              mReturnButton;
    private Button                              mRefreshButton;
    private Button                              mSaveButton;
    private Button                              mSettingButton;
    private Button                              mAddButton;
    private Button                              mLeftSaveButton;
    private ImageButton                         mRightAddButton;
    private Button                              mLeftButton;
    private Button                              mRightButton;
    /**
     * Frame that receives each subclass layout through the overridden setContentView.
     */
    private FrameLayout                         mBody;
    /**
     * Frame behind the body whose background the setBody* and setBackgroundColor methods change.
     */
    private FrameLayout                         mBodyBg;
    private TextView                            mTemText;
    private TextView                            mTitle;
    private RelativeLayout                      mTitleLayout;
    /**
     * The title out and in animations, plus a fade used when the body background changes.
     */
    private Animation                           mTitleOutAnim;
    private Animation                           mTitleInAnim;
    private Animation                           mAlphaAnimation;
    private View mTitleViewLine;

    //Activity根据xml布局加载 (初始化titlebar)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super.setContentView directly because this class's override would inflate into
        // mBody, which findView has not yet set.
        super.setContentView(R.layout.title_layout);
        
        // findView must run before setListener and initAnim, since both use the fields it fills.
        // Subclasses should call setContentView only after this onCreate returns.
        findView();
        setListener();
        initAnim();
    }

    @Override
    public void setContentView(int layoutResID) {
       // Attaches the subclass layout as a child of the body frame (attachToRoot true), so the
       // title bar stays above it. This relies on mBody having been set by findView in onCreate.
       getLayoutInflater().inflate(layoutResID, mBody, true);
    }
    
    //findviewbyid
    private void findView(){
        mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        mBody = (FrameLayout)findViewById(R.id.body);
        mBodyBg = (FrameLayout)findViewById(R.id.body_bg);
        mReturnButton = (Button)findViewById(R.id.btn_return);
        mRefreshButton = (Button)findViewById(R.id.btn_refresh);
        mSaveButton = (Button)findViewById(R.id.btn_save);
        mSettingButton = (Button)findViewById(R.id.btn_setting);
        mAddButton = (Button)findViewById(R.id.btn_add);
        mLeftSaveButton = (Button)findViewById(R.id.btn_left_save);
        mRightAddButton = (ImageButton)findViewById(R.id.btn_right_add);
        mLeftButton = (Button)findViewById(R.id.btn_left);
        mRightButton = (Button)findViewById(R.id.btn_right);
        mTemText = (TextView)findViewById(R.id.tem);
        mTitle = (TextView)findViewById(R.id.title);
    }
    
    //title 动画
    private void initAnim(){
        // The three animations are loaded once and reused on every call. Only the out-animation
        // needs a listener, because hiding has to wait for it to finish.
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
                // Setting GONE only at the end lets the out-animation play on a visible view.
                // Because setTitleVisible checks for GONE, it cannot reshow the title until this
                // has run.
                mTitleLayout.setVisibility(View.GONE);
            }
        });
    }
    
    //不显示title
    public void setTitleGone(){
        // While the out-animation plays, the view is still VISIBLE. So isTitleShowed returns true
        // during that time, and a repeated call restarts the animation.
        if (mTitleLayout.getVisibility() == View.VISIBLE) {
            mTitleLayout.startAnimation(mTitleOutAnim);
        }
    }
    
    //显示title
    public void setTitleVisible(){
        if (mTitleLayout.getVisibility() == View.GONE) {
            // Visibility is set before the in-animation starts, because a GONE view would not draw
            // it.
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayout.startAnimation(mTitleInAnim);
        }
    }
    
    //判断title是否显示
    public boolean isTitleShowed(){
        return mTitleLayout.getVisibility() == View.VISIBLE;
    }
    /**
     * Shows the tem view and writes the float as String.valueOf renders it, with no unit or
     * rounding. For example, 23.5f shows as "23.5" and 23f as "23.0".
     */
    public void setTitleTem(float tem){
        mTemText.setVisibility(View.VISIBLE);
        mTemText.setText(String.valueOf(tem));
    }
    /**
     * Unlike setBodyBackGround, this swaps the background without the fade.
     */
    public void setBodyBG(int id){
        mBodyBg.setBackgroundResource(id);
    }
    //设置activity背景
    public void setBodyBackGround(int id){
        // Starts the fade on the background frame and then changes its resource, so the new
        // background is what fades in.
        mBodyBg.startAnimation(mAlphaAnimation);
        mBodyBg.setBackgroundResource(id);
    }
    
    /**
     * color is a color value, not a resource id; it is passed straight to setBackgroundColor.
     */
    public void setBackgroundColor(int color){
        mBodyBg.startAnimation(mAlphaAnimation);
        mBodyBg.setBackgroundColor(color);
    }
    
    @Override
    public void setTitleColor(int color){
        // Overrides Activity.setTitleColor to color the custom title text view. It takes a ready
        // color value, not a resource id.
        mTitle.setTextColor(color);
    }
    
    //设置title
    @Override
    public void setTitle(int title){
        // Overrides Activity.setTitle so the string resource goes to the custom title view instead
        // of the window title.
        mTitle.setText(title);
    }
    
    //设置title
    public void setTitle(String title){
        mTitle.setText(title);
    }
    
    //设置title颜色
    public void setTitle(int title, int resColor){
        // resColor is a color resource id resolved through getResources().getColor, unlike
        // setTitleColor, which takes a ready color value.
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(resColor));
    }
    
    //设置title颜色
    public void setTitle(String title, int resColor){
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(resColor));
    }
    
    /**
     * Colors the whole title bar, not just the title text.
     */
    public void setTitleBackgroundColor(int color){
        mTitleLayout.setBackgroundColor(color);
    }
    
    //显示return
    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }
    
    public void setBackVisible(int backIconId, int textColorId)
    {
        // Puts the icon on the left of the return text; the zeros leave the other three sides
        // without a drawable. textColorId is a color resource id.
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(backIconId, 0,  0, 0);
        mReturnButton.setTextColor(getResources().getColor(textColorId));
        mReturnButton.setVisibility(View.VISIBLE);
    }
    
    //显示left
    public void setLeftSaveButton() {
        mLeftSaveButton.setVisibility(View.VISIBLE);
    }
    
    //显示return
    public void setBlackBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }
    
    //显示refresh
    public void setRefreshButtonOnClick(OnSingleClickListener onSingleClickListener) {
        // Each of these setters both shows a title button and replaces its listener. Only
        // setSaveButtonGone hides a button again, and only the save button.
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示setting
    public void setSettingButtonOnclick(OnSingleClickListener onSingleClickListener) {
        mSettingButton.setVisibility(View.VISIBLE);
        mSettingButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示add
    public void setRightAddButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(onSingleClickListener);
    }
    
    /**
     * Shares mRightAddButton with setRightAddButtonOnClick. The image set here stays when that
     * method is called later, since it does not change the image.
     */
    public void setRightButtonClick(int imageRes, OnSingleClickListener onSingleClickListener){
        mRightAddButton.setImageResource(imageRes);
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示save
    public void setSaveButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示save
    public void setSaveButtonVisible(){
        mSaveButton.setVisibility(View.VISIBLE);
    }
    
  //隐藏save
    public void setSaveButtonGone(){
        mSaveButton.setVisibility(View.GONE);
    }
    
    //显示add
    public void setAddButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(onSingleClickListener);
    }
    
    /**
     * Clears whatever padding the layout gives the body frame, so content can reach its edges.
     */
    public void setBodyNullPadding(){
        mBody.setPadding(0, 0, 0, 0);
    }
    
    //显示right
    public void setRightButtonOnClick(int text,int color,  OnSingleClickListener onSingleClickListener){
        // text is a string resource id and color is a color resource id.
        mRightButton.setText(text);
        mRightButton.setTextColor(getResources().getColor(color));
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示right
    public void setRightButtonOnClick(int text,  OnSingleClickListener onSingleClickListener){
        mRightButton.setText(text);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示left
    public void setLeftButtonOnClick(int text,  OnSingleClickListener onSingleClickListener){
        mLeftButton.setText(text);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(onSingleClickListener);
    }
    
    public void setLeftButtonOnClick(int text,int color,int id,  OnSingleClickListener onSingleClickListener){
        // Sets the left drawable, the text, and a color resolved from a resource id, then shows
        // the button.
        mLeftButton.setCompoundDrawablesWithIntrinsicBounds(id, 0,  0, 0);;
        mLeftButton.setText(text);
        mLeftButton.setTextColor(getResources().getColor(color));
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(onSingleClickListener);
    }
    
    //显示left
    public void setLeftButtonOnClick(String text,  OnSingleClickListener onSingleClickListener){
        mLeftButton.setText(text);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(onSingleClickListener);
    }
    
    //add listener
    private void setListener(){
        // The return and left-save buttons both finish through back() and then hide the soft
        // keyboard. The system back key uses back() alone and leaves the keyboard as it is.
        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
                closeInputMethod();
            }
        });
        
        mLeftSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
                closeInputMethod();
            }
        });
    }
    
    public void setSaveText(int id){
        mSaveButton.setText(id);
        // Also swaps the save button's background drawable, which stays in place across later
        // setSaveButton calls.
        mSaveButton.setBackgroundResource(R.drawable.switch_contrl_bg);
    }
    
    @Override
    public void back() {
        // Calling overridePendingTransition right after finish replaces the default exit with
        // roll_down, using no enter animation (0) for the screen beneath.
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }
    
    @Override
    public void onBackPressed() {
        // Routes the system back key through back(), so it gets the same exit transition as the
        // return button.
        back();
    }
    
    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when no view holds focus or the focused view has no window token, since
        // hideSoftInputFromWindow needs that token. HIDE_NOT_ALWAYS does not hide a keyboard that
        // was shown with SHOW_FORCED.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        
    }
    
}
