/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionSeo;

/**
 * Puts a caption's root group into a caption scene, or takes it out.
 */
public final class CaptionBinder {
    private CaptionBinder() {
    }

    public static void bind(CaptionScene scene, CaptionSeo seo, VisualM anchor, boolean after, boolean refresh) {
        if (scene == null || seo == null) {
            return;
        }
        MGroup root = seo.getRootGroup();
        if (root != null) {
            scene.addVisual(root, refresh);
        }
    }

    public static void unbind(CaptionScene scene, CaptionSeo seo, boolean refresh) {
        if (scene == null || seo == null) {
            return;
        }
        MGroup root = seo.getRootGroup();
        if (root != null) {
            scene.removeVisual(root, refresh);
        }
    }
}
