/*
 * Holds one meter-socket reading as raw byte-sized ints plus four channel states. Multi-byte
 * quantities are split across numbered fields, and the class never combines them, so callers apply
 * the formulas in the field notes. For example, voltage_v2=0 and voltage_v1=220 give
 * 0*256+220=220. Likewise current_c2=9 and current_c1=147 give (9*256+147)/1000=2.451. All fields
 * are public, and only the k fields have a setter.
 */
package com.norvidor.ms3jni;

public class HonyarMs4MeterInfo {
    public int nightLightState;	//夜灯	byte：	00H---关，01H---开
    public int voltage_v1;	//电压	VAC 8 bit byte（2次发送，第一次为[1]定姿百分比电压，第二次发送[2]实时电压）
    public int voltage_v2;	//电压	电压[2]*256+电压[1]
    public int current_c1;	//电流	IA 24 bit byte
    public int current_c2;	//电流	I=(电流[2]*256+电流[1])/1000，
    public int current_c3;	//电流	取三位有效数字的“整数（如2.451）
    public int realTimePower_r1;//实时功率	50 W 24 bit byte
    public int realTimePower_r2;//实时功率	电流[3]*（电流[2]*256+电流[1]）/10
    public int realTimePower_r3;//实时功率	取整数
    public int totalPower_t1;//总用电量	KWH 32 bit byte
    public int totalPower_t2;//总用电量	counts=电量[4]*256*256*256+电量[3]*256*256+电量[2]*256+电量[1],
    public int totalPower_t3;//总用电量	电量=counts*0.0001
    public int totalPower_t4;//总用电量  取三位有效数字的“整数（如762226.451）

    public int k1State;
    public int k2State;
    public int k3State;
    public int k4State;

    public int getNightLightState() {
        return nightLightState;
    }

    public int getVoltageV1() {
        return voltage_v1;
    }

    public int getVoltageV2() {
        return voltage_v2;
    }

    public int getCurrentC1() {
        return current_c1;
    }

    public int getCurrentC2() {
        return current_c2;
    }

    public int getCurrentC3() {
        return current_c3;
    }

    public int getRealTimePowerR1() {
        return realTimePower_r1;
    }

    public int getRealTimePowerR2() {
        return realTimePower_r2;
    }

    public int getRealTimePowerR3() {
        return realTimePower_r3;
    }

    public int getTotalPowerT1() {
        return totalPower_t1;
    }

    public int getTotalPowerT2() {
        return totalPower_t2;
    }

    public int getTotalPowerT3() {
        return totalPower_t3;
    }

    public int getTotalPowerT4() {
        return totalPower_t4;
    }

    /**
     * Overwrites all four channel states in one call with no range check, so any int is kept as
     * given.
     */
    public void setState(int k1, int k2, int k3, int k4) {
        this.k1State = k1;
        this.k2State = k2;
        this.k3State = k3;
        this.k4State = k4;
    }

    public int getK1State() {
        return k1State;
    }

    public int getK2State() {
        return k2State;
    }

    public int getK3State() {
        return k3State;
    }

    public int getK4State() {
        return k4State;
    }

    /**
     * True only when every channel is exactly 1; a value such as 2 on any channel makes both this
     * and isAllOff false.
     */
    public boolean isAllOn() {
        return k1State == 1 && k2State == 1 && k3State == 1 && k4State == 1;
    }

    /**
     * Mirrors isAllOn with 0; a mix of 0 and 1 gives false from both.
     */
    public boolean isAllOff() {
        return k1State == 0 && k2State == 0 && k3State == 0 && k4State == 0;
    }

}
