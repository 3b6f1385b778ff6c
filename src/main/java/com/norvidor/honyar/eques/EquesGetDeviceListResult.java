/*
 * Holds one device-list reply as a serializable bean: the method string, the bound devices in
 * bdylist, the online entries in onlines and the localupg integer, each read and written only
 * through its getter and setter pair.
 */
package com.norvidor.honyar.eques;

import java.io.Serializable;
import java.util.List;

public class EquesGetDeviceListResult implements Serializable {
    private static final long serialVersionUID = 4890188399578154440L;
    private String method;
    private List<EquesDeviceInfo> bdylist;
    private List<EquesOnLineDeviceInfo> onlines;
    /**
     * Starts at 0 until setLocalupg is called, while the two lists start null.
     */
    private int localupg;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<EquesDeviceInfo> getBdylist() {
        return bdylist;
    }

    public void setBdylist(List<EquesDeviceInfo> bdylist) {
        this.bdylist = bdylist;
    }

    public List<EquesOnLineDeviceInfo> getOnlines() {
        return onlines;
    }

    public void setOnlines(List<EquesOnLineDeviceInfo> onlines) {
        this.onlines = onlines;
    }

    public int getLocalupg() {
        return localupg;
    }

    public void setLocalupg(int localupg) {
        this.localupg = localupg;
    }

}
