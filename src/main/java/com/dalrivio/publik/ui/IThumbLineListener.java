package com.dalrivio.publik.ui;

/**
 * What an editing timeline strip reports about the item a finger moves on it.
 */
public interface IThumbLineListener {

    /**
     * The item id now spans start to end (ms).
     */
    void onTimeChanged(int id, int start, int end);

    /**
     * A finger went down on the strip.
     */
    void onDown();

    /**
     * The finger left the strip.
     */
    void onTouchUp();
}
