/*
 * Reports page selection with a first-page flag, and state changes together with whether the user
 * caused them.
 */
package com.dalrivio.publik.listener;

public interface OnViewPagerListener {
    void onPageSelected(boolean first, int position);

    void onPageStateChanged(int state, boolean fromUser);
}
