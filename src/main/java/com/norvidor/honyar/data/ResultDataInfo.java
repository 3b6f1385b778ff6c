package com.norvidor.honyar.data;

/**
 * Reply of a passthrough request to the device SDK (Gson): code 0 is success, data is the
 * device's answer as hex text.
 */
public class ResultDataInfo {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
