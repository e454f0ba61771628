/*
 * Supplies the thumbnail positions as an int array when asked.
 */
package com.dalrivio.publik.listener;

public interface IThumbViewCallBack {
    int[] getThumbPositions();
}
