package com.dalrivio.publik.widgets;

import android.view.View;

/**
 * What a timeline scroll view reports to the screens that follow it: x and y are its scroll
 * position; the flag is false while a finger drives the scroll.
 */
public interface ScrollViewListener {

    void onActionDown(View view, int x, int y, boolean settled);

    void onScrollChanged(View view, int x, int y, boolean settled);

    void onScrollEnd(View view, int x, int y, boolean settled);
}
