/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package calviren;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionPagObject;

import captions.CaptionScene;

/**
 * Lays a PAG caption into the editor: the caption's own PAG visual, sized to the preview.
 */
public final class PagCaptionApplier {
    private PagCaptionApplier() {
    }

    public static PAGObject apply(CaptionPagObject caption, BaseVirtual.Size previewSize) {
        VisualM visual = caption.getInsertAtImp();
        return visual instanceof PAGObject ? (PAGObject) visual : null;
    }

    public static void remove(CaptionScene scene, CaptionPagObject caption, boolean refresh) {
        if (scene != null) {
            scene.removeVisual(caption.getInsertAtImp(), refresh);
        }
    }
}
