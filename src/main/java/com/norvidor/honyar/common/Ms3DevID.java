/*
 * IDs for outlets K1–K3, USB and the all-on/all-off groups; 0–3 also serve as enable-mask bit
 * positions.
 */
package com.norvidor.honyar.common;

public class Ms3DevID {

	public static final int ID_K1 = 0;
	public static final int ID_K2 = 1;
	public static final int ID_K3 = 2;
	public static final int ID_USB = 3;
	public static final int ID_ALL_ON = 4;
	public static final int ID_ALL_OFF = 5;

}
