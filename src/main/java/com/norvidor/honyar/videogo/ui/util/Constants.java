/*
 * Holds shared string keys; each value equals its own name except logicout.
 */
package com.norvidor.honyar.videogo.ui.util;

public class Constants {

	public final static String logicout = "logicout";

	public final static String ADD_DEVICE_DISCOVER = "ADD_DEVICE_DISCOVER";

	public final static String ADD_DEVICE_SCAN = "ADD_DEVICE_SCAN";

	public final static String ADD_DEVICE_INPUT = "ADD_DEVICE_INPUT";
}
