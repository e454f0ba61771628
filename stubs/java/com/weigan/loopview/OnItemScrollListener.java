package com.weigan.loopview;

/**
 * Stand-in (LoopView wheel picker library, not served): the wheel's scroll state while it moves.
 */
public interface OnItemScrollListener {

    void onItemScrollStateChanged(LoopView loopView, int currentPassItem, int oldScrollState, int scrollState, int totalScrollY);

    void onItemScrolling(LoopView loopView, int currentPassItem, int scrollState, int totalScrollY);
}
