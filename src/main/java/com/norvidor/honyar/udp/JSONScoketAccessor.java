/*
 * Turns a request object into a length-prefixed JSON packet, sends it to a device through the
 * application's network units, and turns the JSON reply back into a typed object. access blocks
 * the calling thread and returns the result, while execute queues the send and hands the result to
 * an AccessListener, optionally behind a progress dialog. Both paths build the outgoing frame with
 * calculateDataLenght and read the reply with parse. Both show a toast and give null when the
 * reply is missing or carries a nonzero code. Requests are serialized with fastjson, but replies
 * are read with Gson.
 */
package com.norvidor.honyar.udp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvidor.SmartHonyar.R;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.common.CommonUnit;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLNetworkParser;
import com.norvidor.honyar.net.ByteResult;
import com.norvidor.honyar.view.MyProgressDialog;
import com.google.gson.Gson;

/**
 * @comment socket调用工具
 */
public class JSONScoketAccessor
{
    /**
     * Used only to read replies; outgoing data goes through fastjson in calculateDataLenght.
     */
    private Gson                    mGson;

    /**
     * Read in both onPreExecute and onPostExecute of execute; access never shows a dialog.
     */
    private boolean                 mShowProgressDialog = false;
    private String                  mProgressDialogMessage;
    /**
     * Static, so showLog on any instance switches request and reply logging for every instance,
     * including the static getSendByte path.
     */
    private static boolean          mDebugLog           = false;
    private Context                 mContext;

    public JSONScoketAccessor(Context context)
    {
        this.mContext = context;
        this.mGson = new Gson();
        this.mProgressDialogMessage = this.mContext.getString(R.string.querying);
    }

    /**
     * Setting a message also turns the dialog on, so call setShowProgressDialog(false) afterwards
     * to keep the text without a dialog.
     */
    public void setProgressDialogMessage(String progressDialogMessage)
    {
        this.mShowProgressDialog = true;
        this.mProgressDialogMessage = progressDialogMessage;
    }

    public void setShowProgressDialog(boolean showProgressDialog)
    {
        this.mShowProgressDialog = showProgressDialog;
    }

    public void setProgressDialogMessage(int stringId)
    {
        this.mShowProgressDialog = true;
        this.mProgressDialogMessage = this.mContext.getString(stringId);
    }

    /**
     * 显示传输/接收的JSON
     * 
     * @param showlog
     */
    public void showLog(boolean showlog)
    {
        mDebugLog = showlog;
    }

