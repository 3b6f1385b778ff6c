/*
 * Holds a JSON string and a flag for whether it came from the server, and writes it to a DataUtils
 * store under a key only when that flag is set.
 */
package com.calvirio.sdk.ykmodel;

import com.calvirio.sdk.cache.DataUtils;

public class JsonData {

    private String json;

    /**
     * Starts false, so setKeyValue stores nothing until setServer(true) is called.
     */
    private boolean server = false;

    private DataUtils dataUtils;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isServer() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public DataUtils getDataUtils() {
        return dataUtils;
    }

    public void setDataUtils(DataUtils dataUtils) {
        this.dataUtils = dataUtils;
    }

    // Stores the JSON under the given key only when it came from the server
    public void setKeyValue(String key){
        if (server){
            // A DataUtils must be set first, since it is dereferenced here whenever server is
            // true.
            dataUtils.setKeyValue(key,json);
        }
    }
}
