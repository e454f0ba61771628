/*
 * Reports a selected position and clicks on a menu view.
 */
package com.pelvovik.listener;

import android.view.View;

public interface ISelect {
    void onSelect(int position);

    void onClickMenu(View view);
}
