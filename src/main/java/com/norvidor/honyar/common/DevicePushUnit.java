/*
 * Handles per-device push notification settings through two channels: a cloud push-registration
 * service reached with BLS1PushAesHttpAccessor, and terminal records kept by
 * RmtApplaction.mBlNetworkUnit. mMacList is shared state between the cloud methods. isQQPush fills
 * it from the query endpoint. setQQPush refuses to work until then, and afterwards sends the whole
 * cached list with one device added or removed. The query methods answer ISPUSH (1), NOTPUSH (2)
 * or 0 when the state could not be determined. registerXgPush and queryRegisteredPushDeviceList
 * are standalone variants that create their own accessor and return raw results without touching
 * mMacList.
 */
package com.norvidor.honyar.common;

import android.content.Context;
import android.os.Build;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfo;
import cn.com.broadlink.blnetworkunit.TerminalInfoList;

import com.alibaba.fastjson.JSON;
import com.norvidor.honyar.RmtApplaction;
import com.norvidor.honyar.db.data.ManageDevice;
import com.norvidor.honyar.net.BLS1PushAesHttpAccessor;
import com.norvidor.honyar.net.JSONAccessor;
import com.norvidor.honyar.net.data.HeaderParam;
import com.norvidor.honyar.net.data.HttpBaseResult;
import com.norvidor.honyar.net.data.PushRegisterParam;
import com.norvidor.honyar.net.data.QueryPushRegisterParam;
import com.norvidor.honyar.net.data.S1PushRegisterDeviceListResult;

import java.util.List;

import org.apache.http.util.VersionInfo;

public class DevicePushUnit extends JSONAccessor implements PushListener {

    private Context                         mContext;
    /**
     * MAC addresses the cloud service last reported for this token; null until isQQPush gets a 200
     * or 201 reply.
     */
    private List<String>                    mMacList;
    public final int                        ISPUSH      = 1;
    public final int                        NOTPUSH     = 2;
    
    private    BLS1PushAesHttpAccessor      mBLS1PushAesHttpAccessor;
    
    public DevicePushUnit(Context context) {
        super(context, 2);
        mContext = context;
        mBLS1PushAesHttpAccessor = new BLS1PushAesHttpAccessor(context);
    }

