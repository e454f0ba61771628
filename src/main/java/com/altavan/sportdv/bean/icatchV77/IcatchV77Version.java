package com.altavan.sportdv.bean.icatchV77;

/**
 * Firmware version of an iCatch V77 camera (otaver).
 */
public class IcatchV77Version {
    private String otaver;

    public String getOtaver() {
        return otaver;
    }
}
