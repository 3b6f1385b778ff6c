package com.norvidor.ms3jni;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import com.norvidor.ms3jni.data.NewLightA;

/**
 * All methods are native and run in the library loaded below. Methods returning byte[] give
 * command bytes to send, and methods taking byte[] turn a device reply into a result object.
 */
public class BLHonyarDataParse {
    static {
        // This runs once, when the class is first loaded. If the library cannot be loaded, it
        // throws UnsatisfiedLinkError and none of the methods here can be used.
        System.loadLibrary("BLhonyarMs3DataParse");
    }

    /**
     * Honyar 控制开关function
     *
     * @param num   开关索引
     * @param value 开关值
     * @return 下发的字节数据
     */
    public native byte[] honyarMs3SwitchControl(int num, int value);

    /**
     * 解析Honyar开关返回数据
     */
    public native HonyarMs3SwitchState parseControlHonyarMs3SwitchResult(byte[] data);

    /**
     * 解析刷新数据中开关状态
     */
    public native HonyarMs3ResultInfo honyarMs3_refresh_result_parse(byte[] data);

    /* honyar A type switch */
    public native HonyarMs4SwitchState parseHonyarMs4info(byte[] data);

    /**
     * 对于点动开关来说，只需要传入要设置开关的索引即可
     *
     * @param data 开关类型（Instant_Close/Instant_Open）
     */
    public native byte[] honyarMs4SwitchControlState(int data, int onoff);

    /**
     * 对于自锁开关来说，只需要传入开关类型的状态即可
     *
     * @param data 自锁开关类型（All_Open/All_Close/K1_Open/K2_Open/K3_Open/K4_Open）
     */
    public native byte[] honyarMs4SwitchControl(HonyarMs4SwitchState data);

    /**
     * 解析新款智能开关状态
     */
    public native HonyarMs4SwitchState parseHonyarNewSwitchinfo(byte[] data);

    /**
     * 新款智能开关 设置 延时
     */
    public native byte[] setNewSwitchDelayTime(int delayTime, int delayType, int ii, int delaySecond);

    /**
     * 新款开关 设置 延时 状态获取
     *
     */
    public native byte[] getHonyarNewSwitchDelayStatusBytes();

    /**
     * 设置 （新款） 开关status 获取
     *
     */
    public native byte[] getHonyarNewSwitchStatusBytes();

    /**
     * 解析 新款 开关 延时 返回数据
     *
     */
    public native HonyarMs4SwitchDelayState getHonyarNewSwitchDelayStatus(byte[] data);

    public native byte[] honyarSlControl(HonyarSlconfig data);

    /* honyar sl lampCap */
    public native HonyarSlResultInfo parseHonyarSlResultInfo(byte[] data);

    public native HonyarSlconfig parseHonyarSlControlResult(byte[] data);


    /**
     * ms 3 下发的设备名称
     */
    public native byte[] ms3_set_name_lock_bytes(BLDeviceInfo data);

    /**
     * 智能插座 设置 延时
     */
    public native byte[] setMs4DelayTime(int delayTime, int delayType, int ii, int delaySecond);

    /**
     * 获取 删除警报计时命令
     */
    public native byte[] getAlarmToggleBytes(int num);

    /**
     * 解析智能夜灯数据
     *
     * @param data byte 数据
     * @return NewLightA
     */
    public native NewLightA paraseNewLightA(byte[] data);

    /**
     * 智能夜灯 控制
     */
    public native byte[] turnOnOffLight(int lightIndex, int onOff, int brightness, int ww);

    /**
     * 获取NewLightA发送的字节数组
     */
    public native byte[] getNewLightA();

    /*honyar switch : delayed*/
    public native HonyarMs4SwitchDelayState getHonyarMsSwitchDelayStatus(byte[] data);

    public native byte[] getHonyarMsSwitchDelayStatusBytes();

    /**
     * 设置刷新定时数据
     */
    public native byte[] ms3_set_timer_bytes(BLSP2TimerConfig data);

    /**
     * 获取 honyarmss开关状态
     */
    public native byte[] gethonyarMs4SwitchStatusBytes();

    /**
     * set honyar msswitch
     *
     * @param data  开关状态
     * @param index 开关索引
     */
    public native byte[] setHonyarSwitchControlState(int data, int index);

    public native byte[] getMeterSp2Voltage();

    public native byte[] getMeterSp2Current();

    public native byte[] getMeterSp2RealTimePower();

    /**
     * 电表获取硬件信息
     */
    public native byte[] getMeterSp2Info();

}
