/* Stand-in for the eques doorbell cloud SDK's listener (see README, stubs/). */
package com.eques.icvss.api;

import org.json.JSONObject;

public interface ICVSSListener {
    void onDisconnect(int code);

    void onMeaasgeResponse(JSONObject json);

    void onPingPong(int code);
}
