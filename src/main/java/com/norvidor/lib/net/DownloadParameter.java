package com.norvidor.lib.net;

/**
 * Where {@link DownLoadAccessser} writes a download: first to the temp file, which is moved to the
 * save file once complete.
 */
public class DownloadParameter {
    private String saveFilePath;
    private String tempFilePath;

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }
}
