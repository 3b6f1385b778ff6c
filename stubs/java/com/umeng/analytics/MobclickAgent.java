/* Stand-in for the Umeng analytics SDK: calls do nothing here (see README, stubs/). */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
