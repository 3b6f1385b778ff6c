/*
 * Carries one int message code, set in the constructor and read back through getMessage.
 */
package com.norvidor.honyar.data;

public class EventMessage {
    private int message;

    public EventMessage(int message) {
        this.message = message;
    }

    public int getMessage() {
        return this.message;
    }
}
