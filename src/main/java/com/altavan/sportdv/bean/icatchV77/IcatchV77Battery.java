package com.altavan.sportdv.bean.icatchV77;

/**
 * Battery of an iCatch V77 camera: charge 0 when not charging, and the capacity in percent.
 */
public class IcatchV77Battery {
    private int charge;
    private int capacity;

    public int getCharge() {
        return charge;
    }

    public int getCapacity() {
        return capacity;
    }
}
