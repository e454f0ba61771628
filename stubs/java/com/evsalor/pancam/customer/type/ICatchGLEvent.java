package com.evsalor.pancam.customer.type;

/**
 * Stand-in for the action-camera SDK's ICatchGLEvent (the vendor SDK is not served): a player event (69: playback finished,
 * others carry the playback time in the first value).
 */
public class ICatchGLEvent {
    private final int eventId;
    private final double doubleValue1;

    public ICatchGLEvent(int eventId, double doubleValue1) {
        this.eventId = eventId;
        this.doubleValue1 = doubleValue1;
    }

    public int getEventID() {
        return eventId;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }
}
