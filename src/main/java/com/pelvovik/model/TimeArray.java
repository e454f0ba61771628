package com.pelvovik.model;

/**
 * A range (ms) of a style's frame animation: its frames play from begin to end.
 */
public class TimeArray {

    private final int begin;
    private final int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }
}
