/*
 * Shows the guide screen at the start of device setup. The to_guide text opens the all-device
 * guide on top of this screen with a roll-up transition. The next button opens the device scan
 * screen and finishes this one. The back key is overridden with an empty body, so it does not
 * leave this screen.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.view.OnSingleClickListener;

public class UserGuideActivity extends BaseActivity{

    private TextView                     mToGuide;
    private Button                       mToNextButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        findView();
        setListener();
    }

    private void findView(){
        mToGuide = (TextView)findViewById(R.id.to_guide);
        mToNextButton = (Button)findViewById(R.id.btn_next);
    }
    
    private void setListener(){
        mToGuide.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // This screen is not finished here, so returning from the guide comes back to it.
                Intent intent = new Intent();
                intent.setClass(UserGuideActivity.this, AllDeviceGuideActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        
        mToNextButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserGuideActivity.this, ScanDeviceActivity.class);
                startActivity(intent);
                // Finishing drops this screen from the back stack, so going back from the scan
                // screen does not return here.
                finish();
            }
        });
    }

    //back键失效
    @Override
    public void onBackPressed() {
        
    }
    
    
}
