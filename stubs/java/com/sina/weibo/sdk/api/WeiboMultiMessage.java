/* Stand-in for the Sina Weibo share SDK's text-and-image message (see README, stubs/). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
