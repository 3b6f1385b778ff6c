package com.norvidor.honyar.udp;

/**
 * 指令单元，将所有需要以指令形式存在的全集中到这里
 */
public class OrderUnit
{
    /**
     * The short codes below are message types for OldModuleNetUnit.sendData. RM1_INTO_STUDY and
     * SP1_SWITCH_CONTROL are both 0x66, so the target device decides which one applies.
     */
    public static final String GET_HTTP_SERVER = "1200";

    /** 查询返回HTTP_SERVER */
    public static final String GET_HTTP_SERVER_RES = "1300";

    /** 消息类型：发码 */
    public final static short  RM1_SEND_CODE = 0x65;
    
    /** 消息类型: 学习 */
    public final static short  RM1_INTO_STUDY = 0x66;
        
    /** 消息类型：查询学习的码 */
    public final static short  RM1_QUERY_STUDY_CODE = 0x67;
    
    /** 消息类型: 开关控制 */
    public final static short  SP1_SWITCH_CONTROL = 0x66;
    
    /** 消息类型：编辑SP1Cl 定时 **/
    public final static short SP1_EDIT_TIMER = 0x68;
    
    /** 消息类型:   M1 编辑名称 */
    public final static short OLD_EDIT_NAME = 0x08;
    
    /** 码库接口用       */
    public static final String DEVICE_TYPE_REMOTE = "01000000";
    
    /** DEVICE LOCK ON */
    public static final int DEVICE_LOCK_ON = 1; 
    
    /** DEVICE LOCK OFF */
    public static final int DEVICE_LOCK_OFF = 0; 
    
    /** 模块无效 */
    public static final int MODULE_NOT_INIT = 0x00;
    
    /** 模块在局域网 */
    public static final int MODULE_LOCAL = 0x01;
    
    /** 模块在广域网 */
    public static final int MODULE_REMOTE = 0x02;
    
    /** 模块离线 */
    public static final int MODULE_OFFLINE = 0x03;
}
