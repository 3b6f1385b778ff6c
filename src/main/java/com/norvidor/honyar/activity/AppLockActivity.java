/*
 * Gatekeeper screen that compares the typed text with the app-lock password kept by UserInfoUnit
 * and, on a match, replaces itself with the tabbed home screen.
 */
package com.norvidor.honyar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.common.UserInfoUnit;
import com.norvidor.honyar.view.OnSingleClickListener;

/**
 * Shown at start while the app lock is on (UserInfoUnit): the app password opens the home tabs;
 * a wrong one is refused.
 */
public class AppLockActivity extends BaseActivity {

    private EditText mPasswordEdit;
    private UserInfoUnit mUserInfoUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_layout);
        mUserInfoUnit = new UserInfoUnit(this);
        mPasswordEdit = (EditText) findViewById(R.id.app_lock_password);
        findViewById(R.id.app_lock_ok).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The comparison is an exact, case-sensitive String.equals, so a stored password
                // of null never matches and the home tabs stay closed.
                if (mPasswordEdit.getText().toString().equals(mUserInfoUnit.getAppLockPassword())) {
                    startActivity(new Intent(AppLockActivity.this, HonyarTabActivity.class));
                    // Finishing removes the lock from the back stack, so pressing back on the home
                    // tabs does not return to it.
                    finish();
                } else {
                    // A wrong entry clears the field before the toast, so the next try starts
                    // empty.
                    mPasswordEdit.setText("");
                    CommonUnit.toastShow(AppLockActivity.this, R.string.app_lock_wrong);
                }
            }
        });
    }
}
