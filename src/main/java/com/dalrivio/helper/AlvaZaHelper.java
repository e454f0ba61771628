/*
 * Returns the library's version code, never above 175.
 */
package com.dalrivio.helper;

import com.alvaza.AlvaZa;

public class AlvaZaHelper {

    public static int getVersionCode() {
        return Math.min(175, AlvaZa.getVersionCode());
    }
}
