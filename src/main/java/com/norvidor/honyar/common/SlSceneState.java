/*
 * Integer scene codes; each off code equals its on code plus 6, and STATUS_OFF is 9.
 */
package com.norvidor.honyar.common;

public class SlSceneState {

    public static final int TINY_ON = 0;
    public static final int HEAD_ON = 1;
    public static final int COLOR_ON = 2;
    public static final int TINY_OFF = 6;
    public static final int HEAD_OFF = 7;
    public static final int COLOR_OFF = 8;
    public static final int STATUS_OFF = 9;

}
