/*
 * Collects a push registration: the device token, an enabled flag, the mobile type, the language
 * and a list of MACs. The list has no setter, so callers fill it by adding to the list that getMac
 * returns.
 */
package com.norvidor.honyar.net.data;

import java.util.ArrayList;
import java.util.List;

/** Body of the push registration (fastjson): the token and the MACs that push to it. */
public class PushRegisterParam {
    private String deviceToken;
    /**
     * Defaults to false until setEnabled(true) is called.
     */
    private boolean enabled;
    private String mobileType;
    private String language;
    /**
     * Created empty, so getMac never returns null and callers can add MACs straight away.
     */
    private List<String> mac = new ArrayList<String>();

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getMac() {
        return mac;
    }
}
