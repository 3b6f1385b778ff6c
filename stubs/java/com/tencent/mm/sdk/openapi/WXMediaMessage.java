/* Stand-in for the WeChat SDK's shared message (see README, stubs/). */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** What a message carries: a web page or an image. */
    public interface MediaObject {
    }

    public String title;
    public byte[] thumbData;
    public MediaObject mediaObject;

    public WXMediaMessage(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
