/* Stand-in for the Sina Weibo share SDK's single message (see README, stubs/). */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
