/*
 * Declares the calls shared by exporting and playing an edit: adding media and audio sources,
 * registering shader filters, hooking extra drawing per frame, reading the video size, and driving
 * start, pause, reset and seek.
 */
package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.M;

/** What the editor (export) and the playback view share: sources, custom filters, transport. */
public interface EnhanceEditorOrPlayerBase {

    EnhanceVideoEditor getEditor();

    boolean addDataSource(M mediaObject);

    boolean updateAudioSource(AudioObject audioObject, int type);

    int registerCustomFilter(CustomFilter customFilter);

    void enableExtraDraw(boolean enable);

    void setExtraDrawListener(EnhanceVideoEditor.FrameExtraDrawListener listener);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void start();

    void pause();

    void reset();

    void seekTo(int msec, int option);
}
