/* Stand-in for the Tencent XG push SDK's "notification shown" result (see README, stubs/). */
package com.tencent.android.tpush;

/**
 * Filled by XGPushBaseReceiver from broadcast extras; a missing extra gives null or 0.
 */
public class XGPushShowedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final int actionType;
    private final String activity;

    public XGPushShowedResult(long msgId, String title, String content, int actionType, String activity) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.actionType = actionType;
        this.activity = activity;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotificationActionType() {
        return actionType;
    }

    public String getActivity() {
        return activity;
    }
}
