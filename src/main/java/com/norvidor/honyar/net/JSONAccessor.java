package com.norvidor.honyar.net;

import android.content.Context;

/** The JSON request of com.norvidor.honyar.http, under the name the net package uses. */
public class JSONAccessor extends com.norvidor.honyar.http.JSONAccessor {

    public JSONAccessor(Context context, int method) {
        super(context, method);
    }
}
