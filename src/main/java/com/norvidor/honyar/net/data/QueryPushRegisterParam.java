package com.norvidor.honyar.net.data;

/** Body of the push registration query (fastjson). */
public class QueryPushRegisterParam {
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
