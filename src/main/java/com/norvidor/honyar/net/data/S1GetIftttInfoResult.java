/*
 * A reply for one automation task, holding md5 and devid strings beside the task itself in data,
 * on top of the base result fields. data stays null until set, so a caller must check it before
 * reading the task.
 */
package com.norvidor.honyar.net.data;

public class S1GetIftttInfoResult extends HttpBaseResult{
    private String md5;
    private String devid;
    
    private S1CloudIftttInfo data;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public S1CloudIftttInfo getData() {
        return data;
    }

    public void setData(S1CloudIftttInfo data) {
        this.data = data;
    }
    
}
