package com.pelvovik.listener;

/**
 * Told the player's position as it plays.
 */
public interface PreviewPositionListener {

    /**
     * @param position position in milliseconds
     */
    void onGetPosition(int position);
}
