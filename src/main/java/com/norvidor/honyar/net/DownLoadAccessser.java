package com.norvidor.honyar.net;

import android.content.Context;

/** The file download of com.norvidor.lib.net, under the name the RM template screen uses. */
public class DownLoadAccessser extends com.norvidor.lib.net.DownLoadAccessser {

    public interface OnProgressListener extends com.norvidor.lib.net.DownLoadAccessser.OnProgressListener {
    }

    public DownLoadAccessser(Context context) {
        super(context);
    }
}
