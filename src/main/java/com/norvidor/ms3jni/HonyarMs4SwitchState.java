/*
 * Records the values of four channels K1 to K4 and reports whether all are on (every value 1) or
 * all off (every value 0); a mix, or any other value, makes both checks false.
 */
package com.norvidor.ms3jni;

public class HonyarMs4SwitchState {
    public int k1State;
    public int k2State;
    public int k3State;
    public int k4State;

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

    public boolean isAllOn() {
        return k1State == 1 && k2State == 1 && k3State == 1 && k4State == 1;
    }

    public boolean isAllOff() {
        return k1State == 0 && k2State == 0 && k3State == 0 && k4State == 0;
    }

}
