package com.dalrivio.publik;

/**
 * An editing screen whose tools also change the sound: besides the player and the edited video,
 * it stops the preview, tells whether the clips' own sound is muted, and is left with back.
 */
public interface IVideoMusicEditor extends IVideoEditorHandler {

    void stop();

    boolean isMute();

    void onBack();
}
