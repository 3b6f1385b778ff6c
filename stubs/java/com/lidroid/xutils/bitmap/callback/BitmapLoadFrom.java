/* Stand-in for the xUtils image loader: where a shown image came from (see README, stubs/). */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
