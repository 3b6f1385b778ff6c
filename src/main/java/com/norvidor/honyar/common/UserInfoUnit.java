/*
 * Stores the app lock's on/off flag and its password string in the private "passwordLock"
 * preferences. If never written, the flag defaults to false and the password to null. Each value
 * is committed by its own setter, so neither write checks or changes the other.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserInfoUnit {
    private SharedPreferences mPasswordLock;

    private static final String PASSWORD = "password";

    private static final String PASSWORD_ENABLE = "password_enable";

    public UserInfoUnit(Context context) {
        mPasswordLock = context.getSharedPreferences("passwordLock", 0);
    }

    public void setAppPasswordLockEnable(boolean enable) {
        Editor editor = mPasswordLock.edit();
        editor.putBoolean(PASSWORD_ENABLE, enable);
        editor.commit();
    }

    public boolean appLockEnable() {
        return mPasswordLock.getBoolean(PASSWORD_ENABLE, false);
    }

    public void putAppPasswordLock(String passWord) {
        Editor editor = mPasswordLock.edit();
        editor.putString(PASSWORD, passWord);
        editor.commit();
    }

    public String getAppLockPassword() {
        return mPasswordLock.getString(PASSWORD, null);
    }
}
