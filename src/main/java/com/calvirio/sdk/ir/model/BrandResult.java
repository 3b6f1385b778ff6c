/*
 * The brand list reply, with rs left null when the reply lacks it.
 */
package com.calvirio.sdk.ir.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BrandResult {
    @Expose
    private List<Brand> rs;

    public List<Brand> getRs() {
        return rs;
    }
}
