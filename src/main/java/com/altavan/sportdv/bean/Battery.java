/*
 * Holds a text value together with a charge flag. There is no validation, and both fields can be
 * changed after construction.
 */
package com.altavan.sportdv.bean;

public class Battery {
    private String value;
    private boolean isCharge;

    /**
     * Leaves isCharge false; the two-argument constructor further down sets both fields at once.
     */
    public Battery(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isCharge() {
        return this.isCharge;
    }

    public void setCharge(boolean charge) {
        this.isCharge = charge;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Battery(String value, boolean isCharge) {
        this.value = value;
        this.isCharge = isCharge;
    }
}
