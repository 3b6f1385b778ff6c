/*
 * Scene codes for K1, K2, K3, USB, all-open and all-close: 0–5 mean on and 6–11 mean off, so each
 * off code is its on code plus 6.
 */
package com.norvidor.honyar.common;

public class Ms3SceneState {

	public static final int K1_ON = 0;
	public static final int K2_ON = 1;
	public static final int K3_ON = 2;
	public static final int USB_ON = 3;
	public static final int ALL_OPEN_ON = 4;
	public static final int ALL_CLOSE_ON = 5;
	public static final int K1_OFF = 6;
	public static final int K2_OFF = 7;
	public static final int K3_OFF = 8;
	public static final int USB_OFF = 9;
	public static final int ALL_OPEN_OFF = 10;
	public static final int ALL_CLOSE_OFF = 11;

}
