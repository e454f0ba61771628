package com.rp.rptool.model;

/**
 * Stand-in for the V3 camera IOCTRL SDK: the camera found on the network and its session.
 */
public class V3RPDevice extends RPDevice {
    public V3RPDevice(String uid, String password, int sid, String ip, int port) {
        super(uid, password, sid, ip, port);
    }
}
