package com.norvidor.honyar.data;

/**
 * The app update description read from the update server (Gson): the newest version code, what
 * it changes and where the APK is.
 */
public class UpdateInfo {
    private int version;
    private String updates;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUpdates() {
        return updates;
    }

    public String getUrl() {
        return url;
    }
}
