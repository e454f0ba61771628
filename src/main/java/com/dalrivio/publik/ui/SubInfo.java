package com.dalrivio.publik.ui;

import android.graphics.Rect;

/**
 * One item (caption, sticker, effect...) on an editing timeline strip: its time span in ms, its
 * bar on the strip in px (rect's left and right are its start and end), its id and its text.
 */
public class SubInfo {

    private final Rect rect = new Rect();
    private int timelinefrom;
    private int timelineTo;
    private int id;
    private String str = "";

    /**
     * An item known by its time span only; its bar is placed when the strip lays it out.
     */
    public SubInfo(int timelinefrom, int timelineTo, int id) {
        this.timelinefrom = timelinefrom;
        this.timelineTo = timelineTo;
        this.id = id;
    }

    /**
     * An item whose bar runs from startX to endX px on a track height px high.
     */
    public SubInfo(int startX, int endX, int height, String str, int id) {
        rect.set(startX, 0, endX, height);
        this.str = str;
        this.id = id;
    }

    /**
     * A copy of other, its bar height px high.
     */
    public SubInfo(SubInfo other, int height) {
        rect.set(other.getStart(), 0, other.getEnd(), height);
        timelinefrom = other.timelinefrom;
        timelineTo = other.timelineTo;
        str = other.str;
        id = other.id;
    }

    public Rect getRect() {
        return rect;
    }

    public int getStart() {
        return rect.left;
    }

    public void setStart(int start) {
        rect.left = start;
    }

    public int getEnd() {
        return rect.right;
    }

    public void setEnd(int end) {
        rect.right = end;
    }

    /**
     * Moves the bar by dx px; the times stay as they are.
     */
    public void offset(float dx) {
        rect.offset((int) dx, 0);
    }

    public int getTimelinefrom() {
        return timelinefrom;
    }

    public void setTimelinefrom(int timelinefrom) {
        this.timelinefrom = timelinefrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        this.timelineTo = timelineTo;
    }

    public void setTimeLine(int timelinefrom, int timelineTo) {
        this.timelinefrom = timelinefrom;
        this.timelineTo = timelineTo;
    }

    public int getId() {
        return id;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
