/*
 * Supplies the current playback position as an int when asked.
 */
package com.dalrivio.publik.listener;

public interface IPlayerCallBack {
    int getPlaybackPosition();
}
