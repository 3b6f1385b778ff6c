package com.norvidor.honyar.udp;

/**
 * 错误码
 * 
 */
public class ResultCode
{

    /** 验证失败 */
    public static final int AUTH_FAIL            = -1;
    /** 未验证 */
    public static final int NOT_AUTH             = -2;
    /** 不能访问 */
    public static final int NOT_ACCESS           = -3;
    /** 不支持 */
    public static final int NOT_SUPPORT          = -4;
    /** 设备满 */
    public static final int DEVICE_FULL          = -5;
    /** 结构错误 */
    public static final int STRUCT_FAIL          = -6;
    /** 设备重启 */
    public static final int DEVICE_RESET         = -7;
    /** 成功 */
    public static final int SUCCESS              = 0;
    /** 超时 */
    public static final int TIME_OUT             = -100;
    /** 不存在 */
    public static final int NOT_EXIST            = -101;
    /** 内存不足 */
    public static final int NO_MEMORY            = -102;
    /** 未初始化 */
    public static final int NOT_INIT             = -103; 
    /** 网络撤离 */
    public static final int NETWORK_PAUSE        = -104; 
    /** 频繁请求 */
    public static final int DEVICE_FREQUENT      = -106; 
    /** 配置失败 */
    public static final int DEVICE_NOT_INIT      = 0;
    /** 设备在线*/
    public static final int DEVICE_ON_LINE         = 7;
    /** 设备离线*/
    public static final int DEVICE_OFF_LINE        = 8;
}
