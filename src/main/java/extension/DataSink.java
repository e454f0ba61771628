/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package extension;

import com.alvaza.internal.editor.modal.VisualM;

import captions.CaptionScene;

/**
 * The receiving end of a preview: media sources and visuals are handed to it and it builds them.
 */
public interface DataSink extends CaptionScene {

    void build();

    void reset();

    boolean swapVisuals(VisualM visual1, VisualM visual2, boolean fromAudioLock, boolean applyImmediately);

    void addDataSource(Object source);

    void addBackground(VisualM background);

    void addDoodleObject(VisualM doodle, boolean refresh);
}
