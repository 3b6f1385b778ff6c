/* Stand-in for the Sina Weibo share SDK's error (see README, stubs/). */
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
