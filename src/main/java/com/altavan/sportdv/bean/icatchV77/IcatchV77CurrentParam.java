package com.altavan.sportdv.bean.icatchV77;

/**
 * A current value reported by an iCatch V77 camera (mode, capture or record status): the value and
 * the mode it belongs to.
 */
public class IcatchV77CurrentParam {
    private int value;
    private String mode;

    public int getValue() {
        return value;
    }

    public String getMode() {
        return mode;
    }
}
