/*
 * Holds the fields of a local-network command header as hex text and joins them into one header
 * string in a fixed order. Every field starts from a zero-filled default, and callers overwrite
 * the public fields before calling getNetHeadString.
 */
package com.norvidor.honyar.udp;

/**
 * 每个局域网指令的头数据所包含的内容
 * 
 */
public class NetHead
{

    /** Magic */
    public final static String DEFAULT_MAGIC       = "0000000000000000";

    /** 客户ID，APP分配，格式待定，不强制 */
    public final static String DEFAULT_CLIENT      = "00000000000000000000000000000000";

    /** 本地IP地址 */
    public final static String DEFAULT_IP          = "00000000";

    /** 本地端口 */
    public final static String DEFAULT_PORT        = "0000";

    /** 无用端口 */
    public final static String DEFAULT_PORT_UN_USERRD = "0000";

    /** 校验和，暂时不启用 */
    public final static String DEFAULT_CHECKSUM    = "0000";

    /** 状态码，用于接收模块查询返回结果 */
    public final static String DEFAULT_STATUS      = "0000";

    /** 设备类型，全局统一分配 */
    public final static String DEFAULT_DEVICE_TYPE = "0000";

    /** 消息类型，用来区分是控制命令还是查询命令的标志 */
    public final static String DEFAULT_MSG_TYPE    = "0000";

    /** 子设备类型(通道)，用来区分多通道设备时的某个通道 */
    public final static String DEFAULT_SUB_DEVICE  = "0000";

    /** 设备MAC,默认用大写 */
    public final static String DEFAULT_MAC         = "000000000000";

    public String              magic               = DEFAULT_MAGIC;
    public String              client              = DEFAULT_CLIENT;
    public String              localIp             = DEFAULT_IP;
    public String              localPort           = DEFAULT_PORT;
    public String              portUnUser          = DEFAULT_PORT_UN_USERRD;
    public String              checksum            = DEFAULT_CHECKSUM;
    public String              status              = DEFAULT_STATUS;
    public String              device_type         = DEFAULT_DEVICE_TYPE;
    public String              msg_type            = DEFAULT_MSG_TYPE;
    public String              sub_device          = DEFAULT_SUB_DEVICE;
    public String              mac                 = DEFAULT_MAC;

    /** 获取本地生成的头指令串 */
    public String getNetHeadString()
    {
        // With the default widths the result is 96 characters and the MAC starts at offset 84.
        // ParseDataUnit.getMacByResult reads 84 to 96, and paserSerTime skips the first 96. Widths
        // are not checked, so a field of another length shifts everything after it.
        return magic + client + localIp + localPort + portUnUser + checksum + status + device_type + msg_type + sub_device + mac;
    }
}
