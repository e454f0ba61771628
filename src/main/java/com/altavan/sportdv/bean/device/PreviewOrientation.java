/*
 * Holds an orientation int and a lock flag, both mutable, with toString giving a one-line summary.
 */
package com.altavan.sportdv.bean.device;

public class PreviewOrientation {
    private boolean lock;
    private int orientation;

    public PreviewOrientation(boolean lock, int orientation) {
        this.lock = lock;
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isLock() {
        return this.lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        // For lock true and orientation 90, this gives PreviewOrientation{lock=true,
        // orientation=90}.
        return "PreviewOrientation{lock=" + this.lock + ", orientation=" + this.orientation + '}';
    }
}
