/* Stand-in for the eques doorbell cloud SDK: the cloud is not reachable here, so a login ends in onDisconnect,
 * the user is never logged in and no device list or QR code is made (see README, stubs/). */
package com.eques.icvss.api;

import android.content.Context;
import android.graphics.Bitmap;

public class ICVSSUserInstance {
    /** Code given to onDisconnect when the cloud cannot be reached. */
    private static final int CODE_UNREACHABLE = -1;

    private final ICVSSListener mListener;

    ICVSSUserInstance(ICVSSListener listener) {
        mListener = listener;
    }

    public void equesLogin(Context context, String server, String user, String appKey) {
        mListener.onDisconnect(CODE_UNREACHABLE);
    }

    public boolean equesIsLogin() {
        return false;
    }

    public void equesUserLogOut() {
    }

    public void equesGetDeviceList() {
    }

    public void equesDelDevice(String bid) {
    }

    public Bitmap equesCreateQrcode(String ssid, String password, String user, int type, int size) {
        return null;
    }

    public void equesAckAddResponse(String reqId, int allow) {
    }
}
