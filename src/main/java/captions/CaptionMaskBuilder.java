/*
 * Plain stand-in for a piece of the editing engine's native scene layer, which is not in the
 * tree. Written from its callers: it keeps the state they hand it and renders nothing.
 */
package captions;

import com.alvaza.BaseVirtual;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionSeo;

import timeline.CalviRenHelper;

/**
 * Builds the mask layer of an extended caption into its scene: the caption's CaptionSeo, bound
 * into the scene.
 */
public final class CaptionMaskBuilder {
    private CaptionMaskBuilder() {
    }

    public static CaptionSeo build(CaptionScene scene, CaptionExtObject caption, BaseVirtual.Size previewSize,
                                   CalviRenHelper project, boolean transMatrix, boolean refresh) {
        CaptionSeo seo = (CaptionSeo) BlendVisualUtils.build(caption, previewSize, project, transMatrix, false);
        CaptionBinder.bind(scene, seo, null, true, refresh);
        return seo;
    }
}
