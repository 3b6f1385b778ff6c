/*
 * Shares a local image file to QQ, to Weixin chat or timeline, or to Weibo through each vendor
 * SDK. When the file or the target app is missing, it shows a short toast instead. Each public
 * method checks the file, builds the SDK request and sends it. The Weixin and Weibo API handles
 * are created on first use and then reused, while each QQ share makes a new Tencent instance. The
 * QQ call runs on a new thread, only logs its result, and needs mContext to be an Activity, since
 * it is cast to one.
 */
package com.norvidor.honyar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norvidor.SmartHonyar.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

public class ShareUnit {
    private Context mContext;
    /**
     * Null until the first Weibo share, then reused for all later Weibo shares from this instance.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Created by whichever Weixin method runs first and shared by both, since sendToWeiXin reads
     * it without a null check.
     */
    private IWXAPI mWeixinApi;

    public ShareUnit(Context context) {
        mContext = context;
    }

    public void shareToQQ(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", imagePath);
            params.putString("appName", mContext.getString(R.string.app_name));
            // req_type and cflag are passed to the QQ SDK unchanged; imageLocalUrl points at the
            // file checked above.
            params.putInt("req_type", 5);
            params.putInt("cflag", 0);
            doShareToQQ(params);
        } else {
            Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToWeixin(String imagePath, String name) {

        if (null == mWeixinApi) {
            mWeixinApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
            mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        // Type 1 selects the chat scene in sendToWeiXin; shareToWeixinSns passes 2 for the
        // timeline.
        sendToWeiXin(1, imagePath, name);
    }

    public void shareToWeixinSns(String imagePath, String name) {
        if (null == mWeixinApi) {
            mWeixinApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
            mWeixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        sendToWeiXin(2, imagePath, name);
    }

    public void shareToSinaWeiBo(String imagePath, String name) {
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        }
        try {
            // checkEnvironment(true) may throw WeiboShareException, whose message the catch shows
            // as a long toast, and then nothing is sent. Nothing is sent when it returns false
            // either. Registration runs again before each send.
            if (mWeiboShareAPI.checkEnvironment(true)) {
                mWeiboShareAPI.registerApp();
                sendMessage(imagePath, name);
            }
        } catch (WeiboShareException e) {
            e.printStackTrace();
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void doShareToQQ(final Bundle params) {
        // A fresh SDK instance is made for each share; the thread below captures it and params as
        // finals.
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each callback only logs, so the caller receives no completion or error signal.
                tencent.shareToQQ((Activity) mContext, params, new IUiListener() {

                    @Override
                    public void onComplete(JSONObject response) {
                        Log.i("onComplete", "onComplete: " + response.toString());
                    }

                    @Override
                    public void onError(UiError error) {
                        Log.i("onComplete", "onComplete: " + error.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("onComplete", "onCancel:");
                    }
                });
            }
        }).start();

    }

    private void sendToWeiXin(int type, final String imagePath, String title) {
        // 检查手机或者模拟器是否安装了微信
        if (mWeixinApi.isWXAppInstalled()) {
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            // The webpage object gives the message its first media. When the file exists, the
            // image object below replaces it; otherwise no request is sent.
            webpage.webpageUrl = "http://app.example/";
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            // 设置缩略图
            File file = new File(imagePath);
            if (file.exists()) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(imagePath);
                msg.mediaObject = imgObj;
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                // The thumbnail is scaled to exactly 150 by 150 pixels with filtering. The full
                // bitmap is then recycled, since only the thumbnail bytes go into thumbData.
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Transaction ids are "img" plus the current milliseconds, for example "img123" at
                // time 123.
                req.transaction = buildTransaction("img");
                req.message = msg;
                // 1: chat session, 2: moments timeline
                switch (type) {
                    // Any type other than 1 or 2 leaves req.scene at its default value.
                    case 1:
                        req.scene = 0;
                        break;
                    case 2:
                        req.scene = 1;
                        break;
                }
                mWeixinApi.sendReq(req);
            } else {
                Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.unfound_weixin, Toast.LENGTH_SHORT).show();
        }

    }

    private String buildTransaction(final String type) {
        // A null type yields just the millisecond digits, such as "123"; otherwise the type is put
        // in front of them.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sendMessage(String imagePath, String name) {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // Clients reporting a support level of at least 10351 get the text-plus-image message;
            // lower levels get the single-object message.
            if (supportApi >= 10351) {
                sendMultiMessage(imagePath, name);
            } else {
                sendSingleMessage(imagePath, name);
            }
        } else {
            Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMultiMessage(String imagePath, String name) {

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = name;
        weiboMessage.textObject = textObject;
        // The text object is attached before the file check. When the file is missing, the request
        // is never built and only the toast appears.
        File file = new File(imagePath);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bmp);
            weiboMessage.imageObject = imageObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is the current time in milliseconds as a decimal string.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        } else {
            Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.image_not_exist, Toast.LENGTH_SHORT).show();
        }

    }

    private void sendSingleMessage(String imagePath, String name) {
        WeiboMessage weiboMessage = new WeiboMessage();
        TextObject textObject = new TextObject();
        textObject.text = name;
        weiboMessage.mediaObject = textObject;
        File file = new File(imagePath);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bmp);
            // A single message holds one media object, so the image overwrites the text set above
            // and the name is not sent on this path.
            weiboMessage.mediaObject = imageObject;
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        } else {
            Toast.makeText(mContext, com.norvidor.SmartHonyar.R.string.image_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
