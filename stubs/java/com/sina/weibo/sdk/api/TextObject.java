/* Stand-in for the Sina Weibo share SDK's text (see README, stubs/). */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
