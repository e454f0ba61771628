package com.dalrivio.publik.widgets;

/**
 * A finger's down, move and up on a timeline view.
 */
public interface IViewTouchListener {

    void onActionDown();

    void onActionMove();

    void onActionUp();
}
