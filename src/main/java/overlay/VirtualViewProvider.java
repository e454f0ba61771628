/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package overlay;

import com.alvaza.BaseVirtualView;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * What a timeline asks its owner for: the preview view and the visual to insert next to for a
 * layer type.
 */
public interface VirtualViewProvider {

    VisualM getInsertAt(int type);

    VisualM getInsertAtAfter(int type);

    BaseVirtualView getVirtualView();
}
