/*
 * Process-wide screen sizes and storage paths held as mutable public statics. They stay 0 or empty
 * until code assigns them, so any read before that sees those defaults.
 */
package com.norvidor.honyar.common;

public class Settings {
    public static int P_WIDTH = 0;
    public static int P_HEIGHT = 0;
    public static int STATUS_HEIGHT = 0;
    public static String BASE_PATH = "";
    public static String TEMP_PATH = "";
    public static String CACHE_PATH = "";
    public static String SHARED_PATH = "";
    public static String DEVICE_ICON_PATH = "";
    public static String IR_DATA_PATH = "";
    public static String CON_CODE = "";
    public static String FOLDER_ICON_PATH = "";
    public static String SCENE_ICON_PATH = "";
    public static String SHARE_RM_PATH = "";
    public static String S1_PATH = "";
    public static String M1_PATA = "";
}
