package com.altavan.sportdv.event;

/**
 * An event a camera pushes to the app, translated to the app's codes (eventType), e.g. 2001 work
 * mode started, 2002 stopped, 2004 restart the stream, 2011 card removed, 2014 slow card, -1 unknown;
 * intValue carries the event's number where it has one (countdown, rotation), eventId the camera's
 * own id of the event where the camera SDK gives one.
 */
public class DeviceEvent {
    private int eventType;
    private int intValue;
    private String eventId;

    public DeviceEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
