/* Stand-in for the xUtils image loader's display settings: the project sets none, the callbacks only receive it
 * (see README, stubs/). */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
