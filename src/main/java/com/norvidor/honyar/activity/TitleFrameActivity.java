/*
 * Builds the same title-bar shell as TitleActivity on top of BaseFrameActivity. onCreate sets the
 * title layout through the superclass, and this class's setContentView then inflates subclass
 * layouts into the body frame. It has no title animations, so background and title changes take
 * effect at once. The return button and the back key both call back(), which finishes with a
 * roll-down exit transition and, unlike TitleActivity, does not close the soft keyboard.
 */
package com.norvidor.honyar.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class TitleFrameActivity extends BaseFrameActivity{

    private Button                              mReturnButton;
    private Button                              mRefreshButton;
    private Button                              mSettingButton;
    private Button                              mAddButton;
    private ImageButton                         mRightAddButton;
    private Button                              mRightButton;
    private FrameLayout                         mBody;
    private FrameLayout                         mBodyBg;
    private TextView                            mTitle;
    private RelativeLayout                      mTitleLayout;

    //Activity根据xml布局加载 (初始化titlebar)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses super.setContentView because the override below would inflate into mBody before
        // findView has set it.
        super.setContentView(R.layout.title_layout);
        
        // findView fills the fields that setListener uses, so it must run first.
        findView();
        setListener();
    }

    @Override
    public void setContentView(int layoutResID) {
       // Inflates the subclass layout into the body frame under the title bar. This depends on
       // mBody from findView.
       getLayoutInflater().inflate(layoutResID, mBody, true);
    }
    
    //findviewbyid
    private void findView(){
        mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        mBody = (FrameLayout)findViewById(R.id.body);
        mBodyBg = (FrameLayout)findViewById(R.id.body_bg);
        mReturnButton = (Button)findViewById(R.id.btn_return);
        mRefreshButton = (Button)findViewById(R.id.btn_refresh);
        mSettingButton = (Button)findViewById(R.id.btn_setting);
        mAddButton = (Button)findViewById(R.id.btn_add);
        mRightAddButton = (ImageButton)findViewById(R.id.btn_right_add);
        mRightButton = (Button)findViewById(R.id.btn_right);
        mTitle = (TextView)findViewById(R.id.title);
    }
    
    //设置activity背景
    public void setBodyBackGround(int rid)
    {
        // Changes the body background at once, with no fade.
        mBodyBg.setBackgroundResource(rid);
    }
    
    @Override
    public void setTitleColor(int color){
        mTitle.setTextColor(color);
    }
    
    public void setTitleBackground(Drawable background) {
        // setBackgroundDrawable takes a Drawable object rather than a resource id; passing null
        // removes the title bar background.
        mTitleLayout.setBackgroundDrawable(background);
    }

    public void setTitleBackgroundColor(int color) {
        mTitleLayout.setBackgroundColor(color);
    }
    
    //设置title
    @Override
    public void setTitle(int title)
    {
        mTitle.setText(title);
    }
    
    //设置title
    public void setTitle(String title)
    {
        mTitle.setText(title);
    }
    
    //设置title颜色
    public void setTitle(int title, int resColor)
    {
        mTitle.setText(title);
        // resColor is a color resource id resolved through getResources(), unlike setTitleColor,
        // which takes a ready color.
        mTitle.setTextColor(getResources().getColor(resColor));
    }
    
    //显示return
    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }
    
    public void setBackLeftDrawable(int leftResId){
        // Replaces only the left drawable and leaves visibility as it is; passing 0 removes the
        // icon.
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, 0, 0);
    }
    
    public void setBackTextColor(int color){
        // color is a ready color value, whereas setBackVisible(int, int) resolves a color resource
        // id.
        mReturnButton.setTextColor(color);
    }
    
    public void setBackVisible(int backIconId, int textColorId)
    {
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(backIconId, 0,  0, 0);
        mReturnButton.setTextColor(getResources().getColor(textColorId));
        mReturnButton.setVisibility(View.VISIBLE);
    }
    
    //显示refresh
    public void setRefreshButtonOnClick(OnSingleClickListener onSingleClickListener) {
        // Each of these setters shows its button and replaces any earlier listener on it.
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
    
    public void setRightImageButtonClick(int resId, OnSingleClickListener onSingleClickListener){
    	// Shares mRightAddButton with setRightAddButtonOnClick, so the image set here stays for
    	// later calls of that method.
    	mRightAddButton.setImageResource(resId);
        mRightAddButton.setVisibility(View.VISIBLE);
        mRightAddButton.setOnClickListener(onSingleClickListener);
    }
    
    
    //显示add
    public void setAddButtonOnClick(OnSingleClickListener onSingleClickListener) {
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(onSingleClickListener);
    }
    
    //add listener
    private void setListener(){
        // Only the return button is wired here; it finishes through back() without closing the
        // keyboard.
        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });
        
    }
    
    //显示right
    public void setRightButtonOnClick(int text,  OnSingleClickListener onSingleClickListener){
        mRightButton.setText(text);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(onSingleClickListener);
    }
    
    public void setRightButtonTextColor(int color){
        // Takes a ready color value, not a resource id.
        mRightButton.setTextColor(color);
    }
    
    @Override
    public void back() {
        // overridePendingTransition right after finish gives roll_down as the exit, with no enter
        // animation for the screen beneath.
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }
    
    @Override
    public void onBackPressed() {
    	// Routes the back key through back() to get the same exit transition as the return button.
    	back();
    }
    
}
