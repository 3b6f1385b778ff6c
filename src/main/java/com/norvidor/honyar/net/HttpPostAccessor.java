package com.norvidor.honyar.net;

import android.content.Context;

/**
 * This class provides function for posting data to the back end using http
 * post.
 */
public class HttpPostAccessor extends JSONAccessor {

    /**
     * Every instance passes 1 to the JSONAccessor constructor and sets nothing else.
     */
    public HttpPostAccessor(Context context) {
        super(context, 1);
    }
}
