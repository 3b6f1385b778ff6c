package com.norvidor.honyar.net.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query of the shared RM templates (ApiUrls.CHECK_RM_TEMP). The code gives no way to compute the
 * token, so it is sent empty.
 */
public class SearchRmTempParam {
    private String keyword;
    private long timestamp;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrlString() {
        try {
            return String.format(ApiUrls.CHECK_RM_TEMP, URLEncoder.encode(keyword, "UTF-8"), timestamp, "");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