    /**
     * @method Synchronous access
     * @param <T>
     *            返回的对象结果
     * @param device
     *            设备
     * @param param
     *            参数，本方法可以自动加载参数头
     * @param returnType
     *            结果类型
     * @return the result object 返回本方法的对象结果
     */
    public <T> T access(ManageDevice device, Object param, Class<T> returnType)
    {
        if (device == null)
        {
            return null;
        }
        final String head = calculateDataLenght(param);
        String sendData = BLNetworkParser.setData(device, head.getBytes());
        // Waits for requestDispatch to return its reply string before going on, and the reply is
        // decoded against the same device that framed the request.
        final ByteResult resultData = BLNetworkParser.getByteResult(device, RmtApplaction.mBlNetworkSdk.requestDispatch(sendData));
        if (resultData == null)
        {
            // Toasts need the UI thread, so they are posted through runOnUiThread; with a
            // non-Activity context the failure returns null without any message.
            if (this.mContext instanceof Activity)
            {
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
        else if (resultData.getCode() != 0)
        {
            // ErrCodeParseUnit turns a nonzero code into user text, which is shown. The call still
            // returns null, so callers cannot tell this case from a network failure.
            if (this.mContext instanceof Activity)
            {
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(mContext, ErrCodeParseUnit.parser(mContext, resultData.getCode()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        String resultStr = (new String(resultData.getData())).trim();
        // Drops everything up to and including the first newline, which removes a header line such
        // as LEN:7; with no newline indexOf gives -1 and the whole string is kept.
        resultStr = resultStr.substring(resultStr.indexOf('\n') + 1);
        if (mDebugLog)
            Log.i("------------result-----------", "" + resultStr);
        return parse(resultStr, returnType);
    }

    /** The reply body as returnType, or null for a null returnType or a body of another shape. */
    private <T> T parse(String resultStr, Class<T> returnType)
    {
        try
        {
            // Gson errors such as malformed JSON are logged under the package name and turned into
            // null instead of being thrown.
            return returnType != null ? this.mGson.fromJson(resultStr, returnType) : null;
        }
        catch (Exception e)
        {
            Log.e(this.mContext.getPackageName(), e.getMessage(), e);
            return null;
        }
    }

    /**
     * @method Asynchronous access
     * @param <T>
     *            返回类型：对象结果比如：AuthResult.class
     * @param device
     *            设备
     * @param param
     *            参数，本方法可以自动加载参数头
     * @param returnType
     *            结果类型
     * @param accessListener
     */
    public <T> void execute(final ManageDevice device, Object param, final Class<T> returnType, final AccessListener accessListener)
    {
        final String head = calculateDataLenght(param);
        String sendData = BLNetworkParser.setData(device, head.getBytes());
        // The frame goes through RmtApplaction.mNetUnit instead of requestDispatch; this anonymous
        // callback keeps its own dialog reference between the two hooks.
        RmtApplaction.mNetUnit.sendData(sendData, new com.norvidor.honyar.net.AsyncTaskCallBack()
        {
            com.norvidor.honyar.view.MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute()
            {
                if (mShowProgressDialog)
                {
                    this.myProgressDialog = MyProgressDialog.createDialog(mContext);
                    this.myProgressDialog.setMessage(mProgressDialogMessage);
                    this.myProgressDialog.show();
                }
            }

            @Override
            public void onPostExecute(String returnMSG)
            {
                if (mShowProgressDialog)
                {
                    // The null check covers the case where mShowProgressDialog was turned on after
                    // onPreExecute ran, so no dialog was created.
                    if (this.myProgressDialog != null)
                    {
                        this.myProgressDialog.dismiss();
                    }
                }

                final ByteResult resultData = BLNetworkParser.getByteResult(device, returnMSG);
                if (resultData == null)
                {
                    Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_SHORT).show();
                    // On failure the listener is told with null so it can finish its own work.
                    if (accessListener != null)
                    {
                        accessListener.complete(null);
                    }
                    return;
                }
                else if (resultData.getCode() != 0)
                {
                    Toast.makeText(mContext, ErrCodeParseUnit.parser(mContext, resultData.getCode()), Toast.LENGTH_SHORT).show();
                    if (accessListener != null)
                    {
                        accessListener.complete(null);
                    }
                    return;
                }
                String resultStr = (new String(resultData.getData())).trim();
                resultStr = resultStr.substring(resultStr.indexOf('\n') + 1);
                if (mDebugLog)
                    Log.i("----result----", "" + resultStr);
                // With a null returnType the listener is not called at all on success, while it is
                // called with null on failure.
                if (returnType != null && accessListener != null)
                {
                    accessListener.complete(parse(resultStr, returnType));
                }

            }
        });
    }

    public static byte[] getSendByte(Object param)
    {
        // Gives the same length-prefixed frame bytes that access and execute build, for callers
        // that send through another channel.
        return calculateDataLenght(param).getBytes();
    }

    /**
     * @method 计算数据的长度,以及将返回的参数中加个LEN
     * @param param
     * @return
     */
    private static String calculateDataLenght(Object param)
    {
        String jsonParam = JSON.toJSONString(param);
        if (mDebugLog)
            Log.i("------------send date-----------", "" + jsonParam);
        // The length counts bytes in the platform charset, not characters. {"a":1} gives LEN:7, a
        // newline and then the JSON; non-ASCII text makes the count larger than the string length.
        String re = "LEN:" + jsonParam.getBytes().length + "\n" + jsonParam;
        Log.e("m1send", CommonUnit.parseData(re.getBytes()));
        return re;
    }

    /**
     * 结果回调接口
     * 
     */
    public static interface AccessListener
    {
        /** 完成时触发 */
        public <T> void complete(T result);
    }
}
