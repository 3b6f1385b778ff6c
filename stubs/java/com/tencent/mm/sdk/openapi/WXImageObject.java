/* Stand-in for the WeChat SDK's shared image (see README, stubs/). */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.MediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
