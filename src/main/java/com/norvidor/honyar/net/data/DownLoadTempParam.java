package com.norvidor.honyar.net.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Download of one shared RM template (ApiUrls.DOWN_RM_TEMP). The code gives no way to compute the
 * token, so it is sent empty.
 */
public class DownLoadTempParam {
    private String path;
    private long timestamp;

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrlString() {
        try {
            return String.format(ApiUrls.DOWN_RM_TEMP, URLEncoder.encode(path, "UTF-8"), timestamp, "");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
