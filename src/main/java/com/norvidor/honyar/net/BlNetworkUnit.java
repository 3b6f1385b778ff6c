package com.norvidor.honyar.net;

import com.norvidor.honyar.RmtApplaction;

/**
 * Net state of a device registered with the new SDK (BLNetwork), the counterpart of the old
 * BLNetworkUnit.getDeviceNetState: udp.OrderUnit.MODULE_* (0 not added, 1 LAN, 2 remote, 3 offline).
 */
public class BlNetworkUnit {

    public static int getDeviceNetState(String mac) {
        String reply = RmtApplaction.mBlNetworkSdk.requestDispatch(BLNetworkParser.deviceState(mac));
        String status = BLNetworkParser.getStringParam("status", reply);
        return status == null ? 0 : Integer.parseInt(status);
    }
}
