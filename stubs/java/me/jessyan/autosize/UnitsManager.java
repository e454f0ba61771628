/*
 * Holds the dp switch and the subunit, with chained setters.
 */
package me.jessyan.autosize;

import me.jessyan.autosize.unit.Subunits;

/** Stand-in (AndroidAutoSize): which units are adapted. */
public final class UnitsManager {
    private boolean supportDP = true;
    private Subunits supportSubunits = Subunits.NONE;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public boolean isSupportDP() {
        return supportDP;
    }

    public UnitsManager setSupportSubunits(Subunits subunits) {
        this.supportSubunits = subunits;
        return this;
    }

    public Subunits getSupportSubunits() {
        return supportSubunits;
    }
}
