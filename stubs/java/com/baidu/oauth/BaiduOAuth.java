/* Stand-in for the Baidu OAuth SDK: there is no Baidu sign-in here, so every sign-in is reported as cancelled
 * (see README, stubs/). */
package com.baidu.oauth;

import android.app.Activity;

public class BaiduOAuth {
    public interface OAuthListener {
        void onException(String msg);

        void onComplete(BaiduOAuthResponse response);

        void onCancel();
    }

    /** Never made here: no sign-in completes. */
    public abstract static class BaiduOAuthResponse {
        public abstract String getAccessToken();
    }

    public void startOAuth(Activity activity, String apiKey, String[] permissions, OAuthListener listener) {
        listener.onCancel();
    }
}
