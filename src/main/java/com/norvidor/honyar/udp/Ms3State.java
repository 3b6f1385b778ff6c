package com.norvidor.honyar.udp;

/**
 * 此类封装面板和插座的状态及状态转换
 * 
 */
public class Ms3State
{
    
    /** 灯关闭状态 */
    public static final int OFF = 0x0;
    /** 灯开启状态 */
    public static final int ON  = 0x1;
    
    /** 第1路通道 */
    public static final int K1 = 0x0;
    /** 第2路通道 */
    public static final int K2 = 0x1;
    /** 第3路通道 */
    public static final int K3 = 0x2;
    /** USB通道 */
    public static final int USB = 0x3;
    /** 所有通道都选中 */
    public static final int ALL = 0x4;
}
