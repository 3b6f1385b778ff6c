/*
 * Turns each infrared remote-control query into a POST to one shared endpoint. The operation is
 * chosen by the "c=" value appended to a fixed URL prefix, and other arguments go to HttpUtil as
 * "key=value" strings. The constructor gets its context from the YkanSDKManager singleton and
 * builds the HttpUtil and JsonParser. If that singleton is null, those fields stay null, so
 * YkanSDKManager must be set up before this class is constructed. Each response body is logged and
 * then parsed into a model type, except in registerDevice, which reads a single JSON field.
 */
package com.calvirio.sdk.ir;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calvirio.sdk.api.JsonParser;
import com.calvirio.sdk.api.YkanSDKManager;
import com.calvirio.sdk.ir.model.BrandResult;
import com.calvirio.sdk.ir.model.DeviceTypeResult;
import com.calvirio.sdk.ir.model.MatchRemoteControlResult;
import com.calvirio.sdk.ir.model.RemoteControl;
import com.calvirio.sdk.utils.HttpUtil;
import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YkanIRInterfaceImpl implements YkanIRInterface{
    private HttpUtil httpUtil;
    private Context ctx;
    private YkanSDKManager sdkManager;
    private JsonParser jsonParser;
    private String TAG=YkanIRInterfaceImpl.class.getSimpleName();
    private String domain="api.ircloud.example";
    private String url_prefix="https://"+domain+"/open/m2.php?";

    /**
     * When getInstance returns null, only a debug line is logged and ctx, httpUtil and jsonParser
     * stay null, so any later request method throws NullPointerException.
     */
    public YkanIRInterfaceImpl(){
        sdkManager=YkanSDKManager.getInstance();
        if(sdkManager==null){
            Logger.d(TAG,"没有调用  YkanSDKManager.init(Context  ctx,String appID)方法，请先执行init()");
        }else{
            this.ctx=sdkManager.getContext();
            this.httpUtil =new HttpUtil(ctx);
            jsonParser=new JsonParser();
        }
    }

    /**
     * The prefix already ends with "?", so nothing is inserted; for example, "c=t" yields the
     * prefix followed directly by "c=t".
     */
    private String getPostUrl(String url_sufx){
        return url_prefix+url_sufx;
    }


    @Override
    public String  registerDevice() {
        String func="c=r";//请求类型为注册设备
        String urlString= getPostUrl(func);
        String result=httpUtil.postMethod(urlString,null);
        Logger.d(TAG, "registerDevice "+result);
        String msg="";
        // Declared outside the try so the catch can tell an unparseable body (still null, no
        // fallback attempted) from a parsed object that lacks "ret_code".
        JSONObject jsonObject=null;
        if(!Utility.isEmpty(result)){

            try {
                jsonObject=new JSONObject(result);
                msg=jsonObject.getString("ret_code");

            } catch (JSONException e) {
                // fall back to the "error" field when "ret_code" is absent
                if(jsonObject!=null){
                    try {
                      msg=jsonObject.getString("error");
                    }catch (JSONException e1){
                        Logger.d(TAG,"error:"+e1.getMessage());
                    }
                }
            }
        }
        // Yields "ret_code" if present, otherwise "error", and yields the empty string when the
        // body is empty, is not JSON, or has neither field.
        return msg;
    }

    @Override
    public DeviceTypeResult getDeviceType() {

        Logger.d(TAG, "getDeviceType begin");

        String func="c=t";//请求类型为获取设备类型列表
        String urlString= getPostUrl(func);
        String result=httpUtil.postMethod(urlString, null);
        Logger.d(TAG,"getDeviceType result:"+result);
        return (DeviceTypeResult)jsonParser.parseObjecta(result,DeviceTypeResult.class);
    }

    @Override
    public BrandResult getBrandsByType(int deviceType) {
        Logger.d(TAG, "getBrandsByType begin");
        String func="c=f";//请求类型为通过设备类型获取该类设备下的所有品牌
        String urlString= getPostUrl(func);
        List<String> paramList=new ArrayList<>();
        // The type travels as a single form pair; for example, deviceType 7 is sent as "t=7".
        paramList.add("t="+deviceType);
        String result=httpUtil.postMethod(urlString, paramList);
        Logger.d(TAG,"getBrandsByType result:"+result);
        return (BrandResult)jsonParser.parseObjecta(result,BrandResult.class);
    }

    @Override
    public MatchRemoteControlResult getRemoteMatched(int brandId, int deviceType, int matchedRomte, int matchedZip) {

        Logger.d(TAG, "getRemoteMatched begin");
        String func="c=l";//请求类型为通过品牌组码方式匹配遥控
        String urlString= getPostUrl(func);
        List<String> paramList=new ArrayList<>();
        // The four pairs are sent in this order: brand, device type, the "v" value from
        // matchedRomte, and zip.
        paramList.add("bid=" + brandId);
        paramList.add("t=" + deviceType);
        paramList.add("v="+matchedRomte);
        paramList.add("zip="+matchedZip);
        String result=httpUtil.postMethod(urlString, paramList);
        Logger.d(TAG,"getRemoteMatched result:"+result);
        return (MatchRemoteControlResult)jsonParser.parseObjecta(result,MatchRemoteControlResult.class);
    }

    @Override
    public RemoteControl getRemoteDetails(String rid,int matchedZip) {
        Logger.d(TAG, "getRemoteDetails begin");
        String func="c=d";//请求类型为批量查询指定遥控器的码库信息
        String urlString= getPostUrl(func);
        List<String> paramList=new ArrayList<>();
        paramList.add("r=" + rid);
        paramList.add("zip="+matchedZip);
        String result=httpUtil.postMethod(urlString, paramList);
        Logger.d(TAG, "getRemoteDetails result:" + result);
        // An anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
        // the parser can build RemoteControl elements instead of untyped maps.
        Type type =new TypeToken<List<RemoteControl>>(){}.getType();
        List<RemoteControl> listResult= (List<RemoteControl>) jsonParser.parseObjecta(result,type);
        // Only the first element of the parsed list is returned. When Utility.isEmpty reports the
        // list as empty, the method returns null instead.
        if(!Utility.isEmpty(listResult)){
            return listResult.get(0);
        }
        return null;
    }

    @Override
    public MatchRemoteControlResult getFastMatched(int brandId, int deviceType, String tyRemote, int matchedZip) {
        Logger.d(TAG, "getFastMatched begin");
        String func="c=m";//请求类型为快速学习码匹配接口
        String urlString= getPostUrl(func);
        List<String> paramList=new ArrayList<>();
        paramList.add("bid=" + brandId);
        paramList.add("t=" + deviceType);
        // tyRemote is concatenated verbatim as the "r" value, with no encoding applied here.
        paramList.add("r="+tyRemote);
        paramList.add("zip="+matchedZip);
        String result=httpUtil.postMethod(urlString, paramList);
        Logger.d(TAG, "getFastMatched result" + result);
        return (MatchRemoteControlResult)jsonParser.parseObjecta(result,MatchRemoteControlResult.class);
    }
}
