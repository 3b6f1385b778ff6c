/* Stand-in for the Tencent XG push SDK's settings: the token is the one XGPushManager.registerPush made for this
 * install, "" before that (see README, stubs/). */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString("token", "");
    }

    public static void enableDebug(Context context, boolean debug) {
    }
}
