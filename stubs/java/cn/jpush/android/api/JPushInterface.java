/* Stand-in for the JPush push SDK: there is no push service here, so calls do nothing (see README, stubs/). */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** No push service to tell: nothing is stored and the callback is not called. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }
}
