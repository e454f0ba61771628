/*
 * Holds one notice; its fields are only read through their getters, and state alone can be changed
 * after the notice is filled.
 */
package com.altavan.sportdv.bean;

/**
 * A notice of the notification centre. state 0 is unread; msgType 1 opens detailPath.
 */
public class NotifcationBean {
    private int id;
    private String msgTitle;
    private String msgContext;
    private String pullTime;
    private int state;
    private int msgType;
    private String detailPath;

    public int getId() {
        return id;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContext() {
        return msgContext;
    }

    public String getPullTime() {
        return pullTime;
    }

    public int getState() {
        return state;
    }

    /**
     * Lets a notice already in a list be marked as read in place, without rebuilding the object or
     * the list.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getDetailPath() {
        return detailPath;
    }
}
