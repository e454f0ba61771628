package com.evsalor.control.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchCamEvent (the vendor SDK and its native libraries are not served): an event the
 * camera reports.
 */
public class ICatchCamEvent {
    private final int eventId;
    private final int intValue1;

    public ICatchCamEvent(int eventId, int intValue1) {
        this.eventId = eventId;
        this.intValue1 = intValue1;
    }

    public int getEventID() {
        return eventId;
    }

    public int getIntValue1() {
        return intValue1;
    }
}
