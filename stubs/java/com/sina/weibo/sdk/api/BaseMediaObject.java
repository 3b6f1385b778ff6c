/* Stand-in for the Sina Weibo share SDK: what a message carries (see README, stubs/). */
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
}
