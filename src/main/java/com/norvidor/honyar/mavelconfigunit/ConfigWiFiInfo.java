/*
 * Plain holder for the SSID, password and encryption code of the network a device joins; nothing
 * is validated.
 */
package com.norvidor.honyar.mavelconfigunit;

/** The Wi-Fi network a device is configured onto; encryption type as in WiFiUnit.getSecurityName. */
public class ConfigWiFiInfo {
    private String SSID;
    private String password;
    /**
     * An integer code; WiFiUnit.getSecurityName turns it into a readable name.
     */
    private int encryptionType;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }
}
