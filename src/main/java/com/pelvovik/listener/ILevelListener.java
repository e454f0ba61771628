/*
 * Sets a level through setLevel2 and supplies an IPip.
 */
package com.pelvovik.listener;

import com.pelvovik.model.IPip;

public interface ILevelListener {
    void setLevel2(int level);
    IPip getPip();
}
