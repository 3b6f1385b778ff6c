/* Stand-in for the Sina Weibo share SDK: Weibo is never installed here, so the environment check says so and
 * nothing is sent (see README, stubs/). */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            public int getWeiboAppSupportAPI() {
                return -1;
            }

            public boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException {
                throw new WeiboShareException("Weibo is not installed");
            }

            public boolean sendRequest(SendMessageToWeiboRequest request) {
                return false;
            }

            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
