/*
 * In this stub, uid, password, address and port are fixed by the constructor; only session,
 * product types and card sizes have setters.
 */
package com.rp.rptool.model;

/**
 * Stand-in for the camera IOCTRL SDK: the camera found on the network, its session and the card
 * space last reported.
 */
public class RPDevice {
    private String uid;
    private String password;
    private int sid;
    private String ip;
    private int port;
    private String producttype;
    private String customizetype;
    private long size_total;
    private long size_left;

    public RPDevice(String uid, String password, int sid, String ip, int port) {
        this.uid = uid;
        this.password = password;
        this.sid = sid;
        this.ip = ip;
        this.port = port;
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getIp() {
        return ip;
    }

    public void setProducttype(String producttype) {
        this.producttype = producttype;
    }

    public void setCustomizetype(String customizetype) {
        this.customizetype = customizetype;
    }

    public long getSize_total() {
        return size_total;
    }

    public void setSize_total(long size_total) {
        this.size_total = size_total;
    }

    public long getSize_left() {
        return size_left;
    }

    public void setSize_left(long size_left) {
        this.size_left = size_left;
    }
}
