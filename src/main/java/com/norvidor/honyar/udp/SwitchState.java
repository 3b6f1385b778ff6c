/*
 * Integer codes for a two-line switch: its power states, which line is addressed, six on/off
 * actions, and the values held in MASK.
 */
package com.norvidor.honyar.udp;

public class SwitchState {

	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int LIGHT_ON = 2;
	public static final int ALL_ON = 3;

	public static final int LINE_ONE = 0;
	public static final int LINE_TWO = 1;
	public static final int LINE_ALL = 2;

	/**
	 * Each action code is line * 2 plus 1 for on. For example, line two on is 1 * 2 + 1 = 3, and
	 * all lines off is 2 * 2 + 0 = 4.
	 */
	public static final int ACTION_SWITCH_ONE_OFF = 0;
	public static final int ACTION_SWITCH_ONE_ON  = 1;
	public static final int ACTION_SWITCH_TWO_OFF = 2;
	public static final int ACTION_SWITCH_TWO_ON  = 3;
	public static final int ACTION_SWITCH_ALL_OFF = 4;
	public static final int ACTION_SWITCH_ALL_ON  = 5;
	
	
	public static class MASK{
		public static final int ALL_ENABLE = 0;
		public static final int LIGHT_ENABLE = 1;
		public static final int LIGHT_DISABLE = 2;
		public static final int ALL_DISABLE = 3;
	}
	
	

}
