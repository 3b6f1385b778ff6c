package com.norvidor.honyar.net.data;

import java.io.Serializable;

/** Base of the cloud and M1 JSON replies: the reply's result code. */
public class HttpBaseResult implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }
}
