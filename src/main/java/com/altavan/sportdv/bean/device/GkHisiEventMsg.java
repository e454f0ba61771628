package com.altavan.sportdv.bean.device;

/**
 * An event a GK/HiSilicon camera pushes to the phone (JSON on port 5678): its state ("20" started,
 * "21" with an event code) and the event code.
 */
public class GkHisiEventMsg {
    private String state;
    private String event;

    public String getState() {
        return state;
    }

    public String getEvent() {
        return event;
    }
}
