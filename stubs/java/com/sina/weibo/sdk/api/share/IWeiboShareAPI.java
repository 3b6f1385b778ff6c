/* Stand-in for the Sina Weibo share SDK's API handle (see README, stubs/). */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

    boolean sendRequest(SendMessageToWeiboRequest request);

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
