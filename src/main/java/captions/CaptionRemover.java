/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/**
 * Takes a lite caption's image visuals out of the scene it was laid into.
 */
public final class CaptionRemover {
    private CaptionRemover() {
    }

    public static void remove(CaptionScene scene, CaptionLiteObject caption, VisualM anchor, boolean refresh) {
        List list = caption.getBindInternalObject();
        if (scene == null || list == null) {
            return;
        }
        for (Object o : list) {
            if (o instanceof VisualM) {
                scene.removeVisual((VisualM) o, false);
            }
        }
        if (refresh) {
            scene.refresh();
        }
    }
}
