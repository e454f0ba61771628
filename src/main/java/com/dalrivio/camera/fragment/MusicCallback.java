/*
 * Reports a newly selected or cleared (null) music to its listener.
 */
package com.dalrivio.camera.fragment;

import com.alvaza.Music;

public interface MusicCallback {
    void onMusicChanged(Music music);
}
