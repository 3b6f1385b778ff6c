/*
 * Holds the fields of one push message, each filled only through its setter; nothing has a
 * default, so an unset string stays null and an unset number stays 0.
 */
package com.norvidor.honyar.net.data;

/** A push notification as shown to the user. */
public class XGNotification {
    private long msg_id;
    private String title;
    private String content;
    private int notificationActionType;
    private String activity;
    /**
     * The update time is kept as the text it arrived in and is never parsed into a time value
     * here.
     */
    private String update_time;

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
