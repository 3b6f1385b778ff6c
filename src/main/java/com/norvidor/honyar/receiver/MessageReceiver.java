/*
 * Receives callbacks from the XG push SDK: pass-through text messages, shown and clicked
 * notifications, and the results of register, unregister and tag set or delete calls. For text
 * messages and shown notifications it checks whether the app is in the foreground. If it is, the
 * content goes into an in-app alert dialog built around a centered gray TextView. If not, a text
 * message becomes a system notification, and a shown notification is copied into an XGNotification
 * record before the update broadcast is sent. The other callbacks return early on a null context
 * and build status strings, which the unregister, tag and click callbacks log under LogTag.
 */
package com.norvidor.honyar.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.common.BLNotification;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.net.data.XGNotification;
import com.norvidor.honyar.view.BLAlert;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

// 信鸽推送消息接收类
public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Tag for the status lines of the unregister, tag and click callbacks; the message callbacks
     * log under literal tags instead.
     */
    public static final String LogTag = "TPushReceiver";

    /**
     * Set only in onNotifactionShowedResult, to the last non-null context it received.
     */
    private Context mContext;

    /**
     * One Intent per receiver object, carrying only an action and no extras; the background branch
     * of onNotifactionShowedResult reuses it for every broadcast it sends.
     */
    private Intent intent =
            new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

    /**
     * The custom content is only logged here. In the foreground the phone vibrates before the
     * dialog appears; in the background a system notification titled with the app name is posted
     * instead.
     */
    @Override
    public void onTextMessage(Context context,XGPushTextMessage message) {
         String textMsg = ">>>>______"+"收到消息:" + message.toString();
         String customContent = message.getCustomContent();
        Log.e("push message content_______>>",""+textMsg);
        Log.e("customContent",customContent+"___________");
        if(CommonUnit.isRunningForeground(context)){
            BLNotification.vibrate(context);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.CENTER;

            TextView view = new TextView(context);
            // Concatenating with "" turns a null content into the literal text "null" rather than
            // passing null to setText.
            view.setText(""+message.getContent());
            view.setTextColor(context.getResources().getColor(R.color.eair_text_gray));
            view.setLayoutParams(par);
            // The listener ignores the pressed button index, so neither the yes nor the cancel
            // label triggers any action from this class.
            BLAlert.showAlert(context, R.drawable.s1_alart_dialog_bg, R.string.message_push, view ,
                    new BLAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {}
                    }, true, false, context.getResources().getString(R.string.yes) , context.getResources().getString(R.string.cancel));

        }else {
            BLNotification.showNotification(context, context.getString(R.string.app_name), message.getContent(), null);
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context,XGPushShowedResult notifiShowedRlt) {
        // Both arguments are needed below, so a null in either ends the callback without any alert
        // or broadcast.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        mContext = context;
        Log.e("push Notifaction content->",""+notifiShowedRlt.getContent());

        // Same dialog as in onTextMessage, but without vibration, and the content is passed to
        // setText unchanged.
        if(CommonUnit.isRunningForeground(context)){
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            par.gravity = Gravity.CENTER;

            TextView view = new TextView(context);
            view.setText(notifiShowedRlt.getContent());
            view.setTextColor(context.getResources().getColor(R.color.eair_text_gray));
            view.setLayoutParams(par);
            BLAlert.showAlert(context, R.drawable.s1_alart_dialog_bg, R.string.message_push, view ,
                    new BLAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {}
                    }, true, false, context.getResources().getString(R.string.yes) , context.getResources().getString(R.string.cancel));

        }else{
        // Copies the message id, title, content, action type and target activity from the SDK
        // result into the record.
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt
                .getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // The pattern yields a 19-character local timestamp, year-month-day then
        // hour:minute:second on a 24-hour clock, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        notific.setUpdate_time(sdf.format(calendar.getTime()));
        // The broadcast is sent after the record is filled and carries only the UPDATE_LISTVIEW
        // action.
        context.sendBroadcast(intent);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success; any other code is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is wrapped in quotes, so a failed "home" tag with code 5 logs "home"
            // followed by the failure text and 5.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }


    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action type 0 means opened and 2 means cleared. Any other type leaves text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // A null or empty custom content skips parsing. Malformed JSON only prints a stack trace,
        // and the action text is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both for a missing "key" and for a JSON null, so getString is
                // reached only when a real value is present.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // On success the token is read from the result; on failure the error code is appended to
        // the text.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }

    }

}
