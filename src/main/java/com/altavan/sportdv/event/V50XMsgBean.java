package com.altavan.sportdv.event;

/**
 * A message a V50X (HiSilicon) camera pushes over its event socket, parsed from JSON: the event id
 * (e.g. "STORAGEMNG_DEV_UNPLUGED") and its payload.
 */
public class V50XMsgBean {
    private String eventid;
    private String payload;

    public String getEventid() {
        return eventid;
    }

    public String getPayload() {
        return payload;
    }
}
