/* Stand-in for the Tencent XG push SDK's registration cache: the token of this install (see README, stubs/). */
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager {
    public static String getRegisterInfo(Context context) {
        return XGPushConfig.getToken(context);
    }
}
