/* Stand-in for the Ezviz camera cloud SDK: the cloud is not reachable here, so its login page is never shown (see README, stubs/). */
package com.videogo.openapi;

import android.util.Log;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void gotoLoginPage(boolean clearCache) {
        Log.i("EzvizAPI", "camera cloud not available");
    }
}
