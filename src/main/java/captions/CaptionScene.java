/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * A place captions are laid into: the whole editor view or one scene's group.
 */
public interface CaptionScene {

    void refresh();

    boolean addVisual(VisualM visual, boolean refresh);

    boolean removeVisual(VisualM visual, boolean refresh);

    void addAudio(AudioObject audio);
}
