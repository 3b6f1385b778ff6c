package com.norvidor.honyar.data;

/**
 * Device IDs (mostly five digits) and TEMP_ request codes (0-11) share one int space. SP1 and
 * TEMP_AC are both 0, so a value can only be read with its context.
 */
public class DeviceType {
    public static final int SP1 = 0; // SP1
    /**
     * These two equal the numbers in their names, outside the five-digit range.
     */
    public static final int RM_433 = 433; // RM
    public static final int RM_315 = 315; // RM
    public static final int RM2 = 10002; // RM2 室内机
    public static final int M1 = 10015; // M1
    public static final int S1 = 10018; // S1
    public static final int MS3 = 10019; // MS3
    public static final int CAMERA = 10017; // 网络摄像头
    public static final int SP2_10A = 10009; //SP2  10A
    public static final int SP2_16A = 10010; //SP2  16A
    public static final int SWITCH1 = 10011; //一键开关
    public static final int SWITCH2 = 10012; //二键开关
    /**
     * UN_ACTIVATE (2) sits in the small range beside SP1, not with the device IDs.
     */
    public static final int UN_ACTIVATE = 2;
         
    public static final int SP2_HONYAR_II_10A = 20281; // SP2 II 10A（单控）
    public static final int SP2_HONYAR_II_16A = 20282; // SP2 II 16A（单控）

    public static final int RM_HOME = 10027; //基本版 RM2
    public static final int RM_PRO = 10028;  //PRO版RM2
    
    public static final int TEMP_AC = 0;  //空调请求码
    public static final int TEMP_TV = 3;  //电视请求码
    public static final int TEMP_MI = 8;  //数字机顶盒请求码
    public static final int TEMP_ITV = 9;  //网络机顶盒请求码
    public static final int TEMP_DISH = 10;  //卫星机顶盒请求码
    
    public static final int NEW_LIGHT_A = 20179; //创新--智能灯
    public static final int NEW_SWITCH1 = 20198; //创新--单联开关
    public static final int NEW_MS4 = 20186; //创新--门磁
    public static final int NEW_SWITCH2 = 20206; //创新--双联开关
    public static final int NEW_SWITCH3 = 20207; //创新--三联开关

    /**
     * Separate IDs from SP2_HONYAR_II_10A/16A (20281/20282) despite the same label.
     */
    public static final int SP2_II_10A = 31001; //SP2 II 10A
    public static final int SP2_II_16A = 31002; //SP2 II 16A
    public static final int TOUCH_SWITCH1 = 20279; //触控开关1
    public static final int TOUCH_SWITCH2 = 20280; //触控开关2
    public static final int SP16A_IR = 20314; //魔片
    public static final int NEW_IR = 20433; //遥控器
    /*M1升级后的设备ID*/
    public static final int MS4 = 20149; //MS4
    
    public static final int MS3USB_METER = 20251; //MS3 UV
    public static final int MS4_METER = 20215; //MS4_metr
    public static final int GDT_MS4_METER = 20214; //GDT_ms4_met
    public static final int SP2_METER_HONYAR_II_10A = 20248; //sp2_metr 10A
    public static final int SP2_METER_HONYAR_II_16A = 20249; //sp2_metr 16A
    public static final int SP2_METER_II_10A = 10112;  //sp2_pro_met_10a
    public static final int SP2_METER_II_16A = 10113; //sp2_pro_met_16a
    public static final int GDT_SP2_METER_II_10A = 10104;  //gdt_sp2_met_10a
    public static final int GDT_SP2_METER_II_16A = 10105;  //gdt_sp2_met_16a
    /**
     * The only negative value, so it matches none of the other constants here.
     */
    public static final int SL_NEW_SCENE_A = -1; //位地址设备
    
    public static final int SPMINI = 10024;  //mini
    public static final int SL_MAIN_D800 = 10022;  //sl_main_d800
    public static final int SL_MAIN_D480 = 10023;  //sl_main_d480
    public static final int SL_SCENE_A = 10020;  //sl_scene_a
    public static final int SL_SCENE_B = 10021;  //sl_scene_b
    /**
     * TEMP_ codes resume here; no TEMP_ constant uses 2.
     */
    public static final int TEMP_CST = 6;  //创新--蓝牙猫
    public static final int TEMP_JBL = 4;  //创新--蓝牙音响
    public static final int TEMP_CST_AC = 5;  //创新--蓝牙空调
    public static final int TEMP_CST2 = 7;  //创新--蓝牙猫第2代
    public static final int TEMP_GESTURE = 1; //红外
    public static final int TEMP_RF = 11; //射频

}
