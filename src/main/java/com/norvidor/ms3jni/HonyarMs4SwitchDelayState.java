/*
 * Holds the delay settings for four switches as public int fields. It is the type returned by the
 * native getHonyarNewSwitchDelayStatus and getHonyarMsSwitchDelayStatus parse methods in
 * BLHonyarDataParse. Callers read a value by field, by its per-field getter, or by an index getter
 * that maps 1 to 4 onto the matching S-prefixed getter. The class has no setters and no checks, so
 * each value is whatever was last assigned to its public field, and any field never assigned keeps
 * the Java default of 0.
 */
package com.norvidor.ms3jni;

/**
 * Delay data for four switches, S1 to S4, with seven public fields each. The index-based getters
 * below pick a switch's field by a number from 1 to 4.
 */
public class HonyarMs4SwitchDelayState {
    /**
     * Each switch has a group of seven fields laid out the same way, and the index getters depend
     * on the S1 to S4 prefix matching index 1 to 4.
     */
    public int S1Enable;
    public int S1DelayControl1;
    public int S1DelayControl2;
    public int S1DelayStart1;
    public int S1DelayStart2;
    public int S1DelaySecond1;
    public int S1DelaySecond2;

    /**
     * Switch 2 group, read when an index getter receives 2.
     */
    public int S2Enable;
    public int S2DelayControl1;
    public int S2DelayControl2;
    public int S2DelayStart1;
    public int S2DelayStart2;
    public int S2DelaySecond1;
    public int S2DelaySecond2;

    /**
     * Switch 3 group, read when an index getter receives 3.
     */
    public int S3Enable;
    public int S3DelayControl1;
    public int S3DelayControl2;
    public int S3DelayStart1;
    public int S3DelayStart2;
    public int S3DelaySecond1;
    public int S3DelaySecond2;

    /**
     * Switch 4 group, the highest index; an index of 5 or above does not reach it and reads S1
     * instead.
     */
    public int S4Enable;
    public int S4DelayControl1;
    public int S4DelayControl2;
    public int S4DelayStart1;
    public int S4DelayStart2;
    public int S4DelaySecond1;
    public int S4DelaySecond2;

    /**
     * Index is 1-based. Any value outside 1 to 4, including 0, falls back to S1 instead of
     * failing, so a bad index quietly reads switch 1.
     */
    public int getDelayControl1(int index) {
        // The initial 0 is never returned, because every branch, including the fallback, assigns
        // status. Example: getDelayControl1(3) returns S3DelayControl1, while getDelayControl1(-1)
        // returns S1DelayControl1.
        int status = 0;
        if (index == 1) {
            status = getS1DelayControl1();
        } else if (index == 2) {
            status = getS2DelayControl1();
        } else if (index == 3) {
            status = getS3DelayControl1();
        } else if (index == 4) {
            status = getS4DelayControl1();
        } else {
            // Reached for 0, negative numbers and anything above 4.
            status = getS1DelayControl1();
        }
        return status;
    }

    /**
     * Uses the same 1 to 4 mapping and S1 fallback as getDelayControl1.
     */
    public int getDelayControl2(int index) {
        // Example: getDelayControl2(4) returns S4DelayControl2, and getDelayControl2(0) returns
        // S1DelayControl2.
        int status = 0;
        if (index == 1) {
            status = getS1DelayControl2();
        } else if (index == 2) {
            status = getS2DelayControl2();
        } else if (index == 3) {
            status = getS3DelayControl2();
        } else if (index == 4) {
            status = getS4DelayControl2();
        } else {
            status = getS1DelayControl2();
        }
        return status;
    }

    /**
     * Returns the enable flag. It uses the same 1 to 4 mapping, and any other index reads S1.
     */
    public int getSEnabel(int index) {
        // Example: if only S2Enable was set to 1, getSEnabel(2) returns 1 and getSEnabel(5)
        // returns the S1Enable value, which is 0 by default.
        int enable = 0;
        if (index == 1) {
            enable = getS1Enable();
        } else if (index == 2) {
            enable = getS2Enable();
        } else if (index == 3) {
            enable = getS3Enable();
        } else if (index == 4) {
            enable = getS4Enable();
        } else {
            enable = getS1Enable();
        }
        return enable;
    }

