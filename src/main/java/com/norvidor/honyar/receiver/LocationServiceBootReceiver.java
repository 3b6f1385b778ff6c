/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast is ignored.
 */
package com.norvidor.honyar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationServiceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
