/* Stand-in for the Tencent XG push SDK's pushed message (see README, stubs/). */
package com.tencent.android.tpush;

/**
 * Holds the receiver's content and custom_content extras; null when absent.
 */
public class XGPushTextMessage {
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [content=" + content + ", customContent=" + customContent + "]";
    }
}
