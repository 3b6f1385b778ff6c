/*
 * Shows the first step of the guide for adding a sub-device. Two guide images alternate while the
 * screen is visible. Next forwards the incoming name extra to the second step and closes this one.
 * Back returns to the add-sub-device screen. The underlined text opens a help web page.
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
import com.norvidor.honyar.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class Tc1Guide1Activity extends TitleActivity{

    private Button mNextButton;
    private TextView mErrText;
    private ImageView mGuidanceView;
    /**
     * Starts false, so the first timer tick shows the second image.
     */
    private boolean mSwitch;
    private Timer mSwitchImageTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc1_guide_1_layout);
        setBackVisible();
        findView();
        setListener();
        // Underlines the help text so it reads as a link; its click handler is set in setListener.
        mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
    
    private void findView(){
        mGuidanceView = (ImageView) findViewById(R.id.config_guide_view);
        mErrText = (TextView) findViewById(R.id.err_text);
        mNextButton = (Button) findViewById(R.id.btn_next);
    }
    
    @Override
    public void back() {
        // Back opens the add-sub-device screen before the normal back handling runs.
        Intent intent = new Intent();
        intent.setClass(Tc1Guide1Activity.this, AddRmSubDeviceActivity.class);
        startActivity(intent);
        super.back();
    }
    
    private void setListener(){
        mNextButton.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Tc1Guide1Activity.this, Tc1Guide2Activity.class);
                // Forwards the name extra unchanged. Finishing right after means back from step
                // two does not return here.
                intent.putExtra("INTENT_NAME", getIntent().getStringExtra("INTENT_NAME"));
                startActivity(intent);
                overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
                finish();
               
            }
            
        });
        mErrText.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Tc1Guide1Activity.this, WebActivity.class);
                intent.putExtra("INTENT_URL", "http://www.vendor.example/home/index.php?type=index");
                // The web screen gets the help address and a title string.
                intent.putExtra("INTENT_ACTION", getString(R.string.how_get_rm2));
                startActivity(intent);
                overridePendingTransition(R.anim.top_roll_down, R.anim.roll);
            }
        });
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// The timer is made only when none exists. Together with onPause this keeps a single timer
		// running while the screen is in front.
		if(mSwitchImageTimer == null){
        	mSwitchImageTimer = new Timer();
        	// Fires at once and then every 700 ms. Timer runs on its own thread, so the image swap
        	// is posted to the UI thread.
        	mSwitchImageTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mSwitch){
								mGuidanceView.setImageResource(R.drawable.tc_guide1_view1);
								mSwitch = false;
							}else{
								mGuidanceView.setImageResource(R.drawable.tc_guide1_view2);
								mSwitch = true;
							}
							
						}
					});
					
				}
			}, 0, 700);
        	
        }
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(mSwitchImageTimer != null){
    		// A cancelled java.util.Timer cannot be scheduled again. Setting the field to null
    		// makes the next onResume build a new one.
    		mSwitchImageTimer.cancel();
    		mSwitchImageTimer = null;
    	}
    	
    }
   
}
