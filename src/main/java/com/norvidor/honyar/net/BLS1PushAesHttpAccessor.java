package com.norvidor.honyar.net;

import android.content.Context;

/** The cloud POST of {@link BLAesHttpAccessor}, used for the push registration (HeaderParam headers). */
public class BLS1PushAesHttpAccessor extends BLAesHttpAccessor {

    public BLS1PushAesHttpAccessor(Context context) {
        super(context);
    }
}
