package com.weigan.loopview;

/**
 * Stand-in (LoopView wheel picker library, not served): the item the wheel settled on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
