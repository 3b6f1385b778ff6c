/*
 * Shows the user info layout in the TitleActivity body with the return button visible.
 */
package com.norvidor.honyar.activity;

import android.os.Bundle;

import com.norvidor.SmartHonyar.R;

public class UserInfoActivity extends TitleActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        setBackVisible();
    }
    
}