    /**
     * Uses the same index mapping and S1 fallback. Changing the mapping in one getter without the
     * others would make them read different switches.
     */
    public int getDelayStart1(int index) {
        // Example: getDelayStart1(2) returns S2DelayStart1. Because the Start1 and Start2 getters
        // use the same mapping, one index reads both start values of the same switch.
        int time = 0;
        if (index == 1) {
            time = getS1DelayStart1();
        } else if (index == 2) {
            time = getS2DelayStart1();
        } else if (index == 3) {
            time = getS3DelayStart1();
        } else if (index == 4) {
            time = getS4DelayStart1();
        } else {
            time = getS1DelayStart1();
        }
        return time;
    }

    /**
     * Uses the same 1 to 4 mapping with the S1 fallback.
     */
    public int getDelayStart2(int index) {
        int time = 0;
        if (index == 1) {
            time = getS1DelayStart2();
        } else if (index == 2) {
            time = getS2DelayStart2();
        } else if (index == 3) {
            time = getS3DelayStart2();
        } else if (index == 4) {
            time = getS4DelayStart2();
        } else {
            time = getS1DelayStart2();
        }
        return time;
    }

    /**
     * Uses the same 1 to 4 mapping with the S1 fallback.
     */
    public int getDelaySecond1(int index) {
        // Uses the same index as the Start getters, so getDelaySecond1(1) and getDelaySecond1(9)
        // both return S1DelaySecond1.
        int time = 0;
        if (index == 1) {
            time = getS1DelaySecond1();
        } else if (index == 2) {
            time = getS2DelaySecond1();
        } else if (index == 3) {
            time = getS3DelaySecond1();
        } else if (index == 4) {
            time = getS4DelaySecond1();
        } else {
            time = getS1DelaySecond1();
        }
        return time;
    }

    /**
     * Uses the same 1 to 4 mapping with the S1 fallback.
     */
    public int getDelaySecond2(int index) {
        // Example: getDelaySecond2(3) returns S3DelaySecond2, and the preset 0 is overwritten in
        // every branch.
        int time = 0;
        if (index == 1) {
            time = getS1DelaySecond2();
        } else if (index == 2) {
            time = getS2DelaySecond2();
        } else if (index == 3) {
            time = getS3DelaySecond2();
        } else if (index == 4) {
            time = getS4DelaySecond2();
        } else {
            time = getS1DelaySecond2();
        }
        return time;
    }

    /**
     * Plain field reads with no side effects. The index getters call these instead of reading
     * fields directly, so changing one of these changes what the matching index getter returns.
     */
    public int getS1DelayStart2() {
        return S1DelayStart2;
    }

    public int getS2DelayStart2() {
        return S2DelayStart2;
    }

    public int getS3DelayStart2() {
        return S3DelayStart2;
    }

    public int getS4DelayStart2() {
        return S4DelayStart2;
    }

    public int getS1DelayStart1() {
        return S1DelayStart1;
    }

    public int getS2DelayStart1() {
        return S2DelayStart1;
    }

    public int getS3DelayStart1() {
        return S3DelayStart1;
    }

    public int getS4DelayStart1() {
        return S4DelayStart1;
    }

    public int getS1DelaySecond1() {
        return S1DelaySecond1;
    }

    public int getS2DelaySecond1() {
        return S2DelaySecond1;
    }

    public int getS3DelaySecond1() {
        return S3DelaySecond1;
    }

    public int getS4DelaySecond1() {
        return S4DelaySecond1;
    }

    public int getS1DelaySecond2() {
        return S1DelaySecond2;
    }

    public int getS2DelaySecond2() {
        return S2DelaySecond2;
    }

    public int getS3DelaySecond2() {
        return S3DelaySecond2;
    }

    public int getS4DelaySecond2() {
        return S4DelaySecond2;
    }

    /**
     * Also called by getDelayControl1 for index 1 and for any index outside 1 to 4.
     */
    public int getS1DelayControl1() {
        return S1DelayControl1;
    }

    public int getS2DelayControl1() {
        return S2DelayControl1;
    }

    public int getS3DelayControl1() {
        return S3DelayControl1;
    }

    public int getS4DelayControl1() {
        return S4DelayControl1;
    }

    public int getS1DelayControl2() {
        return S1DelayControl2;
    }

    public int getS2DelayControl2() {
        return S2DelayControl2;
    }

    public int getS3DelayControl2() {
        return S3DelayControl2;
    }

    public int getS4DelayControl2() {
        return S4DelayControl2;
    }

    /**
     * Read by getSEnabel for index 1 and as its fallback for every other out-of-range index.
     */
    public int getS1Enable() {
        return S1Enable;
    }

    public int getS2Enable() {
        return S2Enable;
    }

    public int getS3Enable() {
        return S3Enable;
    }

    public int getS4Enable() {
        return S4Enable;
    }
}
