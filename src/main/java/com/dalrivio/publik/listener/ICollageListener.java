/*
 * Reports page changes with the page index and its Fragment; the nested CallBack is empty.
 */
package com.dalrivio.publik.listener;

import androidx.fragment.app.Fragment;

public interface ICollageListener {
    void onPageChanged(int page, Fragment fragment);

    interface CallBack {
    }

}
