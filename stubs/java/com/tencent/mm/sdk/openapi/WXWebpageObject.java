/* Stand-in for the WeChat SDK's shared web page (see README, stubs/). */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.MediaObject {
    public String webpageUrl;
}
