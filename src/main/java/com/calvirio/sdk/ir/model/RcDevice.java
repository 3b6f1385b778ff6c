package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

/**
 * Fields shared by a matched remote and a downloaded remote. name is the brand name; version is 1
 * or 3 for the AC key schemes the app understands.
 */
public class RcDevice {
    @Expose
    protected String rid;
    @Expose
    protected String name;
    @Expose
    protected int tId;
    @Expose
    protected String beRmodel;
    @Expose
    protected String rmodel;
    @Expose
    protected String rdesc;
    @Expose
    protected int orderNo;
    @Expose
    protected int zip;
    @Expose
    protected int version;
    @Expose
    protected String codeset;

    public String getName() {
        return name;
    }

    public String getRmodel() {
        return rmodel;
    }

    public int getVersion() {
        return version;
    }

    public int getZip() {
        return zip;
    }
}