    @Override
    public boolean setQQPush(ManageDevice device, String qqDevToken, boolean isPush) {
        // Returns false before isQQPush has loaded the cached list, because the request must carry
        // every registered MAC.
        if (device == null || mMacList == null) {
            return false;
        }
        PushRegisterParam param = new PushRegisterParam();
        // The same "smartapp" suffix is appended in every method that talks to the push service,
        // so register and query refer to one registration.
        param.setDeviceToken(qqDevToken + "smartapp");
        param.setEnabled(true);
        param.setMobileType("10");
        // zh_CN is chosen only for Chinese locales that are neither Hong Kong nor Taiwan; every
        // other locale, including those two, gets "en".
        if (CommonUnit.isZh(mContext) && (!(CommonUnit.isZh_HK(mContext) || CommonUnit.isZh_TW(mContext)))) {
            param.setLanguage("zh_CN");
        } else {
            param.setLanguage("en");
        }
        param.getMac().addAll(mMacList);
        
        // Example: cache [A, B], device B, isPush false sends [A]; with device C and isPush true
        // it sends [A, B, C]; a device already in the requested state leaves the list unchanged.
        if (param.getMac().contains(device.getDeviceMac()) && !isPush) {
            param.getMac().remove(device.getDeviceMac());
        } else if (!param.getMac().contains(device.getDeviceMac()) && isPush) {
            param.getMac().add(device.getDeviceMac());
        }

        HttpBaseResult result = mBLS1PushAesHttpAccessor.execute(
                CommonUnit.getDistrictUrl("http://%1$s-push.cloud.example/push/register"), new HeaderParam(),
                JSON.toJSONString(param), HttpBaseResult.class);
        // A null result or any code other than 200 returns false and leaves mMacList as it was.
        if (result == null) {
            return false;
        }
        // The cache is updated only after the server accepts the change, with a duplicate check so
        // a MAC is never added twice.
        if (result.getCode() == 200) {
            if (isPush) {
                if (!mMacList.contains(device.getDeviceMac())) {
                    mMacList.add(device.getDeviceMac());
                }
            } else {
                mMacList.remove(device.getDeviceMac());
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean setJPush(ManageDevice device, boolean isPush) {
        // Sets the terminal's push flag to 1 or 0, labelled with the phone's brand and model;
        // return code 0 means success.
        int code = RmtApplaction.mBlNetworkUnit.updateTerminalInfo(device.getDeviceMac(),
                device.getTerminalId(), Build.BRAND + Build.MODEL, isPush ? 1 : 0);
        if (code == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int isQQPush(ManageDevice device, String qqDevToken) {
        QueryPushRegisterParam param = new QueryPushRegisterParam();
        param.setDeviceToken(qqDevToken + "smartapp");

        S1PushRegisterDeviceListResult result = mBLS1PushAesHttpAccessor.execute(
                CommonUnit.getDistrictUrl("http://%1$s-push.cloud.example/push/query"), new HeaderParam(),
                JSON.toJSONString(param), S1PushRegisterDeviceListResult.class);
        if (result == null) {
            return 0;
        }
        // Both 200 and 201 are accepted. mMacList then references the result's own list, so later
        // edits in setQQPush change that object.
        if (result.getCode() == 200 || result.getCode() == 201) {
            mMacList = result.getMac();
            for (String mac : mMacList) {
                if (mac.equals(device.getDeviceMac())) {
                    return ISPUSH;
                }
            }
            return NOTPUSH;
        }
        return 0;
    }

    @Override
    public int isJPush(ManageDevice device) {
        if (device == null) {
            return 0;
        }

        TerminalInfoList terminalInfoList = RmtApplaction.mBlNetworkUnit.getTerminalList(device
                .getDeviceMac());
        // A missing terminal list is reported as push enabled, not as unknown.
        if (terminalInfoList == null) {
            return ISPUSH;
        }
        if (terminalInfoList.terminalList != null) {
            for (TerminalInfo terminalInfo : terminalInfoList.terminalList) {
                // The terminal is matched by the device's terminal id; if no entry matches, the
                // result falls through to 0.
                if (terminalInfo.terminal_id == device.getTerminalId()) {
                    if (terminalInfo.push_enable == 1) {
                        return ISPUSH;
                    } else {
                        return NOTPUSH;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int queryV1DeviceLocalVersion(ManageDevice device) {
        return 0;
    }

    @Override
    public List<VersionInfo> queryV2DeviceCloudVersion(int localVersion, ManageDevice device) {
        return null;
    }

    @Override
    public int queryV2DeviceLocalVersion(ManageDevice device) {
        // Builds the version request with BLNetworkDataParse, sends it to the device by MAC, and
        // parses the reply. It returns 0 if the network unit is absent, the send fails, the result
        // code is not 0 or the parse yields null.
        BLNetworkDataParse data = BLNetworkDataParse.getInstance();
        if (RmtApplaction.mBlNetworkUnit != null) {
            SendDataResultInfo dataReturn = RmtApplaction.mBlNetworkUnit.sendData(device.getDeviceMac(),
                    data.v2GetDeviceVersionInfo(), 2, 3, 2);
            if (dataReturn != null && dataReturn.resultCode == 0) {
                V2VersionInfo info = data.v2DeviceVersionParse(dataReturn.data);
                if (info != null) {
                    return info.localVersion;
                }
            }
        }
        return 0;
    }

    public HttpBaseResult registerXgPush(String qqDevToken, List<String> macList) {
        // Same request as setQQPush, but it uses the caller's list verbatim, needs no prior query
        // and does not update mMacList.
        PushRegisterParam param = new PushRegisterParam();
        param.setDeviceToken(qqDevToken + "smartapp");
        param.setEnabled(true);
        param.setMobileType("10");
        if (CommonUnit.isZh(mContext) && (!(CommonUnit.isZh_HK(mContext) || CommonUnit.isZh_TW(mContext)))) {
            param.setLanguage("zh_CN");
        } else {
            param.setLanguage("en");
        }
        param.getMac().addAll(macList);
        return new BLS1PushAesHttpAccessor(mContext).execute(
                CommonUnit.getDistrictUrl("http://%1$s-push.cloud.example/push/register"), new HeaderParam(),
                JSON.toJSONString(param), HttpBaseResult.class);
    }

    /**
     * Returns the raw query result, including null or error codes, and leaves mMacList untouched.
     */
    public S1PushRegisterDeviceListResult queryRegisteredPushDeviceList(String qqDevToken) {
        QueryPushRegisterParam param = new QueryPushRegisterParam();
        param.setDeviceToken(qqDevToken + "smartapp");
        return new BLS1PushAesHttpAccessor(mContext).execute(
                CommonUnit.getDistrictUrl("http://%1$s-push.cloud.example/push/query"), new HeaderParam(),
                JSON.toJSONString(param), S1PushRegisterDeviceListResult.class);
    }
}
